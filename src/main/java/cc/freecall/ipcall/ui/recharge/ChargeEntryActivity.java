/*
 * Lets the user enter a recharge card serial number and password and sends them through
 * ChargeTask. onCreate wires the screen in a fixed order. The receiver is registered first, then
 * the popup list is built, then the title and tip from the launching intent are applied; that last
 * step writes into mSpinner, so it needs initSetupSpinner to have run. Picking a list entry either
 * switches the card type by rewriting title, tip and typeTip, or leaves for AlipayActivity or a
 * web page. The OK button checks both fields, shows at most one warning toast per CLICKDELAY, and
 * starts a new task after cancelling any running one.
 */
package cc.freecall.ipcall.ui.recharge;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cc.freecall.ipcall.R;
import cc.freecall.ipcall.application.AppPreference;
import cc.freecall.ipcall.logic.task.ChargeTask;
import cc.freecall.ipcall.ui.login.RegisterManuActivity;
import cc.freecall.ipcall.ui.recharge.alipay.AlipayActivity;
import cc.freecall.ipcall.ui.recharge.alipay.MobileSecurePayHelper;
import cc.freecall.ipcall.ui.util.BaseDialog;
import net.ot24.et.utils.WebUtils;
import cc.freecall.ipcall.util.Exceptions;
import cc.freecall.ipcall.util.Strings;
import cc.freecall.ipcall.util.UserTask;

public class ChargeEntryActivity extends Activity {


    TextView titleView, tipView, tipView2;

	/**
	 * Milliseconds popUpCaution waits before allowing another toast; empty submits inside this
	 * window still fail the check but show nothing.
	 */
	final int CLICKDELAY = 5000;//防連點變數
    /**
     * True while a validation toast may be shown; popUpCaution clears it when showing one, and
     * handler sets it again after CLICKDELAY.
     */
    boolean isToastShow = true;//防連點旗標
    
    /**
     * Last started charge task, or null; cancelChargeTask cancels and clears it only while its
     * status is RUNNING.
     */
    private ChargeTask mChargeTask = null; 
    /**
     * Filled by hasInvalidInfo from the two edit fields just before startChargeTask passes them to
     * the task.
     */
    String serialNum = "",password = "";
	/**
	 * setupItemListener finds the list entries inside this view, so initSetupSpinner must inflate
	 * it first.
	 */
	View contentView;//下拉視圖
	/**
	 * Registered in register and unregistered in onDestroy.
	 */
	BroadcastReceiver receiver = null;
	
