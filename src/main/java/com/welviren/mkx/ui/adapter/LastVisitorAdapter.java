/*
 * Shows the user's recent visitors as rows with avatar, name, marks, a sex icon, age, height and
 * distance, and the time of the visit. Each row reads the visitor's profile from the nested user
 * object of its VisitorInfo. The list starts out empty and is replaced through refreshListView. A
 * single shared square layout size is used for the mark images in every row.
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
import com.welviren.mkx.model.VisitorInfo;
import com.welviren.mkx.ui.fragment.BaseFragment;
import com.welviren.mkx.util.ExpressionUtil;
import com.welviren.mkx.util.StringUtil;
import com.welviren.mkx.util.TimeUtil;
import com.welviren.mkx.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LastVisitorAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Starts empty, so the list shows nothing until refreshListView gives it data.
	 */
	private List<VisitorInfo> list = new ArrayList<VisitorInfo>();
	/**
	 * Lazily created by getImageViewLayoutParams and then reused for every row.
	 */
	private android.widget.LinearLayout.LayoutParams imageViewParams;

	public LastVisitorAdapter(Context mContext) {
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.last_visitor_item, null);
			holder.headImage = (ImageView) convertView.findViewById(R.id.headImage);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.markContainer = (LinearLayout) convertView.findViewById(R.id.markContainer);
			holder.sexImageView = (ImageView) convertView.findViewById(R.id.sexImageView);
			holder.infoTextView = (TextView) convertView.findViewById(R.id.infoTextView);
			holder.timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		VisitorInfo vistorInfo = list.get(position);
		if (vistorInfo != null) {
			// The "@30p" suffix is added only when an image name exists; with an empty name the
			// path ends at the separator.
			if (!StringUtil.isEmptyString(vistorInfo.user.getImg())) {
				// The avatar path is the visitor id and the image name joined by the platform file
				// separator.
				BaseFragment.loadHeadImage(
						vistorInfo.visitorUserID + File.separator + vistorInfo.user.getImg() + "@30p",
						holder.headImage, vistorInfo.user.getSex());
			} else {
				BaseFragment.loadHeadImage(
						vistorInfo.visitorUserID + File.separator + vistorInfo.user.getImg(),
						holder.headImage, vistorInfo.user.getSex());
			}
			holder.name.setText(ExpressionUtil.convetAllFaceToStr(mContext, vistorInfo.user.getUname()));
			// The marks are loaded into markContainer, and every mark image uses the shared square
			// params.
			Utils.loadMarks(holder.markContainer, vistorInfo.user, mContext, 3, getImageViewLayoutParams());
			// A sex value of 1 shows the male icon; any other value shows the female icon.
			if (vistorInfo.user.getSex() == 1) {
				holder.sexImageView.setImageResource(R.drawable.mbm_detail_male_icon);
			} else {
				holder.sexImageView.setImageResource(R.drawable.mbm_detail_female_icon);
			}
			// The distance is cast to int, which drops the fractional part, for example 2.9
			// becomes 2, before it is merged with age and height.
			holder.infoTextView.setText(Utils.mergeUserBaseInfo(vistorInfo.user.getAge(), vistorInfo.user.getHeight(),
					(int) vistorInfo.user.getDis()));
			holder.timeTextView.setText(TimeUtil.convertTimeToStr(vistorInfo.time));
		}
		return convertView;
	}

	/**
	 * A null argument is ignored and the current rows are kept; a non-null list is stored by
	 * reference and the list redraws.
	 */
	public void refreshListView(List<VisitorInfo> mlist) {
		if (mlist != null) {// 说明有数据，要刷新
			this.list = mlist;
			notifyDataSetChanged();
		}
	}

	/**
	 * Caches a row's child views in the row's tag so a recycled view skips findViewById.
	 */
	private class ViewHolder {
		private ImageView headImage;
		private TextView name;
		private LinearLayout markContainer;
		private ImageView sexImageView;
		private TextView infoTextView;
		private TextView timeTextView;
	}

	/**
	 * On first call it reads user_mark_width in pixels and builds a square of that size; later
	 * calls return the same object.
	 */
	private LinearLayout.LayoutParams getImageViewLayoutParams() {
		if (imageViewParams == null) {
			int width = mContext.getResources().getDimensionPixelSize(R.dimen.user_mark_width);
			imageViewParams = new LinearLayout.LayoutParams(width, width);
		}
		return imageViewParams;
	}
}
