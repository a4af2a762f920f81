/*
 * Base fragment that drives the host BaseActivity's shared title bar and tips bar, and supplies
 * helpers for image loading, network requests and dialogs to its subclasses. onAttach stores the
 * host, and onCreate, onCreateView and onHiddenChanged each call initView, which copies the
 * activity's header widgets into this fragment's fields. initTitleBar then configures those
 * widgets and routes their clicks through onClick to overridable left and right hooks.
 * addAsyncTack starts MbmAsyncTask requests and records them in taskList; their results come back
 * through handleNetWorkData, which may hide the tips bar and then forwards to the two-argument
 * hook. onDestroy cancels every recorded task, and the static image loader and options field are
 * shared by all instances.
 */
package com.welviren.mkx.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.welviren.mkx.R;
import com.welviren.mkx.http.AsyncTask;
import com.welviren.mkx.http.MbmAsyncTask;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.User;
import com.welviren.mkx.ui.activity.BaseActivity;
import com.welviren.mkx.ui.activity.MainUi;
import com.welviren.mkx.ui.activity.MessageUi;
import com.welviren.mkx.ui.view.MyDialog;
import com.welviren.mkx.util.GaussianBlur;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.LogUtil;
import com.welviren.mkx.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class BaseFragment extends Fragment implements View.OnClickListener,MbmAsyncTask.MbmAsyncTaskCb{
	/**
	 * Tasks started by addAsyncTack, kept so that onDestroy can cancel them; onDestroy sets it to
	 * null, after which new tasks are no longer recorded.
	 */
	private List<MbmAsyncTask> taskList=new ArrayList<>();
	/**
	 * One loader instance shared by every fragment and by the static image helpers below.
	 */
	public static ImageLoader imageLoader = ImageLoader.getInstance();//单例模式  
	public Activity mActivity;
	/**
	 * Static, so each call to either getDisplayImageOptions overload replaces it for all
	 * instances; the methods return the new object rather than reading this field back.
	 */
	private static DisplayImageOptions options;
    private ProgressDialog progressDialog;
    public View titleBar;
    public TextView titleView;
	public 	TextView tipsTextView;
	public ImageView tipsIcon;
	public View titleLoadView;
	public View listChangeView;
    public FrameLayout rightLayout;
    private FrameLayout midLayout;
    private LinearLayout primary_title_content;
    private TextView primary_title_text;
	public LinearLayout primary_title_wonderfulchat_lin;
	public LinearLayout primary_title_bodyshow_lin;
	public TextView primary_title_bodyshow;// 晒身材
	public TextView primary_title_wonderfulchat;// 有趣聊
	public ImageView animtion_img;
	public RelativeLayout publish_sel_layout;
	public LinearLayout sel_layout;
	
    /**
     * 信息对话框
     */
    private MyDialog infoDialog;
    
    public TextView listViewBtn;
    public TextView gridViewBtn;
    
    public TextView baseback;
    public TextView baseBtn;
  
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView runs this early because it reads getActivity(), which onAttach has already made
		// available; if the host is not a BaseActivity, the cast inside initView throws.
		initView();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Runs initView again, which fills only the fields that are still null.
		initView();
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	/**
	 * Each field is borrowed from the host only while it is still null, so a value set earlier (by
	 * a subclass or an earlier call) is never replaced. The unconditional cast means any host
	 * activity must extend BaseActivity.
	 */
	public void initView(){
		BaseActivity baseActivity = (BaseActivity)getActivity();
		if (titleBar == null) {
			titleBar = baseActivity.titleBar;
		}
		if (titleView == null) {
			titleView = baseActivity.titleView;
		}
		if (baseback == null) {
			baseback = baseActivity.baseback;
		}
		if (baseBtn == null) {
			baseBtn = baseActivity.baseBtn;
		}
		if(tipsTextView == null){
			tipsTextView = baseActivity.tipsTextView;
		}
		if(tipsIcon == null){
			tipsIcon = baseActivity.tipsIcon;
		}
		if (titleLoadView == null) {
			titleLoadView = baseActivity.titleLoadView;
		}
		if (rightLayout == null) {
			rightLayout = baseActivity.rightLayout;
		}
		if (midLayout == null) {
			midLayout = baseActivity.midLayout;
		}
		if (primary_title_content == null){
			primary_title_content = baseActivity.primary_title_content;
		}
		if (primary_title_text == null){
			primary_title_text = baseActivity.primary_title_text;
		}
		if (primary_title_wonderfulchat_lin == null){
			primary_title_wonderfulchat_lin = baseActivity.primary_title_wonderfulchat_lin;
		}
		if (primary_title_bodyshow_lin == null){
			primary_title_bodyshow_lin = baseActivity.primary_title_bodyshow_lin;
		}
		if (primary_title_bodyshow == null){
			primary_title_bodyshow = baseActivity.primary_title_bodyshow;
		}
		if (primary_title_wonderfulchat == null){
			primary_title_wonderfulchat = baseActivity.primary_title_wonderfulchat;
		}
		if (animtion_img == null){
			animtion_img = baseActivity.animtion_img;
		}
		if (publish_sel_layout == null){
			publish_sel_layout = baseActivity.publish_sel_layout;
		}
		if (sel_layout == null){
			sel_layout = baseActivity.sel_layout;
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// When a hidden fragment is shown again, initView fills any header references that are
		// still null before the fragment uses them.
		if(!hidden){
			initView();
		}
	}
	
	
	
	
	
	/**
	 * Both buttons go to this fragment's onClick, so whichever fragment called this most recently
	 * receives the shared header's clicks.
	 */
	public void setTopViewClickEvent(){
		if (baseback != null) {
			baseback.setOnClickListener(this);
		}
		if (baseBtn != null) {
			baseBtn.setOnClickListener(this);
		}
	}
	
	/**
	 * A titleResId of 0 leaves the title text as it is; a non-zero id also clears the title's
	 * compound drawables. A showRightId of 0 hides the right button, and any other value becomes
	 * its background resource. For example, initTitleBar(id, false, 0) sets the title, hides both
	 * buttons and still wires the listeners.
	 */
	protected void initTitleBar(int titleResId, boolean showLeftBtn,int showRightId) {
		if (titleResId != 0 && titleView!=null) {
			titleView.setText(titleResId);
			titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
		if (showLeftBtn) {
			if (baseback != null) {
				baseback.setVisibility(View.VISIBLE);
			}
		} else {
			if (baseback != null) {
				baseback.setVisibility(View.GONE);
			}
		}
		if(baseBtn!=null){
			if(showRightId == 0){
				baseBtn.setVisibility(View.GONE);
			}else{
				baseBtn.setVisibility(View.VISIBLE);
				baseBtn.setBackgroundResource(showRightId);
			}
		}
		setTopViewClickEvent();
	}
	
	/**
	 * Appends to whatever rightLayout already holds; unlike addMidLayoutContent, it does not
	 * remove earlier children.
	 */
	protected void addRightLayoutContent(View view){
		rightLayout.addView(view);
	}
	
	protected void setRightLayoutVisible(boolean show){
		rightLayout.setVisibility(show?View.VISIBLE:View.GONE);
	}
	
	protected void addMidLayoutContent(View view){
		// Cleared first so the middle area shows only the view passed in this time.
		midLayout.removeAllViews();
		midLayout.addView(view);
	}
	
	protected void setMidLayoutVisible(boolean show){
		midLayout.setVisibility(show?View.VISIBLE:View.GONE);
	}
	
	public void setTitleLoading(boolean isLoad) {
		titleLoadView.setVisibility(isLoad?View.VISIBLE:View.GONE);
	}

	public User getUser(){
		// Reads the user from the application singleton on every call; nothing is cached here.
		return MbmApplication.getInstance().getUser_2();
	}
	
	/**
	 * 加载用户头像的图片
	 * @param url
	 * @param view
	 * @param sex
	 */
	public static void loadHeadImage(String url,ImageView view,int sex){
		// A new options object is built for each call and is not stored in the static field; sex 1
		// picks the male placeholder, and any other value picks the female one.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(sex == 1?R.drawable.male_default_icon:R.drawable.female_default_icon) 
		.showImageForEmptyUri(sex == 1?R.drawable.male_default_icon:R.drawable.female_default_icon)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.build();
		loadImage(url, view, options);
	}
	
	/**
	 * 加载图片，如果手机缓存了该图片，则直接使用缓存的图片
	 * @param url
	 * @param view
	 */
	public static void loadImage(String url,ImageView view){
		loadImage(url, view, getDisplayImageOptions());
	}
	
	/**
	 * 加载图片，如果手机缓存了该图片，则直接使用缓存的图片
	 * @param url
	 * @param view
	 * @param options
	 */
	public static void loadImage(String url,ImageView view,DisplayImageOptions options){
		loadImage(url, view, options, null);
	}
	/**
	 * A non-empty, non-HTTP url is reduced to an empty string when it has no '/' or when its last
	 * segment is empty or the text "null". For example, "pics/null" and "photo.jpg" both become
	 * "", while "pics/a.jpg" is passed on unchanged. An empty url makes the loader show the
	 * options' empty-URI image, and any exception while checking the url skips the display
	 * entirely.
	 */
	public static void loadImage(String url,ImageView view,DisplayImageOptions options,ImageLoadingListener l){
		try {
			if(!StringUtil.isEmptyString(url) && !StringUtil.isHttpUrl(url)){
				int idx=url.lastIndexOf("/");
				if(idx==-1){
					url="";
				}else{
					String name=url.substring(idx+1);
					if(StringUtil.isEmptyString(name)||"null".equals(name)){
						url="";
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		imageLoader.displayImage(url, view,options,l);
	}
	
	/**
	 * 默认加载图片的配置
	 * @return
	 */
	public static DisplayImageOptions getDisplayImageOptions(){
		// Builds a fresh default configuration on each call and also overwrites the shared static
		// field with it.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.mbm_default_photo) // 设置图片下载期间显示的图片
		.showImageForEmptyUri(R.drawable.limit_show_head_bg) // 设置图片Uri为空或是错误的时候显示的图片
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		return options;
	}
	
	/**
	 * Same as the default configuration except for the placeholders: sex 1 picks the male icon,
	 * and any other value picks the female one.
	 */
	public static DisplayImageOptions getDisplayImageOptions(int sex){
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(sex == 1?R.drawable.male_default_icon2:R.drawable.female_default_icon2) // 设置图片下载期间显示的图片
		.showImageForEmptyUri(sex == 1?R.drawable.male_default_icon2:R.drawable.female_default_icon2) // 设置图片Uri为空或是错误的时候显示的图片
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		return options;
	}
	/**
	 * 获取高斯模糊配置
	 * @param key
	 * @return
	 */
	public static DisplayImageOptions getBlurOptions(String key){
		// No empty-URI image is set here; every decoded bitmap goes through GaussianBlur before
		// display.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.mbm_default_photo) 
		.cacheInMemory(true) 
		.cacheOnDisc(true) 
		.considerExifParams(true) 
		.bitmapConfig(Bitmap.Config.RGB_565)
		.postProcessor(new BitmapProcessor() {
			
			@Override
			public Bitmap process(Bitmap bmp) {
				//对图片做高斯模糊处理
				return GaussianBlur.bitmapBlurFilter(bmp, false);
			}
		})
		.build();
		return options;
	}
	
	/**
	 * Does nothing once the fragment is detached. A non-null parameters object selects the
	 * constructor that takes no dbKey, so dbKey is used only when parameters is null. The
	 * thread-pool executor lets several requests run at the same time, and each task is recorded
	 * so onDestroy can cancel it.
	 */
	public void addAsyncTack(int requestFlag,String url,String dbKey,Object parameters,RestfulHelper.RequestMethod method) {
		if(getActivity()==null) return;
		if(!StringUtil.isEmptyString(url)){
			LogUtil.log(LogUtil.LOG_ENUM.INFO,"创建新的下载任务");
			MbmAsyncTask task;
			if(parameters==null){
				task = new MbmAsyncTask(requestFlag, method,this,dbKey);
			}else{
				task = new MbmAsyncTask(requestFlag, method,parameters,this);
			}
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[] { url });//多任务同时执行方式
			if(taskList!=null){
				taskList.add(task);
			}
		}else{
			// This branch covers a null or empty url, and no task is created.
			LogUtil.log(LogUtil.LOG_ENUM.INFO+"传入的url非法："+url);
		}
	}
	
	public void addAsyncTack(int requestFlag,String url,RestfulHelper.RequestMethod method) {
		// Uses an empty dbKey and no parameters.
		addAsyncTack(requestFlag,url,"",null, method);
	}
	
	public void addAsyncTack(int requestFlag,String url,String dbKey,RestfulHelper.RequestMethod method) {
		// No parameters, so the dbKey constructor of MbmAsyncTask is used.
		addAsyncTack(requestFlag,url,dbKey,null, method);
	}
	
	public void addAsyncTack(int requestFlag,String url,Object parameters,RestfulHelper.RequestMethod method) {
		// A non-null parameters object selects the constructor that ignores dbKey, so the empty
		// string passed here does not reach the task.
		addAsyncTack(requestFlag,url,"",parameters, method);
	}
	
	@Override
	public void preRequest() {
		
	}
	
	/**
	 * Empty hook for subclasses; the three-argument callback below always forwards to it, even
	 * when json is null.
	 */
	public void handleNetWorkData(String obj ,int requestFlag) {
		
	}
	
	@Override
	public void handleNetWorkData(String json,int requestFlag,String dbKey) {
		// Taken together, the condition hides the tips bar only when json is non-null and
		// JsonUtil.getCode does not return 4.
		if((json!=null || getActivity()==null) && JsonUtil.getCode(json)!=4 && json != null){
			hideTipsBar();
		}
		handleNetWorkData(json,requestFlag);
	}
	
	@Override
	public void onClick(View v) {
		// Dispatches only the two header ids; clicks from any other view that uses this listener
		// are ignored.
		switch (v.getId()) {
			case R.id.baseback:
				onLeftButtonClick();
				break;
			case R.id.baseEnter:
				onRightButtonClick();
				break;
		}
	}
	
	/**
	 * 左边按钮点击事件
	 */
	public void onLeftButtonClick(){
		// With an empty back stack the whole activity finishes; otherwise only the top fragment
		// transaction is popped.
		FragmentActivity activty = getActivity();
		int c = activty.getSupportFragmentManager().getBackStackEntryCount();
		if(c == 0){
			activty.finish();
		}else{
			activty.getSupportFragmentManager().popBackStack();
		}
	}
	
	/**
	 * 右边按钮点击事件
	 */
	public void onRightButtonClick(){
		
	}
	
	public void showProgress(Context activity,String title, String message,boolean cancelable)
	{
		if(activity != null){
			// Any progress dialog from an earlier call is closed first, so at most one is tracked;
			// a null context leaves everything unchanged.
			closeProgress();
			progressDialog = ProgressDialog.show(activity, title, message);
			progressDialog.setCancelable(cancelable);
			// Touch-outside cancelling follows the same flag as back-key cancelling.
			progressDialog.setCanceledOnTouchOutside(cancelable);
		}
	}

	/**
	 * 关闭进度条
	 */
	public void closeProgress()
	{
		// The dialog reference is kept after dismissing; isProgressShowing then reports false.
		if(progressDialog != null && isProgressShowing())
		{
			progressDialog.dismiss();
		}
    }
    
    public boolean isProgressShowing(){
		return progressDialog != null ? progressDialog.isShowing() : false;
	}
	
	public void showSoftKeyBoard(){
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE); 
	}
	
	public void gotoChat(int userId,int msgType,int sex){
		// The target screen receives the user id, message type and sex under the keys "keyID",
		// "type" and "sex".
		Intent intent = new Intent(getActivity(),MessageUi.class);
		intent.putExtra("keyID", userId);
		intent.putExtra("type", msgType);
		intent.putExtra("sex", sex);
		startActivity(intent);
	}
	
	public void gotoMain(int position){
		// Skipped when detached, because the intent needs the activity as its context.
		if (getActivity()!=null) {
			Intent intent = new Intent(getActivity(),MainUi.class);
			intent.putExtra("index", position);
			startActivity(intent);
		}
	}

	public void showTipsBar(String tiptStr,int icon) {
		// Colour id 0 keeps the tips text colour unchanged.
		showTipsBar(tiptStr, 0, icon);
	}
	
	public void showTipsBar(int tiptStr,int icon) {
		showTipsBar(getResources().getString(tiptStr), icon);
	}
	
	/**
	 * 隐藏顶部信息栏
	 */
	public void hideTipsBar(){
		// The tips bar is the parent of tipsTextView. Checking its visibility makes repeated calls
		// harmless, for example when the delayed auto-hide fires after the bar is already gone.
		if(tipsTextView!=null && ((View)tipsTextView.getParent()).getVisibility() == View.VISIBLE){
			((View)tipsTextView.getParent()).setVisibility(View.GONE);
			
			// Hidden first, then it slides up by its own height while fading out over 1000 ms;
			// fillAfter keeps the end state of the animation.
			AnimationSet set = new AnimationSet(true);
			TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -tipsTextView.getHeight());
			translateAnimation.setDuration(1000);
			AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
			alphaAnimation.setDuration(1000);
			set.addAnimation(translateAnimation);
			set.addAnimation(alphaAnimation);
			set.setFillAfter(true);
			((View)tipsTextView.getParent()).startAnimation(set);
		}
	}
	
	/**
	 * 显示顶部信息栏
	 * @param tiptStr
	 * @param icon
	 */
	public void showTipsBar(String tiptStr,int colorId,int icon) {
		// Empty text shows nothing. tipsIcon is used without a check, so it must be set whenever
		// tipsTextView is.
		if(tipsTextView != null && !StringUtil.isEmptyString(tiptStr)){
			tipsTextView.setText(tiptStr);
			tipsIcon.setImageResource(icon);
			if (colorId != 0) {
				// A non-zero colorId is passed straight to setTextColor; 0 leaves the current
				// colour.
				tipsTextView.setTextColor(colorId);
			}
			((View)tipsTextView.getParent()).setVisibility(View.VISIBLE);
			AnimationSet set = new AnimationSet(true);
			// Slides down from one bar-height above into place while fading in, both over 1000 ms.
			TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -tipsTextView.getHeight(), 0);
			translateAnimation.setDuration(1000);
			AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
			alphaAnimation.setDuration(1000);
			set.addAnimation(translateAnimation);
			set.addAnimation(alphaAnimation);
			set.setFillAfter(true);
			((View)tipsTextView.getParent()).startAnimation(set);
			// Posted on titleBar, so about 3000 ms after each call hideTipsBar runs; several calls
			// in a row queue several hides.
			titleBar.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					hideTipsBar();
				}
			}, 3*1000);
		}
	}
	
	public void showTipsBar(int tiptStrID,int colorId,int icon) {
		String tiptStr = getResources().getString(tiptStrID);
		showTipsBar(tiptStr, colorId,icon);
	}
	
	/**
	 * 显示交互对话框
	 * @param message
	 */
	public void showInfoDialog(String message){
		showInfoDialog(null, message, null, null, null, null, true);
	}
	
	/**
	 * 显示交互对话框
	 * @param message
	 * @param okListener
	 * @param isShowNegativeButton
	 * @param cancelable
	 */
	public void showInfoDialog(String message,DialogInterface.OnClickListener okListener,boolean isShowNegativeButton, boolean cancelable){
		if (isShowNegativeButton) {
			// The generated negative button only dismisses the dialog and clears the field, so the
			// caller's code is not told about it.
			showInfoDialog(null, message, okListener, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					infoDialog = null;
				}
			}, null, null, cancelable);
		}else {
			showInfoDialog(null, message, okListener, null, null, null, cancelable);
		}
	}
	
	/**
	 * 显示交互对话框
	 * @param message
	 * @param okListener
	 * @param cancelListener
	 * @param cancelable
	 */
	public void showInfoDialog(String message,DialogInterface.OnClickListener okListener,DialogInterface.OnClickListener cancelListener, boolean cancelable){
		showInfoDialog(null, message, okListener, cancelListener, null, null, cancelable);
	}
	
	/**
	 * 显示交互对话框
	 * @param title
	 * @param message
	 * @param okListener
	 * @param cancelListener
	 * @param okStr
	 * @param cancelStr
	 * @param cancelable
	 */
	public void showInfoDialog(String title, String message, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener,String okStr,String cancelStr, boolean cancelable){
		try {
			// Any dialog still showing is closed first, so only the newest one is referenced by
			// infoDialog.
			if (infoDialog != null && infoDialog.isShowing()) {
				infoDialog.dismiss();
				infoDialog.cancel();
				infoDialog = null;
			}
			MyDialog.Builder builder = new MyDialog.Builder(getActivity()); 
			if (!StringUtil.isEmptyString(title)) {
				builder.setTitle(title); 
			}
			builder.setMessage(message); 
			if (okListener != null) {
				builder.setPositiveButton(StringUtil.isEmptyString(okStr)?getString(R.string.suredesc):okStr,okListener);
			}else {
				// With no listener given, the positive button gets a default one that dismisses
				// the dialog and clears the field. A null or empty okStr falls back to
				// R.string.suredesc.
				builder.setPositiveButton(StringUtil.isEmptyString(okStr)?getString(R.string.suredesc):okStr,
						new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								infoDialog = null;
							}
						});
			}
			// A negative button appears only when a cancel listener is given; its text defaults to
			// R.string.exitdesc.
			if (cancelListener != null) {
				builder.setNegativeButton(StringUtil.isEmptyString(cancelStr)?getString(R.string.exitdesc):cancelStr, cancelListener);
			}
			builder.setAnim(R.style.myDialogAnimStyle);
			builder.setCancelable(cancelable);
			infoDialog = builder.create(); 
			// Touching outside never closes it, whatever cancelable says; that flag affects only
			// the builder's setting.
			infoDialog.setCanceledOnTouchOutside(false);
			infoDialog.show(); 
		} catch (Exception e) {
			// Failures while building or showing are printed and swallowed, so callers get no sign
			// that the dialog did not appear.
			e.printStackTrace();
		}
	}
	
	public Dialog showWaitingDialog(int message, boolean isExit) {
		return showWaitingDialog(getResources().getString(message), isExit);
	}
	
	public Dialog showWaitingDialog(String message, boolean isExit) {
		// The dialog can be cancelled by default.
		return showWaitingDialog(message, isExit,true);
	}
	
	public Dialog showWaitingDialog(int message, boolean isExit, boolean cancel) {
		return showWaitingDialog(getResources().getString(message), isExit, cancel);
	}
	
	
	
	/**
	 * 显示等待框
	 * @param message
	 * @param isExit
	 * @return
	 */
	public Dialog showWaitingDialog(String message, final boolean isExit, boolean cancel) {
		// Any earlier waiting dialog is closed first; when detached, none is created and null is
		// returned.
		dismissWaitingDialog();
		if(getActivity() != null){
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			View dialogView = inflater.inflate(R.layout.waiting_dialog, null);
			TextView msgView = (TextView) dialogView.findViewById(R.id.waitingmsg);
			msgView.setText(message);
			waitingDialog = new Dialog(getActivity(), R.style.MyDialog);
			waitingDialog.setContentView(dialogView);
			waitingDialog.setCancelable(cancel);
			waitingDialog.setCanceledOnTouchOutside(false);
			// Cancelling (for example with the back key when cancel is true) dismisses the dialog,
			// and it also finishes the activity when isExit is set.
			waitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					if (getActivity()!=null&&isExit) {
						getActivity().finish();
					}
				}
			});
			waitingDialog.show();
			return waitingDialog;
		}else{
			return null;
		}
	}

	private Dialog waitingDialog;
	public void dismissWaitingDialog(){
		// The reference is cleared only when the dialog was showing; a dialog that is not showing
		// keeps its reference.
		if (isWaitingDialogShowing()) {
			waitingDialog.dismiss();
			waitingDialog = null;
		}
	}
	
	public boolean isWaitingDialogShowing(){
		return waitingDialog != null && waitingDialog.isShowing();
	}
	
	public boolean onBackPressed() {
		// Default answer for subclasses to override; this base class handles no back presses
		// itself.
		return false;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(taskList!=null){
			// cancel(true) allows each running task to be interrupted; the list is then cleared
			// and dropped.
			for (MbmAsyncTask task : taskList) {
				task.cancel(true);
			}
			taskList.clear();
			taskList = null;
		}
		System.gc();
	}

}
