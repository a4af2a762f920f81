/*
 * Binds RelationShipUser records to collect_item_ui rows. getView inflates a row or reuses a
 * recycled one, keeps the row's child views in a MyViewHolder stored as the view tag, and fills
 * them from the user at that position: name, age, height, distance, add date, mark icons, flag and
 * head image. refreshListView swaps in a new list and asks for a redraw, and getCount reads that
 * same list.
 */
package com.welviren.mkx.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welviren.mkx.R;
import com.welviren.mkx.data.ImageMappingTable;
import com.welviren.mkx.model.RelationShipUser;
import com.welviren.mkx.ui.fragment.BaseFragment;
import com.welviren.mkx.util.ExpressionUtil;
import com.welviren.mkx.util.StringUtil;
import com.welviren.mkx.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CollectListAdapter extends BaseAdapter {

	// 系统上下文
	private Context myContext;
	private LayoutInflater inflater;
	/**
	 * Starts empty, so getCount returns 0 until data arrives. The list constructor and
	 * refreshListView store the caller's own list object here rather than a copy.
	 */
	private List<RelationShipUser> userList =  new ArrayList<RelationShipUser>();
	private LinearLayout.LayoutParams imageViewParams;
	/**
	 * Only the (Context, int) constructor sets this. The other two leave it at 0, which makes
	 * getView set the followed-notice text.
	 */
	private int type;
	private boolean isSlide = false;
	
	public CollectListAdapter(Context context,int type) {
		this.myContext = context;
		this.type = type;
		inflater = (LayoutInflater) LayoutInflater.from(myContext);
	}
	
	private boolean checkBoxState = false;

	public CollectListAdapter(Context context) {
		
		this.myContext = context;
		inflater = (LayoutInflater) LayoutInflater.from(myContext);

	}

	public int getCount() {
		return userList.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public CollectListAdapter(Context context,
			ArrayList<RelationShipUser> userDataList) {
		super();
		this.userList = userDataList;
		this.myContext = context;
		inflater = (LayoutInflater) LayoutInflater.from(myContext);

	}

	private class MyViewHolder {
		public TextView createDate;
		public TextView nameView;
		public TextView age_height_dis;
		public TextView height;
		public ImageView headLogView;
		private LinearLayout markContainer;
		private View flagImageView;
		public TextView notice;
		public TextView jl;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		RelationShipUser userData = userList.get(position);
		MyViewHolder myHolder = null;
		// A null convertView means there is no recycled row, so the layout is inflated and its
		// children are looked up once. A recycled row gets its holder back from the tag and skips
		// the lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.collect_item_ui, null);
			myHolder = new MyViewHolder();
			myHolder.nameView = (TextView)convertView.findViewById(R.id.name);
			myHolder.age_height_dis = (TextView) convertView.findViewById(R.id.age_height_dis);
			myHolder.height = (TextView) convertView.findViewById(R.id.height);
			myHolder.jl = (TextView) convertView.findViewById(R.id.jl);
			myHolder.notice = (TextView) convertView.findViewById(R.id.notice);
			myHolder.headLogView = (ImageView)convertView.findViewById(R.id.headLog);
			myHolder.markContainer = (LinearLayout)convertView.findViewById(R.id.markContainer);
			myHolder.flagImageView = convertView.findViewById(R.id.flagImageView);
			myHolder.createDate = (TextView)convertView.findViewById(R.id.createDate);
			convertView.setTag(myHolder);
		} else {
			myHolder = (MyViewHolder) convertView.getTag();
		}
		// When type is not 0 the notice text is never set here, so the row keeps whatever text it
		// already had.
		if(type==0){
			myHolder.notice.setText("你已经关注了TA");
		}
		myHolder.nameView.setText(ExpressionUtil.convetAllFaceToStr(myContext, userData.getUname()));
		
		myHolder.age_height_dis.setText(String.valueOf(userData.getAge()));
		myHolder.height.setText(userData.getHeight()+"cm");
		myHolder.jl.setText(Utils.getDisString(userData.getDis()));
		// Sex 1 selects the male icon and background. Any other value falls to the female styling.
		if(userData.getSex()==1){
			myHolder.age_height_dis.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mbm_detail_male_icon, 0, 0, 0);
			myHolder.age_height_dis.setBackgroundResource(R.drawable.mbm_details_male_bg);
		}else{
			myHolder.age_height_dis.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mbm_detail_female_icon, 0, 0, 0);
			myHolder.age_height_dis.setBackgroundResource(R.drawable.mbm_detail_female_bg);
		}
		
		myHolder.createDate.setText(Utils.getDateStr(userData.getAddTime()));
		
		// A recycled row still holds the previous user's mark icons, so the container is emptied
		// before the new ones are added.
		myHolder.markContainer.removeAllViews();
		String[] marks = userData.getMark();
		for(String mark:marks){
			ImageView im = new ImageView(myContext);
			im.setLayoutParams(getImageViewLayoutParams());
			// An empty mark adds nothing. A non-empty mark with no entry in markIconMap still adds
			// an ImageView with no image, and that view takes up one icon slot.
			if(StringUtil.isEmptyString(mark)){
				continue;
			}
			Integer markImgId = ImageMappingTable.markIconMap.get(mark);
			if(markImgId!=null){
				im.setImageResource(markImgId);
			}
			myHolder.markContainer.addView(im);
		}
		
		// INVISIBLE keeps the flag's space in the layout, so rows line up whether or not the flag
		// shows.
		myHolder.flagImageView.setVisibility((userData.getFlag()==0)?View.VISIBLE:View.INVISIBLE);
		
		// The image key joins the user ID and the image name with the platform file separator; for
		// example, 42 and a.jpg give "42/a.jpg".
		BaseFragment.loadHeadImage(userData.getUserID()+File.separator+userData.getImg(), myHolder.headLogView,userData.getSex());
		
		return convertView;
	}

	public void refreshListView(List<RelationShipUser> newPraiseDataList) {

		if (newPraiseDataList != null) {
			userList = newPraiseDataList;
			this.notifyDataSetChanged();
		}
	}


	public List<RelationShipUser> getUserList() {
		return userList;
	}

	public void setCheckBoxState(boolean checkBoxState) {
		this.checkBoxState = checkBoxState;
	}

	public boolean getCheckBoxState() {
		return checkBoxState;
	}
	
	/**
	 * The params are built on first use and then shared by every mark icon in every row. Width and
	 * height both come from user_mark_width, the icon sits at the bottom, and it has 3 px margins
	 * on the left and right.
	 */
	private LinearLayout.LayoutParams getImageViewLayoutParams() {
		if (imageViewParams == null) {
			int width = myContext.getResources().getDimensionPixelSize(
					R.dimen.user_mark_width);
			imageViewParams = new LinearLayout.LayoutParams(width, width);
			imageViewParams.gravity = Gravity.BOTTOM;
			imageViewParams.setMargins(3, 0, 3, 0);
		}
		return imageViewParams;
	}

}
