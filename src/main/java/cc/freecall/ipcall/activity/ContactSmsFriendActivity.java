/*
 * Lets the user pick contacts from the loaded contact list, either to place a call (phone mode) or
 * to build a set of SMS recipients (SMS mode), chosen by the INTENT_TYPE extra. Once ContactLoader
 * reports the contacts are loaded, onContactLoadFinish builds the adapter, the alphabet quickbar
 * and the buttons. Every selection goes through popupNumbersListForCall, which picks a number
 * directly or opens a number dialog, then toggles checkboxMap. The OK button turns checkboxMap
 * into an Sms result for the caller, and a Sms passed in under "checkBox" pre-checks earlier
 * recipients.
 */
package cc.freecall.ipcall.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cc.freecall.ipcall.R;
import cc.freecall.ipcall.contact.ContactEntity;
import cc.freecall.ipcall.contact.ContactLoader;
import cc.freecall.ipcall.contact.NumberColumn;
import cc.freecall.ipcall.contact.PhotoCacher;
import cc.freecall.ipcall.record.Sms;
import cc.freecall.ipcall.record.SmsPeople;
import cc.freecall.ipcall.util.BaseDialogUtils;
import cc.freecall.ipcall.util.BaseDialogUtils.OnItemClickListen;
import cc.freecall.ipcall.util.PixelUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class ContactSmsFriendActivity extends StatisticsActivity {

	/**
	 * Intent extra key for the mode; its value is INTENT_TYPE_PHONE or INTENT_TYPE_SMS, and phone
	 * mode is the default when it is absent.
	 */
	public static final String INTENT_TYPE = "INTENT_TYPE";

	public final static int INTENT_TYPE_PHONE = 1;
	public final static int INTENT_TYPE_SMS = 3;

	public static final String INTENT_SELECT_NUM = "select_number_count";

	ContackQuickbar alpha;
	List<ContactEntity> contacts = null;

	/**
	 * Maps a list position (an index into contacts) to the number chosen for it. A null value
	 * means unchecked, because turnCheckbox stores null instead of removing the key, so counts
	 * must skip null values.
	 */
	Map<Integer, String> checkboxMap = new HashMap<Integer, String>();

	ListView listView = null;
	ContactListAdapter adapter = null;

	private Button contactscreen_ok;
	private Button contactscreen_allSelect;
	private Button contactscreen_back;
	int from;

	private int mSelectNum = 0;

	/**
	 * Stays true until the first scroll state change, so onScroll calls made before the user
	 * scrolls do not move the quickbar.
	 */
	boolean isFirstComing = true;
	ContactLoader loader = ContactLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contact_smsfriend_list);

		Intent intent = getIntent();
		from = intent.getIntExtra(INTENT_TYPE, INTENT_TYPE_PHONE);
		// registerClickHandlerForListview and setCheckBox use listView, adapter and contacts,
		// which are only assigned in onContactLoadFinish, so they rely on the loader having called
		// the listener by the time startLoad returns.
		loadContacts();
		registerClickHandlerForListview();
		setCheckBox(intent);
	}

	private void setCheckBox(Intent intent) {
		if (intent != null) {
			mSelectNum = intent.getIntExtra(INTENT_SELECT_NUM, 0);
			// 跟新checkbox
			Sms sms = (Sms) intent.getSerializableExtra("checkBox");
			if (null != sms && sms.getSmsPeople() != null) {
				ArrayList<Long> namelist = new ArrayList<Long>();
				for (ContactEntity tmp : contacts) {
					namelist.add(tmp.getId());
				}

				for (SmsPeople sp : sms.getSmsPeople()) {
					// Positions are found by contact id, taking the first match; a recipient whose
					// system id is not among the loaded contacts is ignored.
					int i = namelist.indexOf(sp.getSystemId());
					if (i != -1) {
						checkboxMap.put(i, sp.getNum());
					}

				}
				adapter.notifyDataSetChanged();

				// The OK label shows the number of checked entries, for example "OK(3)", or no
				// suffix when none are checked.
				String s = adapter.getSelectCount() == 0 ? ""
						: ("(" + adapter.getSelectCount() + ")");
				contactscreen_ok.setText(getString(R.string.ok) + s);

				setSelectAllButtonText();
			}
		}
	}

	void loadContacts() {

		loader.setListener(new ContactLoader.Listener() {
			public void onContactLoaded() {
				onContactLoadFinish();
			}

		});
		loader.startLoad(this);

	}

	void onContactLoadFinish() {
		// The adapter constructor also fills the outer contacts list, so contacts must not be read
		// before this line.
		listView = (ListView) findViewById(R.id.contactscreen_list);
		adapter = new ContactListAdapter(this);
		listView.setAdapter(adapter);

		alpha = (ContackQuickbar) findViewById(R.id.contact_quickbar);
		alpha.init(this, loader.getSortkeys(), loader.getFirstIndexer(),
				loader.getSecondIndexer(), listView);

		alpha.setVisibility(View.VISIBLE);

		contactscreen_ok = (Button) findViewById(R.id.contactscreen_ok);
		contactscreen_allSelect = (Button) findViewById(R.id.contactscreen_cancle);

		contactscreen_back = (Button) findViewById(R.id.contactscreen_back);

		// Only SMS mode shows and wires the OK, select-all and back buttons; in phone mode a tap
		// on a row just opens the number dialog.
		if (from == INTENT_TYPE_SMS) {
			contactscreen_ok.setVisibility(View.VISIBLE);
			contactscreen_allSelect.setVisibility(View.VISIBLE);
			contactscreen_ok.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Sms sms = new Sms();

					List<SmsPeople> list = new ArrayList<SmsPeople>();
					for (Entry<Integer, String> enery : checkboxMap.entrySet()) {
						if (enery.getValue() != null) {
							// The map key is a list position, so this relies on contacts keeping
							// the same order it had when the entry was checked.
							ContactEntity contact = contacts.get(enery.getKey());
							String name = contact.getName();
							long id = contact.getId();
							String num = enery.getValue();
							SmsPeople smsPeople = new SmsPeople(id, name, num);
							list.add(smsPeople);
						}
					}
					sms.setSmsPeople(list.toArray(new SmsPeople[list.size()]));

					intent.putExtra(RecommendActivity.DATA_SMS, sms);
					// Result code 1 tells the caller that the Sms extra holds the chosen
					// recipients.
					setResult(1, intent);
					finish();
				}
			});
			contactscreen_allSelect.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// When every contact with a number is already checked, the button clears them
					// all; otherwise it checks the rest.
					if (isSelectAll()) {
						cancelallSelect();
						Toast.makeText(getApplicationContext(), "取消全部",
								Toast.LENGTH_SHORT).show();
						contactscreen_allSelect.setText(R.string.selectall);
					} else {
						addAllpeople();
					}
				}
			});

			contactscreen_back.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}

		if (adapter.getCount() == 0) {
			findViewById(R.id.contact_no_contact).setVisibility(View.VISIBLE);
		}

	}

	private void addAllpeople() {
		// Each unchecked contact with a single number is checked at once, but each one with
		// several numbers opens its own number dialog.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (null == checkboxMap.get(i)) {
				popupNumbersListForCall(i);
			}
		}
	}

	/**
	 * Contacts with no numbers can never be checked, so they are skipped. For example, with three
	 * rows where row 2 has no number, rows 0 and 1 being checked is enough to return true.
	 */
	private boolean isSelectAll() {
		for (int i = 0; i < adapter.getCount(); i++) {
			if (null == checkboxMap.get(i) && !isEmptyphoneNum(i)) {
				return false;
			}
		}
		return true;
	}

	private boolean isEmptyphoneNum(int postion) {
		List<String> numList = adapter.getNumbers(postion);
		if (null == numList || numList.isEmpty()) {
			return true;
		}
		return false;
	}

	private void setSelectAllButtonText() {
		if (isSelectAll()) {
			contactscreen_allSelect.setText(R.string.cancelselectall);
		}
	}

	/**
	 * Every contact reaching popupNumbersListForCall here is checked, because isSelectAll held, so
	 * each call toggles its entry to null; contacts without numbers return early.
	 */
	private void cancelallSelect() {
		for (int i = 0; i < adapter.getCount(); i++) {
			popupNumbersListForCall(i);
		}
	}

	void registerClickHandlerForListview() {
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				popupNumbersListForCall(position);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				isFirstComing = false;

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// The quickbar follows the first visible row only while the user is not pressing
				// it, so the two controls do not fight over the position.
				if ((!alpha.isPressed()) && !isFirstComing)
					alpha.positionToWork(firstVisibleItem);
			}
		});
	}

	/**
	 * In phone mode this always opens the number dialog. In SMS mode a checked row is unchecked at
	 * once, an unchecked row with one number is checked with that number, and an unchecked row
	 * with several numbers opens a dialog to pick one.
	 */
	void popupNumbersListForCall(int position) {

		if (positionIsInValid(position)) {
			return;
		}

		String name = adapter.getName(position);

		List<String> numList = adapter.getNumbers(position);
		if (numList == null || numList.isEmpty()) {
			return;
		}
		// The array passed in has length 1, so for a non-empty list toArray returns an array with
		// exactly one slot per number.
		final String[] numbers = numList.toArray(new String[1]);

		switch (from) {
		case INTENT_TYPE_PHONE:
			showDialogSelect(position, name, numbers);
			break;
		case INTENT_TYPE_SMS:
			String mNun = checkboxMap.get(position);
			// 跟新checkbox
			if (mNun == null) {
				if (numbers.length > 1) {
					showDialogSelect(position, name, numbers);
				} else {
					turnCheckbox(position, numbers[0]);
				}
			} else {
				// turnCheckbox ignores the number when the entry is already set and stores null,
				// so numbers[0] here only fills the parameter.
				turnCheckbox(position, numbers[0]);
			}
			break;

		}

	}

	private void showDialogSelect(final int position, String name,
			final String[] numbers) {
		new BaseDialogUtils(this)
				.setTitle(name)
				.setNoYes(true)
				.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// Refreshing on dismiss updates the checkboxes and the select-all label
						// after a number was picked in the dialog.
						adapter.notifyDataSetChanged();
						setSelectAllButtonText();
					}
				})
				.setListViewItem(numbers, new OnItemClickListen() {
					@Override
					public void onClick(int which) {
						addNumberInchecBox(position, numbers[which]);
					}
				});
	}

	/**
	 * Picking a number in the dialog places a call in phone mode; in SMS mode it checks the row
	 * with that number.
	 */
	private void addNumberInchecBox(int position, String number) {
		switch (from) {
		case INTENT_TYPE_PHONE:
			call(adapter.getName(position), number, adapter.getContactId(position));
			break;
		case INTENT_TYPE_SMS:
			turnCheckbox(position, number);
			break;
		}
	}

	/**
	 * Toggles the entry: an unchecked row gets num, and a checked row is set back to null whatever
	 * num is.
	 */
	private void turnCheckbox(int position, String num) {
		String mNum = checkboxMap.get(position);
		if (mNum == null) {
			checkboxMap.put(position, num);
		} else {
			checkboxMap.put(position, null);
		}
		adapter.notifyDataSetChanged();
		String s = adapter.getSelectCount() == 0 ? ""
				: ("(" + adapter.getSelectCount() + ")");
		contactscreen_ok.setText(getString(R.string.ok) + s);
	}

	boolean positionIsInValid(int position) {
		// True when the list is empty or the position is -1.
		return listView.getAdapter().getCount() <= 0 || position == -1;
	}

	void call(String name, String number, long cid) {
		CallScreenActivity.start(this, name, number, cid);
	}

	/**
	 * Binds contacts to rows and reads the outer checkboxMap and from, so its rows show the
	 * activity's current selection.
	 */
	class ContactListAdapter extends BaseAdapter implements PhotoCacher.Listener {

		final NumberColumn numQuery;
		final PhotoCacher photos;
		final Handler photoHandler;
		final LayoutInflater inflater;
		final Drawable defaultIcon;
		final List<String> FirstLetterSet = ContactLoader.getInstance()
				.getAllFirstLetter();

		public ContactListAdapter(Context context) {
			numQuery = NumberColumn.create(context);
			photos = PhotoCacher.getInstance();
			photos.setListener(this);
			photoHandler = new PhotoHandler();
			inflater = LayoutInflater.from(context);
			// Copies the loader's contacts into the outer field, so the list and every position in
			// checkboxMap refer to this copy.
			contacts = new ArrayList<ContactEntity>(ContactLoader.getInstance()
					.getContacts());
			defaultIcon = getApplicationContext().getResources().getDrawable(
					R.drawable.contact_item_default);
		}

		public String getName(int pos) {
			ContactEntity contact = contacts.get(pos);
			String name = contact.getName();
			return name;
		}

		public List<String> getNumbers(int pos) {
			ContactEntity contact = contacts.get(pos);
			long id = contact.getId();
			return numQuery.query(id);
		}

		public long getContactId(int pos) {
			ContactEntity contact = contacts.get(pos);
			return contact.getId();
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
			// Ids are list positions, matching the position keys of checkboxMap.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.contact_smsfriend_item,
						null);
				holder = new ViewHolder();

				holder.icon = (ImageView) convertView
						.findViewById(R.id.contactscreen_photo);
				holder.name = (TextView) convertView
						.findViewById(R.id.contactscreen_name);
				holder.checkbox = (CheckBox) convertView
						.findViewById(R.id.contactscreen_checkbox);

				// Acts only when the new checked state differs from checkboxMap. This lets getView
				// call setChecked to match the map without starting a toggle or opening a dialog.
				holder.checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						int pos = (Integer) buttonView.getTag();
						String mNun = checkboxMap.get(pos);
						if (mNun != null && !isChecked) {
							popupNumbersListForCall(pos);
						} else if (mNun == null && isChecked) {
							popupNumbersListForCall(pos);
						}
					}
				});

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			switch (from) {
			case INTENT_TYPE_SMS:
				holder.checkbox.setVisibility(View.VISIBLE);
				// The tag is set before setChecked, because setChecked can fire the listener, and
				// the listener reads the row position from the tag.
				holder.checkbox.setTag(position);
				String mNun = checkboxMap.get(position);
				if (mNun != null) {
					holder.checkbox.setChecked(true);
				} else {
					holder.checkbox.setChecked(false);
				}
				break;
			}
			ContactEntity contact = contacts.get(position);
			String name = contact.getName();
			holder.name.setText(name);
			// Rows with no cached photo get the default icon; photos that load later arrive
			// through onImageLoad.
			Bitmap icon = photos.getPhotoById(contact.getId());
			if (icon != null) {

				// The cached photo is redrawn with rounded corners of radius 10.0f each time the
				// row is bound.
				BitmapDrawable bitDrawable = new BitmapDrawable(
						PixelUtil.getRoundedCornerBitmap(
								ContactSmsFriendActivity.this, icon, 10.0f));
				holder.icon.setImageDrawable(bitDrawable);

			} else {
				holder.icon.setImageDrawable(defaultIcon);
			}

			return convertView;
		}

		@Override
		public void onImageLoad(Long cid, Bitmap icon) {
			// The load callback only posts a message, so the refresh runs in handleMessage on the
			// thread that built the adapter.
			photoHandler.sendEmptyMessage(0);
		}

		class PhotoHandler extends Handler {

			@Override
			public void handleMessage(Message msg) {

				notifyDataSetChanged();
			}
		}

		class ViewHolder {

			ImageView icon;
			TextView name;
			CheckBox checkbox;
		}

		/**
		 * Counts the checked rows by skipping the null values that unchecking leaves in
		 * checkboxMap.
		 */
		public int getSelectCount() {
			int re = 0;
			for (Entry<Integer, String> enery : checkboxMap.entrySet()) {
				if (enery.getValue() != null) {
					re++;
				}
			}
			return re;
		}
	}

}
