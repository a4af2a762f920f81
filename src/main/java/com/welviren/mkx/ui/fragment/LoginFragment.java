/*
 * Runs the login screen. onCreateView builds the form and fills the account field with the stored
 * login email, but only when that value passes both the email and phone checks. The login button
 * and any editor action on the password field both call login. login runs validate, saves the
 * entered values on the application object, shows a waiting dialog and starts LoginTask. The task
 * callback makes the button clickable again, clears isLogining and opens MainUi on success.
 * isLogining and the button's clickable flag together stop a second login from starting while one
 * is still running.
 */
package com.welviren.mkx.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welviren.mkx.R;
import com.welviren.mkx.http.LoginTask;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.ui.activity.ForgetPwdUi;
import com.welviren.mkx.ui.activity.MainUi;
import com.welviren.mkx.ui.activity.RegisterLoginUi;
import com.welviren.mkx.util.LogUtil;
import com.welviren.mkx.util.StringUtil;

/**
 * ClassName: LoginFragment
 * Function:  用户登录界面
 */
public class LoginFragment extends BaseFragment
{
    private TextView forgetPwdButton;

    private Button loginButton;

    private EditText username = null;

    private EditText password = null;
    //是否正在登录中
    boolean isLogining = false;

    /**
     * <默认构造函数>
     */
    public LoginFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.login_ui, container, false);
        initTitleBar(R.string.login, true, 0);

        username = (EditText)view.findViewById(R.id.userNameEditText);
        password = (EditText)view.findViewById(R.id.passwordEditText);

        forgetPwdButton = (TextView)view.findViewById(R.id.forgetPwdButton);
        loginButton = (Button)view.findViewById(R.id.loginButton);
        //设置忘记密码按钮的下滑线
        forgetPwdButton.setText(Html.fromHtml("<u>" + forgetPwdButton.getText() + "</u>"));
        // The fragment itself handles both clicks, and onClick picks the action by view id.
        forgetPwdButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        // The password field always starts empty, even though login stores the password on the
        // application object.
        password.setText("");
        //如果邮箱不为空，则显示上次登录成功的邮箱
        if (!StringUtil.isEmptyString(MbmApplication.getInstance().getLoginEmail()))
        {
            //验证是否是邮箱格式
            //不符合用户名的条件 清空
            if (StringUtil.isValidateEmail(MbmApplication.getInstance().getLoginEmail()) == null &&
                    StringUtil.filterPhone(MbmApplication.getInstance().getLoginEmail()))
            {
                // isValidateEmail returns null when it finds no error, the same convention
                // validate uses. The stored email is shown only when that holds and filterPhone
                // also returns true, and focus then moves to the password field because the
                // account is already filled.
                username.setText(MbmApplication.getInstance().getLoginEmail());
                password.requestFocus();
            }
            else
            {
                // A stored value that fails either check is not shown.
                username.setText("");
            }
        }
        password.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Any editor action on the password field submits the form, whatever its actionId.
                // Returning true consumes the event.
                login(username.getText().toString().trim(), password.getText().toString().trim());
                return true  ;
            }
        });
        username.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Index 2 of getCompoundDrawables is the right-hand drawable. Once typing starts
                // with one set, all compound drawables are removed and the text and hint colours
                // are reset to 0xFF555555.
                if (username.getCompoundDrawables()[2] != null)
                {
                    username.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    username.setTextColor(0xFF555555);
                    username.setHintTextColor(0xFF555555);
                }
            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }


            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
        password.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Same reset as the account field, applied to the password field.
                if (password.getCompoundDrawables()[2] != null)
                {
                    password.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    password.setTextColor(0xFF555555);
                    password.setHintTextColor(0xFF555555);
                }
            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }


            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
        String errorString = getActivity().getIntent().getStringExtra("error");
        StringUtil.isEmptyString(errorString);
        return view;
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.forgetPwdButton:
                // Starts ForgetPwdUi without asking for a result.
                getActivity().startActivity(new Intent(getActivity(), ForgetPwdUi.class));
                break;
            case R.id.loginButton:
                // Passes the same trimmed field values as the password editor action.
                login(username.getText().toString().trim(), password.getText().toString().trim());
                break;
            default:
                break;
        }

    }

    /**
     * 登陆数据验证
     *
     * @return 用户名和密码均有效时返回 true
     */
    private boolean validate()
    {
        // The account is checked first, and the password is checked only if the account passes.
        // Either non-null error string makes the result false. A failure is only logged, so the
        // user sees nothing. validate reads the EditText fields directly, not the arguments given
        // to login.
        String errorString;
        // 验证用户名
        errorString = StringUtil.isValidateAccount(username);
        if (errorString != null)
        {
            LogUtil.log("用户输入的登录账号不正确");
        }
        else
        {
            errorString = StringUtil.isValidatePwd(password);
            //验证密码
            if (errorString == null)
            {
                LogUtil.log("用户输入的登录信息正确");
                return true;
            }
        }
        return false;
    }

    /**
     * 左按钮
     */
    @Override
    public void onLeftButtonClick()
    {

        //判断当前栈内界面的数量，如果只有一个，则跳转到登录首页面
        if (MbmApplication.getInstance().getActivityListSize() <= 1)
        {
            // When this is the only activity in the list, the register/login entry screen is
            // started before this one finishes, so the task does not simply close.
            getActivity().startActivity(new Intent(getActivity(), RegisterLoginUi.class));
            getActivity().finish();
        }
        else
        {
            super.onLeftButtonClick();
        }
    }

    /**
     * 登录
     * Description: 已注册用户登录<br>
     *
     * @param userName 用户输入的邮箱
     * @param pwd      用户输入的密码
     */
    public void login(final String userName, String pwd)
    {
        //已经在登录就不要再登录了
        if (isLogining == false)
        {
            // If a login is already running, the call does nothing. Otherwise the button is
            // disabled and the flag is set before the task starts.
            if (validate())
            {
                loginButton.setClickable(false); // Disable clicks prevents double submissions
                isLogining = true;
                // The values come from the trimmed field text and are saved before the task runs,
                // whatever its result.
                MbmApplication.getInstance().setLoginEmail(userName);
                MbmApplication.getInstance().setLoginPwd(pwd);
                showWaitingDialog(R.string.login_wait, true);
                LoginTask.getInstance().runTask(new LoginTask.LoginCallBack()
                {
                    @Override
                    public void execLoginCb(boolean result, int resultCode)
                    {
                        // Button and flag are reset before the getActivity check, so they recover
                        // even if the fragment has been detached. The dialog and navigation are
                        // handled only while attached. Only result is checked here, and a failure
                        // opens nothing.
                        loginButton.setClickable(true);
                        isLogining = false;
                        if (getActivity() != null)
                        {
                            dismissWaitingDialog();
                            if (result)
                            {
                                LogUtil.log(LogUtil.LOG_ENUM.INFO, "手动登录成功");
                                SharedPreferences.Editor editor = MbmApplication.getInstance().getSettings().edit();
                                // isCheckVersion is written as false and committed synchronously
                                // before MainUi starts.
                                editor.putBoolean("isCheckVersion", false);
                                editor.commit();
                                Intent intent = new Intent(getActivity(), MainUi.class);
                                startActivity(intent);
                            }
                        }
                    }
                });
            }
            else
            {
                // After a failed validate the button and flag are set back to their idle values.
                loginButton.setClickable(true);
                isLogining = false;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK coming back closes the hosting activity and passes RESULT_OK up to its
        // caller. Other result codes leave it open.
        if (resultCode == Activity.RESULT_OK)
        {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }
}
