/*
 * Runs a live-room chat screen that splits the room's messages into two stacked pull-to-refresh
 * lists, an upper one for messages linked to the room owner and a lower one for everyone else's.
 * On creation it reads the room from the host activity's intent. A user who does not own the room
 * joins it through a POST, while the owner loads cached messages from the local store on a
 * background thread. Socket messages arrive through MyHandler, which routes each one to a list by
 * its target user. Sends, purchases and video uploads go out through addAsyncTack and come back in
 * handleNetWorkData keyed by request flag. topStart and bottomStart track each list's size and
 * serve both as scroll targets and as offsets for loading older pages.
 */
package com.welviren.mkx.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.welviren.mkx.R;
import com.welviren.mkx.data.Constant;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.http.ZipDownLoadManager;
import com.welviren.mkx.methods.VideoUploadHelper;
import com.welviren.mkx.model.CostShow;
import com.welviren.mkx.model.LiveRoomInfo;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.MessageInfo;
import com.welviren.mkx.model.User;
import com.welviren.mkx.model.UserVipInfo;
import com.welviren.mkx.service.MessageInfoService;
import com.welviren.mkx.socket.MessageManager;
import com.welviren.mkx.ui.activity.BuyGiftUi;
import com.welviren.mkx.ui.activity.ChatBurnImgUi;
import com.welviren.mkx.ui.activity.PlayVideoUi;
import com.welviren.mkx.ui.activity.ShowImgUi;
import com.welviren.mkx.ui.adapter.ChatMoreGridAdapter;
import com.welviren.mkx.ui.adapter.LiveChatAdapter;
import com.welviren.mkx.ui.view.MyMediaPlayer;
import com.welviren.mkx.ui.view.pulltorefresh.PullToRefreshBase;
import com.welviren.mkx.ui.view.pulltorefresh.PullToRefreshListView;
import com.welviren.mkx.ui.widget.Util;
import com.welviren.mkx.util.ExpressionUtil;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.StringUtil;
import com.welviren.mkx.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LiveChatFragment extends MessageBaseFragment {
    /**
     * Request flags passed to addAsyncTack and returned as requestFlag in handleNetWorkData. That
     * method also handles flags 0 and 6, so a new flag must not reuse 0, 1, 2, 3 or 6.
     */
    private static final int REQUEST_JOININ_ROOM = 1;
    private static final int REQUEST_BUY_IMG_OR_VIDEO = 2;
    private static final int REQUEST_LEAVE_LIVE = 3;
    /**
     * Used as the request code when opening a media viewer. onActivityResult then marks the
     * message at the returned index in the top list as burned.
     */
    public static final int RESULT_LOOK_IMG_OR_VIDEO = 1;
    /**
     * Read from the host intent in onCreateView. Every later step dereferences it, so it is
     * non-null once the view is built.
     */
    private LiveRoomInfo roomInfo;
    private PullToRefreshListView topListview;
    private PullToRefreshListView bottomListview;
    private LiveChatAdapter topAdapter;
    private LiveChatAdapter bottomAdapter;

    /**
     * Backing lists shared by reference with the two adapters and changed only on the UI thread.
     * onDestroy removes pending handler callbacks before it sets them to null.
     */
    private List<MessageInfo> topListMsg = new ArrayList<MessageInfo>();
    private List<MessageInfo> bottomListMsg = new ArrayList<MessageInfo>();
    private RelativeLayout topView;
    /**
     * Initialised to 0 and not otherwise touched by the code shown.
     */
    private int mainViewHeight = 0;
    /**
     * Each start value holds the current size of its list after every refresh and is the offset
     * for the next older page. Each result value starts as the first page count of 20 and is
     * recomputed as start plus 20 on each pull.
     */
    private Integer topStart = 0;
    private Integer bottomStart = 0;
    private Integer topResult = 20;
    private Integer bottomResult = 20;

    /**
     * Set by handler message 20 just before the purchase request is sent. They are cleared only
     * after a successful purchase response, so after a failure they keep the last values.
     */
    private MessageInfo buyMsgInfo;
    private String buyID;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The base class runs first so that inherited fields such as messageInfoService, keyID and
        // type are in place before they are used below.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.live_chat_ui, null);
        chatHandler = new MyHandler();
        roomInfo = (LiveRoomInfo) getActivity().getIntent()
                .getSerializableExtra("roomInfo");
        // Without a room, the local messages for the inherited keyID and type are deleted. The
        // activity then returns RESULT_OK with isExist false and isDelMsg true and finishes, and
        // nothing else on this screen is set up.
        if (roomInfo == null) {
            messageInfoService.delAllMsgByKeyID(keyID, type);
            Toast.makeText(getActivity(), "直播间不存在", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent();
            intent.putExtra("isExist", false);
            intent.putExtra("isDelMsg", true);
            intent.putExtra("keyID", keyID);
            intent.putExtra("type", type);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else {
            // Type 2 and the studio id identify this conversation to the message store and to
            // MessageManager. Both must be set before initView and CheckRoom, because cache
            // loading and handler registration read them.
            type = 2;
            keyID = roomInfo.studioID;
            initView(view);
            CheckRoom();
        }
        return view;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        initTitleBar(0, true, 0);
        titleView.setText("女神直播间");
        // The top panel gets half of what remains after 100 dp and the status bar are taken from
        // the screen height. For example, a 1920 px screen at density 3 with a 75 px status bar
        // gives (1920 - 300 - 75) / 2 = 772 px.
        int topHeight = (Constant.screenHeight
                - Utils.dip2px(100.0F) - MbmApplication.getInstance().statusBarHeight) / 2;

        topListview = (PullToRefreshListView) view.findViewById(R.id.topListview);
        topView = (RelativeLayout) view.findViewById(R.id.topView);
        RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) topView
                .getLayoutParams();
        params.height = topHeight;
        topView.setLayoutParams(params);
        topListview.setShowIndicator(false);
        topListview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        bottomListview = (PullToRefreshListView) view
                .findViewById(R.id.bottomListview);
        RelativeLayout.LayoutParams bottomParams = (android.widget.RelativeLayout.LayoutParams) bottomListview
                .getLayoutParams();
        // The bottom list's top margin equals the top panel height, so the lower list starts
        // exactly where the upper panel ends.
        bottomParams.topMargin = topHeight;
        bottomListview.setLayoutParams(bottomParams);
        bottomListview.setShowIndicator(false);
        // Both lists pull only from the start, which triggers loading older messages. Their
        // pull-up callbacks are left empty.
        bottomListview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        // The two adapters share chatHandler and this fragment. The final flag tells the adapter
        // whether it renders the top list or the bottom list.
        topAdapter = new LiveChatAdapter(getActivity(), topListMsg,
                chatHandler, this, roomInfo, true);
        bottomAdapter = new LiveChatAdapter(getActivity(), bottomListMsg,
                chatHandler, this, roomInfo, false);
        topListview.getRefreshableView().setAdapter(topAdapter);
        bottomListview.setAdapter(bottomAdapter);
        // Pauses image loading during both scrolling and flinging, which keeps list scrolling
        // light while images are decoded.
        topListview.setOnScrollListener(new PauseOnScrollListener(imageLoader,
                true, true));
        bottomListview.setOnScrollListener(new PauseOnScrollListener(imageLoader,
                true, true));
        topListview.setOnRefreshListener(topRefreshListener);
        bottomListview.setOnRefreshListener(bottomRefreshListener);
    }

    private void CheckRoom() {
        // The owner skips the join request and loads cached messages at once. Everyone else sends
        // the join POST. On success handleNetWorkData only shows a toast, and on failure it closes
        // the screen.
        if (roomInfo.studioOwner != MbmApplication.getInstance().getUser_2().getUserID()) {
            showWaitingDialog("正在加入直播间，请稍后...", false);
            String url = Url.getUri(Url.CREATE_LIVE_URL, Url.PORT);
            // The same URL template is formatted with 2 here and with 3 in leaveLive. The studio
            // id is then appended as a query parameter.
            url = String.format(url, 2);
            url = new StringBuffer(url).append("&studioID=").append(roomInfo.studioID).toString();
            addAsyncTack(REQUEST_JOININ_ROOM, url,
                    RestfulHelper.RequestMethod.POST);

        } else {
            initCache(0);
        }
    }

    /**
     * The argument is a load mode, not the chat type. Mode 0 replaces both lists with their first
     * page, mode 1 prepends an older page to the top list, and mode 2 does the same for the bottom
     * list. Store queries run on a new thread, and results are applied on the UI thread only if
     * the fragment is still attached.
     */
    private void initCache(final int type) {
        if (type == 0) {
            showWaitingDialog("消息加载...", true);
        }
        new Thread() {
            @Override
            public void run() {
                if (type == 0) {
                    // The last argument to getLiveMsgAll picks the top (true) or bottom (false)
                    // set of the owner's room messages. The initial read starts at offset 0 with
                    // topResult, which is 20.
                    final ArrayList<MessageInfo> topCacheList = messageInfoService.getLiveMsgAll(keyID, 0, topResult, roomInfo.studioOwner,true);
                    final ArrayList<MessageInfo> bottomCacheList = messageInfoService.getLiveMsgAll(keyID, 0, bottomResult, roomInfo.studioOwner,false);
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Both lists are replaced and scrolled to their ends. The waiting
                                // dialog is dismissed only here, so if the fragment has detached
                                // the dialog is left to the activity's teardown.
                                refreshList(topCacheList, true, true, true);
                                refreshList(bottomCacheList, true, true, false);
                                dismissWaitingDialog();
                            }
                        });
                    }
                } else if (type == 1) {
                    // With 20 messages shown, topStart is 20 and the call becomes
                    // getLiveMsgAll(keyID, 20, 40, ...). The field is written on this background
                    // thread.
                    topResult = topStart + 20;
                    final ArrayList<MessageInfo> topCacheList = messageInfoService.getLiveMsgAll(keyID, topStart, topResult,roomInfo.studioOwner,true);
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshList(topCacheList, false, true, true);
                                // refreshList returns early on an empty page, but
                                // onRefreshComplete still runs, so the pull indicator always
                                // stops.
                                topListview.onRefreshComplete();
                            }

                        });
                    }
                } else if (type == 2) {
                    // Mirrors the top-list paging above for the bottom list, using bottomStart and
                    // bottomResult.
                    bottomResult = bottomStart + 20;
                    final ArrayList<MessageInfo> bottomCacheList = messageInfoService.getLiveMsgAll(keyID, bottomStart, bottomResult, roomInfo.studioOwner,false);
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshList(bottomCacheList, false, true, false);
                                bottomListview.onRefreshComplete();
                            }
                        });
                    }
                }
            }
        }.start();
    }

    private void buyImgOrVideo() {
        // Uses the buyID stored by handler message 20. The response arrives in handleNetWorkData
        // under REQUEST_BUY_IMG_OR_VIDEO.
        showWaitingDialog(R.string.self_show_buy_tips, false, false);
        String url = Url.getUri(Url.BUY_SELF_SHOW_URL);
        url = String.format(url, buyID);
        addAsyncTack(REQUEST_BUY_IMG_OR_VIDEO, url, RestfulHelper.RequestMethod.GET);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering on every resume routes socket messages for this keyID and type to MyHandler.
        // onDestroy clears the registration with a null handler.
        MessageManager.getInstance().setMessageHandler(chatHandler, keyID, type);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() != null) {
            // Pending delayed scrolls are dropped and the lists are released on the UI thread.
            // The rest of the cleanup runs off the UI thread. It detaches the socket handler,
            // stops voice playback and drops the zip download callback, and only runs if
            // still attached.
            chatHandler.removeCallbacksAndMessages(null);
            topListMsg.clear();
            topListMsg = null;
            bottomListMsg.clear();
            bottomListMsg = null;
            new Thread() {
                @Override
                public void run() {
                    MessageManager.getInstance().setMessageHandler(null, 0, -1);
                    if (MyMediaPlayer.getInstence().isPlaying()) {
                        MyMediaPlayer.getInstence().stopVoice();
                    }
                    // Drops the download callback registered under 2, the same value this screen
                    // uses as its chat type.
                    ZipDownLoadManager.getInstance()
                            .removeChatCallBack(2);
                    // fragmentPagers and moreList are inherited fields. Setting moreList to null
                    // lets initMoreLst build it again if it is ever called afterwards.
                    if (fragmentPagers != null) {
                        fragmentPagers.clear();
                        fragmentPagers = null;
                    }
                    if (moreList != null) {
                        moreList.clear();
                        moreList = null;
                    }
                }
            }.start();

        }
    }

    /**
     * The type parameter is the message content type and hides the fragment's type field. For
     * example, a send from handleNetWorkData passes the field value 2 as msgUserType and 12 as
     * type. Text (type 1) is wrapped as {"msg": text} and voice (type 3) as {"voice": value}.
     * Every other type is stored exactly as passed, so callers must already supply the JSON
     * content.
     */
    @Override
    public MessageInfo saveMessage(String msg, int keyID, int msgUserType,
            int type, int sendFileState,int isBurn) {
        switch (type) {
        case 1:
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("msg", msg);
            msg = jsonObject.toString();
            break;
        case 3:
            JSONObject voiceJson = new JSONObject();
            voiceJson.put("voice", msg);
            msg = voiceJson.toString();
            break;
        }
        // The local insert records both the owner id and the sender id. The returned MessageInfo
        // is the row that gets shown, so the list entry matches what the store holds.
        MessageInfo messageInfo = messageInfoService.insertLiveMsgInLocal(msg,
                keyID, type, sendFileState,isBurn, roomInfo.studioOwner,
                MbmApplication.getInstance().getUser_2().getUserID());
        // A message sent by the owner goes to the top list, and a message from anyone else goes to
        // the bottom list.
        boolean isTopMsg = roomInfo.studioOwner==MbmApplication.getInstance().getUser_2().getUserID();
        refreshList(messageInfo, true, isTopMsg);

        // 这里区分表情、菜单列表、文字输入框的显示隐藏
        if (emojiLayout.getVisibility() == View.VISIBLE) {
            emojiLayout.setVisibility(View.GONE);
            switch_keyboard_btn.setTag("face");
            switch_keyboard_btn.setBackgroundResource(R.drawable.btn_face_selector);
        }

        if (chatMenuGrid.getVisibility() == View.VISIBLE) {
            chatMenuGrid.setVisibility(View.GONE);
        }
        message.setVisibility(View.VISIBLE);
        chatToRecordBtn.setVisibility(View.GONE);
        switch_keyboard_btn.setVisibility(View.VISIBLE);
        switch_keyboard_btn.setBackgroundResource(R.drawable.btn_face_selector);
        switch_keyboard_btn.setTag("face");

        // The right button shows record when the text box is empty and send otherwise. The tag is
        // what later click handling checks.
        if (StringUtil.isEmptyString(message.getText().toString())) {
            rightBtn.setTag("record");
            rightBtn.setBackgroundResource(R.drawable.btn_voice_selector);
        } else {
            rightBtn.setTag("send");
            rightBtn.setBackgroundResource(R.drawable.btn_chat_sent_bg);
        }

        Util.hideIM(message);
        // Scrolls the bottom list to its end after 200 ms, whichever list took the message.
        // refreshList has already scheduled its own jump for that list.
        chatHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ListView) bottomListview.getRefreshableView())
                        .setSelection(bottomListMsg.size());
            }
        }, 200L);
        return messageInfo;
    }

    /**
     * Appends one message and sets the matching start value to the new size, so the next older
     * page is read from after everything now shown. When a jump is requested, the scroll to the
     * end is posted with a 200 ms delay.
     */
    private void refreshList(final MessageInfo  newMessageInfo,
            final boolean isNeedToJump, boolean isTopMsg) {
        if (isTopMsg) {
            topListMsg.add(newMessageInfo);
            topStart = topListMsg.size();
            topAdapter.notifyDataSetChanged();
            if (isNeedToJump) {
                chatHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((ListView) topListview.getRefreshableView())
                                .setSelection(topStart);
                    }
                }, 200L);
            }
        } else {
            bottomListMsg.add(newMessageInfo);
            bottomStart = bottomListMsg.size();
            bottomAdapter.notifyDataSetChanged();
            if (isNeedToJump) {
                chatHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((ListView) bottomListview.getRefreshableView())
                                .setSelection(bottomStart);
                    }
                }, 200L);
            }
        }

    }

    /**
     * A null or empty list returns without changing any list, start value or adapter. Replace mode
     * loads a first page and scrolls to its end. Prepend mode inserts an older page before the
     * existing rows.
     */
    private void refreshList(final List<MessageInfo> newList,
            boolean isclearFirst, final boolean isJump,final boolean isTopMsg) {
        if (newList == null||newList.size()==0) {
            return;
        }
        if (isTopMsg) {
            if (isclearFirst) {
                topListMsg.clear();
                topListMsg.addAll(newList);
                topStart = topListMsg.size();
                topAdapter.notifyDataSetChanged();
                if (isJump) {
                    chatHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((ListView) topListview.getRefreshableView())
                                    .setSelection(topStart);
                        }
                    }, 200L);
                }
            } else {
                // newNum is the number of rows just prepended. For example, topStart 20 plus 15
                // older messages gives size 35 and newNum 15, and selecting position 15 keeps the
                // row that was first before the load near the top.
                topListMsg.addAll(0, newList);
                int size = topListMsg.size();
                final int newNum = size - topStart;
                topStart = size;
                topAdapter.notifyDataSetChanged();
                if (isJump) {
                    chatHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((ListView) topListview.getRefreshableView())
                                    .setSelection(newNum);
                        }
                    }, 200L);
                }
            }

        } else {
            // Same replace and prepend logic as the top branch, applied to the bottom list and
            // bottomStart.
            if (isclearFirst) {
                bottomListMsg.clear();
                bottomListMsg.addAll(newList);
                bottomStart = bottomListMsg.size();
                bottomAdapter.notifyDataSetChanged();
                if (isJump) {
                    chatHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((ListView) bottomListview.getRefreshableView())
                                    .setSelection(bottomStart);
                        }
                    }, 200L);
                }
            } else {
                bottomListMsg.addAll(0, newList);
                int size = bottomListMsg.size();
                final int newNum = size - bottomStart;
                bottomStart = size;
                bottomAdapter.notifyDataSetChanged();
                if (isJump) {
                    chatHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((ListView) bottomListview.getRefreshableView())
                                    .setSelection(newNum);
                        }
                    }, 200L);
                }
            }
        }

    }

    @Override
    public boolean onBackPressed() {
        // leaveLive runs only when the base handler returns false. This method always returns
        // true.
        if(!super.onBackPressed()){
            leaveLive();
        }
        return true;
    }
    private void leaveLive() {
        // 如果当前用户是主播，则直接退出，如果是普通直播用户则提示确定退出，并且告诉服务器
        if (roomInfo.studioOwner == MbmApplication.getInstance().getUser_2().getUserID()) {
            Intent intent = new Intent();
            intent.putExtra("keyID", keyID);
            intent.putExtra("type", type);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        } else {
            showInfoDialog("是否离开直播间?", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    String url = Url.getUri(Url.CREATE_LIVE_URL, Url.PORT);
                    url = String.format(url, 3);
                    url = new StringBuilder(url).append("&studioID=").append(roomInfo.studioID).toString();
                    addAsyncTack(REQUEST_LEAVE_LIVE, url,
                            RestfulHelper.RequestMethod.POST);
                    // 将聊天记录删除
                    MessageInfoService.getInstance().delAllMsgByKeyID(roomInfo.studioID, 2);
                    Intent intent = new Intent();
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            }, true, false);
        }
    }
    @Override
    public void onLeftButtonClick() {
        leaveLive();
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        v.getId();
    }

    /**
     * 发送视频消息
     *
     * @param imgPath
     *            视频截图
     * @param videoPath
     *            视频路径
     */
    @Override
    protected void uploadPrivateVideo(final String imgPath,
            final String videoPath, final int isBurn, final int requestCode,
            final int currency, final int videoType) {
        VideoUploadHelper videoUploadHelper = new VideoUploadHelper();
        // Copy mode is enabled only when videoType is 1.
        videoUploadHelper.setIsCopy((videoType == 1));
        videoUploadHelper.uploadFile(videoPath, imgPath, MbmApplication.getInstance().getS3ChatBucket(),
                new VideoUploadHelper.OnUploadStateListener() {
                    @Override
                    public void uploadResult(boolean isSuccess, String file,
                            int fileType) {
                        if (isSuccess) {
                            if (fileType == VideoUploadHelper.TYPE_VIDEO) {
                                uploadVideoName = file;
                            } else {
                                uploadImgName = file;
                                if (6 == requestCode) {
                                    sendSelfShowVideo(uploadImgName,
                                            uploadVideoName, currency,
                                            12,
                                            isBurn);
                                } else {
                                    sendPrivateVideo(uploadImgName,
                                            uploadVideoName, isBurn);
                                }

                            }
                        } else {
                            // On failure a retry dialog calls this method again with the same
                            // arguments, so both files are uploaded again from scratch.
                            showInfoDialog("视频上传失败，是否重试一次?",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            dialog.dismiss();
                                            showWaitingDialog("发送视频中，请稍候",
                                                    true);
                                            uploadPrivateVideo(imgPath,
                                                    videoPath, isBurn,
                                                    requestCode, currency, videoType);
                                        }
                                    }, true, true);
                        }
                    }
                });
    }

    protected void sendSelfShowVideo(String imgName, String videoName,
            int currency, int type, int isBurn) {
        // videBurn is kept so that the success branch for flag 6 in handleNetWorkData can pass the
        // burn flag to saveMessage.
        videBurn = isBurn;
        String url = Url.getUri(Url.SEND_SELF_SHOW_URL);
        // The query string is appended straight onto SEND_SELF_SHOW_URL, for example
        // currency=5&studioID=<id>&img=<img>&video=<video>&type=12&isBurn=0. The reply comes back
        // with flag 6.
        StringBuffer buffer = new StringBuffer();
        buffer.append("currency=" + currency);
        buffer.append("&studioID=" + keyID);
        buffer.append("&img=" + imgName);
        buffer.append("&video=" + videoName);
        buffer.append("&type=" + type);
        buffer.append("&isBurn=" + isBurn);
        url += buffer.toString();
        addAsyncTack(6, url,
                RestfulHelper.RequestMethod.GET);
    }

    protected void sendPrivateVideo(String imgName, String videoName, int isBurn) {
        videBurn = isBurn;
        String url = Url.getUri(Url.SEND_LIVE_VIDEO);
        // The template is filled with the studio id, the image name, the video name and the burn
        // flag in that order. The reply comes back with flag 0.
        url = String.format(url, keyID, imgName, videoName, isBurn);
        addAsyncTack(0, url,
                RestfulHelper.RequestMethod.GET);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled results and results that arrive after detach are ignored before any request
        // code is checked.
        if (getActivity() == null || resultCode == Activity.RESULT_CANCELED) {
            return;
        }
        switch (requestCode) {
        case RESULT_LOOK_IMG_OR_VIDEO:
            if (intent != null) {
                // The index defaults to -1, so an intent without an index changes nothing. Only
                // the top list is updated here.
                int index = intent.getIntExtra("index", -1);
                if (index >= 0 && index < topListMsg.size()) {
                    MessageInfo msgInfo = topListMsg.get(index);
                    msgInfo.setHasBurned(1);
                    topListMsg.set(index, msgInfo);
                    topAdapter.notifyDataSetChanged();
                }
            }
            break;
        case 3:
            // Request code 3 is the gift screen opened from handMoreSelect. A sent gift message is
            // appended to the bottom list and scrolled to. The menu grid is hidden whether or not
            // a gift was sent.
            if (intent.getBooleanExtra("isSendGift",false)) {

                MessageInfo msgInfo = intent.getParcelableExtra("messageInfo");
                if (msgInfo != null) {
                    refreshList(msgInfo, true, false);
                }
            }
            chatMenuGrid.setVisibility(View.GONE);
            break;
        case 8:
        case 9:
        case 14:
            if (intent != null) {
                String filePath = intent.getStringExtra("tempFilepath");
                int isBurn = intent.getIntExtra("isBurn", 0);
                int currency = intent.getIntExtra("currency", 0);
                if (!StringUtil.isEmptyString(filePath)) {
                    // The image name is the file name without its extension, stored under the
                    // user's id with a .jpg extension. For example, /sdcard/tmp/abc123.png for
                    // user 42 gives 42/abc123.jpg.
                    String uniqueid = filePath.substring(
                            filePath.lastIndexOf("/") + 1,
                            filePath.lastIndexOf("."));
                    String fileName = getUser().getUserID() + File.separator
                            + uniqueid + ".jpg";
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("img", fileName);
                    // A positive currency turns the picture into a paid one, with isBuy false for
                    // viewers. A currency of 0 sends a plain {"img": name} payload.
                    if (currency > 0) {
                        jsonObject.put("currency", currency);
                        jsonObject.put("isBuy", false);
                    }
                    sendPicMessage(jsonObject.toJSONString(), isBurn,
                            2);
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Deducts the charged amount from the cached user's VIP balance and never lets it go below 0.
     * For example, 10 minus 15 gives 0. A user with no VIP record gets a new one with a balance of
     * 0. The updated user is stored back in the application.
     */
    private void delCurrency(final int delCurrency,boolean isBuySelfShow) {
        User user = getUser();
        int currency = 0;
        UserVipInfo userVipInfo = user.getVip();
        if (userVipInfo == null) {
            userVipInfo = new UserVipInfo();
        } else {
            currency = userVipInfo.getCurrency();
        }
        currency = currency - delCurrency;
        currency = currency < 0 ? 0 : currency;
        userVipInfo.setCurrency(currency);
        user.setVip(userVipInfo);
        // Only purchases of paid pictures or videos increment the user's cost-show count.
        if (isBuySelfShow) {
            user.setCostShowCount(user.getCostShowCount()+1);
        }
        MbmApplication.getInstance().setUser(user, null);
    }

    @Override
    public void handleNetWorkData(String result, int requestFlag) {
        // The base class sees every response first. After that, code 0 in the result counts as
        // success for every flag.
        super.handleNetWorkData(result, requestFlag);
        if (getActivity() != null) {
            int resultCode = JsonUtil.getCode(result);
            if (resultCode == 0) {
                String msg;
                switch (requestFlag) {
                case REQUEST_JOININ_ROOM:
                    dismissWaitingDialog();
                    Toast.makeText(getActivity(), "加入成功", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 0:
                    dismissWaitingDialog();
                    // The room video message is built from the names stored by uploadPrivateVideo.
                    // It is saved locally with content type 12 and the burn flag kept in videBurn.
                    // The response is expected to carry an integer delCurrency.
                    msg = ExpressionUtil.getGnangVideoMsgContent(uploadImgName,
                            uploadVideoName);
                    saveMessage(msg, keyID, type, 12,
                            1,videBurn);
                    int delCurrency = (Integer) JsonUtil.getObject(result,
                            "delCurrency");
                    delCurrency(delCurrency,false);
                    break;
                case REQUEST_BUY_IMG_OR_VIDEO:
                    dismissWaitingDialog();
                    if (buyMsgInfo != null) {
                        // indexOf depends on MessageInfo equality, because buyMsgInfo came out of
                        // a Bundle. When it is not found, the list and viewer are skipped, but the
                        // balance is still reduced and the purchase counted.
                        int index = topListMsg.indexOf(buyMsgInfo);
                        JSONObject buyJson = JSON.parseObject(buyMsgInfo.getMsg());
                        buyJson.put("isBuy", true);
                        buyMsgInfo.setMsg(buyJson.toJSONString());
                        if (index >= 0 && index < topListMsg.size()) {
                            topListMsg.set(index, buyMsgInfo);
                            topAdapter.notifyDataSetChanged();
                            // After marking the message as bought, the adapter opens the purchased
                            // picture or video for the buyer right away.
                            topAdapter.lookImgOrVideo(buyMsgInfo, 
                                    topAdapter.getUser(buyMsgInfo), index);
                        }
                        buyMsgInfo = null;
                        buyID = null;
                        int delCurrency1 = (Integer) JsonUtil.getObject(result,
                                "delCurrency");
                        delCurrency(delCurrency1,true);
                    }
                    break;
                case 6:
                    dismissWaitingDialog();
                    // The server's costShow record becomes the local message content. isBuy is
                    // true because it is the sender's own show, and costShow.type is passed as the
                    // content type.
                    String jsonStr = JsonUtil.getString(result, "costShow");
                    CostShow costShow = JsonUtil.json2bean(jsonStr,
                            CostShow.class);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("img", costShow.img);
                    jsonObject.put("video", costShow.video);
                    jsonObject.put("currency", costShow.currency);
                    jsonObject.put("isBuy", true);
                    jsonObject.put("id", costShow.id);
                    String slefMsg = jsonObject.toJSONString();
                    saveMessage(slefMsg, keyID, type,
                            costShow.type, 1,videBurn);
                    break;
                default:
                    break;
                }
            } else {
                if (requestFlag == REQUEST_JOININ_ROOM) {
                    dismissWaitingDialog();
                    // Code 101 on join clears the room's local messages and returns the room with
                    // isExist false and isDelMsg true. Any other failure only shows a toast and
                    // finishes without setting a result.
                    if (101 == resultCode) {//直播间已消失
                        messageInfoService.delAllMsgByKeyID(keyID, type);
                        Toast.makeText(getActivity(), "直播间不存在",Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.putExtra("roomInfo", roomInfo);
                        intent.putExtra("isExist", false);
                        intent.putExtra("isDelMsg", true);
                        intent.putExtra("keyID", keyID);
                        intent.putExtra("type", type);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    } else {
                        Toast.makeText(getActivity(), "加入失败", Toast.LENGTH_SHORT)
                        .show();
                        getActivity().finish();
                    }
                } else if (requestFlag == REQUEST_LEAVE_LIVE) {
                    //无论什么结果，直接退出
                } else if (requestFlag == 0 || requestFlag == 6) {
                    dismissWaitingDialog();
                    // Failures for video sends (flag 0) and self-show sends (flag 6) share this
                    // handling. Codes 14 and 25 show dialogs, 101 closes the room as in the join
                    // case, and anything else shows a generic send-failed dialog.
                    switch (resultCode) {
                    case 14:
                        showInfoDialog("权限不足");
                        break;
                    case 25:
                        showInfoDialog("美豆不足");
                        break;
                    case 101:
                        messageInfoService.delAllMsgByKeyID(keyID, type);
                        Toast.makeText(getActivity(), "直播间不存在",Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.putExtra("isExist", false);
                        intent.putExtra("isDelMsg", true);
                        intent.putExtra("keyID", keyID);
                        intent.putExtra("type", type);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                        break;
                    default:
                        showInfoDialog("视频发送失败~");
                        break;
                    }
                } else if (requestFlag == REQUEST_BUY_IMG_OR_VIDEO) {
                    // A failed purchase leaves buyMsgInfo and buyID set until the next message 20
                    // replaces them.
                    dismissWaitingDialog();
                    Toast.makeText(getActivity(), "购买失败", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }
    }

    /**
     * Returns the "img" field of the message JSON. Content that does not parse, or has no such
     * field, yields null instead of throwing.
     */
    private String getImg(MessageInfo msg){
        String img = null;
        try{
        img = JSON.parseObject(msg.getMsg()).getString("img");
        }catch(Exception ex){}
        return img;
    }

    @Override
    protected void initMoreLst() {
        // Built only once, while moreList is null. The owner gets a picture entry (key 0) and a
        // video entry (key 2), and everyone else gets a gift entry (key 1). The keys come back to
        // handMoreSelect.
        if (moreList == null) {
            moreList = new ArrayList<Map<String, String>>();
            if (roomInfo.studioOwner == MbmApplication.getInstance().getUser_2().getUserID()) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("key", "0");
                map.put("name", getString(R.string.msg_btn_pic));
                map.put("resID", "2130837734");
                moreList.add(map);

                Map<String, String> videoMap = new HashMap<String, String>();
                videoMap.put("key", "2");
                // The video label depends on the fragment's type field, which onCreateView sets to
                // 2 before this list can be built.
                if (type == 1) {
                    videoMap.put("name", getString(R.string.msg_btn_video_gang));
                } else {
                    videoMap.put("name",
                            getString(R.string.msg_btn_video_single));
                }
                videoMap.put("resID", "2130837714");
                moreList.add(videoMap);
            } else {
                Map<String, String> map = new HashMap<String, String>();
                map.put("key", "1");
                map.put("name", getString(R.string.msg_btn_gift_single));
                map.put("resID", "2130837722");
                moreList.add(map);
            }

            chatMoreGridAdapter = new ChatMoreGridAdapter(getActivity(), moreList, this);
            chatMenuGrid.setAdapter(chatMoreGridAdapter);
        }
    }

    @Override
    public void handMoreSelect(int key) {
        super.handMoreSelect(key);
        switch (key) {
        case 1:
            Intent intent = new Intent(getActivity(), BuyGiftUi.class);
            intent.putExtra("studioID", keyID);
            intent.putExtra("ownerID", roomInfo.studioOwner);
            intent.putExtra("ownerName", roomInfo.getUname());
            intent.putExtra("from", LiveChatFragment.class.toString());
            startActivityForResult(intent, 3);
            break;

        default:
            break;
        }
    }

    /**
     * A pull on the top list loads an older top page through initCache(1). Pull-up is never
     * triggered because the mode is PULL_FROM_START.
     */
    private PullToRefreshBase.OnRefreshListener2 topRefreshListener = new PullToRefreshBase.OnRefreshListener2<View>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<View> refreshView) {
            initCache(1);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<View> refreshView) {
        }
    };
    /**
     * Same as the top listener, but for the bottom list through initCache(2).
     */
    private PullToRefreshBase.OnRefreshListener2 bottomRefreshListener = new PullToRefreshBase.OnRefreshListener2<View>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<View> refreshView) {
            initCache(2);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<View> refreshView) {
        }
    };

    /**
     * Created on the UI thread in onCreateView, so every branch runs on the main thread. Messages
     * are dropped once the fragment has no activity.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() != null) {
                Bundle bundle;
                switch (msg.what) {
                case 15:
                    bundle = msg.getData();
                    // File-state updates go to the top adapter when the room's getUserID matches
                    // the current user, and to the bottom adapter otherwise.
                    if (roomInfo.getUserID() == MbmApplication.getInstance().getUser_2().getUserID()) {
                        topAdapter.updateFileState(bundle.getString("fileName"),
                                bundle.getInt("fileState"));
                    } else {
                        bottomAdapter.updateFileState(
                                bundle.getString("fileName"),
                                bundle.getInt("fileState"));
                    }
                    break;
                case 7:

                    bundle = msg.getData();
                    // Only the first message in the delivered list is handled.
                    List<MessageInfo> msgList = bundle.getParcelableArrayList("message");
                    final MessageInfo msgInfo = msgList.get(0);

                    // Message type 42 or code 22 closes the screen. It returns keyID and type with
                    // isDelMsg true and isExist false, and nothing is added to the lists.
                    if(msgInfo
                            .getMsgType() == 42
                            || msgInfo.getCode()== 22){//直播间已解散
                        Toast.makeText(getActivity(), "直播间已解散", Toast.LENGTH_SHORT)
                        .show();
                        Intent intent = new Intent();
                        intent.putExtra("keyID", keyID);
                        intent.putExtra("type", type);
                        intent.putExtra("isDelMsg", true);
                        intent.putExtra("isExist", false);
                        getActivity()
                                .setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                        break;
                    }
                    // Messages addressed to the owner go to the top list, and all others go to the
                    // bottom list.
                    int userID = Integer.parseInt(msgInfo.getToUserId());
                    if (userID == roomInfo.studioOwner) {
                        // Auto-scroll happens only when the user is within two rows of the end.
                        // For example, 30 rows with row 27 last visible gives 30 - 1 - 27 = 2, so
                        // it jumps. With row 26 last visible the result is 3, so the position is
                        // kept.
                        boolean isNeedToJump = topAdapter.getCount() - 1 
                                - ((ListView) topListview.getRefreshableView())
                                .getLastVisiblePosition() <= 2;
                        refreshList(msgInfo, isNeedToJump, true);
                    } else {
                        boolean isNeedToJump = bottomAdapter.getCount() - 1 
                                - ((ListView) bottomListview.getRefreshableView())
                                .getLastVisiblePosition() <= 2;
                        refreshList(msgInfo, isNeedToJump, false);
                    }
                    break;
                case 1:
                    bundle = msg.getData();
                    // An adapter asks, through this message, for a file attached to a message to
                    // be uploaded again.
                    uploadChatFile((MessageInfo)bundle.getParcelable("messageInfo"));
                    break;
                case 20:
                    bundle = msg.getData();
                    // The purchase target is stored before the request is sent, so the reply in
                    // handleNetWorkData can find the message.
                    buyID = bundle.getString("id");
                    buyMsgInfo = (MessageInfo) bundle.getParcelable("msgInfo");
                    buyImgOrVideo();
                    break;
                case 23:
                    bundle = msg.getData();
                    final String videoUrl = bundle.getString("videoUrl");
                    final int isBurn = bundle.getInt("isBurn");
                    final long msgID = bundle.getLong("msgID");
                    final int userID1 = bundle.getInt("userID");
                    // A non-empty video URL opens the player with the path userID/videoUrl. Burn
                    // images open the single-image burn viewer. Both report back through
                    // RESULT_LOOK_IMG_OR_VIDEO.
                    if (!StringUtil.isEmptyString(videoUrl)) {
                        Intent intent = new Intent(getActivity(),
                                PlayVideoUi.class);
                        intent.putExtra("videoUrl", userID1 + "/" + videoUrl);
                        intent.putExtra("index", bundle.getInt("index"));
                        intent.putExtra("isBurn", isBurn);
                        intent.putExtra("msgID", msgID);
                        intent.putExtra("imgName",bundle.getString("imgName"));
                        intent.putExtra("fileUserId", bundle.getInt("fromUserID"));
                        startActivityForResult(intent, RESULT_LOOK_IMG_OR_VIDEO);
                    } else {
                        if (isBurn == 1) {
                            Intent intent = new Intent(getActivity(),
                                    ChatBurnImgUi.class);
                            intent.putExtra("imgName",
                                    bundle.getString("imgName"));
                            intent.putExtra("msgID", msgID);
                            intent.putExtra("index", bundle.getInt("index"));
                            startActivityForResult(intent,
                                    RESULT_LOOK_IMG_OR_VIDEO);

                        } else {
                            // Ordinary images open a gallery of the room's image messages read
                            // from the local store. Only images without burn, or ones already
                            // bought, are included. magIndex is the tapped message's position
                            // among the included images. For example, if three images are included
                            // and the tapped one is the second, magIndex is 1. A tapped image that
                            // is not included leaves magIndex at 0.
                            ArrayList<String> list = new ArrayList<String>();
                            ArrayList<MessageInfo> msgList1 = MessageInfoService.getInstance()
                                    .getImgMsgAll(roomInfo.studioID, 2);
                            int size = msgList1.size();
                            MessageInfo msgInfo1;
                            int magIndex = 0;
                            int index1 = -1;
                            for (int i = 0; i < size; i++) {
                                msgInfo1 = msgList1.get(i);
                                if (msgInfo1.getIsBurn() == 0
                                        || topAdapter.isBuy(msgInfo1)) {//未开始阅后即焚和已经付费的视频，才出现在可以左右滑动列表中
                                    index1++;
                                    list.add(getImg(msgInfo1));
                                    if (msgID == msgInfo1.getId()) {
                                        magIndex = index1;
                                    }
                                }
                            }
                            if (list.size() > 0 && magIndex < list.size()) {
                                Intent intent = new Intent(getActivity(),
                                        ShowImgUi.class);
                                intent.putStringArrayListExtra("fileNameList",
                                        list);
                                intent.putExtra("isShare", 0);
                                intent.putExtra("loginUser", 1);
                                intent.putExtra("index", magIndex);
                                startActivity(intent);
                            }
                        }
                    }
                    break;
                default:
                    break;
                }
            }
        }
    }
}
