/*
 * Shows the device call log as an expandable list, one group per phone number, filtered by a
 * call-type mode, and lets the user redial or delete entries. initCallLogs runs the call log query
 * on a single background thread, groups the rows by number into mCallLogMap and filters and sorts
 * them into mGroup. It then swaps both fields on the UI thread and calls notifyDataSetChanged.
 * getGroupView draws each number's summary row, and getChildView draws up to three of its calls
 * plus an optional button that opens the full history in a dialog. Every delete path removes rows
 * through the ContentResolver and then calls initCallLogs again, so the list is always rebuilt
 * from the provider rather than edited in place.
 */
package cc.freecall.ipcall.ui.adapter;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.Cursor;
import android.provider.CallLog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cc.freecall.ipcall.R;
import cc.freecall.ipcall.application.AppPreference;
import cc.freecall.ipcall.record.CallItem;
import cc.freecall.ipcall.record.CallLogs;
import cc.freecall.ipcall.ui.call.CallScreenActivity;
import cc.freecall.ipcall.ui.call.DialActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.ot24.et.Et;
import net.ot24.et.etinterface.EtLog;
import net.ot24.et.etinterface.EtQDialog;
import net.ot24.et.ui.dialog.MyDialog;
import net.ot24.et.utils.D;
import cc.freecall.ipcall.util.Exceptions;
import net.ot24.et.utils.Runtimes;
import cc.freecall.ipcall.util.Strings;

public class CallLogsAdapter extends BaseExpandableListAdapter {
	private Context mContext;

	private LayoutInflater inflater;
	private Resources resources;
	/**
	 * Groups currently shown, newest first; replaced as a whole on the UI thread after each
	 * reload, and empty until the first background query finishes.
	 */
	List<CallLogs> mGroup;
	/**
	 * Position of the one group expanded by a tap, or -1 when none is; the click listener uses it
	 * so that only one group stays open at a time.
	 */
	private int lastgroupPosition = -1;
	/**
	 * Looked up from the activity's layout by id; the expand, collapse and selection calls in the
	 * click listener go through it.
	 */
	private ExpandableListView mCallLogsList = null;

	/**
	 * The filter values 1, 2 and 3 are compared directly with CallLog.Calls TYPE values in
	 * handlerCallLogsByType, so they must keep matching INCOMING_TYPE, OUTGOING_TYPE and
	 * MISSED_TYPE.
	 */
	static final int CALL_LOG_SHOW_ALL = 0;// 所有通话记录
	static final int CALL_LOG_SHOW_INCALL = 1;// 接通电话（接到电话）
	static final int CALL_LOG_SHOW_OUTCALL = 2;// 呼出电话
	static final int CALL_LOG_SHOW_MISS = 3;// 未接来电
	
	/**
	 * Unfiltered groups keyed by phone number, as built by the last query.
	 */
	HashMap<String, CallLogs> mCallLogMap = null;
	
	private Activity mActivity;
	private int mCallType = 0;
	
	/**
	 * The activity must be a DialActivity, because the listeners and the reload callback cast
	 * mActivity to it. The constructor starts the first asynchronous load, so the adapter reports
	 * zero groups until that load posts its result.
	 */
	public CallLogsAdapter(Activity context, int mCallType) {
		this.mContext = context.getApplicationContext();
		inflater = LayoutInflater.from(mContext);
		mActivity = context;
		resources = context.getResources();
		mGroup = new ArrayList<CallLogs>();
		mCallLogMap = new HashMap<String, CallLogs>();
		this.mCallType = mCallType;
		mCallLogsList = (ExpandableListView) context
				.findViewById(R.id.dialer_call_logs_listView);
		initCallLogs();
	}
	
	public boolean isEmptyCallLogs(){
		return mGroup == null || mGroup.isEmpty();
	}
	
	

	public int getmCallType() {
		return mCallType;
	}

	public void setmCallType(int mCallType) {
		this.mCallType = mCallType;
	}

	/**
	 * Returns null when no groups are loaded yet; otherwise the most recent group, since mGroup is
	 * kept sorted newest first.
	 */
	public CallLogs getmGroupFirst(){
		CallLogs firstLog = null;
		if(mGroup != null && mGroup.size() > 0){
			firstLog = mGroup.get(0);
		}
		
		return firstLog;
	}
	
	
	
