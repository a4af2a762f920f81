/*
 * Shows users passed in through the host activity's intent in a grid, all of them selected at
 * first, and follows the selected ones on the server when the right title button is pressed. Taps
 * on the grid change the selection held by RecommendUsersAdapter, and getCommitIDS turns that
 * selection into query parameters. With nothing selected, or after a successful request, it opens
 * MainUi and finishes the activity. A failed request shows a toast and leaves the screen open for
 * another try.
 */
package com.welviren.mkx.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.welviren.mkx.R;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.User;
import com.welviren.mkx.ui.activity.MainUi;
import com.welviren.mkx.ui.adapter.RecommendUsersAdapter;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐用户
 * 
 */
public class RecommendUserFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private RecommendUsersAdapter adapter;

	private GridView gridView;

	private List<User> list;
	
	private List<User> selectList;

	private final int ATTENTION_USER_DATA = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.recommend_users_ui, container, false);
		// The users come from the intent extra "recomLst". selectList starts as a copy of all of
		// them, so every user begins selected; without users, selectList stays null.
		list = (List<User>) getActivity().getIntent().getSerializableExtra("recomLst");
		if(list != null && list.size() > 0){
			selectList = new ArrayList<User>();
			selectList.addAll(list);
		}
		initView(view);
		return view;
	}

	private void initView(View view) {
		updateTopView();
	    adapter = new RecommendUsersAdapter(getActivity(), list, selectList);
		gridView = (GridView) view.findViewById(R.id.gridview);
		gridView.setOnItemClickListener(this);
		gridView.setAdapter(adapter);
	}

	public void updateTopView() {
		initTitleBar(R.string.recommend_users_title, false, 0);
		baseBtn.setText(R.string.vip_top_up_recharge_title);
		baseBtn.setBackgroundDrawable(null);
		baseBtn.setText(R.string.register_next);
		baseBtn.setVisibility(View.VISIBLE);
	}

	// 关注选中的用户
	private void attentUsers() {
		String commitStr = getCommitIDS();
		// With no selection there is no request: it goes straight to MainUi and closes this
		// activity.
		if(StringUtil.isEmptyString(commitStr)){
			startActivity(new Intent(getActivity(), MainUi.class));
			getActivity().finish();
		}else{
			showWaitingDialog(
					"正在关注，请稍后", false, false);
			String url = Url.getUri(Url.ATTENT_USERS,Url.PORT);
			// The query string is appended directly to the URL that Url.getUri returns.
			url+=commitStr;
			addAsyncTack(ATTENTION_USER_DATA, url,
					RestfulHelper.RequestMethod.GET);
		}
		
	}
	/**
	 * Joins the adapter's current selection, so users 5 and 9 give userIDs=5&userIDs=9. An empty
	 * selection gives an empty string.
	 */
	private String getCommitIDS(){
		String str="";
		int i = 0;
		for(User user:adapter.getSelectList()){
			if(i==0){
				str="userIDs="+user.getUserID();
			}else{
				str= str+ "&userIDs="+user.getUserID();
			}
			i++;
		}
		return str;
	}

	@Override
	public void onLeftButtonClick() {
		getActivity().finish();
		super.onLeftButtonClick();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void handleNetWorkData(String resultJson, int requestFlag) {
		super.handleNetWorkData(resultJson, requestFlag);
		int resultCode = JsonUtil.getCode(resultJson);
		if (resultCode == 0) {
			if (requestFlag == ATTENTION_USER_DATA) {
				dismissWaitingDialog();
					Toast.makeText(getActivity(), getString(R.string.attention_success), Toast.LENGTH_SHORT).show();
					startActivity(new Intent(getActivity(), MainUi.class));
					getActivity().finish();
					// The push service is started only after the follow request succeeds.
					MbmApplication.getInstance().initPushService();
			}
		}else{
			if (requestFlag == ATTENTION_USER_DATA) {
				dismissWaitingDialog();
				Toast.makeText(getActivity(), getString(R.string.attention_faile), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onRightButtonClick() {
		attentUsers();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Adapter obj=parent.getAdapter();
		// Passes the user at the tapped position, taken from the grid's adapter, to the adapter's
		// selection.
		adapter.setSelect((User)obj.getItem(position));
		
	}
}
