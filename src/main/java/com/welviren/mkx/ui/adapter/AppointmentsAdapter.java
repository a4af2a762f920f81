/*
 * Adapter for date listings and search results. getView recycles rows through a ViewHolder and
 * fills each one from an AppointmentsInfo: it loads the poster's head image, maps sex, group size
 * and cost type to resources, and formats time and distance through Utils. refreshListView swaps
 * in a new list and notifies the view. Tapping a head image opens DetailUi for that poster's user
 * ID.
 */
package com.welviren.mkx.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welviren.mkx.R;
import com.welviren.mkx.model.AppointmentsInfo;
import com.welviren.mkx.ui.activity.DetailUi;
import com.welviren.mkx.ui.fragment.BaseFragment;
import com.welviren.mkx.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 约会 和搜索页面
 */
public class AppointmentsAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Starts empty, so getCount is 0 until refreshListView supplies data.
	 */
	private List<AppointmentsInfo> list = new ArrayList<AppointmentsInfo>();
	private LayoutInflater inflater;

	public AppointmentsAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the AppointmentsInfo at it.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New rows are inflated and their thirteen views found once; recycled rows take the holder
		// back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.appointments_lst_item, null);

			holder.headImage = (ImageView) convertView.findViewById(R.id.headImage);
			holder.appointmentsName = (TextView) convertView.findViewById(R.id.appointmentsName);
			holder.uName = (TextView) convertView.findViewById(R.id.uName);
			holder.sexImageView = (ImageView) convertView.findViewById(R.id.sexImageView);
			holder.ageView = (TextView) convertView.findViewById(R.id.ageView);
			holder.typeView = (TextView) convertView.findViewById(R.id.typeView);
			holder.expenseView = (TextView) convertView.findViewById(R.id.expenseView);

			holder.timeView = (TextView) convertView.findViewById(R.id.timeView);
			holder.addressView = (TextView) convertView.findViewById(R.id.addressView);
			holder.descView = (TextView) convertView.findViewById(R.id.descView);
			holder.distanceView = (TextView) convertView.findViewById(R.id.distanceView);
			holder.applyView = (TextView) convertView.findViewById(R.id.applyView);
			holder.commentView = (TextView) convertView.findViewById(R.id.commentView);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final AppointmentsInfo info = list.get(position);
		// Entries with no info or no user are skipped entirely, so a recycled row then keeps
		// whatever the last bound item left in it.
		if (info != null && info.user != null) {
			// The image path joins the user ID and image name with the file separator; for
			// example, user 42 with img a.jpg gives 42/a.jpg. The sex value is passed along with
			// it.
			BaseFragment.loadHeadImage(info.user.getUserID() + File.separator + info.user.getImg(), holder.headImage, info.user.getSex());
			// A fresh listener is set on every bind, so a tap always opens the user of the item
			// now in this row rather than an earlier one; info is final so the listener can
			// capture it.
			holder.headImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, DetailUi.class);
					intent.putExtra("userID", info.user.getUserID());
					mContext.startActivity(intent);
				}
			});

			holder.appointmentsName.setText(info.topic);
			holder.uName.setText(info.user.getUname());
			// Sex 1 shows the male icon; any other value, including 0, shows the female icon.
			if (info.user.getSex() == 1) {
				holder.sexImageView.setImageResource(R.drawable.mbm_detail_male_icon);
			} else {
				holder.sexImageView.setImageResource(R.drawable.mbm_detail_female_icon);
			}
			// Age and height are joined with a slash; for example, 25 and 170 give 25/170.
			holder.ageView.setText(info.user.getAge() + "/" + info.user.getHeight());
			// joinNum 2 uses a fixed string, and above 2 the count is formatted in (for example
			// 4). Below 2 the row keeps its previous text.
			if (info.joinNum == 2) {
				holder.typeView.setText(R.string.publish_date_type_two);
			} else if (info.joinNum > 2) {
				holder.typeView.setText(String.format(mContext.getString(R.string.date_type_two_more), info.joinNum));
			}
			// Other values of costType leave the previous text.
			if (1 == info.costType) {
				holder.expenseView.setText(R.string.date_cost_type_my_treat);
			} else if (2 == info.costType) {
				holder.expenseView.setText(R.string.date_cost_type_your_treat);
			} else if (3 == info.costType) {
				holder.expenseView.setText(R.string.date_cost_type_aa);
			}

			holder.timeView.setText(Utils.getDateStr(info.time));
			holder.addressView.setText(info.location);
			holder.descView.setText(info.content);
			holder.distanceView.setText(Utils.getDisString(info.local));
			// Counts are turned into strings by concatenation, because an int passed to setText
			// would be read as a resource ID.
			holder.applyView.setText(info.applyNum + "");
			holder.commentView.setText(info.replyNum + "");
		}
		return convertView;
	}

	/**
	 * A null list is ignored and the current data kept. Otherwise the given list is held by
	 * reference, and the view is told to redraw.
	 */
	public void refreshListView(List<AppointmentsInfo> list) {
		if (list != null) {
			this.list = list;
			notifyDataSetChanged();
		}
	}

	private static class ViewHolder {
		private ImageView headImage;
		private TextView appointmentsName;
		private TextView uName;
		private ImageView sexImageView;
		private TextView ageView;
		private TextView typeView;
		private TextView expenseView;
		private TextView timeView;
		private TextView addressView;
		private TextView descView;
		private TextView distanceView;
		private TextView applyView;
		private TextView commentView;
	}
}
