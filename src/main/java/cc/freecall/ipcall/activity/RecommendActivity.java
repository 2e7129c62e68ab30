/*
 * Lets the user pick SMS recipients and send one recommendation text to each of them. Each chosen
 * contact is written into the recipient field as a token " ;###<number>;". A PeopleImageSpan
 * covers that token and paints the contact's name, and smsPeopleMap keeps the SmsPeople behind
 * each token, keyed by number. Anything else typed in the field is read as plain runs of digits.
 * checkCanSend validates the field; sendSms then parses tokens and plain numbers and sends the
 * message through SmsManager. The contact picker gets the current recipients from sendcheckBoxMap
 * and returns its choice through onActivityResult to getData, which rebuilds the field.
 */
package cc.freecall.ipcall.activity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cc.freecall.ipcall.R;
import cc.freecall.ipcall.record.Sms;
import cc.freecall.ipcall.record.SmsPeople;
import cc.freecall.ipcall.util.PixelUtil;
import cc.freecall.ipcall.util.Strings;
import cc.freecall.ipcall.util.ToastUtils;
import cc.freecall.ipcall.util.VerifyUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RecommendActivity extends StatisticsActivity {
	public final static int REQUEST_CODE_CONTACT_SCREEN_ACTIVITY = 1;
	
	/**
	 * Extra key under which start() and the contact picker pass an Sms holding the recipients.
	 */
	public static String DATA_SMS = "INTENT_DATA_SMS";
	
	/**
	 * Marker that begins a contact token; every parse uses the regex ";###[0-9]*;" built from it.
	 */
	static final String SPAN_BEGIN = "###";
	Sms mSms;
	
	private Button recommend_back;
	private EditText recommend_send_smspeople_edit;
	private Button recommend_send_select_contact;
	private EditText recommend_send_content;
	private TextView recommend_send_sms_count;
	private Button recommend_send_ok;
	private Context context=this;
	String[] recommendlist;
	String strMessage ="";
	
	/**
	 * Builds one SmsPeople per ";"-separated number, all sharing name and cid, so "111;222" gives
	 * two recipients, then opens this screen with them in DATA_SMS.
	 */
	public static void start(Context ctx, String name,String number,long cid) {
		String[] numbers = number.split(";");
		Sms sms = new Sms();
		
		SmsPeople[] people = new SmsPeople[numbers.length];
		for (int i = 0; i < people.length; i++) {
			people[i] = new SmsPeople(cid, name, numbers[i]);
		}
		sms.setSmsPeople(people);
		Intent intent = new Intent(ctx, RecommendActivity.class);
		intent.putExtra(DATA_SMS, sms);
		
		ctx.startActivity(intent);
	}
	
	/**
	 * initView runs before getData because getData writes into the recipient field that initView
	 * looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题
		setContentView(R.layout.recommend_activity);
		initView();
		mSms = new Sms();
		getData(getIntent());
	}

	/**
	 * Returns an error message, or null if the recipients can be sent to.
	 */
	private String checkCanSend() {
		
		// Each failing check overwrites result, so the last one wins; with an empty field the
		// "empty" message is replaced below by the "no number" one, since the field has no digits
		// and no token.
		String result= null;
		
		String oed = recommend_send_smspeople_edit.getText().toString();
		//收信人是空
		if(oed==null||oed.trim().equals("")){
        	result="收件人不能为空";
			
		}
		
		// 去掉###xxxxxxx;
		String[] nums = oed.replaceAll(";" + SPAN_BEGIN + "[0-9]*;", ";")
				.replaceAll("[^0-9]", ";").split(";");
		
		// Tokens are collapsed to ";" and every non-digit becomes ";", so " ;###111; 222" becomes
		// ";;;222" and splits into three empty pieces and "222". Empty pieces are skipped, and
		// each other piece must pass VerifyUtils.checkPhone.
		boolean hasNum = false;
		for (String str : nums) {
			if(str.length()==0){
				;
			}else if(!VerifyUtils.checkPhone(str)){
		        	result="号码错误";
			
			}
			if (str.length() > 0) {
				hasNum = true;
			}
			
		}

		// A field holding only contact tokens still passes, because the token marker is present
		// even though no plain number remains; the placeholder hint has neither.
		if (!hasNum && oed.indexOf(SPAN_BEGIN) == -1) {
			result="没有号码";
		}
		return result;
	}

	/**
	 * Gathers recipients in two passes, all contact tokens first and then plain numbers, and makes
	 * one sendTextMessage call per recipient with the same body.
	 */
	private void sendSms() {
		StringBuffer sbCacheSmsPeople = new StringBuffer();
		
		String oed = recommend_send_smspeople_edit.getText().toString();
		List<SmsPeople> smsPeoplelist = new ArrayList<SmsPeople>();
		Pattern p = Pattern.compile(";" + SPAN_BEGIN + "[0-9]*;");
		Matcher m = p.matcher(oed);
		while (m.find()) {
			if (!"".equals(m.group())) {
				String date = m.group();
				// For the match ";###111;" the substring runs from index 4 to length-1, leaving
				// "111", which is the key addSmsPeople used in smsPeopleMap.
				String tmp = date.substring(
						(SPAN_BEGIN.length() + 1),
						date.length() - 1);
				System.out.println(tmp);
				SmsPeople sp = smsPeopleMap.get(tmp);
				// A token whose number is not in the map is still sent, as a bare SmsPeople built
				// from the number.
				if (sp == null) {
					sp = new SmsPeople(tmp);
				}
				smsPeoplelist.add(sp);
				sbCacheSmsPeople.append(sp.getName());
				sbCacheSmsPeople.append(" ");
			}

		}

		// 去掉###xxxxxxx;
		String[] nums = oed.replaceAll(";" + SPAN_BEGIN + "[0-9]*;", ";").replaceAll(
				"[^0-9]", ";").split(";");
		EditText name = (EditText) findViewById(R.id.recommend_send_content);
		String number = name.getText().toString();
		// An empty content field falls back to the R.string.recommend_content text.
		if(Strings.notEmpty(number)){
			strMessage =number;
		}else{
			//若用户未填写短信内容，则默认用以下格式编辑
			strMessage =getString(R.string.recommend_content);
		}
		
		for (int i = 0; i < nums.length; i++) {
			if (nums[i].trim().length() != 0) {
				smsPeoplelist.add(new SmsPeople(nums[i]));
				sbCacheSmsPeople.append(nums[i]);
				sbCacheSmsPeople.append(" ");

			}
		}
		
		Toast.makeText(getApplicationContext(), "--总计发送给" + smsPeoplelist.size()
				+ "个联系人", Toast.LENGTH_LONG).show();

		// recommendlist receives each attempted number in send order.
		recommendlist = new String[smsPeoplelist.size()];
		for (int i = 0; i < smsPeoplelist.size(); i++) {

			try {
				
				recommendlist[i] = smsPeoplelist.get(i).getNum();

				Toast.makeText(getApplicationContext(),
						"正在向" + smsPeoplelist.get(i).getNum() + "发送",
						Toast.LENGTH_LONG).show();

				// The broadcast PendingIntent is passed as the sent-status intent; no delivery
				// intent is given.
				SmsManager sms = SmsManager.getDefault();
				PendingIntent pi = PendingIntent.getBroadcast(this, 0,
						new Intent(), 0);
				sms.sendTextMessage(smsPeoplelist.get(i).getNum(), null,
						strMessage, pi, null);
			} catch (Exception e) {
				// Any exception ends the method, so recipients after the failing one get no
				// message.
				ToastUtils.showLong(context, "向发送"+smsPeoplelist.get(i).getNum()+"失败");
				return;
			}
			Toast.makeText(getApplicationContext(),
					"向" + smsPeoplelist.get(i).getNum() + "发送操作完毕",
					Toast.LENGTH_LONG).show();

		}
		
		
	}

	/**
	 * Looks up the views and wires their listeners. recommend_send_sms_count starts at "43" and
	 * then shows the character count of the content field, updated on every text change.
	 */
	private void initView() {
		backHandle();
		recommend_send_smspeople_edit = (EditText)findViewById(R.id.recommend_send_smspeople_edit);
		recommend_send_select_contact= (Button)findViewById(R.id.recommend_send_select_contact);
		recommend_send_content=(EditText)findViewById(R.id.recommend_send_content);
		recommend_send_sms_count=(TextView)findViewById(R.id.recommend_send_sms_count);
		recommend_send_ok=(Button)findViewById(R.id.recommend_send_ok);
		recommend_back=(Button)findViewById(R.id.show_number_back);
		recommend_send_sms_count.setText("43");
		
		// The placeholder text is also stored as the field's tag, which addSmsPeople compares
		// against to clear it.
		setEditTextInfo(recommend_send_smspeople_edit, "多个联系人之间请用空格隔开");
		recommend_send_content.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				recommend_send_sms_count.setText(new StringBuilder().append(s.length())
								.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		recommend_send_select_contact.setOnClickListener(onClickListener);
		recommend_send_ok.setOnClickListener(onClickListener);
		// This replaces the listener backHandle set on the same show_number_back button; both just
		// finish the screen.
		recommend_back.setOnClickListener(backhhandle);
		
	}
	View.OnClickListener backhhandle = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
			
		}
	};
	
	/**
	 * Shared by the send and pick-contact buttons and dispatched on view id.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.recommend_send_ok:
				// Sending starts only when checkCanSend returns null; otherwise its message is
				// shown and nothing is sent.
				String errInfo = checkCanSend();
				if (errInfo == null) {
					sendSms();
					MobclickAgent.onEvent(RecommendActivity.this, "ch030");
				} else {
					ToastUtils.showShort(context, errInfo);
				}		
				break;

			case R.id.recommend_send_select_contact:
				Intent intent = new Intent(context,ContactSmsFriendActivity.class);
				// The picker gets the current recipients as an Sms under "checkBox", and its
				// result comes back to onActivityResult with request code 1.
				intent.putExtra("INTENT_TYPE", 3);	
				
				Sms sms =new Sms();
				List<SmsPeople> list =sendcheckBoxMap();
				sms.setSmsPeople((SmsPeople[]) list.toArray(new SmsPeople[list.size()]));
				intent.putExtra("checkBox",sms);
				
				startActivityForResult(intent, REQUEST_CODE_CONTACT_SCREEN_ACTIVITY);
				break;

			default:
				break;
			}
		}
	};
	void backHandle() {
		Button back = (Button) findViewById(R.id.show_number_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * Shows info as gray hint text while the field is empty. Focusing the field clears it only if
	 * it still equals info, and leaving an empty field puts info back.
	 */
	private void setEditTextInfo(final EditText edit, final String info) {
		edit.setText(info);
		edit.setTextColor(getResources().getColor(R.color.gray));
		edit.setTag(info);
		edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (edit.getText().toString().equals(info)) {
						edit.setText("");
						edit.setTextColor(Color.BLACK);
					}
				} else {
					if (edit.getText().toString().equals("")) {
						edit.setText(info);
						edit.setTextColor(Color.GRAY);
					}
				}
			}
		});
	}
	/**
	 * Parses the recipient field the same way as sendSms, except that tokens whose number is
	 * missing from smsPeopleMap are dropped instead of becoming bare recipients.
	 */
	private List<SmsPeople>sendcheckBoxMap(){
		
		String oed = recommend_send_smspeople_edit.getText().toString();
		List<SmsPeople> smsPeoplelist = new ArrayList<SmsPeople>();

		Pattern p = Pattern.compile(";" + SPAN_BEGIN + "[0-9]*;");
		Matcher m = p.matcher(oed);
		while (m.find()) {
			if (!"".equals(m.group())) {
				String date = m.group();
				String tmp = date.substring((SPAN_BEGIN.length() + 1),
						date.length() - 1);
				SmsPeople sp = smsPeopleMap.get(tmp);
				if (sp != null) {
					smsPeoplelist.add(sp);
				}
			}

		}

		// 去掉###xxxxxxx;
		String[] nums = oed.replaceAll(";" + SPAN_BEGIN + "[0-9]*;", ";")
					.replaceAll("[^0-9]", ";").split(";");
		for (int i = 0; i < nums.length; i++) {
			if (nums[i].trim().length() != 0) {
				smsPeoplelist.add(new SmsPeople(nums[i]));
							
			}
		}
		
		return  smsPeoplelist;
	}
	
	/**
	 * Only the contact picker's request code is handled; a null data intent leaves the field
	 * unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQUEST_CODE_CONTACT_SCREEN_ACTIVITY:
			getData(data);
			break;
		}
	}
	/**
	 * A usable Sms in DATA_SMS empties the whole field, and each SmsPeople is then added back as a
	 * chip; without one the field keeps its text.
	 */
	private void getData(final Intent data) {
		if (null != data) {
			Sms sms = (Sms) data.getSerializableExtra(DATA_SMS);
			if (null != sms && null != sms.getSmsPeople()) {
				recommend_send_smspeople_edit.setText("");
				for (SmsPeople sp : sms.getSmsPeople()) {
					addSmsPeople(sp);
				}
			}
		
			
		}
		
	}
	/**
	 * Appends a chip token and re-renders the field. begin and end bracket the token just
	 * appended, so the span covers exactly ";###<number>;". The map is keyed by number, so adding
	 * the same number twice keeps the later SmsPeople.
	 */
	private void addSmsPeople(SmsPeople smsPeople) {

		Editable et = recommend_send_smspeople_edit.getText();
		if (et.toString().equals(recommend_send_smspeople_edit.getTag())) {
			et.clear();
		}
		et.append(" ");
		int begin = et.length();
		et.append(";" + SPAN_BEGIN + smsPeople.getNum() + ";");
		smsPeopleMap.put(smsPeople.getNum(), smsPeople);
		int end = et.length();

		// Copying the Editable into a SpannableString keeps the spans of earlier chips, so setText
		// shows every chip, and the cursor is then moved to the end.
		SpannableString msp = new SpannableString(et);
		String name = smsPeople.getName();

		PeopleImageSpan pis = new PeopleImageSpan(getResources().getDrawable(
				R.drawable.sms_people), name);

		msp.setSpan(pis, begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		recommend_send_smspeople_edit.setText(msp);
		recommend_send_smspeople_edit.setSingleLine(false);
		recommend_send_smspeople_edit.setSelection(msp.length());
		
	}
	Map<String, SmsPeople> smsPeopleMap = new HashMap<String, SmsPeople>();

	/**
	 * Draws a chip: the drawable is stretched to the width of the padded name and to the text
	 * height plus 5 pixels, and the name is painted over it.
	 */
	class PeopleImageSpan extends ImageSpan {

		String mName;
		Paint mPaint;
		int mY;

		public PeopleImageSpan(Drawable d, String name) {
			super(d);
			// Two spaces on each side pad the name inside the chip.
			mName = "  " + name + "  ";

			mPaint = new Paint();
			mPaint.setTextSize(PixelUtil.dip2px(context, 17));
			mPaint.setAntiAlias(true);
			mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			int textLength = (int) mPaint.measureText(mName);
			double hText = Math.ceil(mPaint.descent() - mPaint.ascent()) + 5;
			d.setBounds(0, 0, textLength, (int) hText);
		}

		@Override
		public void draw(Canvas canvas, CharSequence text, int start, int end,
				float x, int top, int y, int bottom, Paint paint) {
			super.draw(canvas, text, start, end, x, top, y, bottom, paint);
			// The text is drawn at baseline y from the span's x, on top of the drawable that super
			// has drawn.
			canvas.drawText(mName, x, y, mPaint);
		}

	}

}
