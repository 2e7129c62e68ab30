/*
 * Shows the device address book as a scrollable list with a quick-index bar, a friend list mode
 * and a search box, and opens a detail screen for the tapped entry. onCreate wires the views and
 * installs the search adapter. It then either fills the list from the already loaded contact cache
 * or waits for the loader callback, and finally watches the address book for changes. One mode
 * field, adapterstate, records whether the list shows all contacts, friends or search matches.
 * Item clicks, list touches, focus changes and resume all read or rewrite it, so it has to agree
 * with the adapter currently set on the list view.
 */
package cc.freecall.ipcall.ui.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.freecall.ipcall.R;
import cc.freecall.ipcall.ui.adapter.ContactListAdapter;
import cc.freecall.ipcall.ui.adapter.MatcherAdapter;
import cc.freecall.ipcall.ui.base.ExitHintActivity;
import cc.freecall.ipcall.ui.view.ContackQuickbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.ot24.et.Et;
import net.ot24.et.contact.ContactEntity;
import net.ot24.et.contact.ContactLoader;
import net.ot24.et.ui.debug.TouchSpendTime;
import net.ot24.et.utils.D;

public class ContactActivity extends ExitHintActivity {

    /**
     * Public mode codes. The private state constants below alias them, so CONTACTSTATE is 0,
     * FRIENDSTATE is 1 and SEARCHSTATE is 2, and these are the only values adapterstate is given
     * in this class.
     */
    public final static int DEFAULTCONTACT = 0;

    public final static int RECOMMENDCONTACT = 1;

    public final static int FRIENDCONTACT = 2;

    private final int CONTACTSTATE = DEFAULTCONTACT;

    private final int FRIENDSTATE = RECOMMENDCONTACT;

    private final int SEARCHSTATE = FRIENDCONTACT;

    /**
     * Current list mode. It starts at CONTACTSTATE and is switched by the tab methods, by search
     * box focus and text callbacks, by stopSearch and by refreshFriendList.
     */
    private int adapterstate = CONTACTSTATE;

    /**
     * Rewritten on every scroll as total rows minus visible rows: 50 rows with 10 visible gives
     * 40, the largest first-visible index the list can reach. It is static, so all instances share
     * it.
     */
    public static int mLastFirstVisible = 0;

    /**
     * First visible row, saved on item click and whenever scrolling starts by touch or comes to
     * rest. onResume passes it to setSelection so the list reopens at the same place after a
     * detail screen.
     */
    private int scrollLaction = 0;

    private Button newMsg;

    private Context mContext = null;

    private ListView mContact_listView;

    /**
     * Static and reassigned on each contact refresh from the loader. In contact mode, item clicks
     * index into this list, so it must line up with the rows the contact adapter displays.
     */
    public static List<ContactEntity> mContactList = null;

    public static List<ContactEntity> mFriendList = null;

    private ContactListAdapter mContactListAdapter = null;

    private ContactListAdapter mFriendListAdapter = null;

    /**
     * Keeps the scroll callback from moving the quick bar until the user has scrolled once or
     * contacts have finished loading. Because it is static, once cleared it stays false for later
     * instances.
     */
    private static boolean isFirstComing = true;

    private TextView mContact_no_contact;

    private TextView mContact_no_contact_permission;

    // 快速导航
    private ContackQuickbar mContact_quickbar;

    // 搜索输入框
    private EditText mContact_search_edit;

    // 搜索输入框清除按钮
    private ImageView mContact_search_delete_icon;

    // 搜索结果
    private TextView mContact_search_result;

    // 取消按钮
    private Button mContact_search_button;

    // 通讯录全部按钮
    private Button mContact_contact;

    // 好友按钮
    private Button mContact_friend;

    // 搜索布局层
    private RelativeLayout contact_search_layout;

    private RelativeLayout header;

    // 好友获取中
    private ProgressBar mContact_loading_friend;

