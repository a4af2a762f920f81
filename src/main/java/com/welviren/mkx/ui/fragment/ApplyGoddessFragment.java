/*
 * Lets a user send a photo and an email to apply for a higher user type, then shows how far the
 * application has got, using type codes 0, 1 and 2. On creation it either shows a photo whose path
 * came in the activity's intent, or fetches the user from the server; handleNetWorkData then fills
 * the views through setViewData and resetTips. Photos are picked through ImgUploadUtil's dialog
 * and come back cropped in onActivityResult. Commit checks the email, uploads the last camera file
 * with FileUploadTask, then sends the uploaded name and the email to the server. The text watcher,
 * the upload callback and the response handler all change the commit button's visibility, and
 * toggleCommitButton only flips it.
 */
package com.welviren.mkx.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welviren.mkx.R;
import com.welviren.mkx.http.FileUploadTask;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.User;
import com.welviren.mkx.model.UserPhotoInfo;
import com.welviren.mkx.ui.widget.Util;
import com.welviren.mkx.util.ImgUploadUtil;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.LogUtil;
import com.welviren.mkx.util.StringUtil;
import com.welviren.mkx.util.Utils;

import java.io.File;
import java.io.InputStream;
import java.util.UUID;

public class ApplyGoddessFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Request flags passed to addAsyncTack; handleNetWorkData uses the same values to tell the two
     * responses apart.
     */
    private static final int REQUEST_ADDPHOTO = 0;
    private static final int REQUEST_GET_USERINFO = 1;
    private ImageView selfInfoView;
    private ImageView photoIv;
    private ImageView checkingTag;
    private ImageView progressIv;
    private TextView tipsTv;
    private LinearLayout loadingLayout;
    private View loadErrorLayout;
    private View retryBtn;
    private EditText emailEdt;

    /**
     * Photo name read from the user's photo info in setViewData; loadPhotoImg joins it with the
     * user ID to load the stored image.
     */
    private String imgName;
    private ImageView bigImg;
    private Animation bigImgBackAnimation;
    private LinearLayout bigImgLayout;
    private Animation alphaAnimation;
    /**
     * Part of the uploaded key after its first '/', set by the upload callback and saved into the
     * user's photo info once the server accepts the request.
     */
    private String uploadFileName;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.apply_goddess_fragment_ui, container, false);
        initView(view);
        return view;
    }

    /**
     * Flips the commit button instead of setting it, so callers must know its current state. For
     * example, commit hides it, and each failure path calls this again to show it.
     */
    private void toggleCommitButton() {
        if (baseBtn.getVisibility() != View.VISIBLE) {
            baseBtn.setVisibility(View.VISIBLE);
        } else {
            baseBtn.setVisibility(View.GONE);
        }
    }

    private void initView(final View view) {
        initTitleBar(R.string.setting_apply_goddess_title, true, 0);
        baseback.setText("");
        baseback.setBackgroundResource(R.drawable.btn_left_selector);
        // Stays hidden until the email field gets text, a cropped photo loads, or setViewData
        // finds a stored email for a type-0 user.
        baseBtn.setVisibility(View.GONE);
        baseBtn.setText(getString(R.string.commit));

        selfInfoView = (ImageView) view.findViewById(R.id.selfInfo);
        photoIv = (ImageView) view.findViewById(R.id.photoIv);
        photoIv.setOnClickListener(this);
        checkingTag = (ImageView) view.findViewById(R.id.checkingTag);
        progressIv = (ImageView) view.findViewById(R.id.progress);
        tipsTv = (TextView) view.findViewById(R.id.uploadPhotoTips);
        loadErrorLayout = view.findViewById(R.id.loadErrorLayout);
        retryBtn = view.findViewById(R.id.retryBtn);
        selfInfoView.setOnClickListener(this);
        retryBtn.setOnClickListener(this);
        loadingLayout = (LinearLayout) view.findViewById(R.id.loadingLayout);
        loadingLayout.setOnClickListener(this);
        //解决输键盘的时候界面底部输入框和按钮被键盘挡住的问题
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The height difference is the root view's height minus the visible window frame.
                // For example, a 1800 px view with a 1100 px frame gives 700, so something covers
                // the bottom and the view scrolls the email field up under the title bar. emailEdt
                // is assigned below, and this listener only runs on a later layout pass.
                Rect r = new Rect();
                view.getWindowVisibleDisplayFrame(r);
                int screenHeight = view.getHeight();
                int heightDifference = screenHeight - (r.bottom - r.top);
                if (heightDifference > 0) {
                    view.scrollTo(0, emailEdt.getTop() - titleBar.getHeight());
                } else {
                    view.scrollTo(0, 0);
                }
            }

        });
        emailEdt = (EditText) view.findViewById(R.id.email);
        emailEdt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing removes the right-hand drawable and the blue colour that setViewData sets
                // for type 2, and restores grey. Non-empty text shows commit; clearing the field
                // hides it.
                if (s.length() > 0) {
                    if (emailEdt.getCompoundDrawables()[2] != null) {
                        emailEdt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        emailEdt.setTextColor(0xFF555555);
                        emailEdt.setHintTextColor(0xFF555555);
                    }
                    if (baseBtn.getVisibility() != View.VISIBLE) {
                        baseBtn.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (baseBtn.getVisibility() == View.VISIBLE) {
                        baseBtn.setVisibility(View.GONE);
                    }
                }
            }
        });
        bigImg = (ImageView) view.findViewById(R.id.bigImg);
        bigImg.setOnClickListener(this);
        bigImgLayout = (LinearLayout) view.findViewById(R.id.bigImgLayout);
        bigImgLayout.setOnClickListener(this);
        // A non-empty imagePath extra means a photo was already chosen, so it is shown at once and
        // no user fetch is made. Otherwise the loading layout covers the screen until the
        // REQUEST_GET_USERINFO response arrives.
        String imageFilePath = getActivity().getIntent().getStringExtra("imagePath");
        if (!StringUtil.isEmptyString(imageFilePath)) {
            loadingLayout.setVisibility(View.GONE);
            Bitmap bitmap = BitmapFactory.decodeFile(imageFilePath);
            if (bitmap != null) {
                photoIv.setImageBitmap(bitmap);
                bigImg.setImageBitmap(bitmap);
            }
            // Reads the cached user from getUser, so the tips match whatever type was cached
            // before this screen opened.
            resetTips();
        } else {
            loadingLayout.setVisibility(View.VISIBLE);
            updateUser();
        }
    }

    /**
     * Creates both animations again on each call; toBigAnimation and the close branch of onClick
     * each call it first.
     */
    private void initAnimation() {
        bigImgBackAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.top_left_back);
        // Fade from 10% to full opacity, played together with the scale in toBigAnimation.
        alphaAnimation = new AlphaAnimation(0.1f, 1.0f);//透明度动画
    }

    /**
     * Runs after the fetched user is stored. It fills the email and puts the caret at its end.
     * Type 2 locks the email with the pass drawable in blue and loads the stored photo into both
     * image views. Type 1 locks the email and loads the photo too, and also hides the photo
     * picker. Any other type only shows commit if the email is non-empty.
     */
    private void setViewData() {
        User user = getUser();
        emailEdt.setText(user.getCheckEmail());
        emailEdt.setSelection(user.getCheckEmail().length());
        if (user.getUserPhoto() != null) {
            imgName = user.getUserPhoto().getGodImg();
        }
        if (user.getUserType() == 2) {
            emailEdt.setTextColor(Color.BLUE);
            emailEdt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mbm_apply_pass, 0);
            emailEdt.setEnabled(false);
            baseBtn.setVisibility(View.GONE);
            loadPhotoImg(user.getUserID(), imgName, photoIv);
            loadPhotoImg(user.getUserID(), imgName, bigImg);
        } else if (user.getUserType() == 1) {
            baseBtn.setVisibility(View.GONE);
            emailEdt.setEnabled(false);
            // Defaults to 0 when there is no photo info, which keeps the checking tag hidden; only
            // state 1 shows it.
            int imgState = 0;
            if (user.getUserPhoto() != null) {
                imgState = user.getUserPhoto().getGodImgState();
            }
            checkingTag.setVisibility(imgState == 1 ? View.VISIBLE : View.GONE);
            loadPhotoImg(user.getUserID(), imgName, photoIv);
            loadPhotoImg(user.getUserID(), imgName, bigImg);
            selfInfoView.setVisibility(View.GONE);
        } else {
            if (!StringUtil.isEmptyString(emailEdt.getText().toString())) {
                baseBtn.setVisibility(View.VISIBLE);
            }
        }
        resetTips();
    }

    /**
     * 更改页面提示语等
     */
    private void resetTips() {
        // Maps the user type to a progress image and a tip: 0 gives step 2, 1 gives step 3 and
        // hides commit, 2 gives step 4 with blue text. Any other type leaves the views unchanged.
        User user = getUser();
        if (user.getUserType() == 0) {
            progressIv.setImageResource(R.drawable.mbm_apply_goddness_step2);
            tipsTv.setText(getString(R.string.apply_desc2));
        } else if (user.getUserType() == 1) {
            progressIv.setImageResource(R.drawable.mbm_apply_goddness_step3);
            tipsTv.setText(getString(R.string.apply_desc3));
            baseBtn.setVisibility(View.GONE);
        } else if (user.getUserType() == 2) {
            progressIv.setImageResource(R.drawable.mbm_apply_goddness_step4);
            tipsTv.setText(getString(R.string.apply_desc4));
            tipsTv.setTextColor(Color.BLUE);
        }
    }

    private void loadPhotoImg(int userID, String imgName, ImageView imageView) {
        // Builds the key "userID/imgName". For example, user 42 with "a.jpg" loads "42/a.jpg",
        // because Android's File.separator is "/".
        loadImage(userID + File.separator + imgName, imageView);
    }

    private void updateUser() {
        String url = Url.getUri(Url.USERINFO_URI);
        // The URL template takes the user ID through String.format; the reply comes back as
        // REQUEST_GET_USERINFO.
        url = String.format(url, getUser().getUserID());
        addAsyncTack(REQUEST_GET_USERINFO, url, RestfulHelper.RequestMethod.GET);
    }

    /**
     * The upload key is "<userID>/<bucket name>_<absolute hash of a random UUID>.jpg", so each
     * commit uploads under a new name inside the user's folder.
     */
    private void uploadPhoto(String filePath) {
        new FileUploadTask(new FileUploadTask.FileUploadCb() {
            @Override
            public void execFileUploadCb(boolean isUploadSucc, String statusCode, String fileName) {
                if (isUploadSucc) {
                    // indexOf gives the first '/', so "42/b_7.jpg" yields "b_7.jpg", which is sent
                    // with the email as REQUEST_ADDPHOTO. The early return skips the failure
                    // handling below.
                    int lastIndex = fileName.indexOf("/");
                    if (-1 != lastIndex) {
                        String newName = fileName.substring(lastIndex + 1);
                        uploadFileName = newName;
                        LogUtil.log(LogUtil.LOG_ENUM.INFO, "头像上传到S3成功");
                        String url = Url.getUri(Url.ADD_GODDESS_PHOTO_URI);
                        url = String.format(url, newName, emailEdt.getText().toString());
                        addAsyncTack(REQUEST_ADDPHOTO, url, RestfulHelper.RequestMethod.GET);
                        return;
                    }
                }
                // Reached on a failed upload, or a successful one whose name has no '/'. A
                // detached fragment stops here. Otherwise commit is shown again, the tips are
                // restored and an error dialog appears.
                if (getActivity() == null) {
                    return;
                }
                toggleCommitButton();
                LogUtil.log(LogUtil.LOG_ENUM.ERROR, "头像上传到S3失败");
                resetTips();
                showInfoDialog(getString(R.string.apply_desc5));
            }

            @Override
            public void publishProgress(long progress, long totalSize) {

            }
        }).runTask(filePath, getUser().getUserID() + "/" + MbmApplication.getInstance().getS3BucketName() + "_" + Math.abs((UUID.randomUUID().hashCode())) + ".jpg");
    }

    @Override
    public void onRightButtonClick() {
        // StringUtil.isValidateEmail returns null for a valid address, and only then does the
        // commit go ahead. Commit is hidden, the checking tag cleared and the step-2 image shown
        // with the uploading tip before the last camera file is uploaded.
        super.onRightButtonClick();
        String result = StringUtil.isValidateEmail(emailEdt);
        if (result == null) {
            toggleCommitButton();
            checkingTag.setVisibility(View.GONE);
            progressIv.setImageResource(R.drawable.mbm_apply_goddness_step2);
            tipsTv.setText(getString(R.string.apply_desc6));
            uploadPhoto(ImgUploadUtil.getLastCamaraFilePath());
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The small photo zooms in. The photo picker or camera icon opens the source dialog.
        // Tapping the big image or its layout plays the back animation and hides the layout. Retry
        // swaps the error layout for the loading one and fetches the user again.
        switch (view.getId()) {
            case R.id.photoIv:
                toBigAnimation();
                break;
            case R.id.selfInfo:
            case R.id.cameraIcon:
                ImgUploadUtil.showImgSourceMemberDialog(this);
                break;
            case R.id.bigImgLayout:
            case R.id.bigImg:
                initAnimation();
                bigImgLayout.startAnimation(bigImgBackAnimation);
                bigImgLayout.setVisibility(View.GONE);
                break;
            case R.id.retryBtn:
                loadErrorLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                updateUser();
                break;
            default:
                break;
        }
    }

    /**
     * 放大头像
     */
    private void toBigAnimation() {

        initAnimation();

        //大图宽高均为屏幕宽度
        LinearLayout.LayoutParams layoutParams = (new LinearLayout.LayoutParams(Utils.getDisplayWidth(getActivity()), Utils.getDisplayWidth(getActivity())));
        // Makes the big image a square whose side is the display width.
        bigImg.setLayoutParams(layoutParams);

        // 开始动画效果(小变大)
        int[] arr = new int[]{-1, -1};
        //获取头像在屏幕上的位置
        photoIv.getLocationOnScreen(arr);
        bigImgLayout.setVisibility(View.VISIBLE);

        // Scales from 0 to 1 around the layout's top-left corner while fading in, for 200 ms in
        // total.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        AnimationSet animation = new AnimationSet(true);
        animation.addAnimation(scaleAnimation);
        animation.addAnimation(alphaAnimation);
        animation.setDuration(200);//动画显示的时间
        bigImgLayout.startAnimation(animation);

    }

    @Override
    public void handleNetWorkData(String jsonResult, int requestFlag) {
        super.handleNetWorkData(jsonResult, requestFlag);
        // An empty response or a detached activity restores the tips and button for the photo
        // request. Processing stops there.
        if ((StringUtil.isEmptyString(jsonResult) || getActivity() == null) && requestFlag == REQUEST_ADDPHOTO) {
            if (getActivity() != null) {
                resetTips();
                toggleCommitButton();
            }
            return;
        }

        // A code of 0 means the server accepted the request; any other code takes the failure
        // branch below.
        int code = JsonUtil.getCode(jsonResult);
        if (code == 0) {
            if (requestFlag == REQUEST_ADDPHOTO) {
                // Shows commit again, but resetTips below then sees type 1 and hides it, so after
                // a successful request commit ends up hidden.
                toggleCommitButton();
                User user = getUser();
                UserPhotoInfo ui = user.getUserPhoto();
                if (ui == null) {
                    ui = new UserPhotoInfo();
                }
                ui.setGodImg(uploadFileName);
                ui.setGodImgState(1);
                user.setUserPhoto(ui);
                user.setUserType(1);
                user.setCheckEmail(emailEdt.getText().toString());
                // Saves the cached user with type 1, photo state 1 and the new photo name, so
                // resetTips shows step 3 and later screens see the pending application.
                MbmApplication.getInstance().setUser(user, null);

                checkingTag.setVisibility(View.VISIBLE);
                resetTips();
                Util.hideIM(emailEdt);
            } else if (requestFlag == REQUEST_GET_USERINFO) {
                // Stores both the parsed bean and the raw "user" JSON, then fills the views from
                // the new cached user.
                String userInfo = JsonUtil.getString(jsonResult, "user");

                User user = JsonUtil.json2bean(userInfo, User.class);

                MbmApplication.getInstance().setUser(user, userInfo);
                setViewData();
                loadingLayout.setVisibility(View.GONE);
            }
        } else {
            // On failure, a photo request restores the tips, shows an error and brings commit
            // back. A user fetch shows the retry layout instead.
            if (requestFlag == REQUEST_ADDPHOTO) {
                resetTips();
                showInfoDialog(getString(R.string.apply_desc5));
                toggleCommitButton();
            } else if (requestFlag == REQUEST_GET_USERINFO) {
                loadErrorLayout.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onLeftButtonClick() {
        // Sends the last camera path back as imagePath, the extra key initView reads, with
        // RESULT_OK even when nothing was chosen.
        Intent intent = new Intent();
        intent.putExtra("imagePath", ImgUploadUtil.getLastCamaraFilePath());
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 101 and 100 both lead to the crop screen; 100 first stores any URI returned in the
        // data. Code 102 is the crop result, decoded from the last camera URI.
        if (resultCode != Activity.RESULT_CANCELED) {
            switch (requestCode) {
                case 101:
                    ImgUploadUtil.showCropImage(this, true);
                    break;

                case 100:
                    if (data != null && data.getData() != null) {
                        ImgUploadUtil.setCamaraUri(data.getData());
                    }
                    ImgUploadUtil.showCropImage(this, false);
                    break;
                case 102:
                    try {
                        // The stream is closed in the finally block even if decoding throws. Any
                        // exception is swallowed and leaves the views and commit button as they
                        // were.
                        InputStream in = getActivity().getContentResolver().openInputStream(ImgUploadUtil.getLastCamaraUri());
                        Bitmap bitmap;
                        try {
                            bitmap = BitmapFactory.decodeStream(in);
                        } finally {
                            if (in != null) {
                                in.close();
                            }
                        }

                        if (bitmap != null) {
                            photoIv.setImageBitmap(bitmap);
                            bigImg.setImageBitmap(bitmap);
                            baseBtn.setVisibility(View.VISIBLE);
                            baseBtn.setClickable(true);
                        }
                    } catch (Exception e) {

                    }
                    break;
                default:
                    break;
            }
        } else {
            // A cancelled result can still carry an "error" extra, which is shown in a dialog when
            // non-empty.
            if (null != data) {
                String errorMessage = data.getStringExtra("error");
                if (!StringUtil.isEmptyString(errorMessage)) {
                    showInfoDialog(errorMessage);
                }
            }
        }

    }
}
