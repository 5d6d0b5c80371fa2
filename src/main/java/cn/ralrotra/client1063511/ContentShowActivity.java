/*
 * Shows one content item in a WebView. A background Runnable fetches a page through Content.Show,
 * then either loads the returned raw HTML directly or builds styled HTML from a list of typed
 * content pieces and wraps it in a themed page. Links in the built page use custom prefixes
 * (link:, img:, nav:, down:, video:, action:, actionitem:, actionitems:, innerurl:), which
 * shouldOverrideUrlLoading hands to WebActionHandle to decide whether to fetch new content, open
 * an action or let the WebView follow the URL. Two stacks of BrowserHistoryItem track back and
 * forward navigation across both kinds of page, and the fields url, NavID, CurrentPage and Refresh
 * are set before each loadContent run and read inside it. A bottom grid, two draggable floating
 * buttons and a QuickAction popup share the back, forward, refresh and menu behaviour, and the
 * options menu stores text size, optimisation, image and night-mode settings in the "htmlshow"
 * preferences.
 */
package cn.ralrotra.client1063511;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.OnHierarchyChangeListener;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.ralrotra.client1063511.WebActionHandle.WebActionInfo;
import cn.ralrotra.client1063511.WebActionHandle.WebActionType;
import cn.ralrotra.client1063511.api.Content;
import cn.ralrotra.client1063511.api.Func.SendNetCallBack;
import cn.ralrotra.client1063511.api.LogPrint;
import cn.ralrotra.client1063511.api.Model.ActionItem;
import cn.ralrotra.client1063511.api.Model.HtmlContentInfo;
import cn.ralrotra.client1063511.api.Model.HtmlPageInfo;
import cn.ralrotra.client1063511.api.Model.StatusInfo;
import cn.ralrotra.client1063511.api.URLParam;
import cn.ralrotra.client1063511.component.quickaction.QuickAction;
import cn.ralrotra.client1063511.component.quickaction.QuickAction.OnActionItemClickListener;
import cn.ralrotra.client1063511.component.quickaction.QuickActionItem;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.nd.analytics.NdAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

public class ContentShowActivity extends Activity {
	/**
	 * The ActionItem from the launching intent; its ZID, ActionID and ActionParam go into every
	 * Content.Show call, and its SourceID is the first url.
	 */
	ActionItem ai;

	/**
	 * Spinner shown in onCreate; loadContent dismisses it once Content.Show returns, whether the
	 * fetch succeeded or not.
	 */
	ProgressDialog progressDialog;
	AlertDialog dialog;
	/**
	 * Address handed to Content.Show on the next loadContent run; navigation links, back, forward
	 * and WebActionInfo.NewURL all rewrite it before starting a load.
	 */
	String url;

	/**
	 * hpi.URL from the last successful load; the "original page" menu entry opens it with
	 * ACTION_VIEW when it is not null.
	 */
	String webUrl;
	/**
	 * Navigation id sent with url to Content.Show and copied onto each history entry, so back and
	 * forward restore the pair together.
	 */
	String NavID = "";
	/**
	 * "1" marks the next fetch as a refresh; loadContent sets it to "0" right after Content.Show
	 * and to "" on the built-HTML path.
	 */
	String Refresh = "";

	Handler mHandler = new Handler();

	/**
	 * Page number sent to Content.Show; when it is 1, loadContent throws away webcontent instead
	 * of appending to it.
	 */
	int CurrentPage = 1;

	WebView webView;

	/**
	 * Set at the start of loadContent and cleared on every finishing path, including the exception
	 * handler, so a second thread started meanwhile returns at once.
	 */
	boolean loading = false;

	/**
	 * Copied from the "NightMode" preference on each load and read by getHtml to pick the page
	 * colours.
	 */
	boolean NightMode = false;
	/**
	 * Becomes true once a response carries non-empty OrgHTML; reloadMenu then leaves out the
	 * text-size, optimisation, image and night-mode entries, which only affect built content.
	 */
	boolean IsOrgHtml = false;

	boolean CanRefresh = false;

	/**
	 * True only until the first successful load, so only the first history entry is pushed with
	 * this flag set.
	 */
	boolean IsFirstPage = true;
	/**
	 * True while the WebView is following an ordinary web URL rather than showing built content;
	 * doUpdateVisitedHistory records history only while it is true.
	 */
	boolean IsOrgURL = false;

	/**
	 * hpi.URL of the last load; a non-empty value adds the "original page" menu entry and the
	 * "option" popup item.
	 */
	String OrgURL = "";

	/**
	 * When true, titles go to the parent activity, prefixed with innerBasicTitle if that is not
	 * empty.
	 */
	boolean innerGroup = false;
	String innerBasicTitle = "";

	/**
	 * Title of the last loaded page; used by onResume for the parent title and by the share
	 * action.
	 */
	String OrgTitle = "";

	/**
	 * The top entry is the page on screen. back() moves it into historyforward; built-content
	 * entries are popped once more before reloading, because a successful loadContent pushes its
	 * own entry.
	 */
	Stack<BrowserHistoryItem> historyback = new Stack<BrowserHistoryItem>();
	Stack<BrowserHistoryItem> historyforward = new Stack<BrowserHistoryItem>();

	/**
	 * Action items of the current page, indexed by the number carried in action links and by the
	 * first positions of the QuickAction popup; replaced on each successful load.
	 */
	ArrayList<ActionItem> WActionItems = new ArrayList<ActionItem>();

	QuickAction quickAction;

	GridView gridview;
	/**
	 * Data for the five bottom-grid cells; the click handler dispatches on position (0 back, 1
	 * forward, 2 refresh, 4 more or home), and cell 3 is hidden.
	 */
	ArrayList<HashMap<String, Object>> btnImageItem = new ArrayList<HashMap<String, Object>>();

	private LinearLayout footerList;
	private ImageView goback, menu;

	/**
	 * webviewtool_y is the raw Y of the last drag step, scroll_y the raw Y at touch-down (used for
	 * tap detection), and screenHeight the lowest bottom edge a dragged button may reach.
	 */
	private int webviewtool_y, scroll_y, screenHeight;
	private boolean canscroll = false;

	/**
	 * Body HTML built by loadContent; getHtml wraps it in the page template, and the text-size
	 * dialog re-renders it without fetching again.
	 */
	StringBuilder webcontent = new StringBuilder();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// AnalyticsType "2" selects the MobileProbe calls; onResume and onPause handle both "1"
		// and "2".
		if (getString(R.string.AnalyticsType).equals("2"))
			MobileProbe.onCreate(this);
		
		NavID = "";

		// Window features must be requested before setContentView, which follows.
		requestWindowFeature(Window.FEATURE_PROGRESS);

		MyApplication.mApp.addActivity(this);

		this.setContentView(R.layout.htmlshow);

		this.setTitle(R.string.content);

		// The intent must carry "ActionItem" and extras; getExtras() is read below without a null
		// check.
		ai = (ActionItem) getIntent().getSerializableExtra("ActionItem");

		url = ai.SourceID;

		// Example: on a 1280 px tall display, screenHeight becomes 1210, the clamp used in both
		// drag handlers.
		screenHeight = getResources().getDisplayMetrics().heightPixels - 70;

