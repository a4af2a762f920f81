/*
 * Lets a newly registered user set a profile picture and then sends them to MainUi. The picture
 * comes either from a userIcon URL in the activity's intent, which is downloaded and saved as a
 * local file, or from the pick-and-crop flow handled in onActivityResult. uploadPhoto stores a
 * local file through FileUploadTask and keeps the returned file name in uploadFileName.
 * uploadImgData then posts that name with the profile update, and handleNetWorkData leaves for
 * MainUi whatever the answer. Submit and the upload callback share submitPending, so a submit made
 * before an upload has finished is completed by the callback.
 */
package com.welviren.mkx.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.welviren.mkx.R;
import com.welviren.mkx.http.FileUploadTask;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.ui.activity.MainUi;
import com.welviren.mkx.ui.view.RoundedImageView;
import com.welviren.mkx.util.FileUtil;
import com.welviren.mkx.util.ImgUploadUtil;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.LogUtil;
import com.welviren.mkx.util.StringUtil;

import java.io.InputStream;
import java.util.UUID;

/**
 * 注册头像设置页
 */
public class PhoneRegisterHeadragment extends BaseFragment implements View.OnClickListener {

    private View submitBtn;

    private int selectSex = 1;

    private String sid = "";

    private String userName = "";

    private int type;

    private String secret;

    private String pwd;

    private String code;

    private String phone;

    private String userIcon;

    private int registerType;

    private RoundedImageView head_image;
    
    /**
     * Local file of the current picture. It stays empty until the downloaded icon is saved or a
     * crop finishes, and submit does nothing while both this and uploadFileName are empty.
     */
    private String imgPath = "";

    /**
     * Part of the upload key after its first slash, set only by a successful upload callback. Once
     * it is set, submit goes straight to the profile update.
     */
    private String uploadFileName;

    /**
     * Set when submit starts an upload; the upload callback then sends the profile update.
     */
    private boolean submitPending;
    
    private boolean isCheckAgree = true;
    
    private String token;
    
	private String resultStr;
	
