/*
 * Shows a burn-after-reading image that appears only while the user holds a finger on it. A press
 * held for one second runs longPressRunnable. That marks the message as burned, deletes the
 * image's disk-cache file and starts a one-second countdown through handler. Lifting the finger
 * early cancels the press. Lifting it after the image has appeared, or letting the countdown reach
 * zero, finishes the activity and returns the message's list index.
 */
package com.welviren.mkx.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.welviren.mkx.R;
import com.welviren.mkx.service.MessageInfoService;
import com.welviren.mkx.util.FileUtil;
import com.welviren.mkx.util.LoginRegResponseUtil;

/**
 * 阅后即焚图片显示
 */
public class ChatBurnImgFragment extends BaseFragment implements View.OnTouchListener {

	private String imgName;
	private int maxTime;
	private ImageView imageView;
	private long msgID;
	private TextView timeView;
	private View tipsView;
	private int index;
	private View loadingImage;
	/**
	 * Set on ACTION_UP before the runnable has fired, so a runnable that still runs does nothing.
	 */
	private boolean isReleased = false;
	/**
	 * True once the long press has fired; ACTION_UP then ends the viewing instead of cancelling
	 * the press.
	 */
	private boolean isReading = false;
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Each tick counts down one second; for example, maxTime 3 shows 3, then 2 and 1 a
			// second apart, and ends the screen on the third tick.
			maxTime --;
			if(maxTime <= 0){
				// The fragment may already be detached when a delayed tick arrives.
				if(getActivity() != null){
					Intent intent = new Intent();
					intent.putExtra("index", index);
					// -1 is the value of Activity.RESULT_OK; the index lets the caller find which
					// message was burned.
					getActivity().setResult(-1,intent);
					getActivity().finish();
				}
			}else{
				timeView.setText(maxTime + "");
				handler.sendEmptyMessageDelayed(1, 1000);
			}
		};
	};
	
	private Runnable longPressRunnable = new Runnable() {
		public void run() {
			if(!isReleased){
				isReading = true;
				tipsView.setVisibility(View.GONE);
				// With no time to count, no tick is scheduled; the screen then closes only through
				// ACTION_UP.
				if(maxTime > 0){
					timeView.setText(maxTime + "");
					handler.sendEmptyMessageDelayed(1, 1000);
				}else{
					timeView.setVisibility(View.GONE);
				}
				// The message is marked burned and the cached file is deleted as soon as viewing
				// starts, so the image cannot be opened again even if the countdown is cut short.
				MessageInfoService.getInstance().updateHasBurned(msgID, 1);
				String path = imageLoader.getDiscCache().get(imgName).getAbsolutePath();
				FileUtil.delFile(path);
			}
		};
	};
	
	/**
	 * Disk caching is needed because the long press deletes the image's file from the disk cache;
	 * RGB_565 halves the bitmap memory compared with ARGB_8888.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
	.showImageOnLoading(R.drawable.mbm_default_photo)
	.showImageForEmptyUri(R.drawable.limit_show_head_bg)
	.cacheInMemory(true)
	.cacheOnDisc(true)
	.considerExifParams(true)
	.bitmapConfig(Bitmap.Config.RGB_565).build();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.chat_burn_img_view, container, false);
		initData();
		initViews(view);
		return view;
	}
	
	/**
	 * @Title: initData
	 * @description: 初始化数据
	 * @return: void
	 */
	private void initData() {
		imgName = getActivity().getIntent().getStringExtra("imgName");
		msgID = getActivity().getIntent().getLongExtra("msgID", -1);
		index = getActivity().getIntent().getIntExtra("index", -1);
		// Count of seconds allowed for viewing; the countdown only begins when the long press
		// fires.
		maxTime = LoginRegResponseUtil.getInstance().getBurnImgSecond();
	}

	/**
	 * @Title: initViews
	 * @description: 初始化控件
	 * @param view
	 * @return: void
	 */
	private void initViews(View view) {
		initTitleBar(R.string.msg_burn_up_title, true, 0);
		imageView = (ImageView) view.findViewById(R.id.myImageView);
		imageView.setOnTouchListener(this);
		loadingImage = view.findViewById(R.id.loading_image);
		timeView = (TextView) view.findViewById(R.id.timeView);
		tipsView = view.findViewById(R.id.tipsView);
		loadImage(imgName, imageView, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				loadingImage.setVisibility(View.GONE);
				tipsView.setVisibility(View.VISIBLE);
				imageView.setVisibility(View.VISIBLE);
			}
		});
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isReleased = false;
			// Viewing only begins after a one-second hold.
			imageView.postDelayed(longPressRunnable, 1000);
			break;
		case MotionEvent.ACTION_UP:
			if(isReading){
				// No tick is pending in this case, so one is sent at once to finish the screen.
				if(maxTime <= 0){
					handler.sendEmptyMessage(1);
				}else{
					// A tick is still pending; setting zero makes that tick drop below zero and
					// finish the screen within a second.
					maxTime = 0;
				}
			}else{
				// The posted runnable is cancelled, and this flag also makes it do nothing.
				isReleased = true;
				imageView.removeCallbacks(longPressRunnable);
			}
			break;
		}
		// Consuming every event, ACTION_DOWN included, is what makes this view receive the later
		// ACTION_UP.
		return true;
	}
}
