/*
 * Lists LimitShowInfo posts. Each row shows the author's head image, a blurred content image, the
 * name, the text, a read count, praise and reply counts, and two video icons for publish type 1.
 * getView reuses rows through ViewHolder, loads both images through BaseFragment helpers, and
 * makes the head image open DetailUi for that author. The list is empty until refreshListView
 * supplies one.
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
import com.welviren.mkx.model.LimitShowInfo;
import com.welviren.mkx.ui.activity.DetailUi;
import com.welviren.mkx.ui.fragment.BaseFragment;
import com.welviren.mkx.util.ExpressionUtil;
import com.welviren.mkx.util.GaussianBlur;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyLimitShowAdapter extends BaseAdapter {

	/**
	 * Starts empty so getCount returns 0 before the first refresh; refreshListView later replaces
	 * it by reference.
	 */
	private List<LimitShowInfo> list = new ArrayList<LimitShowInfo>();
	private Context mContext;
	private LayoutInflater inflater;

	public MyLimitShowAdapter(Context context) {
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// This returns the position, not the LimitShowInfo.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.limit_show_myself_item, null);
			holder.headImage = (ImageView) convertView.findViewById(R.id.headImage);
			holder.contentImage = (ImageView) convertView.findViewById(R.id.contentImage);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.contentText = (TextView) convertView.findViewById(R.id.contentText);
			holder.readNumText = (TextView) convertView.findViewById(R.id.readNumber);
			holder.replyText = (TextView) convertView.findViewById(R.id.reply);
			holder.praiseText = (TextView) convertView.findViewById(R.id.praise);
			
			holder.videoLeftIcon = convertView.findViewById(R.id.videoTopLeftIcon);
			holder.videoCenterIcon = convertView.findViewById(R.id.videoCenterIcon);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// When the entry is null, nothing is rebound, so a recycled row keeps the content of its
		// previous item.
		final LimitShowInfo info = list.get(position);
		if(info != null) {
			
			// The content image uses the blurring options built below, unlike the head image.
			BaseFragment.loadImage(info.getImg(), holder.contentImage, getDisplayImageOptions());
			
			// The head image path is the user id, the file separator, then the head image name;
			// sex is passed on to loadHeadImage.
			BaseFragment.loadHeadImage(info.getUserID()+File.separator+info.getHeadImg(), holder.headImage, info.getSex());
			// A new listener is set on each bind and replaces the old one, so a recycled row opens
			// the user of its current item.
			holder.headImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(mContext, DetailUi.class);
					// DetailUi receives the author's id under the key "userID".
					intent.putExtra("userID", info.getUserID());
					mContext.startActivity(intent);
				}
			});
			// Both branches set both icons explicitly, because a recycled row may come from a
			// video item.
			if(info.getPublishType() == 1) {
				holder.videoLeftIcon.setVisibility(View.VISIBLE);
				holder.videoCenterIcon.setVisibility(View.VISIBLE);
			}else {
				holder.videoLeftIcon.setVisibility(View.GONE);
				holder.videoCenterIcon.setVisibility(View.GONE);
			}
			
			holder.name.setText(ExpressionUtil.convetAllFaceToStr(mContext, info.getUname()));
			holder.contentText.setText(info.getContent());
			// The string resource limit_read_number is used as a format pattern filled with the
			// read count.
			holder.readNumText.setText(String.format(mContext
					.getString(R.string.limit_read_number), info.getReadTimes()));
			// The labels are built in code from fixed text plus the praise and reply counts, not
			// from string resources.
			holder.praiseText.setText("赞("+info.getPraiseCount()+")");
			holder.replyText.setText("评论("+ info.getReplyCount()+")");
		}
		return convertView;
	}

	private class ViewHolder {
		private ImageView headImage;
		private ImageView contentImage;
		private TextView name;
		private TextView contentText;
		private TextView readNumText;
		private TextView replyText;
		private TextView praiseText;
		private View videoLeftIcon;
		private View videoCenterIcon;
	}
	
	/**
	 * Options are rebuilt on every bind. The postProcessor runs after the bitmap enters the memory
	 * cache, so the cached copy stays sharp and only the shown one is blurred.
	 */
	private DisplayImageOptions getDisplayImageOptions(){
		// The same default photo shows both while loading and when the image URI is empty; RGB_565
		// stores 2 bytes per pixel, half of ARGB_8888.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.mbm_default_photo) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.mbm_default_photo) // 设置图片Uri为空的时候显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true)// 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.bitmapConfig(Bitmap.Config.RGB_565)
				.postProcessor(new BitmapProcessor() {
					@Override
					public Bitmap process(Bitmap bitmap) {
						// Each bitmap loaded with these options goes through GaussianBlur before
						// it is displayed.
						return GaussianBlur.bitmapBlurFilter(bitmap, false);
					}
				})
				.build();
		return options;
	}

	/**
	 * A null list is ignored, so the current rows stay unchanged.
	 */
	public void refreshListView(List<LimitShowInfo> list) {
		if(list!=null){
			this.list = list;
			notifyDataSetChanged();
		}
	}
}
