/*
 * Backs a grid of uploaded picture thumbnails from a list of image URL strings, where an entry for
 * which StringUtil.isEmptyString is true becomes an add button instead of a picture. The
 * constructor works out one square cell size from the screen width. getView then inflates an item
 * view, sizes whichever of its two image views is shown to that square, and hands non-empty URLs
 * to the shared image loader.
 */
package com.welviren.mkx.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welviren.mkx.R;
import com.welviren.mkx.data.Constant;
import com.welviren.mkx.ui.fragment.BaseFragment;
import com.welviren.mkx.util.StringUtil;
import com.welviren.mkx.util.Utils;

import java.util.List;

public class UploadBeautifulPicAdapter extends BaseAdapter {

	private List<String> list;
	private Context cxt;
	private int userID;
	private int itemSize;

	public UploadBeautifulPicAdapter(List<String> list, Context cxt, int userID) {
		this.list = list;
		this.cxt = cxt;
		this.userID = userID;
		itemSize = getItemSize();
	}

	private int getItemSize() {
		// Splits the screen width, less 35 dp in pixels, into four equal columns; at density 3 a
		// 1080 px screen gives (1080 - 105) / 4 = 243 px per cell, and integer division drops any
		// remainder.
		return (Constant.screenWidth - Utils.dip2px(35)) / 4;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int item) {
		return list.get(item);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int id, View convertView, ViewGroup parent) {
		// convertView is never reused, so each call inflates a fresh view; the
		// LinearLayout.LayoutParams casts below require both image views to sit directly in a
		// LinearLayout in this layout.
		View view = LayoutInflater.from(cxt).inflate(R.layout.upload_beautiful_pic_item, null);
		ImageView image = (ImageView) view.findViewById(R.id.image);
		ImageView addBtn = (ImageView) view.findViewById(R.id.addBtn);

		String imageUrl = list.get(id);
		// Only one of the two views is visible per item, and only that one gets the square size.
		if (StringUtil.isEmptyString(imageUrl)) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) addBtn.getLayoutParams();
			params.width = itemSize;
			params.height = itemSize;
			addBtn.setLayoutParams(params);
			image.setVisibility(View.GONE);
			addBtn.setVisibility(View.VISIBLE);
		} else {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) image.getLayoutParams();
			params.width = itemSize;
			params.height = itemSize;
			image.setLayoutParams(params);
			image.setVisibility(View.VISIBLE);
			addBtn.setVisibility(View.GONE);
			BaseFragment.loadImage(list.get(id), image);
		}
		return view;
	}
}
