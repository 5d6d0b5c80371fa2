/*
 * Reads WebModeInfo, sets up the window from it, then loads the given URL into a WebView with
 * JavaScript, DOM storage and database enabled. BACK is taken over in onKeyDown: it first walks
 * back through the WebView's history and only at the first page asks whether to quit. Quitting
 * finishes every activity through MyApplication.exit and then ends the process.
 */
package cn.ralrotra.client1063511;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.ralrotra.client1063511.api.Model;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.nd.analytics.NdAnalytics;

/**
 * PhoneGap 模式首页: main starts it for WebMode 2 with "WebModeInfo" (Model.WebModeInfo) and
 * "url" (file:///android_asset/www/ + URI). It shows that page in a WebView, applying FullScreen,
 * FixLanscape and FixPortrait as HtmlModeActivity does. Being the home, BACK at the first page
 * asks to close the application.
 */
public class PhoneGap extends Activity{
	WebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getString(R.string.AnalyticsType).equals("2"))
			MobileProbe.onCreate(this);
		MyApplication.mApp.addActivity(this);
		Model.WebModeInfo webmodeInfo = (Model.WebModeInfo)getIntent().getSerializableExtra("WebModeInfo");
		// Window features must be requested before setContentView, which is why these steps come
		// first.
		if (webmodeInfo.FullScreen) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// When both FixLanscape and FixPortrait are set, landscape wins.
		if (webmodeInfo.FixLanscape)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else if (webmodeInfo.FixPortrait)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.phonegap);
		webView = (WebView)findViewById(R.id.phonegapview);
		WebSettings websettings = webView.getSettings();
		websettings.setJavaScriptEnabled(true);
		websettings.setDomStorageEnabled(true);
		websettings.setDatabaseEnabled(true);
		// A plain WebViewClient keeps followed links inside this WebView rather than handing them
		// to a browser, which is what gives canGoBack a history to walk.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
	/**
	 * Only BACK is consumed here; both of its branches return true, so BACK never finishes this
	 * activity by itself.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		if (webView.canGoBack())
			webView.goBack();
		else
			new AlertDialog.Builder(PhoneGap.this).setIcon(R.drawable.icon32x32)
					.setTitle(R.string.prompt).setMessage(R.string.warnstring5)
					.setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							MyApplication.mApp.exit();
							// Called after exit so the whole process ends, not just the
							// activities.
							System.exit(0);
						}
					}).setNegativeButton(R.string.cancel, null).show();
		return true;
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(getString(R.string.AnalyticsType).equals("1"))
			NdAnalytics.onStartSession(this);
		else if(getString(R.string.AnalyticsType).equals("2"))
			MobileProbe.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		if(getString(R.string.AnalyticsType).equals("1"))
			NdAnalytics.onStopSession(this);
		else if(getString(R.string.AnalyticsType).equals("2"))
			MobileProbe.onPause(this);
	}
}
