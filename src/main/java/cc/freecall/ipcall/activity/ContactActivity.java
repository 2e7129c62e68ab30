/*
 * Shows the device's contacts in a list with an alphabet quick bar and opens a detail screen for
 * the tapped contact. Loading is asynchronous: loadContacts registers a listener on the shared
 * ContactLoader and starts it, and only when the loader reports completion are the adapter, quick
 * bar, empty-state view and item/scroll listeners set up. The adapter reads the static contacts
 * list that the loader filled and asks the shared PhotoCacher for thumbnails, redrawing the list
 * whenever a photo arrives. A tap passes the contact id, name and numbers to ContactDetailActivity
 * as intent extras.
 */
package cc.freecall.ipcall.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.freecall.ipcall.R;
import cc.freecall.ipcall.contact.ContactEntity;
import cc.freecall.ipcall.contact.ContactLoader;
import cc.freecall.ipcall.contact.NumberColumn;
import cc.freecall.ipcall.contact.PhotoCacher;
import cc.freecall.ipcall.util.PixelUtil;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class ContactActivity extends ExitHintActivity {

  /**
   * Shared across instances and replaced with the loader's current list each time an adapter is
   * built, so every lookup by position reads the most recent load.
   */
  static List<ContactEntity> contacts;
  ListView mContactList;
  ContactListAdapter adapter;

  /**
   * Stays true from creation or resume until the first scroll-state change, which keeps the quick
   * bar from following onScroll calls made before the user starts scrolling.
   */
  boolean isFirstComing = true;
  ContactLoader loader = ContactLoader.getInstance();

  static final int POPUPNUMBERSLISTFORCALL_TYPE_MSG = 1;
  static final int POPUPNUMBERSLISTFORCALL_TYPE_PHONE = 2;
  static final int POPUPNUMBERSLISTFORCALL_TYPE_RECOMMEND = 3;

  /**
   * Holds how many items lie above the last visible page (total count minus visible count), not
   * the first visible position.
   */
  static int mLastFirstVisible = 0;

  ContackQuickbar alpha;
  public static Drawable defaultItemIcon;

  public static boolean isUpdateContact = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.contact_activity);
    initViews();
    loadContacts();
  }

  void initViews() {
    mContactList = (ListView) findViewById(R.id.contact_listView);
    alpha = (ContackQuickbar) findViewById(R.id.contact_quickbar);
  }

  /**
   * The listener is set again on every call, so a reload from onResume replaces the previous
   * callback instead of adding one. Views must exist before this runs because the callback touches
   * the list and quick bar.
   */
  void loadContacts() {
    loader.setListener(new ContactLoader.Listener() {
      @Override
      public void onContactLoaded() {
        onContactLoadFinish();
        registerClickHandlerForListview();
      }
    });
    loader.startLoad(this);
  }

  /**
   * Must run after loading finishes, since the adapter takes its data and the quick bar its sort
   * keys and two indexers from the loader at this moment.
   */
  void onContactLoadFinish() {
    adapter = new ContactListAdapter(ContactActivity.this);
    mContactList.setAdapter(adapter);
    alpha.init(ContactActivity.this, loader.getSortkeys(), loader.getFirstIndexer(),
        loader.getSecondIndexer(), mContactList);
    alpha.setVisibility(View.VISIBLE);
    // An empty contact list shows the no-contacts placeholder; any contacts hide it again, which
    // matters when a reload follows an empty load.
    if (adapter.getCount() == 0) {
      findViewById(R.id.contact_no_contact).setVisibility(View.VISIBLE);
    } else {
      findViewById(R.id.contact_no_contact).setVisibility(View.GONE);
    }
  }

  void registerClickHandlerForListview() {
    mContactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Numbers are queried for this contact id at tap time and copied into a String array
        // because the intent extra is read back as a string array.
        String name = adapter.getName(position);
        long cid = adapter.getContactId(position);
        List<String> numList = adapter.getNumbers(position);
        String numbers[] = new String[numList.size()];
        for (int i = 0; i < numList.size(); i++) {
          numbers[i] = numList.get(i);
        }
         Intent intent = new Intent();
         intent.putExtra("id", cid);
         intent.putExtra("name", name);
         intent.putExtra("numbers", numbers);
         intent.setClass(ContactActivity.this, ContactDetailActivity.class);
         startActivity(intent);
      }
    });

    mContactList.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
        isFirstComing = false;
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
          int totalItemCount) {
        // For example, 200 items with 10 visible gives 190.
        mLastFirstVisible = totalItemCount - visibleItemCount;
        // While the user drags the quick bar it drives the list itself, so the bar is only
        // repositioned from the list when it is not pressed.
        if (!alpha.isPressed() && !isFirstComing) {
          alpha.positionToWork(firstVisibleItem);
        }
      }
    });
  }

  @Override
  public void onResume() {
    super.onResume();
    // Reset so the first onScroll calls after returning do not move the quick bar.
    isFirstComing = true;
    if(isUpdateContact){
      loadContacts();
      mContactList.invalidate();
    }
    MobclickAgent.onResume(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
  }

  /**
   * Acts as the photo cache's listener, so building a new adapter takes over photo notifications
   * from any earlier one.
   */
  class ContactListAdapter extends BaseAdapter implements PhotoCacher.Listener {
    final PhotoCacher photos;
    final NumberColumn numQuery;
    final Handler photoHandler;
    final LayoutInflater inflater;
    final Drawable defaultIcon;

    public ContactListAdapter(Context context) {
      numQuery = NumberColumn.create(context);
      photos = PhotoCacher.getInstance();
      photos.setListener(this);
      photoHandler = new PhotoHandler();
      inflater = LayoutInflater.from(context);
      contacts = ContactLoader.getInstance().getContacts();
      defaultIcon = photos.getDefaultContactIcon();
    }

    public String getName(int pos) {
      return contacts.get(pos).getName();
    }

    public List<String> getNumbers(int pos) {
      long id = contacts.get(pos).getId();
      return numQuery.query(id);
    }

    public long getContactId(int pos) {
      return contacts.get(pos).getId();
    }

    @Override
    public int getCount() {
      return contacts.size();
    }

    @Override
    public Object getItem(int position) {
      return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
      // Positions double as ids; the contact id is obtained through getContactId instead.
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder = null;
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.contact_item, null);
        holder = new ViewHolder();
        holder.icon = (ImageView) convertView.findViewById(R.id.contact_item_img);
        holder.name = (TextView) convertView.findViewById(R.id.contact_item_name);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      // Holders are reused across rows, so the name and icon are set on every call, not only when
      // the row is inflated.
      ContactEntity contact = contacts.get(position);
      holder.name.setText(contact.getName());

      Bitmap icon = photos.getPhotoById(contact.getId());

      // The icon view is tagged with the row position it currently shows.
      holder.icon.setTag(position);
      if (icon != null) {
        BitmapDrawable bitDrawable =
            new BitmapDrawable(PixelUtil.getRoundedCornerBitmap(ContactActivity.this, icon, 7));
        holder.icon.setBackgroundDrawable(bitDrawable);
      } else {
        holder.icon.setBackgroundDrawable(defaultIcon);
      }
      return convertView;
    }

    @Override
    public void onImageLoad(Long cid, Bitmap icon) {
      // The callback ignores which contact loaded; it posts a message so the whole list is redrawn
      // through the handler.
      photoHandler.sendEmptyMessage(0);

    }

    /**
     * Bound to the looper of the thread that created the adapter, where notifyDataSetChanged then
     * runs.
     */
    class PhotoHandler extends Handler {
      @Override
      public void handleMessage(Message msg) {
        notifyDataSetChanged();
      }

    }

    class ViewHolder {
      TextView name;
      ImageView icon;
    }

  }

}
