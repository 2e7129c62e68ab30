/*
 * Lets the user tick contacts to recommend and hands the selection back to the caller. A list
 * passed in under "listToRemmend" becomes the initial selection, and the contact list comes from
 * Et.Contact, either at once if loading has finished or from a loader callback. Checkbox changes
 * and row taps add or remove entries in selectedContact, and OK returns that list under the same
 * key with result code 1, while cancel just finishes. The loaded list and the first-visit flag are
 * static, so they are shared by every instance of this class.
 */
package cc.freecall.ipcall.ui.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.freecall.ipcall.R;
import cc.freecall.ipcall.ui.adapter.ContactListAdapter;
import cc.freecall.ipcall.ui.view.ContackQuickbar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.ot24.et.Et;
import net.ot24.et.contact.ContactEntity;
import net.ot24.et.contact.ContactLoader;
import net.ot24.et.utils.D;

public class ContactRecommedActivity extends Activity {
    protected TextView mContact_no_contact;
    protected TextView mContact_title;
    protected ListView mContact_listView;
    protected RelativeLayout mContact_layout;
    protected ContackQuickbar mContact_quickbar;
    protected LinearLayout recommend_btn_layout;
    protected Button recommend_ok_btn;
    protected Button recommend_cancel_btn;
    protected ContactListAdapter mContactListAdapter = null;
    public static int mLastFirstVisible;
    /**
     * Static: set by refreshContactList and read by the row-click handler to map a position to a
     * contact.
     */
    protected static List<ContactEntity> mContactList = null;
    /**
     * Suppresses quickbar syncing in onScroll until the list has been loaded or the user has
     * started scrolling.
     */
    protected static boolean isFirstComing = true;
    private ArrayList<ContactEntity> selectedContact = new ArrayList<ContactEntity>();
    private RelativeLayout contact_search_layout;
    public static final int DEFAULTCONTACT = 0;
    public static final int RECOMMENDCONTACT = 1;
    public static final int FRIENDCONTACT = 2;

    public void initUi() {
        mContact_no_contact = (TextView) findViewById(R.id.contact_no_contact);
        mContact_title = (TextView) findViewById(R.id.contact_title);
        mContact_layout = (RelativeLayout) findViewById(R.id.contact_title_layout);
        mContact_listView = (ListView) findViewById(R.id.contact_listView);
        mContact_quickbar = (ContackQuickbar) findViewById(R.id.contact_quickbar);
        recommend_btn_layout = (LinearLayout) findViewById(R.id.recommend_btn_layout);
        recommend_ok_btn = (Button) findViewById(R.id.recommend_ok_btn);
        recommend_cancel_btn = (Button) findViewById(R.id.recommend_cancel_btn);
        contact_search_layout = (RelativeLayout) findViewById(R.id.contact_search_layout);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        initUi();
        setTitle();
        // The contact layout is reused, with the OK/cancel bar shown and the search area hidden.
        recommend_btn_layout.setVisibility(View.VISIBLE);
        contact_search_layout.setVisibility(View.GONE);
        getSelectData();
        initContactList();
        setButtonListener();

    }

    private void setTitle() {
        mContact_title.setVisibility(View.VISIBLE);
        mContact_layout.setVisibility(View.INVISIBLE);
    }

    /**
     * 获得已选择通讯录列表
     */
    private void getSelectData() {
        Intent intent = getIntent();
        if (intent != null) {
            Serializable tmp = intent.getSerializableExtra("listToRemmend");
            // A missing or non-list extra leaves selectedContact as the empty list created at
            // field initialization; the cast to ContactEntity elements is unchecked.
            if (tmp instanceof ArrayList) {
                selectedContact = (ArrayList<ContactEntity>) tmp;
                if (selectedContact != null && selectedContact.size() != 0) {
                    for (ContactEntity sp : selectedContact) {
                        D.i(sp);
                    }

                }
            }
        }
    }

