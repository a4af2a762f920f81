/*
 * Shows the user's task list, first from a local cache and then from the server, and lets a list
 * row claim a task reward. onCreateView starts initCacheData, whose background thread hands the
 * cached list to MyHandler on the main thread; the handler shows any cached rows and then calls
 * getTaskData. handleNetWorkData sorts, shows and caches the server list, or for a reward adds it
 * to the stored user totals through parseReward and reloads the list. The isRequesting flag lets
 * only one of the list and reward requests be pending at a time.
 */
package com.welviren.mkx.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welviren.mkx.R;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.TaskInfo;
import com.welviren.mkx.model.User;
import com.welviren.mkx.model.UserGiftInfo;
import com.welviren.mkx.model.UserVipInfo;
import com.welviren.mkx.service.TaskInfoService;
import com.welviren.mkx.ui.adapter.TaskListAdapter;
import com.welviren.mkx.ui.view.ToastDialog;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TaskFragment extends BaseFragment implements View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener {
	private final static int GET_TASK_LIST_DATA = 0;
	private final static int GET_TASK_REWARD = 1;

	private ListView listView;
	private TaskListAdapter adapter;
	private View loadErrorLayout;
	private View loadingView;
	private View retryBtn;
	private SwipeRefreshLayout swipeLayout;
	// 防止重复请求
	private boolean isRequesting = false;
	private List<TaskInfo> taskList = new ArrayList<TaskInfo>();
	private List<TaskInfo> cacheList = new ArrayList<TaskInfo>();
	/**
	 * Task id of the last reward claim, used to find its row when the server reports the task
	 * expired.
	 */
	private int taskId;
	private Handler handler = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		initTitleBar(0, true, 0);
		titleView.setText("任务");
		View rootView = inflater.inflate(R.layout.task_fragment, container,
				false);
		swipeLayout = (SwipeRefreshLayout) rootView
				.findViewById(R.id.swipeLayout);
		swipeLayout.setOnRefreshListener(this);
		Utils.setSwipeRefreshLayout(swipeLayout);

		loadErrorLayout = rootView.findViewById(R.id.loadErrorLayout);
		loadingView = rootView.findViewById(R.id.loadingLayout);
		retryBtn = rootView.findViewById(R.id.retryBtn);
		retryBtn.setOnClickListener(this);
		listView = (ListView) rootView.findViewById(R.id.listView);
		adapter = new TaskListAdapter(this);
		listView.setAdapter(adapter);
		loadingView.setVisibility(View.VISIBLE);
		// The handler must exist before initCacheData, because its thread posts the cached list to
		// it.
		handler = new MyHandler(this);
		initCacheData();
		clearTaskCount();
		return rootView;
	}
	
	
	 /**
	   * 清除新任务的数量标识
	   */
	 private void clearTaskCount() 
	 {
		 // Preferences are named by the user id; opening this screen resets that user's new-task
		 // count to 0.
		 SharedPreferences settings = getActivity().getSharedPreferences(""
				+ MbmApplication.getInstance().getUser_2().getUserID(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("preferences.task.num", 0);
        editor.commit();
	 }
	  
	 
	/**
	 * 初始化本地缓存数据
	 */

	private void initCacheData() {
		// The cache is read off the main thread and passed as a bundle, so list views are touched
		// only inside MyHandler.
		new Thread() {
			@Override
			public void run() {
				cacheList.clear();
				cacheList.addAll(TaskInfoService.getInstance().getTkList());

				Bundle bundle = new Bundle();
				bundle.putSerializable("tkList", (ArrayList<TaskInfo>) cacheList);

				Message message = handler.obtainMessage(1, bundle);
				handler.sendMessage(message);
			}
		}.start();
	}
	
	/**
	 * 获取任务接口的数据
	 */
	private void getTaskData(){
		// Ignored while any request is pending; handleNetWorkData clears the flag on both success
		// and failure of either request.
		if (!isRequesting) {
			String url = Url.getUri(Url.GET_TASK_LIST, Url.PORT);
			addAsyncTack(GET_TASK_LIST_DATA, url, RestfulHelper.RequestMethod.GET);
			isRequesting = true;
		}

	}
	
	/**
	 * 提交完成请求
	 * @param taskId 完成的任务Id
	 */
	public void getTaskReward(int taskId){
		// A claim made while the list is still refreshing is ignored, and the waiting dialog
		// appears only when a request is actually sent.
		if(!isRequesting){
			this.taskId = taskId;
			showWaitingDialog("正在获取奖励，请稍候", true);
			String url = Url.getUri(Url.GET_TASK_REWARD, Url.PORT);
			url = String.format(url, taskId);
			addAsyncTack(GET_TASK_REWARD, url, RestfulHelper.RequestMethod.GET);
			isRequesting = true;
		}
		
	}
	
	/**
	 * 错误显示界面
	 */
	private void showLoadErrorView(){
		loadingView.setVisibility(View.GONE);
		loadErrorLayout.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.retryBtn:
			loadingView.setVisibility(View.VISIBLE);
			loadErrorLayout.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			// 重新加载任务数据
			getTaskData();
			break;

		default:
			break;
		}
	}

	@Override
	public void onLeftButtonClick() {
		super.onLeftButtonClick();
		getActivity().finish();
	}

	@Override
	public void handleNetWorkData(String result, int requestFlag) {
		super.handleNetWorkData(result, requestFlag);
		loadingView.setVisibility(View.GONE);
		swipeLayout.setRefreshing(false);
		String resultJson;
		int resultCode = JsonUtil.getCode(result);
		if (resultCode == 0) {
			switch (requestFlag) {
			case GET_TASK_LIST_DATA:
				listView.setVisibility(View.VISIBLE);
				setTitleLoading(false);
				isRequesting = false;
				resultJson = JsonUtil.getString(result, "taskLst");
				List<TaskInfo> mList = JsonUtil.json2List(resultJson,
						TaskInfo.class);
				if (mList != null && mList.size() > 0) {
					taskList.clear();
					taskList.addAll(mList);
					// A TaskInfo instance serves as the comparator that orders the rows.
					Collections.sort(taskList, new TaskInfo());
					adapter.refreshListView(taskList);
				}
				// 缓存数据到本地
				TaskInfoService.getInstance().saveTaskInfo(mList);
				break;
			case GET_TASK_REWARD:
				isRequesting = false;
				dismissWaitingDialog();
				resultJson = JsonUtil.getString(result, "reward");
				parseReward(resultJson);
				// Reloads the list so the claimed task's new state is shown.
				getTaskData();// 重新获取更新后的数据
				break;
			}

		} else {
			// Flags 0 and 1 are GET_TASK_LIST_DATA and GET_TASK_REWARD; both release the request
			// guard.
			if(requestFlag == 0){
				isRequesting = false;
				setTitleLoading(false);
			}else if(requestFlag == 1){
			   isRequesting = false;
			   dismissWaitingDialog();
			   // 如果任务已过期,更新本地任务的状态
			  if(5 == resultCode){
			   ToastDialog.show(getActivity(), "任务已过期");		
			   for (int i=0; i<taskList.size(); i++) {
				   TaskInfo taskInfo = taskList.get(i);
				   if(taskId != taskInfo.getTkid()){
					   continue;
	                }
				   taskInfo.setTkstatus(0);
                   taskInfo.setTkprogress(0);
                   taskList.remove(i);
				   taskList.add(i, taskInfo);
                   break;
				  }
                 Collections.sort(taskList, new TaskInfo());
				 adapter.refreshListView(taskList);
			   }
			  }
			// The error view appears only when there is nothing to show, so a failed refresh keeps
			// cached rows visible.
			if(taskList == null ||taskList.size() == 0){
			   //显示链接错误界面
			   showLoadErrorView();
			}
		}
	}
	
	
	/**
	 * 解析奖励字段
	 * @param resultJson
	 */
	private void parseReward(String resultJson){
		// Each reward field present is added to the user's current total; for example, glamour 10
		// plus charm 5 is stored as 15, and a missing gift or vip object starts from 0.
		User user  = MbmApplication.getInstance().getUser_2();
		// 1.解析奖励字段
		JSONObject jsonObject = JSON.parseObject(resultJson);
		if(jsonObject != null){
			//魅力值计算
			if(jsonObject.containsKey("charm")){
				int value = 0;
				UserGiftInfo giftInfo = user.getGift();
				if(giftInfo != null){
					value = giftInfo.getGlamour();
				}else{
					giftInfo = new UserGiftInfo();
				}
				value = value + jsonObject.getIntValue("charm");
				giftInfo.setGlamour(value);
				user.setGift(giftInfo);
			}
			//土豪计算
			 if(jsonObject.containsKey("tyrant")){
				 int value = 0;
				 UserGiftInfo giftInfo = user.getGift();
				 if(giftInfo != null){
					 value = giftInfo.getConsumeCurrency();
				 }else{
					 giftInfo = new UserGiftInfo();
				 }
				 value = value + jsonObject.getIntValue("tyrant");
				 giftInfo.setConsumeCurrency(value);
				 user.setGift(giftInfo);
			 }
			 //金币处理
			 if(jsonObject.containsKey("currency")){
				 int value = 0;
				 UserVipInfo vipInfo = user.getVip();
				 if(vipInfo != null){
					 value = vipInfo.getCurrency();
				 }else{
					 vipInfo = new UserVipInfo();
				 }
				 value = value + jsonObject.getIntValue("currency");
				 vipInfo.setCurrency(value);
				 user.setVip(vipInfo);
			 }
			 //经验值处理
			 if(jsonObject.containsKey("exp")){
				 //用户当前经验
                 int ep = user.getCurrentExperience() +jsonObject.getIntValue("exp");
                 user.setCurrentExperience(ep);
			 }
			 // Stores the updated user so the new totals persist beyond this screen.
			 MbmApplication.getInstance().setUser(user, null);
			}
	}

	@Override
	public void onRefresh() {
		// 重新加载任务数据
		getTaskData();

	}

	/**
	 * Holds the fragment weakly so a pending message does not keep it in memory; if the fragment
	 * is gone, the message is dropped.
	 */
	static class MyHandler extends Handler {
		private WeakReference<TaskFragment> reference;

		public MyHandler(TaskFragment fragment) {
			reference = new WeakReference<TaskFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			TaskFragment fragment = reference.get();
			if (fragment != null) {
				Bundle bundle = (Bundle) msg.obj;
				List<TaskInfo> list = (List<TaskInfo>) bundle.get("tkList");
				if (list != null && list.size() > 0) {
					fragment.taskList.clear();
					fragment.taskList.addAll(list);
					Collections.sort(fragment.taskList, new TaskInfo());
					fragment.listView.setVisibility(View.VISIBLE);
					fragment.adapter.refreshListView(fragment.taskList);
					fragment.loadingView.setVisibility(View.GONE);
					// With cached rows shown, only the title loading indicator marks the server
					// refresh; with an empty cache it is cleared and the full loading view stays.
					fragment.setTitleLoading(true);
				} else {
					// 取本地缓存的数据为空，默认取服务器数据
					fragment.setTitleLoading(false);
				}
				// Server data is always requested after the cache step, whether or not the cache
				// had rows.
				fragment.getTaskData();
			}

		}

	}
}
