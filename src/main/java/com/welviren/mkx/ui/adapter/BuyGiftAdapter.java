/*
 * Fills a gift-purchase list in which each row shows a gift's icon, name, exchange price and
 * glamour bonus. The list stays null until refreshListView supplies it, so getCount reports 0
 * until then. Rows use the usual ViewHolder reuse.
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
import com.welviren.mkx.model.GiftInfo;
import com.welviren.mkx.ui.fragment.BaseFragment;
import com.welviren.mkx.util.LoginRegResponseUtil;

import java.util.List;

public class BuyGiftAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Null until refreshListView is first called with a non-null list.
	 */
	private List<GiftInfo> list;

	public BuyGiftAdapter(Context mContext) {
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the GiftInfo at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.buy_gift_item, null);
			viewHolder.giftIcon = (ImageView) view.findViewById(R.id.buyGiftIcon);
			viewHolder.giftName = (TextView) view.findViewById(R.id.buyGiftName);
			viewHolder.giftPrice = (TextView) view.findViewById(R.id.buyGiftPrice);
			viewHolder.giftGlamour=(TextView)view.findViewById(R.id.buyGiftGlamour);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		GiftInfo p = list.get(position);
		// A null entry skips binding, so a recycled row keeps the previous gift's text and icon.
		if (p != null) {
			// The path that LoginRegResponseUtil builds for this gift, loaded from the file store as
			// every other gift icon is.
			BaseFragment.loadImage(LoginRegResponseUtil.getInstance().getGiftImgUrl(p), viewHolder.giftIcon);
			viewHolder.giftName.setText(p.getName());
			// Concatenating with "" turns the exchange value into text, so 100 shows as "100".
			viewHolder.giftPrice.setText(p.getExchange()+"");
			// Prefixes the glamour value, so a gift with glamour 10 reads "颜值+10".
			viewHolder.giftGlamour.setText("颜值+"+p.getGlamour());
		}

		return view;
	}


	/**
	 * A null argument is ignored and the current list stays.
	 */
	public void refreshListView(List<GiftInfo> data) {
		if (data != null) {
			this.list = data;
			notifyDataSetChanged();
		}
	}

	static final class ViewHolder {
		ImageView giftIcon;
		TextView giftName;
		TextView giftPrice;
		TextView giftGlamour;
	}
}
