/*
 * Fills gang_item_ui rows from a list of GangInfo objects. getView reuses rows through a
 * ViewHolder kept as the view tag, then writes the name, level, member count, prestige, optional
 * badge and gang image for the entry at position. refreshListView replaces the list and triggers a
 * redraw.
 */
package com.welviren.mkx.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.welviren.mkx.R;
import com.welviren.mkx.model.GangInfo;
import com.welviren.mkx.ui.fragment.BaseFragment;
import com.welviren.mkx.util.StringUtil;

import java.util.List;

public class GangAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * The list is held by reference and never null-checked in this class, so the constructor must
	 * receive a non-null list.
	 */
	private List<GangInfo> gangInfos;

	public GangAdapter(Context c, List<GangInfo> gangInfos) {
		this.context = c;
		this.gangInfos = gangInfos;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return gangInfos.size();
	}

	public Object getItem(int position) {
		return gangInfos.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		GangInfo gangInfo = gangInfos.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.gang_item_ui, null);
			viewHolder.gangImg = (ImageView) convertView
					.findViewById(R.id.gangImg);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.currentCountAndmaxCount = (TextView) convertView
					.findViewById(R.id.currentCountAndmaxCount);
			viewHolder.level = (TextView) convertView.findViewById(R.id.level);
			viewHolder.gangBadgeImg = (ImageView) convertView
					.findViewById(R.id.gangBadgeImg);
			viewHolder.prestige = (TextView) convertView
					.findViewById(R.id.prestige);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.prestige.setSelected(true);

		viewHolder.name.setText(gangInfo.name);
		viewHolder.level.setText("等级:" + gangInfo.level);
		viewHolder.currentCountAndmaxCount.setText(gangInfo.currentCount + "/"
				+ gangInfo.maxCount + "人");
		viewHolder.prestige.setText("威望:" + gangInfo.prestige);
		// The badge view is hidden when the badge has no image and shown otherwise. Both branches
		// are needed because a recycled row may have hidden it for an earlier gang.
		if(StringUtil.isEmptyString(gangInfo.gangBadge.img)){
			viewHolder.gangBadgeImg.setVisibility(View.GONE);
		}else{
			viewHolder.gangBadgeImg.setVisibility(View.VISIBLE);
			gangInfo.gangBadge.loadBadgeImage(viewHolder.gangBadgeImg, null);
		}

		// The load URL comes from GangInfo.getGangImgLoadingUrl, built from the gang ID and the
		// image name.
		BaseFragment.loadImage(
				GangInfo.getGangImgLoadingUrl(gangInfo.gangID, gangInfo.img),
				viewHolder.gangImg, getDisplayImageOptions());

		return convertView;
	}

	public class ViewHolder {
		private ImageView gangImg;
		private TextView name;
		private TextView currentCountAndmaxCount;
		private TextView level;
		private ImageView gangBadgeImg;
		private TextView prestige;
	}

	/**
	 * A new options object is built on every call. Images are cached in memory and on disk, EXIF
	 * orientation is applied and bitmaps use RGB_565. The gang icon shows while an image loads and
	 * when the URI is empty.
	 */
	private DisplayImageOptions getDisplayImageOptions() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.discovery_gang_icon)
				.showImageForEmptyUri(R.drawable.discovery_gang_icon).build();
		return options;
	}

	public void refreshListView(List<GangInfo> gangInfos) {

		// A null argument is ignored and the current list stays shown.
		if (gangInfos != null) {
			this.gangInfos = gangInfos;
			this.notifyDataSetChanged();
		}
	}

}
