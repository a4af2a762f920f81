/*
 * Builds rows for a list of gang fund events, each with a date header, a colored description and a
 * signed amount. A row shows its date header only if it is the first row or if its day differs
 * from the row above it, so same-day events group together only when the list is ordered by time.
 * The role flags first replace the user name with a title. The event type then chooses the message
 * text, the color spans and whether the amount is added or taken away.
 */
package com.welviren.mkx.ui.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welviren.mkx.R;
import com.welviren.mkx.model.GangFundsEvent;

import java.text.SimpleDateFormat;
import java.util.List;

public class GangDynamicAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Kept as the caller passed it, with no copy; getCount and getView read it directly, so it
	 * must not be null.
	 */
	private List<GangFundsEvent> list = null;
	private SimpleDateFormat dateFormat;

	public GangDynamicAdapter(Context mContext, List<GangFundsEvent> list) {
		this.mContext = mContext;
		this.list = list;
		// The pattern stops at the day, so two events on the same calendar day format to the same
		// string, and that is what the header grouping compares.
		dateFormat = new SimpleDateFormat("yyyy年MM月dd");
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		GangFundsEvent gangFundsEvent = list.get(position);
		ViewHolder holder = null;
		// A new row view is inflated only when there is no recycled one; its child views are
		// looked up once and cached in the tag for later reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.gang_dynamic_item, null);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.money = (TextView) convertView.findViewById(R.id.money);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String dateStr = dateFormat.format(gangFundsEvent.time);
		// The first row has no row above it to compare with, so it always shows its date.
		if (position == 0) {
			holder.time.setVisibility(View.VISIBLE);
			holder.time.setText(dateStr);
		} else {
			GangFundsEvent gangFundsEvent1 = list.get(position - 1);
			String lastTimeStr = dateFormat.format(gangFundsEvent1.time);
			// Both strings come from the same fixed-width pattern, so endsWith matches only when
			// the dates are equal; for example, a second event on the same day hides its header.
			if (dateStr.endsWith(lastTimeStr)) {
				holder.time.setVisibility(View.GONE);
			} else {
				holder.time.setVisibility(View.VISIBLE);
				holder.time.setText(dateStr);
			}
		}

		String uname = gangFundsEvent.uname;
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		// The master flag is checked before the deputy flag, so a user with both flags set shows
		// as master.
		if (gangFundsEvent.isMaster == 1) {
			uname = "帮主";
		} else if (gangFundsEvent.isDeputyMaster == 1) {
			uname = "副帮主";
		}
		switch (gangFundsEvent.type) {
			case 1 : {
				// 捐赠帮基
				ssb.append(uname + "捐赠了帮会基金");
				// The span runs from 0 to uname.length(), so only the leading name or title is
				// colored; in "帮主捐赠了帮会基金" that is the first 2 characters.
				ssb.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.gang_dynamic_red)), 0, uname.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				holder.money.setText("+" + gangFundsEvent.money + "美豆");
			}
				break;
			case 2 : {
				// 转换
				ssb.append(uname + "魅力值+" + gangFundsEvent.usercp + "转化为帮会基金");
				ssb.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.gang_dynamic_red)), 0, uname.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				holder.money.setText("+" + gangFundsEvent.money + "美豆");
			}
				break;
			case -1 : {
				// 帮主奖励
				if (gangFundsEvent.isDeputyMaster == 1) {
					uname = uname + "(" + gangFundsEvent.uname + ")";
				}
				ssb.append("帮主奖励了" + uname);
				// "帮主奖励了" is 5 characters long, so the span 0..2 colors "帮主" and the span 5..end
				// colors the rewarded name together with any bracketed name.
				ssb.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.gang_dynamic_red)), 0, 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				ssb.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.gang_dynamic_red)), 5, ssb.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				holder.money.setText("-" + gangFundsEvent.money + "美豆");
			}
				break;
			case -2 : {
				// 续费帮会
				ssb.append("系统自动续费帮会");
				holder.money.setText("-" + gangFundsEvent.money + "美豆");
			}
				break;
		}
		holder.content.setText(ssb);
		return convertView;
	}

	/**
	 * Holds the three text views of a row, stored in the row's tag so a recycled view skips
	 * findViewById.
	 */
	final static class ViewHolder {
		TextView time;
		TextView content;
		TextView money;
	}
}
