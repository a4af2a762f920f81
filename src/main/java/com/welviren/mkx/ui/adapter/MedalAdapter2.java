/*
 * Shows a user's medals one per adapter position and styles each cell by its index. The background
 * alternates between white and medal_bg_1, and 1px margins create separators, with no right margin
 * on every third cell. Positions 0 to 2 get a taller top margin on the icon. Status decides the
 * icon colour and whether the overlay animation runs. refreshListView swaps the list and redraws.
 */
package com.welviren.mkx.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.welviren.mkx.R;
import com.welviren.mkx.model.MedalInfo;
import com.welviren.mkx.ui.fragment.BaseFragment;
import com.welviren.mkx.util.GaussianBlur;
import com.welviren.mkx.util.Utils;

import java.util.List;

public class MedalAdapter2 extends BaseAdapter {

    private int userID;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference and must not be null, because getCount reads its size.
     */
    private List<MedalInfo> medalInfos;

    public MedalAdapter2(Context context, int userID, List<MedalInfo> medalInfos) {
        this.context = context;
        this.userID = userID;
        this.medalInfos = medalInfos;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return medalInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return medalInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MedalInfo medalInfo = medalInfos.get(position);

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.user_medal_item, null);
            viewHolder.medalIcon = (ImageView) convertView.findViewById(R.id.medalIcon);
            viewHolder.medalName = (TextView) convertView.findViewById(R.id.medalName);
            viewHolder.anim = (ImageView) convertView.findViewById(R.id.anim);
            viewHolder.medalLayout = convertView.findViewById(R.id.medal_layout);
            viewHolder.medalIconLayout = convertView.findViewById(R.id.medalIconLayout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        MedalInfo medalInfo2 = medalInfos.get(position);

        // Odd positions get medal_bg_1 and even positions get white. Example: position 3 gives 4%2
        // == 0, so it takes medal_bg_1; position 0 is white.
        if ((position + 1) % 2 == 0) {
            viewHolder.medalLayout.setBackgroundResource(R.color.medal_bg_1);
        } else {
            viewHolder.medalLayout.setBackgroundResource(R.color.white);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Every third position (2, 5, 8 ...) gets only a bottom margin; the others also get a 1px
        // right margin. Example: position 2 gives 3%3 == 0.
        if ((position + 1) % 3 == 0) {
            params.setMargins(0, 0, 0, 1);
            viewHolder.medalLayout.setLayoutParams(params);
        } else {
            viewHolder.medalLayout.setLayoutParams(params);
            params.setMargins(0, 0, 1, 1);
        }

        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Positions 0 to 2 get a 25dp top margin on the icon; all later positions get 12dp.
        if (position < 3) {
            iconParams.setMargins(0, Utils.dip2px(25), 0, 0);
            viewHolder.medalIconLayout.setLayoutParams(iconParams);
        } else {
            iconParams.setMargins(0, Utils.dip2px(12), 0, 0);
            viewHolder.medalIconLayout.setLayoutParams(iconParams);
        }


        if (medalInfo2 != null) {
                viewHolder.medalName.setText(medalInfo2.getName());
                // Status 2 shows the icon in colour with the overlay hidden. Status 1 runs the
                // overlay animation over a black-and-white icon. Any other status shows a
                // black-and-white icon with no overlay.
                if (medalInfo.getStatus() == 2) {
                    viewHolder.anim.clearAnimation();
                    viewHolder.anim.setVisibility(View.INVISIBLE);
                    BaseFragment.loadImage(medalInfo2.getImgUrl(), viewHolder.medalIcon);
                } else if (medalInfo.getStatus() == 1) {
                    // The cast requires the anim view's drawable to be an AnimationDrawable; it is
                    // restarted on every bind for status 1.
                    viewHolder.anim.setVisibility(View.VISIBLE);
                    ((AnimationDrawable) viewHolder.anim.getDrawable()).start();
                    BaseFragment.loadImage(medalInfo2.getImgUrl(), viewHolder.medalIcon, getDisplayImageOptions());
                } else {
                    viewHolder.anim.clearAnimation();
                    viewHolder.anim.setVisibility(View.INVISIBLE);
                    BaseFragment.loadImage(medalInfo2.getImgUrl(), viewHolder.medalIcon, getDisplayImageOptions());
                }
            }
        return convertView;
    }

    /**
     * Besides the black-and-white post-processing, shows a default photo while loading and a head
     * background for an empty URL.
     */
    private DisplayImageOptions getDisplayImageOptions() {
        DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.drawable.mbm_default_photo)
                .showImageForEmptyUri(R.drawable.limit_show_head_bg)
                .postProcessor(new BitmapProcessor() {
                    @Override
                    public Bitmap process(Bitmap bitmap) {
                        return GaussianBlur.convertToBlackWhite(bitmap, false);
                    }
                })
                .build();
        return imageOptions;
    }

    public void refreshListView(List<MedalInfo> medalInfos) {
        // A null list is ignored and the current data stays.
        if (medalInfos != null) {
            this.medalInfos = medalInfos;
            notifyDataSetChanged();
        }
    }

    public class ViewHolder {
        private TextView medalName;
        private ImageView medalIcon;
        private ImageView anim;
        private View medalLayout;
        private View medalIconLayout;
    }

}
