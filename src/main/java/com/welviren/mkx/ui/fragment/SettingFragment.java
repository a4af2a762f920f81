/*
 * Settings screen that turns row taps into launches of other activities, a cache-clearing job and
 * a logout flow, and reports outcomes to the host activity through setResult extras. onAttach
 * requires the host to implement SelectedListener, because the safety row calls into it. Clearing
 * the disc cache runs on a plain thread and posts to handler, which closes the waiting dialog and
 * shows a done message. Email-binding results come back through onActivityResult and re-run
 * setChangePwdView, which swaps the email row and the safety row according to the user's config.
 */
package com.welviren.mkx.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.welviren.mkx.R;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.ui.activity.AboutUi;
import com.welviren.mkx.ui.activity.BindPhoneUi;
import com.welviren.mkx.ui.activity.BuyServiceUi;
import com.welviren.mkx.ui.activity.ModifyInfoUi;
import com.welviren.mkx.ui.activity.MySelfShowUi;
import com.welviren.mkx.ui.activity.SafeUi;
import com.welviren.mkx.ui.activity.TicketUi;
import com.welviren.mkx.ui.activity.TroubleUi;
import com.welviren.mkx.ui.activity.WebViewUi;
import com.welviren.mkx.ui.activity.moneyUi;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.StringUtil;

