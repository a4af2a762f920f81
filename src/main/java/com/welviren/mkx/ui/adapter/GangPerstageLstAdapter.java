/*
 * Fills the prestige ranking list from GangPerstageInfo entries passed through refreshListView.
 * Each bind writes the place, head photo, name, age with a sex icon, and prestige into a recycled
 * row. It also sets a click on the photo that starts DetailUi for that user.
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
import com.welviren.mkx.model.GangPerstageInfo;
import com.welviren.mkx.ui.activity.DetailUi;
import com.welviren.mkx.ui.fragment.BaseFragment;
import com.welviren.mkx.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 威望榜 rows in rank order: place, head photo, name, age and the prestige given. The photo opens
 * the user's detail page.
 */
public class GangPerstageLstAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Starts empty, so the list shows no rows until the first refresh.
	 */
	private List<GangPerstageInfo> list = new ArrayList<GangPerstageInfo>();

	public GangPerstageLstAdapter(Context mContext) {
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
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
			convertView = inflater.inflate(R.layout.gang_perstage_item, null);
			holder = new ViewHolder();
			holder.numView = (TextView) convertView.findViewById(R.id.numView);
			holder.headImage = (ImageView) convertView.findViewById(R.id.headImage);
			holder.nameView = (TextView) convertView.findViewById(R.id.nameView);
			holder.sexView = (TextView) convertView.findViewById(R.id.sexView);
			holder.perstageView = (TextView) convertView.findViewById(R.id.gangPerstage);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final GangPerstageInfo info = list.get(position);
		// The place is position + 1, so the list must already be in rank order: the first entry
		// shows 1.
		holder.numView.setText(String.valueOf(position + 1));
		// A photo name gets the small "@30p" variant.
		String img = info.userID + File.separator + info.img;
		if (!StringUtil.isEmptyString(info.img)) {
			img += "@30p";
		}
		BaseFragment.loadHeadImage(img, holder.headImage, info.sex);
		holder.nameView.setText(info.uname);
		// sexView holds the age as text, and its left icon shows the sex.
		holder.sexView.setText(String.valueOf(info.age));
		// A sex of 1 gets the male icon; any other value gets the female icon.
		holder.sexView.setCompoundDrawablesWithIntrinsicBounds(info.sex == 1 ? R.drawable.mbm_detail_male_icon
				: R.drawable.mbm_detail_female_icon, 0, 0, 0);
		holder.perstageView.setText("威望" + info.prestige);
		// The listener is replaced on each bind and captures the final info, so a recycled row
		// opens the user it now shows.
		holder.headImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, DetailUi.class);
				intent.putExtra("userID", info.userID);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * A null list is ignored; the list is kept by reference.
	 */
	public void refreshListView(List<GangPerstageInfo> mlist) {
		if (mlist != null) {
			this.list = mlist;
			notifyDataSetChanged();
		}
	}

	private static class ViewHolder {
		TextView numView;
		ImageView headImage;
		TextView nameView;
		TextView sexView;
		TextView perstageView;
	}
}
