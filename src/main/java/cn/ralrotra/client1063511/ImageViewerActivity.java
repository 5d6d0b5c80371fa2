/*
 * Shows one image, given by the launching intent's "SourceID" extra, in a WebView by wrapping an
 * img tag that points at an image service URL in a small generated HTML page. A five-cell bottom
 * bar grid offers back, save and home, and hides its middle browser-back and browser-forward cells
 * once all five are attached. The save cell starts LoadImage, an AsyncTask that downloads the same
 * service URL into a file under external storage named by the MD5 hex of the image reference, then
 * toasts the saved path. The AnalyticsType string resource decides which analytics library gets
 * session calls in onResume and onPause.
 */
package cn.ralrotra.client1063511;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.ralrotra.client1063511.api.Func;
import cn.ralrotra.client1063511.api.LogPrint;
import cn.ralrotra.client1063511.api.URLParam;
import cn.ralrotra.client1063511.api.WebIF;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.nd.analytics.NdAnalytics;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 图片预览器
 */
public class ImageViewerActivity extends Activity {

    /**
     * Renders the HTML page built by getHtml; its client callbacks drive the progress bar and hide
     * the header.
     */
    private WebView webimgcontent;
    private LinearLayout layout1;
    /**
     * Image reference from the "SourceID" extra; it feeds both the display URL in getHtml and the
     * download URL and file name in LoadImage.
     */
    private String imgUrl;
    private float scaleWidth = 1f;
    private float scaleHeight = 1f;
    private Handler mHandler = new Handler();

    private int id = 0;

    private Bitmap bitmapOrg;
    private int displayWidth;
    private int displayHeight;

    GridView gridview;
    /**
     * One map per bottom bar cell, keyed "ItemImage" and "ItemText" to match the adapter's key
     * array; list order is the position order that onItemClick relies on.
     */
    ArrayList<HashMap<String, Object>> btnImageItem = new ArrayList<HashMap<String, Object>>();

    Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String key = getString(R.string.AnalyticsType);
        if (key.equals("2"))
        	MyApplication.mApp.addActivity(this);
    	MyApplication.mApp.addActivity(this);
        setContentView(R.layout.imageview);
        setTitle(R.string.showpic);

        Bundle myBundle = this.getIntent().getExtras();
        // The activity must be started with extras; getExtras returns null otherwise and this line
        // would throw.
        imgUrl = myBundle.getString("SourceID");

        webimgcontent = (WebView) findViewById(R.id.webimagecontent);

        //底部的状态栏
        gridview = (GridView) findViewById(R.id.BottomBar);
        // Five columns so all five cells sit on one row.
        gridview.setNumColumns(5);
        gridview.setColumnWidth(40);
        
        // Cells are added in the order back, browser-back, save, browser-forward, home, giving
        // positions 0 to 4.
        btnImageItem.clear();
        HashMap<String, Object> mhashMap = new HashMap<String, Object>();
        btnImageItem.add(mhashMap);
        mhashMap.put("ItemImage", ((BitmapDrawable) getResources().getDrawable(R.drawable.button_icon_back)).getBitmap());
        mhashMap.put("ItemText", "");

        HashMap<String, Object> mhashMap1 = new HashMap<String, Object>();
        btnImageItem.add(mhashMap1);
        mhashMap1.put("ItemImage", ((BitmapDrawable) getResources().getDrawable(R.drawable.button_icon_browserback)).getBitmap());
        mhashMap1.put("ItemText", "");

        HashMap<String, Object> mhashMap2 = new HashMap<String, Object>();
        btnImageItem.add(mhashMap2);
        mhashMap2.put("ItemImage", ((BitmapDrawable) getResources().getDrawable(R.drawable.button_icon_save)).getBitmap());
        mhashMap2.put("ItemText", "");

        HashMap<String, Object> mhashMap3 = new HashMap<String, Object>();
        btnImageItem.add(mhashMap3);
        mhashMap3.put("ItemImage", ((BitmapDrawable) getResources().getDrawable(R.drawable.button_icon_browserforward)).getBitmap());
        mhashMap3.put("ItemText", "");

