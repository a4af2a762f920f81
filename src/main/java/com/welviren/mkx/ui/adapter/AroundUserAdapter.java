/*
 * Supplies the rows of a list of nearby users. Each row is inflated once from around_user_item,
 * and its child views are cached in a ViewHolder stored as the view's tag. On every getView call
 * the row is refilled from the BaseUserInfo at that position. The list starts empty and
 * refreshListView replaces it whole, then asks attached views to redraw. All rows share one
 * LayoutParams object for their mark icons, built on first use from a dimension resource.
 */
package com.welviren.mkx.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welviren.mkx.R;
import com.welviren.mkx.model.BaseUserInfo;
import com.welviren.mkx.ui.fragment.BaseFragment;
import com.welviren.mkx.util.ExpressionUtil;
import com.welviren.mkx.util.StringUtil;
import com.welviren.mkx.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AroundUserAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context mContext;
	private LinearLayout.LayoutParams imageViewParams;

	public AroundUserAdapter(Context cxt) {
		mContext = cxt;
		inflater = LayoutInflater.from(mContext);
	}

	/**
	 * refreshListView replaces this reference without copying, so the adapter and its caller share
	 * one list object.
	 */
	private List<BaseUserInfo> list = new ArrayList<BaseUserInfo>();

	public int getCount() {
		return list.size();
	}

	/**
	 * Returns the boxed position, not the BaseUserInfo at that position.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A recycled convertView already carries its ViewHolder as its tag, so inflation and
	 * findViewById run once for each row view, not once for each bind.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.around_user_item, null);
			holder.headImage = (ImageView) convertView.findViewById(R.id.headImage);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.markContainer = (LinearLayout) convertView.findViewById(R.id.markContainer);
			holder.sexImageView = (TextView) convertView.findViewById(R.id.sexImageView);
			holder.infoTextView = (TextView) convertView.findViewById(R.id.infoTextView);
			holder.disTextView = (TextView) convertView.findViewById(R.id.disTextView);
			holder.timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
			holder.signatureView = (TextView)convertView.findViewById(R.id.signatureView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		BaseUserInfo p = list.get(position);
		// A null entry skips all binding, so a recycled row keeps whatever the previous user left
		// in it.
		if (p != null) {
			// With an image name the path is userID, separator, img and then the "@30p" suffix:
			// user 42 with "a.jpg" gives "42/a.jpg@30p" where the separator is "/". With an empty
			// name the suffix is left off.
			if (!StringUtil.isEmptyString(p.getImg())) {
				BaseFragment.loadHeadImage(p.getUserID() + File.separator + p.getImg() + "@30p", holder.headImage, p.getSex());
			} else {
				BaseFragment.loadHeadImage(p.getUserID() + File.separator + p.getImg(), holder.headImage, p.getSex());
			}
			holder.name.setText(ExpressionUtil.convetAllFaceToStr(mContext, p.getUname()));
			// VIP users get the vip_name_text colour and everyone else gets light_white; both
			// branches set a colour, so recycled rows never keep a stale one.
			holder.name.setTextColor(mContext.getResources().getColor(Utils.isVip(p) ? R.color.vip_name_text : R.color.light_white));
			// sex 1 is male
			if (p.getSex() == 1) {
				holder.sexImageView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mbm_detail_male_icon, 0, 0, 0);
				holder.sexImageView.setBackgroundResource(R.drawable.mbm_details_male_bg);
			} else {
				holder.sexImageView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mbm_detail_female_icon, 0, 0, 0);
				holder.sexImageView.setBackgroundResource(R.drawable.mbm_detail_female_bg);
			}
			// Hands the container, the user, the count 3 and the shared LayoutParams to
			// Utils.loadMarks, which fills markContainer.
			Utils.loadMarks(holder.markContainer, p, mContext, 3,getImageViewLayoutParams());
			// The view named for sex also shows the age as its text, for example "25", next to the
			// sex drawable set above.
			holder.sexImageView.setText(String.valueOf(p.getAge()));
			// Appends the unit to the raw height, so 170 becomes "170cm".
			holder.infoTextView.setText(p.getHeight() + "cm");
			holder.disTextView.setText(Utils.getDisString(p.getDis()));

			// Both branches set the visibility so that a recycled row hidden for an earlier user
			// reappears when this user has a signature.
			if(!StringUtil.isEmptyString(p.getSignature())){
				holder.signatureView.setVisibility(View.VISIBLE);
				holder.signatureView.setText(p.getSignature());
			}else{
				holder.signatureView.setVisibility(View.GONE);
			}
		}

		return convertView;
	}
	
	/**
	 * Built lazily and reused, so every row and every bind receives the same square params, whose
	 * side is the user_mark_width dimension in pixels.
	 */
	private LinearLayout.LayoutParams getImageViewLayoutParams(){
		if(imageViewParams == null){
			int size = mContext.getResources().getDimensionPixelSize(R.dimen.user_mark_width);
			imageViewParams = new LinearLayout.LayoutParams(size,size);
		}
		return imageViewParams;
	}

	private class ViewHolder {
		private ImageView headImage;
		private TextView  name;
		private LinearLayout  markContainer;
		private TextView sexImageView;
		private TextView infoTextView;
		private TextView disTextView;
		private TextView timeTextView;
		private TextView signatureView;
	}

	/**
	 * A null argument is ignored and the current list stays on screen.
	 */
	public void refreshListView(List<BaseUserInfo> list) {
		if (list != null) {
			this.list = list;
			notifyDataSetChanged();
		}
	}
}
