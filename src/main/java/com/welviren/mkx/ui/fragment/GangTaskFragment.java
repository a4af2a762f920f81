/*
 * Shows one gang task and lets the user sign in for it. On creation it reads the gang ID from the
 * fragment arguments and requests the gang's task list. handleNetWorkData keeps the task with ID
 * 101 and setData shows its prestige text and sign button. A sign request sends the gang and task
 * IDs, and a successful reply stores the prestige earned. back() returns that prestige to the
 * calling activity as its result. Each request carries a flag so the shared response handler can
 * tell the list reply from the sign reply.
 */
package com.welviren.mkx.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welviren.mkx.R;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.GangTaskInfo;
import com.welviren.mkx.util.JsonUtil;

import java.util.List;

public class GangTaskFragment extends BaseFragment implements View.OnClickListener{
	/**
	 * Request flags passed to addAsyncTack and switched on in handleNetWorkData to tell the list
	 * reply from the sign reply.
	 */
	private final static int GET_TASK_LIST=0;
	private final static int GET_TASK_REWARD=1;

	private int gangID;
	/**
	 * Stays 0 until a successful sign reply sets it; back() reports it only when it is positive.
	 */
	private int prestige;
	private View signView;
	private View loadingLayout;
	private View loadErrorLayout;
	private View retryBtn;
	private TextView taskDescView;
	private TextView signBtn;
	/**
	 * Stays null until a list reply holds a task with ID 101; setData hides the whole sign area
	 * while it is null.
	 */
	private GangTaskInfo taskInfo;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		initTitleBar(0, true,0);
		titleView.setText("任务");
		// The same gang ID fills both the list URL and the sign URL.
		gangID=getArguments().getInt("gangID");
		View view=inflater.inflate(R.layout.gang_task_fragment, container,false);
		initView(view);
		getTaskLst(gangID);
		return view;
	}

	private void initView(View view) {
		signView=view.findViewById(R.id.signView);
		taskDescView=(TextView) view.findViewById(R.id.taskDesc);
		signBtn=(TextView) view.findViewById(R.id.signBtn);
		loadingLayout=view.findViewById(R.id.loadingLayout);
		// Loading is shown and the error layout hidden until the first list reply arrives.
		loadingLayout.setVisibility(View.VISIBLE);
		loadErrorLayout=view.findViewById(R.id.loadErrorLayout);
		loadErrorLayout.setVisibility(View.GONE);
		retryBtn=view.findViewById(R.id.retryBtn);
		retryBtn.setOnClickListener(this);
	}
	
	private void setData() {
		if(taskInfo!=null){
			String descStr=getString(R.string.gang_task_sign_desc);
			descStr=String.format(descStr, taskInfo.getPrestige());
			taskDescView.setText(descStr);
			// Status 1 makes the button clickable and status 2 grays it without a listener; any
			// other status adds no listener here.
			if(taskInfo.status==1){
				signBtn.setOnClickListener(this);
			}else if(taskInfo.status==2){
				signBtn.setBackgroundResource(R.drawable.btn_gray);
				signBtn.setOnClickListener(null);
			}
		}else{
			signView.setVisibility(View.GONE);
		}
	}

	private void getTaskLst(int gangID){
		String url=Url.getUri(Url.GET_GANG_TASK_LST);
		url=String.format(url,gangID);
		addAsyncTack(GET_TASK_LIST, url, RestfulHelper.RequestMethod.GET);
	}
	
	private void sign(int gangID,int taskID){
		showWaitingDialog("正在签到，请稍后...", false);
		signBtn.setText("签到中...");
		// The listener is removed while the request is pending so repeated taps send no duplicate
		// sign requests; the failure branch restores it.
		signBtn.setOnClickListener(null);
		String url=Url.getUri(Url.GANG_SIGN);
		url=String.format(url,gangID,taskID);
		addAsyncTack(GET_TASK_REWARD, url, RestfulHelper.RequestMethod.GET);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.retryBtn:
			loadingLayout.setVisibility(View.VISIBLE);
			loadErrorLayout.setVisibility(View.GONE);
			getTaskLst(gangID);
			break;
		case R.id.signBtn:
			sign(gangID,taskInfo.taskID);
			break;
		}
	}
	
	@Override
	public void onLeftButtonClick() {
		back();
	}
	
	public void handleOnKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
	}
	private void back(){
		// With no prestige earned the activity finishes without setting a result here.
		if(prestige>0){
			Intent intent=new Intent();
			intent.putExtra("prestige", prestige);
			getActivity().setResult(Activity.RESULT_OK, intent);
		}
		getActivity().finish();
	}
	
	@Override
	public void handleNetWorkData(String result, int requestFlag) {
		super.handleNetWorkData(result, requestFlag);
		// Code 0 means success; any other code goes to the per-request error handling below.
		int resultCode=JsonUtil.getCode(result);
		if(resultCode==0){
			switch (requestFlag) {
			case GET_TASK_LIST:
				loadingLayout.setVisibility(View.GONE);
				signView.setVisibility(View.VISIBLE);
				String jsonStr1=JsonUtil.getString(result, "tasks");
				List<GangTaskInfo> list=JsonUtil.json2List(jsonStr1, GangTaskInfo.class);
				// The first task with ID 101 is kept; if none matches, taskInfo is left as it was.
				if(list!=null&&!list.isEmpty()){
					for(GangTaskInfo info:list){
						if(info.taskID==101){
							taskInfo=info;
							break;
						}
					}
				}
				setData();
				break;
			case GET_TASK_REWARD:
				dismissWaitingDialog();
				signBtn.setText("签到");
				// Success grays the button and does not give back the listener, so the user can
				// sign only once per screen.
				signBtn.setBackgroundResource(R.drawable.btn_gray);
				String jsonStr=JsonUtil.getString(result, "result");
				// Prestige is read from the nested "result" object.
				prestige=JsonUtil.getInt(jsonStr, "prestige");
				break;
			}
		}else{
			switch (requestFlag) {
			case GET_TASK_LIST:
				loadingLayout.setVisibility(View.GONE);
				signView.setVisibility(View.GONE);
				// Codes 13 and 64 show only a toast; any other code shows the error layout, whose
				// retry button reloads the list.
				if(13==resultCode){
					Toast.makeText(getActivity(), "帮派不存在", Toast.LENGTH_SHORT).show();
				}else if(64==resultCode){
					Toast.makeText(getActivity(), "你还不是本帮派成员,不能操作帮派任务", Toast.LENGTH_SHORT).show();
				}else{
					loadErrorLayout.setVisibility(View.VISIBLE);
				}
				break;
			case GET_TASK_REWARD:
				dismissWaitingDialog();
				signBtn.setText("签到");
				// A failed sign gives back the listener so the user can try again.
				signBtn.setOnClickListener(GangTaskFragment.this);
				if(13==resultCode){
					Toast.makeText(getActivity(), "帮派不存在", Toast.LENGTH_SHORT).show();
				}else if(64==resultCode){
					Toast.makeText(getActivity(), "你还不是本帮派成员,不能操作帮派任务", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getActivity(), "签到失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}
}
