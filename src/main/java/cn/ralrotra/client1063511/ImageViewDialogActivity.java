/*
 * Shows a full-screen preview of the image named by the "SourceID" extra, fetched at no more than
 * two thirds of the screen size, with a grayscale copy of the app icon shown until the download
 * completes. The enter button opens ImageViewerActivity for the same image and closes this
 * preview, and any touch the activity receives also closes it. Analytics calls follow the
 * lifecycle according to the AnalyticsType resource.
 */
package cn.ralrotra.client1063511;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import cn.ralrotra.client1063511.api.Func;
import cn.ralrotra.client1063511.api.ImageDownloaderTask;
import cn.ralrotra.client1063511.api.Utility;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.nd.analytics.NdAnalytics;

public class ImageViewDialogActivity extends Activity{

	
	private ImageView image_dialog;
	private ImageButton enter;
	private String url;
	private ImageDownloaderTask imageDownloader;	
	private int limitwidth , limitheight;
	private Bitmap graybmp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/**new Android SDK*******/
		if (getString(R.string.AnalyticsType).equals("2")) {
			MobileProbe.onCreate(ImageViewDialogActivity.this);
		}
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.imageview_dialog);
		imageDownloader = new ImageDownloaderTask(ImageViewDialogActivity.this);
		// Grayscale app icon used as the placeholder image while the download runs.
		graybmp = Func.toGrayscale(Func.drawableToBitmap(getResources().getDrawable(R.drawable.icon)));
		url = getIntent().getStringExtra("SourceID");
		image_dialog = (ImageView)findViewById(R.id.image_dialog);
		enter = (ImageButton)findViewById(R.id.enter);
		// Caps the requested size at two thirds of the display, for example 720x1280 gives 480x853
		// after integer division.
		limitwidth = getWindowManager().getDefaultDisplay().getWidth()*2/3;
		limitheight = getWindowManager().getDefaultDisplay().getHeight()*2/3;
		String imagepath = Utility.GetImageShowURL(
				ImageViewDialogActivity.this, url, limitwidth, limitheight);
		imageDownloader.download(ImageViewDialogActivity.this,imagepath, image_dialog,graybmp,0,0,null,0);
		enter.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ImageViewDialogActivity.this,ImageViewerActivity.class);
				intent.putExtra("SourceID",url);
				startActivity(intent);
				// Finishing here means back from the viewer returns past this preview.
				finish();
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		/**NDAnalysis*******/
		if (getString(R.string.AnalyticsType).equals("1")) {
			NdAnalytics.onStartSession(this);
		} else if (getString(R.string.AnalyticsType).equals("2")) {
			MobileProbe.onResume(ImageViewDialogActivity.this);
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		if (getString(R.string.AnalyticsType).equals("1")) {
			NdAnalytics.onStopSession(this);
		} else if (getString(R.string.AnalyticsType).equals("2")) {
			MobileProbe.onPause(ImageViewDialogActivity.this);
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch the activity receives, meaning one not consumed by a child view such as the
		// enter button, closes the preview.
		finish();
		return super.onTouchEvent(event);
	}

}
