/*
 * Shows a paged list of gangs. On creation a background thread reads the locally cached list, and
 * the handler shows it if it is non-empty and then requests page 1 from the server.
 * handleNetWorkData then replaces or extends the list and caches each fresh page 1. Scrolling to
 * the footer requests the next page and pull-to-refresh restarts from page 1, with currentPage,
 * isBottom and isLoadingMore shared between these paths to stop duplicate or useless requests.
 * Tapping a gang or creating one starts an activity for result, and onActivityResult then adds,
 * removes or replaces the matching entry in place.
 */
package com.welviren.mkx.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.welviren.mkx.R;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.GangInfo;
import com.welviren.mkx.service.GangInfoService;
import com.welviren.mkx.ui.activity.CreateGangUi;
import com.welviren.mkx.ui.activity.GangDetailUi;
import com.welviren.mkx.ui.adapter.GangAdapter;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.Utils;

import java.util.LinkedList;
import java.util.List;

public class GangListFragment extends BaseFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener
{

    /**
     * Request flag for a list page; the same value selects the branch in handleNetWorkData.
     */
    private final static int GET_GANGLIST = 0;

    /**
     * Message code posted by initData's thread once the cached list has been read.
     */
    private final static int GET_CACHE_DATA = 1;

    /**
     * Request codes for startActivityForResult; onActivityResult branches on these two values.
     */
    private final static int GOTO_CREATE_UI = 2;

    private final static int GOTO_MAIN_UI = 3;

