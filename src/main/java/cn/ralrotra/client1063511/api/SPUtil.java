/*
 * Wraps one SharedPreferences instance, taken as given or as the context's default preferences,
 * and stores or reads single string, boolean and int values by key. Each setter opens its own
 * editor and commits, so values are written one at a time; the getters fall back to "", false or 0
 * when a key is absent.
 */
package cn.ralrotra.client1063511.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class SPUtil {
	private final SharedPreferences sharedPreferences;
	/**
	 * 通过参数SP对象
	 */
	public SPUtil(SharedPreferences sharedPreferences) {
		super();
		this.sharedPreferences = sharedPreferences;
	}
	
	public SPUtil(Context context) {
		super();
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * commit writes synchronously before returning, so each call blocks its thread until the value
	 * is stored; its boolean result is not passed on.
	 */
	public void setValue2SP(String name, String value) {
		
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(name, value);
		editor.commit();
	}
	
	public void setValue2SP(String name, boolean value) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(name, value);
		editor.commit();
	}
	
	public void setValue2SP(String name, int value) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(name, value);
		editor.commit();
	}
	
	/**
	 * 获取偏好文件名,直接返回传入的名称。
	 */
	public static String getSharedPreferencesName(String name){
		return name;
	}
	
	public void setString(String name, String value) {
		setValue2SP(name, value);
	}
	
	public void setInt(String name, int value) {
		setValue2SP(name, value);
	}
	
	public void setBoolean(String name, boolean value) {
		setValue2SP(name, value);
	}
	
	/**
	 * 获取偏好vlaue
	 * @param name
	 * @return
	 */
	public String getString(String name) {
		return sharedPreferences.getString(name, "");
	}
	
	public boolean getBoolean(String name) {
		return sharedPreferences.getBoolean(name, false);
	}
	
	/**
	 * Boxes the int from SharedPreferences, so the result is never null; an absent key yields 0.
	 */
	public Integer getInt(String name) {
		return sharedPreferences.getInt(name, 0);
	}

	/**
	 * Unchecked exception that always carries the same fixed message.
	 */
	public static class SharedPreferencesNamNotFoundException extends RuntimeException{
		
		public SharedPreferencesNamNotFoundException() {
			super("配置文件未找到!");
		}
	}
	
}
