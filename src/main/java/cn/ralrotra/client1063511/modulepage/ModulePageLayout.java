/*
 * Builds a page of UI blocks from a Model.ModulePage. addModules walks the page's module items in
 * order. For each one it fills in default style values through initStyle, then switches on
 * ModuleID to inflate a small wrapper view, bind the item's MItems to it and append it as a child.
 * List and grid modules hand their items to inner BaseAdapter subclasses, and one
 * ImageDownloaderTask serves every image request. Those adapters and setBGColor all read the
 * colorSchema field, which addModules sets first, so no row may render before addModules has run.
 * Item taps share one rule: a single action opens through ActionHandle, several open
 * ContentActivityGroup with the whole item. Auto carousels start background threads that step
 * their gallery every 3 seconds until the carousel is detached or the activity finishes.
 */
package cn.ralrotra.client1063511.modulepage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ralrotra.client1063511.ActionHandle;
import cn.ralrotra.client1063511.ContentActivityGroup;
import cn.ralrotra.client1063511.ImageViewDialogActivity;
import cn.ralrotra.client1063511.R;
import cn.ralrotra.client1063511.api.Func;
import cn.ralrotra.client1063511.api.ImageDownloaderTask;
import cn.ralrotra.client1063511.api.Model;
import cn.ralrotra.client1063511.api.Utility;
import cn.ralrotra.client1063511.component.FlowLayout;
import cn.ralrotra.client1063511.component.FrameImageView;
import cn.ralrotra.client1063511.component.FrameTextView;
import cn.ralrotra.client1063511.component.MyGallery;
import cn.ralrotra.client1063511.component.MyGridView;
import cn.ralrotra.client1063511.component.MyListView;
import cn.ralrotra.client1063511.component.PointPageView;
import cn.ralrotra.client1063511.component.WaterWallLayout;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Each addModules call appends further children after any already present, because nothing is
 * removed first; calling it twice shows both pages' modules.
 */
public class ModulePageLayout extends LinearLayout{
	/**
	 * Type codes matched against ModuleItem.ModuleID in addModules and initStyle. IDs 13 to 15 and
	 * 19 to 21 have no case, so modules with those IDs add no view and raise no error.
	 */
	public static final int MODULEID_IMAGE_TITLE = 1;
	public static final int MODULEID_CAROUSELS_MANUAL = 2;
	public static final int MODULEID_CAROUSELS_AUTO = 3;
	public static final int MODULEID_CHANNELNAVIGATE_H = 4;
	public static final int MODULEID_TEXT_TITLE = 5;
	public static final int MODULEID_CHANNELNAVIGATE_V = 6;
	public static final int MODULEID_IMAGE_WALL = 7;
	public static final int MODULEID_SEARCH = 8;
	public static final int MODULEID_SINGLECAROUSELS_DOT = 9;
	public static final int MODULEID_IMAGETXT_SUMMARY = 10;
	public static final int MODULEID_IMAGE_LINK = 11;
	public static final int MODULEID_TEXT_LINK = 12;
	public static final int MODULEID_WEIBO_WALL = 16;
	public static final int MODULEID_JIGSAW = 17;
	public static final int MODULEID_TEXT_LABEL = 18;
	public static final int MODULEID_CAROUSELS_NEW = 22;
	/**
	 * Used for inflating, starting intents and in the carousel threads. Those threads cast it to
	 * Activity, so this layout must be built with an Activity context for the auto carousels to
	 * run.
	 */
	private Context context;
	/**
	 * One downloader instance, shared by every module view and adapter this layout creates.
	 */
	private ImageDownloaderTask imageDownloader;
	/**
	 * Read once in init from the display metrics. Every width and height computed in this class
	 * uses the value from construction time.
	 */
	private int screenWidth;
	private DisplayMetrics dm;
	
	/**
	 * Grayscale copies of the app icon, built once in init and passed as the placeholder bitmap to
	 * many of the image downloads.
	 */
	private Bitmap graybmp;
	/**
	 * Grayscale 32x32 icon, used only as the placeholder for weibo avatars in WeiboWallAdapter.
	 */
	private Bitmap graybmp32;
	
