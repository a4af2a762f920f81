/*
 * Shows the settings page for one gang. The fragment arguments supply the gang and its master's
 * ID, which decide whether the current user may edit the gang and whether the bottom button
 * dismisses it, leaves it or is hidden. The message switch stores a per-user preference and
 * subscribes or unsubscribes the gang's push tag. Leaving or dismissing is confirmed in a dialog
 * and sent as a request; on success the stored user is cleared of the gang before MainUi is
 * started. Edits made in GangInfoEditUi are kept in gangInfo and returned by back() as the
 * activity result.
 */
package com.welviren.mkx.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.welviren.mkx.R;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.GangInfo;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.User;
import com.welviren.mkx.ui.activity.GangInfoEditUi;
import com.welviren.mkx.ui.activity.MainUi;
import com.welviren.mkx.ui.activity.WebViewUi;
import com.welviren.mkx.ui.view.SwitchButton;
import com.welviren.mkx.util.JsonUtil;

/**
 * 帮派更多
 */
public class GangMoreFragment extends BaseFragment
{
    private SwitchButton msgNoticeSlipButton;
    private SharedPreferences settings;
    private TextView editBtn;
    private TextView helpBtn;
    private TextView exitBtn;
    /**
     * Request flag for the leave or dismiss call, matched in handleNetWorkData.
     */
    private static final int REQUEST_FLAG_GET_EXIT = 0;
    private static final int GOTO_GANG_INFO_EDIT_UI = 1;
    private int masterID;
    private boolean isInGang;
    private boolean isMaster;
    private GangInfo gangInfo;
    private boolean isExit = false;
    private boolean isDismiss = false;
    /**
     * Set from GangInfoEditUi's result; when true, back() returns the updated gangInfo to the
     * caller.
     */
    private boolean isChangeInfo = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        // The preferences file is named after the current user's ID, so the message-notice setting
        // is kept per user; mode 0 is private.
        settings = getActivity().getSharedPreferences(
                getUser().getUserID() + "", 0);
        // Both arguments must be present, since gangInfo is dereferenced right away. isMaster
        // holds when the current user is the gang's master, and isInGang when the user's gang ID
        // equals this gang's.
        masterID = getArguments().getInt("masterID", 0);
        gangInfo = (GangInfo) getArguments().getSerializable("gangInfo");
        isMaster = masterID == MbmApplication.getInstance().getUser_2()
                .getUserID();
        isInGang = gangInfo.gangID == MbmApplication.getInstance().getUser_2()
                .getGangID();
        View rootView = inflater.inflate(R.layout.gang_more_ui_fragment,
                container, false);
        initTop();
        initView(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    private void initTop()
    {
        initTitleBar(0, true, 0);
        titleView.setText("更多");
        titleView.setVisibility(View.VISIBLE);
    }

    private void initView(View view)
    {
        // 帮派资料修改
        editBtn = (TextView) view.findViewById(R.id.editBtn);
        editBtn.setOnClickListener(this);
        // Only the master sees the edit entry.
        if (!isMaster)
        {
            editBtn.setVisibility(View.GONE);
        }
        // 帮助
        helpBtn = (TextView) view.findViewById(R.id.helpBtn);
        helpBtn.setOnClickListener(this);

        // 消息提醒
        msgNoticeSlipButton = (SwitchButton) view
                .findViewById(R.id.msgNoticeSlipButton);
        // The notice setting defaults to on when nothing is stored. The listener is attached after
        // setChecked, so setting this initial value does not fire it.
        boolean isOpenMsgNotice = settings.getBoolean("gang.msg.notice", true);
        msgNoticeSlipButton.setChecked(isOpenMsgNotice);
        msgNoticeSlipButton.setOnCheckedChangeListener(slipButtonOnChangedListener);
        // 退出
        exitBtn = (TextView) view.findViewById(R.id.exitBtn);
        exitBtn.setOnClickListener(this);
        // The master sees dismiss, a member sees leave, and a user outside the gang sees neither.
        if (isMaster)
        {
            exitBtn.setText(getString(R.string.gang_detai_more_dismiss));
        } else if (isInGang)
        {
            exitBtn.setText(getString(R.string.gang_detai_more_exit));
        } else
        {
            exitBtn.setVisibility(View.GONE);
        }

    }

    // 发送退出请求
    private void getExitGang(int gangID)
    {
        // The waiting dialog shown here is dismissed in handleNetWorkData on both success and
        // failure.
        showWaitingDialog("正在发送请求，请稍后...", false);
        String url = Url.getUri(Url.EXIT_GANG);
        // The gang ID fills the placeholder in the endpoint template.
        url = String.format(url, gangID);
        this.addAsyncTack(REQUEST_FLAG_GET_EXIT, url, RestfulHelper.RequestMethod.GET);
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.editBtn:
                Intent intent = new Intent(getActivity(), GangInfoEditUi.class);
                // The current gangInfo is passed so the editor starts from the latest values,
                // including earlier edits in this session.
                intent.putExtra("gangInfo", gangInfo);
                startActivityForResult(intent, GOTO_GANG_INFO_EDIT_UI);
                break;
            case R.id.helpBtn:
                WebViewUi.startThisActivity(getActivity(), "帮助说明",
                        "http://www.app.example/help/ghelp.html");
                break;
            case R.id.exitBtn:
                String tips;
                // The confirmation text matches the user's role. Only the first button sends the
                // request; the other just closes the dialog.
                if (isMaster)
                {
                    tips = getString(R.string.gang_detai_more_dismiss_tips);
                } else
                {
                    tips = getString(R.string.gang_detai_more_exit_tips);
                }
                showInfoDialog(tips, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        getExitGang(gangInfo.gangID);
                    }
                }, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                }, false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLeftButtonClick()
    {
        back();
    }

