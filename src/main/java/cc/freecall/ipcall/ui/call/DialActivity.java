/*
 * Runs the dial screen. A digit field is filled from an on-screen number pad. A contact match list
 * takes over while digits are present, and an expandable call log list shows when the field is
 * empty. MatcherAdapter watches the digits and reports back through OnViewChangeListener, which
 * swaps the two lists and switches the title between the call-type filter menu and the digits. A
 * popup menu picks which call type CallLogsAdapter shows. A content observer on the system call
 * log sets a flag so the logs reload on the next onResume. Calls go through call(), which rejects
 * short numbers and the user's own number before opening CallScreenActivity.
 */
package cc.freecall.ipcall.ui.call;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.Intents;
import android.text.InputType;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cc.freecall.ipcall.R;
import cc.freecall.ipcall.application.AppPreference;
import cc.freecall.ipcall.application.BuildConfig;
import cc.freecall.ipcall.application.Runtimes;
import cc.freecall.ipcall.record.CallLogs;
import cc.freecall.ipcall.ui.MainActivity;
import cc.freecall.ipcall.ui.adapter.CallLogsAdapter;
import cc.freecall.ipcall.ui.adapter.MatcherAdapter;
import cc.freecall.ipcall.ui.adapter.MatcherAdapter.OnViewChangeListener;
import cc.freecall.ipcall.ui.adapter.MiniNumberPadAdapter;
import cc.freecall.ipcall.ui.base.ExitHintActivity;
import cc.freecall.ipcall.ui.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import net.ot24.et.contact.ContactEntity;
import net.ot24.et.ui.debug.DebugActivity;
import net.ot24.et.ui.debug.TouchSpendTime;
import net.ot24.et.utils.D;
import cc.freecall.ipcall.util.Exceptions;
import cc.freecall.ipcall.util.Strings;
import net.ot24.et.utils.UnitTransformUtil;

public class DialActivity extends ExitHintActivity implements OnClickListener{
	/**
	 * Request code for the contact picker. onActivityResult matches the literal 1, so the two
	 * values must stay equal.
	 */
	public static int PICK_CONTACT = 1;
	/**
	 * Observer on the system call log. It is created once in registerContentObserver and
	 * unregistered in onDestroy.
	 */
	private ContentObserver callLogObserve;
	private TextView mDigits = null;
	private LinearLayout mKeypad = null;
	private LinearLayout mMenuTypeLayout = null;
	private TextView mMenuTypeTextView = null;
	private TextView mList_empty_textView = null;
	private ListView mListView = null;
	private ExpandableListView mCallLogsList = null;
	/**
	 * Last text size in dip applied to mDigits: 19 while the title shows the filter menu, 26 while
	 * it shows the digits. It lets setTextSize run only when the size actually changes.
	 */
	private int mDigitTextSize = 19;
	private ImageView mMenuTypeImageView = null;
	private PopupWindow mMenuView;
	private ViewFlipper mViewFlipper;
	private LinearLayout mDialPad;
	private FrameLayout mTitleLyt;
	private TextView mAdd_to_new_Contact_textView;
	private TextView mAdd_to_old_Contact_TextView;
	private RelativeLayout mDialer_and_call_logs_no_show_layout;
	/**
	 * Current call log filter. updateCallLogList sets it and passes its int code to the adapter.
	 */
	private CallLogType callLogState= CallLogType.CALL_LOG_SHOW_ALL;
	/**
	 * True while the digit field is empty. handercallLog reads it so that a log refresh arriving
	 * while matches are shown does not bring the call log list back into view.
	 */
	private boolean isShowCallLog = true;
	private CallLogsAdapter mCallLogAdapter = null;
	private List<ContactEntity> mMatcherList = new ArrayList<ContactEntity>();
	private MatcherAdapter mUserDefineAdapter;
	/**
	 * Created with the activity and used to post the delayed rematch scheduled from onResume.
	 */
	public Handler mHandler = new Handler();
	double rateTo;
	String showType;
	
