package cn.ralrotra.client1063511.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import cn.ralrotra.client1063511.api.Model;

/**
 * A module picture with the module's frame drawn over it. A jigsaw slot is framed around its whole
 * padded box; a single picture is framed around the picture as drawn.
 */
public class FrameImageView extends ImageView {
	private GradientDrawable mFrame;
	private boolean mSlot;

	public FrameImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initFrame(Model.ModuleStyle style, Model.ColorSchema cs, boolean jigsawSlot) {
		mFrame = frame(getContext(), style, cs, false, Color.TRANSPARENT);
		mSlot = jigsawSlot;
		invalidate();
	}

	/**
	 * The frame a module style asks for. BorderType 0 or 1, or HideBorderType, draws no line;
	 * BorderType n above 1 draws a line n-1 dp wide. The line colour is the schema's LightBorder
	 * for BorderColorType 1, its DarkBorder for 2, otherwise the style's BorderColor (SBorderColor
	 * when hot), falling back to DarkBorder and then grey when that is unset. BorderRadiusType n
	 * rounds the corners by 4n dp. fill is the colour inside the frame.
	 */
	static GradientDrawable frame(Context context, Model.ModuleStyle style, Model.ColorSchema cs, boolean hot, int fill) {
		float dp = context.getResources().getDisplayMetrics().density;
		GradientDrawable d = new GradientDrawable();
		d.setColor(fill);
		d.setCornerRadius(style.BorderRadiusType * 4 * dp);
		if (!style.HideBorderType && style.BorderType > 1) {
			int color = hot ? style.SBorderColor : style.BorderColor;
			if (style.BorderColorType == 1) {
				color = cs.LightBorder;
			} else if (style.BorderColorType == 2 || color == 0) {
				color = cs.DarkBorder;
			}
			if (color == 0) color = Color.GRAY;
			d.setStroke(Math.max(1, (int) ((style.BorderType - 1) * dp)), color);
		}
		return d;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mFrame == null) return;
		if (mSlot || getDrawable() == null) {
			mFrame.setBounds(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		} else {
			RectF r = new RectF(getDrawable().getBounds());
			getImageMatrix().mapRect(r);
			r.offset(getPaddingLeft(), getPaddingTop());
			mFrame.setBounds((int) r.left, (int) r.top, (int) r.right, (int) r.bottom);
		}
		mFrame.draw(canvas);
	}
}
