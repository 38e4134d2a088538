/*
 * Supplies rows for an Android list view from the caller's list of AdapterData. Each row shows an
 * image, a text taken from a resource id and an optional second string. getView reuses a recycled
 * row when the list passes one; otherwise it inflates the item layout by name through ResUtil. It
 * then looks up the three child views and fills them from the item at that position.
 */
package com.cyrorel.page.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrorel.util.ResUtil;

import java.util.List;

public class UserCenterAdapter extends BaseAdapter {

	/**
	 * The list is kept by reference, not copied, so changes the caller makes appear in getCount
	 * and getView the next time the list view asks.
	 */
	private List<AdapterData> data;

	public UserCenterAdapter(List<AdapterData> data) {
		this.data = data;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int pos) {
		// Every row reports id 0, so item ids cannot tell rows apart.
		return 0;
	}

	public View getView(int pos, View view, ViewGroup vg) {
		if (view == null) {
			view = LayoutInflater.from(vg.getContext()).inflate(ResUtil.getLayoutId("cyrorel_user_center_item"), null, false);
		}
		ImageView image = (ImageView) view.findViewById(ResUtil.getViewId("cyrorel_user_center_item_image"));
		TextView text = (TextView) view.findViewById(ResUtil.getViewId("cyrorel_user_center_item_text"));
		TextView text2 = (TextView) view.findViewById(ResUtil.getViewId("cyrorel_user_center_item_text2"));
		AdapterData item = (AdapterData) getItem(pos);

		image.setImageResource(item.imageId);
		text.setText(item.textId);
		// Setting an empty string is needed because a recycled row would otherwise keep the second
		// text of an earlier item.
		if (item.text2 != null)
			text2.setText(item.text2);
		else
			text2.setText("");
		return view;
	}

	/**
	 * textId is a string resource id passed to setText(int), while text2 is literal text and may
	 * be null.
	 */
	public static class AdapterData {
		public int imageId;
		public int textId;
		public String text2;

		public AdapterData(int imageId, int textId) {
			this.imageId = imageId;
			this.textId = textId;
		}
	}
}
