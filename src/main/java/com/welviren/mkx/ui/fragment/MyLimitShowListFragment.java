/*
 * Shows a paged list of limit-show posts. It shows either the general list sorted by time or heat
 * (userId 0) or the posts of one user passed in the activity's "user" extra. onCreateView starts a
 * background read of the cached first page; MyHandler receives it on the UI thread, shows it and
 * then requests page 1. handleNetWorkData fills each post's name, avatar and sex from locally
 * stored users. When some users are missing, it holds the page in cacheList and fetches them with
 * a second request before showing it. isRequesting allows only one of these requests at a time,
 * and pageIndex advances only after a page is shown.
 */
package com.welviren.mkx.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.welviren.mkx.R;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.LimitShowInfo;
import com.welviren.mkx.model.User;
import com.welviren.mkx.service.UserService;
import com.welviren.mkx.ui.activity.LimitShowBrowserUi;
import com.welviren.mkx.ui.activity.LimitShowUploadUi;
import com.welviren.mkx.ui.adapter.MyLimitShowAdapter;
import com.welviren.mkx.ui.view.MyListView;
import com.welviren.mkx.util.FileUtil;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.StringUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 我的限时秀列表界面
 * @ClassName: MyLimitShowListFragment 
 */
public class MyLimitShowListFragment extends BaseFragment implements AdapterView.OnItemClickListener{
	private MyListView listView;
	private MyLimitShowAdapter adapter;
	
	private View loadingView;
	private View loadErrorLayout;
	private View retryBtn;
	private View footerView;
	private View noLimitShowView;
	/**
	 * One-based number of the next page to request; reset to 1 by refresh and after an upload.
	 */
	private int pageIndex=1;
	/**
	 * Set once the server has no more pages, or page 1 had five or fewer items; blocks loading
	 * more on scroll.
	 */
	private boolean isBottom=false;
	/**
	 * True from sending a page request until its result, and any follow-up user request, has been
	 * handled; getLimitShowData does nothing while it is set.
	 */
	private boolean isRequesting=false;
	/**
	 * Set when a refresh arrives while another page request is pending; that response is then
	 * discarded and page 1 is requested instead.
	 */
	private boolean refreshPending=false;
	/**
	 * visibleLast is the index just past the last visible row and visibleCount the number of
	 * visible rows, both updated by onScroll.
	 */
	private int visibleLast=0;
	private int visibleCount=0;
	/**
	 * Request flags passed to addAsyncTack and checked in handleNetWorkData; GET_USERS_DATA is
	 * also the message code used for the cache read.
	 */
	private final int GET_LIMIT_SHOW_DATA=0;
	private final int GET_USERS_DATA=1;
	private List<LimitShowInfo> limitShowList=new ArrayList<LimitShowInfo>();
	/**
	 * A fetched page held back until the user request for its unknown user ids returns.
	 */
	private List<LimitShowInfo> cacheList;
	private final String cacheKeyWord="myLimitShowList";//本地缓存文件名
	
	private final int ITEM_CLICK_RESULT=0;
	private final int PUBLIC_LIMIT_SHOW_RESULT=1;
	private static final int SORT_TYPE_TIME=0;//时间排序
	private static final int SORT_TYPE_HOT=1;//热度排序
	
	/**
	 * userId value meaning the general list rather than one user's posts.
	 */
	private final int DEFALUT_LIST_USER_ID=0;
	
	/**
	 * Static, so it is shared by every instance; it keeps the clicked index until onActivityResult
	 * consumes it and resets it to -1.
	 */
	private static int selectPosition=-1;//当前选择的条目位置
	/**
	 * Static and only read in this class; selects the sort parameter of the general-list URL and
	 * the title icon.
	 */
	private static int sortType=SORT_TYPE_TIME;//默认的排序方式
	private int userId=DEFALUT_LIST_USER_ID;
	private String userName="";
	private Animation showAnim;//顶部弹出动画
	private Handler handler=null;
	 @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view=inflater.inflate(R.layout.limit_show_myself_fragment, container, false);
		loadErrorLayout=view.findViewById(R.id.loadErrorLayout);
		loadingView=view.findViewById(R.id.loadingLayout);
		retryBtn=view.findViewById(R.id.retryBtn);
		retryBtn.setOnClickListener(this);
		
