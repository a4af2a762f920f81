/*
 * Binds a list of string-keyed maps to gallery items, where each item shows an image, a name, a
 * profile text, a row of badge icons and a profile line. getView inflates the item layout only
 * when no view is recycled, and caches its children in a MyViewHolder. It sizes the item, and its
 * square image, to a width derived from Constant.screenWidth, then fills them from the keys "img",
 * "uname", "profile", "badge" and "userID". Callers set loadingIndex to choose which selected
 * position shows the profile line, and they swap the data through refreshListView.
 */
package com.welviren.mkx.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welviren.mkx.R;
import com.welviren.mkx.data.Constant;
import com.welviren.mkx.data.ImageMappingTable;
import com.welviren.mkx.ui.fragment.BaseFragment;
import com.welviren.mkx.ui.view.MyGallery;
import com.welviren.mkx.util.ExpressionUtil;
import com.welviren.mkx.util.StringUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

public class MyGalleryAdapter extends BaseAdapter {

	/**
	 * Each map is one gallery item; getCount treats a null list as empty.
	 */
	private List<Map<String, Object>> dataSource;
	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * A value of 0 turns the forced profile line off, so position 0 can never be marked this way.
	 */
	public int loadingIndex = 0;
	/**
	 * Shared by all instances; a value of 0 means not yet computed, so it is recomputed while
	 * Constant.screenWidth is still 0.
	 */
	private static int s_defaultWidth = 0;

	public MyGalleryAdapter(Context context, List<Map<String, Object>> data) {
		mContext = context;
		this.dataSource = data;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			// A position past the end of the list yields an empty ImageView instead of throwing
			// from get.
			if (position >= dataSource.size()) {
				ImageView iv = new ImageView(mContext);
				return iv;
			}

			Map<String, Object> data = dataSource.get(position);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.encounters_item, null);
				MyViewHolder myViewHolder = new MyViewHolder();

				myViewHolder.imageView = (ImageView) convertView
						.findViewById(R.id.img);
				myViewHolder.nameTextView = (TextView) convertView
						.findViewById(R.id.name);
				myViewHolder.profileTextView = (TextView) convertView
						.findViewById(R.id.profile);
				myViewHolder.badge = (LinearLayout) convertView
						.findViewById(R.id.badge);
				myViewHolder.profileLine = convertView.findViewById(R.id.profileLine);
				// Records the layout's own visibility so the line can be put back to it whenever
				// the item is not the loading one.
				myViewHolder.profileLineVisibility = myViewHolder.profileLine.getVisibility();
				// The item and its image both use the computed width, so the image is a square as
				// wide as the item.
				Gallery.LayoutParams layoutParams = new Gallery.LayoutParams(
						getImageViewWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
				convertView.setLayoutParams(layoutParams);
				ViewGroup.LayoutParams params = myViewHolder.imageView.getLayoutParams();
				params.width = getImageViewWidth();
				params.height = getImageViewWidth();
				myViewHolder.imageView.setLayoutParams(params);
				convertView.setTag(myViewHolder);
			}
			MyViewHolder holder = (MyViewHolder) convertView.getTag();
			// Casts the parent to MyGallery. The profile line shows only when loadingIndex is
			// nonzero and equals the gallery's selected position.
			holder.profileLine.setVisibility(loadingIndex != 0
					&& ((MyGallery) parent).getSelectedItemPosition() == loadingIndex
					? View.VISIBLE : holder.profileLineVisibility);

			final String imgFileName = (String) data.get("img");

			holder.nameTextView.setText(ExpressionUtil.convetAllFaceToStr(
					mContext, data.get("uname").toString()));
			holder.profileTextView.setText((CharSequence) data.get("profile"));

			String[] badgeStr = (String[]) data.get("badge");
			// a recycled view still holds the badges of its previous item
			holder.badge.removeAllViews();
			if (badgeStr != null) {
				for (String markImgName : badgeStr) {
					ImageView markView = new ImageView(mContext);
					// Empty names add no view; a name missing from markIconMap still adds a view,
					// but with no background.
					if (!StringUtil.isEmptyString(markImgName)) {
						Integer localMarkID = ImageMappingTable.markIconMap
								.get(markImgName);
						if (localMarkID != null) {
							markView.setBackgroundResource(localMarkID);
						}
						holder.badge.addView(markView);
					}
				}
			}
			// The image path is the user id, then the file separator, then the "img" file name.
			BaseFragment.loadImage(data.get("userID") + File.separator
					+ imgFileName, holder.imageView);
		} catch (Exception e) {
			Log.e("MyGalleryAdapter", "getView failed at " + position, e);
			return new ImageView(mContext);
		}
		return convertView;
	}

	/**
	 * A null list is ignored; otherwise the caller's list is kept by reference.
	 */
	public void refreshListView(List<Map<String, Object>> dataSource) {
		if (dataSource != null) {
			Log.i("test", "refreshListView=" + dataSource.size());
			this.dataSource = dataSource;
			notifyDataSetChanged();
		}
	}

	public class MyViewHolder {
		private ImageView imageView;
		private TextView nameTextView;
		private TextView profileTextView;
		private LinearLayout badge;
		private View profileLine;
		private int profileLineVisibility;
	}

	/**
	 * For example, a screen width of 1080 gives 1080 − 2·135 = 810, the screen minus a 12.5%
	 * margin on each side.
	 */
	private int  getImageViewWidth() {
		if(s_defaultWidth == 0) {
			s_defaultWidth = Constant.screenWidth  - ((int)(Constant.screenWidth*0.125))*2;
		}
		return s_defaultWidth;
	}

	@Override
	public int getCount() {
		return dataSource != null ? dataSource.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// This returns the position, not the map at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
