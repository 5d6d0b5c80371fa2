/*
 * Keeps the application instance in the static mApp so every activity can register itself through
 * addActivity and exit can finish all of them at once. It also prepares the cookie sync manager
 * and holds the map manager fields and a listener that logs map network and key errors.
 */
package cn.ralrotra.client1063511;

import android.app.Activity;
import android.app.Application;
import android.webkit.CookieSyncManager;

import cn.ralrotra.client1063511.api.LogPrint;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

import java.util.LinkedList;
import java.util.List;

public class MyApplication extends Application {
	/**
	 * Set in onCreate, which runs before any activity is created, so activities use it without a
	 * null check.
	 */
	public static MyApplication mApp;
	// 百度地图：管理器由地图界面在第一次打开时创建；授权 Key 未配置
	public BMapManager mBMapMan = null;
	public String mStrKey = "";
	private List<Activity> activityList = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		mApp = this;
		// The web views call CookieSyncManager.getInstance(), which needs this first.
		CookieSyncManager.createInstance(this);
	}

	//记录打开的界面，退出时一起关闭
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * Activities are never removed one by one, so the list holds every registered one until this
	 * clears it.
	 */
	public void exit() {
		for (Activity activity : activityList) {
			if (!activity.isFinishing())
				activity.finish();
		}
		activityList.clear();
	}

	// 地图引擎的网络与授权结果
	public static class MyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int iError) {
			LogPrint.w("MyGeneralListener", "map network error " + iError);
		}

		@Override
		public void onGetPermissionState(int iError) {
			// Zero means the key was accepted; only other codes are logged.
			if (iError != 0)
				LogPrint.w("MyGeneralListener", "map key refused, error " + iError);
		}
	}
}