	private PopupWindow mPopWindow;
	TextView mSpinner = null;
	LinearLayout mSpinners;
	/**
	 * Tip text of the card type now shown; set by setTitleTip and compared by writeType.
	 */
	String typeTip = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.charge_entry_activity);  
        register();
        initView();
        initSetupSpinner();
        // Must follow initSetupSpinner, because setTitleTip writes the title into mSpinner, which
        // is still null before that call.
        parseInput();
        // Needs contentView, so it must run after initSetupSpinner.
        setupItemListener();
        setupChargeBtn();
        editItemListener();
    }
    
    /**
     * 初始化充值页面
     */
    private void initView(){
    	Button mBack = (Button)findViewById(R.id.charge_entry_back);
    	mBack.setOnClickListener(new View.OnClickListener() {
    		
    		/**
    		 * 点击事件处理
    		 */
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    }
    
    /**
     * 监听充值所需的卡号、密码
     */
    private void editItemListener(){
    	fetchSerialNum();
    	fetchPwdNum();
    }
    
    /**
     * 获得输入的卡号
     */
    private String fetchSerialNum(){
    	EditText edit = (EditText)findViewById(R.id.charge_serial_number_editview);
    	return edit.getText().toString();
    }
    
    /**
     * 获得输入的密码
     */
    private String fetchPwdNum(){
    	EditText edit = (EditText)findViewById(R.id.charge_password_editview);
    	return edit.getText().toString();
    }
    
    /**
     * The broadcast's alipaykey extra picks the action: 0 only resets the selector text to the
     * mobile card label and leaves the header, tip and typeTip as they are; any other value opens
     * AlipayActivity and closes this screen.
     */
    void register(){
    	IntentFilter filter=new IntentFilter("recovery.prior.spinner.item");
    	receiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				
				// getExtras is used directly, so the sending intent is expected to carry extras.
				int id = intent.getExtras().getInt("alipaykey");
				if(id == 0){//手机充值赶回来
					mSpinner.setText(getString(R.string.charge_mobile_card));
				}else{//转入支付宝流程
	    	    	Intent alipay = new Intent(ChargeEntryActivity.this, AlipayActivity.class);
	    	        startActivity(alipay);
	    	        finish(); 
				}
			}
		};
		registerReceiver(receiver, filter);
    }
    
    void initSetupSpinner(){
		int mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
		int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
		LayoutInflater inflater = getLayoutInflater();
		contentView = inflater.inflate(R.layout.spinner_list_layout, null,true);
 		// The popup is created focusable with wrap-content size; its width is then widened to
 		// match parent, while its height stays wrap content.
 		mPopWindow = new PopupWindow(contentView, 
 		          ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);//弹出下拉列表显示
 		mPopWindow.setBackgroundDrawable(new BitmapDrawable());
 		mPopWindow.setWidth(mWidth);
 		mPopWindow.setHeight(mHeight);
 		mSpinner = (TextView)findViewById(R.id.charge_spinner);
 		mSpinners = (LinearLayout)findViewById(R.id.charge_spinner_layout);
 		final ImageView mSpinnersImage = (ImageView)findViewById(R.id.charge_spinner_image);
 		mSpinners.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Press shows the highlighted row; DOWN must be consumed or the matching UP would
				// not reach this listener.
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					mSpinners.setBackgroundResource(R.drawable.support_card_bk_press);
					mSpinnersImage.setBackgroundResource(R.drawable.spinner_triangle_click);
					mSpinner.setTextColor(getResources().getColor(R.color.white));
					return true;
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					mSpinners.setBackgroundResource(R.drawable.support_card_bk);
					mSpinnersImage.setBackgroundResource(R.drawable.spinner_triangle);
					mSpinner.setTextColor(getResources().getColor(R.color.black));
					if(mPopWindow.isShowing()) {
						mPopWindow.dismiss();
					} else{
						mPopWindow.showAsDropDown(mSpinner);
					}
					return true;
				}else if(event.getAction()!=MotionEvent.ACTION_MOVE){	
					    mSpinners.setBackgroundResource(R.drawable.support_card_bk);
				    	mSpinnersImage.setBackgroundResource(R.drawable.spinner_triangle);
						mSpinner.setTextColor(getResources().getColor(R.color.black));
						return false;
				}
				return true;
			}
		});
    }
    

    /**
     * 跳转处理
     */
    void parseInput(){
    	// Either extra is null when absent, which leaves the header, tip and selector without
    	// text.
    	Intent intent = getIntent();//接受跳转传过来的bundle参数
        String titleStr = intent.getStringExtra("charge_title");//标题
        String tipStr = intent.getStringExtra("charge_infor");//提示
        setTitleTip(titleStr, tipStr);
    }
    
    /**
     * 给标题栏、提示文本填值
     * @param title
     * @param tip
     */
    void setTitleTip(String title,String tip){
    	    // Shows the type in the header, the tip line and the selector, and keeps the tip in
    	    // typeTip for writeType.
    	    titleView = (TextView)findViewById(R.id.charge_title);
    	    titleView.setText(title);
    	    tipView = (TextView)findViewById(R.id.charge_tip_text);
    	    tipView.setText(tip);
    	    typeTip = tip;
    	    mSpinner.setText(title);
    } 
    
    /**
     * 下拉列表监听处理
     */
    void setupItemListener(){
    	int[] ids ={R.id.spinner_mobile,R.id.spinner_union,R.id.spinner_telecom,R.id.spinner_sqt,R.id.spinner_alipay,R.id.spinner_more};
    	// Each entry's listener captures its own id, so handleSpinnerItemTouch serves all six.
    	for(final int id : ids){
    		contentView.findViewById(id).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					handleSpinnerItemTouch(id);
				}
			});
    	}
    }
    
    /**
     * Card entries resolve a title and tip pair. For example, the union entry gives
     * charge_union_card and charge_union_info; the popup closes and setTitleTip updates all three
     * texts. The payment and web entries return early and leave the screen instead. An id outside
     * the switch keeps tipResId at -1, so nothing changes and the popup stays open.
     */
    void handleSpinnerItemTouch(int id){
    	int titleId = -1;
    	int tipResId = -1;
    	switch(id){
    	case R.id.spinner_mobile:
    		titleId = R.string.charge_mobile_card;
    		tipResId = R.string.charge_mobile_info;
    		break;
    	case R.id.spinner_union:
    		titleId = R.string.charge_union_card;
    		tipResId = R.string.charge_union_info;
    		break;    		
    	case R.id.spinner_telecom:
    		titleId = R.string.charge_telecom_card;
    		tipResId = R.string.charge_telecom_info;
    		break;
    	case R.id.spinner_alipay:
    		// The popup is closed before the check so it is not left showing when AlipayActivity
    		// opens.
    		mPopWindow.dismiss();
    		detectalipayService();
    		return;
    	case R.id.spinner_more:
    		mPopWindow.dismiss();
    		moreCharge();
    		// This screen finishes even when opening the web page threw and was ignored.
    		finish();
    		return;
    	case R.id.spinner_sqt:
    		titleId = R.string.charge_ch_card;
    		tipResId = R.string.charge_sqt_info;
    		break;
    	}
    	if(tipResId != -1){
    		mPopWindow.dismiss();
    		setTitleTip(getString(titleId), getString(tipResId));
    	}
    }
    
    /**
     * Opens AlipayActivity and closes this screen only when detectMobile_sp returns true;
     * otherwise the user stays here.
     */
    void detectalipayService(){
    	MobileSecurePayHelper secureHelper = new MobileSecurePayHelper(this);
    	boolean isPaySuccess = secureHelper.detectMobile_sp();
    	if(isPaySuccess){
	        Intent intent = new Intent(this,AlipayActivity.class);
	        startActivity(intent);
	        finish();
    	}
    }
    
    void moreCharge(){
    	// The web recharge address carries the stored user id and password as query parameters;
    	// any exception from opening it goes to Exceptions.ignore.
    	String url ="http://pay.callservice.example/czwap/r.aspx?userid="+AppPreference.getUserId()+"&pwd="+AppPreference.getPassword();
    	try {
			WebUtils.open(this, url);
		} catch (Exception e) {
			Exceptions.ignore(e);
		}
    }
    
    void setupChargeBtn(){
    	Button button = (Button)findViewById(R.id.charge_ok_button);    	
    	button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!hasInvalidInfo()){
					startChargeTask();
				}				
			}
		});

    }
    
    /**
     * 检查充值所需信息合法性
     * @return
     */
    boolean hasInvalidInfo(){
       	EditText edit = (EditText)findViewById(R.id.charge_serial_number_editview);
    	serialNum = edit.getText().toString();
    	boolean flagSerial = popUpCaution(serialNum.length(), R.string.charge_serial_pwd_error);
    	
    	edit = (EditText)findViewById(R.id.charge_password_editview);
    	password = edit.getText().toString();

    	return popUpCaution(password.length(), R.string.charge_serial_pwd_error)||flagSerial;
    }

    /**
     * 弹框提示
     * @param len : 长度
     * @return true : 弹框
     *          false : 没弹框
     */
    boolean popUpCaution(int len,int id){
    	if(len < 1){
    		if (isToastShow) {
    			isToastShow = false;
    			Toast.makeText(this, getString(id), Toast.LENGTH_SHORT).show();
    			handler.postDelayed(new Runnable() {
    				public void run() {
    					isToastShow = true;
    				}
    			}, CLICKDELAY);
    		} 
    		return true;
    	}
    	return false;
    }
    
    /**
     * 启动充值任务
     */
    void startChargeTask(){
    	// Cancelling first keeps a new submit from running next to an earlier task that is still
    	// RUNNING.
    	cancelChargeTask();
    	writeType();
		// An "unexist" result opens a non-cancellable dialog titled with the reason that offers to
		// open RegisterManuActivity and close this screen; this listener handles no other result.
		// onCancelCharge clears the task through cancelChargeTask.
		mChargeTask = new ChargeTask(this).execute(serialNum, password,
				new ChargeTask.ChargeTaskListener() {

					@Override
					public void onChargeFinish(String result, String reason) {
						if(result.equals("unexist")){
							new BaseDialog.Builder(ChargeEntryActivity.this).setTitle(reason)
							.setMessage(getString(R.string.whether_register))
							.setYesListener(getString(R.string.regist), new BaseDialog.YesListener() {							
								@Override
								public void doYes() {
									//进入注册页面
				        			Intent intent = new Intent(ChargeEntryActivity.this,RegisterManuActivity.class);
				        			startActivity(intent);
				        			finish();
								}
							}).setNoCancel(true).show();
						}
					}

					@Override
					public void onCancelCharge() {
						cancelChargeTask();
					}

					@Override
					public void onInputMyNum() {

					}
				});
    	
    }
    
    /**
     * 按当前提示文本区分充值类型
     */
    private void writeType(){
    	if(Strings.notEmpty(typeTip)){
    		String mobileTip = getString(R.string.charge_mobile_info),
    			   unionTip = getString(R.string.charge_union_info),
    			   telecomTip = getString(R.string.charge_telecom_info),
    			   chCardTitle = getString(R.string.charge_ch_card);
    		if(Strings.equals(mobileTip,typeTip)||Strings.equals(unionTip,typeTip)||Strings.equals(telecomTip,typeTip)){
    		}else if(Strings.equals(chCardTitle,typeTip)){//充值卡
    				
    		}else{
    			
    		}
    	}
    	
    }
    
    /**
     * 根据返回结果，弹框提示
     * @param id ：标题资源
     * @param msgid ：提示信息资源
     */
    void chargeResultTip(int id,int msgid){     	
    	
    	// The dialog is only built while the activity is not finishing, because showing a window
    	// on a closing activity can fail.
    	if(!isFinishing())
    	{
    		new BaseDialog.Builder(this).setTitle(getResources().getString(id))
    							 		.setMessage(getResources().getString(msgid))
    							 		.setYesListener(new BaseDialog.YesListener() {
											
											@Override
											public void doYes() {
											}
										}).setNoCancel(true).show();
    	}
    }
    
    /**
     * Created with the activity on the main thread; used only to set isToastShow again after
     * CLICKDELAY.
     */
    final Handler handler = new Handler(); 
    
    void cancelTask(){
    	
    }
    
    private void cancelChargeTask() {
		// A task that is pending or already finished is left alone and keeps its reference.
		if (mChargeTask != null && mChargeTask.getStatus() == UserTask.Status.RUNNING) {
			mChargeTask.cancel(true);
			mChargeTask = null;
		}
	}
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Pairs with registerReceiver in register.
    	unregisterReceiver(receiver);
    }
    
    @Override
    public void onResume() {
        super.onResume();
	}
    
    @Override
    public void onPause(){
    	super.onPause();
    }
}
