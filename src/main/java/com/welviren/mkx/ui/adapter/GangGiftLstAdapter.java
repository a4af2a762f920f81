/*
 * Shows gift-sending records as rows with a gift image, a description and a time. The gift is
 * looked up by id through the shared LoginRegResponseUtil instance, and the record type then
 * builds the description text. getSpan then finds the sender's and receiver's names in that text
 * and makes them blue and tappable. A tap on a name opens DetailUi for that user's id. Data
 * arrives through refreshListView, and the list starts out empty.
 */
package com.welviren.mkx.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welviren.mkx.R;
import com.welviren.mkx.model.GangGitfsenderInfo;
import com.welviren.mkx.model.GiftInfo;
import com.welviren.mkx.ui.activity.DetailUi;
import com.welviren.mkx.ui.fragment.BaseFragment;
import com.welviren.mkx.util.LoginRegResponseUtil;
import com.welviren.mkx.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class GangGiftLstAdapter extends BaseAdapter {
	/**
	 * Type codes for the record: 1 shows sender and receiver, 2 shows only the receiver, and the
	 * literal 3 further down shows only the sender.
	 */
	private static final int TYPE_1 = 1;
	private static final int TYPE_2 = 2;
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Starts empty, so getCount is 0 until refreshListView supplies data.
	 */
	private List<GangGitfsenderInfo> list = new ArrayList<GangGitfsenderInfo>();

	public GangGiftLstAdapter(Context mContext) {
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.gang_gift_item, null);
			holder.giftImg = (ImageView) convertView.findViewById(R.id.giftImg);
			holder.contentText = (TextView) convertView.findViewById(R.id.contentText);
			holder.timeText = (TextView) convertView.findViewById(R.id.timeText);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GangGitfsenderInfo gangGitfsenderInfo = list.get(position);
		if (gangGitfsenderInfo != null) {
			// The gift's image URL and name both come from the GiftInfo found for this record's
			// giftID.
			GiftInfo giftInfo = LoginRegResponseUtil.getInstance().getGiftInfo(gangGitfsenderInfo.giftID);
			BaseFragment.loadImage(LoginRegResponseUtil.getInstance().getGiftImgUrl(giftInfo), holder.giftImg, BaseFragment.getDisplayImageOptions());
			String contentStr = "";
				if (gangGitfsenderInfo.type == TYPE_1) {
					// Example: from "Ann" to "Bob" with gift "Rose" gives "[Ann] 赠送了 [Bob] Rose".
					contentStr = "[" + gangGitfsenderInfo.fromUserName + "] 赠送了 [" + gangGitfsenderInfo.toUserName + "] "
							+ giftInfo.getName();
				} else if (gangGitfsenderInfo.type == TYPE_2) {
					contentStr = "[" + gangGitfsenderInfo.toUserName + "] 收到" + giftInfo.getName();
				} else if (gangGitfsenderInfo.type == 3) {
					contentStr = "[" + gangGitfsenderInfo.fromUserName + "] 送出" + giftInfo.getName();
				}
				// LinkMovementMethod has to be set so that taps on the text reach the
				// ClickableSpan objects added by getSpan.
				holder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
				// Both user ids and names are passed for every type; a name that is not in the
				// text is skipped inside getSpan.
				holder.contentText.setText(getSpan(contentStr, gangGitfsenderInfo.fromUserID, gangGitfsenderInfo.toUserID,
						gangGitfsenderInfo.fromUserName, gangGitfsenderInfo.toUserName));
			holder.timeText.setText(TimeUtil.convertTimeToStr(gangGitfsenderInfo.createTime));
		}
		return convertView;
	}

	/**
	 * A null argument is ignored and the current rows are kept; a non-null list replaces the
	 * stored reference and triggers a redraw.
	 */
	public void refreshListView(List<GangGitfsenderInfo> mlist) {
		if (mlist != null) {// 说明有数据，要刷新
			this.list = mlist;
			notifyDataSetChanged();
		}
	}

	private class ViewHolder {
		ImageView giftImg;
		TextView contentText;
		TextView timeText;

	}

	/**
	 * indexOf finds only the first occurrence of each name. Worked example: in "[Ann] 赠送了 [Bob]
	 * Rose", name1 "Ann" gives 1..4 and name2 "Bob" gives 11..14. Each range found gets a
	 * Clickable span for its user id and a light blue color span.
	 */
	public SpannableString getSpan(String text, int userID1, int userID2, String name1Str, String name2Str) {
		SpannableString spannable = new SpannableString(text);
		int start_1 = text.indexOf(name1Str);
		int end_1 = start_1 + name1Str.length();
		int start_2 = text.indexOf(name2Str);
		int end_2 = start_2 + name2Str.length();
		int maxLength = text.length();
		// indexOf gives -1 when the name is not in the text, for example the sender name in a type
		// 2 row, so no span is added for it.
		if (start_1 >= 0 && end_1 <= maxLength) {
			spannable.setSpan(new Clickable(mContext, userID1), start_1, end_1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			spannable.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_light_blue)), start_1, end_1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		if (start_2 > 0 && end_2 <= maxLength) {
			spannable.setSpan(new Clickable(mContext, userID2), start_2, end_2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			spannable.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_light_blue)), start_2, end_2,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}

	/**
	 * onClick(View) has the same signature in ClickableSpan and in OnClickListener, so the one
	 * method serves both.
	 */
	class Clickable extends ClickableSpan implements OnClickListener {
		private Context context;
		private int userID;

		public Clickable(Context context, int userID) {
			this.context = context;
			this.userID = userID;
		}

		@Override
		public void onClick(View view) {
			// Opens the user detail screen, passing the id under the "userID" extra key.
			Intent intent = new Intent(context, DetailUi.class);
			intent.putExtra("userID", userID);
			context.startActivity(intent);
		}
	}
}
