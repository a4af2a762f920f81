/*
 * Edits the logged-in user's profile, starting from the cached User and sending the result to the
 * server. Most fields are filled in initView and setBaseInfo. Pickers, list dialogs and the
 * transport picker change them and set isChangeInfo. The title bar's right button runs updateMsg,
 * which validates the fields and POSTs them as a query string. A new head photo comes back through
 * onActivityResult (request codes 100, 101, then 102), is uploaded at once, and its stored name
 * travels with the next save. Two switches bind Sina Weibo through ShareSDK and turn sharing on or
 * off. All server replies return through handleNetWorkData and are told apart by the request flag,
 * and a successful save updates the local User, tells the host activity, then finishes it.
 */
package com.welviren.mkx.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.welviren.mkx.R;
import com.welviren.mkx.data.ImageMappingTable;
import com.welviren.mkx.http.FileUploadTask;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.User;
import com.welviren.mkx.model.UserInfo;
import com.welviren.mkx.model.UserPhotoInfo;
import com.welviren.mkx.model.VipInfo;
import com.welviren.mkx.ui.activity.AddTransportationUi;
import com.welviren.mkx.ui.activity.BuyServiceUi;
import com.welviren.mkx.ui.activity.ShowImgUi;
import com.welviren.mkx.ui.view.SwitchButton;
import com.welviren.mkx.util.ExpressionUtil;
import com.welviren.mkx.util.ImgUploadUtil;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.LogUtil;
import com.welviren.mkx.util.StringUtil;
import com.welviren.mkx.util.TimeUtil;
import com.welviren.mkx.util.Utils;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

/**
 * Implements OnTouchListener so the birthday, height and income fields open their pickers on
 * touch-down. Clicks arrive through the onClick override, because the views register this fragment
 * as their click listener.
 */
public class ModifyInfoFragment extends BaseFragment implements View.OnTouchListener{
	/**
	 * The host activity must implement this interface. onAttach casts the activity to it, and a
	 * save the server accepts calls setIsChanged(true).
	 */
	public interface changeInfoListener{
		void setIsChanged(boolean isChanged);
	}
	private changeInfoListener listen;
	private String[] eduStr = {"博士","硕士","本科","大专","自学成才"};
	
	private VipInfo vipConfig = null;
	/**
	 * Set only after the server accepts a save, then passed to the listener. isChangeInfo is
	 * separate: it marks unsaved edits so that back asks for confirmation.
	 */
	private boolean isChanged;
	private EditText userNameEtx;
	private EditText birthdayEtx;
	private EditText heightEtx;
	private ProgressBar loadingView;
	private SwitchButton sinaSlipButton;
	private SwitchButton closeWeiboSlipButton;
	private ImageView photoIv;
	private ImageView cameraIcon;
	private TextView sinaWeiboView;
	/**
	 * Per-user preferences file, named by the user id, for example "42". Holds "isShare" (Weibo
	 * sharing switch) and "needResfrshUser" (set after a successful save).
	 */
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;
	private ImageView checkingTag;
	/**
	 * True from the start of uploadPhoto until the upload callback runs. updateMsg refuses to save
	 * while it is true, so the img name cannot be sent before it exists.
	 */
	private boolean headImgUploading;
	private String photoImg;
	private EditText incomeEtx;//收入
	private EditText signEtx;
	private boolean isChangeInfo;
	/** 交通工具的布局  */
	private View transportLayout;
	private TextView transportTitle;
	private TextView transportIv;
	
	/**
	 * Static, but cleared each time this screen opens, then set from the user's saved vehicle or
	 * the picker.
	 */
	private static String selectName = "";//交通工具   car
	
	private String[] purpose = {"长期伙伴关系", "罗曼蒂克", "一起做运动", "结伴旅行", "密友"};
	
