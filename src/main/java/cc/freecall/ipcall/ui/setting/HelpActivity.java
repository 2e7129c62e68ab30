/*
 * Shows a help screen as an expandable list of questions, each opening to one answer, both read
 * from a JSON array in the raw help_txt resource. onCreate calls initView, which parses that
 * resource into the parallel group and child lists and builds the adapter, before the list view is
 * looked up and given that adapter, so the parse must run first or a null adapter would be set.
 * The inner adapter reads both lists by the same index, and the expand listener keeps one group
 * open at a time. Group rows slide in with timing that depends on whether the window has gained
 * focus yet.
 */
package cc.freecall.ipcall.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.freecall.ipcall.R;
import cc.freecall.ipcall.util.PixelUtil;
import cc.freecall.ipcall.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpActivity extends Activity {
	private ExpandableListView mExpandableListView;
	private ContactsInfoAdapter mAdapter;
	
	/**
	 * Question titles; index i pairs with index i in child, both filled in array order by
	 * initHelpView.
	 */
	private List<String> group;
	private List<String> child;
	
	/**
	 * for animation
	 */
	private int maxAnimation = -1;
	/**
	 * True until the first window focus change; while true every group view animates with a
	 * staggered duration.
	 */
	private boolean isAnimation = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help_activity);
		
		initView();
		
		mExpandableListView=(ExpandableListView)findViewById(R.id.help_expandableListView);
		mExpandableListView.setAdapter(mAdapter);
		mExpandableListView.setOnGroupExpandListener(
            new ExpandableListView.OnGroupExpandListener() {
                public void onGroupExpand(int groupPosition) {
                	// keep only one group expanded at a time
                	for (int i = 0; i < mAdapter.getGroupCount(); i ++) {
                		if (groupPosition != i) {
                			mExpandableListView.collapseGroup(i);
                		}
                	}
	            }
            });
	}
	
	void initView() {
		initHelpView();
		backHandle();
	}
	
	void backHandle() {
		Button back = (Button) findViewById(R.id.help_back);
		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * 获取型号
	 */
	public static final String getPhoneModel() {
		return Build.MODEL;
	}
	
	private void initHelpView() {
		String help = new ResourceUtils(this).getStringFromRawResource(R.raw.help_txt);
		
		group = new ArrayList<String>();
		child = new ArrayList<String>();
		
		// Each element must be an object with string fields title and answer; getString throws if
		// either is missing, and pairs added before the failing element stay in the lists.
		try {
			JSONArray jarray = new JSONArray(help);
			int i;
			for (i = 0; i < jarray.length(); i ++) {
				JSONObject jo = jarray.getJSONObject(i);
				
				String title = jo.getString("title");
				String answer = jo.getString("answer");
				group.add(title);
				child.add(answer);
			}			
		} catch (JSONException e) {
			System.out.println("help.txt JSONException");
			e.printStackTrace();
		}
		
		// Built after the lists are filled, since the adapter reads them directly.
		mAdapter = new ContactsInfoAdapter(this);
		
	}

	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Ends the staggered opening animation; from here a row animates only when its position
		// passes maxAnimation.
		isAnimation = false;
	}
  
	/**
	 * Adapter over the activity's group and child lists, where every group has exactly one child
	 * holding its answer.
	 */
	class ContactsInfoAdapter extends BaseExpandableListAdapter {
		final LayoutInflater inflater;
		
		public ContactsInfoAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public Object getChild(int groupPosition, int childPosition) {
			// childPosition is ignored because a group's only child is the answer at the same
			// index.
			return child.get(groupPosition);
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public int getChildrenCount(int groupPosition) {
			 return 1;
		}

		public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {			
			String answers = child.get(groupPosition);

			TextView text = new TextView(HelpActivity.this);
			// Even and odd groups alternate backgrounds, matching the group row above each answer.
			if (groupPosition % 2 == 0) {
				text.setBackgroundResource(R.drawable.support_card_bk);
			}
			else {
				text.setBackgroundResource(R.drawable.msg_bg);
			}
			text.setTextSize(16);
	        text.setTextColor(getResources().getColor(R.color.dark_black));
	        text.setPadding(25, 0, 15, 10);
			
			text.setText(answers);
			return text;
		}

		public Object getGroup(int groupPosition) {
			return group.get(groupPosition) ;
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public int getGroupCount() {
			return group.size();
		}

		public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
				ViewGroup parent) {			
			String titles = group.get(groupPosition);
			TextView text = new TextView(HelpActivity.this);

			// The whole activity layout takes the background of the row built most recently, so it
			// follows the parity of the last group view created.
			RelativeLayout mHelp = (RelativeLayout)findViewById(R.id.help_activity_layout);
			if (groupPosition % 2 == 0) {
				text.setBackgroundResource(R.drawable.support_card_bk);
				mHelp.setBackgroundResource(R.drawable.support_card_bk);
			}
			else {
				text.setBackgroundResource(R.drawable.msg_bg);
				mHelp.setBackgroundResource(R.drawable.msg_bg);
			}
			
			// Fixed 60dp row height converted to pixels for the screen's density.
			int height = PixelUtil.dip2px(HelpActivity.this, 60.0F);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, height);
			text.setLayoutParams(lp);
			text.setPadding(20, 0, 10, 0);
			text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			text.setText(titles);
			text.setTextSize(18);
	        text.setTextColor(getResources().getColor(R.color.black));	        
	        
	        // animation
	        if (groupPosition > maxAnimation || isAnimation) {
	            // Before focus, duration grows with position: group 0 gets 300 ms and group 4 gets
	            // 700 ms, so rows arrive one after another.
	            int durationTime = groupPosition * 100 + 300;
	            // After focus, a row animates only when its position exceeds every one animated so
	            // far, at a flat 500 ms, and raises maxAnimation to it; after group 7 is shown,
	            // showing group 5 again does not animate.
	            if (!isAnimation) {
	            	durationTime = 500;
	            	maxAnimation = groupPosition;
	            }

	            Animation shake = AnimationUtils.loadAnimation(HelpActivity.this, R.anim.extandble_in);
	            shake.setDuration(durationTime);
	            text.startAnimation(shake);
	        }
	        				
			return text;
		}
		
		public boolean hasStableIds() {
			return false;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
}
