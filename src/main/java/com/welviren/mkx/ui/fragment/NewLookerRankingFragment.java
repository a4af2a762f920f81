/*
 * Shows a ranking of users as a list whose header shows the first three with head images and
 * names. On creation a worker thread reads a per-user cached JSON file and posts the parsed list
 * to a handler on the main thread. The handler shows the cached entries, if any, and then always
 * requests fresh data from the server; pull-to-refresh and the retry button make the same request.
 * A successful response replaces the list, redraws the header and writes the returned array back
 * to the cache file on another thread. The loading and error overlays are switched between these
 * steps.
 */
package com.welviren.mkx.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welviren.mkx.R;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.RankUser;
import com.welviren.mkx.ui.activity.DetailUi;
import com.welviren.mkx.ui.adapter.RankingUserAdapter;
import com.welviren.mkx.util.ExpressionUtil;
import com.welviren.mkx.util.FileUtil;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.StringUtil;
import com.welviren.mkx.util.Utils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 新晋高手排名界面
 */
public class NewLookerRankingFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener{

	private ListView listView;
	private RankingUserAdapter adapter;
	private NewLookerRankingFragmentHander fragmentHander;
	private List<RankUser> rookieList;
	/**
	 * Appended to the cache folder path after the current user's ID, so each user gets a separate
	 * cache file named folder/ + userID + this key.
	 */
	private String key = "NewLookerRankingFragment_key";
	private View loadingLayout;
	private View loadErrorLayout;
	private SwipeRefreshLayout swipeLayout;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ranking_listview_layout_all, null);
		initView(view);
		initData();
		return view;
	}
	
	private void initView(View view){
		swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        swipeLayout.setOnRefreshListener(this);
        Utils.setSwipeRefreshLayout(swipeLayout);
		initTitleBar(R.string.new_looker_ranking, true, 0);
		listView = (ListView) view.findViewById(R.id.rankingListView);
		loadErrorLayout = view.findViewById(R.id.loadErrorLayout);
		loadingLayout = view.findViewById(R.id.loadingLayout);
		view.findViewById(R.id.retryBtn).setOnClickListener(this);
		rookieList = new ArrayList<RankUser>();
		adapter = new RankingUserAdapter(getActivity(), rookieList);
		adapter.setShowValueView(false);
		// The header is added before setAdapter because older Android versions reject
		// addHeaderView after an adapter is set; it sits at list position 0, above the adapter
		// rows.
		initTop3View(listView);
		listView.setAdapter(adapter);
	}
	
	private void initData(){
		// Created here, on the main thread, so the message posted from the worker thread below is
		// handled on the main thread, where views may be touched.
		fragmentHander = new NewLookerRankingFragmentHander(this);
		new Thread(){
			public void run() {
				// The file read and JSON parse run off the main thread; the result may be null,
				// which the handler treats as no cache.
				fragmentHander.sendMessage(fragmentHander.obtainMessage(0, getCacheListData()));
			}
		}.start();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.retryBtn:
			showLoadingView();
			getOnlineData();
			break;
		// The size checks stop clicks on the header images before enough users are loaded; image
		// 1, 2 and 3 map to list indexes 0, 1 and 2.
		case R.id.rankNum1HeadImageView:
			if(rookieList!=null && rookieList.size()>=1){
				RankUser rankUser = rookieList.get(0);
				Intent intent = new Intent(getActivity(), DetailUi.class);
				intent.putExtra("userID", rankUser.getUserID());
				getActivity().startActivity(intent);
			}
			break;
		case R.id.rankNum2HeadImageView:
			if(rookieList!=null && rookieList.size()>=2){
				RankUser rankUser = rookieList.get(1);
				Intent intent = new Intent(getActivity(), DetailUi.class);
				intent.putExtra("userID", rankUser.getUserID());
				getActivity().startActivity(intent);
			}
			break;
		case R.id.rankNum3HeadImageView:
			if(rookieList!=null && rookieList.size()>=3){
				RankUser rankUser = rookieList.get(2);
				Intent intent = new Intent(getActivity(), DetailUi.class);
				intent.putExtra("userID", rankUser.getUserID());
				getActivity().startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	
	private List<RankUser> getCacheListData(){
		// The path must match the one written in saveCacheData, or the cache is never found.
		byte[] data = FileUtil.getFileDataByPath(FileUtil.getImageCachePath().getAbsolutePath()+File.separator+getUser().getUserID()+key);
		if(data!=null){
			String resultJson = StringUtil.newStringUtf8(data);
			if(!StringUtil.isEmptyString(resultJson)){
				return JsonUtil.json2List(resultJson, RankUser.class);
			}
		}
		// Reached when the file is missing or its content is empty.
		return null;
	}
	
	private void saveCacheData(final String resultJson){
		new Thread(){
			public void run() {
				FileUtil.createFileByData(FileUtil.getImageCachePath().getAbsolutePath()+File.separator+getUser().getUserID()+key, StringUtil.getBytesUtf8(resultJson));
			};
		}.start();
	}
	
	private void showLoadingView(){
		loadingLayout.setVisibility(View.VISIBLE);
		loadErrorLayout.setVisibility(View.GONE);
	}
	
	private void showLoadErrorView(){
		loadingLayout.setVisibility(View.GONE);
		loadErrorLayout.setVisibility(View.VISIBLE);
	}
	
	private void showListView(){
		loadingLayout.setVisibility(View.GONE);
		loadErrorLayout.setVisibility(View.GONE);
	}
	
	private void getOnlineData(){
		String urlString = Url.getUri(Url.GET_RANK_URL);
		// Fills the placeholder in the ranking URL template with 4; handleNetWorkData does not
		// check the request flag 0.
		String url = String.format(urlString, 4);
		addAsyncTack(0, url, RestfulHelper.RequestMethod.GET);
	}
	
	private View initTop3View(ListView listView){
		View top3View = View.inflate(getActivity(),R.layout.ranking_listview_top3_item,null);
		ImageView top1ImageView = (ImageView) top3View.findViewById(R.id.rankNum1HeadImageView);
		ImageView top2ImageView = (ImageView) top3View.findViewById(R.id.rankNum2HeadImageView);
		ImageView top3ImageView = (ImageView) top3View.findViewById(R.id.rankNum3HeadImageView);
		listView.addHeaderView(top3View);
		// Each header image gets a height that is a fraction of its laid-out width: a width of 200
		// px gives 150 px for the first image and 160 px for the other two.
		setSquareView(top1ImageView, 0.75f);
		setSquareView(top2ImageView, 0.8f);
		setSquareView(top3ImageView, 0.8f);
		top1ImageView.setOnClickListener(this);
		top2ImageView.setOnClickListener(this);
		top3ImageView.setOnClickListener(this);
		return top3View;
	}
	
	private void setTop3View(ListView listView,List<RankUser> rankUserList){
		// With fewer than three users the header keeps whatever it showed before, blank on first
		// load.
		if(rankUserList==null || rankUserList.size()<3){
			return;
		}
		// The header views are found through the ListView because the header was added as one of
		// its children.
		ImageView top1ImageView= (ImageView) listView.findViewById(R.id.rankNum1HeadImageView);
		ImageView top2ImageView = (ImageView)listView.findViewById(R.id.rankNum2HeadImageView);
		ImageView top3ImageView= (ImageView) listView.findViewById(R.id.rankNum3HeadImageView);
		TextView top1NameTextView = (TextView) listView.findViewById(R.id.rankNum1NameTextView);
		TextView top2NameTextView = (TextView) listView.findViewById(R.id.rankNum2NameTextView);
		TextView top3NameTextView = (TextView) listView.findViewById(R.id.rankNum3NameTextView);
		TextView top1ValueTextView = (TextView) listView.findViewById(R.id.rankNum1ValueTextView);
		TextView top2ValueTextView = (TextView) listView.findViewById(R.id.rankNum2ValueTextView);
		TextView top3ValueTextView = (TextView) listView.findViewById(R.id.rankNum3ValueTextView);
		
		RankUser rankUser1 = rankUserList.get(0);
		RankUser rankUser2 = rankUserList.get(1);
		RankUser rankUser3 = rankUserList.get(2);
		loadHeadImage(rankUser1.getUserID()+File.separator+rankUser1.getImg(), top1ImageView, rankUser1.getSex());
		loadHeadImage(rankUser2.getUserID()+File.separator+rankUser2.getImg(), top2ImageView, rankUser2.getSex());
		loadHeadImage(rankUser3.getUserID()+File.separator+rankUser3.getImg(), top3ImageView, rankUser3.getSex());
		top1NameTextView.setText(ExpressionUtil.convetAllFaceToStr(getActivity(), rankUser1.getUname()));
		top2NameTextView.setText(ExpressionUtil.convetAllFaceToStr(getActivity(), rankUser2.getUname()));
		top3NameTextView.setText(ExpressionUtil.convetAllFaceToStr(getActivity(), rankUser3.getUname()));
		// The value labels are hidden, matching the adapter's setShowValueView(false) for the list
		// rows.
		top1ValueTextView.setVisibility(View.GONE);
		top2ValueTextView.setVisibility(View.GONE);
		top3ValueTextView.setVisibility(View.GONE);
	}
	
	private void setSquareView(final View view,final float proportion){
		ViewTreeObserver vto = view.getViewTreeObserver(); 
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			// Setting the layout params triggers another layout pass; the flag makes the resize
			// happen only on the first one. The listener stays registered and ignores later
			// passes.
			private boolean isFirst = true;
			@Override
			public void onGlobalLayout() {
				if(isFirst == true){
					isFirst = false;
					// The cast needs the image's parent in the header layout to be a FrameLayout,
					// or it throws ClassCastException.
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
					lp.height = (int) (view.getWidth()*proportion);
					view.setLayoutParams(lp);
				}
			}
		});
	}
	
	@Override
	public void handleNetWorkData(String result, int requestFlag) {
		super.handleNetWorkData(result, requestFlag);
		// A null activity means the fragment is detached, so the response is dropped without
		// touching views.
		if(getActivity()!=null){
			int resultCode = JsonUtil.getCode(result);
			// The refresh spinner is stopped whether the request succeeded or not.
			swipeLayout.setRefreshing(false);
			if(resultCode == 0){
				showListView();
				String resultStr = JsonUtil.getString(result, "lbs");
				List<RankUser> rankUsers = JsonUtil.json2List(resultStr, RankUser.class);
				// Clearing first means entries already shown from the cache are replaced, not
				// duplicated.
				rookieList.clear();
				rookieList.addAll(rankUsers);
				adapter.notifyDataSetChanged();
				setTop3View(listView, rookieList);
				// Only the "lbs" array is stored, the same shape getCacheListData parses back with
				// json2List.
				saveCacheData(resultStr);
			}else if(rookieList.size()==0){
				showLoadErrorView();
			}
		}
	}
	
	static class NewLookerRankingFragmentHander extends Handler
	{
		/**
		 * A weak reference keeps a queued message from holding the fragment in memory; once
		 * collected, get returns null and the message is ignored.
		 */
		WeakReference<NewLookerRankingFragment> reference;
		public NewLookerRankingFragmentHander(NewLookerRankingFragment newLookerRankingFragment) {
			reference = new WeakReference<NewLookerRankingFragment>(newLookerRankingFragment);
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			NewLookerRankingFragment fragment = reference.get();
			if(fragment==null){
				return;
			}
			switch (msg.what) {
			case 0:
				List<RankUser> rookieList = (List<RankUser>) msg.obj;
				if(rookieList!=null && rookieList.size()>0){
					fragment.showListView();
					// Adding without clearing is fine here because this message runs once, right
					// after the list was created empty.
					fragment.rookieList.addAll(rookieList);
					fragment.adapter.notifyDataSetChanged();
					fragment.setTop3View(fragment.listView, fragment.rookieList);
				}
				
				// Runs even when cached data was shown, so the cache is displayed first and then
				// replaced by the server's answer.
				fragment.getOnlineData();
				break;

			default:
				break;
			}
		}
		
	}

	@Override
	public void onRefresh() {
		// Unlike the retry button, this does not show the loading view; the swipe spinner is
		// stopped in handleNetWorkData.
		getOnlineData();
	}
}
