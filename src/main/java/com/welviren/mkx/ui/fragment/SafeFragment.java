/*
 * Binds an email and password to the current account and can then log the user out. submit checks
 * both fields locally and sends them URL-encoded in a GET request with flag 0. A logout request
 * uses flag LOGOUT_USER (10), and the answers to both requests arrive in handleNetWorkData. After
 * a successful bind, both values are saved to the application object and the "account"
 * preferences, and the user's config is marked as password-changed. The tag of the result dialog
 * then picks the next step: tag 0 starts the logout request, tag 1 finishes the activity with
 * RESULT_OK, and tag 2 only shows the message.
 */
package com.welviren.mkx.ui.fragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.welviren.mkx.R;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.User;
import com.welviren.mkx.model.UserConfig;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.PwdTextWatcher;
import com.welviren.mkx.util.StringUtil;

@SuppressLint("NewApi")
public class SafeFragment extends BaseFragment implements View.OnClickListener {

    private EditText emailEditText, pwdEditText;
    private SharedPreferences preferences;
    /**
     * Created only on the logout path in showCurrentDialog and dismissed when any network answer
     * arrives, so it stays null until a successful bind leads to logout.
     */
    private ProgressDialog progressDialog;
    /**
     * Taken from the intent extra "logoutType" with default 0. Only the value 1 makes a successful
     * bind go on to log out; any other value finishes the activity instead.
     */
    private int type;