    private View loadingErrorView;
    private View loadingView;
    private View retryBtn;
    private GangAdapter gangAdapter;
    private ListView listView;
    /**
     * Next page number to request. It starts at 1, is reset to 1 by onRefresh, and advances only
     * after a non-empty page arrives.
     */
    private int currentPage = 1;
    /**
     * Backing list shared with GangAdapter, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private LinkedList<GangInfo> gangInfos = new LinkedList<GangInfo>();
    /**
     * Set once no more pages are expected. It stops scroll-triggered loading and hides the footer
     * until onRefresh clears it.
     */
    private boolean isBottom;
    private SwipeRefreshLayout swipeLayout;
    private View collectFooterView;
    /**
     * Written by onScroll: the visible row count and the position just past the last visible row,
     * used to detect the footer and to restore the scroll position after a page loads.
     */
    private int collectMeVisibleCount = 0;
    private int collectMeVisibleLast = 0;
    /**
     * True from the moment a page request is queued until its response is handled, so refresh and
     * scroll loading do not queue a second request.
     */
    private boolean isLoadingMore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.ganglist_fragment_ui,
                container, false);
        initView(rootView);
        return rootView;
    }

    public void initView(View view)
    {
        swipeLayout = (SwipeRefreshLayout) view
                .findViewById(R.id.swipeLayout);
        swipeLayout.setOnRefreshListener(this);
        Utils.setSwipeRefreshLayout(swipeLayout);
        initTitleBar();
        baseback.setText("");
        baseback.setBackgroundResource(R.drawable.btn_left_selector);
        listView = (ListView) view.findViewById(R.id.gang_listview);

        retryBtn = (View) view.findViewById(R.id.retryBtn);
        retryBtn.setOnClickListener(this);
        loadingErrorView = (View) view.findViewById(R.id.loadErrorLayout);
        loadingView = (View) view.findViewById(R.id.loadingLayout);

        // PauseOnScrollListener pauses image loading while the list is dragged or flung and
        // forwards each scroll event to onScrollListener below, which drives paging.
        listView.setOnScrollListener(new PauseOnScrollListener(imageLoader,
                true, true, onScrollListener));
        // The footer is added before setAdapter, so ListView wraps GangAdapter and the footer
        // takes the position right after the last gang.
        collectFooterView = View.inflate(getActivity(),
                R.layout.listview_footer_view, null);
        listView.addFooterView(collectFooterView);

        gangAdapter = new GangAdapter(getActivity(), gangInfos);
        listView.setAdapter(gangAdapter);
        listView.setOnItemClickListener(this);
        // initData runs after the adapter is set because its handler callback notifies
        // gangAdapter.
        initData();

    }

    private void initTitleBar()
    {
        setRightLayoutVisible(false);
        initTitleBar(R.string.gang_title, false, 0);
        setRightLayoutVisible(false);
        initTitleBar(R.string.msglist_desc, false, 0);
        titleLoadView.setVisibility(View.GONE);
        baseBtn.setVisibility(View.VISIBLE);
        baseBtn.setText(R.string.create);
        baseBtn.setTextColor(getResources().getColor(R.color.light_white));
        baseback.setVisibility(View.VISIBLE);
        titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
                null);
        titleView.setVisibility(View.VISIBLE);
        setMidLayoutVisible(false);
    }

    @Override
    public void onLeftButtonClick()
    {
        getActivity().finish();
        super.onLeftButtonClick();
    }

    @Override
    public void onRightButtonClick()
    {
        // A user already in a gang (gangID above 0) is told to leave it first instead of opening
        // the create screen.
        if (getUser().getGangID() > 0)
        {
            Toast.makeText(getActivity(), "请先退出您当前加入的帮派~", Toast.LENGTH_SHORT)
                    .show();
        } else
        {
            startActivityForResult(new Intent(getActivity(),
                    CreateGangUi.class), GOTO_CREATE_UI);
        }
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId())
        {
            // Retry swaps the error view for the loading view and requests currentPage again. That
            // page is still 1, because the error view only appears when page 1 failed with an
            // empty list.
            case R.id.retryBtn:
                showLoadingView();
                getGangList();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, and it is expected to come with an Intent carrying the extras
        // read below.
        if (resultCode == Activity.RESULT_OK)
        {
            GangInfo gangInfo;
            int gangID = data.getIntExtra("gangID", 0);
            boolean isDismiss = data.getBooleanExtra("isDismiss", false);
            boolean isChangeInfo = data.getBooleanExtra("isChangeInfo", false);
            switch (requestCode)
            {
                case GOTO_CREATE_UI:
                    gangInfo = (GangInfo) data.getSerializableExtra("gangInfo");
                    // A newly created gang goes to the top of the list unless the result reports a
                    // dismissed gang with a positive ID.
                    if (!(isDismiss && gangID > 0))
                    {
                        if (gangInfo != null)
                        {
                            gangInfos.addFirst(gangInfo);
                            gangAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                // Results from GangDetailUi: a dismissed gang is removed, while changed info
                // replaces the entry at the same index so the row keeps its place. In both cases
                // only the first entry with a matching gangID is touched.
                case GOTO_MAIN_UI:
                    if (isDismiss && gangID > 0)
                    {
                        int index = -1;
                        int position = -1;
                        // Linear search: position counts every element, so index ends as the
                        // match's list index, or stays -1 if there is none.
                        for (GangInfo info : gangInfos)
                        {
                            position++;
                            if (info.gangID == gangID)
                            {
                                index = position;
                                break;
                            }
                        }
                        if (index >= 0)
                        {
                            this.gangInfos.remove(index);
                            gangAdapter.notifyDataSetChanged();
                        }
                    } else if (isChangeInfo)
                    {
                        gangInfo = (GangInfo) data.getSerializableExtra("gangInfo");
                        int index = -1;
                        int position = -1;
                        if (gangInfo != null)
                        {
                            for (GangInfo info : gangInfos)
                            {
                                position++;
                                if (info.gangID == gangInfo.gangID)
                                {
                                    index = position;
                                    break;
                                }
                            }
                            if (index >= 0)
                            {
                                gangInfos.remove(index);
                                gangInfos.add(index, gangInfo);
                                gangAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
            }

        }
    }

    private void initData()
    {
        // The cache read runs off the UI thread, and its result is passed back through handler so
        // the adapter's list is only changed on the main thread.
        new Thread()
        {
            public void run()
            {
                List<GangInfo> gangInfos = GangInfoService.getInstance()
                        .getGangList();
                Message msg = handler.obtainMessage(GET_CACHE_DATA, gangInfos);
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * The Handler binds to the looper of the thread that constructs the fragment, which is where
     * the posted list is merged into the adapter.
     */
    private Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case GET_CACHE_DATA:
                    List<GangInfo> gangInfos = (List<GangInfo>) msg.obj;
                    // A null or empty cache leaves the loading view up. Either way page 1 is then
                    // fetched, so cached rows appear first and a non-empty network result replaces
                    // them.
                    if (gangInfos != null && gangInfos.size() > 0)
                    {
                        showListView();
                        GangListFragment.this.gangInfos.addAll(gangInfos);
                        gangAdapter.notifyDataSetChanged();
                    }
                    getGangList();
                    break;
            }
        }
    };

    private void getGangList()
    {
        // The URL template has a placeholder for the page, filled with currentPage. The flag
        // routes the response to the GET_GANGLIST branch of handleNetWorkData.
        String url = Url.getUri(Url.GET_GANGLIST, Url.PORT);
        url = String.format(url, currentPage);
        addAsyncTack(GET_GANGLIST, url, RestfulHelper.RequestMethod.GET);
        isLoadingMore = true;
    }

    /**
     * Writes the list to the local cache on a background thread. Only page 1 is passed here, so
     * the cache holds the first page that initData reads next time.
     */
    public void saveCacheData(final List<GangInfo> list)
    {
        new Thread()
        {
            public void run()
            {
                GangInfoService.getInstance().saveGangList(list);
            }
        }.start();
    }

    /**
     * The three show methods keep exactly one of the loading view, the error view and the list
     * visible.
     */
    private void showLoadingView()
    {
        loadingView.setVisibility(View.VISIBLE);
        loadingErrorView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    private void showLoadingErrorView()
    {
        loadingView.setVisibility(View.GONE);
        loadingErrorView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    private void showListView()
    {
        loadingView.setVisibility(View.GONE);
        loadingErrorView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    public void handleNetWorkData(String result, int requestFlag)
    {
        super.handleNetWorkData(result, requestFlag);
        // Cleared before the activity check, so a response that arrives after the fragment
        // detaches still unblocks later loads.
        isLoadingMore = false;
        if (this.getActivity() != null)
        {
            swipeLayout.setRefreshing(false);
            int resultCode = JsonUtil.getCode(result);
            if (resultCode == 0)
            {
                switch (requestFlag)
                {
                    case GET_GANGLIST:
                        showListView();
                        String resultJson = JsonUtil.getString(result, "gangs");
                        List<GangInfo> mList = JsonUtil.json2List(resultJson,
                                GangInfo.class);
                        if (mList != null)
                        {
                            // Only page 1 is cached, and it is cached even when it is empty.
                            if (currentPage == 1)
                            {
                                saveCacheData(mList);
                            }
                            // An empty later page marks the end. An empty page 1 does not set
                            // isBottom.
                            if (mList.size() == 0)
                            {
                                if (currentPage != 1)
                                {
                                    isBottom = true;
                                }
                            } else
                            {
                                // A first page with fewer than 10 gangs is treated as the whole
                                // list: for example, 7 rows set isBottom so the footer never asks
                                // for page 2. Later pages end only on an empty response.
                                if (currentPage == 1 && mList.size() < 10)
                                {
                                    isBottom = true;
                                }
                                if (currentPage == 1)
                                {
                                    // Clearing here drops cached rows or rows from before a
                                    // refresh, so page 1 replaces the list instead of being
                                    // appended to it.
                                    this.gangInfos.clear();
                                }
                                this.gangInfos.addAll(mList);
                                gangAdapter.notifyDataSetChanged();
                                // Advanced only after rows arrive, so a failed or empty response
                                // repeats the same page next time.
                                currentPage++;
                            }
                            if (isBottom)
                            {
                                // The footer is hidden and the toast shown only when a footer is
                                // attached.
                                if (listView.getFooterViewsCount() != 0)
                                {
                                    collectFooterView.setVisibility(View.GONE);
                                    Toast.makeText(getActivity(), "已经到底了~",
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else
                            {
                                collectFooterView.setVisibility(View.VISIBLE);
                            }
                            // currentPage is still 1 only when page 1 came back empty. Otherwise
                            // the selection is collectMeVisibleLast minus collectMeVisibleCount,
                            // the first visible position recorded by onScroll: first 5 with 6
                            // visible gives 11 - 6 = 5, so the view stays where the user was.
                            if (currentPage == 1)
                            {
                                listView.setSelection(0);
                            } else
                            {
                                listView.setSelection(collectMeVisibleLast
                                        - collectMeVisibleCount);
                            }
                        }
                        break;
                }
            } else
            {
                // Failures after data is shown keep the current rows; the error view appears only
                // when nothing has loaded yet on page 1.
                if (currentPage == 1 && gangInfos.size() == 0)
                {
                    showLoadingErrorView();
                }
            }
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position,
                            long id)
    {
        // The footer row's position equals gangInfos.size(), so this check keeps taps on it from
        // indexing past the list.
        if (position < gangInfos.size())
        {
            int gangID = gangInfos.get(position).gangID;
            Intent intent = new Intent(getActivity(), GangDetailUi.class);
            intent.putExtra("gangID", gangID);
            startActivityForResult(intent, GOTO_MAIN_UI);
        }
    }

    @Override
    public void onRefresh()
    {
        // A refresh while a page request is pending is dropped and its spinner stopped, so a
        // pending response cannot interleave with the reset of currentPage.
        if (isLoadingMore)
        {
            swipeLayout.setRefreshing(false);
            return;
        }
        isBottom = false;
        currentPage = 1;
        getGangList();
    }

    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener()
    {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            // Loading is checked only when scrolling stops. The adapter count includes the footer,
            // so with 10 gangs the count is 11, and a load starts when first visible 5 plus 6
            // visible reaches 11, meaning the footer is on screen.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
            {
                int lastIndex = view.getAdapter().getCount();
                if (isBottom)
                {
                    return;
                }
                if (collectMeVisibleLast == lastIndex && !isLoadingMore)
                {
                    getGangList();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount)
        {
            collectMeVisibleCount = visibleItemCount;
            // Position just past the last visible row, compared with the adapter count when
            // scrolling stops.
            collectMeVisibleLast = firstVisibleItem + visibleItemCount;
        }
    };

}
