package cc.freecall.ipcall.activity;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cc.freecall.ipcall.R;

import java.util.List;

public class MatcherAdapter extends BaseAdapter{
	List<Matcher> showList = null;
	Context context = null;
	LayoutInflater inflater = null;
	private ForegroundColorSpan what;
	
	public MatcherAdapter(Context context, List<Matcher> list){
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.showList = list;
		what = new ForegroundColorSpan(context.getResources().getColor(R.color.light_blue));
	}

	@Override
	public int getCount() {
		return showList == null ? 0 : showList.size();
	}

	@Override
	public Object getItem(int position) {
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
		Matcher matcher = showList.get(position);
		List<String> list = matcher.getPhones();
		String phones = "";
		Integer phonePosition = matcher.getPhonePosition();
		if(null != phonePosition){
			phones = list.get(phonePosition);
		}else{
			for (int i = 0; i< list.size(); i++){
				phones += list.get(i);
				if(i != list.size() - 1)
					phones +=",";
			}
		}
		int nameStart = matcher.getNameStart();
		int nameEnd = matcher.getNameEnd();
		
		int phoneStart = matcher.getPhoneStart();
		int phoneEnd = matcher.getPhoneEnd();
		SpannableString nameSp = new SpannableString(matcher.getName());  
		nameSp.setSpan(what, nameStart, nameEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		if(nameStart == 0 && nameEnd ==0){
			viewHolder.name.setText(matcher.getName());
		}else{
			viewHolder.name.setText(nameSp);
		}
		
		SpannableString phoneSp = new SpannableString(phones);  
		phoneSp.setSpan(what, phoneStart, phoneEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		if(phoneStart == 0 && phoneEnd ==0){
			viewHolder.phone.setText(phones);
		}else{
			viewHolder.phone.setText(phoneSp);
		}
		
		return convertView;
	}
	
	private class ViewHolder{
		TextView name,phone;
	}

}
