/*
 * Holds the items between shows. Each show builds a fresh list of rows and a new PopupWindow from
 * the current items, so an item added after show appears only at the next show. A row's listener
 * closes that window and passes the row's index, the same index getActionItem takes. Position and
 * size come from measuring the content without limits, then cutting it to fit the side of the
 * anchor that is chosen.
 */
package cn.ralrotra.client1063511.component.quickaction;

import java.util.ArrayList;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import cn.ralrotra.client1063511.api.Func;
import cn.ralrotra.client1063511.api.ImageDownloaderTask;

/**
 * A pop-up menu shown beside the bar button it is anchored to: one row (icon and title) per item in
 * the order added, above the anchor when there is room, otherwise below it. A tap closes the menu
 * and reports the item's insertion index. ItemCount is the number of items since the last clear.
 */
public class QuickAction {
	/**
	 * Mirrors mItems.size(); addActionItem and clearActionItem keep it in step.
	 */
	public int ItemCount = 0;
	private Context mContext;
	private ArrayList<QuickActionItem> mItems = new ArrayList<QuickActionItem>();
	private OnActionItemClickListener mListener;
	private ImageDownloaderTask mDownloader;
	private PopupWindow mWindow;

	public interface OnActionItemClickListener {
		void onItemClick(int pos);
	}

	public QuickAction(Context context) {
		mContext = context;
		mDownloader = new ImageDownloaderTask(context);
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		mListener = listener;
	}

	public void addActionItem(QuickActionItem item) {
		mItems.add(item);
		ItemCount = mItems.size();
	}

	public void clearActionItem() {
		mItems.clear();
		ItemCount = 0;
	}

	/**
	 * Takes the index that onItemClick reports; an index out of range throws
	 * IndexOutOfBoundsException from ArrayList.
	 */
	public QuickActionItem getActionItem(int pos) {
		return mItems.get(pos);
	}

	public void show(View anchor) {
		float dp = mContext.getResources().getDisplayMetrics().density;
		LinearLayout list = new LinearLayout(mContext);
		list.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < mItems.size(); i++) {
			// Copied into a final so that each row's listener reports its own index.
			final int pos = i;
			QuickActionItem item = mItems.get(i);
			LinearLayout row = new LinearLayout(mContext);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding((int) (10 * dp), (int) (6 * dp), (int) (16 * dp), (int) (6 * dp));
			StateListDrawable bg = new StateListDrawable();
			bg.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(0xFFE07000));
			bg.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
			row.setBackgroundDrawable(bg);
			ImageView icon = new ImageView(mContext);
			icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
			icon.setImageDrawable(item.getIcon());
			// The item's own icon shows at once and, turned into a bitmap, goes with the download
			// request; nothing is fetched for a null or empty URL.
			if (item.getIconURL() != null && !item.getIconURL().equals("")) {
				mDownloader.download(mContext, item.getIconURL(), icon, Func.drawableToBitmap(item.getIcon()), 0, 0, null, 0);
			}
			row.addView(icon, new LinearLayout.LayoutParams((int) (32 * dp), (int) (32 * dp)));
			TextView title = new TextView(mContext);
			title.setText(item.getTitle());
			title.setTextColor(Color.WHITE);
			title.setTextSize(16);
			title.setPadding((int) (10 * dp), 0, 0, 0);
			row.addView(title);
			row.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mWindow.dismiss();
					if (mListener != null) mListener.onItemClick(pos);
				}
			});
			list.addView(row, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		}
		ScrollView content = new ScrollView(mContext);
		GradientDrawable frame = new GradientDrawable();
		frame.setColor(0xF0333333);
		frame.setStroke(1, Color.GRAY);
		frame.setCornerRadius(6 * dp);
		content.setBackgroundDrawable(frame);
		content.addView(list);
		// Measuring without limits gives the menu's natural size: the widest row by the sum of the
		// row heights.
		content.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int w = content.getMeasuredWidth();
		int h = content.getMeasuredHeight();
		int screenH = mContext.getResources().getDisplayMetrics().heightPixels;
		int[] loc = new int[2];
		anchor.getLocationOnScreen(loc);
		// Lines the menu's right edge up with the anchor's, clamped at the screen's left edge. An
		// anchor at x 400 that is 80 wide, with a 200 px menu, gives x 280.
		int x = Math.max(0, loc[0] + anchor.getWidth() - w);
		int y;
		// Opens above when the space above is at least the space below; the height is cut to that
		// space and the ScrollView scrolls the rest. On an 800 px screen, an anchor at top 700 and
		// 60 high has 700 ≥ 40 above it, so a 300 px menu sits at y 400.
		if (loc[1] >= screenH - loc[1] - anchor.getHeight()) {
			h = Math.min(h, loc[1]);
			y = loc[1] - h;
		} else {
			y = loc[1] + anchor.getHeight();
			h = Math.min(h, screenH - y);
		}
		// Focusable, so the window takes key events while it is shown.
		mWindow = new PopupWindow(content, w, h, true);
		// A background lets a touch outside the menu or the back key close it.
		mWindow.setBackgroundDrawable(new BitmapDrawable());
		mWindow.setOutsideTouchable(true);
		mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
	}
}