    /**
     * Request flag for the logout call; it must differ from 0, which handleNetWorkData treats as
     * the bind request.
     */
    private static int LOGOUT_USER = 10;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.safe_fragment_ui, container,
                false);
        // Application-wide settings. handleNetWorkData declares its own local preferences for the
        // "account" file, which shadows this field there.
        preferences = MbmApplication.getInstance().getSettings();
        initView(view);
        return view;
    }

    public void initView(View view) {
        // The right title button shows the commit text, and onRightButtonClick sends its click to
        // submit.
        initTitleBar(R.string.setting_safe, true, 0);
        baseback.setText("");
        baseback.setBackgroundResource(R.drawable.btn_left_selector);

        baseBtn.setVisibility(View.VISIBLE);
        baseBtn.setText(getString(R.string.commit));

        type = getActivity().getIntent().getIntExtra("logoutType", 0);
        showSoftKeyBoard();

        emailEditText = (EditText) view.findViewById(R.id.emailEditText);
        emailEditText.requestFocus();
        pwdEditText = (EditText) view.findViewById(R.id.pwdEditText);
        // The visible-password variation shows the typed characters instead of masking them.
        pwdEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        pwdEditText.addTextChangedListener(new PwdTextWatcher(getActivity(), pwdEditText)
                .getTextWather());
    }

    /**
     * Validation runs in this order: empty email, email format, empty password, then
     * checkPwdValid, and only the first failing check shows a dialog. The request goes out only
     * when StringUtil.isValidateEmail returns null. Otherwise this method shows nothing.
     */
    private void submit() {
        String email = emailEditText.getText().toString().trim();
        String pwd = pwdEditText.getText().toString().trim();
        if (StringUtil.isEmptyString(email)) {
            showInfoDialog("请输入邮箱");
        } else if (StringUtil.isValidateEmail(emailEditText) == null) {
            if (StringUtil.isEmptyString(pwd)) {
                showInfoDialog(getActivity().getString(
                        R.string.setting_pwd_empty));
            } else {
                String noticeStr = checkPwdValid(pwd);
                if (!StringUtil.isEmptyString(noticeStr)) {
                    showInfoDialog(noticeStr);
                } else {
                    showProgress(getActivity(), "",
                            getString(R.string.system_desc8), false);
                    // The URL template is filled with the email and then the password, in that
                    // order.
                    String url = Url.getUri(Url.BANDING_EMAIL_URI);
                    try {
                        url = String.format(url, URLEncoder.encode(email, "UTF-8"),
                                URLEncoder.encode(pwd, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        // If UTF-8 is reported as unsupported, the raw, unencoded values go into
                        // the URL.
                        url = String.format(url, email, pwd);
                    }
                    // Flag 0 sends the answer to the bind branch of handleNetWorkData.
                    addAsyncTack(0, url, RestfulHelper.RequestMethod.GET);
                }
            }
        }
    }

    // 校验密码格式
    private String checkPwdValid(String pwdString) {
        String toastStr = "";
        if (StringUtil.isEmptyString(pwdString)) {
            toastStr = "请输入密码";
        } else if (pwdString.length() < 6 || pwdString.length() > 30) {
            toastStr = "密码长度必须介于6~30位";
        } else if (pwdString.contains(" ")) {
            toastStr = "密码不允许有空格";
        }
        return toastStr;
    }

    @Override
    public void onLeftButtonClick() {
        // The activity is finished before the base handler runs.
        getActivity().finish();
        super.onLeftButtonClick();
    }

    @Override
    public void onRightButtonClick() {
        super.onRightButtonClick();
        submit();
    }

    @Override
    public void handleNetWorkData(String result, int requestFlag) {
        super.handleNetWorkData(result, requestFlag);
        // closeProgress ends the progress that submit showed, and the next check dismisses the
        // logout dialog if that one is open.
        closeProgress();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // An empty result, or a fragment no longer attached to an activity, skips parsing; the
        // else branch handles only the empty result while attached.
        if (!StringUtil.isEmptyString(result) && getActivity() != null) {
            // Code 0 means success. Any other code goes to the failure dialogs below.
            int resultCode = JsonUtil.getCode(result);
            if (resultCode == 0) {
                if (requestFlag == 0) {
                    // The values are read again from the fields, trimmed as in submit, so they
                    // match what was sent as long as the fields were not edited while the request
                    // was running.
                    MbmApplication.getInstance().setLoginEmail(
                            emailEditText.getText().toString().trim());
                    MbmApplication.getInstance().setLoginPwd(
                            pwdEditText.getText().toString().trim());

                    // Writes the pair into the private "account" file. commit writes synchronously
                    // on this thread.
                    SharedPreferences preferences = getActivity()
                            .getSharedPreferences("account",
                                    Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("email", emailEditText.getText()
                            .toString().trim());
                    editor.putString("pwd", pwdEditText.getText()
                            .toString().trim());
                    editor.commit();

                    User user = getUser();
                    UserConfig userConfig = user.getConfig();
                    // A user without a config gets a new one, so the password-changed flag can
                    // always be set.
                    if (userConfig == null) {
                        userConfig = new UserConfig();
                    }
                    userConfig.setIsChangePwd(1);
                    user.setConfig(userConfig);

                    MbmApplication.getInstance().setUser(user, null);

                    // With logoutType 1, the dialog uses tag 0, so pressing OK starts logout. In
                    // every other case tag 1 closes the screen with RESULT_OK.
                    if (type == 1) {
                        showCurrentDialog(
                                getString(R.string.banding_email_succeed), 0);
                    } else {
                        showCurrentDialog(
                                getString(R.string.banding_email_succeed), 1);
                    }
                } else if (requestFlag == LOGOUT_USER) {
                    // After a successful logout, the caller receives RESULT_OK with isLogout set
                    // to true.
                    Intent intent = new Intent();
                    intent.putExtra("isLogout", true);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            } else {
                if (requestFlag == 0) {
                    // For the bind request, result code 10 gets its own message; every other
                    // failure code shows the generic bind-failed text.
                    if (resultCode == 10) {
                        showCurrentDialog("邮箱已存在", 2);
                    } else {
                        showCurrentDialog(
                                getString(R.string.banding_email_faild), 2);
                    }
                } else if (requestFlag == LOGOUT_USER) {
                    showCurrentDialog(getString(R.string.setting_quit_error), 2);
                }
            }
        } else if (getActivity() != null) {
            if (requestFlag == 0) {
                showCurrentDialog(getString(R.string.banding_email_faild), 2);
            } else if (requestFlag == LOGOUT_USER) {
                showCurrentDialog(getString(R.string.setting_quit_error), 2);
            }
        }
    }

    /**
     * tag 0 starts the logout request, tag 1 finishes the activity with RESULT_OK, and any other
     * tag (2 here) only closes the dialog. Nothing is shown once the fragment is detached.
     */
    private void showCurrentDialog(String message, final int tag) {
        if (getActivity() != null) {
            showInfoDialog(message, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    dialog.cancel();
                    if (tag == 0) { // 退出登录
                        // The dialog is cancelable, so the back key can hide it while the logout
                        // request keeps running.
                        progressDialog = ProgressDialog
                                .show(getActivity(),
                                        "",
                                        getString(R.string.setting_quit_loading));
                        progressDialog.setCancelable(true);
                        String url = Url.getUri(Url.LOGOUT_USER);
                        addAsyncTack(LOGOUT_USER, url, RestfulHelper.RequestMethod.GET);
                    } else if (tag == 1) {
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }
                }
            }, false, true);
        }
    }
}
