/*
 * Shows a web page described by a WebModeInfo intent extra in a WebView, with the window mode and
 * orientation taken from that object's flags. When the toolbar is enabled, two floating buttons
 * sit over the page and can be dragged up and down together. A tap on one button goes back. A tap
 * on the other swaps both buttons for a bottom grid of back, forward and refresh, and touching the
 * page swaps them back. Link clicks pass through WebActionHandle, which decides whether the
 * WebView loads them itself. Pages can also call into the activity through a JavaScript bridge.
 * Analytics calls follow the create, resume and pause lifecycle according to the AnalyticsType
 * string resource.
 */
package cn.ralrotra.client1063511;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.OnHierarchyChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.ralrotra.client1063511.api.Func;
import cn.ralrotra.client1063511.api.LogPrint;
import cn.ralrotra.client1063511.api.Model;
import cn.ralrotra.client1063511.api.URLParam;
import cn.ralrotra.client1063511.component.quickaction.QuickAction;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.nd.analytics.NdAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

public class HtmlModeActivity extends Activity {
	WebView webView;
	String NavID = "";
	String webUrl;
	String url;
	String Refresh = "";
	String OrgTitle = "";
	AlertDialog dialog;
	Handler mHandler = new Handler();
	int CurrentPage = 1;
	boolean loading = false;
	/**
	 * Every URL the WebView records as visited is pushed here by doUpdateVisitedHistory, except
	 * the API's Jump.aspx redirect URLs.
	 */
	Stack<BrowserHistoryItem> historyback = new Stack<BrowserHistoryItem>();
	Stack<BrowserHistoryItem> historyforward = new Stack<BrowserHistoryItem>();
	ArrayList<Model.ActionItem> WActionItems = new ArrayList<Model.ActionItem>();
	/**
	 * Backing rows for the bottom grid, one map per cell with an "ItemImage" bitmap and an
	 * "ItemText" string, in click-position order.
	 */
	ArrayList<HashMap<String, Object>> btnImageItem = new ArrayList<HashMap<String, Object>>();
	QuickAction quickAction;
	GridView gridview;
	/**
	 * Read from the launching intent in onCreate; FullScreen, orientation, ShowToolBar and URI
	 * drive the rest of this activity, so the extra must be present.
	 */
	Model.WebModeInfo webmodeInfo;
	StringBuilder webcontent = new StringBuilder();
	private ImageView goback;
	private ImageView menu;
	private LinearLayout footerList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.mApp.addActivity(HtmlModeActivity.this);
		/***new第三方统计*******/
		if (getString(R.string.AnalyticsType).equals("2")) {
			MobileProbe.onCreate(HtmlModeActivity.this);
		}
		
		webmodeInfo = (Model.WebModeInfo) this.getIntent().getSerializableExtra("WebModeInfo");
		
