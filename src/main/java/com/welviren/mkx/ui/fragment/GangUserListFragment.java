/*
 * Lists a gang's members and runs member actions for the host activity. The list, gang ID, mode
 * and current deputy ID come from the activity's intent extras. The mode decides the title, the
 * adapter mode and what tapping a row does. Slide-out row buttons delete a member, toggle deputy
 * status or edit permissions. Each action stores the row index in handlingPosition, asks for
 * confirmation and sends a request. handleNetWorkData applies a successful change to that row,
 * refreshes the adapter and marks the list modified. On back the changed list is returned to the
 * caller.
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
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.welviren.mkx.R;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.GangUser;
import com.welviren.mkx.ui.activity.DetailUi;
import com.welviren.mkx.ui.activity.GangUserListInfo;
import com.welviren.mkx.ui.adapter.GangUserListAdapter;
import com.welviren.mkx.ui.view.MyDialog;
import com.welviren.mkx.ui.view.slideexpandablelistview.ActionSlideExpandableListView;
import com.welviren.mkx.util.JsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GangUserListFragment extends BaseFragment implements AdapterView.OnItemClickListener{
	/**
	 * Both the set-deputy and the change-deputy requests use SET_GANG_USER_ROLE, so both success
	 * cases toggle the selected row's deputy flag.
	 */
	private final static int SET_GANG_USER_ROLE=0;
	private final static int KICK_GANG_USER=1;
	private final static int SET_GANG_USER_RIGHTS=2;
	private GangUserListAdapter adapter;
	private ActionSlideExpandableListView listView;
	
	private int gangID;
	private int deputyMasterID;
	private List<GangUser> userList=new ArrayList<GangUser>();
	private boolean isModified=false;
	/**
	 * Index of the row whose request is pending, or -1 for none; a successful reply is ignored
	 * while it is -1, and every reply resets it.
	 */
	private int handlingPosition=-1;
	/**
	 * Mode: 1 makes a row tap open the change-deputy dialog, 2 the set-deputy dialog, and any
	 * other value opens the member's detail screen.
	 */
	private int type=0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container,savedInstanceState);
		// Errors while reading extras are only printed, so the defaults remain: an empty list,
		// gang ID 0 and mode 0.
		try {
			Intent intent=getActivity().getIntent();
			Bundle bundle=intent.getExtras();
			if(bundle!=null){
				if(bundle.containsKey("gangUserList")){
					userList=(List<GangUser>) bundle.getSerializable("gangUserList");
				}
				gangID=bundle.getInt("gangID", 0);
				type=bundle.getInt("type");
				deputyMasterID=bundle.getInt("deputyMasterID");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		listView=new ActionSlideExpandableListView(getActivity());
		listView.setVerticalScrollBarEnabled(false);
		listView.setOnItemClickListener(this);
		if(type==1){
			initTitleBar(R.string.gang_user_change_deputyMaster_title, true,0);
			// Modes 1 and 2 give the adapter mode 3; the normal list passes the current user's
			// role from getIdentify.
			adapter=new GangUserListAdapter(getActivity(), userList,3);
		}else if(type==2){
			initTitleBar(R.string.gang_user_set_deputyMaster_title, true,0);
			adapter=new GangUserListAdapter(getActivity(), userList,3);
		}else{
			initTitleBar(R.string.gang_user_list_title, true,R.drawable.gang_list_info_btn_selector);
			adapter=new GangUserListAdapter(getActivity(), userList,getIdentify());
		}
		// Tells the adapter whether the deputy limit has been reached; this is recomputed after
		// every change in role or membership.
		adapter.setDuptyMasterEnable(checkDeputyMasterEnough());
		listView.setAdapter(adapter);
		setItemAcionListener(listView);
		return listView;
	}
	
	@Override
	public void onRightButtonClick() {
		startActivity(new Intent(getActivity(), GangUserListInfo.class));
	}
	
	/**
	 * Returns 0 if the current user is master, 1 if deputy, and 2 otherwise or if the user is not
	 * in the list; the search stops at the first matching user ID.
	 */
	private int getIdentify(){
		int identify=2;//普通成员
		int userID = getUser().getUserID();
		for(GangUser gangUser:userList){
			if(gangUser.getUserID()==userID){
				if(gangUser.isMaster==1){
					identify=0;
					break;
				}else if(gangUser.isDeputyMaster==1){
					identify=1;
					break;
				}else{
					break;
				}
			}
		}
		return identify;
	}
	
	/**
	 * 副帮主是否已满
	 * 最多两个
	 */
	private boolean checkDeputyMasterEnough(){
		// Returns true once a second deputy is counted; for example, one deputy gives false. A
		// null list also gives false.
		if(userList!=null){
			int num=0;
			for(GangUser info:userList){
				if(info.isDeputyMaster==1){
					if(++num>=2){
						return true;
					}
				}
			}
			return false;
		}
		return false;
	}
	
	private void showDeleteUserDialog(final GangUser user){
		showInfoDialog("是否删除成员?", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				String url=Url.getUri(Url.KICK_GANG_USER_BY_USER_ID);
				addAsyncTack(KICK_GANG_USER, String.format(url,gangID,user.getUserID()), RestfulHelper.RequestMethod.GET);
				showWaitingDialog("操作中，请稍后...", false);
			}
		},true,true);
	}
	
	private void showSetDeputyMasterDialog(final GangUser user){
		final boolean isDeputyMasterNow=(user.isDeputyMaster==1?true:false);
		showInfoDialog(isDeputyMasterNow?"取消该用户副帮主身份?":"确定任命该用户为副帮主?",
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				String url=Url.getUri(Url.SET_GANG_USER_ROLE);
				// The last URL argument is 1 to appoint the user and 3 to remove the deputy role.
				addAsyncTack(SET_GANG_USER_ROLE, 
						String.format(url, gangID,user.getUserID(),!isDeputyMasterNow?1:3)
						,RestfulHelper.RequestMethod.GET);
				showWaitingDialog("操作中，请稍后...", false);
			}
		},true,true);
	}
	
	private void showChangeDeputyMasterDialog(final GangUser user) {
		showInfoDialog("是否更换副帮主？", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				String url=Url.getUri(Url.CHANGE_GANG_USER_ROLE);
				// Query parameters are appended directly to the template and carry both the new
				// user's ID and the ID being replaced.
				url+=new StringBuilder().append("userID=").append(user.getUserID())
					.append("&userIDForCancel=").append(deputyMasterID)
						.append("&gangID=").append(gangID).append("&type=1").toString();
				addAsyncTack(SET_GANG_USER_ROLE, url,RestfulHelper.RequestMethod.GET);
				showWaitingDialog("操作中，请稍后...", false);
			}
		},true,true);
	}
	
	private void showSetPermissionDialog(final GangUser user) {
		MyDialog.Builder builder=new MyDialog.Builder(getActivity());
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.gang_user_list_set_permission_dialog, null);
		TextView nameTextView=(TextView) v.findViewById(R.id.nameTextView);
		final CheckBox textCheckBox=(CheckBox) v.findViewById(R.id.textCheckBox);
		final CheckBox picCheckBox=(CheckBox) v.findViewById(R.id.picCheckBox);
		final CheckBox videoCheckBox=(CheckBox) v.findViewById(R.id.videoCheckBox);
		
		nameTextView.setText(user.getUname());
		// Rights are kept as a product of factors: divisibility by 14 marks text, by 3 pictures,
		// by 5 video. For example, 42 checks text and pictures but not video.
		textCheckBox.setChecked(user.rights%14==0);
		picCheckBox.setChecked(user.rights%3==0);
		videoCheckBox.setChecked(user.rights%5==0);
		
		builder.setContentView(v);
		builder.setPositiveButton(getString(R.string.suredesc),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showWaitingDialog("操作中，请稍后...", false);
				
				int rights=user.rights;
				// 997 is treated as the empty product 1 before editing, and a result of 1 is sent
				// back as 997.
				if(rights==997){
					rights=1;
				}
				
				// Unchecking divides out every copy of a factor, and checking multiplies it in
				// once if absent. For example, 42 with pictures unchecked and video checked goes
				// 42 to 14, then 14 to 70.
				if(!textCheckBox.isChecked()){//去掉
					while(rights%14==0){
						rights=rights/14;
					}
				}else if(rights%14!=0){//加入
					rights=rights*14;
				}
				
				if(!picCheckBox.isChecked()){
					while(rights%3==0){
						rights=rights/3;
					}
				}else if(rights%3!=0){
					rights=rights*3;
				}
				
				if(!videoCheckBox.isChecked()){
					while(rights%5==0){
						rights=rights/5;	
					}					
				}else if(rights%5!=0){
					rights=rights*5;
				}
				
				if(rights==1){
					rights=997;
				}
				
				String url=Url.getUri(Url.SET_GANG_USER_RIGHTS);
				// The new rights value is also passed as the flag string, so the reply handler
				// stores exactly the value that was sent.
				addAsyncTack(SET_GANG_USER_RIGHTS, 
						String.format(url, gangID,user.getUserID(),rights),
						""+rights,RestfulHelper.RequestMethod.GET);
			}
		});
		builder.setNegativeButton(getString(R.string.exitdesc),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setAnim(R.style.myDialogAnimStyle);
		builder.setCancelable(true);
		MyDialog infoDialog=builder.create();
		infoDialog.setCanceledOnTouchOutside(false);
		infoDialog.show();
	}
	
	private void setItemAcionListener(ActionSlideExpandableListView list){
		list.setItemActionListener(new ActionSlideExpandableListView.OnActionClickListener() {
			@Override
			public void onClick(View listView, View buttonview, int position) {
				GangUser user=userList.get(position);
				// The row index is saved before the dialog opens, so the reply can be applied to
				// the right entry.
				handlingPosition=position;
				switch (buttonview.getId()) {
				case R.id.deleteUserBtn:
					showDeleteUserDialog(user);
					break;
				case R.id.setDeputyMasterBtn:
					showSetDeputyMasterDialog(user);
					break;
				case R.id.setPermissionBtn:
					showSetPermissionDialog(user);
					break;
				}
			}
		}, R.id.deleteUserBtn,R.id.setDeputyMasterBtn,R.id.setPermissionBtn);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		GangUser info=userList.get(position);
		if(type==1){
			handlingPosition=position;
			showChangeDeputyMasterDialog(info);
		}else if(type==2){
			handlingPosition=position;
			showSetDeputyMasterDialog(info);
		}else{
			Intent intent=new Intent(getActivity(), DetailUi.class);
			intent.putExtra("userID", info.getUserID());
			getActivity().startActivity(intent);
		}
	}
	
	@Override
	public boolean onBackPressed() {
		// The whole list is returned only if at least one change succeeded; otherwise the result
		// is RESULT_CANCELED.
		if(isModified){
			Intent intent=new Intent();
			intent.putExtra("gangUserList", (Serializable)userList);
			getActivity().setResult(Activity.RESULT_OK, intent);
		}else{
			getActivity().setResult(Activity.RESULT_CANCELED, null);
		}
		getActivity().finish();
		return true;
	}
	
	@Override
	public void handleNetWorkData(String result, int requestFlag,String flagStr) {
		super.handleNetWorkData(result, requestFlag,flagStr);
		// The waiting dialog is dismissed for every reply, whether it succeeded or failed.
		dismissWaitingDialog();
		int resultCode=JsonUtil.getCode(result);
		if(resultCode==0){
			if(handlingPosition==-1){
				return;
			}
			switch (requestFlag) {
			case SET_GANG_USER_ROLE:
				GangUser user=userList.get(handlingPosition);
				// The flag is toggled locally and not read from the reply. In change mode the
				// replaced deputy's row is not updated here; its ID is returned to the caller
				// instead.
				user.isDeputyMaster=user.isDeputyMaster==1?0:1;
				userList.set(handlingPosition, user);
				adapter.setDuptyMasterEnable(checkDeputyMasterEnough());
				adapter.refreshListView(userList);
				isModified=true;
				if(user.isDeputyMaster==1){
					Toast.makeText(getActivity(), "任命副帮主成功", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getActivity(), "成功取消副帮主", Toast.LENGTH_SHORT).show();
				}
				
				// In modes 1 and 2 the activity finishes at once with the updated member; mode 1
				// also returns the replaced deputy's ID.
				if(type==1||type==2){
					Intent intent=new Intent();
					intent.putExtra("type", type);
					intent.putExtra("gangUser", user);
					if(type==1){
						intent.putExtra("deputyMasterID", deputyMasterID);
					}
					getActivity().setResult(Activity.RESULT_OK, intent);
					getActivity().finish();
				}
				break;
			case KICK_GANG_USER:
				// Removing a row shifts the indices after it; handlingPosition is reset at the
				// end, so no stale index is reused.
				userList.remove(handlingPosition);
				adapter.setDuptyMasterEnable(checkDeputyMasterEnough());
				adapter.refreshListView(userList);
				listView.collapse();
				isModified=true;
				showInfoDialog("成功删除该用户");
				break;
			case SET_GANG_USER_RIGHTS:
				user=userList.get(handlingPosition);
				// Parses the rights value that was sent with the request.
				user.rights=Integer.valueOf(flagStr);
				userList.set(handlingPosition, user);
				adapter.refreshListView(userList);
				isModified=true;
				showInfoDialog("成功设置权限");
				break;
			}
		}else{
			showInfoDialog("操作失败");
		}
		// Reset after every reply, including failures, so a later stray reply changes nothing.
		handlingPosition=-1;
	}
}
