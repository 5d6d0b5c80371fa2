/*
 * Shows a paged list fetched by Content.List for the ActionItem passed in the launching Intent. It
 * renders either content rows through CItemAdapter, which uses a special layout for CType 2 posts,
 * or category rows through LItemAdapter. Each load runs loadContent on a new thread, which calls
 * Content.List with actionItem, CurrentPage and forceRefresh. It then posts UI updates that either
 * replace the shared citems and litems lists or append a page after removing the trailing "see
 * more" marker. Scrolling to the bottom or tapping the marker increments CurrentPage and loads
 * again, while tapping a category row swaps actionItem.ActionParam, reloads from page one and
 * enables the back cell. The loading flag, _ClearLB and CurrentPage are shared between the UI
 * thread and loader threads, and they decide whether a result replaces or extends the list.
 */
package cn.ralrotra.client1063511;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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
import cn.ralrotra.client1063511.api.URLParam;
import cn.ralrotra.client1063511.api.Utility;
import cn.ralrotra.client1063511.component.MyGridImageView;
import cn.ralrotra.client1063511.component.quickaction.QuickAction;
import cn.ralrotra.client1063511.component.quickaction.QuickActionItem;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.nd.analytics.NdAnalytics;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Activity state falls into three groups: paging fields (CurrentPage, TotalPage, loading), the two
 * backing lists that the adapters read directly, and bottom-bar and menu state that is rebuilt
 * after each successful load.
 */
public class CListFullActivity extends Activity {
	/**
	 * Result of the most recent Content.List call; it is replaced on the loader thread and read
	 * later by runnables posted to the UI thread, so those runnables see whichever load finished
	 * last.
	 */
	Model.ListInfo listInfo = new Model.ListInfo();
	/**
	 * Set true at the start of loadContent and false once the result is handled; scroll paging,
	 * the back cell and ReloadAll skip starting a new load while it is true.
	 */
	boolean loading = false;// 正在加载
	/**
	 * One-based page index sent to Content.List; it is incremented before a next-page load and
	 * then overwritten by the page number the server reports.
	 */
	int CurrentPage = 1;
	/**
	 * Page count from the last successful load; scroll paging only starts while CurrentPage is
	 * below it.
	 */
	int TotalPage = 1;
	QuickAction quickAction;
	/**
	 * Request descriptor from the launching Intent; its ActionParam is rewritten in place when
	 * drilling into a category or going back, so later loads and shares use the new parameter.
	 */
	Model.ActionItem actionItem;

	// 存放 列表 和 对象列表 的变量
	private ArrayList<Model.CItem> citems = new ArrayList<Model.CItem>();
	/**
	 * Backing list for category rows; each adapter holds the activity's list object, so clearing
	 * or appending here followed by notifyDataSetChanged updates the view.
	 */
	private ArrayList<Model.LItem> litems = new ArrayList<Model.LItem>();
	/**
	 * Set true after drilling into a category row and read after each load to show or hide grid
	 * cell 1 (back); the back cell clears it when the server reports no further back level.
	 */
	private boolean _HasBack = false;
	/**
	 * Next-page triggers set this false; reload, drill-in and back set it true. The posted UI
	 * runnable reads it to choose between replacing the lists and appending to them.
	 */
	private boolean _ClearLB = false;// 为True时，翻页时清除所有原有数据，从头开始

	// 是否是在内部列表框中
	boolean innerGroup = false;
	/**
	 * Title prefix from the Intent extras; when non-empty the shown title becomes prefix + "-" +
	 * list title. A null value is normalised to empty in onCreate.
	 */
	String innerBasicTitle = "";
	/**
	 * Plain title of the last loaded list, kept for re-titling the parent in onResume and for the
	 * share dialog.
	 */
	String OrgTitle = "";

	// 是否是内部方式打开的
	boolean innerMode = false;

	Context context;
	/**
	 * Grayscale copy of the app icon, passed as the placeholder bitmap to image downloads;
	 * graybmp32 is the same for the smaller icon and is used for avatars.
	 */
	Bitmap graybmp;// 灰色的图片
	Bitmap graybmp32;// 32x32的灰色图片

	// 主界面上下左右 中间显示界面
	ListView listView;
	/**
	 * In-layout title, shown only when an inner-group list cannot set its parent's window title.
	 */
	TextView titleText;
	/**
	 * Five-cell bottom bar: 0 closes, 1 goes back a level, 2 runs the first server action, 3 has
	 * no action, 4 opens the menu or goes home.
	 */
	GridView gridview;
	/**
	 * Server actions from the last successful load; index 0 backs grid cell 2, and quick-action
	 * positions below its size map to these entries.
	 */
	ArrayList<Model.ActionItem> WActionItems = new ArrayList<Model.ActionItem>();

	/**
	 * Data rows for the bottom-bar adapter, one map per cell in cell order.
	 */
	ArrayList<HashMap<String, Object>> btnImageItem = new ArrayList<HashMap<String, Object>>();

	// 是否强制刷新
	boolean forceRefresh = false;

