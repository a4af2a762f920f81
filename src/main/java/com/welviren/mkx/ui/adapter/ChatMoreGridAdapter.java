package com.welviren.mkx.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welviren.mkx.R;

import java.util.List;
import java.util.Map;

/**
 * The "more" menu of a chat. Each entry is a map with "key" (the action handed to HandMoreSelect),
 * "name" (the label) and "resID" (the icon's drawable id as text).
 */
public class ChatMoreGridAdapter extends BaseAdapter {

	/**
	 * Told which entry was tapped, by its key.
	 */
	public interface HandMoreSelect {
		void handMoreSelect(int key);
	}

	private List<Map<String, String>> moreList;
	private LayoutInflater inflater;
	private HandMoreSelect handMoreSelect;

	public ChatMoreGridAdapter(Context context, List<Map<String, String>> moreList, HandMoreSelect handMoreSelect) {
		this.moreList = moreList;
		this.handMoreSelect = handMoreSelect;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return moreList.size();
	}

	@Override
	public Object getItem(int position) {
		return moreList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.chat_more_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Map<String, String> item = moreList.get(position);
		holder.icon.setImageResource(Integer.parseInt(item.get("resID")));
		holder.name.setText(item.get("name"));
		// The listener is set on every bind, so a recycled cell reports the entry it now shows.
		final int key = Integer.parseInt(item.get("key"));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handMoreSelect.handMoreSelect(key);
			}
		});
		return convertView;
	}

	private static class ViewHolder {
		ImageView icon;
		TextView name;
	}
}
