/*
 * Shows one product's detail page: onCreate builds a five-slot bottom bar and a "more" QuickAction
 * menu, shows a spinner and starts loadContent on a new thread. That thread fetches the page with
 * Content.Show. On success, setUI fills the views and a second post rebuilds the menu and bar
 * icons; on failure, GetActionDialog or a retry dialog is shown. All view work is posted to
 * mHandler. The loading flag, DetailPageInfo, WActionItems and the action-item fields are written
 * by the loader and read by click listeners and the related-goods adapter.
 */
package cn.ralrotra.client1063511;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrotra.client1063511.api.Content;
import cn.ralrotra.client1063511.api.Func;
import cn.ralrotra.client1063511.api.ImageDownloaderTask;
import cn.ralrotra.client1063511.api.LogPrint;
import cn.ralrotra.client1063511.api.Model;
import cn.ralrotra.client1063511.api.Utility;
import cn.ralrotra.client1063511.component.quickaction.QuickAction;
import cn.ralrotra.client1063511.component.quickaction.QuickActionItem;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.nd.analytics.NdAnalytics;

import java.util.ArrayList;
import java.util.HashMap;

/***************************************************************************************************************************
 * 新版商详
 **************************************************************************************************************************/
public class DetailPageActivity extends Activity {
	/**
	 * Written by loadContent on the worker thread; its cObject title feeds the share action and
	 * its ActionItems feed the menu rebuild.
	 */
	private Model.HtmlPageInfo DetailPageInfo;
	/**
	 * Read from the "ActionItem" intent extra; its ZID, ActionID and ActionParam drive
	 * Content.Show, and the whole item is passed to the share dialog.
	 */
	private Model.ActionItem detailPageAI;
	private QuickAction quickAction;
	/**
	 * Empty until a successful load replaces it with DetailPageInfo.ActionItems, so the bar and
	 * menu handlers check its size before indexing.
	 */
	private ArrayList<Model.ActionItem> WActionItems=new ArrayList<Model.ActionItem>();
	private GridView gridview;
	/**
	 * One map per grid column, in slot order, keyed by ItemImage and ItemText as the SimpleAdapter
	 * below expects.
	 */
	private ArrayList<HashMap<String, Object>> btnImageItem=new ArrayList<HashMap<String, Object>>();
	private ProgressDialog progressDialog;
	private boolean loading=false;
	private ImageDownloaderTask imageDownloader;
	/**
	 * Created with the activity on the main thread, so every runnable posted here touches views on
	 * the UI thread.
	 */
	private Handler mHandler = new Handler();
	/*************************************
	 * UI部分
	 *************************************/
	// 动态加载部分
	private ImageView goodsPicture;// 商品图
	private TextView Itemtitle,PromotionName,PromotionPrice,OriginalPrice,ExpressFee,Volume,Deadline;
	private RelativeLayout buygoods,RemarklLayout,PicDetaiButtom,OwnerShopLayout,RelateLayout;
	private TextView remarkText,remarkusername,remarkuserTime;
	//卖家ui
	private ImageView ShopLogo,ShopScore;
	private TextView ShopName,GotoShopButtom;

