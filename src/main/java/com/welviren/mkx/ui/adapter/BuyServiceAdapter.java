/*
 * Lists purchasable services from a Goods list given at construction. Each row shows the name and
 * description, and the name's background is chosen by goods type. Binding runs inside try blocks
 * that return the view on any exception.
 */
package com.welviren.mkx.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welviren.mkx.R;
import com.welviren.mkx.model.Goods;

import java.util.ArrayList;
import java.util.List;

public class BuyServiceAdapter extends BaseAdapter {
	private Context myContext;
	private LayoutInflater inflater;
	private List<Goods> goodsList = new ArrayList<Goods>();

	public BuyServiceAdapter(Context c, List<Goods> list) {
		myContext = c;
		goodsList = list;
		// "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE, so this fetches the
		// system LayoutInflater.
		inflater = (LayoutInflater) myContext.getSystemService("layout_inflater");
	}

	@Override
	public int getCount() {
		return goodsList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the Goods at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		MyViewHolder myViewHolder;
		// Any exception during lookup or binding is swallowed, and the view is returned in
		// whatever state it reached.
		try {
			Goods goods = goodsList.get(position);
			if (view == null) {
				view = inflater.inflate(R.layout.buy_service_ui_item, null);
				myViewHolder = new MyViewHolder();
				try {
					myViewHolder.nameView = (TextView) view.findViewById(R.id.serviceName);
					myViewHolder.descView = (TextView) view.findViewById(R.id.serviceDesc);
					view.setTag(myViewHolder);
				} catch (Exception ex) {
					return view;
				}
			} else {
				myViewHolder = (MyViewHolder) view.getTag();
			}
			myViewHolder.nameView.setText(goods.getPname());
			myViewHolder.descView.setText(goods.getDes());
			// Type 2 gets red, type 1 purple and type 3 blue. Any other type sets nothing, so a
			// recycled row keeps its previous background.
			if (goods.getType() == 2) {
				myViewHolder.nameView.setBackgroundResource(R.drawable.red_normal);
			} else if (goods.getType() == 1) {
				myViewHolder.nameView.setBackgroundResource(R.drawable.mbm_buy_service_purple);
			} else if (goods.getType() == 3) {
				myViewHolder.nameView.setBackgroundResource(R.drawable.mbm_buy_service_blue);
			}
		} catch (Exception ex) {
			return view;
		}
		return view;
	}

	public class MyViewHolder {
		public TextView nameView;
		public TextView descView;
	}
}
