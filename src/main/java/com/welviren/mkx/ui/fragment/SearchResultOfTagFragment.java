/*
 * Shows tag search results as a list that loads more pages when pulled up at the end. search and
 * the retry button clear the list, show loading, and request the current page, while a pull-up
 * increments pageIndex before requesting. handleNetWorkData reads the "sharetags" array: page 1
 * replaces the list and later pages are appended. An empty first page shows the empty view, and a
 * failed later page rolls pageIndex back. Around each request, the parent SearchResultFragment is
 * told to disable and then re-enable its search button.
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
import com.welviren.mkx.model.ShareTag;
import com.welviren.mkx.model.TagOfLimitshow;
import com.welviren.mkx.ui.activity.LimitshowOfTagUI;
import com.welviren.mkx.ui.adapter.SearchOfTagAdapter;
import com.welviren.mkx.ui.view.EmptyLayout;
import com.welviren.mkx.ui.view.pulltorefresh.PullToRefreshBase;
import com.welviren.mkx.ui.view.pulltorefresh.PullToRefreshListView;
import com.welviren.mkx.util.JsonUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SearchResultOfTagFragment extends SearchBaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>,AdapterView.OnItemClickListener,View.OnClickListener{
    private PullToRefreshListView pullToRefreshListView;
    private ListView listView;
    private SearchOfTagAdapter searchOfUserAdapter;
    /**
     * The adapter is built on this same list, so clear or addAll followed by notifyDataSetChanged
     * is enough to refresh the rows.
     */
    private List<TagOfLimitshow> tagOfLimitshows;
    /**
     * A 1-based page number. Page 1 decides between replacing the list and appending to it.
     */
    private int pageIndex;
    private String searchContentStr;
    private EmptyLayout emptyLayout;
    /**
     * May be null if setSearchResultFragment was never called; every use checks for that first.
     */
    private SearchResultFragment searchResultFragment;

    public SearchResultOfTagFragment(){
        // Created in the constructor so the list exists before initView gives it to the adapter.
        tagOfLimitshows = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle;
        // Starts from the query given to newInstance or written into the arguments by the parent.
        if((bundle = getArguments())!=null){
            searchContentStr=bundle.getString("searchContent");
        }
    }

    public static SearchResultOfTagFragment newInstance(String searchContent){
        Bundle bundle = new Bundle();
        bundle.putString("searchContent", searchContent);
        SearchResultOfTagFragment fragment = new SearchResultOfTagFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pulltorefresh_layout, null);
        initView(view);
        return view;
    }

    /**
     * Returns this, so it can be chained directly after newInstance.
     */
    public SearchResultOfTagFragment setSearchResultFragment(SearchResultFragment searchResultFragment){
        this.searchResultFragment = searchResultFragment;
        return this;
    }

    private void initView(View view){
        // Creating the view does not fetch anything. Requests start only from search, the retry
        // button or a pull-up.
        pageIndex=1;
        pullToRefreshListView = (PullToRefreshListView) view
                .findViewById(R.id.data_listview);
        listView = pullToRefreshListView.getRefreshableView();
        listView.setDividerHeight(0);
        pullToRefreshListView.setOnRefreshListener(this);
        pullToRefreshListView.setOnItemClickListener(this);
        searchOfUserAdapter = new SearchOfTagAdapter(getActivity(),tagOfLimitshows);
        // EmptyLayout switches the list between the loading, empty and error views. Its error
        // button reports to onClick, which handles the retryBtn id.
        emptyLayout = new EmptyLayout(getActivity(), listView);
        emptyLayout.setErrorButtonClickListener(this);
        pullToRefreshListView.setAdapter(searchOfUserAdapter);
    }

    /**
     * 获取搜索结果
     */
    private void postGetNetData() {
        if(searchResultFragment!=null){
            searchResultFragment.setSearchIng();
        }
        String url = Url.getUri(Url.GET_SEARCH_USER_LIST);
        // The single-argument URLEncoder.encode uses the platform default charset. The template is
        // filled with the encoded query, the constant 2 and the current page, for example page 3
        // after two pull-ups.
        url=String.format(url, URLEncoder.encode(searchContentStr),2,pageIndex);
        // Flag 0 is the only request flag this fragment uses.
        addAsyncTack(0, url, RestfulHelper.RequestMethod.POST);
    }

    /**
     * 显示空布局
     */
    private void onShowEmptyView() {
        tagOfLimitshows.clear();
        searchOfUserAdapter.notifyDataSetChanged();
        emptyLayout.showEmpty();
    }

    /**
     * 显示列表
     */
    private void onShowListView() {
        searchOfUserAdapter.notifyDataSetChanged();
    }

    /**
     * 显示加载界面
     */
    private void onShowLoadingView() {
        tagOfLimitshows.clear();
        searchOfUserAdapter.notifyDataSetChanged();
        emptyLayout.showLoading();
    }

    /**
     * 显示错误界面
     */
    private void onShowErrorView() {
        tagOfLimitshows.clear();
        searchOfUserAdapter.notifyDataSetChanged();
        emptyLayout.showError();
    }

    @Override
    public void search(String searchContent){
        // A new query always starts again from the first page.
        pageIndex=1;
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
        if (getActivity() != null) {
            // Ends the pull spinner for every answer, whether it succeeded or failed.
            pullToRefreshListView.onRefreshComplete();
            int resultCode = JsonUtil.getCode(result);
            if (resultCode == 0) {
                String userStr = JsonUtil.getString(result, "sharetags");
                List<TagOfLimitshow> list = (List<TagOfLimitshow>) JsonUtil
                        .json2List(userStr,
                                TagOfLimitshow.class);
                // A null list leaves the rows and the mode unchanged, but the parent's button is
                // still re-enabled below.
                if (list != null) {
                    if (list.size() == 0) {
                        if (pageIndex == 1) {
                            onShowEmptyView();
                        } else {
                            Toast.makeText(getActivity(),
                                    R.string.is_to_buttom, 0).show();
                        }
                        // An empty page ends paging: on page 1 it shows the empty view, and on a
                        // later page it shows the end-of-list toast.
                        pullToRefreshListView
                                .setMode(PullToRefreshBase.Mode.DISABLED);
                    } else {
                        pullToRefreshListView
                                .setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                        // A first page with fewer than 3 items turns paging off. For example, 2
                        // results cannot be pulled for more, while 3 or more can.
                        if (pageIndex == 1 && list.size() < 3) {
                            pullToRefreshListView
                                    .setMode(PullToRefreshBase.Mode.DISABLED);
                        }
                        if (pageIndex == 1) {
                            tagOfLimitshows.clear();
                        }
                        tagOfLimitshows.addAll(list);
                        onShowListView();
                    }
                }
            } else {
                if (pageIndex == 1) {
                    onShowErrorView();
                    pullToRefreshListView
                            .setMode(PullToRefreshBase.Mode.DISABLED);
                } else {
                    // Undoes the pull-up increment, so a failed page 3 sets pageIndex back to 2
                    // and the next pull asks for page 3 again.
                    pageIndex--;
                    pullToRefreshListView
                            .setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                }
            }
            // Runs for every answer that arrives while attached, including failures, so the search
            // button does not stay disabled.
            if(searchResultFragment!=null){
                searchResultFragment.setSearchSucess();
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch(v.getId()){
            case R.id.retryBtn:
                onShowLoadingView();
                postGetNetData();
                break;
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Incremented before the request. The failure branch of handleNetWorkData steps it back if
        // this page fails.
        pageIndex++;
        postGetNetData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The rows are tags: a tap opens the tag's shows, as the row's tag line does.
        TagOfLimitshow tagOfLimitshow = (TagOfLimitshow) parent.getAdapter().getItem(position);
        if (tagOfLimitshow != null) {
            Intent intent = new Intent(getActivity(), LimitshowOfTagUI.class);
            intent.putExtra("tag", new ShareTag(tagOfLimitshow.tagID, tagOfLimitshow.name, tagOfLimitshow.img));
            getActivity().startActivity(intent);
        }
    }
}
