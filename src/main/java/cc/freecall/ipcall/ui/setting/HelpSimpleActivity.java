/*
 * Shows the raw help_txt resource as one unparsed block in a single TextView, the same resource
 * HelpActivity parses as JSON into a list.
 */
package cc.freecall.ipcall.ui.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import cc.freecall.ipcall.R;
import cc.freecall.ipcall.util.ResourceUtils;

public class HelpSimpleActivity extends Activity {
	private TextView HelpTextView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help_simple_activity);
		
		// Runs after setContentView, since the text view is looked up from that layout.
		initHelpView();
	}
	
	private void initHelpView() {
		HelpTextView = (TextView)findViewById(R.id.help_text);
		String helpText = new ResourceUtils(this).getStringFromRawResource(R.raw.help_txt);
		HelpTextView.setText(helpText);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
}