	/**
	 * 调用Activity的 onCreate方法
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The AnalyticsType string resource selects the analytics SDK: "1" and "2" pick different
		// ones, and onResume and onPause follow the same value.
		if (getString(R.string.AnalyticsType).equals("2")) {
			MobileProbe.onCreate(this);
		}
		// 将活动窗口添加到链表中
		MyApplication.mApp.addActivity(this);
		// 加载ZID信息和登录串
		if (URLParam.ZIDInfos == null) {
			// Fills the shared ZID table and the saved login string once per process on a
			// background thread; the activity does not wait for it, and failures are only printed.
			new Thread(new Runnable() {
				public void run() {
					try {
						URLParam.ZIDInfos = Content.ZIDList(CListFullActivity.this, 0, Func.GetScreenWidth(CListFullActivity.this), false).ZIDInfos;
						SharedPreferences sp = CListFullActivity.this.getSharedPreferences("login", MODE_PRIVATE);
						URLParam.LoginStr = sp.getString("loginstr", "");
					} catch (Exception err) {
						err.printStackTrace();
					}
				}
			}).start();
		}
		// 显示进度条
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		// setContentView comes after requestFeature, because Android rejects window feature
		// requests once content has been set.
		setContentView(R.layout.catalog);
		// Created before any adapter exists, because both adapters and the loader use it for image
		// downloads.
		imageDownload = new ImageDownloaderTask(this);
		// 重新设置所有的Alert数目为0，重新计算
		CheckAlarmReceiver.ShowCount = 0;
		// 全局的缓存变量
		this.graybmp = Func.toGrayscale(Func.drawableToBitmap(getResources().getDrawable(R.drawable.icon)));
		this.graybmp32 = Func.toGrayscale(Func.drawableToBitmap(getResources().getDrawable(R.drawable.icon32x32)));

		// 初化界面内容
		listView = (ListView) this.findViewById(R.id.catalist);
		titleText = (TextView) this.findViewById(R.id.catatitle);
		// Infinite scroll: when the last row comes into view and more pages remain, the last
		// visible row switches to its loading look and the next page is fetched.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int priorFirst = -1;// 上一次第一条一可见项
			/**
			 * view firstVisibleItem row numbers visibleItemCount
			 * totalItemCount 总的项数 (non-Javadoc)
			 * 
			 * @see
			 * android.widget.AbsListView.OnScrollListener#onScroll(android.
			 * widget.AbsListView, int, int, int)
			 */
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Example: 5 rows that all fit on screen give visibleItemCount 5 and
				// totalItemCount 5, so no paging is triggered.
				if (visibleItemCount >= totalItemCount) {
					// 如果项目小于一屏时，不进行上一下翻页的功能
				} else {
					// Example: 20 rows with first visible 14 and 6 visible give 14 + 6 = 20, which
					// is the bottom of the list.
					if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
						// 已经加载完所有的项目且不是上一次加载过的项目
						if (firstVisibleItem == priorFirst) {
							// priorFirst stops repeated onScroll calls at the same bottom position
							// from starting more loads for one page.
							return;
						} else {
							priorFirst = firstVisibleItem;
						}
						//需要老子处理的页面数
						if (CurrentPage < TotalPage && loading == false) {
							// The last visible child is taken to be the trailing "see more" row,
							// which the loader appends only while pages remain.
							View v = view.getChildAt(visibleItemCount - 1);
							// With _ClearLB false, the loader appends the new page instead of
							// replacing the list.
							_ClearLB = false;
							v.findViewById(R.id.title).setVisibility(View.GONE);
							v.findViewById(R.id.summary).setVisibility(View.GONE);
							v.findViewById(R.id.loading).setVisibility(View.VISIBLE);
							// 开线程读取数据
							CurrentPage++;
							// CurrentPage is incremented before the thread starts, so Content.List
							// requests the next page; the page number reported by the server then
							// overwrites it.
							new Thread(loadContent).start();
						}
					}
				}
			}

			/**
			 * (non-Javadoc)
			 * 
			 * @see
			 * android.widget.AbsListView.OnScrollListener#onScrollStateChanged
			 * (android.widget.AbsListView, int)
			 */
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
		});
		// ActionItem, innerMode, innerGroup and innerBasicTitle come from the launching Intent;
		// getExtras() is dereferenced directly, so the Intent must carry extras.
		actionItem = (Model.ActionItem) this.getIntent().getSerializableExtra("ActionItem");
		innerMode = this.getIntent().getExtras().getBoolean("innerMode");
		if (innerMode) {
			// 内部模式时，不显示底部列表
			findViewById(R.id.footerList).setVisibility(android.view.View.GONE);
		}
		innerGroup = this.getIntent().getExtras().getBoolean("innerGroup");
		innerBasicTitle = this.getIntent().getExtras().getString("innerBasicTitle");
		if (innerBasicTitle == null)
			innerBasicTitle = "";
		// Highlights a row selected by keyboard or trackball with the pressed colour and restores
		// the previously selected row to its alternating colour: odd positions use listcolor1,
		// even ones listcolor2.
		listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			int OrgColor = 0;
			View OrgView = null;

			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				try {
					if (OrgView != null)
						OrgView.setBackgroundColor(OrgColor);
					if (position % 2 == 1) {
						OrgColor = getResources().getColor(R.color.listcolor1);
					} else {
						OrgColor = getResources().getColor(R.color.listcolor2);
					}
					OrgView = view;
					view.setBackgroundColor(view.getResources().getColor(R.color.listcolor_press));
				} catch (Exception err) {
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
				if (OrgView != null)
					OrgView.setBackgroundColor(OrgColor);
			}
		});
		gridview = (GridView) findViewById(R.id.BottomBar);
		quickAction = new QuickAction(this);
		// Five columns match the five maps added below, so the bar is a single row of cells.
		gridview.setNumColumns(5);
		gridview.setColumnWidth(40);
		// Cells are added in order (close, back, default action, forward, menu), and both the
		// click handler and the loader refer to them by index.
		btnImageItem.clear();
		HashMap<String, Object> map = new HashMap<String, Object>();
		btnImageItem.add(map);
		map.put("ItemImage", ((BitmapDrawable) this.getResources().getDrawable(R.drawable.button_icon_back)).getBitmap());
		map.put("ItemText", "");
		map = new HashMap<String, Object>();
		btnImageItem.add(map);
		map.put("ItemImage", ((BitmapDrawable) this.getResources().getDrawable(R.drawable.button_icon_browserback)).getBitmap());
		map.put("ItemText", "");
		map = new HashMap<String, Object>();
		btnImageItem.add(map);
		map.put("ItemImage", ((BitmapDrawable) this.getResources().getDrawable(R.drawable.icon32x32)).getBitmap());
		map.put("ItemText", "");
		map = new HashMap<String, Object>();
		btnImageItem.add(map);
		map.put("ItemImage", ((BitmapDrawable) this.getResources().getDrawable(R.drawable.button_icon_browserforward)).getBitmap());
		map.put("ItemText", "");
		map = new HashMap<String, Object>();
		btnImageItem.add(map);
		map.put("ItemImage", ((BitmapDrawable) this.getResources().getDrawable(R.drawable.button_icon_more)).getBitmap());
		map.put("ItemText", "");
		// Each map's ItemImage bitmap and ItemText string are bound to the ItemImage and ItemText
		// views of the cell layout.
		SimpleAdapter sa = new SimpleAdapter(this, btnImageItem, R.layout.bottom_griditem_img, new String[] { "ItemImage", "ItemText" }, new int[] { R.id.ItemImage,
				R.id.ItemText });
		gridview.setAdapter(sa);
		// 默认只显示第1项 返回，其余按钮隐藏
		gridview.setOnHierarchyChangeListener(new android.view.ViewGroup.OnHierarchyChangeListener() {
			// Runs as cells are attached; once all five exist, cells 1 to 4 are hidden so that
			// only close shows until a load reveals the others.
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
			// Cell clicks are dispatched by position; cell 3 does nothing.
			public void onItemClick(AdapterView<?> parent, View v, int pos, long row) {
				if (pos == 0) {
					// 返回
					finish();
				} else if (pos == 1 && !loading) {
					// 回退
					_ClearLB = true;
					// Going back reloads from page one with the server-provided BackParam as the
					// new request parameter, replacing the current rows.
					CurrentPage = 1;
					actionItem.ActionParam = listInfo.BackParam;
					// When the response being left says no further back level exists, the back
					// cell is hidden immediately.
					if (listInfo.HasBack == false) {
						_HasBack = false;
						v.setVisibility(android.view.View.GONE);
					}
					CListFullActivity.this.setLoadingHint();
					new Thread(loadContent).start();
				} else if (pos == 2) {
					// 默认 事件
					if (WActionItems.size() > 0) {
						// Cell 2 runs the first server action, the same one whose icon the loader
						// placed on it.
						Model.ActionItem ai = WActionItems.get(0);
						ActionHandle.GetOpenIntent(CListFullActivity.this, ai);
					}
				} else if (pos == 3) {

				} else if (pos == 4) {
					// 主菜单
					if (quickAction.ItemCount > 1) {
						// With more than one quick-action entry, the menu opens anchored on the
						// cell; otherwise the cell acts as a home button.
						quickAction.show(v);
					} else {
						// CLEAR_TOP with SINGLE_TOP returns to an existing main activity instance
						// and finishes everything above it in the task, instead of stacking a new
						// instance.
						Intent intent = new Intent(CListFullActivity.this, main.class);
						// 清除堆栈
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// 单一实例
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
					}
				}
			}
		});
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			public void onItemClick(int pos) {
				// Menu positions first cover the server actions in WActionItems, in the order they
				// were added, and then the fixed refresh, share and home entries, which are told
				// apart by tag.
				if (WActionItems.size() > pos) {
					Model.ActionItem ai = WActionItems.get(pos);
					ActionHandle.GetOpenIntent(CListFullActivity.this, ai);
				} else {
					QuickActionItem qai = quickAction.getActionItem(pos);
					String tag = qai.getTag();
					// The tag is compared directly, so every fixed entry must
					// set a tag or this throws.
					if (tag.equals("backhome")) {
						Intent intent = new Intent(CListFullActivity.this, main.class);
						// 清除堆栈
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// 单一实例
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
					} else if (tag.equals("option")) {
						CListFullActivity.this.openOptionsMenu();
					} else if (tag.equals("share")) {
						// Sharing uses the last loaded title and the current request descriptor.
						ActionHandle.GetShareDialog(CListFullActivity.this, OrgTitle, actionItem);
					} else if (tag.equals("refresh")) {
						CListFullActivity.this.ReloadAll(CListFullActivity.this);
					}
				}
			}
		});
		// A single loading row is shown until the first load posts its result.
		setLoadingHint();
		// 读取数据
		new Thread(this.loadContent).start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Mirrors onResume: the session is stopped for the same AnalyticsType value that started
		// it.
		if (getString(R.string.AnalyticsType).equals("1")) {
			// 停止积点服务
			NdAnalytics.onStopSession(this);
		} else if (getString(R.string.AnalyticsType).equals("2")) {
			MobileProbe.onPause(this);
		}
	}

	/**
	 * Replaces the list adapter with a one-row adapter that shows the loading string; the next
	 * page-one result then installs a fresh item adapter in its place.
	 */
	private void setLoadingHint() {
		// 设置一个List为正在加载
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> d = new HashMap<String, Object>();
		d.put("text", getString(R.string.loadingstring2));
		data.add(d);
		SimpleAdapter adapter = new SimpleAdapter(CListFullActivity.this, data, R.layout.listloadingitem, new String[] { "text" }, new int[] { R.id.loadingtext });
		listView.setAdapter(adapter);
	}

	/**
	 * Builds an error dialog whose items are the server's suggested actions, then an optional
	 * retry entry, then a close entry. Example: 2 actions with NoRetry false give size 2 + 1 + 1 =
	 * 4 and items [a0, a1, retry, close]; with NoRetry true the size is 3 and the items are [a0,
	 * a1, close].
	 */
	public void GetActionDialog(final Context context, final Model.StatusInfo status) {
		int action_size = status.ActionItems.size() + 1;
		if (status.NoRetry == false)
			action_size++;
		final CharSequence[] actions = new CharSequence[action_size];
		for (int i = 0; i < status.ActionItems.size(); i++) {
			actions[i] = status.ActionItems.get(i).ActionName;
		}
		if (status.NoRetry == false)
			actions[actions.length - 2] = getString(R.string.retry);
		actions[actions.length - 1] = getString(R.string.close);
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(getString(R.string.prompt) + ":" + status.ReturnCode).setIcon(R.drawable.icon32x32);
		alert.setItems(actions, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// An index below the action count opens that action. The index equal to the count
				// is retry, unless NoRetry is set, in which case that index is the close item and
				// does nothing; close simply lets the dialog dismiss.
				if (which < status.ActionItems.size()) {
					// 打开子单元信息
					ActionHandle.GetOpenIntent(CListFullActivity.this, status.ActionItems.get(which));
				} else if (which == status.ActionItems.size()) {
					// 重新连接
					if (status.NoRetry) {
					} else {
						// Retry reruns loadContent with the unchanged page and parameter.
						new Thread(loadContent).start();
					}
				} else if (which == (actions.length - 1)) {
				}
			}
		});
		// Any exception from showing the dialog is dropped, and no dialog appears in that case.
		try {
			alert.create().show();
		} catch (Exception err) {

		}
	}

	protected void onResume() {
		super.onResume();
		if (getString(R.string.AnalyticsType).equals("1")) {
			// 启动积点服务
			NdAnalytics.onStartSession(this);
		} else if (getString(R.string.AnalyticsType).equals("2")) {
			MobileProbe.onResume(this);
		}
		// 当在内部列表中回弹传递过来时，调整标题
		if (innerGroup) {
			// Re-applies this list's title, with the optional prefix, to the parent activity
			// window each time it resumes; any exception, for example when there is no parent, is
			// ignored.
			try {
				if (!innerBasicTitle.equals("")) {
					this.getParent().setTitle(Html.fromHtml(innerBasicTitle + "-" + OrgTitle));
				} else {
					this.getParent().setTitle(Html.fromHtml(OrgTitle));
				}
			} catch (Exception err) {
			}
		}
	}

	/**
	 * Starts a full reload from page one with forceRefresh passed to Content.List, unless a load
	 * is already running. The context argument is cast to this class, so only an instance of it
	 * may be passed. Always returns false.
	 */
	private boolean ReloadAll(Context context) {
		if (!((CListFullActivity) context).loading) {
			forceRefresh = true;
			((CListFullActivity) context)._ClearLB = true;
			((CListFullActivity) context).CurrentPage = 1;
			((CListFullActivity) context).setLoadingHint();
			new Thread(((CListFullActivity) context).loadContent).start();
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Results from request codes other than ActionHandle.REQUEST_CODE are ignored.
		case ActionHandle.REQUEST_CODE:
			// Result codes from the launched screen: 2 reloads, 1 closes this list, 6 closes and
			// hands result 2 up so that a parent of this same class reloads, 7 returns home, and 8
			// returns home with the RELOAD extra.
			switch (resultCode) {
			case 2:
				// 刷新
				ReloadAll(CListFullActivity.this);
				break;
			case 1:
				finish();
				break;
			case 6:
				// 返回，并通知上一级
				this.setResult(2);
				finish();
				break;
			case 7:
				// 返回主界面
				{
					Intent intent = new Intent(CListFullActivity.this, main.class);
					// 清除堆栈
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// 单一实例
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}
				break;
			case 8:
				// 设置动作：带重新刷新属性的返回主界面
				{
					Intent intent = new Intent(CListFullActivity.this, main.class);
					// 清除堆栈
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// 单一实例
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("RELOAD", true);// 重新刷新
					startActivity(intent);
				}
				break;
			default:

				break;
			}

			break;
		}
	}

	/**
	 * 线程 载入概要信息
	 */
	private Runnable loadContent = new Runnable() {
		// Loader body, run on a fresh thread each time; the fetch happens here, and every view
		// change is posted to the UI thread.
		public void run() {
			loading = true;
			try {
				// 获取数据
				listInfo = Content.List(CListFullActivity.this, actionItem, CurrentPage, 0, forceRefresh);
				// forceRefresh applies to one request only and is reset once the call returns.
				forceRefresh = false;
				// A false status shows the action dialog and replaces the list with one row
				// carrying the return code, dropping the earlier rows from view.
				if (listInfo.Status.Status == false) {
					// Error
					final Model.StatusInfo status = listInfo.Status;

					final String returnCode = listInfo.Status.ReturnCode;
					// loading is cleared before the dialog is posted, so paging, back and refresh
					// work again afterwards.
					loading = false;
					updateHandler.post(new Runnable() {
						public void run() {
							GetActionDialog(CListFullActivity.this, status);
							ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
							HashMap<String, Object> d = new HashMap<String, Object>();
							d.put("text", returnCode);
							data.add(d);
							SimpleAdapter adapter = new SimpleAdapter(CListFullActivity.this, data, R.layout.listresultitem, new String[] { "text" }, new int[] { R.id.loadingtext });
							listView.setAdapter(adapter);
						}
					});
				} else {
					updateHandler.post(new Runnable() {
						public void run() {
							setTitle(Html.fromHtml(listInfo.Title));
						}
					});
					// 总页数
					TotalPage = listInfo.CurrentPageInfo.TotalPages;
					CurrentPage = listInfo.CurrentPageInfo.CurrentPage;
					// List changes run on the UI thread through the grid's message queue, which
					// keeps them in step with the adapters that read citems and litems during
					// layout.
					gridview.post(new Runnable() {
						public void run() {
							// Replacing clears both lists; appending removes only the trailing
							// marker row. For example, page 1 [a, b, more] plus a last page 2 [c]
							// becomes [a, b, c].
							if (_ClearLB == true) {
								// 清除原有列表
								citems.clear();
								litems.clear();
							} else {
								// 删除尾部的MORE
								if (citems.size() > 0) {
									if (citems.get(citems.size() - 1) instanceof MoreCItem) {
										citems.remove(citems.size() - 1);
									}
								}
								if (litems.size() > 0) {
									if (litems.get(litems.size() - 1) instanceof MoreLItem) {
										litems.remove(litems.size() - 1);
									}
								}
							}
							// Content rows take priority: a response with CItems ignores its
							// LItems, and a response with neither leaves the lists and adapter
							// unchanged.
							if (listInfo.CItems.size() > 0) {
								for (Model.CItem t : listInfo.CItems) {
									citems.add(t);
								}
								// A marker row is added while pages remain; for example,
								// TotalPages 3 with CurrentPage 2 adds it, and CurrentPage 3 does
								// not.
								if (listInfo.CurrentPageInfo.TotalPages > CurrentPage)
									citems.add(new MoreCItem(getString(R.string.seemore)));
								// 设置界面
								if (CurrentPage > 1) {
									// Later pages update the existing adapter in place, which
									// keeps the scroll position; if the cast or the update throws,
									// the exception is dropped and the current adapter stays.
									try {
										CItemAdapter ia = (CItemAdapter) listView.getAdapter();
										ia.mData = citems;
										ia.notifyDataSetChanged();
									} catch (Exception err) {

									}
								} else {
									// Page one always gets a new adapter, which also replaces the
									// loading-hint adapter.
									listView.setAdapter(new CItemAdapter(CListFullActivity.this));
								}
							} else if (listInfo.LItems.size() > 0) {
								for (Model.LItem t : listInfo.LItems) {
									litems.add(t);
								}
								if (listInfo.CurrentPageInfo.TotalPages > CurrentPage)
									litems.add(new MoreLItem(getString(R.string.seemore)));
								// 设置界面
								if (CurrentPage > 1) {
									try {
										LItemAdapter ia = (LItemAdapter) listView.getAdapter();
										ia.mData = litems;
										ia.notifyDataSetChanged();
									} catch (Exception err) {

									}
								} else {
									listView.setAdapter(new LItemAdapter(CListFullActivity.this));
								}
							}
							// 底部菜单处理
							// 是否设置回弹键(读到内容以后，才能判断是否具有BACKACTIONPARAM值)
							if (_HasBack == false)
								gridview.getChildAt(1).setVisibility(View.GONE);
							else {
								gridview.getChildAt(1).setVisibility(View.VISIBLE);
							}
							// Inside a group, the parent window gets the title (with the optional
							// prefix) and the in-layout title is hidden; if setting the parent
							// title throws, the in-layout title shows it instead. Outside a group,
							// the activity title is used.
							OrgTitle = listInfo.Title;
							if (innerGroup) {
								try {
									if (!innerBasicTitle.equals(""))
										getParent().setTitle(Html.fromHtml(innerBasicTitle + "-" + listInfo.Title));
									else
										getParent().setTitle(Html.fromHtml(listInfo.Title));
									titleText.setVisibility(android.view.View.GONE);
								} catch (Exception err) {
									if (!innerBasicTitle.equals(""))
										titleText.setText(Html.fromHtml(innerBasicTitle + "-" + listInfo.Title));
									else
										titleText.setText(Html.fromHtml(listInfo.Title));
									titleText.setVisibility(android.view.View.VISIBLE);
								}
							} else {
								setTitle(Html.fromHtml(listInfo.Title));
								titleText.setVisibility(android.view.View.GONE);
							}
							// 设置说明
							if (listInfo.Comment.equals(""))
								findViewById(R.id.catalogtitlelayer).setVisibility(View.GONE);
							else
								findViewById(R.id.catalogtitlelayer).setVisibility(View.VISIBLE);
							// The description block and its text are both hidden when Comment is
							// empty; Comment is dereferenced, so the response must supply a
							// non-null value.
							if (listInfo.Comment.equals(""))
								findViewById(R.id.catacomment).setVisibility(android.view.View.GONE);
							else {
								findViewById(R.id.catacomment).setVisibility(android.view.View.VISIBLE);
								((TextView) findViewById(R.id.catacomment)).setText(Html.fromHtml(listInfo.Comment));
							}
							// 底部菜单事件处理
							quickAction.clearActionItem();
							// The quick-action menu is rebuilt on every successful load, server
							// actions first and then refresh, share and home, which matches the
							// index split in the menu click handler.
							WActionItems = listInfo.ActionItems;
							if (listInfo.ActionItems != null && listInfo.ActionItems.size() > 0) {
								for (int i = 0; i < listInfo.ActionItems.size(); i++) {
									// 找到对应的图标
									Drawable dicon = getResources().getDrawable(ActionICON.GetICONRes(CListFullActivity.this, listInfo.ActionItems.get(i).ZID, listInfo.ActionItems.get(i).ActionID, listInfo.ActionItems.get(i).ActionName));
									// 设置图标
									QuickActionItem actionItem = new QuickActionItem();
									actionItem.setTitle(listInfo.ActionItems.get(i).ActionName);
									actionItem.setIcon(dicon);
									actionItem.setIconURL(listInfo.ActionItems.get(i).IMG);
									quickAction.addActionItem(actionItem);
									// The first server action also becomes grid cell 2: its local
									// icon is set at once, and a download replaces it when IMG is
									// non-empty.
									if (i == 0) {
										ImageView iv = (ImageView) gridview.getChildAt(2).findViewById(R.id.ItemImage);
										iv.setImageDrawable(dicon);
										gridview.getChildAt(2).setVisibility(View.VISIBLE);
										// 后台线程处理，下载图片
										if (!"".equals(listInfo.ActionItems.get(i).IMG)) {
											imageDownload.download(CListFullActivity.this, listInfo.ActionItems.get(i).IMG, (ImageView) gridview.getChildAt(2).findViewById(R.id.ItemImage), graybmp, 0, 0, null, 0);
										}
									}
								}
							} else {
								// Without server actions, cell 2 stays hidden.
								gridview.getChildAt(2).setVisibility(View.GONE);
							}
							// 增加刷新图标
							QuickActionItem actionItem = new QuickActionItem();
							actionItem.setTitle(getString(R.string.refresh));
							actionItem.setTag("refresh");
							Drawable dicon = getResources().getDrawable(R.drawable.button_icon_refresh);
							actionItem.setIcon(dicon);
							quickAction.addActionItem(actionItem);
							// 分享
							actionItem = new QuickActionItem();
							actionItem.setTitle(getString(R.string.share));
							actionItem.setTag("share");
							dicon = getResources().getDrawable(R.drawable.button_icon_fenxiang);
							actionItem.setIcon(dicon);
							quickAction.addActionItem(actionItem);
							// 返回主界面
							actionItem = new QuickActionItem();
							actionItem.setTitle(getString(R.string.backhome));
							actionItem.setTag("backhome");
							dicon = getResources().getDrawable(R.drawable.button_icon_home);
							actionItem.setIcon(dicon);
							quickAction.addActionItem(actionItem);
							// Cell 4 shows the home icon when the menu holds a single item and the
							// more icon otherwise, matching the click rule that opens the menu
							// only when it holds more than one item.
							if (quickAction.ItemCount == 1) {
								ImageView iv = (ImageView) gridview.getChildAt(4).findViewById(R.id.ItemImage);
								iv.setImageDrawable(getResources().getDrawable(R.drawable.button_icon_home));
							} else {

								ImageView iv = (ImageView) gridview.getChildAt(4).findViewById(R.id.ItemImage);
								iv.setImageDrawable(getResources().getDrawable(R.drawable.button_icon_more));
							}
							// 底部菜单使用可见
							gridview.getChildAt(4).setVisibility(View.VISIBLE);
						}
					});
					// loading is cleared here on the loader thread, which can happen before the
					// posted UI update has run.
					loading = false;
				}
			} catch (final Exception e) {
				// Any exception, including failures inside Content.List, shows a dialog with the
				// exception message, a retry that reruns the same load, and a close that finishes
				// the activity.
				loading = false;
				updateHandler.post(new Runnable() {
					public void run() {
						try {
							new AlertDialog.Builder(CListFullActivity.this).setIcon(R.drawable.icon32x32).setTitle(R.string.prompt).setMessage(e.getMessage())
									.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// 重试读取信息
											new Thread(loadContent).start();
										}

									}).setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int whichButton) {
											finish();
										}
									}).show();
						} catch (Exception err) {

						}
					}
				});
			}
		}
	};

	/**
	 * Adapter over the shared citems list; rows whose object has CType 2 use a recycled post
	 * layout, and all other rows inflate a fresh general layout on each call.
	 */
	class CItemAdapter extends BaseAdapter {
		int zid;
		/**
		 * Starts out pointing at the activity's citems; the loader assigns the same list again
		 * before calling notifyDataSetChanged.
		 */
		private ArrayList<Model.CItem> mData = citems;
		private LayoutInflater mInflater;
		private Context context;

		CItemAdapter(Context context) {
			this.context = context;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		public int getCount() {
			return mData.size();
		}

		public Object getItem(int i) {
			return mData.get(i);
		}

		public long getItemId(int i) {
			return i;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			final Model.CItem item = mData.get(position);
			if (item == null) {
				// A null entry returns the convertView untouched.
				return convertView;
			}
			boolean bDone = false;
			// bDone records that the post layout handled the row; otherwise the general-layout
			// path below builds it.
			if (item.cObject != null) {
				switch (item.cObject.CType) {
				case 1:
					// 其它类型对象
					break;
				case 2: {
					// 微博
					WeiboViewHolder holder;
					// A convertView is reused only when it carries a WeiboViewHolder tag;
					// general-layout rows are never tagged, so they are not reused here.
					if (convertView == null || convertView.getTag() == null) {
						holder = new WeiboViewHolder();
						v = mInflater.inflate(R.layout.listitemfull_weibo, null);
						holder.Avatar = (ImageView) v.findViewById(R.id.Avatar);
						holder.Picture = (ImageView) v.findViewById(R.id.Picture);
						holder.Name = (TextView) v.findViewById(R.id.Name);
						holder.CreateTime = (TextView) v.findViewById(R.id.CreateTime);
						holder.Content = (TextView) v.findViewById(R.id.Content);
						holder.CommentNumber = (TextView) v.findViewById(R.id.CommentNumber);
						holder.ForwardNumber = (TextView) v.findViewById(R.id.ForwardNumber);
						holder.reTweetlayout = (RelativeLayout) v.findViewById(R.id.reTweet);
						holder.reTweetNameContent = (TextView) v.findViewById(R.id.reTweetName);
						holder.reTweetPicture = (ImageView) v.findViewById(R.id.reTweetPicture);
						// The repost text is opaque black on the repost block's own light background.
						holder.reTweetNameContent.setTextColor(android.graphics.Color.BLACK);
						v.setTag(holder);
					} else {
						holder = (WeiboViewHolder) convertView.getTag();
						v = convertView;
					}
					// Each text field is hidden when empty and otherwise filled from HTML, so a
					// recycled row does not keep stale text visible.
					if (item.cObject.weibo.Name.equals(""))
						holder.Name.setVisibility(android.view.View.GONE);
					else {
						holder.Name.setVisibility(android.view.View.VISIBLE);
						holder.Name.setText(Html.fromHtml(item.cObject.weibo.Name));
					}
					if (item.cObject.weibo.CreateTime.equals(""))
						holder.CreateTime.setVisibility(android.view.View.GONE);
					else {
						holder.CreateTime.setVisibility(android.view.View.VISIBLE);
						holder.CreateTime.setText(Html.fromHtml(item.cObject.weibo.CreateTime));
					}
					if (item.cObject.weibo.Content.equals(""))
						holder.Content.setVisibility(android.view.View.GONE);
					else {
						holder.Content.setVisibility(android.view.View.VISIBLE);
						holder.Content.setText(Html.fromHtml(item.cObject.weibo.Content));
					}
					holder.CommentNumber.setText(item.cObject.weibo.CommentNumber + "");
					holder.ForwardNumber.setText(item.cObject.weibo.ForwardNumber + "");
					// WeiboObject.Avatar //处理
					if (item.cObject.weibo.Avatar.equals(""))
						holder.Avatar.setVisibility(android.view.View.GONE);
					else {
						holder.Avatar.setVisibility(android.view.View.VISIBLE);
						imageDownload.download(context, Utility.GetImageShowURL(context, item.cObject.weibo.Avatar, 0, 0), holder.Avatar, graybmp32, 0, 0, null, 0);
					}
					// WeiboObject.reTweet !=null
					if (item.cObject.weibo.reTweet != null) {
						// A repost shows the reposted author, text and picture inside the repost
						// block and hides the post's own picture; without a repost, the repost
						// block is hidden and the post's own picture is shown if present.
						holder.reTweetlayout.setVisibility(View.VISIBLE);
						holder.Picture.setVisibility(View.GONE);
						holder.reTweetNameContent.setText("@" + item.cObject.weibo.reTweet.Name + ":" + item.cObject.weibo.reTweet.Content);
						if (!item.cObject.weibo.reTweet.Picture.equals("")) {
							holder.reTweetPicture.setVisibility(View.VISIBLE);
							// Pictures request a width of 150 dp, converted to pixels, from
							// GetImageShowURL; the other size argument stays 0.
							int pWidth = Func.dip2px(context, 150);
							imageDownload.download(context, Utility.GetImageShowURL(context, item.cObject.weibo.reTweet.Picture, pWidth, 0), holder.reTweetPicture, graybmp, 0, 0, null, 0);
							// 处理大图，点击后的链接
							holder.reTweetPicture.setClickable(true);
							// Tapping the picture opens ImageViewDialogActivity with the picture's
							// source string as SourceID.
							holder.reTweetPicture.setOnClickListener(new Button.OnClickListener() {
								public void onClick(View v) {
									Intent intent = new Intent(CListFullActivity.this, ImageViewDialogActivity.class);
									intent.putExtra("SourceID", item.cObject.weibo.reTweet.Picture);
									startActivity(intent);
								}
							});
						} else
							holder.reTweetPicture.setVisibility(View.GONE);
					} else {
						holder.reTweetlayout.setVisibility(View.GONE);
						if (!item.cObject.weibo.Picture.equals("")) {
							holder.Picture.setVisibility(View.VISIBLE);
							// WeiboObject.Picture //处理
							int pWidth = Func.dip2px(context, 150);
							imageDownload.download(context, Utility.GetImageShowURL(context, item.cObject.weibo.Picture, pWidth, 0), holder.Picture, graybmp, 0, 0, null, 0);
							holder.Picture.setClickable(true);
							holder.Picture.setOnClickListener(new Button.OnClickListener() {
								public void onClick(View v) {
									Intent intent = new Intent(CListFullActivity.this, ImageViewDialogActivity.class);
									intent.putExtra("SourceID", item.cObject.weibo.Picture);
									startActivity(intent);
								}
							});
						} else
							holder.Picture.setVisibility(View.GONE);
					}
					bDone = true;
				}
					break;
				}
			}
			// General-layout path, used for every row the post layout did not handle, including
			// the "see more" marker.
			if (bDone == false) {
				LogPrint.println("微博列表 view new");
				v = mInflater.inflate(R.layout.listitemfull, null);
				v.findViewById(R.id.loading).setVisibility(View.GONE);
				v.findViewById(R.id.listicon).setVisibility(View.VISIBLE);
				if (!item.IMG.equals("")) {
					ImageView iv = (ImageView) v.findViewById(R.id.listicon);
					imageDownload.download(context, Utility.GetImageShowURL(context, item.IMG, 0, 0), iv, graybmp, 0, 0, null, 0);
				}
				// The thumbnail block is visible only when ImgUrl is non-empty, and tapping it
				// opens ImageViewerActivity with ImgUrl as SourceID.
				if (!item.ImgUrl.equals("")) {
					// 小图处理(地址，宽度，高度)
					MyGridImageView iv = (MyGridImageView) v.findViewById(R.id.imgsmall);
					iv.setVisibility(View.VISIBLE);
					imageDownload.download(context, Utility.GetImageShowURL(context, item.IMG, 90, 90), iv, graybmp, 0, 0, null, 0);
					// 处理大图，点击后的链接
					iv.setClickable(true);
					iv.setOnClickListener(new Button.OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(CListFullActivity.this, ImageViewerActivity.class);
							intent.putExtra("SourceID", item.ImgUrl);
							startActivity(intent);
						}
					});
				} else
					v.findViewById(R.id.imgsmall).setVisibility(View.GONE);
				//  标题栏
				TextView tv = (TextView) v.findViewById(R.id.title);
				tv.setVisibility(View.VISIBLE);
				tv.setText(Html.fromHtml(item.Title));
				// 概要信息栏
				if (item.Summary == null || item.Summary.equals(""))
					v.findViewById(R.id.summary).setVisibility(View.GONE);
				else {
					tv = (TextView) v.findViewById(R.id.summary);
					tv.setText(Html.fromHtml(item.Summary));
					tv.setVisibility(View.VISIBLE);
				}
				// 增加对adddate的显示
				if (item.AddDate == null || item.AddDate.equals(""))
					v.findViewById(R.id.adddate).setVisibility(View.GONE);
				else {
					tv = (TextView) v.findViewById(R.id.adddate);
					tv.setText(Html.fromHtml(item.AddDate));
					tv.setVisibility(View.VISIBLE);
				}
				// 动作按纽
				int use_action_count = 0;
				// Counts only the actions not marked DefaultAction, because the default one runs
				// when the row itself is tapped. Example: three actions with one default give 2,
				// so the button opens the chooser.
				for (int i = 0; i < item.ActionItems.size(); i++) {
					if (item.ActionItems.get(i).DefaultAction)
						continue;
					use_action_count++;
				}
				Button b = (Button) v.findViewById(R.id.actionbtn);
				// More than one action gets a button opening a chooser; exactly one shows its own
				// name; zero hides the button.
				if (use_action_count > 1) {
					// 当数量大于1时，只显示一个动作"更多"，点击后显示动作框
					b.setVisibility(android.view.View.VISIBLE);
					b.setOnClickListener(new Button.OnClickListener() {
						public void onClick(View v) {
							ActionHandle.GetActionDialog(CListFullActivity.this, item.ActionItems);
						}
					});
				} else if (use_action_count == 1) {
					// 当只有一个动作时，可以显示具体动作名称
					for (int i = 0; i < item.ActionItems.size(); i++) {
						// Finds the single non-default action, binds the button to it and stops.
						if (item.ActionItems.get(i).DefaultAction)
							continue;
						// 默认动作不显示在按纽中
						b.setVisibility(android.view.View.VISIBLE);
						b.setText(item.ActionItems.get(i).ActionName);
						final Model.ActionItem action = item.ActionItems.get(i);
						b.setOnClickListener(new Button.OnClickListener() {
							public void onClick(View v) {
								ActionHandle.GetOpenIntent(CListFullActivity.this, action);
								// After the action runs, an ActionID of 402, or a UIControl of 1
								// on an ACTIONRESULT action, removes this row from citems and
								// rebuilds the adapter so that the row disappears.
								if (action.ActionID == 402 || (action.UIControl == 1 && action.ActionType == Model.ActionType.ACTIONRESULT)) {
									citems.remove(item);
									listView.setAdapter(new CItemAdapter(context));
								}
							}
						});
						break;
					}
				} else {
					b.setVisibility(android.view.View.GONE);
				}
			}
			// 设置不同背景色
			if (item instanceof MoreCItem) {
				// 当状态不是loading时，该处不需要显示
				if (!((CListFullActivity) context).loading) {
					((ImageView) v.findViewById(R.id.listicon)).setImageResource(R.drawable.transparent);
					// The marker row gets a blank icon and shows only its title; while a load is
					// running it gets no click handler, so it cannot start a second page fetch.
					TextView tv = (TextView) v.findViewById(R.id.title);
					tv.setVisibility(View.VISIBLE);
					tv.setText(Html.fromHtml(item.Title));
					// 概要信息栏
					tv = (TextView) v.findViewById(R.id.summary);
					tv.setVisibility(android.view.View.GONE);
					// 处理前进事件
					v.setOnClickListener(new Button.OnClickListener() {
						public void onClick(View v) {
						// 使用_ClearLB来判断是否是loading数据
							((CListFullActivity) context)._ClearLB = false;
							// Replaces the marker's text with its loading indicator until the
							// loader's result rebuilds the rows.
							v.findViewById(R.id.title).setVisibility(View.GONE);
							v.findViewById(R.id.summary).setVisibility(View.GONE);
							v.findViewById(R.id.loading).setVisibility(View.VISIBLE);
							// 开线程读取数据
							((CListFullActivity) context).CurrentPage++;
							new Thread(((CListFullActivity) context).loadContent).start();
						}
					});
				}
			} else {
				// Normal rows use the press colour on touch down and return to their alternating
				// colour on release or cancel; returning false lets the click listener still fire.
				v.setClickable(true);
				v.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							v.setBackgroundColor(v.getResources().getColor(R.color.listcolor_press));
						} else {
							if (event.getAction() != MotionEvent.ACTION_MOVE) {
								if (position % 2 == 1) {
									v.setBackgroundColor(v.getResources().getColor(R.color.listcolor1));
								} else {
									v.setBackgroundColor(v.getResources().getColor(R.color.listcolor2));
								}
							}
						}
						return false;
					}
				});
				// The background alternates by position: odd positions use listcolor1, even ones
				// listcolor2.
				if (position % 2 == 1) {
					v.setBackgroundColor(v.getResources().getColor(R.color.listcolor1));
				} else {
					v.setBackgroundColor(v.getResources().getColor(R.color.listcolor2));
				}
				// 默认动作
				v.setOnClickListener(new Button.OnClickListener() {
					// Tapping a row runs the action marked DefaultAction, falling back to the
					// first action when none is marked; rows without actions do nothing.
					public void onClick(View v) {
						if (item.ActionItems == null || item.ActionItems.size() <= 0)
							return;
						Model.ActionItem action = item.ActionItems.get(0);
						for (int i = 0; i < item.ActionItems.size(); i++) {
							if (item.ActionItems.get(i).DefaultAction) {
								action = item.ActionItems.get(i);
								break;
							}
						}
						if (action != null)
							ActionHandle.GetOpenIntent(CListFullActivity.this, action);
					}
				});
			}
			return v;
		}

		/**
		 * Caches the post layout's child views in the row's tag, so recycled rows skip
		 * findViewById.
		 */
		private class WeiboViewHolder {
			ImageView Avatar;// 头像
			TextView Name;// 名称
			TextView CreateTime;// 时间
			TextView Content;// 内容
			ImageView Picture;// 图片
			TextView CommentNumber;// 评论数
			TextView ForwardNumber;// 转发数
			RelativeLayout reTweetlayout;
			TextView reTweetNameContent;// 转发者名称及内容
			ImageView reTweetPicture;// 转发者图片
		}
	}

	/**
	 * Adapter over the shared litems list of category rows; unlike CItemAdapter, it always reuses
	 * convertView and rebinds it.
	 */
	class LItemAdapter extends BaseAdapter {
		private ArrayList<Model.LItem> mData = litems;
		private LayoutInflater mInflater;
		private Context context;
		private int mResource = R.layout.listitemfull;

		LItemAdapter(Context context) {
			this.context = context;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		public int getCount() {
			return mData.size();
		}

		public Object getItem(int i) {
			return mData.get(i);
		}

		public long getItemId(int i) {
			return i;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			return createViewFromResource(position, convertView, parent, mResource);
		}

		private View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {
			View view;
			if (convertView == null) {
				// Inflating with the parent and attachToRoot false gives the row the list's layout
				// params without adding it to the list.
				view = mInflater.inflate(resource, parent, false);
			} else {
				view = convertView;
			}
			bindView(position, view);
			return view;
		}

		private void bindView(final int position, final View v) {
			final Model.LItem item = mData.get(position);
			// A null entry leaves the recycled view as it was.
			if (item == null)
				return;
			// 设置不同背景色
			if (position % 2 == 1) {
				v.setBackgroundColor(v.getResources().getColor(R.color.listcolor1));
			} else {
				v.setBackgroundColor(v.getResources().getColor(R.color.listcolor2));
			}
			// Uses the same touch colouring as content rows; it is set on every bind because the
			// listener captures this position.
			v.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setBackgroundColor(v.getResources().getColor(R.color.listcolor_press));
					} else {
						if (event.getAction() != MotionEvent.ACTION_MOVE) {
							if (position % 2 == 1) {
								v.setBackgroundColor(v.getResources().getColor(R.color.listcolor1));
							} else {
								v.setBackgroundColor(v.getResources().getColor(R.color.listcolor2));
							}
						}
					}
					return false;
				}
			});
			// 如果是一个显示分页
			if (item instanceof MoreLItem) {
				// 当状态不是loading时，该处不需要显示
				if (!((CListFullActivity) context).loading) {
					// The marker row shows only its caption, and tapping it appends the next page
					// in the same way as the scroll trigger.
					TextView tv = (TextView) v.findViewById(R.id.title);
					tv.setVisibility(View.VISIBLE);
					tv.setText(Html.fromHtml(item.CataName));
					v.findViewById(R.id.summary).setVisibility(View.GONE);
					v.findViewById(R.id.actionitems).setVisibility(View.GONE);
					// 处理事件=》=》=》
					v.setOnClickListener(new Button.OnClickListener() {
						public void onClick(View v) {
							// 使用_ClearLB来判断是否是loading数据
							((CListFullActivity) context)._ClearLB = false;
							v.findViewById(R.id.title).setVisibility(View.GONE);
							v.findViewById(R.id.summary).setVisibility(View.GONE);
							v.findViewById(R.id.loading).setVisibility(View.VISIBLE);
							// 开线程读取数据
							CurrentPage++;
							new Thread(loadContent).start();
						}
					});
				}
				return;
			} else {
				v.setClickable(true);
				// 默认使用图标
				v.setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {
						// Tapping a category drills into it: the request parameter becomes the
						// row's ActionParam, the list restarts at page one and replaces the
						// current rows, and _HasBack makes the back cell appear after the load.
						CurrentPage = 1;
						actionItem.ActionParam = item.ActionParam;
						_HasBack = true;
						_ClearLB = true;// 该动作使用的是默认动作，由于翻页，清空所有以前缓存
						CListFullActivity.this.setLoadingHint();
						new Thread(loadContent).start();
					}
				});
				// 使用异步加载的图像
				v.findViewById(R.id.loading).setVisibility(View.GONE);
				v.findViewById(R.id.actionitems).setVisibility(View.VISIBLE);
				if (!item.IMG.equals("")) {
					ImageView iv = (ImageView) v.findViewById(R.id.listicon);
					// Icons download from IMG as given, without the GetImageShowURL sizing used
					// for content rows.
					imageDownload.download(context, item.IMG, iv, graybmp, 0, 0, null, 0);
				}
				// 标题栏
				TextView tv = (TextView) v.findViewById(R.id.title);
				tv.setVisibility(View.VISIBLE);
				tv.setText(Html.fromHtml(item.CataName));
				v.findViewById(R.id.summary).setVisibility(View.GONE);
				// 动作按纽
				Button b = (Button) v.findViewById(R.id.actionbtn);
				// Unlike content rows, every action counts here, including default ones: several
				// show a >> chooser button, one shows its name, and none hides the button.
				if (item.ActionItems.size() > 1) {
					b.setVisibility(View.VISIBLE);
					b.setText(">>");
					b.setOnClickListener(new Button.OnClickListener() {
						public void onClick(View v) {
							ActionHandle.GetActionDialog(CListFullActivity.this, item.ActionItems);
						}
					});
				} else if (item.ActionItems.size() == 1) {
					// 当只有一个动作时，显示具体动作名称
					b.setVisibility(View.VISIBLE);
					b.setText(item.ActionItems.get(0).ActionName);
					b.setOnClickListener(new Button.OnClickListener() {
						public void onClick(View v) {
							ActionHandle.GetOpenIntent(CListFullActivity.this, item.ActionItems.get(0));
							// An ActionID of 402, or a row ActionType of ACTIONRESULT together
							// with UIControl 1 on its only action, removes the row from litems and
							// rebuilds the adapter.
							if (item.ActionItems.get(0).ActionID == 402 || (item.ActionType == Model.ActionType.ACTIONRESULT && item.ActionItems.get(0).UIControl == 1)) {
								litems.remove(item);
								listView.setAdapter(new LItemAdapter(context));
							}
						}
					});
				} else
					b.setVisibility(android.view.View.GONE);
			}
		}
	}

	/**
	 * 用于和Handler类交互
	 */
	Handler updateHandler = new Handler() {
		// Created when the activity object is built on the main thread, so runnables posted
		// through it run on the UI thread; messages get only the default handling.
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
		}
	};

	// 图片异步下载
	private ImageDownloaderTask imageDownload;

	/**
	 * Marker row appended after the last real content row while pages remain; it is recognised
	 * with instanceof so that the next page can remove it before appending.
	 */
	static class MoreCItem extends Model.CItem {
		private static final long serialVersionUID = 993108215512626027L;

		MoreCItem(String _caption) {
			this.Title = _caption;
		}
	}

	/**
	 * Category-list counterpart of MoreCItem; its caption goes in CataName, which the category
	 * adapter shows as the title.
	 */
	static class MoreLItem extends Model.LItem {
		private static final long serialVersionUID = 8349953933591718290L;

		MoreLItem(String _title) {
			this.CataName = _title;
		}
	}
}
