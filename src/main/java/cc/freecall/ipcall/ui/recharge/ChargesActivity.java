/*
 * Shows the list of recharge methods and sends a tap on each row to the matching flow. All six
 * rows share one touch listener, which gives pressed feedback through setImageRes and acts on
 * release. The four card rows open ChargeEntryActivity with a type code and resolved title and tip
 * strings. The payment and web rows go straight to their targets, and each of these routes checks
 * LoginUtils.needsLogin first and starts login instead when it reports true. On every resume the
 * promotion text is loaded again.
 */
package cc.freecall.ipcall.ui.recharge;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.freecall.ipcall.R;
import cc.freecall.ipcall.application.AppPreference;
import cc.freecall.ipcall.ui.base.ExitHintActivity;
import cc.freecall.ipcall.ui.recharge.alipay.AlipayActivity;
import cc.freecall.ipcall.ui.recharge.alipay.MobileSecurePayHelper;
import net.ot24.et.utils.WebUtils;
import cc.freecall.ipcall.util.Exceptions;
import cc.freecall.ipcall.util.IOUtils;
import cc.freecall.ipcall.util.LoginUtils;
import cc.freecall.ipcall.util.ResourceUtils;

public class ChargesActivity extends ExitHintActivity {

	/**
	 * Card type codes sent as the charge_type extra; in the touch listener, -1 means no card row
	 * matched.
	 */
	public final static int MOBILE = 0, UNION = 1,TELECOM = 2,SQT = 3;
    
	
    /**
     * Prefers the text saved in AppPreference and runs it through IOUtils.toUnixString before
     * display; a null or empty value falls back to the bundled secret_txt raw resource.
     */
    void showPrivilegeInfo(){
    	TextView textNews = (TextView)findViewById(R.id.promptTextView);
    	String message = AppPreference.getMoneySaveSecret();
	      
	      if ((message == null) || (message.length() < 1))
	      {
	    	  message = new ResourceUtils(this).getStringFromRawResource(R.raw.secret_txt);
	      }else{
	    	  message = IOUtils.toUnixString(message);
	      }	      
	      textNews.setText(message);

    }
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.charges_activity);        
        // Only the row listeners are set here; the promotion text and the scroll listener are set
        // in onResume.
        setupChargeEnty();
    }
    
    ImageView[] mImages;
	int times =0;
	final float ANGLE = 0.6f;
	float x,y;
    /**
     * On release, the scroll offset is compared with content height minus viewport height, which
     * is the offset at the very bottom. Example: content 1500 px tall in an 800 px viewport is at
     * the bottom when scrollY is 700. Returning false lets the ScrollView still handle the touch
     * itself.
     */
    private void getChargeInfo(){
    	final ScrollView mScroll = (ScrollView)findViewById(R.id.charge_scroll);
    	final LinearLayout mLy = (LinearLayout)findViewById(R.id.charge_layout);
    	mScroll.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			     if(event.getAction()==MotionEvent.ACTION_UP){
			    	    int mLastY = mScroll.getScrollY(); 
				    	if(mLastY == (mLy.getHeight()-mScroll.getHeight()))//拉到底了
				    	{
				    		
				    	}
			     }
				return false;
			}
		});
    }
    
    void setupChargeEnty(){
    	
    	ChargeEntryClickListener listener = new ChargeEntryClickListener();
    	// Each id here must also be handled in setImageRes and in the listener's switch, or the
    	// row gets no feedback or no action.
    	int ids[] = { R.id.charge_mobile_layout, R.id.charge_union_layout,
    			R.id.charge_telecom_layout, R.id.charge_ch_layout,R.id.charge_alipay_layout,R.id.charge_more_layout };
    	for (int id : ids) 
    		findViewById(id).setOnTouchListener(listener);
    }
    
	/**
	 * DOWN is consumed so this listener receives the later UP. MOVE returns false and keeps the
	 * pressed look. Any other action, such as CANCEL, restores the normal look without acting.
	 */
	class ChargeEntryClickListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				setImageRes(v, true);
			}else if(event.getAction() == MotionEvent.ACTION_UP){
				// The normal look is restored before acting, so the row is not left highlighted
				// when another screen opens.
				setImageRes(v, false);
				int chargeType = -1;
				int titleResId = -1;
				int inforResId = -1;
				switch (v.getId()) {
				case R.id.charge_mobile_layout:
					chargeType = MOBILE;
					titleResId = R.string.charge_mobile_card;
					inforResId = R.string.charge_mobile_info;
					break;
				case R.id.charge_union_layout:
					chargeType = UNION;
					titleResId = R.string.charge_union_card;
					inforResId = R.string.charge_union_info;
					break;
				case R.id.charge_telecom_layout:
					chargeType = TELECOM;
					titleResId = R.string.charge_telecom_card;
					inforResId = R.string.charge_telecom_info;
					break;
				case R.id.charge_ch_layout:
					chargeType = SQT;
					titleResId = R.string.charge_ch_card;			
					inforResId = R.string.charge_sqt_info;
					break;
				case R.id.charge_alipay_layout:
					// The payment and web rows return here and skip the chargeType check below.
					detectalipayService();
					return true;
				case R.id.charge_more_layout:
					moreCharge();
					return true;
				}
				// Example: releasing on the telecom row sends TELECOM (2) together with the
				// telecom card title and info strings.
				if(chargeType != -1) startChargeEntry(chargeType, titleResId, inforResId);
				return true;
			}else if(event.getAction()==MotionEvent.ACTION_MOVE){
				return false;
			}else{
				setImageRes(v, false);
				return false;
			}
			return true;
		}
		
	}
    
	/**
	 * Switches one row between its pressed look, using the click background and icon with white
	 * text, and its normal look, using the plain ones with black text. The first row uses top
	 * backgrounds, the last row foot ones and the four rows between them middle ones, matching
	 * their place in the list. An id not in the switch changes nothing.
	 */
	public void setImageRes(View v,boolean isClick){
 		switch(v.getId()){
 		case R.id.charge_mobile_layout:
 				LinearLayout mobileLy = (LinearLayout)findViewById(R.id.charge_mobile_layout);
				ImageView mobileImage = (ImageView)findViewById(R.id.charge_mobile_image);
				TextView moblieText = (TextView)findViewById(R.id.charge_mobile_item);
 			if(isClick){
 				mobileLy.setBackgroundResource(R.drawable.support_card_extend_top_bk_click);
 				mobileImage.setBackgroundResource(R.drawable.charge_yidong_click);
 				moblieText.setTextColor(getResources().getColor(R.color.white));
 				break;
 			}
 			mobileLy.setBackgroundResource(R.drawable.support_card_extend_top_bk);
			mobileImage.setBackgroundResource(R.drawable.charge_yidong);
			moblieText.setTextColor(getResources().getColor(R.color.black));
			break;
 		case R.id.charge_union_layout:				
				LinearLayout unionLy = (LinearLayout)findViewById(R.id.charge_union_layout);
				ImageView unionImage = (ImageView)findViewById(R.id.charge_union_image);
				TextView unionText = (TextView)findViewById(R.id.charge_union_item);
 			if(isClick){
 				unionLy.setBackgroundResource(R.drawable.support_card_extend_middle_bk_click);
 				unionImage.setBackgroundResource(R.drawable.charge_liantong_click);
 				unionText.setTextColor(getResources().getColor(R.color.white));
 				break;
 			}
 			unionLy.setBackgroundResource(R.drawable.support_card_extend_middle_bk);
			unionImage.setBackgroundResource(R.drawable.charge_liantong);
			unionText.setTextColor(getResources().getColor(R.color.black));
				break;
 		case R.id.charge_telecom_layout:				
				LinearLayout telecomLy = (LinearLayout)findViewById(R.id.charge_telecom_layout);
				ImageView telecomImage = (ImageView)findViewById(R.id.charge_telecom_image);
				TextView telecomText = (TextView)findViewById(R.id.charge_telecom_item);
 			if(isClick){
 				telecomLy.setBackgroundResource(R.drawable.support_card_extend_middle_bk_click);
 				telecomImage.setBackgroundResource(R.drawable.charge_dianxin_click);
 				telecomText.setTextColor(getResources().getColor(R.color.white));
 				break;
 			}
 			telecomLy.setBackgroundResource(R.drawable.support_card_extend_middle_bk);
			telecomImage.setBackgroundResource(R.drawable.charge_dianxin);
			telecomText.setTextColor(getResources().getColor(R.color.black));
				break;
 		case R.id.charge_ch_layout:					
				LinearLayout chLy = (LinearLayout)findViewById(R.id.charge_ch_layout);
				ImageView chImage = (ImageView)findViewById(R.id.charge_ch_image);
				TextView chText = (TextView)findViewById(R.id.charge_ch_item);
 			if(isClick){
 				chLy.setBackgroundResource(R.drawable.support_card_extend_middle_bk_click);
 				chImage.setBackgroundResource(R.drawable.charge_ch_card_click);
 				chText.setTextColor(getResources().getColor(R.color.white));
 				break;
 			}
 			chLy.setBackgroundResource(R.drawable.support_card_extend_middle_bk);
			chImage.setBackgroundResource(R.drawable.charge_ch_card);
			chText.setTextColor(getResources().getColor(R.color.black));
				break;
 		case R.id.charge_alipay_layout:					
				LinearLayout alipayLy = (LinearLayout)findViewById(R.id.charge_alipay_layout);
				ImageView alipayImage = (ImageView)findViewById(R.id.charge_alipay_image);
				TextView alipayText = (TextView)findViewById(R.id.charge_alipay_item);
 			if(isClick){
 				alipayLy.setBackgroundResource(R.drawable.support_card_extend_middle_bk_click);
 				alipayImage.setBackgroundResource(R.drawable.charge_alipy_click);
 				alipayText.setTextColor(getResources().getColor(R.color.white));
 				break;
 			}
 			alipayLy.setBackgroundResource(R.drawable.support_card_extend_middle_bk);
 			alipayImage.setBackgroundResource(R.drawable.charge_alipy);
 			alipayText.setTextColor(getResources().getColor(R.color.black));
				break;
 		case R.id.charge_more_layout:					
				LinearLayout moreLy = (LinearLayout)findViewById(R.id.charge_more_layout);
				ImageView moreImage = (ImageView)findViewById(R.id.charge_more_image);
				TextView moreText = (TextView)findViewById(R.id.charge_more_item);
 			if(isClick){
 				moreLy.setBackgroundResource(R.drawable.support_card_extend_foot_bk_click);
 				moreImage.setBackgroundResource(R.drawable.charge_more_click);
 				moreText.setTextColor(getResources().getColor(R.color.white));
 				break;
 			}
 			moreLy.setBackgroundResource(R.drawable.support_card_extend_foot_bk);
 			moreImage.setBackgroundResource(R.drawable.charge_more);
 			moreText.setTextColor(getResources().getColor(R.color.black));
				break;
 		}
		}

    /**
     * Login is checked only after detectMobile_sp returns true; when it returns false nothing
     * happens. This list stays open under AlipayActivity, unlike the ChargeEntryActivity version,
     * which finishes.
     */
    void detectalipayService(){
    	MobileSecurePayHelper secureHelper = new MobileSecurePayHelper(this);
    	boolean isPaySuccess = secureHelper.detectMobile_sp();
    	if(isPaySuccess){
    		if(LoginUtils.needsLogin(this)){
    			LoginUtils.login(this);
    		}else{
    	        Intent intent = new Intent(this,AlipayActivity.class);
    	        startActivity(intent);
    		}
    	}
    }
    
    /**
     * Requires login before building the web recharge address from the stored user id and
     * password; exceptions from opening it go to Exceptions.ignore, which leaves the user on this
     * list.
     */
    void moreCharge(){
    	if(LoginUtils.needsLogin(this)){
    		LoginUtils.login(this);
    	}else{
        	String url ="http://pay.callservice.example/czwap/r.aspx?userid="+AppPreference.getUserId()+"&pwd="+AppPreference.getPassword();
    		try {
    			WebUtils.open(this, url);
    		} catch (Exception e) {
    			Exceptions.ignore(e);
    		}
    	}
    }
 
	/**
	 * 跳转充值输入页面
	 * 
	 * @param chargeType : 充值类型
	 * @param titleResId : 标题资源
	 * @param inforResId : 提示信息资源
	 */
	void startChargeEntry(int chargeType, int titleResId, int inforResId) {
		// ChargeEntryActivity is opened from here only when needsLogin reports false. The intent
		// carries resolved strings rather than resource ids, and parseInput reads them.
		if(LoginUtils.needsLogin(this)){
			LoginUtils.login(this);
		}else{
			Intent intent = new Intent(this, ChargeEntryActivity.class);
			intent.putExtra("charge_type", chargeType);
			intent.putExtra("charge_title", getString(titleResId));
			intent.putExtra("charge_infor", getString(inforResId));
			startActivity(intent);
		}
	}

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from login or a charge screen installs the scroll
        // listener again and reloads the promotion text.
        getChargeInfo();
        showPrivilegeInfo();
    }
    
    @Override
    public void onPause(){
    	super.onPause();
    }
}
