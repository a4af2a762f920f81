/*
 * Parses JSON packets pushed by the socket server, dispatches them on their "msgID" field, stores
 * the resulting messages through MessageInfoService and the DAOs, and tells screens about them by
 * posting android.os.Message objects with fixed what codes to their handlers. One shared instance
 * holds the open chat screen's handler together with the key and type of the conversation it
 * shows, all three set by setMessageHandler. isOnMessageUi compares each message with that key and
 * type. A match refreshes the chat view and stores the message as read. Otherwise the message is
 * stored unread and the conversation list and bottom bar are refreshed. Other handlers come from
 * static getters on MainUi, MsgUserFragment, LimitShowMainFragment and BaseActivity. Each gang's
 * anonymous-mode lamp state is cached in SharedPreferences under "gangChatAnon_" plus the group
 * ID.
 */
package com.welviren.mkx.socket;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.Vibrator;

import com.welviren.mkx.dao.MessageInfoDao;
import com.welviren.mkx.dao.MsgUserDao;
import com.welviren.mkx.dao.UserDao;
import com.welviren.mkx.data.Constant;
import com.welviren.mkx.model.ChatMsg;
import com.welviren.mkx.model.GangGiftDynamicInfo;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.MessageInfo;
import com.welviren.mkx.model.User;
import com.welviren.mkx.model.UserVipInfo;
import com.welviren.mkx.service.MessageInfoService;
import com.welviren.mkx.service.UserService;
import com.welviren.mkx.ui.activity.BaseActivity;
import com.welviren.mkx.ui.activity.MainUi;
import com.welviren.mkx.ui.fragment.LimitShowMainFragment;
import com.welviren.mkx.ui.fragment.MsgUserFragment;
import com.welviren.mkx.ui.view.SendGiftDynamicView;
import com.welviren.mkx.util.LogUtil;
import com.welviren.mkx.util.SharedPreferencesUtil;
import com.welviren.mkx.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton reached through getInstance; the constructor is private, so code outside this class
 * cannot make a second instance.
 */
public class MessageManager {
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static MessageManager msgManager;
    private MessageInfoService messageInfoService;
    /**
     * Handler of the open chat screen; while it is null, every notification meant for the chat
     * screen is dropped.
     */
    private Handler handler;

    /**
     * Key of the open conversation: a group ID when currentChatType is 1, a studio ID when it is
     * 2, and otherwise the numeric toUserId of a one-to-one chat, matching how isOnMessageUi
     * builds its key.
     */
    private int currentChatKeyID;
    private int currentChatType;

    private MessageManager() {
        messageInfoService = MessageInfoService.getInstance();
    }

    public static MessageManager getInstance() {
        if (msgManager == null)
            msgManager = new MessageManager();
        return msgManager;
    }

