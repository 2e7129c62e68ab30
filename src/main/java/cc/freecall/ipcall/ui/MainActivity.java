/*
 * Hosts the app's main screen as a four-tab host (dial, contacts, charge, more), each tab an
 * embedded activity, with a highlight that slides under the selected tab. onCreate builds the
 * layout and tabs, routes the launch intent, starts contact loading and, when both a user id and a
 * push URL are set, starts the push service. Incoming intents and broadcasts pick a tab or start a
 * call. The dial tab's indicator doubles as a toggle that shows or hides the dial pad in
 * DialActivity, and changeDialIcon keeps its label and mDialShowType in step with that state. A
 * receiver registered between onStart and onStop switches tabs on request.
 */
package cc.freecall.ipcall.ui;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import cc.freecall.ipcall.R;
import cc.freecall.ipcall.application.AppPreference;
import cc.freecall.ipcall.application.BuildConfig;
import cc.freecall.ipcall.application.Runtimes;
import cc.freecall.ipcall.ui.call.CallScreenActivity;
import cc.freecall.ipcall.ui.call.DialActivity;
import cc.freecall.ipcall.ui.contact.ContactActivity;
import cc.freecall.ipcall.ui.recharge.ChargesActivity;
import cc.freecall.ipcall.ui.setting.BalanceActivity;
import cc.freecall.ipcall.ui.setting.SettingActivity;
import cc.freecall.ipcall.ui.util.BaseDialog;
import cc.freecall.ipcall.ui.view.MainSlideHost;
import cc.freecall.ipcall.util.Exceptions;
import cc.freecall.ipcall.util.SpeedScroller;
import cc.freecall.ipcall.util.Strings;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.List;

import net.ot24.et.contact.ContactLoader;
import net.ot24.push.PushManager;



public class MainActivity extends TabActivity implements TabHost.OnTabChangeListener {
    /**
     * Dial tab states passed to changeDialIcon; only the first three change its label, while the
     * others fall to the default branch and only update mDialShowType.
     */
    public static final int DIAL_PAD_SHOW = 1;
    public static final int DIAL_PAD_HIDE = 2;
    public static final int DIAL_PAD_OTHER = 3;
    public static final int CONTACT_CLICK = 4;
    public static final int CONTACT_MOVE = 5;
    public static final int CHARGE_CLICK = 6;
    public static final int CHARGE_MOVE = 7;
    public static final int SETTING_CLICK = 8;
    public static final int SETTING_MOVE = 9;
   
    /**
     * Broadcast actions registered by ChangeDialTabReceiver; GUIDE_CLOSE is in the filter but
     * onReceive has no branch for it.
     */
    public static final String CALL_SCREEN = "dial.screen.tab";
    public static final String CONTACT_SCREEN = "contact.screen.tab";
    public static final String CHARGE_SCREEN = "charge.screen.tab";
    public static final String SETTING_SCREEN = "more.screen.tab";

    public static final String GUIDE_CLOSE = "com.sqt001.guide.close";
    public static final String BACK_DIAL_NUMBER = "back.dial.number";
    public static final String GUIDE_NORMAL_FINISH = "com.sqt.guide.normal.finish";

    static final int DELAY_TIME = 1000;

    static final String TAB_LABEL_DIAL = "dial";
    static final String TAB_LABEL_CONTACT = "contact";
    static final String TAB_LABEL_APP = "application";
    static final String TAB_LABEL_CHARGE = "charge";
    static final String TAB_LABEL_SETTING = "more";

    private static final int kSystemRootStateUnknow = -1;
    private static final int kSystemRootStateDisable = 0;
    private static final int kSystemRootStateEnable = 1;
    private static int systemRootState = kSystemRootStateUnknow;
    View appView;
    ImageView mCallBtn;
    static boolean isFirst = true;
    static boolean hasNumber = false;
    MainSlideHost mTabHost;
    /**
     * Last value given to changeDialIcon; changeDialShowState reads it to decide whether to show
     * or hide the pad.
     */
    int mDialShowType;
    View settingView;