public class SettingFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Request flag tested in handleNetWorkData. It shares the value 0 with REQUEST_CODE_SETTING
     * and with the value okListrner compares quitType against.
     */
    private static final int LOGOUT_USER = 0;
    /**
     * Request code for the SafeUi logout screen, matched in onActivityResult.
     */
    private static final int REQUEST_CODE_SETTING = 0;
    private View clearLayout, aboutLayout, bind_phone, troubleLayout,
            mydataLayout, moneyLayout, buyLayout, bindEmail, bindLine, safeLine;
    private TextView quitTv;
    private SelectedListener listen;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.setting_fragment_ui, container,
                false);
        initView(view);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast runs at attach time, so a host without SelectedListener fails at once with a
        // ClassCastException carrying a readable message, not on the first tap.
        try {
            listen = (SelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + "must implement OnArticleSelectedListener");
        }
    }

    /**
     * Callbacks the host activity provides; of these, only SafeSelected is called in this
     * fragment's click handling.
     */
    public interface SelectedListener {
        void BuyServiceSelected();

        void SafeSelected();
    }

    public void initView(View view) {
        initTitleBar(R.string.setting_desc, true, 0);
        baseback.setText("");
        baseback.setBackgroundResource(R.drawable.btn_left_selector);
        bind_phone = view.findViewById(R.id.bind_phone);
        bind_phone.setOnClickListener(this);
        mydataLayout = view.findViewById(R.id.mydataLayout);
        mydataLayout.setOnClickListener(this);
        buyLayout = view.findViewById(R.id.buyLayout);
        buyLayout.setOnClickListener(this);
        view.findViewById(R.id.buyMb).setOnClickListener(this);
        moneyLayout = view.findViewById(R.id.moneyLayout);
        moneyLayout.setOnClickListener(this);
        troubleLayout = view.findViewById(R.id.troubleLayout);
        troubleLayout.setOnClickListener(this);
        clearLayout = view.findViewById(R.id.clearLayout);
        clearLayout.setOnClickListener(this);
        aboutLayout = view.findViewById(R.id.aboutLayout);
        aboutLayout.setOnClickListener(this);
        quitTv = (TextView) view.findViewById(R.id.quitTv);
        quitTv.setOnClickListener(this);
        bindEmail = view.findViewById(R.id.bindEmail);
        bindEmail.setOnClickListener(this);
        SharedPreferences preferences = MbmApplication.getInstance()
                .getSettings();
        long nowTime = System.currentTimeMillis();
        long fristTime = preferences.getLong("fristOpenTime", nowTime);
        // 43200000 ms is 12 hours. The two divider lines stay hidden until 12 hours after the
        // stored first-open time. With no stored time the default is now, the difference is 0, and
        // they stay hidden.
        if ((nowTime - fristTime) < 43200000) {
            view.findViewById(R.id.commendationLayoutTopLine).setVisibility(
                    View.GONE);
            view.findViewById(R.id.commendationLayoutButtomLine).setVisibility(
                    View.GONE);
        }
        bindLine = view.findViewById(R.id.bindLine);
        safeLine = view.findViewById(R.id.safeLine);
        safeLine.setOnClickListener(this);
        // This must come after the lookups above, because it sets the visibility of safeLine,
        // bindEmail and bindLine.
        setChangePwdView();
    }


    /**
     * A null config counts as isChangePwd 0. With 0 the email binding row and its divider show and
     * the safety row is hidden; any other value does the reverse. bindLine.findViewById with its
     * own ID returns bindLine itself, since a view matches its own ID first.
     */
    private void setChangePwdView() {
        int isChangePwd = 0;
        if (getUser().getConfig() != null) {
            isChangePwd = getUser().getConfig().getIsChangePwd();
        }
        if (isChangePwd == 0) {
            safeLine.setVisibility(View.GONE);
            bindEmail.setVisibility(View.VISIBLE);
            bindLine.findViewById(R.id.bindLine).setVisibility(View.VISIBLE);
        } else {
            safeLine.setVisibility(View.VISIBLE);
            bindEmail.setVisibility(View.GONE);
            bindLine.findViewById(R.id.bindLine).setVisibility(View.GONE);
        }
    }

    /**
     * Reports modifyInfo false to the caller and finishes the activity before handing on to the
     * base implementation.
     */
    public void onLeftButtonClick() {
        Intent result = new Intent();
        result.putExtra("modifyInfo", false);
        getActivity().setResult(Activity.RESULT_OK, result);
        getActivity().finish();
        super.onLeftButtonClick();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The video and self-show entries open the same MySelfShowUi and differ only in the
            // type extra (12 or 2) and the title.
            case R.id.videoLayout:
                Intent videoIntent = new Intent(getActivity(), MySelfShowUi.class);
                videoIntent.putExtra("type", 12);
                videoIntent.putExtra("title", getResources().getString(R.string.video_title));
                startActivity(videoIntent);
                break;
            case R.id.selfShowLayout:
                Intent selfInIntent = new Intent(getActivity(), MySelfShowUi.class);
                selfInIntent.putExtra("type", 2);
                selfInIntent.putExtra("title", getResources().getString(R.string.image_title));
                startActivity(selfInIntent);
                break;
            case R.id.helpLayout:
                WebViewUi.startThisActivity(getActivity(), "", Url.getShareUri("/app/config/server/22", Url.LIMIT_SHOW_PORT));
                break;
            case R.id.mydataLayout:
                Intent accountIntent = new Intent(getActivity(),
                        ModifyInfoUi.class);
                startActivity(accountIntent);
                break;
            case R.id.moneyLayout:
                startActivity(new Intent(getActivity(), moneyUi.class));
                break;
            case R.id.buyMb:
                Intent chargeIntent = new Intent(getActivity(),
                        TicketUi.class);
                startActivity(chargeIntent);
                break;

            case R.id.buyLayout:
                StatService.onEvent(getActivity(), "AccountTab",
                        "系统设置->购买服务");
                startActivity(new Intent(getActivity(), BuyServiceUi.class));
                break;
            case R.id.bindEmail:
                // Started for a result so that onActivityResult can refresh the rows under
                // BANDING_EMAIL.
                startActivityForResult(new Intent(getActivity(), SafeUi.class), BANDING_EMAIL);
                break;
            case R.id.troubleLayout:
                startActivity(new Intent(getActivity(), TroubleUi.class));
                break;
            case R.id.bind_phone:
                Intent intent = new Intent(getActivity(),
                        BindPhoneUi.class);
                startActivity(intent);
                break;
            case R.id.clearLayout:
                // After confirmation, the disc cache is cleared on a new thread so the UI thread
                // is not blocked. The thread only posts message 0 to handler, which does the UI
                // work.
                showInfoDialog(getString(R.string.setting_sureclear), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        dialog.cancel();
                        showWaitingDialog("正在清除缓存...", false);
                        new Thread() {
                            @Override
                            public void run() {
                                imageLoader.clearDiscCache();
                                handler.sendEmptyMessage(0);
                            }
                        }.start();
                    }
                }, true, false);
                break;
            case R.id.safeLine:
                // Delegates to the host activity instead of starting an activity here.
                listen.SafeSelected();
                break;
            case R.id.aboutLayout:
                Intent aboutIntent = new Intent(getActivity(),
                        AboutUi.class);
                startActivity(aboutIntent);
                break;
            case R.id.quitTv:
                quitTip();
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the thread that created the fragment and closes the cache-clearing wait dialog. Any
     * exception from showing the done dialog is ignored, such as getString failing once the
     * fragment is detached.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            dismissWaitingDialog();
            try {
                showInfoDialog(getString(R.string.setting_clearok));
            } catch (Exception e) {

            }
        }

        ;

    };

    /**
     * Picks the okListrner branch: LOGOUT_USER (0) sends the user to SafeUi, and any other value
     * finishes at once with isLogout true.
     */
    private int quitType = 0;

    private void quitTip() {
        // Set to 1 before the dialog, so confirming takes the else branch in okListrner and
        // finishes with isLogout true without opening SafeUi.
        quitType = 1;
        showInfoDialog(getString(R.string.exit_logout_user), okListrner, true,
                true);
    }

    private DialogInterface.OnClickListener okListrner = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (quitType == LOGOUT_USER) {// 注销
                dialog.dismiss();
                dialog.cancel();
                Intent intent = new Intent(getActivity(), SafeUi.class);
                intent.putExtra("logoutType", 1);
                // The SafeUi result comes back under REQUEST_CODE_SETTING and is checked in
                // onActivityResult.
                startActivityForResult(intent, REQUEST_CODE_SETTING);
            } else {
                Intent intent = new Intent();
                intent.putExtra("isLogout", true);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK replies are handled; any other result leaves the screen as it is.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SETTING:
                    // The host is told of a logout only when SafeUi returned isLogout true; null
                    // data or a missing extra does nothing.
                    if (data != null && data.hasExtra("isLogout") && data.getBooleanExtra("isLogout", false)) {
                        Intent intent = new Intent();
                        intent.putExtra("isLogout", true);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }
                    break;
                case BANDING_EMAIL:
                    // Re-reads the user's config to swap the email and safety rows after the
                    // binding screen returns.
                    setChangePwdView();
                    break;
            }
        }
    }

    /**
     * Declared after its use; as a compile-time constant it still works as a case label above.
     */
    private static final int BANDING_EMAIL = 7;

    @Override
    public void handleNetWorkData(String result, int requestFlag) {
        super.handleNetWorkData(result, requestFlag);
        // An empty reply or a detached fragment goes to the error branch, as does any non-zero
        // code. Both error paths close the waiting dialog and show the quit-error message. A zero
        // code with a flag other than LOGOUT_USER does nothing.
        if (!StringUtil.isEmptyString(result) && getActivity() != null) {
            int resultCode = JsonUtil.getCode(result);
            if (resultCode == 0) {
                if (requestFlag == LOGOUT_USER) {
                    dismissWaitingDialog();
                    Intent result_intent = new Intent();
                    result_intent.putExtra("isLogout", true);
                    getActivity().setResult(Activity.RESULT_OK, result_intent);
                    getActivity().finish();
                }
            } else {
                dismissWaitingDialog();
                showInfoDialog(getString(R.string.setting_quit_error));
            }
        } else {
            dismissWaitingDialog();
            showInfoDialog(getString(R.string.setting_quit_error));
        }
    }

}
