/*
 * Builds the rows of a chat ListView for one conversation, either a one-to-one chat (type 0) or a
 * gang chat (type 1). getView first picks a row builder by the message's msgID (107, 108, 117,
 * 119, 122, 500) and otherwise by its msgType. Each builder inflates a layout, fills it from the
 * MessageInfo and its JSON payload, and sends clicks to activities, the owning MessageFragment or
 * the Handler passed in. Time labels are computed into timeLongs by setShowTime, which runs from
 * the constructor and from every notifyDataSetChanged, so list edits must be followed by that
 * call. Voice playback goes through the MyMediaPlayer singleton and the static playingVoice
 * record, which onCompletion clears. Download and network results come back through callbacks that
 * edit listMsg and then refresh.
 */
package com.welviren.mkx.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.welviren.mkx.R;
import com.welviren.mkx.dao.UserDao;
import com.welviren.mkx.data.Constant;
import com.welviren.mkx.data.ImageMappingTable;
import com.welviren.mkx.http.FileDownLoadTask;
import com.welviren.mkx.http.MbmAsyncTask;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.ChatMsg;
import com.welviren.mkx.model.GangInfo;
import com.welviren.mkx.model.GiftInfo;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.MessageInfo;
import com.welviren.mkx.model.PlayingVoiceInfo;
import com.welviren.mkx.model.User;
import com.welviren.mkx.model.UserVipInfo;
import com.welviren.mkx.service.GangInfoService;
import com.welviren.mkx.service.MessageInfoService;
import com.welviren.mkx.socket.MessageManager;
import com.welviren.mkx.ui.activity.BaseActivity;
import com.welviren.mkx.ui.activity.BuyGiftUi;
import com.welviren.mkx.ui.activity.BuyServiceUi;
import com.welviren.mkx.ui.activity.ChatBurnImgUi;
import com.welviren.mkx.ui.activity.CreateGangUi;
import com.welviren.mkx.ui.activity.DetailUi;
import com.welviren.mkx.ui.activity.ShowImgUi;
import com.welviren.mkx.ui.activity.TaskUi;
import com.welviren.mkx.ui.activity.TicketUi;
import com.welviren.mkx.ui.activity.UserMedalUi;
import com.welviren.mkx.ui.activity.WebViewUi;
import com.welviren.mkx.ui.fragment.BaseFragment;
import com.welviren.mkx.ui.fragment.MessageFragment;
import com.welviren.mkx.ui.view.GifMovieView;
import com.welviren.mkx.ui.view.HeadSelectPopupWindow;
import com.welviren.mkx.ui.view.MyMediaPlayer;
import com.welviren.mkx.util.ExpressionUtil;
import com.welviren.mkx.util.FileUtil;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.LogUtil;
import com.welviren.mkx.util.LoginRegResponseUtil;
import com.welviren.mkx.util.StringUtil;
import com.welviren.mkx.util.Utils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter for all chat messages, covering single chat messages and gang messages.
 */

@SuppressLint("UseSparseArrays")
public class ChatMessageListAdapter extends BaseAdapter implements MediaPlayer.OnCompletionListener {
    /**
     * Backing list held by reference from the caller. The adapter reads it by position and also
     * removes or replaces entries in it (pay item, voice download callback, gang apply results),
     * so the caller sees those edits.
     */
    private List<MessageInfo> listMsg;
    private LayoutInflater inflater;
    /**
     * Replaced on each head tap in gang chat and read by that popup's own click listener to
     * dismiss itself, so only the latest popup is held here.
     */
    protected HeadSelectPopupWindow menuWindow; // 弹出层
    private Context cxt;
    /**
     * Static, so every adapter instance shares it. It holds the path and icon of the voice being
     * played, or null when nothing is marked as playing. checkStartVoice sets and clears it, and
     * onCompletion clears it when playback ends.
     */
    private static PlayingVoiceInfo playingVoice = null;
    /**
     * Player obtained in the constructor, where this adapter registers itself as its completion
     * listener so onCompletion can reset the playing icon.
     */
    private MyMediaPlayer myMediaPlayer;

    /**
     * Parses message dates in setShowTime; a date in any other format throws ParseException, which
     * ends the labelling pass for the rest of the list.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Receives work the adapter hands to its host as Message codes: 1 from the resend dialog, 14
     * after a pay item is sent, 16 to open a video, 19 to insert an @ mention, 20 to buy a priced
     * show item.
     */
    private Handler viewHandler;
    /**
     * Voice downloads in flight, keyed by the message text used as the download name. A present
     * key means a download was already started, so rebuilding the same row does not start a second
     * one; the download callback removes the key.
     */
    private Map<String, MessageInfo> loadVoiceInfoMap = new HashMap<String, MessageInfo>();
    /**
     * Message id to date string for the rows that show a time label; filled by setShowTime and
     * read by getView.
     */
    private Map<Long, String> timeLongs = new HashMap<Long, String>();
    // 一小时
    private static final int MAX_SHOW_TIME = 1 * 60 * 60 * 1000;
    /**
     * Id of the conversation partner or gang. It is the folder prefix for system pictures, is
     * passed to ExpressionUtil.returnSendMsg when sending, and in a single chat a value at or
     * below 100000 makes isSystemMsg true.
     */
    private int keyID = 0;
    /**
     * 0 single chat, 1 gang chat
     */
    private int type = 0;
    /**
     * Gender code given by the caller. In single chat, 2 here with a current user of sex 1 who is
     * not VIP makes incoming pictures and videos blurred and gated behind the VIP dialog. It is
     * also the fallback gender for the inviter's head in gang invite rows.
     */
    private int sex;
    /**
     * Owning fragment; dialogs, activity-for-result calls, topic replies, background state updates
     * and gang invite replies are routed through it.
     */
    private MessageFragment fragment;

    /**
     * Row view types returned by getItemViewType. They must stay within 0 to getViewTypeCount() -
     * 1, here 0 to 5, because ListView indexes its recycle bins with them.
     */
    private static final int VALUE_ITEM_NOMAL = 0;
    private static final int VALUE_ITEM_EMOJI = 1;// 表情
    private static final int VALUE_ITEM_CHAT_BG = 2;// 背景图
    private static final int VALUE_ITEM_FANS = 3;// 粉丝消息
    private static final int VALUE_ITEM_TEXT_MSG = 4;// 普通文字消息
    private static final int VALUE_ITEM_RECOMMED = 5;//推荐好友消息
    /**
     * Set once in the constructor. When true, text rows use the system picture-text layout,
     * incoming rows get no touch or long-click listeners, and setHeadView leaves head images
     * untouched.
     */
    private boolean isSystemMsg = false;
    /**
     * all user info
     */
    private HashMap<Integer, User> userMap = new HashMap<Integer, User>();

    /**
     * type is single or gang chat
     **/
    public ChatMessageListAdapter(Context cxt, List<MessageInfo> listMsg, Handler handler, int keyID, int type,
                                  int sex, MessageFragment fragment) {
        // Fields are assigned first because setShowTime at the end reads listMsg and sdf, and
        // isSystemMsg needs type and keyID.
        this.cxt = cxt;
        this.fragment = fragment;
        this.listMsg = listMsg;
        this.viewHandler = handler;
        this.keyID = keyID;
        this.type = type;
        this.sex = sex;
        // True only in single chat with keyID at most 100000: keyID 100000 with type 0 gives true,
        // keyID 100001 gives false, and type 1 gives false for any keyID.
        isSystemMsg = type == 0 && keyID <= 100000;
        myMediaPlayer = MyMediaPlayer.getInstence();
        // Registering here lets onCompletion reset the voice icon when a clip finishes on its own.
        myMediaPlayer.setOnCompletionListener(this);
        inflater = LayoutInflater.from(cxt);
        // Labels are computed up front so the first getView calls already find them in timeLongs.
        setShowTime();
    }

    @Override
    public int getViewTypeCount() {
        // Six matches the six VALUE_ITEM_ constants 0 to 5; adding a bucket past 5 needs this
        // count raised, or ListView recycling fails.
        return 6;
    }

