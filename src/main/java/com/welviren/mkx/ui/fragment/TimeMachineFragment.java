/*
 * Shows a grid of one user's stored photos, with the secret check list appended to the plain photo
 * list, and lets the signed-in owner upload new photos and delete several at once. initView reads
 * the intent extras and sends the photo-list request through initData. handleNetWorkData then
 * sorts each reply by its request flag and rebuilds or refreshes TimeMachineAdapter from three
 * shared lists: all photos, the current delete selection and the secret names. The static
 * editOldFlag sets what a grid tap does: outside edit mode it opens the full-size viewer, and
 * inside it the tap toggles a selection. In upload mode a tap returns the chosen file name to the
 * caller instead. New photos pass through the ImgUploadUtil pick-and-crop chain in
 * onActivityResult, then a FileUploadTask, then an add request.
 */
package com.welviren.mkx.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welviren.mkx.R;
import com.welviren.mkx.data.Constant;
import com.welviren.mkx.http.FileUploadTask;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.ui.activity.ShowImgUi;
import com.welviren.mkx.ui.adapter.TimeMachineAdapter;
import com.welviren.mkx.util.ImgUploadUtil;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.LogUtil;
import com.welviren.mkx.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class TimeMachineFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener{

	/**
	 * Flags passed to addAsyncTack and handed back as requestFlag in handleNetWorkData, so each
	 * reply is routed by them; they must stay distinct.
	 */
	private static final int REQUEST_GET_PRIVATE_PHOTO = 0;
	private static final int REQUEST_DEL_PRIVATE_PHOTO = 1;
	private static final int REQUEST_ADDPHOTO = 2;

	
	/**
	 * oldPhotoDelLayout holds the count and recycle entry, and oldPhotoMenuLayout holds cancel and
	 * confirm; edit mode shows exactly one of them.
	 */
	private LinearLayout loadingLayout,oldPhotoDelLayout,oldPhotoMenuLayout,normalLayout;
	private TimeMachineAdapter timeMachineAdapter;
	private GridView gridView;
	/**
	 * oldPhotoList holds every shown name, secret ones included, and delOldPhotoList holds the
	 * names picked for deletion; each new adapter is built with the current lists.
	 */
	private List<String> oldPhotoList = new ArrayList<String>();
	private List<String> delOldPhotoList = new ArrayList<String>();
	private List<String> checkPhotoList = new ArrayList<String>();
	/**
	 * Taken from the "upload" extra; when true, taps return a name to the caller and the recycle
	 * toggle does nothing.
	 */
	private boolean upload;
	private ProgressDialog progressDialog;
	/**
	 * Reused for each delete to join the selected names with "-".
	 */
	private StringBuffer delPhotoBuffer = new StringBuffer();
	private TextView totalOldPhotoView,recycleOldPhotoView,cancelView,sureView,noPhotoTips;
	/**
	 * Static, so every instance of this fragment shares it; cancel and onDestroy reset it to
	 * false.
	 */
	public static boolean editOldFlag = false;
	/**
	 * Whose photos are shown; the current user's id is used when the intent has no "userID" extra.
	 */
	private int userID;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		initTitleBar(R.string.vip_function_5, true, 0);
		View view = inflater.inflate(R.layout.timemachine_fragment_ui, container, false);
		initView(view);
		return view;
	}
	
	public void initView(View view){
		baseback.setText("");
		baseback.setBackgroundResource(R.drawable.btn_left_selector);
		gridView = (GridView) view.findViewById(R.id.gridview);
		loadingLayout = (LinearLayout) view.findViewById(R.id.loadLayout);
		totalOldPhotoView = (TextView) view.findViewById(R.id.totalOldPhotoView);
		recycleOldPhotoView = (TextView) view.findViewById(R.id.recycleOldPhotoView);
		oldPhotoDelLayout = (LinearLayout)view.findViewById(R.id.oldPhotoDelLayout);
		oldPhotoMenuLayout = (LinearLayout) view.findViewById(R.id.oldPhotoMenuLayout);
		cancelView = (TextView) view.findViewById(R.id.cancelView);
		sureView = (TextView) view.findViewById(R.id.sureView);
		normalLayout = (LinearLayout) view.findViewById(R.id.normalLayout);
		noPhotoTips = (TextView) view.findViewById(R.id.noPhotoTips);
		upload = getActivity().getIntent().getBooleanExtra("upload", false);
		userID = getActivity().getIntent().getIntExtra("userID", getUser().getUserID());
		
		// The upload button appears only when the shown user is the application's current user.
		if(isLoginUser()) {
			baseBtn.setVisibility(View.VISIBLE);
			baseBtn.setText(R.string.private_photo_upload);
			baseBtn.setTextColor(getResources().getColor(R.color.light_white));
			
		}
		// Starts hidden; the photo reply decides the rest of the layout.
		recycleOldPhotoView.setVisibility(View.GONE);
		initData();
		
		// The lists are still empty here, so the grid starts blank until the photo reply builds a
		// filled adapter.
		timeMachineAdapter = new TimeMachineAdapter(getActivity(),userID, oldPhotoList, delOldPhotoList, checkPhotoList);
		gridView.setAdapter(timeMachineAdapter);
		
		recycleOldPhotoView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
		sureView.setOnClickListener(this);
		gridView.setOnItemClickListener(this);
	}
	
	private boolean isLoginUser() {
		return userID == MbmApplication.getInstance().getUser_2().getUserID() ? true : false;
	}
	
	private void initData(){
		
		String urlString = Url.getUri(Url.GET_OLD_PHOTO_URL);
		
		// GET_OLD_PHOTO_URL is a format string that takes the user id.
		urlString = String.format(urlString, userID);
		
		addAsyncTack(REQUEST_GET_PRIVATE_PHOTO, urlString, RestfulHelper.RequestMethod.GET);
		
	}
	 
	@Override
	public void onRightButtonClick() {
		super.onRightButtonClick();
		// The image picked here comes back through onActivityResult with request codes 100 to 102.
		ImgUploadUtil.showImgSourceDialog(this, Constant.isnotTimeMachine);
		
	}
	
	private void delOldPhotoData(String delPhoto){
		
		// Cancelable progress dialog; handleNetWorkData closes it when any reply arrives.
		progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.system_desc15));
		progressDialog.setCancelable(true);
		// The dash-joined names are appended directly to the delete URL.
		String urlString = Url.getUri(Url.DEL_OLD_PHOTO_URL)+delPhoto;
		
		addAsyncTack(REQUEST_DEL_PRIVATE_PHOTO, urlString, RestfulHelper.RequestMethod.GET);
		
	}
	
	@Override
	public void onLeftButtonClick() {
		getActivity().finish();
		super.onLeftButtonClick();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.recycleOldPhotoView:   //回收站
			if(!upload){
				// Toggles edit mode, and the adapter is rebuilt so the cells are redrawn for the
				// new mode.
				editOldFlag = !editOldFlag;
				timeMachineAdapter = new TimeMachineAdapter(getActivity(),userID,oldPhotoList, delOldPhotoList,checkPhotoList);
				gridView.setAdapter(timeMachineAdapter);
				timeMachineAdapter.notifyDataSetChanged();
				// True shows the cancel/confirm menu and hides the count bar; false does the
				// reverse.
				oldPhotoDelLayout.setVisibility(editOldFlag ? View.GONE : View.VISIBLE);
				oldPhotoMenuLayout.setVisibility(editOldFlag ? View.VISIBLE : View.GONE);
			}
			break;
		// Leaves edit mode and drops the whole selection.
		case R.id.cancelView:
			editOldFlag = false;
			oldPhotoDelLayout.setVisibility(View.VISIBLE);
			oldPhotoMenuLayout.setVisibility(View.GONE);
			delOldPhotoList.clear();
			timeMachineAdapter = new TimeMachineAdapter(getActivity(),userID,oldPhotoList, delOldPhotoList,checkPhotoList);
			gridView.setAdapter(timeMachineAdapter);
			timeMachineAdapter.notifyDataSetChanged();
			break;
		case R.id.sureView:
			// Needed because lastIndexOf returns -1 on an empty buffer, and substring(0, -1) would
			// throw.
			if (delOldPhotoList.isEmpty()) {
				break;
			}
			delPhotoBuffer.setLength(0);
			for (String oldPhoto : delOldPhotoList){
				
				delPhotoBuffer.append(oldPhoto+"-");
				
			}
			// Selection ["a.jpg","b.jpg"] gives "a.jpg-b.jpg-", and cutting at the last "-" leaves
			// "a.jpg-b.jpg".
			String delPhoto = delPhotoBuffer.substring(0,delPhotoBuffer.lastIndexOf("-")).toString();
			delOldPhotoData(delPhoto);
			break;
		default:
			break;
		}

	}

	@Override
	public void handleNetWorkData(String result, int requestFlag) {
		super.handleNetWorkData(result, requestFlag);
		// Any reply closes the delete progress dialog, whether or not it belongs to that request.
		if(progressDialog!=null){
			progressDialog.dismiss();
			progressDialog.cancel();
			progressDialog = null;
		}
		
		// An empty photo list response hides the loading view and shows an error. Other responses
		// that arrive empty, or any after the fragment has left its activity, are dropped without
		// touching the views.
		if(StringUtil.isEmptyString(result) && requestFlag==REQUEST_GET_PRIVATE_PHOTO && getActivity()!=null){
			showLoadFailed();
		}
		if(!StringUtil.isEmptyString(result) && getActivity()!=null){
			
			// Code 0 marks success; any other code goes to the per-flag failure branch below.
			int resultCode = JsonUtil.getCode(result);
			
			if(0==resultCode){
				
				if(requestFlag==REQUEST_GET_PRIVATE_PHOTO){
					
					loadingLayout.setVisibility(View.GONE);
					String resultJson = JsonUtil.getString(result, "photoList");
					String secretCheckJson = JsonUtil.getString(result, "secretCheckList");
					
					
					// Either parse may yield null, which is replaced below.
					oldPhotoList = JsonUtil.json2List(resultJson, String.class);
					checkPhotoList = JsonUtil.json2List(secretCheckJson, String.class);
					
					// A missing list becomes a new empty list, and the secret photos are appended
					// to the photo list.
					if(checkPhotoList==null){
						checkPhotoList=new ArrayList<String>();
					}
					if(oldPhotoList==null){
						oldPhotoList=new ArrayList<String>();
					}
					if (checkPhotoList.size()>0){
						oldPhotoList.addAll(checkPhotoList);
					}
					
					// With 3 plain and 2 secret names, the grid gets a new adapter and the label
					// reads "5张"; with none, the empty-state layout is shown.
					if(oldPhotoList!=null && oldPhotoList.size()>0){
						
						timeMachineAdapter = new TimeMachineAdapter(getActivity(), userID,oldPhotoList,delOldPhotoList,checkPhotoList);
						gridView.setAdapter(timeMachineAdapter);
						timeMachineAdapter.notifyDataSetChanged();
						
						oldPhotoDelLayout.setVisibility(View.VISIBLE);
						totalOldPhotoView.setText(oldPhotoList.size()+"张");
						
					}else{
						
						normalLayout.setVisibility(View.VISIBLE);
						gridView.setVisibility(View.GONE);
						oldPhotoDelLayout.setVisibility(View.VISIBLE);
						recycleOldPhotoView.setVisibility(View.GONE);
						totalOldPhotoView.setText("0张");
					}
					
				}else if(requestFlag==REQUEST_DEL_PRIVATE_PHOTO){
					
					showInfoDialog("成功删除选中照片");
					// removeAll drops every entry equal to a selected name, so duplicates all go;
					// the selection is cleared after it.
					oldPhotoList.removeAll(delOldPhotoList);
					delOldPhotoList.clear();
					timeMachineAdapter.notifyDataSetChanged();
					totalOldPhotoView.setText(oldPhotoList.size()+"张");
					
					// Deleting the last photo switches to the same empty state as an empty list
					// reply.
					if(oldPhotoList.size()==0){
						normalLayout.setVisibility(View.VISIBLE);
						gridView.setVisibility(View.GONE);
						oldPhotoDelLayout.setVisibility(View.VISIBLE);
						recycleOldPhotoView.setVisibility(View.GONE);
					}
					
				} else if (requestFlag == REQUEST_ADDPHOTO) {
					
					// A successful add leaves the empty state, since the grid now has at least one
					// photo.
					normalLayout.setVisibility(View.GONE);
					gridView.setVisibility(View.VISIBLE);
					oldPhotoDelLayout.setVisibility(View.VISIBLE);
					
					dismissWaitingDialog();
					String imgName = JsonUtil.getString(result, "img");
					// The new name goes into both lists, so it is shown and treated as a secret
					// photo.
					checkPhotoList.add(imgName);
					oldPhotoList.add(imgName);
					// The first photo rebuilds the adapter, and later ones only notify the
					// existing one.
					if(oldPhotoList.size() == 1){
						timeMachineAdapter = new TimeMachineAdapter(getActivity(), userID,oldPhotoList,delOldPhotoList,checkPhotoList);
						gridView.setAdapter(timeMachineAdapter);
					}else{
						timeMachineAdapter.notifyDataSetChanged();
					}
					totalOldPhotoView.setText(oldPhotoList.size()+"张");
				}
				
			} else {
				
				// Failure handling depends on the flag: load and delete show a dialog, and add
				// closes the waiting dialog and shows a toast.
				if(requestFlag==REQUEST_GET_PRIVATE_PHOTO){
					
					showLoadFailed();
					
				} else if(requestFlag==REQUEST_DEL_PRIVATE_PHOTO){
					
					showInfoDialog("删除照片失败");
					
				} else if (requestFlag == REQUEST_ADDPHOTO) {
					
					dismissWaitingDialog();
					
					Toast.makeText(getActivity(), getString(R.string.apply_desc5), Toast.LENGTH_SHORT).show();
					
				} 
				
			}
		}
	}

	private void showLoadFailed(){
		loadingLayout.setVisibility(View.GONE);
		showInfoDialog("加载照片失败");
	}

	/**
	 * Request code for the viewer activity, checked in onActivityResult; it is separate from the
	 * network flags above.
	 */
	private final int RESULT_SHOW_BIG_IMG = 0;
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// In upload mode the tapped name goes back as "oldFileName" and the activity closes.
		if(upload){
			
			Intent intent = new Intent();
			intent.putExtra("oldFileName", oldPhotoList.get(position));
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
			
		}else{
			
			if(!editOldFlag){
				
				Intent intent = new Intent(getActivity(), ShowImgUi.class);
				ArrayList<String> list = new ArrayList<String>();
				
				for(String oldPhoto : oldPhotoList){
					// Each name becomes a path for the viewer; user 42 and "a.jpg" give
					// "42/a.jpg@30p".
					list.add(userID + File.separator + oldPhoto + "@30p");
				}
				intent.putStringArrayListExtra("fileNameList", list);
				intent.putExtra("isShare", 0);
				// Sends 0 when viewing one's own photos and 1 otherwise.
				intent.putExtra("loginUser", userID == getUser().getUserID() ? 0 : 1);
				intent.putExtra("isTimeMachinePhoto", true);
				intent.putExtra("index", position);
				startActivityForResult(intent,RESULT_SHOW_BIG_IMG);
				
			}else{
				inDelPhotoSelect(position);
			}
			
		}
	}
	
	/**
	 * Toggles the tapped name in the selection: the first matching entry is removed if present,
	 * otherwise the name is added. The adapter is then rebuilt so the cell shows its new state.
	 */
	private void inDelPhotoSelect(int position){
		
		if(delOldPhotoList.size()!=0){
			
			boolean flag = false;
			
			for(int i=0;i<delOldPhotoList.size();i++){
				
				String oldPhoto = delOldPhotoList.get(i);
				if(oldPhoto.equals(oldPhotoList.get(position))){
					flag=true;
					delOldPhotoList.remove(i);
					break;
				}
			}
			
			if(!flag){
				delOldPhotoList.add(oldPhotoList.get(position));
			}
			
		}else{
			delOldPhotoList.add(oldPhotoList.get(position));
		}
		
		timeMachineAdapter = new TimeMachineAdapter(getActivity(), userID,oldPhotoList, delOldPhotoList,checkPhotoList);
		gridView.setAdapter(timeMachineAdapter);
		timeMachineAdapter.notifyDataSetChanged();
		
	}
	
	private static final int RESULT_FILTER_SET = 3;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results show any "error" extra instead of going on with the pick, crop and
		// upload chain.
		if (resultCode != Activity.RESULT_CANCELED) {
			switch (requestCode) {

			case 100:
				
				// A returned data URI, when present, is stored as the camera URI before cropping.
				if (null != data && null != data.getData()) {
					ImgUploadUtil.setCamaraUri((Uri) data.getData());
				}
				ImgUploadUtil.showCropImage(this, false);
				break;
			case 101: 
				ImgUploadUtil.showCropImage(this, true);
				break;
			case 102:
				Uri uri = ImgUploadUtil.getLastCamaraUri();
				// The cropped image is read from the last camera URI's path and uploaded.
				uploadPhoto(uri.getPath());
				break;
			case RESULT_SHOW_BIG_IMG:
				
				// The viewer reports a deleted file through "delFileName"; an empty value changes
				// nothing.
				String delFileName = data.getStringExtra("delFileName");
				if (!StringUtil.isEmptyString(delFileName)) {

					
					int size = oldPhotoList.size();
					// Scans from the end and removes only the last match, so [a, b, a] becomes [a,
					// b].
					for(int i = size - 1; i >= 0; i--){
						
						 if(delFileName.equals(oldPhotoList.get(i))){
							 
							 oldPhotoList.remove(i);
							 break;
						 }
					}
					
					timeMachineAdapter.notifyDataSetChanged();
					
					totalOldPhotoView.setText(oldPhotoList.size()+"张");
					
					if(oldPhotoList.size()==0){
						normalLayout.setVisibility(View.VISIBLE);
						gridView.setVisibility(View.GONE);
						oldPhotoDelLayout.setVisibility(View.VISIBLE);
						recycleOldPhotoView.setVisibility(View.GONE);
					}
				}
				break;
			default:
				break;
			}

		}else{
			if(data!=null){
				String errorString = data.getStringExtra("error");
				if(!StringUtil.isEmptyString(errorString)){
					showInfoDialog(errorString);
				}
			}
			
		}
	}
	
	/**
	 * Shows a waiting dialog that handleNetWorkData closes when the add reply comes back, and the
	 * failure paths below close it as well.
	 */
	private void uploadPhoto(String filePath) {
		
		showWaitingDialog("正在上传，请稍后...", false, true);
		
		FileUploadTask task = new FileUploadTask(new FileUploadTask.FileUploadCb() {

			@Override
			public void execFileUploadCb(boolean result, String errStr, String fileName) {
				if (result){//文件上传成功，得到文件名
					
					// The stored name is split at the first "/", so "42/x_7.jpg" gives "x_7.jpg"
					// for the add URL.
					int index = fileName.indexOf("/");
					if (-1 != index){
						
						String imgFileName = fileName.substring(index + 1);
						LogUtil.log(LogUtil.LOG_ENUM.INFO, "私密照上传到S3成功");
						String urlString = Url.getUri(Url.ADD_SECRET_PHOTO_URI);
						urlString = String.format(urlString, imgFileName);
						
						addAsyncTack(REQUEST_ADDPHOTO, urlString, RestfulHelper.RequestMethod.GET);
						
					} else {
						
						LogUtil.log(LogUtil.LOG_ENUM.ERROR, "私密照传到S3失败");
						dismissWaitingDialog();
						// The toast is shown only while the fragment is still attached to an
						// activity.
						if(TimeMachineFragment.this.isAdded()) {
							Toast.makeText(TimeMachineFragment.this.getActivity(), getString(R.string.apply_desc5), Toast.LENGTH_SHORT).show();
						}
						
					}					
					
				} else { //上传失败
					
					LogUtil.log(LogUtil.LOG_ENUM.ERROR, "头像上传到S3失败");
					dismissWaitingDialog();
					if(TimeMachineFragment.this.isAdded()) {
						Toast.makeText(TimeMachineFragment.this.getActivity(), getString(R.string.apply_desc5), Toast.LENGTH_SHORT).show();
					}					
				}				
			}

			@Override
			public void publishProgress(long progress, long totalSize) {
				
			}
			
		});
		
		// The object key is userID/bucket_hash.jpg; for example, user 42 gives "42/<bucket>_<abs
		// hash>.jpg".
		task.runTask(filePath, userID + "/" + MbmApplication.getInstance().getS3BucketName() + "_" + Math.abs(UUID.randomUUID().hashCode()) + ".jpg");
		
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the shared static flag so the next instance starts outside edit mode.
		editOldFlag = false;
	}

}
