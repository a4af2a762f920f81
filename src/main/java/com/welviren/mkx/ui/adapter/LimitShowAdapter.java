/*
 * Binds a list of LimitShowInfo items into rows. Each row shows an image fetched through the
 * shared BaseFragment image loader, a looping loading GIF until that image arrives, a video
 * marker, a remaining-pinned-time countdown and a praise count. Rows are inflated once and then
 * reused through a ViewHolder kept in the view tag. Callers swap data with refreshListView and
 * update follow state with refreshListViewAttention; both trigger a redraw. Taps on a row's praise
 * area go to the optional OnItemViewClickListener, together with the bound item and its position.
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
import com.welviren.mkx.R;
import com.welviren.mkx.data.Constant;
import com.welviren.mkx.model.LimitShowInfo;
import com.welviren.mkx.ui.fragment.BaseFragment;
import com.welviren.mkx.ui.view.GifMovieView;
import com.welviren.mkx.util.StringUtil;
import com.welviren.mkx.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName LimitShowAdapter
 * @Description 限时动图列表适配
 */
public class LimitShowAdapter extends BaseAdapter {

    public OnItemViewClickListener getOnItemViewClickListener() {
        return mOnItemViewClickListener;
    }

    public void setOnItemViewClickListener(OnItemViewClickListener mOnItemViewClickListener) {
        this.mOnItemViewClickListener = mOnItemViewClickListener;
    }

    private List<LimitShowInfo> list;
    private int type;
    /**
     * Fixed display width shared by every image: half of the screen width after 27dp is taken off.
     */
    private int imgSizeWidth;
    /**
     * Shared by all rows. It holds the height taken from the most recently loaded bitmap and stays
     * 0 until the first load completes, so every row's height follows whichever load finished
     * last.
     */
    private int imgSizeHeight=0;
    /**
     * Fallback height of 1.6 times the width, used by getImageParams while imgSizeHeight is still
     * 0.
     */
    private int imgDefaultHeight;
    private LayoutInflater inflater;
    private Context mContext;

    public interface OnItemViewClickListener {
        void OnItemViewClicked(View view, LimitShowInfo limitShowInfo, int position);
    }

    /**
     * Optional; while it is null, praise taps do nothing.
     */
    private OnItemViewClickListener mOnItemViewClickListener;

    public LimitShowAdapter(Context context, int type) {
        list = new ArrayList<LimitShowInfo>();
        mContext = context;
        this.type = type;
        inflater = LayoutInflater.from(context);
        // Example: on a 1080px screen where dip2px(27) returns 81, the width is (1080-81)/2 = 499
        // and the default height is (int)(499*1.6) = 798.
        imgSizeWidth = (Constant.screenWidth - Utils.dip2px(27)) / 2;
        imgDefaultHeight = (int) (imgSizeWidth * 1.6);

    }

    public LimitShowAdapter(Context context, int type,int num) {
        list = new ArrayList<LimitShowInfo>();
        mContext = context;
        this.type = type;
        inflater = LayoutInflater.from(context);
        imgSizeWidth = (Constant.screenWidth - Utils.dip2px(27)) / 2;
        imgDefaultHeight = (int) (imgSizeWidth * 1.6);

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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The view lookups run only when a row is first inflated; recycled rows take the holder
        // back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.limit_show_listview_item_2, null);
            holder.praise_layout=(RelativeLayout)convertView.findViewById(R.id.praise_layout);
            holder.contentImage = (ImageView) convertView.findViewById(R.id.contentImage);
            holder.contentText = (TextView) convertView.findViewById(R.id.contentText);
            holder.videoCenterIcon = convertView.findViewById(R.id.videoCenterIcon);
            holder.toTopLayout = (LinearLayout) convertView.findViewById(R.id.toTopLayout);
            holder.topTimeText = (TextView) convertView.findViewById(R.id.topTimeText);
            holder.gif_movie_view=(GifMovieView) convertView.findViewById(R.id.gif_movie_view);
            holder.limit_show_praise_num=(TextView)convertView.findViewById(R.id.limit_show_praise_num);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // Clears the recycled row's old bitmap so it does not show while this position's image
            // is loading.
            holder.contentImage.setImageDrawable(null);
        }
        LimitShowInfo limitShowInfo = list.get(position);
        // Selecting the TextView lets marquee scrolling run when its layout is set up for marquee.
        holder.topTimeText.setSelected(true);

