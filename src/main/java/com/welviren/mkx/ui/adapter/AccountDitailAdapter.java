/*
 * Adapter for a balance detail list over elements of any type. getView inflates one row layout per
 * new view and stores its four text views in a ViewHolder tag for reuse. getItem hands back the
 * raw element at a position.
 */
package com.welviren.mkx.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welviren.mkx.R;

import java.util.List;

/**
 *余额明细Adapter 
 */
public class AccountDitailAdapter extends  BaseAdapter{
	private LayoutInflater mLayoutInflater;
	private List<?> list;
    private Context ctx;
    
      public AccountDitailAdapter(Context context,List<?> list){
    	  this.ctx =context;
    	  this.list = list;
    	  mLayoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      }
	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before any data exists.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// No null check here: the framework only asks for positions below getCount, which is 0 for
		// a null list.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only new rows are inflated and looked up; recycled rows keep the holder already in their
		// tag.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.account_ditail_item,null);
			ViewHolder mViewHolder = new ViewHolder();
			mViewHolder.accout_ditail_mb = (TextView) convertView.findViewById(R.id.accout_ditail_mb);
			mViewHolder.accout_ditail_record  = (TextView) convertView.findViewById(R.id.accout_ditail_record);
			mViewHolder.accout_ditail_date  = (TextView) convertView.findViewById(R.id.accout_ditail_date);
			mViewHolder.accout_ditail_time  = (TextView) convertView.findViewById(R.id.accout_ditail_time);
			convertView.setTag(mViewHolder);
		}
		bindView(convertView,position);
		return convertView;
	}
    private void bindView(View convertView, int position) {
		ViewHolder tag = (ViewHolder) convertView.getTag();
	}
    /**
    *余额明细
    **/   
	class ViewHolder {
		TextView accout_ditail_mb;// 余额
		TextView accout_ditail_record;// 记录
		TextView accout_ditail_date;// 日期
		TextView accout_ditail_time;// 具体形式时间
	}
}
