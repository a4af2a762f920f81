/*
 * Shows a ranked list of active users with a three-person header, filling it first from a per-user
 * file cache and then from the server. onCreateView builds the views and starts a background
 * thread that reads the cached JSON and posts it to the static handler. The handler fills the
 * shared list and then requests the online page. handleNetWorkData replaces the list on a
 * successful response, refreshes the header and writes the JSON back to the cache on another
 * thread. Pull-to-refresh and the retry button re-run the same request, and taps on rows or header
 * avatars open the user detail screen.
 */
package com.welviren.mkx.ui.fragment;

import android.annotation.SuppressLint;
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
import com.welviren.mkx.model.ItemObjClickCallBackInterFace;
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
 * 活跃会员的fragment界面
 * 
 */
@SuppressLint("HandlerLeak") 
public class ActiveUserFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener{
	/**
	 * Suffix appended to the current user's ID to form the cache file name, so each logged-in user
	 * reads and writes a separate cache file.
	 */
	private String key = "ActiveUserFragment_key";
	private ListView listView;
	/**
	 * Backing list handed to the adapter and changed only in place with clear/addAll, each
	 * followed by notifyDataSetChanged; positions from row callbacks and header clicks index into
	 * it.
	 */
	private List<RankUser> rookieList;
	private SwipeRefreshLayout swipeLayout;
	private RankingUserAdapter adapter;
	private ItemObjClickCallBackInterFace mIcc;
	
	private ActiveUserFragmentHander fragmentHander;
	private View loadErrorLayout;
	private View loadingLayout;
	/**
	 * Page number formatted into the request URL; nothing in this class changes it from 1.
	 */
	private int pageIndex = 1;

