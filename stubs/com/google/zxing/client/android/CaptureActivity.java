package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;

/**
 * Stand-in for the barcode scanner app's CaptureActivity. There is no camera here: it decodes the picture
 * handed to it as the intent's data (a file: or content: URI of an image) with zxing core, shows the text
 * and returns it as the scanner's result (extra SCAN_RESULT). Without a picture it says so.
 */
public class CaptureActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		setContentView(text);
		Uri picture = getIntent().getData();
		if (picture == null) {
			text.setText("No picture to scan");
			return;
		}
		try {
			InputStream in = getContentResolver().openInputStream(picture);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			int[] pixels = new int[width * height];
			bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			Result result = new MultiFormatReader().decode(
					new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
			text.setText(result.getText());
			// Only SCAN_RESULT is set here; the scanner app also returns the format as
			// SCAN_RESULT_FORMAT.
			setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", result.getText()));
		} catch (Exception e) {
			e.printStackTrace();
			text.setText("No barcode found in " + picture);
		}
	}
}
