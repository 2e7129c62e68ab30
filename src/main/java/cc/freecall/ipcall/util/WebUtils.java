/*
 * Opens a URI with an Android VIEW intent; if anything fails, the exception is swallowed and a
 * short toast message is shown instead.
 */
package cc.freecall.ipcall.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public final class WebUtils {
	WebUtils() {
	}
	
	public static void open(Context ctx , String uri){
		try{
			Intent viewIntent =  new  Intent("android.intent.action.VIEW",  
	                Uri.parse(uri));    
	        ctx.startActivity(viewIntent);
		}catch(Exception e){
			// startActivity throws here when no activity handles the intent.
			Exceptions.ignore(e);
			Toast.makeText(ctx, "网络地址错误", Toast.LENGTH_SHORT).show() ;
		}
	
	}
	
}
