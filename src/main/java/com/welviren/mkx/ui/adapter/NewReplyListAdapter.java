/*
 * Fills list rows with reply entries, each showing the replier's head picture, a picture, name,
 * reply text with emoticons converted, time and optional shared text. Data arrives through
 * refreshListView, which swaps the whole list and redraws. getView reads entries by position,
 * reuses inflated rows through a ViewHolder stored in the view tag, and rebinds the listeners on
 * each call. Clicks on the picture area and the reply button go to one OnItemViewClickListener set
 * from outside, while a head-picture click opens DetailUi for that user.
 */
package com.welviren.mkx.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.welviren.mkx.R;
import com.welviren.mkx.model.LimitShowReplyInfo;
import com.welviren.mkx.ui.activity.DetailUi;
import com.welviren.mkx.ui.fragment.BaseFragment;
import com.welviren.mkx.util.ExpressionUtil;
import com.welviren.mkx.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NewReplyListAdapter extends BaseAdapter {
    /**
     * Starts empty, so getCount returns 0 before the first refreshListView. refreshListView
     * replaces this reference rather than copying into it.
     */
    private List<LimitShowReplyInfo> list = new ArrayList<>();
    private LayoutInflater inflater;

    private Context mContext;

    /**
     * May be null. Each click checks it at click time, so it can be set or changed after rows are
     * already bound.
     */
    private OnItemViewClickListener mOnItemViewClickListener;

    public NewReplyListAdapter(Context c) {
        this.mContext = c;
        this.inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the entry. Code that needs the
        // LimitShowReplyInfo receives it through the click callback.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public OnItemViewClickListener getOnItemViewClickListener() {
        return mOnItemViewClickListener;
    }

    public void setOnItemViewClickListener(OnItemViewClickListener l) {
        this.mOnItemViewClickListener = l;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder h;
        // A null convertView means there is no row to recycle. The row is inflated, each child is
        // looked up once, and the children are kept in the tag so later calls skip findViewById.
        if (null == convertView) {
            h = new ViewHolder();
            convertView = inflater.inflate(R.layout.new_reply_listview_item, null);
            h.headImage = (ImageView) convertView.findViewById(R.id.headImage);
            h.limitShowImage = (ImageView) convertView.findViewById(R.id.limitShowImg);
            h.beautifulPicIcon = (ImageView) convertView.findViewById(R.id.beautifulPicIcon);
            h.name = (TextView) convertView.findViewById(R.id.name);
            h.contentText = (TextView) convertView.findViewById(R.id.content);
            h.createTimeText = (TextView) convertView.findViewById(R.id.createTime);
            h.limitShowInfoContainer = (LinearLayout) convertView.findViewById(R.id.limitShowInfoContainer);
            h.replyBtn = (TextView) convertView.findViewById(R.id.replyBtn);
            h.shareContent = (TextView) convertView.findViewById(R.id.shareContent);

            convertView.setTag(h);
        } else {
            h = (ViewHolder) convertView.getTag();
        }
        // list.get throws if the position is outside the current list, so the list must only
        // shrink through refreshListView and its notifyDataSetChanged.
        final LimitShowReplyInfo info = list.get(position);
        // For a null entry the row is returned without rebinding, so a recycled row keeps showing
        // its earlier entry.
        if (info != null) {
            BaseFragment.loadImage(info.getImg(), h.limitShowImage, getDisplayImageOptions());
            // Only type 2 shows the icon. Both branches set visibility because a recycled row may
            // carry the other state.
            if (info.getType() == 2) {
                h.beautifulPicIcon.setVisibility(View.VISIBLE);
            } else {
                h.beautifulPicIcon.setVisibility(View.GONE);
            }

            // The head path is the user ID, the separator, then the image name. For example, ID 42
            // and "a.jpg" give "42/a.jpg" on Android. The sex value is passed to loadHeadImage
            // alongside the path.
            BaseFragment.loadHeadImage(info.getReplyUserID() + File.separator + info.getReplyUserImg(), h.headImage, info.getReplyUserSex());
            // A new listener is set on each bind so it captures this row's info. DetailUi receives
            // the replier's ID under "userID".
            h.headImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, DetailUi.class);
                    intent.putExtra("userID", info.getReplyUserID());
                    mContext.startActivity(intent);
                }
            });

            //设置点击事件
            setOnClickEvent(h, position);

            // A null name leaves the TextView untouched, so a recycled row keeps the previous
            // name.
            if (info.getReplyUserName() != null) {
                h.name.setText(ExpressionUtil.convetAllFaceToStr(mContext, info.getReplyUserName()));
            }
            // A positive target ID marks a reply to another user. The text gets a prefix of 回复,
            // the entry's user name and a colon, colored light blue. For example, name "Ann" gives
            // the prefix "回复Ann:" of length 6, so the span covers 0 to 6 and the content after it
            // keeps the default color.
            if (info.getToUserID() > 0) {//回复用户:
                String replyLeftStr = "回复" + info.getUserName() + ":";
                SpannableStringBuilder ss = new SpannableStringBuilder(replyLeftStr + info.getContent());
                // With SPAN_EXCLUSIVE_INCLUSIVE, text inserted right at the end of the prefix
                // would take the color too. The builder goes to the emoticon converter with the
                // span already applied.
                ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.text_light_blue)), 0, replyLeftStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                h.contentText.setText(ExpressionUtil.convetAllFaceToStr(mContext, ss));
            } else {
                h.contentText.setText(ExpressionUtil.convetAllFaceToStr(mContext, info.getContent()));
            }
            h.createTimeText.setText(Utils.getDateStr(info.getCreateTime()));
            // Visibility is set in both branches so that a recycled row that had shared text hides
            // it again.
            if (info.getShareContent() == null) {
                h.shareContent.setVisibility(View.GONE);
            } else {
                h.shareContent.setVisibility(View.VISIBLE);
                h.shareContent.setText(info.getShareContent());
            }
        }
        return convertView;
    }

    /**
     * The picture container and the reply button both report to the same callback with the clicked
     * view, the entry and the position, so the receiver tells them apart by v. The entry is read
     * here at bind time and captured by both listeners.
     */
    private void setOnClickEvent(ViewHolder h, final int p) {
        final LimitShowReplyInfo info = list.get(p);
        h.limitShowInfoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemViewClickListener != null) {
                    mOnItemViewClickListener.OnItemViewClicked(v, info, p);
                }
            }
        });
        h.replyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemViewClickListener != null) {
                    mOnItemViewClickListener.OnItemViewClicked(v, info, p);
                }
            }
        });
    }

    public interface OnItemViewClickListener {
        void OnItemViewClicked(View v, LimitShowReplyInfo info, int position);
    }

    /**
     * Shows a placeholder while loading and when the URI is empty. Images are kept in memory and
     * disk caches, rotated by EXIF data, and decoded as RGB_565, which takes two bytes per pixel
     * against four for ARGB_8888. A new options object is built on every getView call.
     */
    private DisplayImageOptions getDisplayImageOptions() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.mbm_default_photo)
                .showImageForEmptyUri(R.drawable.mbm_default_photo)
                .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        return options;
    }

    /**
     * A null list is ignored and the current rows stay. Otherwise the caller's list object itself
     * is kept, so later edits to it show after the next notifyDataSetChanged.
     */
    public void refreshListView(List<LimitShowReplyInfo> list) {
        if (null != list) {
            this.list = list;
            this.notifyDataSetChanged();
        }
    }

    private class ViewHolder {
        ImageView headImage;
        ImageView limitShowImage;
        ImageView beautifulPicIcon;
        TextView name;
        TextView contentText;
        TextView createTimeText;
        LinearLayout limitShowInfoContainer;
        TextView replyBtn;
        TextView shareContent;

        private String headSign = "";
        private String contentSign = "";
    }
}
