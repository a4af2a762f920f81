/*
 * Shows a swipeable gallery of image paths, which come from saved state or else from the hosting
 * activity's intent, with a page counter and share and delete buttons. Each path is treated as
 * "owner/file": index 0 of a split on "/" is used as the userID and index 1 as the photo name.
 * Every page change sets sharePath, which the click handlers and the network responses then read.
 * Clicks queue async requests tagged with a request code, and handleNetWorkData branches on that
 * code. Deletes return the deleted name to the caller and finish; share info opens a share sheet
 * whose success can lead to a reward request, and that response updates the application's user.
 */
package com.welviren.mkx.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager_2;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

import com.welviren.mkx.R;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.ShareInfo;
import com.welviren.mkx.model.User;
import com.welviren.mkx.model.UserConfig;
import com.welviren.mkx.model.UserGiftInfo;
import com.welviren.mkx.model.UserVipInfo;
import com.welviren.mkx.ui.adapter.MsgPixGalleryAdapter;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.LoginRegResponseUtil;
import com.welviren.mkx.util.ShareSdk;
import com.welviren.mkx.util.StringUtil;
import com.welviren.mkx.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShowImgFragment extends BaseFragment{

	private ViewPager_2 viewPager;
	private TextView photoCount;
	private List<String> dataSourceList;
	private MsgPixGalleryAdapter adapter;
	private ImageView shareImageBtn;
	private ImageView delPicImageBtn;
	private LinearLayout loadingLayout;
	private int isShare;
	private int isLoginUser;//0是登录用户
	/**
	 * Path of the page now shown, set by setBtnState; delete, share and their responses all split
	 * it, so it must be set before any click.
	 */
	private String sharePath;
	/**
	 * Request codes passed to addAsyncTack and matched in handleNetWorkData to choose the response
	 * branch.
	 */
	private final static int DELETE_PHOTO=0;
	private final static int SHARE_PHOTO=1;
	private final static int DELETE_TIME_MACHINE_PHOTO=2;
	private final static int GET_SHARE_REWARD_YINGYONGBAO=3;
	private boolean isShowBottomBtn=true;
	private int type;//1代表qq,2代表qzone
	/**
	 * Read once in onCreateView; showShareViewByLoginUser reads its photo check list.
	 */
	private User loginUser;	
	
	private boolean isTimeMachinePhoto=false;//是否是时光机照片，默认否
	private int firstPosition=0;
	private ProgressDialog progressDialog;
	private ArrayList<Integer> orderType;//图片状况
	private boolean isVipImg=false;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// A restored list wins, because initView only falls back to the intent's list when this
		// one is null or empty.
		if(savedInstanceState!=null){
			dataSourceList=savedInstanceState.getStringArrayList("dataSourceList");
		}
		View rootView = inflater.inflate(R.layout.show_image, container, false);
		loginUser = getUser();
		initView(rootView);
		return rootView;
	}
		
	public void initView(View view){
		initTitleBar(0, true, 0);
		baseback.setText("");
		baseback.setBackgroundResource(R.drawable.btn_left_selector);
		loadingLayout=(LinearLayout) view.findViewById(R.id.loadingLayout);	
		viewPager=(ViewPager_2) view.findViewById(R.id.viewPager);
		photoCount=(TextView) view.findViewById(R.id.photoCount);
		shareImageBtn=(ImageView) view.findViewById(R.id.shareView);
		delPicImageBtn=(ImageView) view.findViewById(R.id.delPicView);
		
		// Extras fall back to their defaults when absent; any exception is printed and the
		// defaults stay in place.
		try{
			Intent intent=getActivity().getIntent();
			if(dataSourceList==null||dataSourceList.size()==0){
				dataSourceList=intent.getStringArrayListExtra("fileNameList");
			}
			orderType=intent.getIntegerArrayListExtra("orderType");
			isShare=intent.getIntExtra("isShare", 0);
			isLoginUser=intent.getIntExtra("loginUser", 0);
			isShowBottomBtn=intent.getBooleanExtra("isShowBottomBtn",true);
			isTimeMachinePhoto=intent.getBooleanExtra("isTimeMachinePhoto",false);
			isVipImg=intent.getBooleanExtra("isVipImg", false);
			firstPosition=intent.getIntExtra("index", 0);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// Must run after the flags above are read, since button visibility is decided from
		// isShare, isLoginUser and isShowBottomBtn.
		disposeShareView();
		adapter=new MsgPixGalleryAdapter(getActivity(), dataSourceList);
		
		viewPager.setAdapter(adapter);
		
		if(orderType!=null){
			adapter.setImagePosition(orderType);
		}
		
		viewPager.setOnPageChangeListener(new ViewPager_2.OnPageChangeListener() {			
			@Override
			public void onPageSelected(int position) {
				setBtnState(position);
			}			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		
		// Called directly so the counter and sharePath match the starting page before any click,
		// whether or not the pager reports the first selection.
		setBtnState(firstPosition);
		
		viewPager.setCurrentItem(firstPosition);
		loadingLayout.setVisibility(View.GONE);
	}
	
	private void setBtnState(int position){
		// Counter is one-based: position 2 of 5 paths shows "3/5", since File.separator is "/" on
		// Android.
		photoCount.setText(new StringBuilder().append(position+1).append(File.separator).append(dataSourceList.size()).toString());
		sharePath=dataSourceList.get(position);
		
		showShareViewByLoginUser();
	}
	
	/**
	 * 获取分享奖励
	 */
	private void getReward()
	{
		String url = Url.getUri(Url.GET_SHARE_REWARD_YINGYONGBAO);//请求的路径
		// The template is filled with type, which shareSuccess sets to 1 or 2 before calling here.
		url = String.format(url, type);
		addAsyncTack(GET_SHARE_REWARD_YINGYONGBAO, url, RestfulHelper.RequestMethod.GET);
	}
	
	@Override
	public void onClick(View v) {
		String url=null;
		super.onClick(v);
		switch (v.getId()) {
		case R.id.shareView:
			// Only fetches the share text and links; the share sheet opens when the SHARE_PHOTO
			// response arrives.
			url=Url.getUri(Url.SHARE_CONTENT);
			addAsyncTack(SHARE_PHOTO, url, RestfulHelper.RequestMethod.GET);
			break;
		case R.id.delPicView:
			// Dismissed in handleNetWorkData once a non-empty response arrives.
			progressDialog=ProgressDialog.show(getActivity(), "", getString(R.string.system_desc15));
			progressDialog.setCancelable(true);
			// Name sent to the server is the second path segment with everything from the first
			// "@" dropped, e.g. "u1/p.jpg@s" gives "p.jpg".
			String delFileName=sharePath.split("/")[1];
			if(!StringUtil.isEmptyString(delFileName)&&delFileName.contains("@")){
				delFileName=delFileName.substring(0, delFileName.indexOf("@"));
			}
			// Time-machine deletes append the name to the URL; other deletes format it into the
			// VIP or the regular template.
			if(isTimeMachinePhoto){//删除时光机照片
				url=Url.getUri(Url.DEL_OLD_PHOTO_URL)+delFileName;
				addAsyncTack(DELETE_TIME_MACHINE_PHOTO, url, RestfulHelper.RequestMethod.GET);
				break;
			}else{
				if(isVipImg){
					url=Url.getUri(Url.DELETE_VIP_PHOTO_URI);
				}else{
					url=Url.getUri(Url.DELETE_IMAGE_URI);
				}
				url=String.format(url, delFileName);
				addAsyncTack(DELETE_PHOTO, url, RestfulHelper.RequestMethod.GET);
				break;
			}
		default:
			break;
		}
	}
	
	/**
	 * For the own user with a check list and bottom buttons, hides share when the photo name
	 * equals a list entry and shows it on each mismatch until a match breaks the loop. An empty
	 * list leaves the state from disposeShareView. The whole second segment is compared, "@" part
	 * included.
	 */
	private void showShareViewByLoginUser(){
		if(isLoginUser==0){
			if(loginUser.getUserPhoto()!=null&&loginUser.getUserPhoto().getCheckList()!=null&&isShowBottomBtn){
				for(int i=0;i<loginUser.getUserPhoto().getCheckList().size();i++){
					if(sharePath.split("/")[1].equals(loginUser.getUserPhoto().getCheckList().get(i))){
						shareImageBtn.setVisibility(View.GONE);
						break;
					}else{
						shareImageBtn.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}
	
	/**
	 * Share shows when isShare is 1 or for the own user with bottom buttons; delete only in the
	 * latter case. Listeners are attached either way.
	 */
	private void disposeShareView(){
		//是否展示分享选项
		if(isShare==1||(isLoginUser==0&&isShowBottomBtn)){
			shareImageBtn.setVisibility(View.VISIBLE);
		}else{
			shareImageBtn.setVisibility(View.GONE);
		}
		
		if(isLoginUser==0&&isShowBottomBtn){
			delPicImageBtn.setVisibility(View.VISIBLE);
			delPicImageBtn.setBackgroundResource(R.drawable.btn_delpic_info);
		}else{
			delPicImageBtn.setVisibility(View.GONE);
		}
			
		shareImageBtn.setOnClickListener(this);
		delPicImageBtn.setOnClickListener(this);
	}
	
	@Override
	public void handleNetWorkData(String data, int requestCode) {
		super.handleNetWorkData(data, requestCode);
		// Empty responses, or ones arriving after the fragment is detached, are ignored entirely
		// and leave any progress dialog open.
		if(!StringUtil.isEmptyString(data)&& getActivity()!=null){
			if(progressDialog!=null){
				progressDialog.dismiss();
				progressDialog.cancel();
				progressDialog=null;
			}
			// Code 0 is the success path; non-zero codes are handled only for reward requests
			// below.
			int code = JsonUtil.getCode(data);
			if(code == 0){
				if(requestCode==DELETE_PHOTO){
					// Same name derivation as in onClick, so the caller receives the name the
					// server was asked to delete.
					String photoName=sharePath.split("/")[1];
					if(!StringUtil.isEmptyString(photoName)&&photoName.contains("@")){
						photoName=photoName.substring(0, photoName.indexOf("@"));
					}
					Intent intent=new Intent();
					intent.putExtra("delFileName", photoName);
					getActivity().setResult(Activity.RESULT_OK,intent);
					getActivity().finish();
				}else if(requestCode==SHARE_PHOTO){
					//分享的基本信息获取					
					String info = JsonUtil.getString(data, "info");
					ShareInfo shareInfo = JsonUtil.json2bean(info, ShareInfo.class);
					// E.g. "u1/p.jpg" gives "userID=u1&photo=p.jpg", which is Base64-encoded
					// without line breaks and URI-encoded as the t parameter.
					String shareStr="userID="+sharePath.split("/")[0]+"&photo="+sharePath.split("/")[1];
					// Keeps the text after the first "http" in shareother and puts "http" back in
					// front, dropping anything before it.
					String shareToOths="http"+shareInfo.getShareother().split("http")[1]+"?t="+Uri.encode(Base64.encodeToString(shareStr.getBytes(), Base64.NO_WRAP));
					String toShare="";
					// The own user shares the shareself link, anyone else the shareother link;
					// both carry the same t parameter.
					if(isLoginUser==0){//0是登录用户
						toShare=shareInfo.getShareself()+"?t="+Uri.encode(Base64.encodeToString(shareStr.getBytes(), Base64.NO_WRAP));
					}else{
						toShare=shareInfo.getShareother()+"?t="+Uri.encode(Base64.encodeToString(shareStr.getBytes(), Base64.NO_WRAP));
					}
					// The image is taken from the image loader's disc cache keyed by the path, and
					// its file path is handed to the share sheet.
					File img= imageLoader.getDiscCache().get(sharePath);
					OnekeyShare oks=ShareSdk.showShare(getActivity(),false,null,toShare, img.getAbsolutePath(),shareToOths);
					// Error and cancel toasts are posted through runOnUiThread and skipped when
					// the fragment is detached; onComplete hands the platform name to
					// shareSuccess.
					oks.setCallback(new PlatformActionListener() {  
				        @Override  
				        public void onError(Platform arg0, int arg1, Throwable arg2) {  
				        	System.out.println("分享失败====================");
				        	if(getActivity()!=null){
				        		getActivity().runOnUiThread(new Runnable() {
				        			@Override
				        			public void run() {
				        				Toast.makeText(getActivity(), "分享失败", Toast.LENGTH_SHORT).show();
				        			}
				        		});				        		
				        	}
				        }
				        @Override  
				        public void onComplete(Platform arg0, int arg1,
								HashMap<String, Object> arg2) {
				        	System.out.println("分享成功====================");
				        	shareSuccess(arg0.getName());
				        }
				        @Override  
				        public void onCancel(Platform arg0, int arg1) {
				        	System.out.println("分享取消====================");	
				        	if(getActivity()!=null){
				        		getActivity().runOnUiThread(new Runnable() {
				        			@Override
				        			public void run() {
				        				Toast.makeText(getActivity(), "分享取消", Toast.LENGTH_SHORT).show();
				        			}
				        		});				        		
				        	}
				        }  
				      });
					oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
						
						@Override
						public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
							// 开启分享奖励且分享到QZone或QQ时替换分享文案
							if (LoginRegResponseUtil.getInstance().getAppShareReward() == 1 && ("QZone".equals(platform.getName()) || "QQ".equals(platform.getName())))
							{
								paramsToShare.setText("我在这了发现好多好身材，现在下载还有好礼相送，快来一起分享好身材吧");
							}
						}
					});
				}else if(requestCode==DELETE_TIME_MACHINE_PHOTO){
					Intent intent=new Intent();
					// Returns the name that was deleted, without its "@" suffix, as the time machine lists it.
					intent.putExtra("delFileName", sharePath.split("/")[1].split("@")[0]);
					getActivity().setResult(Activity.RESULT_OK,intent);
					getActivity().finish();
				}
				else if(requestCode == GET_SHARE_REWARD_YINGYONGBAO)
				{
					// Closes the waiting dialog that shareSuccess opened before requesting the
					// reward.
					dismissWaitingDialog();
					String toast = "";
					// Glamour and currency are read from the nested reward object in the response.
					String reward = JsonUtil.getString(data, "reward");
					int glamour = JsonUtil.getInt(reward, "glamour");
					int currency = JsonUtil.getInt(reward, "currency");
					
					User user = MbmApplication.getInstance().getUser_2();
					// With glamour 5 and currency 10 the toast becomes "首次分享成功，获得5魅力值, 10美豆"; with
					// only currency it starts with the currency message.
					if (glamour > 0)
					{
						toast = "首次分享成功，获得" + glamour + "魅力值";
						// Totals are added in place only when the user already has the gift or vip
						// object.
						UserGiftInfo userGiftInfo = user.getGift();
						if (userGiftInfo != null)
						{
							userGiftInfo.setGlamour(userGiftInfo.getGlamour() + glamour);
							user.setGift(userGiftInfo);
						}
					}
					
					if (currency > 0)
					{
						if (StringUtil.isEmptyString(toast))
						{
							toast = "首次分享成功，获得" + currency + "美豆";
						}
						else
						{
							toast += ", " + currency + "美豆";
						}
						UserVipInfo userVipInfo = user.getVip();
						if (userVipInfo != null)
						{
							userVipInfo.setCurrency(userVipInfo.getCurrency() + currency);
							user.setVip(userVipInfo);
						}
					}

					UserConfig userConfig = user.getConfig();
					if (userConfig == null)
						userConfig = new UserConfig();
					// Marks the platform's reward as claimed, so shareSuccess will not request it
					// again.
					if (type == 1)
						userConfig.setIsShareQQReward(1);
					else if (type == 2)
						userConfig.setIsShareQzoneReward(1);
					user.setConfig(userConfig);

					Toast.makeText(getActivity(), toast, Toast.LENGTH_SHORT).show();
					// Stores the updated user in the application so later getUser calls see the
					// new totals and flags.
					MbmApplication.getInstance().setUser(user, null);
				}
			}
			else if(requestCode == GET_SHARE_REWARD_YINGYONGBAO)//error
			{
				// Only failing reward requests are reported; failures of the other requests show
				// nothing.
				dismissWaitingDialog();
				switch (code)
				{
				case 54:// 奖励信息不存在
					Toast.makeText(getActivity(), "奖励信息不存在", Toast.LENGTH_SHORT).show();
					break;
				case 55:// 已领取过奖励
					Toast.makeText(getActivity(), "已领取过奖励", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		}
	}
	
	@Override
	public void onLeftButtonClick() {
		getActivity().finish();
		super.onLeftButtonClick();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Read back in onCreateView so the same list survives recreation.
		outState.putStringArrayList("dataSourceList", (ArrayList<String>) dataSourceList);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * 分享成功
	 * @param name
	 */
	private void shareSuccess(final String name)
	{
		String channel = Utils.getApplicationMetaValue(MbmApplication.getInstance(), "BaiduMobAd_CHANNEL");
		
		// 1是QQ分享已领取，0是未领取，领取后1
		int isShareQQReward = getUser().getConfig() == null ? 0 : getUser().getConfig().getIsShareQQReward();
		// 1是qzone分享已领取，0是未领取，领取后1
		int isShareQzoneReward = getUser().getConfig() == null ? 0 : getUser().getConfig().getIsShareQzoneReward();
		
		// The reward is requested only when the app reward flag is 1, the channel matches one of
		// the two values, and this platform's reward is unclaimed. type is set first because
		// getReward formats the URL with it and the response uses it to mark the config.
		if (LoginRegResponseUtil.getInstance().getAppShareReward() == 1 && ("111".equals(channel) || "603".equals(channel))
				&& (("QQ".equals(name) && isShareQQReward == 0) || ("QZone".equals(name) && isShareQzoneReward == 0)))
		{
			showWaitingDialog("正在领取奖励，请稍后...", false);
			type = "QQ".equals(name) ? 1 : 2;
			getReward();
		}
		else
		{
			// Otherwise only a success toast is shown, posted to the UI thread because the share
			// callback may arrive on another thread.
			if(getActivity()!=null){
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getActivity(), "分享成功", Toast.LENGTH_SHORT).show();
					}
				});				        		
			}
		}
	}
}