    GestureDetector gestureDetector;


    Animation mAnimation;
    View mAnimationView;

    final boolean mEnableSlide = false;
    ViewPager mViewPager = null;
    SpeedScroller mScroller = null;
    List<View> mPageList = null;
    ViewGroup mGroup = null;
    ViewGroup mGuideLayout = null;
    ImageView mIndicator = null;
    LayoutInflater mInflater = null;
    int GUIDE_NUM = 4;
    int mCurrentViewID = 0;
    int mDuration = 10;
    int xStartPos = 0;
    int xEndPos = 0;
    int mTime = 0;
    
    String SAFE="0";
    String UNSAFE="1";
    
    ContactLoader loader = ContactLoader.getInstance();
    /**
     * Filled by getGuidePage at the given index, so that index must be 0 to 2.
     */
    Bitmap[] mBitmaps = new Bitmap[3];
    final int SQT = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The layout must be set before setupTabs, since addTab looks up the tab host inside it.
        loadLayout();


        setupTabs();
        // The launch intent goes through the same routing as later intents; this must follow
        // setupTabs because parseIntent selects tabs by tag.
        onNewIntent(this.getIntent());
        loadContacts();
        Runtimes.init(this.getApplicationContext());

         hintRegister();
        String mUid = AppPreference.getUserId();

