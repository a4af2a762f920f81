/*
 * Lists live rooms from the server, with pull-to-refresh and a retry button, and lets users whose
 * getSex() is 2 create a room through the title-bar button. Opening or creating a room starts
 * LiveChatUi for a result, and a returned room id can remove that room from the list. Both
 * requests come back through handleNetWorkData, where the "refresh" tag decides whether the list
 * is replaced or appended to.
 */
package com.welviren.mkx.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.welviren.mkx.R;
import com.welviren.mkx.dao.MsgUserDao;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.LiveRoomInfo;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.ui.activity.LiveChatUi;
import com.welviren.mkx.ui.adapter.LiveListAdapter;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class LiveListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,AdapterView.OnItemClickListener{
	private static final int REQUEST_GET_LIVELIST = 0;
	private static final int REQUEST_CREATE_LIVE = 1;
	/**
	 * Shared by tapping a room and by creating one, so both paths return through the same
	 * onActivityResult branch.
	 */
	private static final int RESULT_FROM_CHAT_UI = 0;
	
	private SwipeRefreshLayout swipeLayout;
	private View loadingView, retryBtn, loadingErrorView;
	private ListView listView;
	private LiveListAdapter adapter;
	private List<LiveRoomInfo> list = new ArrayList<LiveRoomInfo>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.live_list_ui, null);
		initView(view);
		// The first load is untagged, so its rooms are appended to the still-empty list.
		getLiveList(false);
		return view;
	}
	
	private void initView(View view) {
		initTitleBar(R.string.live_list_title, true, 0);
		// The create button is shown only when getSex() returns 2.
		if (MbmApplication.getInstance().getUser_2().getSex() == 2) {
			baseBtn.setVisibility(View.VISIBLE);
			baseBtn.setText("创建");
		}
		swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
		swipeLayout.setOnRefreshListener(this);
		Utils.setSwipeRefreshLayout(swipeLayout);
		listView = (ListView) view.findViewById(R.id.listView);
		retryBtn = view.findViewById(R.id.retryBtn);
		retryBtn.setOnClickListener(this);
		loadingErrorView = view.findViewById(R.id.loadErrorLayout);
		loadingView = view.findViewById(R.id.loadingLayout);
		listView.setOnScrollListener(new PauseOnScrollListener(imageLoader,
				true, true));
		adapter = new LiveListAdapter(getActivity(), list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	
	@Override
	public void onRightButtonClick() {
		// createLive runs only after the user confirms the dialog.
		showInfoDialog(getString(R.string.live_create_tips), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				createLive();
			}
		}, true, true);
	}
	
	private void getLiveList(boolean isRefresh){
		String url = Url.getUri(Url.GET_LIVE_LIST_URL, Url.PORT);
		// A refresh tags the request with "refresh". The tag comes back as flagStr, and the list
		// is cleared only when that tag is present.
		addAsyncTack(REQUEST_GET_LIVELIST, url,isRefresh?"refresh":null,RestfulHelper.RequestMethod.GET);
	}
	
	private void createLive(){
		showWaitingDialog("正在创建直播间，请稍后...", false);
		String url = Url.getUri(Url.CREATE_LIVE_URL, Url.PORT);
		// Formats 1 into the create URL template.
		url = String.format(url, 1);
		addAsyncTack(REQUEST_CREATE_LIVE, url,RestfulHelper.RequestMethod.POST);
	}

	@Override
	public void onRefresh() {
		getLiveList(true);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if(v.getId() == R.id.retryBtn){
			loadingErrorView.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
			getLiveList(false);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		LiveRoomInfo roomInfo = (LiveRoomInfo) ((Adapter)parent.getAdapter()).getItem(position);
		Intent intent = new Intent(getActivity(), LiveChatUi.class);
		intent.putExtra("roomInfo", roomInfo);
		startActivityForResult(intent, RESULT_FROM_CHAT_UI);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// isExist defaults to true, so a room is removed only when the chat screen explicitly
		// reports false. The first room whose studioID matches keyID is removed, and the loop
		// stops at once.
		if(resultCode == -1 && requestCode == RESULT_FROM_CHAT_UI && data != null){
			boolean isExist = data.getBooleanExtra("isExist", true);
			if(!isExist){
				int studiID = data.getIntExtra("keyID", 0);
				if(studiID > 0){
					int size = list.size();
					for(int i = 0; i < size; i++){
						if(list.get(i).studioID == studiID){
							list.remove(i);
							adapter.notifyDataSetChanged();
							break;
						}
					}
				}
			}
		}
	}
	
	@Override
	public void handleNetWorkData(String result, int requestFlag, String flagStr) {
		super.handleNetWorkData(result, requestFlag, flagStr);
		// The response can arrive after the fragment has left its activity; in that case no UI is
		// touched.
		if(getActivity() == null)
			return;
		swipeLayout.setRefreshing(false);
		int resultCode = JsonUtil.getCode(result);
		if(resultCode == 0){
			switch (requestFlag) {
			case REQUEST_GET_LIVELIST:
				String json = JsonUtil.getString(result, "studio");
				List<LiveRoomInfo> onlineList = JsonUtil.json2List(json, LiveRoomInfo.class);
				// The list is cleared only once new data has arrived, so a failed refresh keeps
				// the old rooms on screen.
				if(flagStr != null && flagStr.equals("refresh")){
					list.clear();
				}
				if(onlineList != null){
					list.addAll(onlineList);
				}
				loadingView.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				break;
			case REQUEST_CREATE_LIVE:
				String roomJson = JsonUtil.getString(result, "studio");
				LiveRoomInfo roomInfo = JsonUtil.json2bean(roomJson, LiveRoomInfo.class);
				MsgUserDao.getInstance().addLiveNewMsg(roomInfo.studioID, roomInfo.getUserID());
				boolean isContain = false;
				// The created room goes to the top unless a room with the same studioID is already
				// listed; either way the chat screen opens next.
				for(LiveRoomInfo room:list){
					if(room.studioID == roomInfo.studioID){
						isContain = true;
						break;
					}
				}
				if(!isContain)
					list.add(0, roomInfo);
				adapter.notifyDataSetChanged();
				dismissWaitingDialog();
				Intent intent = new Intent(getActivity(), LiveChatUi.class);
				intent.putExtra("roomInfo", roomInfo);
				startActivityForResult(intent, RESULT_FROM_CHAT_UI);
				break;
			}
		}else{
			switch (requestFlag) {
			case REQUEST_GET_LIVELIST:
				// A failed list load shows the error layout, whose retry button calls getLiveList
				// again.
				loadingErrorView.setVisibility(View.VISIBLE);
				loadingView.setVisibility(View.GONE);
				break;
			case REQUEST_CREATE_LIVE:
				dismissWaitingDialog();
				// Result code 102 gets its own no-permission toast; every other failure gets the
				// generic one.
				if(102 == resultCode){
					Toast.makeText(getActivity(), "无权限创建直播间", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getActivity(), "创建直播间失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}
}
