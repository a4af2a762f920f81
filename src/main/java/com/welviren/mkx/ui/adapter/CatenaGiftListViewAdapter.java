/*
 * Shows gifts as a list of rows, with each row holding a grid of buttons. The outer adapter owns
 * the row lists, the inflater and the handler. On each bind it gives a row's GridView a new
 * GridAdapter over that row's gifts. The inner adapter shares the outer inflater and handler, so
 * every button tap goes to the one handler passed to the constructor.
 */
package com.welviren.mkx.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;

import com.welviren.mkx.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 大唐连环 gifts: one row per gift type, each row a grid of that type's gifts. Every entry shows
 * its "content". A tap sends message 1 to the handler with the row in arg1 and the column in
 * arg2, both counted from 0.
 */
public class CatenaGiftListViewAdapter extends BaseAdapter {

	private ArrayList<ArrayList<HashMap<String, Object>>> list;
	private LayoutInflater inflater;
	private Handler handler;

	/**
	 * The list may still be null; the rows appear with refreshView.
	 */
	public CatenaGiftListViewAdapter(ArrayList<ArrayList<HashMap<String, Object>>> list, Context context,
			Handler handler) {
		this.list = list;
		this.handler = handler;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the list by reference and redraws; passing null empties the list because getCount
	 * then returns 0.
	 */
	public void refreshView(ArrayList<ArrayList<HashMap<String, Object>>> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.catena_gift_listview_item, null);
		}
		// A new GridAdapter is built on every bind, so a recycled row shows the gifts of its
		// current position and reports that position as its row.
		GridView gridView = (GridView) convertView.findViewById(R.id.listview_item_gridview);
		gridView.setAdapter(new GridAdapter(list.get(position), position));
		return convertView;
	}

	private class GridAdapter extends BaseAdapter {

		private ArrayList<HashMap<String, Object>> items;
		private int row;

		GridAdapter(ArrayList<HashMap<String, Object>> items, int row) {
			this.items = items;
			this.row = row;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.catena_gift_gridview_item, null);
			}
			Button button = (Button) convertView.findViewById(R.id.gridview_item_button);
			// String.valueOf accepts any value type, and a missing "content" key shows as the text
			// "null".
			button.setText(String.valueOf(items.get(position).get("content")));
			// The listener is replaced on each bind and captures the final position, so a recycled
			// button reports the cell it now shows.
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The message comes from the handler's pool, with row and column as its args;
					// for example, the third gift of the second row gives arg1 1 and arg2 2.
					Message msg = handler.obtainMessage(1, row, position);
					handler.sendMessage(msg);
				}
			});
			return convertView;
		}
	}
}
