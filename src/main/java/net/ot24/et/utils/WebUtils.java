/*
 * Opens a URL in a browser from any Context, trying the stock browser, then any viewer, then
 * showing a toast.
 */
package net.ot24.et.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public final class WebUtils {
	WebUtils() {
		    
	}
	    
	public static void open(Context ctx, String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// If the stock browser component is absent, the exception leads to a plain VIEW intent
			// that the system resolves; NEW_TASK lets a non-Activity context start it.
			intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(intent);
		} catch (Exception ex) {
            		try {
	            		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	            		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    			ctx.startActivity(intent);
            		} catch (Exception e) {
            			Toast.makeText(ctx, Runtimes.getContext().getString(EtR.getStringId("web_browser")), Toast.LENGTH_SHORT).show();
            		}
                		
            	}
        }
}
