/*
 * Stand-in for the call-back server (BuildConfig.getPostUrl() + "/dosql.aspx"), which can't be had.
 * Own code, worked out from the app's request classes (logic/task/entity/*Request.java); the JDK's
 * HTTP server and org.json.
 * It listens on a free loopback port; point the app's host setting at getHost().
 * One JSON object in, one out: {"ctx":{ver,uid,pwd,mver,...},"req":{"t":...}} ->
 * {"ctx":{err,reason,url,mver,msg,vip},"resp":{"t":...}}; err 0 ok, 1 need own number,
 * 2 account unknown, 3 other, 4 forced update. Every answer comes from the state kept here.
 */
package cc.freecall.ipcall.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CallbackServer {

	/** The cards file beside this class, relative to the project root. */
	public static final File DEFAULT_CARDS = new File("stubs/server/cards.txt");

	/** One call-back asked for: the account (its phone number), its own number, the number called. */
	public static final class Call {
		public final String account, caller, called;

		Call(String account, String caller, String called) {
			this.account = account;
			this.caller = caller;
			this.called = called;
		}
	}

	private static final class Account {
		String uid, phone, password;
		int cents;
		String vip = "00"; // SettingActivity: "00" new user, "11".."13" VIP 1-3, "01".."03" lapsed
		String showNumber = ""; // "1" on, "0" off, "" never set
	}

	private static final class Card {
		String password;
		int cents;
		boolean used;
	}

	private final HttpServer http;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>(); // by phone
	private final Map<String, Card> cards = new HashMap<String, Card>(); // by serial
	private final List<Call> calls = new ArrayList<Call>();
	private final List<String> reminders = new ArrayList<String>();
	private int nextUid = 10001;
	private String newestVersion = "", newestText = "", newestAddress = "";
	private boolean forceUpdate;
	private String showNumberText = "", vipText = "", promoText = "";
	private int mver; // goes up with each new promo text

	public static CallbackServer start() throws IOException {
		return start(DEFAULT_CARDS);
	}

	/**
	 * Cards file: one card a line, "serial password value", value in yuan (e.g. 50 or 0.5);
	 * blank lines and lines starting with # are skipped.
	 */
	public static CallbackServer start(File cardsFile) throws IOException {
		return new CallbackServer(cardsFile);
	}

	private CallbackServer(File cardsFile) throws IOException {
		for (String line : Files.readAllLines(cardsFile.toPath(), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.length() == 0 || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\s+");
			Card card = new Card();
			card.password = f[1];
			card.cents = new BigDecimal(f[2]).movePointRight(2).intValueExact();
			cards.put(f[0], card);
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		http.createContext("/dosql.aspx", this::handle);
		http.start();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** "127.0.0.1:PORT", the form of the app's host setting. */
	public String getHost() {
		return "127.0.0.1:" + getPort();
	}

	public void stop() {
		http.stop(0);
	}

	// ---- seeding and checking, for tests ----

	/** Adds an account; returns its uid. */
	public synchronized String addAccount(String phone, String password, int balanceCents) {
		Account a = new Account();
		a.uid = String.valueOf(nextUid++);
		a.phone = phone;
		a.password = password;
		a.cents = balanceCents;
		accounts.put(phone, a);
		return a.uid;
	}

	/** The uid of the account with this phone number, or null. */
	public synchronized String getUid(String phone) {
		Account a = accounts.get(phone);
		return a == null ? null : a.uid;
	}

	public synchronized String getPassword(String phone) {
		return accounts.get(phone).password;
	}

	public synchronized int getBalance(String phone) {
		return accounts.get(phone).cents;
	}

	/** "1" on, "0" off, "" never set. */
	public synchronized String getShowNumber(String phone) {
		return accounts.get(phone).showNumber;
	}

	public synchronized void setVip(String phone, String code) {
		accounts.get(phone).vip = code;
	}

	public synchronized List<Call> getCalls() {
		return new ArrayList<Call>(calls);
	}

	/** Phone numbers that a password reminder was sent to. */
	public synchronized List<String> getReminders() {
		return new ArrayList<String>(reminders);
	}

	/** Clients older than ver are offered the update (ctx.url = "text|address"). */
	public synchronized void setNewestVersion(String ver, String text, String address) {
		newestVersion = ver;
		newestText = text;
		newestAddress = address;
	}

	/** When on, every request from a client older than the newest version gets err 4. */
	public synchronized void setForceUpdate(boolean force) {
		forceUpdate = force;
	}

	/** The show-number description (getbusiness m=1 answers it as resp.m). */
	public synchronized void setShowNumberText(String text) {
		showNumberText = text;
	}

	/** The VIP description (getbusiness m=2 answers it as resp.m). */
	public synchronized void setVipText(String text) {
		vipText = text;
	}

	/** The recharge promotion; sent once as ctx.msg to each client whose ctx.mver is older. */
	public synchronized void setPromoText(String text) {
		promoText = text;
		mver++;
	}

	// ---- the protocol ----

	private void handle(HttpExchange ex) throws IOException {
		byte[] out;
		int status = 200;
		try {
			String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
			if (!"POST".equals(ex.getRequestMethod())) {
				throw new IllegalArgumentException("POST only");
			}
			out = answer(new JSONObject(body)).toString().getBytes(StandardCharsets.UTF_8);
		} catch (RuntimeException | JSONException e) {
			status = 400;
			out = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			b.write(buf, 0, n);
		}
		return b.toByteArray();
	}

	synchronized JSONObject answer(JSONObject request) throws JSONException {
		JSONObject ctx = obj(request, "ctx");
		JSONObject req = obj(request, "req");
		String t = req.optString("t");
		JSONObject outCtx = new JSONObject();
		JSONObject resp = new JSONObject();
		resp.put("t", t);
		JSONObject root = new JSONObject();
		root.put("ctx", outCtx);
		root.put("resp", resp);

		int clientMver = parseInt(ctx.optString("mver"));
		outCtx.put("mver", mver);
		Account a = find(ctx.optString("uid"));
		String problem = check(a, ctx.optString("pwd"));
		if (problem == null) {
			outCtx.put("vip", a.vip); // the app stores ctx.vip from every answer
		}
		if (clientMver < mver && promoText.length() > 0) {
			outCtx.put("msg", promoText);
		}
		boolean older = compareVersions(ctx.optString("ver"), newestVersion) < 0;
		if (older && forceUpdate) {
			outCtx.put("url", newestText + "|" + newestAddress);
			return reply(root, 4, newestText);
		}

		if (t.equals("register")) {
			String phone = req.optString("name");
			if (phone.length() == 0) {
				return reply(root, 1, "请输入本机号码");
			}
			if (accounts.containsKey(phone)) {
				return reply(root, 3, "该号码已注册，请登录或找回密码");
			}
			String pwd = String.valueOf(100000 + random.nextInt(900000));
			addAccount(phone, pwd, 0);
			resp.put("uid", accounts.get(phone).uid);
			resp.put("pwd", pwd);
			outCtx.put("vip", accounts.get(phone).vip);
			return reply(root, 0, "注册成功，密码为" + pwd);
		}
		if (t.equals("login")) {
			Account who = find(req.optString("account"));
			String wrong = check(who, req.optString("pwd"));
			if (wrong != null) {
				return reply(root, 2, wrong);
			}
			resp.put("num", who.phone);
			resp.put("uid", who.uid);
			outCtx.put("vip", who.vip);
			return reply(root, 0, "登录成功");
		}
		if (t.equals("getpwd")) {
			// Asked by someone who lost the password, so no ctx.uid/pwd check.
			String phone = req.optString("num");
			if (!accounts.containsKey(phone)) {
				return reply(root, 3, "号码" + phone + "未注册");
			}
			reminders.add(phone);
			return reply(root, 0, "密码已发送到" + phone);
		}
		if (t.equals("update")) {
			if (older) {
				outCtx.put("url", newestText + "|" + newestAddress);
				return reply(root, 0, newestText);
			}
			return reply(root, 0, "已是最新版本");
		}

		if (problem != null) {
			return reply(root, 2, problem);
		}
		if (t.equals("balance")) {
			resp.put("balance", yuan(a.cents));
			return reply(root, 0, "");
		}
		if (t.equals("charge")) {
			Card card = cards.get(req.optString("num"));
			if (card == null || !card.password.equals(req.optString("pwd"))) {
				return reply(root, 3, "充值卡号或密码错误");
			}
			if (card.used) {
				return reply(root, 3, "该充值卡已使用");
			}
			card.used = true;
			a.cents += card.cents;
			return reply(root, 0, "充值成功，到账" + yuan(card.cents) + "，余额" + yuan(a.cents));
		}
		if (t.equals("modify")) {
			if (!a.password.equals(req.optString("old"))) {
				return reply(root, 3, "原密码错误");
			}
			String pwd = req.optString("new");
			if (pwd.length() == 0) {
				return reply(root, 3, "新密码不能为空");
			}
			a.password = pwd;
			return reply(root, 0, "密码已修改");
		}
		if (t.equals("getbusiness") && req.optString("m").equals("1")) {
			resp.put("m", showNumberText);
			resp.put("s", a.showNumber);
			return reply(root, 0, "");
		}
		if (t.equals("getbusiness") && req.optString("m").equals("2")) {
			resp.put("m", vipText);
			return reply(root, 0, "");
		}
		if (t.equals("setbusiness") && req.optString("m").equals("1")) {
			String s = req.optString("s");
			if (!s.equals("1") && !s.equals("0")) {
				return reply(root, 3, "设置值无效：" + s);
			}
			a.showNumber = s;
			return reply(root, 0, s.equals("1") ? "来电显示已开通" : "来电显示已关闭");
		}
		if (t.equals("call")) {
			String caller = req.optString("caller");
			String called = req.optString("called");
			if (caller.length() == 0) {
				return reply(root, 1, "请先设置本机号码");
			}
			if (called.length() == 0) {
				return reply(root, 3, "被叫号码为空");
			}
			if (a.cents <= 0) {
				return reply(root, 3, "余额不足，请充值");
			}
			calls.add(new Call(a.phone, caller, called));
			return reply(root, 0, "正在回拨，请等待来电");
		}
		return reply(root, 3, "未知请求：" + t + " " + req.optString("m"));
	}

	/** By phone number, else by uid. */
	private Account find(String account) {
		Account a = accounts.get(account);
		if (a != null) {
			return a;
		}
		for (Account b : accounts.values()) {
			if (b.uid.equals(account)) {
				return b;
			}
		}
		return null;
	}

	/** null when the account exists and the password is its own, else the reason. */
	private static String check(Account a, String password) {
		if (a == null) {
			return "帐号不存在";
		}
		return a.password.equals(password) ? null : "密码错误";
	}

	private static JSONObject reply(JSONObject root, int err, String reason) throws JSONException {
		root.getJSONObject("ctx").put("err", err).put("reason", reason);
		return root;
	}

	/** The object under key; an empty one when it is missing. */
	private static JSONObject obj(JSONObject o, String key) {
		JSONObject v = o.optJSONObject(key);
		return v == null ? new JSONObject() : v;
	}

	private static String yuan(int cents) {
		return (cents < 0 ? "-" : "") + Math.abs(cents) / 100 + "." + String.format("%02d", Math.abs(cents) % 100) + "元";
	}

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Dotted versions, part by part as numbers ("2.1.10" > "2.1.9"); "" is older than any. */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int k = 0; k < Math.max(x.length, y.length); k++) {
			int p = k < x.length ? parseInt(x[k].replaceAll("\\D", "")) : 0;
			int q = k < y.length ? parseInt(y[k].replaceAll("\\D", "")) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}
}
