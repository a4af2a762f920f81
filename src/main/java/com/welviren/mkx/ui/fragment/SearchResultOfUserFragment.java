/*
 * Shows paged user-search results for one keyword in a pull-to-refresh list. search() or the error
 * view's retry button resets to page 1, shows the loading state and posts a request. Pulling up at
 * the end asks for the next page. handleNetWorkData parses the "users" array. It replaces the list
 * on page 1 and appends on later pages, then sets the pull mode to decide whether more pages can
 * be requested. A parent SearchResultFragment, when one is attached, is told a search started
 * before each request and that it finished after each response; tapping a user opens DetailUi.
 */
package com.welviren.mkx.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.welviren.mkx.R;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.BaseUserInfo;
import com.welviren.mkx.ui.activity.DetailUi;
import com.welviren.mkx.ui.adapter.SearchOfUserAdapter;
import com.welviren.mkx.ui.view.EmptyLayout;
import com.welviren.mkx.ui.view.pulltorefresh.PullToRefreshBase;
import com.welviren.mkx.ui.view.pulltorefresh.PullToRefreshListView;
import com.welviren.mkx.util.JsonUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SearchResultOfUserFragment extends SearchBaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener, android.view.View.OnClickListener {

	/** 搜索结果页面(只是为了找到父母 然后设置状态) */
	private SearchResultFragment searchResultFragment;
	/** 用于搜索的关键字 */
	private String searchContentStr;

	/** 主页面列表控件 */
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	/**
	 * The adapter is built over baseUserInfos itself, so every clear or addAll on that list is
	 * shown only after notifyDataSetChanged.
	 */
	private SearchOfUserAdapter searchOfUserAdapter;
	private EmptyLayout emptyLayout;
	/** 当前分页 */
	private int pageIndex = 0;
	/** 存放列表的集合 */
	private List<BaseUserInfo> baseUserInfos = new ArrayList<BaseUserInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments come from newInstance under the same "searchContent" key that
		// onSaveInstanceState writes.
		Bundle data = getArguments();
		if (data != null) {
			searchContentStr = data.getString("searchContent");
		}
	}

	public static SearchResultOfUserFragment newInstance(String searchContent) {
		Bundle data = new Bundle();
		data.putString("searchContent", searchContent);
		SearchResultOfUserFragment fragment = new SearchResultOfUserFragment();
		fragment.setArguments(data);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pulltorefresh_layout, null);
		initView(view);
		return view;
	}

	/**
	 * Returns this so the call can be chained after newInstance; with no parent set, the searching
	 * and finished calls are skipped.
	 */
	public SearchResultOfUserFragment setSearchResultFragment(SearchResultFragment searchResultFragment) {
		this.searchResultFragment = searchResultFragment;
		return this;
	}

	private void initView(View view) {
		// Starts paging at 1; onPullUpToRefresh increments from here.
		pageIndex = 1;
		pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.data_listview);
		listView = pullToRefreshListView.getRefreshableView();

		pullToRefreshListView.setOnRefreshListener(this);
		pullToRefreshListView.setOnItemClickListener(this);

		searchOfUserAdapter = new SearchOfUserAdapter(getActivity(), baseUserInfos);

		// The EmptyLayout swaps the list for loading, empty or error states; its error button is
		// routed to onClick, which retries.
		emptyLayout = new EmptyLayout(getActivity(), listView);
		emptyLayout.setErrorButtonClickListener(this);

		pullToRefreshListView.setAdapter(searchOfUserAdapter);
	}

	private void postGetNetData() {
		if (searchResultFragment != null) {
			searchResultFragment.setSearchIng();
		}

		String uri = Url.getUri(Url.GET_SEARCH_USER_LIST);
		// The format arguments are the encoded keyword, a fixed 1 and the current page, so the
		// third pull-up on a new search requests page 4.
		uri = String.format(uri, URLEncoder.encode(searchContentStr), 1, pageIndex);

		// Request flag 0 with POST; the reply arrives in handleNetWorkData.
		addAsyncTack(0, uri, RestfulHelper.RequestMethod.POST);
	}

	/**
	 * Empty, loading and error states all clear the list first, so earlier results never show
	 * behind the state view.
	 */
	private void onShowEmptyView() {
		baseUserInfos.clear();
		searchOfUserAdapter.notifyDataSetChanged();
		emptyLayout.showEmpty();
	}

	/**
	 * Unlike the state views, this keeps the list, so pages already appended stay visible.
	 */
	private void onShowListView() {
		searchOfUserAdapter.notifyDataSetChanged();
	}

	private void onShowLoadingView() {
		baseUserInfos.clear();
		searchOfUserAdapter.notifyDataSetChanged();
		emptyLayout.showLoading();
	}

	private void onShowErrorView() {
		baseUserInfos.clear();
		searchOfUserAdapter.notifyDataSetChanged();
		emptyLayout.showError();
	}

	/**
	 * 反馈到界面的结果来自输入的搜索框
	 */
	@Override
	public void search(String searchContent) {
		pageIndex = 1;
		searchContentStr = searchContent;
		onShowLoadingView();
		postGetNetData();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("searchContent", searchContentStr);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void handleNetWorkData(String result, int requestFlag) {
		super.handleNetWorkData(result, requestFlag);
		// A reply can arrive after the fragment has detached; no UI work is done then.
		if (getActivity() == null) {
			return;
		}
		// Stops the refresh indicator first, so it stops on every outcome, including a null parse.
		pullToRefreshListView.onRefreshComplete();

		int code = JsonUtil.getCode(result);
		if (code == 0) {
			String baseUserInfoListStr = JsonUtil.getString(result, "users");
			List<BaseUserInfo> baseUserInfoList = JsonUtil.json2List(baseUserInfoListStr,
					BaseUserInfo.class);

			// A null parse result leaves the list and pull mode as they were, but the parent is
			// still told the search finished.
			if (baseUserInfoList != null) {
				if (baseUserInfoList.size() == 0) {
					if (pageIndex == 1) {
						onShowEmptyView();
					} else {
						Toast.makeText(getActivity(), R.string.is_to_buttom, Toast.LENGTH_SHORT).show();
					}
					pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
				} else {
					pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
					// A first page with fewer than 3 users is treated as the whole result: 2 users
					// disables pulling, while 3 keeps PULL_FROM_END.
					if (pageIndex == 1 && baseUserInfoList.size() < 3) {
						pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
					}
					// Page 1 replaces the list; for example, 5 users on page 2 are appended after
					// the page-1 users.
					if (pageIndex == 1) {
						baseUserInfos.clear();
					}

					baseUserInfos.addAll(baseUserInfoList);
					onShowListView();
				}
			}
		} else {
			if (pageIndex == 1) {
				onShowErrorView();
				pullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
			} else {
				// Undoes the increment from onPullUpToRefresh, so the next pull asks for the same
				// page again.
				pageIndex = pageIndex - 1;
				pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			}
		}

		if (searchResultFragment != null) {
			searchResultFragment.setSearchSucess();
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Retry reloads the current pageIndex, which is 1 after a first-page error because only
		// page 1 shows the error view.
		case R.id.retryBtn:
			onShowLoadingView();
			postGetNetData();
			break;

		default:
			break;
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Incremented before the request, so a failed page relies on handleNetWorkData to roll it
		// back.
		pageIndex = pageIndex + 1;
		postGetNetData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Reads the item through the parent's adapter; a null item, such as a non-data row, opens
		// nothing.
		BaseUserInfo baseUserInfo = (BaseUserInfo) parent.getAdapter().getItem(position);
		if (baseUserInfo != null) {
			Intent intent = new Intent(getActivity(), DetailUi.class);
			intent.putExtra("userID", baseUserInfo.getUserID());
			getActivity().startActivity(intent);
		}
	}

}
