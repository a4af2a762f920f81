package com.welviren.mkx.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welviren.mkx.R;
import com.welviren.mkx.model.GangBadge;

import java.util.List;

/**
 * One page of the gang badge picker: the 10 badges of page `page` of the whole list, each a
 * square of itemWidth pixels.
 */
public class GangBadgeAdapter extends BaseAdapter {

	private static final int PAGE_SIZE = 10;

	private List<GangBadge> badgeList;
	private int page;
	private int itemWidth;
	private LayoutInflater inflater;

	public GangBadgeAdapter(Context context, List<GangBadge> badgeList, int page, int itemWidth) {
		this.badgeList = badgeList;
		this.page = page;
		this.itemWidth = itemWidth;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * The last page holds what is left: 23 badges give 10, 10 and 3.
	 */
	@Override
	public int getCount() {
		return Math.max(0, Math.min(PAGE_SIZE, badgeList.size() - page * PAGE_SIZE));
	}

	@Override
	public Object getItem(int position) {
		return badgeList.get(page * PAGE_SIZE + position);
	}

	@Override
	public long getItemId(int position) {
		return page * PAGE_SIZE + position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gang_badge_item, null);
			convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
		}
		ImageView badgeImg = (ImageView) convertView.findViewById(R.id.gangBadgeImg);
		((GangBadge) getItem(position)).loadBadgeImage(badgeImg, null);
		return convertView;
	}
}
