/*
 * Runs the last step of sign-up: the user must pick and crop an avatar, then the screen posts the
 * registration form, uploads the avatar file and saves its name to the profile before leaving. The
 * registration details arrive as extras on the host activity's intent and are read when the view
 * is built. Control passes from onRightButtonClick to NewRegTask, whose reply enters
 * handleNetWorkData as REQUEST_REG. On success, processRegSuccess starts uploadPhoto, whose
 * callback queues uploadImgData, and that reply comes back as REQUEST_UPLOAD_IMG and ends in
 * gotoMainUI. The isRequest flag and the recomUsers list are the state these steps share.
 */
package com.welviren.mkx.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.welviren.mkx.R;
import com.welviren.mkx.http.AsyncTask;
import com.welviren.mkx.http.FileUploadTask;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.User;
import com.welviren.mkx.ui.activity.MainUi;
import com.welviren.mkx.ui.activity.RecommendUsersUi;
import com.welviren.mkx.ui.view.RoundedImageView;
import com.welviren.mkx.util.ImgUploadUtil;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.LocationUtil;
import com.welviren.mkx.util.LogUtil;
import com.welviren.mkx.util.LoginRegResponseUtil;
import com.welviren.mkx.util.StringUtil;
import com.welviren.mkx.util.Utils;

import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * @类描述: 注册终极流程
 */
