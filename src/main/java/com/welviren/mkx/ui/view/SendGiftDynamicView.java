/*
 * Shows gift messages one at a time in a single shared banner view. New messages reach the static
 * handler as what 18, with a GangGiftDynamicInfo stored under "dynamicInfo", and are queued in the
 * shared synchronized list. A worker thread takes the head of the list every 5 seconds and posts
 * it back to the handler, which builds the text and loads the gift icon. Once the list is empty
 * after a pause, the banner slides out, and the end of that animation restarts display if more
 * messages came in. getDynamicView must run before startThread or any handler message, because it
 * creates mainView and the handler.
 */
package com.welviren.mkx.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.welviren.mkx.R;
import com.welviren.mkx.model.GangGiftDynamicInfo;
import com.welviren.mkx.model.GangGitfsenderInfo;
import com.welviren.mkx.model.GiftInfo;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.ui.activity.GangGiftLstUi;
import com.welviren.mkx.ui.fragment.BaseFragment;
import com.welviren.mkx.util.LoginRegResponseUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 公会动态界面
 */
public class SendGiftDynamicView implements ViewSwitcher.ViewFactory, View.OnClickListener {
    private View mainView;
    private TextSwitcher dynamicMessageText;  // 显示消息的Text控件
    private ImageView giftIcon;  // 图标控件

    /**
     * Created by the first getDynamicView call through Handler's no-argument constructor, so it
     * runs on the looper of that calling thread.
     */
    public static Handler dynamicMessageHandler;

    private static final int HIDDEN_MAINVIEW = 0;
    private static final int SHOW_MAINVIEW = 1;
    private static final int UPDATE_MESSAGE_TEXT = 2;  // 更新要显示的内容

    public static boolean isGetHistory = false;

    //缓存消息的最大显示条数
    private static final int maxCount = 30;

    /**
     * A finished Thread cannot be started again, so startThread replaces this field with a new
     * thread each time the previous one has ended.
     */
    private ShowDynamicMessageThread thread;
    /**
     * The worker checks this before each message, so after stopThread clears it the loop ends once
     * its current pause is over.
     */
    private boolean isRun = false;
    private GangGiftDynamicInfo currentShowMessage;  // 当前要显示的消息

    private Animation showAnim;  // 显示动画
    private Animation hidAnim;  // 隐藏动画

    public static SendGiftDynamicView view;
    private Context ctx;
    /**
     * The handler adds to this list and the worker removes from index 0. Any step that checks the
     * size and then changes the list is done inside synchronized (messages).
     */
    public  static List<GangGiftDynamicInfo> messages = Collections.synchronizedList(new ArrayList<GangGiftDynamicInfo>());

    /**
     * This holds the gang of the message shown most recently, and onClick passes it as the
     * "gangID" extra.
     */
    private int gangID;

    /**
     * The single shared instance is created lazily and kept in the static view field.
     */
    public static SendGiftDynamicView getInstance(){
        if(view == null){
            view = new SendGiftDynamicView();
        }
        return view;
    }

    /**
     * The banner is inflated once and the same view is returned on every later call. Before it is
     * returned again, it is detached by calling removeAllViews on its old parent (cast to
     * RelativeLayout), which also removes that parent's other children.
     */
    public View getDynamicView(Context context){
        if(mainView != null){
            if(mainView.getParent()!=null)   //判断之前是否创建过对象
                ((RelativeLayout)mainView.getParent()).removeAllViews();
           return mainView;
        }else{
            // Only the first caller's application context is kept. onClick uses it to open the list screen.
            ctx = context.getApplicationContext();
            mainView = LayoutInflater.from(MbmApplication.getInstance()).inflate(R.layout.send_gift_dynamic_view, null);
            // Setting alpha to 200 out of 255 makes the banner background partly transparent.
            mainView.getBackground().setAlpha(200);
            dynamicMessageText = (TextSwitcher) mainView.findViewById(R.id.dynamicMessageText);
            // The factory supplies the TextViews that the switcher alternates between; see
            // makeView.
            dynamicMessageText.setFactory(this);
            dynamicMessageText.setInAnimation(AnimationUtils.loadAnimation(MbmApplication.getInstance(), R.anim.slide_in_up));
            dynamicMessageText.setOutAnimation(AnimationUtils.loadAnimation(MbmApplication.getInstance(), R.anim.slide_out_down));
            giftIcon= (ImageView)mainView.findViewById(R.id.giftIcon);
            mainView.setOnClickListener(this);
            // The handler is static, so every instance shares this one.
            if (dynamicMessageHandler == null) {
                dynamicMessageHandler = new DynamicMessageHandler();
            }
            showAnim = AnimationUtils.loadAnimation(MbmApplication.getInstance(), R.anim.top_slide_anim);
            hidAnim = AnimationUtils.loadAnimation(MbmApplication.getInstance(), R.anim.top_slide_anim_out);
            return mainView;
        }
    }

    /**
     * Clearing the queue does not stop the worker at once. After its current pause it finds the
     * list empty, posts the hide, and exits.
     */
    public void clear(){
        messages.clear();
    }

    // 显示弹幕
    public void startThread() {
        // Nothing happens while the banner is already visible, so a second call during display
        // starts no second thread.
        if (mainView.getVisibility() == View.GONE) {
            mainView.setVisibility(View.VISIBLE);
            mainView.startAnimation(showAnim);  // 开启显示动画
            isRun = true;
            // A new thread is made only when there is none or the old one has finished. The second
            // check keeps a thread that is still running from being started twice.
            if (thread == null || !thread.isAlive()) {
                thread = new ShowDynamicMessageThread();
            }
            if (!thread.isAlive()) {
                thread.start();
            }
        }
    }

