/*
 * Renders each payEntity as an account row. getView inflates the row layout only for new views and
 * caches the child views in a ViewHolder tag, which bindData reads back. Only the user name and
 * account number are filled from the entity; the icon, bank name and selection views are looked up
 * but keep what the layout gives them.
 */
package com.welviren.mkx.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welviren.mkx.R;
import com.welviren.mkx.model.payEntity;
import com.welviren.mkx.ui.view.RoundedImageView;

import java.util.List;

public class AccountAdapter extends BaseAdapter {

	private List<payEntity> mList;
	private LayoutInflater mInflater;
	private Context ctx;
	
	/**
	 * The list is held by reference and must not be null, since getCount calls size on it; changes
	 * to it show after notifyDataSetChanged.
	 */
	public AccountAdapter(Context context,List<payEntity> list) {
		this.ctx = context;
		this.mList = list;
		mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows already carry their ViewHolder tag, so inflation and findViewById happen
		// only for new rows.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.account_info_item, null);
			ViewHolder mViewHolder  = new ViewHolder();
			mViewHolder.bank_icon = (RoundedImageView) convertView.findViewById(R.id.bank_icon);
			mViewHolder.bank_name = (TextView) convertView.findViewById(R.id.bank_name);
			mViewHolder.bank_user_name  = (TextView) convertView.findViewById(R.id.bank_user_name);
			mViewHolder.bank_user_num = (TextView) convertView.findViewById(R.id.bank_user_num);
			mViewHolder.bank_sel = (ImageView) convertView.findViewById(R.id.bank_sel);
			convertView.setTag(mViewHolder);
		}
		bindData(convertView,position);
		return convertView;
	}
	
	/**
	 * Depends on the tag set in getView. Both text fields are rewritten on every bind, so a
	 * recycled row never shows the previous item's values.
	 */
	private void bindData(View convertView, int position) {
		ViewHolder mViewHolder = (ViewHolder) convertView.getTag();
		mViewHolder.bank_user_name.setText(mList.get(position).getAlipayUname());//用户名
		mViewHolder.bank_user_num.setText(mList.get(position).getAlipay());//用户账号
	}
	/** ViewHolder **/
	class  ViewHolder{
		RoundedImageView  bank_icon;//银行图标
		TextView   bank_name;//银行名字
		TextView   bank_user_name;//银行用户名
		TextView   bank_user_num;//用户账号
		ImageView   bank_sel;//选择和不选择 
	}
}
