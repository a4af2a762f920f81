/*
 * Shows a user's medals through SpecialGridAdapter. That base asks createItemView for cell views
 * and calls getGridView to bind each cell by row and column. Each cell shows the medal name and
 * icon, with the overlay and colour chosen by status. getCount defers to the base class, and
 * getNormalListSize reports how many medals there are. refreshListView replaces the list, hands it
 * to the base through setArrayList, and then redraws.
 */
package com.welviren.mkx.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.welviren.mkx.R;
import com.welviren.mkx.model.MedalInfo;
import com.welviren.mkx.ui.fragment.BaseFragment;
import com.welviren.mkx.util.GaussianBlur;

import java.util.ArrayList;
import java.util.List;

public class MedalAdapter extends SpecialGridAdapter implements RefreshImpl{

    private int userID;
    private Context context;
    private LayoutInflater inflater;
    /**
     * The constructor replaces this empty list with its argument; refreshListView replaces it
     * again later.
     */
    private List<MedalInfo> medalInfos=new ArrayList<MedalInfo>();

    public MedalAdapter(Context context, int userID,List<MedalInfo> medalInfos) {
        super(context);
        this.context = context;
        this.userID = userID;
        this.medalInfos=medalInfos;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public int getNormalListSize() {
        return medalInfos.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than a MedalInfo.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View createItemView() {
        return inflater.inflate(R.layout.user_medal_item, null);
    }

    @Override
    public void getGridView(int row, int columIndex, View convertView, ViewGroup parent) {
        // Turns a row and column into a flat list index. Example: with 3 columns, row 2 and column
        // 1 give 3*2+1 = 7.
        int item=getColumnCount()*row+columIndex;
        final MedalInfo medalInfo=medalInfos.get(item);

        if(medalInfo!=null){

            ViewHolder viewHolder;
            // A missing tag marks a cell that has not been bound yet; the holder is built and
            // cached on it then.
            if (convertView.getTag() == null) {
                viewHolder = new ViewHolder();
                viewHolder.medalIcon = (ImageView) convertView.findViewById(R.id.medalIcon);
                viewHolder.medalName = (TextView) convertView.findViewById(R.id.medalName);
                viewHolder.anim=(ImageView) convertView.findViewById(R.id.anim);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            MedalInfo medalInfo2 = medalInfos.get(item);

            if (medalInfo2 != null) {
               viewHolder.medalName.setText(medalInfo2.getName());

                // Only status 1 shows the animation overlay. Every other status hides it. Status 2
                // shows the icon in colour, the others in black and white.
                if (medalInfo.getStatus()==2){
                    viewHolder.anim.setVisibility(View.GONE);
                    BaseFragment.loadImage(medalInfo2.getImgUrl(), viewHolder.medalIcon);
                }else if (medalInfo.getStatus()==1){
                    viewHolder.anim.setVisibility(View.VISIBLE);
                    BaseFragment.loadImage(medalInfo2.getImgUrl(), viewHolder.medalIcon, getDisplayImageOptions());
                }else {
                    viewHolder.anim.setVisibility(View.GONE);
                    BaseFragment.loadImage(medalInfo2.getImgUrl(), viewHolder.medalIcon, getDisplayImageOptions());
                }
            }
        }

    }

    /**
     * Each bitmap goes through GaussianBlur.convertToBlackWhite before it is shown, after it is cached.
     */
    private DisplayImageOptions getDisplayImageOptions() {
        DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .postProcessor(new BitmapProcessor() {
                    @Override
                    public Bitmap process(Bitmap bitmap) {
                        return GaussianBlur.convertToBlackWhite(bitmap, false);
                    }
                })
                .build();
        return imageOptions;
    }

    @Override
    public void refreshListView(List list) {
        if (list != null) {
            medalInfos = list;
            // The list is stored first, then handed to the base class, then redrawn; notifying
            // before setArrayList would redraw with the old data.
            setArrayList(medalInfos);
            this.notifyDataSetChanged();
        }
    }

    public class ViewHolder {
        private TextView medalName;
        private ImageView medalIcon;
        private ImageView anim;
    }

}
