/*
 * Lists RequestMoreInfo entries, each row showing the asker's avatar and name, a message chosen by
 * type and the formatted creation date. The adapter starts with an empty list and shows nothing
 * until refreshListView supplies one. Tapping an avatar opens DetailUi for the asker's ID.
 */
package com.welviren.mkx.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.welviren.mkx.R;
import com.welviren.mkx.model.RequestMoreInfo;
import com.welviren.mkx.ui.activity.DetailUi;
import com.welviren.mkx.ui.fragment.BaseFragment;
import com.welviren.mkx.util.ExpressionUtil;
import com.welviren.mkx.util.GaussianBlur;
import com.welviren.mkx.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RequestMoreListAdapter extends BaseAdapter {

	/**
	 * Empty until refreshListView runs, so getCount is 0 before then.
	 */
	private List<RequestMoreInfo> list = new ArrayList<RequestMoreInfo>();
	private Context mContext;
	private LayoutInflater inflater;

	public RequestMoreListAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int arg0, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		// Children are looked up once per inflated row and kept as the tag; reused rows read them
		// back.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.request_more_listview_item, null);
			holder.headImage = (ImageView) convertView.findViewById(R.id.headImage);
			holder.limitShowImage = (ImageView) convertView.findViewById(R.id.limitShowImg);
			holder.beautifulPicIcon = (ImageView) convertView.findViewById(R.id.beautifulPicIcon);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.contentText = (TextView) convertView.findViewById(R.id.content);
			holder.createTimeText = (TextView) convertView.findViewById(R.id.praised_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final RequestMoreInfo info = list.get(arg0);
		// A null entry skips all binding and returns the row as it is.
		if (info != null) {
			// Both icons are hidden on each bind, so a reused row never shows them.
			holder.beautifulPicIcon.setVisibility(View.GONE);
			holder.limitShowImage.setVisibility(View.GONE);

			// The avatar path is the asker's ID, the path separator and the image name; the
			// asker's sex goes along as well.
			BaseFragment.loadHeadImage(new StringBuilder(String.valueOf(info.getAskUserID())).append(File.separator)
					.append(info.getAskUserImg()).toString(), holder.headImage, info.getAskUserSex());
			holder.headImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Uses the adapter's context to start DetailUi with the asker's ID under the
					// userID key.
					Intent intent = new Intent(mContext, DetailUi.class);
					intent.putExtra("userID", info.getAskUserID());
					mContext.startActivity(intent);
				}
			});

			holder.name.setText(ExpressionUtil.convetAllFaceToStr(mContext, info.getAskUserName()));

			// Types 1 and 2 pick different string resources; other types set no text here.
			if (info.getType() == 1) {
				holder.contentText.setText(mContext.getResources().getString(R.string.praised_pic));
			} else if (info.getType() == 2) {
				holder.contentText.setText(mContext.getResources().getString(R.string.praised_images));
			}
			holder.createTimeText.setText(Utils.getDateStr(info.getCreateTime()));
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView headImage, limitShowImage, beautifulPicIcon;
		TextView name, contentText, createTimeText;
		private String headSign = "";
		private String contentSign = "";
	}

	private DisplayImageOptions getDisplayImageOptions() {
		DisplayImageOptions imageOption = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.mbm_default_photo).showImageForEmptyUri(R.drawable.mbm_default_photo)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.postProcessor(new BitmapProcessor() {
					@Override
					public Bitmap process(Bitmap paramBitmap) {
						return GaussianBlur.bitmapBlurFilter(paramBitmap, false);
					}
				}).build();
		return imageOption;
	}

	/**
	 * A null list is ignored; otherwise the given list object replaces the current one and the
	 * view redraws.
	 */
	public void refreshListView(List<RequestMoreInfo> _list) {
		if (_list != null) {
			list = _list;
			notifyDataSetChanged();
		}
	}
}