    // 获取通讯录内容监听器
    private ContentObserver contactObserve = null;

    // 通讯录改变标志
    public static boolean contactIsChange = false;

    /**
     * Backing list handed to the MatcherAdapter when the search adapter is built.
     */
    private List<ContactEntity> mMatcherList = new ArrayList<ContactEntity>();

    private MatcherAdapter userDefineAdapter;

    /**
     * When true, an empty friend list shows the fetching message and spinner instead of the plain
     * empty text.
     */
    private boolean isGetFriendList = false;

    private Activity mActivity = null;

    /**
     * Must run after setContentView, because every lookup resolves against the inflated layout.
     * The later methods use these fields without null checks.
     */
    public void initUi() {
        mContact_contact = (Button) findViewById(R.id.contact_button);
        mContact_search_result = (TextView) findViewById(R.id.contact_search_result);
        mContact_friend = (Button) findViewById(R.id.friend_button);
        mContact_no_contact = (TextView) findViewById(R.id.contact_no_contact);
        mContact_no_contact_permission = (TextView) findViewById(R.id.contact_no_contact_permission);
        mContact_listView = (ListView) findViewById(R.id.contact_listView);
        mContact_quickbar = (ContackQuickbar) findViewById(R.id.contact_quickbar);
        mContact_search_edit = (EditText) findViewById(R.id.contact_search_edit);
        mContact_search_delete_icon = (ImageView) findViewById(R.id.contact_search_delete_icon);
        mContact_search_button = (Button) findViewById(R.id.contact_search_button);
        contact_search_layout = (RelativeLayout) findViewById(R.id.contact_search_layout);
        mContact_loading_friend = (ProgressBar) findViewById(R.id.contact_loading_friend);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        mActivity = ContactActivity.this;
        initUi();
        // Installs the matcher adapter first. initContactList may then replace it with the contact
        // adapter when the cache is already loaded.
        setSearchEdit();
        initContactList();
        // Uses mContext, which initContactList assigns, so these two calls must stay in this
        // order.
        registerContentObserver();
    }

    private void setTitleOnclickListener() {
    }