    /**
     * The banner is hidden at once with no animation, and queued messages are kept.
     */
    public void stopThread() {
        if (mainView != null) mainView.setVisibility(View.GONE);
        isRun = false;
    }

    private class ShowDynamicMessageThread extends Thread {
        @Override
        public void run() {
            //有缓存消息且处于运行状态时，每隔5秒取出一条显示
            while (messages.size() > 0 && isRun) {
                GangGiftDynamicInfo showMessage;
                synchronized (messages) {
                    // The list is checked again under the lock because it may have been cleared
                    // between the loop test and here.
                    if (messages.isEmpty()) break;
                    showMessage = messages.remove(0);
                }
                // Updating the text happens on the handler's thread; this thread only hands over
                // the message object.
                Message message = dynamicMessageHandler.obtainMessage(UPDATE_MESSAGE_TEXT, showMessage);
                dynamicMessageHandler.sendMessage(message);
                try {
                    // Each message stays up for 5 s. The empty check comes after the pause, so the
                    // last message is shown in full before the hide.
                    Thread.sleep(5000);
                    if (messages.size() <= 0) {
                        //发送隐藏主界面的指令
                        dynamicMessageHandler.sendEmptyMessage(1);
                    }
                } catch (InterruptedException e) {
                    // An interrupt skips the rest of the pause and the hide check, and the loop
                    // then tests its condition again.
                    e.printStackTrace();
                }
            }
        }
    }

    private class DynamicMessageHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            hanleGetMsg(msg);
        }
    }


    /**
     * This runs on the handler's thread and is also called from DynamicMessageHandler.
     */
    public void hanleGetMsg(Message msg){
        switch (msg.what){
            case 0:  // 显示主界面
                mainView.setVisibility(View.VISIBLE);
                mainView.startAnimation(showAnim);
                break;
            case 1:  // 隐藏主界面
                // A new listener is attached on each hide. Its onAnimationEnd is what sets GONE
                // and clears the text. Because startThread acts only on a GONE view, any message
                // that came in during the slide-out restarts display from there.
                mainView.startAnimation(hidAnim);
                hidAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mainView.setVisibility(View.GONE);
                        dynamicMessageText.setText("");
                        if (messages.size() > 0) {
                            startThread();
                        }
                    }
                });
                break;
            case UPDATE_MESSAGE_TEXT:
                GangGiftDynamicInfo showMessage = (GangGiftDynamicInfo) msg.obj;
                GangGitfsenderInfo senderInfo = showMessage.getSenderInfo();
                // This is stored even when the sender info is null, so a click opens the gang of
                // the latest message.
                gangID = showMessage.gangID;
                if (senderInfo != null) {
                    GiftInfo giftInfo = LoginRegResponseUtil
                            .getInstance().getGiftInfo(senderInfo.giftID);
                    BaseFragment.loadImage(LoginRegResponseUtil
                            .getInstance().getGiftImgUrl(giftInfo),
                            giftIcon,BaseFragment.getDisplayImageOptions());
                    String msgString = "";
                    // Types other than 1, 2 and 3 leave the text empty, while the icon is still
                    // updated.
                    if(senderInfo.type == 1){
                        msgString = "[" + senderInfo.fromUserName + "] 赠送了 [" + senderInfo.toUserName+"] " + giftInfo.getName();
                    } else if (senderInfo.type == 2){
                        msgString = "[" + senderInfo.toUserName + "] 收到"+ giftInfo.getName();
                    } else if (senderInfo.type == 3){
                        msgString = "[" + senderInfo.fromUserName + "] 送出"+ giftInfo.getName();
                    }
                    dynamicMessageText.setText(msgString);
                }
                break;
            case 18:  // 获取单条礼物消息，缓存消息已达最大值时移除最后一条，再将新消息追加到末尾
                GangGiftDynamicInfo messageInfo = (GangGiftDynamicInfo)msg.getData().getSerializable("dynamicInfo");
                synchronized (messages) {
                    // If the worker is still in its pause, it will find this message when it
                    // wakes. startThread does nothing while the banner is visible.
                    if(messages.size() == 0){
                        messages.add(messageInfo);
                        startThread();
                    }
                    else{
                        int allSize = messages.size();
                        // With fewer than 30 messages queued, the new one goes to the front and is
                        // shown next: [A, B] plus C gives [C, A, B]. At 30, the last entry is
                        // dropped and the new one is appended, so the queue stays at 30 and the
                        // new message is shown last.
                        int size = maxCount - allSize;
                        if(size>0){
                            messages.add(0,messageInfo);
                        }else{
                            messages.remove(allSize-1);
                            messages.add(messageInfo);
                        }
                    }
                }
                break;
        }
    }

    /**
     * The TextSwitcher calls this for each of its child views. Each child is single-line white
     * text at 16 sp, centered, with a 50 px left margin and an ellipsis at the end when too long.
     */
    @Override
    public View makeView() {
        TextView t = new TextView(MbmApplication.getInstance());
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.leftMargin = 50;
        t.setLayoutParams(layoutParams);
        t.setTextColor(Color.WHITE);
        t.setTextSize(16);
        t.setGravity(Gravity.CENTER);
        t.setSingleLine();
        t.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        return t;
    }

    @Override
    public void onClick(View v) {
        // ctx is an application context, not an Activity, so FLAG_ACTIVITY_NEW_TASK is needed to
        // start the screen.
        if(ctx!=null){
            Intent intent = new Intent(ctx, GangGiftLstUi.class);
            intent.putExtra("gangID",gangID);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        }
    }
}
