package com.welviren.mkx.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.welviren.mkx.R;
import com.welviren.mkx.model.GangBadge;
import com.welviren.mkx.model.GangInfo;
import com.welviren.mkx.model.MsgUserInfo;
import com.welviren.mkx.model.User;
import com.welviren.mkx.ui.activity.DetailUi;
import com.welviren.mkx.ui.activity.GangDetailUi;
import com.welviren.mkx.ui.fragment.BaseFragment;
import com.welviren.mkx.ui.fragment.MsgUserFragment;
import com.welviren.mkx.ui.view.RoundedImageView;
import com.welviren.mkx.util.ExpressionUtil;
import com.welviren.mkx.util.StringUtil;
import com.welviren.mkx.util.Utils;

import java.io.File;
import java.util.Vector;

/**
 * Rows of the message list. Type 0 and 2 are bound as user rows, and every other type as a gang
 * row. Rows are recycled, so each bind must reset every view a previous row may have changed.
 */
public class MsgUserListAdapter extends BaseAdapter {
	private Vector<MsgUserInfo> userList = new Vector<MsgUserInfo>();
	private Context myContext;

	public MsgUserListAdapter(Context context, Vector<MsgUserInfo> userList) {
		this.myContext = context;
		this.userList = userList;
	}

	@Override
	public int getCount() {
		return userList.size();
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
		MyViewHolder myViewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(myContext).inflate(
					R.layout.msg_user_item_ui, null);
			myViewHolder = new MyViewHolder();
			myViewHolder.nameView = (TextView) convertView
					.findViewById(R.id.name);
			myViewHolder.headLogView = (RoundedImageView) convertView
					.findViewById(R.id.headLog);
			myViewHolder.msgView = (TextView) convertView
					.findViewById(R.id.lastmsg);
			myViewHolder.msgDate = (TextView) convertView
					.findViewById(R.id.lastMsgDate);
			myViewHolder.unreadMsgView = (TextView) convertView
					.findViewById(R.id.unreadCount);
			myViewHolder.checkBox = (ImageView) convertView
					.findViewById(R.id.cbselect);
			myViewHolder.markContainer = (LinearLayout) convertView
					.findViewById(R.id.markContainer);
			myViewHolder.gangLeftTopIcon = convertView
					.findViewById(R.id.gangLeftTopIcon);
			myViewHolder.infoLayout = convertView
					.findViewById(R.id.infoLayout);
			myViewHolder.sexView = (TextView) convertView
					.findViewById(R.id.sexView);
			myViewHolder.heightView = (TextView) convertView
					.findViewById(R.id.heightView);
			myViewHolder.distance = (TextView) convertView
					.findViewById(R.id.distance);
					
			convertView.setTag(myViewHolder);
		} else {
			myViewHolder = (MyViewHolder) convertView.getTag();
		}
		MsgUserInfo msgUserInfo = userList.get(position);
		
