/*
 * Shows one row per Goods entry with a price button, a description, a badge and a logo, and hands
 * button taps to the callback given at construction. getView inflates a row and caches its
 * children in a ViewHolder only when no row is offered for reuse. bindData then sets each row's
 * state from the entry at that position.
 */
package com.welviren.mkx.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welviren.mkx.R;
import com.welviren.mkx.model.Goods;
import com.welviren.mkx.model.ItemObjClickCallBackInterFace;

import java.util.List;

public class RechargeAdapter extends BaseAdapter {
	private List<Goods> mList;
	private LayoutInflater mInflater;
	private Context ctx;
	private ItemObjClickCallBackInterFace mICB;

	public RechargeAdapter(Context ctx, List<Goods> mList, ItemObjClickCallBackInterFace icb) {
		this.ctx = ctx;
		this.mList = mList;
		this.mICB = icb;
		mInflater = (LayoutInflater) this.ctx.getSystemService("layout_inflater");
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		// Only fresh rows get a holder; reused rows already carry theirs as the tag, which
		// bindData reads.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.rechange_item, null);
			ViewHolder mViewHolder = new ViewHolder();
			mViewHolder.recharge_icon = (RelativeLayout) convertView.findViewById(R.id.recharge_icon);
			mViewHolder.recharge_button = (Button) convertView.findViewById(R.id.recharge_button);
			mViewHolder.recharge_notice = (TextView) convertView.findViewById(R.id.recharge_notice);
			mViewHolder.recharge_logo = (ImageView) convertView.findViewById(R.id.recharge_logo);
			convertView.setTag(mViewHolder);
		}
		bindData(convertView, position);
		return convertView;
	}

	private void bindData(View convertView, final int position) {
		final ViewHolder mViewHolder = (ViewHolder) convertView.getTag();
		// The badge shows only when ishot equals 2; any other value hides it, which also resets a
		// reused row.
		if (mList.get(position).getIshot() == 2) {
			mViewHolder.recharge_icon.setVisibility(View.VISIBLE);
		} else {
			mViewHolder.recharge_icon.setVisibility(View.GONE);
		}

		// A new listener on each bind so a reused button reports the row it currently shows.
		mViewHolder.recharge_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mICB.ItemObjClickBack(position, R.id.recharge_button, v);
			}
		});

		// The int cast drops any fractional part of the price before the yuan sign is prefixed, so
		// 12.5 would show as ¥12.
		mViewHolder.recharge_button.setText("¥" + (int) mList.get(position).getPrice());
		mViewHolder.recharge_notice.setText(mList.get(position).getDes());
		// The member logo is set for every type except 3; for type 3 the logo's background is left
		// untouched.
		if (mList.get(position).getType() != 3) {
			mViewHolder.recharge_logo.setBackgroundResource(R.drawable.recharge_member_icon);
		}
	}

	class ViewHolder {
		RelativeLayout recharge_icon;
		Button recharge_button;
		TextView recharge_notice;
		ImageView recharge_logo;
	}
}
