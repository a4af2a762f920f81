/*
 * Supplies RankUser entries to a grid built on SpecialGridAdapter. createItemView inflates a cell,
 * and getGridView fills the cell at a given row and column. The adapter keeps its own reference to
 * the user list alongside the one given to the base class, and refreshView updates both together.
 * Each cell caches its child views in a TempView tag, shows the user's head picture and name, and
 * opens DetailUi on a head click. getParams builds one set of layout rules per column, sized from
 * the screen width.
 */
package com.welviren.mkx.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welviren.mkx.R;
import com.welviren.mkx.data.Constant;
import com.welviren.mkx.model.ItemObjClickCallBackInterFace;
import com.welviren.mkx.model.RankUser;
import com.welviren.mkx.ui.activity.DetailUi;
import com.welviren.mkx.ui.fragment.BaseFragment;
import com.welviren.mkx.ui.view.RoundedImageView;
import com.welviren.mkx.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class RankingAdapter extends SpecialGridAdapter<RankUser> {
    /**
     * Replaced by each constructor and by refreshView. getNormalListSize, getItem and the binding
     * code read it, so it must stay in step with the list given to the base class.
     */
    private List<RankUser> rankUserList = new ArrayList<RankUser>();
    private Context context;
    private LayoutInflater inflater;
    /**
     * Set only by the third constructor; the other two leave it null.
     */
    private ItemObjClickCallBackInterFace mIc;
    private boolean isShowValueView = true;
    /**
     * -1 means not yet computed. getParams fills it once and reuses it afterwards.
     */
    private int itemW = -1;
    private String valueStr = "";
    /**
     * Holds one entry per column, built on the first getParams call.
     */
    private RelativeLayout.LayoutParams[] mParams;

    public RankingAdapter(Context context,
                          List<RankUser> userList) {
        super(context, userList);
        this.context = context;
        this.rankUserList = userList;
        this.inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public RankingAdapter(Context context,
                          List<RankUser> userList, int colum) {
        super(context, userList, colum);
        this.context = context;
        this.rankUserList = userList;
        this.inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public RankingAdapter(Context context,
                          List<RankUser> rankUserList, ItemObjClickCallBackInterFace ic) {
        super(context, rankUserList);
        this.context = context;
        this.rankUserList = rankUserList;
        this.mIc = ic;
        this.inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * A null list is ignored. Otherwise both this reference and the base class's list are replaced
     * before the redraw, which keeps getNormalListSize consistent with the base.
     */
    public void refreshView(List<RankUser> rankUserList) {
        if (null != rankUserList) {
            this.rankUserList = rankUserList;
            setArrayList(rankUserList);
            this.notifyDataSetChanged();
        }

    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public int getNormalListSize() {
        return rankUserList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the entry itself. The position must lie within the list, or get throws.
        return rankUserList == null ? null : rankUserList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View createItemView() {
        View convertView = inflater.inflate(R.layout.ranking_item, null);
        return convertView;
    }

    @Override
    public void getGridView(int row, int colum, View convertView,
                            ViewGroup parent) {

        // Cells are numbered row by row. With 3 columns, row 2 column 1 gives 3*2+1 = 7.
        final int p = getColumnCount() * row + colum;

        // get throws if p is past the end of the list, so the grid must not request a cell beyond
        // the list size.
        RankUser rankUser = rankUserList.get(p);
        if (rankUser != null) {
            // A cell with no tag has just come from createItemView, so its child views are looked
            // up once and stored. A tagged cell already holds them, and bindData reads the tag
            // itself.
            if (convertView.getTag() == null) {
                TempView tempView = new TempView();
                tempView.rank_item_head_image = (RoundedImageView) convertView
                        .findViewById(R.id.rank_item_head_image);
                tempView.rank_item_name = (TextView) convertView
                        .findViewById(R.id.rank_item_name);
                tempView.rank_item_charm_value = (TextView) convertView
                        .findViewById(R.id.rank_item_charm_value);
                tempView.rank_item_distance = (TextView) convertView
                        .findViewById(R.id.rank_item_distance);
                tempView.rank_item_online = (TextView) convertView
                        .findViewById(R.id.rank_item_online);
                tempView.rank_item_discrible = (TextView) convertView
                        .findViewById(R.id.rank_item_discrible);
                convertView.setTag(tempView);
            } else {

                TempView tempView = (TempView) convertView.getTag();

            }
            bindData(convertView, p);
        }
    }


    /**
     * 数据绑定
     */
    private void bindData(View convertView, final int p) {
        // Reads the entry and the holder again by p and tag, so getGridView must have set the tag
        // before this call.
        final RankUser rankUser = rankUserList.get(p);
        final TempView tempView = (TempView) convertView.getTag();
        BaseFragment.loadHeadImage(rankUser.getUserID() + File.separator + rankUser.getImg(), tempView.rank_item_head_image, rankUser.getSex());

        tempView.rank_item_name.setText(rankUser.getUname());

        //设置点击事件
        tempView.rank_item_head_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DetailUi.class);
                intent.putExtra("userID", rankUser.getUserID());
                context.startActivity(intent);
            }
        });
    }

    /**
     * 复用View，缓存View
     *
     */
    public class TempView {
        RoundedImageView rank_item_head_image;
        TextView rank_item_name;
        TextView rank_item_charm_value;
        TextView rank_item_distance;
        TextView rank_item_online;
        TextView rank_item_discrible;
    }

    public void setValueStr(String valueStr) {
        this.valueStr = valueStr;
    }

    public void setShowValueView(boolean isShowValueView) {
        this.isShowValueView = isShowValueView;
    }

    /**
     * Reads three places further on. With 5 users, position 1 returns index 4, while position 2
     * returns null because 5 is not below the size.
     */
    private RankUser getRankUserOnList(int position) {
        if (rankUserList == null || (position + 3 >= rankUserList.size())) {
            return null;
        }

        return rankUserList.get(position + 3);
    }

    /**
     * The first call builds a LayoutParams per column and caches them. Later calls ignore
     * convertView and return the cached entry, so colum must be below the column count seen at
     * that first call.
     */
    private RelativeLayout.LayoutParams getParams(View convertView, int colum) {
        if (mParams == null) {
            mParams = new RelativeLayout.LayoutParams[getColumnCount()];
            for (int i = 0; i < mParams.length; i++) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.topMargin = Utils.dip2px(5.0F);
                if (itemW == -1) {
                    // The space is one top margin per gap between columns plus 10 dp on each side.
                    // For example, if 5 dp were 10 px and 10 dp were 20 px, 3 columns on a 1080 px
                    // screen give space 2*10+2*20 = 60, width (1080-60)/3 = 340 and height 340*0.7
                    // truncated to 238.
                    int space = params.topMargin * (getColumnCount() - 1) + Utils.dip2px(10.0F) * 2;
                    itemW = (Constant.screenWidth - space) / getColumnCount();
                }
                params.width = itemW;
                params.height = (int) (itemW * 0.7);
                // The first column aligns to the parent's left edge, the last to its right, and
                // any column between them is centered. With two columns only the left and right
                // rules are used.
                if (i == 0) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                } else if (i == getColumnCount() - 1) {
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                } else {
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                }
                mParams[i] = params;
            }
        }
        return mParams[colum];
    }

}
