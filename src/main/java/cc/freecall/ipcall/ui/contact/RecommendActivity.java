/*
 * Composes a recommendation SMS and sends it to recipients that are either picked from contacts or
 * typed in. Each recipient is stored in the recipient box as a token ";###<phone>;", and a
 * PeopleImageSpan covers the token so it shows a name over an icon. smsPeopleMap maps each picked
 * phone to its contact. Picker results flow through onActivityResult, getData and addSmsPeople,
 * while typing a number followed by a space turns it into a token through getNumber and
 * addnumberSpan. On send, checkCanSend validates the input, sendSms gathers tokens and bare digit
 * runs and drops repeated phones, and sendSmsOnsucess sends one text per recipient.
 */
package cc.freecall.ipcall.ui.contact;

import android.app.Activity;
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
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cc.freecall.ipcall.R;
import cc.freecall.ipcall.application.AppPreference;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.ot24.et.contact.ContactEntity;
import net.ot24.et.utils.D;
import cc.freecall.ipcall.util.Strings;
import net.ot24.et.utils.UnitTransformUtil;

//推荐界面
public class RecommendActivity extends Activity {
	private Context mContext=this;
	private EditText recommend_send_smspeople_edit;
	private Button recommend_send_select_contact;
	private EditText recommend_send_content;
	private TextView recommend_send_sms_count;
	private Button recommend_send_ok;
	
	private Button recommend_back;
	/**选择联系人请求码*/
	public static final int REQUEST_CODE_CONTACT_SCREEN_ACTIVITY = 1;
	/**
	 * Marker that follows the leading ';' of every recipient token; the send and check regexes and
	 * getNumber all look for it.
	 */
	static final String SPAN_BEGIN = "###";
	
	private List<ContactEntity> smsList;
	/**传递已选联系人列表的Intent键*/
	public static final String LISTTOREMMEND="listToRemmend"; 
	//已选择的推荐联系人
	private ArrayList<ContactEntity> recommendselectList=null;
	
	/**
	 * Phones of the recipients, filled one slot per message as sendSmsOnsucess sends.
	 */
	String[] recommendlist;
	
