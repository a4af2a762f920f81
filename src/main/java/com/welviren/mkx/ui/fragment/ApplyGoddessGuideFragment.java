/*
 * Guide step before ApplyGoddessFragment: the user picks and crops a photo, and the title bar's
 * right button becomes usable once a photo has decoded. The chosen path is kept in the static
 * ApplyGoddessUi.applyGoddessFilePath, so a recreated guide re-enables the button in initView.
 * Clicking the button replaces this fragment with ApplyGoddessFragment.
 */
package com.welviren.mkx.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.InputStream;

import com.welviren.mkx.R;
import com.welviren.mkx.ui.activity.ApplyGoddessUi;
import com.welviren.mkx.ui.activity.BaseActivity;
import com.welviren.mkx.util.ImgUploadUtil;
import com.welviren.mkx.util.StringUtil;

/**
 * 申请女神。。
 */
public class ApplyGoddessGuideFragment extends BaseFragment {

    private ImageView cameraIcon;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.apply_goddess_guide_fragment_ui, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        initTitleBar(R.string.setting_apply_goddess_title, true, 0);
        baseBtn.setVisibility(View.VISIBLE);
        baseBtn.setText(getString(R.string.apply_desc1));
        // The button stays visible but does nothing, in white text, until a photo exists; dark
        // grey text marks it as usable.
        baseBtn.setClickable(false);
        baseBtn.setTextColor(getResources().getColor(R.color.white));
        cameraIcon = (ImageView) view.findViewById(R.id.cameraIcon);
        cameraIcon.setOnClickListener(this);
        if (!StringUtil.isEmptyString(ApplyGoddessUi.applyGoddessFilePath)) {
            baseBtn.setClickable(true);
            baseBtn.setTextColor(getResources().getColor(R.color.text_dark_gray));
        }
    }


    @Override
    public void onRightButtonClick() {
        super.onRightButtonClick();
        // Opens the application form in place of the guide; the form then reads its photo state
        // itself.
        Fragment fragment = new ApplyGoddessFragment();
        ((BaseActivity) (getActivity())).replaceFragment(fragment, true);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.cameraIcon:
                ImgUploadUtil.showImgSourceMemberDialog(this);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0 is Activity.RESULT_CANCELED, so this handles the same non-cancelled cases as
        // ApplyGoddessFragment, with the same codes 101, 100 and 102.
        if (resultCode != 0) {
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
                            baseBtn.setClickable(true);
                            baseBtn.setTextColor(getResources().getColor(R.color.text_dark_gray));
                            // The path is stored only after the cropped bitmap decodes. Exceptions
                            // are swallowed, which keeps the button disabled and the static path
                            // unchanged.
                            ApplyGoddessUi.applyGoddessFilePath = ImgUploadUtil.getLastCamaraFilePath();
                        }
                    } catch (Exception e) {

                    }
                    break;
                default:
                    break;
            }
        } else {
            // On a cancelled result, a non-empty "error" extra is shown to the user in a dialog.
            if (null != data) {
                String errorMessage = data.getStringExtra("error");
                if (!StringUtil.isEmptyString(errorMessage)) {
                    showInfoDialog(errorMessage);
                }
            }
        }

    }

}
