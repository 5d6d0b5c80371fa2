package cn.ralrotra.client1063511.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A list that does not scroll but takes the height of all its rows, for use inside a ScrollView.
 */
public class MyListView extends ListView {
	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The same unbounded AT_MOST height as MyGridView, so every row is measured and added up.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

	/** A row that changed height after the list measured itself (a picture arrived) asks for a new measure. */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// With no children, last is null and no new measure is asked for.
		View last = getChildAt(getChildCount() - 1);
		// Measure again while rows are still missing or the last row no longer ends at the bottom
		// padding; posted so the new pass starts after this layout ends.
		if (last != null && (getChildCount() < getCount() || last.getBottom() + getPaddingBottom() != getHeight())) {
			post(new Runnable() {
				public void run() {
					requestLayout();
				}
			});
		}
	}
}