		// Lower limit for dragging the floating buttons, for example 800 px of display height
		// gives 730, so a button's bottom edge is clamped to 730.
		screenHeight = getResources().getDisplayMetrics().heightPixels-70;//减去头部状态栏的高度  
		// Window features must be requested before setContentView below, so this block has to stay
		// ahead of it.
		if (webmodeInfo.FullScreen) {
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			this.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			setTitle(R.string.loadcontent);
			
		}
		if (webmodeInfo.FixLanscape)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else if (webmodeInfo.FixPortrait)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.htmlshow);
		NavID = "";
		url = webmodeInfo.URI;
		gridview=(GridView)findViewById(R.id.BottomBar);
		footerList = (LinearLayout)findViewById(R.id.footerList);
		goback = (ImageView)findViewById(R.id.goback);
		menu = (ImageView)findViewById(R.id.menu);
		// With the toolbar on, the floating buttons are wired up and the grid is built; otherwise
		// all three are hidden.
		if(webmodeInfo.ShowToolBar){
			//可上下拖动的工具按钮：点击返回键就回退，点击菜单键就显示底部工具栏。
			goback.setOnTouchListener(new OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Both the start of the drag (scroll_y) and the last seen position
						// (webviewtool_y) are taken from the raw screen Y so that movement of the
						// view itself does not skew them.
						webviewtool_y = (int) event.getRawY();
						scroll_y=webviewtool_y;
						if (canscrolltoolbar == false) {
							canscrolltoolbar = true;
						}
						break;
					case MotionEvent.ACTION_UP:
						canscrolltoolbar = false;
						int tempy = (int) event.getRawY();
						// A press and release less than 5 px apart counts as a tap, for example
						// down at 300 and up at 303 differ by 3, so the page goes back, or the
						// activity finishes when there is no history.
						if(Math.abs(scroll_y - tempy) < 5){
									if (webView.canGoBack()) {
										webView.goBack();
									} else {
										finish();
									}
						}
						break;
					case MotionEvent.ACTION_MOVE:// 移动
						if (canscrolltoolbar) {
							// dy is the change since the previous move event, because
							// webviewtool_y is reset to the current Y after each move.
							int dy = (int) event.getRawY() - webviewtool_y;

							int left1 = v.getLeft();
							int left2 = menu.getLeft();
							int top = v.getTop() + dy;
							int right1 = v.getRight();
							int right2 = menu.getRight();
							int bottom = v.getBottom() + dy;
							// Clamps the button inside 0..screenHeight while keeping its height,
							// and moves the menu button to the same top and bottom so the pair
							// stays aligned.
							if (top < 0) {
								top = 0;
								bottom = v.getHeight();
							}
							if (bottom > screenHeight) {
								top = screenHeight - v.getHeight();
								bottom = screenHeight;
							}

							v.layout(left1, top, right1, bottom);
							menu.layout(left2, top, right2, bottom);

							webviewtool_y = (int) event.getRawY();
						}
						break;
					}
					return false;
				}
			});
			menu.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						webviewtool_y = (int) event.getRawY();
						scroll_y=webviewtool_y;
						if (canscrolltoolbar == false) {
							canscrolltoolbar = true;
						}
						break;
					case MotionEvent.ACTION_UP:
						canscrolltoolbar = false;
						int tempy = (int) event.getRawY();
						// A tap here opens the bottom grid and hides both floating buttons until
						// the page is touched again.
						if(Math.abs(scroll_y - tempy) < 5){
							if (footerList.getVisibility() != View.VISIBLE) {
								footerList.setVisibility(View.VISIBLE);
								goback.setVisibility(View.GONE);
								menu.setVisibility(View.GONE);
							} 
						}
						break;
					case MotionEvent.ACTION_MOVE:// 移动
						if (canscrolltoolbar) {
							// Same drag logic as the back button, with the roles swapped so both
							// buttons move as one.
							int dy = (int) event.getRawY() - webviewtool_y;

							int left1 = goback.getLeft();
							int left2 = v.getLeft();
							int top = v.getTop() + dy;
							int right1 = goback.getRight();
							int right2 = v.getRight();
							int bottom = v.getBottom() + dy;
							if (top < 0) {
								top = 0;
								bottom = v.getHeight();
							}
							if (bottom > screenHeight) {
								top = screenHeight - v.getHeight();
								bottom = screenHeight;
							}

							v.layout(left2, top, right2, bottom);
							goback.layout(left1, top, right1, bottom);

							webviewtool_y = (int) event.getRawY();
						}
						break;
					}
					return false;
				}
			});
			
			
			
			// Five cells are built, but only the first three carry icons; the last two have a null
			// image and empty text.
			gridview.setNumColumns(5);
			gridview.setColumnWidth(40);
			quickAction=new QuickAction(this);
			btnImageItem.clear();
			HashMap<String,Object> backitem=new HashMap<String,Object>();
			btnImageItem.add(backitem);
			BitmapDrawable b=(BitmapDrawable) getResources().getDrawable(R.drawable.button_icon_browserback);
			backitem.put("ItemImage", b.getBitmap());backitem.put("ItemText","");
			
			HashMap<String,Object> forwarditem=new HashMap<String,Object>();
			btnImageItem.add(forwarditem);
			b=(BitmapDrawable)getResources().getDrawable(R.drawable.button_icon_browserforward);
			forwarditem.put("ItemImage", b.getBitmap());forwarditem.put("ItemText","");
			
			HashMap<String,Object> refreshitem=new HashMap<String,Object>();
			btnImageItem.add(refreshitem);
			b=(BitmapDrawable)getResources().getDrawable(R.drawable.button_icon_refresh);
			refreshitem.put("ItemImage", b.getBitmap());refreshitem.put("ItemText","");
			
			HashMap<String,Object> nullitem=new HashMap<String,Object>();
			btnImageItem.add(nullitem);
			nullitem.put("ItemImage", null);nullitem.put("ItemText","");
			
			nullitem=new HashMap<String,Object>();
			btnImageItem.add(nullitem);
			nullitem.put("ItemImage", null);nullitem.put("ItemText","");
			
			
			
			SimpleAdapter saImageItems = new SimpleAdapter(this,
					btnImageItem,// 数据来源
					R.layout.bottom_griditem_img,// 子项的XML布局
					new String[] { "ItemImage", "ItemText" },
					// 动态数组与ImageItem对应的子项
					new int[] { R.id.ItemImage, R.id.ItemText });
			// 添加并且显示
			gridview.setAdapter(saImageItems);
			
			
			gridview.setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
				@Override
				public void onChildViewAdded(View parent, View child) {
					// Once all five cells exist, the two empty cells 3 and 4 are hidden so only
					// back, forward and refresh show.
					if(gridview.getChildCount() == 5){
						gridview.getChildAt(3).setVisibility(View.GONE);
						gridview.getChildAt(4).setVisibility(View.GONE);
					}
				}

				@Override
				public void onChildViewRemoved(View parent, View child) {
				}
			});
			
			gridview.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Positions match btnImageItem order: 0 goes back or finishes, 1 goes forward,
					// 2 reloads, and the empty cells do nothing.
					switch (position) {
					case 0:
						if (webView.canGoBack()) {webView.goBack();
                        }else{   finish();}break;
					case 1:
						webView.goForward();
						break;
					case 2:
						webView.reload();
						break;
					}
				}
			});
		}else{
			goback.setVisibility(View.GONE);
			menu.setVisibility(View.GONE);
			footerList.setVisibility(View.GONE);
		}
		webView = (WebView) findViewById(R.id.contentwebview);
		WebSettings websettings = webView.getSettings();
		websettings.setJavaScriptEnabled(true);
		websettings.setSaveFormData(false);
		websettings.setSavePassword(false);
		websettings.setSupportZoom(false);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.requestFocus(View.FOCUS_DOWN);
		websettings.setDatabaseEnabled(true);
		websettings.setDomStorageEnabled(true);
		webView.setWebChromeClient(new WebChromeClient() {
			public boolean onJsAlert(WebView view, String url, String message,
					final android.webkit.JsResult result) {
					new AlertDialog.Builder(HtmlModeActivity.this)
							.setTitle(R.string.prompt)
							.setMessage(message)
							.setPositiveButton(R.string.ensure,
									new AlertDialog.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											result.confirm();
										}
									}).setCancelable(false)
							.create().show();
				return true;
			}
		});
		webView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the page closes the open bottom grid and restores the floating
				// buttons.
				if(webmodeInfo.ShowToolBar){
					if (footerList.getVisibility() == View.VISIBLE) {
						footerList.setVisibility(View.GONE);
						goback.setVisibility(View.VISIBLE);
						menu.setVisibility(View.VISIBLE);
					}
				}
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					// Gives the WebView focus on press and release so page inputs can receive key
					// events.
					if (!v.hasFocus()) {
						v.requestFocus();
					}
					break;
				}
				return false;
			}
		});
		// Instead of downloading in place, the user confirms and the URL is handed to whatever app
		// handles ACTION_VIEW; cancel does nothing.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(final String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				AlertDialog.Builder alert_diag = new AlertDialog.Builder(HtmlModeActivity.this);
				alert_diag.setIcon(R.drawable.icon32x32).setTitle(R.string.prompt).setMessage(R.string.warnstring3)
						.setPositiveButton(R.string.ensure,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent(
												Intent.ACTION_VIEW);
										intent.setData(Uri.parse(url));
										startActivity(intent);
									}
								}).setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int which) {
				}
						}).show();
			}
		});
		
		  webView.getSettings().setSupportMultipleWindows(false);
		  webView.getSettings().setUseWideViewPort(true );
		  webView.getSettings().setLayoutAlgorithm(LayoutAlgorithm.NORMAL);
		  webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// Public methods of this object are exposed to page scripts as zhuievent, so a page calls
		// zhuievent.webevent(n); unknown action numbers are ignored.
		webView.addJavascriptInterface(new Object() {
			public void webevent(int action) { //增加一些功能接口，用于从网页调出客户端特定功能。
				switch (action) {
				case 1:finish();break;
				// Bridge calls do not arrive on the UI thread, so the reload is posted through
				// mHandler.
				case 2:mHandler.post(new Runnable() {
						public void run() {
							webView.reload();
						}
					});break;
				case 6:
					// Result code 2 tells the caller this page asked to close with that outcome.
					HtmlModeActivity.this.setResult(2);
					finish();
				
				break;
				case 7:
					// CLEAR_TOP with SINGLE_TOP brings the existing main activity forward and
					// drops the activities above it; case 8 adds RELOAD=true so main refreshes.
					Intent intent = new Intent(HtmlModeActivity.this, main.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);break;//打开主页，不刷新
				case 8:
					Intent intent8=new Intent(HtmlModeActivity.this,main.class);
					intent8.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent8.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent8.putExtra("RELOAD", true);
					startActivity(intent8);break;//打开主页，且刷新
				}
			}
		}, "zhuievent");
		webView.setWebChromeClient(new MyWebChromeClient());
		webView.setWebViewClient(new WebViewClient() {
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			    handler.cancel(); //证书无效时不加载页面
			}
			// 接收错误页面
			public void onReceivedError(WebView view, int errorCode, final String description,
					String failingUrl) {
				// The toast is posted to the handler so it is shown from the UI thread.
				mHandler.post(new Runnable() {
					public void run() {
						Toast.makeText(HtmlModeActivity.this,
								getString(R.string.wrong) + ": " + description, Toast.LENGTH_LONG)
								.show();
					}
				});
			}

			public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
				// Skips redirect pages whose URL contains Jump.aspx? and starts with the API base
				// URL; any other URL, including reloads, is pushed.
				if (url.indexOf("Jump.aspx?") > -1
						&& url.startsWith(URLParam.APIURL(view.getContext(), ""))) {

				} else {
					historyback.push(new BrowserHistoryItem(url, false, true));
				}
			}

			

			public void onPageFinished(WebView view, String url) {
				// Images were blocked before the first load so the text could render first; they
				// are unblocked once each page finishes.
				view.getSettings().setBlockNetworkImage(false);
				findViewById(R.id.listHeader).setVisibility(View.GONE);
				if (!webmodeInfo.FullScreen) {
					// The page title may contain HTML entities, so it is decoded before use;
					// without a title the app name is shown, and OrgTitle keeps the raw title for
					// onResume.
					if (view.getTitle() != null)
						setTitle(Html.fromHtml(view.getTitle()));
					else {
						setTitle(R.string.app_name);
					}
					OrgTitle = view.getTitle();

				}
				CookieSyncManager.getInstance().sync();
				new Func.SendNetCallBack(HtmlModeActivity.this,url,0).execute();
				super.onPageFinished(view, url);

			}

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				WebActionHandle.WebActionInfo action = WebActionHandle.WebLinkAction(HtmlModeActivity.this, url);
				// When WebActionHandle marks the URL as an ordinary link, returning false lets the
				// WebView load it itself.
				if (action.IsOrgURL) {
					super.shouldOverrideUrlLoading(view, url);
					return false;
				}

				if (action.webActionType == WebActionHandle.WebActionType.ACTIONGROUP) {
					// For an action group, PlusParam must be a decimal ID, for example "12" is
					// dispatched again as "actionitems:12"; a non-numeric value throws
					// NumberFormatException.
					int ActionGroupID = Integer.parseInt(action.PlusParam);

					WebActionHandle.WebLinkAction(HtmlModeActivity.this, "actionitems:" + ActionGroupID);
				}
				// Every non-ordinary link is consumed here, so the WebView does not navigate to
				// it.
				return true;
			}
		});
		webView.getSettings().setBlockNetworkImage(true);
		webView.loadUrl(url);
		LogPrint.d("ZhuiDebug",url);
	}

	/**
	 * Raw Y of the last touch event during a drag, shared by both floating buttons.
	 */
	private int webviewtool_y = 0;
	// 定义webtool y坐标
	private boolean canscrolltoolbar = false;
	// 是否正在拖动工具按钮
	private int scroll_y;
	// 按下时的y坐标，用于判断是否为点击

	private int screenHeight;
	@Override
	protected void onPause() {
		super.onPause();
		if (getString(R.string.AnalyticsType).equals("1")) {
			NdAnalytics.onStopSession(this);
		} else if (getString(R.string.AnalyticsType).equals("2")) {
			MobileProbe.onPause(HtmlModeActivity.this);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			
			
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
	
			
		}
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// The whole block sits in a try because getParent() returns null when this activity is
			// not embedded in a parent, and any exception is swallowed.
			if (getString(R.string.AnalyticsType).equals("1")) {
				NdAnalytics.onStartSession(this);
			} else if (getString(R.string.AnalyticsType).equals("2")) {
				MobileProbe.onResume(HtmlModeActivity.this);
			}
			if (!webmodeInfo.FullScreen) {
				getParent().setTitle(
						Html.fromHtml(getString(R.string.app_name) + "-"
								+ OrgTitle));
			} else {
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				getWindow().setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		} catch (Exception ex) {
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean dealed = false;
		// Only the back key is handled here; every other key goes to the default handling.
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		} else {
			// Back steps through WebView history first and reports the key as handled; only at the
			// first page is the exit dialog shown.
			if (webView.canGoBack()) {
				webView.goBack();
				dealed = true;
			} else {
				new AlertDialog.Builder(HtmlModeActivity.this)
						.setIcon(R.drawable.icon32x32)
						.setTitle(R.string.prompt)
						.setMessage(R.string.warnstring5)
						.setPositiveButton(R.string.ensure,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										// Confirming exit closes every activity tracked by
										// MyApplication and then ends the process.
										setResult(RESULT_OK);
										MyApplication.mApp.exit();  
							            System.exit(0);
									}
								})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										setResult(RESULT_CANCELED);
									}
								}).show();
			}
		}
		return dealed;
	}

	/**
	 * Shows page alert() messages in a dialog that cannot be cancelled; the close button confirms
	 * the JsResult so the page script continues, and returning true suppresses the WebView's own
	 * dialog.
	 */
	public class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					HtmlModeActivity.this);
			builder.setTitle(R.string.prompt).setMessage(message)
					.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.confirm();
						}
					}).setCancelable(false).create().show();
			return true;
		}
	}

}
