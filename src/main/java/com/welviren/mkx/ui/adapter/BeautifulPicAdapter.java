/*
 * Feeds a three-column picture list, one row per BeautifulPicInfo, using the usual ViewHolder
 * reuse. The constructor computes the column width once from the screen width, and each bind sizes
 * the image area from it. Each row shows the poster's name and marks, the praise count, the title,
 * a status badge and the first picture. refreshListView swaps in a new list and asks for a redraw.
 */
package com.welviren.mkx.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welviren.mkx.R;
import com.welviren.mkx.data.Constant;
import com.welviren.mkx.model.BeautifulPicInfo;
import com.welviren.mkx.model.User;
import com.welviren.mkx.ui.fragment.BaseFragment;
import com.welviren.mkx.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class BeautifulPicAdapter extends BaseAdapter implements RefreshImpl {
    private Context context;
    private List<BeautifulPicInfo> list = new ArrayList<BeautifulPicInfo>();
    private LayoutInflater inflater;
    private int itemW;
    /**
     * A fixed 24 by 24 pixel size shared by every mark icon; it is not scaled by density.
     */
    private LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(24, 24);
    public BeautifulPicAdapter(Context context, List<BeautifulPicInfo> datas) {
        this.context = context;
        this.list = datas;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Takes the screen width minus four 5dp gaps and splits it into three columns. With a 1080
        // pixel screen and dip2px(5) = 15, this gives (1080 - 60) / 3 = 340. It is computed only
        // here, so later width changes are not picked up.
        itemW = (Constant.screenWidth - Utils.dip2px(5.0F) * 4) / 3;
    }

    /**
     * Returns null when the list is null or the position is past its end; negative positions are
     * not checked.
     */
    public BeautifulPicInfo getInfoOnList(int position) {
        return list != null && position < list.size() ? list.get(position) : null;
    }

    @Override
    public void refreshListView(List list) {
        if (list != null) {
            this.list = list;
            notifyDataSetChanged();
        }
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
    public View getView(int position, View view, ViewGroup arg2) {
        BeautifulPicInfo beautfulPicInfo = getInfoOnList(position);
        final ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.beautifulpicture_item, null);
            viewHolder.image = (ImageView) view.findViewById(R.id.image);
            viewHolder.title = (TextView) view.findViewById(R.id.title);
            viewHolder.praiseCount = (TextView) view.findViewById(R.id.praiseCount);
            viewHolder.userName = (TextView) view.findViewById(R.id.userName);
            viewHolder.markContainerLayout = (LinearLayout) view.findViewById(R.id.markContainerLayout);
            viewHolder.newIcon = view.findViewById(R.id.new_icon);
            viewHolder.imgLayout = (RelativeLayout) view.findViewById(R.id.imgLayout);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        User user = beautfulPicInfo.getUser();
        viewHolder.userName.setSelected(true);
        viewHolder.userName.setText(user.getUname());
        viewHolder.userName.setTextColor(context.getResources().getColor(Utils.isVip(user) ? R.color.vip_name_text : R.color.color_666666));
        viewHolder.praiseCount.setText(String.valueOf(beautfulPicInfo.getPraiseCount()));
        // Wraps the title in 【】 brackets, so "Spring" shows as "【Spring】".
        viewHolder.title.setText("【" + beautfulPicInfo.getTitle() + "】");

        // Passes the user, a null argument, the count 3 and the shared 24 pixel params to
        // Utils.loadAllMark to fill the mark container.
        Utils.loadAllMark(viewHolder.markContainerLayout, user, context, null,3,imageViewParams);

        // Status 2 wins over the flag. Flag 0 shows new_icon only when the status is not 2, and
        // any other combination hides the badge. Each visible branch sets its own background, so a
        // recycled row never shows the wrong badge.
        if (beautfulPicInfo.getStatus() == 2) {
            viewHolder.newIcon.setVisibility(View.VISIBLE);
            viewHolder.newIcon.setBackgroundResource(R.drawable.ic_beautiful_check);
        } else if (beautfulPicInfo.getFlag() == 0) {
            viewHolder.newIcon.setVisibility(View.VISIBLE);
            viewHolder.newIcon.setBackgroundResource(R.drawable.new_icon);
        } else {
            viewHolder.newIcon.setVisibility(View.GONE);
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.imgLayout.getLayoutParams();
        // The image area is 80 pixels taller than the column width, so 340 gives 420. It is
        // reapplied on every bind.
        params.height = itemW + 80;
        viewHolder.imgLayout.setLayoutParams(params);
        // With no images no load is started, and the ImageView is cleared.
        if (beautfulPicInfo.getImgs() != null && beautfulPicInfo.getImgs().size() > 0) {
            // Only the first image is shown, loaded from userID/url with the "@30p" suffix.
            BaseFragment.loadImage(user.getUserID() + "/" + beautfulPicInfo.getImgs().get(0).getUrl() + "@30p", viewHolder.image);
        } else {
            // Cancelling the pending display stops a load started for this recycled view's earlier
            // row from filling it later.
            BaseFragment.imageLoader.cancelDisplayTask(viewHolder.image);
            viewHolder.image.setImageDrawable(null);
        }
        return view;
    }

    final class ViewHolder {
        ImageView image;
        TextView userName;
        TextView title;
        TextView praiseCount;
        LinearLayout markContainerLayout;
        View newIcon;
        RelativeLayout imgLayout;
    }
}
