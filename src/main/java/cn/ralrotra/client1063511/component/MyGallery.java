package cn.ralrotra.client1063511.component;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The module carousel. movePre and moveNext step one item back or forward and may be called from
 * any thread (the auto-scroll threads call them): the step is handed to the UI thread, so the
 * selected position changes shortly after the call returns. The step is a setSelection rather than
 * the key press's fling, which lays the next item out at once.
 */
public class MyGallery extends Gallery {
	/**
	 * The Handler takes the looper of the thread that builds the view, which is the UI thread, so
	 * every posted step runs there.
	 */
	private Handler mHandler = new Handler();

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void movePre() {
		mHandler.post(new Runnable() {
			public void run() {
				// The bound is checked when the step runs, not when it is posted, so steps queued
				// back to back each see the last one's result and stop at the first item.
				if (getSelectedItemPosition() > 0)
					setSelection(getSelectedItemPosition() - 1, true);
			}
		});
	}

	public void moveNext() {
		mHandler.post(new Runnable() {
			public void run() {
				// With an empty adapter both sides are -1 and nothing moves.
				if (getSelectedItemPosition() < getCount() - 1)
					setSelection(getSelectedItemPosition() + 1, true);
			}
		});
	}
}
