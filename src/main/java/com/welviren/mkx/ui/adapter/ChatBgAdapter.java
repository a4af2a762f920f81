/*
 * Fills a grid of chat backgrounds and tracks which one is selected. Each item is in one of four
 * states. An empty key means the built-in default. A file named by the key under
 * FileUtil.getChatBgPath() means it is downloaded. ZipDownLoadManager reporting the zip as loading
 * means a download is under way, and anything else means not yet downloaded. Only the default and
 * downloaded states can show the selected icon. Layout params for the image and the bottom bar are
 * taken from the first row and then reused for every row.
 */
package com.welviren.mkx.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welviren.mkx.R;
import com.welviren.mkx.http.ZipDownLoadManager;
import com.welviren.mkx.model.ChatBgInfo;
import com.welviren.mkx.ui.fragment.BaseFragment;
import com.welviren.mkx.ui.view.RoundedImageView;
import com.welviren.mkx.util.FileUtil;
import com.welviren.mkx.util.StringUtil;

import java.io.File;
import java.util.List;

public class ChatBgAdapter extends BaseAdapter {
    private Context cxt;
    private List<ChatBgInfo> bgList;
    private int itemWidth;
    /**
     * Defaults to 0, so the first item shows as selected until this is set. setSelectedIndex does
     * not call notifyDataSetChanged, so the caller must refresh the grid.
     */
    private int selectedIndex;

    public ChatBgAdapter(Context cxt, List<ChatBgInfo> bgList, int itemWidth) {
        this.cxt = cxt;
        this.bgList = bgList;
        this.itemWidth = itemWidth;
    }

    public void setSelectedIndex(int position) {
        selectedIndex = position;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public int getCount() {
        return bgList.size();
    }

    @Override
    public Object getItem(int position) {
        return bgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Both objects are taken from the first row's views, changed in place and then shared by every
     * later row.
     */
    private FrameLayout.LayoutParams params;
    private FrameLayout.LayoutParams bottomParams;

    /**
     * Sets the width to itemWidth and the height to 1.4 times that, truncated: 200 gives 280.
     * These values are fixed on the first call, so a later change to itemWidth is not seen.
     */
    private FrameLayout.LayoutParams getLayoutParams(RoundedImageView roundedImageView) {
        if (params == null) {
            params = (FrameLayout.LayoutParams) roundedImageView.getLayoutParams();
            params.width = itemWidth;
            params.height = (int) (itemWidth * 1.4);
        }
        return params;
    }

    /**
     * Only the width is forced here; the height comes from the first row's layout.
     */
    private FrameLayout.LayoutParams getLayoutParams(LinearLayout bottomLayout) {
        if (bottomParams == null) {
            bottomParams = (FrameLayout.LayoutParams) bottomLayout.getLayoutParams();
            bottomParams.width = itemWidth;
        }
        return bottomParams;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChatBgInfo info = bgList.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(cxt, R.layout.chat_bg_item, null);
            holder.bgImg = (RoundedImageView) convertView.findViewById(R.id.bgImg);
            holder.bottomLayout = (LinearLayout) convertView.findViewById(R.id.bottomLayout);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
            holder.selectedIcon = (ImageView) convertView.findViewById(R.id.selectedIcon);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = ((ViewHolder) convertView.getTag());
        }

        holder.bgImg.setLayoutParams(getLayoutParams(holder.bgImg));
        holder.name.setText(info.name);
        // An empty or null key means the built-in background. It uses a local drawable, hides both
        // download indicators and returns early, so none of the file or download checks run.
        if (StringUtil.isEmptyString(info.key)) {
            holder.bgImg.setImageResource(R.drawable.default_chat_bg);
            holder.progressBar.setVisibility(View.GONE);
            holder.bottomLayout.setVisibility(View.GONE);
            if (selectedIndex == position) {
                holder.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.selectedIcon.setVisibility(View.GONE);
            }
            return convertView;
        }
        // The thumbnail loads from info.img regardless of download state; the key file checked
        // next is only for the download state.
        BaseFragment.imageLoader.displayImage(info.img, holder.bgImg, BaseFragment.getDisplayImageOptions());
        File chatBgKeyFile = new File(FileUtil.getChatBgPath() + File.separator + info.key);
        if (chatBgKeyFile.exists()) {
            holder.progressBar.setVisibility(View.GONE);
            holder.bottomLayout.setVisibility(View.GONE);
            if (selectedIndex == position) {
                holder.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.selectedIcon.setVisibility(View.GONE);
            }
        } else {
            // Not yet on disk, so the item cannot be marked selected even when selectedIndex
            // points at it.
            holder.selectedIcon.setVisibility(View.GONE);
            // While the zip is downloading the spinner replaces the bottom bar. Otherwise the bar
            // is sized to the shared width and shown.
            if (ZipDownLoadManager.getInstance().isLoading(info.zip)) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.bottomLayout.setVisibility(View.GONE);
            } else {
                holder.progressBar.setVisibility(View.GONE);
                holder.bottomLayout.setLayoutParams(getLayoutParams(holder.bottomLayout));
                holder.bottomLayout.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    class ViewHolder {
        RoundedImageView bgImg;
        TextView name;
        LinearLayout bottomLayout;
        ProgressBar progressBar;
        ImageView selectedIcon;
    }
}
