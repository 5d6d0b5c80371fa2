/*
 * Starts the servers and launches main with an explicit launcher intent, then waits until the
 * splash is no longer visible. It prints the text of every visible TextView in the window and in
 * any dialog still showing, and writes a screenshot to target/launch.png.
 */
package cn.ralrotra.client1063511;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The phone's launcher here: starts the servers' stand-ins, then main as a launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() throws Exception {
		Harness.startServers();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("cn.ralrotra.client1063511", "cn.ralrotra.client1063511.main");
		main m = Robolectric.buildActivity(main.class, intent).setup().get();
		Harness.waitFor(() -> m.findViewById(R.id.splash).getVisibility() != View.VISIBLE);
		View root = m.getWindow().getDecorView();
		print(root);
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing())
			print(d.getWindow().getDecorView());
		// The decor view must be laid out by now, because createBitmap rejects a zero width or
		// height.
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		// FileOutputStream fails if the target directory does not exist.
		try (FileOutputStream f = new FileOutputStream("target/launch.png")) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, f);
		}
		System.out.println("screenshot: target/launch.png");
	}

	private static void print(View v) {
		// A hidden view skips its whole subtree, so text inside a gone container is never printed.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
