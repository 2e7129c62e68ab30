/*
 * Shows the list of ways to add call credit and sends the user to the flow for the chosen one. One
 * touch listener is shared by all six entry rows. On press it swaps each row to its highlighted
 * look, and on release it restores the look and acts on the row. Four card rows open
 * ChargeEntryActivity with a type, title and info text. One row checks the secure-pay helper
 * before opening AlipyActivity, and one opens a web charge page. Each of these paths first asks
 * LoginUtils whether a login is needed and, if so, starts the login instead.
 */
package cc.freecall.ipcall.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.freecall.ipcall.R;
import cc.freecall.ipcall.alixpay.MobileSecurePayHelper;
import cc.freecall.ipcall.application.AppPreference;
import cc.freecall.ipcall.util.Exceptions;
import cc.freecall.ipcall.util.IOUtils;
import cc.freecall.ipcall.util.LoginUtils;
import cc.freecall.ipcall.util.ResourceUtils;
import cc.freecall.ipcall.util.WebUtils;

import com.umeng.analytics.MobclickAgent;

public class ChargesActivity extends ExitHintActivity {
	
	/**
	 * Card type codes, passed on unchanged as the "charge_type" extra to ChargeEntryActivity.
	 */
	public static final int MOBILE = 0;
	public static final int UNION = 1;
	public static final int TELECOM = 2;
	public static final int SQT = 3;
	ImageView[] mImages;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charges_activity);
		setupChargeEnty();
	}
	
	private void getChargeInfo() {
		final ScrollView mScroll = (ScrollView)findViewById(R.id.charge_scroll);
		final LinearLayout mLy = (LinearLayout)findViewById(R.id.charge_layout);
		// The listener always returns false, so the scroll view still handles every touch for its
		// own scrolling.
		mScroll.setOnTouchListener(new View.OnTouchListener(){
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP) {
					final int scrollY = mScroll.getScrollY();
					final int m = mLy.getHeight();
             		final int n = mScroll.getHeight();
				}
				return false;
			}
			
		});
	}
	
	/**
	 * Must run after setContentView. Every id listed here must exist in the charges layout, since
	 * the result of findViewById is used without a null check.
	 */
	void setupChargeEnty() {
		final ChargeEntryClickListener listener = new ChargeEntryClickListener();
		final int[] ids = new int[] { R.id.charge_mobile_layout,
				R.id.charge_union_layout, R.id.charge_telecom_layout,
				R.id.charge_ch_layout, R.id.charge_alipay_layout,
				R.id.charge_more_layout };
		
		for (int id : ids) {
			final View v = findViewById(id);
			v.setOnTouchListener(listener);
			
		}
	}
	
    /**
     * Returning true on ACTION_DOWN consumes the gesture, so the later ACTION_UP for the same row
     * reaches this listener. ACTION_MOVE returns false. Any other action, such as a cancel,
     * restores the normal look and returns false without acting.
     */
    class ChargeEntryClickListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			final int action = event.getAction();
			boolean needStartEntry = true;
			boolean needClickEn = true;
			if (action == MotionEvent.ACTION_DOWN) {
				setImageRes(v, true);
			} else if (action == MotionEvent.ACTION_UP) {
				setImageRes(v, false);
				// chargeType stays -1 for the secure-pay and "more" rows, so only the four card
				// rows reach startChargeEntry. Each card case sets title and infor together with
				// chargeType, so no -1 resource id is ever resolved.
				int chargeType = -1;
				int title = -1;
				int infor = -1;
				switch (v.getId()) {
				case R.id.charge_mobile_layout:
					chargeType = MOBILE;
					title = R.string.charge_mobile_card;
					infor = R.string.charge_mobile_info;
					MobclickAgent.onEvent(ChargesActivity.this, "ch013");
					break;
				case R.id.charge_union_layout:
					chargeType = UNION;
					title = R.string.charge_union_card;
					infor = R.string.charge_union_info;
					MobclickAgent.onEvent(ChargesActivity.this, "ch014");
					break;
				case R.id.charge_telecom_layout:
					chargeType = TELECOM;
					title = R.string.charge_telecom_card;
					infor = R.string.charge_telecom_info;
					MobclickAgent.onEvent(ChargesActivity.this, "ch015");
					break;
				case R.id.charge_ch_layout:
					chargeType = SQT;
					title = R.string.charge_ch_card;
					infor = R.string.charge_sqt_info;
					MobclickAgent.onEvent(ChargesActivity.this, "ch016");
					break;
				case R.id.charge_alipay_layout:
					needStartEntry = false;
					detectalipayService();
					MobclickAgent.onEvent(ChargesActivity.this, "ch017");
				    break;
				case R.id.charge_more_layout:
					needStartEntry = false;
					moreCharge();
					MobclickAgent.onEvent(ChargesActivity.this, "ch019");
					break;
				}
				// The action runs on any ACTION_UP the row receives. It does not check whether the
				// finger is still inside the row.
				if (chargeType != -1 && needStartEntry) {
					startChargeEntry(chargeType, title, infor);
				}
			} else if (action == MotionEvent.ACTION_MOVE) {
				return false;
				
			} else {
				setImageRes(v, false);
				needClickEn = false;
			}
			return needClickEn;
		}
		
    }
	
	
    /**
     * Sets the pressed (clicked true: highlighted background and icon, white text) or normal
     * (black text) look of one entry row. The first row uses the "top" background, the last uses
     * the "foot" background and the four between use "middle", so the rows read as one stacked
     * card. An id outside these six changes nothing.
     */
    public void setImageRes(View v, boolean clicked) {
    	switch(v.getId()) {
    	case R.id.charge_mobile_layout:
    		final LinearLayout mobileLy = (LinearLayout)findViewById(R.id.charge_mobile_layout);
    		final ImageView mobileImage = (ImageView)findViewById(R.id.charge_mobile_image);
    		final TextView moblieText = (TextView)findViewById(R.id.charge_mobile_item);
    		if(clicked) { 
    			mobileLy.setBackgroundResource(R.drawable.support_card_extend_top_bk_click);
    			mobileImage.setBackgroundResource(R.drawable.charge_yidong_click);
    			moblieText.setTextColor(getResources().getColor(R.color.white));
    		
    		} else {
    		
            mobileLy.setBackgroundResource(R.drawable.support_card_extend_top_bk);
    		mobileImage.setBackgroundResource(R.drawable.charge_yidong);
    		moblieText.setTextColor(getResources().getColor(R.color.black));
    	    }
    	    break;
    	case R.id.charge_union_layout:
    		final LinearLayout unionLy = (LinearLayout)findViewById(R.id.charge_union_layout);
    		final ImageView unionImage = (ImageView)findViewById(R.id.charge_union_image);
    		final TextView unionText = (TextView)findViewById(R.id.charge_union_item);
            if(clicked) {
            	unionLy.setBackgroundResource(R.drawable.support_card_extend_middle_bk_click);
    			unionImage.setBackgroundResource(R.drawable.charge_liantong_click);
    			unionText.setTextColor(getResources().getColor(R.color.white));
    		} else {
    			unionLy.setBackgroundResource(R.drawable.support_card_extend_middle_bk);
    			unionImage.setBackgroundResource(R.drawable.charge_liantong);
    			unionText.setTextColor(getResources().getColor(R.color.black));
            }
    		break;
    	case R.id.charge_telecom_layout:
    		final LinearLayout telecomLy = (LinearLayout)findViewById(R.id.charge_telecom_layout);
    		final ImageView telecomImage = (ImageView)findViewById(R.id.charge_telecom_image);
    		final TextView telecomText = (TextView)findViewById(R.id.charge_telecom_item);
    		if(clicked) {
    			telecomLy.setBackgroundResource(R.drawable.support_card_extend_middle_bk_click);
    			telecomImage.setBackgroundResource(R.drawable.charge_dianxin_click);
    			telecomText.setTextColor(getResources().getColor(R.color.white));
    		} else {
    			telecomLy.setBackgroundResource(R.drawable.support_card_extend_middle_bk);
    			telecomImage.setBackgroundResource(R.drawable.charge_dianxin);
    			telecomText.setTextColor(getResources().getColor(R.color.black));
    		}
    		break;
    	case R.id.charge_ch_layout:
    		final LinearLayout chLy = (LinearLayout)findViewById(R.id.charge_ch_layout);
    		final ImageView chImage = (ImageView)findViewById(R.id.charge_ch_image);
    		final TextView chText = (TextView)findViewById(R.id.charge_ch_item);
    		if(clicked) {
    			chLy.setBackgroundResource(R.drawable.support_card_extend_middle_bk_click);
    			chImage.setBackgroundResource(R.drawable.charge_ch_card_click);
    			chText.setTextColor(getResources().getColor(R.color.white));
    		} else {
    			
    			chLy.setBackgroundResource(R.drawable.support_card_extend_middle_bk);
        		chImage.setBackgroundResource(R.drawable.charge_ch_card);
        		chText.setTextColor(getResources().getColor(R.color.black));
    			
    		}
    		break;
    	case R.id.charge_alipay_layout:
    		final LinearLayout alipayLy = (LinearLayout)findViewById(R.id.charge_alipay_layout);
    		final ImageView alipayImage = (ImageView)findViewById(R.id.charge_alipay_image);
    		final TextView alipayText = (TextView)findViewById(R.id.charge_alipay_item);
    		if(clicked) {
    			alipayLy.setBackgroundResource(R.drawable.support_card_extend_middle_bk_click);
    			alipayImage.setBackgroundResource(R.drawable.charge_alipy_click);
    			alipayText.setTextColor(getResources().getColor(R.color.white));
    		} else {
    			
    			alipayLy.setBackgroundResource(R.drawable.support_card_extend_middle_bk);
        		alipayImage.setBackgroundResource(R.drawable.charge_alipy);
        		alipayText.setTextColor(getResources().getColor(R.color.black));
        		
    			
    		}
    		break;
    	case R.id.charge_more_layout:
    		final LinearLayout moreLy = (LinearLayout)findViewById(R.id.charge_more_layout);
    		final ImageView moreImage = (ImageView)findViewById(R.id.charge_more_image);
    		final TextView moreText = (TextView)findViewById(R.id.charge_more_item);
    		if(clicked) {
    			moreLy.setBackgroundResource(R.drawable.support_card_extend_foot_bk_click);
    			moreImage.setBackgroundResource(R.drawable.charge_more_click);
    			moreText.setTextColor(getResources().getColor(R.color.white));
    		} else {
    			
	    		moreLy.setBackgroundResource(R.drawable.support_card_extend_foot_bk);
				moreImage.setBackgroundResource(R.drawable.charge_more);
				moreText.setTextColor(getResources().getColor(R.color.black));
				
    		}
    		break;
    	}
		
    }
	
	/**
	 * If detectMobile_sp returns false, this method does nothing further. Only a true result leads
	 * to the login check and then to AlipyActivity.
	 */
	void detectalipayService() {
		final MobileSecurePayHelper secureHelper = new MobileSecurePayHelper(this);
		if(secureHelper.detectMobile_sp()) {
			if(LoginUtils.needsLogin(this)) { //帐号没有老登陆，跳转登陆界面
				LoginUtils.login(this);
			} else {
			    final Intent intent = new Intent(this, AlipyActivity.class);
			    startActivity(intent);
			}
		}
	}
	
	void moreCharge() {
		if(LoginUtils.needsLogin(this)) {//帐号没有老登陆，跳转登陆界面
			LoginUtils.login(this);
		} else {
			// The user id and password from AppPreference are placed in the query string as they
			// are.
			final String url = "http://pay.example/czwap/r.aspx?userid="
					+ AppPreference.getUserId() + "&pwd="
					+ AppPreference.getPassword();
		    // Any exception from opening the page is passed to Exceptions.ignore, so a failure
		    // leaves the user on this screen with no error shown.
		    try {
			   WebUtils.open(this, url);
		    } catch (Exception e) {
			   Exceptions.ignore(e);
		    }
		}
	}
	
	
	
	void startChargeEntry(int type, int title, int info) {
		if(LoginUtils.needsLogin(this)) {//帐号没有老登陆，跳转登陆界面
			LoginUtils.login(this);
		} else {
		    // ChargeEntryActivity receives the int type plus the title and info already resolved
		    // to strings, under the keys "charge_type", "charge_title" and "charge_infor".
		    final Intent intent = new Intent(this, ChargeEntryActivity.class);
		    intent.putExtra("charge_type", type);
		    intent.putExtra("charge_title", getString(title));
		    intent.putExtra("charge_infor", getString(info));
		    startActivity(intent);
		}
	}
	
	/**
	 * Fills the prompt text. A saved message from AppPreference wins and is normalized by
	 * IOUtils.toUnixString. If it is null or empty, the text comes from the raw secret_txt
	 * resource instead. Both paths then pass through formatMessage.
	 */
	void showPrivilegeInfo() {
		final TextView textNews = (TextView)findViewById(R.id.promptTextView);
		String message = AppPreference.getMoneySaveSecret();
		if(message == null || message.length() < 1) {
			final ResourceUtils resUtils = new ResourceUtils(this);
		    message = resUtils.getStringFromRawResource(R.raw.secret_txt);
		} else {
		    message = IOUtils.toUnixString(message);			
		}
		message = formatMessage(message);
		textNews.setText(message);
	}
	
	String formatMessage(String message) {
	    // Replaces every full-width colon with an ASCII colon, so "A：B" becomes "A:B".
	    message = message.replace("：", ":");
		return message;
	}
	@Override
	public void onResume() {
		super.onResume();
		 // Both calls repeat on every resume. The scroll listener is attached again, and the
		 // prompt text is reloaded, so a message saved while this screen was hidden appears on
		 // return.
		 getChargeInfo();
		 showPrivilegeInfo();
		 // Paired with MobclickAgent.onPause in onPause so the analytics library sees when this
		 // screen starts and stops being visible.
		 MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	float x;
	float y;
	int times = 0;
	final float ANGLE = 0.6f;
}
