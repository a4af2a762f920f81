/*
 * Holds a guild badge's id, icon name and content text, and loads the icon into an ImageView.
 * loadBadgeImage builds the image path and hands it, with freshly built display options, to
 * BaseFragment.loadImage. After decoding, those options pass the bitmap and this badge's content
 * to ImageUtil.createBitmap, so the image shown is whatever that call returns.
 */
package com.welviren.mkx.model;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.welviren.mkx.R;
import com.welviren.mkx.ui.fragment.BaseFragment;
import com.welviren.mkx.util.ImageUtil;

import java.io.Serializable;

public class GangBadge implements Serializable {
    private static final long serialVersionUID = 1L;
    public int id; // 勋章ID
    public String img; // 勋章图标
    public String content; // 勋章内容

    /**
     * 加载勋章图片
     */
    public void loadBadgeImage(final ImageView imageView,
                               ImageLoadingListener callBack) {
        // The icon name is appended to a fixed "gangBadge/" prefix, and the path is passed on
        // unchanged.
        String uri = "gangBadge/" + this.img;
        BaseFragment.loadImage(uri, imageView, getOptions(), callBack);
    }

    /**
     * Builds a new options object on each call, with memory and disk caching, RGB_565 decoding,
     * and separate placeholders for loading and for an empty URI.
     */
    private DisplayImageOptions getOptions() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).showImageOnLoading(
                        R.drawable.mbm_default_photo)
                .showImageForEmptyUri(R.drawable.limit_show_head_bg)
                .cacheOnDisc(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).postProcessor(new BitmapProcessor() {
                    @Override
                    public Bitmap process(Bitmap bitmap) {
                        // Reads content when the image is processed, not when the options were
                        // built.
                        return ImageUtil.createBitmap(bitmap, content);
                    }
                })
                .build();
        return options;
    }
}
