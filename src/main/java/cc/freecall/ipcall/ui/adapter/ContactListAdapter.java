/*
 * Lists ContactEntity rows with one of two layouts, chosen by the mode given at construction. In
 * recommend mode each row's checkbox shows whether the entity is in the select list, and user
 * clicks on it go to CheckedChangeListener; in the other mode the row shows a friend marker
 * instead. Both layouts load the contact photo from the entity's URI.
 */
package cc.freecall.ipcall.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cc.freecall.ipcall.R;
import cc.freecall.ipcall.ui.contact.ContactActivity;

import java.util.ArrayList;
import java.util.List;

import net.ot24.et.Et;
import net.ot24.et.contact.ContactEntity;

/**
 * 联系人列表；推荐模式（ContactActivity.RECOMMENDCONTACT）的每行带勾选框
 */
public class ContactListAdapter extends BaseAdapter {

	Context mContext;
	LayoutInflater mInflater;
	List<ContactEntity> mList;
	int mMode;
	/**
	 * Starts empty so rows are unchecked before setSelectList; setSelectList(null) is also read as
	 * nothing selected.
	 */
	List<ContactEntity> mSelectList = new ArrayList<ContactEntity>();
	CheckedChangeListener mCheckedChangeListener;

	public interface CheckedChangeListener {
		void onCheckedChange(ContactEntity entity, boolean isChecked);
	}

	public ContactListAdapter(Context context, List<ContactEntity> list, int mode) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mList = list;
		mMode = mode;
	}

	/**
	 * 已选择的联系人，这些行的勾选框选中
	 */
	public void setSelectList(List<ContactEntity> list) {
		// Keeps the caller's list itself; clicking a checkbox does not change it, so a row rebinds
		// to the list's state, not the click.
		mSelectList = list;
	}

	public void setCheckedChangeListener(CheckedChangeListener listener) {
		mCheckedChangeListener = listener;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ContactEntity entity = mList.get(position);
		ImageView photo;
		// mMode is set only in the constructor, so a recycled convertView always has the layout
		// this branch expects.
		if (mMode == ContactActivity.RECOMMENDCONTACT) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_contact_recommend, null);
			}
			photo = (ImageView) convertView.findViewById(R.id.contactscreen_photo);
			((TextView) convertView.findViewById(R.id.contactscreen_name)).setText(entity.getName());
			CheckBox checkbox = (CheckBox) convertView.findViewById(R.id.contactscreen_checkbox);
			// setChecked does not fire the click listener, so rebinding a recycled row never
			// reports a change.
			checkbox.setChecked(mSelectList != null && mSelectList.contains(entity));
			// 只报用户点勾选框；点整行时由列表的 OnItemClickListener 处理
			checkbox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mCheckedChangeListener != null) {
						// isChecked() is read after the click has toggled the box, so it gives the
						// new state.
						mCheckedChangeListener.onCheckedChange(entity, ((CheckBox) v).isChecked());
					}
				}
			});
		} else {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_contact, null);
			}
			photo = (ImageView) convertView.findViewById(R.id.contact_item_img);
			((TextView) convertView.findViewById(R.id.contact_item_name)).setText(entity.getName());
			convertView.findViewById(R.id.contact_item_isfriend).setVisibility(
					entity.isFriend() ? View.VISIBLE : View.GONE);
		}
		String uri = entity.getContactUri();
		// A missing URI is passed as a null Uri.
		Et.Contact.loadPhoto(photo, uri == null ? null : Uri.parse(uri), -1, false);
		return convertView;
	}
}