    @Override
    public void onRightButtonClick()
    {
    }

    public void handleOnKeyDown(int keyCode, KeyEvent event)
    {
        // The back key goes through back() so a pending info change is returned as the result.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            back();
        }
    }

    // 保存并返回
    private void back()
    {
        // 数据发生变化
        if (isChangeInfo)
        {
            Intent intent = new Intent();
            intent.putExtra("gangInfo", gangInfo);
            intent.putExtra("isChangeInfo", isChangeInfo);
            getActivity().setResult(Activity.RESULT_OK, intent);
        }
        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case GOTO_GANG_INFO_EDIT_UI:
                if (resultCode == Activity.RESULT_OK && data != null)
                {
                    // Each successful edit result overwrites isChangeInfo, and gangInfo is
                    // replaced only when that result reports a change.
                    isChangeInfo = data.getBooleanExtra("isChangeInfo", false);
                    if (isChangeInfo)
                    {// 帮派资料发生变化
                        gangInfo = (GangInfo) data
                                .getSerializableExtra("gangInfo");
                    }
                }
                break;

        }
    }

    // 消息提醒Button状态事件
    private CompoundButton.OnCheckedChangeListener slipButtonOnChangedListener = new CompoundButton.OnCheckedChangeListener()
    {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            // commit writes the preference synchronously before the push tag is updated. Checked
            // adds the gang's push tag and unchecked removes it.
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("gang.msg.notice", isChecked);
            editor.commit();
            if (isChecked)
            {
                MbmApplication.getInstance().addGangPushTag(gangInfo.gangID);
            } else
            {
                MbmApplication.getInstance()
                        .removeGangPushTag(gangInfo.gangID);
            }
        }
    };

    @Override
    public void handleNetWorkData(String result, int requestFlag)
    {
        super.handleNetWorkData(result, requestFlag);
        // Responses that arrive after the fragment is detached are ignored, including dismissing
        // the dialog.
        if (this.getActivity() != null)
        {
            int resultCode = JsonUtil.getCode(result);
            if (resultCode == 0)
            {
                switch (requestFlag)
                {
                    case REQUEST_FLAG_GET_EXIT:
                        dismissWaitingDialog();
                        // On success the gang's chat is left and the stored user's gangID is set
                        // to 0, the value GangListFragment checks before allowing a new gang to be
                        // created.
                        MbmApplication.getInstance().outOfGangEvent(
                                gangInfo.gangID);// 退出群聊
                        User user = MbmApplication.getInstance().getUser_2();
                        user.setGangID(0);
                        MbmApplication.getInstance().setUser(user, null);
                        if (isMaster)
                        {
                            isDismiss = true;
                            Toast.makeText(getActivity(), "解散成功",
                                    Toast.LENGTH_SHORT).show();
                        } else
                        {
                            isExit = true;
                            Toast.makeText(getActivity(), "退出成功",
                                    Toast.LENGTH_SHORT).show();
                        }
                        // After the role-specific flag and toast, MainUi is started and this
                        // activity finishes without setting a result.
                        Intent intent = new Intent(getActivity(), MainUi.class);
                        startActivity(intent);
                        getActivity().finish();
                        break;
                }
            } else
            {
                // A non-zero code ends the wait and reports failure by role; the user's stored
                // gang is left unchanged.
                switch (requestFlag)
                {
                    case REQUEST_FLAG_GET_EXIT:
                        dismissWaitingDialog();
                        if (isMaster)
                        {
                            Toast.makeText(getActivity(), "解散失败",
                                    Toast.LENGTH_SHORT).show();
                        } else
                        {
                            Toast.makeText(getActivity(), "退出失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        }
    }

}
