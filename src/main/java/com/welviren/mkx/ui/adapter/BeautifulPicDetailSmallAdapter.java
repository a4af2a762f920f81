/*
 * Shows the images of one user's picture post as small tiles. Each tile is inflated once and its
 * ImageView cached in a MyViewHolder. On each bind the tile loads userID/url with one of two image
 * loader option sets. The blurred set is chosen from three facts: whether the signed-in user is a
 * VIP, the image's price, and whether the viewer owns the post.
 */
package com.welviren.mkx.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.welviren.mkx.R;
import com.welviren.mkx.model.BeautifulPicInfo.Img;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.User;
import com.welviren.mkx.ui.fragment.BaseFragment;
import com.welviren.mkx.util.GaussianBlur;
import com.welviren.mkx.util.Utils;

import java.util.List;

public class BeautifulPicDetailSmallAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Held by reference from the constructor, with no refresh method, so changes must be made to
	 * this same list and then notified.
	 */
	private List<Img> imgs;
	private User user;

	public BeautifulPicDetailSmallAdapter(Context cxt,User user, List<Img> imgs) {
		mContext = cxt;
		this.imgs = imgs;
		this.user = user;
	}

	@Override
	public int getCount() {
		return imgs.size();
	}

	@Override
	public Object getItem(int position) {
		return imgs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.small_beautfulpic_item_ui, null);
			viewHolder = new MyViewHolder();
			viewHolder.imageView = (ImageView) convertView.findViewById(R.id.myImageView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MyViewHolder) convertView.getTag();
		}

		Img img = imgs.get(position);
		// Blurs only when all three hold: the signed-in user is not a VIP, the price is above 0,
		// and the viewer is not the poster. For example, a non-VIP looking at someone else's image
		// priced 5 sees it blurred, while the poster always sees their own images plain.
		if((!Utils.isVip(MbmApplication.getInstance().getUser_2()))&& img.getPrice()>0 
				&& MbmApplication.getInstance().getUser_2().getUserID() != user.getUserID()){
			// Both branches load the same path, userID/url with no size suffix, and differ only in
			// the options.
			BaseFragment.loadImage(user.getUserID()+"/"+img.getUrl(), viewHolder.imageView,getDisplayBlurImageOptions());
		}else{
			BaseFragment.loadImage(user.getUserID()+"/"+img.getUrl(), viewHolder.imageView,getDisplayImageOptions());
		}
		return convertView;
	}
	
	public class MyViewHolder {
		private ImageView imageView;
	}
	
	/**
	 * A new options object is built on each call. Its postProcessor runs GaussianBlur on the
	 * decoded bitmap just before it is displayed.
	 */
	private DisplayImageOptions getDisplayBlurImageOptions() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.female_default_icon)
				.showImageForEmptyUri(R.drawable.female_default_icon)
				.postProcessor(new BitmapProcessor(){
					public Bitmap process(Bitmap bitmap) {
						return GaussianBlur.bitmapBlurFilter(bitmap,false);
					}
				})
				.build();
		return options;
	}
	
	/**
	 * The same caching, EXIF and RGB_565 settings and placeholders as the blurred set, but with no
	 * post-processing.
	 */
	private DisplayImageOptions getDisplayImageOptions() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.female_default_icon)
				.showImageForEmptyUri(R.drawable.female_default_icon)
				.build();
		return options;
	}
}
