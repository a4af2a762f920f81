/*
 * Pages through chat images at full screen. Each page is inflated in instantiateItem with a
 * zoomable PhotoView. When the entry contains "@", the whole string loads as a preview into a
 * second view and the part before "@" loads as the main image; the preview and spinner hide once
 * the main image arrives. Tapping the image finishes the host Activity. destroyItem removes the
 * page view, and isViewFromObject matches by identity because instantiateItem returns that same
 * view.
 */
package com.welviren.mkx.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager_2;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.welviren.mkx.R;
import com.welviren.mkx.data.Constant;
import com.welviren.mkx.ui.fragment.BaseFragment;
import com.welviren.mkx.ui.view.photoview.PhotoView;
import com.welviren.mkx.ui.view.photoview.PhotoViewAttacher;

import java.util.List;

/**
 * 聊天查看大图
 */
public class MsgPixGalleryAdapter extends PagerAdapter {

    /**
     * ARGB_8888 keeps full colour for zoomed viewing, at twice the memory per pixel of RGB_565.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.mbm_default_photo)
            .showImageForEmptyUri(R.drawable.limit_show_head_bg)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .build();

    private Context mContext;

    /**
     * Casts the context to Activity, so the adapter must be built with an Activity; a tap closes
     * the viewer.
     */
    private PhotoViewAttacher.OnViewTapListener imageEvent = new PhotoViewAttacher.OnViewTapListener() {
        @Override
        public void onViewTap(View view, float x, float y) {
            if (mContext != null) {
                ((Activity) mContext).finish();
            }
        }
    };
    private List<String> dataSource;
    /**
     * Optional. When it is set, it needs an entry for every position that gets instantiated.
     */
    private List<Integer> imagePosition;

    public MsgPixGalleryAdapter(Context context, List<String> dataSource) {
        this.mContext = context;
        this.dataSource = dataSource;
    }

    /**
     * Only instantiateItem reads this, so it must be set before the pages are created.
     */
    public void setImagePosition(List<Integer> imagePosition) {
        this.imagePosition = imagePosition;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager_2) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        return dataSource.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View convertView = LayoutInflater.from(mContext).inflate(R.layout.user_photo_item_ui, null);
        final PhotoView imageView = (PhotoView) convertView.findViewById(R.id.myImageView);
        final PhotoView smallImgView = (PhotoView) convertView.findViewById(R.id.smallImgView);
        final View loadingImage = convertView.findViewById(R.id.loading_image);

        if (imagePosition != null) {
            // Stored under the myImageView id as the tag key, alongside any other tag on the view.
            imageView.setTag(R.id.myImageView, imagePosition.get(position));
        }

        imageView.setLayoutParams(getImgParams(imageView));

        String imgName = dataSource.get(position);
        if (imgName.contains("@")) {

            // Example: "a.jpg@200w" gives "a.jpg" as the main image, while the full string loads
            // as the preview.
            String originalImg = imgName.substring(0, imgName.indexOf("@"));

            BaseFragment.imageLoader.displayImage(
                    imgName,
                    smallImgView, options);

            BaseFragment.imageLoader.displayImage(
                    originalImg,
                    imageView, options, new SimpleImageLoadingListener() {

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            smallImgView.setVisibility(View.GONE);
                            loadingImage.setVisibility(View.GONE);
                        }
                    });

        } else {

            BaseFragment.imageLoader.displayImage(
                    dataSource.get(position),
                    imageView,
                    options,
                    new SimpleImageLoadingListener() {

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            loadingImage.setVisibility(View.GONE);
                            imageView.setVisibility(View.VISIBLE);
                        }
                    });
        }

        imageView.setOnViewTapListener(imageEvent);
        // The page fills the pager and is returned, so isViewFromObject can match it.
        container.addView(convertView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return convertView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    private RelativeLayout.LayoutParams getImgParams(ImageView imageView) {
        // Changes the inflated params in place, so the image's parent must be a RelativeLayout.
        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        // Makes the image a square twice the screen width on each side. Example: a 1080px screen
        // gives 2160x2160px.
        imageParams.width = Constant.screenWidth * 2;
        imageParams.height = Constant.screenWidth * 2;
        return imageParams;
    }

}