    /**
     * 解析处理服务器端发送送或接收过来的数据
     *
     * @param jsonString
     */
    public void handleReceiveMsg(String jsonString) {
        try {
            // Shared by the cases that refresh the chat view with a single message; each clears it
            // before adding, and case 117 replaces it outright.
            List<MessageInfo> list = new ArrayList<>();
            // Any exception thrown while handling the packet, such as bad JSON or a non-numeric
            // user ID, is caught below and printed. The packet is then dropped, but steps that
            // already ran, such as database writes, stay done.
            JSONObject jsonObject = new JSONObject(jsonString);
            int msgID = jsonObject.getInt("msgID");
            switch (msgID) {
                case 111://发送消息出错
                    LogUtil.log("MSG SEND_MSG_ERROR " + jsonString);
                    // Codes 17, 13, 19 and 14 end handling here, and nothing is posted. Any other
                    // code is forwarded to the chat screen only when the failed message belongs to
                    // the open conversation.
                    MessageInfo msgInfo = messageInfoService.getMessage(jsonString);
                    // The four codes are combined with ||, so this return runs when any one of
                    // them holds.
                    if (msgInfo.getCode() == 17 || msgInfo.getCode() == 13 || msgInfo.getCode() == 19 || msgInfo.getCode() == 14) {
                        return;
                    }
                    if (!isOnMessageUi(msgInfo))
                        break;
                    proressErrorMsg(msgInfo);
                    break;
                case 103://离线消息
                case 121:
                    // Cases 103 and 121 share this batch path; only 121 also checks the gang lamp
                    // state, using the batch's last message.
                    ArrayList<MessageInfo> offLineMessages = messageInfoService.getOfflineMessageList(jsonString);
                    if (offLineMessages == null || offLineMessages.size() == 0)
                        return;
                    ArrayList<MessageInfo> popupMessages = new ArrayList<>();
                    ArrayList<MessageInfo> chatMsgList = new ArrayList<>();
                    // saveUnknownSender gets the raw msgList entry at the same index i, so this
                    // pairing depends on the parsed list keeping the order and length of msgList.
                    JSONArray offLineJson = jsonObject.getJSONArray("msgList");
                    for (int i = 0; i < offLineMessages.size(); i++) {
                        MessageInfo message = offLineMessages.get(i);
                        // Messages with flag 1 only feed the popup and are removed from the list
                        // before it is saved. All other messages go through the chat-view,
                        // gang-event and sender checks.
                        if (message.getFlag() == 1) {
                            popupMessages.add(message);
                        } else {
                            if (isOnMessageUi(message))
                                chatMsgList.add(message);
                            checkGangSysMsg(message);
                            saveUnknownSender(message, offLineJson.getString(i));
                        }
                    }
                    boolean isChanged = false;
                    if (msgID == 121) {
                        // Only the newest message of a type-121 batch decides the lamp state. For
                        // a batch whose anon values are 1 then 0, the 0 is compared with the
                        // cached value.
                        MessageInfo m = offLineMessages.get(offLineMessages.size() - 1);
                        isChanged = lampStateIsChanged(m);
                        if(isChanged){
                            SharedPreferencesUtil.getInstance().saveLong("gangChatAnon_" + m.getGroupID(), m.getAnon());
                        }
                    }
                    if (popupMessages.size() > 0) {
                        // Only the last popup message is shown. With three flag-1 messages, only
                        // the third is posted, and removeAll then keeps all three out of the
                        // stored batch.
                        sendPopupMessage(popupMessages.get(popupMessages.size() - 1));
                        offLineMessages.removeAll(popupMessages);
                    }
                    // UI refreshes happen only when the whole batch was saved; a failed save
                    // leaves every screen untouched.
                    if (messageInfoService.saveMsgList(offLineMessages)) {
                        refreshOnMessageUiOffLine(chatMsgList);
                        // The lamp change is posted only when this batch put messages into the
                        // open chat, and it uses the last such message.
                        if (isChanged && chatMsgList.size() > 0) {
                            changeGangLampState(chatMsgList.get(chatMsgList.size() - 1));
                        }
                        refreshOnMsgUserUi();
                        refreshButtomMsg();
                        refreshTaskUi();
                    }
                    break;
                case 2://接受来自服务器端发送过来的消息
                    msgInfo = messageInfoService.getMessage(jsonString);
                    // For type 29 addressed to the logged-in user, the conversation partner is
                    // read from the "toUserID" field inside the message body, so the message is
                    // filed under that user rather than under the user's own ID.
                    if (msgInfo.getMsgType() == 29 && Integer.parseInt(msgInfo.getToUserId()) == MbmApplication.getInstance().getUser_2().getUserID()) {
                        JSONObject jobj = new JSONObject(msgInfo.getMsg());
                        String toUserID = jobj.optString("toUserID");
                        msgInfo.setToUserId(toUserID);
                    }
                    //保存在数据库中,不在聊天界面时记为未读
                    long id = messageInfoService.insertMsg(msgInfo, !isOnMessageUi(msgInfo));
                    if (id != -1) {
                        msgInfo.setId(id);
                        if (isOnMessageUi(msgInfo)) {
                            list.clear();
                            list.add(msgInfo);
                            refreshOnMessageUi(list);
                        } else {
                            saveUnknownSender(msgInfo, jsonString);
                            //如果不在在聊天界面则刷新底框
                            refreshOnMsgUserUi(Integer.valueOf(msgInfo.getToUserId()), 0, msgInfo);
                            refreshButtomMsg();
                            // The phone vibrates for 100 ms only for a stored one-to-one message
                            // that arrives outside its open chat.
                            Vibrator vib = (Vibrator) MbmApplication.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
                            vib.vibrate(100);
                        }
                    }
                    break;
                case 12:
                    handlerLimitShowMessage(messageInfoService.getOnlineMassMessage(jsonString));
                    break;
                case 120://接收从服务器上发送过来的群消息
                    msgInfo = messageInfoService.getMessage(jsonString);
                    // The lamp check and preference update run before the id check, so the cached
                    // anon value changes even when the insert returns -1.
                    id = messageInfoService.insertMsg(msgInfo, !isOnMessageUi(msgInfo));
                    isChanged = lampStateIsChanged(msgInfo);
                    if(isChanged){
                        SharedPreferencesUtil.getInstance().saveLong("gangChatAnon_" + msgInfo.getGroupID(), msgInfo.getAnon());
                    }
                    if (id != -1) {
                        msgInfo.setId(id);
                        saveUnknownSender(msgInfo, jsonString);
                        int keyID = msgInfo.getGroupID();
                        if (isOnMessageUi(msgInfo)) {
                            list.clear();
                            list.add(msgInfo);
                            refreshOnMessageUi(list);
                            if(isChanged){
                                changeGangLampState(msgInfo);
                            }
                        } else {
                            // Type 1 tells the conversation list this entry is keyed by a group
                            // ID.
                            refreshOnMsgUserUi(keyID, 1, msgInfo);
                            refreshButtomMsg();
                        }
                    }
                    break;
                case 122://服务器端切换了聊天匿名模式,做了广播处理
                    msgInfo = messageInfoService.getMessage(jsonString);
                    // Codes 15, 16 and 12 are mode notices and are not stored. 15 caches anon mode
                    // 1, 16 caches 0, and 12 caches nothing but still refreshes the lamp when the
                    // group is open.
                    if (msgInfo.getCode() == 15 || msgInfo.getCode() == 16 || msgInfo.getCode() == 12) {
                        if (msgInfo.getCode() == 15) {
                            SharedPreferencesUtil.getInstance().saveLong("gangChatAnon_" + msgInfo.getGroupID(), 1L);
                        } else if (msgInfo.getCode() == 16) {
                            SharedPreferencesUtil.getInstance().saveLong("gangChatAnon_" + msgInfo.getGroupID(), 0L);
                        }
                        if (isOnMessageUi(msgInfo)) {
                            changeGangLampState(msgInfo);
                        }
                        break;
                    }
                    // Any other code is stored like a group message, but unlike case 120 the
                    // bottom bar is not refreshed.
                    id = messageInfoService.insertMsg(msgInfo, !isOnMessageUi(msgInfo));
                    if (id != -1) {
                        msgInfo.setId(id);
                        if (isOnMessageUi(msgInfo)) {
                            list.clear();
                            list.add(msgInfo);
                            refreshOnMessageUi(list);
                        } else {
                            refreshOnMsgUserUi(msgInfo.getGroupID(), 1, msgInfo);
                        }
                    }
                    break;
                case 117://从服务端推送过来的推荐用户消息
                    list.clear();
                    // The service result replaces list, so the clear above only empties the
                    // earlier list object.
                    list = messageInfoService.getOnlineRecommendUserList(jsonString);
                    if (list == null || list.size() == 0)
                        return;
                    if (messageInfoService.saveMsgList(list)) {
                        // The whole batch is routed by the first message's toUserId. It is
                        // compared only with the open chat key; the chat type is not checked here.
                        int keyID = Integer.valueOf(list.get(0).getToUserId());
                        if (keyID == currentChatKeyID)
                            refreshOnMessageUi(list);
                        else {
                            refreshOnMsgUserUi(keyID, 0, list.get(0));
                            refreshButtomMsg();
                        }
                    }
                    break;
                case 110:
                    msgInfo = messageInfoService.getMessage(jsonString);
                    // Earlier type-"110" messages of this conversation are deleted first, so only
                    // the newest one stays stored.
                    messageInfoService.delMsgByToUserIDAndType(msgInfo.getToUserId(), "110");
                    if (isOnMessageUi(msgInfo)) {
                        messageInfoService.insertMsg(msgInfo, false);
                        list.clear();
                        list.add(msgInfo);
                        refreshOnMessageUi(list);
                    } else {
                        messageInfoService.insertMsg(msgInfo, true);
                        refreshOnMsgUserUi(Integer.valueOf(msgInfo.getToUserId()), 0, msgInfo);
                    }
                    break;
                case 132://直播间消息
                    MessageInfo messageInfo = messageInfoService.getMessage(jsonString);
                    if (messageInfo != null) {
                        // Type 42 clears a studio. The studio owner also loses the
                        // conversation-list entry, and every receiver drops all stored type-2
                        // messages of that studio.
                        if (messageInfo.getMsgType() == 42) {
                            if (messageInfo.getOwnerID() == MbmApplication.getInstance().getUser_2().getUserID()) {
                                MsgUserDao.getInstance().deleteMsgUser(messageInfo.getStudioID(), 2);
                            }
                            MessageInfoService.getInstance().delAllMsgByKeyID(messageInfo.getStudioID(), 2);
                        }
                        // The studio owner stores each message except type 42 through
                        // insertLiveMsg, with an unread flag. Other users store a message only
                        // while they view the studio, through MessageInfoDao directly.
                        if (MbmApplication.getInstance().getUser_2().getUserID() == messageInfo.getOwnerID()) {
                            if (messageInfo.getMsgType() != 42) {
                                id = messageInfoService.insertLiveMsg(messageInfo, !isOnMessageUi(messageInfo));
                                // For type 42 no insert runs, so the message keeps the id it was
                                // parsed with when it is posted below.
                                messageInfo.setId(id);
                            }
                            if (isOnMessageUi(messageInfo)) {
                                list.clear();
                                list.add(messageInfo);
                                refreshOnMessageUi(list);
                            } else {
                                //如果不在在聊天界面则刷新底框
                                refreshOnMsgUserUi(Integer.valueOf(messageInfo.getStudioID()), 2, messageInfo);
                                refreshButtomMsg();
                            }
                        } else {
                            if (isOnMessageUi(messageInfo)) {
                                id = MessageInfoDao.getInstance().insertMsg(messageInfo);
                                messageInfo.setId(id);
                                list.clear();
                                list.add(messageInfo);
                                refreshOnMessageUi(list);
                            }
                        }
                    }
                    break;
                case 133://直播间通知
                    messageInfo = messageInfoService.getMessage(jsonString);
                    // Only code 22 is handled; notices with any other code are parsed and ignored.
                    if (messageInfo.getCode() == 22) {//被删除
                        if (messageInfo.getOwnerID() == MbmApplication.getInstance().getUser_2().getUserID()) {
                            MsgUserDao.getInstance().deleteMsgUser(messageInfo.getStudioID(), 2);
                        }
                        MessageInfoService.getInstance().delAllMsgByKeyID(messageInfo.getStudioID(), 2);
                        if (MbmApplication.getInstance().getUser_2().getUserID() == messageInfo.getOwnerID()) {
                            if (messageInfo.getMsgType() != 42) {
                                id = messageInfoService.insertLiveMsg(messageInfo, !isOnMessageUi(messageInfo));
                                messageInfo.setId(id);
                            }
                            if (isOnMessageUi(messageInfo)) {
                                list.clear();
                                list.add(messageInfo);
                                refreshOnMessageUi(list);
                            } else {
                                //如果不在在聊天界面则刷新底框
                                refreshOnMsgUserUi(Integer.valueOf(messageInfo.getStudioID()), 2, messageInfo);
                                refreshButtomMsg();
                            }
                        } else {
                            if (isOnMessageUi(messageInfo)) {
                                id = MessageInfoDao.getInstance().insertMsg(messageInfo);
                                messageInfo.setId(id);
                                list.clear();
                                list.add(messageInfo);
                                refreshOnMessageUi(list);
                            }
                        }
                    }
                    break;
                case 105://已在其它地方登陆
                    LogUtil.log(LogUtil.LOG_ENUM.ERROR, "\u60a8\u5df2\u7ecf\u5728\u5176\u5b83\u5730\u65b9\u767b\u9646");
                    // 100 is the base handler code for a login elsewhere, per the note above
                    // refreshBaseHandler.
                    refreshBaseHandler(100);
                    break;
                case 107:
                    MessageInfo msg = messageInfoService.getMessage(jsonString);
                    // The last stored message must be read before the conversation is wiped. It is
                    // then stored again as read, with the new message after it as unread, so the
                    // conversation keeps just these two.
                    int keyID = Integer.valueOf(msg.getToUserId());
                    MessageInfo lastMsg = messageInfoService.getLastMsgByKeyID(keyID, 0);
                    messageInfoService.delMsgByToUserID(keyID + "");
                    messageInfoService.insertMsg(lastMsg, false);
                    messageInfoService.insertMsg(msg, true);
                    if (isOnMessageUi(msg)) {
                        list.clear();
                        list.add(lastMsg);
                        list.add(msg);
                        refreshOnMessageUi(list);
                    } else {
                        refreshOnMsgUserUi(keyID, 0, msg);
                    }
                    break;
                case 108:
                    msgInfo = messageInfoService.getMessage(jsonString);
                    keyID = Integer.valueOf(msgInfo.getToUserId());
                    if (msgInfo.getFlag() == 0) {
                        if (isOnMessageUi(msgInfo)) {
                            messageInfoService.insertMsg(msgInfo, false);
                            list.clear();
                            list.add(msgInfo);
                            refreshOnMessageUi(list);
                        } else {
                            messageInfoService.insertMsg(msgInfo, true);
                            refreshOnMsgUserUi(keyID, 0, msgInfo);
                            refreshButtomMsg();
                        }
                    } else {
                        sendPopupMessage(msgInfo);
                    }
                    break;
                case 123:
                    GangGiftDynamicInfo obj = messageInfoService.handGangGiftDynamicInfo(jsonString);
                    // A gift dynamic is shown live only when the open chat is this gang (type 1).
                    // Otherwise it goes to the front of the static SendGiftDynamicView.messages
                    // list.
                    if (obj != null && obj.gangID == currentChatKeyID && currentChatType == 1) {
                        refreshSendGiftDynamic(obj);
                    } else {
                        if (obj != null) {
                            // Caps the list at 100 entries, newest first. At size 105, indices 104
                            // down to 99 are removed, leaving 99, and adding one gives 100. At
                            // size 100, only index 99 is removed.
                            if (SendGiftDynamicView.messages.size() - 100 >= 0) {
                                List<GangGiftDynamicInfo> delLst = new ArrayList<>();
                                for (int i = SendGiftDynamicView.messages.size() - 1; i >= 99; i--) {
                                    delLst.add(SendGiftDynamicView.messages.get(i));
                                }
                                SendGiftDynamicView.messages.removeAll(delLst);
                            }
                            SendGiftDynamicView.messages.add(0, obj);
                        }


                    }
                    break;
                case 119:
                    msgInfo = messageInfoService.getMessage(jsonString);
                    // For type 26 with related data, the "currency" amount, 0 when absent, is
                    // added to the user's VIP balance. A missing VIP record starts from a new
                    // UserVipInfo.
                    if (msgInfo.getMsgType() == 26 && !StringUtil.isEmptyString(msgInfo.getRelDataJson())) {
                        JSONObject jsonObject1 = new JSONObject(msgInfo.getRelDataJson());
                        int currency = jsonObject1.optInt("currency");
                        User user = MbmApplication.getInstance().getUser_2();
                        UserVipInfo vipInfo = user.getVip();
                        if (vipInfo == null)
                            vipInfo = new UserVipInfo();
                        vipInfo.setCurrency(vipInfo.getCurrency() + currency);
                        user.setVip(vipInfo);
                        MbmApplication.getInstance().setUser(user, null);
                    }
                    id = messageInfoService.insertMsg(msgInfo, !isOnMessageUi(msgInfo));
                    if (id != -1) {
                        msgInfo.setId(id);
                        keyID = Integer.valueOf(msgInfo.getToUserId());
                        if (isOnMessageUi(msgInfo)) {
                            list.clear();
                            list.add(msgInfo);
                            refreshOnMessageUi(list);

                        } else {
                            refreshOnMsgUserUi(keyID, 0, msgInfo);
                            refreshButtomMsg();
                        }
                    }
                    // The gang event check and the task refresh for type 1 run even when the
                    // insert returned -1.
                    checkGangSysMsg(msgInfo);
                    if (msgInfo.getMsgType() == 1) {
                        refreshTaskUi();
                    }
                    break;
                case 109://更新用户账户信息
                    // Flags the account for an update, stores the notice as unread and asks the
                    // application to reload the user's account.
                    Constant.needToUpdateAccount = true;
                    MessageInfo m = messageInfoService.getMessage(jsonString);
                    messageInfoService.insertMsg(m, true);
                    MbmApplication.getInstance().updateSelfAccount();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the message's conversation key from its msgUserType: group ID for 1, studio ID for 2,
     * and otherwise toUserId parsed as an int. For example, toUserId "42" with type 0 matches only
     * when the open chat has key 42 and type 0; key 42 with type 1 does not match. A non-numeric
     * toUserId throws NumberFormatException, and the exception reaches the caller.
     */
    private boolean isOnMessageUi(MessageInfo info) {
        int keyID;
        if (info.getMsgUserType() == 1)
            keyID = info.getGroupID();
        else if (info.getMsgUserType() == 2)
            keyID = info.getStudioID();
        else
            keyID = Integer.valueOf(info.getToUserId());
        return keyID == currentChatKeyID && currentChatType == info.getMsgUserType();
    }

    /**
     * 检测帮派的系统事件
     *
     * @param messageInfo
     */
    private void checkGangSysMsg(MessageInfo messageInfo) {
        try {
            // Gang events read "gangID" from relDataJson. optInt yields 0 when it is missing, so
            // no event fires, and parse errors are caught and printed below.
            if (messageInfo.getMsgType() == 24) {//加入帮派成功
                JSONObject jsonObj = new JSONObject(messageInfo.getRelDataJson());
                int gangID = jsonObj.optInt("gangID");
                if (gangID > 0) {
                    MbmApplication.getInstance().joinGangEvent(gangID);
                }
            } else if (messageInfo.getMsgType() == 23 || messageInfo.getMsgType() == 25) {//被帮派解散或者是被请出帮派
                JSONObject jsonObj = new JSONObject(messageInfo.getRelDataJson());
                int gangID = jsonObj.optInt("gangID");
                if (gangID > 0) {
                    MbmApplication.getInstance().outOfGangEvent(gangID);
                    // The leave notice is posted with what 17 and a "noticeMsg" string only while
                    // a chat handler is registered; the gang event above fires either way.
                    if (handler != null) {
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        String noticeMsg;
                        switch (messageInfo.getMsgType()) {
                            case 23:
                                noticeMsg = "帮派已解散";
                                break;
                            case 25:
                                noticeMsg = "您已经被请出帮派";
                                break;
                            default:
                                noticeMsg = "退出帮派";
                                break;
                        }
                        bundle.putString("noticeMsg", noticeMsg);
                        msg.setData(bundle);
                        msg.what = 17;
                        handler.sendMessage(msg);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新发送消息的结果
     *
     * @param resultMsg
     */
    public void refreshSendResultMsg(ChatMsg resultMsg) {
        // Posts the ChatMsg's inner MessageInfo to the chat screen through refreshMsgState, with
        // what 11.
        refreshMsgState(resultMsg.getMsg());
    }

    /**
     * 在聊天界面发送在线消息
     */
    public void sendOnlineMsg(ChatMsg sendMsg) {
        // A null message is ignored. Send errors are logged, not passed to the caller.
        if (sendMsg != null) {
            try {
                MessageMinaServer.getInstance().sendMessage(sendMsg);
            } catch (Exception e) {
                LogUtil.log(LogUtil.LOG_ENUM.ERROR, e.getMessage());
            }
        }
    }

    /**
     * 刷新聊天界面
     *
     * @param messages
     */
    public void refreshOnMessageUi(List<MessageInfo> messages) {
        // A list goes out with what 7 under "message", and null sends what 3 with no data. The
        // list is cast to ArrayList for the bundle, so any other List class throws
        // ClassCastException.
        if (handler != null) {
            Message msg = new Message();
            if (messages != null) {
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("message", (ArrayList<? extends Parcelable>) messages);
                msg.setData(bundle);
                msg.what = 7;
            } else
                msg.what = 3;
            handler.sendMessage(msg);
        }
    }

    /**
     * 刷新离线信件,不提示
     *
     * @param chatMsgs
     */
    public void refreshOnMessageUiOffLine(ArrayList<MessageInfo> chatMsgs) {
        // A null or empty list still posts a message, with the default what 0 and no data.
        if (handler != null) {
            Message msg = new Message();
            if (chatMsgs != null && chatMsgs.size() > 0) {
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("message", chatMsgs);
                msg.setData(bundle);
                msg.what = 12;
            }
            handler.sendMessage(msg);
        }
    }

    /**
     * 改变群聊灯显示状态
     *
     * @param chatMsg
     */
    private void changeGangLampState(MessageInfo chatMsg) {
        // what 21 with the message under "chatMsg"; the chat screen uses it to redraw the gang
        // lamp.
        if (handler != null && chatMsg != null) {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putParcelable("chatMsg", chatMsg);
            msg.setData(bundle);
            msg.what = 21;
            handler.sendMessage(msg);
        }
    }

    /**
     * 处理聊天消息发现错误
     *
     * @param chatMsg
     */
    private void proressErrorMsg(MessageInfo chatMsg) {
        // what 22 with the failed message under "chatMsg".
        if (handler != null && chatMsg != null) {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putParcelable("chatMsg", chatMsg);
            msg.setData(bundle);
            msg.what = 22;
            handler.sendMessage(msg);
        }
    }

    /**
     * 灯状态改变了吗
     *
     * @param chatMsg
     */
    private boolean lampStateIsChanged(MessageInfo chatMsg) {
        long cacheAnon = SharedPreferencesUtil.getInstance().getLong("gangChatAnon_" + chatMsg.getGroupID());
        // && binds tighter than ||, so this is true only when the cached and new values differ and
        // one of them is 0. Cache 0 with anon 1 is true, cache 1 with anon 0 is true, and cache 1
        // with anon 2 is false.
        return cacheAnon == 0 && cacheAnon != chatMsg.getAnon() || chatMsg.getAnon() == 0 && cacheAnon != chatMsg.getAnon();
    }

    /**
     * 刷新底框中的聊天消息列表
     */
    public void refreshButtomMsg() {
        // Posts what 0 to the MainUi handler, if one exists, to redraw the bottom bar's message
        // count.
        try {
            if (MainUi.getHandler() != null) {
                Message msg = new Message();
                msg.what = 0;
                MainUi.getHandler().sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 弹出提示信息
     *
     * @param messageInfo
     */

    public void sendPopupMessage(MessageInfo messageInfo) {
        try {
            if (MainUi.getHandler() != null) {
                // Unlike the other posts, the message travels in msg.obj, not in a bundle, with
                // what 2.
                Message msg = new Message();
                msg.what = 2;//设置消息为更新提示框消息
                msg.obj = messageInfo;
                MainUi.getHandler().sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //base handler 刷新,100 被登陆刷新

    public void refreshBaseHandler(int what) {
        // Sends only the bare what code to the static BaseActivity handler, if it is set.
        if (BaseActivity.baseHandler != null) {
            Message msg = new Message();
            msg.what = what;
            BaseActivity.baseHandler.sendMessage(msg);
        }
    }

    /**
     * 刷新聊天消息列表
     *
     * @param
     */
    public void refreshOnMsgUserUi(int keyID, int msgUserType, MessageInfo message) {
        // what 1 with "keyID", "msgUserType" (0 user, 1 group, 2 studio) and the message, so the
        // list can update that one entry.
        if (MsgUserFragment.getHandler() != null) {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putInt("keyID", keyID);
            bundle.putInt("msgUserType", msgUserType);
            bundle.putParcelable("message", message);
            msg.setData(bundle);
            msg.what = 1;
            MsgUserFragment.getHandler().sendMessage(msg);
        }
    }

    /**
     * 离线信息只更新
     */
    public void refreshOnMsgUserUi() {
        // what 3 with no data, used after an offline batch in place of one update per message.
        if (MsgUserFragment.getHandler() != null) {
            Message msg = new Message();
            msg.what = 3;
            MsgUserFragment.getHandler().sendMessage(msg);
        }
    }

    /**
     * 更新任务列表
     */
    public void refreshTaskUi() {
        // what 2 with no data, on the same MsgUserFragment handler as the list updates.
        if (MsgUserFragment.getHandler() != null) {
            Message msg = new Message();
            msg.what = 2;
            MsgUserFragment.getHandler().sendMessage(msg);
        }
    }

    /**
     * 处理限时展示的消息
     *
     * @param message
     */
    public void handlerLimitShowMessage(MessageInfo message) {
        // what 1 with the message under "message", sent to the LimitShowMainFragment handler.
        if (LimitShowMainFragment.getHandler() != null) {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putParcelable("message", message);
            msg.setData(bundle);
            msg.what = 1;
            LimitShowMainFragment.getHandler().sendMessage(msg);
        }
    }

    public void refreshMsgState(MessageInfo messageInfo) {
        // The Message is created even when no handler is set, and then it is simply not sent; what
        // 11 carries the message under "message".
        Message msg = new Message();
        if (handler != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("message", messageInfo);
            msg.setData(bundle);
            msg.what = 11;
            handler.sendMessage(msg);
        }
    }

    public void refreshSendGiftDynamic(GangGiftDynamicInfo info) {
        Message msg = new Message();
        if (handler != null) {
            Bundle bundle = new Bundle();
            // The dynamic is put in the bundle as a Serializable under "dynamicInfo", with what
            // 18.
            bundle.putSerializable("dynamicInfo", info);
            msg.setData(bundle);
            msg.what = 18;
            handler.sendMessage(msg);
        }
    }

    /**
     * isOnMessageUi reads the key and type even while the handler is null, so those two values
     * alone decide whether new messages are stored as read.
     */
    public void setMessageHandler(Handler messageHandler, int currentChatKeyID, int currentChatType) {
        this.handler = messageHandler;
        this.currentChatKeyID = currentChatKeyID;
        this.currentChatType = currentChatType;
    }

    /**
     * 本地没有该用户时,直接把服务器返回的数据中的用户信息保存到本地: the sender (toUserId) of a
     * received message, from the fields of its packet.
     */
    private void saveUnknownSender(MessageInfo msgInfo, String packet) {
        // The local user table is checked by the message's toUserId; only when no row exists is a
        // User built from the packet and saved.
        if (UserDao.getInstance().getUserByUserID(Integer.valueOf(msgInfo.getToUserId())) == null) {
            UserService.getInstance().saveUser(getUserFromJsonMessage(packet));
        }
    }

    private User getUserFromJsonMessage(String message) {
        User u = new User();
        try {
            JSONObject jsonObj = new JSONObject(message);
            // Missing fields fall back to fixed defaults: age 24, height 177, empty img and uname,
            // sex 0, time 0 and userID -1.
            int age = jsonObj.optInt("age", 24);
            int height = jsonObj.optInt("height", 177);
            String img = jsonObj.optString("img", "");
            jsonObj.optBoolean("isBurn", false);
            // optJSONArray returns null when "mark" is absent, and mark then stays null.
            // The caller always gets a User, never null.
            JSONArray arrays = jsonObj.optJSONArray("mark");
            String[] mark = null;
            if (arrays != null) {
                mark = new String[arrays.length()];
                // Each array entry is copied as a string, in order, into mark.
                for (int i = 0; i < mark.length; i++) {
                    mark[i] = arrays.getString(i);
                }
            }
            int sex = jsonObj.optInt("sex", 0);
            long timeNow = jsonObj.optLong("time", 0L);
            String uname = jsonObj.optString("uname", "");
            int userID = jsonObj.optInt("userID", -1);
            // All fields are parsed before any setter runs, so a parse failure returns a User with
            // none of these fields set.
            u.setAge(age);
            u.setHeight(height);
            u.setImg(img);
            u.setMark(mark);
            u.setSex(sex);
            u.setTimeNow(timeNow);
            u.setUname(uname);
            u.setUserID(userID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return u;
    }
}
