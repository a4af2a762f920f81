/*
 * Lets a user edit a gang's name, picture, badge and description, then posts only the changed
 * fields. onCreateView reads the GangInfo argument, copies its badge into selectGangBadge, fills
 * the views and requests the badge list. The list response builds paged five-column badge grids
 * inside a ViewPager_2 with a dot indicator; tapping a cell copies that badge's id and image into
 * selectGangBadge. The right button uploads a newly picked picture first, or submits directly.
 * getCommitStr stages the submitted values, and updateGangInfo() copies them into gangInfo only
 * after the edit request returns code 0.
 */
package com.welviren.mkx.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager_2;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.welviren.mkx.R;
import com.welviren.mkx.http.FileUploadTask;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.GangBadge;
import com.welviren.mkx.model.GangInfo;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.ui.activity.BaseActivity;
import com.welviren.mkx.ui.adapter.GangBadgeAdapter;
import com.welviren.mkx.ui.adapter.GangEditViewPagerAdapter;
import com.welviren.mkx.util.ImgUploadUtil;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.LogUtil;
import com.welviren.mkx.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class GangInfoEditUiFragment extends BaseFragment{
	/**
	 * Request flags tell the two network responses apart in handleNetWorkData.
	 */
	private static final int REQUEST_FLAG_GET_BADGE_LST=0;
	private static final int REQUEST_FLAG_EDIT_GANGINFO=1;
	/**
	 * Kept as a float so badgeLst.size() / PAGE_SIZE divides in floating point for Math.ceil; for
	 * example, 23 badges give 2.3, which is 3 pages.
	 */
	private static final float PAGE_SIZE = 10;
	private EditText nameView;
	private View imgLayout;
	private ImageView imgView;
	private View badgeImgloading;
	private ImageView badgeView;
	private EditText badgeEdtView;
	private EditText descEditText;
	private LinearLayout layoutBottom;
	
	private GangInfo gangInfo;
	
	/**
	 * Set from the cropped-image result in onActivityResult; isSetImg turns true only once that
	 * image decodes, and it makes onRightButtonClick upload before submitting.
	 */
	private Uri uri;
	private boolean isSetImg=false;
	/**
	 * Set after the first successful edit; back() returns gangInfo to the caller only when this is
	 * true.
	 */
	private boolean isChangeInfo=false;
	/**
	 * Last path segment of the uploaded file, sent as the img parameter and cleared once written
	 * back into gangInfo.
	 */
	private String uploadFileName;
	private ArrayList<GangBadge> badgeLst=new ArrayList<GangBadge>();
	/**
	 * Working copy of the badge, changed by grid taps and by the badge text field; it stays null
	 * while the gang has no valid badge and the badge list has not arrived.
	 */
	private GangBadge selectGangBadge;
	private boolean isDefaultBadgeImg=false;
	
	private int gridID = -1;
	private ViewPager_2 viewPager;
	/**
	 * pageCurrent follows the page listener and maps a cell position within a page to an index in
	 * badgeLst.
	 */
	private int pageCurrent,pageCount;
	private GridView gridView;
	private GangEditViewPagerAdapter  adapter;
	private ArrayList<GridView> array = new ArrayList<GridView>();
	private ImageView imgCur;
	
	// 提交的修改内容，修改请求成功后再写回gangInfo
	private String gangName;
	/**
	 * A badgeId of 0 means no badge id is staged, because the write-back accepts only ids above 0.
	 */
	private int badgeId;
	private String badgeContent;
	private String badgeImg;
	private String changedDesc;
	
	/**
	 * The position is relative to the tapped page, so it is offset by ten badges per earlier page.
	 * An existing selection keeps its typed content and only takes the new id and image.
	 */
	public android.widget.AdapterView.OnItemClickListener gridListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			gridID = (int) (position+pageCurrent*PAGE_SIZE);
			// Example: pageCurrent 1 and position 3 give index 13.
			gridID = pageCurrent*10+position;
			if(selectGangBadge==null){
				selectGangBadge = badgeLst.get(gridID);
			}else{
				GangBadge badge = badgeLst.get(gridID);
				selectGangBadge.id=badge.id;
				selectGangBadge.img=badge.img;
			}
			selectGangBadge.loadBadgeImage(badgeView, null);
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The same "gangInfo" key carries the possibly updated object back to the caller in
		// back().
		gangInfo = (GangInfo) getArguments().get("gangInfo");
		View rootView = inflater.inflate(R.layout.gang_info_edit_ui_fragment, container, false);
		// Runs before the badge list is requested, so badgeLst is still empty here and only the
		// gang's own badge can be copied.
		selectGangBadge = getDefaultSelectBadge();
		initTop();
		initView(rootView);
		setData();
		// The response arrives later through handleNetWorkData, which builds the grids.
		getBadgeLst();
		return rootView;
	}
	
	private void initView(View view) {
		nameView = (EditText) view.findViewById(R.id.nameView);
		imgLayout = view.findViewById(R.id.imgLayout);
		imgLayout.setOnClickListener(this);
		imgView = (ImageView) view.findViewById(R.id.imgView);
		badgeImgloading = view.findViewById(R.id.badgeImgloading);
		badgeView = (ImageView) view.findViewById(R.id.badgeView);
		badgeEdtView = (EditText) view.findViewById(R.id.badgeEdtView);
		// Shown again once a badge is selected, either in setData or in the badge-list response.
		badgeEdtView.setVisibility(View.GONE);
		badgeEdtView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The setText calls in setData and handleNetWorkData also reach this watcher; both
				// run only after selectGangBadge has been set. The bitmap is cleared first so the
				// old badge does not stay visible while the new one loads.
				selectGangBadge.content = s.toString();
				badgeView.setImageBitmap(null);
				selectGangBadge.loadBadgeImage(badgeView, null);
			}
		});
		descEditText = (EditText) view.findViewById(R.id.descEditText);
		layoutBottom = (LinearLayout) view.findViewById(R.id.layout_scr_bottom);
		viewPager = (ViewPager_2) view.findViewById(R.id.myviewpager);
	}

	private void setData(){
		if(gangInfo!=null){
			nameView.setText(gangInfo.name);
			if(!StringUtil.isEmptyString(gangInfo.img)){
				// The loaded server image is applied only while isSetImg is false, so a picture
				// the user picked is not replaced when this load finishes late.
				BaseFragment.loadImage(GangInfo.getGangImgLoadingUrl(gangInfo.gangID, gangInfo.img),imgView,getDisplayImageOptions(), new SimpleImageLoadingListener() {

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						if(!isSetImg){
							((ImageView) view).setImageBitmap(loadedImage);
						}
					}
					
				});
			}
			
			if(selectGangBadge!=null){
				badgeEdtView.setVisibility(View.VISIBLE);
				if(!StringUtil.isEmptyString(selectGangBadge.content)){
					badgeEdtView.setText(selectGangBadge.content);
				}else{
					// Default badge text used when the copied badge has no content.
					badgeEdtView.setText("帮"); 
				}
			}
			
			String descStr = gangInfo.desc;
			if(!StringUtil.isEmptyString(descStr)){
				descEditText.setText(descStr);
				// Places the cursor after the existing description.
				descEditText.setSelection(descStr.length());
			}
		}
	}
	
	private void getBadgeLst(){
		String url=Url.getUri(Url.GET_GANG_BADGE_LST);
		addAsyncTack(REQUEST_FLAG_GET_BADGE_LST, url, RestfulHelper.RequestMethod.GET);
	}
	
	/**
	 * Copies the gang's badge so edits leave gangInfo.gangBadge untouched until a save succeeds.
	 * Otherwise it copies the first list entry and sets isDefaultBadgeImg, which lets
	 * getCommitStr accept that badge with empty content.
	 */
	private GangBadge getDefaultSelectBadge(){
		// Returns null when the gang has no badge with a positive id and the list is still empty.
		GangBadge badge=null;
		if(gangInfo!=null&&gangInfo.gangBadge!=null&&gangInfo.gangBadge.id>0){
			badge = new GangBadge();
			badge.id = gangInfo.gangBadge.id;
			badge.content = gangInfo.gangBadge.content;
			badge.img = gangInfo.gangBadge.img;
		}else{	
			if(badgeLst.size()>0){
				isDefaultBadgeImg=true;
				GangBadge first = badgeLst.get(0);
				badge = new GangBadge();
				badge.id = first.id;
				badge.img = first.img;
				// The caller then sets the field's default text, and the watcher copies that text
				// into content.
				badge.content = badgeEdtView.getText().toString();
			}
		}
		return badge;
	}
	
	/**
	 * Posts only when the commit string is non-empty. A null result means validation failed and an
	 * empty one means nothing changed; in both cases getCommitStr has already dismissed the dialog
	 * and shown a message.
	 */
	private void updateGangInfo(String name,String img,String desc){
		String url=Url.getUri(Url.EDIT_GANG_INFO);
		url+="gangID="+gangInfo.gangID;
		String changeStr = getCommitStr(name, img, desc); 
		if(!StringUtil.isEmptyString(changeStr)){
			url+=changeStr;
			addAsyncTack(REQUEST_FLAG_EDIT_GANGINFO, url, RestfulHelper.RequestMethod.POST);
		}
	}
	
	/**
	 * Returns "&key=value" pairs for changed fields only. The staging fields are reset first so
	 * values from an earlier rejected attempt are never written back.
	 */
	private String getCommitStr(String name,String img,String desc){
		String commitStr="";
		gangName = null;
		badgeContent = null;
		badgeId = 0;
		badgeImg = null;
		changedDesc = null;
		// Guarantees a saved badge object so the comparisons below can read its content and id.
		if(gangInfo.gangBadge == null){
			gangInfo.gangBadge = new GangBadge();
		}
		if(selectGangBadge!=null){
			// Text without a valid id is rejected. An id without text is rejected unless it is the
			// default list badge. Otherwise the badge is sent if it differs from the saved one: a
			// saved id of 3 against a selected id of 5 is sent even when the text matches.
			if(!StringUtil.isEmptyString(selectGangBadge.content) && selectGangBadge.id <= 0 ){
				dismissWaitingDialog();
				Toast.makeText(getActivity(), "请完善帮徽信息", Toast.LENGTH_SHORT).show();
				return null;
			}else if(StringUtil.isEmptyString(selectGangBadge.content) && selectGangBadge.id > 0 ){
				if(!isDefaultBadgeImg){
					dismissWaitingDialog();
					Toast.makeText(getActivity(), "请完善帮徽信息", Toast.LENGTH_SHORT).show();
					return null;
				}
			}else if(StringUtil.isEmptyString(gangInfo.gangBadge.content) || !gangInfo.gangBadge.content.equals(selectGangBadge.content) || gangInfo.gangBadge.id <= 0 || gangInfo.gangBadge.id != selectGangBadge.id){
				try {
					// The content comes from the text field, which the watcher keeps equal to
					// selectGangBadge.content. Only the content is URL-encoded; id and bimg are
					// appended as they are.
					commitStr += "&content=" + URLEncoder.encode(badgeEdtView.getText().toString(), "UTF-8") + "&id="+ selectGangBadge.id + "&bimg=" + selectGangBadge.img;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				badgeContent = selectGangBadge.content;
				badgeId = selectGangBadge.id;
				badgeImg = selectGangBadge.img;
			}
		}
		// An unchanged non-empty name adds nothing, and an empty name aborts the save. The name is
		// trimmed for the request, while the staged gangName keeps it untrimmed.
		if(!StringUtil.isEmptyString(name) && !name.equals(gangInfo.name)){
			try {
				commitStr += "&name="+URLEncoder.encode(name.trim(),"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			gangName = name;
		}else if(StringUtil.isEmptyString(name)){
			dismissWaitingDialog();
			Toast.makeText(getActivity(), "帮派名字不能为空", Toast.LENGTH_SHORT).show();
			return null;
		}
		// The image is sent whenever an upload produced a file name, without comparing it to
		// gangInfo.img.
		if(!StringUtil.isEmptyString(uploadFileName)){
			commitStr += "&img="+uploadFileName;
		}
		// Follows the same rules as the name: sent if it changed, and an empty description aborts.
		if(!StringUtil.isEmptyString(desc) && !desc.equals(gangInfo.desc)){
			try {
				commitStr += "&desc="+URLEncoder.encode(desc,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			changedDesc = desc;
		}else if(StringUtil.isEmptyString(desc)){
			dismissWaitingDialog();
			Toast.makeText(getActivity(), "帮派描述不能为空", Toast.LENGTH_SHORT).show();
			return null;
		}
		// Returns "" rather than null here; updateGangInfo then skips the request.
		if(StringUtil.isEmptyString(commitStr)){
			dismissWaitingDialog();
			Toast.makeText(getActivity(), "请修改资料后再保存", Toast.LENGTH_SHORT).show();
		}
		return commitStr;
	}
	
	/**
	 * Copies each staged value into gangInfo and clears it; it is called only on a successful edit
	 * response. Resetting isSetImg stops the next save from uploading the same picture again.
	 */
	private void updateGangInfo(){
		if(!StringUtil.isEmptyString(gangName)){
			gangInfo.name = gangName;
			gangName = null;
		}
		if(!StringUtil.isEmptyString(uploadFileName)){
			gangInfo.img = uploadFileName;
			uploadFileName = null;
			isSetImg = false;
		}
		if(gangInfo.gangBadge == null){
			gangInfo.gangBadge = new GangBadge();
		}
		if(!StringUtil.isEmptyString(badgeContent)){
			gangInfo.gangBadge.content = badgeContent;
			badgeContent = null;
		}
		if(badgeId>0){
			gangInfo.gangBadge.id = badgeId;
			badgeId = 0;
		}
		if(!StringUtil.isEmptyString(badgeImg)){
			gangInfo.gangBadge.img = badgeImg;
			badgeImg = null;
		}
		if(!StringUtil.isEmptyString(changedDesc)){
			gangInfo.desc = changedDesc;
			changedDesc = null;
		}
	}
	
    /**
     * The target name is the bucket name, an underscore, the absolute value of a random UUID's
     * hash and ".jpg", passed through getGangImgLoadingUrl with the gangID. On success the
     * callback continues into the normal submission path.
     */
    private void uploadPhoto(String filePath){
    	FileUploadTask task = new FileUploadTask(new FileUploadTask.FileUploadCb() {
			@Override
			public void publishProgress(long progress, long totalSize) {
			}
			
			@Override
			public void execFileUploadCb(boolean result, String errStr, String fileName) {
				if(result){
	    			// Keeps the text after the last slash; "a/b/x.jpg" yields "x.jpg", and a name
	    			// without any slash is treated as a failed upload.
	    			int index = fileName.lastIndexOf("/");
	    			if(-1 != index){
	    				String imgFileName = fileName.substring(index + 1);
	    				uploadFileName = imgFileName; 
	    				LogUtil.log(LogUtil.LOG_ENUM.INFO, "头像上传到S3成功");
	    				updateGangInfo(nameView.getText().toString(),uploadFileName,descEditText.getText().toString());
	    			}else{
	    				LogUtil.log(LogUtil.LOG_ENUM.ERROR, "头像上传到S3失败");
	    				dismissWaitingDialog();
	    				Toast.makeText(getActivity(), "修改帮派信息失败", Toast.LENGTH_SHORT).show();
	    			}
				}else{
					LogUtil.log(LogUtil.LOG_ENUM.ERROR, "头像上传到S3失败");
					dismissWaitingDialog();
					Toast.makeText(getActivity(), "修改帮派信息失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
    	task.runTask(filePath,GangInfo.getGangImgLoadingUrl(gangInfo.gangID,
				new StringBuilder(String.valueOf(MbmApplication.getInstance()
				.getS3BucketName())).append("_")
				.append(Math.abs(UUID.randomUUID().hashCode()))
				.append(".jpg").toString()));
    }
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	private void initTop() {
		initTitleBar(R.string.gang_edit_title, true, 0);
		// Labels the title bar's right button; its clicks arrive in onRightButtonClick.
		baseBtn.setVisibility(View.VISIBLE);
		baseBtn.setText(R.string.gang_edit_complete);
	}
	
	/**
	 * Builds one GridView per page, each with a GangBadgeAdapter given its page index. A single
	 * page hides the dot row, and an empty list hides it as well.
	 */
	private void setGrid() {
		if(badgeLst.size()>0){
			pageCount =  (int)Math.ceil(badgeLst.size() / PAGE_SIZE);
			if (pageCount <= 1) {
				layoutBottom.setVisibility(View.GONE);
			}
			if(viewPager!=null){
				// Clears pages left from an earlier build.
				viewPager.removeAllViews();
			}
			array = new ArrayList<GridView>();
			for (int i = 0; i < pageCount; i++) {
				gridView = new GridView(getActivity());
                gridView.setAdapter(new GangBadgeAdapter(getActivity(), badgeLst,i,getItemsWidth()));
                gridView.setNumColumns(5);
				gridView.setHorizontalSpacing(5);
				gridView.setVerticalSpacing(5);
				gridView.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 点击后背景透明
				gridView.setOnItemClickListener(gridListener);
				gridView.setVerticalScrollBarEnabled(false); // 隐藏滚动条
				array.add(gridView);
				gridView=null;
			}
			adapter = new GangEditViewPagerAdapter(getActivity(), array);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
			// Room for two rows of items plus extra spacing; with a pager 500 px wide the items
			// are 80 px, so the height is 177.
			params.height = getItemsWidth()*2+2+15;
			viewPager.setLayoutParams(params);
			viewPager.setAdapter(adapter);
			viewPager.setOnPageChangeListener(new ViewPager_2.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					// Must update before cells are tapped, because gridListener reads it to find
					// the badge.
					pageCurrent = position;
					setCurPage(position);
				}
				@Override
				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {
				}
				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
			adapter.notifyDataSetChanged();
		}else{
			layoutBottom.setVisibility(View.GONE);
		}
	}
	
	private int getItemsWidth(){
		// Example: a pager width of 500 gives 500 / 5 - 20 = 80.
		int width = viewPager.getWidth()/5-20;
		return width;
	}
	
	/**
	 * Rebuilds the dot row: one 10×10 dot per page with a 5 px left margin. Each dot's id is its
	 * page index, so the dot matching the page gets the highlighted background.
	 */
	public void setCurPage(int page) {
		layoutBottom.removeAllViews();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(10, 10);
		for (int i = 0; i < pageCount; i++) {
			imgCur = new ImageView(getActivity());
			params.leftMargin = 5;
			imgCur.setLayoutParams(params);
			imgCur.setBackgroundResource(R.drawable.bg_img_item);
			imgCur.setId(i);
			if (imgCur.getId() == page) {
				imgCur.setBackgroundResource(R.drawable.bg_img_item_true);
			}
			layoutBottom.addView(imgCur);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
			case R.id.imgLayout:
				// The chosen image source reports back through onActivityResult.
				ImgUploadUtil.showImgSourceMemberDialog(this);
				break;
		}
	}
	
	@Override
	public void onLeftButtonClick() {
		back();
	}
	
	public void handleOnKeyDown(int keyCode,KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
	}
	
	/**
	 * Without a successful save the activity finishes with no result set.
	 */
	private void back(){
		if(isChangeInfo){
			Intent intent=new Intent();
			intent.putExtra("gangInfo", gangInfo);
			intent.putExtra("isChangeInfo", isChangeInfo);
			getActivity().setResult(Activity.RESULT_OK,intent);
		}
		getActivity().finish();
	}
	
	@Override
	public void onRightButtonClick() {
		// Each path below either sends the edit request, whose response dismisses this dialog, or
		// dismisses it itself on a failure or validation stop.
		showWaitingDialog("正在修改资料，请稍后...", false, false);
		if(isSetImg){
			uploadPhoto(uri.getPath());
		}else{
			updateGangInfo(nameView.getText().toString(),uploadFileName,descEditText.getText().toString());
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Non-cancelled results are dispatched by request code; a cancelled result that carries an
		// "error" extra shows it in a dialog.
		if(resultCode!=Activity.RESULT_CANCELED){
		switch(requestCode)
		{
			case 101:
				((BaseActivity) getActivity()).setDisconnectSocketOnBg(true);
				ImgUploadUtil.showCropImage(this,true);
				break;
			case 100:
				((BaseActivity) getActivity()).setDisconnectSocketOnBg(true);
				if(data!=null){
					if(data.getData()!=null){
						ImgUploadUtil.setCamaraUri(data.getData());
					}
				}
				ImgUploadUtil.showCropImage(this,false);
				break;
			case 102:
				InputStream in = null;
				try{
					// Reads the final image from the URI held by ImgUploadUtil and shows it as a
					// preview. Only a successful decode sets isSetImg; any exception is ignored
					// and the stream is closed in finally.
					uri = ImgUploadUtil.getLastCamaraUri();
					ImgUploadUtil.setCamaraUri(ImgUploadUtil.getLastCamaraUri());
					in = getActivity().getContentResolver().openInputStream(uri);
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					if(bitmap!=null){
						imgView.setImageBitmap(bitmap);
						isSetImg=true;
					}
				}catch(Exception ex){
				}finally{
					if(in!=null){
						try{
							in.close();
						}catch(IOException e){
						}
					}
				}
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

	@Override
	public void handleNetWorkData(String result, int requestFlag) {
		super.handleNetWorkData(result, requestFlag);
		// Responses that arrive after the fragment has left its activity are ignored.
		if(getActivity()==null){
			return;
		}
		int resultCode = JsonUtil.getCode(result);
		if(resultCode==0){
			switch (requestFlag) {
				case REQUEST_FLAG_GET_BADGE_LST:
					badgeImgloading.setVisibility(View.GONE);
					String jsonStr = JsonUtil.getString(result, "gangBadges");
					List<GangBadge> list = JsonUtil.json2List(jsonStr,GangBadge.class);
					if(list!=null&&list.size()>0){
						// Appends to badgeLst, builds the pages and highlights the first dot. A
						// default badge is chosen only if none was selected from the gang's own
						// data.
						badgeLst.addAll(list);
						setGrid();
						setCurPage(0);
						if(selectGangBadge==null){
							selectGangBadge=getDefaultSelectBadge();
							badgeEdtView.setText("帮");
							badgeEdtView.setVisibility(View.VISIBLE);
						}
					}
					break;
				case REQUEST_FLAG_EDIT_GANGINFO:
					dismissWaitingDialog();
					// Staged values reach gangInfo only here, so a failed request leaves gangInfo
					// unchanged.
					updateGangInfo();
					isChangeInfo=true;
					Toast.makeText(getActivity(), "成功修改帮派信息", Toast.LENGTH_SHORT).show();
					break;
			}
		}else{
			switch (requestFlag) {
				case REQUEST_FLAG_GET_BADGE_LST:
					badgeImgloading.setVisibility(View.GONE);
					break;
				case REQUEST_FLAG_EDIT_GANGINFO:
					dismissWaitingDialog();
					// 14: 没有修改权限
					if(14==resultCode){
						Toast.makeText(getActivity(), "你没有权限修改帮派信息", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getActivity(), "修改帮派信息失败", Toast.LENGTH_SHORT).show();
					}
					break;
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	};
}
