/*
 * Shows a paged, server-driven list screen. onCreate reads the ActionItem and display flags from
 * the intent, wires the list, a scroll pager and a five-cell bottom bar, then starts loadContent
 * on a worker thread. loadContent fetches one page with Content.List and posts the results to the
 * UI thread, where they are added to citems or litems and bound through CItemAdapter or
 * LItemAdapter. The shared fields CurrentPage, TotalPage, _ClearLB, _HasBack and loading steer
 * each load: _ClearLB chooses between replacing and appending rows, and most entry points check
 * loading before starting another fetch. Failures show dialogs whose Retry runs the same Runnable
 * again.
 */
package cn.ralrotra.client1063511;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrotra.client1063511.api.Content;
import cn.ralrotra.client1063511.api.Func;
import cn.ralrotra.client1063511.api.ImageDownloaderTask;
import cn.ralrotra.client1063511.api.LogPrint;
import cn.ralrotra.client1063511.api.Model;
import cn.ralrotra.client1063511.api.Model.ActionItem;
import cn.ralrotra.client1063511.api.Model.CItem;
import cn.ralrotra.client1063511.api.Model.LItem;
import cn.ralrotra.client1063511.api.Model.ListInfo;
import cn.ralrotra.client1063511.api.Model.StatusInfo;
import cn.ralrotra.client1063511.api.URLParam;
import cn.ralrotra.client1063511.api.Utility;
import cn.ralrotra.client1063511.component.quickaction.QuickAction;
import cn.ralrotra.client1063511.component.quickaction.QuickActionItem;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.nd.analytics.NdAnalytics;

import java.util.ArrayList;
import java.util.HashMap;

