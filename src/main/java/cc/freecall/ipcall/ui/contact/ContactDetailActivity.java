/*
 * Shows one contact passed in as a serialized ContactEntity extra and lets the user call or
 * recommend it. onCreate binds the views, copies the entity's fields into instance fields, fills
 * the name, number and photo from them, and then wires the buttons. The recommend button and its
 * tip are shown only for contacts that are not friends. Tapping the number row starts the call
 * screen, and tapping recommend opens RecommendActivity with this contact preselected.
 */
package cc.freecall.ipcall.ui.contact;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.freecall.ipcall.R;
import cc.freecall.ipcall.ui.call.CallScreenActivity;

import java.util.ArrayList;

import net.ot24.et.Et;
import net.ot24.et.contact.ContactEntity;
import net.ot24.et.utils.D;
import cc.freecall.ipcall.util.Exceptions;
import cc.freecall.ipcall.util.Strings;

public class ContactDetailActivity extends Activity {

	/**
	 * Intent extra keys; of these, only CONTACTENTITY is read in this class.
	 */
	public static final String CONTACTNAME = "ContactName";
	public static final String CONTACTNUMBER = "ContactNumber";
	public static final String CONTACTURI = "ContactUri";
	public static final String FRIEND = "ContactIsFriend";
	public static final String CONTACTID = "ContactID";
	public static final String CONTACTENTITY = "ContactEntity";
	public static boolean showVideo = false;
	private TextView mPhoneTextView = null;
	private TextView mNameTextView = null;
	private TextView mRecomTip=null; 
	private ImageView mPhotoImageView = null;
	private Button recommendButton = null;
	private Button backBtn=null;
	private LinearLayout mPhoneLayout=null;
	private LinearLayout mPhoneVLayout=null;
	private String mName = null;
	private String mNumber = null;
	private String mContactUri = null;
	private boolean isFriend = false;
	private long mCid = 0;
	private ContactEntity entity = null;

	public void initUi() {
		mPhoneTextView = (TextView) findViewById(R.id.contact_detail_phone_textview);
		mNameTextView = (TextView) findViewById(R.id.contact_detail_name_textView);
		mRecomTip=(TextView)findViewById(R.id.contact_detail_recom_tip);
		mPhotoImageView = (ImageView) findViewById(R.id.contact_detail_photo);
		recommendButton = (Button) findViewById(R.id.contact_detail_recommend_button);
		mPhoneLayout=(LinearLayout)findViewById(R.id.contact_detail_phone_layout);
		backBtn=(Button)findViewById(R.id.contact_detail_back);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_detail);
		// Views must be bound before initDataByIntent, because it already writes to mNameTextView.
		initUi();
		initDataByIntent();
		setViewData();

         setrecommendButtonOnClickListener();
	    initrecommendButton();
		setPhoneTextViewListener();

	}

	private void initDataByIntent() {
		entity = (ContactEntity) getIntent().getSerializableExtra(CONTACTENTITY);
		// Without the extra every field keeps its default (null strings, id 0, not a friend), so
		// the screen shows empty text, loadPhoto gets a null Uri and the recommend button is
		// visible.
		if (entity != null) {
			mCid = entity.getContactId();
			mName = entity.getName();
			mNumber = entity.getPhone();
			mContactUri = entity.getContactUri();
			isFriend = entity.isFriend();
			mNameTextView.setText(mName);
			D.i(entity);
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Set the data in the view
	 */
	private void setViewData() {
		mPhoneTextView.setText(mNumber);
		mNameTextView.setText(mName);
		// Uri.parse is only given a non-null string; a missing URI is passed on as null.
		if (mContactUri == null) {
			Et.Contact.loadPhoto(mPhotoImageView, null, -1, false);
		} else {
			Et.Contact.loadPhoto(mPhotoImageView, Uri.parse(mContactUri), -1, false);
		}

	}
	
	/**
	 * 乐推荐按钮
	 */
	private void initrecommendButton() {
		
		if (isFriend) {
			
			recommendButton.setVisibility(View.GONE);
			mRecomTip.setVisibility(View.GONE);
			
		} else {
			
			recommendButton.setVisibility(View.VISIBLE);
			mRecomTip.setVisibility(View.VISIBLE);
		}
	}

	/*** 触发发送短信的动作***/
	private void sendMessage(String address, String msg) {
		// Opens a messaging app through ACTION_SENDTO on an smsto: URI, with the text in the
		// sms_body extra; any exception, such as no activity handling the intent, goes to
		// Exceptions.ignore instead of ending the screen.
		try {
			Uri smsToUri = Uri.parse("smsto:" + address);
			Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
			mIntent.putExtra("sms_body", msg);
			startActivity(mIntent);
		} catch (Exception e) {
    		Exceptions.ignore(e);
		}
	}

	/**
	 * 为返回按钮和电话号码加监听
	 */
	private void setPhoneTextViewListener() {
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mPhoneLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callInContactDetail();
			}
		});
	}

	/**
	 * 单击电话号码
	 */
	private void callInContactDetail() {
		
		// Empty numbers and numbers under three characters get a toast instead of a call; for
		// example "110" passes and "12" does not.
		if (!Strings.isEmpty(mNumber)&&mNumber.length() >= 3) {
			call(mName, mNumber, mCid);
		} else {
			Toast.makeText(ContactDetailActivity.this, "号码格式不正确，请您确认！", Toast.LENGTH_SHORT).show();
			return;
		}

	}

	//call out                                  
	void call(String name, String number, long cid) {
		CallScreenActivity.start(this, name, number, cid);
	}

	/**
	 * 为乐推荐按钮添加点击监听
	 */
	private void setrecommendButtonOnClickListener() {
		recommendButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the recommend screen first, then records two analytics events for the
				// click.
				recommend();
                //统计事件
				Et.Log.onEvent(ContactDetailActivity.this, "sqt034");
				Et.Log.onEvent(ContactDetailActivity.this, "sqt029");
			}
		});
	}
	
	//带上当前联系人跳到推荐页面
	private void recommend() {
		Intent intent = new Intent(ContactDetailActivity.this,
				RecommendActivity.class);
		// The contact is wrapped in a one-element ArrayList, which is Serializable, under the key
		// "listToRemmend", the same key ContactRecommedActivity reads its preselection from.
		ArrayList<ContactEntity> listToRemmend = new ArrayList<ContactEntity>();  
		listToRemmend.add(entity);
		
		intent.putExtra("listToRemmend", listToRemmend);
		startActivity(intent);             
	}
	
}
