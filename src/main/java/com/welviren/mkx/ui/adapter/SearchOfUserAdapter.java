/*
 * Shows user search results as list rows with a head image, name, marks, a sex-coloured age badge,
 * height and an optional signature. getView inflates a row once, keeps its child views in a
 * ViewHolder set as the view's tag, and fills them from the BaseUserInfo at that position on every
 * bind. refreshListView swaps in a new list and asks the list to redraw; a null argument is
 * ignored and the current list is kept. The layout params for mark images are created lazily on
 * first use and shared by all rows.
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
import java.util.List;

public class SearchOfUserAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<BaseUserInfo> list ;
	private LinearLayout.LayoutParams imageViewParams;
	private Context mContext;
	
	public SearchOfUserAdapter(Context context,List<BaseUserInfo> datas){
		this.list = datas;
		this.mContext = context;
		inflater = LayoutInflater.from(context);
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
		ViewHolder holder ;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.search_user_item, null);
			holder.headImage = (ImageView) convertView.findViewById(R.id.headImage);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.markContainer = (LinearLayout) convertView.findViewById(R.id.markContainer);
			holder.infoTextView = (TextView) convertView.findViewById(R.id.infoTextView);
			holder.height = (TextView) convertView.findViewById(R.id.height);
			//个人签名
			holder.signatureView = (TextView) convertView.findViewById(R.id.signatureView);
			
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		BaseUserInfo info = list.get(position);
		if (info != null) {
			// The head image path joins the user id and image name with the platform file
			// separator. For example, user 42 with image a.jpg gives 42/a.jpg. The sex value is
			// passed to the loader as well.
			BaseFragment.loadHeadImage(info.getUserID() + File.separator + info.getImg() , holder.headImage, info.getSex());
			String name = info.getUname();
			// Face codes in the name are converted by ExpressionUtil before display.
			holder.name.setText(ExpressionUtil.convetAllFaceToStr(mContext, name));
			// VIP users get the vip_name_text colour and all others get light_white. The colour is
			// set on every bind because a recycled row may still carry the other colour.
			holder.name.setTextColor(mContext.getResources().getColor(Utils.isVip(info) ? R.color.vip_name_text: R.color.light_white));
			//标签显示
			Utils.loadMarks(holder.markContainer, info, mContext, 3, getImageViewLayoutParams());
			//性别显示
			if (info.getSex() == 1) {
				// Only sex 1 picks the male icon and background; any other value, including 0,
				// falls to the female branch.
				holder.infoTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mbm_detail_male_icon, 0, 0, 0);
				holder.infoTextView.setBackgroundResource(R.drawable.mbm_details_male_bg);
			}else {
				holder.infoTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mbm_detail_female_icon, 0, 0, 0);
				holder.infoTextView.setBackgroundResource(R.drawable.mbm_detail_female_bg);
			}
			//年龄显示
			holder.infoTextView.setText(String.valueOf(info.getAge()));
			//身高显示
			holder.height.setText(String.valueOf(info.getHeight()));
			//签名显示
			if (!StringUtil.isEmptyString(info.getSignature())) {
				// Visibility is set in both branches so a recycled row never keeps a signature
				// from an earlier user. A signature that StringUtil.isEmptyString reports as empty
				// hides the view and frees its space.
				holder.signatureView.setVisibility(View.VISIBLE);
				holder.signatureView.setText(info.getSignature());
			}else {
				holder.signatureView.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}
	
	/**
	 * On the first call, builds a square size from the user_mark_width dimension; later calls
	 * return the same object, so every row shares one instance.
	 */
	private LinearLayout.LayoutParams getImageViewLayoutParams() {
        if (null == imageViewParams) {
        	int imgWH = mContext.getResources().getDimensionPixelSize(R.dimen.user_mark_width);
            imageViewParams = new LinearLayout.LayoutParams(imgWH,
            		imgWH);
        }
        return imageViewParams;
    }

	private class ViewHolder{
		private ImageView headImage;
		private TextView name;
		private TextView infoTextView;
		private TextView height;
		private TextView signatureView;
		private LinearLayout markContainer;
	}
	/**
	 * Replaces the list reference rather than copying entries. A null argument keeps the old data
	 * and skips the redraw.
	 */
	public void refreshListView(List<BaseUserInfo> datas){
		if (datas != null) {
			list = datas;
			this.notifyDataSetChanged();
		}
	}
}
