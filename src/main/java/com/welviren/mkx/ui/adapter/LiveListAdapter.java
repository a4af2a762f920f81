/*
 * Shows live rooms from a list supplied by the caller. Each row has the host's avatar, a "<name>
 * 的直播间" title, the online count, and user marks drawn by Utils.loadMarks with a limit argument of
 * 3. The list is held by reference, so the caller's changes appear after notifyDataSetChanged.
 * Rows are reused through a ViewHolder stored in the view tag.
 */
package com.welviren.mkx.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welviren.mkx.R;
import com.welviren.mkx.model.LiveRoomInfo;
import com.welviren.mkx.ui.fragment.BaseFragment;
import com.welviren.mkx.ui.view.RoundedImageView;
import com.welviren.mkx.util.Utils;

import java.io.File;
import java.util.List;

/**
 * 直播列表页面item
 */
public class LiveListAdapter extends BaseAdapter {
    /**
     * Held by reference and must not be null, because getCount reads its size.
     */
    private List<LiveRoomInfo> list;
    private Context context;

    class ViewHolder {
        RoundedImageView liveImg;
        TextView name;
        LinearLayout markContainer;
        TextView onlineCount;
    }

    public LiveListAdapter(Context context, List<LiveRoomInfo> list) {
        this.context = context;
        this.list = list;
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
        LiveRoomInfo liveRoomInfo = list.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.live_list_item, null);
            holder = new ViewHolder();
            holder.liveImg = (RoundedImageView) convertView.findViewById(R.id.liveImg);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.markContainer = (LinearLayout) convertView.findViewById(R.id.markContainer);
            holder.onlineCount = (TextView) convertView.findViewById(R.id.onlineCount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both text lines are rebuilt on every bind, so a recycled row never keeps the previous
        // room's text.
        holder.name.setText(new StringBuffer(liveRoomInfo.getUname()).append(" 的直播间"));
        holder.onlineCount.setText(new StringBuffer("当前在线人数: ").append(liveRoomInfo.onlineCount).append("人"));

        // Mark icons are square, with each side equal to the user_mark_width dimension in pixels.
        // New params are built for every bind.
        int diWidth = context.getResources().getDimensionPixelSize(R.dimen.user_mark_width);
        LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(diWidth, diWidth);
        Utils.loadMarks(holder.markContainer, liveRoomInfo, context, 3, imageViewParams);

        // The avatar path is "<userID><separator><img>", built with the platform file separator;
        // the host's sex is passed along with it.
        BaseFragment.loadHeadImage(new StringBuilder(String.valueOf(liveRoomInfo.getUserID())).append(File.separator).append(liveRoomInfo.getImg()).toString(),
                holder.liveImg, liveRoomInfo.getSex());

        return convertView;
    }

}
