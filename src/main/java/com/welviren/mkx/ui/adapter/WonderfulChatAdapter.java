/*
 * Renders a feed of QuLiaoDetail posts, each row showing a content image or a default background,
 * the poster's avatar, a video marker, nickname, view count, publish time and per-minute video and
 * voice prices. The two constructors differ in how they size images and whether they load the
 * comment and praise labels; getView reads neither the sizes nor the labels. refreshListView swaps
 * in a new non-null list, and the overridden notifyDataSetChanged clears praiseList before each
 * redraw. The item click listener is only stored and returned here.
 */
package com.welviren.mkx.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.welviren.mkx.R;
import com.welviren.mkx.data.Constant;
import com.welviren.mkx.model.LimitShowInfo;
import com.welviren.mkx.model.QuLiaoDetail;
import com.welviren.mkx.ui.fragment.BaseFragment;
import com.welviren.mkx.util.StringUtil;
import com.welviren.mkx.util.TimeUtil;
import com.welviren.mkx.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WonderfulChatAdapter extends BaseAdapter {
	public static interface OnItemViewClickListener {
		public void OnItemViewClicked(View view, LimitShowInfo limitShowInfo, int position);
	}
	
	private List<QuLiaoDetail> list = new ArrayList<QuLiaoDetail>();
	private Context mContext;
	private int type;
	private String countSrt = "";
	private String praiseSrt = "";
	private LayoutInflater inflater;
	private LinearLayout.LayoutParams layoutParams;
	private OnItemViewClickListener mOnItemViewClickListener;
	private int imgSizeWidth;
	private List<String> praiseList;

	/**
	 * Image width is the screen width less 15 dp, split across column columns: 1080 px with a 45
	 * px margin and 3 columns gives (1080 - 45) / 3 = 345 px; a column of 0 throws
	 * ArithmeticException.
	 */
	public WonderfulChatAdapter(Context context,int type, int column) {
		mContext = context;
		this.type = type;
		inflater = LayoutInflater.from(context);
		// A square of the limitshow_mark_size dimension, truncated to whole pixels.
		layoutParams = new LinearLayout.LayoutParams((int) context.getResources().getDimension(R.dimen.limitshow_mark_size),
				(int) context.getResources().getDimension(R.dimen.limitshow_mark_size));
		imgSizeWidth = (Constant.screenWidth - Utils.dip2px(15)) / column;
		// Both label prefixes end in a space so a number can follow directly.
		countSrt = mContext.getResources().getString(R.string.comment) + " ";
		praiseSrt = mContext.getResources().getString(R.string.praise) + " ";
	}
	
	public WonderfulChatAdapter(Context context,int type) {
		mContext = context;
		this.type = type;
		inflater = LayoutInflater.from(context);
		layoutParams = new LinearLayout.LayoutParams((int) context.getResources().getDimension(R.dimen.limitshow_mark_size),
				(int) context.getResources().getDimension(R.dimen.limitshow_mark_size));
		// This constructor leaves the two label prefixes at their initial values and uses half the
		// screen: (540 - 45) / 2 = 247 px on a 1080 px screen at density 3.
		imgSizeWidth = (Constant.screenWidth/2 - Utils.dip2px(15)) / 2;
	}

	public OnItemViewClickListener getOnItemViewClickListener() {
		return mOnItemViewClickListener;
	}

	public void setOnItemViewClickListener(OnItemViewClickListener l) {
		mOnItemViewClickListener = l;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up only for a newly inflated row; recycled rows reuse the holder
		// from their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.wonderful_chat_listview_item, null);
			holder.video_tip_value = (TextView) convertView.findViewById(R.id.video_tip_value);
			holder.voice_tip_value =  (TextView) convertView.findViewById(R.id.voice_tip_value);
			holder.headImage = (ImageView) convertView.findViewById(R.id.headImage);
			holder.contentImage = (ImageView) convertView.findViewById(R.id.contentImage);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.readNumText = (TextView) convertView.findViewById(R.id.readNumber);
			holder.videoCenterIcon = (ImageView) convertView.findViewById(R.id.videoCenterIcon);
			holder.createTime = (TextView) convertView.findViewById(R.id.createTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final QuLiaoDetail info = list.get(position);
		if (info != null) {
			// The content image loads only when a path is present. Otherwise the view is reset
			// to the default background.
			if (!StringUtil.isEmptyString(info.getImage())) {
				// A new DisplayImageOptions is built on every bind, and the listener does nothing
				// when loading completes.
				BaseFragment.imageLoader.displayImage(info.getImage() + (info.getPublishType() == 0 ? "" : ""),
						holder.contentImage, getDisplayImageOptions(), new SimpleImageLoadingListener() {
				            @Override
				            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				            }
				        });
			} else {
				// Cancelling first keeps an earlier load started on this recycled view from
				// overwriting the default background.
				BaseFragment.imageLoader.cancelDisplayTask(holder.contentImage);
				holder.contentImage.setImageResource(getRandomBg());
			}
			// The avatar path is userId, a separator, the head picture name and an @30p suffix;
			// placeholder options depend on the poster's sex.
			BaseFragment.loadImage(info.getUserId() + File.separator + info.getHeadPictrue() + "@30p", holder.headImage,
					BaseFragment.getDisplayImageOptions(info.getSex()));
			if(!StringUtil.isEmptyString(info.getVideo())){
				holder.videoCenterIcon.setVisibility(View.VISIBLE);
			}else{
				holder.videoCenterIcon.setVisibility(View.GONE);
			}
			String userName = info.getNickname();
			// A null nickname is shown as blank so a recycled row does not keep the previous
			// poster's name.
			if(userName == null){
				holder.name.setText("");
			}else{
				holder.name.setText(userName);
			}
			// The browse string resource is a format pattern that takes the read count.
			holder.readNumText.setText("" + String.format(mContext.getResources().getString(R.string.browse),
					info.getReadCount()));
			holder.createTime.setText(TimeUtil.convertTimeToStr(list.get(position).getPublishTime()));
			// Both prices use %d, so the cost getters must return an integer type or String.format
			// throws IllegalFormatConversionException.
			holder.video_tip_value.setText(String.format("%d美豆一分钟", list.get(position).getVideoCostPerMinute()));
			holder.voice_tip_value.setText(String.format("%d美豆一分钟", list.get(position).getAudioCostPerMinute()));
		}
		return convertView;
	}

	private RelativeLayout.LayoutParams imgParams;

	/**
	 * The params come from the first image view passed in and are cached, so every later call
	 * returns that same object whatever view it is given.
	 */
	private RelativeLayout.LayoutParams getImageParams(ImageView imageView) {
		if (imgParams == null) {
			imgParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
			imgParams.width = imgSizeWidth;
			imgParams.height = imgSizeWidth;
		}
		return imgParams;
	}

	private DisplayImageOptions getDisplayImageOptions() {
		// Caches in memory and on disk, applies EXIF orientation and decodes to RGB_565 at two
		// bytes per pixel; the post processor returns the bitmap unchanged.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(getRandomBg())
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.postProcessor(new BitmapProcessor() {
					@Override
					public Bitmap process(Bitmap bitmap) {
						return bitmap;
					}
				}).build();
		return options;
	}

	/**
	 * Returns one fixed drawable on every call, used both as the loading placeholder and as the
	 * background when a post has no image.
	 */
	public int getRandomBg() {
		return R.drawable.limit_show_item_default_bg;
	}

	private static Integer[] itemBgs = new Integer[] { R.drawable.limit_show_item_bg1, R.drawable.limit_show_item_bg2,
			R.drawable.limit_show_item_bg3, R.drawable.limit_show_item_bg4, R.drawable.limit_show_item_bg5, };

	public void refreshListView(List<QuLiaoDetail> list) {
		// A null list is ignored and the current rows stay; otherwise the caller's list object is
		// stored directly.
		if (list != null) {
			this.list = list;
			notifyDataSetChanged();
		}
	}
	
	@Override
	public void notifyDataSetChanged() {
		// praiseList is cleared on every data change, including those started by refreshListView.
		praiseList = null;
		super.notifyDataSetChanged();
	}
	
	private class ViewHolder {	
		TextView video_tip_value;
		TextView voice_tip_value;
		ImageView headImage;
		ImageView contentImage;
		ImageView videoCenterIcon;
		TextView name;
		TextView readNumText;
		TextView createTime;
	}
}
