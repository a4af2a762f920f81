/*
 * Hosts a WebView activity page that logs in by passing the stored email and password as URL query
 * parameters, and registers this fragment as a JavaScript interface named "android". The public
 * navigation methods open native screens for user details, chat, recharge, VIP purchase, show
 * recording, cover pictures and the mall. When the page asks for a file, MyWebChromeClient stores
 * the upload callback and starts the camera or the video recorder. onActivityResult then turns the
 * returned photo or video into a Uri, passes it to that callback and clears it. Back presses and
 * the title bar's left button go back through WebView history before finishing the activity.
 */
package com.welviren.mkx.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ZoomButtonsController;

import com.welviren.mkx.R;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.ui.activity.BaseActivity;
import com.welviren.mkx.ui.activity.BeautifulPictureUi;
import com.welviren.mkx.ui.activity.BuyServiceUi;
import com.welviren.mkx.ui.activity.DetailUi;
import com.welviren.mkx.ui.activity.RecordVideoUi;
import com.welviren.mkx.ui.activity.TicketUi;
import com.welviren.mkx.ui.activity.WebViewUi;
import com.welviren.mkx.util.FileUtil;
import com.welviren.mkx.util.LoginRegResponseUtil;
import com.welviren.mkx.util.StringUtil;

import java.io.File;
import java.lang.reflect.Field;