	/**
	 * Grayscale copy of the app icon, passed to every imageDownloader.download call in this class.
	 */
	private Bitmap graybmp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detailpage);
		// The AnalyticsType string picks the analytics library: "2" means MobileProbe and "1"
		// means NdAnalytics (used in onPause and onResume); any other value calls neither.
		if(getString(R.string.AnalyticsType).equals("2")){
			MobileProbe.onCreate(this);
		}

		imageDownloader=new ImageDownloaderTask(this);

		// The icon drawable is converted to a Bitmap first so Func.toGrayscale can work on it.
		Drawable d=this.getResources().getDrawable(R.drawable.icon);
		graybmp=Func.drawableToBitmap(d);

		graybmp=Func.toGrayscale(graybmp);

		//接收默认actionitem
		this.detailPageAI=(Model.ActionItem)this.getIntent().getSerializableExtra("ActionItem");

		// initUI must run after setContentView because it looks up views in the inflated layout.
		gridview=(GridView) findViewById(R.id.BottomBar);

		//初始化UI对象
		initUI(this);

		//添加更多部分
		quickAction=new QuickAction(this);
		// Five columns, one for each map added to btnImageItem below.
		gridview.setNumColumns(5);

		gridview.setColumnWidth(40);

		// Clearing before adding keeps exactly five entries, so grid positions 0 to 4 line up with
		// the click handler.
		btnImageItem.clear();

		// Slot 0 is the back button.
		HashMap<String, Object> map=new HashMap<String, Object>();
		btnImageItem.add(map);
		map.put("ItemImage",((BitmapDrawable)this.getResources().getDrawable(R.drawable.button_icon_back)).getBitmap());
		map.put("ItemText","");

		// Slots 1 to 3 start with no image. loadContent fills slot 2 with the first configured
		// action; slots 1 and 3 ignore clicks.
		HashMap<String, Object> map1=new HashMap<String, Object>();
		btnImageItem.add(map1);
		map1.put("ItemImage",null);
		map1.put("ItemText","");

		HashMap<String, Object> map2=new HashMap<String, Object>();
		btnImageItem.add(map2);
		map2.put("ItemImage",null);
		map2.put("ItemText","");

		HashMap<String, Object> map3=new HashMap<String, Object>();
		btnImageItem.add(map3);
		map3.put("ItemImage",null);
		map3.put("ItemText","");

		// Slot 4 is the "more" button; loadContent later sets its icon to home or more depending
		// on the menu item count.
		HashMap<String, Object> map4=new HashMap<String, Object>();
		btnImageItem.add(map4);
		map4.put("ItemImage",((BitmapDrawable)this.getResources().getDrawable(R.drawable.button_icon_more)).getBitmap());
		map4.put("ItemText","");

		// Binds each map's ItemImage and ItemText values into the R.id.ItemImage and R.id.ItemText
		// views of bottom_griditem_img.
		final SimpleAdapter simpleAdapter = new SimpleAdapter(this,
				btnImageItem, // 数据来源
				R.layout.bottom_griditem_img,// 每一项的xml布局
				// 动态数组与ImageItem对应的子项
				new String[] { "ItemImage", "ItemText" },
				// ImageItem的XML文件里面的组建ID
				new int[] { R.id.ItemImage, R.id.ItemText });
		gridview.setAdapter(simpleAdapter);

		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View clickView,
					int position, long id) {
				// position is the grid position, so it matches the btnImageItem order built above.
				if(position==0){//返回
					finish();//返回
				}else if(position==1){

				}else if(position==2){//第一个功能按钮
					// Before a load succeeds the list is empty, so a tap on slot 2 does nothing.
					if(WActionItems.size()>0){
						Model.ActionItem ai=WActionItems.get(0);
						ActionHandle.GetOpenIntent(DetailPageActivity.this,ai);
					}
				}else if(position==3){

				}else if(position==4){
					// With more than one menu item the popup opens at the tapped cell. Otherwise
					// the button goes home: CLEAR_TOP with SINGLE_TOP reuses an existing main
					// instance instead of stacking a new one.
					if(quickAction.ItemCount>1){//显示更多按钮
						quickAction.show(clickView);
					}else{
						Intent intent_home=new Intent(DetailPageActivity.this,main.class);
						intent_home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent_home.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent_home);
					}
				}
			}
		});

		//设置动作响应事件
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener(){

			@Override
			public void onItemClick(int pos) {
				// loadContent adds the configured actions first, in list order, then share, then
				// backhome. With two actions, positions 0 and 1 open those actions, 2 is share and
				// 3 is backhome, which are told apart by tag.
				if(WActionItems.size()>pos){//功能按钮
					Model.ActionItem ai=WActionItems.get(pos);
					ActionHandle.GetOpenIntent(DetailPageActivity.this,ai);
				}else{//功能按钮对应的stag标签
					String stag=quickAction.getActionItem(pos).getTag();
					if(stag.equals("backhome")){
						Intent intent_home=new Intent(DetailPageActivity.this,main.class);
						intent_home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent_home.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent_home);
					}else if(stag.equals("option")){//系统菜单
						openOptionsMenu();
					}else if(stag.equals("share")){
						// Uses the product title from the last loaded DetailPageInfo together with
						// the incoming ActionItem.
						ActionHandle.GetShareDialog(DetailPageActivity.this, DetailPageInfo.cObject.taobaoItem.goodsInfo.Title, detailPageAI);
					}
				}
			}

		});

		// The dialog can be cancelled by back or an outside touch, but that only hides it; the
		// loader thread keeps running.
		progressDialog =new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(this.getString(R.string.loadingstring1));
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(true);
		progressDialog.show();

		// The load runs off the UI thread; its results come back through mHandler posts.
		new Thread(loadContent).start();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Closes the analytics session opened in onResume for the same AnalyticsType.
		if(getString(R.string.AnalyticsType).equals("1")){
			NdAnalytics.onStopSession(this);
		}else if(getString(R.string.AnalyticsType).equals("2")){
			MobileProbe.onPause(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(getString(R.string.AnalyticsType).equals("1")){
			NdAnalytics.onStartSession(this);
		}else if(getString(R.string.AnalyticsType).equals("2")){
			MobileProbe.onResume(this);
		}
	}


	//初始化UI部分
	public void initUI(Activity mContext){
		// Plain lookups with no null checks, so every id must exist in R.layout.detailpage.
		goodsPicture=(ImageView) mContext.findViewById(R.id.goodsPicture);
		Itemtitle=(TextView) mContext.findViewById(R.id.Itemtitle);
		PromotionName=(TextView) mContext.findViewById(R.id.PromotionName);
		PromotionPrice=(TextView) mContext.findViewById(R.id.PromotionPrice);
		OriginalPrice=(TextView) mContext.findViewById(R.id.OriginalPrice);
		ExpressFee=(TextView) mContext.findViewById(R.id.ExpressFee);
		Volume=(TextView) mContext.findViewById(R.id.Volume);
		Deadline=(TextView) mContext.findViewById(R.id.Deadline);
		buygoods=(RelativeLayout) mContext.findViewById(R.id.buygoods);
		RemarklLayout=(RelativeLayout) mContext.findViewById(R.id.RemarklLayout);
		remarkText=(TextView) mContext.findViewById(R.id.remarkText);
		remarkusername=(TextView) mContext.findViewById(R.id.remarkusername);
		remarkuserTime=(TextView) mContext.findViewById(R.id.remarkuserTime);
		PicDetaiButtom=(RelativeLayout) mContext.findViewById(R.id.goodsinfo);
		OwnerShopLayout=(RelativeLayout) mContext.findViewById(R.id.OwnerShopLayout);
		ShopLogo=(ImageView) mContext.findViewById(R.id.ShopLogo);
		ShopName=(TextView) mContext.findViewById(R.id.ShopName);
		ShopScore=(ImageView) mContext.findViewById(R.id.ShopScore);
		GotoShopButtom=(TextView) mContext.findViewById(R.id.GotoShopButtom);
		RelateLayout=(RelativeLayout) mContext.findViewById(R.id.RelateLayout);
		RelateGoodsGrid=(GridView) mContext.findViewById(R.id.RelateGoodsGrid);
	}
	//设置赋值部分
	public void setUI(final Activity mContext,final Model.TaobaoItem item){
		 // Called from the loader thread, so the whole body is posted to mHandler and runs on the
		 // UI thread, ahead of the menu-rebuild post queued after it.
		 mHandler.post(new Runnable()
     {
			public void run()
			{
				if(item!=null){
					// Copied into fields because the click listeners created below read these
					// fields when clicked, not at bind time.
					goodsAI=item.goodsInfo.ai;
					remarkAI=item.remarkList.ai;
					PictureList=item.goodsInfo.PictureList;
					picdetailAI=item.goodsDetail.ai;
					OwnerShopAI=item.ownerShop.ai;
					// Must be set before GirditemAdapter is constructed below, since the adapter
					// takes this list at construction.
					items=item.RelateGoodList;
					if(item.goodsInfo!=null){//商品信息
						// Only the first picture is loaded here; the tap handler passes the whole
						// array to AlbumActivity under "piclist".
						if(!PictureList[0].equals("")){
							// The requested square size comes from the view's current width, run
							// through Func.dip2px, and is used for both width and height.
							int imgwidth=Func.dip2px(mContext, goodsPicture.getWidth());
							imageDownloader.download(mContext,Utility.GetImageShowURL(mContext, PictureList[0].toString(), imgwidth, imgwidth),goodsPicture,graybmp,0,0,null,0);
							goodsPicture.setOnClickListener(new View.OnClickListener(){
								@Override
								public void onClick(View v) {
									Intent intent=new Intent(DetailPageActivity.this, AlbumActivity.class);
									intent.putExtra("piclist", PictureList);
									startActivity(intent);
								}

							});
						}

						// An empty field leaves whatever text the layout already shows.
						if(!item.goodsInfo.Title.equals("")){
							Itemtitle.setText(item.goodsInfo.Title);
						}
						if(!item.goodsInfo.PromotionName.equals("")){
							PromotionName.setText(item.goodsInfo.PromotionName);
						}
						if(!item.goodsInfo.PromotionPrice.equals("")){
							PromotionPrice.setText(item.goodsInfo.PromotionPrice);
						}
						// Optional rows are set to GONE when empty so they take no space, and set
						// back to VISIBLE when present, which matters if the same views are filled
						// again on reload.
						if(!item.goodsInfo.OriginalPrice.equals("")){
							OriginalPrice.setVisibility(View.VISIBLE);
							OriginalPrice.setText(item.goodsInfo.OriginalPrice);
							// ORs the strike-through flag into the existing paint flags, so other
							// flags are kept.
							OriginalPrice.getPaint().setFlags(OriginalPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //中划线
						}else{
							OriginalPrice.setVisibility(View.GONE);
						}
						if(!item.goodsInfo.ExpressFee.equals("")){
							ExpressFee.setVisibility(View.VISIBLE);
							ExpressFee.setText(item.goodsInfo.ExpressFee);
						}else{
							ExpressFee.setVisibility(View.GONE);
						}
						if(!item.goodsInfo.Volume.equals("")){
							Volume.setVisibility(View.VISIBLE);
							Volume.setText(item.goodsInfo.Volume);
						}else{
							Volume.setVisibility(View.GONE);
						}
						if(!item.goodsInfo.Deadline.equals("")){
							Deadline.setVisibility(View.VISIBLE);
							Deadline.setText(item.goodsInfo.Deadline);
						}else{
							Deadline.setVisibility(View.GONE);
						}
						// Without an action item the buy area gets no click listener.
						if(goodsAI!=null){
							buygoods.setOnClickListener(new View.OnClickListener(){

								@Override
								public void onClick(View v) {
									ActionHandle.GetOpenIntent(mContext, goodsAI);
								}

							});
						}
					}
					// The review block is shown only when the review has content.
					if(item.remarkList.Content.equals("")){
						RemarklLayout.setVisibility(View.GONE);
					}else{
						RemarklLayout.setVisibility(View.VISIBLE);
						if(!item.remarkList.Content.equals("")){
							remarkText.setText(item.remarkList.Content);
						}
						if(!item.remarkList.Nick.equals("")){
							remarkusername.setText(item.remarkList.Nick);
						}
						if(!item.remarkList.RemarkTime.equals("")){
							remarkuserTime.setText(item.remarkList.RemarkTime);
						}
						if(remarkAI!=null){
							RemarklLayout.setOnClickListener(new View.OnClickListener(){

								@Override
								public void onClick(View v) {
									ActionHandle.GetOpenIntent(mContext, remarkAI);
								}

							});
						}
					}

					//图文详情与商家
					if(item.goodsDetail.ai.ActionName.equals("")){
						PicDetaiButtom.setVisibility(View.GONE);
					}else{
						// The picture-detail row is shown only when its action item has a
						// non-empty ActionName.
						PicDetaiButtom.setVisibility(View.VISIBLE);
						PicDetaiButtom.setOnClickListener(new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								ActionHandle.GetOpenIntent(mContext, picdetailAI);
							}

						});
					}
					// The shop block depends on ShopName alone; the logo, score and button are
					// filled inside it.
					if(item.ownerShop.ShopName.equals("")){
						OwnerShopLayout.setVisibility(View.GONE);
					}else{
						OwnerShopLayout.setVisibility(View.VISIBLE);
						if(!item.ownerShop.ShopLogo.equals("")){
							int imgwidth=Func.dip2px(mContext, ShopLogo.getWidth());
							imageDownloader.download(mContext,Utility.GetImageShowURL(mContext, item.ownerShop.ShopLogo, imgwidth, imgwidth),ShopLogo,graybmp,0,0,null,0);
						}
						if(!item.ownerShop.ShopName.equals("")){
							ShopName.setText(item.ownerShop.ShopName);
						}
						if(!item.ownerShop.ShopScore.equals("")){
							// ShopScore is first looked up as a drawable name; a result of 0 means
							// no match, and the string is then passed directly to
							// imageDownloader.download with the view's size, "png" and 1, without
							// GetImageShowURL.
							int res=Func.getDrawableID(DetailPageActivity.this, item.ownerShop.ShopScore);
							if(res==0){
								imageDownloader.download(mContext,item.ownerShop.ShopScore,ShopScore,graybmp,ShopScore.getWidth(),ShopScore.getHeight(),"png",1);
							}else{
								ShopScore.setImageResource(res);
							}
						}
						if(OwnerShopAI!=null){
							GotoShopButtom.setOnClickListener(new View.OnClickListener(){

								@Override
								public void onClick(View v) {
									ActionHandle.GetOpenIntent(mContext, OwnerShopAI);
								}

							});
						}
					}

					// Related goods are shown only when the list exists, is non-empty and its
					// first entry has a picture. The adapter reads the items field set above.
					if(item.RelateGoodList!=null&&item.RelateGoodList.size()!=0&&!item.RelateGoodList.get(0).Picture.equals("")){
						RelateLayout.setVisibility(View.VISIBLE);
						GirditemAdapter mGirditemAdapter = new GirditemAdapter(DetailPageActivity.this);
						RelateGoodsGrid.setAdapter(mGirditemAdapter);
					}else{
						RelateLayout.setVisibility(View.GONE);
					}
				}
			}
		 });
	}
	//商品图轮播部分
	private String[] PictureList;
	private Model.ActionItem goodsAI,remarkAI,picdetailAI,OwnerShopAI;//goodsAI商品AI，remarkAI评论AI，picdetailAI图文AI，OwnerShopAI卖家AI
	private GridView RelateGoodsGrid;
	public ArrayList<Model.RelateGoodItem> items=new ArrayList<Model.RelateGoodItem>();
	/**
	 * Runs off the UI thread, started from onCreate, from the retry buttons in both error dialogs,
	 * and from ReloadAll. The plain loading flag is set to true here and cleared when the run ends,
	 * so a later run skips the body only while a load is in progress.
	 */
	private Runnable loadContent=new Runnable() {
		public void run() {
			// When a load is already running, this run skips everything, including dismissing the
			// spinner.
			if(loading==false){
				loading=true;

				LogPrint.d("ZhuiDebug", "StartLoadingHtml");
				try {

					// Synchronous call on the worker thread. Any exception, including one caused
					// by a missing ActionItem extra, goes to the catch below.
					DetailPageInfo=Content.Show(DetailPageActivity.this,detailPageAI.ZID, detailPageAI.ActionID, "",detailPageAI.ActionParam,1, 0, "", "", 200, detailPageAI, true);
					LogPrint.d("ZhuiDebug","EndLoadingHtml");

					// A false status shows GetActionDialog instead of filling the page.
					if(DetailPageInfo.Status.Status==false){
						progressDialog.dismiss();
						final Model.StatusInfo status=DetailPageInfo.Status;
						mHandler.post(

								new Runnable()
								{
									public void run()
									{
										GetActionDialog(DetailPageActivity.this, status);
									}
								}
								);
						// Posted after the dialog runnable, so the return code shows as the title
						// once the dialog is up.
						mHandler.post(new Runnable(){
							public void run(){
								setTitle(status.ReturnCode);
							}
						});
					}else{
						// setUI queues its own runnable, and the Handler runs posts in order, so
						// the views are filled before the menu rebuild below.
						setUI(DetailPageActivity.this,DetailPageInfo.cObject.taobaoItem);
						mHandler.post(
								new Runnable()
								{
									@Override
									public void run() {
										setTitle(getString(R.string.app_name));
										//为了重复用更多按钮对应的功能按钮,故有更多按钮的quickaction先清除,再添加
										quickAction.clearActionItem();
										//添加CONFIG配置文件中动态生成的功能按钮
										if(DetailPageInfo.ActionItems!=null && DetailPageInfo.ActionItems.size()>0){
											// Each configured action becomes one menu item; only
											// index 0 is also placed in bottom-bar slot 2.
											for(int i = 0;i<DetailPageInfo.ActionItems.size();i++){

												// The local icon resource is chosen by ActionICON
												// from the item's ZID, ActionID and ActionName.
												Drawable d=getResources().getDrawable(ActionICON.GetICONRes(DetailPageActivity.this,DetailPageInfo.ActionItems.get(i).ZID,DetailPageInfo.ActionItems.get(i).ActionID,DetailPageInfo.ActionItems.get(i).ActionName));
												//更多按钮的功能,按钮有一个时另当别论,直接选择action,多于一个时,出列表由用户选择
												//更多按钮的quickaction addActionItem功能添加ActionItem时会给ArrayList添加一项,因此该数量即为部分的ArrayList长度.
												QuickActionItem actionItem1 = new QuickActionItem();
												actionItem1.setTitle(DetailPageInfo.ActionItems.get(i).ActionName);
												actionItem1.setIcon(d);
												actionItem1.setIconURL(DetailPageInfo.ActionItems.get(i).IMG);
												quickAction.addActionItem(actionItem1);
												if(i==0){//只添加按钮栏第一个配置按钮,第二个按钮会充当查看更多
													//grid中更多按钮序号(第几行第几列),不是ArrayList长度
													ImageView imgItem=(ImageView) gridview.getChildAt(2).findViewById(R.id.ItemImage);
													imgItem.setImageDrawable(d);
													gridview.getChildAt(2).setVisibility(android.view.View.VISIBLE);
													// A non-empty IMG starts a download into the same
													// view, which replaces the resource icon when it
													// finishes.
													if(!"".equals(DetailPageInfo.ActionItems.get(i).IMG)){
														imageDownloader.download(DetailPageActivity.this,DetailPageInfo.ActionItems.get(i).IMG,imgItem,graybmp,0,0,null,0);//使用异步载入更多按钮对应action icon
													}
												}
											}
										}else{
											//没有更多按钮对应功能(ActionItem)
											gridview.getChildAt(2).setVisibility(android.view.View.GONE);
										}
										//共享按钮
										QuickActionItem actionItem1 = new QuickActionItem();
										// Share and backhome are always added after the configured
										// actions, so their positions equal WActionItems.size()
										// and size()+1 in the menu handler.
										actionItem1.setTitle(getString(R.string.share));
										actionItem1.setTag("share");
										actionItem1.setIcon(getResources().getDrawable(R.drawable.button_icon_fenxiang));
										quickAction.addActionItem(actionItem1);

										//返回首页按钮
										QuickActionItem actionItem = new QuickActionItem();
										actionItem.setTitle(getString(R.string.backhome));
										actionItem.setTag("backhome");
										actionItem.setIcon(getResources().getDrawable(R.drawable.button_icon_home));
										quickAction.addActionItem(actionItem);
										if(quickAction.ItemCount==1){//更多按钮只剩返回按钮时,退化为返回按钮
											ImageView imgItem=(ImageView) gridview.getChildAt(4).findViewById(R.id.ItemImage);
											imgItem.setImageDrawable(getResources().getDrawable(R.drawable.button_icon_home));
										}else{
											ImageView imgItem=(ImageView) gridview.getChildAt(4).findViewById(R.id.ItemImage);
											imgItem.setImageDrawable(getResources().getDrawable(R.drawable.button_icon_more));
										}
										gridview.getChildAt(4).setVisibility(android.view.View.VISIBLE);//以防万一 再打开
									}
								});

						// Assigned on the worker thread after the rebuild is queued; the bar and
						// menu handlers read it from here on.
						WActionItems=DetailPageInfo.ActionItems;

						progressDialog.dismiss();
					}
				} catch (Exception e) {
					// Cleared here as well as in finally, so a retry from the dialog is not
					// skipped.
					loading=false;
					progressDialog.dismiss();
					mHandler.post(
							new Runnable()
							{
								public void run()
								{
									try{
										// Shows the exception message. Retry starts a new loader
										// thread and Close finishes the activity; any failure
										// while building the dialog is only printed.
										new AlertDialog.Builder(DetailPageActivity.this)
										.setIcon(R.drawable.icon32x32)
										.setTitle(R.string.prompt)
										.setMessage(e.getMessage()).setPositiveButton(R.string.retry,new DialogInterface.OnClickListener() {
											@Override
											public void onClick(final DialogInterface dialog,final int which)
											{
												new Thread(loadContent).start();
											}
										}).setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(final DialogInterface dialog,final int which)
											{
												finish();
											}
										}).show();
									}catch(Exception e){
										e.printStackTrace();
									}
								}
							});
				} finally {
					// Runs on every exit path, so each finished run, whether it succeeded or
					// failed, lets the next one load.
					loading=false;
				}
			}
		}
	};
	public void GetActionDialog(Context context, final Model.StatusInfo status){
		// The list is the status actions, then Retry unless NoRetry is set, then Close. With two
		// actions and NoRetry false it is [a0, a1, Retry, Close], and Retry's index equals
		// ActionItems.size(); with NoRetry true it is [a0, a1, Close].
		CharSequence[] items1=new CharSequence[status.ActionItems.size()+(status.NoRetry?1:2)];
		for(int i=0;i<status.ActionItems.size();i++){
			items1[i]=status.ActionItems.get(i).ActionName;
		}
		if(!status.NoRetry){
			items1[items1.length-2]=this.getString(R.string.retry);
		}
		items1[items1.length-1]=this.getString(R.string.close);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(this.getString(R.string.prompt)+":"+status.ReturnCode);
		builder.setIcon(R.drawable.icon32x32);
		builder.setItems(items1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// Indexes below the action count open that action; the Retry index starts a new
				// loader thread; Close does nothing beyond the dialog dismissing itself.
				if(item<status.ActionItems.size()){
					ActionHandle.GetOpenIntent(DetailPageActivity.this,status.ActionItems.get(item));
				}else if(item==status.ActionItems.size()&&!status.NoRetry){
					new Thread(loadContent).start();
				}else if(item==items1.length-1){

				}
			}
		});
		// Any exception from showing the dialog is ignored.
		try{
			builder.create().show();
		}catch (Exception e) {

		}
	}
	/**
	 * Context must be a DetailPageActivity because of the casts. A new spinner replaces the
	 * progressDialog field only when no load is running, and the method always returns false.
	 */
	private boolean ReloadAll(Context context){
		if (!((DetailPageActivity)context).loading) {
			progressDialog =new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(this.getString(R.string.loadingstring1));
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(true);
			progressDialog.show();

			new Thread(((DetailPageActivity)context).loadContent).start();
		}
		return false;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		// The request code of activities launched through ActionHandle. The
		// result codes are: 1 closes this page, 2 reloads, 6 passes result 2 up and closes, 7 goes
		// to main, 8 goes to main with RELOAD.
		case ActionHandle.REQUEST_CODE:
			switch (resultCode) {
			case 1:
				finish();
				break;
			case 2:
				ReloadAll(DetailPageActivity.this);
				break;
			case 6:// 回主框架
				// Result 2 is set before finishing so the calling activity sees it in its own
				// onActivityResult.
				this.setResult(2);
				finish();
				break;
			case 7:
				Intent intent_home=new Intent(DetailPageActivity.this,main.class);
				intent_home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent_home.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent_home);
				break;
			case 8:// 重新载入，回主框架
				// Unlike case 7, this does not add SINGLE_TOP, and it passes RELOAD=true to main.
				Intent i = new Intent(DetailPageActivity.this,main.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("RELOAD",true);
				startActivity(i);
				break;
			}
			break;
		}
	}

	/**
	 * Renders the related-goods grid from the items list, reusing row views through a Holder tag.
	 */
	public class GirditemAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context context;

		private ArrayList<Model.RelateGoodItem> mData;

		public GirditemAdapter(Context context) {
			this.context = context;
			this.mInflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Keeps the list reference taken at construction, so a later reassignment of items
			// needs a new adapter, which setUI creates on every call.
			this.mData = items;
		}

		public int getCount() {
			return mData.size();
		}

		public Object getItem(int position) {
			return mData.get(position);
		}

		public long getItemId(int position) {
			// Every position reports id 0.
			return 0;
		}

		public View getView(int position, View convertView,
				ViewGroup parent) {
			final Model.RelateGoodItem item = mData.get(position);
			View v = null;
			// A null entry returns convertView unchanged, which may be null.
			if (null == item) {
				v = convertView;
			} else {
				Holder holder = null;
				// A convertView is reused only when it carries a Holder tag; otherwise
				// detail_goodsitem is inflated and tagged.
				if (null == convertView || null == convertView.getTag()) {
					holder = new Holder();

					v = mInflater.inflate(R.layout.detail_goodsitem, null);

					holder.icon = (ImageView) v.findViewById(R.id.goodsicon);
					holder.text= (TextView) v.findViewById(R.id.goodstext);
					v.setTag(holder);

				} else {
					v = convertView;
					holder = (Holder) v.getTag();
				}
				if (!item.Picture.equals("")) {
					// A fixed 96 is converted with Func.dip2px and used as the square size for
					// every related-goods image.
					int imgwidth=Func.dip2px(context, 96);
					imageDownloader.download(context,Utility.GetImageShowURL(context, item.Picture, imgwidth, imgwidth),holder.icon,graybmp,0,0,null,0);
				}
				if(!item.SellPrice.equals("")){
					holder.text.setText(item.SellPrice);
				}             

				// The listener is set again on every bind so a recycled view opens the item now at
				// its position.
				v.setOnClickListener(new View.OnClickListener(){

					public void onClick(View v) {
						ActionHandle.GetOpenIntent(context, item.ai);
					}

				});
			}

			return v;
		}

		private class Holder {
			ImageView icon;
			TextView text;
		}
	}
}