        String mUri = BuildConfig.getPushUrl();
        // The push service starts only when the stored user id and the configured push URL are
        // both non-empty; it is given a per-user path built from the id and a shared path.
        if (Strings.notEmpty(mUid) == true && Strings.notEmpty(mUri) == true) {
            String mA = BuildConfig.getPushA();
            String mP = BuildConfig.getPushP();
            PushManager.startService(this, mUri,
                    mA,
                    mP,
                    "/chv2_" + mUid,
                    "/chv2/all"
            );
            Log.i("see", "PushManager   is  start on  MainActivity!!");
        }

    }
    
    
    
    /**
     * Shows the registration-success dialog at most once per set flag: when a user id exists and
     * the hint flag is true, the dialog appears and the flag is cleared, so later calls from
     * onResume skip it.
     */
    private void hintRegister() {
        String mUid = AppPreference.getUserId();
        boolean isHint = AppPreference.getHintTime();
         if (Strings.notEmpty(mUid) == true && isHint == true)
         {
         new BaseDialog.Builder(this)
                    .setTitle(getString(R.string.app_name))
                    .setMessage(getString(R.string.reg_success_tip))
                    .setYesListener(getString(R.string.ok),
                            new BaseDialog.YesListener() {

                                @Override
                                public void doYes() {
                                }
                            }).setNoCancel(true).show();
         AppPreference.putHintTime(false);
         
         }

    }

    void loadContacts() {
        loader.startLoad(this);
    }

    boolean isRegistered() {
        return false;
    }

    void loadLayout() {
        this.setContentView(R.layout.main_activity);
        mAnimationView = this.findViewById(R.id.main_tab_animation);
    }
  
    boolean isFirstStart() {
        return false;
    }

    /**
     * Builds one full-screen page holding the decoded image of resId, stretched to fit with
     * FIT_XY, and keeps the bitmap in mBitmaps at the given index.
     */
    private LinearLayout getGuidePage(int resId, int index) {
        LinearLayout layout = new LinearLayout(this);
        ViewGroup.LayoutParams ltp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        ImageView image = new ImageView(this);
        image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        // An index outside 0 to 2 throws ArrayIndexOutOfBoundsException here.
        mBitmaps[index] = readBitMap(resId);
        image.setImageBitmap(mBitmaps[index]);
        layout.addView(image, ltp);
        return layout;
    }

    @SuppressWarnings("deprecation")
    private Bitmap readBitMap(int resId) {
        // RGB_565 stores two bytes per pixel instead of the four of ARGB_8888, halving bitmap
        // memory; the purgeable options let the system drop the pixel data under memory pressure
        // and decode it again later.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        InputStream is = this.getApplicationContext().getResources()
                .openRawResource(resId);
        return BitmapFactory.decodeStream(is, null, opt);
    }

    // Replaces the ViewPager's private scroller to control the slide speed.
    void setSlideSpeed() {
        // If the private field cannot be found or set, the exception is swallowed and the
        // ViewPager keeps its default scroller.
        try {
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            mScroller = new SpeedScroller(mViewPager.getContext(),
                    new LinearInterpolator());
            mField.set(mViewPager, mScroller);
        } catch (Exception e) {
            Exceptions.ignore(e);
        }
    }

    /**
     * The order of these calls fixes the child indices used elsewhere: dial is 0, contact 1,
     * charge 2 and more 3, which onTabChanged, changeDialIcon and the numeric tab in parseIntent
     * all rely on.
     */
    void setupTabs() {
        this.addTab(TAB_LABEL_DIAL, getString(R.string.main_tab_item_call),
                R.drawable.main_tab_item_dial, DialActivity.class);
        this.addTab(TAB_LABEL_CONTACT,
                getString(R.string.main_tab_item_contact),
                R.drawable.main_tab_item_contact, ContactActivity.class);

         this.addTab(TAB_LABEL_CHARGE,
         getString(R.string.main_tab_item_charge),
         R.drawable.main_tab_item_charge,
         ChargesActivity.class);

        this.addTab(TAB_LABEL_SETTING, getString(R.string.main_tab_item_more),
                R.drawable.main_tab_item_setting, SettingActivity.class);
        // Starts in the pad-shown state, so the dial label offers to hide the pad.
        changeDialIcon(MainActivity.DIAL_PAD_SHOW);
        mTabHost.setOnTabChangedListener(this);
        mTabHost.setCurrentTabByTag(TAB_LABEL_DIAL);
        // Called directly so the colours and highlight position are set for the initial tab, in
        // case the listener is not notified when the already current tab is selected again.
        this.onTabChanged(TAB_LABEL_DIAL);
        mTabHost.setOpenAnimation(false);
    }

    void addTab(String tabLabel, String text, int drawableId, Class<?> activityClass) {
    	
    	

        // Each call reads the tab host from the layout again, so the field is set by the first
        // addTab; setupTabs relies on this before using mTabHost.
        mTabHost = (MainSlideHost) this.findViewById(android.R.id.tabhost);
        Intent intent = new Intent(this, activityClass);
        TabHost.TabSpec spec = mTabHost.newTabSpec(tabLabel);
        View tabIndicator = LayoutInflater.from(this).inflate(
                R.layout.main_tab_indicator, null);
        TextView title = (TextView) tabIndicator
                .findViewById(R.id.main_tab_title);
        title.setText(text);
        ImageView icon = (ImageView) tabIndicator
                .findViewById(R.id.main_tab_icon);
        icon.setImageResource(drawableId);
        // Only the dial tab's indicator, icon and title get the touch listener that toggles the
        // dial pad.
        if (tabLabel.equals(TAB_LABEL_DIAL)) {
            setOnDialTabClickListener(tabIndicator, icon, title);
        }

        spec.setIndicator(tabIndicator);
        spec.setContent(intent);
        mTabHost.addTab(spec);
    }

    /**
     * One listener instance is shared by the indicator and its two children, so a touch on any of
     * them switches to the dial tab.
     */
    void setOnDialTabClickListener(View view, ImageView icon, TextView title) {
        OnDialpadClickListener listener = new OnDialpadClickListener();
        view.setOnTouchListener(listener);
        icon.setOnTouchListener(listener);
        title.setOnTouchListener(listener);
    }

    /**
     * Casts the current tab's activity to DialActivity, so it must only run while the dial tab is
     * current; OnDialpadClickListener selects that tab first. Any state other than DIAL_PAD_SHOW,
     * including the CHARGE_MOVE or SETTING_MOVE values left by onTabChanged, shows the pad;
     * DIAL_PAD_SHOW hides it.
     */
    void changeDialShowState() {
        DialActivity dialer = (DialActivity) getCurrentActivity();
        if (mDialShowType != MainActivity.DIAL_PAD_SHOW) {
            dialer.showDialPad();
        } else
            dialer.hideDialPad();
    }
    
    
    
    TextView dialTv ;
    ImageView dialImg;

    /**
     * Stores the type in mDialShowType for every value, but only the three dial-pad states rewrite
     * the label of tab child 0; other values leave the label as it was, and the icon is only
     * looked up.
     */
    public void changeDialIcon(int type) {
        mDialShowType = type;
        dialTv = (TextView) (mTabHost
                .getTabWidget().getChildAt(0)).findViewById(R.id.main_tab_title);
        dialImg = (ImageView) (mTabHost
                .getTabWidget().getChildAt(0)).findViewById(R.id.main_tab_icon);
            switch (type) {
            case MainActivity.DIAL_PAD_SHOW:
            	// While the pad is shown the label offers to hide it, and while it is hidden the
            	// label offers to show it.
            	dialTv.setText(getString(R.string.main_tab_item_hide));
            	dialTv.setTextColor(this.getResources().getColor(R.color.white));
            	dialTv.setTextSize(12);
                break;
            case MainActivity.DIAL_PAD_HIDE:
            	dialTv.setText(getString(R.string.main_tab_item_show));
            	dialTv.setTextColor(this.getResources().getColor(R.color.white));
            	dialTv.setTextSize(12);
                break;
            case MainActivity.DIAL_PAD_OTHER:
            	dialTv.setText(getString(R.string.main_tab_item_call));
            	dialTv.setTextColor(this.getResources().getColor(R.color.light_gray));
            	dialTv.setTextSize(12);
                break;
            default:
                break;
            }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        parseIntent(intent);
    }

    /**
     * Routes by the "what" extra: balance opens BalanceActivity over the tabs, charge selects the
     * charge tab, and anything else, including a missing extra, selects dial and then inspects the
     * data URI.
     */
    private void parseIntent(Intent intent) {
        String what = intent.getStringExtra("what");
        if ("balance".equals(what)) {

            Intent mIntent = new Intent(this, BalanceActivity.class);
            startActivity(mIntent);
        } else if ("charge".equals(what)) {

            mTabHost.setCurrentTabByTag(TAB_LABEL_CHARGE);
        } else {
            System.out.println("onNewIntent");
            mTabHost.setCurrentTabByTag(TAB_LABEL_DIAL);
            boolean openDialBalance = true;
            try {
                Uri uriData = intent.getData();
                if (uriData != null) {
                    String data = uriData.toString();
                    System.out.println("onNewIntent===>" + data);
                    // Any URI containing "tel" is treated as a four-character prefix plus a
                    // number: for "tel:138%20001", substring(4) gives "138%20001", decoding gives
                    // "138 001" and stripping non-digits gives "138001", which is dialled with an
                    // empty name and contact id 0.
                    if (data.contains("tel")) {
                        String tel = data.substring(4);
                        if (tel != null && !tel.trim().equals("")) {
                            tel = URLDecoder.decode(tel, "utf8").replaceAll(
                                    "[^0-9]", "");
                            if (tel.length() > 0) {
                                call("", tel, 0);
                            }
                        }
                    }

                    // A URI containing "tab" also takes everything after the fourth character as a
                    // tab index, so "tab:2" selects the charge tab; a non-numeric rest throws
                    // NumberFormatException, which the catch below swallows.
                    if (data.contains("tab")) {
                        String tab = data.substring(4);
                        mTabHost.setCurrentTab(Integer.parseInt(tab));
                        if (Integer.parseInt(tab) == 2) {

                        } else if (Integer.parseInt(tab) == 1) {

                        } else {
                        }
                        // Reached only after the index parses, so a failed parse still leads to
                        // entryBroadToNotify.
                        openDialBalance = false;
                    }
                }
            } catch (Exception e) {
                // Decoding or parsing failures leave the dial tab selected and processing
                // continues.
                Exceptions.ignore(e);
            }
            if (openDialBalance) {
                entryBroadToNotify();
            }
        }
    }

    /**
     * Hands the name, number and contact id to CallScreenActivity.start with this activity as the
     * context.
     */
    void call(String name, String number, long contactId) {
        CallScreenActivity.start(this, name, number, contactId);
    }

    void entryBroadToNotify() {
    }

    public static boolean isHasNumber() {
        return hasNumber;
    }

    /**
     * Left edge of the tab highlight as a fraction of the parent width; onTabChanged slides it
     * from the previous value to the new one.
     */
    float toXValue = 0;
    float fromXValue = 0;

    /**
     * Resets the three non-dial titles to size 12 and light gray, whitens the selected one, and
     * sets toXValue to the tab index over 4; for example, charge gives 2/4 = 0.5, so the highlight
     * moves one quarter of the width per tab.
     */
    @Override
    public void onTabChanged(String tabId) {
        fromXValue = toXValue;
        
    	// Children 1 to 3 of the tab widget are the contact, charge and more indicators, in the
    	// order setupTabs added them.
    	final TextView contactTextView = (TextView) (mTabHost
                .getTabWidget().getChildAt(1)).findViewById(R.id.main_tab_title);
    	final TextView chargeTextView = (TextView) (mTabHost
                .getTabWidget().getChildAt(2)).findViewById(R.id.main_tab_title);
    	final TextView settingTextView = (TextView) (mTabHost
                .getTabWidget().getChildAt(3)).findViewById(R.id.main_tab_title);
        contactTextView.setTextSize(12);
        chargeTextView.setTextSize(12);
        settingTextView.setTextSize(12);
        
        if (TAB_LABEL_DIAL.equals(tabId)) {
            contactTextView.setTextColor(this.getResources().getColor(R.color.light_gray));
            chargeTextView.setTextColor(this.getResources().getColor(R.color.light_gray));
            settingTextView.setTextColor(this.getResources().getColor(R.color.light_gray));
            toXValue =0/4.0f;
        }else{
        	contactTextView.setTextColor(this.getResources().getColor(R.color.light_gray));
        	chargeTextView.setTextColor(this.getResources().getColor(R.color.light_gray));
        	settingTextView.setTextColor(this.getResources().getColor(R.color.light_gray));
        	// Leaving the dial tab greys its label and shows the plain call text instead of the
        	// show or hide text.
        	changeDialIcon(MainActivity.DIAL_PAD_OTHER);
            ImageView dialImg = (ImageView) (mTabHost
                    .getTabWidget().getChildAt(0)).findViewById(R.id.main_tab_icon);
                dialImg.setVisibility(View.VISIBLE);
        }
        if (TAB_LABEL_CONTACT.equals(tabId)) {
        	contactTextView.setTextColor(this.getResources().getColor(R.color.white));
        	chargeTextView.setTextColor(this.getResources().getColor(R.color.light_gray));
        	settingTextView.setTextColor(this.getResources().getColor(R.color.light_gray));
            toXValue =1/4.0f;
        }
        if (TAB_LABEL_CHARGE.equals(tabId)) {
        	contactTextView.setTextColor(this.getResources().getColor(R.color.light_gray));
        	chargeTextView.setTextColor(this.getResources().getColor(R.color.white));
        	settingTextView.setTextColor(this.getResources().getColor(R.color.light_gray));
            toXValue =2/4.0f;
        }else{
            // Any tab except charge passes CHARGE_MOVE, and any tab except more then passes
            // SETTING_MOVE. Selecting dial, contact or charge therefore leaves mDialShowType at
            // SETTING_MOVE and selecting more leaves it at CHARGE_MOVE, with the label untouched
            // because both values fall to the default branch.
            changeDialIcon(MainActivity.CHARGE_MOVE);
        }
        if (TAB_LABEL_SETTING.equals(tabId)) {
        	contactTextView.setTextColor(this.getResources().getColor(R.color.light_gray));
        	chargeTextView.setTextColor(this.getResources().getColor(R.color.light_gray));
        	settingTextView.setTextColor(this.getResources().getColor(R.color.white));
            toXValue =3/4.0f;
        }else{
            changeDialIcon(MainActivity.SETTING_MOVE);
        }
      
       
        long mOffset = (long) ((toXValue - fromXValue) / 1.0f * 500);
        if (mOffset < 0) {
            mOffset *= -1;
        }
        // Moves the highlight horizontally from fromXValue to toXValue, measured in fractions of
        // the parent width, with no vertical movement; fillAfter keeps it at the end position
        // after the 300 ms run.
        mAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT,
                fromXValue, TranslateAnimation.RELATIVE_TO_PARENT, toXValue,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0);
        mAnimation.setDuration(300);
        mAnimation.setFillAfter(true);

        mAnimationView.setAnimation(mAnimation);
        mAnimation.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so tab-switch broadcasts are handled only
        // while the activity is started.
        mReceiver.register();
    }

    @Override
    protected void onStop() {
        if (null != mReceiver) {
            mReceiver.unRegister();
        }
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        hintRegister();
    }

 
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    ChangeDialTabReceiver mReceiver = new ChangeDialTabReceiver();

    class ChangeDialTabReceiver extends BroadcastReceiver {
        public void register() {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(CALL_SCREEN);
            intentFilter.addAction(CHARGE_SCREEN);
            intentFilter.addAction(SETTING_SCREEN);
            intentFilter.addAction(GUIDE_CLOSE);
            registerReceiver(this, intentFilter);
        }

        public void unRegister() {
            unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Each registered action except GUIDE_CLOSE selects the matching tab by its tag.
            if (action.equals(CHARGE_SCREEN)) {
                mTabHost.setCurrentTabByTag(TAB_LABEL_CHARGE);
            } else if (action.equals(CALL_SCREEN)) {
                mTabHost.setCurrentTabByTag(TAB_LABEL_DIAL);
            } else if (action.equals(SETTING_SCREEN)) {
                mTabHost.setCurrentTabByTag(TAB_LABEL_SETTING);
            } 

        }
    }

    int mCurrTabId = 0;

    /**
     * A horizontal fling of at least 96 pixels moves one tab and wraps at both ends: a rightward
     * fling goes to the previous tab and a leftward one to the next. For example, a leftward fling
     * on the last of four tabs gives index 4, which wraps to 0. Shorter flings select the current
     * tab again.
     */
    class TabHostTouch extends GestureDetector.SimpleOnGestureListener {
        static final int ON_TOUCH_DISTANCE = 96;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            if (e1.getX() - e2.getX() <= -ON_TOUCH_DISTANCE) {
                mCurrTabId = mTabHost.getCurrentTab() - 1;
                if (mCurrTabId < 0) {
                    mCurrTabId = mTabHost.getTabCount() - 1;
                }

            } else if (e1.getX() - e2.getX() >= ON_TOUCH_DISTANCE) {
                mCurrTabId = mTabHost.getCurrentTab() + 1;
                if (mCurrTabId == mTabHost.getTabCount()) {
                    mCurrTabId = 0;
                }

            } else {
                mCurrTabId = mTabHost.getCurrentTab();
            }
            mTabHost.setCurrentTab(mCurrTabId);
            return true;
        }
    }

    /**
     * Every touch event selects the dial tab first, so changeDialShowState finds DialActivity as
     * the current activity. Only ACTION_DOWN toggles the pad and is reported as consumed, so one
     * tap toggles it once.
     */
    class OnDialpadClickListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean b = false;
            mTabHost.setCurrentTabByTag(TAB_LABEL_DIAL);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                changeDialShowState();
                b = true;
            }
            return b;
        }
    }
}