        if (limitShowInfo!=null){
            holder.gif_movie_view.setBackgroundDrawable(null);
            // Sets the GIF only on first use; recycled rows keep the movie they already have.
            if(holder.gif_movie_view.getMovie() == null) {
                holder.gif_movie_view.setMovieResource(R.drawable.loading);
            }
            // The loading GIF is shown again on every bind and hidden only when the image load
            // completes.
            holder.gif_movie_view.setVisibility(View.VISIBLE);
            if (!StringUtil.isEmptyString(limitShowInfo.getImg())) {
                BaseFragment.imageLoader.displayImage(
                        limitShowInfo.getImg() + ((limitShowInfo.getPublishType() == 0) ? "" : ""),
                        holder.contentImage, getDisplayImageOptions(limitShowInfo.getIsActivity(), limitShowInfo), new SimpleImageLoadingListener() {

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // Scales the bitmap to the fixed width, keeping its aspect ratio, and
                        // multiplies before dividing so integer maths keeps precision. Example: a
                        // 600x900 bitmap at width 499 gives 900*499/600 = 748.
                        imgSizeHeight = loadedImage.getHeight() * imgSizeWidth / loadedImage.getWidth();
                        view.setLayoutParams(getImageParams((ImageView) view));
                        // The GIF is found through the image's parent, so it is hidden only when
                        // it sits in that same parent.
                        if (view.getParent()!=null){
                            ((View)view.getParent()).findViewById(R.id.gif_movie_view).setVisibility(View.GONE);
                        }
                    }
                });
            }

            // Publish type 1 marks a video item and shows the centre icon; every other type hides
            // it.
            if (limitShowInfo.getPublishType() == 1) {
                holder.videoCenterIcon.setVisibility(View.VISIBLE);
            } else {
                holder.videoCenterIcon.setVisibility(View.GONE);
            }

            // The countdown appears only for adapter types 0, 1 and 5, and only when the remaining
            // top time is positive.
            if (limitShowInfo.getTopTime() > 0 && (type == 0 || type == 1 || type == 5)) {
                holder.toTopLayout.setVisibility(View.VISIBLE);
                // Turns milliseconds into whole minutes with Math.rint, which rounds halves to
                // even, and then clamps to at least 1. Example: 150000 gives 2.5, which rounds to
                // 2; 20000 gives 0.33, which rounds to 0 and is shown as 1.
                double time = Math.rint(limitShowInfo.getTopTime() / 1000 / 60.0);
                holder.topTimeText.setText("还剩：" + (time < 1 ? 1 : (int) time) + "分钟");
            } else {
                holder.toTopLayout.setVisibility(View.GONE);
            }

            // The listener is bound again on every bind so that a recycled row reports its current
            // position and item.
            setOnClickEvent(holder, position);

            // State 5 hides the content text; every other state shows contentSp.
            if (limitShowInfo.getState() != 5) {
                holder.contentText.setText(limitShowInfo.contentSp);
                holder.contentText.setVisibility(View.VISIBLE);
            } else {
                holder.contentText.setVisibility(View.GONE);
            }

            int pCount=list.get(position).getPraiseCount();
            holder.limit_show_praise_num.setText(""+String.valueOf(pCount));
        }

        return convertView;
    }

    /**
     * Changes the image's existing RelativeLayout params in place, so the image must sit in a
     * RelativeLayout.
     */
    private RelativeLayout.LayoutParams getImageParams(ImageView content){
        RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) content.getLayoutParams();
        if (imgSizeHeight == 0) {
            imgParams.height = imgDefaultHeight;
        } else {
            imgParams.height = imgSizeHeight;
        }
        return imgParams;
    }

    /**
     * Every call builds the same options: memory and disk caching, EXIF orientation, and RGB_565
     * decoding, which uses half the memory per pixel of ARGB_8888.
     */
    private DisplayImageOptions getDisplayImageOptions(int isActivity, LimitShowInfo limitShowInfo) {
        DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        return imageOptions;
    }

    public int getRandomBg() {
        return R.drawable.limit_show_item_default_bg;
    }

    public void refreshListView(List<LimitShowInfo> list) {
        // A null list is ignored and the current data stays. A non-null list is kept by reference.
        if (list != null) {
            this.list = list;
            notifyDataSetChanged();
        }
    }

    /**
     * 刷新用户最新关注状态
     */
    public void refreshListViewAttention(int uid, int isAttention) {
        // Updates every item posted by that user. An isAttention of 0 maps to 0 and any other
        // value maps to 1.
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getUserID() == uid) {
                    if (isAttention == 0) {
                        list.get(i).setHasAttention(0);
                    } else {
                        list.get(i).setHasAttention(1);
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    private class ViewHolder {
        RelativeLayout praise_layout;
        ImageView contentImage;
        TextView contentText;
        View videoCenterIcon;
        LinearLayout toTopLayout;
        TextView topTimeText;
        TextView limit_show_praise_num;
        GifMovieView gif_movie_view;
    }

    private void setOnClickEvent(ViewHolder holder, final int position) {
        // Takes the item when the row is bound, so the click reports the data shown at that
        // moment.
        final LimitShowInfo limitShowInfo = list.get(position);
        holder.praise_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemViewClickListener != null) {
                    mOnItemViewClickListener.OnItemViewClicked(v, limitShowInfo, position);
                }
            }
        });
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
