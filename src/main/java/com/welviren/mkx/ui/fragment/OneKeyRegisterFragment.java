/*
 * Collects a user name and sex for one-key registration and passes a finished registration URL on
 * to the image-upload screen, rather than sending the request itself. initView reads the sid and
 * userName extras from the hosting activity's intent and prefills the name. Taps on the two sex
 * labels go through onClick to updateSelectSexView, which keeps selectSex in step with the
 * highlighted label. The title bar's right button checks the name, builds the query in
 * readyComitData and starts RegUploadImgUi. handleNetWorkData handles a registration reply under
 * request flag 0 and sends the user to recommendations or the main screen.
 */
package com.welviren.mkx.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.welviren.mkx.R;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.User;
import com.welviren.mkx.ui.activity.MainUi;
import com.welviren.mkx.ui.activity.RecommendUsersUi;
import com.welviren.mkx.ui.activity.RegUploadImgUi;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.LocationUtil;
import com.welviren.mkx.util.LogUtil;
import com.welviren.mkx.util.LoginRegResponseUtil;
import com.welviren.mkx.util.StringUtil;
import com.welviren.mkx.util.Utils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * 注册页面
 */

public class OneKeyRegisterFragment extends BaseFragment implements View.OnClickListener {

    private TextView maleCheckBox;
    private TextView femaleCheckBox;
    private EditText nameEditText;
    /**
     * Sex code sent to the server: 1 means male and 2 means female. It starts at 1, so the form
     * submits male unless the female label is tapped.
     */
    private int selectSex = 1;
    /**
     * Overwritten in initView from the intent, so it becomes null when the extra is missing. When
     * non-empty it is forwarded to RegUploadImgUi and, after a successful reply, formatted into
     * the ADD_WEI_BO_URL request.
     */
    private String sid = "";
    private String userName = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.one_key_register_layout, container, false);
        initView(rootView);
        StatService.onEvent(getActivity(), "Other", "一键注册");
        return rootView;
    }

    public void initView(View view) {
        // Both extras replace the empty-string defaults and are null when the launching intent
        // lacks them.
        sid = getActivity().getIntent().getStringExtra("sid");
        userName = getActivity().getIntent().getStringExtra("userName");
        initTitleBar(R.string.register, true, 0);
        // The back button shows only its selector drawable, with no text, and the right button
        // becomes the "next" action that triggers onRightButtonClick.
        baseback.setText("");
        baseback.setBackgroundResource(R.drawable.btn_left_selector);
        baseBtn.setVisibility(View.VISIBLE);
        baseBtn.setText(R.string.register_next);
        baseBtn.setTextColor(getResources().getColor(R.color.light_white));
        maleCheckBox = (TextView)view.findViewById(R.id.maleCheckBox);
        femaleCheckBox = (TextView)view.findViewById(R.id.femaleCheckBox);
        nameEditText = (EditText)view.findViewById(R.id.nameEditText);
        if (!StringUtil.isEmptyString(userName)) {
            nameEditText.setText(userName);
            // Places the cursor after the prefilled name so the user can keep typing.
            nameEditText.setSelection(userName.length());
        }
        maleCheckBox.setOnClickListener(this);
        femaleCheckBox.setOnClickListener(this);
    }

    /**
     * Only indexes 1 and 2 are acted on; any other value leaves both labels and selectSex
     * unchanged. The chosen label gets its checked icon and light text, and the other gets the
     * unchecked icon and the normal sex text color.
     */
    private void updateSelectSexView(int sexIndex) {
        Drawable defaultDrawable = getActivity().getResources().getDrawable(R.drawable.register_sex_uncheck_bg);
        Drawable maleDrawable = getActivity().getResources().getDrawable(R.drawable.register_sex_male_checked_bg);
        Drawable femaleDrawable = getActivity().getResources().getDrawable(R.drawable.register_sex_female_checked_bg);
        if (sexIndex == 1) {
            maleCheckBox.setCompoundDrawablesWithIntrinsicBounds(maleDrawable, null, null, null);
            femaleCheckBox.setCompoundDrawablesWithIntrinsicBounds(defaultDrawable, null, null, null);
            maleCheckBox.setTextColor(getResources().getColor(R.color.light_white));
            femaleCheckBox.setTextColor(getResources().getColor(R.color.registerSexTextColor));
            selectSex = 1;
        } else if (sexIndex == 2) {
            maleCheckBox.setCompoundDrawablesWithIntrinsicBounds(defaultDrawable, null, null, null);
            femaleCheckBox.setCompoundDrawablesWithIntrinsicBounds(femaleDrawable, null, null, null);
            maleCheckBox.setTextColor(getResources().getColor(R.color.registerSexTextColor));
            femaleCheckBox.setTextColor(getResources().getColor(R.color.white));
            selectSex = 2;
        }
    }

    /**
     * Builds the query appended to the register URI, starting with '?'. Name, device model and OS
     * release are URL-encoded as UTF-8 because they can contain spaces or non-ASCII text. The
     * remaining values are appended as returned. For example, name "Li Na" with sex 2 gives
     * "?uname=Li+Na&sex=2&imei=...".
     */
    private String readyComitData() {
        String name = nameEditText.getText().toString().trim();
        String model = android.os.Build.MODEL;
        String os = android.os.Build.VERSION.RELEASE;
        try {
            name = URLEncoder.encode(name, "utf-8");
            model = URLEncoder.encode(model, "utf-8");
            os = URLEncoder.encode(os, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String unameParam = "?uname="
                + name;
        String sexParam = "&sex="
                + selectSex;
        String imeiParam = "&imei=" + Utils.getImei(getActivity());
        String versionParam = "&version=" + Utils.getVersionStr();
        String latParam = "&lat=" + LocationUtil.getLastKnowLat();
        String lonParam = "&lon=" + LocationUtil.getLastKnowLon();
        String modelParam = "&phoneModel=" + model;
        String osParam = "&os=" + os;
        String netTypeParam = "&netType=" + Utils.getMobileType();
        return unameParam + sexParam + imeiParam + versionParam + latParam + lonParam + modelParam
                + osParam + netTypeParam;
    }

    @Override
    public void onLeftButtonClick() {
        getActivity().finish();
        super.onLeftButtonClick();
    }

    @Override
    public void onRightButtonClick() {
        super.onRightButtonClick();
        // A non-null result means the name was rejected, and nothing is submitted.
        if (StringUtil.isValidateUname(nameEditText) != null) {
            return;
        } else if (selectSex == -1) {
            Toast.makeText(getActivity(), "请选择性别", Toast.LENGTH_SHORT).show();
            return;
        }
        StatService.onEvent(getActivity(), "Other", "一键注册->完成");
        //注册信息
        String urlString = new StringBuilder(String.valueOf(Url.getUri(Url.REGISTER_URI)))
                .append(readyComitData()).toString();
        LogUtil.log(LogUtil.LOG_ENUM.INFO, "提交注册url：" + urlString);
        Intent intent = new Intent(getActivity(),RegUploadImgUi.class);
        intent.putExtra("regUrl", urlString);
        intent.putExtra("sid", sid);
        intent.putExtra("sex", selectSex);
        intent.putExtra("uname", nameEditText.getText().toString().trim());
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
        case R.id.maleCheckBox:
            updateSelectSexView(1);
            break;
        case R.id.femaleCheckBox:
            updateSelectSexView(2);
            break;

        default:
            break;
        }
    }
    
    @Override
    public void handleNetWorkData(String result, int requestFlag) {
        super.handleNetWorkData(result, requestFlag);
        dismissWaitingDialog();
        
        int resultCode = JsonUtil.getCode(result);

        // Only flag 0 is handled. Replies under flag 1, such as the sid-linking request queued
        // below, get nothing beyond the base-class handling.
        if (requestFlag == 0) {
            if (resultCode == 0) {
                MbmApplication.getInstance().setHasLogIn(true);
                if (!StringUtil.isEmptyString(sid)) {
                    String urlweibo = Url.getUri(Url.ADD_WEI_BO_URL);
                    urlweibo = String.format(urlweibo, sid);
                    // Queued under flag 1, so its reply falls outside the flag-0 branch above.
                    addAsyncTack(1, urlweibo, RestfulHelper.RequestMethod.GET);
                }
                //返回注册成功数据
                boolean isSucess = LoginRegResponseUtil.getInstance().handResponseInfo(result,true,false);
                if (isSucess) {
                    List<User> recomUsers = LoginRegResponseUtil.getInstance().getRecomUser(result);
                    // A null or empty recommendation list leads to MainUi. Otherwise the list goes
                    // to RecommendUsersUi under "recomLst"; the cast throws if the list
                    // implementation is not Serializable.
                    if (recomUsers == null || recomUsers.size() == 0) {
                        Intent intent = new Intent(getActivity(),MainUi.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(),RecommendUsersUi.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("recomLst", (Serializable)recomUsers);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    dismissWaitingDialog();
                    // The reply can arrive after the fragment has been detached, in which case
                    // getActivity() returns null.
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                } else {
                    Toast.makeText(getActivity(), "注册失败，请重试", Toast.LENGTH_SHORT).show();
                }
            } else if (3 == resultCode) {
                Toast.makeText(getActivity(), "客户端输入错误，请重试", Toast.LENGTH_SHORT).show();
            } else if (10 == resultCode) {
                Toast.makeText(getActivity(), "邮箱已被使用，请重试", Toast.LENGTH_SHORT).show();
            } else if (57 == resultCode) {
                Toast.makeText(getActivity(), "对不起，您的设备已被封", Toast.LENGTH_SHORT).show();
            } else {//其他异常
                Toast.makeText(getActivity(), "注册失败，请重试", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