        HashMap<String, Object> mhashMap4 = new HashMap<String, Object>();
        btnImageItem.add(mhashMap4);
        mhashMap4.put("ItemImage", ((BitmapDrawable) getResources().getDrawable(R.drawable.button_icon_home)).getBitmap());
        mhashMap4.put("ItemText", "");
        

        // Binds each map's bitmap and text to the ImageView and TextView ids in
        // bottom_griditem_img.
        SimpleAdapter saImageItems = new SimpleAdapter(this,
                btnImageItem, // 数据源
                R.layout.bottom_griditem_img, //xml中的ImageView需要和HashMap中的ItemImage相对应
                new String[]{"ItemImage", "ItemText"}, new int[]{R.id.ItemImage, R.id.ItemText});
        gridview.setAdapter(saImageItems);
        //五个按钮都加入后隐藏后退和前进按钮
		gridview.setOnHierarchyChangeListener(new android.view.ViewGroup.OnHierarchyChangeListener() {
			
			@Override
			public void onChildViewRemoved(View parent, View child) {
			}
			
			@Override
			public void onChildViewAdded(View parent, View child) {
				// The callback fires as each cell view is attached; indices 1 and 3 exist for
				// certain only once the count reaches 5.
				if (gridview.getChildCount() == 5) {
					gridview.getChildAt(1).setVisibility(View.GONE);
					gridview.getChildAt(3).setVisibility(View.GONE);
				}				
			}
		});
        
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	
            	// Positions follow the insertion order of btnImageItem; 1 and 3 do nothing because
            	// those cells are hidden.
            	if (position == 0) {
                    //返回
            		finish();
                }else if (position == 1) {
                    //后退按钮已隐藏，不做处理
                }else if (position == 2) {
                    //保存图片
                	LoadImage loadImage = new LoadImage(ImageViewerActivity.this, imgUrl);
            		// The download runs off the UI thread; the LoadImage constructor has already
            		// checked storage and shown a toast on this thread.
            		loadImage.execute();
                }else if (position == 3) {
                    //前进按钮已隐藏，不做处理
                }else if (position == 4) {
                    //回到首页
                	Intent intent = new Intent(ImageViewerActivity.this, main.class);
                	// CLEAR_TOP with SINGLE_TOP returns to an existing main instance in the task,
                	// finishing the activities above it and handing it this intent instead of
                	// creating a new one.
                	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);                	
					startActivity(intent);
                }
            }
        });
        
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        displayWidth = dm.widthPixels;
        displayHeight = dm.heightPixels - 100;
	
		final Activity activity = this;
        webimgcontent.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // WebChromeClient reports 0 to 100 while Activity.setProgress expects 0 to 10000;
                // for example 50 becomes 5000.
                activity.setProgress(progress * 100);
            }
        });
        webimgcontent.setWebViewClient(new WebViewClient() {
		    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		        Toast.makeText(ImageViewerActivity.this, getString(R.string.wrong) + ": " + description,
		                Toast.LENGTH_LONG).show();
		    }
		    public void onPageFinished(WebView view, String url){      	
		    	// Hides the header view once the page has loaded.
		    	findViewById(R.id.listHeader).setVisibility(View.GONE);
		    }
		});
		
		webimgcontent.getSettings().setLoadsImagesAutomatically(true);
		webimgcontent.getSettings().setJavaScriptEnabled(true);
		webimgcontent.getSettings().setBuiltInZoomControls(true);

		// The page is local generated HTML with an empty base URL, so the image src inside it must
		// be an absolute URL.
		webimgcontent.loadDataWithBaseURL("", getHtml(imgUrl) , "text/html",
		    "utf-8", "");
    }

	protected void onResume() {
		super.onResume();
		// The same resource value picks the library in onPause, which keeps the start and stop
		// calls paired.
		String key = getString(R.string.AnalyticsType);
		if (key.equals("1"))
			NdAnalytics.onStartSession(this);
		else if (key.equals("2"))
			MobileProbe.onResume(this);
	}
	
	protected void onPause() {
		super.onPause();
		String key =getString(R.string.AnalyticsType);
		if (key.equals("1"))
			NdAnalytics.onStopSession(this);
		else if (key.equals("2"))
			MobileProbe.onPause(this);
	}

	private String getHtml(String text) {
	    String mySize = "medium";
		// The saved size is a style resource ID, with TextAppearance_Small as default; each maps
		// to a CSS size one step larger, for example Medium becomes "large", and unknown IDs
		// become "medium".
		int txtSize = getSharedPreferences("htmlshow", MODE_PRIVATE).getInt("txtSize", android.R.style.TextAppearance_Small);
        switch (txtSize){
        case android.R.style.TextAppearance_Large:
        	mySize = "x-large";
        	break;
        case android.R.style.TextAppearance_Medium:
        	mySize = "large";
        	break;
        case android.R.style.TextAppearance_Small:
        	mySize = "medium";
        	break;
        default:
        	mySize = "medium";
        }
        // The reference is appended as the U parameter as given, then whatever URLParam.Param
        // adds; LoadImage builds the same URL, so the saved file is the image being shown.
        String src = "http://apiimg.imgservice.example/utility/ImageShow.ashx?ShowOrg=1&U="+text + URLParam.Param(this);
        LogPrint.println(src);
	   // htmlEncode escapes the ampersands and quotes in the URL so it stays inside the src
	   // attribute.
	   return "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" "+
	    "/></head><body style=\"font-size:"+mySize+"\"><img src=\""+TextUtils.htmlEncode(src)+"\" /></body></html>";
	}
	
  private void small() {
	  webimgcontent.zoomOut();
	}
  private void big() {
	  webimgcontent.zoomIn();
	}

  
  	//在后台下载图片并保存到SD卡
	public static class LoadImage extends AsyncTask<Object, Object, Object> {
		/**
		 * Target path; stays null when external storage is not mounted.
		 */
		private String filename;
		private Context context;
		/**
		 * Becomes true only after DownloadImageToFile returns without throwing; onPostExecute
		 * reads this field.
		 */
		private boolean success = false;
		private String newfilename;
		private String imgUrl;
		
		/**
		 * Runs on the calling UI thread, which is why it can show toasts and create the folder
		 * before execute.
		 */
		public LoadImage(Context context,String imgUrl) {
			this.context = context;
			this.imgUrl = imgUrl;
			
			String SDCardStatus = Environment.getExternalStorageState(); 
	        if(SDCardStatus.equals(Environment.MEDIA_MOUNTED)) {
	        	new File(Environment.getExternalStorageDirectory(), "Downlaods/").mkdirs();
	        	// Naming by the MD5 hex of imgUrl means saving the same image twice targets the
	        	// same file.
	        	filename = Environment.getExternalStorageDirectory() + "/Downlaods/" + Func.EncodeMD5Hex(imgUrl);
	        	Toast.makeText(context, context.getString(R.string.ready2save), Toast.LENGTH_LONG).show();
	        } else{
	        	Toast.makeText(context, context.getString(R.string.errorstring8), Toast.LENGTH_LONG).show();
	        }
		}
	
		@Override
		protected Object doInBackground(Object... params) {
			try {
				// Runs on the worker thread; any exception is printed and leaves success false.
				newfilename = WebIF.DownloadImageToFile(context,"http://apiimg.imgservice.example/utility/ImageShow.ashx?ShowOrg=1&U="+imgUrl + URLParam.Param(context), filename);
				success = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return success;
		}

		/**
		 * Runs on the UI thread after doInBackground and reads the field rather than result; a
		 * failure shows no toast.
		 */
		protected void onPostExecute(Object result) {
			if (success){
				Toast.makeText(context, context.getString(R.string.messagestring3) + "：" + newfilename, Toast.LENGTH_LONG).show();	
			}
			super.onPostExecute(result);
		}
	}
	
}
