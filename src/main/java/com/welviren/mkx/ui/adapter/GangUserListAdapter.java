/*
 * Shows gang members as rows with avatar, name, marks, a sex badge, height and a role tag. The
 * viewer's identity, set at construction, controls the controls each row shows. Only a MASTER
 * viewer sees the appoint or cancel deputy button, and it is enabled according to
 * duptyMasterEnable. The more button is visible only where the viewer may act on that member. A
 * new list set through refreshListView, or a call to setDuptyMasterEnable followed by a redraw,
 * changes what the rows show.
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
import com.welviren.mkx.model.GangUser;
import com.welviren.mkx.ui.fragment.BaseFragment;
import com.welviren.mkx.util.ExpressionUtil;
import com.welviren.mkx.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GangUserListAdapter extends BaseAdapter {
	/**
	 * Viewer identity codes compared against identity; CHANGE_DEPUTYMASTER hides the more button
	 * in the same way as NORMAL_USER.
	 */
	public static final int MASTER = 0;
	public static final int DEPUTY_MASTER = 1;
	public static final int NORMAL_USER = 2;
	public static final int CHANGE_DEPUTYMASTER = 3;
	private Context mContext;
	private LayoutInflater inflater;
	private List<GangUser> list = new ArrayList<GangUser>();
	private int identity = NORMAL_USER;
	/**
	 * Starts as true; in that state a MASTER viewer sees an enabled button only on rows for
	 * current deputies.
	 */
	private boolean duptyMasterEnable = true;
	/**
	 * Created lazily and shared by every row, so each mark image gets the same square size.
	 */
	private android.widget.LinearLayout.LayoutParams imageViewParams;

	public GangUserListAdapter(Context context, List<GangUser> list, int identity) {
		this.mContext = context;
		this.inflater = LayoutInflater.from(mContext);
		this.list = list;
		this.identity = identity;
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
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.gang_user_listview_item, null);
			holder.headImage = (ImageView) convertView.findViewById(R.id.headLog);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.markContainer = (LinearLayout) convertView.findViewById(R.id.markContainer);
			holder.sexImageView = (TextView) convertView.findViewById(R.id.sexImageView);
			holder.infoTextView = (TextView) convertView.findViewById(R.id.infoTextView);
			holder.masterTag = (TextView) convertView.findViewById(R.id.masterTag);
			holder.moreBtn = (View) convertView.findViewById(R.id.expandable_toggle_button);
			holder.setDeputyMasterBtn = (TextView) convertView.findViewById(R.id.setDeputyMasterBtn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GangUser gangUser = list.get(position);
		if (gangUser != null) {
			// The avatar path is the user id and the image name joined by the platform file
			// separator.
			BaseFragment
					.loadHeadImage(gangUser.getUserID() + File.separator + gangUser.getImg(), holder.headImage, gangUser.getSex());
			holder.name.setText(ExpressionUtil.convetAllFaceToStr(mContext, gangUser.getUname()));
			// VIP users get a separate name color; all other users use black.
			holder.name.setTextColor(mContext.getResources().getColor(Utils.isVip(gangUser) ? R.color.vip_name_text : R.color.black));
			Utils.loadMarks(holder.markContainer, gangUser, mContext, 3, getImageViewLayoutParams());

			if (gangUser.getSex() == 1) {
				holder.sexImageView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mbm_detail_male_icon, 0, 0, 0);
				holder.sexImageView.setBackgroundResource(R.drawable.mbm_details_male_bg);
			} else {
				holder.sexImageView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mbm_detail_female_icon, 0, 0, 0);
				holder.sexImageView.setBackgroundResource(R.drawable.mbm_detail_female_bg);
			}
			// Only the height is shown, as a number followed by "cm".
			holder.infoTextView.setText((gangUser.getHeight() + "cm"));

			// The master check comes first, so a master row never shows the deputy tag; on a
			// master row the deputy button text is not set.
			if (gangUser.isMaster == 1) {// 帮主
				holder.masterTag.setVisibility(View.VISIBLE);
				holder.masterTag.setText("帮主");
				holder.masterTag.setBackgroundResource(R.drawable.gang_user_list_item_master_tag_bg);
			} else if (gangUser.isDeputyMaster == 1) {
				// 副帮主
				holder.masterTag.setVisibility(View.VISIBLE);
				holder.masterTag.setText("副帮主");
				holder.masterTag.setBackgroundResource(R.drawable.gang_user_list_item_deputy_master_tag_bg);
				holder.setDeputyMasterBtn.setText("取消副帮主");
			} else {
				holder.masterTag.setVisibility(View.GONE);
				holder.setDeputyMasterBtn.setText("任命为副帮主");
			}
			// The button's visibility is changed only for DEPUTY_MASTER and MASTER viewers; for
			// other identities it is left as it is.
			if (identity == DEPUTY_MASTER) {
				holder.setDeputyMasterBtn.setVisibility(View.GONE);
			} else if (identity == MASTER) {
				holder.setDeputyMasterBtn.setVisibility(View.VISIBLE);
				// Example: with duptyMasterEnable true, an ordinary member's row gets a gray,
				// disabled "任命为副帮主", while a deputy's row gets a blue, enabled "取消副帮主". With the
				// flag false, every row is enabled.
				if (duptyMasterEnable && gangUser.isDeputyMaster != 1) {
					holder.setDeputyMasterBtn.setTextColor(mContext.getResources().getColor(R.color.gray));
					holder.setDeputyMasterBtn.setEnabled(false);
				} else {
					holder.setDeputyMasterBtn.setTextColor(mContext.getResources().getColor(R.color.blue));
					holder.setDeputyMasterBtn.setEnabled(true);
				}
			}
			// 帮主、副帮主可操作帮主以外的成员（副帮主不能操作副帮主）
			if (gangUser.isMaster == 1 || (identity == DEPUTY_MASTER && gangUser.isDeputyMaster == 1) || identity == NORMAL_USER
					|| identity == CHANGE_DEPUTYMASTER) {
				// INVISIBLE, not GONE, keeps the button's space so the row layout does not shift.
				// Example: a MASTER viewer on a deputy's row gets a visible button, while a
				// DEPUTY_MASTER viewer on the same row does not.
				holder.moreBtn.setVisibility(View.INVISIBLE);
			} else {
				holder.moreBtn.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	/**
	 * The flag is only stored here; rows already on screen keep their old state until they are
	 * redrawn.
	 */
	public void setDuptyMasterEnable(boolean duptyMasterEnable) {
		this.duptyMasterEnable = duptyMasterEnable;
	}

	/**
	 * A null argument is ignored and the old rows stay; otherwise the new list reference replaces
	 * the old one and the list redraws.
	 */
	public void refreshListView(List<GangUser> mlist) {
		if (mlist != null) {// 说明有数据，要刷新
			this.list = mlist;
			notifyDataSetChanged();
		}
	}

	/**
	 * Builds the params on first call as a width by width square taken from user_mark_width in
	 * pixels, then returns the same object every time after that.
	 */
	private LinearLayout.LayoutParams getImageViewLayoutParams() {
		if (imageViewParams == null) {
			int width = mContext.getResources().getDimensionPixelSize(R.dimen.user_mark_width);
			imageViewParams = new LinearLayout.LayoutParams(width, width);
		}
		return imageViewParams;
	}

	private class ViewHolder {
		private ImageView headImage;
		private TextView name;
		private LinearLayout markContainer;
		private TextView sexImageView;
		private TextView infoTextView;
		private TextView masterTag;
		private View moreBtn;
		private TextView setDeputyMasterBtn;
	}
}
