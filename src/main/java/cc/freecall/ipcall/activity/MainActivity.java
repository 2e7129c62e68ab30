/*
 * Hosts the app's four-tab main screen (dial, contacts, charge, more), with each tab running its
 * own activity inside a custom tab host. onCreate builds the layout and adds the tabs, then sends
 * the launch intent through onNewIntent, which can start a call from a tel-style URI or jump to a
 * numbered tab. Each tab change recolours the labels and slides an indicator view to a
 * quarter-width slot. The first tab also works as a toggle that shows or hides the dialer's
 * keypad, and mDialShowType records that state. A broadcast receiver, registered in onStart and
 * removed in onStop, lets other screens switch tabs by action string.
 */
package cc.freecall.ipcall.activity;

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
import cc.freecall.ipcall.application.Runtimes;
import cc.freecall.ipcall.contact.ContactLoader;
import cc.freecall.ipcall.util.BaseDialog;
import cc.freecall.ipcall.util.Exceptions;
import cc.freecall.ipcall.util.SpeedScroller;
import cc.freecall.ipcall.util.Strings;

import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.List;

public class MainActivity extends TabActivity implements TabHost.OnTabChangeListener {
    /**
     * Registered in onStart and unregistered in onStop; the calls must stay paired, because
     * unregistering a receiver that is not registered throws.
     */
    ChangeDialTabReceiver mReceiver = new ChangeDialTabReceiver();
    /**
     * ChangeDialTabReceiver turns the CALL_SCREEN, CHARGE_SCREEN and SETTING_SCREEN actions into a
     * switch to the matching tab.
     */
    public final static String SETTING_SCREEN = "more.screen.tab";
    public final static String CONTACT_SCREEN = "contact.screen.tab";
    public final static String CALL_SCREEN = "dial.screen.tab";
    public static final String BACK_DIAL_NUMBER = "back.dial.number";
    public final static String CHARGE_SCREEN = "charge.screen.tab";

    /**
     * Tags given to newTabSpec in addTab and compared with the tabId that onTabChanged receives.
     */
    final static String TAB_LABEL_CONTACT = "contact";
    final static String TAB_LABEL_APP = "application";
    final static String TAB_LABEL_DIAL = "dial";
    final static String TAB_LABEL_CHARGE = "charge";
    final static String TAB_LABEL_SETTING = "more";

    GestureDetector gestureDetector;

    /**
     * Last value passed to changeDialIcon; changeDialShowState hides the keypad only when this
     * equals DIAL_PAD_SHOW and shows it otherwise.
     */
    int mDialShowType;

    /**
     * Dial tab label states: SHOW labels it with the hide text, HIDE with the show text, and OTHER
     * with the call text in light gray while another tab is selected.
     */
    public static final int DIAL_PAD_SHOW = 0x00000001;

    public static final int DIAL_PAD_HIDE = 0x00000002;

    public static final int DIAL_PAD_OTHER = 0x00000003;

    private static final int kSystemRootStateUnknow = -1;

    private static final int kSystemRootStateDisable = 0;

    private static final int kSystemRootStateEnable = 1;

    private static int systemRootState = kSystemRootStateUnknow;

    ImageView mCallBtn;

    View mAnimationView;

    Animation mAnimation;

    View appView;

    View settingView;

    static final int DELAY_TIME = 1000;

    final boolean mEnableSlide = false;
    ViewPager mViewPager = null;
    SpeedScroller mScroller = null;
    List<View> mPageList = null;
    ViewGroup mGroup = null;
    ViewGroup mGuideLayout = null;
    ImageView mIndicator = null;

    LayoutInflater mInflater = null;
    int GUIDE_NUM = 4;

    public static final String GUIDE_CLOSE = "com.sqt001.guide.close";
    public static final String GUIDE_NORMAL_FINISH = "com.sqt.guide.normal.finish";

    int mCurrentViewID = 0;
    int mDuration = 10;
    int xStartPos = 0;
    int xEndPos = 0;
    int mTime = 0;
    static boolean isFirst = true;
    static boolean hasNumber = false;
    String SAFE = "0";
    String UNSAFE = "1";