	long timeUnit ;
	
	/**
	 * Must run after setContentView and before every setup method, since they all dereference
	 * these fields. mDigits is looked up as an EditText.
	 */
	public void initUi(){
		mDigits = (EditText)findViewById(R.id.dialer_and_call_logs_title); 
		mKeypad = (LinearLayout) findViewById(R.id.first_row_id); 
		mMenuTypeLayout = (LinearLayout) findViewById(R.id.call_log_menu_type_layout); 
		mList_empty_textView =  (TextView) findViewById(R.id.dialer_and_call_logs_no_show_record_text); 
		mTitleLyt=(FrameLayout) findViewById(R.id.dial_title_lyt);
		mMenuTypeImageView = (ImageView) findViewById(R.id.call_log_menu_type_img); 
		mMenuTypeTextView = (TextView) findViewById(R.id.call_log_menu_type_name); 
		mListView=(ListView) findViewById(R.id.dialer_and_call_logs_contact_list);
		mDialPad=(LinearLayout) findViewById(R.id.main_dial_pad_layout);
		mCallLogsList=(ExpandableListView) findViewById(R.id.dialer_call_logs_listView);
		mAdd_to_new_Contact_textView=(TextView) findViewById(R.id.add_number_new_contact);
		mAdd_to_old_Contact_TextView=(TextView) findViewById(R.id.add_number_old_contact);
		mDialer_and_call_logs_no_show_layout = (RelativeLayout) findViewById(R.id.dialer_and_call_logs_no_show_layout);
	}
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dial); 
		initUi();
		setupKeyboard();
		setMatcher();
		setMenuTypeTextView();
		initCallLogs();
		registerClickHandlerForListview();
		registerContentObserver();
	}
	
	/**
	 * True when the digit field holds any text, as judged by Strings.notEmpty.
	 */
	public boolean hasNum(){
		String num= mDigits.getText().toString();
		return Strings.notEmpty(num);
	}

	public void cleanAllNum() {
		mDigits.setText("");
	}

	/**
	 * Both touch listeners return true, consuming every touch on the digit field and the keypad
	 * row. Digits therefore arrive only through the pad buttons.
	 */
	private void setupKeyboard() {
		mDigits.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		mKeypad.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// One MiniNumberPadAdapter handles clicks for all thirteen digit, symbol and delete
		// buttons, plus long clicks on delete and 0. The contact button opens insert-or-edit for
		// the typed number, and the call button runs callOnClick.
		MiniNumberPadAdapter mKeyNumber = new MiniNumberPadAdapter(this,mDigits);
		int[] buttonIds = new int[] { R.id.num_0, R.id.num_1, R.id.num_2,
				R.id.num_3, R.id.num_4, R.id.num_5, R.id.num_6, R.id.num_7,
				R.id.num_8, R.id.num_9, R.id.num_jing, R.id.num_star, R.id.num_delete };

		for (int id : buttonIds) {
			findViewById(id).setOnClickListener(mKeyNumber);
		}
		findViewById(R.id.num_delete).setOnLongClickListener(mKeyNumber);
		findViewById(R.id.num_0).setOnLongClickListener(mKeyNumber);
		findViewById(R.id.num_contact).setOnClickListener(contactOnClickListener);
		findViewById(R.id.num_call).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				callOnClick();
			}
		});
	}
	
	/**
	 * MatcherAdapter is given mDigits and mListView and reports state back through three callbacks
	 * that switch the screen between match mode and log mode.
	 */
	private void setMatcher() {
		mUserDefineAdapter = new MatcherAdapter(DialActivity.this,mMatcherList, mDigits, mListView);
		mUserDefineAdapter.setonViewChangeListener(new OnViewChangeListener() {
			@Override
			public void onEditViewNoEmpty() {
				mListView.setVisibility(View.VISIBLE);
				mList_empty_textView.setText(R.string.contact_empty_matcher);
				mList_empty_textView.setVisibility(View.GONE);
				mCallLogsList.setVisibility(View.GONE);
				mDialer_and_call_logs_no_show_layout.setVisibility(View.VISIBLE);
				hideTitleNumber();
			}

			@Override
			public void onEditTextIsEmpty() {
				// The field was cleared: restore the filter menu title, show the logs and let
				// handercallLog show them again.
				ShowTitleNumber();
				showRecordsList();
				mDialer_and_call_logs_no_show_layout.setVisibility(View.GONE);
				isShowCallLog = true;
			}

			@Override
			public void onEditViewChange() {
				isShowCallLog = false;
			}
		});
		mListView.setAdapter(mUserDefineAdapter);
		mList_empty_textView.setText(R.string.contact_empty_matcher);
		// The no-match panel holds the add-to-contact links and serves as the match list's empty
		// view. It starts hidden so it does not cover the logs.
		mListView.setEmptyView(mDialer_and_call_logs_no_show_layout);
		mDialer_and_call_logs_no_show_layout.setVisibility(View.GONE);
		setAddToContact();
	}
	
	/**
	 * "New contact" opens a contact insert screen prefilled with the digits. "Existing contact"
	 * first picks a contact, and onActivityResult then opens that contact's editor with the
	 * number.
	 */
	private void setAddToContact() {
		mAdd_to_new_Contact_textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startAddContactByIntent();
			}
		});
		mAdd_to_old_Contact_TextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("vnd.android.cursor.dir/contact");
				startActivityForResult(intent, PICK_CONTACT);
			}
		});
	}

	/**
	 * If no app handles ACTION_INSERT, the exception is only logged.
	 */
	private void startAddContactByIntent() {
		try {
			Intent intent = new Intent(Intent.ACTION_INSERT);
			intent.setType("vnd.android.cursor.dir/contact");
			intent.putExtra(Intents.Insert.PHONE, mDigits.getText().toString());
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			D.e(e.toString());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (data != null) {
				Uri contactData = data.getData();
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_EDIT);
				intent.setData(contactData);
				intent.putExtra(Intents.Insert.PHONE,mDigits.getText().toString());
				startActivity(intent);
			}
			break;
		}
	}
	
	/**
	 * Log-mode title: the menu is visible, the digits are hidden and the font goes back to 19dip.
	 */
	private void ShowTitleNumber() {
		mMenuTypeLayout.setVisibility(View.VISIBLE);
		mDigits.setVisibility(View.GONE);
		if(mDigitTextSize != 19){
			mDigits.setTextSize(TypedValue.COMPLEX_UNIT_DIP,19);
			mDigitTextSize = 19;
		}
	}

	/**
	 * Match-mode title: the menu is hidden and the digits show at 26dip.
	 */
	private void hideTitleNumber() {
		mMenuTypeLayout.setVisibility(View.GONE);
		mDigits.setVisibility(View.VISIBLE);
		if(mDigitTextSize != 26){
			mDigits.setTextSize(TypedValue.COMPLEX_UNIT_DIP,26);
			mDigitTextSize = 26;
		}
	}
	
	/**
	 * mList_empty_textView is shared by both modes. Its text is set to the call-log message here
	 * and to the match message in onEditViewNoEmpty.
	 */
	private void showRecordsList() {
		mCallLogsList.setVisibility(View.VISIBLE);
		mList_empty_textView.setText(R.string.call_logs_empty);
		mListView.setVisibility(View.GONE);
		mDialer_and_call_logs_no_show_layout.setVisibility(View.GONE);
		showCallEmptyText();
	}
	
	private void setMenuTypeTextView(){
		createmMenuView();
		mMenuTypeLayout.setOnClickListener(this);
		mMenuTypeTextView.setOnClickListener(this);
	}
	
	public void setMenuClickable(boolean b){
		mMenuTypeLayout.setClickable(b);
		mMenuTypeTextView.setClickable(b);
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.call_log_menu_type_layout){
			D.i("onClick call_log_menu_type_layout");
			showMenu();
		}else if(id == R.id.call_log_menu_type_name){
			D.i("onClick call_log_menu_type_name");
			showMenu();
		}else if(id == R.id.call_log_type_all){
			menuDismiss();
			updateCallLogList(CallLogType.CALL_LOG_SHOW_ALL);
		}else if(id == R.id.call_log_type_miss){
			menuDismiss();
			updateCallLogList(CallLogType.CALL_LOG_SHOW_MISS);
		}else if(id ==  R.id.call_log_type_incall){
			menuDismiss();
			updateCallLogList(CallLogType.CALL_LOG_SHOW_INCALL);
		}else if(id ==  R.id.call_log_type_outcall){
			menuDismiss();
			updateCallLogList(CallLogType.CALL_LOG_SHOW_OUTCALL);
		}
	}
	
	/**
	 * Sets the title label for the chosen type, stores the type and makes the adapter reload with
	 * its int code. For example, CALL_LOG_SHOW_MISS passes 3.
	 */
	public void updateCallLogList(CallLogType callType){
		switch (callType) {
		case CALL_LOG_SHOW_ALL:
			mMenuTypeTextView.setText("全部通话");
			break;
		case CALL_LOG_SHOW_MISS:
			mMenuTypeTextView.setText("未接来电");
			break;
		case CALL_LOG_SHOW_INCALL:
			mMenuTypeTextView.setText("已接来电");
			break;
		case CALL_LOG_SHOW_OUTCALL:
			mMenuTypeTextView.setText("呼出电话");
			break;
		}
		callLogState = callType;
		mCallLogAdapter.setmCallType(callLogState.gettypeint());
		mCallLogAdapter.initCallLogs();
	}
	
	/**
	 * Redraws the log list from the adapter's data, keeps it visible only when isShowCallLog is
	 * true and updates the empty label. Any exception is passed to Exceptions.ignore.
	 */
	public void handercallLog(int callType) {
		try {
			mCallLogAdapter.notifyDataSetChanged();
			mCallLogsList.invalidate();
			if(isShowCallLog){
				mCallLogsList.setVisibility(View.VISIBLE);
			}else{
				mCallLogsList.setVisibility(View.GONE);
			}
			showCallEmptyText();
		} catch (Exception e) {
			Exceptions.ignore(e);
		}
	}
	
	/**
	 * Opens the popup only if it exists and is not already showing. It centers the popup under the
	 * title. For example, a 400px title and a 300px menu give moveX = (400 - 300) / 2 = 50. The
	 * arrow switches to the down image here, and onDismiss switches it back.
	 */
	private void showMenu() {
	    D.i("showMenu"+mMenuView);
	    if(mMenuView!=null && !mMenuView.isShowing()){
	    	mMenuTypeImageView.setImageDrawable(getResources().getDrawable(R.drawable.call_log_popup_down_img));
	    	int dWidth = mMenuTypeLayout.getWidth();
	    	int menuWidth = mMenuView.getWidth();
	    	int moveX = (dWidth - menuWidth)/2;
	    	mMenuView.showAsDropDown(mMenuTypeLayout,moveX ,0);
	    	mViewFlipper.startFlipping();
	    }
    }
 
	/**
	 * Needs createmMenuView to have run already, which onCreate does through setMenuTypeTextView,
	 * because mMenuView is used without a null check.
	 */
	public void menuDismiss() {
		D.i("menuDismiss"+mMenuView);
		if (mMenuView.isShowing()) 
			mMenuView.dismiss();
	}
	
	/**
	 * The popup is 150dip wide, converted to pixels, and is not focusable. Its content sits inside
	 * the ViewFlipper that showMenu starts flipping.
	 */
	private void createmMenuView() {
		mViewFlipper = new ViewFlipper(this);
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.view_call_log_menu, null);
		mViewFlipper.addView(layout);
		setCallLogsTypeListener(layout);
		int menuWidth = UnitTransformUtil.dip2px(this, 150);
		mMenuView = new PopupWindow(mViewFlipper, menuWidth,LayoutParams.WRAP_CONTENT);
		mMenuView.setFocusable(false);
		mMenuView.update();
		mMenuView.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				mMenuTypeImageView.setImageDrawable(getResources().getDrawable(R.drawable.call_log_popup_up_img));
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		D.i(System.currentTimeMillis());
	    if (mMenuView != null && mMenuView.isShowing()) {
	        mMenuView.dismiss();
	    } else{
	    	return super.dispatchTouchEvent(ev);
	    }
	    return true;
	}
	
	/**
	 * All four items go to onClick, which tells them apart by view id.
	 */
	private void setCallLogsTypeListener(LinearLayout layout) {
		View allTextView = layout.findViewById(R.id.call_log_type_all);
		View missTextView = layout.findViewById(R.id.call_log_type_miss);
		View incallTextView = layout.findViewById(R.id.call_log_type_incall);
		View outcallTextView = layout.findViewById(R.id.call_log_type_outcall);
		allTextView.setOnClickListener(this);
		incallTextView.setOnClickListener(this);
		missTextView.setOnClickListener(this);
		outcallTextView.setOnClickListener(this);
	}
	
	/**
	 * Filter types with the int codes passed to CallLogsAdapter.setmCallType.
	 */
	public enum CallLogType {
		CALL_LOG_SHOW_ALL(0), CALL_LOG_SHOW_INCALL(1), CALL_LOG_SHOW_OUTCALL(2), CALL_LOG_SHOW_MISS(3);
		private final int type;

		private CallLogType(int type) {
			this.type = type;
		}

		public int gettypeint() {
			return type;
		}
	}

	
	/**
	 * The adapter starts with CALL_LOG_SHOW_ALL (code 0), matching the initial value of
	 * callLogState.
	 */
	private void initCallLogs(){
		mList_empty_textView.setText(R.string.call_logs_empty);
		mCallLogsList.setEmptyView(mList_empty_textView);
		mCallLogAdapter = new CallLogsAdapter(DialActivity.this, CallLogType.CALL_LOG_SHOW_ALL.gettypeint());
		mCallLogsList.setAdapter(mCallLogAdapter);
		showCallEmptyText();
	}
	
	/**
	 * The empty label is visible only when the adapter reports no call logs.
	 */
	private void showCallEmptyText(){
		if(mCallLogAdapter.isEmptyCallLogs()){
			mList_empty_textView.setVisibility(View.VISIBLE);
		}else{
			mList_empty_textView.setVisibility(View.GONE);
		}
	}
	/**
	 * Hides the pad. If the matcher list exists and is empty, the title reverts to the filter
	 * menu. The parent activity must be a MainActivity, because it is cast in order to update its
	 * dial icon.
	 */
	public void hideDialPad(){
		if(mDialPad.getVisibility() == View.VISIBLE){
			mDialPad.setVisibility(View.GONE);
		} 
		if(mUserDefineAdapter.getMatcherList() != null && mUserDefineAdapter.getMatcherList().size() < 1){
			ShowTitleNumber();
		}
		((MainActivity)getParent()).changeDialIcon(MainActivity.DIAL_PAD_HIDE);
	}
	
	@Override
	protected void onPause() {
		menuDismiss();
		super.onPause();
	}
	
	/**
	 * Shows the pad. If digits are present, the title switches to the digits view. It then sets
	 * the parent's icon to the shown state.
	 */
	public void showDialPad() {
		if (mDialPad.getVisibility() == View.GONE) {
			mDialPad.setVisibility(View.VISIBLE);
			mDialPad.requestLayout();
		}
		String numString =  mDigits.getText().toString();
		if(Strings.notEmpty(numString )){
			hideTitleNumber();
		}
		((MainActivity)getParent()).changeDialIcon(MainActivity.DIAL_PAD_SHOW);
	}

	/**
	 * A tap on a match row calls that contact. Any scroll state change on either list hides the
	 * pad.
	 */
	private void registerClickHandlerForListview() {
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long i) {
        		clickItemCall(position);  
        	}
        });
		
		OnScrollListener scrollListener = new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				hideDialPad();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		};
		mListView.setOnScrollListener(scrollListener);
		mCallLogsList.setOnScrollListener(scrollListener);
    }
 
	/**
	 * Returns early when the match list is empty or the position is -1. A contact with no phone
	 * gets a toast. Otherwise the call is placed with the contact's name and id.
	 */
	void clickItemCall(int position) {
		if (positionIsInValid(position)){
            return;             
        }
        ContactEntity contact = MatcherAdapter.mMatcherList.get(position);
        String name = contact.getName();
        long cid =  contact.getContactId();
        String phone = contact.getPhone();
		if(Strings.isEmpty(phone)){
			Toast.makeText(getApplicationContext(),"没有号码", Toast.LENGTH_SHORT).show();
		}else{
			call(name,phone,cid);
		}
	}
    
	OnClickListener contactOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dashes and spaces are removed first, so input made only of them counts as empty and
			// shows a toast. The MIME type is chosen by SDK level, and any launch failure is
			// ignored.
			String phone = mDigits.getText().toString().replace("-", "").replace(" ", "");
			if (!Strings.equals(phone, "")) {
				try {
					if (!Runtimes.Sdk.isEclairOrLater()) {
						Intent intent = new Intent("android.intent.action.INSERT_OR_EDIT");
						intent.setType("vnd.android.cursor.item/person");
						intent.putExtra("phone", phone);
						startActivity(intent);
					} else {
						Intent it = new Intent("android.intent.action.INSERT_OR_EDIT");
						it.setType("vnd.android.cursor.item/contact");
						it.putExtra("phone", phone);
						startActivity(it);
					}
				} catch (Exception e) {
					Exceptions.ignore(e);
				}
			} else {
				ToastUtils.showShort(DialActivity.this, "请先输入号码吧~");
			}
		}
	};
	
	/**
	 * Checks run in this order. The user's own number shows an error toast. A specific code on a
	 * specific build channel opens DebugActivity. Empty input or fewer than three characters does
	 * nothing. Anything else is called with the digits as both name and number and contact id 0.
	 */
	void callOnClick() {
		String called = mDigits.getText().toString();
		String myNum = AppPreference.getMyNum();
		if (Strings.equals(called, myNum)) {
			Toast.makeText(this, getString(R.string.calling_number_error1),Toast.LENGTH_SHORT).show();
		} else if (Strings.equals("*8888", called) && Strings.equals("1000", BuildConfig.getAppChannel())) {
			Intent debugIntent = new Intent(this,DebugActivity.class);
			debugIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(debugIntent);
		} else if (Strings.isEmpty(called) || called.length() < 3) {
		} else {
			if (!called.startsWith("1") && !called.startsWith("0") && called.length() < 9) {
			}
			call(called, called,0);
		}
	}
	
	/**
	 * Applies the same length and own-number checks to every call, so calls from the match list
	 * are checked as well.
	 */
	private void call(String name, String number, long cid) {
		if (Strings.isEmpty(number) || (number.length() < 3 )) {
			Toast.makeText(getApplicationContext(),getResources().getString(R.string.calling_number_error),Toast.LENGTH_SHORT).show();
		} else {
			String myNum = AppPreference.getMyNum();
			if (Strings.equals(number, myNum))
				Toast.makeText(this, getString(R.string.calling_number_error1), Toast.LENGTH_SHORT).show();
			else{
				CallScreenActivity.start(this, name, number , cid);
			}
		}
	}
	
	/**
	 * True when the match adapter has no items or the position is -1.
	 */
	boolean positionIsInValid(int position){
        if ((mListView.getAdapter().getCount() <= 0)
                || position == -1) {
            return true;
        }
        return false;
    }

	/**
	 * The observer sets this when the call log changes, and onResume reads and clears it. Several
	 * changes between resumes therefore cause one reload.
	 */
	private boolean callLogUpdate = false;
	Handler handler = new Handler();
	@Override
	protected void onResume() {
		// Order: reload the logs if flagged, suppress the system keyboard, re-sync the pad and
		// title, schedule the rematch, then close the timing event.
		super.onResume();
		if(callLogUpdate)
		{
			if (mCallLogAdapter != null)
				mCallLogAdapter.initCallLogs();
			callLogUpdate = false;
		}
		hideSystemDialPadForEdit();
		setDialContactBtnState();
		rematcherContactAfter();
		TouchSpendTime.get().eventEnd("拨号");
	}
	
	/**
	 * Re-runs contact matching for the current digits after a short delay.
	 */
	private void rematcherContactAfter() {
		// resumeDialPad runs once immediately. It runs again 1500 ms later, after the matcher
		// reprocesses the current digits, so the title reflects the refreshed matches.
		resumeDialPad();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mUserDefineAdapter.handleDigitInputChange(mDigits.getText().toString());
				resumeDialPad();
			}
		}, 1500);
	}

	/**
	 * Re-applies the pad's current visibility through showDialPad or hideDialPad, so the title and
	 * the parent's icon agree with it.
	 */
	private void resumeDialPad(){
		if(mDialPad.getVisibility() == View.VISIBLE){
			showDialPad();
		}else{
			hideDialPad();
		}
	}
	
	private void setDialContactBtnState(){
		String value = mDigits.getText().toString();
		if(Strings.notEmpty(value)){
			if (mDialPad.getVisibility() == View.VISIBLE) {
			}
		}else {
		}
	}
	
	/**
	 * TYPE_NULL keeps the system keyboard from editing mDigits, and hideSoftInputFromWindow closes
	 * one that is already open.
	 */
	private void hideSystemDialPadForEdit(){
		mDigits.setInputType(InputType.TYPE_NULL); 
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mDigits.getWindowToken(), 0);
	}
	/**
	 * Registers at most once. Passing true also reports changes to URIs below Calls.CONTENT_URI.
	 * The Handler is created on the calling thread, so onChange runs there.
	 */
	public void registerContentObserver() {
		if (null == callLogObserve) {
			callLogObserve =new ContentObserver(new Handler()) {
				@Override
				public void onChange(boolean selfChange) {
					D.i("callLogObserve  "+String.valueOf(callLogObserve));
					callLogUpdate = true;
					super.onChange(selfChange);
				}
			};
			getContentResolver().registerContentObserver(Calls.CONTENT_URI,true, callLogObserve);
		}
	}

	/**
	 * Requires a registered observer. onDestroy checks for null before calling this.
	 */
	public void unRegisterContentObserver() {
		getContentResolver().unregisterContentObserver(callLogObserve);
	}

	@Override
	protected void onDestroy() {
		if (callLogObserve != null)
			unRegisterContentObserver();
		super.onDestroy();
	}
	
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
    	if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK){ 
    		menuDismiss();
        }
    	return super.dispatchKeyEvent(event);
    }
    
	
    /**
     * Any exception from parsing, such as a malformed or null string, leaves defval. For example,
     * strToDouble("abc", 0.5) returns 0.5.
     */
    public static double strToDouble(String str,double defval){
		double i=defval;
		try{
			i=Double.valueOf(str);
		}catch(Exception ex)
		{

		}
		return i;
	}

	/**
	 * Same rule for long values: strToLong("12.5", 7) fails to parse and returns 7.
	 */
	public static long strToLong(String str,long defval){
		long i=defval;
		try{
			i=Long.valueOf(str);
		}catch(Exception ex)
		{

		}
		return i;
	}
	
	CallLogs firstLog;

	double mUseMoney=0;
	long mUseTime=0;
	
	boolean isShow=false;
	String mRate="0";
	int rateInt=0;
	int times=0;
}