	public ModulePageLayout(Context context) {
		super(context);
		init(context);
	}
	public ModulePageLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context); 
	}
	public ModulePageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	/**
	 * All three constructors call this, so the downloader, screen width and placeholder bitmaps
	 * exist before addModules can be called.
	 */
	private void init(Context context) {
		this.context = context;
		imageDownloader = new ImageDownloaderTask(context);
		dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		
		graybmp = Func.toGrayscale(Func.drawableToBitmap(getResources().getDrawable(R.drawable.icon)));
		graybmp32 = Func.toGrayscale(Func.drawableToBitmap(getResources().getDrawable(R.drawable.icon32x32)));
	}

	
	/**
	 * Set from the page at the start of addModules and read later by setBGColor and by every
	 * adapter whenever a row is bound. Until addModules runs it is null, and any background-colour
	 * call would fail.
	 */
	private Model.ColorSchema colorSchema;
	/**
	 * Returns true once every module has been handled. An exception thrown from any module other
	 * than the jigsaw, which catches its own, stops the loop and returns false. Views appended
	 * before the failure stay on the page, so a false result can leave a partly built page.
	 */
	public boolean addModules(Model.ModulePage page) {
		try {
			final ArrayList<Model.ModuleItem> modules = page.ModuleItems;
			colorSchema = page.colorschema;
			for (int i = 0; i < modules.size(); i++) {
				// The item's own style object is filled with defaults in place. That same object
				// is then captured by the click listeners, threads and adapters created below.
				Model.ModuleStyle moduleStyle = initStyle(modules.get(i).moduleStyle, modules.get(i).ModuleID);
				
				switch (modules.get(i).ModuleID) {
				case MODULEID_IMAGE_TITLE:{
					// An image title shows only the first MItem; any further items are ignored.
					if(modules.get(i).MItems != null && modules.get(i).MItems.size() > 0) {
						Model.MItem mitem;
						mitem = modules.get(i).MItems.get(0);
						if(mitem != null) {
							ImageTitle title = new ImageTitle(context);
							// MarginType 0 gives 5 px top and bottom padding, 1 gives none and 2
							// gives 10 px at the bottom only. Any other value keeps the padding
							// from the inflated layout.
							switch(moduleStyle.MarginType) {
							case 1:
								title.image.setPadding(0, 0, 0, 0);
								break;
							case 0:
								title.image.setPadding(0, 5, 0, 5);
								break;
							case 2:
								title.image.setPadding(0, 0, 0, 10);
								break;
							}
							title.image.initFrame(moduleStyle, colorSchema, false);
							setBGColor(title, moduleStyle.BgColorType);
							addView(title);
							// Align is 1 (centred) by default, because initStyle fills 0 with 1
							// for this module type. Values above 3 leave the layout's own gravity
							// in place.
							switch(moduleStyle.Align) {
							case 1:
								title.setGravity(Gravity.CENTER);
								break;
							case 2:
								title.setGravity(Gravity.LEFT);
								break;
							case 3:
								title.setGravity(Gravity.RIGHT);
								break;
							}
							int width;
							// IconSize 4 requests a full-screen-width image. Any other size
							// derives the width from the item's W through Func.px2modulePx with
							// the screen width.
							if(moduleStyle.IconSize != 4) {
								width = Func.px2modulePx(screenWidth, mitem.W, true);
							}else {
								width = screenWidth;
							}
							// Height 0 is passed along with the width, so only the width
							// constrains the request. The grayscale icon shows until the image
							// arrives.
							imageDownloader.download(context, Utility.GetImageShowURL(context, mitem.IMG, width, 0), title.image, graybmp, width, 0, null, 0);
						}
					}
					break;
				}
				case MODULEID_CAROUSELS_MANUAL: {
					if(modules.get(i).MItems != null && modules.get(i).MItems.size() > 0) {
						final ArrayList<Model.MItem> mitems = modules.get(i).MItems;
						if(mitems != null) {	
							final CarouselsManual carouselsManual = new CarouselsManual(context);
							// Each gallery cell is screenWidth / Column wide. initStyle has
							// already turned Column 0 into 1, so a single-column carousel fills
							// the screen.
							GalleryCItemAdapter adapter = new GalleryCItemAdapter(context, mitems, GalleryCItemAdapter.GALLERYTYPE_NORMAL, moduleStyle);
							carouselsManual.gallery.setAdapter(adapter);
		
							// The left padding is the cell width minus the screen width. It is 0
							// for Column 1. For Column 3 on a 720-pixel screen it is 240 − 720 =
							// −480.
							carouselsManual.setPadding(adapter.getImageWidth() - screenWidth, 0, 0, 0);
							carouselsManual.gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									// The item's first action flagged DefaultAction is chosen,
									// falling back to the first action. With exactly one action
									// that action is opened directly. With more,
									// ContentActivityGroup gets the whole item under "mitem",
									// which requires MItem to be storable as an Intent extra.
									if(mitems.get(position).ActionItems != null && mitems.get(position).ActionItems.size() > 0) {
										Model.MItem mitem = mitems.get(position);
										Model.ActionItem actionItem = mitem.ActionItems.get(0);
										for (int i = 0; i < mitem.ActionItems.size(); i++) {
											if(mitem.ActionItems.get(i).DefaultAction) {
												actionItem = mitem.ActionItems.get(i);
												break;
											}
										}
										if(mitem.ActionItems.size() > 1) {
											Intent intent = new Intent(context, ContentActivityGroup.class);
											intent.putExtra("mitem", mitem);
											context.startActivity(intent);
										} else if(mitem.ActionItems.size() == 1 && actionItem != null){
											ActionHandle.GetOpenIntent(context, actionItem);
										}
									}
								}
							});
							addView(carouselsManual);
						}
					}
					break;
				}
				case MODULEID_CAROUSELS_AUTO:
				// The new carousel type shares this branch, including GALLERYTYPE_AUTO cells and
				// the auto-scroll thread.
				case MODULEID_CAROUSELS_NEW:{
					if(modules.get(i).MItems != null && modules.get(i).MItems.size() > 0) {
						final ArrayList<Model.MItem> mitems = modules.get(i).MItems;
						if(mitems != null) {	
							final CarouselsAuto carouselsAuto = new CarouselsAuto(context);
							GalleryCItemAdapter adapter = new GalleryCItemAdapter(context, mitems, GalleryCItemAdapter.GALLERYTYPE_AUTO, moduleStyle);
							carouselsAuto.gallery.setAdapter(adapter);
							carouselsAuto.setPadding(adapter.getImageWidth() - screenWidth, 0, 0, 0);
							carouselsAuto.gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									if(mitems.get(position).ActionItems != null && mitems.get(position).ActionItems.size() > 0) {
										Model.MItem mitem = mitems.get(position);
										Model.ActionItem actionItem = mitem.ActionItems.get(0);
										for (int i = 0; i < mitem.ActionItems.size(); i++) {
											if(mitem.ActionItems.get(i).DefaultAction) {
												actionItem = mitem.ActionItems.get(i);
												break;
											}
										}
										if(mitem.ActionItems.size() > 1) {
											Intent intent = new Intent(context, ContentActivityGroup.class);
											intent.putExtra("mitem", mitem);
											context.startActivity(intent);
										} else if(mitem.ActionItems.size() == 1 && actionItem != null){
											ActionHandle.GetOpenIntent(context, actionItem);
										}
									}
								}
							});
							addView(carouselsAuto);
	
							// When the item count equals Column, all cells fit across the screen,
							// since each is screenWidth / Column wide, and no scrolling thread is
							// started.
							if(moduleStyle.Column != mitems.size()) {
								// Scrolls back and forth every 3 seconds, reversing direction at either end
								new Thread(new Runnable() {
									@Override
									public void run() {
										// The loop ends once a rebuild has removed the carousel
										// from the page or its screen is finishing.
										while(carouselsAuto.getParent() != null && !((Activity) context).isFinishing()) {
											try {
												Thread.sleep(3000);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
											// flag starts true, so the first tick calls movePre.
											// At position 0 that flips flag, and later ticks step
											// forward. For example, with 6 items and Column 3 the
											// forward run reverses once the selection reaches 6 −
											// 1 − 3 = 2. With Column 1 it reverses at 5.
											if(carouselsAuto.flag) {
												carouselsAuto.gallery.movePre();
												if(carouselsAuto.gallery.getSelectedItemPosition() <= 0) {
													carouselsAuto.flag = ! carouselsAuto.flag;
												}
											} else {
												carouselsAuto.gallery.moveNext();
												if(carouselsAuto.gallery.getSelectedItemPosition()  >= mitems.size() - 1 - (moduleStyle.Column > 1 ? moduleStyle.Column : 0)) {
													carouselsAuto.flag = ! carouselsAuto.flag;
												}
											}
										}
									}
								}).start();
							}
						}
					}
					break;
				}
				case MODULEID_CHANNELNAVIGATE_H:{
					if(modules.get(i).MItems != null && modules.get(i).MItems.size() > 0) {
						final ArrayList<Model.MItem> mitems = modules.get(i).MItems;
						if(mitems != null) {
							Channelnavigate_H channelnavigate_h = new Channelnavigate_H(context);
							// The returned text colour suits the background just applied. It is
							// light for types 4, 6 and 9 and DarkBG otherwise, and it is handed to
							// the grid adapter for the item titles.
							int textColor = setBGColor(channelnavigate_h, moduleStyle.BgColorType);	
							// The grid width comes from Column, which initStyle sets to 4 when it
							// is 0.
							channelnavigate_h.grid.setNumColumns(moduleStyle.Column);
							channelAdapter adapter = new channelAdapter(context, mitems, moduleStyle, textColor, true);
							channelnavigate_h.grid.setAdapter(adapter);
							addView(channelnavigate_h);
						}
					}
					break;
				}
				case MODULEID_TEXT_TITLE:{
					if(modules.get(i).MItems != null && modules.get(i).MItems.size() > 0) {
						Model.MItem mitem;
						mitem = modules.get(i).MItems.get(0);
						if(mitem != null) {
							TextTitle title = new TextTitle(context);
							int textColor = setBGColor(title, moduleStyle.BgColorType);
							// The frame is set before the text colour, so the colour from
							// setBGColor is the one that stays on the title.
							title.text.initFrame(moduleStyle, 0, colorSchema);
							title.text.setTextColor(textColor);
							addView(title);
							title.text.setText(mitem.Title);
							switch(moduleStyle.Align) {
							case 1:
								title.text.setGravity(Gravity.CENTER);
								break;
							case 2:
								title.text.setGravity(Gravity.LEFT);
								break;
							case 3:
								title.text.setGravity(Gravity.RIGHT);
								break;
							}
						}
					}
					break;
				}
				case MODULEID_CHANNELNAVIGATE_V:{
					if(modules.get(i).MItems != null && modules.get(i).MItems.size() > 0) {
						ArrayList<Model.MItem> mitems = modules.get(i).MItems;
						if(mitems != null) {
							Channelnavigate_V channelnavigate_v = new Channelnavigate_V(context);
							channelnavigate_v.list.setDividerHeight(0);
							// Text colour 0 is passed because the vertical adapter recomputes it
							// with setBGColor each time it inflates a row.
							channelAdapter adapter = new channelAdapter(context, mitems, moduleStyle, 0, false);
							channelnavigate_v.list.setAdapter(adapter);
							addView(channelnavigate_v);
						}
					}
					break;
				}
				case MODULEID_IMAGE_WALL:{
					if(modules.get(i).MItems != null && modules.get(i).MItems.size() > 0) {
						final ArrayList<Model.MItem> mitems = modules.get(i).MItems;
						if(mitems != null) {
							WaterWallLayout waterWallLayout = new WaterWallLayout(context);
							// Three fixed columns, whatever the style says. Each image view is
							// screenWidth / 3 wide and requests 2 pixels less. On a 720-pixel
							// screen that is a 240-pixel view asking for a 238-pixel image.
							waterWallLayout.setColumn(3);
							waterWallLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
							for(int j=0 ; j<mitems.size() ; j++) {
								final Model.MItem item = mitems.get(j);
								// Items with an empty IMG get no view at all, so the wall can hold
								// fewer tiles than there are items.
								if(item.IMG.equals("")) continue;
								ImageView img = new ImageView(context);
								img.setLayoutParams(new LayoutParams(screenWidth / 3, LayoutParams.WRAP_CONTENT));
								imageDownloader.download(context, Utility.GetImageShowURL(context, item.IMG, screenWidth / 3 - 2, 0), img, graybmp, screenWidth / 3 - 2, 0, null, 0);
								img.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										if(item.ActionItems != null && item.ActionItems.size() > 0) {
											Model.ActionItem actionItem = item.ActionItems.get(0);
											for (int i = 0; i < item.ActionItems.size(); i++) {
												if(item.ActionItems.get(i).DefaultAction) {
													actionItem = item.ActionItems.get(i);
													break;
												}
											}
											if(item.ActionItems.size() > 1) {
												Intent intent = new Intent(context, ContentActivityGroup.class);
												intent.putExtra("mitem", item);
												context.startActivity(intent);
											} else if(item.ActionItems.size() == 1 && actionItem != null){
												ActionHandle.GetOpenIntent(context, actionItem);
											}
										}
									}
								});
								waterWallLayout.addView(img);
							}
							addView(waterWallLayout);
						}
					}
					break;
				}
				case MODULEID_SEARCH:{
					// The search box is added even when the module has no items. Only the first
					// item matters, and its Title prefills the text field.
					Model.MItem mitem = null;
					if(modules.get(i).MItems != null && modules.get(i).MItems.size() > 0) {
						mitem = modules.get(i).MItems.get(0);
					}
					final Search search = new Search(context);
					addView(search);
					if(mitem != null)
						search.text.setText(mitem.Title);
					
					search.button.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								// The typed text is URL-encoded with the platform default charset;
								// for example "a b" becomes "a+b". It then replaces every
								// "{zhuiword}" token in the style's ActionItem JSON string. A
								// missing template or invalid JSON is caught here, so nothing
								// opens.
								String keyword = URLEncoder.encode(search.text.getText().toString());
								String actionString = moduleStyle.ActionItem.replace("{zhuiword}", keyword);
								JSONObject jsonObject = new JSONObject(actionString);
								Model.ActionItem actionItem = new Model.ActionItem(jsonObject);
								
								ActionHandle.GetOpenIntent(context, actionItem);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					break;
				}
				case MODULEID_SINGLECAROUSELS_DOT:{
					if(modules.get(i).MItems != null && modules.get(i).MItems.size() > 0) {
						final ArrayList<Model.MItem> mitems = modules.get(i).MItems;
						if(mitems != null) {	
							final SingleCarousels_Dot singleCarousels_Dot = new SingleCarousels_Dot(context);
							// Dot cells hide the title and show a PointPageView indicator sized to
							// the item count.
							GalleryCItemAdapter adapter = new GalleryCItemAdapter(context, mitems, GalleryCItemAdapter.GALLERYTYPE_DOT, moduleStyle);
							singleCarousels_Dot.gallery.setAdapter(adapter);
							singleCarousels_Dot.setPadding(adapter.getImageWidth() - screenWidth, 0, 0, 0);
							singleCarousels_Dot.gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									if(mitems.get(position).ActionItems != null && mitems.get(position).ActionItems.size() > 0) {
										Model.MItem mitem = mitems.get(position);
										Model.ActionItem actionItem = mitem.ActionItems.get(0);
										for (int i = 0; i < mitem.ActionItems.size(); i++) {
											if(mitem.ActionItems.get(i).DefaultAction) {
												actionItem = mitem.ActionItems.get(i);
												break;
											}
										}
										if(mitem.ActionItems.size() > 1) {
											Intent intent = new Intent(context, ContentActivityGroup.class);
											intent.putExtra("mitem", mitem);
											context.startActivity(intent);
										} else if(mitem.ActionItems.size() == 1 && actionItem != null){
											ActionHandle.GetOpenIntent(context, actionItem);
										}
									}
								}
							});
							addView(singleCarousels_Dot);
	
							if(moduleStyle.Column != mitems.size()) {
								new Thread(new Runnable() {
									@Override
									public void run() {
										while(singleCarousels_Dot.getParent() != null && !((Activity) context).isFinishing()) {
											try {
												Thread.sleep(3000);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
											// Unlike the auto carousel, this reads the position
											// before moving and reverses at size − 1 with no
											// Column adjustment. With 4 items the forward run
											// flips on the tick that starts at position 3, after
											// that tick's moveNext.
											int pos = singleCarousels_Dot.gallery.getSelectedItemPosition();
											if(singleCarousels_Dot.flag) {
												singleCarousels_Dot.gallery.movePre();
												if(pos <= 0) {
													singleCarousels_Dot.flag = ! singleCarousels_Dot.flag;
												}
											} else {
												singleCarousels_Dot.gallery.moveNext();
												if(pos >= mitems.size() - 1) {
													singleCarousels_Dot.flag = ! singleCarousels_Dot.flag;
												}
											}
										}
									}
								}).start();
							}
						}
					}
					break;
				}
				case MODULEID_IMAGETXT_SUMMARY:{
					if(modules.get(i).MItems != null && modules.get(i).MItems.size() > 0) {
						ArrayList<Model.MItem> mitems = modules.get(i).MItems;
						if(mitems != null) {
							ImagetxtSummary imagetxtSummary = new ImagetxtSummary(context);
							imagetxtSummary.list.setDividerHeight(0);
							// initStyle gives this module IconSize 3 by default, which the adapter
							// turns into 64 dp thumbnails.
							TxtImageCItemAdapter adapter = new TxtImageCItemAdapter(context, mitems, moduleStyle);
							imagetxtSummary.list.setAdapter(adapter);
							addView(imagetxtSummary);
						}
					}
					break;
				}
				case MODULEID_IMAGE_LINK:{
					if(modules.get(i).MItems != null && modules.get(i).MItems.size() > 0) {
						Model.MItem mitem;
						mitem = modules.get(i).MItems.get(0);
						if(mitem != null) {
							ImageLink link = new ImageLink(context);
							
							// Only MarginType 0 and 1 are handled here. Type 2 keeps the layout's
							// padding, unlike the image title.
							switch(moduleStyle.MarginType) {
							case 1:
								link.image.setPadding(0, 0, 0, 0);
								break;
							case 0:
								link.image.setPadding(0, 5, 0, 5);
								break;
							}
							link.image.initFrame(moduleStyle, colorSchema, false);
							setBGColor(link, moduleStyle.BgColorType);
							addView(link);
							switch(moduleStyle.Align) {
							case 1:
								link.setGravity(Gravity.CENTER);
								break;
							case 2:
								link.setGravity(Gravity.LEFT);
								break;
							case 3:
								link.setGravity(Gravity.RIGHT);
								break;
							}
							int width;
							if(moduleStyle.IconSize != 4) {
								width = Func.px2modulePx(screenWidth, mitem.W, true);
							}else {
								width = screenWidth;
							}
							
							// This overload takes no placeholder bitmap, so the view stays empty
							// until the download completes.
							imageDownloader.download(context, Utility.GetImageShowURL(context, mitem.IMG, width, 0), link.image, width, 0, null, 0);
							final Model.MItem item = mitem;
							link.image.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									if(item.ActionItems != null && item.ActionItems.size() > 0) {
										Model.ActionItem actionItem = item.ActionItems.get(0);
										for (int i = 0; i < item.ActionItems.size(); i++) {
											if(item.ActionItems.get(i).DefaultAction) {
												actionItem = item.ActionItems.get(i);
												break;
											}
										}
										if(item.ActionItems.size() > 1) {
											Intent intent = new Intent(context, ContentActivityGroup.class);
											intent.putExtra("mitem", item);
											context.startActivity(intent);
										} else if(item.ActionItems.size() == 1 && actionItem != null){
											ActionHandle.GetOpenIntent(context, actionItem);
										}
									}
								}
							});
						}
					}
					break;
				}
				case  MODULEID_TEXT_LINK:{
					if(modules.get(i).MItems != null && modules.get(i).MItems.size() > 0) {
						Model.MItem mitem;
						mitem = modules.get(i).MItems.get(0);
						if(mitem != null) {
							TextLink link = new TextLink(context);
							int textColor = setBGColor(link, moduleStyle.BgColorType);
							// Text links use the same frame variant, 0, as text titles. The text
							// colour is set afterwards from setBGColor.
							link.text.initFrame(moduleStyle, 0, colorSchema);
							addView(link);
							switch(moduleStyle.Align) {
							case 1:
								link.text.setGravity(Gravity.CENTER);
								break;
							case 2:
								link.text.setGravity(Gravity.LEFT);
								break;
							case 3:
								link.text.setGravity(Gravity.RIGHT);
								break;
							}
							link.text.setTextColor(textColor);
							link.text.setText(mitem.Title);
							final Model.MItem item = mitem;
							// The listener is on the inner text view, so only taps on the text
							// trigger the item's action.
							link.text.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									if(item.ActionItems != null && item.ActionItems.size() > 0) {
										Model.ActionItem actionItem = item.ActionItems.get(0);
										for (int i = 0; i < item.ActionItems.size(); i++) {
											if(item.ActionItems.get(i).DefaultAction) {
												actionItem = item.ActionItems.get(i);
												break;
											}
										}
										if(item.ActionItems.size() > 1) {
											Intent intent = new Intent(context, ContentActivityGroup.class);
											intent.putExtra("mitem", item);
											context.startActivity(intent);
										} else if(item.ActionItems.size() == 1 && actionItem != null){
											ActionHandle.GetOpenIntent(context, actionItem);
										}
									}
								}
							});
						}
					}
					break;
				}
				case MODULEID_WEIBO_WALL:{
					if(modules.get(i).MItems != null && modules.get(i).MItems.size() > 0) {
						ArrayList<Model.MItem> mitems = modules.get(i).MItems;
						if(mitems != null) {
							WeiboWall weiboWall = new WeiboWall(context);
							// The adapter picks a row layout per item from cObject.CType, so one
							// wall can mix forum, shop, weibo and default rows.
							WeiboWallAdapter adapter = new WeiboWallAdapter(context, mitems, moduleStyle);
							weiboWall.list.setAdapter(adapter);
							addView(weiboWall);
						}
					}
					break;
				}
				case MODULEID_JIGSAW:{
					if(modules.get(i).MItems != null && modules.get(i).MItems.size() > 0) {
						final ArrayList<Model.MItem> mitems = modules.get(i).MItems;
						try {
							// Column sets how many image slots are filled, and Column plus
							// ScaleType pick the layout by name. The defaults 3 and 1 give
							// "moduleitem_jigsaw_3_1". If there are fewer items than Column,
							// mitems.get throws, the catch below absorbs it, and the jigsaw is
							// never added.
							int imageCount = moduleStyle.Column;
							final FrameImageView[] imageViews = new FrameImageView[imageCount];
							if(mitems != null) {
								Jigsaw jigsaw = new Jigsaw(context,  "moduleitem_jigsaw_" + moduleStyle.Column +"_"+moduleStyle.ScaleType);
								for(int j=0 ; j<imageViews.length ; j++) {
									Model.MItem item = mitems.get(j);
									// Slot j is looked up by the id name "jigsaw_image_" + j, so
									// every layout must define ids 0 to Column − 1.
									imageViews[j] = (FrameImageView) jigsaw.view.findViewById(Func.getID(context, "jigsaw_image_" + j));
									imageViews[j].initFrame(moduleStyle, colorSchema, true);
									imageViews[j].setScaleType(ImageView.ScaleType.FIT_XY);
									// PaddingType 2 pads each slot by 2 px and 3 by 5 px. Other
									// values keep the layout's padding.
									switch(moduleStyle.PaddingType) {
									case 2:
										imageViews[j].setPadding(2, 2, 2, 2);
										break;
									case 3:
										imageViews[j].setPadding(5, 5, 5, 5);
										break;
									}
									// A slot whose item has no image is still framed and padded,
									// but it gets no download and no click listener.
									if(item.IMG.equals("")) continue;
									imageDownloader.download(context, Utility.GetImageShowURL(context, item.IMG, screenWidth, 0), imageViews[j], graybmp, 0, 0, null, 0);
									final Model.MItem item1 = item;
									imageViews[j].setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											if(item1.ActionItems != null && item1.ActionItems.size() > 0) {
												Model.ActionItem actionItem = item1.ActionItems.get(0);
												for (int i = 0; i < item1.ActionItems.size(); i++) {
													if(item1.ActionItems.get(i).DefaultAction) {
														actionItem = item1.ActionItems.get(i);
														break;
													}
												}
												if(item1.ActionItems.size() > 1) {
													Intent intent = new Intent(context, ContentActivityGroup.class);
													intent.putExtra("mitem", item1);
													context.startActivity(intent);
												} else if(item1.ActionItems.size() == 1 && actionItem != null){
													ActionHandle.GetOpenIntent(context, actionItem);
												}
											}
										}
									});
								}
								addView(jigsaw);
							}
						} catch(Exception e) {
							e.printStackTrace();
						}
					}
					break;
				}
				case MODULEID_TEXT_LABEL:{
					if(modules.get(i).MItems != null && modules.get(i).MItems.size() > 0) {
						ArrayList<Model.MItem> mitems = modules.get(i).MItems;
						if(mitems != null) {	
							// Labels wrap onto new lines inside the FlowLayout, which has 10 px of
							// left padding and 5 px top and bottom.
							FlowLayout flowLayout = new FlowLayout(context);
							flowLayout.setPadding(10, 5, 0, 5);
							flowLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
							for(int j=0 ; j<mitems.size() ; j++) {
								final Model.MItem item = mitems.get(j);
								// IsHot selects the highlighted frame variant and SFontColor;
								// other items use FontColor.
								TextLabel label = new TextLabel(context, moduleStyle, item.IsHot);
								label.text.setText(item.Title);
								label.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										if(item.ActionItems != null && item.ActionItems.size() > 0) {
											Model.ActionItem actionItem = item.ActionItems.get(0);
											for (int i = 0; i < item.ActionItems.size(); i++) {
												if(item.ActionItems.get(i).DefaultAction) {
													actionItem = item.ActionItems.get(i);
													break;
												}
											}
											if(item.ActionItems.size() > 1) {
												Intent intent = new Intent(context, ContentActivityGroup.class);
												intent.putExtra("mitem", item);
												context.startActivity(intent);
											} else if(item.ActionItems.size() == 1 && actionItem != null){
												ActionHandle.GetOpenIntent(context, actionItem);
											}
										}
									}
								});
								flowLayout.addView(label);
							}
							addView(flowLayout);
						}
					}
					break;
				}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * A field value of 0 means unset. Only zero fields are replaced, so explicit values always
	 * pass through. The style is changed in place and returned. For example, a carousel with all
	 * zeros becomes Column 1, ScaleType 5 (golden-ratio cell height), BgColorType 4 (dark
	 * background, light text). TEXT_LABEL and unknown IDs are returned unchanged.
	 */
	private Model.ModuleStyle initStyle(Model.ModuleStyle style, int ModuleID) {
		switch(ModuleID) {
		case MODULEID_CAROUSELS_MANUAL:
		case MODULEID_CAROUSELS_AUTO:
		case MODULEID_SINGLECAROUSELS_DOT:
		case MODULEID_CAROUSELS_NEW:
			if(style.Column == 0) {
				style.Column = 1;
			}
			if(style.ScaleType == 0) {
				style.ScaleType = 5;
			}
			if(style.BgColorType == 0) {
				style.BgColorType = 4;
			}
			break;
		case MODULEID_CHANNELNAVIGATE_V:
			if(style.BgColorType == 0) {
				style.BgColorType = 3;
			}
			if(style.SFontColorType == 0) {
				style.SFontColorType = 2;
			}
			// The default bottom border is skipped for IconSize 4 rows, which use the full-width
			// no-margin layout.
			if(style.BorderBottomColorType == 0 && style.IconSize != 4) {
				style.BorderBottomColorType = 2;
			}
			break;
		case MODULEID_CHANNELNAVIGATE_H:
			if(style.BgColorType == 0) {
				style.BgColorType = 4;
			}
			if(style.Column == 0) {
				style.Column = 4;
			}
			break;
		case MODULEID_IMAGETXT_SUMMARY:
			if(style.BgColorType == 0) {
				style.BgColorType = 3;
			}
			if(style.FontColorType == 0) {
				style.FontColorType = 2;
			}
			if(style.SFontColorType == 0) {
				style.SFontColorType = 1;
			}
			if(style.BorderBottomColorType == 0) {
				style.BorderBottomColorType = 2;
			}
			// IconSize 3 makes the summary list use 64 dp thumbnails.
			if(style.IconSize == 0) {
				style.IconSize = 3;
			}
			break;
		case MODULEID_WEIBO_WALL:
			if(style.BgColorType == 0) {
				style.BgColorType = 3;
			}
			if(style.FontColorType == 0) {
				style.FontColorType = 2;
			}
			if(style.SFontColorType == 0) {
				style.SFontColorType = 1;
			}
			break;
		case MODULEID_TEXT_TITLE:
			if(style.BgColorType == 0) {
				style.BgColorType = 4;
			}
			if(style.Align == 0) {
				style.Align = 1;
			}
			if(style.BorderType == 0) {
				style.BorderType = 2;
			}
			break;
		case MODULEID_IMAGE_TITLE:
			if(style.BgColorType == 0) {
				style.BgColorType = 6;
			}
			if(style.Align == 0) {
				style.Align = 1;
			}
			if(style.BorderType == 0) {
				style.BorderType = 2;
			}
			break;
		case MODULEID_TEXT_LINK:
			if(style.BgColorType == 0) {
				style.BgColorType = 4;
			}
			if(style.Align == 0) {
				style.Align = 1;
			}
			if(style.BorderType == 0) {
				style.BorderType = 2;
			}
			break;
		case MODULEID_IMAGE_LINK:
			if(style.BgColorType == 0) {
				style.BgColorType = 6;
			}
			if(style.Align == 0) {
				style.Align = 1;
			}
			if(style.BorderType == 0) {
				style.BorderType = 2;
			}
			break;
		case MODULEID_JIGSAW:
			// These defaults give a three-slot jigsaw with layout "moduleitem_jigsaw_3_1".
			if(style.Column == 0) {
				style.Column = 3;
			}
			if(style.ScaleType == 0) {
				style.ScaleType = 1;
			}
			if(style.BorderType == 0) {
				style.BorderType = 2;
			}
			break;
		case MODULEID_TEXT_LABEL:
			break;
		}
		
		return style;
	}

	/**
	 * Inflates module_image into itself. The framed image view is padded, framed and downloaded
	 * into by addModules.
	 */
	private class ImageTitle extends LinearLayout {
		private FrameImageView image;
		public ImageTitle(Context context) {
			super(context);
			inflate(context, R.layout.module_image, this);
			image = (FrameImageView) findViewById(R.id.moduleimage_image);
		}
	}
	
	/**
	 * Holds a MyGridView whose column count and adapter are set by the horizontal navigation
	 * branch.
	 */
	private class Channelnavigate_H extends LinearLayout {
		private MyGridView grid;
		public Channelnavigate_H(Context context) {
			super(context);
			inflate(context, R.layout.module_gird, this);
			grid = (MyGridView) findViewById(R.id.modulegrid_grid);
		}
	}
	
	private class TextTitle extends LinearLayout {
		private FrameTextView text;
		public TextTitle(Context context) {
			super(context);
			inflate(context, R.layout.module_text, this);
			text = (FrameTextView) findViewById(R.id.moduleimage_text);
		
		}
	}
	
	/**
	 * The button is a plain TextView. The search branch gives it the click listener that fills the
	 * action template.
	 */
	private class Search extends LinearLayout {
		private EditText text;
		private TextView button;
		public Search(Context context) {
			super(context);
			inflate(context, R.layout.module_search, this);
			text = (EditText) findViewById(R.id.modulesearch_text);
			button = (TextView) findViewById(R.id.modulesearch_btn);
		}
	}
	
	/**
	 * Uses the same layout as ImageTitle; the difference is that addModules makes its image
	 * clickable.
	 */
	private class ImageLink extends LinearLayout {
		private FrameImageView image;
		public ImageLink(Context context) {
			super(context);
			inflate(context, R.layout.module_image, this);
			image = (FrameImageView) findViewById(R.id.moduleimage_image);
		}
	}
	
	private class TextLink extends LinearLayout {
		private FrameTextView text;
		public TextLink(Context context) {
			super(context);
			inflate(context, R.layout.module_text, this);
			text = (FrameTextView) findViewById(R.id.moduleimage_text);
		}
	}
	
	/**
	 * Inflates the list layout shared with the vertical navigation and the weibo wall.
	 */
	private class ImagetxtSummary extends LinearLayout {
		private MyListView list;
		public ImagetxtSummary(Context context) {
			super(context);
			inflate(context, R.layout.module_list, this);
			list = (MyListView) findViewById(R.id.modulelist_list);
		}
	}
	
	/**
	 * Spacing 0 places cells edge to edge. Unlike the auto variants, it leaves arrowlayout at its
	 * inflated visibility.
	 */
	private class CarouselsManual extends LinearLayout {
		private MyGallery gallery;
		public CarouselsManual(Context context) {
			super(context);
			inflate(context, R.layout.module_gallery, this);
			gallery = (MyGallery) findViewById(R.id.modulegallery_gallery);
			gallery.setSpacing(0);
		}
	}
	
	private class CarouselsAuto extends LinearLayout {
		/**
		 * The auto-scroll direction, read and flipped only by that carousel's background thread.
		 * true steps backward with movePre, and false steps forward.
		 */
		private boolean flag = true;
		private MyGallery gallery;
		private RelativeLayout layout;
		public CarouselsAuto(Context context) {
			super(context);
			inflate(context, R.layout.module_gallery, this);
			gallery = (MyGallery) findViewById(R.id.modulegallery_gallery);
			layout = (RelativeLayout) findViewById(R.id.arrowlayout);
			layout.setVisibility(GONE);
			// Spacing −1 overlaps neighbouring cells by one pixel.
			gallery.setSpacing(-1);
		}
	}
	
	private class SingleCarousels_Dot extends LinearLayout {
		private boolean flag = true;
		private MyGallery gallery;
		private RelativeLayout arrowlayout;
		public SingleCarousels_Dot(Context context) {
			super(context);
			inflate(context, R.layout.module_gallery, this);
			gallery = (MyGallery) findViewById(R.id.modulegallery_gallery);
			arrowlayout = (RelativeLayout) findViewById(R.id.arrowlayout);
			arrowlayout.setVisibility(GONE);
			gallery.setSpacing(-1);
		}
	}
	
	private class TextLabel extends LinearLayout {
		private FrameTextView text;
		public TextLabel(Context context, Model.ModuleStyle style, boolean isHot) {
			super(context);
			inflate(context, R.layout.module_text, this);
			text = (FrameTextView) findViewById(R.id.moduleimage_text);
			
			// Labels get a fixed width only when Column is at least 1 and ScaleType is above 1.
			// The width is (screenWidth − 20) / Column − 3; on a 720-pixel screen with Column 3
			// that is 700 / 3 − 3 = 230. ScaleType 3 also forces one line. Otherwise the label
			// keeps its layout width.
			if (style.Column >= 1 && style.ScaleType > 1) {
				text.getLayoutParams().width = (screenWidth - 20) / style.Column - 3;
				if (style.ScaleType == 3) {	
					text.setSingleLine(true);
				}
			}
			// Frame variant 1 is for hot items and 2 for normal ones, paired with the colours set
			// just below.
			text.initFrame(style, isHot?1:2, colorSchema);
			if(isHot) {
				text.setTextColor(style.SFontColor);
			}else {
				text.setTextColor(style.FontColor);
			}
			text.setTextSize(15);
			text.setPadding(10, 10, 10, 10);
			// Unlike titles, left and right alignment also centre vertically.
			switch(style.Align) {
			case 1:
				text.setGravity(Gravity.CENTER);
				break;
			case 2:
				text.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				break;
			case 3:
				text.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
				break;
			}
		
		}
	}
	
	private class Channelnavigate_V extends LinearLayout {
		private MyListView list;
		public Channelnavigate_V(Context context) {
			super(context);
			inflate(context, R.layout.module_list, this);
			list = (MyListView) findViewById(R.id.modulelist_list);
		}
	}
	
	private class WeiboWall extends LinearLayout {
		private MyListView list;
		public WeiboWall(Context context) {
			super(context);
			inflate(context, R.layout.module_list, this);
			list = (MyListView) findViewById(R.id.modulelist_list);
		}
	}
	
	private class Jigsaw extends LinearLayout {
		private View view;
		public Jigsaw(Context context, String name) {
			super(context);
			int layoutid = Func.getLayoutID(context, name);
			// With a non-null root, View.inflate returns that root, so view is this Jigsaw itself.
			// Its slots are searched in addModules.
			view = View.inflate(context, layoutid, this);
			// Fixes the block at an 8:5 box; on a 720-pixel screen that is 720 × 450.
			view.setLayoutParams(new LayoutParams(screenWidth, screenWidth * 5 / 8));
		}
	}
	
	/**
	 * Sizes every gallery cell once, in the constructor, from Column and ScaleType. getView then
	 * fills each cell with an image, and either a title or a dot indicator depending on
	 * galleryType.
	 */
	class GalleryCItemAdapter extends BaseAdapter {
		public static final int GALLERYTYPE_NORMAL = 0;
		public static final int GALLERYTYPE_AUTO = 1;
		public static final int GALLERYTYPE_DOT = 2;
		public static final int GALLERYTYPE_NEW = 3;
		private int galleryType = 0;
		
		private Context context;
		private ArrayList<Model.MItem> mData;
		private LayoutInflater mInflater;
		private Model.ModuleStyle moduleStyle;
		
		private int imageWidth;
		private int imageHeight;
		GalleryCItemAdapter(Context context, ArrayList<Model.MItem> data, int galleryType, Model.ModuleStyle moduleStyle) {
			mData = data;
			this.context = context;
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
			this.moduleStyle = moduleStyle;
			// Column 0 or less falls back to a full-width cell. The carousel types never reach
			// that case, because initStyle turns 0 into 1.
			if (moduleStyle.Column > 0) {
				imageWidth = screenWidth / moduleStyle.Column;
			} else {
				imageWidth = screenWidth;
			}
			
			// For a 720-pixel cell, ScaleType 6 gives 120, 7 gives 240, 0 and 5 give 720 × 1000 /
			// 1618 = 444, 1 gives 720, 2 gives 540, 3 gives 360 and 4 gives 405. Any other value
			// uses 3:4 like type 2.
			switch(moduleStyle.ScaleType) {
			case 6:
				imageHeight = imageWidth / 6;
				break;
			case 7:
				imageHeight = imageWidth / 3;
				break;
			case 0:
			case 5:
				imageHeight = (imageWidth * 1000 / 1618);
				break;
			case 1:
				imageHeight = (imageWidth);
				break;
			case 2:
				imageHeight = (imageWidth * 3 / 4);
				break;
			case 3:
				imageHeight = (imageWidth / 2);
				break;
			case 4:
				imageHeight = (imageWidth * 9 / 16);
				break;
			default:
				imageHeight = (imageWidth * 3 / 4);
				break;
			}
			this.galleryType = galleryType;
		}
		@Override
		public int getCount() {
			return mData.size();
		}
		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		public int getImageWidth() {
			return imageWidth;
		}
		public int getImageHeight() {
			return imageHeight;
		}
		
		private class ViewHolder {
			private ImageView image;
			private TextView text;
			private PointPageView pointPageView;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup p) {
			final Model.MItem item = mData.get(position);

			ViewHolder holder;

			// Cell size and visibility by galleryType depend only on the adapter, so they are set
			// once, when a cell is first inflated. Recycled cells reuse the holder from their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				
				convertView = mInflater.inflate(R.layout.moduleitem_gallery, null);
				holder.image = (ImageView) convertView.findViewById(R.id.image);
				holder.image.getLayoutParams().width = imageWidth;
				holder.image.getLayoutParams().height = imageHeight;
				
				holder.text = (TextView) convertView.findViewById(R.id.text);
				holder.pointPageView = (PointPageView) convertView.findViewById(R.id.arrow_point);
				switch(galleryType) {
				case GALLERYTYPE_NORMAL:
				case GALLERYTYPE_AUTO:
				case GALLERYTYPE_NEW:
					holder.pointPageView.setVisibility(View.GONE);
					if(!moduleStyle.HideTextType) {
						holder.text.setVisibility(View.VISIBLE);
						holder.text.getLayoutParams().width = imageWidth;
					} else {
						holder.text.setVisibility(View.GONE);
					}
					break;
				case GALLERYTYPE_DOT:
					holder.pointPageView.setVisibility(View.VISIBLE);
					holder.text.setVisibility(View.GONE);
					holder.pointPageView.setPageSize (this.getCount () );
					holder.pointPageView.setPageIndex (position );
					holder.pointPageView.setPointSize (5 );
					holder.pointPageView.setSelectPointSize (6 );
					holder.pointPageView.setPointSpan (3 );
					holder.pointPageView.setColor (0xFFFFFF );
					break;
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			String imgurl = "";
			// For weibo content (CType 2), the item's own IMG comes first. Next is the retweet's
			// picture, and the avatar is used only when there is no retweet. A weibo with empty
			// IMG whose retweet has no picture therefore gets no image request.
			if(item.cObject.CType == 2 && item.cObject.weibo != null) {
				if(!item.IMG.equals("")) {
					imgurl = item.IMG;
				} else {
					if(item.cObject.weibo.reTweet != null) {
						if(!item.cObject.weibo.reTweet.Picture.equals("")) {
							imgurl = item.cObject.weibo.reTweet.Picture;
						}
					} else {
						if(!item.cObject.weibo.Avatar.equals("")) {
							imgurl = item.cObject.weibo.Avatar;
						}
					}
				}
			} else {
				imgurl = item.IMG;
			}
			// The URL is sized to the computed cell, so the server-side image already matches the
			// view.
			if(!imgurl.equals("")) {
				imageDownloader.download(context, Utility.GetImageShowURL(context, imgurl, imageWidth, imageHeight), holder.image, 0, 0, null, 0);
			}
			
			// Only NORMAL and AUTO cells show a title, rendered as HTML. Dot cells keep the text
			// hidden from creation.
			if(galleryType <= GALLERYTYPE_AUTO && !moduleStyle.HideTextType) {
				if(!item.Title.equals("")) {
					holder.text.setVisibility(View.VISIBLE);
					holder.text.setText(Html.fromHtml(item.Title));
				} else {
					holder.text.setVisibility(View.GONE);
				}
			}
			return convertView;
		}
	}
	
	/**
	 * Binds image-and-summary rows: title, optional summary, optional date and a thumbnail sized
	 * by IconSize. Each row gets the shared pressed-state and tap behaviour.
	 */
	class TxtImageCItemAdapter extends BaseAdapter
	{
		private Context context;
		private ArrayList<Model.MItem> mData;
		private LayoutInflater mInflater;
		private Model.ModuleStyle moduleStyle;
		private int imageWidth;
		
		TxtImageCItemAdapter(Context context, ArrayList<Model.MItem> data, Model.ModuleStyle moduleStyle)
		{   
			mData = data;
			this.context = context;
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
			
			this.moduleStyle = moduleStyle;
			
			// IconSize 1, 2 and 3 map to 32, 48 and 64 dp converted to pixels. Any other value
			// leaves imageWidth at 0.
			switch(moduleStyle.IconSize) {
			case 1:
				imageWidth = Func.dip2px(this.context, 32);
				break;
			case 2:
				imageWidth = Func.dip2px(this.context, 48);
				break;
			case 3:
				imageWidth = Func.dip2px(this.context, 64);
				break;
			default:
			}
		}
		@Override
		public int getCount()
		{   
			return mData.size();   
		}   
		
		@Override
		public Object getItem(int position)
		{   
			return mData.get(position);   
		}   
		
		@Override
		public long getItemId(int position)
		{
			return position;   
		}
		
		private class ViewHolder {
			private ImageView imgview;
			private TextView title, adddate, summary;
			private View view;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)  
		{
			final Model.MItem item = mData.get(position);

			ViewHolder holder;

			// A view with no tag is treated as unusable and inflated fresh.
			if (convertView == null || convertView.getTag() == null) {
				convertView = mInflater.inflate(R.layout.listitem, null);
				holder = new ViewHolder();
				holder.title = (TextView)convertView.findViewById(R.id.title);
				holder.imgview = (ImageView)convertView.findViewById(R.id.listicon);
				holder.adddate = (TextView)convertView.findViewById(R.id.adddate);
				holder.summary = (TextView)convertView.findViewById(R.id.summary);
				
				int textColor = setBGColor(convertView, moduleStyle.BgColorType);
				// Types 8 and 9 make setBGColor leave the background alone; the row colour
				// alternates by position here instead. With type 8, position 0 gets LightBG and
				// position 1 gets LightBG2. Type 9 does the same with DarkBG and DarkBG2.
				if(moduleStyle.BgColorType > 7) {
					if(moduleStyle.BgColorType == 8) {
						if(position % 2 == 0) {
							convertView.setBackgroundColor(colorSchema.LightBG);
						} else {
							convertView.setBackgroundColor(colorSchema.LightBG2);
						}
					} else if(moduleStyle.BgColorType == 9) {
						if(position % 2 == 0) {
							convertView.setBackgroundColor(colorSchema.DarkBG);
						} else {
							convertView.setBackgroundColor(colorSchema.DarkBG2);
						}
					}
				}
				holder.title.setTextColor(textColor);
				holder.summary.setTextColor(textColor);
				holder.adddate.setTextColor(textColor);
				 
				// BorderBottomColorType 1 paints the divider with the light border colour, any
				// other nonzero value with the dark one. 0 leaves the divider as the layout
				// defines it.
				if(moduleStyle.BorderBottomColorType != 0) {
					holder.view = convertView.findViewById(R.id.dividerview);
					holder.view.setVisibility(View.VISIBLE);
					if(moduleStyle.BorderBottomColorType == 1) {
						holder.view.setBackgroundColor(colorSchema.LightBorder);
					}else {
						holder.view.setBackgroundColor(colorSchema.DarkBorder);
					}
				}
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The loading indicator in the row layout is hidden on every bind.
			convertView.findViewById(R.id.loading).setVisibility(View.GONE);
			if(! item.IMG.equals("")) {
				holder.imgview.setVisibility(View.VISIBLE);
				switch(moduleStyle.IconSize) {
				case 1:
					holder.imgview.getLayoutParams().width = Func.dip2px(context, 32);
					holder.imgview.getLayoutParams().height = Func.dip2px(context, 32);
					break;
				case 2:
					holder.imgview.getLayoutParams().width = Func.dip2px(context, 48);
					holder.imgview.getLayoutParams().height = Func.dip2px(context, 48);
					break;
				case 3:
					holder.imgview.getLayoutParams().width = Func.dip2px(context, 64);
					holder.imgview.getLayoutParams().height = Func.dip2px(context, 64);
					break;
				default:
				}
				// The URL width comes from the constructor's IconSize mapping. The view size
				// itself is set just above.
				imageDownloader.download(context, Utility.GetImageShowURL(context, item.IMG, imageWidth), holder.imgview, graybmp, 0, 0, null, 0);
			}else {
				holder.imgview.setVisibility(View.GONE);
			}
			
			holder.title.setVisibility(View.VISIBLE);
			holder.title.setText(Html.fromHtml(item.Title));
			if(item.Summary != null && !item.Summary.equals("")) {
				holder.summary.setText(Html.fromHtml(item.Summary));
				holder.summary.setVisibility(View.VISIBLE);
			}else {
				// Without a summary the title is given at least two lines, keeping row heights
				// close to rows that have one.
				holder.title.setMinLines(2);
				holder.summary.setVisibility(View.GONE);
			}
			if(item.AddDate != null && !item.AddDate.equals("")) {
				holder.adddate.setText(Html.fromHtml(item.AddDate));
				holder.adddate.setVisibility(View.VISIBLE);
			}else {
				holder.adddate.setVisibility(View.GONE);
			}

			convertView.setClickable(true);
			// ACTION_DOWN paints the pressed colour. Any later event other than a move restores
			// the row's background, including its alternating colour for types 8 and 9. Returning
			// false lets the click listener below still fire.
			convertView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motion) 
				{
					if(motion.getAction() == MotionEvent.ACTION_DOWN) {
						view.setBackgroundColor(view.getResources().getColor(R.color.navitempressColor));
					} else if(motion.getAction() != MotionEvent.ACTION_MOVE){
						if(moduleStyle.BgColorType != 0) {
							view.setBackgroundColor(view.getResources().getColor(R.color.navitemunpressColor));
						}
						setBGColor(view, moduleStyle.BgColorType);
						if(moduleStyle.BgColorType > 7) {
							if(moduleStyle.BgColorType == 8) {
								if(position % 2 == 0) {
									view.setBackgroundColor(colorSchema.LightBG);
								} else {
									view.setBackgroundColor(colorSchema.LightBG2);
								}
							} else if(moduleStyle.BgColorType == 9) {
								if(position % 2 == 0) {
									view.setBackgroundColor(colorSchema.DarkBG);
								} else {
									view.setBackgroundColor(colorSchema.DarkBG2);
								}
							}
						}
					}
					return false;
				}
			});
					
			// Applies the shared action rule: the DefaultAction or first action opens directly
			// when it is the only one. Several actions open ContentActivityGroup with the item.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v)
				{
					if(item.ActionItems != null && item.ActionItems.size() > 0) {
						Model.ActionItem actionItem = item.ActionItems.get(0);
						for (int i = 0; i < item.ActionItems.size(); i++) {
							if(item.ActionItems.get(i).DefaultAction) {
								actionItem = item.ActionItems.get(i);
								break;
							}
						}
						if(item.ActionItems.size() > 1) {
							Intent intent = new Intent(context, ContentActivityGroup.class);
							intent.putExtra("mitem", item);
							context.startActivity(intent);
						} else if(item.ActionItems.size() == 1 && actionItem != null){
							ActionHandle.GetOpenIntent(context, actionItem);
						}
					}
				}
			});
			
			return convertView;   
		}   
	}
	
	/**
	 * Chooses one of four row layouts per item from cObject.CType: 3 forum, 1 shop, 2 weibo,
	 * anything else default. A recycled row is reused only when its tag holds the holder class for
	 * that layout.
	 */
	class WeiboWallAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<Model.MItem> mData;
		private LayoutInflater mInflater;
		private Model.ModuleStyle moduleStyle;
		/**
		 * Overwritten each time a row is inflated. Rows bound from a recycled view use the colour
		 * already set on their text views.
		 */
		private int textColor;
		public WeiboWallAdapter(Context context, ArrayList<Model.MItem> data, Model.ModuleStyle moduleStyle) {
			this.context = context;
			this.mData = data;
			this.moduleStyle = moduleStyle;
			this.mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
		}
		@Override
		public int getCount() {
			return mData.size();
		}
		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Model.MItem mitem = mData.get(position);
			
			View rowView = convertView;
			// Rows whose item or cObject is null get the recycled view back untouched, with no
			// binding and no listeners.
			if(mitem == null) {
				return rowView;
			}
			if(mitem.cObject == null) {
				return rowView;
			}
			
			switch(mitem.cObject.CType) {
			case 3:
				forumViewHolder holder;
				if (rowView == null || !(rowView.getTag() instanceof forumViewHolder)) {
					rowView = mInflater.inflate(R.layout.moduleitem_wbwall_forum, null);
					holder = new forumViewHolder();
					holder.title = (TextView) rowView.findViewById(R.id.wbwall_forum_title);
					holder.image = (ImageView) rowView.findViewById(R.id.wbwall_forum_image);
					holder.content = (TextView) rowView.findViewById(R.id.wbwall_forum_content);
					holder.date = (TextView) rowView.findViewById(R.id.wbwall_forum_date);
					
					
					textColor = setBGColor(rowView, moduleStyle.BgColorType);
					holder.title.setTextColor(textColor);
					holder.content.setTextColor(textColor);
					holder.date.setTextColor(textColor);
					if(moduleStyle.BgColorType > 7) {
						if(moduleStyle.BgColorType == 8) {
							if(position % 2 == 0) {
								rowView.setBackgroundColor(colorSchema.LightBG);
							} else {
								rowView.setBackgroundColor(colorSchema.LightBG2);
							}
						} else if(moduleStyle.BgColorType == 9) {
							if(position % 2 == 0) {
								rowView.setBackgroundColor(colorSchema.DarkBG);
							} else {
								rowView.setBackgroundColor(colorSchema.DarkBG2);
							}
						}
					}
					rowView.setTag(holder);
				} else {
					holder = (forumViewHolder) rowView.getTag();
				}
				
				// Each forum text is set only when non-empty, and the Creator goes into the title
				// slot.
				if(!mitem.cObject.forum.Creator.equals("")) {
					holder.title.setText(mitem.cObject.forum.Creator);
				}
				if(!mitem.cObject.forum.Title.equals("")) {
					holder.content.setText(mitem.cObject.forum.Title);
				}
				if(!mitem.cObject.forum.LastReplyTime.equals("")) {
					holder.date.setText(mitem.cObject.forum.LastReplyTime);
				}
				if(!mitem.cObject.forum.Picture.equals("")) {
					// The value screenWidth × 3 / 2 is converted as if it were dp; for a 720-pixel
					// screen that is 1080 dp. The result only sizes the image URL.
					int width = Func.dip2px(context, screenWidth * 3 / 2);
					imageDownloader.download(context, Utility.GetImageShowURL(context, mitem.cObject.forum.Picture, width, 0), holder.image, graybmp, 0, 0, null, 0);
					holder.image.setClickable(true);
					// Tapping the forum picture opens ImageViewDialogActivity with the picture URL
					// under "SourceID", separately from the row's action.
					holder.image.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, ImageViewDialogActivity.class);
							intent.putExtra("SourceID", mitem.cObject.forum.Picture);
							context.startActivity(intent);
						}
					});
				}
				break;
			case 1:
				taobaoViewHolder holder2;
				if (rowView == null || !(rowView.getTag() instanceof taobaoViewHolder)) {
					rowView = mInflater.inflate(R.layout.moduleitem_wbwall_shop, null);
					holder2 = new taobaoViewHolder();
					holder2.title = (TextView) rowView.findViewById(R.id.wbwall_shop_title);
					holder2.summary = (TextView) rowView.findViewById(R.id.wbwall_shop_summary);
					holder2.image = (ImageView) rowView.findViewById(R.id.wbwall_shop_image);
					
					textColor = setBGColor(rowView, moduleStyle.BgColorType);
					holder2.title.setTextColor(textColor);
					holder2.summary.setTextColor(textColor);
					
					if(moduleStyle.BgColorType > 7) {
						if(moduleStyle.BgColorType == 8) {
							if(position % 2 == 0) {
								rowView.setBackgroundColor(colorSchema.LightBG);
							} else {
								rowView.setBackgroundColor(colorSchema.LightBG2);
							}
						} else if(moduleStyle.BgColorType == 9) {
							if(position % 2 == 0) {
								rowView.setBackgroundColor(colorSchema.DarkBG);
							} else {
								rowView.setBackgroundColor(colorSchema.DarkBG2);
							}
						}
					}
					rowView.setTag(holder2);
				} else {
					holder2 = (taobaoViewHolder) rowView.getTag();
				}
				
				if(!mitem.Title.equals("")) {
					holder2.title.setText(mitem.Title);
				}
				if(!mitem.Summary.equals("")) {
					holder2.summary.setText(Html.fromHtml(mitem.Summary));
				}
				String IMG = "";
				if(mitem.cObject.CType == 2 && mitem.cObject.weibo != null) {
					if(!mitem.IMG.equals("")) {
						IMG = mitem.IMG;
					} else {
						if(mitem.cObject.weibo.reTweet != null) {
							if(!mitem.cObject.weibo.reTweet.Picture.equals("")) {
								IMG = mitem.cObject.weibo.reTweet.Picture;
							}
						} 
					}
				} else {
					IMG = mitem.IMG;
				}
				if(!IMG.equals("")) {
					// Shop images are requested at the screen width minus 20 dp.
					int width = screenWidth - Func.dip2px(context, 20);
					imageDownloader.download(context, Utility.GetImageShowURL(context, IMG, width, 0), holder2.image, graybmp, 0, 0, null, 0);
				}
				break;
			case 2:
				weiboViewHolder holder3;
				if (rowView == null || !(rowView.getTag() instanceof weiboViewHolder)) {
					holder3 = new weiboViewHolder();
					rowView = mInflater.inflate(R.layout.listitemfull_weibo, null);
					holder3.Avatar = (ImageView) rowView.findViewById(R.id.Avatar);
					holder3.Picture = (ImageView) rowView.findViewById(R.id.Picture);
					holder3.Name = (TextView) rowView.findViewById(R.id.Name);
					holder3.CreateTime = (TextView) rowView.findViewById(R.id.CreateTime);
					holder3.Content = (TextView) rowView.findViewById(R.id.Content);
					holder3.CommentNumber = (TextView) rowView.findViewById(R.id.CommentNumber);
					holder3.ForwardNumber = (TextView) rowView.findViewById(R.id.ForwardNumber);
					holder3.reTweetlayout = (RelativeLayout) rowView.findViewById(R.id.reTweet);
					holder3.reTweetNameContent = (TextView) rowView.findViewById(R.id.reTweetName);
					holder3.reTweetPicture = (ImageView) rowView.findViewById(R.id.reTweetPicture);
	
					textColor = setBGColor(rowView, moduleStyle.BgColorType);
					holder3.Name.setTextColor(textColor);
					holder3.CreateTime.setTextColor(textColor);
					holder3.Content.setTextColor(textColor);
					holder3.CommentNumber.setTextColor(textColor);
					holder3.ForwardNumber.setTextColor(textColor);
					// The retweet text is opaque black on the retweet block's own light background.
					holder3.reTweetNameContent.setTextColor(Color.BLACK);
	
					if(moduleStyle.BgColorType > 7) {
						if(moduleStyle.BgColorType == 8) {
							if(position % 2 == 0) {
								rowView.setBackgroundColor(colorSchema.LightBG);
							} else {
								rowView.setBackgroundColor(colorSchema.LightBG2);
							}
						} else if(moduleStyle.BgColorType == 9) {
							if(position % 2 == 0) {
								rowView.setBackgroundColor(colorSchema.DarkBG);
							} else {
								rowView.setBackgroundColor(colorSchema.DarkBG2);
							}
						}
					}
					rowView.setTag(holder3);
				} else {
					holder3 = (weiboViewHolder) rowView.getTag();
				}
				
				if(!mitem.cObject.weibo.Name.equals("")) {
					holder3.Name.setText(Html.fromHtml(mitem.cObject.weibo.Name));
				}
				if(!mitem.cObject.weibo.CreateTime.equals("")) {
					holder3.CreateTime.setText(Html.fromHtml(mitem.cObject.weibo.CreateTime));
				}
				if(!mitem.cObject.weibo.Content.equals("")) {
					holder3.Content.setText(Html.fromHtml(mitem.cObject.weibo.Content));
				}
				// Counts are always written, even when 0, because they are numbers turned into
				// strings.
				holder3.CommentNumber.setText(""+mitem.cObject.weibo.CommentNumber);
				holder3.ForwardNumber.setText(""+mitem.cObject.weibo.ForwardNumber);
		
				if(!mitem.cObject.weibo.Avatar.equals("")) {
					// The avatar URL is used as given, without GetImageShowURL. The placeholder is
					// the 32x32 grayscale icon.
					imageDownloader.download(context, mitem.cObject.weibo.Avatar, holder3.Avatar, graybmp32, 0, 0, null, 0);
				}
				// With a retweet, the retweet block shows "@name:content" and the retweet's
				// picture; the post's own Picture view is not touched in this branch. Without one,
				// the block is hidden and the post's picture is shown instead, if present.
				if(mitem.cObject.weibo.reTweet != null) {
					holder3.reTweetlayout.setVisibility(View.VISIBLE);
					holder3.reTweetNameContent.setText("@" + mitem.cObject.weibo.reTweet.Name + ":" + mitem.cObject.weibo.reTweet.Content);
					if(!mitem.cObject.weibo.reTweet.Picture.equals("")) {
						holder3.reTweetPicture.setVisibility(View.VISIBLE);
						// Weibo pictures, retweeted or not, are requested 150 dp wide.
						int width = Func.dip2px(context, 150);
						imageDownloader.download(context, Utility.GetImageShowURL(context, mitem.cObject.weibo.reTweet.Picture, width, 0), holder3.reTweetPicture, graybmp, 0, 0, null, 0);
						holder3.reTweetPicture.setClickable(true);
						holder3.reTweetPicture.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context, ImageViewDialogActivity.class);
								intent.putExtra("SourceID", mitem.cObject.weibo.reTweet.Picture);
								context.startActivity(intent);
							}
						});
					} else {
						holder3.reTweetPicture.setVisibility(View.GONE);
					}
				} else {
					holder3.reTweetlayout.setVisibility(View.GONE);
					if(!mitem.cObject.weibo.Picture.equals("")) {
						holder3.Picture.setVisibility(View.VISIBLE);
						int width = Func.dip2px(context, 150);
						imageDownloader.download(context, Utility.GetImageShowURL(context, mitem.cObject.weibo.Picture, width, 0), holder3.Picture, graybmp, 0, 0, null, 0);
						holder3.Picture.setClickable(true);
						holder3.Picture.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context, ImageViewDialogActivity.class);
								intent.putExtra("SourceID", mitem.cObject.weibo.Picture);
								context.startActivity(intent);
							}
						});
					}else {
						holder3.Picture.setVisibility(View.GONE);
					}
				}
				break;
			default:
				defaultViewHolder holder4;
				if (rowView == null || !(rowView.getTag() instanceof defaultViewHolder)) {
					rowView = mInflater.inflate(R.layout.moduleitem_wbwall_default, null);
					holder4 = new defaultViewHolder();
					holder4.title = (TextView) rowView.findViewById(R.id.wbwall_default_title);
					holder4.image = (ImageView) rowView.findViewById(R.id.wbwall_default_image);
					
					textColor = setBGColor(rowView, moduleStyle.BgColorType);
					holder4.title.setTextColor(textColor);
					if(moduleStyle.BgColorType > 7) {
						if(moduleStyle.BgColorType == 8) {
							if(position % 2 == 0) {
								rowView.setBackgroundColor(colorSchema.LightBG);
							} else {
								rowView.setBackgroundColor(colorSchema.LightBG2);
							}
						} else if(moduleStyle.BgColorType == 9) {
							if(position % 2 == 0) {
								rowView.setBackgroundColor(colorSchema.DarkBG);
							} else {
								rowView.setBackgroundColor(colorSchema.DarkBG2);
							}
						}
					}
					rowView.setTag(holder4);
				} else {
					holder4 = (defaultViewHolder) rowView.getTag();
				}
				
				// An empty title hides the title view, so image-only rows take no extra height.
				if(!mitem.Title.equals("")) {
					holder4.title.setVisibility(View.VISIBLE);
					holder4.title.setText(mitem.Title);
				}else {
					holder4.title.setVisibility(View.GONE);
				}
				if(!mitem.IMG.equals("")) {
					// The width comes from the item's W via Func.px2modulePx and is passed both to
					// the URL and to the download call.
					int width = Func.px2modulePx(screenWidth, mitem.W, true);
					imageDownloader.download(context, Utility.GetImageShowURL(context, mitem.IMG, width, 0), holder4.image, graybmp, width, 0, null, 0);
				}
				break;
			}
			
			// Every row that reached a layout gets the same pressed-state handling and action rule
			// as the summary list.
			if(rowView != null) {
				rowView.setClickable(true);
				rowView.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent motion) 
					{
						if(motion.getAction() == MotionEvent.ACTION_DOWN) {
							view.setBackgroundColor(view.getResources().getColor(R.color.navitempressColor));
						} else if(motion.getAction() != MotionEvent.ACTION_MOVE){
							if(moduleStyle.BgColorType != 0) {
								view.setBackgroundColor(view.getResources().getColor(R.color.navitemunpressColor));
							}
							setBGColor(view, moduleStyle.BgColorType);
							if(moduleStyle.BgColorType > 7) {
								if(moduleStyle.BgColorType == 8) {
									if(position % 2 == 0) {
										view.setBackgroundColor(colorSchema.LightBG);
									} else {
										view.setBackgroundColor(colorSchema.LightBG2);
									}
								} else if(moduleStyle.BgColorType == 9) {
									if(position % 2 == 0) {
										view.setBackgroundColor(colorSchema.DarkBG);
									} else {
										view.setBackgroundColor(colorSchema.DarkBG2);
									}
								}
							}
						}
						return false;
					}
				});
						
				rowView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v)
					{
						if(mitem.ActionItems != null && mitem.ActionItems.size() > 0) {
							Model.ActionItem actionItem = mitem.ActionItems.get(0);
							for (int i = 0; i < mitem.ActionItems.size(); i++) {
								if(mitem.ActionItems.get(i).DefaultAction) {
									actionItem = mitem.ActionItems.get(i);
									break;
								}
							}
							if(mitem.ActionItems.size() > 1) {
								Intent intent = new Intent(context, ContentActivityGroup.class);
								intent.putExtra("mitem", mitem);
								context.startActivity(intent);
							} else if(mitem.ActionItems.size() == 1 && actionItem != null){
								ActionHandle.GetOpenIntent(context, actionItem);
							}
						}
					}
				});
			}
			return rowView;
		}
		
		class weiboViewHolder {
			ImageView Avatar, Picture;
			TextView Name, CreateTime, Content, CommentNumber, ForwardNumber, reTweetNameContent;
			RelativeLayout reTweetlayout;
			ImageView reTweetPicture;
		}
		class taobaoViewHolder {
			ImageView image;
			TextView title;
			TextView summary;
		}
		class forumViewHolder {
			ImageView image;
			TextView title;
			TextView content;
			TextView date;
		}
		class defaultViewHolder {
			ImageView image;
			TextView title;
		}
	}
	
	/**
	 * Serves both navigation modules. isHorizontal selects grid cells, which keep the textColor
	 * passed in. Vertical list rows compute their own background and text colour. Image size comes
	 * from IconSize, with 0 meaning size by the item's own W and H.
	 */
	public class channelAdapter extends BaseAdapter
	{
		private Context context;
		private ArrayList<Model.MItem> mData;
		private boolean HideTextType;
		private boolean isHorizontal;
		private int iconSize;
		private LayoutInflater mInflater;
		private Model.ModuleStyle moduleStyle;
		private int textColor;
		public channelAdapter(Context context, ArrayList<Model.MItem> data, Model.ModuleStyle moduleStyle, int iColor, boolean isHorizontal)
		{   
			mData = data;
			this.context = context;
			this.moduleStyle = moduleStyle;
			iconSize = moduleStyle.IconSize;
			this.textColor = iColor;
			this.HideTextType = moduleStyle.HideTextType;
			this.isHorizontal = isHorizontal;
			mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		/**
		 * Returns the tallest height any item would have when scaled to the given width. For a
		 * width of 180 with items of 100×50 and 100×80 that is max(90, 144) = 144. It reads item 0
		 * first, so the list must not be empty; addModules guarantees this.
		 */
		private int getItemHeight(int screenWidth) {
			int itemheight = screenWidth * mData.get(0).H / mData.get(0).W;
			for(int i=0 ; i<mData.size() ; i++) {
				itemheight = itemheight > screenWidth * mData.get(i).H / mData.get(i).W?itemheight:screenWidth * mData.get(i).H / mData.get(i).W;
			}
			return itemheight;
		}
		
		@Override
		public int getCount()
		{
			return mData.size();
		}
		
		@Override
		public Object getItem(int position)
		{
			return mData.get(position);
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		private class ViewHolder {
			ImageView image;
			View view;
			TextView text;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			final Model.MItem item = mData.get(position);
			if(item == null) return convertView;
			
			ViewHolder holder;
			// Horizontal cells use the grid item layout. Vertical rows choose the no-margin layout
			// when IconSize is 4 and the normal list layout otherwise.
			if (convertView == null || convertView.getTag() == null) {
				holder = new ViewHolder();
				if(isHorizontal) {
					convertView = mInflater.inflate(R.layout.moduleitem_grid, null);
					holder.image = (ImageView)convertView.findViewById(R.id.modulegrid_image);
					holder.text = (TextView)convertView.findViewById(R.id.modulegrid_text);
				} else {
					if(moduleStyle.IconSize == 4) {
						convertView = mInflater.inflate(R.layout.moduleitem_list_nomargin, null);
					} else {
						convertView = mInflater.inflate(R.layout.moduleitem_list, null);
					}
					holder.image = (ImageView)convertView.findViewById(R.id.modulelist_image);
					holder.text = (TextView)convertView.findViewById(R.id.modulelist_text);
					
					// Only vertical rows recompute textColor. It is stored in the adapter field
					// and used for every title bound afterwards.
					textColor = setBGColor(convertView, moduleStyle.BgColorType);
					if(moduleStyle.BorderBottomColorType != 0) {
						holder.view = convertView.findViewById(R.id.modulelist_view);
						holder.view.setVisibility(View.VISIBLE);
						if(moduleStyle.BorderBottomColorType == 1) {
							holder.view.setBackgroundColor(colorSchema.LightBorder);
						}else {
							holder.view.setBackgroundColor(colorSchema.DarkBorder);
						}
					}
					if(moduleStyle.BgColorType > 7) {
						if(moduleStyle.BgColorType == 8) {
							if(position % 2 == 0) {
								convertView.setBackgroundColor(colorSchema.LightBG);
							} else {
								convertView.setBackgroundColor(colorSchema.LightBG2);
							}
						} else if(moduleStyle.BgColorType == 9) {
							if(position % 2 == 0) {
								convertView.setBackgroundColor(colorSchema.DarkBG);
							} else {
								convertView.setBackgroundColor(colorSchema.DarkBG2);
							}
						}
					}
				}
				if(HideTextType){
					holder.text.setVisibility(View.GONE);
				} else {
					holder.text.setVisibility(View.VISIBLE);
				}
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}

			if(!item.IMG.equals("")) {
				// URLs containing "{0}" get a size token instead of server scaling: 32x32, 48x48
				// or 64x64 by iconSize. IconSize 0 is treated as 3. IconSize 4 still uses the
				// 64x64 token but sizes the view as a screen-wide square.
				if(item.IMG.indexOf("{0}") != -1) {
					String url = item.IMG;
					int imagewidth = 0, imageheight = 0;
				
					if(iconSize == 0)
						iconSize = 3;
					switch(iconSize) {
					case 1:
						url = url.replace("{0}", "32x32");
						imagewidth = Func.dip2px(context, 32);
						holder.image.getLayoutParams().width = imagewidth;
						imageheight = Func.dip2px(context, 32);
						holder.image.getLayoutParams().height = imageheight;
						break;
					case 2:
						url = url.replace("{0}", "48x48");
						imagewidth = Func.dip2px(context, 48);
						holder.image.getLayoutParams().width = imagewidth;
						imageheight = Func.dip2px(context, 48);
						holder.image.getLayoutParams().height = imageheight;
						break;
					case 3:
						url = url.replace("{0}", "64x64");
						imagewidth = Func.dip2px(context, 64);
						holder.image.getLayoutParams().width = imagewidth;
						imageheight = Func.dip2px(context, 64);
						holder.image.getLayoutParams().height = imageheight;
						break;
					case 4:
						url = url.replace("{0}", "64x64");
						imagewidth = screenWidth;
						holder.image.getLayoutParams().width = imagewidth;
						imageheight = screenWidth;
						holder.image.getLayoutParams().height = imageheight;				
					}
					imageDownloader.download(context, url, holder.image, 0, 0, null, 2);
				}else {
					int imagewidth = 0, imageheight = 0;
					switch(this.iconSize) {
					case 1:
						imagewidth = Func.dip2px(context, 32);
						holder.image.getLayoutParams().width = imagewidth;
						imageheight = Func.dip2px(context, 32);
						holder.image.getLayoutParams().height = imageheight;
						imageDownloader.download(context, Utility.GetImageShowURL(context, item.IMG, imagewidth, imageheight), holder.image, graybmp, 0, 0, null, 0);
						break;
					case 2:
						imagewidth = Func.dip2px(context, 48);
						holder.image.getLayoutParams().width = imagewidth;
						imageheight = Func.dip2px(context, 48);
						holder.image.getLayoutParams().height = imageheight;
						imageDownloader.download(context, Utility.GetImageShowURL(context, item.IMG, imagewidth, imageheight), holder.image, graybmp, 0, 0, null, 0);
						break;
					case 3:
						imagewidth = Func.dip2px(context, 64);
						holder.image.getLayoutParams().width = imagewidth;
						imageheight = Func.dip2px(context, 64);
						holder.image.getLayoutParams().height = imageheight;
						imageDownloader.download(context, Utility.GetImageShowURL(context, item.IMG, imagewidth, imageheight), holder.image, graybmp, 0, 0, null, 0);
						break;
					case 0:
						// Horizontal grid cells share one height, the tallest item scaled to the
						// cell width, so rows line up. With 720 / 4 = 180-pixel cells and items of
						// aspect 1 and 0.5, every cell is 180 high. The 90-pixel-tall image is
						// pinned to the top with FIT_START.
						if(isHorizontal) {
							imagewidth = screenWidth / moduleStyle.Column;
							imageheight = getItemHeight(imagewidth);
							holder.image.getLayoutParams().width = imagewidth;
							holder.image.getLayoutParams().height = imageheight;
							if(imagewidth * item.H / item.W < imageheight) {
								holder.image.setScaleType(ImageView.ScaleType.FIT_START);
							}
						}
						// The view size above is for layout only. The request width is
						// recalculated from the item's W.
						imagewidth = Func.px2modulePx(screenWidth, item.W, true);
						imageDownloader.download(context, Utility.GetImageShowURL(context, item.IMG, imagewidth, 0), holder.image, graybmp, imagewidth, 0, null, 0);
						break;
					case 4:
						// Full-width vertical rows keep the item's aspect ratio. A 400×300 item on
						// a 720-pixel screen becomes 720 × 540. Horizontal cells with IconSize 4
						// get no download in this branch.
						if(!isHorizontal) {
							imagewidth = screenWidth * 1;
							imageheight = screenWidth * 1 * item.H / item.W;
							holder.image.getLayoutParams().width =  imagewidth;
							holder.image.getLayoutParams().height = imageheight;
							holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
							imageDownloader.download(context, Utility.GetImageShowURL(context, item.IMG, imagewidth, imageheight), holder.image, graybmp, 0, 0, null, 0);
						}
						break;
					}
				}
			}
			
			// A title appears only when the style does not hide text and the title is non-empty.
			// Its colour is the adapter's current textColor.
			if(!HideTextType && !item.Title.equals("")) {
				holder.text.setVisibility(View.VISIBLE);
				holder.text.setText(item.Title);
				holder.text.setTextColor(textColor);
			}else {
				holder.text.setVisibility(View.GONE);
			}
			
			convertView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motion) 
				{
					if(motion.getAction() == MotionEvent.ACTION_DOWN) {
						view.setBackgroundColor(view.getResources().getColor(R.color.navitempressColor));
					}else if(motion.getAction() != MotionEvent.ACTION_MOVE) {
						// Grid cells always return to navitemunpressColor on release. List rows
						// redo their style-based background, including the alternating colours for
						// types 8 and 9.
						if(isHorizontal) {
							view.setBackgroundColor(view.getResources().getColor(R.color.navitemunpressColor));
						} else {
							if(moduleStyle.BgColorType != 0)
								view.setBackgroundColor(view.getResources().getColor(R.color.navitemunpressColor));
							setBGColor(view, moduleStyle.BgColorType);
							if(moduleStyle.BgColorType > 7) {
								if(moduleStyle.BgColorType == 8) {
									if(position % 2 == 0) {
										view.setBackgroundColor(colorSchema.LightBG);
									} else {
										view.setBackgroundColor(colorSchema.LightBG2);
									}
								} else if(moduleStyle.BgColorType == 9) {
									if(position % 2 == 0) {
										view.setBackgroundColor(colorSchema.DarkBG);
									} else {
										view.setBackgroundColor(colorSchema.DarkBG2);
									}
								}
							}
						}
					}
					return false;
				}
			});
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v)
				{
					if(item.ActionItems != null && item.ActionItems.size() > 0) {
						Model.ActionItem actionItem = item.ActionItems.get(0);
						for (int i = 0; i < item.ActionItems.size(); i++) {
							if(item.ActionItems.get(i).DefaultAction) {
								actionItem = item.ActionItems.get(i);
								break;
							}
						}
						if(item.ActionItems.size() > 1) {
							Intent intent = new Intent(context, ContentActivityGroup.class);
							intent.putExtra("mitem", item);
							context.startActivity(intent);
						} else if(item.ActionItems.size() == 1 && actionItem != null){
							ActionHandle.GetOpenIntent(context, actionItem);
						}
					}
				}
			});
			
			return convertView;   
		}   
	}
	
	// Applies the background for the given type and returns the text color that suits it
	private int setBGColor(View view, int type) {
		// Types 4, 6 and 9 have dark backgrounds and return LightBG as the text colour; every
		// other type returns DarkBG. Types 0, 8 and 9, and any type with no case such as 1, leave
		// the view's background untouched. The caller paints the alternating rows for 8 and 9.
		int textColor = colorSchema.DarkBG;
		switch(type) {
		case 0:
			break;
		case 2:
			view.setBackgroundColor(Color.WHITE);
			break;
		case 3:
			view.setBackgroundColor(colorSchema.LightBG);
			break;
		case 4:
			view.setBackgroundColor(colorSchema.DarkBG);
			textColor = colorSchema.LightBG;
			break;
		case 5:
			// Types 5 to 7 paint top-to-bottom two-colour gradients: light schema colours for 5,
			// dark for 6, and white to gray for 7.
			view.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{ colorSchema.LightBG,colorSchema.LightBG2}));
			break;
		case 6:
			view.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{ colorSchema.DarkBG,colorSchema.DarkBG2}));
			textColor = colorSchema.LightBG;
			break;
		case 7:
			view.setBackgroundDrawable(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{ Color.WHITE,Color.GRAY}));
			break;
		case 8:
			break;
		case 9:
			textColor = colorSchema.LightBG;
			break;
		}
		return textColor;
	}
}