	private String[] sports = {"健身", "舞蹈", "瑜伽", "游泳", "跑步","登山","球类","钓鱼","滑雪","高尔夫","骑马","你懂的"};
	/**
	 * 目的
	 * */
	private View  purposeLayout;
	private TextView purposeTv;
	/**
	 * 学历布局
	 * */
	private RelativeLayout eduLayout;
	private TextView eduTv;
	/**
	 * 运动爱好
	 * */
	private RelativeLayout sportsLayout;
	private TextView sportsTv;
	/**
	 * Request flags passed to addAsyncTack; handleNetWorkData receives them back to tell the
	 * replies apart.
	 */
	private static final int GET_SHARE_WEIBO = 0;
	private static final int GET_UPDATE_USER = 1;
	private static final int GET_ADD_SINA_URL = 2;
	/**
	 * Income choices. The income dialog's listener indexes this array with the chosen position, so
	 * the dialog must be built from this same array.
	 */
	private static final String[] incomeStr = new String[]{"~2000",
			"2000~5000","5000~10000","10000~"};
	private final static int REQUEST_CODE_TRANSPORT = 3;//选择交通工具
	/** 删除相册照片标示位  */
	private final static int RESULT_DEL_IMG = 10;
	/**
	 * Built by updateUserInfo just before the save request, then attached to the cached User by
	 * updateLocalMsg once the server accepts.
	 */
	private UserInfo userInfo;
	/**
	 * Stays null until an upload succeeds. It then holds the part after the first "/" of the
	 * uploaded key, is sent as img and becomes the user's img and imgCheck.
	 */
	private String uploadFileName;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.modify_info_ui_fragment, container, false);
		// The right button is labelled as commit; its click reaches onRightButtonClick and so
		// updateMsg.
		initTitleBar(R.string.editTitle, true, 0);
		baseBtn.setVisibility(View.VISIBLE);
		baseBtn.setText(getString(R.string.edit_commit));	
		// The editor must exist before initData, which writes through it. Nothing is committed
		// here: that false value stays pending in the editor until a later commit.
		settings = getActivity().getSharedPreferences(getUser().getUserID()+"", Context.MODE_PRIVATE);
		editor = settings.edit(); 
		// initData must run before initView, because it clears selectName and setBaseInfo may then
		// refill it from the saved car. An exception here is only printed, so the view is returned
		// anyway.
		try {
			initData();			 
			initView(view);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;	
		
	}
	
	private void initView(View view){
		baseback.setText("");
		baseback.setBackgroundResource(R.drawable.btn_left_selector);
		userNameEtx = (EditText) view.findViewById(R.id.userName);
		loadingView = (ProgressBar) view.findViewById(R.id.loadingView);
		User user = getUser();
		if(user.getUname() != null && user.getUname().length() >0){
			userNameEtx.setText(ExpressionUtil.convetAllFaceToStr(getActivity(), user.getUname()));
		}
		
		birthdayEtx = (EditText) view.findViewById(R.id.birthday);
		// TYPE_NULL keeps typing out of these fields; their values come only from the dialogs
		// opened in onTouch.
		birthdayEtx.setInputType(InputType.TYPE_NULL);
		birthdayEtx.setOnTouchListener(this);
		if(user.getBirthday() != null && user.getBirthday().length() > 0){
			birthdayEtx.setText(user.getBirthday()); 
		}
		
		heightEtx = (EditText) view.findViewById(R.id.height);
		heightEtx.setInputType(InputType.TYPE_NULL);
		heightEtx.setOnTouchListener(this);
		// The height is shown with the system_desc9 unit suffix, for example 175 plus the suffix.
		// updateData and updateLocalMsg strip that suffix again to get the number.
		heightEtx.setText(user.getHeight()+getString(R.string.system_desc9));
		
		incomeEtx = (EditText) view.findViewById(R.id.income);
		incomeEtx.setInputType(InputType.TYPE_NULL);
		incomeEtx.setOnTouchListener(this);
		if(user.getIncome() != null && user.getIncome().length() > 0){
			incomeEtx.setText(user.getIncome());
		}
		
		signEtx = (EditText) view.findViewById(R.id.sign);
		// The signature is filled before the TextWatcher is attached, so this initial text does
		// not count as an unsaved edit.
		if(!StringUtil.isEmptyString(user.getSignature())){
			 signEtx.setText(ExpressionUtil.convetAllFaceToStr(getActivity(), user.getSignature()));
		}
		// Before any change the text colour is reset; after any change the form is marked as
		// edited.
		signEtx.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            	signEtx.setTextColor(getResources().getColor(R.color.ranking_tab_unseclect_color));
            }

            @Override
            public void afterTextChanged(Editable s) {           
               isChangeInfo = true;    
            }
        });
		sinaSlipButton = (SwitchButton) view.findViewById(R.id.sinaSlipButton);
		closeWeiboSlipButton = (SwitchButton) view.findViewById(R.id.closeShareSlipButton);
		sinaWeiboView = (TextView) view.findViewById(R.id.sinaDetailView);
		// Defaults to true when no choice has been saved for this user.
		boolean flagShare = settings.getBoolean("isShare", true);
		// Both switches get their initial state before clickSina and clickShareWeibo attach
		// listeners. Restoring state therefore neither starts authorization nor sends a share
		// request.
		closeWeiboSlipButton.setChecked(flagShare);
		try {
			Platform platformSina = ShareSDK.getPlatform(getActivity(),
					SinaWeibo.NAME);
			
			// With no Sina id from the server, the detail view is hidden and the switch shows
			// whether the local authorization is valid. With an id, the detail view is shown; the
			// switch is hidden when the authorization is valid, and left visible and off otherwise
			// so the user can authorize again.
			if(user.getSina() == null  || StringUtil.isEmptyString(user.getSina().getSid())){
				sinaWeiboView.setVisibility(View.GONE);			
				if (platformSina.isValid()) {
					sinaSlipButton.setChecked(true);				
				} else {
					sinaSlipButton.setChecked(false);				
				}
			}else{
				sinaWeiboView.setVisibility(View.VISIBLE);			
				if (platformSina.isValid()) {
					sinaSlipButton.setChecked(true);
					sinaSlipButton.setVisibility(View.GONE);
				} else {
					sinaSlipButton.setChecked(false);
					sinaSlipButton.setVisibility(View.VISIBLE);
				}
			}		
		} catch (Exception e) {
		}
		clickSina();
		clickShareWeibo();		
		cameraIcon = (ImageView) view.findViewById(R.id.uploadImg);
		photoIv = (ImageView) view.findViewById(R.id.photoIv);
		checkingTag = (ImageView)view.findViewById(R.id.checkingTag);
		
		purposeTv = (TextView) view.findViewById(R.id.purposeTv);
		purposeLayout = view.findViewById(R.id.purposeLayout);
		
		transportLayout = view.findViewById(R.id.transportLayout);
		transportTitle = (TextView) view.findViewById(R.id.transportTitle);
		transportIv = (TextView) view.findViewById(R.id.transportTv);

		eduLayout = (RelativeLayout) view.findViewById(R.id.eduLayout);
		eduTv = (TextView) view.findViewById(R.id.eduTv);
		
		sportsLayout = (RelativeLayout) view.findViewById(R.id.sportsLayout);
		sportsTv = (TextView) view.findViewById(R.id.sportsTv);
		
		cameraIcon.setOnClickListener(this);
		photoIv.setOnClickListener(this);	
		purposeLayout.setOnClickListener(this);
		transportLayout.setOnClickListener(this);
		eduLayout.setOnClickListener(this);
		sportsLayout.setOnClickListener(this);
		// Runs last because it fills the views looked up above.
		setBaseInfo(user);
	}
	
	private void setBaseInfo(User user){			
		// A pending image under review (imgCheck) takes precedence over img and shows the checking
		// tag. A non-empty name is loaded as userId/name plus "@30p", for example
		// "42/abc.jpg@30p".
		if(!StringUtil.isEmptyString(user.imgCheck)){
			checkingTag.setVisibility(View.VISIBLE);		
			if(!StringUtil.isEmptyString(user.imgCheck)){
				loadHeadImage(user.getUserID()+File.separator+user.imgCheck+"@30p", photoIv, user.getSex());	 
			}else{
				loadHeadImage(user.getUserID()+File.separator+user.imgCheck, photoIv, user.getSex());
			}   
		}else{
			if(!StringUtil.isEmptyString(user.getImg())){
				loadHeadImage(user.getUserID()+File.separator+user.getImg()+"@30p", photoIv, user.getSex());	 
			}else{
				loadHeadImage(user.getUserID()+File.separator+user.getImg(), photoIv, user.getSex());
			}   
			checkingTag.setVisibility(View.GONE);
		}
		
		transportTitle.setText(getString(R.string.bus_desc));
		if(user.getUserInfo() != null){
			String logName = user.getUserInfo().getCar();
			// The literal string "null" is treated like an empty value. A car is shown only when
			// its key is in logoIconMap: element 1 of the entry is the display text, and
			// selectName keeps the key so that a save sends it again.
			if(!StringUtil.isEmptyString(logName) && !"null".equals(logName)){			
				if(ImageMappingTable.logoIconMap.get(logName) != null){
					transportIv.setText(ImageMappingTable.logoIconMap.get(logName)[1]);
					selectName = logName;
				}
			}
		}
		
		// Purpose, education and sports replace the layout's default text only when the stored
		// value is non-empty.
		if(user != null && user.getUserInfo() != null &&  user.getUserInfo().getPurpose() != null && user.getUserInfo().getPurpose().length() > 0){
			purposeTv.setText(user.getUserInfo().getPurpose());
		}
		if(user != null && user.getUserInfo() != null &&  user.getUserInfo().getEdu() != null && user.getUserInfo().getEdu().length() > 0){
			eduTv.setText(user.getUserInfo().getEdu());
		}
		if(user != null && user.getUserInfo() != null &&  user.getUserInfo().getSports() != null && user.getUserInfo().getSports().length() > 0){
			sportsTv.setText(user.getUserInfo().getSports());
		}
		
	}

	/**
	 * Turning the switch on shows a progress dialog and starts ShareSDK authorization.
	 * MyPlatformListener later closes the dialog and sets the final switch state. Turning it off
	 * removes the local account and shows a toast; nothing is sent to the server.
	 */
	private void clickSina() {
		try {
			sinaSlipButton
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							try {
								if (isChecked) {
									showProgress(
											getActivity(),
											"",
											getString(R.string.requestSinaOauth),
											false);
									Platform platformSina = ShareSDK
											.getPlatform(getActivity(),
													SinaWeibo.NAME);
									platformSina
											.setPlatformActionListener(new MyPlatformListener(
													MyPlatformListener.SINA));
									platformSina.authorize();

								} else {
									Platform platformSina = ShareSDK
											.getPlatform(getActivity(),
													SinaWeibo.NAME);
									platformSina.removeAccount();
									Toast.makeText(
											getActivity(),
											R.string.cancelSinaOauth,
											Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
							}

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Each toggle sends a GET with 1 (on) or 0 (off) appended to the URL. The preference is
	 * written only when the reply reports success.
	 */
	private void clickShareWeibo(){//控制分享开关
		closeWeiboSlipButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {					
					String url = Url.getUri(Url.UPDATE_SHARE_WEIBO) + 1; //1为打开	
					addAsyncTack(GET_SHARE_WEIBO, url, RestfulHelper.RequestMethod.GET);										
				} else {					
					String url = Url.getUri(Url.UPDATE_SHARE_WEIBO) + 0; //0为关闭
					addAsyncTack(GET_SHARE_WEIBO, url, RestfulHelper.RequestMethod.GET);		
				}
			}
		});
	}
	/**
	 * Resets the per-screen state: selectName is static, so without this a value from an earlier
	 * visit would be sent with the next save.
	 */
	private void initData(){			
		isChanged = false;
		selectName = "";
		editor.putBoolean("needResfrshUser", false);
	}
	
	@Override
	public void onAttach(Activity activity) {	
		super.onAttach(activity);
		try {
			// If the activity does not implement the listener, the cast fails here and a
			// ClassCastException naming the activity is thrown.
			listen = (changeInfoListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()+ "must implement changeInfoListener");
		}
	}
	
	/**
	 * Opens the picker at 1990, month index 6, day 16. monthOfYear is zero-based, hence the +1 in
	 * the text, so picking 1990/6/16 writes "1990-7-16".
	 */
	private void showDateTimePicker(){	
		DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener(){
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			   // The picked date and both limits are built with the same Date(int,int,int)
			   // constructor, so they compare on the same scale. Dates outside the two limits only
			   // show a message and leave the field as it was.
			   long  pickTime= new Date(year,monthOfYear,dayOfMonth).getTime();			   
			   //1996年1月1日上限
			   if(pickTime > (new Date(1996,0,1).getTime())){
				   showInfoDialog("日期不能晚于1996年1月1日"); 
			   }else if(pickTime < (new Date(1949,0,1).getTime())){
				   showInfoDialog("日期不能早于1949年1月1日"); 
			   }else{
				   birthdayEtx.setText(year+"-"+(monthOfYear+1)+"-"+dayOfMonth);
				   isChangeInfo = true;
			   }
			}
			
		},1990, 6, 16 );		
		datePickerDialog.show();		
	}

	private void showNumberPickerDialog(){
		showTextClickDialog(heightEtx);
	}	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);		
		switch (v.getId()) {
		case R.id.uploadImg:
			ImgUploadUtil.showImgSourceMemberDialog(this);
			break;			
			
		case R.id.photoIv:
			// While the upload spinner is visible, taps on the photo are ignored.
			if (loadingView.getVisibility() != View.VISIBLE) {
				User user = getUser();
				String vipImg = user.getImg();
				// With no img the image chooser opens. Otherwise the viewer gets a single path,
				// userId/name, and a name just uploaded in uploadFileName takes the place of the
				// stored img.
				if (StringUtil.isEmptyString(vipImg)) {
					//点击上传头像
					ImgUploadUtil.showImgSourceMemberDialog(ModifyInfoFragment.this);					
				} else {//显示自己的相册
					Intent intent = new Intent(getActivity(), ShowImgUi.class);
					int isShare = 0;
					if(user.getConfig() != null){
						isShare = user.getConfig().getIsShare();
					}
					ArrayList<String> list = new ArrayList<String>();					
					list.add(user.getUserID() + "/"
							+ (StringUtil.isEmptyString(uploadFileName)?vipImg:uploadFileName));
					intent.putExtra("fileNameList", list);
					intent.putExtra("isShare", isShare);
					intent.putExtra("loginUser", 1);
					intent.putExtra("isVipImg", false);
					startActivityForResult(intent, RESULT_DEL_IMG);
				}
			}
			break;	
			//交通工具
		case R.id.transportLayout:
			// Only VIP users may open the transport picker; others get a dialog whose confirm
			// button opens BuyServiceUi.
			if (!Utils.isVip(getUser())) {
				showInfoDialog("只有VIP用户才可以修改常用交通工具哦,是否购买VIP?", 
						new android.content.DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								startActivity(new Intent(getActivity(), BuyServiceUi.class));       
							}
						}, true, true);
			}else{
				Intent intent = new Intent(getActivity(), AddTransportationUi.class); 
				startActivityForResult(intent, REQUEST_CODE_TRANSPORT);  
			}
			
			break;			
			//目的选择
		case R.id.purposeLayout:
			showTextClickDialog(purpose, purposeTv);
			break;
			//学历选择
		case R.id.eduLayout:
			showTextClickDialog(eduStr,eduTv);
			break;
		case R.id.sportsLayout:
			showTextClickDialog(sports, sportsTv);
			break;
		}
	}
	
	/**
	 * Shows a plain list dialog. The tapped entry's text goes into the given view and marks the
	 * form as edited, and touching outside cancels without a change.
	 */
	private void showTextClickDialog(final String[] items,final TextView view){//选择对话框			
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		Dialog dialog = builder.setItems(items, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				view.setText(items[which]);
				isChangeInfo = true;
			}
		}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	/*显示身高对话框*/
	private void showTextClickDialog(final TextView view){//选择对话框
		// 81 entries cover 150 to 230 inclusive (230 - 150 + 1). Index 0 is 150, so index 25 is
		// 175, each with the unit suffix.
		final String[] height = new String[81];
		int index = 0;
		for (int i = 150; i <= 230; i++) {
			height[index] = i+getString(R.string.system_desc9);
			index++;
		}		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		Dialog dialog = builder.setItems(height, new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				view.setText(height[which]);
				isChangeInfo = true;
			}
		}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
	
	/*个人收入*/
	private DialogInterface.OnClickListener dialogClicListen =  new DialogInterface.OnClickListener() {	 
		@Override
		public void onClick(DialogInterface dialog, int which) {
			incomeEtx.setText(incomeStr[which]);
			isChangeInfo = true;
		}
	};
	
	 private void showDialog(String[] strList){
	 		new AlertDialog.Builder(getActivity()).setItems(strList,dialogClicListen).show();
	 }
	 
	/**
	 * Only ACTION_DOWN opens a dialog, so one touch gesture opens at most one. Returning false
	 * lets the view handle the event as usual.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN&&v.getId() == R.id.birthday){
			showDateTimePicker();			
		}else if(event.getAction() == MotionEvent.ACTION_DOWN&&v.getId() == R.id.income){
			showDialog(incomeStr);
		}else if(event.getAction() == MotionEvent.ACTION_DOWN&&v.getId() == R.id.height){
			showNumberPickerDialog();
		}
		return false;
	}

	@Override
	public void onRightButtonClick() {		
		updateMsg();
	}
	
	

	@Override
	public void onLeftButtonClick() {		
		onBackPressed();
	}

	@Override
	public boolean onBackPressed() {	
		// Returns true when a confirmation dialog is shown, meaning back is handled here. Returns
		// false after finishing directly when nothing was edited. The dialog's confirm button
		// finishes the activity and discards the edits.
		boolean result = true;
		if (isChangeInfo) {
			this.showInfoDialog("放弃对资料修改?",
					new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							getActivity().finish();
						}
					}, true, true);
		} else {
			getActivity().finish();
			result = false;
		}
		return result;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	
	/**
	 * 保存资料
	 */
	private void updateMsg() {
		//如果头像没上传成功，提示用戶等待
		if(headImgUploading){
			Toast.makeText(getActivity(), "头像正在上传中,请稍后~", Toast.LENGTH_SHORT).show();
		}else if (StringUtil.isValidateUname(userNameEtx) != null) {	
			return;
		} else if (StringUtil.isEmptyString(birthdayEtx.getText().toString().trim())) {
			Toast.makeText(getActivity(), "请选择您的生日~",Toast.LENGTH_SHORT).show();
		} else if (StringUtil.isValidateSign(signEtx) != null){
			return;
		}else {
			showProgress(getActivity(), "", "修改中，请稍候", false);
			updateUserInfo();
			String url = Url.getUri(Url.UPDATE_MSG_URI) + updateData();
			addAsyncTack(GET_UPDATE_USER, url, RestfulHelper.RequestMethod.POST);
		}
	}

	
	/**
	 * Builds the query string, for example
	 * "?uname=..&signature=..&birthday=1990-7-16&height=175&car=..". Only uname and signature pass
	 * through URLEncoder with UTF-8; the other values are appended as they are.
	 */
	private String updateData(){
		StringBuffer stBuffer = new StringBuffer();
		try {
			// 昵称
			stBuffer.append("?uname=").append(URLEncoder.encode(userNameEtx.getText().toString(), "utf-8"));
			//个性签名  		
			stBuffer.append("&signature=").append(URLEncoder.encode(signEtx.getText().toString(), "utf-8"));		
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String birthdayStr = birthdayEtx.getText().toString();
		stBuffer.append("&birthday=").append(birthdayStr);
		// 身高
		String heightStr = heightEtx.getText().toString();
		// An empty height field becomes "0" before the unit suffix is removed.
		if (heightStr.equals("")) {
			heightStr = "0";
		}
		stBuffer.append("&height=").append(heightStr.replace(getString(R.string.system_desc9), ""));
		
		// img is sent only after an upload in this screen has returned a name.
		if(!StringUtil.isEmptyString(uploadFileName)){
			stBuffer.append("&img=").append(uploadFileName);
		}		
		
		stBuffer.append("&car="+selectName);
		stBuffer.append("&edu="+eduTv.getText().toString());
		stBuffer.append("&purpose="+purposeTv.getText().toString());
		stBuffer.append("&sports="+sportsTv.getText().toString());
		stBuffer.append("&income="+incomeEtx.getText().toString());
		return stBuffer.toString();
	}
	
	/**
	 * Copies the saved values into the cached User after the server accepts them, then stores it
	 * with MbmApplication.setUser. Age is derived from the birthday text, and height goes through
	 * Integer.parseInt with the suffix stripped. A new upload name becomes both img and imgCheck,
	 * so the next setBaseInfo shows the checking tag.
	 */
	private void updateLocalMsg() {
		User user = getUser();
		user.setUname(userNameEtx.getText().toString());
		String birthday = birthdayEtx.getText().toString();
		user.setBirthday(birthday);
		int age = TimeUtil.birthdayConvertToAge(birthday);
		user.setAge(age);	
		String heightStr = heightEtx.getText().toString();
		if (heightStr.equals("")) {
			heightStr = "0";
		}
		user.setHeight(Integer.parseInt(heightStr.replace(getString(R.string.system_desc9),"")));
		user.setIncome(incomeEtx.getText().toString());
		user.setSignature(signEtx.getText().toString());
		if(uploadFileName != null){
			user.setImg(uploadFileName);
			user.imgCheck = uploadFileName;
		}			
		//更新用户信息
		user.setUserInfo(userInfo);
		MbmApplication.getInstance().setUser(user,null);
	}
	
	
	@Override
	public void handleNetWorkData(String result, int requestFlag) {
		super.handleNetWorkData(result, requestFlag);
		// An empty reply, or a fragment no longer attached, only closes the progress dialog. The
		// error bar appears only while an activity is present.
		if (StringUtil.isEmptyString(result) || getActivity() == null) {
			closeProgress();
			if (getActivity() != null) {
				showTipsBar(getActivity().getString(R.string.edit_error_tips), R.drawable.mbm_net_error);
			}
			return;
		}
		int resultCode = JsonUtil.getCode(result);
		if(resultCode == 0){
			// Save succeeded: the host is told, the local User is updated and the activity
			// finishes. The commit then writes needResfrshUser=true, replacing the false that
			// initData left pending.
			if(requestFlag == GET_UPDATE_USER){
				closeProgress();
				isChanged = true;
				listen.setIsChanged(isChanged);
				updateLocalMsg();
				getActivity().finish();
				editor.putBoolean("needResfrshUser", true);
				editor.commit();
			}else if(requestFlag == GET_SHARE_WEIBO){
				// The reply carries no switch state, so the switch's current state is saved.
				editor.putBoolean("isShare", closeWeiboSlipButton.isChecked());
				editor.commit();
			}else if(requestFlag == GET_ADD_SINA_URL){
				LogUtil.log(LogUtil.LOG_ENUM.INFO, result);
			}
			
		}else{
			closeProgress();
			if(requestFlag != GET_ADD_SINA_URL){
				showTipsBar(getActivity().getString(R.string.edit_error_tips), R.drawable.mbm_net_error);
			}		
		
		}		
	}
		
	/**
	 * Receives ShareSDK results for the binding switch. Each callback moves its view work onto the
	 * UI thread with runOnUiThread and does nothing once the fragment has no activity.
	 */
	class MyPlatformListener implements PlatformActionListener {
		private static final int SINA = 0;
		private static final int TENCENT = 1;
		private int type;

		public MyPlatformListener(int type) {
			this.type = type;
		}

		@Override
		public void onError(Platform platform, int arg1, Throwable arg2) {
			LogUtil.log(LogUtil.LOG_ENUM.INFO, "绑定微博失败");
			if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						closeProgress();
						if (type == SINA) {
							sinaSlipButton.setChecked(false);
						}
					}
				});

			}
		}

		/**
		 * On success the switch stays on and is hidden, and the detail view appears. If the server
		 * holds no Sina id yet, ADD_WEI_BO_URL is formatted with the platform's user id and sent
		 * as a GET.
		 */
		@Override
		public void onComplete(final Platform platform, int arg1,
				HashMap<String, Object> arg2) {
			LogUtil.log(LogUtil.LOG_ENUM.INFO, "绑定微博成功");
			if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						closeProgress();
						if (type == SINA) {
							sinaSlipButton.setChecked(true);
							sinaWeiboView.setVisibility(View.VISIBLE);
							sinaSlipButton.setVisibility(View.GONE);
							//上传微博用户ID
							if(getUser().getSina() == null || StringUtil.isEmptyString(getUser().getSina().getSid())){
								String urlString = Url.getUri(Url.ADD_WEI_BO_URL);
								urlString = String.format(urlString, platform.getDb().getUserId());							 
								addAsyncTack(GET_ADD_SINA_URL, urlString, RestfulHelper.RequestMethod.GET);				 
							}	
							
						}
					}
				});

			}
		}

		@Override
		public void onCancel(Platform platform, int arg1) {
			LogUtil.log(LogUtil.LOG_ENUM.INFO, "绑定微博取消");
			if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						closeProgress();
						if (type == SINA) {
							sinaSlipButton.setChecked(false);
						}

					}
				});

			}
		}
	}
	/**
	 * A cancelled result only shows an "error" extra, if there is one. Case order does not matter
	 * in a Java switch, so 102 is still matched even though it follows default.
	 */
	@Override
	public void onActivityResult(final int requestCode,final int resultCode,final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("test", "onActivityResult");
		if(resultCode == Activity.RESULT_CANCELED){
			if (data != null) {
				String errerStr = data.getStringExtra("error");
				if(!StringUtil.isEmptyString(errerStr)){
					showInfoDialog(errerStr);
				}
			}
			return ;
		}
		switch(requestCode){
		//交通工具
		case REQUEST_CODE_TRANSPORT:
			try{
				// A car_id is accepted only when logoIconMap has an entry for it; any exception,
				// such as null data, is only printed.
				String car_id = data.getStringExtra("car_id");
				if (!StringUtil.isEmptyString(car_id) && ImageMappingTable.logoIconMap.get(car_id) != null) {
					selectName = car_id;
					transportIv.setText(ImageMappingTable.logoIconMap.get(car_id)[1]);
					isChangeInfo = true;
				} 
			}catch(Exception e){
				e.printStackTrace();
			}
			break;
		case 100:			
			 // The returned Uri, when there is one, replaces the stored camera Uri before cropping
			 // starts.
			 if(data != null && data.getData() != null){
			    	ImgUploadUtil.setCamaraUri(data.getData());
			 }			
			 ImgUploadUtil.showCropImage(this, false);
			break;
		case 101:		
			ImgUploadUtil.showCropImage(this, true);
			break;
		default:
			break;
		case 102:		
			try{
				// Decodes the last Uri to show a preview; the stream is closed in finally even if
				// decoding throws. The upload starts whether or not decoding gave a bitmap, and
				// any exception shows the upload-failure dialog.
				Uri uri = ImgUploadUtil.getLastCamaraUri();
				InputStream in = getActivity()
						.getContentResolver()
						.openInputStream(uri);
				Bitmap bitmap;
				try {
					bitmap = BitmapFactory.decodeStream(in);
				} finally {
					if (in != null) {
						in.close();
					}
				}
				if(bitmap != null){
					cameraIcon.setVisibility(View.GONE);
					photoIv.setVisibility(View.VISIBLE);		
					checkingTag.setVisibility(View.GONE);	
					photoIv.setImageBitmap(bitmap);
				}
				uploadPhoto(uri.getPath());
			}catch(Exception e){
				showInfoDialog("照片上传失败");
			}
		
			break;
		}	
	}
	
	/**
	 * Creates a new UserInfo on every save from selectName and the three choice views. Fields not
	 * set here keep UserInfo's own defaults.
	 */
	private void updateUserInfo()
	{
		userInfo = new UserInfo();
		userInfo.setCar(selectName);
		userInfo.setPurpose(purposeTv.getText().toString());
		userInfo.setEdu(eduTv.getText().toString());
		userInfo.setSports(sportsTv.getText().toString());
		
	}
	
	
	//重设页面
    private void resetPhotoView(){
    	User user = getUser();
    	String vipImg = null;
    	UserPhotoInfo userPhotoInfo = user.getUserPhoto();
    	if(userPhotoInfo != null){
    		vipImg = userPhotoInfo.getVipImg();
    	}
    	if(vipImg != null && !vipImg.equals("")){
    		loadHeadImage(user.getUserID()+File.separator+vipImg+"@30p", photoIv, user.getSex());
    		if(userPhotoInfo.getVipImgState() == 1){
    			checkingTag.setVisibility(View.VISIBLE);		
            }else{
            	checkingTag.setVisibility(View.GONE);
            }
    	}    	
    	cameraIcon.setVisibility(View.VISIBLE);
    }
    
    /**
     * Marks the form as edited and an upload as pending, shows the spinner, and uploads under the
     * key userId/bucketName_N.jpg. N is the absolute value of a random UUID's hashCode, for
     * example "42/bucket_123456.jpg".
     */
    private void uploadPhoto(String filePath){
    	headImgUploading = true;
    	isChangeInfo = true;
    	loadingView.setVisibility(View.VISIBLE);
    	new FileUploadTask(new FileUploadTask.FileUploadCb() {
			
			@Override
			public void publishProgress(long progress, long totalSize) {				
			}

			@Override
			public void execFileUploadCb(boolean result, String errStr,
					String fileName) {
				if (result) {// 上传到S3成功
					// The part after the first "/" is kept: "42/bucket_123.jpg" gives
					// "bucket_123.jpg". A name with no "/" is treated as a failure.
					int index = fileName.indexOf("/");
					if (-1 != index) {
						String imgFileName = fileName.substring(index + 1);
						uploadFileName = imgFileName;
						LogUtil.log(LogUtil.LOG_ENUM.INFO, "头像上传到S3成功");
						loadingView.setVisibility(View.GONE);						
					} else {
						LogUtil.log(LogUtil.LOG_ENUM.ERROR, "头像上传到S3失败");
						resetPhotoView();            			    			
            			showInfoDialog("照片上传失败");
					}
				} else {
					LogUtil.log(LogUtil.LOG_ENUM.ERROR, "头像上传到S3失败");
					resetPhotoView();
					showInfoDialog(getString(R.string.apply_desc5));
				}
				// Cleared on every callback path, so a failed upload no longer blocks saving.
				headImgUploading = false;
			}
		}).runTask(
				filePath,
                getUser().getUserID()+"/" + MbmApplication.getInstance().getS3BucketName()
                        + "_" + Math.abs(UUID.randomUUID().hashCode()) + ".jpg");
    	
    }
		
}