public class CListActivity extends Activity {
	/**
	 * Request descriptor passed in the intent. Drill-down and browser-back overwrite its
	 * ActionParam, so every later page load and retry follows the new parameter.
	 */
	Model.ActionItem ai;
	Context context;
	ListView listView;
	TextView titleText;
	GridView gridview;
	QuickAction quickAction;
	/**
	 * Result of the latest Content.List call, replaced by each load. The posted UI runnables read
	 * it after the worker assigns it, and the browser-back cell reads its BackParam and HasBack.
	 */
	Model.ListInfo listInfo = new ListInfo();
	/**
	 * Set true while a worker fetch runs. It is cleared before the error dialog is posted, or
	 * right after the success update is posted. The scroll pager, browser-back, ReloadAll and the
	 * More rows check it.
	 */
	boolean loading = false;
	/**
	 * One-based page counters. The pager increments CurrentPage before a fetch, and each
	 * successful load then overwrites both with the server's page info.
	 */
	int CurrentPage = 1;
	int TotalPage = 1;
	/**
	 * Rows accumulated across pages. The adapters hold this same list as mData, so appending here
	 * and calling notifyDataSetChanged shows a new page without a new adapter.
	 */
	private ArrayList<Model.CItem> citems = new ArrayList<Model.CItem>();
	private ArrayList<Model.LItem> litems = new ArrayList<Model.LItem>();
	private ImageDownloaderTask imageDownload;
	/**
	 * Set true after the user drills into an LItem. After each load it decides whether bottom-bar
	 * cell 1 (browser-back) is visible.
	 */
	private boolean _HasBack = false;
	/**
	 * When true the next load replaces the accumulated rows. When false it appends them, after
	 * first removing the trailing More placeholder.
	 */
	private boolean _ClearLB = false;
	/**
	 * Grayscale copy of the app icon, passed to every imageDownload.download call in this class.
	 */
	private Bitmap graybmp;
	/**
	 * Intent extra, default 0. CItemAdapter uses the values 0 and 5 to choose layouts for typed
	 * rows.
	 */
	private int UIControl;
	/**
	 * With BIGICON the icon width sent to Content.List becomes a third of the display width (a 720
	 * px display gives 240). Otherwise it stays 50.
	 */
	boolean BIGICON = false;
	int IconWidth = 50;
	/**
	 * When set, titles go to the parent activity instead of this one, prefixed with
	 * innerBasicTitle and a dash when that is non-empty.
	 */
	boolean innerGroup = false;
	String innerBasicTitle = "";
	/**
	 * Title of the last successful load. onResume reuses it to restore the parent title, and the
	 * share entry passes it on.
	 */
	String OrgTitle = "";
	boolean innerMode = false;
	/**
	 * Passed to Content.List once and reset right after the call, so only the load started by
	 * ReloadAll asks for a forced refresh.
	 */
	boolean forceRefresh = false;
	/**
	 * Screen-level actions from the last load. Index 0 backs bottom-bar cell 2, and the first
	 * popup entries map to this list by position.
	 */
	ArrayList<Model.ActionItem> WActionItems = new ArrayList<Model.ActionItem>();
	ArrayList<HashMap<String, Object>> btnImageItem = new ArrayList<HashMap<String, Object>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// AnalyticsType "2" drives the MobileProbe lifecycle calls here and in onResume/onPause;
		// "1" drives NdAnalytics sessions instead.
		if(getString(R.string.AnalyticsType).equals("2")){
			MobileProbe.onCreate(this);
		}
		MyApplication.mApp.addActivity(this);
		// When no ZID infos are cached, fetches them and the saved login string on a background
		// thread. The list load below does not wait for this, and any failure is only printed.
		if(URLParam.ZIDInfos==null){
			new Thread(new Runnable(){
				public void run(){
					try{
						URLParam.ZIDInfos = Content.ZIDList(CListActivity.this, 0, Func.GetScreenWidth(CListActivity.this), false).ZIDInfos;
						URLParam.LoginStr = getSharedPreferences("login", MODE_PRIVATE).getString("loginstr", "");
					}catch(Exception ex){ex.printStackTrace();}
				}
			}).start();
		}
		// Window features must be requested before setContentView, which the next line calls.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.catalog);
		imageDownload = new ImageDownloaderTask(this);
		UIControl = this.getIntent().getIntExtra("UIControl", 0);
		graybmp = Func.toGrayscale(Func.drawableToBitmap(this.getResources().getDrawable(R.drawable.icon)));
		CheckAlarmReceiver.ShowCount = 0;
		listView = (ListView) findViewById(R.id.catalist);
		titleText = (TextView) findViewById(R.id.catatitle);
		// Load the next page once the last row scrolls into view
		this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Position that last triggered a page check, so repeated onScroll callbacks at the
			// same first visible row do not page twice.
			private int priorFirst = -1;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Fires only when the list overflows the screen and the last row is in view.
				// Example: 20 rows with 8 visible starting at index 12 gives 12 + 8 == 20, so it
				// fires.
				if ((visibleItemCount < totalItemCount) && ((firstVisibleItem + visibleItemCount) == totalItemCount)&& (firstVisibleItem != priorFirst)) {
					priorFirst = firstVisibleItem;
					if (CurrentPage < TotalPage && !loading) {
						// While pages remain, the last row is the appended More item. Its text is
						// swapped for the loading indicator until the next page replaces it.
						View lastItem = view.getChildAt(visibleItemCount - 1);
						_ClearLB = false;
						lastItem.findViewById(R.id.title).setVisibility(View.GONE);
						lastItem.findViewById(R.id.summary).setVisibility(View.GONE);
						lastItem.findViewById(R.id.loading).setVisibility(View.VISIBLE);
						// The page number is advanced before the fetch, because loadContent reads
						// CurrentPage as the page to request.
						CurrentPage++;
						new Thread(loadContent).start();
					}
				}
			}
		});
		ai = (Model.ActionItem) this.getIntent().getSerializableExtra("ActionItem");
		this.BIGICON = this.getIntent().getExtras().getBoolean("BIGICON");
		if (BIGICON) {
			this.IconWidth = this.getWindowManager().getDefaultDisplay().getWidth() / 3;
		}
		this.innerMode = this.getIntent().getExtras().getBoolean("innerMode");
		if (innerMode) {
			// innerMode hides the footerList view for this screen.
			findViewById(R.id.footerList).setVisibility(View.GONE);
		}
		this.innerGroup = this.getIntent().getExtras().getBoolean("innerGroup");
		this.innerBasicTitle = this.getIntent().getExtras().getString("innerBasicTitle");
		// Defaults a missing extra to an empty string, so the equals("") checks in onResume and
		// loadContent can compare it.
		if (innerBasicTitle == null) {
			innerBasicTitle = "";
		}
		// Highlights the selected row. The previous row is first restored with the colour stored
		// for it; only then is the colour for the new position computed. Colours follow the
		// adapters' rule: odd positions listcolor1, even positions listcolor2.
		listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			int OrgColor = 0;
			View OrgView = null;
			public void onItemSelected(AdapterView<?> parent, View v,int position, long id) {
				try {
					if (OrgView != null) {
						OrgView.setBackgroundColor(OrgColor);
					}
					if (position % 2 == 1) {
						OrgColor = CListActivity.this.getResources().getColor(R.color.listcolor1);
					} else {
						OrgColor = CListActivity.this.getResources().getColor(R.color.listcolor2);
					}
					OrgView = v;
					v.setBackgroundColor(v.getResources().getColor(R.color.listcolor_press));
				} catch (Exception ex) {
				}
			}
			public void onNothingSelected(AdapterView<?> parent) {
				if (OrgView != null) {
					OrgView.setBackgroundColor(OrgColor);
				}
			}
		});
		gridview = (GridView) findViewById(R.id.BottomBar);
		quickAction = new QuickAction(this);
		gridview.setNumColumns(5);
		gridview.setColumnWidth(40);
		// Five cells in a fixed order: 0 back, 1 browser-back, 2 first screen action, 3 forward, 4
		// more/home. The click handler and loadContent address them by these positions.
		btnImageItem.clear();
		HashMap<String, Object> map = new HashMap<String, Object>();
		btnImageItem.add(map);
		map.put("ItemImage", ((BitmapDrawable)this.getResources().getDrawable(R.drawable.button_icon_back)).getBitmap());
		map.put("ItemText", "");
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		btnImageItem.add(map2);
		map2.put("ItemImage", ((BitmapDrawable)this.getResources().getDrawable(R.drawable.button_icon_browserback)).getBitmap());
		map2.put("ItemText", "");
		HashMap<String, Object> map3 = new HashMap<String, Object>();
		btnImageItem.add(map3);
		map3.put("ItemImage", ((BitmapDrawable)this.getResources().getDrawable(R.drawable.icon32x32)).getBitmap());
		map3.put("ItemText", "");
		HashMap<String, Object> map4 = new HashMap<String, Object>();
		btnImageItem.add(map4);
		map4.put("ItemImage", ((BitmapDrawable)this.getResources().getDrawable(R.drawable.button_icon_browserforward)).getBitmap());
		map4.put("ItemText", "");
		HashMap<String, Object> map5 = new HashMap<String, Object>();
		btnImageItem.add(map5);
		map5.put("ItemImage", ((BitmapDrawable)this.getResources().getDrawable(R.drawable.button_icon_more)).getBitmap());
		map5.put("ItemText", "");
		SimpleAdapter saImageItems = new SimpleAdapter(this, btnImageItem, R.layout.bottom_griditem_img, new String[] { "ItemImage", "ItemText" }, new int[] { R.id.ItemImage, R.id.ItemText });
		gridview.setAdapter(saImageItems);
		// Once the fifth cell is attached, cells 1 to 4 are hidden, leaving only back.
		// loadContent's UI step later shows cells 1, 2 and 4 as needed.
		gridview.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			public void onChildViewAdded(View parent, View child) {
				if (gridview.getChildCount() == 5) {
					gridview.getChildAt(1).setVisibility(View.GONE);
					gridview.getChildAt(2).setVisibility(View.GONE);
					gridview.getChildAt(3).setVisibility(View.GONE);
					gridview.getChildAt(4).setVisibility(View.GONE);
				}
			}
			public void onChildViewRemoved(View parent, View child) {
			}
		});
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Cell 0 simply finishes this screen.
				if (position == 0) {
					finish();
				} else if (position == 1 && !loading) {
					// Browser-back reloads page 1 with the server-supplied BackParam and hides
					// itself when the server reports no further back level; it waits for a
					// running load to end.
					_ClearLB = true;
					CurrentPage = 1;
					ai.ActionParam = listInfo.BackParam;
					if (!listInfo.HasBack) {
						_HasBack = false;
						v.setVisibility(View.GONE);
					}
					setLoadingHint();
					new Thread(loadContent).start();
				} else if (position == 2) {
					// Cell 2 runs the first screen action, the same one whose icon loadContent
					// placed in this cell.
					if (WActionItems.size() > 0) {
						Model.ActionItem chooseItem = WActionItems.get(0);
						ActionHandle.GetOpenIntent(CListActivity.this, chooseItem);
					}
				} else if (position == 3) {

				} else if (position == 4) {
					// Shows the popup when it has more than one entry. Otherwise returns to main
					// with CLEAR_TOP and SINGLE_TOP, which reuse an existing main instance in the
					// task and close the activities above it.
					if (quickAction.ItemCount > 1) {
						quickAction.show(v);
					} else {
						Intent intent = new Intent(CListActivity.this, main.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						CListActivity.this.startActivity(intent);
					}
				}
			}
		});
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			public void onItemClick(int pos) {
				// Popup entries are built as the server actions first, then refresh, share and
				// backhome. Positions below WActionItems.size() therefore map straight to
				// WActionItems, and the remaining entries are told apart by their tag.
				if (WActionItems.size() > pos) {
					Model.ActionItem chooseItem = WActionItems.get(pos);
					ActionHandle.GetOpenIntent(CListActivity.this, chooseItem);
				} else {
					String tag = quickAction.getActionItem(pos).getTag();
					
					if (tag.equals("backhome")) {
						Intent intent = new Intent(CListActivity.this, main.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						// Like the home cell, but also passes GOHOME to main.
						intent.putExtra("GOHOME", true);
						CListActivity.this.startActivity(intent);
					}else if(tag.equals("option")) {
						CListActivity.this.openOptionsMenu();
					} else if (tag.equals("share")) {
						ActionHandle.GetShareDialog(CListActivity.this, OrgTitle, ai);
					}
					else if (tag.equals("refresh")) {
						// Refresh restarts from page 1 with a forced refresh, unless a load is
						// already running.
						ReloadAll(CListActivity.this);
					}
				}
			}
		});
		// The first load shows the loading row and requests page 1 for the intent's ActionItem.
		setLoadingHint();
		new Thread(loadContent).start();
	}
	protected void onPause(){
		super.onPause();
		if(getString(R.string.AnalyticsType).equals("1")){
			NdAnalytics.onStopSession(this);
		}else if(getString(R.string.AnalyticsType).equals("2")){
			MobileProbe.onPause(this);
		}
	}
	/**
	 * Replaces the list adapter with a single loadingstring2 row. Callers that replace the list
	 * call it first, so old rows disappear until loadContent installs a new adapter.
	 */
	private void setLoadingHint() {
		ArrayList<HashMap<String, String>> Data = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("text", getString(R.string.loadingstring2));
		Data.add(map);
		SimpleAdapter adapter = new SimpleAdapter(this, Data, R.layout.listloadingitem, new String[] { "text" }, new int[] { R.id.loadingtext });
		listView.setAdapter(adapter);
	}
	/**
	 * Builds a dialog for a failed status: server actions first, then Retry unless NoRetry, then
	 * Close. With 2 actions and retry allowed, count is 4 (indexes 0-1 actions, 2 Retry, 3 Close).
	 * With NoRetry, count is 3 and Close sits at index 2, which equals ActionItems.size(); that is
	 * why the retry branch checks NoRetry again.
	 */
	public void GetActionDialog(Context context, final StatusInfo status) {
		int count = status.ActionItems.size() + 1;
		if (!status.NoRetry.booleanValue()) {
			count++;
		}
		final CharSequence[] items = new CharSequence[count];
		for (int i = 0; i < status.ActionItems.size(); i++) {
			items[i] = status.ActionItems.get(i).ActionName;
		}
		if (!status.NoRetry.booleanValue()) {
			items[items.length - 2] = getString(R.string.retry);
		}
		items[items.length - 1] = getString(R.string.close);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The title appends the server ReturnCode to the prompt text.
		builder.setTitle(getString(R.string.prompt)+":" + status.ReturnCode);
		builder.setIcon(R.drawable.icon32x32);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (item < status.ActionItems.size()) {
					ActionHandle.GetOpenIntent(CListActivity.this, status.ActionItems.get(item));
				} else if (item == status.ActionItems.size()) {
					if (!status.NoRetry) {
						// Retry reruns loadContent with the current page and ai unchanged.
						new Thread(loadContent).start();
					}
				} else if (item == items.length - 1) {

				}
			}
		});
		// Any exception from showing the dialog is swallowed.
		try {
			builder.create().show();
		} catch (Exception ex) {
		}
	}
	/**
	 * Re-applies the parent title from OrgTitle when the screen returns. A missing parent makes
	 * the call throw, and the exception is swallowed.
	 */
	protected void onResume() {
		super.onResume();
		//真实统计
		if(getString(R.string.AnalyticsType).equals("1")){
			NdAnalytics.onStartSession(this);
		}else if(getString(R.string.AnalyticsType).equals("2")){
			MobileProbe.onResume(this);
		}
		if(innerGroup){
			try {
				if (!innerBasicTitle.equals("")) {
					this.getParent().setTitle(Html.fromHtml(innerBasicTitle+"-" + OrgTitle));
				} else {
					this.getParent().setTitle(Html.fromHtml(OrgTitle));
				}
			}catch (Exception ex) {
			}	
		}
	}
	/**
	 * Restarts from page 1 with a forced refresh and replaces all rows. It does nothing while a
	 * load runs and returns false in every case. cont is cast to CListActivity, so callers must
	 * pass such an activity; here they pass this.
	 */
	private boolean ReloadAll(Context cont) {
		if (!((CListActivity) cont).loading) {
			this.forceRefresh = true;
			((CListActivity) cont)._ClearLB = true;
			((CListActivity) cont).CurrentPage = 1;
			((CListActivity) cont).setLoadingHint();
			new Thread(((CListActivity) cont).loadContent).start();
		}
		return false;
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Result codes from child screens started with ActionHandle.REQUEST_CODE: 1 closes this screen, 2
		// reloads, 6 passes 2 up and closes, 7 returns to main, and 8 returns to main asking it to
		// reload.
		case ActionHandle.REQUEST_CODE:
			switch (resultCode) {
			case 1:
				finish();
				break;
			case 2:
				ReloadAll(this);
				break;
			case 6:
				// Passes result 2 up before closing; a parent CListActivity handles 2 by
				// reloading, as in the case above.
				setResult(2);
				finish();
				break;
			case 7:
				Intent intent = new Intent(this, main.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				CListActivity.this.startActivity(intent);
				break;
			case 8:
				Intent intent2 = new Intent(this, main.class);
				intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent2.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent2.putExtra("RELOAD", true);
				CListActivity.this.startActivity(intent2);
				break;
			}
		}
	}
	/**
	 * Runs on a worker thread: fetches page CurrentPage for ai, then posts every view change to
	 * the UI thread. A status of false shows the action dialog and one message row. Success merges
	 * the rows and rebuilds the bottom bar and popup. An exception shows a Retry/Close dialog.
	 */
	private Runnable loadContent = new Runnable() {
		public void run() {
			loading = true;
			try {
				listInfo = Content.List(CListActivity.this, ai, CurrentPage, IconWidth,forceRefresh);
				forceRefresh = false;
				if (!listInfo.Status.Status) {
					final StatusInfo status = listInfo.Status;
					final String msg = listInfo.Status.ReturnCode;
					// Cleared before the dialog is posted, so the dialog's Retry or the scroll
					// pager can start a new load.
					loading = false;
					updateHandler.post(new Runnable() {
						public void run() {
							GetActionDialog(CListActivity.this, status);
							ArrayList<HashMap<String, String>> Data = new ArrayList<HashMap<String, String>>();
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("text", msg);
							Data.add(map);
							// Replaces the list with a single row showing the ReturnCode.
							SimpleAdapter adapter = new SimpleAdapter(CListActivity.this, Data, R.layout.listresultitem, new String[] { "text" }, new int[] { R.id.loadingtext });
							listView.setAdapter(adapter);
						}
					});
				} else {
					// updateHandler was created on the UI thread, so this title update runs there.
					updateHandler.post(new Runnable() {
						public void run() {
							setTitle(Html.fromHtml(listInfo.Title));
						}
					});
					// Server page info overrides the local counters. For example, a request for
					// page 3 that the server answers as page 2 of 2 sets both to 2, so the pager
					// and the More row stop.
					TotalPage = listInfo.CurrentPageInfo.TotalPages;
					CurrentPage = listInfo.CurrentPageInfo.CurrentPage;
					gridview.post(new Runnable() {
						public void run() {
							// Appending first removes the previous page's trailing More
							// placeholder; it is added again at the new end only if more pages
							// remain.
							if (_ClearLB) {
								citems.clear();
								litems.clear();
							} else {
								if (citems.size() > 0&& citems.get(citems.size() - 1) instanceof MoreCItem) {
									citems.remove(citems.size() - 1);
								}
								if (litems.size() > 0&& litems.get(litems.size() - 1) instanceof MoreLItem) {
									litems.remove(litems.size() - 1);
								}
							}
							// CItems take precedence: when the page has any, its LItems are
							// ignored. A page with neither leaves the current adapter in place,
							// which after a replace is still the loading row.
							if (listInfo.CItems.size() > 0) {
								for (CItem ci : listInfo.CItems) {
									citems.add(ci);
								}
								// Adds the More row only while pages remain; page 1 of 3 gets one,
								// page 3 of 3 does not.
								if (listInfo.CurrentPageInfo.TotalPages > CurrentPage) {
									citems.add(new MoreCItem(getString(R.string.seemore)));
								}
								// Later pages reuse the current adapter and notify it. Page 1
								// installs a fresh adapter over the shared list. A cast failure
								// here is swallowed.
								if(CurrentPage>1){
									try{
										CItemAdapter cia=(CItemAdapter)listView.getAdapter();
										if(cia!=null){
											cia.mData=citems;
											cia.notifyDataSetChanged();
										}
									}catch(Exception ex){
										 
									}
								}else{
									listView.setAdapter(new CItemAdapter(CListActivity.this));
								}
							} else if (listInfo.LItems.size() > 0) {
								for (LItem li : listInfo.LItems) {
									litems.add(li);
								}
								if (listInfo.CurrentPageInfo.TotalPages > CurrentPage) {
									litems.add(new MoreLItem(getString(R.string.seemore)));
								}
								if(CurrentPage>1){
									try{
										LItemAdapter lia=(LItemAdapter)listView.getAdapter();
										if(lia!=null){
											lia.mData=litems;
											lia.notifyDataSetChanged();
										}
									}catch(Exception ex){
										 
									}
								}else{
									listView.setAdapter(new LItemAdapter(CListActivity.this));
								}
							}
							if (!_HasBack) {
								// The bottom bar children are looked up by position (posted through
								// gridview, so its five cells are laid out by now); position 1
								// is the browser-back cell and is shown only after a drill-down
								// has set _HasBack.
								gridview.getChildAt(1).setVisibility(View.GONE);
							}else{ 
								gridview.getChildAt(1).setVisibility(View.VISIBLE);
							}
							// Saved for onResume and for the share entry.
							OrgTitle = listInfo.Title; 
							// In a group the title goes to the parent activity and the in-layout
							// titleText is hidden. If there is no parent the call throws, and
							// titleText shows the same text instead.
							if (innerGroup) {
								try {
									if (!innerBasicTitle.equals("")) {
										getParent().setTitle(Html.fromHtml(innerBasicTitle+"-" + listInfo.Title));
									} else {
										getParent().setTitle(Html.fromHtml(listInfo.Title));
									}
									titleText.setVisibility(View.GONE);
								} catch (Exception ex) {
									if (!innerBasicTitle.equals("")) {
										titleText.setText(Html.fromHtml(innerBasicTitle+"-" + listInfo.Title));
									} else {
										titleText.setText(Html.fromHtml(listInfo.Title));
									}
									titleText.setVisibility(View.VISIBLE);
								}
							} else {
								setTitle(Html.fromHtml(listInfo.Title));
								titleText.setVisibility(View.GONE);
							}
							// An empty Comment hides both the comment layer and its text view.
							// Comment must be non-null, since equals is called on it.
							if(listInfo.Comment.equals("")){
								findViewById(R.id.catalogtitlelayer).setVisibility(View.GONE);
							}else{
								findViewById(R.id.catalogtitlelayer).setVisibility(View.VISIBLE);
							}
							if(listInfo.Comment.equals("")){
								findViewById(R.id.catacomment).setVisibility(View.GONE);
							}else{
								findViewById(R.id.catacomment).setVisibility(View.VISIBLE);
								((TextView)findViewById(R.id.catacomment)).setText(Html.fromHtml(listInfo.Comment));
							}
							// The popup is rebuilt on each successful load in a fixed order, which
							// the index and tag checks in its listener rely on.
							quickAction.clearActionItem();
							WActionItems = listInfo.ActionItems;
							if (listInfo.ActionItems != null&& listInfo.ActionItems.size() > 0) {
								for (int i = 0; i < listInfo.ActionItems.size(); i++) {
									// The local icon comes from ActionICON.GetICONRes using the
									// action's ZID, ActionID and name. The remote IMG is also
									// handed to the popup entry.
									Drawable icon = CListActivity.this.getResources().getDrawable(ActionICON.GetICONRes(CListActivity.this,listInfo.ActionItems.get(i).ZID, listInfo.ActionItems.get(i).ActionID, listInfo.ActionItems.get(i).ActionName));
									QuickActionItem actionItem = new QuickActionItem();
									actionItem.setTitle(listInfo.ActionItems.get(i).ActionName);
									actionItem.setIcon(icon);
									actionItem.setIconURL(listInfo.ActionItems.get(i).IMG);
									quickAction.addActionItem(actionItem);
									// The first action is mirrored in cell 2. When it has a
									// non-empty IMG, a download is also started into that same
									// ImageView.
									if (i == 0) {
										((ImageView)gridview.getChildAt(2).findViewById(R.id.ItemImage)).setImageDrawable(icon);
										gridview.getChildAt(2).setVisibility(View.VISIBLE);
										if (!"".equals(listInfo.ActionItems.get(i).IMG)) {
											imageDownload.download(CListActivity.this, Utility.GetImageShowURL(CListActivity.this, listInfo.ActionItems.get(i).IMG, 0, 0), (ImageView)gridview.getChildAt(2).findViewById(R.id.ItemImage), graybmp,0,0,null,0);
										}
									}
								}
							} else {
								// With no screen actions, cell 2 is hidden.
								gridview.getChildAt(2).setVisibility(View.GONE);
							} 
							QuickActionItem actionItem = new QuickActionItem();
							actionItem.setTitle(getString(R.string.refresh));
							actionItem.setTag("refresh");
							actionItem.setIcon(CListActivity.this.getResources().getDrawable(R.drawable.button_icon_refresh));
							quickAction.addActionItem(actionItem);
							actionItem = new QuickActionItem();
							actionItem.setTitle(getString(R.string.share));
							actionItem.setTag("share");
							actionItem.setIcon(CListActivity.this.getResources().getDrawable(R.drawable.button_icon_fenxiang));
							quickAction.addActionItem(actionItem);
							actionItem = new QuickActionItem();
							actionItem.setTitle(getString(R.string.backhome));
							actionItem.setTag("backhome");
							actionItem.setIcon(CListActivity.this.getResources().getDrawable(R.drawable.button_icon_home));
							quickAction.addActionItem(actionItem);
							// Cell 4 shows the home icon when the popup holds exactly one entry,
							// and the more icon otherwise.
							if (quickAction.ItemCount == 1) {
								((ImageView)gridview.getChildAt(4).findViewById(R.id.ItemImage)).setImageDrawable(CListActivity.this.getResources().getDrawable(R.drawable.button_icon_home));
							} else {
								((ImageView)gridview.getChildAt(4).findViewById(R.id.ItemImage)).setImageDrawable(CListActivity.this.getResources().getDrawable(R.drawable.button_icon_more));
							}
							gridview.getChildAt(4).setVisibility(View.VISIBLE);
						}
					});
					loading = false;
				}
			} catch (final Exception e) {
				loading = false;
				updateHandler.post(new Runnable() {
					public void run() {
						try {
							new AlertDialog.Builder(CListActivity.this).setIcon(R.drawable.icon32x32).setTitle(R.string.prompt).setMessage(e.getMessage()).setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int i) {
									new Thread(loadContent).start();
								}
							}).setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int i) {
									CListActivity.this.finish();
								}
							}).show();
						} catch (Exception ex) {
						}
					}
				});
			}
		}
	};
	/**
	 * Built during field initialisation on the thread that creates the activity, so Runnables
	 * posted here from the worker run on that thread's looper. handleMessage adds no behaviour of
	 * its own.
	 */
	Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	/**
	 * Binds litems into R.layout.listitem rows. mData starts as the outer litems list, so appends
	 * made by loadContent appear after notifyDataSetChanged.
	 */
	class LItemAdapter extends BaseAdapter {
		private ArrayList<LItem> mData = litems;
		private Context context;
		private LayoutInflater mInflater;
		private int mResource = R.layout.listitem;

		LItemAdapter(Context context) {
			this.context = context;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			return createViewFromResource(position, convertView, parent,mResource);
		}

		/**
		 * Reuses convertView when given and then rebinds its fields and listeners, since a
		 * recycled row may carry another item's visibility settings and handlers.
		 */
		private View createViewFromResource(int position, View convertView,ViewGroup parent, int resource) {
			View view;
			if (convertView == null) {
				view = mInflater.inflate(resource, parent, false);
			} else {
				view = convertView;
			}
			bindView(position, view);
			return view;
		}

		private void bindView(final int position, final View view) {
			final LItem item = mData.get(position);
			// A null entry leaves the view unbound.
			if (item != null) {
				// Alternating background: odd positions get listcolor1 and even get listcolor2, so
				// position 3 gets listcolor1.
				if (position % 2 == 1) {
					view.setBackgroundColor(view.getResources().getColor(R.color.listcolor1));
				} else {
					view.setBackgroundColor(view.getResources().getColor(R.color.listcolor2));
				}
				view.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						// A press shows listcolor_press; any later event except a move restores the
						// alternating colour. Returning false lets the click still be delivered.
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							v.setBackgroundColor(v.getResources().getColor(R.color.listcolor_press));
						} else if (event.getAction() != MotionEvent.ACTION_MOVE) {
							if (position % 2 == 1) {
								v.setBackgroundColor(v.getResources().getColor(R.color.listcolor1));
							} else {
								v.setBackgroundColor(v.getResources().getColor(R.color.listcolor2));
							}
						}
						return false;
					}
				});
				// The More row gets its text and click handler only when no load is running.
				// During a load the row is left as it is, keeping the loading indicator set by the
				// click or by the pager.
				if (item instanceof MoreLItem) {
					if (!((CListActivity) context).loading) {
						TextView title = (TextView) view.findViewById(R.id.title);
						title.setVisibility(View.VISIBLE);
						title.setText(Html.fromHtml(item.CataName));
						title.setMinLines(2);
						view.findViewById(R.id.summary).setVisibility(View.GONE);
						view.findViewById(R.id.actionitems).setVisibility(View.GONE);
						view.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								((CListActivity) LItemAdapter.this.context)._ClearLB = false;
								v.findViewById(R.id.title).setVisibility(View.GONE);
								v.findViewById(R.id.summary).setVisibility(View.GONE);
								v.findViewById(R.id.loading).setVisibility(View.VISIBLE);
								CurrentPage++;
								new Thread(loadContent).start();
							}
						});
					}
				} else {
					view.setClickable(true);
					// Tapping a normal LItem drills down: it restarts at page 1 with the item's
					// ActionParam, replaces the rows and sets _HasBack, so browser-back appears
					// after the load.
					view.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							CurrentPage = 1;
							ai.ActionParam = item.ActionParam;
							_HasBack = true;
							_ClearLB = true;
							setLoadingHint();
							new Thread(loadContent).start();
						}
					});
					view.findViewById(R.id.loading).setVisibility(View.GONE);
					view.findViewById(R.id.actionitems).setVisibility(View.VISIBLE);
					// IMG must be non-null. A present image is shown at least 60 by 60.
					if (!item.IMG.equals("")) {
						ImageView img = (ImageView) view.findViewById(R.id.listicon);
						img.setMinimumWidth(60);
						img.setMinimumHeight(60);
						imageDownload.download(context, Utility.GetImageShowURL(context, item.IMG, 0, 0), img, graybmp,0,0,null,0);
					}
					TextView title = (TextView) view.findViewById(R.id.title);
					title.setVisibility(View.VISIBLE);
					title.setText(Html.fromHtml(item.CataName));
					title.setMinLines(2);
					view.findViewById(R.id.summary).setVisibility(View.GONE);
					Button actionbtn = (Button) view.findViewById(R.id.actionbtn);
					// More than one action shows ">>" and opens a dialog of all of them. Exactly
					// one labels the button with that action's name. None hides the button.
					if (item.ActionItems.size() > 1) {
						actionbtn.setVisibility(View.VISIBLE);
						actionbtn.setText(">>");
						actionbtn.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								ActionHandle.GetActionDialog(CListActivity.this,item.ActionItems);
							}
						});
					} else if (item.ActionItems.size() == 1) {
						actionbtn.setVisibility(View.VISIBLE);
						actionbtn.setText(item.ActionItems.get(0).ActionName);
						actionbtn.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								ActionHandle.GetOpenIntent(CListActivity.this,item.ActionItems.get(0));
								setResult(RESULT_OK);
								// After the single action runs, the row is removed and the list
								// rebuilt when ActionID is 402, or when the item is ACTIONRESULT
								// and its action has UIControl 1. setResult(RESULT_OK) is recorded
								// for whichever activity started this one.
								if (item.ActionItems.get(0).ActionID == 402 || (item.ActionType == Model.ActionType.ACTIONRESULT && item.ActionItems.get(0).UIControl == 1)) {
									litems.remove(item);
									listView.setAdapter(new LItemAdapter(context));
								}
							}
						});
					} else {
						actionbtn.setVisibility(View.GONE);
					} 
				}
			}
		}
	}
	/**
	 * Picks a row layout from the UIControl intent extra and the item's CType. Views are recycled
	 * through their tag when it holds the holder type of the row it is reused for.
	 */
	class CItemAdapter extends BaseAdapter { 
		int zid;
		/**
		 * Starts as the outer citems list, so pages appended by loadContent are visible after
		 * notifyDataSetChanged.
		 */
		private ArrayList<CItem> mData = citems;
		private Context context;
		private LayoutInflater mInflater;

		CItemAdapter(Context context) {
			this.context = context;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Produces one of four row kinds: typed rows (CType 1 under UIControl 5 or 0, CType 3
		 * under UIControl 0), the More row, or the plain listitem row, used whenever no typed
		 * branch set Processed.
		 */
		public View getView(int position, View view, ViewGroup parent) {
			final CItem item = mData.get(position);
			boolean Processed = false;
			// A null entry returns the passed view unchanged.
			if (item == null) {
				return view;
			}	
			// Typed layouts apply only for UIControl 5 or 0, a non-null cObject with a non-zero
			// CType, and CType 10 only when showMap is not "0". CType 2 matches a case that only
			// breaks, so Processed stays false and it gets the plain row.
			if (((UIControl == 5) || (UIControl == 0)) &&item.cObject != null && item.cObject.CType != 0&&(item.cObject.CType != 10 || (!getString(R.string.showMap).equals("0")))) {
				if (UIControl == 5) {
					switch (item.cObject.CType) {
						case 1:
							TaobaoViewHolder taobaoholder;
							// A recycled view is reused only when its tag holds this holder type.
							// Otherwise a new layout is inflated, so rows of different kinds never
							// share bound children.
							if ((view != null) && (view.getTag() instanceof TaobaoViewHolder)){
								taobaoholder = (TaobaoViewHolder) view.getTag();
							}else {
								taobaoholder = new TaobaoViewHolder();
								view = mInflater.inflate(R.layout.listitem_shop_b, null);
								taobaoholder.listicon =(ImageView) view.findViewById(R.id.listicon);
								taobaoholder.title =(TextView) view.findViewById(R.id.title);
								taobaoholder.OriginalPrice =(TextView) view.findViewById(R.id.OriginalPrice);
								taobaoholder.PromotionPrice =(TextView) view.findViewById(R.id.PromotionPrice);
								taobaoholder.DealNumber =(TextView) view.findViewById(R.id.DealNumber);
								taobaoholder.Source =(ImageView) view.findViewById(R.id.Source);
								taobaoholder.tip = (ImageView) view.findViewById(R.id.tip);
								taobaoholder.Status =(TextView) view.findViewById(R.id.Status);
								taobaoholder.dealnumLayout = (RelativeLayout) view.findViewById(R.id.dealnumLayout);
								view.setTag(taobaoholder);
							}
							if (!item.cObject.taobao.Picture.equals("")) {
								taobaoholder.listicon.setVisibility(View.VISIBLE);
								// Requests an image sized to 100 dp converted to pixels for both
								// sides.
								int size = Func.dip2px(context, 100);
								imageDownload.download(context, Utility.GetImageShowURL(context,item.cObject.taobao.Picture, size,size), taobaoholder.listicon, graybmp,0,0,null,0);
							} else {
								taobaoholder.listicon.setVisibility(View.GONE);
							}
							if (!item.cObject.taobao.Name.equals("")) {
								taobaoholder.title.setVisibility(View.VISIBLE);
								taobaoholder.title.setText(Html
										.fromHtml(item.cObject.taobao.Name));
							} else {
								taobaoholder.title.setVisibility(View.GONE);
							}
							// The original price shows only when it is neither "0" nor empty,
							// struck through via the paint flag.
							if (!item.cObject.taobao.OriginalPrice.equals("0")&&!item.cObject.taobao.OriginalPrice.equals("")) {
								taobaoholder.OriginalPrice.setVisibility(View.VISIBLE);
								taobaoholder.OriginalPrice.setText(item.cObject.taobao.OriginalPrice);
								taobaoholder.OriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
							} else {
								taobaoholder.OriginalPrice.setVisibility(View.GONE);
							}
							// Only the literal "0" hides the promotion price. Any other value, an
							// empty one included, is shown followed by the yuan string.
							if (!item.cObject.taobao.PromotionPrice.equals("0")) {
								taobaoholder.PromotionPrice.setVisibility(View.VISIBLE);
								taobaoholder.PromotionPrice.setText(item.cObject.taobao.PromotionPrice+ CListActivity.this.getString(R.string.yuan));
							} else {
								taobaoholder.PromotionPrice.setVisibility(View.GONE);
							}
							if (item.cObject.taobao.DealNumber != 0) {
								taobaoholder.dealnumLayout.setVisibility(View.VISIBLE);
								taobaoholder.DealNumber.setText(item.cObject.taobao.DealNumber+ "");
							} else {
								taobaoholder.dealnumLayout.setVisibility(View.GONE);
							}
							if (item.cObject.taobao.PromotionType != 0) {
								taobaoholder.tip.setVisibility(View.VISIBLE);
								// Looks up a local drawable named "tip_" plus the type, so type 3
								// looks for "tip_3". When none exists (id 0), that name goes to
								// imageDownload.download with the view's current size and "png".
								int resID = Func.getDrawableID(context,"tip_"+ item.cObject.taobao.PromotionType);
								if (resID == 0) {
									imageDownload.download(CListActivity.this,"tip_"+ item.cObject.taobao.PromotionType,taobaoholder.tip, graybmp,taobaoholder.tip.getWidth(),taobaoholder.tip.getHeight(),"png",1);
								} else {
									taobaoholder.tip.setImageResource(resID);
								}
							} else {
								taobaoholder.tip.setVisibility(View.GONE);
							}
							if (!item.cObject.taobao.Status.equals("")) {
								taobaoholder.Status.setVisibility(View.VISIBLE);
								taobaoholder.Status.setText(item.cObject.taobao.Status);
							} else {
								taobaoholder.Status.setVisibility(View.GONE);
							}
							if (!item.cObject.taobao.Source.equals("")) {
								taobaoholder.Source.setVisibility(View.VISIBLE);
								// Same pattern as the tip: a local drawable named by Source,
								// otherwise a download of that name.
								int resID = Func.getDrawableID(context,item.cObject.taobao.Source);
								if (resID == 0) {
									imageDownload.download(CListActivity.this,item.cObject.taobao.Source,taobaoholder.Source, graybmp,taobaoholder.Source.getWidth(),taobaoholder.Source.getHeight(),"png",1);
								} else {
									taobaoholder.Source.setImageDrawable(CListActivity.this.getResources().getDrawable(resID));
								}
							} else {
								taobaoholder.Source.setVisibility(View.GONE);
							}
							Processed = true;
							break;
						case 2: 
							break;
					}
				} else if (UIControl == 0) {
					switch (item.cObject.CType) {
						case 1:
							TaobaoViewHolder taobaoholder;
							if ((view != null) && (view.getTag() instanceof TaobaoViewHolder)){
								taobaoholder = (TaobaoViewHolder) view.getTag();
							} else {
								taobaoholder = new TaobaoViewHolder();
								// The UIControl 0 variant uses the small shop layout and 50 dp
								// images, and leaves Source, tip and Status unset.
								view = mInflater.inflate(R.layout.listitem_shop_s, null);
								taobaoholder.listicon = (ImageView) view.findViewById(R.id.listicon);
								taobaoholder.title = (TextView) view.findViewById(R.id.title);
								taobaoholder.OriginalPrice = (TextView) view.findViewById(R.id.OriginalPrice);
								taobaoholder.PromotionPrice = (TextView) view.findViewById(R.id.PromotionPrice);
								taobaoholder.DealNumber = (TextView) view.findViewById(R.id.DealNumber);
								taobaoholder.dealnumLayout = (RelativeLayout) view.findViewById(R.id.dealnumLayout);
								view.setTag(taobaoholder);
							}
							if (!item.cObject.taobao.Picture.equals("")) {
								taobaoholder.listicon.setVisibility(View.VISIBLE);
								int size = Func.dip2px(context, 50);
								imageDownload.download(context, Utility.GetImageShowURL(context,item.cObject.taobao.Picture, size, size),taobaoholder.listicon, graybmp,0,0,null,0);
							}else {
								taobaoholder.listicon.setVisibility(View.GONE);
							}
							if (!item.cObject.taobao.Name.equals("")) {
								taobaoholder.title.setVisibility(View.VISIBLE);
								taobaoholder.title.setText(Html.fromHtml(item.cObject.taobao.Name));
							} else {
								taobaoholder.title.setVisibility(View.GONE);
							}
							if (!item.cObject.taobao.PromotionPrice.equals("0")) {
								taobaoholder.PromotionPrice.setVisibility(View.VISIBLE);
								taobaoholder.PromotionPrice.setText(item.cObject.taobao.PromotionPrice+ CListActivity.this.getString(R.string.yuan));
							} else {
								taobaoholder.PromotionPrice.setVisibility(View.GONE);
							}
							if (!item.cObject.taobao.OriginalPrice.equals("0")&&!item.cObject.taobao.OriginalPrice.equals("")) {
								taobaoholder.OriginalPrice.setVisibility(View.VISIBLE);
								// Unlike the UIControl 5 branch, the price gets the "original"
								// label prefix and the yuan suffix.
								taobaoholder.OriginalPrice.setText(CListActivity.this.getString(R.string.original)+"："+ item.cObject.taobao.OriginalPrice+ CListActivity.this.getString(R.string.yuan));
								taobaoholder.OriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
							} else {
								taobaoholder.OriginalPrice.setVisibility(View.GONE);
							}
							if (item.cObject.taobao.DealNumber != 0) {
								taobaoholder.dealnumLayout.setVisibility(View.VISIBLE);
								taobaoholder.DealNumber.setText(item.cObject.taobao.DealNumber+ "");
							} else {
								taobaoholder.dealnumLayout.setVisibility(View.GONE);
							}
							Processed = true;
							break;
						case 2:
							break;
						case 3:
							// Forum rows (CType 3, UIControl 0 only) use their own holder and
							// layout.
							ForumViewHolder forumholder;
							if ((view != null) && (view.getTag() instanceof ForumViewHolder)){
								forumholder = (ForumViewHolder) view.getTag();
							}else {
								forumholder = new ForumViewHolder();
								view = mInflater.inflate(R.layout.listitem_forum, null);
								forumholder.listicon = (ImageView) view.findViewById(R.id.listicon);
								forumholder.title = (TextView) view.findViewById(R.id.title);
								forumholder.Creator = (TextView) view.findViewById(R.id.Creator);
								forumholder.CreateTime = (TextView) view.findViewById(R.id.CreateTime);
								forumholder.PageView = (TextView) view.findViewById(R.id.PageView);
								forumholder.ReplyNumber = (TextView) view.findViewById(R.id.ReplyNumber);
								view.setTag(forumholder);
							}
							if (!item.cObject.forum.Picture.equals("")) {
								forumholder.listicon.setVisibility(View.VISIBLE);
								int size = Func.dip2px(context, 100);
								imageDownload.download(context, Utility.GetImageShowURL(context,item.cObject.forum.Picture, size, size), forumholder.listicon, graybmp,0,0,null,0);
							} else {
								forumholder.listicon.setVisibility(View.GONE);
							}
							if (!item.cObject.forum.Creator.equals("")) {
								forumholder.Creator.setVisibility(View.VISIBLE);
								forumholder.Creator.setText(Html.fromHtml(item.cObject.forum.Creator));
							} else {
								forumholder.Creator.setVisibility(View.GONE);
							}
							if (!item.cObject.forum.CreateTime.equals("")) {
								forumholder.CreateTime.setVisibility(View.VISIBLE);
								forumholder.CreateTime.setText(item.cObject.forum.CreateTime);
							} else {
								forumholder.CreateTime.setVisibility(View.GONE);
							}
							if (!item.cObject.forum.Title.equals("")) {
								forumholder.title.setVisibility(View.VISIBLE);
								forumholder.title.setText(Html.fromHtml(item.cObject.forum.Title));
							} else {
								forumholder.title.setVisibility(View.GONE);
							}
							// PageView and ReplyNumber are always shown as numbers, zero included.
							forumholder.PageView.setText(item.cObject.forum.PageView+ "");
							forumholder.ReplyNumber.setText(item.cObject.forum.ReplyNumber+ "");
							Processed = true;
							break;
					}
				}
			}	
			// The More row is always inflated fresh and gets no holder tag, so when recycled it
			// never matches a holder check and is never reused for a data row.
			if (item instanceof MoreCItem) {
				LogPrint.println("进入更多");
				view = mInflater.inflate(R.layout.listitem, null);
				if (!((CListActivity) context).loading) {
					((ImageView) view.findViewById(R.id.listicon)).setImageResource(R.drawable.transparent);
					TextView title = (TextView) view.findViewById(R.id.title);
					title.setVisibility(View.VISIBLE);
					title.setText(Html.fromHtml(item.Title));
					title.setMinLines(2);
					view.findViewById(R.id.summary).setVisibility(View.GONE);
					view.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							((CListActivity) CItemAdapter.this.context)._ClearLB = false;
							v.findViewById(R.id.title).setVisibility(View.GONE);
							v.findViewById(R.id.summary).setVisibility(View.GONE);
							v.findViewById(R.id.loading).setVisibility(View.VISIBLE);
							((CListActivity) CItemAdapter.this.context).CurrentPage++;
							new Thread(((CListActivity) CItemAdapter.this.context).loadContent).start();
						}
					});
				}
			} else {
				// Plain row, used for untyped items and for typed ones no branch handled.
				if (!Processed) { 
					LogPrint.println("普通列表 view new");
					OldViewHolder oldholder;
					if ((view != null) && (view.getTag() instanceof OldViewHolder)) { 
						oldholder = (OldViewHolder) view.getTag();
					} else {
						view = mInflater.inflate(R.layout.listitem, null);
						oldholder = new OldViewHolder();
						oldholder.title = (TextView) view.findViewById(R.id.title);
						oldholder.imgview = (ImageView) view.findViewById(R.id.listicon);
						oldholder.adddate = (TextView) view.findViewById(R.id.adddate);
						oldholder.actionbtn = (Button) view.findViewById(R.id.actionbtn);
						oldholder.summary = (TextView) view.findViewById(R.id.summary);
						view.setTag(oldholder);
					} 
					view.findViewById(R.id.loading).setVisibility(View.GONE);
					if (!item.IMG.equals("")) {
						oldholder.imgview.setVisibility(View.VISIBLE); 
						oldholder.imgview.setMinimumWidth(60); 
						oldholder.imgview.setMinimumHeight(60);
						// The IMG value is passed to the downloader as is, while typed rows go
						// through Utility.GetImageShowURL.
						imageDownload.download(context, item.IMG, oldholder.imgview,graybmp,0,0,null,0);
					} else {
						oldholder.imgview.setVisibility(View.GONE);
					}
					oldholder.title.setVisibility(View.VISIBLE);
					oldholder.title.setText(Html.fromHtml(item.Title));
					// Without a summary the title is given at least two lines.
					if (item.Summary != null && !item.Summary.equals("")) {
						oldholder.summary.setText(Html.fromHtml(item.Summary));
						oldholder.summary.setVisibility(View.VISIBLE);
					} else {
						oldholder.title.setMinLines(2);
						oldholder.summary.setVisibility(View.GONE);
					}
					if (item.AddDate != null && !item.AddDate.equals("")) {
						oldholder.adddate.setText(Html.fromHtml(item.AddDate));
						oldholder.adddate.setVisibility(View.VISIBLE);
					} else {
						oldholder.adddate.setVisibility(View.GONE);
					}
					// Count the non-default actions to decide how the action button is shown
					int actionCount = 0;
					for (int i = 0; i < item.ActionItems.size(); i++) {
						if (!item.ActionItems.get(i).DefaultAction) {
							actionCount++;
						}
					}
					if (actionCount > 1) {
						oldholder.actionbtn.setVisibility(View.VISIBLE);
						oldholder.actionbtn.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								ActionHandle.GetActionDialog(CListActivity.this, item.ActionItems);
							}
						});
					} else if (actionCount == 1) {
						// Exactly one non-default action: finds it again, labels the button with
						// its name and stops at the first match.
						for (int i = 0; i < item.ActionItems.size(); i++) {
							if (!item.ActionItems.get(i).DefaultAction) {
								oldholder.actionbtn.setVisibility(View.VISIBLE);
								oldholder.actionbtn.setText(item.ActionItems.get(i).ActionName);
								final Model.ActionItem action = item.ActionItems.get(i);
								oldholder.actionbtn.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										ActionHandle.GetOpenIntent(CListActivity.this,action);
										// Same removal rule as in LItemAdapter: ActionID 402, or
										// UIControl 1 with ACTIONRESULT, removes the row and
										// rebuilds the adapter.
										if (action.ActionID == 402|| (action.UIControl == 1 && action.ActionType == Model.ActionType.ACTIONRESULT)) {
											citems.remove(item);
											listView.setAdapter(new CItemAdapter(context));
										}
									}
								});
								break;
							}
						}
					} else {
						oldholder.actionbtn.setVisibility(View.GONE);
					}
				}
				
				// The touch highlight and alternating colours apply to every non-More row, typed
				// rows included.
				view.setClickable(true);
				view.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							v.setBackgroundColor(v.getResources().getColor(R.color.listcolor_press));
						} else if (event.getAction() != MotionEvent.ACTION_MOVE) {
							if (position % 2 == 1) {
								v.setBackgroundColor(v.getResources().getColor(R.color.listcolor1));
							} else {
								v.setBackgroundColor(v.getResources().getColor(R.color.listcolor2));
							}
						}
						return false;
					}
				});
				if (position % 2 == 1) {
					view.setBackgroundColor(view.getResources().getColor(R.color.listcolor1));
				} else {
					view.setBackgroundColor(view.getResources().getColor(R.color.listcolor2));
				}
				// A row tap runs the first DefaultAction, or index 0 if none is marked. Actions
				// [A, B(default)] run B; [A, B] runs A. An item without actions does nothing.
				view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (item.ActionItems != null && item.ActionItems.size() > 0) {
							ActionItem chooseItem = item.ActionItems.get(0);
							for (int i = 0; i < item.ActionItems.size(); i++) {
								if (item.ActionItems.get(i).DefaultAction) {
									chooseItem = item.ActionItems.get(i);
									break;
								}
							}
							if (chooseItem != null) {
								ActionHandle.GetOpenIntent(CListActivity.this,chooseItem);
							}
						}
					}
				});
			}
			return view;
		}
		/**
		 * Cached child views of the plain listitem layout, kept in the row's tag.
		 */
		private class OldViewHolder{
			TextView title;
			ImageView imgview;
			TextView adddate;
			Button actionbtn;
			TextView summary;
		} 
		/**
		 * Shared by the large and small shop layouts. The small layout leaves Source, tip and
		 * Status unset, and only the UIControl 5 branch reads them.
		 */
		private class TaobaoViewHolder { 
			ImageView listicon;
			TextView title;
			TextView OriginalPrice;
			TextView PromotionPrice;
			TextView DealNumber;
			ImageView Source;
			ImageView tip;
			TextView Status;
			RelativeLayout dealnumLayout;
		}
		/**
		 * Cached child views of the forum layout.
		 */
		private class ForumViewHolder {
			ImageView listicon;
			TextView title;
			TextView Creator;
			TextView CreateTime;
			TextView PageView;
			TextView ReplyNumber;
		}
	}
	/**
	 * Placeholder row appended after a page while more pages remain. The adapters detect it with
	 * instanceof, and loadContent removes it before appending the next page.
	 */
	static class MoreCItem extends CItem {
		private static final long serialVersionUID = -2381610036765268920L;
		MoreCItem(String title) {
			Title = title;
		}
	}
	/**
	 * LItem counterpart of MoreCItem. It carries only the "see more" caption in CataName.
	 */
	static class MoreLItem extends LItem {
		private static final long serialVersionUID = -7839830289773029825L;
		MoreLItem(String CataName) {
			this.CataName = CataName;
		}
	}
}
