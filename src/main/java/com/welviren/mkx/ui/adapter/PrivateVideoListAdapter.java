/*
 * Shows a list of video entries, each with the sender's head picture, name, time and a cover
 * picture whose loading depends on who is looking. The constructor's isLoginUser flag, together
 * with the current user from MbmApplication, decides per row between plain loading and loading
 * through options that blur the bitmap, and also picks the center icon. Entries come from
 * refreshListView, and getView recycles rows through a ViewHolder kept in the view tag.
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
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.PrivateVideoInfo;
import com.welviren.mkx.ui.activity.DetailUi;
import com.welviren.mkx.ui.fragment.BaseFragment;
import com.welviren.mkx.util.ExpressionUtil;
import com.welviren.mkx.util.GaussianBlur;
import com.welviren.mkx.util.TimeUtil;
import com.welviren.mkx.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PrivateVideoListAdapter extends BaseAdapter {
    private List<PrivateVideoInfo> list = new ArrayList<>();
    private LayoutInflater inflater;
    private Context mContext;

    /**
     * Fixed at construction. The default true is always overwritten by the constructor argument.
     */
    private boolean isLoginUser = true;

    public PrivateVideoListAdapter(Context c, boolean isLoginUser) {
        this.mContext = c;
        this.inflater = LayoutInflater.from(mContext);
        this.isLoginUser = isLoginUser;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the PrivateVideoInfo.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder h;
        if (null == convertView) {
            h = new ViewHolder();
            convertView = inflater.inflate(R.layout.private_video_listview_item, null);
            h.headImage = (ImageView) convertView.findViewById(R.id.headImage);
            h.videoImage = (ImageView) convertView.findViewById(R.id.videoImage);
            h.name = (TextView) convertView.findViewById(R.id.name);
            h.centerImageView = (ImageView) convertView.findViewById(R.id.centerIconImageView);
            h.createTimeText = (TextView) convertView.findViewById(R.id.createTime);

            convertView.setTag(h);
        } else {
            h = (ViewHolder) convertView.getTag();
        }
        // get throws if the position lies outside the current list.
        final PrivateVideoInfo info = list.get(position);
        if (info != null) {
            // There are three cases. With isLoginUser true, a current user who is not VIP and
            // whose sex is 1 gets the blurred cover, and any other current user gets the plain
            // two-argument load. With isLoginUser false the cover is always blurred. The center
            // icon follows isLoginUser only.
            if (isLoginUser) {
                if (!Utils.isVip(MbmApplication.getInstance().getUser_2()) && MbmApplication.getInstance().getUser_2().getSex() == 1) {
                    // The cover path is the sender ID, "/" and the image name. For example, 7 and
                    // "v.jpg" give "7/v.jpg".
                    BaseFragment.loadImage(info.fromUserID + "/" + info.img, h.videoImage, getDisplayImageOptions());
                } else {
                    BaseFragment.loadImage(info.fromUserID + "/" + info.img, h.videoImage);
                }
                h.centerImageView.setImageResource(R.drawable.video_play_icon);
            } else {
                BaseFragment.loadImage(info.fromUserID + "/" + info.img, h.videoImage, getDisplayImageOptions());
                h.centerImageView.setImageResource(R.drawable.video_center_icon);
            }
            BaseFragment.loadHeadImage(info.fromUserID + File.separator + info.fromUserHeadImg, h.headImage, info.fromUserSex);
            // Opens DetailUi with the sender's ID under "userID". The listener is replaced on each
            // bind so it captures this row's entry.
            h.headImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, DetailUi.class);
                    intent.putExtra("userID", info.fromUserID);
                    mContext.startActivity(intent);
                }
            });
            // The sender name goes through the emoticon converter like reply text elsewhere, and
            // is set on every bind so recycled rows never keep an old name.
            h.name.setText(ExpressionUtil.convetAllFaceToStr(mContext, info.fromUserName));
            h.createTimeText.setText(TimeUtil.convertTimeToStr(info.createTime));
        }
        return convertView;
    }

    /**
     * Uses the same placeholder, caching and RGB_565 decoding as the plain options, plus a
     * post-processor that passes each decoded bitmap through GaussianBlur.bitmapBlurFilter before
     * it is shown. The options are built anew on each call.
     */
    private DisplayImageOptions getDisplayImageOptions() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.mbm_default_photo)
                .showImageForEmptyUri(R.drawable.mbm_default_photo)
                .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .postProcessor(new BitmapProcessor() {

                    @Override
                    public Bitmap process(Bitmap bitmap) {
                        return GaussianBlur.bitmapBlurFilter(bitmap, false);
                    }
                }).build();

        return options;
    }

    /**
     * A null list is ignored. Otherwise the caller's list is kept by reference and the view
     * redraws.
     */
    public void refreshListView(List<PrivateVideoInfo> list) {
        if (null != list) {
            this.list = list;
            this.notifyDataSetChanged();
        }
    }

    private class ViewHolder {
        ImageView headImage;
        ImageView videoImage;
        TextView name;
        TextView createTimeText;
        ImageView centerImageView;
    }
}