@SuppressLint("JavascriptInterface")
public class ActiveFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Pending upload callback from the page's file chooser. MyWebChromeClient sets it, and
     * onActivityResult answers and clears it once.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Request codes that onActivityResult matches to decide how to build the result Uri.
     */
    private final static int PHOTO_RESULTCODE = 1;
    private final static int CAMERA_RESULTCODE = 2;
    private final static int VIDEO_RESULTCODE = 3;
    private View loadingLayout;
    private WebView webview;
    /**
     * Path the camera writes the photo to. It is set in gotoCamera before launch because the
     * CAMERA branch of onActivityResult builds its Uri from this field, not from the returned
     * Intent.
     */
    private String picFilePath;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.active_fragment_ui, container, false);
        initView(view);
        initTitleBar(R.string.activeTitle, true, 0);
        return view;
    }

    public void initView(View view) {
        loadingLayout = view.findViewById(R.id.loadingLayout);
        // The loading overlay stays visible until onPageFinished hides it.
        loadingLayout.setVisibility(View.VISIBLE);
        webview = (WebView) view.findViewById(R.id.webView);
        WebSettings settings = webview.getSettings();
        // 启用JavaScript
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置自动加载图片
        settings.setLoadsImagesAutomatically(true);
        // 将图片调整到适合WebView的大小
        settings.setUseWideViewPort(true);
        // 不使用缓存
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 页面内开启变焦和支持变焦按钮
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // 缩小内容到适合WebView的大小
        settings.setLoadWithOverviewMode(true);
        // 支持DOM存储
        settings.setDomStorageEnabled(true);
        // 设置不同缩放样式
        setDefaultZoom(settings);

        //隐藏内置缩放控件
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setDisplayZoomControls(false);
        } else {
            // 用反射隐藏Zoom
            try {
                setZoomControlGone(webview);
            } catch (Exception e) {
            }
        }
        webview.setWebChromeClient(new MyWebChromeClient());
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loadingLayout.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }

        });
        // Exposes this fragment to page script under the name "android".
        webview.addJavascriptInterface(this, "android");
        String url = Url.getShareUri("/activity?email=%s&password=%s", Url.LIMIT_SHOW_PORT);
        url = String.format(url, Uri.encode(MbmApplication.getInstance().getLoginEmail(), "@"), Uri.encode(MbmApplication.getInstance().getLoginPwd(), "@"));
        webview.loadUrl(url);
    }

    @Override
    public void onLeftButtonClick() {
        // Steps back through page history first and finishes the hosting activity only when there
        // is none left.
        if(webview.canGoBack()){
            webview.goBack();
        }else{
            getActivity().finish();
        }
    }

    /**
     * Returns true only when the WebView went back. When it finishes the activity instead, it
     * still returns false, as it does for any other key.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(webview.canGoBack()){
                webview.goBack();
                return true;
            }else{
                getActivity().finish();
            }
        }
        return false;
    }

    private void setDefaultZoom(WebSettings settings) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int screenDensity = metrics.densityDpi;
        WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
        // Low density maps to CLOSE, medium to MEDIUM and high to FAR. Any other density, such as
        // 320 dpi, keeps the MEDIUM default.
        switch (screenDensity) {
            case DisplayMetrics.DENSITY_LOW:
                zoomDensity = WebSettings.ZoomDensity.CLOSE;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                zoomDensity = WebSettings.ZoomDensity.MEDIUM;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                zoomDensity = WebSettings.ZoomDensity.FAR;
                break;
        }
        settings.setDefaultZoom(zoomDensity);
    }

    @SuppressLint("NewApi")
    private void setZoomControlGone(View view) {
        Class<?> classType;
        Field field;
        try {
            classType = WebView.class;
            // Replaces WebView's private zoom controller with one whose controls are hidden. If
            // the field does not exist, the exception is printed and nothing changes.
            field = classType.getDeclaredField("mZoomButtonsController");
            field.setAccessible(true);
            ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(view);
            mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
            try {
                field.set(view, mZoomButtonsController);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    private void handImgVideoSelect(String acceptType) {
        if (!StringUtil.isEmptyString(acceptType)) {
            if (acceptType.toLowerCase().contains("video")) {
                gotoRecordUI();
            } else {
                gotoCamera();
            }
        } else {
            gotoCamera();
        }
    }

    private void gotoRecordUI() {
        // The maximum length comes from the login response. The result returns under
        // VIDEO_RESULTCODE, where the "videoPath" extra becomes the upload Uri.
        int videoMaxTime = LoginRegResponseUtil.getInstance().getVideoLength();
        Intent intent = new Intent(getActivity(), RecordVideoUi.class);
        intent.putExtra("maxRecordTime", videoMaxTime);
        intent.putExtra("isShowBurn", true);
        intent.putExtra("videoType", 4);
        startActivityForResult(intent, VIDEO_RESULTCODE);
    }

    private void gotoCamera() {
        ((BaseActivity)getActivity()).setDisconnectSocketOnBg(false);
        // Each call creates a fresh path and overwrites the previous one, so only the latest
        // capture can be returned.
        picFilePath = FileUtil.getChatFilePath(".jpg");

        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        intent.putExtra("camerasensortype", 2);// 调用前置摄像头
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(picFilePath)));
        intent.putExtra("autofocus", true); // 自动对焦
        intent.putExtra("fullScreen", false); // 非全屏
        intent.putExtra("return-data", true);
        // The captured photo comes back to onActivityResult under CAMERA_RESULTCODE.
        startActivityForResult(intent, CAMERA_RESULTCODE);
    }

    public void queryUserInfo(int userID) {
        Intent intent = new Intent(getActivity(), DetailUi.class);
        intent.putExtra("userID", userID);
        startActivity(intent);
    }

    public void chat(int userID, int sex){
        gotoChat(userID, 0, sex);
    }

    public void goRechargeMBPage() {
        Intent intent = new Intent(getActivity(), TicketUi.class);
        startActivity(intent);
    }

    public void goRechargeVIPPage(){
        Intent intent = new Intent(getActivity(), BuyServiceUi.class);
        startActivity(intent);
    }

    public void goShowPage() {
        // Unlike gotoRecordUI, this uses the share video length and starts the recorder without a
        // result, so nothing goes back to the page's upload callback.
        int videoMaxTime = LoginRegResponseUtil.getInstance().getShareVideoLength();
        Intent intent = new Intent(getActivity(), RecordVideoUi.class);
        intent.putExtra("maxRecordTime", videoMaxTime);
        intent.putExtra("mode", 3);
        intent.putExtra("videoType", 0);
        startActivity(intent);
    }

    public void goCoverPage(int userId){
        Intent intent = new Intent(getActivity(), BeautifulPictureUi.class);
        intent.putExtra("userID", userId);
        startActivity(intent);
    }

    public void goMallPage(){
        String url = Url.getShareUri("/app/mallmobile/mobileUserLogin?email=%s&password=%s", Url.LIMIT_SHOW_PORT);
        // Uses the same credential encoding as initView but opens the mall in a separate WebViewUi
        // activity.
        WebViewUi.startThisActivity(getActivity(), "魅力商城", String.format(url, Uri.encode(MbmApplication.getInstance().getLoginEmail(), "@"), Uri.encode(MbmApplication.getInstance().getLoginPwd(), "@")));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results that arrive with no chooser pending are ignored.
        if(null == mUploadMessage){
            return;
        }
        Uri result = null;
        switch (requestCode) {
            case PHOTO_RESULTCODE:
                if (intent != null && resultCode == Activity.RESULT_OK) {
                    result = intent.getData();
                }
                break;
            case CAMERA_RESULTCODE:
                // The camera Uri is built only on RESULT_OK. The video branch below checks only
                // for a returned "videoPath" extra and does not check resultCode.
                if (resultCode == Activity.RESULT_OK) {
                    result = Uri.fromFile(new File(picFilePath));
                }
                break;
            case VIDEO_RESULTCODE:
                if (intent != null) {
                    String videoPath = intent.getStringExtra("videoPath");
                    if (videoPath != null) {
                        result = Uri.fromFile(new File(videoPath));
                    }
                }
                break;
        }
        // The callback is invoked even with null on cancel so the page's chooser completes.
        // Clearing it afterwards stops a later result from reusing it.
        mUploadMessage.onReceiveValue(result);
        mUploadMessage = null;
    }

    /**
     * These three signatures match the file chooser callbacks that older WebView versions call by
     * name. Each one stores the callback first so onActivityResult can answer it, and the capture
     * argument is not used.
     */
    private class MyWebChromeClient extends WebChromeClient {
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            mUploadMessage = uploadMsg;
            gotoCamera();
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            mUploadMessage = uploadMsg;
            handImgVideoSelect(acceptType);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            mUploadMessage = uploadMsg;
            handImgVideoSelect(acceptType);
        }
    }

}
