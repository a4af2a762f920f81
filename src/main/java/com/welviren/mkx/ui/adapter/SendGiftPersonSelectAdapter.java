/*
 * Lists users for choosing gift recipients; each row shows a head image, name, sex icon, marks and
 * a selection icon. The selection lives in selectLst, separate from the displayed list. getView
 * marks the select icon as selected when the row's user is in it, and setSelectLst changes the
 * selection and redraws. isSelectAll and the select-all toggle both compare the selection's size
 * with the list's size, treating equal sizes as everyone selected. The SectionIndexer methods
 * return fixed values and supply no sections.
 */
package com.welviren.mkx.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.welviren.mkx.R;
import com.welviren.mkx.model.BaseUserInfo;
import com.welviren.mkx.ui.fragment.BaseFragment;
import com.welviren.mkx.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SendGiftPersonSelectAdapter extends BaseAdapter implements SectionIndexer {
    private List<BaseUserInfo> list = null;
    private Context mContext;
    /**
     * Membership is tested through BaseUserInfo equality via contains and remove. refreshListView
     * leaves this list untouched, so a selection outlives a data swap.
     */
    private List<BaseUserInfo> selectLst = new ArrayList<BaseUserInfo>(); //选中的好友列表

    public SendGiftPersonSelectAdapter(Context mContext, List<BaseUserInfo> list) {
        this.mContext = mContext;
        this.list = list;
    }

    public int getCount() {
        return this.list.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup arg2) {
        final BaseUserInfo user = list.get(position);
        ViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.send_gift_user_listview_item, null);
            viewHolder.name = (TextView) view.findViewById(R.id.name);
            viewHolder.head = (ImageView) view.findViewById(R.id.headImage);
            viewHolder.sex = (ImageView) view.findViewById(R.id.sexImageView);
            viewHolder.selectIcon = (ImageView) view.findViewById(R.id.selectIcon);
            // 标签显示
            viewHolder.markContainer = (LinearLayout) view.findViewById(R.id.markContainer);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        BaseFragment.loadHeadImage(user.getUserID() + File.separator
                + user.getImg(), viewHolder.head, user.getSex());
        viewHolder.name.setText(user.getUname());

        if (user.getSex() == 1) {
            viewHolder.sex.setImageResource(R.drawable.mbm_detail_male_icon);
        } else {
            viewHolder.sex.setImageResource(R.drawable.mbm_detail_female_icon);
        }

        // Set in both branches because a reused row may still show the previous user's state.
        if (selectLst.contains(user)) {
            viewHolder.selectIcon.setSelected(true);
        }else {
            viewHolder.selectIcon.setSelected(false);
        }

        // 标签显示
        Utils.loadMarks(viewHolder.markContainer, user, mContext);

        return view;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getPositionForSection(int section) {
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    static final class ViewHolder {
        ImageView head;
        TextView name;
        ImageView sex;
        ImageView selectIcon;

        LinearLayout markContainer;
    }

    public void refreshListView(List<BaseUserInfo> datas) {
        if (datas != null) {
            list = datas;
            this.notifyDataSetChanged();
        }
    }

    /**
     * With allSelect, the user argument is ignored and the call toggles between all and none. With
     * 5 users and 5 selected it clears; with 3 selected it clears and then adds all 5. Otherwise
     * it adds the user if absent and removes it if present. Every call ends with a redraw so the
     * icons follow.
     */
    public void setSelectLst(BaseUserInfo user, boolean allSelect) {
        if (allSelect) {
            if (selectLst.size() == list.size())
                selectLst.clear();
            else {
                selectLst.clear();
                selectLst.addAll(list);
            }
        } else {
            if (selectLst.contains(user))
                selectLst.remove(user);
            else
                selectLst.add(user);
        }
        this.notifyDataSetChanged();
    }

    /**
     * True whenever the sizes match, including an empty list with no selection.
     */
    public boolean isSelectAll() {
        if (selectLst.size() == list.size())
            return true;
        else
            return false;
    }

    /**
     * Returns the adapter's own list, so a caller's changes alter the selection directly, with no
     * redraw.
     */
    public List<BaseUserInfo> getSelectLst() {
        return selectLst;
    }
}