    @Override
    public int getItemViewType(int position) {
        // Buckets depend on msgType alone, while getView branches on msgID first, so rows built by
        // different builders can share bucket 0 (VALUE_ITEM_NOMAL). Builders that reuse
        // convertView check its tag or direction for this reason.
        int viewType;
        MessageInfo msg = listMsg.get(position);
        int msgType = msg.getMsgType();
            switch (msgType) {
                case 16:
                    viewType = VALUE_ITEM_EMOJI;
                    break;
                case 28:
                    viewType = VALUE_ITEM_CHAT_BG;
                    break;
                case 1:
                case 22:
                case 29:
                    // In a system conversation, text types go to bucket 0, the same case in which
                    // getView builds them with getSystemPicTextMsgView.
                    if (isSystemMsg) {
                        viewType = VALUE_ITEM_NOMAL;
                    } else {
                        // A missing or non-numeric toUserId leaves userid at 0, which lands in the
                        // text bucket; the parse error is only printed.
                        int userid = 0;
                        String toUserID = msg.getToUserId();
                        if(!StringUtil.isEmptyString(toUserID)){
                            try {
                                userid = Integer.valueOf(toUserID);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        // In gang chat a sender id of 9000 is shown by getView as a one-line
                        // system row, so it is kept out of the text-row bucket; every other sender
                        // gets the text bucket.
                        if(type == 1) {
                            if(userid == 9000)
                                viewType = VALUE_ITEM_NOMAL;
                            else
                                viewType = VALUE_ITEM_TEXT_MSG;
                        }else{
                            viewType = VALUE_ITEM_TEXT_MSG;
                        }

                    }
                    break;
                case 32:
                    viewType = VALUE_ITEM_FANS;
                    break;
                case 117:
                    viewType = VALUE_ITEM_RECOMMED;
                    break;
                // Every other msgType, including pictures, voice, gifts and videos, shares bucket
                // 0; those builders inflate a fresh view instead of reusing convertView.
                default:
                    viewType = VALUE_ITEM_NOMAL;
            }
        return viewType;
    }

    @Override
    public int getCount() {
        // Row count follows listMsg directly, so the list must only change on the UI thread
        // followed by notifyDataSetChanged.
        return listMsg.size();
    }

    @Override
    public Object getItem(int position) {
        return listMsg.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so ids move when messages are inserted or removed.
        return position;
    }

    /**
     * Returns the sender for incoming ("IN") messages and the logged-in user for everything else.
     * For IN it looks in userMap, then loads by toUserId from UserDao and caches any hit through
     * addUserToMap. It can return null, and a non-numeric toUserId makes Integer.valueOf throw
     * NumberFormatException.
     */
    public User getUser(MessageInfo msg) {
        User user = null;
        if ("IN".equals(msg.getFrom())) {
            user = userMap.get(msg.getToUserId());
            if (user == null) {
                user = UserDao.getInstance().getUserByUserID(Integer.valueOf(msg.getToUserId()));
                if (user != null)
                    addUserToMap(user);
            }
        } else {
            // Outgoing rows always show the current logged-in user held by MbmApplication.
            user = MbmApplication.getInstance().getUser_2();
        }
        return user;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Row flow: resolve the user, pick a builder, attach touch listeners, set or hide the time
        // label, set the head image, then pin the row height to its measured height when the row
        // already has layout params.
        MessageInfo msg = listMsg.get(position);
        User user = getUser(msg);
        View view;

        // A recommend user attached to an incoming message takes priority over every msgID and
        // msgType branch.
        if ("IN".equals(msg.getFrom()) && msg.getRecommendUser() != null) {
            view = getRecommendUserMsgView(msg,convertView);
        } else {
            // msgID selects the special system rows first; only the default branch falls through
            // to the msgType switch.
            switch (msg.getMsgID()) {
                case 107:
                    view = getPayCreditItemView(msg);
                    break;
                case 108:
                    view = getSystemPicTextMsgView(msg);
                    break;
                case 117: // 匹配结果
                    view = getRecommendUserMsgView(msg,convertView);
                    break;
                case 119:
                    // msgID 119 carries several system kinds told apart by msgType: 21 gang join
                    // request, 32 new fan, 34 gang invite, anything else plain system text.
                    if (msg.getMsgType() == 21) {
                        view = getGroupApplyMsgView(msg, position);
                    } else if (msg.getMsgType() == 32) {
                        view = getFansMsgView(msg,convertView);
                    }else if(msg.getMsgType() == 34){
                        view = getGangInviteMsgView(msg,position);
                    }
                    else {
                        view = getSystemTextMsgView(msg);
                    }
                    break;
                case 122:
                // 122 and 500 both show as a one-line system row; an empty 122 message gets a
                // fixed no-permission text inside getGroupTextMsgViewInChat.
                case 500:
                    view = getGroupTextMsgViewInChat(msg);
                    break;
                default:
                    switch (msg.getMsgType()) {
                        case 1:
                        case 22:
                        case 29:
                            // Text types 1, 22 and 29 follow the same rules as getItemViewType:
                            // picture-text layout in a system chat, system line for sender 9000 in
                            // gang chat, a chat bubble otherwise.
                            if (isSystemMsg) {
                                view = getSystemPicTextMsgView(msg);
                            } else {
                                int userid = 0;
                                String toUserID = msg.getToUserId();
                                if(!StringUtil.isEmptyString(toUserID)){
                                    try {
                                        userid = Integer.valueOf(toUserID);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                                if(type == 1) {
                                    if (userid == 9000) {
                                        view = getGroupTextMsgViewInChat(msg);
                                    } else {
                                        view = getTextMsgView(msg, user,convertView);
                                    }
                                }else{
                                    view = getTextMsgView(msg, user,convertView);
                                }
                            }
                            break;
                        case 2:
                            view = getPicMsgView(msg, user, position);
                            break;
                        case 3:
                            view = getVoiceMsgView(msg, user);
                            break;
                        case 11:
                            view = getGiftMsgView(msg);
                            break;
                        case 12:
                        case 13:
                            view = getVideoMsgView(msg, user, position);
                            // getVideoMsgView returns null when the payload does not give at least
                            // two file names. The row then shows a placeholder text, and because
                            // msg is changed in place, later renders keep that text.
                            if (view == null) {
                                msg.setMsg("未知类型");
                                view = getGroupTextMsgViewInChat(msg);
                            }
                            break;
                        case 14:
                        case 15:
                        case 30:
                        case 31:
                            view = getSelfShowView(msg, user, position);
                            break;
                        case 16:
                            view = getEmojiView(msg, user,convertView);
                            break;
                        case 28:
                            view = getChatBgView(msg, user,convertView);
                            break;
                        case 33:
                            view = getGroupTextMsgViewInChat(msg);
                            break;
                        default:
                            // Unknown msgType: the message text in the list item is replaced with
                            // an update prompt and shown as a system line, so the original payload
                            // is no longer displayed.
                            msg.setMsg("收到一个新功能，请更新美不美新版本");
                            view = getGroupTextMsgViewInChat(msg);
                            break;
                    }
                    break;
            }
        }
        // Listeners go on every row except incoming rows in a system conversation. onTouchEvent
        // stays null until setItemViewonTouchListenr is called, and rows built before that get a
        // null touch listener.
        if (!"IN".equals(msg.getFrom()) || !isSystemMsg) {
            view.setOnTouchListener(onTouchEvent);
            view.setOnLongClickListener(onLongClickEvent);
        }
        // Not every row layout has a time or head view; both lookups can return null and are
        // checked before use.
        TextView tvTime = (TextView) view.findViewById(R.id.timeTextView);
        ImageView headImage = (ImageView) view.findViewById(R.id.headImageView);
        if (tvTime != null) {// 设置显示时间
            // Only messages chosen by setShowTime have an entry; all others hide the time view so
            // a recycled row does not keep an older label.
            String showtime = timeLongs.get(msg.getId());
            if (!StringUtil.isEmptyString(showtime)) {
                tvTime.setText(showtime);
                tvTime.setVisibility(View.VISIBLE);
            } else {
                tvTime.setVisibility(View.GONE);
            }
        }
        setHeadView(user, headImage, msg);
        // Views inflated here get a null parent, so a new row has no layout params; a recycled row
        // that the ListView already attached carries AbsListView params, and its height is then
        // fixed to the measured content height.
        AbsListView.LayoutParams params = (AbsListView.LayoutParams) view.getLayoutParams();
        if(params != null){
            // Width is measured unconstrained and height with an AT_MOST 0 spec; the measured
            // height is copied into params.height.
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.AT_MOST));
            params.height = view.getMeasuredHeight();
            view.setLayoutParams(params);
        }
        return view;
    }

    /**
     * 缓存用户信息
     *
     * @param user
     */
    public void addUserToMap(User user) {
        // Keyed by userID; a later user with the same id replaces the earlier entry.
        userMap.put(user.getUserID(), user);
    }

    /**
     * Head image options: default photo while loading, and for an empty uri the male icon when sex
     * is 1 or the female icon otherwise. Images are cached in memory and on disk, follow EXIF
     * orientation, and decode as RGB_565 at 2 bytes per pixel instead of 4.
     */
    public DisplayImageOptions getDisplayImageOptions(int sex) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.mbm_default_photo)
                .showImageForEmptyUri(sex == 1 ? R.drawable.male_default_icon2 : R.drawable.female_default_icon2)
                .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * 群系统消息
     *
     * @param msg
     * @return
     */
    private View getGroupTextMsgViewInChat(MessageInfo msg) {
        // Always inflates a fresh row without a holder, so it ignores convertView.
        View view = inflater.inflate(R.layout.gang_system_text_msg_in_chat_ui, null);
        TextView msgTextView = (TextView) view.findViewById(R.id.msgTextView);
        // An empty msgID 122 message shows a fixed no-permission notice instead of a blank line.
        if (msg.getMsgID() == 122 && StringUtil.isEmptyString(msg.getMsg())) {
            msgTextView.setText("您没有权限发该类型消息,请联系帮主");
        } else {
            // The type 33 payload is JSON and only its msg field is shown; unparsable JSON leaves
            // the text view as inflated.
            if(msg.getMsgType() == 33){
                try {
                    msgTextView.setText(new JSONObject(msg.getMsg()).optString("msg"));
                } catch (JSONException e) {
                }
            }else{
                msgTextView.setText(msg.getMsg());
            }
        }

        return view;
    }

    /**
     * 帮派系统申请处理消息
     *
     * @param msg
     * @param position
     * @return
     */
    private View getGroupApplyMsgView(MessageInfo msg, int position) {
        // Gang join request row. The applicant's data comes from relDataJson, and the accept and
        // ignore buttons call setApplyMsgClickEvent with the row position. Any JSON error is
        // printed and the partly filled row is still returned.
        View view = inflater.inflate(R.layout.gang_system_apply_msg_ui, null);
        LinearLayout markContainer = (LinearLayout) view.findViewById(R.id.markContainer);
        ImageView headImageView = (ImageView) view.findViewById(R.id.headImageView);
        TextView nameTextView = (TextView) view.findViewById(R.id.nameTextView);
        TextView contentTextView = (TextView) view.findViewById(R.id.contentTextView);
        TextView stateTextView = (TextView) view.findViewById(R.id.stateTextView);
        TextView msgTextView = (TextView) view.findViewById(R.id.msgTextView);
        View btnLayout = view.findViewById(R.id.btnLayout);
        View okButton = view.findViewById(R.id.okButton);
        View cancelButton = view.findViewById(R.id.cancelButton);
        // relDataJson carries userID, uname, img, sex, msg, gangID, a mark array and status;
        // missing keys fall back to 0 or an empty string through the opt getters.
        String relDataString = msg.getRelDataJson();
        try {
            final JSONObject jsonObj = new JSONObject(relDataString);
            final int userID = jsonObj.optInt("userID");
            String uname = jsonObj.optString("uname");
            String img = jsonObj.optString("img");
            int sex = jsonObj.optInt("sex");
            String msgStr = jsonObj.optString("msg");
            final int gangID = jsonObj.optInt("gangID");
            // Head path is userID/img, loaded with the applicant's own sex for the fallback icon.
            BaseFragment.loadHeadImage(userID + File.separator + img, headImageView, sex);
            nameTextView.setText(uname);
            JSONArray markJsonArray = jsonObj.optJSONArray("mark");
            // Cleared before refilling so the mark icons are rebuilt for this message.
            markContainer.removeAllViews();
            if (markJsonArray != null) {
                // Each non-empty mark name gets a square ImageView of user_mark_width with a 3px
                // left margin. A name missing from ImageMappingTable.markIconMap still adds an
                // empty view, keeping its slot.
                int width = cxt.getResources().getDimensionPixelSize(R.dimen.user_mark_width);
                LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(width, width);
                imageViewParams.leftMargin = 3;
                for (int i = 0; i < markJsonArray.length(); i++) {
                    String markName = markJsonArray.getString(i);
                    if (!StringUtil.isEmptyString(markName)) {
                        ImageView imageView = new ImageView(cxt);
                        imageView.setLayoutParams(imageViewParams);
                        Integer markImgId = ImageMappingTable.markIconMap.get(markName);
                        if (markImgId != null) {
                            imageView.setImageResource(markImgId);
                        }
                        markContainer.addView(imageView);
                    }
                }
            }
            // Uses the locally stored gang name when GangInfoService knows the gang, else the
            // generic word for gang.
            GangInfo gangInfo = GangInfoService.getInstance().getGangInfoById(gangID);
            String gangStr;
            if (gangInfo != null)
                gangStr = gangInfo.name;
            else
                gangStr = "帮派";
            contentTextView.setText("请求加入" + gangStr);
            // Status 0 is pending and shows the buttons plus the optional request text; 2 shows
            // the passed label; any other nonzero value shows the ignored label and hides the
            // buttons and text.
            int status = jsonObj.optInt("status");
            if (status != 0) {
                stateTextView.setVisibility(View.VISIBLE);
                btnLayout.setVisibility(View.GONE);
                msgTextView.setVisibility(View.GONE);
                stateTextView.setText(status == 2 ? "已通过" : "已忽略");
            } else {
                stateTextView.setVisibility(View.GONE);
                btnLayout.setVisibility(View.VISIBLE);
                if(!StringUtil.isEmptyString(msgStr)) {
                    msgTextView.setText(msgStr);
                }else{
                    msgTextView.setVisibility(View.GONE);
                }
            }
            // okButton sends status 2 and cancelButton 3. The position captured is the row's
            // position at render time, which setApplyMsgClickEvent uses to take the message from
            // listMsg.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.headImageView:
                            Intent intent = new Intent(cxt, DetailUi.class);
                            intent.putExtra("userID", userID);
                            cxt.startActivity(intent);
                            break;
                        case R.id.okButton:
                            setApplyMsgClickEvent(userID, gangID, 2, position, jsonObj);
                            break;
                        case R.id.cancelButton:
                            setApplyMsgClickEvent(userID, gangID, 3, position, jsonObj);
                            break;
                        default:
                            break;
                    }
                }
            };
            okButton.setOnClickListener(clickListener);
            cancelButton.setOnClickListener(clickListener);
            headImageView.setOnClickListener(clickListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return view;
    }
    /**
     * 帮派邀请消息
     *
     * @param msg
     * @return
     */
    private View getGangInviteMsgView(MessageInfo msg, int position) {
        // Gang invite row, filled from relDataJson (userID, gangID, msg, img, status). Accept and
        // decline go to the fragment; a JSON error is printed and the bare row returned.
        View view = inflater.inflate(R.layout.gang_invite_msg_ui, null);
        ImageView headImageView = (ImageView) view.findViewById(R.id.headImageView);
        TextView contentTextView = (TextView) view.findViewById(R.id.contentTextView);
        TextView stateTextView = (TextView) view.findViewById(R.id.stateTextView);
        View btnLayout = view.findViewById(R.id.btnLayout);
        View okButton = view.findViewById(R.id.okButton);
        View cancelButton = view.findViewById(R.id.cancelButton);
        String relDataString = msg.getRelDataJson();
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(relDataString);
            final int userID = jsonObj.optInt("userID");
            final int gangID = jsonObj.optInt("gangID");
            String msgStr = jsonObj.optString("msg");
            String img = jsonObj.optString("img");
            // A nonzero status hides the buttons and shows 2 as passed and anything else as
            // ignored; status 0 keeps the layout's default visibility.
            int status = jsonObj.optInt("status");
            if(status != 0){
                stateTextView.setVisibility(View.VISIBLE);
                btnLayout.setVisibility(View.GONE);
                stateTextView.setText(status == 2?"已通过":"已忽略");
            }
            contentTextView.setText(msgStr);
            // The head fallback uses the adapter's sex field, not a sex from the payload.
            BaseFragment.loadHeadImage(userID+File.separator+img,headImageView,sex);
            // Accept sends 2 and decline 3 to MessageFragment.processGangInvition, together with
            // the inviter, the row position and the gang.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.headImageView:
                            Intent intent = new Intent(cxt, DetailUi.class);
                            intent.putExtra("userID", userID);
                            cxt.startActivity(intent);
                            break;
                        case R.id.okButton:
                            fragment.processGangInvition(userID,2,position,gangID);
                            break;
                        case R.id.cancelButton:
                            fragment.processGangInvition(userID,3,position,gangID);
                            break;
                        default:
                            break;
                    }
                }
            };
            okButton.setOnClickListener(clickListener);
            cancelButton.setOnClickListener(clickListener);
            headImageView.setOnClickListener(clickListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }
    /**
     * 匹配的推荐好友消息
     *
     * @param msgInfo
     * @return
     */
    private View getRecommendUserMsgView(MessageInfo msgInfo,View view) {
        // Recommended-user card. It reuses convertView only when its tag is a RecommendHolder,
        // since getView also reaches here through the msgID 117 branch whatever the bucket.
        RecommendHolder recommendViewHolder;
        // The assignment inside the condition fills recommendViewHolder on the reuse path; any
        // other tag, or none, inflates a new card.
        if (view == null || !(view.getTag() instanceof RecommendHolder)
                || (recommendViewHolder = (RecommendHolder) view.getTag()) == null) {
            recommendViewHolder = new RecommendHolder();
            view = inflater.inflate(R.layout.secretary_item_recommend_person_ui, null);
            recommendViewHolder.headLogView = (ImageView) view.findViewById(R.id.headLog);
            recommendViewHolder.nameView = (TextView) view.findViewById(R.id.name);
            recommendViewHolder.markContainer = (LinearLayout) view.findViewById(R.id.markContainer);
            recommendViewHolder.sexView = (TextView) view.findViewById(R.id.sexView);
            recommendViewHolder.heightView = (TextView) view.findViewById(R.id.heightView);
            recommendViewHolder.currency = (TextView) view.findViewById(R.id.currency);
            recommendViewHolder.descView = (TextView) view.findViewById(R.id.desc);
            view.setTag(recommendViewHolder);
        }
        User recommendUser = msgInfo.getRecommendUser();
        // The whole card opens the recommended user's detail page by this id.
        final int uid = recommendUser.getUserID();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到详情
                Intent intent = new Intent(cxt, DetailUi.class);
                intent.putExtra("userID", uid);
                cxt.startActivity(intent);
            }
        });
        // Sex 1 gets the male icon and background; every other value gets the female styling.
        if (recommendUser.getSex() == 1) {
            recommendViewHolder.sexView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mbm_detail_male_icon, 0, 0,
                    0);
            recommendViewHolder.sexView.setBackgroundResource(R.drawable.mbm_details_male_bg);
        } else {
            recommendViewHolder.sexView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mbm_detail_female_icon, 0,
                    0, 0);
            recommendViewHolder.sexView.setBackgroundResource(R.drawable.mbm_detail_female_bg);
        }

        // The name passes through ExpressionUtil.convetAllFaceToStr so face codes inside it are
        // shown as faces.
        recommendViewHolder.nameView.setText(ExpressionUtil.convetAllFaceToStr(cxt, recommendUser.getUname()));
        recommendViewHolder.heightView.setText(recommendUser.getHeight() + "cm");
        int width = cxt.getResources().getDimensionPixelSize(R.dimen.user_mark_width);
        LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(width, width);
        Utils.loadMarks(recommendViewHolder.markContainer, recommendUser, cxt, 3, imageViewParams);
        // An empty img shows the default photo instead of requesting an image.
        if (!StringUtil.isEmptyString(recommendUser.getImg())) {
            BaseFragment.loadHeadImage(recommendUser.getUserID() + File.separator + recommendUser.getImg(),
                    recommendViewHolder.headLogView, recommendUser.getSex());
        } else
            recommendViewHolder.headLogView.setImageResource(R.drawable.mbm_default_photo);
        // The description and currency lines show only when msg is non-empty. The currency line
        // also needs currency above 0; for example 20 renders "美豆:20+".
        if (!StringUtil.isEmptyString(recommendUser.msg)) {
            recommendViewHolder.descView.setVisibility(View.VISIBLE);
            recommendViewHolder.descView.setText(recommendUser.msg);
            if (recommendUser.currency > 0) {
                recommendViewHolder.currency.setVisibility(View.VISIBLE);
                StringBuffer buffer = new StringBuffer("美豆:");
                buffer.append(recommendUser.currency).append("+");
                recommendViewHolder.currency.setText(buffer.toString());
            } else
                recommendViewHolder.currency.setVisibility(View.GONE);
        } else {
            recommendViewHolder.descView.setVisibility(View.GONE);
            recommendViewHolder.currency.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * 生成粉丝消息VIew
     *
     * @param msgInfo
     * @return
     */
    private View getFansMsgView(MessageInfo msgInfo,View itemView) {
        // Fan notice row. It reuses any non-null convertView and casts its tag to FansHolder,
        // which relies on the ListView handing back only views from bucket 3, the bucket
        // getItemViewType gives msgType 32.
        FansHolder fansHolder;
        if (itemView == null) {
            fansHolder = new FansHolder();
            itemView = inflater.inflate(R.layout.secretary_item_fans_ui, null);
            fansHolder.headLog = (ImageView) itemView.findViewById(R.id.headLog);
            fansHolder.name = (TextView) itemView.findViewById(R.id.name);
            fansHolder.sexView = (TextView) itemView.findViewById(R.id.sexView);
            fansHolder.heightView = (TextView) itemView.findViewById(R.id.heightView);
            fansHolder.distance = (TextView) itemView.findViewById(R.id.distance);
            fansHolder.markContainer = (LinearLayout) itemView.findViewById(R.id.markContainer);
            itemView.setTag(fansHolder);
        } else
            fansHolder = (FansHolder) itemView.getTag();
        // relDataJson carries userID, uname, img, sex, height, dis and a mark array.
        String relDataString = msgInfo.getRelDataJson();
        try {
            final JSONObject jsonObj = new JSONObject(relDataString);
            final int userID = jsonObj.optInt("userID");
            String uname = jsonObj.optString("uname");
            String img = jsonObj.optString("img");
            int sex = jsonObj.optInt("sex");
            int height = jsonObj.optInt("height");
            // optDouble returns NaN when dis is missing, and that NaN is passed to
            // Utils.setDisView as is.
            double distance = jsonObj.optDouble("dis");
            BaseFragment.loadHeadImage(userID + File.separator + img, fansHolder.headLog, sex);
            fansHolder.name.setText(uname);
            fansHolder.heightView.setText(height + "cm");
            Utils.setDisView(fansHolder.distance, distance);
            // Sex 1 gets the male icon and background; any other value gets the female styling.
            if (sex == 1) {
                fansHolder.sexView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mbm_detail_male_icon, 0, 0,
                        0);
                fansHolder.sexView.setBackgroundResource(R.drawable.mbm_details_male_bg);
            } else {
                fansHolder.sexView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mbm_detail_female_icon, 0,
                        0, 0);
                fansHolder.sexView.setBackgroundResource(R.drawable.mbm_detail_female_bg);
            }
            // The listener is replaced on each bind, so a recycled row opens the current fan's
            // detail page.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳转到详情
                    Intent intent = new Intent(cxt, DetailUi.class);
                    intent.putExtra("userID", userID);
                    cxt.startActivity(intent);
                }
            });
            // Marks are rebuilt the same way as in the gang apply row: one square icon per
            // non-empty name, empty where the name has no mapping.
            JSONArray markJsonArray = jsonObj.optJSONArray("mark");
            fansHolder.markContainer.removeAllViews();
            if (markJsonArray != null) {
                int width = cxt.getResources().getDimensionPixelSize(R.dimen.user_mark_width);
                LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(width, width);
                imageViewParams.leftMargin = 3;
                for (int i = 0; i < markJsonArray.length(); i++) {
                    String markName = markJsonArray.getString(i);
                    if (!StringUtil.isEmptyString(markName)) {
                        ImageView imageView = new ImageView(cxt);
                        imageView.setLayoutParams(imageViewParams);
                        Integer markImgId = ImageMappingTable.markIconMap.get(markName);
                        if (markImgId != null) {
                            imageView.setImageResource(markImgId);
                        }
                        fansHolder.markContainer.addView(imageView);
                    }
                }
            }
        } catch (Exception e) {
        }
        // Any exception above is swallowed, so a recycled row can keep fields from its previous
        // message.
        return itemView;
    }

    /**
     * 推送的图文消息查看
     *
     * @param msgInfo
     * @return
     */
    private View getSystemPicTextMsgView(MessageInfo msgInfo) {
        // Pushed picture-text row: optional title, picture, text and link hint, each hidden when
        // empty. Tapping opens the link in WebViewUi if there is one, else the full picture if
        // there is one, else does nothing.
        View view = inflater.inflate(R.layout.secretary_msg_pic_text_ui, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.title);
        ImageView ivImage = (ImageView) view.findViewById(R.id.img);
        TextView tvImgText = (TextView) view.findViewById(R.id.imgText);
        View viewLink = view.findViewById(R.id.linkLayout);
        final String title = msgInfo.getTitle();
        final String url = msgInfo.getLink();
        // title and url are read once here and captured by the listener.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // 连接不为空跳到到连接没有跳到大图
                if (!StringUtil.isEmptyString(url)) {
                    WebViewUi.startThisActivity(cxt, title, url);
                } else if (!StringUtil.isEmptyString(msgInfo.getImg())) {
                    // 打开大图查看
                    Intent intent = new Intent(cxt, ShowImgUi.class);
                    ArrayList<String> list = new ArrayList<String>();
                    ArrayList<Integer> orderType = new ArrayList<Integer>();
                    // The full picture path keyID/img matches the thumbnail path below. ShowImgUi
                    // gets a one-item list with order type 0, isShare 0 and loginUser -1.
                    list.add(keyID + File.separator + msgInfo.getImg());
                    orderType.add(0);
                    intent.putExtra("fileNameList", list);
                    intent.putIntegerArrayListExtra("orderType", orderType);
                    intent.putExtra("isShare", 0);
                    intent.putExtra("loginUser", -1);
                    cxt.startActivity(intent);
                }

            }
        });
        if (!StringUtil.isEmptyString(title)) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);

        } else {
            tvTitle.setVisibility(View.GONE);
        }
        if (!StringUtil.isEmptyString(url)) {
            viewLink.setVisibility(View.VISIBLE);
        } else {
            viewLink.setVisibility(View.GONE);
        }
        if (!StringUtil.isEmptyString(msgInfo.getImg())) {
            ivImage.setVisibility(View.VISIBLE);
            // The picture is sized to 88.75% of screen width by 29.375% of screen height; on a
            // 720x1280 screen that is 639x376.
            int screenWidth = Utils.getDisplayWidth(cxt);
            int screenHeight = Utils.getDisplayHeight(cxt);
            int width = (int)(screenWidth * 0.8875);
            int height = (int)(screenHeight * 0.29375);
            // The cast assumes the picture sits in a LinearLayout in this layout.
            LinearLayout.LayoutParams linearParams= (LinearLayout.LayoutParams) ivImage.getLayoutParams();
            linearParams.width = width;
            linearParams.height = height;
            ivImage.setLayoutParams(linearParams);
            BaseFragment.loadImage(keyID + File.separator + msgInfo.getImg(), ivImage);
        } else {
            ivImage.setVisibility(View.GONE);
        }
        if (!StringUtil.isEmptyString(msgInfo.getMsg())) {
            tvImgText.setVisibility(View.VISIBLE);
            tvImgText.setText(msgInfo.getMsg());
        } else {
            tvImgText.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Plain system text row. msgType 18 opens TaskUi on tap and 19 opens UserMedalUi for the
     * current user; other types have no click.
     */
    private View getSystemTextMsgView(MessageInfo msgInfo) {
        View view = inflater.inflate(R.layout.secretary_msg_text_ui, null);
        TextView tvText = (TextView) view.findViewById(R.id.textView);
        switch (msgInfo.getMsgType()) {
            case 18:
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(cxt, TaskUi.class);
                        cxt.startActivity(intent);
                    }
                });
                break;
            case 19:
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(cxt, UserMedalUi.class);
                        intent.putExtra("userID", MbmApplication.getInstance().getUser_2().getUserID());
                        cxt.startActivity(intent);
                    }
                });
                break;
            default:
                break;
        }

        // Falls back to the msg field of relDataJson when the message text is empty; a parse
        // failure is printed and the text view keeps its layout default.
        if (!StringUtil.isEmptyString(msgInfo.getMsg())) {
            tvText.setText(msgInfo.getMsg());
        } else {
            try{
                String msgStr = new JSONObject(msgInfo.getRelDataJson()).optString("msg");
                tvText.setText(msgStr);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return view;
    }

    private View getGiftMsgView(MessageInfo msg) {
        View giftMsgView;
        if ("IN".equals(msg.getFrom())) {
            giftMsgView = inflater.inflate(R.layout.chat_gift_in_layout, null);
        } else {
            giftMsgView = inflater.inflate(R.layout.chat_gift_out_layout, null);
        }
        TextView giftContentText = (TextView) giftMsgView.findViewById(R.id.giftContentTextView);
        ImageView giftIcon = (ImageView) giftMsgView.findViewById(R.id.giftIcon);
        TextView giftNameText = (TextView) giftMsgView.findViewById(R.id.giftNameTextView);
        TextView giftPriceText = (TextView) giftMsgView.findViewById(R.id.giftPriceTextView);
        TextView giftGlamourText = (TextView) giftMsgView.findViewById(R.id.giftGlamourTextView);
        String msgContent = msg.getMsg();
        // A missing gift id or an unknown gift throws inside the try; the error is printed and the
        // row stays partly filled.
        if (!StringUtil.isEmptyString(msgContent)) {
            try {
                String[] msgs = msgContent.split("@@");
                giftContentText.setText(msgs[0]);
                int giftID = Integer.parseInt(msgs[1]);
                GiftInfo giftInfo = LoginRegResponseUtil.getInstance().getGiftInfo(giftID);
                String url = LoginRegResponseUtil.getInstance().getGiftImgUrl(giftInfo);
                // The gift picture is loaded only when LoginRegResponseUtil gives a non-empty url.
                if (!StringUtil.isEmptyString(url)) {
                    BaseFragment.loadImage(url, giftIcon);
                }
                giftNameText.setText(giftInfo.getName());
                giftPriceText.setText("价值:" + giftInfo.getExchange() + "美豆");
                giftGlamourText.setText("魅力值:+" + giftInfo.getGlamour());
                // A type 2 gift received by the current user makes its icon open CreateGangUi.
                if (giftInfo.getType() == 2 && "IN".equals(msg.getFrom())) {
                    giftIcon.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            cxt.startActivity(new Intent(cxt, CreateGangUi.class));
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return giftMsgView;
    }

    /**
     * Chat bubble for text types. A recycled row is reused only when its holder was built for the
     * same direction, because IN and OUT use different layouts with different child views.
     */
    private View getTextMsgView(MessageInfo msg, User user,View convertView) {
        TextMsgHodler hodler;
        if (convertView == null
                || !(convertView.getTag() instanceof TextMsgHodler)
                || !((TextMsgHodler) convertView.getTag()).flag.equals(msg
                .getFrom())) {
            hodler = new TextMsgHodler();
            // A null direction is stored as "", which never equals a null getFrom(), so such rows
            // are inflated again on each bind.
            hodler.flag = msg.getFrom() == null ? "" : msg.getFrom();
            if ("IN".equals(msg.getFrom())) {
                convertView = inflater.inflate(R.layout.chat_text_in_layout,
                        null);
                hodler.bgLayout = convertView.findViewById(R.id.inLayout);
                hodler.btnLayout = convertView.findViewById(R.id.btnLayout);
                hodler.acceptView = convertView
                        .findViewById(R.id.acceptView);
                hodler.refuseView = convertView
                        .findViewById(R.id.refuseView);
                hodler.descView = (TextView) convertView.findViewById(R.id.descView);
            } else {
                convertView = inflater.inflate(R.layout.chat_text_out_layout,
                        null);
                hodler.bgLayout = convertView.findViewById(R.id.outLayout);
                hodler.sendPicErrorView = convertView.findViewById(R.id.sendPicError);
            }
            hodler.contentTextView = (TextView) convertView
                    .findViewById(R.id.contentTextView);
            // The bubble's original background is saved so it can be restored after a single-face
            // message has cleared it.
            hodler.bgDrawable = hodler.bgLayout.getBackground();
            // The sender name view exists only in gang layouts and is looked up only there.
            if (type == 1) {
                hodler.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
            }
            convertView.setTag(hodler);
        } else {
            hodler = (TextMsgHodler) convertView.getTag();
        }
        // In gang chat the name shows only for non-anonymous messages (anon 0) with a known user;
        // otherwise it is hidden so recycled rows drop an old name.
        if (type == 1) {
            if (hodler.nameTextView != null
                    && msg.getAnon() == 0L && user != null) {
                hodler.nameTextView.setVisibility(View.VISIBLE);
                hodler.nameTextView.setText(user.getUname());
            } else if (hodler.nameTextView != null) {
                hodler.nameTextView.setVisibility(View.GONE);
            }
        }

        String msgContent;
        // Incoming rows start with the reply buttons and the description hidden; only the msgType
        // 29 cases below show them again.
        if("IN".equals(msg.getFrom())){
            hodler.btnLayout.setVisibility(View.GONE);
            hodler.descView.setVisibility(View.GONE);
        }
        // The type 29 payload is JSON with msg, topic and type. If it does not parse, the row is
        // returned without new text, so a recycled row keeps its previous content.
        if(msg.getMsgType() == 29){
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(msg.getMsg());
            } catch (JSONException e1) {
                return convertView;
            }
            msgContent = jsonObject.optString("msg");
            int topic = jsonObject.optInt("topic");
            // This local type is the topic state from the payload and hides the chat type field
            // inside this block only.
            int type = jsonObject.optInt("type");
            // Incoming topic 3 with state 1 shows accept and refuse, which call
            // fragment.sendTopic(3, 2 or 3, message id). States 4 and 5 show the accepted or
            // refused description instead.
            if("IN".equals(msg.getFrom()) && topic == 3 &&
                    type == 1){
                hodler.btnLayout.setVisibility(View.VISIBLE);
                hodler.acceptView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fragment.sendTopic(3,
                                2,msg.getId());
                    }
                });
                hodler.refuseView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fragment.sendTopic(3,
                                3,msg.getId());
                    }
                });
            }else if("IN".equals(msg.getFrom()) && topic == 3 &&
                    (type == 4 || type == 5)){
                hodler.descView.setVisibility(View.VISIBLE);
                hodler.descView.setText(type == 4?cxt.getString(R.string.topic_accept_desc):
                        cxt.getString(R.string.topic_refuse_desc));
            }
        }else{
            msgContent = msg.getMsg();
        }

        // When the whole text equals a key of face map 1, the bubble background is removed so the
        // face shows bare; otherwise the saved background is restored, which matters for recycled
        // rows.
        Map<String, Integer> map = ExpressionUtil.getFaceMap(1);
        if (map.containsKey(msgContent)) {
            hodler.bgLayout.setBackgroundDrawable(null);
        } else {
            hodler.bgLayout.setBackgroundDrawable(hodler.bgDrawable);
        }
        hodler.contentTextView.setText(ExpressionUtil.convetAllFaceToStr(cxt,
                msgContent));
        // Only outgoing layouts have the error view; a sendState of 1 shows it and its tap offers
        // a resend through retrySendTextMsg.
        if (hodler.sendPicErrorView != null) {
            if (msg.getSendState() == 1) {
                hodler.sendPicErrorView.setVisibility(View.VISIBLE);
                hodler.sendPicErrorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        retrySendTextMsg(msg);
                    }
                });
            } else {
                hodler.sendPicErrorView.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * 获取视频消息View
     *
     * @param msg
     * @param user
     * @param index
     * @return
     */
    private View getVideoMsgView(MessageInfo msg, User user, int index) {
        // Video row built on the picture layouts. It returns null when the payload gives fewer
        // than two file names, and getView then shows a placeholder line.
        View view = null;
        String msgContent = msg.getMsg();
        // Single chat gives [picture, video] or [caption, picture, video] from "@@"; for example
        // "clip@@a.jpg@@a.mp4" gives caption clip. Gang chat gives [img, video] from JSON.
        String[] fileNames = getVideoFileNames(msgContent);
        int length;
        if (fileNames == null) {
            length = 0;
        } else {
            length = fileNames.length;
        }
        if (fileNames == null || length < 2)
            return null;
        String fileUserId;
        // The sender's id for incoming messages, the current user's id otherwise; it is the folder
        // for the preview name and the video url.
        if ("IN".equals(msg.getFrom())) {
            fileUserId = msg.getToUserId();
        } else {
            fileUserId = MbmApplication.getInstance().getUser_2().getUserID() + "";
        }
        String contentText = "专属秀";
        String picFileName;
        String videoFileName;
        if (length == 3) {
            contentText = fileNames[0];
            picFileName = ExpressionUtil.getChatImgName(fileUserId, fileNames[1]);
            videoFileName = fileNames[2];
        } else {
            picFileName = ExpressionUtil.getChatImgName(fileUserId, fileNames[0]);
            videoFileName = fileNames[1];
        }
        View sendPicErrorView = null;
        if ("IN".equals(msg.getFrom())) {
            view = inflater.inflate(R.layout.chat_pic_in_layout, null);
        } else {
            view = inflater.inflate(R.layout.chat_pic_out_layout, null);
            sendPicErrorView = view.findViewById(R.id.sendPicError);
        }
        final TextView contentTextView = (TextView) view.findViewById(R.id.contentTextView);
        ImageView videoPlayIcon = (ImageView) view.findViewById(R.id.videoPlayIcon);
        ImageView picImage = (ImageView) view.findViewById(R.id.picImage);
        // Burn tips are drawn from the message's burn flags before the preview is decided.
        setFileBurnView(view, msg.getIsBurn(), msg.getHasBurned(), msg.getFrom(), msg.getMsgType());
        final View progressBar = view.findViewById(R.id.progressBar);
        // Burn-after-reading videos hide the play icon over the preview.
        if (msg.getIsBurn() == 1) {
            videoPlayIcon.setVisibility(View.GONE);
        } else {
            videoPlayIcon.setVisibility(View.VISIBLE);
        }
        if (type == 1 && msg.getAnon() == 0L && user != null) {
            TextView nameTextView = (TextView) view.findViewById(R.id.nameTextView);
            if (nameTextView != null) {
                nameTextView.setVisibility(View.VISIBLE);
                nameTextView.setText(user.getUname());
            }
        }
        // Sets the spinner and error view from the file send state before the burned check below
        // may hide the spinner.
        disposeRetrySendMsg(msg, progressBar, sendPicErrorView);
        // A burned message shows no caption, spinner or preview and gets no click handler.
        if (msg.getIsBurn() == 1 && msg.getHasBurned() == 1) {
            progressBar.setVisibility(View.GONE);
            contentTextView.setVisibility(View.GONE);
            picImage.setImageDrawable(null);
        } else {
            // Gang chat never shows the caption; single chat shows it, defaulting to the fixed
            // show label when the payload has only two parts.
            if (type == 1) {
                contentTextView.setVisibility(View.GONE);
            } else {
                contentTextView.setVisibility(View.VISIBLE);
                contentTextView.setText(contentText);
            }

            // getDisplayImageOptions gives blurred options under the VIP gate or for burn
            // messages. When loaded, the preview is resized by setVideoSize and the spinner is
            // hidden.
            BaseFragment.imageLoader.displayImage(picFileName, picImage, getDisplayImageOptions(msg, user,0),
                    new SimpleImageLoadingListener() {

                        @Override
                        public void onLoadingComplete(String imageUri, View imageView, Bitmap loadedImage) {
                            setVideoSize(loadedImage, imageView);
                            progressBar.setVisibility(View.GONE);
                        }
                    });
            // Copies of the computed names for the click listener.
            final String s = fileUserId;
            final String s1 = videoFileName;
            final String s2 = picFileName;
            picImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Incoming media is gated when the current user is not VIP and has sex 1 while
                    // the other side has sex 2 (the adapter's sex in single chat, the sender's in
                    // gang chat); the dialog leads to BuyServiceUi.
                    if ("IN".equals(msg.getFrom())
                            && !Utils.isVip(MbmApplication.getInstance().getUser_2())
                            && ((type == 0 && sex == 2
                            && MbmApplication.getInstance().getUser_2().getSex() == 1) || (type == 1
                            && user.getSex() == 2 && MbmApplication.getInstance().getUser_2().getSex() == 1))) {
                        fragment.showInfoDialog(cxt.getResources()
                                .getString(R.string.msg_buy_vip_tips), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                StatService.onEvent(cxt,"chatUI-buyVipUI","聊天界面->购买vip");
                                dialog.dismiss();
                                Intent intent = new Intent(cxt, BuyServiceUi.class);
                                cxt.startActivity(intent);
                            }
                        }, true, true);
                    } else if ((12 == msg.getMsgType()
                            || 13 == msg.getMsgType()) && progressBar.getVisibility() == View.GONE) {
                        // Code 16 carries the sender id, which must be numeric for
                        // Integer.valueOf, the video path "fileUserId/videoName", the row index,
                        // the burn flag, the message id and the preview name.
                        Message message = new Message();
                        message.what = 16;
                        Bundle bundle = new Bundle();
                        bundle.putInt("fromUserID", Integer.valueOf(s));
                        bundle.putString("videoUrl", s + "/" + s1);
                        bundle.putInt("index", index);
                        bundle.putInt("isBurn", msg.getIsBurn());
                        bundle.putLong("msgID", msg.getId());
                        bundle.putString("imgName", s2);
                        message.setData(bundle);
                        viewHandler.sendMessage(message);
                    }
                }
            });
        }
        return view;
    }

    /**
     * 获取视频文件名
     *
     * @param msgContent
     * @return
     */
    private String[] getVideoFileNames(String msgContent) {
        // Single chat splits the text on "@@". Gang chat reads img and video from JSON, giving two
        // entries that are null when a key is missing. Bad JSON, or any other chat type, returns
        // null.
        String[] fileNames = null;
        if (type == 0)
            fileNames = msgContent.split("@@");
        else if (type == 1) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(msgContent);
                fileNames = new String[]{(String) jsonObject.opt("img"), (String) jsonObject.opt("video")};
            } catch (JSONException e) {

            }
        }
        return fileNames;
    }

    /**
     * Resizes the image view to fit the loaded picture.
     *
     * @param loadedImage
     * @param imageView
     */
    private void setVideoSize(Bitmap loadedImage, View imageView) {
        // Applies getPicWH to the view: width 2/5 of the screen and height keeping the bitmap's
        // aspect.
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        int[] wh = getPicWH(loadedImage);
        params.width = wh[0];
        params.height = wh[1];
        imageView.setLayoutParams(params);
    }

    /**
     * 私秀消息、视频
     *
     * @param msg
     * @param user
     * @param index
     * @return
     */
    private View getSelfShowView(MessageInfo msg, User user, int index) {
        // Row for msgType 14, 15, 30 and 31, filled from a JSON payload with img, currency, isBuy
        // and id. Priced items that are not yet bought lead to a purchase flow; the rest open
        // through gotoSelfShow.
        View view = null;
        View sendPicErrorView = null;
        if ("IN".equals(msg.getFrom())) {
            view = inflater.inflate(R.layout.chat_self_show_in_layout, null);
        } else {
            view = inflater.inflate(R.layout.chat_self_show_out_layout, null);
            sendPicErrorView = view.findViewById(R.id.sendPicError);
        }
        if (type == 1 && msg.getAnon() == 0L && user != null) {
            TextView nameTextView = (TextView) view.findViewById(R.id.nameTextView);
            if (nameTextView != null) {
                nameTextView.setVisibility(View.VISIBLE);
                nameTextView.setText(user.getUname());
            }
        }
        TextView contentTextView = (TextView) view.findViewById(R.id.contentTextView);
        ImageView selfShowIcon = (ImageView) view.findViewById(R.id.burnIcon);
        ImageView picImage = (ImageView) view.findViewById(R.id.picImage);
        TextView costTxt = (TextView) view.findViewById(R.id.burnTxt);
        // The cost label is capped at 2/5 of the screen width, the same width getPicWH gives
        // pictures.
        costTxt.setMaxWidth(Constant.screenWidth * 2 / 5);
        final View progressBar = view.findViewById(R.id.progressBar);
        // Sets the spinner and error view from the send state before the burned check below may
        // hide the spinner.
        disposeRetrySendMsg(msg, progressBar, sendPicErrorView);

        // 14 uses the show icon; 30 and 31 draw burn tips with isBurn forced to 1; anything else,
        // here 15, uses the video play icon.
        if (msg.getMsgType() == 14) {
            selfShowIcon.setImageResource(R.drawable.ic_chat_self_show);
        } else if(msg.getMsgType() == 31 || msg.getMsgType() == 30){
            setFileBurnView(view, 1, msg.getHasBurned(), msg.getFrom(),msg.getMsgType());
        }
        else {
            selfShowIcon.setImageResource(R.drawable.video_play_icon);
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(msg.getMsg());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String img = jsonObject.optString("img");
        final int currency = jsonObject.optInt("currency");
        final boolean isBuy = jsonObject.optBoolean("isBuy",false);
        final String selfShowID = jsonObject.optString("id");

        // Burned 30 and 31 items show no caption, spinner or picture and get no click handler.
        if ((msg.getMsgType() == 30
                || msg.getMsgType() == 31) && msg.getHasBurned() == 1) {
            progressBar.setVisibility(View.GONE);
            contentTextView.setVisibility(View.GONE);
            picImage.setImageDrawable(null);
        } else {
            if (!StringUtil.isEmptyString(img)) {
                // The caption shows only in single chat for type 31.
                if (type == 1 || msg.getMsgType() != 31) {
                    contentTextView.setVisibility(View.GONE);
                } else {
                    contentTextView.setVisibility(View.VISIBLE);
                }
                // A positive price shows the cost label and also makes getDisplayImageOptions blur
                // the picture.
                if (currency > 0) {
                    costTxt.setVisibility(View.VISIBLE);
                    costTxt.setText(String.format(cxt.getString(
                            R.string.self_show_currency), currency));
                }
                ImageLoader imageLoader = BaseFragment.imageLoader;
                // For 15 and 31 the picture name gets the user's id as folder; user 42 with
                // "v.jpg" gives "42/v.jpg". Types 14 and 30 use img as stored.
                if (msg.getMsgType() == 15 ||
                        msg.getMsgType() == 31)
                    img = user.getUserID() + "/" + img;
                imageLoader.displayImage(img, picImage, getDisplayImageOptions(msg, user,currency),
                        new SimpleImageLoadingListener() {

                            @Override
                            public void onLoadingComplete(String imageUri, View imageView, Bitmap loadedImage) {
                                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                                int[] wh = getPicWH(loadedImage);
                                params.width = wh[0];
                                params.height = wh[1];
                                imageView.setLayoutParams(params);
                                // The spinner hides when an incoming picture loads, or when an
                                // outgoing one loads and its file state is 1.
                                if (1 == msg.getSendFileState()
                                        && !"IN".equals(msg.getFrom())) {
                                    progressBar.setVisibility(View.GONE);
                                } else if ("IN".equals(msg.getFrom())) {
                                    progressBar.setVisibility(View.GONE);
                                }
                            }
                        });
                picImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An incoming item not yet bought asks for confirmation of its price; an
                        // outgoing or bought item opens directly through gotoSelfShow.
                        if ("IN".equals(msg.getFrom()) && !isBuy) {
                            fragment.showInfoDialog(
                                    String.format(cxt.getResources().getString(
                                            R.string.self_show_currency_tips), currency),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            UserVipInfo vipInfo = fragment.getUser().getVip();
                                            int myCuurency;
                                            // Without VIP info the balance counts as 0.
                                            if (vipInfo == null)
                                                myCuurency = 0;
                                            else
                                                myCuurency = vipInfo.getCurrency();
                                            // Only a price strictly above the balance leads to the
                                            // recharge prompt: price 30 with balance 20 prompts,
                                            // while balance 30 posts code 20 with selfShowID and
                                            // the message.
                                            if (currency > myCuurency) {
                                                fragment.showInfoDialog("您的美豆不足，是否要去充值?", noCurrencyOkListen, true, true);
                                            } else {
                                                Message message = new Message();
                                                message.what = 20;
                                                Bundle bundle = new Bundle();
                                                bundle.putString("selfShowID", selfShowID);
                                                bundle.putParcelable("msgInfo", msg);
                                                message.setData(bundle);
                                                viewHandler.sendMessage(message);
                                            }
                                        }
                                    }, true, true);
                        } else {
                            gotoSelfShow(msg, user, index);
                        }
                    }
                });
            }
        }


        return view;
    }

    /**
     * 图片消息View
     *
     * @param msg
     * @param user
     * @param index
     * @return
     */
    private View getPicMsgView(MessageInfo msg, User user, int index) {
        // Picture row; the message text itself is the image uri. Burned pictures show blank, and a
        // tap either opens ChatBurnImgUi or a gallery of this chat's pictures.
        View view;
        View sendPicErrorView = null;
        if ("IN".equals(msg.getFrom())) {
            view = inflater.inflate(R.layout.chat_pic_in_layout, null);
        } else {
            view = inflater.inflate(R.layout.chat_pic_out_layout, null);
            sendPicErrorView = view.findViewById(R.id.sendPicError);
        }
        final TextView contentTextView = (TextView) view.findViewById(R.id.contentTextView);
        ImageView videoPlayIcon = (ImageView) view.findViewById(R.id.videoPlayIcon);
        ImageView picImage = (ImageView) view.findViewById(R.id.picImage);
        setFileBurnView(view, msg.getIsBurn(), msg.getHasBurned(), msg.getFrom(), msg.getMsgType());
        final View progressBar = view.findViewById(R.id.progressBar);
        if (type == 1 && msg.getAnon() == 0L && user != null) {
            TextView nameTextView = (TextView) view.findViewById(R.id.nameTextView);
            if (nameTextView != null) {
                nameTextView.setVisibility(View.VISIBLE);
                nameTextView.setText(user.getUname());
            }
        }
        // Plain pictures never show a caption or play icon.
        contentTextView.setVisibility(View.GONE);
        videoPlayIcon.setVisibility(View.GONE);
        disposeRetrySendMsg(msg, progressBar, sendPicErrorView);
        if (msg.getIsBurn() == 1 && msg.getHasBurned() == 1) {
            progressBar.setVisibility(View.GONE);
            picImage.setImageDrawable(null);
        } else {
            // The load callback resizes the view with getPicWH and hides the spinner for incoming
            // pictures, or for outgoing ones whose file state is 1.
            BaseFragment.imageLoader.displayImage(msg.getMsg(), picImage, getDisplayImageOptions(msg, user,0),
                    new SimpleImageLoadingListener() {

                        @Override
                        public void onLoadingComplete(String imageUri, View imageView, Bitmap loadedImage) {
                            ViewGroup.LayoutParams params = imageView.getLayoutParams();
                            int[] wh = getPicWH(loadedImage);
                            params.width = wh[0];
                            params.height = wh[1];
                            imageView.setLayoutParams(params);
                            if (1 == msg.getSendFileState()
                                    && !"IN".equals(msg.getFrom())) {
                                progressBar.setVisibility(View.GONE);
                            } else if ("IN".equals(msg.getFrom())) {
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    });
            picImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same VIP gate as video rows: a non-VIP current user of sex 1 viewing
                    // incoming media from a sex 2 side gets the buy dialog instead.
                    if ("IN".equals(msg.getFrom())
                            && !Utils.isVip(MbmApplication.getInstance().getUser_2())
                            && ((type == 0 && sex == 2
                            && MbmApplication.getInstance().getUser_2().getSex() == 1) || (type == 1
                            && user.getSex() == 2 && MbmApplication.getInstance().getUser_2().getSex() == 1))) {
                        fragment.showInfoDialog(cxt.getResources()
                                .getString(R.string.msg_buy_vip_tips), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                StatService.onEvent(cxt,"chatUI-buyVipUI","聊天界面->购买vip");
                                dialog.dismiss();
                                Intent intent = new Intent(cxt, BuyServiceUi.class);
                                cxt.startActivity(intent);
                            }
                        }, true, true);
                    } else if (progressBar.getVisibility() == View.GONE) {
                        // Burn pictures open ChatBurnImgUi through the fragment with request code
                        // 10, so the result goes to the fragment.
                        if (msg.getIsBurn() == 1) {
                            Intent intent = new Intent(cxt, ChatBurnImgUi.class);
                            intent.putExtra("imgName", msg.getMsg());
                            intent.putExtra("msgID", msg.getId());
                            intent.putExtra("index", index);
                            fragment.startActivityForResult(intent, 10);
                        } else {
                            // Builds the gallery from every non-burn, bought picture message of
                            // this chat (group id when msgUserType is 1, partner id otherwise).
                            // For pictures A, burn B and C with C tapped, the list is [A, C] and
                            // the index 1; a tapped picture not in the list leaves index 0.
                            ArrayList<String> list = new ArrayList<String>();
                            ArrayList<MessageInfo> msgList = MessageInfoService.getInstance().getImgMsgAll(
                                    msg.getMsgUserType() == 1?msg.getGroupID():Integer.valueOf(msg.getToUserId()),msg.getMsgUserType());
                            int selectedIndex = 0;
                            int i = -1;
                            for (MessageInfo msgInfo : msgList) {
                                if (msgInfo.getIsBurn() == 0 && isBuy(msgInfo)) {
                                    i++;
                                    list.add(getImg(msgInfo));
                                    if (msg.getId() == msgInfo.getId())
                                        selectedIndex = i;
                                }
                            }
                            // The gallery opens only when at least one picture qualifies.
                            if (list.size() > 0 && selectedIndex < list.size()) {
                                Intent intent = new Intent(cxt, ShowImgUi.class);
                                intent.putStringArrayListExtra("fileNameList",
                                        list);
                                intent.putExtra("isShare", 0);
                                intent.putExtra("loginUser", 1);
                                intent.putExtra("index", selectedIndex);
                                cxt.startActivity(intent);
                            }
                        }
                    }
                }
            });

        }
        return view;
    }

    /**
     * Shows the burn-after-reading tip of a file message.
     *
     * @param isBurn
     * @param hasBurn
     * @param from
     */
    private void setFileBurnView(View view, int isBurn, int hasBurn, String from,int msgType) {
        // Shows fileBurnTips when isBurn is 1 or msgType is 31, else hides it. Icons are chosen by
        // direction for type 2 versus 12, 13 and 31; other types keep the layout's icon. The view
        // must contain fileBurnTips, and also burnIcon and burnTxt when the tips are shown.
        View fileBurnTips = view.findViewById(R.id.fileBurnTips);
        if (isBurn == 1 || msgType == 31) {
            ImageView burnIcon = (ImageView) view.findViewById(R.id.burnIcon);
            TextView burnTxt = (TextView) view.findViewById(R.id.burnTxt);
            if (hasBurn == 1) // 已焚毁
            {
                if ("IN".equals(from)) {
                    if (msgType == 2)
                        burnIcon.setImageResource(R.drawable.msg_file_burned);
                    else if (msgType == 12 || msgType == 13
                            || msgType == 31)
                        burnIcon.setImageResource(R.drawable.msg_video_burned_in);
                    burnTxt.setTextColor(Color.GRAY);
                } else {
                    if (msgType == 2)
                        burnIcon.setImageResource(R.drawable.msg_file_burned_out);
                    else if (msgType == 12 || msgType == 13
                            || msgType == 31)
                        burnIcon.setImageResource(R.drawable.msg_video_burned_out);
                    burnTxt.setTextColor(Color.WHITE);
                }
                // Burned items show the burned text, gray on incoming bubbles and white on
                // outgoing ones.
                burnTxt.setText(R.string.msg_burned_tip);
            } else {
                if ("IN".equals(from)) {
                    if (msgType == 2)
                        burnIcon.setImageResource(R.drawable.msg_file_unburned);
                    else if (msgType == 12
                            || msgType == 13 || msgType == 31)
                        burnIcon.setImageResource(R.drawable.msg_video_unburned);
                } else {
                    if (msgType == 2)
                        burnIcon.setImageResource(R.drawable.msg_file_unburned);
                    else if (msgType == 12
                            || msgType == 13 || msgType == 31)
                        burnIcon.setImageResource(R.drawable.msg_video_unburned);
                }

                // For unburned items the text is set but then hidden, so only the icon shows.
                burnTxt.setTextColor(Color.WHITE);
                burnTxt.setText(R.string.msg_unburned_tip);
                burnTxt.setVisibility(View.GONE);
            }
            fileBurnTips.setVisibility(View.VISIBLE);
        } else {
            fileBurnTips.setVisibility(View.GONE);
        }
    }

    /**
     * Emoji row. A recycled row is reused only when its holder matches this message's direction;
     * the placeholder is reset first so a recycled row does not keep the previous GIF.
     */
    private View getEmojiView(MessageInfo msg, User user,View convertView) {
        EmojiHodler hodler;
        if (convertView == null
                || (EmojiHodler) convertView.getTag() == null
                || !((EmojiHodler) convertView.getTag()).flag.equals(msg
                .getFrom())) {
            hodler = new EmojiHodler();
            // A null direction is stored as "", which never equals a null getFrom(), so such rows
            // are rebuilt each bind.
            hodler.flag = msg.getFrom() == null ? "" : msg.getFrom();
            if ("IN".equals(msg.getFrom())) {
                convertView = inflater.inflate(R.layout.chat_emoji_in_layout,
                        null);
            } else {
                convertView = inflater
                        .inflate(R.layout.chat_emoji_out_layout, null);
                hodler.sendPicErrorView = convertView.findViewById(R.id.sendPicError);
            }
            if (type == 1) {
                hodler.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
            }
            hodler.emojiView = (GifMovieView) convertView.findViewById(R.id.emojiView);
            hodler.emojiView.setTag("gif");
            hodler.defaultEmoji = (ImageView) convertView.findViewById(R.id.defaultEmoji);
            // The static placeholder shows until the GIF has loaded into emojiView.
            hodler.emojiView.setVisibility(View.GONE);
            hodler.defaultEmoji.setVisibility(View.VISIBLE);
            convertView.setTag(hodler);
        } else {
            hodler = (EmojiHodler) convertView.getTag();
            hodler.emojiView.setVisibility(View.GONE);
            hodler.defaultEmoji.setVisibility(View.VISIBLE);
        }

        return initEmojiView(msg, user, convertView, hodler);
    }


    /**
     * Fills the emoji row: gang name, resend affordance, then the GIF from the url in the JSON
     * payload. Unparsable JSON returns the row with only the placeholder.
     */
    private View initEmojiView(final MessageInfo msg, User user, View convertView, final EmojiHodler hodler) {

        // The name view is looked up again on each bind, so it is found even on a holder built
        // without it.
        if (type == 1 && msg.getAnon() == 0L && user != null) {
            hodler.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
            if (hodler.nameTextView != null) {
                hodler.nameTextView.setVisibility(View.VISIBLE);
                hodler.nameTextView.setText(user.getUname());
            }
        } else if (hodler.nameTextView != null) {
            hodler.nameTextView.setVisibility(View.GONE);
        }
        // Only outgoing layouts have the error view; sendState 1 shows it and its tap offers a
        // resend.
        if (hodler.sendPicErrorView != null) {
            if (msg.getSendState() == 1) {
                hodler.sendPicErrorView.setVisibility(View.VISIBLE);
                hodler.sendPicErrorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        retrySendTextMsg(msg);
                    }
                });
            } else {
                hodler.sendPicErrorView.setVisibility(View.GONE);
            }
        }
        JSONObject object;
        try {
            object = new JSONObject(msg.getMsg());
        } catch (JSONException e1) {
            return convertView;
        }
        String imgUrl = object.optString("url");
        // An empty url leaves the static placeholder visible.
        if (!StringUtil.isEmptyString(imgUrl)) {
            BaseFragment.imageLoader.displayImage(imgUrl, hodler.emojiView, BaseFragment.getDisplayImageOptions(),
                    new SimpleImageLoadingListener() {

                        @Override
                        public void onLoadingComplete(String imageUri, View imageView,Bitmap loadedImage) {
                            // The GIF is played from the file the image loader cached on disk for
                            // this uri rather than from the decoded bitmap, then the placeholder
                            // is hidden.
                            String path = BaseFragment.imageLoader.getDiscCache().get(imageUri).getPath();
                            ((GifMovieView)imageView).setBackgroundDrawable(null);
                            ((GifMovieView)imageView).setMovieFile(path);
                            ((GifMovieView)imageView).setVisibility(View.VISIBLE);
                            hodler.defaultEmoji.setVisibility(View.GONE);
                        }

                        // On failure nothing changes, so the static placeholder stays.
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        }
                    });
        }
        return convertView;
    }

    /**
     * Views of a text row kept in the convertView tag. flag records the direction the row was
     * built for, since IN and OUT layouts differ, and bgDrawable is the original bubble
     * background.
     */
    class TextMsgHodler {
        TextView contentTextView;
        View acceptView;
        View refuseView;
        TextView descView;
        /** 成功 失败重发 * */
        View sendPicErrorView;
        TextView nameTextView;
        /**
         * 消息来源
         */
        String flag;

        View bgLayout;
        Drawable bgDrawable;
        View btnLayout;
        View convertView;
    }

    /**
     * Views of an emoji row kept in the convertView tag; nameTextView is filled only in gang chat
     * and sendPicErrorView only for outgoing rows.
     */
    class EmojiHodler {
        GifMovieView emojiView;
        ImageView defaultEmoji;
        TextView nameTextView;
        View sendPicErrorView;
        /**
         * flag IN表示接收的信息 其他表示发送的消息
         */
        String flag;

    }

    /**
     * Views of a recommended-user card, kept in its tag so getRecommendUserMsgView can rebind
     * without looking them up again.
     */
    class RecommendHolder {
        TextView sexView;
        ImageView headLogView;
        TextView nameView;
        TextView descView;
        LinearLayout markContainer;
        TextView heightView;
        TextView currency;
    }

    /**
     * Views of a fan notice row, kept in its tag by getFansMsgView.
     */
    class FansHolder {
        ImageView headLog;
        TextView name;
        TextView sexView;
        TextView heightView;
        TextView distance;
        LinearLayout markContainer;
    }

    /**
     * Views of a chat background request row; flag is the direction the row was built for, since
     * IN and OUT layouts differ.
     */
    class ChatBgHolder {
        LinearLayout btnLayout;
        TextView contentView;
        TextView acceptView;
        TextView refuseView;
        TextView loadingView;
        TextView nameTextView;
        View sendPicErrorView;
        String flag;
    }

    /**
     * Chat background request row. It reuses a recycled row only when the holder's direction
     * matches, then shows the request text and the buttons or status line for the payload state.
     */
    private View getChatBgView(MessageInfo msg, User user,View convertView) {
        ChatBgHolder hodler;
        if (convertView == null
                || (ChatBgHolder) convertView.getTag() == null
                || !((ChatBgHolder) convertView.getTag()).flag.equals(msg
                .getFrom())) {
            hodler = new ChatBgHolder();
            hodler.flag = msg.getFrom() == null ? "" : msg.getFrom();
            if ("IN".equals(msg.getFrom())) {
                convertView = inflater.inflate(R.layout.chat_bg_in_layout,
                        null);
            } else {
                convertView = inflater
                        .inflate(R.layout.chat_bg_out_layout, null);
                hodler.sendPicErrorView = convertView.findViewById(R.id.sendPicError);
            }
            if (type == 1) {
                hodler.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
            }
            hodler.contentView = (TextView) convertView.findViewById(R.id.contentTextView);
            hodler.btnLayout = (LinearLayout) convertView.findViewById(R.id.btnLayout);
            hodler.acceptView = (TextView) convertView.findViewById(R.id.acceptView);
            hodler.refuseView = (TextView) convertView.findViewById(R.id.refuseView);
            hodler.loadingView = (TextView) convertView.findViewById(R.id.loadingView);
            convertView.setTag(hodler);
        } else {
            hodler = (ChatBgHolder) convertView.getTag();
        }
        // The name view is looked up again on each bind so it works for holders built before it
        // was set.
        if (type == 1 && msg.getAnon() == 0L && user != null) {
            hodler.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
            if (hodler.nameTextView != null) {
                hodler.nameTextView.setVisibility(View.VISIBLE);
                hodler.nameTextView.setText(user.getUname());
            }
        } else if (hodler.nameTextView != null) {
            hodler.nameTextView.setVisibility(View.GONE);
        }
        // Only outgoing rows have the error view; sendState 1 shows it and its tap offers a
        // resend.
        if (hodler.sendPicErrorView != null) {
            if (msg.getSendState() == 1) {
                hodler.sendPicErrorView.setVisibility(View.VISIBLE);
                hodler.sendPicErrorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        retrySendTextMsg(msg);
                    }
                });
            } else {
                hodler.sendPicErrorView.setVisibility(View.GONE);
            }
        }
        // Unparsable JSON returns the row without new content, so a recycled row keeps its
        // previous text.
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(msg.getMsg());
        } catch (JSONException e1) {
            return convertView;
        }
        // Local type is the request state from the payload and hides the chat type field here.
        // Incoming 1 shows accept and refuse, which call fragment.updateChatBgState with 2 or 3; 4
        // shows tips7 in either direction; incoming 5 and 6 show tips8 and tips9; everything else
        // hides both.
        int type = jsonObject.optInt("type");
        String content = jsonObject.optString("msg");
        hodler.contentView.setText(content);
        if(type == 1 && "IN".equals(msg.getFrom())){
            hodler.btnLayout.setVisibility(View.VISIBLE);
            hodler.loadingView.setVisibility(View.GONE);
            hodler.acceptView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.updateChatBgState(msg,2);
                }
            });
            hodler.refuseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.updateChatBgState(msg,3);
                }
            });
        }else if(type == 4){
            hodler.btnLayout.setVisibility(View.GONE);
            hodler.loadingView.setVisibility(View.VISIBLE);
            hodler.loadingView.setText(cxt.getString(R.string.chat_bg_tips7));
        }else {
            hodler.btnLayout.setVisibility(View.GONE);
            if("IN".equals(msg.getFrom()) && (type == 5 || type == 6)){
                hodler.loadingView.setVisibility(View.VISIBLE);
                hodler.loadingView.setText(cxt.getString(type == 5?R.string.chat_bg_tips8:R.string.chat_bg_tips9));
            }else{
                hodler.loadingView.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * @param msg
     * @return DisplayImageOptions
     */
    private DisplayImageOptions getDisplayImageOptions(MessageInfo msg, User user,int currency) {
        // Blurred options when the VIP gate applies, when the message is burn-after-reading, or
        // when currency is above 0; otherwise the normal options. In gang chat the gate reads
        // user.getSex(), so user must be non-null there.
        return ("IN".equals(msg.getFrom())
                && !Utils.isVip(MbmApplication.getInstance().getUser_2())
                && ((type == 0
                && sex == 2
                && MbmApplication.getInstance().getUser_2().getSex() == 1)
                || (type == 1 && user.getSex() == 2 && MbmApplication.getInstance()
                .getUser_2().getSex() == 1)) || msg.getIsBurn() == 1 || currency > 0) ? BaseFragment
                .getBlurOptions("limitshow.blur.keyword") : BaseFragment.getDisplayImageOptions();
    }

    /**
     * @param loadedImage
     * @return int[]
     */
    private int[] getPicWH(Bitmap loadedImage) {
        // 屏幕宽测2/5
        int w = Constant.screenWidth * 2 / 5;
        // Width is 2/5 of the screen and height keeps the bitmap's aspect: screen 1080 gives width
        // 432, and an 800x600 bitmap gives 600 * 432 / 800 = 324. A null bitmap gives a 432x432
        // square.
        int h;
        if (loadedImage == null) {
            h = w;
        } else {
            h = (int) ((float) (loadedImage.getHeight() * w) / loadedImage.getWidth());
        }
        int[] wh = {w, h};
        return wh;
    }

    /**
     * 语音View
     *
     * @param msg
     * @param user
     * @return View
     */
    private View getVoiceMsgView(MessageInfo msg, User user) {
        // Voice row. It shows the duration, starts a download when the file is not on disk yet,
        // and toggles playback on tap once the file exists.
        View view;
        View bgLayout;
        View sendErrorView = null;
        if ("IN".equals(msg.getFrom())) {
            view = inflater.inflate(R.layout.chat_voice_in_layout, null);
            bgLayout = view.findViewById(R.id.inLayout);
        } else {
            view = inflater.inflate(R.layout.chat_voice_out_layout, null);
            bgLayout = view.findViewById(R.id.outLayout);
            sendErrorView = view.findViewById(R.id.sendPicError);
        }
        TextView voiceTimeTextView = (TextView) view.findViewById(R.id.voiceTime);
        final ImageView voiceIcon = (ImageView) view.findViewById(R.id.voiceIcon);
        // In gang chat the sender's name shows for non-anonymous messages with a known user.
        if (type == 1 && msg.getAnon() == 0L && user != null) {
            TextView nameTextView = (TextView) view.findViewById(R.id.nameTextView);
            if (nameTextView != null) {
                nameTextView.setVisibility(View.VISIBLE);
                nameTextView.setText(user.getUname());
            }
        }
        View progressView = view.findViewById(R.id.progressBar);
        voiceTimeTextView.setVisibility(View.VISIBLE);
        final String msgContent = msg.getMsg();
        // The payload is split on "_" and the third part up to the first dot is the duration;
        // "a_b_12.amr" shows "12秒". With fewer than three parts the row gets no duration, send
        // state or click.
        final String[] voicetimes = msgContent.split("_");
        if (voicetimes.length >= 3) {
            String voiceTime = voicetimes[2].split("\\.")[0];
            voiceTimeTextView.setText(voiceTime + "秒");
            disposeRetrySendMsg(msg, progressView, sendErrorView);
            // The local file path comes from FileUtil.getNormalDownloadPath for the message text.
            final File file = FileUtil.getNormalDownloadPath(msgContent);
            if (!file.exists()) {
                voiceIcon.setVisibility(View.GONE);
                if (progressView != null)
                    progressView.setVisibility(View.VISIBLE);
                // 下载声音
                if (loadVoiceInfoMap.get(msgContent) == null) {
                    // One download per name: the map entry blocks repeats until videoDownloadCb
                    // removes it.
                    loadVoiceInfoMap.put(msgContent, msg);
                    new FileDownLoadTask(videoDownloadCb).execute(
                            msgContent, file.getAbsolutePath());
                }
            } else {
                // The click is set only when the file exists; the download callback refreshes the
                // list, so the row is rebuilt and gets its click once the file is saved.
                bgLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        checkStartVoice(msg.getFrom(), file.getAbsolutePath(),
                                voiceIcon);
                    }
                });
            }

        }
        return view;
    }

    /**
     * 充值项
     *
     * @param msg
     * @return
     */
    private View getPayCreditItemView(MessageInfo msg) {
        // Pay prompt row with two buttons: one opens BuyServiceUi for result 5, which needs cxt to
        // be an Activity; the other spends currency and sends a message.
        View view = inflater.inflate(R.layout.chat_pay_layout, null);
        TextView contentTextView = (TextView) view.findViewById(R.id.contentTextView);
        contentTextView.setText(msg.getMsg());
        View payUserBtn = view.findViewById(R.id.payCredit1);
        View payCreditBtn = view.findViewById(R.id.payCredit2);
        payUserBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Activity) cxt).startActivityForResult(new Intent(cxt, BuyServiceUi.class), 5);
            }
        });
        payCreditBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = MbmApplication.getInstance().getUser_2();
                // No VIP info, or a balance at or below delCurrency, opens TicketUi: balance 10
                // and cost 10 still opens TicketUi, while balance 11 proceeds.
                if (user.getVip() == null || user.getVip().getCurrency() <= msg.getDelCurrency()) {
                    cxt.startActivity(new Intent(cxt, TicketUi.class));
                } else {
                    // Sends the first message of the list again (returnSendMsg with argument 1)
                    // wrapped in a ChatMsg together with the pay message.
                    MessageInfo msgss = listMsg.get(0);
                    String resultMsg = ExpressionUtil.returnSendMsg(keyID,
                            type, msgss.getMsgType(), msgss.getMsg(),
                            1,0);
                    ChatMsg chatMsg = new ChatMsg();
                    chatMsg.setMsg(msg);
                    chatMsg.setJsonMsg(resultMsg);
                    MessageManager.getInstance().sendOnlineMsg(chatMsg);
                    UserVipInfo userVipInfo = user.getVip();
                    // The cost is taken off the local balance and stored through setUser; the
                    // stored msgID 107 prompts for this partner are deleted, this row is removed,
                    // the list refreshed, and code 14 posted.
                    userVipInfo.setCurrency(userVipInfo.getCurrency() - msg.getDelCurrency());
                    user.setVip(userVipInfo);
                    MbmApplication.getInstance().setUser(user, null);
                    MessageInfoService.getInstance().delMsgByToUserIDAndType(msg.getToUserId(), "107");
                    listMsg.remove(msg);
                    notifyDataSetChanged();
                    viewHandler.sendEmptyMessage(14);
                }
            }
        });
        return view;
    }


    /**
     * 语音下载回调
     */
    private FileDownLoadTask.VideoDownloadCb videoDownloadCb = new FileDownLoadTask.VideoDownloadCb() {

        // The key is the name given to FileDownLoadTask, so the message is found and its map entry
        // freed. Success sets file state 1 and failure 2, then the refresh rebuilds the row; after
        // a failure the file is still missing and no entry blocks it, so that rebuild starts the
        // download again.
        @Override
        public void handleVideoDownload(boolean result, String errStr,
                                        String fileName, String videoPath) {
            MessageInfo msg = loadVoiceInfoMap.get(fileName);
            loadVoiceInfoMap.remove(fileName);
            if (result) {
                msg.setSendFileState(1);
                LogUtil.log(
                        LogUtil.LOG_ENUM.INFO,
                        "download voice succed:"
                                + fileName);
            } else {
                msg.setSendFileState(2);
                LogUtil.log(
                        LogUtil.LOG_ENUM.ERROR,
                        "download voice failed:"
                                + fileName);

            }
            // Replaces the entry only when it is still in the list; the refresh runs in either
            // case.
            int position = listMsg.indexOf(msg);
            if (position < listMsg.size() && position >= 0) {
                listMsg.set(position, msg);
            }
            notifyDataSetChanged();
        }
    };

    /**
     * 播放声音
     *
     * @param msgFromStr
     * @param voiceFilePath
     * @param voiceIcon
     */
    public void checkStartVoice(String msgFromStr, String voiceFilePath,
                                ImageView voiceIcon) {

        // The incoming or outgoing direction picks the icon shown while playing.
        final boolean isInMsg = "IN".equals(msgFromStr);
        // Anything already playing is stopped and its icon reset to the play image before the
        // tapped file is handled.
        if (myMediaPlayer.isPlaying()) {
            if (playingVoice != null) {
                try {
                    playingVoice
                            .getImageView()
                            .setImageResource(R.drawable.mbm_voice_play);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            myMediaPlayer.stopVoice();
        }
        // Tapping the file already recorded in playingVoice stops playback and clears the record.
        // Any other file starts playing and becomes the new playingVoice.
        if (playingVoice == null
                || !playingVoice.getPath().equals(voiceFilePath)) {
            myMediaPlayer.startVoice(voiceFilePath);

            // The playing icon is mbm_voice_left for incoming rows and mbm_voice_right for
            // outgoing ones.
            int drawableId = isInMsg ? R.drawable.mbm_voice_left
                    : R.drawable.mbm_voice_right;
            try {
                voiceIcon.setImageResource(drawableId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            playingVoice = new PlayingVoiceInfo(voiceFilePath, voiceIcon);
        } else {
            playingVoice = null;
        }
    }

    // 更新文件发送状态
    public void updateFileState(String fileName, int fileState) {
        // Matches rows whose whole message text equals fileName, so every such row gets the new
        // state; an empty name does nothing, not even a refresh.
        if (!StringUtil.isEmptyString(fileName)) {
            int size = listMsg.size();
            for (int i = 0; i < size; i++) {
                MessageInfo mess = listMsg.get(i);
                if (fileName.equals(mess.getMsg())) {
                    mess.setSendFileState(fileState);
                    listMsg.set(i, mess);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * The first message is always labelled with its date; each later one is labelled when it is at
     * least one hour after the last labelled message. For 10:00, 10:30, 11:05, 11:10 only 10:00
     * and 11:05 are labelled. Empty dates are skipped, and a ParseException ends the pass, keeping
     * the labels found so far.
     */
    private void setShowTime() {
        // 设置每条消息的间隔时间
        if (listMsg != null && listMsg.size() > 0) {
            // Cleared first so removed or reordered messages lose old labels.
            timeLongs.clear();
            try {
                MessageInfo message = listMsg.get(0);
                String firstTime = message.getDate();
                timeLongs.put(message.getId(), firstTime);
                Long lastTime = sdf.parse(firstTime).getTime();
                MessageInfo m;
                for (int i = 1; i < listMsg.size(); ++i) {
                    m = listMsg.get(i);
                    String msgDataStr = m.getDate();
                    if (msgDataStr != null && msgDataStr.length() > 0) {
                        Long msgTime = sdf.parse(msgDataStr).getTime();
                        if ((msgTime - lastTime) >= MAX_SHOW_TIME) {
                            lastTime = msgTime;
                            timeLongs.put(m.getId(), msgDataStr);
                        }
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 帮主点击忽略 接收
     *
     * @param userID
     * @param gangID
     * @param status
     * @param position
     * @param newJsonObj
     */
    private void setApplyMsgClickEvent(final int userID, final int gangID, final int status, final int position,
                                       final JSONObject newJsonObj) {
        // The GET URL comes from Url.INSPECT_GANG with userID, gangID and status. status is also
        // the task's request flag, so requestFlag in the callback is 2 or 3.
        String url = String.format(Url.getUri(Url.INSPECT_GANG), userID, gangID, status);
        // The message is taken by position now, before the request, and the callback works on this
        // object.
        final MessageInfo applyMessage = listMsg.get(position);
        MbmAsyncTask task = new MbmAsyncTask(status, RestfulHelper.RequestMethod.GET, new MbmAsyncTask.MbmAsyncTaskCb() {

            // Both the waiting dialog and its dismissal cast cxt to BaseActivity, so this row
            // needs a BaseActivity context.
            @Override
            public void preRequest() {
                ((BaseActivity) cxt).showWaitingDialog("操作中...", true);
            }

            @Override
            public void handleNetWorkData(String result, int requestFlag, String flagStr) {
                ((BaseActivity) cxt).dismissWaitingDialog();
                int resultCode = JsonUtil.getCode(result);
                // 0 stores the new status in the list item and the database. 64 removes the
                // message from both. 65 marks it ignored (3). 14 and anything else only toast.
                // The message is looked up again in the list when the result arrives.
                if (resultCode == 0) {
                    try {
                        newJsonObj.put("status", requestFlag);
                        MessageInfo newMessage = applyMessage;
                        newMessage.setRelDataJson(newJsonObj.toString());
                        int index = listMsg.indexOf(newMessage);
                        if (index >= 0)
                            listMsg.set(index, newMessage);
                        // Stored by message id so a reload shows the same status.
                        MessageInfoService.getInstance().updateRelData(newMessage.getId(), newMessage.getRelDataJson());
                        notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (resultCode == 64) {
                    Toast.makeText(cxt, "您不是该帮派成员", Toast.LENGTH_SHORT).show();
                    MessageInfo newMessage = applyMessage;
                    listMsg.remove(newMessage);
                    // Deleted from the store as well as the list, so the request does not come
                    // back on reload.
                    MessageInfoService.getInstance().delMsgByID(newMessage.getId());
                    notifyDataSetChanged();
                } else if (resultCode == 65) {
                    Toast.makeText(cxt, "对方已加入其他帮派", Toast.LENGTH_SHORT).show();
                    try {
                        newJsonObj.put("status", 3);
                        MessageInfo newMessage = applyMessage;
                        newMessage.setRelDataJson(newJsonObj.toString());
                        int index = listMsg.indexOf(newMessage);
                        if (index >= 0)
                            listMsg.set(index, newMessage);
                        MessageInfoService.getInstance().updateRelData(newMessage.getId(), newMessage.getRelDataJson());
                        notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (resultCode == 14) {
                    Toast.makeText(cxt, "你操作权限不足", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(cxt, "操作失败", Toast.LENGTH_SHORT).show();
                }
            }
        }, "");
        task.execute(url);
    }

    /**
     * sendFileState 0 shows the spinner and hides the error view; 1 hides the spinner and shows
     * the error view only when sendState is 1; 2 shows the error view and hides the spinner. Other
     * values leave both as they are.
     */
    public void disposeRetrySendMsg(final MessageInfo msg, final View progressBar, final View sendErrorView) {
        switch (msg.getSendFileState()) {
            case 0:
                if (progressBar != null)
                    progressBar.setVisibility(View.VISIBLE);
                if (sendErrorView != null)
                    sendErrorView.setVisibility(View.GONE);
                break;
            case 1:
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
                if (msg.getSendState() == 1) {
                    if (sendErrorView != null)
                        sendErrorView.setVisibility(View.VISIBLE);
                } else {
                    if (sendErrorView != null)
                        sendErrorView.setVisibility(View.GONE);
                }
                break;
            case 2:
                if (sendErrorView != null)
                    sendErrorView.setVisibility(View.VISIBLE);
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        if (sendErrorView != null) {
            // On confirm, a resend happens only if the file state is still 2 at that moment: the
            // spinner shows again and code 1 is posted with the message. The dialog is closed in
            // every case.
            final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (msg.getSendFileState() == 2) {
                        if (progressBar != null)
                            progressBar.setVisibility(View.VISIBLE);
                        if (sendErrorView != null)
                            sendErrorView.setVisibility(View.GONE);
                        Message handlerMsg = new Message();
                        handlerMsg.what = 1;
                        Bundle data = new Bundle();
                        data.putParcelable("messageInfo", msg);
                        handlerMsg.setData(data);
                        viewHandler.sendMessage(handlerMsg);
                    }
                    dialogInterface.dismiss();
                    dialogInterface.cancel();
                }
            };
            // The error view gets this click whenever it exists, even while hidden.
            sendErrorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showRetrySendDialog(listener);
                }
            });
        }
    }

    /**
     * Confirm dialog with an empty title; the positive action is the given listener and the
     * negative one just closes. It needs cxt to be a BaseActivity.
     */
    private void showRetrySendDialog(DialogInterface.OnClickListener listener) {
        ((BaseActivity) cxt).showAlertDialog("",
                cxt.getString(R.string.msg_send_manager), listener,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        dialogInterface.cancel();
                    }
                }, true);
    }

    /**
     * After the user confirms, rebuilds the outgoing JSON from the message (argument 0 and its
     * burn flag) and sends it through MessageManager; the list itself is not changed here.
     */
    public void retrySendTextMsg(final MessageInfo msg) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String resultMsg = ExpressionUtil.returnSendMsg(keyID,
                        type, msg.getMsgType(), msg.getMsg(),
                        0, msg.getIsBurn());
                ChatMsg chatMsg = new ChatMsg();
                chatMsg.setMsg(msg);
                chatMsg.setJsonMsg(resultMsg);
                MessageManager.getInstance().sendOnlineMsg(chatMsg);
                dialog.dismiss();
                dialog.cancel();
            }
        };
        showRetrySendDialog(listener);
    }

    /**
     * Shared by every row; set it before the rows are built, since getView attaches it when a row
     * is bound.
     */
    private View.OnTouchListener onTouchEvent;

    /**
     * The new listener reaches existing rows only when they are bound again.
     */
    public void setItemViewonTouchListenr(View.OnTouchListener onTouchEvent) {
        this.onTouchEvent = onTouchEvent;
    }

    /**
     * Returning false leaves the long press unconsumed, so other long-press handling on the row
     * still runs.
     */
    private View.OnLongClickListener onLongClickEvent = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    };

    /**
     * Labels are recomputed before notifying so the getView calls that follow see timeLongs for
     * the current list.
     */
    @Override
    public void notifyDataSetChanged() {
        setShowTime();
        super.notifyDataSetChanged();
    }

    /**
     * Resets the finished clip's icon and clears the record, so the next tap on the same file
     * plays it again instead of only stopping.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (playingVoice != null) {
            try {
                playingVoice
                        .getImageView()
                        .setImageResource(R.drawable.mbm_voice_play);
                playingVoice = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Used by the priced show flow when the balance is too low; OK opens TicketUi.
     */
    private DialogInterface.OnClickListener noCurrencyOkListen = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            Intent intent = new Intent(cxt, TicketUi.class);
            cxt.startActivity(intent);
        }
    };

    /**
     * Only incoming msgType 14 and 15 can be unbought; their JSON isBuy decides, and optBoolean
     * gives false when the key is absent. Every other message counts as bought.
     */
    private boolean isBuy(MessageInfo msg) {
        boolean isBuy = true;
        if ("IN".equals(msg.getFrom())
                && (msg.getMsgType() == 14
                || msg.getMsgType() == 15)) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(msg.getMsg());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                isBuy = jsonObject.optBoolean("isBuy");
        }
        return isBuy;
    }

    /**
     * For msgType 14 the picture name is the img field of the JSON payload; for other types, such
     * as plain pictures, the message text itself.
     */
    private String getImg(MessageInfo msg) {
        String img;
        if (msg.getMsgType() == 14) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(msg.getMsg());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            img = jsonObject.optString("img");
        } else {
            img = msg.getMsg();
        }
        return img;
    }

    /**
     * Opens a show item after it is bought or when it is the user's own. 14 and 30 open as
     * pictures: burn items and 30 through ChatBurnImgUi for result 10, the rest in the chat
     * gallery. 15 and 31 post code 16 to play the video.
     */
    public void gotoSelfShow(MessageInfo msg, User user, int position) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(msg.getMsg());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String img = jsonObject.optString("img");
        String video = jsonObject.optString("video");
        if (msg.getMsgType() == 14
                || msg.getMsgType() == 30) {

            if (msg.getIsBurn() == 1 || msg.getMsgType() == 30) {
                Intent intent = new Intent(cxt, ChatBurnImgUi.class);
                intent.putExtra("imgName", img);
                intent.putExtra("msgID", msg.getId());
                intent.putExtra("index", position);
                fragment.startActivityForResult(intent, 10);
            } else {
                ArrayList<String> list = new ArrayList<String>();
                ArrayList<MessageInfo> msgList = MessageInfoService.getInstance().getImgMsgAll(
                        msg.getMsgUserType() == 1?msg.getGroupID():Integer.valueOf(msg.getToUserId()),msg.getMsgUserType());
                // Same gallery build as in getPicMsgView: non-burn, bought pictures of this chat,
                // and the tapped one's index among them, or 0 if absent.
                int index = 0;
                int i = -1;
                for (MessageInfo msgInfo : msgList) {
                    if (msgInfo.getIsBurn() == 0 && isBuy(msgInfo)) {
                        i++;
                        list.add(getImg(msgInfo));
                        if (msg.getId() == msgInfo.getId())
                            index = i;
                    }
                }
                if (list.size() > 0 && index < list.size()) {
                    Intent intent = new Intent(cxt, ShowImgUi.class);
                    intent.putStringArrayListExtra("fileNameList",
                            list);
                    intent.putExtra("isShare", 0);
                    intent.putExtra("loginUser", 1);
                    intent.putExtra("index", index);
                    cxt.startActivity(intent);
                }
            }
        } else if (msg.getMsgType() == 15 || msg.getMsgType() == 31) {
            final String fileUserId;
            if ("IN".equals(msg.getFrom())) {
                fileUserId = msg.getToUserId();
            } else {
                fileUserId = MbmApplication.getInstance().getUser_2().getUserID() + "";
            }
            Message message = new Message();
            message.what = 16;
            Bundle bundle = new Bundle();
            // fromUserID is the sender id for incoming messages and the own id otherwise, and must
            // be numeric; the video and picture paths use user.getUserID() as their folder.
            bundle.putInt("fromUserID", Integer.valueOf(fileUserId));
            bundle.putString("videoUrl", user.getUserID() + "/" + video);
            bundle.putInt("index", position);
            // Only 31 is sent as a burn item.
            bundle.putInt("isBurn", msg.getMsgType() == 31 ? 1 : 0);
            bundle.putLong("msgID", msg.getId());
            bundle.putString("imgName", user.getUserID() + "/" + img);
            message.setData(bundle);
            viewHandler.sendMessage(message);
        }
    }

    /**
     * Heads are set only outside system chats and when both a head view and a user exist. In gang
     * chat an anonymous message collapses the head to 0x0; otherwise it is 50dp square.
     */
    private void setHeadView(User user, ImageView headImage, MessageInfo msg) {
        if (!this.isSystemMsg && headImage != null && user != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headImage.getLayoutParams();
            if (type == 0 || msg.getAnon() == 0L) {
                // The size is set on every bind so a head collapsed on an earlier use of the row
                // is restored.
                params.width = Utils.dip2px(50);
                params.height = Utils.dip2px(50);
                headImage.setLayoutParams(params);
                final int userID = user.getUserID();
                if ("IN".equals(msg.getFrom())) {
                    // The "@30p" suffix is appended to the name only when img is non-empty; an
                    // empty img loads the bare path, where the options show the gender default
                    // icon.
                    if (!StringUtil.isEmptyString(user.getImg())) {
                        BaseFragment.loadImage(userID + File.separator
                                + user.getImg()+ "@30p", headImage, getDisplayImageOptions(user.getSex()));
                    } else {
                        BaseFragment.loadImage(userID + File.separator
                                + user.getImg(), headImage, getDisplayImageOptions(user.getSex()));
                    }
                    // In gang chat a head tap opens a popup: top posts code 19 with "@name ", mid
                    // opens BuyGiftUi for the user, bottom opens the detail page. In single chat
                    // the tap goes straight to the detail page.
                    if (type == 1) {
                        final String userName = user.getUname();
                        headImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                menuWindow = new HeadSelectPopupWindow(cxt, new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        menuWindow.dismiss();
                                        switch (v.getId()) {
                                            case R.id.top:
                                                Message message = new Message();
                                                message.what = 19;
                                                Bundle bundle = new Bundle();
                                                bundle.putString("callsomeBodyStr", "@" + userName + " ");
                                                message.setData(bundle);
                                                viewHandler.sendMessage(message);
                                                break;
                                            case R.id.mid:
                                                Intent intentGift = new Intent(cxt,
                                                        BuyGiftUi.class);
                                                intentGift.putExtra("userID", userID);
                                                ((Activity) cxt).startActivity(intentGift);
                                                break;
                                            case R.id.bottom:
                                                Intent intent = new Intent(cxt,
                                                        DetailUi.class);
                                                intent.putExtra("userID",
                                                        userID);
                                                cxt.startActivity(intent);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });
                                // The popup drops down from the tapped head, offset by the head_x
                                // and head_y dimensions.
                                menuWindow.showAsDropDown(arg0, (int) cxt.getResources().getDimension(
                                        R.dimen.head_x), (int) cxt.getResources().getDimension(R.dimen.head_y));

                            }
                        });
                    } else {
                        headImage.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                Intent intent = new Intent(cxt, DetailUi.class);
                                intent.putExtra("userID", userID);
                                cxt.startActivity(intent);
                            }
                        });
                    }
                } else {
                    // The current user's head path uses Utils.getLocalImage with the same "@30p"
                    // suffix and gets no click handler.
                    BaseFragment.loadImage(userID + File.separator
                            + Utils.getLocalImage()+ "@30p", headImage,
                            getDisplayImageOptions(user.getSex()));
                }
            } else {
                // Zero size removes the head for anonymous gang messages while keeping the view in
                // the layout.
                params.width = 0;
                params.height = 0;
                headImage.setLayoutParams(params);
            }
        }
    }
}