	/**
	 * 根据通话记录类型进行筛选
	 */
	public List<CallLogs> handlerCallLogsByType(
			final HashMap<String, CallLogs> callLogMap, final int callType) {
		
		// For the ALL mode the map's own CallLogs objects are returned; for the other modes each
		// group is rebuilt as a copy holding only the matching calls, so the unfiltered map stays
		// untouched.
		Set<Map.Entry<String, CallLogs>> set = callLogMap.entrySet();
		Iterator<Map.Entry<String, CallLogs>> it = set.iterator();
		List groups=new ArrayList<CallLogs>();
		while (it.hasNext()) {
			Map.Entry<String, CallLogs> entry = it.next();
			if (callType == CALL_LOG_SHOW_ALL) {
				groups.add(entry.getValue());
			}else{
				CallLogs logs = entry.getValue();
				ArrayList<CallItem> list = logs.getPhoneList();
				ArrayList<CallItem> copyList = new ArrayList<CallItem>();
				ArrayList<CallItem> removeList = new ArrayList<CallItem>();
				// Every item is copied first and the non-matching ones are removed afterwards with
				// removeAll. For example, with mode 3 (missed), a number with calls of types 1, 3
				// and 3 keeps only its two missed calls.
				for (int i = 0;i < list.size(); i++) {
					CallItem item = list.get(i);
					copyList.add(item);
					if (item.getCallTpye() != callType) {
						removeList.add(item);
					}
				}
				CallLogs copyLogs = new CallLogs();
				copyLogs.setName(logs.getName());
				copyLogs.setPhone(logs.getPhone());
				copyList.removeAll(removeList);
				copyLogs.setPhoneList(copyList);
				// Numbers left with no call of the chosen type are dropped, so every group in the
				// result has a non-empty phone list, which the comparator and getGroupView rely
				// on.
				if (copyList.size() > 0) {
					groups.add(copyLogs);
				}
			}
		}
		SortComparator comparator = new SortComparator();
		Collections.sort(groups, comparator);
		return groups;
	}

	/**
	 * 排序
	 */
	static class SortComparator implements Comparator<Object> {

		/**
		 * Orders groups by the date of each group's first call, later dates first; a.after(b)
		 * gives -1, a.before(b) gives 1 and equal dates give 0. It throws if a group's phone list
		 * is empty.
		 */
		public int compare(Object lhs, Object rhs) {
			CallLogs left = (CallLogs)lhs;
			CallLogs right = (CallLogs)rhs;
			return left.getPhoneList().get(0).getDate()
					.after(right.getPhoneList().get(0).getDate()) ? -1 : left.getPhoneList().get(0).getDate()
					.before(right.getPhoneList().get(0).getDate()) ? 1 : 0;
		}
	}

