/*
 * Shows a grid of medals for one user and lets the viewer claim a medal. onCreateView reads userID
 * and sex from the activity intent. For another user it shows a cloned, sex-specific medal list
 * with every status reset to 0, then fetches that user's medals and puts them first. For the
 * current user it shows the cached config list, or fetches it when that list is empty. Tapping a
 * medal opens a dialog whose positive button posts a claim. handleNetWorkData routes both
 * responses by request code, and the back press returns whether a claim succeeded.
 */
package com.welviren.mkx.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.welviren.mkx.R;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.MedalInfo;
import com.welviren.mkx.model.User;
import com.welviren.mkx.model.UserGiftInfo;
import com.welviren.mkx.model.UserInfo2;
import com.welviren.mkx.model.UserVipInfo;
import com.welviren.mkx.service.UserService;
import com.welviren.mkx.ui.adapter.MedalAdapter2;
import com.welviren.mkx.ui.view.GetMedalDialog;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.LoginConfigUtil;
import com.welviren.mkx.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class UserMedalFragment extends BaseFragment implements AdapterView.OnItemClickListener{

	private View retryBtn;
	
	private View loadErrorLayout, loadingView, listviewLayout;
	
	private int pageIndex = 1;
	
	private static final int DEFALUT_LIST_USER_ID = 0;
	
	/**
	 * Static, so a userID read from one intent carries over to later instances whose intent has no
	 * "userID" extra.
	 */
	private static int userID = DEFALUT_LIST_USER_ID;
	
	private GridView listView;
	
	private List<MedalInfo> medalInfos;
	
	private MedalAdapter2 normalAdapter;
	
	/**
	 * Read from the intent, defaulting to 1, and used only to pick the medal list when viewing
	 * another user.
	 */
	private int sex;
	
	/**
	 * Request codes passed to addAsyncTack and matched again in handleNetWorkData to tell the list
	 * response from the claim response.
	 */
	private final int GET_USER_MEAL_DATA = 0;
	
	private final int GET_MEDAL = 1;
	
	/**
	 * Index into medalInfos of the medal being claimed, stored when the claim is confirmed and
	 * read back when the claim response arrives.
	 */
	private int currentMedalPosition;
	
	/**
	 * Set to true only after a successful claim and returned to the calling activity as the
	 * "isGetMeal" extra.
	 */
	private boolean isGetMedal = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.user_medal_fragment, container, false);
	
		try {
			Intent intent = getActivity().getIntent();
			Bundle bundle = intent.getExtras();
			// Both values are read only when the bundle has "userID"; otherwise userID keeps its
			// static value and sex keeps its current value.
			if(bundle != null && bundle.containsKey("userID"))
			{
				userID = bundle.getInt("userID", DEFALUT_LIST_USER_ID);
				sex = bundle.getInt("sex", 1);
			}
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		initLoadingView(view);
		initListView(view);
		initTitleBar(R.string.user_medal_ui_title, true, 0);
		// A userID different from the logged-in user selects the other-user path with a
		// placeholder list and a name-based title.
		if(userID != getUser().getUserID())
		{
			String uName = null;

			try {
				uName = UserService.getInstance().getUserByUserID(userID).getUname();
				if(!StringUtil.isEmptyString(uName))
				{
					titleView.setText(uName + getString(R.string.user_medal_ui_title));
				}
			} catch (Exception e) {
				
				e.printStackTrace();
			}
			
			// Each medal is cloned so that resetting statuses below does not change the list held
			// by LoginConfigUtil; a medal whose clone fails is left out.
			List<MedalInfo> mList = LoginConfigUtil.getInstance().getMedalListBySex(sex);
			
			List<MedalInfo> cloneMedalInfos = new ArrayList<MedalInfo>();
			
			for(MedalInfo medalInfo : mList)
			{
				try {
					cloneMedalInfos.add((MedalInfo)medalInfo.clone());
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
			}
			
			for(MedalInfo medalInfo : cloneMedalInfos)
			{
				// Every placeholder is shown unlit until the fetched list of this user's medals is
				// merged in.
				if(medalInfo.getStatus() != 0)
				{
					medalInfo.setStatus(0);
				}
			}
			
			showListView();
			// medalInfos is assigned here so the merge in handleNetWorkData can remove entries
			// from this same list.
			this.normalAdapter = new MedalAdapter2(getActivity(), userID, medalInfos = cloneMedalInfos);
			this.listView.setAdapter(normalAdapter);
			getUserMedalData();
		}
		else
		{		
			titleView.setText("我"+getString(R.string.user_medal_ui_title));
			
			medalInfos = LoginConfigUtil.getInstance().getMedalListBySex(MbmApplication.getInstance().getUser_2().getSex());
			
			// An empty cached list triggers a fetch, and the adapter is then created only when the
			// response saves and reloads the config.
			if(medalInfos.size() == 0){
				
				getUserMedalData();
				
			}else{
				
				showListView();
				
				this.normalAdapter = new MedalAdapter2(getActivity(), userID, medalInfos);	
				
				this.listView.setAdapter(normalAdapter);
			}		
		}	
		
		listView.setOnItemClickListener(this);
		
		return view;
	}

	private void initLoadingView(View view)
	{
		this.loadErrorLayout = view.findViewById(R.id.loadErrorLayout);
		this.loadingView = view.findViewById(R.id.loadingLayout);
		this.retryBtn = view.findViewById(R.id.retryBtn);
		this.listviewLayout = view.findViewById(R.id.listviewLayout);
		retryBtn.setOnClickListener(this);
	}
	
	private void initListView(View view)
	{
		this.listView = (GridView)view.findViewById(R.id.GridView);
	}
	
	private void showLoadErrorView()
	{
		loadingView.setVisibility(View.GONE);
		loadErrorLayout.setVisibility(View.VISIBLE);
		listviewLayout.setVisibility(View.GONE);
	}
	
	private void showLoadingView()
	{
		loadingView.setVisibility(View.VISIBLE);
		loadErrorLayout.setVisibility(View.GONE);
		listviewLayout.setVisibility(View.GONE);
	}
	
	private void showListView ()
	{
		loadingView.setVisibility(View.GONE);
		loadErrorLayout.setVisibility(View.GONE);
		listviewLayout.setVisibility(View.VISIBLE);
	}
	
	private void getUserMedalData()
	{
		String url = Url.getUri(Url.GET_MEDAL_INFO);		
		// The URL template is filled with userID and pageIndex, which stays 1, so only the first
		// page is requested.
		url = String.format(url, userID, pageIndex);
		addAsyncTack(GET_USER_MEAL_DATA, url, RestfulHelper.RequestMethod.GET);
	}
	
	private void getMedal(int medalId)
	{
		String url = Url.getUri(Url.GET_MEDAL);
		
		url = String.format(url, medalId);
		
		addAsyncTack(GET_MEDAL, url, RestfulHelper.RequestMethod.POST);
	}
	
	@Override
	public void onLeftButtonClick() {
		onBackPressed();
	}
	
	/**
	 * The result intent lets the caller learn whether a medal was claimed; it always returns true,
	 * so the back press is consumed here.
	 */
	@Override
	public boolean onBackPressed() {
		Intent result = new Intent();
	    result.putExtra("isGetMeal", isGetMedal);
	    getActivity().setResult(Activity.RESULT_OK, result);
	    getActivity().finish();
	    return true;
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Retry refetches only the medal list, not a failed claim.
		if(v.getId() == R.id.retryBtn)
		{
			showLoadingView();
			getUserMedalData();
		}		
	}
	
	@Override
	public void handleNetWorkData(String str, int requestCode) {
		super.handleNetWorkData(str, requestCode);
		// Code 0 means success; any other code is handled in the else branch below.
		int code = JsonUtil.getCode(str);
		if(code == 0)
		{
			switch(requestCode)
			{
			case GET_USER_MEAL_DATA:
				showListView();
				String returnStr = JsonUtil.getString(str, "medals"); 
				try {
					
					List<MedalInfo> list = JsonUtil.json2List(returnStr, MedalInfo.class);
					
					if(list != null)
					{		
						//相等,为个人空间获取勋章列表
						if(MbmApplication.getInstance().getUser_2().getUserID() == userID)
						{
							// For the logged-in user, the whole response is saved to config, and
							// the list is reread by sex so the grid shows the saved data.
							LoginConfigUtil.getInstance().saveMedalConfigData(str);
							
							medalInfos = LoginConfigUtil.getInstance().getMedalListBySex(MbmApplication.getInstance().getUser_2().getSex());
							this.normalAdapter = new MedalAdapter2(getActivity(), userID, medalInfos);		
							this.listView.setAdapter(normalAdapter);
						}else{
							
							// Template entries equal to fetched ones (by MedalInfo.equals) are
							// removed, and the rest follow the fetched list. Example: template A,
							// B, C and fetched B gives B, A, C.
							medalInfos.removeAll(list);
							
							list.addAll(medalInfos);
							
							medalInfos = list;
							
							normalAdapter.refreshListView(medalInfos);
						}				
					}
				} catch (Exception e) {
					e.printStackTrace();
				}		
				break;
			case GET_MEDAL:
				dismissWaitingDialog();
				Toast.makeText(getActivity(), "勋章领取成功~", Toast.LENGTH_SHORT).show();
				
				JsonUtil.getString(str, "award");
				
				String userInfo = JsonUtil.getString(str, "userInfo");	
				
				// The server's userInfo is copied into the app user: level becomes grade, lord
				// becomes consume currency, glamour stays glamour, meibi becomes VIP currency, and
				// experience becomes current experience.
				UserInfo2 userInfo2 = JsonUtil.json2bean(userInfo, UserInfo2.class);
				
				User user = MbmApplication.getInstance().getUser_2();
				
				user.setGrade(userInfo2.getLevel());
				
				UserGiftInfo userGiftInfo = user.getGift();
				
				// Missing gift or VIP records are created so the new values have somewhere to go.
				if (userGiftInfo == null)
				{
					userGiftInfo = new UserGiftInfo();
				}
			
				userGiftInfo.setConsumeCurrency(userInfo2.getLord());
				
				userGiftInfo.setGlamour(userInfo2.getGlamour());
				
				user.setGift(userGiftInfo);

				UserVipInfo userVipInfo = user.getVip();
				
				if (userVipInfo == null)
				{
					userVipInfo = new UserVipInfo();
				}
				
				userVipInfo.setCurrency(userInfo2.getMeibi());
			
				user.setVip(userVipInfo);
				
				user.setCurrentExperience(userInfo2.getExperience());
							
				MbmApplication.getInstance().setUser(user, null);
				
				// This relies on medalInfos being unchanged between the tap and the response,
				// since currentMedalPosition indexes it.
				LoginConfigUtil.getInstance().updateMedalState(medalInfos.get(currentMedalPosition).getId());
				
				normalAdapter.notifyDataSetChanged();
				isGetMedal = true;
				break;
			}
			
			
		}else {
			if(requestCode == GET_USER_MEAL_DATA)
			{
				// The error view appears only when nothing is on screen, so an already shown list
				// survives a failed refresh.
				if (medalInfos == null || medalInfos.size() == 0)
				{
					showLoadErrorView();
				}
			}else if (requestCode == GET_MEDAL)
			{
				dismissWaitingDialog();
				Toast.makeText(getActivity(), "勋章领取失败~", Toast.LENGTH_SHORT).show();
			}
		}
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		
		showMedalDialog(medalInfos.get(position), new DialogInterface.OnClickListener() {		
			@Override
			public void onClick(DialogInterface dialog, int which) {			
				// The position is stored before the request is sent so the success handler can
				// find which medal was claimed.
				currentMedalPosition = position;	
				getMedal(medalInfos.get(position).getId());
				showWaitingDialog("正在领取...", false);
				dialog.dismiss();
				dialog.cancel();
			}
		}, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				dialog.cancel();
			}
		});
		
	}

	private void showMedalDialog(MedalInfo medalInfo, DialogInterface.OnClickListener onclik, DialogInterface.OnClickListener colse)
	{
		GetMedalDialog.Builder builder = new GetMedalDialog.Builder(getActivity());
		
		// Status 1 gets a "claim" button with true; status 0 on one's own page gets a "condition
		// not met" button with false. Any other case, such as another user's unlit medal, gets no
		// positive button.
		if (medalInfo.getStatus() == 1)
		{
			builder.setPositiveButton("点击领取", onclik, true);
		}else if (medalInfo.getStatus() == 0 && userID ==  MbmApplication.getInstance().getUser_2().getUserID())
		{
			builder.setPositiveButton("尚未达到点亮条件", onclik, false);
		}
		
		builder.setCancelable(true);
		
		
		builder.setMedalAward(medalInfo.getAward()).setMedalCondition(medalInfo.getCondition())
		.setMedalName(medalInfo.getName()).setMedalUrl(medalInfo.getImgUrl()).setColse(colse).setAnim(R.style.myDialogAnimStyle).create().show();
	}
	
}
