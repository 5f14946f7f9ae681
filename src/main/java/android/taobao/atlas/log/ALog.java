/*
 * Static wrappers around android.util.Log for error, debug, warning and verbose output; each call
 * forwards its tag, message and optional Throwable only while the class-wide enabled flag is true.
 */
package android.taobao.atlas.log;

import android.util.Log;

public class ALog {
	private static boolean enabled = true;

	public static void e(String tag,String msg){
		if(enabled){
			Log.e(tag, msg);
		}
	}
	
	public static void e(String tag,String msg,Throwable e){
		if(enabled){
			Log.e(tag, msg,e);
		}
	}
	
	public static void d(String tag,String msg){
		if(enabled){
			Log.d(tag, msg);
		}
	}

	public static void w(String tag,String msg){
		if(enabled){
			Log.w(tag, msg);
		}
	}	

	public static void v(String tag,String msg){
		if(enabled){
			Log.v(tag, msg);
		}
	}
}
