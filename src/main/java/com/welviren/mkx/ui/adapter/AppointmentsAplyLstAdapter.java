/*
 * Adapter for a date's applicant list that reuses the visitor row layout. Each DatingApply is
 * shown with its head image, a name whose face codes ExpressionUtil converts, a row of mark icons,
 * a sex icon, age/height and a time string from TimeUtil. Rows are recycled through a ViewHolder
 * tag, and refreshListView swaps in new data.
 */
package com.welviren.mkx.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welviren.mkx.R;
import com.welviren.mkx.data.ImageMappingTable;
import com.welviren.mkx.model.DatingApply;
import com.welviren.mkx.ui.fragment.BaseFragment;
import com.welviren.mkx.util.ExpressionUtil;
import com.welviren.mkx.util.StringUtil;
import com.welviren.mkx.util.TimeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 约会和申请人adapter
 */
public class AppointmentsAplyLstAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Empty until refreshListView is called, so the list starts with no rows.
     */
    private List<DatingApply> list = new ArrayList<DatingApply>();
    private LayoutInflater inflater;

    public AppointmentsAplyLstAdapter(Context context) {
        mContext = context;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the DatingApply at it.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // Inflation and lookup of the six views happen only for new rows; recycled rows reuse
        // their tagged holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.last_visitor_item, null);
            holder.headImage = (ImageView) convertView.findViewById(R.id.headImage);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.markContainer = (LinearLayout) convertView.findViewById(R.id.markContainer);
            holder.sexImageView = (ImageView) convertView.findViewById(R.id.sexImageView);
            holder.infoTextView = (TextView) convertView.findViewById(R.id.infoTextView);
            holder.timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DatingApply info = list.get(position);
        // A null entry leaves the recycled row's previous contents in place.
        if (info != null) {
            // The path is the user ID and image name joined by the file separator; for example, 7
            // and b.png give 7/b.png.
            BaseFragment.loadHeadImage(info.userID + File.separator + info.img, holder.headImage, info.sex);
            holder.name.setText(ExpressionUtil.convetAllFaceToStr(mContext, info.uname));
            String[] marks = info.mark;
            // Mark icons are rebuilt on every bind. Clearing first stops a recycled row from
            // adding the new applicant's marks after the previous applicant's.
            holder.markContainer.removeAllViews();
            if (marks != null) {
                for (String markName : marks) {
                    // Empty names are skipped, but an ImageView is still added when markIconMap
                    // has no entry, which leaves a blank slot. For example, marks {"a", "", "b"}
                    // with only "a" mapped gives two views, one of them empty.
                    if (!StringUtil.isEmptyString(markName)) {
                        ImageView imageView = new ImageView(mContext);
                        Integer markImgId = ImageMappingTable.markIconMap.get(markName);
                        if (markImgId != null) {
                            imageView.setImageResource(markImgId);
                        }
                        holder.markContainer.addView(imageView);
                    }
                }
            }

            // Sex 1 shows the male icon; every other value gets the female icon.
            if (info.sex == 1) {
                holder.sexImageView.setImageResource(R.drawable.mbm_detail_male_icon);
            } else {
                holder.sexImageView.setImageResource(R.drawable.mbm_detail_female_icon);
            }
            holder.infoTextView.setText(info.age + "/" + info.height);
            holder.timeTextView.setText(TimeUtil.convertTimeToStr(info.time));
        }
        return convertView;
    }

    /**
     * A null list is ignored and the old data kept. A non-null one replaces the reference, and the
     * view is told to redraw.
     */
    public void refreshListView(List<DatingApply> list) {
        if (list != null) {
            this.list = list;
            notifyDataSetChanged();
        }
    }

    private class ViewHolder {
        private ImageView headImage;
        private TextView name;
        private ImageView sexImageView;
        private TextView infoTextView;
        private TextView timeTextView;
        private LinearLayout markContainer;
    }
}