    protected void initContactList() {
        // load state 2: contacts already loaded; 0: loading not started
        if (Et.Contact.getLoadState() == ContactLoader.CONTACT_FINISH) {
            isFirstComing = false;
            refreshContactList();
        } else {
            Et.Contact.setListener(new ContactLoader.Listener() {
                @Override
                public void onContactLoaded() {
                    refreshContactList();
                    isFirstComing = false;
                }
            });
            if (Et.Contact.getLoadState() == ContactLoader.CONTACT_INIT) {
                Et.Contact.startLoad(this);
            }
        }
    }

    protected void refreshContactList() {
        mContactList = Et.Contact.getContacts();
        initQuickbar();
        initListViewSet();

        // The no-contact text is only ever hidden here, never shown, so it keeps its layout
        // visibility when the list is null or empty.
        if (mContactList != null && mContactList.size() > 0) {
            mContact_no_contact.setVisibility(View.GONE);
        }
    }

    protected void initQuickbar() {
        mContact_quickbar.init(this, Et.Contact.getFirstIndexer(), Et.Contact.getSecondIndexer(), mContact_listView);
        mContact_quickbar.setShowcontact_hotwork_layout(true);
        mContact_quickbar.setVisibility(View.VISIBLE);
    }

    protected void initListViewSet() {
        setListViewAdapter();
        setOnItemClickListener();
    }

    protected void setListViewAdapter() {

        // The adapter is built once, with the first list and RECOMMENDCONTACT mode, and later
        // refreshes only notify it; each call hands it selectedContact and a listener that feeds
        // changeSelectContact.
        if (mContactListAdapter == null) {
            mContactListAdapter = new ContactListAdapter(this, mContactList, RECOMMENDCONTACT);
        } else {
            mContactListAdapter.notifyDataSetChanged();
        }

        mContactListAdapter.setSelectList(selectedContact);
        mContactListAdapter.setCheckedChangeListener(new ContactListAdapter.CheckedChangeListener() {

            @Override
            public void onCheckedChange(ContactEntity entity, boolean isChecked) {
                changeSelectContact(entity, isChecked);
            }
        });

        mContact_listView.setAdapter(mContactListAdapter);

    }

    protected void setOnItemClickListener() {
        mContact_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The new state is computed from the checkbox before setChecked flips it, so the
                // selection and the box both get the opposite of the pre-tap state; the position
                // indexes mContactList directly.
                CheckBox checkbox = (CheckBox) view.findViewById(R.id.contactscreen_checkbox);

                changeSelectContact(mContactList.get(position), !checkbox.isChecked());
                checkbox.setChecked(!checkbox.isChecked());

            }
        });

        mContact_listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                isFirstComing = false;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                ContactActivity.mLastFirstVisible = totalItemCount - visibleItemCount;
                // The quickbar follows the first visible row only while it is not being pressed
                // and once isFirstComing has been cleared.
                if (!mContact_quickbar.isPressed() && !isFirstComing) {
                    mContact_quickbar.positionToWork(firstVisibleItem);
                }
            }
        });
    }

    public void changeSelectContact(ContactEntity entity, boolean checked) {

        // Adding does not check for an existing entry; removing drops one element equal to entity
        // by equals.
        if (checked) {
            selectedContact.add(entity);
        } else {
            selectedContact.remove(entity);
        }

    }

    /**
     * ok button cancel button事件
     */
    public void setButtonListener() {

        recommend_ok_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResultAndreturn();

            }
        });
        recommend_cancel_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void setResultAndreturn() {
        Intent intent = new Intent();
        intent.putExtra("listToRemmend", selectedContact);
        // Result code 1 is neither RESULT_OK (-1) nor RESULT_CANCELED (0), so the caller has to
        // test for 1; cancel finishes without a result, which the caller sees as RESULT_CANCELED.
        setResult(1, intent);

        finish();
    }

}
