/*
 * Reads the MapListItem from the intent, fills the title and three labelled lines through setLine,
 * wires the telephone line to the dialer and downloads the picture into the image view. setLine
 * hides any line whose value is empty, so the card shows only the fields the item has. The picture
 * is hidden too when its name is empty, otherwise it is fetched with the app icon as placeholder.
 */
package cn.ralrotra.client1063511;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ralrotra.client1063511.api.Func;
import cn.ralrotra.client1063511.api.ImageDownloaderTask;
import cn.ralrotra.client1063511.api.Model;
import cn.ralrotra.client1063511.api.Utility;

import com.cnzz.mobile.android.sdk.MobileProbe;
import com.nd.analytics.NdAnalytics;

/**
 * 地图名片: the card of one place, opened by CListMapActivity with the extra "mapitem"
 * (Model.MapListItem). Empty fields are hidden; a tap on the telephone line opens the dialer.
 */
public class MapCardActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getString(R.string.AnalyticsType).equals("2"))
			MobileProbe.onCreate(this);
		MyApplication.mApp.addActivity(this);
		setContentView(R.layout.mapcard);
		// Final so the dialer listener below can read the telephone number.
		final Model.MapListItem map = (Model.MapListItem)getIntent().getSerializableExtra("mapitem");
		setTitle(map.Title);
		((TextView)findViewById(R.id.cardtitle)).setText(map.Title);
		setLine(R.id.cardaddress, R.string.address, map.Address);
		setLine(R.id.cardvehicle, R.string.vehicle, map.Vehicle);
		setLine(R.id.cardtel, R.string.telephone, map.Telephone);
		// Set even when the telephone line is hidden; a GONE view gets no taps, so an empty number
		// never reaches the dialer.
		findViewById(R.id.cardtel).setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// ACTION_DIAL only fills in the dialer; the user still places the call.
				startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+map.Telephone)));
			}
		});
		ImageView cardpic = (ImageView)findViewById(R.id.cardpic);
		if(map.Picture.equals(""))
			cardpic.setVisibility(View.GONE);
		else{
			// The same w is passed as both width and height, so a square image sized from 300 is
			// asked for.
			int w = Func.dip2px(this, 300);
			new ImageDownloaderTask(this).download(this, Utility.GetImageShowURL(this, map.Picture, w, w), cardpic, R.drawable.icon, 0, 0, null, 0);
		}
	}
	/**
	 * Shows label, a full-width colon and value, e.g. the address label then "：" then the address;
	 * an empty value hides the line instead. value must not be null, as equals is called on it.
	 */
	private void setLine(int id, int label, String value){
		TextView line = (TextView)findViewById(id);
		if(value.equals(""))
			line.setVisibility(View.GONE);
		else
			line.setText(getString(label)+"："+value);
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
