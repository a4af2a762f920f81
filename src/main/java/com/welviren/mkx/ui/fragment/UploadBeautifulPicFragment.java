/*
 * Builds a set of pictures for upload. The user picks or shoots each picture, which is decoded
 * with downsampling, turned upright from its EXIF orientation, saved as a JPEG on a worker thread,
 * and sent to file storage through FileUploadTask. Uploaded file names collect in list, which the
 * grid adapter shows and which ends with an empty placeholder entry that opens the album/camera
 * chooser. changeIndex decides whether a finished upload replaces a long-pressed picture or goes
 * before the placeholder. With eight pictures and a name present, the upload button is enabled,
 * and uploadInfo posts the name and a JSON array of the pictures to the server.
 */
package com.welviren.mkx.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welviren.mkx.R;
import com.welviren.mkx.data.Constant;
import com.welviren.mkx.http.FileUploadTask;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.ui.activity.ShowImgUi;
import com.welviren.mkx.ui.adapter.UploadBeautifulPicAdapter;
import com.welviren.mkx.util.FileUtil;
import com.welviren.mkx.util.ImageUtil;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.LogUtil;
import com.welviren.mkx.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.UUID;

public class UploadBeautifulPicFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	
	private View tipsView;
	
	private View uploadView;
	
	private EditText nameEtx;
	
	private TextView gotoUploadBtn;
	
	private TextView uploadBtn;
	
	/**
	 * Picture file names of the form userID/name, followed by one empty placeholder entry; the
	 * placeholder is taken out only while ShowImgUi is open.
	 */
	private ArrayList<String> list = new ArrayList<String>();
	
	private UploadBeautifulPicAdapter adapter;
	
	private GridView gridView;
	
	/**
	 * Output path for the camera shot, set in gotoCamera and read back when RESULT_CAMETA returns.
	 */
	private String picFilePath = "";
	
	/**
	 * Request flag for handleNetWorkData; it shares the value 0 with RESULT_PHOTO, but the two are
	 * matched in different callbacks.
	 */
	private static final int REQUEST_UPLOAD_INFO = 0;
	
	private static final int RESULT_PHOTO = 0;
    
    private static final int RESULT_CAMETA = 1;

	private static final int RESULT_GOTO_SHOW_IMG = 2;
	
	/**
	 * Downsampling factor computed in getBitmap and reset to 1 after each decode, so the next
	 * picture starts from 1.
	 */
	private int sampleSize = 1;
	
	/**
	 * Set by isRotateImage and used by startFaceDetection; it is only applied when isRotateImage
	 * returned true.
	 */
	private int rotateDegree;
	
	/**
	 * Source dimensions stored by getBitmapSize; getBitmap needs them to choose sampleSize.
	 */
	private int bitmapWidth,bitmapHeight;
	
	private Uri targetUri;
	
	private Bitmap mBitmap;
	private static final int DEFAULT_WIDTH = 512;
	private static final int DEFAULT_HEIGHT = 384;
	private static final int MAX_SIZE = 500 * 2 ;

    /**
     * -1 means a new picture is added; any other value is the list position that a long press
     * chose for replacement.
     */
    private int changeIndex = -1;
    
    /**
     * Stops the upload request from being posted twice; handleNetWorkData clears it.
     */
    private boolean isRequest;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.upload_beautifu_pic_ui, null);
		initView(view);
		return view;
	}
    
    private void initView(View view){
		initTitleBar(R.string.upload_img_title, true, 0);
		tipsView = view.findViewById(R.id.tipsView);
		uploadView = view.findViewById(R.id.uploadView);
		gotoUploadBtn = (TextView)view.findViewById(R.id.gotoUploadBtn);
		// Seeds the list with the placeholder, so the grid starts with a single add-picture cell.
		list.add("");
		adapter = new UploadBeautifulPicAdapter(list, getActivity(), getUser().getUserID());
		gridView = (GridView)view.findViewById(R.id.gridView);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		gridView.setOnItemLongClickListener(this);
		nameEtx = (EditText)view.findViewById(R.id.nameEtx);
		nameEtx.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Checks the upload button again on every name change, because enabling it needs a
				// non-empty name.
				checkIsUpload();
			}
		});
		uploadBtn = (TextView)view.findViewById(R.id.uploadBtn);
		// uploadBtn gets no listener here; checkIsUpload attaches it or removes it.
		gotoUploadBtn.setOnClickListener(this);
	}
    
    @Override
    public void onLeftButtonClick() {
    	sureBack();
    }
    
    public void sureBack(){
    	// While the upload form is shown, leaving asks for confirmation first; from the tips
    	// screen it exits at once.
    	if(uploadView.getVisibility() == View.VISIBLE){
			showInfoDialog("确定取消上传？", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					getActivity().finish();
				}
			},true,true);
		}else{
			getActivity().finish();
		}
    }
	
    @Override
    public void onClick(View v) {
    	super.onClick(v);
    	switch (v.getId()) {
		case R.id.gotoUploadBtn:
			tipsView.setVisibility(View.GONE);
			uploadView.setVisibility(View.VISIBLE);
			break;
		case R.id.uploadBtn:
			uploadInfo();
			break;
		default:
			break;
		}
    }
    
    private void uploadInfo() {
    	showWaitingDialog("正在上传，请稍后...", false);
    	if (!isRequest) {
    		isRequest = true;
			String url = Url.getUri(Url.UPLOAD_BEAUTIFUL_PIC);
			// The name and the image JSON are URL-encoded because they are formatted into the request URL.
			url = String.format(url,URLEncoder.encode(nameEtx.getText().toString()),URLEncoder.encode(getImgs()));
			addAsyncTack(REQUEST_UPLOAD_INFO, url , RestfulHelper.RequestMethod.POST);
		}
	}
    
    /**
     * Builds the JSON from every entry except the trailing placeholder and keeps only the part
     * after the first slash, e.g. 123/abc.jpg gives url abc.jpg; an entry without a slash is kept
     * whole, since indexOf returns -1. Indexes 0 to 2 get price 0 and all later ones price 5.
     */
    private String getImgs(){
    	JSONArray jsonArray = new JSONArray();
    	// the last entry is the empty "add picture" placeholder
    	for (int i = 0; i < list.size() - 1; i ++) {
    		JSONObject jsonObject = new JSONObject();
    		String url = list.get(i);
    		jsonObject.put("url", url.substring(url.indexOf("/") + 1));
    		jsonObject.put("index", i);
    		if(i <= 2) {
    			jsonObject.put("price", 0);
    		}else{
    			jsonObject.put("price", 5);
    		}
    		jsonArray.add(jsonObject);
		}
    	return jsonArray.toJSONString();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	switch (requestCode){
		case RESULT_PHOTO:
			if (data != null) {
				// Resolves the picked content URI to a file path; an empty path ends the flow
				// without processing.
				String picFilePath = FileUtil.getFilePath(getActivity(), data.getData());
				if(!StringUtil.isEmptyString(picFilePath)){
					processImg(picFilePath, false);
				}
			}
			break;
		case RESULT_CAMETA:
			// Reads the file that the camera wrote to the path chosen in gotoCamera; isAddIcon
			// true makes encodeImage pass the bitmap through ImageUtil.createBitmap.
			processImg(picFilePath, true);
			break;
			
		case RESULT_GOTO_SHOW_IMG:
			// Puts back the placeholder that onItemClick removed.
			if (list.isEmpty() || !StringUtil.isEmptyString(list.get(list.size() - 1))) {
				list.add("");
			}
			adapter.notifyDataSetChanged();
			checkIsUpload();
			break;
			
		default:
			break;
		}
    }
    
    /**
     * targetUri is set first because getBitmapSize and getBitmap both open it. getBitmapSize must
     * also run before getBitmap, which derives sampleSize from the size that getBitmapSize stores.
     */
    private void processImg(String picFilePath, boolean isAddIcon) {
    	targetUri = Uri.fromFile(new File(picFilePath));
    	try {
    		boolean isBitmapRotate = isRotateImage(picFilePath);
    		getBitmapSize(picFilePath);
    		getBitmap();
    		if ( mBitmap != null ) {
    			startFaceDetection(isBitmapRotate);
    			encodeImage(picFilePath, isAddIcon);
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * Returns true and sets rotateDegree only for the three rotated orientations; an unreadable
     * file or any other tag value returns false and leaves rotateDegree unchanged.
     */
    private boolean isRotateImage(String path) {
    	try {
			switch(new ExifInterface(path).getAttributeInt(
			        ExifInterface.TAG_ORIENTATION,
			        ExifInterface.ORIENTATION_NORMAL) )
			{
				// The 90, 180 and 270 degree EXIF orientations count. Other orientations are left unrotated.
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotateDegree = 90;
					return true;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotateDegree = 180;
					return true;
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotateDegree = 270;
					return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
    	return false;
    }
    
    private void getBitmapSize(String path) {
    	InputStream is = null;
    	try {
    		is = ImageUtil.getInputStream(getActivity(), getActivity().getContentResolver(), targetUri);
    		BitmapFactory.Options options = new BitmapFactory.Options();
    		// inJustDecodeBounds makes decodeStream fill outWidth and outHeight without allocating
    		// pixels.
    		options.inJustDecodeBounds = true;
    		BitmapFactory.decodeStream(is, null, options);
    		bitmapWidth = options.outWidth;
    		bitmapHeight = options.outHeight;
    	} catch (IOException e) {
    		e.printStackTrace();
    	} finally {
    		if ( is != null ) {
    			try {
					is.close();
				} catch (IOException e) {
				}
    		}
    	}
    }
    
    private void getBitmap() {
    	InputStream is = null;
    	try {
    		try {
				is = ImageUtil.getInputStream(getActivity(), getActivity().getContentResolver(), targetUri);
			} catch (IOException e) {
				e.printStackTrace();
			}
    		// Doubles sampleSize until both sides fit within 1024 x 768. Example: a 4000 x 3000
    		// photo goes from 1 to 2 (2000 is still over 1024), then to 4 (1000 x 750), where the
    		// loop stops.
    		while ( bitmapWidth / sampleSize > DEFAULT_WIDTH * 2 || bitmapHeight / sampleSize > DEFAULT_HEIGHT * 2 ) {
				sampleSize *= 2;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			// When the longer side exceeds MAX_SIZE (1000), outWidth and outHeight are set in
			// proportion with that side at 1000, e.g. 4000 x 3000 gives 1000 x 750.
			int max = bitmapWidth > bitmapHeight ? bitmapWidth : bitmapHeight;
			if ( max > MAX_SIZE && bitmapWidth >= bitmapHeight ) {
				options.outWidth = MAX_SIZE;
				options.outHeight = bitmapHeight * MAX_SIZE / bitmapWidth;
			} else if ( max > MAX_SIZE && bitmapWidth < bitmapHeight ) {
				options.outWidth = bitmapWidth * MAX_SIZE / bitmapHeight;
				options.outHeight = MAX_SIZE;
			}
			// mBitmap stays null if the stream could not be opened or decoded; processImg checks
			// for that before going on.
			mBitmap = BitmapFactory.decodeStream(is, null, options);
    	} finally {
    		if ( is != null ) {
    			try {
					is.close();
				} catch (IOException e) {
				}
    		}
    		// Reset in finally, so a failed decode does not carry its factor into the next
    		// picture.
    		sampleSize = 1;
    	}
    }
    
    private void startFaceDetection(boolean isRotate) {
		if ( isRotate ) {
			mBitmap = ImageUtil.rotation(mBitmap, rotateDegree);
		}
    }
    
    /**
     * Shows a non-cancelable waiting dialog that stays up until the upload callback dismisses it.
     * The worker thread names the file userID/bucket_hash.jpg, writes the bitmap at quality 100
     * into the image loader's disk cache, and passes the name and path to handler, so the upload
     * starts from the handler's thread.
     */
    private void encodeImage(final String path, final boolean isAddIcon) {
    	showWaitingDialog("图片上传中，请稍后...", false, false);
		new Thread() {
			public void run() {
				String fileName = getUser().getUserID()+ "/" +MbmApplication.getInstance().getS3BucketName()+ "_"
						+ Math.abs(UUID.randomUUID().hashCode()) + ".jpg";
				String path = imageLoader.getDiscCache().get(fileName).getAbsolutePath();
				if(isAddIcon){
					mBitmap = ImageUtil
							.createBitmap(mBitmap);
				}
				ImageUtil.saveBitmapToCache(mBitmap, path, 100, false);
				Message message = handler.obtainMessage(1);
				Bundle data = new Bundle();
				data.putString("fileName", fileName);
				data.putString("filePath", path);
				message.setData(data);
				handler.sendMessage(message);
			};
		}.start();
    }
    
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the fragment; it passes the worker's fileName and filePath to uploadPhoto.
     */
    private Handler handler = new Handler(){
    	@Override
    	public void handleMessage(android.os.Message msg) {
    		Bundle data = msg.getData();
			String fileName = data.getString("fileName");
			String filePath = data.getString("filePath");
			uploadPhoto(filePath, fileName);
    	};
    };
    
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Tapping the placeholder cell opens the picker for a new picture.
		if (StringUtil.isEmptyString(list.get(position))) {
			changeIndex = -1;
			photosClick();
		} else {
			// Drops the placeholder so that ShowImgUi receives only real pictures; the
			// RESULT_GOTO_SHOW_IMG branch puts it back.
			if (StringUtil.isEmptyString(list.get(list.size() - 1))) {
				list.remove(list.size() - 1);
			}
			Intent intent = new Intent(getActivity(), ShowImgUi.class);
			intent.putStringArrayListExtra("fileNameList", list);
			intent.putExtra("isShare", 0);
			intent.putExtra("loginUser", 1);
			intent.putExtra("index", position);
			startActivityForResult(intent, RESULT_GOTO_SHOW_IMG);
		}
	}
	
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Long-pressing a real picture records its position, so the next upload replaces it in
		// place.
		if (!StringUtil.isEmptyString(list.get(position))) {
			changeIndex = position;
			photosClick();
			return true;
		}
		// A long press on the placeholder is reported as not consumed.
		return false;
	}
	
    private void photosClick() {
        if (!FileUtil.isHasSdcard()) {
        	Toast.makeText(getActivity(), "内存卡暂时无法使用", Toast.LENGTH_SHORT).show();
        } else {
            final LayoutInflater inflater = LayoutInflater.from(getActivity());
            View view = inflater.inflate(R.layout.pic_dialog, null);
            TextView contentView = (TextView) view.findViewById(R.id.message);
            TextView picImage = (TextView) view.findViewById(R.id.picView);
            TextView cameraView = (TextView) view.findViewById(R.id.cameraView);
            contentView.setVisibility(View.GONE);
            final Dialog signDialog = new Dialog(getActivity(), R.style.MyDialog);
            signDialog.setContentView(view);
            Window dialogWindow = signDialog.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // Makes the dialog 85% of the screen width wide and at least half the screen width
            // tall.
            lp.width = (int) (Constant.screenWidth * 0.85);
            lp.height = Math.max(lp.height, (int) (Constant.screenWidth * 0.5));
            dialogWindow.setAttributes(lp);
            signDialog.setCancelable(true);
            signDialog.setCanceledOnTouchOutside(true);
            signDialog.show();
            picImage.setOnClickListener(new View.OnClickListener() {
            	@Override
            	public void onClick(View v) {
            		gotoAlbum();
            		signDialog.dismiss();
            		signDialog.cancel();
            	}
            });
            cameraView.setOnClickListener(new View.OnClickListener() {
            	@Override
            	public void onClick(View v) {
            		gotoCamera();
            		signDialog.dismiss();
            		signDialog.cancel();
            	}
            });
        }
    }
	
    private void gotoAlbum() {
        Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
        getImage.addCategory(Intent.CATEGORY_OPENABLE);
        getImage.setType("image/*");
        getImage.putExtra("outputFormat", ".jpg");
        this.startActivityForResult(getImage, RESULT_PHOTO);
    }

    private void gotoCamera() {
        // Stored in the field before launch, because the camera result reaches processImg only
        // through picFilePath.
        picFilePath = FileUtil.generateImgPath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra("camerasensortype", 2);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(picFilePath)));
        intent.putExtra("autofocus", true);
        intent.putExtra("fullScreen", false);
        intent.putExtra("return-data", true); 
        startActivityForResult(intent, RESULT_CAMETA);
    }
	
	private void uploadPhoto(final String filePath,final String fileName){
		FileUploadTask.FileUploadCb fileCb = new FileUploadTask.FileUploadCb() {
			@Override
			public void publishProgress(long totalByte, long transferredBytes) {
				
			}

			@Override
			public void execFileUploadCb(boolean isSuccess, String errStr,
					String fileName) {
				// Closes the waiting dialog from encodeImage on every outcome.
				dismissWaitingDialog();
				if (isSuccess) {
					// Keeps the part after the first slash of the returned name and puts the
					// current user's ID in front of it; a name with no slash counts as a failure.
					int index = fileName.indexOf("/");
					if (-1 != index) {
						LogUtil.log(LogUtil.LOG_ENUM.INFO, "美套图上传到S3成功");
						String imgFileName = getUser().getUserID() + "/" + 
								fileName.substring(index + 1);
						// A replacement uses changeIndex and resets it to -1; otherwise the
						// picture goes just before the trailing placeholder.
						if (changeIndex != -1) {
							list.remove(changeIndex);
							list.add(changeIndex, imgFileName);
							changeIndex = -1;
						} else {
							list.add(list.size() - 1, imgFileName);
						}
						adapter.notifyDataSetChanged();
						checkIsUpload();
					} else {
						LogUtil.log(LogUtil.LOG_ENUM.ERROR, "美套图传到S3失败");
						if ( isAdded() ) {
							Toast.makeText(getActivity(), getString(R.string.upload_img_error), Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					LogUtil.log(LogUtil.LOG_ENUM.ERROR, "美套图上传到S3失败");
					if ( isAdded() ) {
						Toast.makeText(getActivity(), getString(R.string.upload_img_error), Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		FileUploadTask fileUploadTask = new FileUploadTask(fileCb);
		fileUploadTask.runTask(filePath,fileName);
	}
	
	
	
	private void checkIsUpload(){
		// Nine entries means eight pictures plus the placeholder. The button gets its click
		// listener only in this state; otherwise the listener is removed, so taps do nothing.
		if (list.size() == 9 && !StringUtil.isEmptyString(nameEtx.getText().toString())) {
			uploadBtn.setBackgroundResource(R.drawable.upload_beautiful_pic_btn__bg_enable);
			uploadBtn.setOnClickListener(this);
		}  else {
			uploadBtn.setBackgroundResource(R.drawable.upload_beautiful_pic_btn__bg_disable);
			uploadBtn.setOnClickListener(null);
		}
	}
	
	@Override
	public void handleNetWorkData(String result, int requestFlag) {
		super.handleNetWorkData(result, requestFlag);
		// Clears the duplicate-request guard and the dialog before reading the result, so a failed
		// post can be sent again.
		isRequest = false;
		dismissWaitingDialog();
		// A code of 0 counts as success and closes the screen; any other code shows a retry toast.
		int flag = JsonUtil.getCode(result);
		if(flag == 0){
			switch (requestFlag) {
			case REQUEST_UPLOAD_INFO:
				Toast.makeText(getActivity(), "上传成功", Toast.LENGTH_SHORT).show();
				getActivity().finish();
				break;
			default:
				break;
			}
		}else{
			switch (requestFlag) {
			case REQUEST_UPLOAD_INFO:
				Toast.makeText(getActivity(), "上传失败，请重试", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}
}
