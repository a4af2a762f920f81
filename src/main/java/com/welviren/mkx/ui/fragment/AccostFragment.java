/*
 * Runs the accost screen: a VIP user taps a button, an animated figure flies in, and when the
 * fly-in ends a POST is sent. The reply either shows the returned user's card with a sound, or a
 * failure toast. Control goes from onClick to the fly-in listener, then postAccost,
 * handleNetWorkData and initUserInfo, and the fly-out listener brings the standing figure back.
 * The button stays disabled from the tap until the reply arrives. The MediaPlayer created in
 * initView is released in onDestroy.
 */
package com.welviren.mkx.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welviren.mkx.R;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.BaseUserInfo;
import com.welviren.mkx.ui.activity.BuyServiceUi;
import com.welviren.mkx.ui.activity.DetailUi;
import com.welviren.mkx.ui.view.MyMediaPlayer;
import com.welviren.mkx.util.ExpressionUtil;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.StringUtil;
import com.welviren.mkx.util.Utils;

import java.io.File;

public class AccostFragment extends BaseFragment {
	
	private ImageView superMan;//超人
	private ImageView superFlyMan;
	private ImageView topCloud;
	private ImageView buttomCloud;
	private TextView accostBtn;
	
	private Animation topCloudAnimation;
	private Animation buttomCloudAnimation;
	private Animation supermanFlyinAnimation;
	private Animation supermanFlyoutAnimation;
	private Animation showAccostResultAnimation;
	private Animation hindSupermanAnimation;
	/**
	 * Created once per view from R.raw.accost, started on each successful reply and released by
	 * stopVoice. It is null after onDestroy.
	 */
	private MediaPlayer mediaPlayer;
	