		innerGroup = getIntent().getExtras().getBoolean("innerGroup");
		innerBasicTitle = getIntent().getExtras()
				.getString("innerBasicTitle");

		if (innerBasicTitle == null)
			innerBasicTitle = "";

		gridview = (GridView) this.findViewById(R.id.BottomBar);

		quickAction = new QuickAction(this);

		gridview.setNumColumns(5);

		gridview.setColumnWidth(40);

		footerList = (LinearLayout) findViewById(R.id.footerList);

		goback = (ImageView) findViewById(R.id.goback);
		menu = (ImageView) findViewById(R.id.menu);

		// The floating back button doubles as a drag handle: DOWN records the Y, MOVE shifts it
		// and the menu button together vertically, and UP counts as a tap only when the total
		// movement is under 5 px.
		goback.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					webviewtool_y = (int) event.getRawY();
					scroll_y = webviewtool_y;
					canscroll = true;
					break;

				case MotionEvent.ACTION_UP:
					canscroll = false;

					// Example: down at Y 400, up at Y 403 gives |400-403| = 3 < 5, so it is a tap;
					// with more than one history entry it goes back, otherwise it closes the
					// activity.
					if (Math.abs(scroll_y - (int) event.getRawY()) < 5) {
						if (historyback.size() > 1)
							back();
						else
							finish();
					}

