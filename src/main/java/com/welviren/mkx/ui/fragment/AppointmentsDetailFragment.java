/*
 * Shows one appointment and lets the user enroll, cancel an enrollment, delete their own
 * appointment, page through replies and post replies. On creation a worker thread reads a JSON
 * cache kept per user and per appointment and posts it to MyHandler on the main thread. If there
 * is a cache it is bound at once, and fresh details are requested either way. Each successful
 * detail response is bound again and written back to the cache. Every network reply comes through
 * handleNetWorkData, keyed by the request codes below. The fields info, isApply, sysTime,
 * replyPageIndex, wantToReplyUserId and isRequest carry state between clicks, requests and
 * responses.
 */
package com.welviren.mkx.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welviren.mkx.R;
import com.welviren.mkx.data.Constant;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.AppointmentsInfo;
import com.welviren.mkx.model.DatingApply;
import com.welviren.mkx.model.DatingReply;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.User;
import com.welviren.mkx.model.UserVipInfo;
import com.welviren.mkx.ui.activity.AppointmentsAplyLstUi;
import com.welviren.mkx.ui.activity.DetailUi;
import com.welviren.mkx.ui.widget.Util;
import com.welviren.mkx.util.FileUtil;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.LocationUtil;
import com.welviren.mkx.util.StringUtil;
import com.welviren.mkx.util.TimeUtil;
import com.welviren.mkx.util.Utils;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class AppointmentsDetailFragment extends BaseFragment{

	/**
	 * Message code for the cache result handled in MyHandler; it shares the value 1 with
	 * REQUEST_CODE_GET_DATE_DETAIL but is only used as a Handler message code, not as a request
	 * flag.
	 */
	private static final int GET_CACHE_WHAT = 1;
	private ImageView headImage;
	private TextView appointmentsName;
	private TextView uName;
	private ImageView sexImageView;
	private TextView ageView;
	private TextView typeView;
	private TextView expenseView;
	private TextView timeView;
	private TextView addressView;
	private TextView descView;	
	private TextView distanceView;
	private TextView applyView;
	private TextView commentView;
	private View applyLayout;
	private LinearLayout applyContainer;
	private LinearLayout replyContentLayout;
	private Handler handler=null;
	private String appointmentID;
	private EditText replyEditText;
	private View replySendBtn;
	private View replyLoadMoreBtn;
	private View replyLoadingView;	
	/**
	 * Starts at 2 because the first page of replies comes inside the detail response;
	 * addReplyContent clears the list only while this is 2, and each successful reply-page
	 * response adds one, so after the first load-more it becomes 3.
	 */
	private int replyPageIndex=2;
	private AppointmentsInfo info;//约会的对象
	/**
	 * 0 means no reply target yet; initInfo fills in the publisher, tapping a reply row sets that
	 * reply's author, and sendReplyContent compares it with the publisher to choose replyType 1 or
	 * 2.
	 */
	private int wantToReplyUserId=0;
	
	private int isApply;//是否报名，0没有，1有
	/**
	 * Server time from the detail response (or cache), compared directly with info.time to decide
	 * whether enrollment has ended.
	 */
	private long sysTime=0;
	
	
	private static final int REQUEST_CODE_GET_DATE_DETAIL = 1;//获取约会详情
	private static final int REQUEST_CODE_GET_REPLY = 2;//获取评论详情
	private static final int SEND_REPLY=3;//发表评论	
	private static final int REQUEST_ENROLL=4;//报名
	private static final int REQUEST_CANCEL_ENROLL=5;//取消报名	
	private static final int REQUEST_DEL_DATE=6;//删除约会	
	/**
	 * Set before an enroll or cancel request and cleared on either outcome, so extra taps while
	 * one is pending send nothing.
	 */
	private boolean isRequest=false;//是否处于正在报名或取消报名中的状态
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.appointments_detail_fragment, container, false);
		// appointmentID and the handler must exist before initData starts its thread, which reads
		// the cache by this id and posts to the handler.
		appointmentID=getActivity().getIntent().getStringExtra("appointmentID");
		handler=new MyHandler(this);
		initView(view);
		initData();
		return view;
	}
	
	
	private void initView(View view){
		initTitleBar(R.string.date_detail_title,true,0);
		headImage=(ImageView) view.findViewById(R.id.headImage);
		appointmentsName=(TextView) view.findViewById(R.id.appointmentsName);
		uName=(TextView) view.findViewById(R.id.uName);
		sexImageView=(ImageView) view.findViewById(R.id.sexImageView);
		ageView=(TextView) view.findViewById(R.id.ageView);
		typeView=(TextView) view.findViewById(R.id.typeView);
		expenseView=(TextView) view.findViewById(R.id.expenseView);
		timeView=(TextView) view.findViewById(R.id.timeView);
		addressView=(TextView) view.findViewById(R.id.addressView);
		descView=(TextView) view.findViewById(R.id.descView);		
		distanceView=(TextView) view.findViewById(R.id.distanceView);
		applyView=(TextView) view.findViewById(R.id.applyView);
		commentView=(TextView) view.findViewById(R.id.commentView);
		applyLayout=view.findViewById(R.id.applyLayout);
		applyContainer=(LinearLayout) view.findViewById(R.id.applyContainer);
		replyContentLayout=(LinearLayout) view.findViewById(R.id.replyContentLayout);
		replyEditText=(EditText) view.findViewById(R.id.replyEditText);
		replySendBtn=view.findViewById(R.id.replySendBtn);
		replyLoadMoreBtn=view.findViewById(R.id.replyLoadMoreBtn);
		replyLoadingView=view.findViewById(R.id.replyLoadingView);
		// All five listeners route to this fragment's onClick, which switches on the view id.
		headImage.setOnClickListener(this);
		commentView.setOnClickListener(this);
		applyLayout.setOnClickListener(this);
		replySendBtn.setOnClickListener(this);
		replyLoadMoreBtn.setOnClickListener(this);
		
	}
	
	
	private void initData(){	
		// The cache file is read off the main thread; the result is posted even when empty so the
		// handler can show the waiting dialog and still request details.
		new Thread(){
			public void run() {
				String cacheJsonStr = getDateCache(appointmentID);
				Message msg = handler.obtainMessage(GET_CACHE_WHAT,cacheJsonStr);
				handler.sendMessage(msg);
			};
		}.start();
	}
	
	private void initInfo(){
		// Nothing is bound until info is set, from the cache or from the network.
		if(info!=null){
			// Button label is picked by priority: own appointment means delete, else already
			// enrolled means cancel, else sysTime at or past info.time means ended, else enroll;
			// onRightButtonClick follows the same order.
			baseBtn.setVisibility(View.VISIBLE);
			//自己的约会
			if(info.user.getUserID()==getUser().getUserID()){
				baseBtn.setText(R.string.date_del);
			}else if(isApply==1){//已经报名过
				baseBtn.setText(R.string.date_cancel_request);
			}else if(sysTime>=info.time){//已结束 
				baseBtn.setText(R.string.date_request_end);
			}else{
				baseBtn.setText(R.string.date_request);
			}
			
			// Only filled when unset, so a reply target the user picked survives a later detail
			// refresh.
			if(wantToReplyUserId==0){
				wantToReplyUserId=info.user.getUserID();
			}		
			loadHeadImage(
					info.user.getUserID()+File.separator+info.user.getImg(), 
					headImage, info.user.getSex());
			
				appointmentsName.setText(info.topic);
				uName.setText(info.user.getUname());
				if(info.user.getSex()==1){
					sexImageView.setImageResource(R.drawable.mbm_detail_male_icon);
				}else{
					sexImageView.setImageResource(R.drawable.mbm_detail_female_icon);
				}
				ageView.setText(info.user.getAge()+"/"+info.user.getHeight());
				// joinNum 2 gets a fixed label, above 2 the count is formatted in, and below 2 the
				// text is left as it was.
				if(info.joinNum==2){
					typeView.setText(R.string.publish_date_type_two);
				}else if(info.joinNum>2){
					typeView.setText(String.format(getString(R.string.date_type_two_more), info.joinNum));
				}
				
				// costType 1, 2 and 3 map to the three labels; any other value leaves the previous
				// text.
				if(1==info.costType){
					expenseView.setText(R.string.date_cost_type_my_treat);
				}else if(2==info.costType){
					expenseView.setText(R.string.date_cost_type_your_treat);
				}else if(3==info.costType){
					expenseView.setText(R.string.date_cost_type_aa);
				}
				
				
				timeView.setText(Utils.getDateStr(info.time));
				addressView.setText(info.location);
				descView.setText(info.content);
				distanceView.setText(Utils.getDisString(info.local));
				
				applyView.setText(info.applyNum+"");
				commentView.setText(info.replyNum+"");
			
				// The avatar row is built first, then the first page of replies embedded in the
				// detail response.
				initApplyLayout();
				
				addReplyContent(info.datingReply);
			
		}
	}
	
	/**
	 * 初始化报名头像布局
	 */
	private void initApplyLayout(){
		// Rebuilds the avatar row from info.datingApply each time; a null or empty list hides the
		// whole row.
		List<DatingApply> datingApplys=info.datingApply;
		//显示所有报名的人的头像
		if(datingApplys!=null&&datingApplys.size()>0){
			applyLayout.setVisibility(View.VISIBLE);			
		}else{
			applyContainer.removeAllViews();
			applyLayout.setVisibility(View.GONE);
			return ;
		}
		
		applyContainer.removeAllViews();
		
	
			int margin=Utils.dip2px(2f);	
			// Each avatar is sized from the screen width; with a width of 1080 this is 1.25 * 1080
			// * 0.5 / 8 = 84.375, cast to 84 px square.
			int headWidth=(int)(1.25f*Constant.screenWidth*0.5f/8);
			// At most eight avatars; with 12 applicants only the first eight entries are visited.
			int count=8;
			if(datingApplys.size()<8){
				count=datingApplys.size();
			}	
			
			int showCount = count;
			for(int i=0;i<count;i++){
				if(i>=showCount){
					break;
				}
				DatingApply datingApply = datingApplys.get(i);
				// A null entry gets no avatar.
				if(datingApply==null){//空看做没有
				}else if(isApply==0&&datingApply.userID==getUser().getUserID()){//是自己且未报名的时候不显示
					if(count==1){					
						applyContainer.removeAllViews();
						applyLayout.setVisibility(View.GONE);			
					}
				}else{
					ImageView headIcon=new ImageView(getActivity());
					// The default icon shows until a non-empty image name is found and loaded over
					// it.
					headIcon.setImageResource(R.drawable.detail_last_visitor_icon);
					if(datingApply!=null&&!StringUtil.isEmptyString(datingApply.img)){
						
						loadHeadImage(datingApply.userID+File.separator+
								datingApply.img, headIcon,datingApply.sex);
					}
					LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams
							(headWidth,headWidth);
					lp.setMargins(margin, margin, margin, margin);
					headIcon.setLayoutParams(lp);
					applyContainer.addView(headIcon);
				}
			}
		
	}
	
	
	@Override
	public void onRightButtonClick() {
		super.onRightButtonClick();
		// Same priority as the label in initInfo; for a user who has not enrolled in an
		// appointment whose time has passed, no request is sent.
		if(info.user.getUserID()==getUser().getUserID()){
			requestDelDate();//删除要求
		}else if(isApply==1){
			requestCancelEnroll();//取消报名要求
		}else if(sysTime<info.time){//未结束，才能请求
			requestEnroll();//报名要求
			
		}
	}
	
	
	
	
	/**
	 * 添加评论
	 * @param replyList
	 */
	private void addReplyContent(List<DatingReply> replyList){
		// An empty batch returns without touching the load-more button.
		if(replyList==null||replyList.size()<=0){
			return;
		}
		// Only the first batch clears old rows; later pages append below them.
		if(replyPageIndex==2){//首次刷新
			replyContentLayout.removeAllViews();
		}
		for(final DatingReply info:replyList){
			View layout =View.inflate(getActivity(), R.layout.limit_show_reply_layout, null);
			ImageView imageView=(ImageView) layout.findViewById(R.id.headImage);
			View replyLayout = layout.findViewById(R.id.replyLayout);
			TextView nameText=(TextView) layout.findViewById(R.id.nameTextView);
			TextView timeText=(TextView) layout.findViewById(R.id.timeTextView);
			TextView contentText=(TextView) layout.findViewById(R.id.contentTextView);
			TextView userNameTextView=(TextView) layout.findViewById(R.id.userNameTextView);
			
			loadHeadImage(info.userID+File.separator+info.img, imageView,info.sex);
			nameText.setText(info.uname+"");
			timeText.setText(TimeUtil.convertTimeToStr(info.time));
			
			// Only replyType 2 shows the line naming the user being answered.
			if(2==info.replyType){
				replyLayout.setVisibility(View.VISIBLE);
				userNameTextView.setText(info.toUserName);
			}
			contentText.setText(info.content);
			
			final int uid=info.userID;
			final String name=info.uname;
			
			// One listener serves the avatar and the row: the avatar opens that user's profile; a
			// tap anywhere else on the row makes that author the reply target and opens the
			// keyboard.
			View.OnClickListener listener=new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.headImage:		
						Intent intent=new Intent(getActivity(), DetailUi.class);
						intent.putExtra("userID", uid);
						getActivity().startActivity(intent);						
						break;					
					default:
						wantToReplyUserId=uid;
						replyEditText.setHint("回复"+name+":");
						replyEditText.requestFocus();
						Util.showIM(replyEditText);
						break;
					}
				}
			};
			
			imageView.setOnClickListener(listener);
			layout.setOnClickListener(listener);
			
			replyContentLayout.addView(layout);
		}
		// After each non-empty batch the load-more button is shown again; it is hidden only when a
		// later page comes back empty.
		showReplyLoadMoreBtn();
	}
	
	/**
	 * Builds the same row as addReplyContent but inserts it at index 0, so a newly posted reply
	 * appears first; replyPageIndex and the load-more button are left unchanged.
	 */
	private void  addReplyContentOnTop(final DatingReply info){
		if(info==null){
			return;
		}
		View layout =View.inflate(getActivity(), R.layout.limit_show_reply_layout, null);
		ImageView imageView=(ImageView) layout.findViewById(R.id.headImage);
		View replyLayout = layout.findViewById(R.id.replyLayout);
		TextView nameText=(TextView) layout.findViewById(R.id.nameTextView);
		TextView timeText=(TextView) layout.findViewById(R.id.timeTextView);
		TextView contentText=(TextView) layout.findViewById(R.id.contentTextView);
		TextView userNameTextView=(TextView) layout.findViewById(R.id.userNameTextView);
		
		loadHeadImage(info.userID+File.separator+info.img, imageView,info.sex);
		nameText.setText(info.uname+"");
		timeText.setText(TimeUtil.convertTimeToStr(info.time));
		
		if(2==info.replyType){
			replyLayout.setVisibility(View.VISIBLE);
			userNameTextView.setText(info.toUserName);
		}
		contentText.setText(info.content);
		
		final int uid=info.userID;
		final String name=info.uname;
		
		View.OnClickListener listener=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.headImage:		
					Intent intent=new Intent(getActivity(), DetailUi.class);
					intent.putExtra("userID", uid);
					getActivity().startActivity(intent);						
					break;					
				default:
					wantToReplyUserId=uid;
					replyEditText.setHint("回复"+name+":");
					replyEditText.requestFocus();
					Util.showIM(replyEditText);
					break;
				}
			}
		};
		
		imageView.setOnClickListener(listener);
		layout.setOnClickListener(listener);
		
		replyContentLayout.addView(layout,0);
		
	}
	
	
	/**
	 * 请求约会详情
	 */
	private void requestDate(){
		String url=Url.getUri(Url.DATE_DETAIL_URL,Url.PORT);
		// The template is filled with the appointment id and the last known latitude and
		// longitude, in that order.
		url = String.format(url,appointmentID,LocationUtil.getLastKnowLat(),LocationUtil.getLastKnowLon());	
		addAsyncTack(REQUEST_CODE_GET_DATE_DETAIL, url, RestfulHelper.RequestMethod.GET);
	}
	
	private void getMoreReply(int pageIndex){
		// The time of the first reply in the embedded first page is sent with the page index, or 0
		// if there is none; info.datingReply is not changed by later pages, so each page uses the
		// same anchor.
		long time=0;
		if(info.datingReply!=null&&info.datingReply.size()>0){
			time=info.datingReply.get(0).time;
		}
		
		String url=Url.getUri(Url.DATE_GET_REPLY_URL,Url.PORT);
		String urlString=String.format(url,appointmentID,pageIndex,time);
		addAsyncTack(REQUEST_CODE_GET_REPLY, urlString, RestfulHelper.RequestMethod.GET);
	}
	
	
	private void requestEnroll(){
		// Guarded by isRequest so only one enroll or cancel request is in flight.
		if(!isRequest){
			isRequest=true;
			String url = Url.getUri(Url.DATE_ENROLL_URL, Url.PORT);
			url = String.format(url,appointmentID);
			addAsyncTack(REQUEST_ENROLL, url, RestfulHelper.RequestMethod.GET);
		}
	}
	
	private void requestCancelEnroll(){
		if(!isRequest){
			isRequest=true;
			String url = Url.getUri(Url.DATE_CANCEL_ENROLL_URL, Url.PORT);
			url = String.format(url,appointmentID);
			addAsyncTack(REQUEST_CANCEL_ENROLL, url, RestfulHelper.RequestMethod.GET);
		}
	}
	
	private void requestDelDate(){
		String url=Url.getUri(Url.DATE_DEL_URL, Url.PORT);
		url=String.format(url,appointmentID);
		addAsyncTack(REQUEST_DEL_DATE, url, RestfulHelper.RequestMethod.GET);
	}
	
	private void sendReplyContent(String content){
		if(info!=null){
			showWaitingDialog("发送评论中,请稍候", true);
			int replyType;
			// Replying to the publisher is type 1, replying to anyone else is type 2.
			if(wantToReplyUserId==info.user.getUserID()){//回复的是发布者
				replyType=1;
			}else{
				replyType=2;
			}
			String url=Url.getUri(Url.DATE_SEND_REPLY_URL, Url.PORT);
			// Content is URL-encoded before it goes into the query string; the waiting dialog is
			// dismissed in handleNetWorkData.
			url = String.format(url,appointmentID,URLEncoder.encode(content),wantToReplyUserId,replyType);
			addAsyncTack(SEND_REPLY, url, RestfulHelper.RequestMethod.GET);
		}
	}
	
	/**
	 * The reply footer has three states: button shown, spinner shown, or both hidden once there is
	 * nothing more to load.
	 */
	private void showReplyLoadMoreBtn(){
		replyLoadMoreBtn.setVisibility(View.VISIBLE);
		replyLoadingView.setVisibility(View.GONE);
	}
	
	private void showReplyLoadingView(){
		replyLoadMoreBtn.setVisibility(View.GONE);
		replyLoadingView.setVisibility(View.VISIBLE);
	}
	
	private void hideReplyLoadMoreView(){
		replyLoadMoreBtn.setVisibility(View.GONE);
		replyLoadingView.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.headImage:
			if(info==null){
				break;
			}
			Intent intent = new Intent(getActivity(), DetailUi.class);
			intent.putExtra("userID", info.user.getUserID());
			startActivity(intent);
			break;
		case R.id.replyLoadMoreBtn:
			if(info==null){
				break;
			}
			// The request is sent and the footer switches to the spinner; the response puts the
			// button back or hides the footer.
			getMoreReply(replyPageIndex);
			showReplyLoadingView();
			break;
		case R.id.replySendBtn:
			String replyContent = replyEditText.getText().toString();
			// Empty input gets a toast and no request.
			if(StringUtil.isEmptyString(replyContent)){
				Toast.makeText(getActivity(), "评论内容不能为空", Toast.LENGTH_SHORT).show();
			}else{
				sendReplyContent(replyContent);
			}
			break;
		case R.id.applyLayout:
			if(info==null){
				break;
			}
			Intent intent1=new Intent(getActivity(), AppointmentsAplyLstUi.class);
			intent1.putExtra("appointmentsID", info.id);
			// The apply list goes to the list screen as a Serializable extra, so the runtime list
			// must be serializable.
			intent1.putExtra("aplyList", (Serializable)info.datingApply);
			startActivity(intent1);	
			break;
		case R.id.commentView:
			// Clearing the hint does not reset wantToReplyUserId, so a target chosen earlier is
			// kept.
			replyEditText.setHint("");
			replyEditText.requestFocus();
			Util.showIM(replyEditText);
			break;		
		default:
			break;
		}
	}
	
	
	private String getDateCache(String appointmentID){
		// Returns an empty string when there is no cache file; the handler treats that as no
		// cache.
		String resultJson="";
		byte[]data=FileUtil.getFileDataByPath(getCacheKeyStr(appointmentID));
		if(data!=null){
			resultJson=StringUtil.newStringUtf8(data);	
		}	
		return resultJson;
	}
	
	
	private void saveDateCache(final String key,final String jsonStr){
		// The whole raw response is written on a new thread so the file write stays off the main
		// thread.
		new Thread() {
			public void run() {
				FileUtil.createFileByData(getCacheKeyStr(key), StringUtil.getBytesUtf8(jsonStr));
			};
		}.start();	
	}	
	
	private String getCacheKeyStr(String appointmentID){
		// The path joins the image cache folder, the user id, the word "appointments" and the
		// appointment id; user 57 and appointment a9 give "<cache>/57appointmentsa9", so each
		// user's cache is kept apart.
		return FileUtil.getImageCachePath().getAbsolutePath()+File.separator+getUser().getUserID()+"appointments"+appointmentID;
	}
	
	
	private void delDatingApply(){
		List<DatingApply> datingApplys=info.datingApply;
		int size =0;
		if(datingApplys==null){
			size =0;
		}else{
			size =datingApplys.size();
		}
		DatingApply apply =null;
		// Finds the first non-null entry whose userID is the current user's; if there is none, the
		// list is left unchanged.
		for(int i=0;i<size;i++){
			if(i>=size){
			break;
			}
			DatingApply datingApply = datingApplys.get(i);
			if(datingApply==null){
			}else if(getUser().getUserID()==datingApply.userID){
				apply =datingApplys.get(i);
				break;
			}
		}
		if(apply!=null&&datingApplys.contains(apply)){
			datingApplys.remove(apply);
			info.datingApply=datingApplys;
		}
	}
	
	/**
	 * Holds the fragment through a weak reference so a queued message does not keep a destroyed
	 * fragment alive; a collected fragment drops the message.
	 */
	static class MyHandler extends Handler{
		private WeakReference<AppointmentsDetailFragment> reference;
		
		public MyHandler(AppointmentsDetailFragment fragment) {
			this.reference = new WeakReference<AppointmentsDetailFragment>(fragment);
		}
		
		@Override
		public void handleMessage(Message msg) {
			AppointmentsDetailFragment fragment = reference.get();
			if(fragment==null){
				return;
			}
			switch(msg.what){
			case GET_CACHE_WHAT://获取缓存数据
				String cacheJsonStr = (String) msg.obj;
				if(!StringUtil.isEmptyString(cacheJsonStr)){
					// The cache holds a raw detail response, so it is parsed with the same keys as
					// a live one.
					String dateJson = JsonUtil.getString(cacheJsonStr, "dating");
					fragment.isApply = JsonUtil.getInt(cacheJsonStr, "isApply");
					fragment.sysTime = JsonUtil.getLong(cacheJsonStr,"sysTime");					
					fragment.info = JsonUtil.json2bean(dateJson, AppointmentsInfo.class);
					fragment.initInfo();
				}else{
					fragment.showWaitingDialog("加载中，请稍候", true);
				}
				fragment.requestDate();//不管是否有缓存都要获取一次数据
				break;
			}
		}
	}
	

	
	@Override
	public void handleNetWorkData(String result, int requestFlag) {
		super.handleNetWorkData(result, requestFlag);
		// The waiting dialog is dismissed on every response, whatever its type or result.
		dismissWaitingDialog();
		int resultCode = JsonUtil.getCode(result);
		// Code 0 means success; every other code takes the error branch below.
		if(resultCode == 0){
			if(requestFlag==REQUEST_CODE_GET_DATE_DETAIL){//约会详情
				String dateJson = JsonUtil.getString(result, "dating");
				isApply = JsonUtil.getInt(result, "isApply");
				sysTime = JsonUtil.getLong(result, "sysTime");
				info = JsonUtil.json2bean(dateJson,AppointmentsInfo.class);
				initInfo();//绑定约会数据
				// The cache is saved only after a successful detail response, so a failed load
				// keeps the old file.
				saveDateCache(appointmentID, result);
			}else if(requestFlag==REQUEST_CODE_GET_REPLY){//评论
				
				// Advanced on every successful page response, including an empty one.
				replyPageIndex++;				
				String replyJson = JsonUtil.getString(result, "datingReply");
				List<DatingReply> datingReplies = JsonUtil.json2List(replyJson, DatingReply.class);
				if(datingReplies==null||datingReplies.size()==0){
					hideReplyLoadMoreView();
				}else{
					showReplyLoadMoreBtn();
					addReplyContent(datingReplies);
				}
				
			}else if(requestFlag==SEND_REPLY){
				Toast.makeText(getActivity(), "评论成功", Toast.LENGTH_SHORT).show();
				//发送成功了，直接显示则可以
				String replyJson = JsonUtil.getString(result, "datingReply");
				DatingReply datingReply = JsonUtil.json2bean(replyJson, DatingReply.class);
				addReplyContentOnTop(datingReply);
				
				// After a post succeeds, the reply target resets to the publisher and the hint and
				// text are cleared.
				wantToReplyUserId=info.user.getUserID();
				replyEditText.setHint("");
				replyEditText.setText("");
				
				Util.hideIM(replyEditText);		
			}else if(requestFlag==REQUEST_ENROLL){//报名
				isApply=1;
				Toast.makeText(getActivity(), "报名成功", Toast.LENGTH_SHORT).show();
				baseBtn.setText(R.string.date_cancel_request);
				//算上自己
				String datingApplyJson = JsonUtil.getString(result,"datingApply");
				// The server's entry for the current user is appended and the avatar row is
				// rebuilt; the list is created first if it was null.
				DatingApply datingApply = JsonUtil.json2bean(datingApplyJson, DatingApply.class);
				if(info.datingApply==null){
					info.datingApply=new ArrayList<DatingApply>();
				}
				info.datingApply.add(datingApply);
				initApplyLayout();
				
				//更新vip中的小蛋蛋数
				int delCurrency = JsonUtil.getInt(result,"delCurrency");
				User user = getUser();
				UserVipInfo userVipInfo = user.getVip();
				int currency = 0;
				if(userVipInfo!=null){
					currency = userVipInfo.getCurrency();
				}else{
					userVipInfo = new UserVipInfo();
				}
				currency = currency - delCurrency;
				if(currency<0){
					currency =0;
				}
				userVipInfo.setCurrency(currency);
				user.setVip(userVipInfo);
				MbmApplication.getInstance().setUser(user, null);
				
				isRequest=false;
			}else if(requestFlag==REQUEST_CANCEL_ENROLL){//取消报名
				Toast.makeText(getActivity(), "取消报名成功", Toast.LENGTH_SHORT).show();
				// Cancelling removes the user's own entry and picks the label again from the time,
				// since the user could not enroll again after the appointment has passed.
				isApply=0;					
				delDatingApply();
				initApplyLayout();			
				if(sysTime>=info.time){
					baseBtn.setText(R.string.date_request_end);
				}else{
					baseBtn.setText(R.string.date_request);
				}
				
				isRequest=false;
			}else if(requestFlag==REQUEST_DEL_DATE){//删除约会
				Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
				
				// After a delete the hosting activity closes, because the appointment no longer
				// exists.
				getActivity().finish();
				
			}
				
		}else{
			// A failed detail load only shows a toast; anything already bound from the cache stays
			// on screen.
			if(requestFlag==REQUEST_CODE_GET_DATE_DETAIL){//如果是出错的情况下
				switch(resultCode){
				case 13://约会不存在
					Toast.makeText(getActivity(), "约会信息不存在", Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(getActivity(), "加载失败，请稍后再试", Toast.LENGTH_SHORT).show();
					break;
				}
				
			}else if(requestFlag==REQUEST_CODE_GET_REPLY){
				// The button comes back so the same page can be retried; replyPageIndex is not
				// advanced on failure.
				showReplyLoadMoreBtn();
				if(getActivity()!=null){
					Toast.makeText(getActivity(), "评论获取失败，请稍候再试", Toast.LENGTH_SHORT).show();
				}
			}else if(requestFlag==SEND_REPLY){
				switch(resultCode){
				case 11:
					Toast.makeText(getActivity(), "用户信息不存在", Toast.LENGTH_SHORT).show();
					break;
				case 13://约会不存在
					Toast.makeText(getActivity(), "约会信息不存在", Toast.LENGTH_SHORT).show();
					break;
				case 53:
					Toast.makeText(getActivity(), "被禁止评论", Toast.LENGTH_SHORT).show();
					break;
				case 80://在对方黑名单中
					Toast.makeText(getActivity(), "在对方黑名单中", Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(getActivity(), "评论失败，请稍后再试", Toast.LENGTH_SHORT).show();
					break;
				}
			}else if(requestFlag==REQUEST_ENROLL){
				// Cleared on failure as well, so the user can tap again after the toast.
				isRequest=false;
				switch(resultCode){
				case 13://约会不存在
					Toast.makeText(getActivity(), "约会信息不存在", Toast.LENGTH_SHORT).show();
					break;			
				case 86://约会报名已截止
					Toast.makeText(getActivity(), "约会报名已截止", Toast.LENGTH_SHORT).show();
					break;
				case 85://自己不能报名自己的约会
					Toast.makeText(getActivity(), "自己不能报名自己的约会哦~", Toast.LENGTH_SHORT).show();
					break;
				case 25://美豆不足
					Toast.makeText(getActivity(), "美豆不足", Toast.LENGTH_SHORT).show();
					break;				
				default:
					Toast.makeText(getActivity(), "报名失败", Toast.LENGTH_SHORT).show();
					break;
				}
			}else if(requestFlag==REQUEST_CANCEL_ENROLL){
				isRequest=false;
				if(resultCode == 13){
					Toast.makeText(getActivity(), "约会信息不存在", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getActivity(), "取消报名失败", Toast.LENGTH_SHORT).show();
				}
			}else if(requestFlag==REQUEST_DEL_DATE){
				switch(resultCode){
				case 13://约会不存在
					Toast.makeText(getActivity(), "约会信息不存在", Toast.LENGTH_SHORT).show();
					break;	
				case 14://权限不足
					Toast.makeText(getActivity(), "权限不足", Toast.LENGTH_SHORT).show();
					break;	
				default:
					Toast.makeText(getActivity(), "删除失败", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}
	}
}