	private LinearLayout markContainer;
	private ImageView headImage;
	private TextView name;
	private TextView infoTextView;
	private TextView signatureView;
	/**
	 * Set from the "user" object of a successful reply and null until then. It is read by
	 * initUserInfo and by the userinfoLayout click.
	 */
	private BaseUserInfo baseUserInfo;
	private View userinfoLayout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.accost_layout, null);
		initView(view);
		return view;
	}
	
	private void initView(View view){
		initTitleBar(R.string.accost_desc_title, true, 0);
		mediaPlayer=MyMediaPlayer.create(getActivity(), R.raw.accost);
		
		topCloudAnimation=AnimationUtils.loadAnimation(getActivity(), R.anim.cloud_translate);
		buttomCloudAnimation=AnimationUtils.loadAnimation(getActivity(), R.anim.buttom_cloud_translate);
		supermanFlyinAnimation=AnimationUtils.loadAnimation(getActivity(), R.anim.superman_fly_in);
		supermanFlyoutAnimation=AnimationUtils.loadAnimation(getActivity(), R.anim.superman_fly_out);
		showAccostResultAnimation=AnimationUtils.loadAnimation(getActivity(), R.anim.accost_result_show);
		hindSupermanAnimation=AnimationUtils.loadAnimation(getActivity(), R.anim.accost_result_hiden);
		// The request is sent only once the fly-in finishes, so the reply always comes after the
		// figure has finished flying in.
		supermanFlyinAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				//飞入动画结束后发送请求
				postAccost();
			}
		});
		
		
		// After the flying figure leaves, the standing figure reappears using the same animation
		// object that initUserInfo uses for the user card.
		supermanFlyoutAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				superMan.setVisibility(View.VISIBLE);
				superMan.startAnimation(showAccostResultAnimation);
			}
		});
		
		userinfoLayout = view.findViewById(R.id.userinfoLayout);
		userinfoLayout.setOnClickListener(this);
		headImage=(ImageView)view.findViewById(R.id.headImage);
		name=(TextView)view.findViewById(R.id.name);
		infoTextView=(TextView)view.findViewById(R.id.infoTextView);
		signatureView=(TextView)view.findViewById(R.id.signatureView);
		superMan=(ImageView)view.findViewById(R.id.superMan);
		superFlyMan=(ImageView)view.findViewById(R.id.superManFly);
		markContainer=(LinearLayout)view.findViewById(R.id.markContainer);
		topCloud=(ImageView)view.findViewById(R.id.topCloud);
		buttomCloud=(ImageView)view.findViewById(R.id.buttomCloud);
		// The cloud animations start as soon as the view is built, independent of any request.
		topCloud.startAnimation(topCloudAnimation);
		buttomCloud.startAnimation(buttomCloudAnimation);
		accostBtn=(TextView)view.findViewById(R.id.accostBtn);
		accostBtn.setOnClickListener(this);
	}
	
	/**
	 * 确认搭讪
	 */
	private void postAccost(){
		String url=Url.getUri(Url.POST_ACCOST_URL);
		// Request flag 0. The reply comes back through handleNetWorkData, which does not branch on
		// the flag because this is the only request sent here.
		addAsyncTack(0, url, RestfulHelper.RequestMethod.POST);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.accostBtn:
			// Users who are not VIP get a dialog instead of a request. Its button dismisses the
			// dialog and opens BuyServiceUi.
			if(!Utils.isVip(getUser())){
				showInfoDialog(getResources().getString(R.string.accost_vip_hint),
						new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startActivity(new Intent(getActivity(), BuyServiceUi.class));
					}
				}, true, true);
				
			}else{
				// VIP path: the standing figure is hidden and the flying one starts. The request
				// itself waits for the fly-in listener.
				superMan.setVisibility(View.INVISIBLE);
				superMan.startAnimation(hindSupermanAnimation);
				superFlyMan.setVisibility(View.VISIBLE);
				superFlyMan.startAnimation(supermanFlyinAnimation);
				
				accostBtn.setText(R.string.accost_ing);
				accostBtn.setBackgroundResource(R.drawable.mbm_accost_btn_bg_selector);
				// The button stays disabled until handleNetWorkData re-enables it, which blocks
				// repeated taps while the animation and the request run.
				accostBtn.setClickable(false);
			}
			break;
		case R.id.userinfoLayout:
			Intent intent=new Intent(getActivity(), DetailUi.class);
			// baseUserInfo is set only by a successful reply, and that is also the only point
			// where initUserInfo makes this layout visible.
			intent.putExtra("userID", baseUserInfo.getUserID());
			startActivity(intent);
			break;
		}
	}
	private void initUserInfo(){
		// Does nothing when no user has been set.
		if(baseUserInfo !=null){
			userinfoLayout.setVisibility(View.VISIBLE);
			userinfoLayout.startAnimation(showAccostResultAnimation);
			if(!StringUtil.isEmptyString(baseUserInfo.getImg())){
				// The image key is the user ID, the file separator, the image name and "@30p". For
				// example, user 42 with "a.jpg" gives "42/a.jpg@30p" where the separator is "/".
				loadHeadImage(baseUserInfo.getUserID() + File.separator + baseUserInfo.getImg() + "@30p", 
						headImage, baseUserInfo.getSex());
			}else{
				loadHeadImage(baseUserInfo.getUserID()+File.separator+baseUserInfo.getImg()+"@30p", 
						headImage, baseUserInfo.getSex());
			}
			name.setText(ExpressionUtil.convetAllFaceToStr(getActivity(), baseUserInfo.getUname()));
			// VIP users get the vip_name_text colour and everyone else gets black.
			name.setTextColor(getResources().getColor(Utils.isVip(baseUserInfo)?R.color.vip_name_text:R.color.black));
			// A sex value of 1 gets the male icon and background. Every other value, including 0,
			// gets the female styling.
			if(baseUserInfo.getSex()==1){//男性
				infoTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mbm_detail_male_icon, 0, 0, 0);
				infoTextView.setBackgroundResource(R.drawable.mbm_details_male_bg);
			}else{//性别为女
				infoTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mbm_detail_female_icon, 0, 0, 0);
				infoTextView.setBackgroundResource(R.drawable.mbm_detail_female_bg);
			}
			infoTextView.setText(String.valueOf(baseUserInfo.getAge()));
			// An empty signature hides the line with GONE, so it takes no space.
			if(!StringUtil.isEmptyString(baseUserInfo.getSignature())){
				signatureView.setVisibility(View.VISIBLE);
				signatureView.setText(baseUserInfo.getSignature());
			}else{
				signatureView.setVisibility(View.GONE);
			}
			// Marks are laid out as squares whose side is the user_mark_width dimension in pixels.
			// The container, the user and the count 3 are passed to Utils.loadMarks.
			int width=getActivity().getResources().getDimensionPixelSize(R.dimen.user_mark_width);
			LinearLayout.LayoutParams imageViewParams=new LinearLayout.LayoutParams(width, width);
			Utils.loadMarks(markContainer, baseUserInfo, getActivity(), 3, imageViewParams);
		}
	}
	
	@Override
	public void handleNetWorkData(String result, int requestFlag) {
		super.handleNetWorkData(result, requestFlag);
		// Skips all UI work once getActivity() returns null, that is, when the fragment is no
		// longer attached.
		if(getActivity()!=null){
			// Runs on every reply, success or not: the flying figure leaves, and the button gets
			// back its idle text, background and clickability.
			superFlyMan.setVisibility(View.GONE);
			superFlyMan.startAnimation(supermanFlyoutAnimation);
			accostBtn.setClickable(true);
			accostBtn.setText(R.string.want_to_accost);
			accostBtn.setBackgroundResource(R.drawable.mbm_accost_btn_bg_normal);
			int resultCode=JsonUtil.getCode(result);
			// Code 0 means success: the sound plays, the "user" JSON is mapped to BaseUserInfo and
			// the card is filled. Any other code shows the failure toast and leaves the previous
			// card and baseUserInfo unchanged.
			if(resultCode==0){
				mediaPlayer.start();
				baseUserInfo=JsonUtil.json2bean(JsonUtil.getString(result, "user"), BaseUserInfo.class);
				initUserInfo();
			}else{
				Toast.makeText(getActivity(), R.string.accost_failed_hint, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		stopVoice();
	}
	/**
	 * 停止播放声音
	 */
	private void stopVoice(){
		// After the first release mediaPlayer is null, so a repeat call skips the block.
		if(mediaPlayer!=null){
			if(mediaPlayer.isPlaying()){
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
			
	}
}
