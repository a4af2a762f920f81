/*
 * Lets the user pick a chat background from a grid and returns the choice to the calling activity.
 * initData builds the list on a worker thread: the cached backgrounds, with a new default entry
 * put first, plus the index of the background already saved for keyID. It then hands the list to
 * the main thread through handler, which builds the grid. Clicking an item either selects it,
 * opens a purchase prompt, or starts or re-attaches a zip download. Download callbacks only
 * refresh the grid.
 */
package com.welviren.mkx.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;

import com.welviren.mkx.R;
import com.welviren.mkx.data.Constant;
import com.welviren.mkx.http.ZipDownLoadManager;
import com.welviren.mkx.http.ZipDownloadTask;
import com.welviren.mkx.model.ChatBgInfo;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.service.CacheService;
import com.welviren.mkx.service.ChatBgService;
import com.welviren.mkx.ui.activity.BuyServiceUi;
import com.welviren.mkx.ui.adapter.ChatBgAdapter;
import com.welviren.mkx.util.FileUtil;
import com.welviren.mkx.util.StringUtil;
import com.welviren.mkx.util.Utils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChatBgFragment extends BaseFragment implements AdapterView.OnItemClickListener, ZipDownloadTask.ZipDownLaodBack {

	private View view;
	private GridView gridview;
	/**
	 * Replaced as a whole when the handler receives the loaded list; index 0 is always the default
	 * entry that initData inserts.
	 */
	private List<ChatBgInfo> bgList = new ArrayList<ChatBgInfo>();
	private int keyID;
	private ChatBgAdapter adapter;
	/**
	 * Position in bgList of the current choice, 0 meaning the default entry; initData's worker
	 * thread and onItemClick both write it, and onRightButtonClick returns the item at this
	 * position.
	 */
	private int selectedIndex = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.chat_bg_ui, container, false);
		// Falls back to 0 when the extra is missing; initData uses it to find the background
		// already chosen.
		keyID = getActivity().getIntent().getIntExtra("keyID", 0);
		initTitleBar(R.string.chat_bg_title, true, 0);
		baseBtn.setVisibility(View.VISIBLE);
		baseBtn.setText(R.string.Ensure);
		initData();
		return view;
	}
	
	/**
	 * @Title: initView
	 * @description: 初始化控件
	 * @param view
	 * @return: void
	 */
	private void initView(View view){
		// Returning here leaves the loading layout visible and the grid without an adapter.
		if(bgList == null || bgList.size() == 0){
			return;
		}
		// Downloads started by an earlier instance of this screen may still be running, so this
		// fragment becomes their callback and their completion refreshes this grid.
		setTaskCallBack();
		gridview = (GridView) view.findViewById(R.id.gridview);
		adapter = new ChatBgAdapter(getActivity(), bgList, getItemWidth());
		adapter.setSelectedIndex(selectedIndex);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(this);
		view.findViewById(R.id.loadingLayout).setVisibility(View.GONE);	
	}
	
	private void setTaskCallBack(){
		for(ChatBgInfo bgInfo: bgList){
			ZipDownloadTask task = ZipDownLoadManager.getInstance().getTask(bgInfo.zip);
			if(task != null){
				task.setCallBack(this);
			}
		}
	}

	@Override
	public void onRightButtonClick() {
		if(bgList == null || bgList.size() == 0){
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("chatBgInfo", bgList.get(selectedIndex));
		getActivity().setResult(Activity.RESULT_OK, intent);
		getActivity().finish();
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the thread that created the handler, so the view work in initView happens
			// off the loader thread.
			bgList = (List<ChatBgInfo>) msg.getData().getSerializable("bgList");
			initView(view);
		}
	};
	
	/**
	 * @Title: initData
	 * @description: 初始化数据
	 * @return: void
	 */
	private void initData() {
		// 加载本地背景数据
		new Thread() {
			public void run() {
				List<ChatBgInfo> list = (List<ChatBgInfo>) CacheService.getInstance().getCacheLst("chatBg", ChatBgInfo.class);
				// A missing cache still produces a one-item list holding only the default entry.
				if(null == list)	list = new ArrayList<ChatBgInfo>();
				ChatBgInfo bgInfo = new ChatBgInfo();
				bgInfo.name = "默认背景";
				list.add(0, bgInfo);
				ChatBgInfo selectBgInfo = ChatBgService.getInstance().getChatBg(keyID);
				int index = 0;
				if(selectBgInfo != null){
					for(ChatBgInfo info : list){
						// Entries with an empty key cannot match, so when nothing matches
						// selectedIndex stays at 0, the default.
						if(!StringUtil.isEmptyString(info.key) && info.key.equals(selectBgInfo.key)){
							selectedIndex = index;
							break;
						}
						index ++;
					}
				}
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putSerializable("bgList", (Serializable)list);
				message.setData(bundle);
				handler.sendMessage(message);
			};
		}.start();
	}

	private int getItemWidth(){
		// Three columns with four 10dp gaps; for example, a 1080px screen where dip2px(10) is 30
		// gives (1080 - 120) / 3 = 320px per item.
		return (Constant.screenWidth - Utils.dip2px(10) * 4) / 3;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(selectedIndex != position){
			// The default entry needs no file and no VIP check, so it is selected at once.
			if(position == 0){
				selectedIndex = position;
				adapter.setSelectedIndex(selectedIndex);
				adapter.notifyDataSetChanged();
			}else{
				ChatBgInfo chatBgInfo = (ChatBgInfo) parent.getAdapter().getItem(position);
				String path = FileUtil.getChatBgPath() + File.separator + chatBgInfo.key;
				File file = new File(path);
				if (file.exists()) {
					// A downloaded background can only be selected by a VIP; for other users the
					// selection stays unchanged and the dialog leads to BuyServiceUi.
					if(!Utils.isVip(MbmApplication.getInstance().getUser_2())){
						showInfoDialog(getString(R.string.chat_bg_tips10), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								startActivity(new Intent(getActivity(), BuyServiceUi.class));
							}
						}, true, true);
					}else{
						selectedIndex = position;
						adapter.setSelectedIndex(selectedIndex);
						adapter.notifyDataSetChanged();
					}
				}else{
					// The zip URL identifies the task, so a second click while it is downloading
					// does not start a second task.
					if(!ZipDownLoadManager.getInstance().isLoading(chatBgInfo.zip)){
						// The first argument 2 is the same value onDestroy passes to
						// removeCallBack.
						ZipDownloadTask task = new ZipDownloadTask(2, 0);
						task.setCallBack(this);
						ZipDownLoadManager.getInstance().addTask(task, chatBgInfo.zip);
						adapter.notifyDataSetChanged();
					}else{
						// Re-points the running task's callback at this fragment without
						// restarting it.
						ZipDownLoadManager.getInstance().getTask(chatBgInfo.zip).setCallBack(this);
					}
				}
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		new Thread(){
			@Override
			public void run() {
				// Unregisters callbacks of type 2 so finished downloads no longer call this
				// destroyed fragment.
				ZipDownLoadManager.getInstance().removeCallBack(2);
			}
		}.start();
	}

	@Override
	public void handZipDownLaodBack(boolean isSuccess, ZipDownloadTask task) {
		// adapter is null until the list has loaded; the grid is redrawn whether or not the
		// download succeeded.
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void updateProgress(int pr) {
	}
}