		listView=(MyListView)view.findViewById(R.id.listView);
		adapter=new MyLimitShowAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true,onScrollListener));
		listView.setonRefreshListener(refreshListener);
		footerView=inflater.inflate(R.layout.listview_footer_view, null);
		// A missing or unreadable "user" extra leaves userId at 0, which selects the general list.
		try {
			//他人或自己的限时秀
			Intent intent=getActivity().getIntent();
			Bundle bundle=intent.getExtras();
			if(bundle!=null){
				User user=null;
				if(bundle.containsKey("user")){
					user=(User)bundle.getSerializable("user");
				}
				if(user!=null){
					userId=user.getUserID();
					userName=user.getUname();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		showAnim=AnimationUtils.loadAnimation(getActivity(),R.anim.top_slide_anim);
		
		updateTopView();
		
		handler=new MyHandler(this);
		initCacheData();
		return view;
	}
	/**
	 * Reads the page-1 JSON stored by saveCacheData off the UI thread. It always posts a bundle,
	 * even an empty one, so the handler always goes on to request fresh data.
	 */
	private void initCacheData(){
		/*
		 * 读取本地缓存文件
		 */
		new Thread(){
			public void run() {
				List<LimitShowInfo> list=new ArrayList<LimitShowInfo>();
				byte[] data=FileUtil.getFileDataByPath(FileUtil.getImageCachePath().getAbsolutePath()+File.separator+cacheKeyWord);
				if(data!=null){
					String resultJson=StringUtil.newStringUtf8(data);
					if(!StringUtil.isEmptyString(resultJson)){
						list.addAll((Collection<? extends LimitShowInfo>) JsonUtil.json2List(resultJson, LimitShowInfo.class));
					}
				}
				Bundle bundle=new Bundle();
				bundle.putSerializable(cacheKeyWord, (ArrayList<LimitShowInfo>)list);
				Message message=handler.obtainMessage(GET_USERS_DATA,bundle);
				handler.sendMessage(message);
			};
		}.start();
	}
	
	/**
	 * Holds the fragment weakly, so a cache result that arrives after the fragment has been
	 * collected is dropped.
	 */
	static class MyHandler extends Handler {
		private WeakReference<MyLimitShowListFragment> reference;

		public MyHandler(MyLimitShowListFragment fragment) {
			reference = new WeakReference<MyLimitShowListFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			MyLimitShowListFragment fragment = reference.get();
			if (fragment != null) {
				@SuppressWarnings("unchecked")
				List<LimitShowInfo> list=(List<LimitShowInfo>) ((Bundle)msg.obj).get(fragment.cacheKeyWord);
				// Cached posts are shown at once, with names filled only from local users; the
				// title loading state stays on because a network refresh follows.
				if(list!=null&&list.size()>0){
					fragment.limitShowList.addAll(list);
					fragment.fillLimitShowListOnLocal(fragment.limitShowList);
					fragment.loadingView.setVisibility(View.GONE);
					fragment.listView.setVisibility(View.VISIBLE);
					fragment.adapter.refreshListView(fragment.limitShowList);
					fragment.setTitleLoading(true);
				}else{
					fragment.setTitleLoading(false);
				}
				fragment.getLimitShowData();
			}
		}
	}
	
	/**
	 * A non-empty userName means a user's list. Only the owner's own list gets the upload button,
	 * and the name is replaced by "我". The general list instead makes the title clickable and
	 * shows an icon for the current sort type.
	 */
	private void updateTopView(){
		//判断自己还是别人的列表，切换标题
		if(!StringUtil.isEmptyString(userName)){
			if(userId==getUser().getUserID()){
				initTitleBar(R.string.limitShowTitle,true,R.drawable.limit_show_new_btn_bg);
				userName="我";
			}else{
				initTitleBar(R.string.limitShowTitle,true,0);
			}
			titleView.setText(userName+"的"+getString(R.string.limitShowTitle));
		}else{
			initTitleBar(R.string.limitShowTitle,false,R.drawable.limit_show_new_btn_bg);
			baseBtn.setText("");
			titleView.setOnClickListener(this);
			if(sortType==SORT_TYPE_TIME){
				setTitleRightDrawable(getResources().getDrawable(R.drawable.time_icon_gray));
			}else{
				setTitleRightDrawable(getResources().getDrawable(R.drawable.hot_icon_gray));
			}
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			updateTopView();
		}else{
			// The icon is removed while hidden and set again from sortType when shown.
			setTitleRightDrawable(null);
		}
	}
	private void showLoadErrorView(){
		loadingView.setVisibility(View.GONE);
		loadErrorLayout.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}
	/**
	 * The empty-state view applies only to a user's list. The ViewStub is inflated once, and later
	 * calls reuse noLimitShowView.
	 */
	private void showNoLimitShowView(){
		if(userId==DEFALUT_LIST_USER_ID)
			return;
		if(getView()==null)
			return;
		try {
			listView.setVisibility(View.GONE);
			if(noLimitShowView==null){
				ViewStub vStub=(ViewStub)getView().findViewById(R.id.noLimitShowViewStub);
				noLimitShowView=vStub.inflate();
			}
			noLimitShowView.setVisibility(View.VISIBLE);
			ImageView showImg=(ImageView)getView().findViewById(R.id.noLimitShowImg);
			TextView showText=(TextView)getView().findViewById(R.id.noLimitShowText);
			if(userId==getUser().getUserID()){
				showImg.setImageResource(R.drawable.no_limit_show_me);
				showText.setText("你还没有身材秀\n赶紧上传吧！");
			}else{
				showImg.setImageResource(R.drawable.no_limit_show_other);
				showText.setText("对方还木有身材秀~");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void showListView(){
		listView.setVisibility(View.VISIBLE);
		if(noLimitShowView!=null&&noLimitShowView.getVisibility()==View.VISIBLE)
			noLimitShowView.setVisibility(View.GONE);
	}
	/**
	 * Builds the URL from pageIndex plus either sortType for the general list or userId for one
	 * user's list. Calls made while a request is pending are ignored.
	 */
	private void getLimitShowData(){
		if(!isRequesting){
			String uri;
			if(userId==DEFALUT_LIST_USER_ID){
				uri=String.format(Url.getUri(Url.GET_LIMIT_SHOW_BY_TYPE_URL,Url.PORT), pageIndex,sortType);
			}else{
				uri=String.format(Url.getUri(Url.GET_USER_LIMIT_SHOW_URL,Url.PORT),pageIndex,userId);
			}
			super.addAsyncTack(GET_LIMIT_SHOW_DATA, uri,RestfulHelper.RequestMethod.GET);
			isRequesting=true;
		}
	}
	/**
	 * Writes to the same path that initCacheData reads, on a background thread.
	 */
	private void saveCacheData(final String resultJson){
		new Thread(){
			public void run() {
				FileUtil.createFileByData(FileUtil.getImageCachePath().getAbsolutePath()+File.separator+cacheKeyWord,StringUtil.getBytesUtf8(resultJson));
			}
		}.start();
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		int size=limitShowList.size();
		// Click positions are one ahead of list indexes: position 1 opens limitShowList[0].
		// Position 0 and any position past the data, such as the footer, are ignored.
		position--;
		if(position>=0&&position<size){
			LimitShowInfo info=limitShowList.get(position);
			if(info!=null){
				// Remembered so onActivityResult can update or remove this entry.
				selectPosition=position;
				Intent i=new Intent(getActivity(),LimitShowBrowserUi.class);
				Bundle bundle=new Bundle();
				
				bundle.putInt("userId", info.getUserID());
				bundle.putString("headImg", info.getHeadImg());
				bundle.putString("userName",info.getUname());
				bundle.putInt("remainNum",info.getRemainTimes());
				bundle.putString("imgUrl",info.getImg());
				bundle.putString("content",info.getContent());
				bundle.putInt("readNum", info.getReadTimes());
				bundle.putInt("reviveState",info.getReviveState());
				bundle.putLong("time", info.getCreateTime());
				bundle.putString("url", info.getUrl());
				bundle.putString("key", info.getKey());
				bundle.putInt("praiseCount", info.getPraiseCount());
				bundle.putInt("replyCount", info.getReplyCount());
				
				i.putExtras(bundle);
				startActivityForResult(i,ITEM_CLICK_RESULT);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.retryBtn:
			loadingView.setVisibility(View.VISIBLE);
			loadErrorLayout.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			getLimitShowData();
			break;
		default:
			break;
		}
	}
	private void setTitleRightDrawable(Drawable Img){
		titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, Img, null);
	}
	@Override
	public void onLeftButtonClick() {
		super.onLeftButtonClick();
		getActivity().finish();
	}
	@Override
	public void onRightButtonClick() {
		super.onRightButtonClick();
		startActivityForResult(new Intent(getActivity(),LimitShowUploadUi.class), PUBLIC_LIMIT_SHOW_RESULT);
	}
	
	
	/**
	 * Resets paging to page 1. If a request is pending, getLimitShowData is ignored, so
	 * refreshPending marks that the pending response must be discarded and page 1 requested
	 * instead.
	 */
	private MyListView.OnRefreshListener refreshListener=new MyListView.OnRefreshListener() {	
		@Override
		public void onRefresh() {
			pageIndex=1;
			isBottom=false;
			refreshPending=isRequesting;
			getLimitShowData();
		}
	};
	
	private AbsListView.OnScrollListener onScrollListener=new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// More data loads only when scrolling stops with the last adapter row visible. The
			// count includes header and footer rows, matching visibleLast, which counts them too.
			if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
				int lastIndex=view.getAdapter().getCount();
				if(!isBottom&&visibleLast==lastIndex){
					getLimitShowData();
				}
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			visibleCount=visibleItemCount;
			visibleLast=firstVisibleItem + visibleItemCount;
		}
	};
	
	@Override
	public void handleNetWorkData(String result, int requestFlag) {
		super.handleNetWorkData(result, requestFlag);
		loadingView.setVisibility(View.GONE);
		// Drops a response that was overtaken by a pull-to-refresh and restarts from page 1.
		// isRequesting is cleared first so that the new request is sent.
		if((requestFlag==GET_LIMIT_SHOW_DATA||requestFlag==GET_USERS_DATA)&&refreshPending){
			refreshPending=false;
			isRequesting=false;
			getLimitShowData();
			return;
		}
		int resultCode=JsonUtil.getCode(result);
		if(resultCode==0){
			switch (requestFlag) {
			case GET_LIMIT_SHOW_DATA:
				setTitleLoading(false);
				listView.setVisibility(View.VISIBLE);
				// The raw "share" JSON of page 1 is cached before any user fields are filled in.
				String resultJson=JsonUtil.getString(result, "share");
				List<LimitShowInfo> mList=JsonUtil.json2List(resultJson, LimitShowInfo.class);
				if(mList!=null){
					if(pageIndex==1){
						saveCacheData(resultJson);
					}
					// An empty page ends paging by removing the footer, but isBottom is only set
					// if a footer was present. An empty page 1 shows the empty-state view instead
					// of a list.
					if(mList.size()==0){
						if(listView.getFooterViewsCount()!=0){
							listView.removeFooterView(footerView);
							if(pageIndex!=1){
								Toast.makeText(getActivity(), "已经到底了~", Toast.LENGTH_SHORT).show();
							}
							isBottom=true;
						}
						if(pageIndex==1){
							listView.onRefreshComplete();
							showNoLimitShowView();
						}
						isRequesting=false;
						return;
					}
					// A first page of at most five posts is treated as the last page, so no footer
					// is added. Otherwise the footer is added once.
					if(pageIndex==1&&mList.size()<=5){
						isBottom=true;
					}else{
						if(listView.getFooterViewsCount()==0){
							listView.addFooterView(footerView);
						}
					}
					/*
					 * 填充
					 */
					String noFillUserIds=fillLimitShowListOnLocal(mList);
					if(noFillUserIds.length()>0){
						//本地数据里不存在的ids，需要去获取
						String uri = Url.getUri(Url.UBASEUSER) +noFillUserIds;
						super.addAsyncTack(GET_USERS_DATA,uri, RestfulHelper.RequestMethod.GET);
						cacheList=mList;
						if(pageIndex==1){
							loadingView.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						}
						return;
					}
					// Page 1 replaces the list, and later pages are appended.
					if(pageIndex==1){
						limitShowList.clear();
					}
					limitShowList.addAll(mList);
					adapter.refreshListView(limitShowList);
					if(pageIndex==1){
						listView.onRefreshComplete();
						listView.setSelection(0);
					}else{
						// visibleLast - visibleCount is the first visible row. For example, first
						// row 10 with 5 rows visible gives visibleLast 15, and setSelection(10)
						// keeps the view still after appending.
						listView.setSelection(visibleLast - visibleCount);
					}
					isRequesting=false;
					pageIndex++;
				}
				break;
			case GET_USERS_DATA:
				String userJson=JsonUtil.getString(result, "user");
				List<User> userList=JsonUtil.json2List(userJson, User.class);
				if(userList!=null){
					/*
					 * 有缓存数据
					 */
					if(cacheList!=null&&cacheList.size()>0){
						// Completes the page held in cacheList the same way as a page that needed
						// no user request, then advances pageIndex.
						fillLimitShowList(cacheList, userList);
						if(pageIndex==1){
							limitShowList.clear();
						}
						limitShowList.addAll(cacheList);
						adapter.refreshListView(limitShowList);
						if(pageIndex==1){
							listView.onRefreshComplete();
							listView.setSelection(0);
						}else{
							listView.setSelection(visibleLast - visibleCount);
						}
						pageIndex++;
						cacheList=null;
						listView.setVisibility(View.VISIBLE);
					}
					/*
					 * 保存缓存
					 */
					if(userList.size()>0){
						// Stores fetched users so later pages can be filled without another
						// request.
						UserService.getInstance().saveUserList(userList);
					}
				}
				// Cleared even when the user list cannot be parsed, so paging is not blocked.
				isRequesting=false;
				break;
			default:
				break;
			}
		}else{
			if(requestFlag==GET_LIMIT_SHOW_DATA||requestFlag==GET_USERS_DATA){
				if(listView.isTopRefreshing()){
					listView.onRefreshComplete();
				}
				setTitleLoading(false);
				isRequesting=false;
			}
			// The error layout replaces the list only when there is nothing to show; otherwise the
			// current entries stay visible.
			if(limitShowList==null||limitShowList.size()==0){
				showLoadErrorView();
			}
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==Activity.RESULT_OK){
			switch (requestCode) {
			case ITEM_CLICK_RESULT:
				
				if(selectPosition!=-1&&selectPosition<limitShowList.size()){
					/*
					 * 需要告诉分享是否被删除，从当前列表中删除对应的分享
					 */
					boolean isDelete=data.getBooleanExtra("isDelete", true);
					if(isDelete){
						limitShowList.remove(selectPosition);
					}else{
						LimitShowInfo info=limitShowList.get(selectPosition);
						// Missing extras fall back to derived values: remaining views one less,
						// for example 3 becomes 2, and reads one more. A praiseCount of 0 leaves
						// the count unchanged. No field changes if the remaining count would be
						// negative.
						int re=info.getRemainTimes()-1;
						int newRe=data.getIntExtra("remainTimes", re);
						int praiseCount=data.getIntExtra("praiseCount", 0);
						int replyCount=data.getIntExtra("replyCount", info.getReplyCount());
						if(newRe>=0){
							info.setRemainTimes(newRe);
							int rt=info.getReadTimes()+1;
							info.setReadTimes(data.getIntExtra("readTimes", rt));
							if(praiseCount!=0){
								info.setPraiseCount(praiseCount);
							}
							info.setReplyCount(replyCount);
							limitShowList.set(selectPosition, info);
						}
					}
					adapter.notifyDataSetChanged();
					selectPosition=-1;
				}
				break;
			case PUBLIC_LIMIT_SHOW_RESULT:
				// After an upload, the empty-state view is hidden and page 1 is reloaded under the
				// top refresh indicator.
				showListView();
				listView.setTopRefreshing();
				pageIndex=1;
				isBottom=false;
				getLimitShowData();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Joins the page's user ids with commas, for example 7,9,7 gives "7,9,7", and looks them up in
	 * UserService. It then fills the entries in place and returns the dash-joined ids that were
	 * not found, or "" for an empty page.
	 */
	private String fillLimitShowListOnLocal(List<LimitShowInfo> mList){
		/*
		 * 填充limitShow数据
		 */
		String userIds="";
		int size=mList.size();
		for(int i=0;i<size;i++){
			LimitShowInfo info=mList.get(i);
			userIds+=info.getUserID()+",";
		}
		if(userIds.length()>0){
			userIds=userIds.substring(0, userIds.length()-1);
		}
		String noFillUserIds="";
		if(!StringUtil.isEmptyString(userIds)){
			/*
			 * 从本地获取用户数据，填充当前的user数据：
			 */
			List<User> users=UserService.getInstance().getAllMessageUser(userIds);
			noFillUserIds = fillLimitShowList(mList, users);
		}
		return noFillUserIds;
	}
	
	/**
	 * 填充当前limitShow的数据信息
	 * @param list
	 * @param users 用户数据列表
	 * @return 未取到数据的用户ids
	 */
	private String fillLimitShowList(List<LimitShowInfo> list,List<User> users){
		if(list!=null&&list.size()>0){
			String noFillUserIds="";
			int size=list.size();
			for(int i=0;i<size;i++){
				LimitShowInfo info=list.get(i);
				boolean isFound = false;
				if(info.getUserID()!=getUser().getUserID()){
					for(int j=users.size()-1;j>=0;j--){
						User user=users.get(j);
						if(info.getUserID()==user.getUserID()){
							info.setUname(user.getUname());
							info.setHeadImg(user.getImg());
							info.setSex(user.getSex());
							list.set(i, info);
							isFound = true;
							break;
						}
					}
				}else{
					info.setUname(getUser().getUname());
					info.setHeadImg(getUser().getImg());
					info.setSex(getUser().getSex());
					list.set(i, info);
					isFound = true;
				}
				if(!isFound){//本地数据里不存在的ids，需要去获取
					noFillUserIds+=info.getUserID()+"-";	
				}
			}
			return noFillUserIds.length()>0?noFillUserIds.substring(0,noFillUserIds.length()-1):"";
		}
		return "";
	}
	
}
