/*
 * Shows one sex's member list for a gang as a paged, multi-select list and reports its selection
 * state to a parent through a Handler. getUserData fetches a page at creation, on the retry
 * button, or when an idle scroll reaches the last row. handleNetWorkData receives each reply,
 * appends the users, advances pageIndex and swaps the footer views. The fields isRequesting,
 * isBottom and pageIndex together keep at most one request pending and stop paging after an empty
 * later page. After each non-empty load or selection change, sendMsgToMainFragment posts the
 * adapter's select-all state to the handler given in the constructor.
 */
package com.welviren.mkx.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welviren.mkx.R;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.BaseUserInfo;
import com.welviren.mkx.service.UserService;
import com.welviren.mkx.ui.adapter.SendGiftPersonSelectAdapter;
import com.welviren.mkx.ui.view.MyListView;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The lint check is silenced because the fragment gets its sex, gang ID and handler only through
 * this non-default constructor.
 */
@SuppressLint("ValidFragment")
public class SendGiftPersonSelectFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * These values are passed as the sex argument in the user-list URL; the main fragment builds
     * one page with each value.
     */
    public static final int MAN_TYPE = 1;
    public static final int FEMALE_TYPE = 2;
    private MyListView listView;
    /**
     * Next page to request, starting at 1. It only advances after a non-empty reply, so a failed
     * or empty page is asked for again with the same number.
     */
    private int pageIndex = 1;
    private SendGiftPersonSelectAdapter adapter;
    /**
     * Set once a later page comes back empty; after that, scrolling no longer starts loads.
     */
    private boolean isBottom = false;
    /**
     * Blocks a second request while one is pending; handleNetWorkData clears it on both success
     * and error codes.
     */
    private boolean isRequesting = false;
    /**
     * One past the index of the last visible row, updated on every scroll callback.
     */
    private int visibleLast = 0;
    /**
     * Loading row shown under the list while a page after the first is pending; once an empty page
     * marks the end, it is replaced by textView.
     */
    private View footerView;
    private TextView textView;
    private int sex;
    private int gangID;
    private View loadingView;
    private View loadErrorLayout, retryBtn;
    /**
     * Request flag passed to addAsyncTack and matched again in handleNetWorkData.
     */
    private final int GET_USER_DATA = 0;

    private List<BaseUserInfo> userList = new ArrayList<BaseUserInfo>();
    private Handler handler;

    public SendGiftPersonSelectFragment(int sex, int gangID, Handler handler) {
        this.sex = sex;
        this.gangID = gangID;
        this.handler = handler;
    }

    /**
     * Example: with 20 rows in the adapter, scrolling so that firstVisibleItem is 12 and
     * visibleItemCount is 8 gives visibleLast 20. When scrolling stops, 20 equals the adapter
     * count, so the next page is requested.
     */
    private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // The count comes from the list's own adapter, so it includes any header or footer
                // rows the list wraps around userList.
                int lastIndex = view.getAdapter().getCount();

                if (!isBottom && visibleLast == lastIndex) {
                    getUserData();
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            visibleLast = firstVisibleItem + visibleItemCount;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.send_gift_person_select_fragment, container, false);
        // initView must run first, because getUserData uses listView and its footer.
        initView(view, inflater);
        initData();
        return view;
    }

    private void initView(View view, LayoutInflater inflater) {
        initTitleBar(R.string.msg_btn_gift_gang, true, 0);
        loadErrorLayout = view.findViewById(R.id.loadErrorLayout);
        loadingView = view.findViewById(R.id.loadingLayout);
        retryBtn = view.findViewById(R.id.retryBtn);
        retryBtn.setOnClickListener(listener);
        listView = (MyListView) view.findViewById(R.id.listView);
        adapter = new SendGiftPersonSelectAdapter(getActivity(), userList);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(onScrollListener);
        listView.setOnItemClickListener(this);
        //init footerview
        footerView = inflater.inflate(R.layout.listview_footer_view, null);
        // A 45dp white blank row that takes the place of the loading footer after the last page.
        textView = new TextView(getActivity());
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, Utils.dip2px(45));
        textView.setLayoutParams(param);
        textView.setBackgroundColor(Color.WHITE);
    }

    public void initData() {
        getUserData();
    }

    /**
     * In each of these three states, exactly one of the loading, error and list views is visible.
     */
    private void showLoadErrorView() {
        loadingView.setVisibility(View.GONE);
        loadErrorLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    private void showNormalView() {
        loadingView.setVisibility(View.GONE);
        loadErrorLayout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    private void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
        loadErrorLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    private void getUserData() {
        if (!isRequesting) {
            // The loading footer is added only for pages after the first, and only when no footer
            // is attached, so repeated calls never stack it.
            if (pageIndex > 1) {
                if (listView.getFooterViewsCount() == 0) {
                    listView.addFooterView(footerView);
                }
            }
            String url = Url.getUri(Url.GET_GANG_USER_LIST, Url.PORT);
            // The format arguments are filled in the order page index, sex, gang ID.
            url = String.format(url, pageIndex, sex, gangID);
            addAsyncTack(GET_USER_DATA, url, RestfulHelper.RequestMethod.GET);
            // The flag is set after queuing the request; the reply clears it.
            isRequesting = true;
        }
    }

    @Override
    public void handleNetWorkData(String result, int requestFlag) {
        super.handleNetWorkData(result, requestFlag);
        // The full-screen loading view is hidden for every reply, success or not.
        loadingView.setVisibility(View.GONE);
        int resultCode = JsonUtil.getCode(result);
        if (resultCode == 0) {//OK
            switch (requestFlag) {
                case GET_USER_DATA:
                    isRequesting = false;
                    String resultJson = JsonUtil.getString(result, "users");
                    List<BaseUserInfo> mList = JsonUtil.json2List(resultJson, BaseUserInfo.class);
                    // When json2List gives null, the current list is kept as it is; only when no
                    // users have been loaded yet is the error view shown.
                    if (mList != null) {
                        /** 刷新界面*/
                        showNormalView();
                        if (mList.size() == 0) {// 没有数据
                            // An attached footer means this was a later page, so an empty reply
                            // marks the end: the loading row becomes the blank spacer and isBottom
                            // stops further paging. With no footer attached, the empty reply was
                            // the first page, and only the pull refresh is closed.
                            if (listView.getFooterViewsCount() != 0) {
                                listView.removeFooterView(footerView);
                                listView.addFooterView(textView);
                                Toast.makeText(getActivity(), "已经到底了~", Toast.LENGTH_SHORT).show();
                                isBottom = true;
                            } else {
                                listView.onRefreshComplete();
                            }
                        } else {// 恢复默认状态
                            UserService.getInstance().saveBaseUserList(mList);
                            if (listView.getFooterViewsCount() != 0) {
                                listView.removeFooterView(footerView);
                            }
                            // Page 1 replaces the list, so a reload does not duplicate users;
                            // later pages append.
                            if (pageIndex == 1) {
                                userList.clear();
                            }
                            userList.addAll(mList);
                            adapter.refreshListView(userList);
                            // Incremented only here, after a page that had users, so pageIndex
                            // names the next unfetched page.
                            pageIndex++;
                            sendMsgToMainFragment();
                        }
                    } else if (userList.size() == 0) {
                        showLoadErrorView();
                    }
                    break;
                default:
                    break;
            }
        } else {
            // On a non-zero code the pending flag and the loading footer are released, so the next
            // idle scroll can retry the same page. The error view replaces the list only when
            // nothing has been loaded.
            if (requestFlag == GET_USER_DATA) {
                if (listView.isTopRefreshing())
                    listView.onRefreshComplete();
                if (listView.getFooterViewsCount() != 0) {
                    listView.removeFooterView(footerView);
                }
                isRequesting = false;
            }
            if (userList == null || userList.size() == 0)
                showLoadErrorView();
        }
    }

    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.retryBtn:
                    // Retry shows the spinner and asks again for the current pageIndex.
                    showLoadingView();
                    getUserData();
                    break;
            }
        }
    };

    public void handleAll() {
        // Calling setSelectLst with null and true is the action behind the parent's all button;
        // the resulting state is then reported so the button label follows it.
        adapter.setSelectLst(null, true);
        sendMsgToMainFragment();
    }

    public void sendMsgToMainFragment() {
        // The Message carries only a Bundle with the isSelectAll key that the parent's handler
        // reads.
        Message message = new Message();
        Bundle b = new Bundle();
        b.putBoolean("isSelectAll", adapter.isSelectAll());
        message.setData(b);
        handler.sendMessage(message);
    }

    public List<BaseUserInfo> getSelectLst() {
        return adapter.getSelectLst();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The position is shifted by one, so list row 1 maps to userList index 0. A tap that
            // maps outside userList, such as row 0 giving -1, throws, and the empty catch swallows
            // it.
            adapter.setSelectLst(userList.get(position - 1), false);
            sendMsgToMainFragment();
        } catch (Exception e) {

        }
    }

}
