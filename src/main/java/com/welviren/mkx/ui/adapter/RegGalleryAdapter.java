/*
 * Fills a gallery with one card per map in the data list, taking name, profile, badge names and
 * image from fixed keys instead of SimpleAdapter's from/to binding. Card size, square photo size,
 * the hidden loading spinner and the optional profile line are set only when a card is first
 * inflated. Name, profile and badges are rewritten on every call.
 */
package com.welviren.mkx.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.welviren.mkx.R;
import com.welviren.mkx.data.Constant;
import com.welviren.mkx.data.ImageMappingTable;
import com.welviren.mkx.ui.view.MyGallery;
import com.welviren.mkx.util.StringUtil;

import java.util.List;
import java.util.Map;

/**
 * 相遇Adapter
 */
public class RegGalleryAdapter extends SimpleAdapter {
    private Context mContext;
    private LayoutInflater layoutInflater;
    private List<Map<String, Object>> dataSource;
    /**
     * Zero disables the profile-line check; any other value is compared with the gallery's
     * selected position when a card is inflated.
     */
    public int loadingIndex = 0;

    public RegGalleryAdapter(Context context, List<Map<String, Object>> data, int resource, String[] from,
            int[] to) {
        super(context, data, resource, from, to);
        this.mContext = context;
        this.layoutInflater = LayoutInflater.from(mContext);
        this.dataSource = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The entry for this position is read straight from the caller's list and must hold the
        // uname, profile, badge and img keys used below.
        MyViewHolder holder = null;
        // 获取绑定数据源
        Map<String, Object> itemencounter = this.dataSource.get(position);

        View bindView = convertView;
        if (convertView == null) {
            // 关联布局
            bindView = layoutInflater.inflate(R.layout.encounters_item, null);
            holder = new MyViewHolder();
            holder.imageView = (ImageView) bindView.findViewById(R.id.img);
            holder.nameTextView = (TextView) bindView.findViewById(R.id.name);
            holder.profileTextView = (TextView) bindView.findViewById(R.id.profile);
            holder.badge = (LinearLayout) bindView.findViewById(R.id.badge);

            // Checked only for newly inflated cards; the && stops before the MyGallery cast of the
            // parent when loadingIndex is zero.
            if (loadingIndex != 0
                    && ((MyGallery) parent).getSelectedItemPosition() == loadingIndex) {
                bindView.findViewById(R.id.profileLine).setVisibility(View.VISIBLE);
            }

            // Card width leaves 12.5% of the screen on each side, e.g. 1080 − 2 × 135 = 810; the
            // photo is then made width × width.
            int width = Constant.screenWidth - (int) (Constant.screenWidth * 0.125) * 2;
            Gallery.LayoutParams itemLayoutParams = new Gallery.LayoutParams(width,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            // 设置照片和布局的宽高（正方形）
            bindView.setLayoutParams(itemLayoutParams);
            ViewGroup.LayoutParams imgLayoutParams = holder.imageView.getLayoutParams();
            imgLayoutParams.width = width;
            imgLayoutParams.height = width;
            holder.imageView.setLayoutParams(imgLayoutParams);

            // 隐藏相片加载进度
            ProgressBar loadingImageProgressBar = (ProgressBar) bindView
                    .findViewById(R.id.loading_image);
            loadingImageProgressBar.setVisibility(View.GONE);

            // 绑定控件
            bindView.setTag(holder);
        } else {
            holder = (MyViewHolder) convertView.getTag();
        }

        // 赋值
        holder.nameTextView.setText((CharSequence) itemencounter.get("uname"));
        holder.profileTextView.setText((CharSequence) itemencounter.get("profile"));

        // Cleared first because a reused card still holds the previous entry's badges.
        holder.badge.removeAllViews();
        // The value must be a String[] or null; null adds no badges.
        String[] badges = (String[]) itemencounter.get("badge");
        if (badges != null) {
            for (String badge : badges) {
                ImageView imageView = new ImageView(mContext);
                // Empty names are skipped; a non-empty name with no icon in markIconMap still adds
                // a blank ImageView.
                if (!StringUtil.isEmptyString(badge)) {
                    Integer id = ImageMappingTable.markIconMap.get(badge);
                    if (id != null) {
                        imageView.setBackgroundResource(id.intValue());
                    }
                    holder.badge.addView(imageView);
                }
            }
        }

        int img = Integer.parseInt(itemencounter.get("img").toString());

        return bindView;
    }

    public class MyViewHolder {
        // 照片
        private ImageView imageView;
        // 姓名
        private TextView nameTextView;
        // 简介
        private TextView profileTextView;
        // 标签
        private LinearLayout badge;
    }
}
