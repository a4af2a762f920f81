/*
 * Shows gift totals in a grid built on SpecialGridAdapter, one cell per UserGift with gift image,
 * name, count and, for type 2 gifts, a valid count. This class supplies the list size through
 * getNormalListSize, new cells through createItemView, and binds a cell in getGridView from its
 * row and column. refreshListView hands the same list to this class and to the parent through
 * setArrayList. Taps follow the owner rule: when userID differs from the logged-in user they open
 * BuyGiftUi; otherwise only type 2 gifts with a positive valid count open CreateGangUi.
 */
package com.welviren.mkx.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welviren.mkx.R;
import com.welviren.mkx.model.GiftInfo;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.User;
import com.welviren.mkx.model.UserGift;
import com.welviren.mkx.ui.activity.BuyGiftUi;
import com.welviren.mkx.ui.activity.CreateGangUi;
import com.welviren.mkx.ui.fragment.BaseFragment;
import com.welviren.mkx.util.LoginRegResponseUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UserGiftCountAdapter extends SpecialGridAdapter implements RefreshImpl {


    private List<UserGift> userGiftList = new ArrayList<UserGift>();
    private LayoutInflater inflater;
    private Context context;
    private int userID;

    public UserGiftCountAdapter(Context context, int userID) {
        super(context);
        this.context = context;
        this.userID = userID;
        // The inflater is fetched once here and reused for every cell created in createItemView.
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        // The count comes from SpecialGridAdapter rather than directly from userGiftList.size().
        return super.getCount();
    }

    @Override
    public int getNormalListSize() {
        return userGiftList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View createItemView() {
        return inflater.inflate(R.layout.user_gift_count_item, null);
    }

    @Override
    public void getGridView(int i, int j, View convertView, ViewGroup parent) {
        // index of the cell (row i, column j) in the flat gift list
        final int position = getColumnCount() * i + j;
        // With 4 columns, row 2 column 1 maps to 4 * 2 + 1 = 9; there is no bounds check, so an
        // index past the list end makes get throw IndexOutOfBoundsException.
        final UserGift userGift = userGiftList.get(position);
        if(userGift != null){
            ViewHolder viewHolder;
            // The ViewHolder is created the first time a given cell view is bound, then read back
            // from its tag.
            if (convertView.getTag() == null) {
                viewHolder = new ViewHolder();
                viewHolder.giftIcon = (ImageView) convertView.findViewById(R.id.giftIcon);
                viewHolder.countText = (TextView) convertView.findViewById(R.id.countText);
                viewHolder.giftNameText = (TextView) convertView.findViewById(R.id.giftNameText);
                viewHolder.validCountText = (TextView) convertView.findViewById(R.id.validCountText);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            final UserGift info = userGiftList.get(position);
            if (info != null) {
                User user = info.getFromUser();
                String img = user != null ? user.getImg() : info.getImg();
                // giftIcon receives two load requests in turn: this sender path and, below, the
                // gift image URL.
                BaseFragment.loadImage(info.getFromUserID() + File.separator + img, viewHolder.giftIcon);
                GiftInfo giftInfo = LoginRegResponseUtil.getInstance().getGiftInfo(info.getGiftID());
                viewHolder.giftNameText.setText(giftInfo.getName());
                // The count is followed by a unit character, so 3 is shown as 3个.
                viewHolder.countText.setText(info.getCount() + "个");

                // Visibility is set in both branches because cell views are reused across gifts.
                if(info.getType() == 2){
                    viewHolder.validCountText.setVisibility(View.VISIBLE);
                    viewHolder.validCountText.setText(String.valueOf(info.getVaildCount()));
                }else{
                    viewHolder.validCountText.setVisibility(View.GONE);
                }

                String url = LoginRegResponseUtil.getInstance().getGiftImgUrl(giftInfo);
                BaseFragment.loadImage(url, viewHolder.giftIcon);


                if (userID != MbmApplication.getInstance().getUser_2().getUserID())
                {
                    viewHolder.giftIcon.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view) {
                            // mContext is not declared in this class, so it comes from
                            // SpecialGridAdapter; it must be a FragmentActivity for the cast
                            // below.
                            Intent intent = new Intent(mContext, BuyGiftUi.class);
                            intent.putExtra("userID", userID);
                            ((FragmentActivity) mContext).startActivityForResult(intent, 1);
                        }
                    });
                }else{
                    // Resetting before the conditional attach leaves a reused cell inert when its
                    // gift has no valid items.
                    viewHolder.giftIcon.setOnClickListener(null);
                    if(info.getType() == 2){
                        // Unlike UserGiftAdapter, which checks use status, this gate uses the
                        // remaining valid count.
                        if(info.getVaildCount() > 0){
                            viewHolder.giftIcon.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    mContext.startActivity(new Intent(mContext, CreateGangUi.class));
                                }
                            });
                        }
                    }
                }
            }

        }
    }


    public class ViewHolder {
        private ImageView giftIcon;
        private TextView countText;
        private TextView validCountText;
        private TextView giftNameText;
    }

    @Override
    public void refreshListView(List c) {
        // A null list is ignored and the old contents stay; otherwise the same list object is
        // stored here and passed to the parent.
        if (c != null) {
            userGiftList = c;
            setArrayList(userGiftList);
            notifyDataSetChanged();
        }
    }
}