    /**
     * Flag tagging the profile-update request so handleNetWorkData can recognise it.
     */
    private static final int REQUEST_UPLOAD_IMG = 2;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.phone__register__perfect_head, container, false);
        initView(view);
        StatService.onEvent(getActivity(), "Other", "一键注册");
        return view;
    }

    public void initView(View view) {
    	
    	// Either extra may be absent, and an empty userIcon skips the download below.
    	sid = getActivity().getIntent().getStringExtra("sid");
    	userIcon = getActivity().getIntent().getStringExtra("userIcon");
    	
        initTitleBar(R.string.register, true, 0);
        // Clears the base back button's text and gives it the selector drawable instead.
        baseback.setText("");
        baseback.setBackgroundResource(R.drawable.btn_left_selector);
        
        head_image = (RoundedImageView) view.findViewById(R.id.head_image);
        
        if(!StringUtil.isEmptyString(userIcon)) {
        	BaseFragment.loadImage(userIcon, head_image, null, new ImageLoadingListener() {
        		
        		@Override
        		public void onLoadingStarted(String imageUri, View view) {
        			
        		}
        		
        		@Override
        		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        			
        		}
        		
        		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage, String path) {
        			
        		}
        		
        		@Override
        		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        			// Writes the downloaded bitmap to a freshly generated path so submit has a
        			// local file to upload; the download alone does not start an upload.
        			imgPath = FileUtil.generateImgPath();
                	FileUtil.createImg(loadedImage, imgPath);
        		}
        		
        		@Override
        		public void onLoadingCancelled(String imageUri, View view) {
        			
        		}
        	});
        }
        
        submitBtn = view.findViewById(R.id.submitBtn);
        head_image.setOnClickListener(this);
        submitBtn.setOnClickListener(this);

    }

    @Override
    public void onLeftButtonClick() {
        // The back button skips picture setup and goes straight to the main screen.
        gotoMainUI();
        super.onLeftButtonClick();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            // 确认
            case R.id.submitBtn:
            	// An uploaded name sends the profile update and leaves when it answers. A local
            	// image starts the upload, and its callback sends the update or leaves on failure.
            	// With neither, the click does nothing.
            	if(!StringUtil.isEmptyString(uploadFileName)) {
            		uploadImgData();
            	}else if(!StringUtil.isEmptyString(imgPath)) {
            		// Set before the upload starts so the callback, which may run later, knows it
            		// must send the profile update.
            		submitPending = true;
            		uploadPhoto(imgPath);
            	}
                break;
            // The chooser's results come back through onActivityResult under request codes 100 to
            // 102.
            case R.id.head_image://选择头像
            	ImgUploadUtil.showImgSourceMemberDialog(this);
            	break;
        }
    }

	@Override
	public void handleNetWorkData(String result, int requestFlag) {
		super.handleNetWorkData(result, requestFlag);
		resultStr = result;
		dismissWaitingDialog();
		int resultCode = JsonUtil.getCode(result);
		// The toast is the only branch on the result; every answer, including an error code, ends
		// in gotoMainUI.
		if(resultCode == 0 && REQUEST_UPLOAD_IMG == requestFlag) {
			Toast.makeText(getActivity(), "头像上传成功！", Toast.LENGTH_SHORT).show();
		}
		gotoMainUI();
	}
    private void uploadImgData() {
        StringBuffer buffer = new StringBuffer();
        // Query appended to the update URI: the uploaded image name, fixed values for birthday and
        // height, and empty values for the remaining fields.
        buffer.append("?img=").append(uploadFileName);
        buffer.append("&birthday=").append("1990-7-16");
        buffer.append("&height=").append("0");
        buffer.append("&car=");
        buffer.append("&edu=");
        buffer.append("&purpose=");
        buffer.append("&sports=");
        String url = Url.getUri(Url.UPDATE_MSG_URI) + buffer.toString();
        addAsyncTack(REQUEST_UPLOAD_IMG, url, RestfulHelper.RequestMethod.POST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Activity.RESULT_CANCELED is 0, so any other result continues the flow. A cancelled
        // result only shows a dialog when its intent carries a non-empty "error" extra.
        if (resultCode != 0) {

            switch (requestCode) {
                case 100:// 选择用户头像
                    // The picked URI is stored in ImgUploadUtil only when present, but the crop
                    // screen opens either way.
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            ImgUploadUtil.setCamaraUri(data.getData());
                        }
                    }
                    ImgUploadUtil.showCropImage(this, false);
                    break;
                case 101: //裁切用户头像
                    // Request 101 opens the crop with true instead of the false used after
                    // picking.
                    ImgUploadUtil.showCropImage(this, true);
                    break;
                case 102: //将裁切完成的头像上传
                    try {
                        // Reads the cropped image back from ImgUploadUtil's last stored URI, and
                        // the finally block closes the stream even if decoding throws.
                        Uri url = ImgUploadUtil.getLastCamaraUri();
                        InputStream in = getActivity().getContentResolver().openInputStream(url);
                        Bitmap bitmap;
                        try {
                            bitmap = BitmapFactory.decodeStream(in);
                        } finally {
                            if (in != null) {
                                in.close();
                            }
                        }
                        // A null bitmap leaves the old preview in place, but the file path is
                        // still recorded and uploaded.
                        if (bitmap != null) {
                            head_image.setImageBitmap(bitmap);
                        }
                        imgPath = url.getPath();
                        // This upload starts without submitPending. A later submit then either
                        // finds uploadFileName set or, if this upload is still running, starts
                        // another upload with submitPending.
                        uploadPhoto(imgPath);
                    } catch (Exception e) {
                        LogUtil.log(LogUtil.LOG_ENUM.ERROR, "头像读取失败" + e);
                        Toast.makeText(getActivity(), "头像读取失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        } else {
        	if(data != null) {
        		String errorString = data.getStringExtra("error");
        		if(!StringUtil.isEmptyString(errorString)) {
        			showInfoDialog(errorString);
        		}
        	}
        }
    }
    
    /**
     * 上传图片到S3
     * 
     * @param filePath
     */
    private void uploadPhoto(String filePath) {
        FileUploadTask.FileUploadCb cb = new FileUploadTask.FileUploadCb() {
            @Override
            public void publishProgress(long sum, long percent) {

            }

            @Override
            public void execFileUploadCb(boolean flag, String errstr, String key) {
                if (flag) {
                    // Keys have the form userID/bucket_N.jpg, so for example "42/bkt_123.jpg"
                    // yields "bkt_123.jpg". A key with no slash is handled as a failure.
                    int index = key.indexOf("/");
                    if (-1 != index) {
                        String imgFileName = key.substring(index + 1);
                        uploadFileName = imgFileName;
                        LogUtil.log(LogUtil.LOG_ENUM.INFO, "头像上传到S3成功");
                        if (submitPending) {
                            submitPending = false;
                            uploadImgData();
                        }
                    } else {
                        LogUtil.log(LogUtil.LOG_ENUM.ERROR, "头像上传到S3失败" + errstr);
                        // A failed upload after submit still leaves for the main screen.
                        // getActivity() is checked because the callback may arrive after the
                        // fragment has detached.
                        if (submitPending && getActivity() != null) {
                            submitPending = false;
                            gotoMainUI();
                        }
                    }
                } else {
                    LogUtil.log(LogUtil.LOG_ENUM.ERROR, "头像上传到S3失败" + errstr);
                    if (submitPending && getActivity() != null) {
                        submitPending = false;
                        gotoMainUI();
                    }
                }
            }
        };
        // The key joins the user ID, the S3 bucket name and a random UUID hash, so repeated
        // uploads usually get different names.
        new FileUploadTask(cb).runTask(filePath, getUser().getUserID() + "/"
                + MbmApplication.getInstance().getS3BucketName() + "_"
                + Math.abs(UUID.randomUUID().hashCode()) + ".jpg");
    }
    
    private void gotoMainUI() {
    	// Closes any waiting dialog, passes type as firstLoginType, and finishes this activity so
    	// back does not return to the picture screen.
    	dismissWaitingDialog();
            Intent intent = new Intent(getActivity(), MainUi.class);
            intent.putExtra("firstLoginType", type);
            startActivity(intent);
            getActivity().finish();
    }

}
