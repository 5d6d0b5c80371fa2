package cn.ralrotra.client1063511.component;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A grid cell of a square picture imageWidth wide with a one-line title and a two-line comment
 * below it; frame is passed on to the picture (see MyGridImageView).
 */
public class MyGridImageTextItem extends LinearLayout {
	public ImageView mImage;
	public TextView mText;
	public TextView mComment;

	public MyGridImageTextItem(Context context, int imageWidth, boolean frame) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		// Padding is 5 px, not dp, so the gap does not grow with screen density.
		setPadding(0, 5, 0, 5);
		mImage = new MyGridImageView(context, frame);
		// Square picture, imageWidth px on each side.
		addView(mImage, new LayoutParams(imageWidth, imageWidth));
		mText = new TextView(context);
		mText.setSingleLine(true);
		mText.setEllipsize(TextUtils.TruncateAt.END);
		mText.setTextSize(14);
		// Title and comment are exactly as wide as the picture, so long text ellipsizes at its
		// edge instead of widening the cell.
		addView(mText, new LayoutParams(imageWidth, LayoutParams.WRAP_CONTENT));
		mComment = new TextView(context);
		mComment.setMaxLines(2);
		mComment.setEllipsize(TextUtils.TruncateAt.END);
		mComment.setTextSize(12);
		mComment.setTextColor(Color.GRAY);
		addView(mComment, new LayoutParams(imageWidth, LayoutParams.WRAP_CONTENT));
	}
}
