/*
 * Feeds a list of ShareTag items to an AdapterView. Each row shows the tag's name through the
 * tag_format string and its picture loaded by BaseFragment.loadImage. Rows reuse recycled views
 * through a ViewHolder stored as the view's tag, so the two findViewById lookups happen only when
 * a row is first inflated.
 */
package com.welviren.mkx.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welviren.mkx.R;
import com.welviren.mkx.model.ShareTag;
import com.welviren.mkx.ui.fragment.BaseFragment;

import java.util.List;

/**
 * Tags to choose for a show: the tag's picture and its name. getItem gives the ShareTag.
 */
public class TagAdapter extends BaseAdapter {

	private Context context;
	private List<ShareTag> tags;
	private LayoutInflater inflater;

	public TagAdapter(Context context, List<ShareTag> tags) {
		this.context = context;
		this.tags = tags;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return tags.size();
	}

	@Override
	public Object getItem(int position) {
		return tags.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so a tag's id changes when the list in front of it changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.tag_item_layout, null);
			holder = new ViewHolder();
			holder.tagImg = (ImageView) convertView.findViewById(R.id.tagImg);
			holder.tagName = (TextView) convertView.findViewById(R.id.tagName);
			convertView.setTag(holder);
		} else {
			// A recycled row carries the holder that was set on it when it was inflated.
			holder = (ViewHolder) convertView.getTag();
		}
		ShareTag tag = tags.get(position);
		// tag_format gets the name as its one argument, and the result replaces any text a
		// recycled row still showed.
		holder.tagName.setText(String.format(context.getResources().getString(R.string.tag_format), tag.name));
		// The picture is set on every bind, recycled rows included.
		BaseFragment.loadImage(tag.img, holder.tagImg);
		return convertView;
	}

	private static class ViewHolder {
		ImageView tagImg;
		TextView tagName;
	}
}
