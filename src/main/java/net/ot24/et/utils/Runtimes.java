/*
 * Gathers device, network and app facts from one static Context stored by init; getContext throws
 * until init has run. getUUID builds a lasting device identifier, trying stored sources in turn
 * and writing a new random value back to all of them. getMd5 and getHash fold that identifier with
 * model, OS, SDK level, MAC, IMSI and IMEI into a fingerprint. Network helpers read
 * ConnectivityManager into an enum or short strings, and the nested classes group single lookups.
 */
package net.ot24.et.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

import cc.freecall.ipcall.util.Exceptions;
import cc.freecall.ipcall.util.ReflectionUtils;
import cc.freecall.ipcall.util.Strings;
import net.ot24.et.db.EtSetting;

public final class Runtimes {
	/**
	 * Cache for getUUID; once non-null, later calls return it without reading storage or using
	 * their context argument.
	 */
	private static String mUuid;

	private Runtimes() {

	}


	static Context appContext = null;

	public static void init(Context context) {
		Runtimes.appContext = context;
	}

	public static final Context getContext() {
		if (appContext == null) throw new RuntimeException("You should init Runtime once by call Runtime.init().");
		return Runtimes.appContext;
	}

	static final TelephonyManager getTelephoneManager() {
		return (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static final String getPhoneModel() {
		return Build.MODEL + "/" + Build.VERSION.RELEASE;
	}

	public static String getOsName() {
		return "android";
	}


	/*获取手机分辨率*/
	public static String getScreenSize() {
		// Gives pixel width x height, e.g. "720x1280", or "" when there is no window service.
		WindowManager windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		if (windowManager==null) {
			return "";
		}
		Display display = windowManager.getDefaultDisplay();
		int width  = display.getWidth();
		int height = display.getHeight();
		return width + "x" + height;
	}
	
	
	public static int getScreenWidth() {
		WindowManager windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		if (windowManager==null) {
			return 0;
		}
		Display display = windowManager.getDefaultDisplay();
		int width  = display.getWidth();
		return width;
	}


	//get WIFI mac
	public static String getLocalMacAddress() {
		//// 获取wifi服务
		WifiManager wifiManager =(WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
		if(wifiManager == null)
			return "";
		// A null or empty MAC and any exception inside the lookup give "".
		try{
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			String macAddress = wifiInfo.getMacAddress();
			if(Strings.isEmpty(macAddress))
				macAddress = "";
			return macAddress;
		}
		catch (Exception e) {
			Exceptions.ignore(e);
			return "";
		}
	}


	private static String getDeviceId() {
		return getTelephoneManager().getDeviceId();
	}

	public static String getUUID(Context context){
		// Order: cache, EtSetting, the app's files dir, external storage, then the Android folder
		// there. The first non-null value wins and later sources are not read.
		String res = mUuid;
		if(res == null){
			File sdDir = Environment.getExternalStorageDirectory();
			File AdroidDir = new File(sdDir,"Android");
			File inDir = context.getFilesDir();
			String uuidName = "." + context.getPackageName() + "/device.uuid";
			// The first two file sources share one relative name under different roots. This third
			// name is the base-36 absolute hash of the model plus Et, so it is the same for every
			// device of one model.
			String uuidNameNew = Integer.toString(Math.abs((Build.MODEL + "Et").hashCode()) ,Character.MAX_RADIX) + ".dll";
			if(res == null)
				res = EtSetting.getUuid();
			if(res == null)
				res = tryGet(new File(inDir, uuidName));
			if(res == null)
				res = tryGet(new File(sdDir, uuidName));
			if(res == null)
				res = tryGet(new File(AdroidDir,uuidNameNew));
			if(res == null){
				// Reached only when every source is empty: the new value goes to EtSetting first,
				// then to all three files read above on later runs.
				res = UUID.randomUUID().toString();
				EtSetting.setUuid(res);
				boolean wRes = tryWrite(new File(inDir, uuidName),res);
				boolean wSRes = tryWrite(new File(sdDir, uuidName),res);
				boolean wARes = tryWrite(new File(AdroidDir,uuidNameNew),res);
				
				// When all three writes fail and EtSetting.getUuid() returns the same object as
				// EtSetting.uuid, the telephony device id replaces the random value.
				if(!wSRes && !wRes && !wARes){//都写失败的情况
					if(EtSetting.getUuid() == EtSetting.uuid){
						res = getDeviceId();
					}
				}
			}
			// A null result leaves the cache empty, so the next call reads the sources again.
			mUuid = res;
			D.i("test uuid "+mUuid);
		}
		return res;
	}

	private static boolean tryWrite(File file, String uuid) {
		boolean success = false;
		D.i("tryWrite:"+file.getAbsolutePath()+"      "+uuid);
		try {
			// Creates missing parent folders, replaces any old file and writes the value with no
			// newline; any exception makes the result false.
			File savedir = file.getParentFile();
			if(!savedir.exists())
				savedir.mkdirs();
			if(file.exists())
				file.delete();
			file.createNewFile();
			FileWriter writer = new FileWriter(file,false);
			try {
				writer.write(uuid);
				writer.flush();
			} finally {
				writer.close();
			}
			success = true;
			D.i("tryWrite:ok:"+file.getAbsolutePath()+"      "+uuid);
		} catch (Exception e) {
			Exceptions.ignore(e);
		}
		return success;
	}

	/**
	 * A missing, empty or unreadable file gives null, which lets getUUID fall through to the next
	 * source. At most file-length characters are read.
	 */
	private static String tryGet(File file) {
		FileReader fr = null;
		String uuid = null;
		try {
			fr = new FileReader(file);
			int length = (int) file.length();
			char[] chartmp = new char[length];
			fr.read(chartmp);
			if(length > 0)
				uuid = new String(chartmp);
			D.i("tryGet:"+file.getAbsolutePath()+"      "+uuid);
		} catch (Exception e) {
		} finally{
			try {
				if(fr != null)
					fr.close();
			} catch (IOException e) {
			}
		}
		return uuid;
	}


	/**
	 * Unlike tryGet, a missing file or any error gives "" instead of null.
	 */
	public static String readUuid(File uuidFile) {
		FileReader fr = null;
		String uuid = "";
		try {
			if (!uuidFile.exists()) {
				return uuid;
			}
			fr = new FileReader(uuidFile);
			int length = (int) uuidFile.length();
			char[] chartmp = new char[length];
			fr.read(chartmp);
			uuid = new String(chartmp);
		} catch (Exception e) {
		} finally {
			try {
				if (fr != null)
					fr.close();
			} catch (IOException e) {
			}
		}
		return uuid;
	}

	public static String getMd5(){

		StringBuffer md5 = new StringBuffer();
		// Concatenates model, OS name, SDK level, MAC, UUID, IMSI and IMEI with no separator and
		// hands the default-charset bytes to MD5.getMD5; a null IMSI or IMEI appends the text
		// null. The first call may run the storage reads and writes in getUUID.
		md5.append(getPhoneModel()).append(getOsName()).append(Sdk.getVersionCode()).
		append(getLocalMacAddress()).append(getUUID(getContext())).append(Imsi.get()).append(Imei.get());
		return MD5.getMD5(md5.toString().getBytes());


	}
	
	public static String getHash(){

		StringBuffer md5 = new StringBuffer();
		md5.append(getPhoneModel()).append(getOsName()).append(Sdk.getVersionCode()).
		append(getLocalMacAddress()).append(getUUID(getContext())).append(Imsi.get()).append(Imei.get());
		// Same input as getMd5, reduced to String.hashCode in decimal, so the result can be
		// negative.
		return "" + md5.toString().hashCode();
		

	}

	/**
	 * 获取一个平台自适应的操作系统语言
	 * 例zh&cn -> zh_cn;zh&tw -> zh_tw;en -> en...
	 * @return
	 */
	public static String getLang() {
		// Language comes from the default Locale but country comes from the resource
		// configuration. Chinese gives zh_cn only for country cn and zh_tw for any other country,
		// Portuguese gives pt, and every other language gives en.
		String lang = Locale.getDefault().getLanguage().toLowerCase();
		String country = getContext().getResources().getConfiguration().locale.getCountry().toLowerCase();
		if(lang.equals(Locale.CHINESE.getLanguage())){
			lang = (country.equals(Locale.CHINA.getCountry().toLowerCase()))?"zh_cn" : "zh_tw";
		}else if(lang.equals(new Locale("pt").getLanguage())){
			lang = "pt";
		}else{
			lang = "en";
		}
		return lang;
	}
	
	/**
	 * NET_DIS means no available network; NET_UNKNOW covers an available network that is neither
	 * Wi-Fi nor a listed mobile subtype.
	 */
	public enum NetState{
		NET_WIFI,
		NET_3G,
		NET_2G,
		NET_DIS,
		NET_UNKNOW
	}
	
	/*获取当前网络*/
	public static String getNetWorkStr(){
		NetState ns = getNetWorkState();
		String re;
		switch (ns) {
		case NET_WIFI:
			re = "wifi";
			break;
		case NET_3G:
			re = "3g";
			break;
		case NET_2G:
			re = "2g";
			break;
		case NET_DIS:
			re = "no";
			break;
		case NET_UNKNOW:
			re = "unknow";
			break;
		default:
			re = "null";
			break;
		}
		return re;
	}
	public static String getNetMobileService(Context context){
		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns the mobile network's extra info lowercased, or "00" when that network or its
		// extra info is absent.
		NetworkInfo mobInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);		
		String info = "00";
		if(mobInfo != null){
			if(mobInfo.getExtraInfo() != null){
				info = mobInfo.getExtraInfo().toLowerCase();				
			}
		}
		return info;
	}
	

	public static NetState getNetWorkState(){
		NetState re = NetState.NET_UNKNOW;
		ConnectivityManager conn = (ConnectivityManager) Runtimes.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conn.getActiveNetworkInfo();
		// A missing or unavailable active network is NET_DIS; an available network of a type other
		// than WIFI or MOBILE stays NET_UNKNOW.
		if(networkInfo != null && networkInfo.isAvailable()){
			if("WIFI".equalsIgnoreCase(networkInfo.getTypeName())){//wifi
				re = NetState.NET_WIFI;
			}else if("MOBILE".equalsIgnoreCase(networkInfo.getTypeName())){//3g or 2g
				D.i(networkInfo.getSubtype());
				// Subtypes are grouped by generation; LTE counts as 3G and any unlisted subtype as
				// NET_UNKNOW.
				switch (networkInfo.getSubtype()) {
				case TelephonyManager.NETWORK_TYPE_1xRTT:      //2g
				case TelephonyManager.NETWORK_TYPE_CDMA:       //2g
				case TelephonyManager.NETWORK_TYPE_EDGE:       //2g
				case TelephonyManager.NETWORK_TYPE_GPRS:       //2g
				case TelephonyManager.NETWORK_TYPE_IDEN:       //2g
					re = NetState.NET_2G;
					break;
				case TelephonyManager.NETWORK_TYPE_UMTS:       //3g
				case TelephonyManager.NETWORK_TYPE_EVDO_0:     //3g
				case TelephonyManager.NETWORK_TYPE_EVDO_A:     //3g
				case TelephonyManager.NETWORK_TYPE_EVDO_B:     //3g
				case TelephonyManager.NETWORK_TYPE_HSDPA:      //3g
				case TelephonyManager.NETWORK_TYPE_HSPA:       //3g
				case TelephonyManager.NETWORK_TYPE_HSUPA:      //3g
				case TelephonyManager.NETWORK_TYPE_EHRPD:      //3g
				case TelephonyManager.NETWORK_TYPE_HSPAP:      //3g
				case TelephonyManager.NETWORK_TYPE_LTE:        //4g，按3g处理
					re = NetState.NET_3G;
					break;
				default:
					re = NetState.NET_UNKNOW;
				}
			}
		}else{
			re = NetState.NET_DIS;
		}
		return re;
	}
	
	
	
	public static final class Net{
		private Net(){}
		/**
		 * Unlike getNetWorkStr, a mobile network yields its lowercased extra info rather than a
		 * generation. Mobile without extra info yields unknown, and no network yields none.
		 */
		public static final String get(){
			ConnectivityManager conn = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = conn.getActiveNetworkInfo();
			if(networkInfo != null && networkInfo.isAvailable()){
				if("WIFI".equalsIgnoreCase(networkInfo.getTypeName()))
					return "wifi";
				else if("MOBILE".equalsIgnoreCase(networkInfo.getTypeName()) && networkInfo.getExtraInfo() != null)
					return networkInfo.getExtraInfo().toLowerCase();
				else
					return "unknown";
			}
			else
				return "none";
		}
	}


	public static final class Imsi{
		private Imsi(){}

		static final String DEFAULT_IMSI = "";

		public static final String get(){
			String imsi = DEFAULT_IMSI;
			TelephonyManager tm = Runtimes.getTelephoneManager();
			// The empty default stays only when the telephony service is missing; otherwise the
			// manager's value is returned unchanged. Imei below works the same way for the device
			// id.
			if(tm != null)
				imsi = tm.getSubscriberId();
			return imsi;
		}
	}

	public static final class Imei{
		private Imei(){}

		static final String DEFAULT_IMEI = "";

		public static final String get(){
			String imei = DEFAULT_IMEI;
			TelephonyManager tm = Runtimes.getTelephoneManager();
			if(tm != null)
				imei = tm.getDeviceId();
			return imei;
		}
	}
	
	public static final class SimNum{
		private SimNum(){}

		public static final String get(){
			String snum = "";
			try {
				TelephonyManager tm = (TelephonyManager) Runtimes.getContext().getSystemService(Context.TELEPHONY_SERVICE);
				snum = tm.getLine1Number();
				// Only an 11-digit number is kept; anything else, including a failed lookup,
				// becomes an empty string.
				if(Strings.notEmpty(snum) && snum.length() == 11){
					// Under matches the reluctant quantifier has no effect: the whole string must
					// be digits. Since the length is already 11, any non-digit, such as a leading
					// plus, clears it.
					Pattern p = Pattern.compile("[0-9]{1,11}?$");
					if(!p.matcher(snum).matches())
						snum = "";
				}else{
					snum = "";
				}
			}catch (Exception ex) {
				snum = "";
				Log.i("see","TelephonyManager has wrong?");
				Exceptions.ignore(ex);
			}
			return snum;
		}
	}

	public static final class Sdk{

		private Sdk(){}

		static final int DEFAULT_VERSION = 3;
		static final int ECLAIR_VERSION = 5;
		static final int FROYO_VERSION = 8;
		static final int GINGERBREAD_VERSION = 9;
		static int version = DEFAULT_VERSION;
		static {
			// SDK_INT is read when reflection finds it; otherwise the older SDK string is parsed,
			// falling back to 3. The value is fixed once the class loads.
			if (ReflectionUtils.isFieldExist(Build.VERSION.class,"SDK_INT")) {
				version = Build.VERSION.SDK_INT;
			} else {
				try {
					version = Integer.parseInt(Build.VERSION.SDK);
				} catch (NumberFormatException e) {
					version = DEFAULT_VERSION;
				}
			}
		}

		public static final int getVersionCode(){
			return version;
		}

		public static final boolean isEclairOrLater(){
			return getVersionCode() >= ECLAIR_VERSION;
		}

		public static final boolean isGingerbreadOrLater(){
			return getVersionCode() >= GINGERBREAD_VERSION;
		}

	}

	public static String getVersionName(){
		// Uses appContext directly rather than getContext; a failed package lookup gives "".
		PackageManager packageManager = appContext.getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(appContext.getPackageName(),0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String version = packInfo==null?"":packInfo.versionName;
		return version;
	}

	
	
	@TargetApi(Build.VERSION_CODES.FROYO)
	public static long getNowAllBytes(){
		long re = -1 ;
		// Gives -1 below level 8 (FROYO) or for a non-positive uid; otherwise it gives received
		// plus sent bytes for this app's uid.
		if(Sdk.getVersionCode()>=Sdk.FROYO_VERSION){
			int uid = android.os.Process.myUid();   
			if(uid > 0){
				re = (TrafficStats.getUidRxBytes(uid) + TrafficStats.getUidTxBytes(uid));
				D.i("getNowAllBytes",re);
			}else
				re = -1;
		}
		return re;
	}
	
	public static long[] getAllUdpPackage(){
		long[] re = new long[2];
		String command = "cat /proc/net/snmp";
		try {
			String[] str = Shell.ec(command,new File("/"));
			String udpMsg[] = str[0].split("\n");
			for (String rev : udpMsg) {
				// 跳过表头行，取数值行
				if(rev.indexOf("Udp:")>= 0 && rev.indexOf("InDatagrams") == -1){
					// The value line is split on single spaces. In /proc/net/snmp the Udp columns
					// start InDatagrams, NoPorts, InErrors, OutDatagrams, so index 1 is datagrams
					// received and index 4 datagrams sent. A failure leaves the array at zero or
					// partly filled.
					String[] reArray = rev.split(" ");
					re[0] = Long.parseLong(reArray[1]);
					re[1] = Long.parseLong(reArray[4]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return re;
	}
	
	public static int getUid(){
		return android.os.Process.myUid();
	}
	
	public static String toStringAllInfo(){
		StringBuffer re = new StringBuffer();
		re.append("当前网络：" + getNetWorkState().name()).append("\n");
		re.append("接入点：" + Net.get()).append("\n");
		
		String lang = Locale.getDefault().getLanguage().toLowerCase();
		re.append("系统语言：" + lang).append("\n");
		
		String country = getContext().getResources().getConfiguration().locale.getCountry().toLowerCase();
		re.append("系统语言地区："+country).append("\n");
		
		
		re.append("分辨率："+ getScreenSize()).append("\n");
		
		re.append("Imsi："+ Imsi.get()).append("\n");
		re.append("Imei："+ Imei.get()).append("\n");
		
		re.append("Build.VERSION.RELEASE：" + Build.VERSION.RELEASE).append("\n");
		
		// Adds every public String field of Build. get ignores its argument for these static
		// fields, and an access error skips that field after printing the trace.
		Field[] fields = Build.class.getFields();
		for (Field field : fields) {
			if(field.getType() == String.class){
				try {
					re.append("Build." + field.getName() + "："+
							field.get(Build.class)).append("\n");
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
		
		return re.toString();
	}

	//后台获取信号
	public static int getWifiLevel(int levelNum){
		int re = 0;
		WifiManager wfm = (WifiManager) Runtimes.getContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wfm.getConnectionInfo();
		if(info != null){
			D.i("info.getRssi(),info.getLinkSpeed()",info.getRssi(),info.getLinkSpeed());
			// calculateSignalLevel maps RSSI to a bucket from 0 to levelNum - 1; with no
			// connection info the result stays 0.
			re = WifiManager.calculateSignalLevel(info.getRssi(), levelNum);
		}
		return re;
	}
}
