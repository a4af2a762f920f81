/*
 * Lists gifts a user has received, one row per UserGift, showing the sender's avatar and name, a
 * line naming the gift with an optional status marker, the send time and the gift image. The list
 * starts empty and is replaced as a whole through refreshListView, which also redraws. Rows are
 * recycled through a ViewHolder kept in the view tag. Tap behaviour depends on whether the
 * adapter's userID equals the user returned by MbmApplication's getUser_2: otherwise gift taps
 * open BuyGiftUi for a result, and when it matches only type 2 gifts with use status 2 open
 * CreateGangUi.
 */
package com.welviren.mkx.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welviren.mkx.R;
import com.welviren.mkx.model.GiftInfo;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.User;
import com.welviren.mkx.model.UserGift;
import com.welviren.mkx.ui.activity.BuyGiftUi;
import com.welviren.mkx.ui.activity.CreateGangUi;
import com.welviren.mkx.ui.activity.DetailUi;
import com.welviren.mkx.ui.fragment.BaseFragment;
import com.welviren.mkx.util.LoginRegResponseUtil;
import com.welviren.mkx.util.TimeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UserGiftAdapter extends BaseAdapter implements RefreshImpl {

    private List<UserGift> list = new ArrayList<UserGift>();
    private Context mContext;
    private int userID;

    public UserGiftAdapter(Context mContext, int userID) {
        this.mContext = mContext;
        this.userID = userID;
    }

    @Override
    public int getCount() {
        // Checks for null because refreshListView stores whatever it is given without checking.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the UserGift, so callers wanting the model must
        // index the list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup groups) {
        ViewHolder viewHolder;

        // A recycled view already carries its ViewHolder in its tag, so findViewById runs only
        // when a view is first inflated.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.user_gift_item, null);
            viewHolder.headIcon = (ImageView) view.findViewById(R.id.headIcon);
            viewHolder.nameText = (TextView) view.findViewById(R.id.nameText);
            viewHolder.contentText = (TextView) view.findViewById(R.id.contentText);
            viewHolder.timeText = (TextView) view.findViewById(R.id.timeText);
            viewHolder.giftIcon = (ImageView) view.findViewById(R.id.giftIcon);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        final UserGift info = list.get(position);
        if (info != null) {
            User user = info.getFromUser();
            String img = null;
            // Prefers the attached sender User for the avatar and, below, the name; falls back to
            // the copies stored on the UserGift when no User is attached.
            if (user != null) {
                img = user.getImg();
            } else {
                img = info.getImg();
            }
            // The avatar path is senderID, a separator, then the file name, for example 42/a.jpg;
            // with no User the sex argument is fixed at 1.
            BaseFragment.loadHeadImage(info.getFromUserID() + File.separator + img, viewHolder.headIcon, user == null ?
                    1 : user.getSex());

            // The listener is rebuilt on every bind so a recycled row opens the sender of the gift
            // it now shows.
            viewHolder.headIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, DetailUi.class);
                    intent.putExtra("userID", info.getFromUserID());
                    mContext.startActivity(intent);
                }
            });
            String uname = null;
            if (user != null) {
                uname = user.getUname();
            } else {
                uname = info.getUname();
            }
            viewHolder.nameText.setText(uname);
            // giftInfo is used below without a null check, so every giftID in the list must
            // resolve through LoginRegResponseUtil.
            GiftInfo giftInfo = LoginRegResponseUtil.getInstance().getGiftInfo(info.getGiftID());
            String statusStr = "";
            // Only type 2 gifts get a suffix: use status 2 appends the unused marker, 3 the used
            // marker, and any other status nothing.
            if (info.getType() == 2) {
                if (info.getUseStatus() == 2) {
                    statusStr = "(未使用)";
                } else if (info.getUseStatus() == 3) {
                    statusStr = "(已使用)";
                }
            }
            viewHolder.contentText
                    .setText("赠送了一个" + giftInfo.getName() + statusStr);
            viewHolder.timeText.setText(TimeUtil.convertTimeToStr(info.getCreateTime()));

            String url = LoginRegResponseUtil.getInstance().getGiftImgUrl(giftInfo);
            BaseFragment.loadImage(url, viewHolder.giftIcon);

            // The logged-in user is looked up again on each bind rather than cached at
            // construction.
            if (userID != MbmApplication.getInstance().getUser_2().getUserID()) {
                viewHolder.giftIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, BuyGiftUi.class);
                        // The extra carries the adapter's userID, not the sender's; mContext must
                        // be a FragmentActivity for the cast, and the result returns to it under
                        // request code 1.
                        intent.putExtra("userID", userID);
                        ((FragmentActivity) mContext).startActivityForResult(intent, 1);
                    }
                });
            } else {
                // Clearing first keeps a recycled row from holding a buy or create listener left
                // over from another position.
                viewHolder.giftIcon.setOnClickListener(null);
                if(info.getType() == 2){
                    if(info.getUseStatus() == 2){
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
        return view;
    }

    @Override
    public void refreshListView(List c) {
        // The given list is stored by reference, so later changes to it appear on the next redraw.
        list = c;
        notifyDataSetChanged();
    }


    static final class ViewHolder {
        ImageView headIcon;
        TextView nameText;
        TextView contentText;
        TextView timeText;
        ImageView giftIcon;
    }
}