public class RegUploadImgFragment extends BaseFragment {
    /**
     * Flags that tag each request so handleNetWorkData can tell which reply it is handling;
     * NewRegTask passes REQUEST_REG, and the other two are passed through addAsyncTack.
     */
    private final int REQUEST_REG = 0, REQUEST_UPLOAD_IMG = 1, REQUEST_ADD_WEIBO = 2;
    /**
     * Set before the registration post and cleared on the failure paths, so repeated taps on the
     * right button start at most one registration at a time.
     */
    private boolean isRequest;
    private RoundedImageView img;
    private int sex, registType;// 1 = male, 2 = female
    /**
     * imgPath is set only once a cropped image has been read back, and onRightButtonClick refuses
     * to register while it is empty; uploadFileName holds the uploaded name after its first slash.
     */
    private String uname, imgPath, uploadFileName, regUrl, sid;
    /**
     * Filled from a successful registration reply; gotoMainUI opens the recommendation screen only
     * when this holds at least one user.
     */
    private List<User> recomUsers;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.reg_upload_img_ui, null);
        // Intent extras are read on every view creation; sex falls back to 1 and type to 0 when
        // absent, while the string extras may be null.
        regUrl = getActivity().getIntent().getStringExtra("regUrl");
        sid = getActivity().getIntent().getStringExtra("sid");
        sex = getActivity().getIntent().getIntExtra("sex", 1);
        uname = getActivity().getIntent().getStringExtra("uname");
        registType = getActivity().getIntent().getIntExtra("type", 0);
        initView(view);
        return view;
    }

    private void initView(View view) {
        initTitleBar(R.string.register, true, Color.TRANSPARENT);
        if (null != baseBtn) {
            baseBtn.setVisibility(View.VISIBLE);
            baseBtn.setText(R.string.msg_del_close);
            baseBtn.setTextColor(getResources().getColor(R.color.light_white));
        }
        img = (RoundedImageView) view.findViewById(R.id.img);
        // Any sex value other than 2 shows the male default picture until a cropped image replaces
        // it.
        img.setImageResource(sex == 2 ? R.drawable.female_default_icon : R.drawable.male_default_icon);
        img.setOnClickListener(this);
    }

    public void onRightButtonClick() {
        // An avatar is required: without a loaded crop, no request is sent and only a toast is
        // shown.
        if (StringUtil.isEmptyString(imgPath)) {
            Toast.makeText(getActivity(), "请选择头像", Toast.LENGTH_SHORT).show();
            return;
        }
        showWaitingDialog("正在注册，请稍候", true);
        // The waiting dialog is shown first, but the task is started only if no registration is
        // already under way.
        if (!isRequest) {
            isRequest = true;
            new NewRegTask(getParams()).execute(Url.getUri(Url.REGISTER_URI_V2));
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.img:
                ImgUploadUtil.showImgSourceMemberDialog(this);
                break;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results skip the image steps; the returned intent may still carry an error
        // message, which is shown instead.
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {
                // Results 100 and 101 both lead to the crop step, with a different flag passed to
                // showCropImage; 100 first stores the URI from the returned intent when there is
                // one.
                case 100:
                    if (null != data && null != data.getData()) {
                        ImgUploadUtil.setCamaraUri(data.getData());
                    }
                    ImgUploadUtil.showCropImage(this, false);
                    break;
                case 101:
                    ImgUploadUtil.showCropImage(this, true);
                    break;
                case 102:
                    // cropped image is ready
                    try {
                        // The crop result is read back from the URI that ImgUploadUtil last
                        // stored; the stream is closed in finally even if decoding throws.
                        Uri uri = ImgUploadUtil.getLastCamaraUri();
                        InputStream in = getActivity().getContentResolver().openInputStream(uri);
                        Bitmap bitmap;
                        try {
                            bitmap = BitmapFactory.decodeStream(in);
                        } finally {
                            if (null != in) {
                                in.close();
                            }
                        }
                        // A null decode leaves the shown picture as it was; imgPath is set from
                        // the URI path either way.
                        if (null != bitmap) {
                            img.setImageBitmap(bitmap);
                        }
                        imgPath = uri.getPath();
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "头像加载失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        } else if (data != null) {
            String errorString = data.getStringExtra("error");
            if (!StringUtil.isEmptyString(errorString)) {
                showInfoDialog(errorString);
            }
        }
    }

    /**
     * Uploads the avatar, then either continues to the profile update or goes straight to
     * gotoMainUI, so a failed upload still finishes sign-up without a picture.
     */
    private void uploadPhoto(String filePath) {
        new FileUploadTask(new FileUploadTask.FileUploadCb() {
            public void publishProgress(long uploadedSoFar, long totalLength) {

            }

            public void execFileUploadCb(boolean result, String errStr, String fileName) {
                if (result) {
                    // The name after the first slash is kept: for a returned name such as
                    // 42/b_7.jpg, index is 2 and uploadFileName becomes b_7.jpg; a name with no
                    // slash takes the failure path.
                    int index = fileName.indexOf("/");
                    if (-1 != index) {
                        String imgFileName = fileName.substring(index + 1);
                        uploadFileName = imgFileName;
                        LogUtil.log(LogUtil.LOG_ENUM.INFO, "头像上传到S3成功");
                        uploadImgData();
                    } else {
                        LogUtil.log(LogUtil.LOG_ENUM.ERROR, "头像上传到S3失败");
                        isRequest = false;
                        gotoMainUI();
                    }
                } else {
                    LogUtil.log(LogUtil.LOG_ENUM.ERROR, "头像上传到S3失败");
                    isRequest = false;
                    gotoMainUI();
                }
            }
        }).runTask(filePath, getUser().getUserID() + "/" + MbmApplication.getInstance().getS3BucketName() + "_"
                + Math.abs(UUID.randomUUID().hashCode()) + ".jpg");
    }

    /**
     * Builds the profile-update query string by hand; only uname is URL-encoded, and the img
     * parameter is left out when no file name was stored.
     */
    private void uploadImgData() {
        StringBuffer buffer = new StringBuffer();
        try {
            buffer.append("?uname=").append(URLEncoder.encode(uname, "utf-8"));
            buffer.append("&signature=").append("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (!StringUtil.isEmptyString(uploadFileName)) {
            buffer.append("&img=").append(uploadFileName);
        }
        buffer.append("&birthday=").append("1990-7-16");
        buffer.append("&height=").append("0");
        buffer.append("&car=");
        buffer.append("&edu=");
        buffer.append("&purpose=");
        buffer.append("&sports=");
        String url = Url.getUri(Url.UPDATE_MSG_URI) + buffer.toString();
        // The reply returns to handleNetWorkData as REQUEST_UPLOAD_IMG, and both outcomes of that
        // request lead to gotoMainUI.
        addAsyncTack(REQUEST_UPLOAD_IMG, url, RestfulHelper.RequestMethod.POST);
    }

    private void processRegSuccess(String result) {
        // The logged-in flag is set as soon as the server returns code 0, before handResponseInfo
        // checks the reply body.
        MbmApplication.getInstance().setHasLogIn(true);
        // 新浪微博激活
        if (!StringUtil.isEmptyString(sid)) {
            String urlweibo = Url.getUri(Url.ADD_WEI_BO_URL);
            urlweibo = String.format(urlweibo, sid);
            // This uses REQUEST_ADD_WEIBO, so its reply does not open the main screen. The
            // request is queued before handResponseInfo decides whether registration succeeded.
            addAsyncTack(REQUEST_ADD_WEIBO, urlweibo, RestfulHelper.RequestMethod.GET);
        }
        // Only when handResponseInfo accepts the reply are the recommended users read and the
        // avatar upload started; otherwise the flow stops here with the guard cleared and the
        // dialog closed.
        boolean isSucess = LoginRegResponseUtil.getInstance().handResponseInfo(result, true, false);
        if (isSucess) {
            recomUsers = LoginRegResponseUtil.getInstance().getRecomUser(result);
            uploadPhoto(imgPath);
        } else {
            isRequest = false;
            dismissWaitingDialog();
            Toast.makeText(getActivity(), "注册失败，请重试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Leaves the sign-up screen: recommended users, when any were returned, are passed as a
     * serializable extra to RecommendUsersUi, otherwise MainUi opens; the host activity is then
     * finished. Nothing happens when the fragment is no longer attached.
     */
    private void gotoMainUI() {
        if (getActivity() != null) {
            Intent intent;
            if (null != recomUsers && recomUsers.size() != 0) {
                intent = new Intent(getActivity(), RecommendUsersUi.class);
                intent.putExtra("recomLst", (Serializable) recomUsers);
                startActivity(intent);
            } else {
                intent = new Intent(getActivity(), MainUi.class);
                startActivity(intent);
            }
            dismissWaitingDialog();
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    public void handleNetWorkData(String result, int requestFlag) {
        super.handleNetWorkData(result, requestFlag);
        // JsonUtil.getCode splits every reply into code 0 and anything else; REQUEST_ADD_WEIBO
        // matches no case in either branch, so its reply is handled only by the base class.
        int resultCode = JsonUtil.getCode(result);
        if (resultCode == 0) {
            switch (requestFlag) {
                case REQUEST_REG:
                    processRegSuccess(result);
                    break;
                case REQUEST_UPLOAD_IMG:
                    gotoMainUI();
                    break;
            }
        } else {
            switch (requestFlag) {
                case REQUEST_REG:
                    isRequest = false;
                    dismissWaitingDialog();
                    // Codes 3, 10 and 57 get their own messages (client input error, email already
                    // used, device banned); any other nonzero code gets the generic failure toast.
                    if (3 == resultCode) {
                        Toast.makeText(getActivity(), "客户端输入错误，请重试", Toast.LENGTH_SHORT).show();
                    } else if (10 == resultCode) {
                        Toast.makeText(getActivity(), "邮箱已被使用，请重试", Toast.LENGTH_SHORT).show();
                    } else if (57 == resultCode) {
                        Toast.makeText(getActivity(), "对不起，您的设备已被封", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "注册失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case REQUEST_UPLOAD_IMG:
                    gotoMainUI();
                    break;
            }
        }
    }

    /**
     * Form fields for the registration post; lat and lon are the last known location from
     * LocationUtil, and phoneModel, os and netType describe the device.
     */
    private List<NameValuePair> getParams() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uname", uname));
        params.add(new BasicNameValuePair("sex", String.valueOf(sex)));
        params.add(new BasicNameValuePair("imei", Utils.getImei(getActivity())));
        params.add(new BasicNameValuePair("version", Utils.getVersionStr()));
        params.add(new BasicNameValuePair("lat", String.valueOf(LocationUtil.getLastKnowLat())));
        params.add(new BasicNameValuePair("lon", String.valueOf(LocationUtil.getLastKnowLon())));
        params.add(new BasicNameValuePair("phoneModel", android.os.Build.MODEL));
        params.add(new BasicNameValuePair("os", android.os.Build.VERSION.RELEASE));
        params.add(new BasicNameValuePair("netType", String.valueOf(Utils.getMobileType())));
        return params;
    }

    /**
     * Runs the form post off the main thread and hands the raw reply to handleNetWorkData tagged
     * REQUEST_REG, so success and failure follow the same path as the other requests.
     */
    class NewRegTask extends AsyncTask<String, Integer, String> {
        private List<NameValuePair> mParams;

        public NewRegTask(List<NameValuePair> params) {
            this.mParams = params;
        }

        @Override
        protected String doInBackground(String... params) {
            // params[0] is the URL given to execute, while the form fields come from the
            // constructor.
            return RestfulHelper.doFormPost(params[0], mParams);
        }

        @Override
        protected void onPostExecute(String result) {
            handleNetWorkData(result, REQUEST_REG);
        }

    }
}
