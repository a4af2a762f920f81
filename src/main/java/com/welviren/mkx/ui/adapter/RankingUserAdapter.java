/*
 * Fills a grid of ranked users that leaves out the first three list entries, so grid cell (row,
 * column) shows list entry row × columns + column + 3. getGridView turns the cell into that list
 * index and caches the cell's child views in a TempView stored as the view's tag. bindData then
 * loads the avatar and name and wires the avatar and x_attention taps to the optional click
 * callback. The list reference is held both here and in the base adapter, so refreshView swaps
 * both before redrawing.
 */
package com.welviren.mkx.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welviren.mkx.R;
import com.welviren.mkx.data.Constant;
import com.welviren.mkx.model.ItemObjClickCallBackInterFace;
import com.welviren.mkx.model.RankUser;
import com.welviren.mkx.ui.fragment.BaseFragment;
import com.welviren.mkx.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RankingUserAdapter extends SpecialGridAdapter<RankUser> {
    /**
     * Same list object handed to the base adapter; the grid lookups here read it with an offset of
     * three.
     */
    private List<RankUser> rankUserList = new ArrayList<RankUser>();
    private Context context;

    private LayoutInflater inflater;

    /**
     * Stays null unless the constructor that takes a callback is used, in which case the click
     * listeners do nothing.
     */
    private ItemObjClickCallBackInterFace mIc;

    private boolean isShowValueView = true;
    private String valueStr = "";
    private RelativeLayout.LayoutParams[] mParams;
    private int itemW = -1;

    public RankingUserAdapter(Context context, List<RankUser> rankUserList) {
        super(context, rankUserList);
        this.context = context;
        this.rankUserList = rankUserList;
        inflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
    }

    /**
     * Passes a column count to the base adapter; getGridView reads it back through getColumnCount
     * to map cells to list indexes.
     */
    public RankingUserAdapter(Context ctx, List<RankUser> dataList, int column) {
        super(ctx, dataList, column);
        this.context = ctx;
        this.rankUserList = dataList;
        inflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
    }

    public RankingUserAdapter(Context context, List<RankUser> rankUserList, ItemObjClickCallBackInterFace _mIc) {
        super(context, rankUserList);
        this.context = context;
        this.rankUserList = rankUserList;
        this.mIc = _mIc;
        inflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
    }

    /**
     * 刷新本地列表
     * 
     * @param list
     */
    public void refreshView(List<RankUser> list) {
        // A null list is ignored and the current data stays; otherwise setArrayList keeps the base
        // adapter on the same list before notifyDataSetChanged redraws.
        if (list != null) {
            rankUserList = list;
            setArrayList(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // One less than the count the base adapter reports.
        return super.getCount() - 1;
    }

    @Override
    public int getNormalListSize() {
        // Number of entries after the first three, e.g. 10 users give 7; a list shorter than three
        // gives a negative size.
        return rankUserList.size() - 3;
    }

    @Override
    public Object getItem(int arg0) {
        // Indexes the list directly, without the offset of three that the grid cells use.
        return rankUserList == null ? null : rankUserList.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0 - 1;
    }

    public class TempView {

        ImageView x_head_image;
        TextView x_head_name;
        TextView x_distance;
        TextView x_describe;
        ImageView x_imagebig;
        ImageView x_image1;
        ImageView x_image2;
        Button x_attention;
    }

    @Override
    public View createItemView() {
        return inflater.inflate(R.layout.find_x_item, null);
    }

    @Override
    public void getGridView(int row, int column, View ItemView, ViewGroup parent) {

        // Example with 3 columns: row 2, column 1 gives position 7, which shows list entry 10.
        int position = row * getColumnCount() + column;
        RankUser item = getRankUserOnList(position);
        // Cells past the end of the list are left as they are; with 10 users, position 7 maps to
        // index 10 and returns here.
        if (item == null)
            return;
        TempView tmp;

        // First bind of an inflated cell: its children are looked up once and stored as the tag,
        // because bindData reads the holder back from the tag rather than taking it as an
        // argument.
        if (ItemView.getTag() == null) {
            tmp = new TempView();
            tmp.x_head_image = (ImageView) ItemView.findViewById(R.id.x_head_image);
            tmp.x_head_name = (TextView) ItemView.findViewById(R.id.x_head_name);
            tmp.x_distance = (TextView) ItemView.findViewById(R.id.x_distance);
            tmp.x_describe = (TextView) ItemView.findViewById(R.id.x_describe);
            tmp.x_imagebig = (ImageView) ItemView.findViewById(R.id.x_imagebig);
            tmp.x_image1 = (ImageView) ItemView.findViewById(R.id.x_image1);
            tmp.x_image2 = (ImageView) ItemView.findViewById(R.id.x_image2);
            tmp.x_attention = (Button) ItemView.findViewById(R.id.x_attention);

            ItemView.setTag(tmp);

        } else {
            tmp = (TempView) ItemView.getTag();
        }

        // Passes the list index, not the grid position, so the click callbacks also report list
        // indexes.
        bindData(ItemView, position + 3);
    }

    private void bindData(final View view, final int position) {
        // position already carries the offset of three and was range-checked by getRankUserOnList.
        RankUser item = rankUserList.get(position);
        TempView tmp = (TempView) view.getTag();
        // The avatar path is the user ID, the path separator and the image name, e.g. ID 42 and
        // a.jpg give 42/a.jpg on Android; the user's sex is passed along too.
        BaseFragment.loadHeadImage(new StringBuilder(String.valueOf(item.getUserID())).append(File.separator)
                .append(item.getImg()).toString(), tmp.x_head_image, item.getSex());

        tmp.x_head_name.setText(item.getUname());

        // Listeners are set anew on each bind so a reused cell reports the entry it now shows;
        // each passes the list index, the tapped view's id and the whole cell.
        tmp.x_head_image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mIc != null)
                    mIc.ItemObjClickBack(position, R.id.x_head_image, view);

            }
        });
        tmp.x_attention.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mIc != null)
                    mIc.ItemObjClickBack(position, R.id.x_attention, view);

            }
        });
    }

    public void setValueStr(String str) {
        valueStr = str;
    }

    public void setShowValueView(boolean flag) {
        isShowValueView = flag;
    }

    private RankUser getRankUserOnList(int position) {
        // Returns null when the list is null or the offset index is out of range, e.g. position 7
        // with 10 users.
        return rankUserList != null && position + 3 < rankUserList.size() ? rankUserList.get(position + 3) : null;
    }

    // Layout params per grid column, built once
    private RelativeLayout.LayoutParams getParams(View view, int position) {
        if (mParams == null) {
            mParams = new RelativeLayout.LayoutParams[getColumnCount()];
            for (int i = 0; i < mParams.length; i++) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);

                params.topMargin = Utils.dip2px(5);

                if (itemW == -1) {
                    int wasteW = params.topMargin * (getColumnCount() - 1) + Utils.dip2px(10) * 2;
                    itemW = (Constant.screenWidth - wasteW) / getColumnCount();
                }
                params.width = itemW;
                params.height = (int) (itemW * 0.7);

                if (i == 0)
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
                else if (i == getColumnCount() - 1)
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
                else
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);

                mParams[i] = params;
            }
        }

        return mParams[position];
    }

}