    /**
     * Placeholder handlers used while contacts are still loading: tapping either tab only shows a
     * loading toast.
     */
    private void setTitleDefaultOnclickListener() {
        mContact_contact.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(mContext, getString(R.string.contact_loading),
                        Toast.LENGTH_SHORT).show();
            }
        });

        mContact_friend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(mContext, getString(R.string.contact_loading),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Switches to contact mode: marks the tab, rebuilds the contact adapter and quick bar through
     * refreshContactList, sets the empty message and hides the friend spinner.
     */
    public void setToContact() {
        adapterstate = CONTACTSTATE;
        setTitleButtonBg();
        refreshContactList();
        setEmptyText();
        mContact_loading_friend.setVisibility(View.GONE);
    }

    /**
     * Marks friend mode and hides the search box. It sets no friend adapter itself;
     * refreshFriendList does that.
     */
    public void setToFriend() {
        adapterstate = FRIENDSTATE;
        setTitleButtonBg();
        contact_search_layout.setVisibility(View.GONE);
        setEmptyText();
    }

    private void setEmptyText() {
        if (adapterstate == FRIENDSTATE) {
            setEmptyFriend();
        } else {
            setEmptyContactVisiable();
        }
    }

    private void setEmptyContactVisiable() {
        mContact_no_contact.setText(R.string.contact_no_contact);
        setNoContactVisibility(mContactList);
    }

    /**
     * Unlike setNoContactVisibility, an empty friend list only shows the empty text and leaves the
     * permission hint as it was.
     */
    private void setEmptyFriend() {
        mContact_no_contact.setText(R.string.contact_no_friend);
        if (mFriendList != null && mFriendList.size() >= 1) {
            mContact_no_contact.setVisibility(View.GONE);
            mContact_no_contact_permission.setVisibility(View.GONE);
        } else {
            mContact_no_contact.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null or empty list shows both the empty message and the permission hint. One or more
     * entries hides both.
     */
    private void setNoContactVisibility(List<ContactEntity> list) {
        if (list != null && list.size() >= 1) {
            mContact_no_contact.setVisibility(View.GONE);
            mContact_no_contact_permission.setVisibility(View.GONE);
        } else {
            mContact_no_contact.setVisibility(View.VISIBLE);
            mContact_no_contact_permission.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The tab for the active mode gets the pressed background. Contact and search mode both
     * highlight the contact tab.
     */
    private void setTitleButtonBg() {
        if (adapterstate == FRIENDSTATE) {
            mContact_friend
                    .setBackgroundResource(R.drawable.account_tab_widget_right_bg_press);
            mContact_contact
                    .setBackgroundResource(R.drawable.account_tab_widget_left_bg);
        } else {
            mContact_contact
                    .setBackgroundResource(R.drawable.account_tab_widget_left_bg_press);
            mContact_friend
                    .setBackgroundResource(R.drawable.account_tab_widget_right_bg);
        }
    }

    private void initContactList() {
        mContext = getApplicationContext();
        // 2: 已加载完成
        if (Et.Contact.getLoadState() == ContactLoader.CONTACT_FINISH) {
            isFirstComing = false;
            refreshContactList();
            setTitleOnclickListener();
        } else {
            setTitleDefaultOnclickListener();
            // Otherwise wait for the loader callback, which does the same refresh once the
            // contacts arrive.
            Et.Contact.setListener(new ContactLoader.Listener() {
                @Override
                public void onContactLoaded() {
                    refreshContactList();
                    setTitleOnclickListener();
                    isFirstComing = false;
                }
            });
            // 0: 尚未开始加载
            if (Et.Contact.getLoadState() == ContactLoader.CONTACT_INIT) {
                Et.Contact.startLoad(mContext);
            }
        }
    }

    private void refreshContactList() {
        // Writes the list size into the search hint; with 120 contacts the hint ends in 一共120位联系人.
        mContactList = Et.Contact.getContacts();
        mContact_search_edit.setHint("点击搜索，一共" + mContactList.size() + "位联系人");
        initQuickbar();

        initListViewSet();
        // This only hides the empty texts. An empty list leaves their visibility as it was.
        if (mContactList.size() > 0) {
            mContact_no_contact.setVisibility(View.GONE);
            mContact_no_contact_permission.setVisibility(View.GONE);
        }
        contact_search_layout.setVisibility(View.VISIBLE);
    }

    private void refreshFriendList() {
        // Reads the loader's friend list, puts the friend adapter and quick bar on the list view,
        // and shows the empty text or the fetching state.
        mFriendList = Et.Contact.getFriendList();

        D.i("mFriendList = " + mFriendList.size());

        initFriendQuickbar();
        if (mFriendListAdapter == null) {
            // The friend adapter is built once and given the contact mode code, the same as the
            // contact adapter.
            mFriendListAdapter = new ContactListAdapter(mContext, mFriendList,
                    CONTACTSTATE);
        }
        mContact_listView.setAdapter(mFriendListAdapter);
        setOnItemClickListener();

        if (mFriendList != null && mFriendList.size() > 0) {
            mContact_no_contact.setVisibility(View.GONE);
        } else {
            mContact_no_contact.setVisibility(View.VISIBLE);
            setContactTextOnUploading();

        }
        // Set last, so that from here on item clicks index into mFriendList.
        adapterstate = FRIENDSTATE;
    }

    private void setContactTextOnUploading() {
        if (isGetFriendList) {
            mContact_no_contact.setText(R.string.contact_getting_friend);
            mContact_loading_friend.setVisibility(View.VISIBLE);
        } else {
            setEmptyText();
            mContact_loading_friend.setVisibility(View.GONE);
        }
    }

    /**
     * The contact quick bar gets both indexers from the loader and shows its hot layout.
     */
    private void initQuickbar() {
        mContact_quickbar.init(this, Et.Contact.getFirstIndexer(),
                Et.Contact.getSecondIndexer(), mContact_listView);
        mContact_quickbar.setShowcontact_hotwork_layout(true);
        mContact_quickbar.setVisibility(View.VISIBLE);
    }

    /**
     * The friend quick bar gets an empty second indexer and hides the hot layout.
     */
    private void initFriendQuickbar() {
        mContact_quickbar.init(this, Et.Contact.getFirstIndexer(),
                new HashMap<>(), mContact_listView);
        mContact_quickbar.setShowcontact_hotwork_layout(false);
        mContact_quickbar.setVisibility(View.VISIBLE);
    }

    private void initListViewSet() {
        setListViewAdapter();
        setOnItemClickListener();
    }

    /**
     * The adapter is created once, with the list current at that moment. Later calls only reattach
     * it to the list view.
     */
    protected void setListViewAdapter() {
        if (mContactListAdapter == null) {
            mContactListAdapter = new ContactListAdapter(mContext, mContactList,
                    CONTACTSTATE);
        }
        mContact_listView.setAdapter(mContactListAdapter);
    }

    /**
     * Installs the click and scroll listeners. The contact and friend refresh paths both call it,
     * so it runs again whenever those adapters are set.
     */
    protected void setOnItemClickListener() {
        mContact_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Remember the scroll position before leaving, so onResume can restore it.
                scrollLaction = mContact_listView.getFirstVisiblePosition();
                D.i("adapterstate  =  " + adapterstate);

                // 热线电话的调用及出现
                if (position == 0
                        && "true".equals(mContext
                                .getString(R.string.config_isSJBCustomer))) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                            .parse("tel:"
                                    + mContext
                                            .getString(R.string.config_servicePhone)));
                    startActivity(intent);
                } else {

                    switch (adapterstate) {
                    case CONTACTSTATE:
                        // When config_isCustomer is true, the data list is offset by one row, so
                        // row 3 opens entry 2. Otherwise row and entry index are the same.
                        if ("true".equals(mContext
                                .getString(R.string.config_isCustomer))) {
                            startContactDetailActivity(mContactList
                                    .get(position - 1));
                        } else {
                            startContactDetailActivity(mContactList
                                    .get(position));
                        }
                        break;
                    case FRIENDSTATE:
                        if ("true".equals(mContext
                                .getString(R.string.config_isCustomer))) {
                            startContactDetailActivity(mFriendList
                                    .get(position - 1));
                        } else {
                            startContactDetailActivity(mFriendList
                                    .get(position));
                        }
                        break;
                    // Search mode reads the matcher adapter's current matches and does nothing
                    // when there are none.
                    case SEARCHSTATE:
                        if (userDefineAdapter != null
                                && userDefineAdapter.getMatchList() != null
                                && userDefineAdapter.getMatchList().size() > 0) {
                            if ("true".equals(mContext
                                    .getString(R.string.config_isCustomer))) {
                                startContactDetailActivity(userDefineAdapter
                                        .getMatchList().get(position - 1));
                            } else {
                                startContactDetailActivity(userDefineAdapter
                                        .getMatchList().get(position));
                            }
                        }
                        break;
                    default:
                        break;
                    }
                }
            }
        });
        mContact_listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                isFirstComing = false;
                D.i("onScrollStateChanged = " + scrollState);
                // Touch scrolling or a stop resumes photo loading, saves the position and lets the
                // quick bar react. A fling pauses photo loading so image work does not slow fast
                // scrolling.
                if (scrollState == ListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
                        || scrollState == ListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    Et.Contact.resumeLoadPhoto();
                    scrollLaction = mContact_listView
                            .getFirstVisiblePosition();
                    mContact_quickbar.showWork(scrollState);
                } else if (scrollState == ListView.OnScrollListener.SCROLL_STATE_FLING) {
                    Et.Contact.pauseLoadPhoto();
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                D.i("onScrollonScroll = " + visibleItemCount + " "
                        + totalItemCount + "  " + firstVisibleItem);
                mLastFirstVisible = totalItemCount - visibleItemCount;
                // Quick bar syncing is skipped while the bar itself is pressed, and before the
                // first scroll or completed load.
                if (!mContact_quickbar.isPressed() && !isFirstComing) {
                    mContact_quickbar.positionToWork(firstVisibleItem);
                }

            }
        });
    }

    /**
     * putExtra accepts this entity only because ContactEntity is Serializable or Parcelable. The
     * detail screen receives it under the key ContactEntity.
     */
    private void startContactDetailActivity(ContactEntity contact){
        Intent intent = new Intent(mContext,
                ContactDetailActivity.class);
        intent.putExtra("ContactEntity", contact);
        D.i(contact);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        D.i("onResume contactIsChange  " + contactIsChange);
        // A change flagged while this screen was hidden triggers a fresh load.
        if (contactIsChange) {
            Et.Contact.startLoad(mContext);
        }

        // Returning in contact or search mode clears the search text and focus, then rebuilds the
        // contact list.
        if (adapterstate == CONTACTSTATE || adapterstate == SEARCHSTATE) {
            stopSearch();
            setToContact();
        }
        if (adapterstate == SEARCHSTATE) {
            setToFriend();
        }
        // Restores the position saved on the last click or scroll.
        mContact_listView.setSelection(scrollLaction);

        // Reports the end of the 通讯录 event to TouchSpendTime.
        TouchSpendTime.get().eventEnd("通讯录");
    }

    @Override
    protected void onDestroy() {
        // Unregisters while mContext is still set. The anonymous observer holds a reference to
        // this activity as long as it stays registered.
        unRegisterContentObserver();
        super.onDestroy();
    }

    /**
     * Replaces the loader's listener with one that refreshes whichever list is showing, notifies
     * both adapters and clears contactIsChange.
     */
    private void setContactLoadedListener() {

        Et.Contact.setListener(new ContactLoader.Listener() {
            @Override
            public void onContactLoaded() {
                refreshListView();

                if (mContactListAdapter != null) {
                    mContactListAdapter.notifyDataSetChanged();
                }
                if (mFriendListAdapter != null) {
                    mFriendListAdapter.notifyDataSetChanged();
                }
                contactIsChange = false;
                D.i("onContactLoaded  update contact ");
            }
        });
    }

    /**
     * Search mode falls to default, so matcher results on screen are not replaced by a reload.
     */
    private void refreshListView() {
        switch (adapterstate) {
        case CONTACTSTATE:
            refreshContactList();
            break;
        case FRIENDSTATE:
            refreshFriendList();
            break;
        default:
            break;
        }
    }

    public void registerContentObserver() {
        if (contactObserve == null) {
            // The Handler binds to the calling thread, the main thread when called from onCreate,
            // so onChange runs on the UI thread.
            contactObserve = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    D.i("contactIsChange  " + contactIsChange);
                    // The reload listener is installed before the load starts, so its completion
                    // is caught.
                    setContactLoadedListener();
                    Et.Contact.startLoad(mContext);
                    Et.Contact.refreshCache();
                    super.onChange(selfChange);
                }
            };
            Et.Contact.registerContentObserver(mContext, contactObserve);
        }
    }

    public void unRegisterContentObserver() {
        // Nulling the field lets a later registerContentObserver create a new observer and makes a
        // second call a no-op.
        if (contactObserve != null) {
            Et.Contact.unRegisterContentObserver(mContext, contactObserve);
            contactObserve = null;
        }

    }

    /**
     * 设置搜索输入框状态侦听
     */
    private void setserchEditViewStateListener() {
        // Gaining focus enters search mode: the hint is cleared, the title row hidden and the
        // cancel button shown. Losing focus restores the title row and hides the keyboard.
        mContact_search_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mContact_search_edit.setHint("");
                    findViewById(R.id.contact_title_layout).setVisibility(
                            View.GONE);
                    mContact_search_button.setVisibility(View.VISIBLE);
                    adapterstate = SEARCHSTATE;
                } else {
                    findViewById(R.id.contact_title_layout).setVisibility(
                            View.VISIBLE);
                    mContact_search_button.setVisibility(View.GONE);
                    hideSoftInput(v);
                }
            }
        });

        mContact_search_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                stopSearch();
            }
        });

        // Touching the list hides the keyboard. With an empty search box it leaves search mode and
        // drops focus. isFocused is read after clearFocus, so the touch normally still reaches the
        // list. With text present it returns false and search mode stays.
        mContact_listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftInput(v);
                if (mContact_search_edit.getText().length() == 0) {
                    if (adapterstate == CONTACTSTATE
                            || adapterstate == SEARCHSTATE) {
                        adapterstate = CONTACTSTATE;
                    }
                    mContact_search_edit.clearFocus();
                    return mContact_search_edit.isFocused();
                } else {
                    return false;
                }
            }
        });

        // Emptying the text lets the matcher adapter report an empty box.
        mContact_search_delete_icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mContact_search_edit.setText("");
            }
        });
    }

    /************
     * 隐藏软键盘
     * 
     * @param view
     */
    private void hideSoftInput(View view) {
        // A view not attached to a window has no token, and then no hide is attempted.
        if (view != null && view.getWindowToken() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Back while the keyboard is attached to the search box ends the search and consumes the
        // key. Any other key, or back elsewhere, goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && imm.isActive(mContact_search_edit)) {
            D.i("isActive" + imm.isActive(mContact_search_edit));
            stopSearch();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * Clearing focus runs the focus listener's lost-focus branch, which restores the title row and
     * hides the keyboard. The mode then returns to contacts.
     */
    private void stopSearch() {
        mContact_search_edit.setText("");
        mContact_search_edit.clearFocus();
        adapterstate = CONTACTSTATE;
    }

    private void setSearchEdit() {
        setserchEditViewStateListener();
        // The matcher adapter receives the edit text and list view. Its listener gets the three
        // callbacks below.
        userDefineAdapter = new MatcherAdapter(this, mMatcherList,
                mContact_search_edit, mContact_listView);
        userDefineAdapter
                .setonViewChangeListener(new MatcherAdapter.OnViewChangeListener() {

                    @Override
                    public void onEditViewNoEmpty() {
                        D.i("onEditViewNoEmpty");
                        mContact_listView.setVisibility(View.VISIBLE);
                        mContact_search_delete_icon.setVisibility(View.VISIBLE);
                        // Switching mode here makes item clicks index into the matcher's results.
                        adapterstate = SEARCHSTATE;
                    }

                    @Override
                    public void onEditTextIsEmpty() {
                        D.i("onEditTextIsEmpty");
                        mContact_search_delete_icon.setVisibility(View.GONE);
                        mContact_search_result.setVisibility(View.GONE);
                        // Empty text puts the full contact adapter and quick bar back on the list.
                        refreshContactList();
                    }

                    @Override
                    public void onEditViewChange() {
                        D.i("onEditViewChange");
                        mContact_search_delete_icon.setVisibility(View.VISIBLE);
                        mContact_search_result.setVisibility(View.VISIBLE);
                        // Shows the match count, so 5 matches reads 匹配5位联系人, then puts the matcher
                        // adapter on the list.
                        mContact_search_result.setText("匹配"
                                + userDefineAdapter.getMatcherList().size()
                                + "位联系人");
                        mContact_listView.setVisibility(View.VISIBLE);
                        mContact_listView.setAdapter(userDefineAdapter);
                    }
                });
        // Starting adapter. initContactList replaces it once contacts are available.
        mContact_listView.setAdapter(userDefineAdapter);
    }
}
