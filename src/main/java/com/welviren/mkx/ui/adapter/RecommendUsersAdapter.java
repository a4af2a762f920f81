/*
 * Shows users in three-column cells whose width is worked out once from the screen width, and
 * marks the users held in a selection list. The selection list is the caller's own object, stored
 * as given and returned by getSelectList, so toggles made through setSelect are seen by the
 * caller. getView sizes each cell's picture box and name, then starts the picture load.
 */
package com.welviren.mkx.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welviren.mkx.R;
import com.welviren.mkx.data.Constant;
import com.welviren.mkx.model.User;
import com.welviren.mkx.ui.fragment.BaseFragment;
import com.welviren.mkx.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class RecommendUsersAdapter extends BaseAdapter {

	private List<User> list = new ArrayList<User>();
	/**
	 * Holds the same list object the caller passed in; setSelect adds to and removes from it
	 * directly.
	 */
	private List<User> selectList = new ArrayList<User>();
	private Context context;
	private LayoutInflater inflater;
	private int itemW;

	public RecommendUsersAdapter(Context context, List<User> list, List<User> selectList) {
		this.context = context;
		this.list = list;
		this.selectList = selectList;
		inflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
		// Three cells with four 10dp gaps across the screen; e.g. a width of 1080 with 10dp as
		// 30px gives (1080 − 120) / 3 = 320.
		itemW = (Constant.screenWidth - Utils.dip2px(10) * 4) / 3;
	}

	public User getInfoOnList(int position) {
		// Null when the list is null or the position is past its end.
		return list != null && position < list.size() ? list.get(position) : null;
	}

	/**
	 * Only the user list is replaced; the selection list keeps its entries.
	 */
	public void refreshListView(List<User> _list) {
		if (_list != null) {
			list = _list;
			notifyDataSetChanged();
		}
	}

	public void setSelect(User user) {
		// Toggles membership; contains and remove compare through User.equals, so equal users
		// count as the same selection.
		if (selectList.contains(user)) {
			selectList.remove(user);
		} else {
			selectList.add(user);
		}
		notifyDataSetChanged();
	}

	public List<User> getSelectList() {
		return selectList;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View convertView, ViewGroup parent) {
		User user = getInfoOnList(arg0);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.recommend_users_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.selectIcon = (ImageView) convertView.findViewById(R.id.selectIcon);
			holder.userName = (TextView) convertView.findViewById(R.id.userName);
			holder.sexIcon = (ImageView) convertView.findViewById(R.id.sexIcon);
			holder.imgLayout = (RelativeLayout) convertView.findViewById(R.id.imgLayout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.userName.setText(user.getUname());
		// Recomputed on each bind so a reused cell does not keep the previous user's mark.
		if (selectList.contains(user)) {
			holder.selectIcon.setVisibility(View.VISIBLE);
		} else {
			holder.selectIcon.setVisibility(View.GONE);
		}

		// UNSPECIFIED specs let measure report each view's natural width with no limit.
		int _wrap = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int _wrap1 = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		// Sex 1 shows the male icon; any other value shows the female icon.
		holder.sexIcon.setImageResource(user.getSex() == 1 ? R.drawable.mbm_detail_male_icon
				: R.drawable.mbm_detail_female_icon);
		holder.sexIcon.measure(_wrap, _wrap1);

		holder.userName.measure(_wrap, _wrap1);

		ViewGroup.LayoutParams params = holder.userName.getLayoutParams();
		// Caps the name so the name plus the sex icon fit in one cell, e.g. itemW 320, an icon 40
		// wide and a name 300 wide give a width of 280.
		if (holder.userName.getMeasuredWidth() > itemW - holder.sexIcon.getMeasuredWidth()) {
			params.width = itemW - holder.sexIcon.getMeasuredWidth();
		} else {
			// Reset to wrap content so a reused cell drops a cap set for a longer name.
			params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		}
		holder.userName.setLayoutParams(params);

		RelativeLayout.LayoutParams params1 = (android.widget.RelativeLayout.LayoutParams) holder.imgLayout
				.getLayoutParams();
		// The picture box height equals the computed cell width.
		params1.height = itemW;
		holder.imgLayout.setLayoutParams(params1);

		// The image path is the user ID, a slash and the image name; display options are chosen by
		// the user's sex.
		BaseFragment.loadImage(new StringBuilder(String.valueOf(user.getUserID())).append("/").append(user.getImg())
				.toString(), holder.image, BaseFragment.getDisplayImageOptions(user.getSex()));

		return convertView;
	}

	final class ViewHolder {
		ImageView image;
		ImageView selectIcon;
		TextView userName;
		ImageView sexIcon;
		RelativeLayout imgLayout;
	}

}