	/**
	 * Passed to addAsyncTack and handed back to handleNetWorkData to tell the list request from
	 * the follow request.
	 */
	final private int REQUEST_FLAG_GET_ACTIVE_USER = 17;
	final private int REQUEST_FLAG_TAKE_ATTENTION = 18;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ranking_listview_layout_all, null);
		// initView must run before initData, because the cache thread posts to fragmentHander,
		// which is only created at the end of initView.
		initView(view);
		initData();//获取缓存数据
		return view;
	}

	@SuppressLint("InflateParams")
	private void initView(View view) {
		swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
		swipeLayout.setOnRefreshListener(this);
		Utils.setSwipeRefreshLayout(swipeLayout);
		//初始化标题栏
		initTitleBar(R.string.active_user, true, 0);
		listView = (ListView) view.findViewById(R.id.rankingListView);
		loadErrorLayout = view.findViewById(R.id.loadErrorLayout);
		loadingLayout = view.findViewById(R.id.loadingLayout);
		view.findViewById(R.id.retryBtn).setOnClickListener(this);
		rookieList = new ArrayList<RankUser>();
		// Row callback: the attention button sends a follow request for that row's user, and the
		// avatar opens DetailUi with that user's ID.
		mIcc = new ItemObjClickCallBackInterFace() {

			@Override
			public void ItemObjClickBack(int position, int id, View view) {
				if (id == R.id.x_attention) {
					TakeAttention(rookieList.get(position));
				} else if (id == R.id.x_head_image) {
					Intent intent = new Intent(getActivity(), DetailUi.class);
					intent.putExtra("userID", rookieList.get(position).getUserID());
					getActivity().startActivity(intent);
				}
			}
		};
		adapter = new  RankingUserAdapter(getActivity(), rookieList, mIcc);
		adapter.setShowValueView(false);
		// The header is added before setAdapter, which ListView requires on older platform
		// versions.
		initTop3View(listView);
		listView.setAdapter(adapter);
		// Created on the UI thread, so messages from the cache thread are handled on the UI thread
		// where views may be touched.
		fragmentHander = new ActiveUserFragmentHander(this);
	}
	
	/**
	 * 返回top3View
	 * 
	 * @param listView
	 * @return
	 */
	private View initTop3View(ListView listView){
		View top3View = View.inflate(getActivity(), R.layout.ranking_listview_top3_item, null);
		ImageView top1ImageView = (ImageView) top3View.findViewById(R.id.rankNum1HeadImageView);
		ImageView top2ImageView = (ImageView) top3View.findViewById(R.id.rankNum2HeadImageView);
		ImageView top3ImageView = (ImageView) top3View.findViewById(R.id.rankNum3HeadImageView);
		listView.addHeaderView(top3View);
		// Heights become width times the ratio once laid out; for example, a 200px-wide avatar
		// gets 150px for first place and 160px for second and third.
		setSquareView(top1ImageView, 0.75f);
		setSquareView(top2ImageView, 0.8f);
		setSquareView(top3ImageView, 0.8f);
		top1ImageView.setOnClickListener(this);
		top2ImageView.setOnClickListener(this);
		top3ImageView.setOnClickListener(this);
		return top3View;
	}
	
	/**
	 * 获取缓存数据
	 */
	private void initData() {
		// File reading happens off the UI thread; the result, possibly null, is posted as message
		// 0. The handler always follows it with the network request, so the online load starts
		// only after the cache attempt.
		new Thread(){
			public void run() {
				fragmentHander.sendMessage(fragmentHander.obtainMessage(0, getCacheListData()));
			};
		}.start();
		
	}
	
	
	/**
	 * 获取缓存数据
	 * @return
	 */
	private List<RankUser> getCacheListData(){
		// Path is the image cache directory plus userID plus key; for example, user 42 reads
		// "<cache dir>/42ActiveUserFragment_key".
		byte[] data = FileUtil.getFileDataByPath(FileUtil.getImageCachePath().getAbsolutePath()+File.separator+ getUser().getUserID()+key);
		// Returns null when no bytes were read or they decode to an empty string; the handler
		// skips null the same as an empty list.
		if(data!=null){
			String resultJson=StringUtil.newStringUtf8(data);
			if(!StringUtil.isEmptyString(resultJson)){
				return JsonUtil.json2List(resultJson, RankUser.class);
			}
		}
		return null;
		
	}
	

	
	
	
	/**
	 * 设置view为正方形的比例
	 * 
	 * @param view
	 * @param proportion
	 *            : 倍数（高度 = 宽度 * 倍数）
	 */
	private void setSquareView(final View view, final float proportion) {
		// Width is 0 until the first layout pass, so resizing waits for it; isFirst limits it to
		// one resize, since setLayoutParams triggers another layout that would call this again.
		// The cast assumes the view's parent is a FrameLayout.
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			boolean isFirst = true;
			@Override
			public void onGlobalLayout() {
				if (isFirst) {
					isFirst = false;
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
					lp.height = (int) (view.getWidth() * proportion);
					view.setLayoutParams(lp);
				}
			}
		});
	}
	
	/**
	 * 显示加载失败的view
	 */
	private void showLoadErrorView() {
		loadingLayout.setVisibility(View.GONE);
		loadErrorLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示正在加载的view
	 */
	private void showLoadingView() {
		loadingLayout.setVisibility(View.VISIBLE);
		loadErrorLayout.setVisibility(View.GONE);
	}
	
	/**
	 * 显示listview
	 */
	private void showListView() {
		// Hiding both overlays uncovers the list beneath them.
		loadingLayout.setVisibility(View.GONE);
		loadErrorLayout.setVisibility(View.GONE);
	}
	/**
	 * 设置top3View的数据
	 * 
	 * @param listView
	 * @param rankUserList
	 */
	private void setTop3View(ListView listView, List<RankUser> rankUserList) {
		// With fewer than three users the header is left as it was.
		if (rankUserList == null || rankUserList.size() < 3) {
			return ;
		} 
		// Header views are found through the ListView because the header was added as one of its
		// children.
		ImageView top1ImageView = (ImageView) listView.findViewById(R.id.rankNum1HeadImageView);
		ImageView top2ImageView = (ImageView) listView.findViewById(R.id.rankNum2HeadImageView);
		ImageView top3ImageView = (ImageView) listView.findViewById(R.id.rankNum3HeadImageView);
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
		// Values are hidden here to match the rows, where the adapter was told not to show them.
		top1ValueTextView.setVisibility(View.GONE);
		top2ValueTextView.setVisibility(View.GONE);
		top3ValueTextView.setVisibility(View.GONE);
	}

	 /**
	 * 获取网络数据
	 */
	private void getOnlineData() {
		String urlString = Url.getUri(Url.GET_ACTIVE_USER);
		// The first placeholder gets pageIndex and the second the current user's sex.
		String url = String.format(urlString, pageIndex,getUser().getSex());
		addAsyncTack(REQUEST_FLAG_GET_ACTIVE_USER, url, RestfulHelper.RequestMethod.GET);
	}
	
	 /**
	 * 关注
	 * @param rankUser
	 */
	private void TakeAttention(RankUser rankUser) {
		String url = Url.getUri(Url.SAVE_USER_URI);
		// The target user's ID fills the URL; the response is not used in handleNetWorkData.
		url = String.format(url,rankUser.getUserID());
		addAsyncTack(REQUEST_FLAG_TAKE_ATTENTION, url, RestfulHelper.RequestMethod.GET);
	}
	/**
	 * 保存获取的数据
	 */
	private void saveCacheData(final String resultJson) {
		new Thread(){
			public void run() {
				// Writes the "date" string to the same file getCacheListData reads, so the next
				// start shows this page before the network answers.
				FileUtil.createFileByData(FileUtil.getImageCachePath().getAbsolutePath()+File.separator+ getUser().getUserID()+key, StringUtil.getBytesUtf8(resultJson));
			};
		}.start();
		
	}
	
	@Override
	public void handleNetWorkData(String result, int requestFlag) {
		super.handleNetWorkData(result, requestFlag);
		// If the fragment is no longer attached, there is no activity to update, so the response
		// is dropped.
		if(getActivity()==null){
			return;
		}
		int resultCode = JsonUtil.getCode(result);
		// The spinner is stopped for every response, including follow requests.
		swipeLayout.setRefreshing(false);
		switch (requestFlag) {
		case REQUEST_FLAG_GET_ACTIVE_USER:
			// Code 0 means success; the list is replaced only when the "date" field parses to a
			// non-null list.
			if(resultCode==0){
				showListView();
				String resultStr=JsonUtil.getString(result, "date");
				List<RankUser> rankUsers = JsonUtil.json2List(resultStr, RankUser.class);
				if(rankUsers!=null){
					rookieList.clear();
					rookieList.addAll(rankUsers);
					adapter.notifyDataSetChanged();
					setTop3View(listView, rookieList);
				}
				saveCacheData(resultStr);
			}else {
				// The error view appears only if nothing was shown from the cache or earlier
				// loads; otherwise the old list stays visible.
				if(rookieList.size()==0){
					showLoadErrorView();
				}
			}
			break;
		case REQUEST_FLAG_TAKE_ATTENTION:
			break;
		default:
			break;
		}
	}
	
	
	
	@Override
	public void onRefresh() {
		getOnlineData();
	}
	/**
	 * 处理子线程通过handler发过来的数据
	 */
	static class ActiveUserFragmentHander extends Handler{
		/**
		 * A weak reference keeps queued cache messages from holding a destroyed fragment in
		 * memory; messages arriving after it is collected are dropped.
		 */
		WeakReference<ActiveUserFragment> reference ;
		
		public ActiveUserFragmentHander(ActiveUserFragment fragment) {
			reference = new WeakReference<ActiveUserFragment>(fragment);
		}
		@Override
		public void handleMessage(Message msg) {
			ActiveUserFragment fragment=reference.get();
			if(fragment==null){
				return;
			}
			// Message 0 carries cache data. The list is still empty here, so appending fills it.
			// getOnlineData runs whether or not cache data existed.
			if(msg.what==0){//缓存的
				@SuppressWarnings("unchecked")
				List<RankUser> rookieList=(List<RankUser>) msg.obj;
				if(rookieList!=null&&rookieList.size()>0){
					fragment.showListView();
					fragment.rookieList.addAll(rookieList);
					fragment.adapter.notifyDataSetChanged();
					fragment.setTop3View(fragment.listView, fragment.rookieList);
				}
			
				fragment.getOnlineData();
			}
		}
		
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.retryBtn:
				// The loading view is shown before retrying, so the error view disappears while
				// the request runs.
				showLoadingView();
				getOnlineData();
			break;
			
			case R.id.rankNum1HeadImageView: //第一名
				// Each header tap checks the list size before indexing, because the header is
				// tappable before data arrives.
				if (rookieList == null || rookieList.size() < 1) {
					return ;
				}
				RankUser rankUser1 = rookieList.get(0);
				Intent intent=new Intent(getActivity(),DetailUi.class);
				intent.putExtra("userID", rankUser1.getUserID());
				getActivity().startActivity(intent);
				break;
				
			case R.id.rankNum2HeadImageView: //第二名
				if (rookieList == null || rookieList.size() < 2) {
					return ;
				}
				RankUser rankUser2 = rookieList.get(1);
				Intent intent1=new Intent(getActivity(),DetailUi.class);
				intent1.putExtra("userID", rankUser2.getUserID());
				getActivity().startActivity(intent1);
				break;
				
			case R.id.rankNum3HeadImageView: //第三名
				if (rookieList == null || rookieList.size() < 3) {
					return ;
				}
				RankUser rankUser3 = rookieList.get(2);
				Intent intent2=new Intent(getActivity(),DetailUi.class);
				intent2.putExtra("userID", rankUser3.getUserID());
				getActivity().startActivity(intent2);
				break;
                
                
			default:
				break;
		}
	}
}
