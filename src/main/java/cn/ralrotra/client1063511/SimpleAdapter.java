package cn.ralrotra.client1063511;

import java.util.List;
import java.util.Map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A list adapter like android.widget.SimpleAdapter that can also show Bitmaps. Each map fills one
 * row inflated from the given layout, and the values are read when the row is drawn. A Bitmap, a
 * Drawable or an Integer drawable id goes to an ImageView (null clears it); any other value is shown
 * as text. The unread badge itemWarnNum is hidden while its count is missing or "0".
 */
public class SimpleAdapter extends BaseAdapter {
	private List<? extends Map<String, ?>> mData;
	private int mResource;
	private String[] mFrom;
	private int[] mTo;
	private LayoutInflater mInflater;

	public SimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
		mData = data;
		mResource = resource;
		mFrom = from;
		mTo = to;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return mData.size();
	}

	public Object getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView : mInflater.inflate(mResource, parent, false);
		Map<String, ?> map = mData.get(position);
		for (int i = 0; i < mTo.length; i++) {
			View view = v.findViewById(mTo[i]);
			if (view == null) continue;
			Object data = map.get(mFrom[i]);
			if (view instanceof ImageView) {
				ImageView iv = (ImageView) view;
				if (data instanceof Bitmap) {
					iv.setImageBitmap((Bitmap) data);
				} else if (data instanceof Drawable) {
					iv.setImageDrawable((Drawable) data);
				} else if (data instanceof Integer) {
					iv.setImageResource((Integer) data);
				} else {
					iv.setImageDrawable(null);
				}
			} else if (view instanceof TextView) {
				String text = data == null ? "" : data.toString();
				((TextView) view).setText(text);
				if (mTo[i] == R.id.itemWarnNum) {
					view.setVisibility(text.equals("") || text.equals("0") ? View.GONE : View.VISIBLE);
				}
			}
		}
		return v;
	}
}