	public void initUi(){
		recommend_send_smspeople_edit = (EditText) findViewById(R.id.recommend_send_smspeople_edit);
		recommend_send_select_contact = (Button) findViewById(R.id.recommend_send_select_contact);
		recommend_send_content = (EditText) findViewById(R.id.recommend_send_content);
		recommend_send_sms_count = (TextView) findViewById(R.id.recommend_send_sms_count);
		recommend_send_ok = (Button) findViewById(R.id.recommend_send_ok);
		recommend_back=(Button) findViewById(R.id.show_number_back);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);
		initUi();
		initView();
		getData(getIntent());
	}
	/**
	 * 如果有错误 则返回错误信息
	 * @return 错误信息，没有错误时为null
	 */
	private String checkCanSend() {
		// Each later failing check overwrites error, so "not logged in" wins over the recipient
		// errors.
		String error=null;
		// 收件人
		String oed = recommend_send_smspeople_edit.getText().toString();
		if (oed == null || oed.trim().equals("")) {
			error="收件人不能为空";
		}
		
		// Tokens are removed first, then every non-digit becomes a separator, leaving only
		// hand-typed digit runs. For example, "ab;###123;45 6" becomes "ab;45 6", then ";;;;45;6",
		// which splits to two numbers.
		String[] nums = oed.replaceAll(";" + SPAN_BEGIN + "[0-9]*" + ";", ";").replaceAll("[^0-9]", ";").split(";");
		boolean hasNum = false;
		
		for (String str : nums) {
			if (str.length()==0) {
				continue;
			} else if (str != null && str.length() > 0) {
				hasNum = true;
			}
		}
		// A box holding only tokens has no bare digits, so the presence of "###" also counts as
		// having recipients.
		if (!hasNum && oed.indexOf(SPAN_BEGIN) == -1) {
			error="没有号码";
		}
		if(Strings.isEmpty(AppPreference.getUserId())){
			error="您没有登录";
		}
		return error;
	}
	
	private void sendSms() {
		// 收件人
		String oed = recommend_send_smspeople_edit.getText().toString();

		List<ContactEntity> smsPeoplelist = new ArrayList<ContactEntity>();
		// 遍历smsPeople
		StringBuffer sbCacheSmsPeople = new StringBuffer();

		// Matches whole tokens, including an optional '+'. Each phone inside a token is looked up
		// in smsPeopleMap to recover the picked contact.
		Pattern p = Pattern.compile(";###\\+?[0-9]*;");
		Matcher m = p.matcher(oed);

		while (m.find()) {
			if (!"".equals(m.group())) {
				String group = m.group();
				
				// Strips ";###" at the front and ';' at the end, so ";###138;" yields "138".
				String tmp = group.substring((SPAN_BEGIN.length() + 1), group.length() - 1);
				D.i(tmp);
				ContactEntity contactEntity = smsPeopleMap.get(tmp);
				// 手动输入的号码不在smsPeopleMap中
				if (contactEntity == null) {
					contactEntity = new ContactEntity();
					contactEntity.setPhone(tmp);
				}
				smsPeoplelist.add(contactEntity);

				sbCacheSmsPeople.append(contactEntity.getName());
				sbCacheSmsPeople.append(" ");
			}
		}

		// Tokens are removed before the digit scan so their phones are not added a second time as
		// typed numbers.
		String ed = oed.replaceAll(";###\\+?[0-9]*;", ";");
		ed = ed.replaceAll("[^0-9]", ";");
		String[] nums = ed.split(";");

		// The default recommendation text from resources is used unless the content box holds
		// text.
		String strMessage = getString(R.string.setting_recommend);

		String mMsgs = recommend_send_content.getText().toString();

		if (Strings.notEmpty(mMsgs))
			strMessage = mMsgs;

		for (int i = 0; i < nums.length; i++) {
			if (!(nums[i].trim().length() == 0)) {
				ContactEntity tmpContact = new ContactEntity();
				tmpContact.setPhone(nums[i]);
				smsPeoplelist.add(tmpContact);
				
				sbCacheSmsPeople.append(nums[i]);
				sbCacheSmsPeople.append(" ");
			}
		}

		// Sized before duplicates are removed, so slots past the final recipient count stay null.
		recommendlist=new String[smsPeoplelist.size()];
		HashSet<String> set=new HashSet<String>();
		// HashSet.add returns false for a phone already seen, so only the first entry per phone is
		// kept. Token contacts were added before typed numbers, so a picked contact wins over the
		// same number typed by hand.
		for (Iterator<ContactEntity> it = smsPeoplelist.iterator(); it.hasNext();) {
			if (!set.add(it.next().getPhone())) {
				it.remove();
			}
		}
		int recipientCount=smsPeoplelist.size();
		Toast.makeText(getApplicationContext(), "--总计发送给"+recipientCount+"个联系人", Toast.LENGTH_LONG).show();
		sendSmsOnsucess(smsPeoplelist, strMessage);
	}
	private void sendSmsOnsucess(List<ContactEntity> smsPeoplelist,
			String strMessage) {
		// One message per list entry; sendSms has left each phone in it once.
		for (int i = 0; i < smsPeoplelist.size(); i++) {
			// Any exception shows a toast and returns, so recipients after the failing one get no
			// message.
			try {				
				recommendlist[i]=smsPeoplelist.get(i).getPhone();
				Toast.makeText(getApplicationContext(), "正在向"+smsPeoplelist.get(i).getPhone()+"发送", Toast.LENGTH_LONG).show();
				SmsManager sms = SmsManager.getDefault(); // 获取smsmanager对象
				// A broadcast of an empty Intent is passed as the sent-status callback to
				// sendTextMessage.
				PendingIntent pi = PendingIntent.getBroadcast(this, 0,
						new Intent(), 0);
				sms.sendTextMessage(smsPeoplelist.get(i).getPhone(), null,
						strMessage, pi, null);
			} catch (Exception e) {
				Toast.makeText(mContext, "向发送"+smsPeoplelist.get(i).getPhone()+"失败",
						Toast.LENGTH_SHORT).show();				
				return;
			}
			Toast.makeText(getApplicationContext(), "向"+smsPeoplelist.get(i).getPhone()+"发送操作完毕", Toast.LENGTH_LONG).show();			
		}
				
	}
	//收件人列表
	Map<String, ContactEntity> smsPeopleMap = new HashMap<String, ContactEntity>(); 
	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The current selection is passed along so the picker can start from it; the result
			// returns under REQUEST_CODE_CONTACT_SCREEN_ACTIVITY.
			if (v.getId() == R.id.recommend_send_select_contact) {
				Intent intent = new Intent(mContext, ContactRecommedActivity.class);	
				intent.putExtra(LISTTOREMMEND, recommendselectList);				
				startActivityForResult(intent, REQUEST_CODE_CONTACT_SCREEN_ACTIVITY);
			}else if(v.getId()==R.id.recommend_send_ok){
				String errInfo=checkCanSend();
				if(errInfo==null) {
					Log.i("see", "sendSms le ?");
					sendSms();
				} else {
					Toast.makeText(mContext, errInfo, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// dispatchTouchEvent sees every touch before the child views do, so the content box loses
		// focus even when the touch lands on another widget.
		if (!isTouch(ev)&& recommend_send_content.hasFocus()) {
			recommend_send_content.clearFocus();
        }

		return super.dispatchTouchEvent(ev);
    }
	
	// 点击内容输入框横向范围之外时取消其焦点
	private boolean isTouch(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();
		return recommend_send_content.getLeft() < x
				&& recommend_send_content.getRight() > x;
    }
	
	private void initView() {		
		backHandle();
		// The counter shows the character count. Above 72 characters it turns red and appends the
		// over-size notice; otherwise it is blue.
		recommend_send_content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				recommend_send_sms_count.setText(s.length() + "");
				if (s.length() > 72) {
					recommend_send_sms_count.setTextColor(Color.RED);
					recommend_send_sms_count.append("   " + getString(R.string.sms_text_outsize));
				} else {
					recommend_send_sms_count.setTextColor(Color.BLUE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		recommend_send_select_contact.setOnClickListener(onClickListener);
		recommend_send_ok.setOnClickListener(onClickListener);
		recommend_back.setOnClickListener(backhhandle);
		//监听eidittext输入内容
		recommend_send_smspeople_edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				D.i(s);
				D.i(getNumber(s.toString())+"$$");
				// A trailing space is the trigger. For "…;###138;555 ", getNumber returns "555 ",
				// and addnumberSpan replaces that run with a token.
				if(s.toString().endsWith(" ")){
					addnumberSpan(getNumber(s.toString()));					
				}
			}
		});
	}
	
	
	// 返回
	View.OnClickListener backhhandle = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			RecommendActivity.this.finish();
		}
	};
	
	/**
	 * Sets a finish listener on the back button. initView then assigns backhhandle to the same
	 * button, which replaces this listener.
	 */
	void backHandle(){
		Button back=(Button) findViewById(R.id.show_number_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RecommendActivity.this.finish();
			}
		});
	}
	/**
	 * Shows info as grey placeholder text and stores it in the tag, which addSmsPeople and
	 * addnumberSpan compare against to clear the placeholder. On focus the placeholder is emptied;
	 * on blur with empty text it is restored.
	 */
	private void setEditTextInfo(final EditText edit, final String info) {
		edit.setText(info);
		edit.setTextColor(getResources().getColor(R.color.gray));
		edit.setTag(info);
		edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// 获得焦点
					if (edit.getText().toString().equals(info)) {
						edit.setText("");
						edit.setTextColor(Color.BLACK);
					}
				} else {
					// 失去焦点
					if (edit.getText().toString().equals("")) {
						edit.setText(info);
						edit.setTextColor(Color.GRAY);
					}
				}
			}
		});
	}
	/**
	 * Parses the recipient box the same way as sendSms, but keeps only tokens found in
	 * smsPeopleMap, does not remove duplicates and sends nothing.
	 */
	private List<ContactEntity> sendcheckBoxMap() {
		String oed = recommend_send_smspeople_edit.getText().toString();

		List<ContactEntity> smsPeoplelist = new ArrayList<ContactEntity>();
		// 遍历smsPeople
		Pattern p = Pattern.compile(";###\\+?[0-9]*;");
		Matcher m = p.matcher(oed);

		while (m.find()) {
			if (!"".equals(m.group())) {
				String group = m.group();
				
				String tmp = group.substring((SPAN_BEGIN.length() + 1), group.length() - 1);

				ContactEntity sp = smsPeopleMap.get(tmp);
				if (sp != null) {
					smsPeoplelist.add(sp);
				}
			}
		}

		String ed = oed.replaceAll(";###\\+?[0-9]*;", ";");
		ed = ed.replaceAll("[^0-9]", ";");
		String[] nums = ed.split(";");

		for (int i = 0; i < nums.length; i++) {
			if (!(nums[i].trim().length() == 0)) {
				ContactEntity tmp = new ContactEntity();
				tmp.setPhone(nums[i]);
				smsPeoplelist.add(tmp);
			}
		}

		return smsPeoplelist;		
	}
	
	//获取接收到的数据
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_CONTACT_SCREEN_ACTIVITY:
			getData(data);
			break;
		default:
			break;
		}
		
	}
	
	//接收recommendselectList
	private void getData(Intent data) {
		// data is null when the picker returns no Intent. Only an ArrayList extra is accepted. The
		// box is then cleared and rebuilt from the list, so an empty list leaves it blank.
		if(data != null ) {
			//接收
			Serializable tmp = data.getSerializableExtra(LISTTOREMMEND);
			if(tmp instanceof ArrayList) {
				recommendselectList = (ArrayList<ContactEntity>) tmp;
				D.i(recommendselectList);
				recommend_send_smspeople_edit.setText("");
				if (recommendselectList == null || recommendselectList.size() == 0) return;
				for( ContactEntity sp : recommendselectList) {
					D.i(sp);
					addSmsPeople(sp);
				}
			}
		}
	}
	
	
	private void addSmsPeople(ContactEntity smsPeople) {
		Editable et = recommend_send_smspeople_edit.getText();
		// If the box still shows the placeholder stored in its tag, that text is removed before
		// the first token is added.
		if (et.toString().equals(recommend_send_smspeople_edit.getTag())) {
			et.clear();
		}
		
		int begin = et.length();
		et.append(";" + SPAN_BEGIN + smsPeople.getPhone() + ";");
		
		// Keyed by phone, which is the key sendSms extracts from each token. A second contact with
		// the same phone replaces the first.
		smsPeopleMap.put(smsPeople.getPhone(), smsPeople);
		int end = et.length();
		// The Editable is copied into a SpannableString, which keeps the spans already set, and
		// the new span is added over the appended token. setText then re-applies all of them.
		SpannableString msp = new SpannableString(et);
		String name = smsPeople.getName();
		PeopleImageSpan pis = new PeopleImageSpan(getResources().getDrawable(R.drawable.sms_people),
				name);
		msp.setSpan(pis, begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		recommend_send_smspeople_edit.setText(msp);
		recommend_send_smspeople_edit.setSingleLine(false);

		recommend_send_smspeople_edit.setSelection(msp.length());
	}
	/**
	 * Sizes its drawable to the padded name's width and line height, then draws the name on top of
	 * it at the baseline.
	 */
	class PeopleImageSpan extends ImageSpan {
		int mY;
		String mName;
		Paint mPaint;

		public PeopleImageSpan(Drawable drawable, String name) {
			super(drawable);

			mName = "  " + name + "  ";

			mPaint = new Paint();
			mPaint.setTextSize(UnitTransformUtil.dip2px(mContext, 17));
			mPaint.setAntiAlias(true);
			mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

			int textLength = (int) mPaint.measureText(mName);
			// Line height is ceil(descent − ascent) plus 5 px of padding, which becomes the
			// drawable's height.
			double hText = Math.ceil(mPaint.descent() - mPaint.ascent()) + 5;

			drawable.setBounds(0, 0, textLength, (int) hText);

		}

		@Override
		public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
				int bottom, Paint paint) {
			super.draw(canvas, text, start, end, x, top, y, bottom, paint);
			canvas.drawText(mName, x, y, mPaint);
		}
	}
	
	private String getNumber(String s){
		String number="";
		if(s.contains("###")){
			// Only the text after the last ';' is taken, i.e. what was typed after the final
			// token. If the only ';' is at index 0, number stays "".
			int index=s.lastIndexOf(';');
			if(index>0){
				number=s.substring(index);
			}
		}else{
			number=s;
		}
		return number.replace(";", "");
		
	}
	
	//为numberSpan设置单独样式
	private void addnumberSpan(String number){
		Editable et = recommend_send_smspeople_edit.getText();
		// A blank run, such as a lone space, is ignored.
		if(Strings.isEmpty(number)||Strings.isEmpty(number.trim())) return;
		if (et.toString().equals(recommend_send_smspeople_edit.getTag())) {
			et.clear();
		}
		int begin = et.length();
		Log.i("see", "et is  ---->"+et);
		// Removes the typed run, trailing space included, from the end of the box. The token
		// starts where that run began, which is why the span also starts at begin −
		// number.length().
		et.replace(begin-number.length(), begin, "");
		
		et.append(";" + SPAN_BEGIN + number + ";");
		
		int end = et.length();
		SpannableString msp = new SpannableString(et);
		PeopleImageSpan pis = new PeopleImageSpan(getResources().getDrawable(R.drawable.sms_people),
				number);
		msp.setSpan(pis, begin-number.length(), end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		recommend_send_smspeople_edit.setText(msp);
		recommend_send_smspeople_edit.setSingleLine(false);

		recommend_send_smspeople_edit.setSelection(msp.length());
		Log.i("see", "msp is ----->"+msp);
	}
}