		// Hidden first so a row recycled from a gang loses the icon. Only the gang branch shows it
		// again.
		myViewHolder.gangLeftTopIcon.setVisibility(View.GONE);
		if (msgUserInfo.type == 0
				|| msgUserInfo.type == 2) {
			final User userData = msgUserInfo.user;
			if (userData != null) {
				if (msgUserInfo.type == 2) {
					// Type 2 rows show a fixed live-room title instead of the user's name.
					myViewHolder.nameView.setText("我的直播间");//直播间的默认名称
				} else { 
					myViewHolder.nameView.setText(ExpressionUtil
							.convetAllFaceToStr(myContext,
									userData.getUname()));
				}
				myViewHolder.msgView
						.setText(msgUserInfo.lastMsgStr);
				String dateStr = Utils
						.getDateStr(msgUserInfo.lastMsgTime);
				// A null or empty date hides the date view. The VISIBLE call below is needed
				// because a recycled row may have hidden it.
				if (dateStr == null || dateStr.equals("")) {
					myViewHolder.msgDate.setVisibility(View.GONE);
				} else {
					myViewHolder.msgDate.setText(dateStr);
					myViewHolder.msgDate.setVisibility(View.VISIBLE);
				}

				// Only IDs above 100000 get the info strip and the click to DetailUi. The else
				// branch undoes both so recycled rows stay consistent.
				if(userData.getUserID() > 100000) {
					final String imgFileName;
					if(!StringUtil.isEmptyString(userData.getImg())) {
						// For example, ID 123456 with image "a.jpg" gives "123456/a.jpg@30p".
						imgFileName = userData.getUserID() + File.separator + userData.getImg() + "@30p";
						BaseFragment.loadHeadImage(imgFileName, myViewHolder.headLogView, userData.getSex());	
					}else {
						// With an empty image name the path is built without the "@30p" suffix.
						imgFileName = userData.getUserID() + File.separator + userData.getImg();
						BaseFragment.loadHeadImage(imgFileName, myViewHolder.headLogView, userData.getSex());
					}
					
					myViewHolder.infoLayout.setVisibility(View.VISIBLE);
					// Sex 1 selects the male drawables and any other value the female ones.
					if(userData.getSex() == 1) {
						myViewHolder.sexView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mbm_detail_male_icon, 0, 0, 0);
						myViewHolder.sexView.setBackgroundResource(R.drawable.mbm_details_male_bg);
					}else {
						myViewHolder.sexView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mbm_detail_female_icon, 0, 0, 0);
						myViewHolder.sexView.setBackgroundResource(R.drawable.mbm_detail_female_bg);
					}
					// Concatenating with "" makes this a CharSequence. setText(int) would read the
					// age as a resource ID.
					myViewHolder.sexView.setText(userData.getAge() + "");
					myViewHolder.heightView.setText(userData.getHeight() + "cm");
					Utils.setDisView(myViewHolder.distance, userData.getDis());
					// The listener captures this row's user. It is replaced on every bind, so a
					// recycled row never opens an earlier user.
					myViewHolder.headLogView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(myContext,DetailUi.class);
							intent.putExtra("userID", userData.getUserID());
							myContext.startActivity(intent);
						}
					});
				}else {
					BaseFragment.loadHeadImage(userData.getUserID() + File.separator + userData.getImg(), myViewHolder.headLogView, userData.getSex());
					// Cleared so a recycled row cannot open the detail page of the user it showed
					// before.
					myViewHolder.headLogView.setOnClickListener(null);
					myViewHolder.infoLayout.setVisibility(View.GONE);
				}
				

				// Each mark gets a square of user_mark_width pixels.
				int markWidth = myContext.getResources().getDimensionPixelSize(
						R.dimen.user_mark_width);
				LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(markWidth,
						markWidth);
				Utils.loadMarks(myViewHolder.markContainer, userData, myContext,
						3, listParams);
			}
		} else {
			// Gang rows never show the user info strip.
			myViewHolder.infoLayout.setVisibility(View.GONE);
			
			GangInfo gangInfo = msgUserInfo.gangInfo;
			if (gangInfo != null) {
				final String url = GangInfo.getGangImgLoadingUrl(gangInfo.gangID, gangInfo.img);

				BaseFragment.loadImage(url,
						myViewHolder.headLogView, getDisplayImageOptions());
				
				myViewHolder.headLogView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(myContext,GangDetailUi.class);
						intent.putExtra("gangID", gangInfo.gangID);
						myContext.startActivity(intent);
					}
				});
				
				myViewHolder.nameView.setText(ExpressionUtil.convetAllFaceToStr(myContext,
						gangInfo.name));
				// Cleared before adding the badge, since a recycled row may still hold user marks.
				myViewHolder.markContainer.removeAllViews();
				GangBadge badge = gangInfo.gangBadge;
				
				
				if (badge != null) {
					ImageView badgeImgView = new ImageView(myContext);
					// The badge is 20dp square and keeps the bottom gravity set in
					// getImageViewParams.
					LinearLayout.LayoutParams params = getImageViewParams();
					params.width = Utils.dip2px(20);
					params.height = Utils.dip2px(20);
					badgeImgView.setLayoutParams(params);
					// The badge view is only added when the badge has an image name, so the
					// container can stay empty.
					if (!StringUtil.isEmptyString(badge.img)) {
						badge.loadBadgeImage(badgeImgView, null);
						myViewHolder.markContainer.addView(badgeImgView);
					}
				}
				myViewHolder.msgView.setText(msgUserInfo.lastMsgStr);
				
				myViewHolder.gangLeftTopIcon.setVisibility(View.VISIBLE);
			}
		}
		// Checkbox visibility follows one static flag shared by all rows. The icon reflects each
		// item's own userState.
		myViewHolder.checkBox
				.setVisibility(MsgUserFragment.msgCheckboxState ? View.VISIBLE
						: View.GONE);
		myViewHolder.checkBox
				.setImageResource(msgUserInfo.userState ? R.drawable.mbm_del_select
						: R.drawable.mbm_normal);

		// Counts above 99 show "99+": 150 gives "99+" and 7 gives "7". Zero or less uses
		// INVISIBLE, not GONE, so the row layout does not shift.
		if (msgUserInfo.unReadMsgCount > 0) {
			myViewHolder.unreadMsgView.setVisibility(View.VISIBLE);
			String unreadMessageCountStr;
			if (msgUserInfo.unReadMsgCount > 99) {
				unreadMessageCountStr = "99+";
			} else {
				unreadMessageCountStr = msgUserInfo.unReadMsgCount + "";
			}
			myViewHolder.unreadMsgView.setText(unreadMessageCountStr);
		} else {
			myViewHolder.unreadMsgView.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	
	/**
	 * Gang logos are decoded as RGB_565, which uses 2 bytes per pixel instead of 4. The gang icon
	 * shows while loading and for an empty URI.
	 */
	private DisplayImageOptions getDisplayImageOptions(){
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.discovery_gang_icon)
				.showImageForEmptyUri(R.drawable.discovery_gang_icon)
				.build();
		return options;
	}

	class MyViewHolder {
		RoundedImageView headLogView;
		TextView msgView;
		TextView nameView;
		LinearLayout markContainer;
		TextView msgDate;
		TextView unreadMsgView;
		ImageView checkBox;
		View  gangLeftTopIcon;
		View infoLayout;
		TextView sexView;
		TextView heightView;
		TextView distance;
	}

	/**
	 * A null list is ignored. The list is kept by reference, not copied.
	 */
	public void refreshListView(Vector<MsgUserInfo> userList) {
		if (userList != null) {
			this.userList = userList;
			notifyDataSetChanged();
		}
	}
	private LinearLayout.LayoutParams params;
	/**
	 * Created once per adapter as a bottom-aligned 16dp square. Every call returns that same
	 * instance.
	 */
	private LinearLayout.LayoutParams getImageViewParams() {
		if(params == null) {
			params = new LinearLayout.LayoutParams(Utils.dip2px(16), Utils.dip2px(16));
			params.gravity = Gravity.BOTTOM;
		}
		return params;
	}
	
}