					break;
				case MotionEvent.ACTION_MOVE:
					if (canscroll) {
						int dy = (int) event.getRawY() - webviewtool_y;

						// Only top and bottom move by dy; the left and right edges of both buttons
						// stay, and the menu button is laid out on the same rows so the pair stays
						// aligned.
						int left = v.getLeft();
						int menu_left = menu.getLeft();
						int top = v.getTop() + dy;
						int right = v.getRight();
						int menu_right = menu.getRight();
						int bottom = v.getBottom() + dy;

						// Clamp example: a 60 px button moved to top -12 is pinned to top 0,
						// bottom 60; one moved past screenHeight is pinned with its bottom at
						// screenHeight.
						if (top < 0) {
							top = 0;
							bottom = v.getHeight() + top;
						}

						if (bottom > screenHeight) {
							bottom = screenHeight;
							top = bottom - v.getHeight();
						}

						v.layout(left, top, right, bottom);
						menu.layout(menu_left, top, menu_right, bottom);

						// Resetting the base Y makes the next MOVE measure from the current spot,
						// not from touch-down, so dy stays a per-step delta.
						webviewtool_y = (int) event.getRawY();
					}
					break;
				}
				// Returning false leaves the touch unconsumed.
				return false;
			}
		});

		// Same drag logic as the back button, with the roles swapped; a tap here opens the bottom
		// grid and hides both floating buttons, which the WebView touch listener reverses.
		menu.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					webviewtool_y = (int) event.getRawY();
					scroll_y = webviewtool_y;
					canscroll = true;
					break;

				case MotionEvent.ACTION_UP:
					canscroll = false;

					if (Math.abs(scroll_y - (int) event.getRawY()) < 5) {
						if (footerList.getVisibility() != View.VISIBLE) {
							footerList.setVisibility(View.VISIBLE);

							goback.setVisibility(View.INVISIBLE);
							menu.setVisibility(View.INVISIBLE);
						}
					}

					break;
				case MotionEvent.ACTION_MOVE:
					if (canscroll) {
						int dy = (int) event.getRawY() - webviewtool_y;

						int left = goback.getLeft();
						int menu_left = v.getLeft();

						int top = v.getTop() + dy;
						int right = goback.getRight();
						int menu_right = v.getRight();

						int bottom = v.getBottom() + dy;

						if (top < 0) {
							top = 0;
							bottom = v.getHeight() + top;
						}

						if (bottom > screenHeight) {
							bottom = screenHeight;
							top = bottom - v.getHeight();
						}

						v.layout(menu_left, top, menu_right, bottom);
						goback.layout(left, top, right, bottom);

						webviewtool_y = (int) event.getRawY();
					}
					break;
				}
				return false;
			}
		});

		// In inner mode the bottom grid starts hidden.
		if (getIntent().getExtras().getBoolean("innerMode"))
			footerList.setVisibility(View.GONE);

		// The cells are added in position order, which the click handler relies on.
		btnImageItem.clear();

		HashMap<String, Object> map1 = new HashMap<String, Object>();
		btnImageItem.add(map1);
		map1.put("ItemImage", ((BitmapDrawable) getResources().getDrawable(
				R.drawable.button_icon_browserback)).getBitmap());
		map1.put("ItemText", "");

		HashMap<String, Object> map2 = new HashMap<String, Object>();
		btnImageItem.add(map2);
		map2.put("ItemImage", ((BitmapDrawable) getResources().getDrawable(
				R.drawable.button_icon_browserforward)).getBitmap());
		map2.put("ItemText", "");

		HashMap<String, Object> map3 = new HashMap<String, Object>();
		btnImageItem.add(map3);
		map3.put("ItemImage", ((BitmapDrawable) getResources().getDrawable(
				R.drawable.button_icon_refresh)).getBitmap());
		map3.put("ItemText", "");

		HashMap<String, Object> map4 = new HashMap<String, Object>();
		btnImageItem.add(map4);
		// Placeholder with no image; the hierarchy listener hides this fourth cell once all
		// children exist.
		map4.put("ItemImage", null);
		map4.put("ItemText", "");

		HashMap<String, Object> map5 = new HashMap<String, Object>();
		btnImageItem.add(map5);
		map5.put("ItemImage", ((BitmapDrawable) getResources().getDrawable(
				R.drawable.button_icon_more)).getBitmap());
		map5.put("ItemText", "");

		SimpleAdapter saImageItems = new SimpleAdapter(this, btnImageItem,
				R.layout.bottom_griditem_img, new String[] { "ItemImage",
						"ItemText" }, new int[] { R.id.ItemImage, R.id.ItemText });

		gridview.setAdapter(saImageItems);

		gridview.setOnHierarchyChangeListener(new OnHierarchyChangeListener() {

			@Override
			public void onChildViewRemoved(View parent, View child) {

			}

			@Override
			public void onChildViewAdded(View parent, View child) {
				// Runs on each child added; when the fifth arrives, the child at index 3 is set
				// GONE, leaving four visible buttons.
				if (gridview.getChildCount() == 5) {
					gridview.getChildAt(3).setVisibility(View.GONE);
				}
			}
		});

		gridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				if (pos == 0) {
					if (historyback.size() > 1)
						back();
					else
						finish();
				} else if (pos == 1) {
					// Forward moves the entry back onto historyback. For a web page the WebView's
					// own forward history is used; for built content the entry is popped again
					// because loadContent pushes it anew on success.
					if (!historyforward.isEmpty()) {
						BrowserHistoryItem bi = historyforward.pop();
						historyback.push(bi);
						url = bi.Url;
						NavID = bi.NavID;
						if (bi.IsOrgURL) {
							IsOrgURL = true;

							webView.goForward();
						} else {
							IsOrgURL = false;
							CurrentPage = 1;
							historyback.pop();
							new Thread(loadContent).start();
						}
					}
				} else if (pos == 2) {
					// Refresh reloads a web page in place; built content is fetched again from
					// page 1 with Refresh "1".
					if (historyback.size() > 0) {
						if (historyback.peek().IsOrgURL) {
							IsOrgURL = true;

							webView.reload();
						} else {
							CurrentPage = 1;
							Refresh = "1";
							new Thread(loadContent).start();
						}
					}
				} else if (pos == 4) {
					// With more than one popup item the popup opens; otherwise this cell returns
					// to main.
					if (quickAction.ItemCount > 1) {
						quickAction.show(view);
					} else {
						// CLEAR_TOP with SINGLE_TOP brings back an existing main instance and
						// finishes the activities above it, instead of starting a new one.
						Intent it = new Intent(ContentShowActivity.this,
								main.class);
						it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(it);
					}
				}
			}
		});

		webView = (WebView) this.findViewById(R.id.contentwebview);
		webView.setBackgroundColor(Color.WHITE);

		webView.getSettings().setRenderPriority(RenderPriority.HIGH);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSaveFormData(false);
		webView.getSettings().setSavePassword(false);

		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.requestFocus(View.FOCUS_DOWN);

		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		// Page scripts call zhuievent.webevent(code): 1 closes, 2 reloads, 6 closes with result 2,
		// 7 returns to main, and 8 returns to main with RELOAD; other codes do nothing. Only the
		// reload is posted to mHandler, because interface calls come in on a WebView background
		// thread and WebView methods must run on the UI thread.
		webView.addJavascriptInterface(new Object() {
			public void webevent(int result) {

				switch (result) {
				case 1:
					ContentShowActivity.this.finish();
					break;
				case 2:
					mHandler.post(new Runnable() {
						public void run() {
							webView.reload();
						}
					});
					break;
				case 6:
					ContentShowActivity.this.setResult(2);
					ContentShowActivity.this.finish();
					break;
				case 7:
					Intent it = new Intent(ContentShowActivity.this,
							main.class);
					it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(it);
					break;
				case 8:
					Intent it2 = new Intent(ContentShowActivity.this,
							main.class);
					it2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					it2.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					it2.putExtra("RELOAD", true);

					startActivity(it2);
					break;
				}
			}
		}, "zhuievent");

		// Any touch on the page collapses the bottom grid and brings back the floating buttons; on
		// DOWN and UP the WebView also requests focus. Returning false lets the WebView scroll and
		// click as usual.
		webView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (footerList.getVisibility() == View.VISIBLE) {
					footerList.setVisibility(View.GONE);
					goback.setVisibility(View.VISIBLE);
					menu.setVisibility(View.VISIBLE);
				}

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (!v.hasFocus()) {
						v.requestFocus();
					}
					break;
				}
				return false;
			}
		});

		quickAction
				.setOnActionItemClickListener(new OnActionItemClickListener() {
					public void onItemClick(int pos) {

						// Popup positions below WActionItems.size() are the server action items,
						// added first in the same order by loadContent; later positions are found
						// by their tag.
						if (WActionItems.size() > pos) {
							ActionItem ai = WActionItems.get(pos);
							ActionHandle.GetOpenIntent(ContentShowActivity.this,
									ai);
						} else {
							// In the share branch, ai is the activity field, since the local ai
							// above only exists in the other branch.
							String tag = quickAction.getActionItem(pos).getTag();

							if (tag.equals("backhome")) {
								Intent it = new Intent(ContentShowActivity.this,
										main.class);
								it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								startActivity(it);
							} else if (tag.equals("option"))
								openOptionsMenu();
							else if (tag.equals("share"))
								ActionHandle.GetShareDialog(
										ContentShowActivity.this, OrgTitle,
										ai);
							else if (tag.equals("refresh")
									&& historyback.size() > 0) {
								if (historyback.peek().IsOrgURL) {
									IsOrgURL = true;

									webView.reload();
								} else {
									CurrentPage = 1;
									Refresh = "1";
									new Thread(loadContent).start();
								}
							}
						}
					}
				});

		// Downloads are not handled in place: after the user confirms, the URL is sent out as
		// ACTION_VIEW for another app to open.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(final String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {

				new AlertDialog.Builder(ContentShowActivity.this)
						.setIcon(R.drawable.icon32x32)
						.setTitle(R.string.prompt)
						.setMessage(getString(R.string.warnstring3))
						.setPositiveButton(R.string.ensure,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										
										Intent intent = new Intent(
												Intent.ACTION_VIEW);
										intent.setData(Uri.parse(url));
										startActivity(intent);
									}
								})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {

									}
								}).show();
				return;
			}
		});

		webView.setWebChromeClient(new MyWebChromeClient());

		webView.setWebViewClient(new WebViewClient() {
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {

				// Any SSL error cancels the load, with no prompt.
				handler.cancel();
			}
			
			public void onReceivedError(WebView view, int errorCode,
					final String description, String failingUrl) {

				// Load errors show as a long toast with the WebView's description text.
				mHandler.post(new Runnable() {
					public void run() {

						Toast.makeText(ContentShowActivity.this,
								getString(R.string.wrong) + ": " + description, Toast.LENGTH_LONG)
								.show();
					}
				});
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				LogPrint.d("ZhuiDebug", "onPageStarted:" + url);
			}

			@Override
			public void doUpdateVisitedHistory(WebView view, String url,
					boolean isReload) {
				// Reloads are ignored. While following web URLs, each new visit clears forward
				// history and is pushed onto historyback, except URLs that start with the API base
				// and contain "Jump.aspx?".
				if (!isReload) {

					if (IsOrgURL) {
						historyforward.clear();

						if (url.indexOf("Jump.aspx?") > -1
								&& url.startsWith(URLParam.APIURL(
										view.getContext(), "")))
							return;

						historyback.push(new BrowserHistoryItem(url, false,
								true));
					}
				}
			}

			@Override
			public void onPageFinished(WebView view, final String url) {
				LogPrint.d("ZhuiDebug", "onPageFinished");
				// Loads started with network images blocked get them unblocked here, so text shows
				// before images load.
				view.getSettings().setBlockNetworkImage(false);
				view.getSettings().setLoadsImagesAutomatically(true);

				// A SendNetCallBack task runs for every finished page with its URL.
				new SendNetCallBack(ContentShowActivity.this, url, 0).execute();

				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				
				// IsOrgURL is copied from the classification before anything else, so
				// doUpdateVisitedHistory sees the right value if the WebView goes on to load the
				// URL.
				WebActionInfo WActionInfo = WebActionHandle.WebLinkAction(
						ContentShowActivity.this, url);
				
				IsOrgURL = WActionInfo.IsOrgURL;

				// NeedWebViewLoad fetches new built content for NavID, with url kept when NewURL
				// is empty; CurrentPage is left as it is, and the page scrolls to the top with a
				// loading toast.
				if (WActionInfo.NeedWebViewLoad) {
					if (!WActionInfo.NewURL.equals(""))
						
						ContentShowActivity.this.url = WActionInfo.NewURL;
					
					NavID = WActionInfo.NavID;
					new Thread(loadContent).start();
					mHandler.post(new Runnable() {
						public void run() {
							webView.scrollTo(0, 0);
							Toast.makeText(ContentShowActivity.this,
									getString(R.string.loadingstring3), Toast.LENGTH_LONG)
									.show();
						}
					});

				} else {
					if (WActionInfo.webActionType == WebActionType.ACTION) {
						// PlusParam is the action index: out-of-range values are ignored, and a
						// non-numeric value makes parseInt throw.
						if (WActionItems.size() > Integer
								.parseInt(WActionInfo.PlusParam)) {
							ActionItem ai = WActionItems.get(Integer
									.parseInt(WActionInfo.PlusParam));
							ActionHandle.GetOpenIntent(ContentShowActivity.this,
									ai);
						}
					} else if (WActionInfo.IsOrgURL) {

						// Returning false lets the WebView load the URL itself.
						super.shouldOverrideUrlLoading(view, url);
						return false;
					} else if (WActionInfo.webActionType == WebActionType.ACTIONGROUP) {
						// A group link is passed back to WebLinkAction as "actionitems:<index>";
						// its returned info is not used here.
						int groupindex = Integer
								.parseInt(WActionInfo.PlusParam);
						WebActionHandle
								.WebLinkAction(ContentShowActivity.this,
										"actionitems:" + groupindex);
					}
				}
				// true stops the WebView from loading the URL, which every branch except the plain
				// web URL wants.
				return true;
			}
		});

		progressDialog = new ProgressDialog(ContentShowActivity.this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(getString(R.string.loadingstring1));
		progressDialog.setCancelable(true); // 使Dialog可以被取消

		progressDialog.setCanceledOnTouchOutside(true);// 点击Dialog之外的区域，会取消掉Dialog
		progressDialog.show();
		// First fetch; the spinner shown above stays until Content.Show returns.
		new Thread(loadContent).start();

	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Ends the analytics session or page view that onResume started for the same
		// AnalyticsType.
		if (getString(R.string.AnalyticsType).equals("1")) {
			NdAnalytics.onStopSession(this);
		} else if (getString(R.string.AnalyticsType).equals("2")) {
			MobileProbe.onPause(this);
		}
	}

	/**
	 * Lists the status's action names, then Retry unless NoRetry, then Close. Example: two actions
	 * and NoRetry false give length 4, [a0, a1, Retry, Close], with Retry at index 2 =
	 * ActionItems.size().
	 */
	public void GetActionDialog(final Context c, final StatusInfo ActionStatus) {
		int len = ActionStatus.ActionItems.size() + 1;
		if (!ActionStatus.NoRetry)
			len += 1;

		final CharSequence[] items = new CharSequence[len];

		for (int i = 0; i < ActionStatus.ActionItems.size(); i++) {
			items[i] = ActionStatus.ActionItems.get(i).ActionName;
		}

		if (!ActionStatus.NoRetry)
			items[items.length - 2] = getString(R.string.retry);

		items[items.length - 1] = getString(R.string.close);

		AlertDialog.Builder builder = new AlertDialog.Builder(c);

		builder.setTitle(getString(R.string.prompt) + ":"
				+ ActionStatus.ReturnCode);
		builder.setIcon(R.drawable.icon32x32);

		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {

				// Action positions open the action, the position right after them retries the load
				// when Retry is present, and Close only dismisses.
				if (item < ActionStatus.ActionItems.size())
					ActionHandle.GetOpenIntent(ContentShowActivity.this,
							ActionStatus.ActionItems.get(item));
				else if (item == ActionStatus.ActionItems.size()
						&& !ActionStatus.NoRetry)
					new Thread(loadContent).start();
				else if (item == items.length - 1) {

				}
			}
		});

		// Any exception while showing the dialog is swallowed and no dialog appears.
		try {
			builder.create().show();
		} catch (Exception ex) {
			return;
		}
	}

	/**
	 * Builds the full page from webcontent: the stored txtSize style id (default Small) becomes a
	 * CSS font-size keyword, with unknown ids giving "medium", NightMode picks light-on-black or
	 * black-on-white, and images are capped at the screen width.
	 */
	private String getHtml() {

		int txtSize = this.getSharedPreferences("htmlshow",
				MODE_PRIVATE).getInt("txtSize",
				android.R.style.TextAppearance_Small);

		String textSize;
		switch (txtSize) {
		case android.R.style.TextAppearance_Small:
			textSize = "small";
			break;
		case android.R.style.TextAppearance_Medium:
			textSize = "medium";
			break;
		case android.R.style.TextAppearance_Large:
			textSize = "large";
			break;
		default:
			textSize = "medium";
			break;
		}

		String backGroud;
		String fontColor;

		if (NightMode) {

			fontColor = "#dddddd";
			backGroud = "#000000";
		} else {
			backGroud = "#ffffff";
			fontColor = "#000000";
		}

		return "<html><head><style>img{max-width:100%}</style><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />"
				+ "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=yes\"/>"
				+ "</head><body "
				+ "style=\";word-wrap:break-word; word-break:break-all;line-height:25px;background-color:"
				+ backGroud
				+ ";color:"
				+ fontColor
				+ ";font-size:"
				+ textSize
				+ "\">"
				+ "<div style='margin:0px auto;width:90%;'>"
				+ webcontent.toString()
				+ "</div><br/>" + "</body></html>";
	}

	private Menu mMenu;

	/**
	 * Keeps the Menu so reloadMenu can rebuild it, showing the original-page entry only when
	 * OrgURL is not empty.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		mMenu = menu;

		reloadMenu(!OrgURL.equals(""));

		return true;
	}

	/**
	 * All items here are added to group 0 (Menu.NONE), so removing that group clears the previous
	 * build before items are added again.
	 */
	public void reloadMenu(boolean ShowOrgURL) {

		if (mMenu != null) {
			mMenu.removeGroup(Menu.NONE);

			if (ShowOrgURL)
				mMenu.add(0, 0, Menu.NONE, R.string.originalpage)
						.setIcon(android.R.drawable.ic_menu_search)

						.setOnMenuItemClickListener(
								new MenuItem.OnMenuItemClickListener() {
									public boolean onMenuItemClick(
											MenuItem item) {

										if (webUrl != null) {
											Intent intent = new Intent(
													Intent.ACTION_VIEW);
											intent.setData(Uri.parse(webUrl));
											startActivity(intent);
										}
										return false;
									}
								});

			if (!IsOrgHtml) {
				mMenu.add(0, 1, Menu.NONE, getString(R.string.textsize))
						.setIcon(android.R.drawable.ic_menu_edit)

						.setOnMenuItemClickListener(
								new MenuItem.OnMenuItemClickListener() {
									public boolean onMenuItemClick(
											MenuItem item) {

										// Maps the stored style to a radio index: Small 0, Medium
										// 1, anything else 2.
										int curVal = ContentShowActivity.this
												.getSharedPreferences(
														"htmlshow",
														MODE_PRIVATE)
												.getInt(
														"txtSize",
														android.R.style.TextAppearance_Small);

										int checkedItem = 1;

										switch (curVal) {
										case android.R.style.TextAppearance_Small:
											checkedItem = 0;
											break;
										case android.R.style.TextAppearance_Medium:
											checkedItem = 1;
											break;
										default:
											checkedItem = 2;
											break;
										}

										dialog = new AlertDialog.Builder(
												ContentShowActivity.this)
												.setIcon(R.drawable.icon32x32)
												.setTitle(R.string.seltextsize)
												.setSingleChoiceItems(
														new CharSequence[] {
																getString(R.string.small),
																getString(R.string.middle),
																getString(R.string.big) },
														checkedItem,
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																// Saves the chosen style, then renders the existing
																// webcontent again through getHtml, so the size
																// changes without a new fetch.
																int sizeStyle = android.R.style.TextAppearance_Large;
																switch (which) {
																case 0:
																	sizeStyle = android.R.style.TextAppearance_Small;
																	break;
																case 1:
																	sizeStyle = android.R.style.TextAppearance_Medium;
																	break;
																default:
																	sizeStyle = android.R.style.TextAppearance_Large;
																	break;
																}

																Editor sEditer = ContentShowActivity.this
																		.getSharedPreferences(
																				"htmlshow",
																				MODE_PRIVATE)
																		.edit();
																sEditer.putInt(
																		"txtSize",
																		sizeStyle);
																sEditer.commit();

																webView.getSettings().setBlockNetworkImage(
																		true);
																webView.loadDataWithBaseURL(
																		"",
																		getHtml(),
																		"text/html",
																		"utf-8",
																		"");
																// Closes the dialog held in the dialog field, which
																// is set when the text-size dialog is built.
																dismissDialog();
															}
														}).show();

										return false;
									}
								});

				SharedPreferences se = ContentShowActivity.this
						.getSharedPreferences("htmlshow", MODE_PRIVATE);

				// The title describes the toggle for the current NoOptimize value (default 0).
				int noOptimize = se.getInt("NoOptimize", 0);
				String optimizeTitle = noOptimize == 0 ? getString(R.string.optimizationmode_off)
						: getString(R.string.optimizationmode_on);

				mMenu.add(0, 2, Menu.NONE, optimizeTitle)
						.setIcon(android.R.drawable.ic_menu_view)

						.setOnMenuItemClickListener(
								new MenuItem.OnMenuItemClickListener() {
									public boolean onMenuItemClick(
											MenuItem item) {
										SharedPreferences se = ContentShowActivity.this
												.getSharedPreferences(
														"htmlshow",
														MODE_PRIVATE);
										Editor sEditer = se.edit();

										// (x + 1) % 2 flips between 0 and 1; page 1 is fetched
										// again because NoOptimize is sent to Content.Show.
										int newNoOptimize = (se.getInt("NoOptimize", 0) + 1) % 2;

										sEditer.putInt("NoOptimize", newNoOptimize);
										sEditer.commit();
										item.setTitle(newNoOptimize == 0 ? getString(R.string.optimizationmode_off)
												: getString(R.string.optimizationmode_on));

										CurrentPage = 1;
										new Thread(loadContent).start();

										return false;
									}
								});

				SharedPreferences se2 = ContentShowActivity.this
						.getSharedPreferences("htmlshow", MODE_PRIVATE);
				// ShowImg defaults to 1; it is read while content is built, so toggling it needs a
				// new fetch.
				int showImg = se2.getInt("ShowImg", 1);
				String showImgTitle = showImg == 0 ? getString(R.string.showpic_on)
						: getString(R.string.showpic_off);
				mMenu.add(0, 3, Menu.NONE, showImgTitle)
						.setIcon(android.R.drawable.ic_menu_mapmode)
						.setOnMenuItemClickListener(
								new MenuItem.OnMenuItemClickListener() {
									public boolean onMenuItemClick(
											MenuItem item) {
										SharedPreferences se = ContentShowActivity.this
												.getSharedPreferences(
														"htmlshow",
														MODE_PRIVATE);
										Editor sEditer = se.edit();
										int newShowImg = (se.getInt("ShowImg", 1) + 1) % 2;
										sEditer.putInt("ShowImg", newShowImg);
										sEditer.commit();
										item.setTitle(newShowImg == 0 ? getString(R.string.showpic_on)
												: getString(R.string.showpic_off));
										CurrentPage = 1;
										new Thread(loadContent).start();
										return false;
									}
								});

				SharedPreferences se3 = ContentShowActivity.this
						.getSharedPreferences("htmlshow", MODE_PRIVATE);

				// Toggling writes the preference and refetches, and loadContent copies it into
				// NightMode before getHtml uses it.
				boolean nightMode = se3.getBoolean("NightMode", false);
				String nightModeTitle = nightMode ? getString(R.string.daymode)
						: getString(R.string.nightmode);

				mMenu.add(0, 5, Menu.NONE, nightModeTitle)
						.setIcon(R.drawable.toolbar_sun)
						.setOnMenuItemClickListener(
								new MenuItem.OnMenuItemClickListener() {
									public boolean onMenuItemClick(
											MenuItem item) {
										SharedPreferences se = ContentShowActivity.this
												.getSharedPreferences(
														"htmlshow",
														MODE_PRIVATE);
										Editor sEditer = se.edit();
										boolean wasNightMode = se.getBoolean(
												"NightMode", false);
										sEditer.putBoolean("NightMode", !wasNightMode);
										sEditer.commit();
										item.setTitle(!wasNightMode ? getString(R.string.daymode)
												: getString(R.string.nightmode));

										CurrentPage = 1;
										new Thread(loadContent).start();
										return false;
									}
								});
			}

			mMenu.add(0, 4, Menu.NONE, getString(R.string.close))
					.setIcon(android.R.drawable.ic_menu_close_clear_cancel)

					.setOnMenuItemClickListener(
							new MenuItem.OnMenuItemClickListener() {
								public boolean onMenuItemClick(MenuItem item) {
									ContentShowActivity.this.closeOptionsMenu();
									return false;
								}
							});
		}
	}

	void dismissDialog() {
		this.dialog.dismiss();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)

			;
		else if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)

			;

	}

	/**
	 * Posted to mHandler so view changes run on the UI thread; hides the list header and shows
	 * text parsed as HTML.
	 */
	class SetTitle implements Runnable {
		String text;

		SetTitle(String text) {
			this.text = text;
		}

		public void run() {

			if (innerGroup) {
				try {
					// Inner mode titles the parent as "basic-text"; any exception, such as no
					// parent activity, is swallowed.
					if (!innerBasicTitle.equals("")) {
						ContentShowActivity.this.getParent().setTitle(
								Html.fromHtml(innerBasicTitle + "-" + text));
					} else {
						ContentShowActivity.this.getParent().setTitle(
								Html.fromHtml(text));
					}
					ContentShowActivity.this.findViewById(R.id.listHeader)
							.setVisibility(View.GONE);
				} catch (Exception e) {
				}
			} else {

				View header = ContentShowActivity.this
						.findViewById(R.id.listHeader);
				header.setVisibility(View.GONE);

				// The system title view gets a one-time marquee, which scrolls only while the view
				// has focus, hence the focus calls.
				TextView title = (TextView) ContentShowActivity.this
						.findViewById(android.R.id.title);
				title.setText(Html.fromHtml(text));
				title.setEllipsize(TruncateAt.MARQUEE);
				title.setMarqueeRepeatLimit(1);
				title.setFocusable(true);
				title.setFocusableInTouchMode(true);
				title.requestFocus();
			}
		}
	}

	/**
	 * Each trigger starts a new Thread on this Runnable. The synchronized check-and-set on loading
	 * lets one run proceed; runs started meanwhile return at once and are not queued.
	 */
	Runnable loadContent = new Runnable() {
		public void run() {

			try {
				synchronized (this) {
					if (loading)
						return;
					loading = true;
				}

				DisplayMetrics metric = new DisplayMetrics();
				ContentShowActivity.this.getWindowManager().getDefaultDisplay()
						.getMetrics(metric);
				// Example: a 720 px wide display gives 680, sent to Content.Show and used as the
				// image LimitWidth; a result of exactly 0 falls back to 280.
				int screenwidth = metric.widthPixels - 40;

				if (screenwidth == 0) {

					screenwidth = 280;
				}

				LogPrint.d("ZhuiDebug", "screenwidth" + screenwidth + ":");

				// Page 1 starts a fresh body; later pages append to the existing one.
				if (CurrentPage == 1) {
					webcontent = new StringBuilder();
				}

				SharedPreferences printSetting = getSharedPreferences(
						"htmlshow", MODE_PRIVATE);

				int NOP = printSetting.getInt("NoOptimize", 0);
				NightMode = printSetting.getBoolean("NightMode", false);

				mHandler.post(new SetTitle(getString(R.string.ready2load)));

				LogPrint.d("ZhuiDebug", "StartLoadingHtml");

				// Blocking network call on this background thread; the last argument tells it
				// whether a refresh was requested.
				final HtmlPageInfo hpi = Content.Show(ContentShowActivity.this,
						ai.ZID, ai.ActionID, url, ai.ActionParam, CurrentPage,
						NOP, NavID, Refresh, screenwidth, ai, Refresh == "1");

				Refresh = "0";

				// Dismissed on both outcomes, so only the first load's spinner is ever visible.
				progressDialog.dismiss();

				LogPrint.d("ZhuiDebug", "EndLoadingHtml");

				// On failure no history is pushed; a dialog offers the status actions and Retry,
				// and the title shows the return code.
				if (hpi.Status.Status == false) {
					loading = false;
					progressDialog.dismiss();
					final StatusInfo ActionStatus = hpi.Status;
					mHandler.post(new Runnable() {
						public void run() {
							GetActionDialog(ContentShowActivity.this,
									ActionStatus);
						}
					});
					mHandler.post(new SetTitle(hpi.Status.ReturnCode));
				} else {

					// Only successful loads are recorded, which is why back() and forward pop
					// built entries before reloading them.
					historyback.push(new BrowserHistoryItem(url, IsFirstPage,
							false));
					historyback.peek().NavID = NavID;
					IsFirstPage = false;

					// Built content is not a web page, so the WebView's later history callbacks
					// for it push nothing.
					IsOrgURL = false;

					CanRefresh = hpi.CanRefresh;

					OrgURL = hpi.URL;

					// Header block from the Corp fields (title, date, source), each only when
					// non-empty; CorpTitle also replaces the page title, and a 20 px spacer
					// follows if any header was written.
					boolean first = false;

					if (!hpi.CorpTitle.equals("")) {
						hpi.Title = hpi.CorpTitle;
						webcontent
								.append("<div style=\"text-align:center;font-size:larger;font-weight:bold\">"
										+ hpi.CorpTitle + "</div>");
						first = true;
					}

					if (!hpi.CorpAddDate.equals("")) {
						webcontent
								.append("<div style=\"text-align:center;font-size:small;color:#cccccc;margin-top:10px;\">"
										+ hpi.CorpAddDate + "</div>");
						first = true;
					}

					if (!hpi.CorpSource.equals("")) {
						first = true;
						webcontent
								.append("<div style=\"text-align:center;font-size:small;color:#cccccc;\">"
										+ getString(R.string.source)
										+ ":"
										+ hpi.CorpSource + "</div>");
					}

					if (first) {
						webcontent.append("<div style='height:20px;'></div>");
					}

					// Rebuilds the popup in a fixed order (server actions, refresh if allowed,
					// option, share, home); the click listener's index mapping depends on the
					// actions coming first.
					mHandler.post(new Runnable() {
						public void run() {

							if (!hpi.OrgHTML.equals(""))
								IsOrgHtml = true;

							quickAction.clearActionItem();

							if (hpi.ActionItems != null
									&& hpi.ActionItems.size() > 0) {

								for (int i = 0; i < hpi.ActionItems.size(); i++) {

									Drawable _icon = getResources()
											.getDrawable(
													ActionICON.GetICONRes(
															ContentShowActivity.this,
															hpi.ActionItems
																	.get(i).ZID,
															hpi.ActionItems
																	.get(i).ActionID,
															hpi.ActionItems
																	.get(i).ActionName));

									QuickActionItem QI = new QuickActionItem();
									QI.setTitle(hpi.ActionItems.get(i).ActionName);

									QI.setIcon(_icon);
									QI.setIconURL(hpi.ActionItems.get(i).IMG);
									quickAction.addActionItem(QI);
								}
							}

							if (CanRefresh) {
								QuickActionItem QI = new QuickActionItem();
								QI.setTitle(getString(R.string.refresh));
								QI.setTag("refresh");
								QI.setIcon(getResources().getDrawable(
										R.drawable.button_icon_refresh));
								quickAction.addActionItem(QI);
							}

							if (!OrgURL.equals("") || !IsOrgHtml) {
								QuickActionItem QI = new QuickActionItem();
								QI.setTitle(getString(R.string.option));
								QI.setTag("option");
								QI.setIcon(getResources().getDrawable(
										R.drawable.button_icon_basic));
								quickAction.addActionItem(QI);
							}

							QuickActionItem QI_share = new QuickActionItem();
							QI_share.setTitle(getString(R.string.share));
							QI_share.setTag("share");
							QI_share.setIcon(getResources().getDrawable(
									R.drawable.button_icon_fenxiang));

							quickAction.addActionItem(QI_share);

							QuickActionItem QI = new QuickActionItem();
							QI.setTitle(getString(R.string.backhome));
							QI.setTag("backhome");
							QI.setIcon(getResources().getDrawable(
									R.drawable.button_icon_home));
							quickAction.addActionItem(QI);

							// Cell 4 shows a home icon when home is the only popup item, otherwise
							// the more icon; this reads the grid's children, so it needs the grid
							// to be laid out.
							if (footerList.getVisibility() == View.VISIBLE) {
								if (quickAction.ItemCount == 1) {
									((ImageView) gridview.getChildAt(4)
											.findViewById(R.id.ItemImage))

											.setImageDrawable(getResources()
													.getDrawable(
															R.drawable.button_icon_home));
									gridview.getChildAt(4).setVisibility(
											View.VISIBLE);
								} else {
									((ImageView) gridview.getChildAt(4)
											.findViewById(R.id.ItemImage))

											.setImageDrawable(getResources()
													.getDrawable(
															R.drawable.button_icon_more));
									gridview.getChildAt(4).setVisibility(
											View.VISIBLE);
								}
							}
						}
					});

					// Assigned here on the background thread; the popup runnable above reads
					// hpi.ActionItems, not this field.
					WActionItems = hpi.ActionItems;

					ContentShowActivity.this.webUrl = hpi.URL;

					// Raw HTML path: the page loads as given, with hpi.URL or the API base as base
					// URL, zoom, popups and wide viewport turned off, and images blocked until
					// onPageFinished.
					if (!hpi.OrgHTML.equals("")) {
						mHandler.post(new Runnable() {
							public void run() {
								String baseURL = hpi.URL;
								if (baseURL.equals(""))
									baseURL = URLParam.APIURL(ContentShowActivity.this,
											"");
								webView.getSettings().setSupportZoom(false);
								webView.getSettings()
										.setJavaScriptCanOpenWindowsAutomatically(false);

								webView.getSettings().setSupportMultipleWindows(
										false);
								webView.getSettings().setUseWideViewPort(false);

								webView.getSettings()

								.setLayoutAlgorithm(
										LayoutAlgorithm.NORMAL);

								webView.getSettings().setBlockNetworkImage(true);

								webView.loadDataWithBaseURL(baseURL, hpi.OrgHTML,
										"text/html", "utf-8", "");
							}
						});

						IsOrgHtml = true;
						mHandler.post(new SetTitle(hpi.Title));
						OrgTitle = hpi.Title;
						loading = false;
					} else {
						// Built path: each content piece becomes a div or span with optional
						// colour, background and bold, and its TYPE chooses the inner markup;
						// unknown TYPEs leave the wrapper empty.
						Refresh = "";

						mHandler.post(new Runnable() {
							public void run() {
								webView.getSettings()

								.setLayoutAlgorithm(
										LayoutAlgorithm.NORMAL);

								webView.getSettings().setUseWideViewPort(false);
							}
						});

						ArrayList<HtmlContentInfo> contentList = hpi.HtmlContentInfos;

						for (int i = 0, len = contentList.size(); i < len; i++) {
							HtmlContentInfo htmlcontentinfo = contentList.get(i);
							if (htmlcontentinfo.ISDIV) {
								webcontent.append("<div style=\"");
							} else {
								webcontent.append("<span style=\"");
							}

							if (!htmlcontentinfo.FORECOLOR.equals("")) {
								webcontent.append("color:"
										+ htmlcontentinfo.FORECOLOR + ";");
							}

							if (!htmlcontentinfo.BGCOLOR.equals("")) {
								webcontent.append("background-color:"
										+ htmlcontentinfo.BGCOLOR + ";");
							}

							webcontent.append("\">");

							if (htmlcontentinfo.STRONG)
								webcontent.append("<strong>");

							switch (htmlcontentinfo.TYPE) {
							// Text is HTML-encoded, then CRLF becomes <br/> and each space &nbsp;.
							// Example: "a b\r\nc" becomes "a&nbsp;b<br/>c".
							case 0:
								webcontent.append(TextUtils.htmlEncode(htmlcontentinfo.TXT)
										.replaceAll("\r\n", "<br/>").replaceAll(
												" ", "&nbsp;"));
								break;

							case 1:
								webcontent
										.append("<a href=\"link:"
												+ encodeAttr(htmlcontentinfo.URL)
												+ "\">"
												+ TextUtils.htmlEncode(htmlcontentinfo.TXT)
														.replaceAll("\r\n",
																"<br/>")
														.replaceAll(" ",
																"&nbsp;")
												+ "</a>");
								break;
							// Image tapped through an "img:" link; with ShowImg 1 it is fetched
							// through the image service at screenwidth, with the encoded source
							// URL and URLParam.Param added, otherwise a text placeholder is shown.
							case 2:
								int showimg = printSetting
										.getInt("ShowImg", 1);

								String encodedImg = encodeAttr(htmlcontentinfo.IMGURL);
								if (showimg == 1)
									webcontent
											.append("<a href=\"img:"
													+ encodeAttr(htmlcontentinfo.IMGURL)
													+ "\">"
													+ "<img src=\"http://apiimg.example/utility/ImageShow.ashx?LimitWidth="
													+ screenwidth + "&U=" + encodedImg
													+ URLParam.Param(ContentShowActivity.this)
													+ "\"/></a>");
								else
									webcontent
											.append("<a href=\"img:"
													+ encodeAttr(htmlcontentinfo.IMGURL)
													+ "\">【"
													+ getString(R.string.img)
													+ "】</a>");
							
								break;
							// Like TYPE 2, but the image or placeholder is wrapped in a "link:"
							// anchor instead.
							case 3:
								showimg = printSetting
										.getInt("ShowImg", 1);

								encodedImg = encodeAttr(htmlcontentinfo.IMGURL);
								webcontent
										.append("<a href=\"link:"
												+ encodeAttr(htmlcontentinfo.URL) + "\">");
								if (showimg == 1)
									webcontent
											.append("<img src=\"http://apiimg.example/utility/ImageShow.ashx?LimitWidth="
													+ screenwidth
													+ "&U="
													+ encodedImg
													+ URLParam.Param(ContentShowActivity.this) + "\"/> ");
								else
									webcontent.append("【"
											+ getString(R.string.img)
											+ "】");
								webcontent.append("</a>");
								break;
							case 4:

								webcontent
										.append("<a href=\"link:"
												+ encodeAttr(htmlcontentinfo.URL)
												+ "\">【"
												+ getString(R.string.inlinepage)
												+ "】</a>");
								break;

							// Navigation link carrying NAVID after "nav:".
							case -1:
								webcontent.append("<a href=\"nav:"
										+ encodeAttr(String.valueOf(htmlcontentinfo.NAVID)) + "\">"
										+ TextUtils.htmlEncode(htmlcontentinfo.TXT).replaceAll(
												"\r\n", "<br/>").replaceAll(
												" ", "&nbsp;") + "</a>");
								break;
							// Download link followed by a line break; TYPE 7 is the same without
							// the break.
							case 5:

								webcontent.append("<a href=\"down:"
										+ encodeAttr(htmlcontentinfo.URL) + "\">"
										+ TextUtils.htmlEncode(htmlcontentinfo.TXT).replaceAll(
												"\r\n", "<br/>").replaceAll(
												" ", "&nbsp;") + "</a><br />");
								break;
							case 6:
								webcontent
										.append("<a href=\"video:"
												+ encodeAttr(htmlcontentinfo.URL) + "\">"
												+ TextUtils.htmlEncode(htmlcontentinfo.TXT)
														.replaceAll("\r\n",
																"<br/>")
														.replaceAll(" ",
																"&nbsp;")
												+ "</a>");
								break;
							case 7:
								webcontent.append("<a href=\"down:"
										+ encodeAttr(htmlcontentinfo.URL) + "\">"
										+ TextUtils.htmlEncode(htmlcontentinfo.TXT).replaceAll(
												"\r\n", "<br/>").replaceAll(
												" ", "&nbsp;") + "</a>");
								break;
							case -2:
								webcontent
										.append("<hr style=\"border:1px solid black\"/>");
								break;
							// Centred "action:" link showing the text when IMGURL is empty,
							// otherwise a service image.
							case -3:
								webcontent
										.append("<center><a href=\"action:"
												+ encodeAttr(htmlcontentinfo.URL) + "\">");
								if (htmlcontentinfo.IMGURL.equals(""))
									webcontent
											.append(TextUtils.htmlEncode(htmlcontentinfo.TXT)
													.replaceAll("\r\n", "<br/>")
													.replaceAll(" ", "&nbsp;"));
								else
									webcontent
											.append("<img src=\"http://apiimg.example/utility/ImageShow.ashx?LimitWidth="
													+ screenwidth
													+ "&U="
													+ encodeAttr(htmlcontentinfo.IMGURL)
													+ URLParam.Param(ContentShowActivity.this) + "\"/> ");
								webcontent.append("</a></center>");
								break;

							// TYPE -5, -4 and 8 write nothing when URL is empty; an image here
							// uses IMGURL directly as src, not the image service.
							case -5:
								if (!htmlcontentinfo.URL.equals("")) {
									webcontent
											.append("<a href=\"actionitem:"
													+ encodeAttr(htmlcontentinfo.URL)
													+ "\">");
									if (!htmlcontentinfo.IMGURL.equals(""))
										webcontent
												.append("<img src=\""
														+ encodeAttr(htmlcontentinfo.IMGURL)
														+ "\"/>" + " </a>");
									else
										webcontent.append(TextUtils.htmlEncode(htmlcontentinfo.TXT)
												.replaceAll("\r\n", "<br/>")
												.replaceAll(" ", "&nbsp;")
												+ "</a>");
								}
								break;

							case -4:
								if (!htmlcontentinfo.URL.equals("")) {
									webcontent
											.append("<a href=\"actionitems:"
													+ encodeAttr(htmlcontentinfo.URL)
													+ "\">");
									if (!htmlcontentinfo.IMGURL.equals(""))
										webcontent
												.append("<img src=\""
														+ encodeAttr(htmlcontentinfo.IMGURL)
														+ "\"/>" + " </a>");
									else
										webcontent.append(TextUtils.htmlEncode(htmlcontentinfo.TXT)
												.replaceAll("\r\n", "<br/>")
												.replaceAll(" ", "&nbsp;")
												+ "</a>");
								}
								break;

							case 8:
								if (!htmlcontentinfo.URL.equals("")) {
									webcontent
											.append("<a href=\"innerurl:"
													+ encodeAttr(htmlcontentinfo.URL)
													+ "\">");
									if (!htmlcontentinfo.IMGURL.equals(""))
										webcontent
												.append("<img src=\""
														+ encodeAttr(htmlcontentinfo.IMGURL)
														+ "\"/>" + " </a>");
									else
										webcontent.append(TextUtils.htmlEncode(htmlcontentinfo.TXT)
												.replaceAll("\r\n", "<br/>")
												.replaceAll(" ", "&nbsp;")
												+ "</a>");
								}
								break;

							}

							if (htmlcontentinfo.STRONG)
								webcontent.append("</strong>");

							if (htmlcontentinfo.ISDIV)
								webcontent.append("</div>");
							else
								webcontent.append("</span>");
						}

						// Title and OrgTitle are set before the page is posted for rendering.
						mHandler.post(new SetTitle(hpi.Title));
						OrgTitle = hpi.Title;

						// Rendered on the UI thread with network images blocked; any exception
						// from loading is ignored.
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								try {
									webView.getSettings()
											.setBlockNetworkImage(true);

									LogPrint.d("ZhuiDebug", "ReadyLoadData");
									webView.loadDataWithBaseURL("", getHtml(),
											"text/html", "utf-8", "");
									LogPrint.d("ZhuiDebug", "StartLoadData");
								} catch (Exception ex) {

								}
							}
						});

						// Cleared once the render is posted, so a new load may start before this
						// page has finished rendering.
						loading = false;
					}
				}
			} catch (Exception ex) {
				// Any exception clears loading and the spinner, with no message to the user.
				loading = false;
				progressDialog.dismiss();
			}
		}
	};

	/**
	 * Keeps null as null; otherwise HTML-encodes so a value cannot break out of its quoted
	 * attribute. Example: a"b becomes a&quot;b.
	 */
	private static String encodeAttr(String s) {
		return s == null ? null : TextUtils.htmlEncode(s);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if (getString(R.string.AnalyticsType).equals("1"))
			NdAnalytics.onStartSession(this);
		else if (getString(R.string.AnalyticsType).equals("2"))
			MobileProbe.onResume(this);

		// Inner mode puts this page's title back on the parent, which other screens may have
		// retitled.
		if (innerGroup) {

			try {
				if (!innerBasicTitle.equals("")) {
					this.getParent().setTitle(
							Html.fromHtml(innerBasicTitle + "-" + OrgTitle));

				} else {
					this.getParent().setTitle(Html.fromHtml(OrgTitle));
				}
			} catch (Exception e) {
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result codes follow the JavaScript webevent codes, except 2, which fetches page 1 again
		// with Refresh "1" instead of reloading the WebView.
		switch (requestCode) {
		case ActionHandle.REQUEST_CODE:
			switch (resultCode) {
			case 1:
				ContentShowActivity.this.finish();
				break;
			case 2:
				CurrentPage = 1;
				Refresh = "1";
				new Thread(loadContent).start();
				break;
			case 6:
				ContentShowActivity.this.setResult(2);
				ContentShowActivity.this.finish();
				break;
			case 7:
				Intent it = new Intent(ContentShowActivity.this, main.class);

				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(it);
				break;
			case 8:
				Intent it2 = new Intent(ContentShowActivity.this, main.class);

				it2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				it2.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

				it2.putExtra("RELOAD", true);

				startActivity(it2);
				break;
			}
			break;
		}
	}

	/**
	 * Needs at least two history entries; callers check size() > 1, and peek on an empty stack
	 * throws EmptyStackException. Example: [A built, B web] pops B into forward, then pops A and
	 * fetches it again, and a successful load pushes A back.
	 */
	public void back() {
		BrowserHistoryItem bi = historyback.pop();
		historyforward.push(bi);
		BrowserHistoryItem bi2 = historyback.peek();
		url = bi2.Url;
		NavID = bi2.NavID;

		if (bi2.IsOrgURL) {
			IsOrgURL = true;

			webView.goBack();
		} else {
			IsOrgURL = false;
			CurrentPage = 1;
			historyback.pop();
			new Thread(loadContent).start();
		}

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is taken over only when the WebView reports history and there are two or more
		// entries; otherwise default handling closes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {

			if (historyback.size() > 1) {
				back();
				return true;
			} else
				return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Shows JavaScript alerts as native dialogs; the dialog cannot be cancelled, so Close always
	 * confirms the JsResult, and returning true tells the WebView the alert was handled.
	 */
	public class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			AlertDialog.Builder b = new AlertDialog.Builder(
					ContentShowActivity.this)
					.setTitle(R.string.prompt)
					.setMessage(message)
					.setNegativeButton(R.string.close,
							new AlertDialog.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									result.confirm();
								}
							});
			b.setCancelable(false);
			b.create();
			b.show();
			return true;
		}
	}
}
