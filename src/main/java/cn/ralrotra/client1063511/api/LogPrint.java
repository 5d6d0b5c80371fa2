/*
 * Routes debug output through one on/off switch: every method first reads the string resource
 * debugLog from the application object MyApplication.mApp and acts only when it equals "1". When
 * enabled, the log methods forward to android.util.Log with the same arguments and level, and the
 * print methods forward to System.out. When disabled, the log methods return 0 and the print
 * methods do nothing. The resource is looked up again on each call, so MyApplication.mApp must
 * already be set before the first call from anywhere.
 */
package cn.ralrotra.client1063511.api;

import android.util.Log;

import cn.ralrotra.client1063511.MyApplication;
import cn.ralrotra.client1063511.R;

public class LogPrint {
	/**
	 * When logging is on, returns what android.util.Log returns, the number of bytes written; the
	 * 0 returned when logging is off is indistinguishable from a write of zero bytes.
	 */
	public static int v(String tag,String msg)
	{
		if(MyApplication.mApp.getString(R.string.debugLog).equals("1"))
			return android.util.Log.v(tag,msg);
		else
			return 0;
	}
	
	/**
	 * Same switch as the two-argument form; the throwable's stack trace is appended by Log.v when
	 * enabled.
	 */
	public static int v(String tag,String msg,Throwable tr)
	{
		if(MyApplication.mApp.getString(R.string.debugLog).equals("1"))
			return Log.v(tag,msg,tr);
		else
			return 0;
	}
	
	public static int d(String tag,String msg)
	{
		if(MyApplication.mApp.getString(R.string.debugLog).equals("1"))
			return Log.d(tag,msg);
		else
			return 0;
	}

	public static int d(String tag,String msg,Throwable tr)
	{
		if(MyApplication.mApp.getString(R.string.debugLog).equals("1"))
			return android.util.Log.d(tag,msg,tr);
		else
			return 0;
	}
	
	public static int i(String tag,String msg)
	{
		if(MyApplication.mApp.getString(R.string.debugLog).equals("1"))
			return android.util.Log.i(tag,msg);
		else
			return 0;
	}
	
	public static int i(String tag,String msg,Throwable tr)
	{
		if(MyApplication.mApp.getString(R.string.debugLog).equals("1"))
			return android.util.Log.i(tag,msg,tr);
		else
			return 0;
	}
	
	public static int w(String tag,String msg)
	{
		if(MyApplication.mApp.getString(R.string.debugLog).equals("1"))
			return android.util.Log.w(tag,msg);
		else
			return 0;
	}
	
	public static int w(String tag,String msg,Throwable tr)
	{
		if(MyApplication.mApp.getString(R.string.debugLog).equals("1"))
			return android.util.Log.w(tag,msg,tr);
		else
			return 0;
	}
	
	/**
	 * Logs only the throwable, with no message text, at warning level.
	 */
	public static int w(String tag,Throwable tr)
	{
		if(MyApplication.mApp.getString(R.string.debugLog).equals("1"))
			return android.util.Log.w(tag,tr);
		else
			return 0;
	}
	
	public static int e(String tag,String msg)
	{
		if(MyApplication.mApp.getString(R.string.debugLog).equals("1"))
			return android.util.Log.e(tag,msg);
		else
			return 0;
	}

	public static int e(String tag,String msg,Throwable tr)
	{
		if(MyApplication.mApp.getString(R.string.debugLog).equals("1"))
			return android.util.Log.e(tag,msg,tr);
		else
			return 0;
	}

	/**
	 * The print and println overloads write to standard output instead of through
	 * android.util.Log, so they carry no tag or level; only the overload chosen by the argument's
	 * static type differs.
	 */
	public static void println()
	{
		if(MyApplication.mApp.getString(R.string.debugLog).equals("1"))
			System.out.println();
	}
	
	public static void println(String msg)
	{
		if(MyApplication.mApp.getString(R.string.debugLog).equals("1"))
			System.out.println(msg);
	}
	
	public static void println(boolean msg)
	{
		if(MyApplication.mApp.getString(R.string.debugLog).equals("1"))
			System.out.println(msg);
	}
	
	public static void println(int msg)
	{
		if(MyApplication.mApp.getString(R.string.debugLog).equals("1"))
			System.out.println(msg);
	}
	
	public static void println(Object msg)
	{
		if(MyApplication.mApp.getString(R.string.debugLog).equals("1"))
			System.out.println(msg);
	}
	
	public static void print(String msg)
	{
		if(MyApplication.mApp.getString(R.string.debugLog).equals("1"))
			System.out.print(msg);
	}
	
	public static void print(boolean msg)
	{
		if(MyApplication.mApp.getString(R.string.debugLog).equals("1"))
			System.out.print(msg);
	}
	
	public static void print(int msg)
	{
		if(MyApplication.mApp.getString(R.string.debugLog).equals("1"))
			System.out.print(msg);
	}
	
	public static void print(Object msg)
	{
		if(MyApplication.mApp.getString(R.string.debugLog).equals("1"))
			System.out.print(msg);
	}
}