    ContactLoader loader = ContactLoader.getInstance();

    /**
     * Holds the decoded guide images; getGuidePage writes to it by index, so the index must stay
     * within 0..2.
     */
    Bitmap[] mBitmaps = new Bitmap[3];

    final int SQT=3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         // loadLayout must run before setupTabs because addTab looks up the tab host in the
         // content view, and setupTabs must run before onNewIntent, which uses mTabHost.
         loadLayout();
         setupTabs();
        // Gives the launch intent the same URI handling as intents that arrive later.
        onNewIntent(getIntent());

        loadContacts();
        Runtimes.init(getApplicationContext());
        hintRegister();
    }

    /**
     * Shows the registration-success dialog only when a user id is stored and the hint flag is
     * set, then clears the flag, so the onResume call that follows onCreate does not show it a
     * second time.
     */
    private void hintRegister() {
        String mUid = AppPreference.getUserId();
        boolean isHint = AppPreference.getHintTime();
        if (Strings.notEmpty(mUid) && isHint) {
            new BaseDialog.Builder(this).setTitle(getString(R.string.app_name))
                    .setMessage(getString(R.string.reg_success_tip))
                    .setYesListener(getString(R.string.ok), new BaseDialog.YesListener() {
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
        setContentView(R.layout.main_activity);
        mAnimationView = findViewById(R.id.main_tab_animation);
    }

    boolean isFirstStart() {
        return false;
    }

    /**
     * Builds a full-screen page holding one guide image stretched with FIT_XY; the bitmap is kept
     * in mBitmaps at index, replacing any earlier one there.
     */
    private LinearLayout getGuidePage(int imageResId, int index) {
        LinearLayout layout = new LinearLayout(this);
        ViewGroup.LayoutParams ltp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

        ImageView image = new ImageView(this);
        image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        mBitmaps[index] = readBitMap(imageResId);

        image.setImageBitmap(mBitmaps[index]);
        layout.addView(image, ltp);
        return layout;
    }

    /**
     * RGB_565 uses two bytes per pixel instead of the four of ARGB_8888, which halves memory for
     * images without transparency; the purgeable and input-shareable flags let older platforms
     * drop pixel data and decode it again under memory pressure.
     */
    private Bitmap readBitMap(int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        // 获取资源图片
        InputStream is = getApplicationContext().getResources().openRawResource(resId);
        return BitmapFactory.decodeStream(is, null, opt);
    }

    /**
     * Replaces ViewPager's private mScroller field with a SpeedScroller through reflection, so
     * page transitions use its timing with a linear interpolator; any failure, including a null
     * mViewPager or a missing field, is swallowed and the default scroller stays in place.
     */
    void setSlideSpeed() {
        try {
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            mScroller = new SpeedScroller(mViewPager.getContext(), new LinearInterpolator());
            mField.set(mViewPager, mScroller);
        } catch (Exception e) {
            Exceptions.ignore(e);
        }
    }

    void setupTabs() {

            // Tab order fixes the widget child indexes used elsewhere: 0 dial, 1 contact, 2
            // charge, 3 setting, which changeDialIcon and onTabChanged read by position.
            addTab(TAB_LABEL_DIAL, getString(R.string.main_tab_item_call),
                    R.drawable.main_tab_item_dial, DialActivity.class);
        addTab(TAB_LABEL_CONTACT, getString(R.string.main_tab_item_contact),
                R.drawable.main_tab_item_contact, ContactActivity.class);
        addTab(TAB_LABEL_CHARGE, getString(R.string.main_tab_item_charge),
                R.drawable.main_tab_item_charge, ChargesActivity.class);
        addTab(TAB_LABEL_SETTING, getString(R.string.main_tab_item_more),
                R.drawable.main_tab_item_setting, SettingActivity.class);

        // Must come after the tabs exist, because it reads child 0 of the tab widget.
        changeDialIcon(DIAL_PAD_SHOW);
        mTabHost.setOnTabChangedListener(this);
        mTabHost.setCurrentTabByTag(TAB_LABEL_DIAL);
        // Called directly so that the label colours and the indicator are set for the initial tab,
        // whether or not the host reports a change for it.
        onTabChanged(TAB_LABEL_DIAL);
            mTabHost.setOpenAnimation(false);
    }

    MainSlideHost mTabHost;

    void addTab(String tabLabel, String textId, int drawableId, Class<?> activityClass) {
        // mTabHost is assigned here, so nothing that uses it may run before the first addTab.
        mTabHost = (MainSlideHost) findViewById(android.R.id.tabhost);
        Intent intent = new Intent(this, activityClass);
        TabHost.TabSpec spec = mTabHost.newTabSpec(tabLabel);
        View tabIndicator = LayoutInflater.from(this).inflate(R.layout.main_tab_indicator, null);
        TextView title = (TextView) tabIndicator.findViewById(R.id.main_tab_title);
        title.setText(textId);
        ImageView icon = (ImageView) tabIndicator.findViewById(R.id.main_tab_icon);

        icon.setImageResource(drawableId);
        // Only the dial indicator gets the touch listener that toggles the keypad.
        if (tabLabel.equals(TAB_LABEL_DIAL)) {
            setOnDialTabClickListener(tabIndicator, icon, title);

        }
        spec.setIndicator(tabIndicator);
        spec.setContent(intent);
        mTabHost.addTab(spec);
    }

    void setOnDialTabClickListener(View tabView, ImageView icon, TextView title) {
        // The same listener goes on the indicator, its icon and its title, so a touch on any part
        // toggles the keypad.
        View.OnTouchListener clickListener = new OnDialpadClickListener();
        tabView.setOnTouchListener(clickListener);
        icon.setOnTouchListener(clickListener);
        title.setOnTouchListener(clickListener);
    }

    class OnDialpadClickListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Selects the dial tab on every touch event, so getCurrentActivity returns the
            // DialActivity before the toggle; only ACTION_DOWN toggles and is consumed, so one tap
            // toggles once.
            mTabHost.setCurrentTabByTag(TAB_LABEL_DIAL);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                changeDialShowState();
                return true;
            }
            return false;
        }
    }

    void changeDialShowState() {
        // The cast holds because the touch listener selects the dial tab just before calling this.
        DialActivity dialer = (DialActivity) getCurrentActivity();
        if (mDialShowType != DIAL_PAD_SHOW)
            dialer.showDialPad();
        else
            dialer.hideDialPad();
    }

    /**
     * Records showType, then relabels the first tab widget child; a value with no case, such as
     * CHARGE_MOVE, only updates mDialShowType and leaves the label as it was.
     */
    void changeDialIcon(int showType) {
        mDialShowType = showType;
        dialTv = (TextView) mTabHost.getTabWidget().getChildAt(0)
                .findViewById(R.id.main_tab_title);
        dialImg = (ImageView) mTabHost.getTabWidget().getChildAt(0)
                .findViewById(R.id.main_tab_icon);
        switch (showType) {
            case DIAL_PAD_SHOW:
                dialTv.setText(getString(R.string.main_tab_item_hide));
                dialTv.setTextColor(this.getResources().getColor(R.color.white));
                dialTv.setTextSize(12);
                break;
            case DIAL_PAD_HIDE:
                dialTv.setText(getString(R.string.main_tab_item_show));
                dialTv.setTextColor(this.getResources().getColor(R.color.white));
                dialTv.setTextSize(12);
                break;
            case DIAL_PAD_OTHER:
                dialTv.setText(getString(R.string.main_tab_item_call));
                dialTv.setTextColor(this.getResources().getColor(R.color.light_gray));
                dialTv.setTextSize(12);
                break;

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Always lands on the dial tab first; a URI in the intent can then place a call or pick
        // another tab.
        System.out.println("onNewIntent");
        mTabHost.setCurrentTabByTag(TAB_LABEL_DIAL);
        boolean openDialBalance = true;
        try {
            Uri uriData = intent.getData();
            if (uriData != null) {
                String data = uriData.toString();
                System.out.println("onNewIntent===>" + data);
                if (data.contains("tel")) {
                    // Drops the first four characters, such as a tel: prefix; for example,
                    // tel:+86%20123 gives +86%20123, which decodes to +86 123 and keeps only the
                    // digits 86123, then dials with no name and contact id 0.
                    String tel = data.substring(4);
                    if (tel != null && !tel.trim().equals("")) {
                        tel = URLDecoder.decode(tel, "utf8").replaceAll("[^0-9]", "");
                        if (tel.length() > 0) {
                            call("", tel, 0);
                        }
                    }
                }
                // Checked separately from tel, so both branches run when the URI contains both
                // words.
                if (data.contains("tab")) {
                    // The text after the first four characters is a tab index, so tab:2 selects
                    // the charge tab; a non-number throws, the catch ignores it, and the dial tab
                    // stays selected.
                    String tab = data.substring(4);
                    mTabHost.setCurrentTab(Integer.parseInt(tab));
                    openDialBalance = false;
                }
            }

        } catch (Exception e) {
            Exceptions.ignore(e);
        }
        // Skipped when the URI chose a tab.
        if (openDialBalance) {
            entryBroadToNotify();
        }
    }

    void call(String name, String number, long cid) {
        CallScreenActivity.start(this, name, number, cid);
    }

    void entryBroadToNotify() {

    }

    public static boolean isHasNumber() {
        return hasNumber;
    }

    @Override
    public void onTabChanged(String tabId) {
        // The indicator starts from the slot where the last change left it.
        fromXValue = toXValue;
        TextView contactTextView = (TextView) mTabHost.getTabWidget().getChildAt(1)
                .findViewById(R.id.main_tab_title);
        TextView chargeTextView = (TextView) mTabHost.getTabWidget().getChildAt(2)
                .findViewById(R.id.main_tab_title);
        TextView settingTextView = (TextView) mTabHost.getTabWidget().getChildAt(3)
                .findViewById(R.id.main_tab_title);
        contactTextView.setTextSize(12);
        chargeTextView.setTextSize(12);
        settingTextView.setTextSize(12);
        // Both branches reset the three non-dial labels to light gray, and the later checks then
        // turn the selected one white.
        if (TAB_LABEL_DIAL.equals(tabId)) {
            contactTextView.setTextColor(this.getResources().getColor(R.color.light_gray));
            chargeTextView.setTextColor(this.getResources().getColor(R.color.light_gray));
            settingTextView.setTextColor(this.getResources().getColor(R.color.light_gray));
            // toXValue is a fraction of the parent width, one quarter per tab across four tabs: 0,
            // 0.25, 0.5 and 0.75 for dial, contact, charge and setting.
            toXValue = 0.0f;
        } else {
            contactTextView.setTextColor(this.getResources().getColor(R.color.light_gray));
            chargeTextView.setTextColor(this.getResources().getColor(R.color.light_gray));
            settingTextView.setTextColor(this.getResources().getColor(R.color.light_gray));
            // Leaving the dial tab turns its label into the gray call text.
            changeDialIcon(DIAL_PAD_OTHER);
            ((ImageView) mTabHost.getTabWidget().getChildAt(0)
                    .findViewById(R.id.main_tab_icon)).setVisibility(View.VISIBLE);
        }
        if (TAB_LABEL_CONTACT.equals(tabId)) {
            contactTextView.setTextColor(this.getResources().getColor(R.color.white));
            chargeTextView.setTextColor(this.getResources().getColor(R.color.light_gray));
            settingTextView.setTextColor(this.getResources().getColor(R.color.light_gray));
            toXValue = 0.25f;
            // Reports an analytics event through MobclickAgent each time this tab is shown.
            MobclickAgent.onEvent(this, "ch009");
        }
        if (TAB_LABEL_CHARGE.equals(tabId)) {
            contactTextView.setTextColor(this.getResources().getColor(R.color.light_gray));
            chargeTextView.setTextColor(this.getResources().getColor(R.color.white));
            settingTextView.setTextColor(this.getResources().getColor(R.color.light_gray));
            toXValue = 0.5f;
            MobclickAgent.onEvent(this, "ch012");
        } else {
            changeDialIcon(CHARGE_MOVE);
        }
        if (TAB_LABEL_SETTING.equals(tabId)) {
            contactTextView.setTextColor(this.getResources().getColor(R.color.light_gray));
            chargeTextView.setTextColor(this.getResources().getColor(R.color.light_gray));
            settingTextView.setTextColor(this.getResources().getColor(R.color.white));
            toXValue = 0.75f;
            MobclickAgent.onEvent(this, "ch020");
        } else {
            changeDialIcon(SETTING_MOVE);
        }
        long duration = (long) (500 * ((toXValue - fromXValue) / 1.0f));
        if (duration < 0) {
            duration = duration * -1;
        }
        // slide the tab indicator under the selected tab
        mAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromXValue,
                Animation.RELATIVE_TO_PARENT, toXValue, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        // Moving from contact to setting slides the view from 0.25 to 0.75 of the parent width,
        // half the width, over 300 ms; fill-after keeps it at the new slot once the animation
        // ends.
        mAnimation.setDuration(300);
        mAnimation.setFillAfter(true);
        mAnimationView.setAnimation(mAnimation);
        mAnimation.start();
    }

    float toXValue = 0.0f;
    float fromXValue = 0.0f;

    @SuppressWarnings("deprecation")
    protected void onStart() {

        super.onStart();

        mReceiver.register();
    }

    protected void onStop() {
        if (mReceiver != null)
            mReceiver.unRegister();

        super.onStop();
    }

    public void onResume() {

        super.onResume();
        // Repeats the one-time hint check each time the screen comes back to the foreground.
        hintRegister();

    }

    /**
     * Switches tabs in response to broadcasts from other screens while the activity is started.
     */
    class ChangeDialTabReceiver extends BroadcastReceiver {
        public void register() {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(CALL_SCREEN);
            intentFilter.addAction(CHARGE_SCREEN);
            intentFilter.addAction(SETTING_SCREEN);
            intentFilter.addAction(GUIDE_CLOSE);
            MainActivity.this.registerReceiver(this, intentFilter);
        }

        public void unRegister() {
            MainActivity.this.unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

                 // An action with no branch here leaves the current tab unchanged.
                 if (action.equals(CHARGE_SCREEN)) {
                mTabHost.setCurrentTabByTag(TAB_LABEL_CHARGE);
            } else if (action.equals(CALL_SCREEN)) {
                mTabHost.setCurrentTabByTag(TAB_LABEL_DIAL);
            } else if (action.equals(SETTING_SCREEN)) {
                mTabHost.setCurrentTabByTag(TAB_LABEL_SETTING);
            }
        }
    }

    /**
     * Further values that changeDialIcon accepts; none of them has a case in its switch.
     */
    public static final int CONTACT_CLICK = 0x00000004;

    public static final int CONTACT_MOVE = 0x00000005;

    public static final int CHARGE_CLICK = 0x00000006;

    public static final int CHARGE_MOVE = 0x00000007;

    public static final int SETTING_CLICK = 0x00000008;

    public static final int SETTING_MOVE = 0x00000009;

    TextView dialTv;
    ImageView dialImg;
    /**
     * Turns horizontal flings of at least ON_TOUCH_DISTANCE pixels into a move to the neighbouring
     * tab, wrapping around at both ends.
     */
    class TabHostTouch extends GestureDetector.SimpleOnGestureListener {

        static final int ON_TOUCH_DISTANCE = 96;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            // A fling to the right goes to the previous tab; with four tabs, tab 0 wraps to index
            // 3.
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
            } else
                mCurrTabId = mTabHost.getCurrentTab();
            mTabHost.setCurrentTab(mCurrTabId);

            // Reports every fling as consumed.
            return true;
        }
    }

    int mCurrTabId = 0;

}
