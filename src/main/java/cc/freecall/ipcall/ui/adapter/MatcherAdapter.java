/*
 * Lists the contacts that match what the user types and highlights the matched part of each name
 * and number. The constructor attaches a TextWatcher to the input view, so every edit runs
 * handleDigitInputChange. That method replaces showList with the Et.Contact.matcher results and
 * mirrors it into the static mMatcherList for other screens. An optional OnViewChangeListener is
 * told before matching, after matching, or when the input is cleared.
 */
package cc.freecall.ipcall.ui.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cc.freecall.ipcall.R;
import cc.freecall.ipcall.util.Strings;

import java.util.ArrayList;
import java.util.List;

import net.ot24.et.Et;
import net.ot24.et.contact.ContactEntity;

public class MatcherAdapter extends BaseAdapter{
	/**
	 * 最近一次匹配的结果（拨号界面按点击位置取联系人）
	 */
	public static List<ContactEntity> mMatcherList = null;
	List<ContactEntity> showList = null;
	Context context = null;
	LayoutInflater inflater = null;
	private ForegroundColorSpan highlightSpan;
	ListView mListView;
	String mInput = "";
	OnViewChangeListener mOnViewChangeListener;
	
	/**
	 * 跟随 input 的输入，用 Et.Contact 匹配联系人，结果显示在 listView
	 */
	public MatcherAdapter(Context context, List<ContactEntity> list, TextView input, ListView listView){
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.showList = list;
		// Keeps the static copy in step with showList; handleDigitInputChange updates both on each
		// edit.
		mMatcherList = list;
		mListView = listView;
		highlightSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.light_blue));
		input.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, including deletions down to an empty field.
				handleDigitInputChange(s.toString());
			}
		});
	}

	public interface OnViewChangeListener {
		/** 输入不为空，匹配之前 */
		void onEditViewNoEmpty();

		/** 输入被清空 */
		void onEditTextIsEmpty();

		/** 匹配结果已更新 */
		void onEditViewChange();
	}

	public void setonViewChangeListener(OnViewChangeListener listener) {
		mOnViewChangeListener = listener;
	}

	public List<ContactEntity> getMatcherList() {
		return showList;
	}

	public List<ContactEntity> getMatchList() {
		return showList;
	}

	/**
	 * 输入为空时清空结果，否则重新匹配并回到列表顶部
	 */
	public void handleDigitInputChange(String input) {
		// Stored before matching so that getView highlights against the same text.
		mInput = input;
		if (Strings.isEmpty(input)) {
			showList = new ArrayList<ContactEntity>();
			mMatcherList = showList;
			notifyDataSetChanged();
			if (mOnViewChangeListener != null) {
				mOnViewChangeListener.onEditTextIsEmpty();
			}
			return;
		}
		// The listener hears onEditViewNoEmpty before the list changes and onEditViewChange after
		// the list has been refreshed.
		if (mOnViewChangeListener != null) {
			mOnViewChangeListener.onEditViewNoEmpty();
		}
		showList = Et.Contact.matcher(input);
		mMatcherList = showList;
		notifyDataSetChanged();
		// Scrolls back to the top after each new match.
		mListView.setSelection(0);
		if (mOnViewChangeListener != null) {
			mOnViewChangeListener.onEditViewChange();
		}
	}

	@Override
	public int getCount() {
		return showList == null ? 0 : showList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns no item and an id of 0, so callers take contacts by position from getMatcherList
		// or mMatcherList.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.contacts_item_layout,null);
			viewHolder = new ViewHolder();
			viewHolder.phone = (TextView) convertView.findViewById(R.id.phone);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ContactEntity contact = showList.get(position);
		String phones = contact.getPhone();
		// nameMatch yields a start and end pair or null; null becomes 0,0, and the name is then
		// shown without highlighting.
		int[] nameMatch = contact.nameMatch(mInput);
		int nameStart = nameMatch == null ? 0 : nameMatch[0];
		int nameEnd = nameMatch == null ? 0 : nameMatch[1];
		
		// 号码中与输入相同的一段高亮，没有时不高亮
		int phoneStart = Math.max(phones.indexOf(mInput), 0);
		// For example, the number 13800138000 with input 0013 gives start 4 and end 8; a match at
		// index 0 is still highlighted because its end is the input length.
		int phoneEnd = phones.indexOf(mInput) < 0 ? 0 : phoneStart + mInput.length();
		SpannableString nameSp = new SpannableString(contact.getName());  
		nameSp.setSpan(highlightSpan, nameStart, nameEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 0,0 means no match, so plain text is set.
		if(nameStart == 0 && nameEnd ==0){
			viewHolder.name.setText(contact.getName());
		}else{
			viewHolder.name.setText(nameSp);
		}
		
		SpannableString phoneSp = new SpannableString(phones);  
		phoneSp.setSpan(highlightSpan, phoneStart, phoneEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		if(phoneStart == 0 && phoneEnd ==0){
			viewHolder.phone.setText(phones);
		}else{
			viewHolder.phone.setText(phoneSp);
		}
		
		return convertView;
	}
	
	/**
	 * Caches the two row views so that recycled rows skip findViewById.
	 */
	private class ViewHolder{
		TextView name,phone;
	}

}