	public Object getChild(int groupPosition, int childPosition) {
		return mGroup.get(groupPosition).getPhoneList().get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Each group has exactly one child row, a container that getChildView fills with up to three
	 * calls and the optional full-history button.
	 */
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	private OnClickListener grouplayoutclickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Both tags are set in getGroupView on each bind: the call_log_name key holds the
			// group position and the call_log_count key holds whether that group was expanded when
			// drawn.
			int groupPosition = (Integer) v.getTag(R.id.call_log_name);
			boolean isExpanded = (Boolean) v.getTag(R.id.call_log_count);
			// Collapses the previously opened group before acting, which gives accordion
			// behaviour: tapping group 4 while group 2 is open closes 2 and opens 4.
			if (lastgroupPosition != -1) {
				mCallLogsList.collapseGroup(lastgroupPosition);
			}
			
			((DialActivity) mActivity).hideDialPad();
			
			if (!isExpanded) {
				mCallLogsList.expandGroup(groupPosition);
				lastgroupPosition = groupPosition;
			} else {
				mCallLogsList.collapseGroup(groupPosition);
				lastgroupPosition = -1;
			}
			// When the tapped group sits at the second-to-last item of the list, it selects a
			// child in that group so the list scrolls toward the newly shown rows.
			if (groupPosition == mCallLogsList.getCount() - 2) {
				int bottom = mCallLogsList.getSelectedItemPosition();
				mCallLogsList.setSelectedChild(groupPosition, bottom, true);
			}
		}
	};
	
	private OnLongClickListener groupLayoutLongclickListener = new OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			int groupPosition = (Integer) v.getTag(R.id.call_log_name);
			confirmDeleteGroupCallLog(groupPosition);
			return true;
		}
	};

	private OnClickListener callLayoutclickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The call area's plain tag holds the group position set in getGroupView.
			int groupPosition = (Integer) v.getTag();
			String phone = mGroup.get(groupPosition).getPhone();
			String name = mGroup.get(groupPosition).getName();
			String myNum = AppPreference.getMyNum();

			// Dialling is refused for the user's own number and for numbers shorter than 8
			// characters; for example, "1234567" shows the calling_number_error toast instead of
			// starting a call.
			if (Strings.equals(phone, myNum)) {
				Toast.makeText(mContext,
						mContext.getString(R.string.calling_number_error1),
						Toast.LENGTH_SHORT).show();
			} else if (!Strings.isEmpty(phone) && phone.length() >= 8) {
				CallScreenActivity.start(mActivity, name, phone, 0);
			} else {
				Toast.makeText(
						mActivity.getApplicationContext(),
						mActivity.getResources().getString(
								R.string.calling_number_error),
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * View holder stored as the group row's tag so that recycled rows skip the findViewById
	 * lookups.
	 */
	class GroupView {

		RelativeLayout layout;
		LinearLayout callImageLayout;
		ImageView typeImageView;
		TextView nameTextView;
		TextView countTextView;
		TextView dateTextView;
		TextView phoneTextView;
		View divier2;
		View divier1;
		int groupPosition;
	}

	class ChildrenView {
		LinearLayout layout;
	}

	public View getChildView(final int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// A new child layout is inflated on every call and convertView is ignored, so no stale
		// rows from another group can remain in the container.
		convertView = inflater.inflate(R.layout.view_call_log_children_layout,
				null);
		ChildrenView child = new ChildrenView();
		child.layout = (LinearLayout) convertView
				.findViewById(R.id.children_layout);
		List<CallItem> phoneList = mGroup.get(groupPosition).getPhoneList();
		int height = (int) resources.getDimension(R.dimen.call_log_item_height);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, height, 1);
		// Shows at most the first three calls of the group, each followed by a divider.
		for (int i = 0; i < phoneList.size() && i < 3; i++) {
			CallItem item = phoneList.get(i);
			child.layout.addView(getCallChildView(item));
			View divider = new View(mContext);
			divider.setBackgroundResource(R.drawable.call_log_item_divider);
			LinearLayout.LayoutParams dividViewLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			dividViewLayoutParams.setMargins(15, 0, 15, 0);
			divider.setLayoutParams(dividViewLayoutParams);
			// The divider after the third row is skipped unless that row is also the last one.
			// With 3 calls all three dividers appear; with 5 calls the third is skipped because
			// the block below adds its own divider before the button.
			if (i != 2 || i == phoneList.size() - 1) {
				child.layout.addView(divider);
			}
		}

		// Groups with more than three calls get a button that lists every call of the group in a
		// dialog.
		if (phoneList.size() > 3) {
			TextView allTextView = new TextView(mContext);
			allTextView.setClickable(true);
			allTextView.setBackgroundResource(R.drawable.call_log_item_chilid_b);
			allTextView.setText("全部通话记录");
			allTextView.setLayoutParams(layoutParams);
			allTextView.setTextSize(16);
			allTextView.setTextColor(getColorStateList(R.color.s_contact_text));
			allTextView.setGravity(Gravity.CENTER);
			allTextView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The dialog rows are built from the group's position when clicked, so they
					// reflect mGroup at that moment.
					final List<? extends Map<String, Object>> data = getData(groupPosition);
					final ListView listView = new ListView(mContext);
					listView.setFadingEdgeLength(0);
					int height = mActivity.getWindowManager().getDefaultDisplay().getHeight();
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, height * 2 / 3);
					// The list height is capped at two thirds of the screen height only when there
					// are more than 6 rows; shorter lists wrap their content.
					if (data.size() > 6) {
						listView.setLayoutParams(params);
					}
					listView.setDivider(mActivity.getResources().getDrawable(
							R.drawable.horizontal_line));
					listView.setScrollBarStyle(ListView.SCROLLBARS_INSIDE_OVERLAY);
					// The "img", "time" and "duration" keys must match the ones getData puts into
					// each map, in the same order as the target view ids.
					SimpleAdapter adapter = new SimpleAdapter(mContext, data,
							R.layout.item_call_log_dialog, new String[] { "img",
									"time", "duration" }, new int[] {
									R.id.call_dialog_calltype_img,
									R.id.call_dialog_calltime_tv,
									R.id.call_dialog_calldraation_tv });
					listView.setAdapter(adapter);
					final EtQDialog.EtDialog alertDialog = createListDialog(listView);
					alertDialog.show();
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long rowId) {
									// Tapping a row in the dialog asks to delete that call by its
									// provider id and passes the dialog along so it can be closed
									// after deletion.
									Long id = (Long) data.get(position).get("id");
									confirmDeleteChildCallLog(id, alertDialog);
								}
							});
				}
			});

			View divider = new View(mContext);
			divider.setBackgroundResource(R.drawable.call_log_item_divider);
			LinearLayout.LayoutParams dividViewLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			dividViewLayoutParams.setMargins(15, 0, 15, 0);
			divider.setLayoutParams(dividViewLayoutParams);
			child.layout.addView(divider);

			child.layout.addView(allTextView);

			divider = new View(mContext);
			divider.setBackgroundResource(R.drawable.horizontal_line);
			child.layout.addView(divider);
		}
		return convertView;
	}

	/**
	 * Builds one call row for the expanded group. The row shows the call time, a type icon and a
	 * duration; tapping it asks to delete that single call.
	 */
	private View getCallChildView(CallItem item) {
		LinearLayout newLayout = (LinearLayout) inflater.inflate(R.layout.item_calllog, null);
		TextView dateTextView = (TextView) newLayout.findViewById(R.id.calllog_item_date);
		TextView durtationTextView = (TextView) newLayout.findViewById(R.id.calllog_item_durtation);
		ImageView typeImageView = (ImageView) newLayout.findViewById(R.id.calllog_item_img);

		Date date = item.getDate();
		final long id = item.getId();
		long durtation = item.getDuration();
		int type = item.getCallTpye();
		String time = getTime(date);
		String strDurtation = getDurdation(durtation);
		dateTextView.setText(time);
		switch (type) {
		case CallLog.Calls.INCOMING_TYPE:
			typeImageView.setImageDrawable(resources
					.getDrawable(R.drawable.call_log_incall_gray));
			durtationTextView.setText("通话时长： " + strDurtation);
			break;
		case CallLog.Calls.OUTGOING_TYPE:
			typeImageView.setImageDrawable(resources
					.getDrawable(R.drawable.call_log_outcall_gray));
			durtationTextView.setText("通话时长： " + strDurtation);
			// A duration of -1 on an outgoing call replaces the duration text with the
			// calling_in_sqt string.
			if (durtation == -1) {
				durtationTextView.setText(R.string.calling_in_sqt);
			}
			break;
		case CallLog.Calls.MISSED_TYPE:
			typeImageView.setImageDrawable(resources
					.getDrawable(R.drawable.call_log_miss_red));
			// Missed calls label their duration as ringing time rather than talk time.
			durtationTextView.setText("响铃： " + strDurtation);
			break;
		default:
			typeImageView.setImageDrawable(resources
					.getDrawable(R.drawable.call_log_incall_gray));
			durtationTextView.setText("通话时长： " + strDurtation);
			break;
		}
		// Only the row container is clickable, so taps on the texts reach the row's delete
		// listener.
		dateTextView.setClickable(false);
		durtationTextView.setClickable(false);

		newLayout.setClickable(true);
		newLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				confirmDeleteChildCallLog(id);
			}
		});
		return newLayout;
	}

	/**
	 * Wraps the given view in an info dialog whose only button is labelled with R.string.close.
	 */
	private net.ot24.et.etinterface.EtQDialog.EtDialog createListDialog(
			View view) {
		MyDialog dialog = new MyDialog(mActivity);
		dialog.setTitle(R.string.dial_clear_title).setOkButtomText(
				mActivity.getResources().getString(R.string.close));

		return dialog.createInfoDialog(view);
	}

	/**
	 * Turns every call of the group into a map for the SimpleAdapter in the full-history dialog.
	 * Each map carries an icon resource, a labelled time, a duration text and the call's provider
	 * id, which the item click uses for deletion.
	 */
	protected List<? extends Map<String, Object>> getData(int groupPosition) {
		List<CallItem> phoneList = mGroup.get(groupPosition).getPhoneList();
		ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (CallItem item : phoneList) {
			Map map = new HashMap();
			int type = item.getCallTpye();
			Date date = item.getDate();
			Long id = item.getId();
			String time = getTime(date);
			long durtation = item.getDuration();
			String strDurtation = getDurdation(durtation);
			switch (type) {
			case CallLog.Calls.INCOMING_TYPE:
				map.put("img", R.drawable.call_log_incall_gray);
				map.put("time", "通话:" + time);
				map.put("duration", strDurtation);
				map.put("id", id);
				break;
			case CallLog.Calls.OUTGOING_TYPE:
				map.put("img", R.drawable.call_log_outcall_gray);
				map.put("time", "通话:" + time);
				// Same -1 duration case as in getCallChildView, shown here with a fixed text.
				if (durtation == -1) {
					strDurtation = "省钱通拨号";
				}
				map.put("duration", strDurtation);
				map.put("id", id);
				break;
			case CallLog.Calls.MISSED_TYPE:
				map.put("img", R.drawable.call_log_miss_red);
				map.put("time", "响铃:" + time);
				map.put("duration", strDurtation);
				map.put("id", id);
				break;
			default:
				map.put("img", R.drawable.call_log_incall_gray);
				map.put("time", time);
				map.put("duration", strDurtation);
				map.put("id", id);
			}
			list.add(map);
		}

		return list;
	}

	/**
	 * Formats seconds as minutes and seconds and leaves out zero parts: 125 gives "2分5秒", 120
	 * gives "2分" and 45 gives "45秒". Only exactly 0 gives "0秒".
	 */
	private String getDurdation(long durtation) {
		String info = "";
		if (durtation == 0) {
			info = "0秒";
		} else {
			long min = durtation / 60;
			long second = durtation % 60;
			if (min != 0) {
				info = min + "分";
			}
			if (second != 0) {
				info = info + second + "秒";
			}
		}
		return info;
	}

	public Object getGroup(int groupPosition) {
		return mGroup.get(groupPosition);
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public int getGroupCount() {
		return mGroup.size();
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupView group = null;
		// A new row is inflated only when there is nothing to recycle; otherwise the holder from
		// the tag is reused and its position updated.
		if (convertView == null) {
			group = new GroupView();
			convertView = inflater.inflate(
					R.layout.view_call_log_group_layout, null);
			group.layout = (RelativeLayout) convertView
					.findViewById(R.id.call_log_right_layout);
			group.callImageLayout = (LinearLayout) convertView
					.findViewById(R.id.call_log_call_layout);
			group.typeImageView = (ImageView) convertView
					.findViewById(R.id.call_log_type_img);
			group.nameTextView = (TextView) convertView
					.findViewById(R.id.call_log_name);
			group.countTextView = (TextView) convertView
					.findViewById(R.id.call_log_count);
			group.dateTextView = (TextView) convertView
					.findViewById(R.id.call_log_date);
			group.phoneTextView = (TextView) convertView
					.findViewById(R.id.call_log_phone);
			group.divier2 = convertView
					.findViewById(R.id.call_log_divier2);
			group.divier1 = convertView
					.findViewById(R.id.call_log_divier1);
			group.groupPosition = groupPosition;
			convertView.setTag(group);
		} else {
			group = (GroupView) convertView.getTag();
			group.groupPosition = groupPosition;
		}

		// The bounds check lets a recycled view be returned unchanged when the position is beyond
		// the current list.
		if (groupPosition < mGroup.size()) {
			String name = mGroup.get(groupPosition).getName();
			String phone = mGroup.get(groupPosition).getPhone();
			int count = mGroup.get(groupPosition).getPhoneList().size();
			// The icon and date come from the group's first call, the same call the sort uses, so
			// the row shows its newest call.
			int type = mGroup.get(groupPosition).getPhoneList().get(0)
					.getCallTpye();
			Date date = mGroup.get(groupPosition).getPhoneList().get(0)
					.getDate();
			String time = getSimpleTime(date);
			group.dateTextView.setText(time);
			switch (type) {
			case CallLog.Calls.INCOMING_TYPE:
				group.typeImageView.setImageDrawable(resources
						.getDrawable(R.drawable.call_log_incall));
				group.nameTextView
						.setTextColor(getColorStateList(R.color.s_contact_text));
				break;
			case CallLog.Calls.OUTGOING_TYPE:
				group.typeImageView.setImageDrawable(resources
						.getDrawable(R.drawable.call_log_outcall));
				group.nameTextView
						.setTextColor(getColorStateList(R.color.s_contact_text));
				break;
			case CallLog.Calls.MISSED_TYPE:
				group.typeImageView.setImageDrawable(resources
						.getDrawable(R.drawable.call_log_miss_call));
				group.nameTextView.setTextColor(resources
						.getColor(R.color.red));
				break;
			}
			if (name == null || name.length() == 0) {
				if (phone != null) {
					// Numbers that start with "-" or are empty are shown as unknown; a
					// comma-separated number is shown as a group call under the group_call_title
					// string.
					if (phone.startsWith("-") || phone.length() < 1) {

						group.nameTextView.setText("未知号码");
					} else {
						
						D.i("groip  =="+ phone.contains(","));
						if(phone.contains(",")){
							group.nameTextView.setText(R.string.group_call_title);
						}else{
							group.nameTextView.setText(phone);
						}
					}
				}
			} else {
				group.nameTextView.setText(name);
			}
			if (isExpanded) {
				group.divier1.setVisibility(View.GONE);
				group.divier2.setVisibility(View.GONE);
			} else {
				group.divier1.setVisibility(View.VISIBLE);
				group.divier2.setVisibility(View.VISIBLE);
			}
			// The count suffix appears only for numbers with more than one call, for example
			// "(3)".
			if (count > 1) {
				group.countTextView.setText("(" + count + ")");
			} else {
				group.countTextView.setText("");
			}

			if (phone != null) {
				if (phone.startsWith("-") || phone.length() < 1) {
					group.phoneTextView.setText("未知号码");
				} else {
					StringBuilder  phoneTextInGroup = new StringBuilder();
					// For a comma-separated number each part is replaced by its contact name when
					// one is found, and every part is followed by a comma. For example "111,222",
					// where only 111 has the contact name "Ann", gives "Ann,222,".
					if(phone.contains(",")){
						String[] phones = phone.split(",");
						for (String substr : phones) {
							String phonename = Et.Contact.getNameByPhone(substr);
							if(Strings.notEmpty(phonename)){
								phoneTextInGroup.append(phonename+",");
							}else{
								phoneTextInGroup.append(substr+",");
							}
						}
					}else{
						phoneTextInGroup.append(phone);
					}
					
					String phonetext = phoneTextInGroup.toString();
					group.phoneTextView.setText(phonetext);
					
				}
			}

			// These tags are rewritten on every bind because rows are recycled; the shared
			// listeners read them to learn which group was tapped and whether it was expanded.
			group.layout.setTag(R.id.call_log_name, groupPosition);
			group.layout.setTag(R.id.call_log_count, isExpanded);
			group.layout.setOnClickListener(grouplayoutclickListener);
			group.layout.setOnLongClickListener(groupLayoutLongclickListener);
			group.callImageLayout.setTag(groupPosition);
			group.callImageLayout.setOnClickListener(callLayoutclickListener);

			// While expanded, the icon keeps its space (INVISIBLE) but the date is removed from
			// layout (GONE).
			if (!isExpanded) {
				group.typeImageView.setVisibility(View.VISIBLE);
				group.dateTextView.setVisibility(View.VISIBLE);
			} else {
				group.typeImageView.setVisibility(View.INVISIBLE);
				group.dateTextView.setVisibility(View.GONE);
			}

			group.layout.setClickable(true);
			group.callImageLayout.setClickable(true);
		}
		return convertView;
	}

	private ColorStateList getColorStateList(int res) {
		return mActivity.getResources().getColorStateList(res);
	}

	/**
	 * Picks a format by comparing the call time with the start of today (hour and minute set to
	 * zero), then with the same point one day earlier. A call this morning gives "今天 HH:mm", one
	 * from the previous day gives "昨天 HH:mm", and older ones give month and day with the time.
	 */
	private String getTime(Date date) {
		String time = "";
		String todySDF = "今天 HH:mm";
		String yesterDaySDF = "昨天 HH:mm";
		String otherSDF = "M月d日 HH:mm";

		Calendar dateCalendar = Calendar.getInstance();
		dateCalendar.setTime(date);

		Date now = new Date();
		Calendar targetCalendar = Calendar.getInstance();
		targetCalendar.setTime(now);
		targetCalendar.set(Calendar.HOUR_OF_DAY, 0);
		targetCalendar.set(Calendar.MINUTE, 0);
		if (dateCalendar.after(targetCalendar)) {
			SimpleDateFormat sfd = new SimpleDateFormat(todySDF);
			time = sfd.format(date);
		} else {
			targetCalendar.add(Calendar.DATE, -1);
			if (dateCalendar.after(targetCalendar)) {
				SimpleDateFormat sfd = new SimpleDateFormat(yesterDaySDF);
				time = sfd.format(date);
			} else {
				SimpleDateFormat sfd = new SimpleDateFormat(otherSDF);
				time = sfd.format(date);
			}
		}
		return time;
	}

	/**
	 * Uses the same day boundaries as getTime but shorter forms for the group row: the time alone
	 * for today, a fixed word for yesterday, and "M/d" otherwise.
	 */
	private String getSimpleTime(Date date) {
		String simpleTime = "";
		String todySimpleSDF = "HH:mm";
		String yesterDaySimpleSDF = "昨天";
		String otherSimpleSDF = "M/d";

		Calendar simpleDateCalendar = Calendar.getInstance();
		simpleDateCalendar.setTime(date);

		Date now = new Date();
		Calendar targetSimpleCalendar = Calendar.getInstance();
		targetSimpleCalendar.setTime(now);
		targetSimpleCalendar.set(Calendar.HOUR_OF_DAY, 0);
		targetSimpleCalendar.set(Calendar.MINUTE, 0);
		if (simpleDateCalendar.after(targetSimpleCalendar)) {
			SimpleDateFormat simpleSfd = new SimpleDateFormat(todySimpleSDF);
			simpleTime = simpleSfd.format(date);
		} else {
			targetSimpleCalendar.add(Calendar.DATE, -1);
			if (simpleDateCalendar.after(targetSimpleCalendar)) {
				SimpleDateFormat simpleSfd = new SimpleDateFormat(
						yesterDaySimpleSDF);
				simpleTime = simpleSfd.format(date);
			} else {
				SimpleDateFormat simpleSfd = new SimpleDateFormat(
						otherSimpleSDF);
				simpleTime = simpleSfd.format(date);
			}
		}
		return simpleTime;
	}

	/**
	 * Ids are plain positions that change on every reload, so they are reported as not stable.
	 */
	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Single-thread executor created lazily, so reloads started by successive deletes run one
	 * after another instead of overlapping.
	 */
	private ExecutorService single = null;
	public void initCallLogs() {
		D.i("initCallLogs" + "  == " );
		if (single == null) {
			single = Executors.newSingleThreadExecutor();
		}
		// The open group is collapsed before the reload because positions can shift once mGroup is
		// replaced.
		if(mCallLogsList != null && lastgroupPosition != -1){
			mCallLogsList.collapseGroup(lastgroupPosition);
		}
		single.execute(new Runnable() {

			@Override
			public void run() {
				// Query and filtering run off the UI thread; only the field swap and
				// notifyDataSetChanged happen on the UI thread, so the adapter never changes its
				// data while the list is reading it.
				final HashMap<String, CallLogs> callLogMap = queryCallLogInThread();
				final List<CallLogs> groups = handlerCallLogsByType(callLogMap, mCallType);
				mActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						mCallLogMap = callLogMap;
						mGroup = groups;
						// After the data is in place, the activity is told which filter mode was
						// loaded.
						notifyDataSetChanged();
						((DialActivity) mActivity).handercallLog(mCallType);
					}
				});
			}
		});
	}
	
	
	private DialActivity.CallLogType getCallLogType(int callType){
		DialActivity.CallLogType type = DialActivity.CallLogType.CALL_LOG_SHOW_ALL;
		switch (callType) {
		case CALL_LOG_SHOW_ALL:
			type = DialActivity.CallLogType.CALL_LOG_SHOW_ALL;
			break;
		case CALL_LOG_SHOW_INCALL:
			type = DialActivity.CallLogType.CALL_LOG_SHOW_INCALL;
			break;
		case CALL_LOG_SHOW_OUTCALL:
			type = DialActivity.CallLogType.CALL_LOG_SHOW_MISS;
			break;
		case CALL_LOG_SHOW_MISS:
			type = DialActivity.CallLogType.CALL_LOG_SHOW_OUTCALL;
			break;

		default:
			break;
		}
		return type;
	}
	
	
	/**
	 * Sums incoming and outgoing talk time into eight weekly buckets, bucket 0 being the current
	 * week, and hands them to recordcallLog. It does nothing once the preference says this was
	 * already recorded. A call in week 18 when now is week 20 lands in bucket 2; a week difference
	 * outside 0 to 7, such as across a year change, is skipped.
	 */
	private void getcallLogDuration(HashMap<String, CallLogs> callLogMap){
		if (AppPreference.isCallLogRecord()) {
			return;
		}
		long[] incalldurations = new long[8];
		long[] outcalldurations = new long[8];
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		int week0 = cal.get(Calendar.WEEK_OF_YEAR);
		for (CallLogs log : callLogMap.values()) {
			
			for (CallItem item : log.getPhoneList()) {
				cal.setTime(item.getDate());
				int calllogweek = cal.get(Calendar.WEEK_OF_YEAR);
				int week = week0 - calllogweek;
				if(week < 8 && week >= 0){
					if (item.getCallTpye() == CallLog.Calls.INCOMING_TYPE) {
						incalldurations[week] += item.getDuration();
					}else if (item.getCallTpye() == CallLog.Calls.OUTGOING_TYPE) {
						outcalldurations[week] += item.getDuration();
					}
				}
			}
		}
		recordcallLog(incalldurations, outcalldurations);
	}
	
	
	/**
	 * Logs each week's totals multiplied by 1000, turning the provider's seconds into
	 * milliseconds. It then sets the preference so later loads skip the whole computation.
	 */
	private void recordcallLog(long[] intdata, long[] outdata){
		for (int i = 0 ; i<intdata.length && i< outdata.length ;i++){
			Et.Log.log(EtLog.LogAction.callHistory, "in_week"+i, intdata[i]*1000);
			Et.Log.log(EtLog.LogAction.callHistory, "out_week"+i, outdata[i]*1000);
		}
		AppPreference.setCallLogRecord(true);
	}
	
	/**
	 * The deletion runs in the CancelListener, which is the button given the R.string.ok label.
	 * After deleting, it also dismisses the full-history dialog, whose rows are now out of date.
	 */
	private void confirmDeleteChildCallLog(final long id, final EtQDialog.EtDialog dialog) {
		Resources res = mActivity.getResources();
		MyDialog alertDialog = new MyDialog(
				mActivity);
		alertDialog
				.setTitle(res.getString(R.string.dial_clear_title))
				.setMessage(
						res.getString(R.string.dial_clear_selected_record))
				.setCancelButtomText(res.getString(R.string.ok))
				.setOkButtomText(res.getString(R.string.cancel));
		Et.QDialog.show(0,
				alertDialog
						.createConfirmDialog(
								new MyDialog.ConfirmListener() {

									@Override
									public void ok() {
									}

								}, new MyDialog.CancelListener() {

									@Override
									public void cancel() {
										deleteChildCallLog(id);
										dialog.dismiss();
									}
								}));
	}

	/**
	 * Same confirmation as the overload above, used from a row in the expanded group, where there
	 * is no history dialog to close.
	 */
	private void confirmDeleteChildCallLog(final long id) {
		Resources res = mActivity.getResources();
		MyDialog alertDialog = new MyDialog(
				mActivity);
		alertDialog
				.setTitle(res.getString(R.string.dial_clear_title))
				.setMessage(
						res.getString(R.string.dial_clear_selected_record))
				.setCancelButtomText(res.getString(R.string.ok))
				.setOkButtomText(res.getString(R.string.cancel));
		Et.QDialog.show(0,
				alertDialog
						.createConfirmDialog(
								new MyDialog.ConfirmListener() {

									@Override
									public void ok() {
									}
								}, new MyDialog.CancelListener() {

									@Override
									public void cancel() {
										deleteChildCallLog(id);
									}
								}));

	}

	/**
	 * Deletes one provider row by its _ID and then reloads the whole list.
	 */
	void deleteChildCallLog(final long id) {
		String where = android.provider.CallLog.Calls._ID + "=" + id;
		ContentResolver resolver = mContext.getContentResolver();
		resolver.delete(CallLog.Calls.CONTENT_URI, where, null);
		initCallLogs();
	}

	/**
	 * Builds a confirmation text that names the number and the filtered call type. A number
	 * starting with "-" or an empty one gets the unknown-number wording instead. As with the
	 * single-call dialogs, the delete runs from the listener bound to the button labelled
	 * R.string.ok.
	 */
	void confirmDeleteGroupCallLog(final int position) {
		String phone = mGroup.get(position).getPhone();
		String typeInfo = null;
		switch (mCallType) {
		case CALL_LOG_SHOW_ALL:
			typeInfo = "全部通话记录";
			break;
		case CALL_LOG_SHOW_INCALL:
			typeInfo = "已接电话";
			break;
		case CALL_LOG_SHOW_OUTCALL:
			typeInfo  = "呼出电话";
			break;
		case CALL_LOG_SHOW_MISS:
			typeInfo  = "未接来电";
			break;
		}
		
		String msg = "将删除号码:" + phone + " 的" + typeInfo + "，是否删除？";
		String phonenumber = mGroup.get(position).getPhone();
		
		if (phonenumber.startsWith("-") || Strings.isEmpty(phonenumber)) {
			msg = "将删除该未知号码的" + typeInfo + "，是否删除？";
		}
		Resources res = mActivity.getResources();
		MyDialog alertDialog = new MyDialog(
				mActivity);
		alertDialog
				.setTitle(res.getString(R.string.dial_clear_title))
				.setMessage(msg)
				.setCancelButtomText(res.getString(R.string.ok))
				.setOkButtomText(res.getString(R.string.cancel));
		Et.QDialog.show(0,
				alertDialog
						.createConfirmDialog(
								new MyDialog.ConfirmListener() {

									@Override
									public void ok() {
									}

								}, new MyDialog.CancelListener() {

									@Override
									public void cancel() {
										deleteGroupCallLog(position);
									}
								}));
	}

	/**
	 * Deletes every provider row for the group's number. Single quotes are doubled to build the
	 * SQL literal, so O'1 becomes 'O''1'. In a filtered mode only rows of that call type are
	 * removed; in ALL mode every call to or from the number goes.
	 */
	void deleteGroupCallLog(final int position) {
		String phone = mGroup.get(position).getPhone();
		String newphone = "";
		if(phone != null){
			newphone =	phone.replace("'", "''");
		}
		String where = CallLog.Calls.NUMBER + "=" + "'" + newphone+ "'";
				
		switch (mCallType) {
		case CALL_LOG_SHOW_INCALL:
			// 接通
			where += " and " + android.provider.CallLog.Calls.TYPE
					+ " = " + android.provider.CallLog.Calls.INCOMING_TYPE;
			break;
		case CALL_LOG_SHOW_OUTCALL:
			// 呼出
			where += " and " + android.provider.CallLog.Calls.TYPE
					+ " = " + android.provider.CallLog.Calls.OUTGOING_TYPE;
			break;
		case CALL_LOG_SHOW_MISS:
			// 未接来电
			where += " and " + android.provider.CallLog.Calls.TYPE
					+ " = " + android.provider.CallLog.Calls.MISSED_TYPE;
			break;
		default:
			break;
		}
		ContentResolver resolver = mContext.getContentResolver();
		resolver.delete(CallLog.Calls.CONTENT_URI, where, null);
		initCallLogs();
	}
	
	/**
	 * Reads number, cached name, type, date, duration and id from the call log, newest first
	 * through the default sort order, and groups the rows by number. The name stored for a group
	 * is the one on its first row seen, which is the newest call. Query and parsing failures are
	 * swallowed, so a failed read yields an empty or partial map.
	 */
	private HashMap<String, CallLogs> queryCallLogInThread() {
		
		HashMap<String, CallLogs> callLogMap = new HashMap<String, CallLogs>();
		ContentResolver cr = Runtimes.getContext()
				.getContentResolver();
		Cursor cursor = null;
		try {
			cursor = cr.query(
					CallLog.Calls.CONTENT_URI,
					(new String[] { CallLog.Calls.NUMBER,
							CallLog.Calls.CACHED_NAME,
							CallLog.Calls.TYPE, CallLog.Calls.DATE,
							CallLog.Calls.DURATION, CallLog.Calls._ID}), null, null,
					CallLog.Calls.DEFAULT_SORT_ORDER);
		} catch (Exception e) {
			Exceptions.ignore(e);
		}
		try {
			if (cursor != null) {
				for (int i = 0; i < cursor.getCount(); i++) {
					CallItem callItem = new CallItem();
					cursor.moveToPosition(i);
					String number = cursor.getString(0);
					String name = cursor.getString(1);

					// The date column is read as a string and parsed as epoch milliseconds.
					Date date = new Date(Long.parseLong(cursor
							.getString(3)));
					long duration = cursor.getLong(4);
					long id = cursor.getLong(5);
					CallLogs logs = callLogMap.get(number);
					if (logs == null) {
						logs = new CallLogs();
						logs.setPhone(number);
						logs.setName(name);
						callLogMap.put(number, logs);
					}
					int type = cursor.getInt(2);
					callItem.setCallTpye(type);
					callItem.setDate(date);
					callItem.setDuration(duration);
					callItem.setId(id);
					logs.putPhone(callItem);
				}
			}
		} catch (Exception e) {
			Exceptions.ignore(e);
		} finally{
			// The cursor is closed whether or not reading failed.
			if (cursor != null)
				cursor.close();
		}
		
		// The weekly duration statistics are computed from the unfiltered map on each load; after
		// the first recording they return at once.
		getcallLogDuration(callLogMap);
		return callLogMap;
	}
	
}
