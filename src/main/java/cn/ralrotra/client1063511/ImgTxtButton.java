/*
 * A horizontal LinearLayout that acts as a clickable button made of an icon ImageView followed by
 * a TextView, drawn on the mybutton background. Both constructors build the same two children and
 * listeners. The XML one also passes attrs to the children and centres the image, while the code
 * one pads the text. While the button is focused or pressed, the text turns btncolor_press, and it
 * goes back to btncolor otherwise. setText and setImgByResource forward to the two children.
 */
package cn.ralrotra.client1063511;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ImgTxtButton extends LinearLayout {
	private ImageView mImage;
	private TextView mText;

	/**
	 * Inflation constructor; attrs is passed on to both child views, so attributes written for the
	 * button also reach the image and the text.
	 */
	public ImgTxtButton(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		this.setPadding(5, 0, 5, 0);
		// setMinimumHeight takes pixels, so 35 is not scaled for screen density.
		this.setMinimumHeight(35);

		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setGravity(Gravity.CENTER_VERTICAL);
		this.setEnabled(true);
		this.setClickable(true);
		this.setFocusable(true);
		this.setBackgroundResource(R.drawable.mybutton);
		
		this.setOrientation(LinearLayout.HORIZONTAL);
		mImage = new ImageView(context, attrs);
		mImage.setScaleType(ImageView.ScaleType.CENTER);
		mImage.setPadding(0, 0, 0, 0);
		mText = new TextView(context, attrs);
		mText.setTextColor(getResources().getColor(R.color.btncolor));
		mText.setPadding(0, 0, 0, 0);
		// The tag lets both listeners find the TextView from the view they receive, so they do not
		// need the outer instance.
		mText.setTag("mText");
		this.addView(mImage, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		this.addView(mText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		this.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				// Focus gained shows the pressed colour, and focus lost restores the normal
				// colour.
				if (hasFocus) {
					((TextView)v.findViewWithTag("mText")).setTextColor(v.getResources().getColor(R.color.btncolor_press));
				} else { 
					((TextView)v.findViewWithTag("mText")).setTextColor(v.getResources().getColor(R.color.btncolor));
				}
			}
		});
		
		this.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// DOWN sets the pressed colour, and UP or CANCEL restores it; MOVE events leave
				// the colour unchanged.
				if (event.getAction() == MotionEvent.ACTION_DOWN ){
					((TextView)v.findViewWithTag("mText")).setTextColor(v.getResources().getColor(R.color.btncolor_press));
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) { 
					((TextView)v.findViewWithTag("mText")).setTextColor(v.getResources().getColor(R.color.btncolor));
				}
				// Returning false leaves the event unconsumed, so normal click handling and the
				// background's pressed state still run.
				return false;
			}
		});	
			
	}

	/**
	 * Code-only constructor; unlike the XML one it sets no scale type on the image and pads the
	 * text 5, 2, 5, 2.
	 */
	public ImgTxtButton(Context context) {
		super(context);
		this.setPadding(5, 0, 5, 0);
		this.setMinimumHeight(35);
		
		this.setOrientation(LinearLayout.HORIZONTAL);
		this.setGravity(Gravity.CENTER_VERTICAL);
		this.setEnabled(true);
		this.setClickable(true);
		this.setFocusable(true);
		this.setBackgroundResource(R.drawable.mybutton);
		
		this.setOrientation(LinearLayout.HORIZONTAL);
		mImage = new ImageView(context);
		mImage.setPadding(0, 0, 0, 0);
		mText = new TextView(context);
		mText.setTextColor(getResources().getColor(R.color.btncolor));
		mText.setPadding(5, 2, 5, 2);
		mText.setTag("mText");
		this.addView(mImage, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		this.addView(mText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		this.setOnFocusChangeListener(new OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus) {
					((TextView)v.findViewWithTag("mText")).setTextColor(v.getResources().getColor(R.color.btncolor_press));
				} else { 
					((TextView)v.findViewWithTag("mText")).setTextColor(v.getResources().getColor(R.color.btncolor));
				}
			}
		});
		
		this.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN ){
					((TextView)v.findViewWithTag("mText")).setTextColor(v.getResources().getColor(R.color.btncolor_press));
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) { 
					((TextView)v.findViewWithTag("mText")).setTextColor(v.getResources().getColor(R.color.btncolor));
				}
				return false;
			}
		});		
	}

	// 设置文字内容
	public void setText(String text) {
		// Sets the label on the inner TextView; the image child is untouched.
		mText.setText(text);
	}

	public void setImgByResource(int resId) {
		// Sets the icon from a drawable resource on the inner ImageView.
		mImage.setImageResource(resId);
	}

}
