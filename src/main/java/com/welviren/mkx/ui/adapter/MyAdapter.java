package com.welviren.mkx.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.welviren.mkx.R;
import com.welviren.mkx.model.Content;

import java.util.List;

/**
 * 交通工具列表, sorted by index letter. The first row of each letter shows the letter above it.
 * The title carries the car's code name as its tag. Sections are letters, given by their
 * upper-case character code, as the SideBar asks for them.
 */
public class MyAdapter extends BaseAdapter implements SectionIndexer {

	private List<Content> list;
	private LayoutInflater inflater;

	public MyAdapter(Context context, List<Content> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item, null);
			holder = new ViewHolder();
			holder.catalog = (TextView) convertView.findViewById(R.id.catalog);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Content content = list.get(position);
		int section = getSectionForPosition(position);
		if (position == getPositionForSection(section)) {
			holder.catalog.setVisibility(View.VISIBLE);
			holder.catalog.setText(String.valueOf((char) section));
		} else {
			holder.catalog.setVisibility(View.GONE);
		}
		holder.title.setText(content.getNameRes());
		holder.title.setCompoundDrawablesWithIntrinsicBounds(content.getIconRes(), 0, 0, 0);
		holder.title.setTag(content.getCodeName());
		return convertView;
	}

	/**
	 * The first row whose letter is the section, or -1 when there is none.
	 */
	@Override
	public int getPositionForSection(int section) {
		for (int i = 0; i < list.size(); i++) {
			if (getSectionForPosition(i) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return Character.toUpperCase(list.get(position).getLetter().charAt(0));
	}

	/**
	 * There is no section array; sections are looked up by letter.
	 */
	@Override
	public Object[] getSections() {
		return null;
	}

	private static class ViewHolder {
		TextView catalog;
		TextView title;
	}
}
