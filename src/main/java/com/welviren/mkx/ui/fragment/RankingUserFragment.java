/*
 * Shows a ranking list of users, with the first three in a list header, loaded first from a
 * per-user cache file and then from the server. onCreateView starts a background thread that reads
 * and parses the cache file and posts the result to MyHandler. While the fragment is still
 * reachable, MyHandler fills the shared rankUserList, shows the list if there was cached data, and
 * then requests fresh data. Server replies arrive in handleNetWorkData, which rewrites the cache,
 * replaces the list, fills the header and switches between the list, loading and error layouts.
 * Pull-to-refresh and the retry button start the same request.
 */
package com.welviren.mkx.ui.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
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

import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.welviren.mkx.R;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.RankUser;
import com.welviren.mkx.ui.activity.DetailUi;
import com.welviren.mkx.ui.activity.MainUi;
import com.welviren.mkx.ui.adapter.RankingUserAdapter;
import com.welviren.mkx.util.ExpressionUtil;
import com.welviren.mkx.util.FileUtil;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.StringUtil;
import com.welviren.mkx.util.Utils;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 萌女排行榜
 *
 */
public class RankingUserFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener{


    private SwipeRefreshLayout swipeLayout;

    private View loadErrorLayout;// 加载错误布局

    private View loadingLayout;// 加载中布局

    private SharedPreferences settings;

	/**
	 * Appended to the user ID to name the cache file. With "time" appended, it is also the
	 * preference key for the last save time, so the reader and the writer must build the same
	 * name.
	 */
	private static final String cacheKeyWord = "RankUser_nvshen";

    private ListView listView;

    private RankingUserAdapter rankingUserAdapter;

    /**
     * Read by the header clicks and by MyHandler. handleNetWorkData replaces it with a new list
     * object and passes that list to the adapter through refreshView.
     */
    private List<RankUser> rankUserList = new ArrayList<RankUser>();

    private Handler handler = null;

    private View retryBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.goddess_listview_layout, null);
        // Must exist before getCacheList starts the thread that posts to it. It is created on the
        // UI thread, so handleMessage runs there and may touch views.
        handler = new MyHandler(this);
        settings = MbmApplication.getInstance().getSettings();
        initView(view);
        getCacheList();
        return view;
    }

    private void initView(View view) {
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        swipeLayout.setOnRefreshListener(this);
        Utils.setSwipeRefreshLayout(swipeLayout);

        loadErrorLayout = view.findViewById(R.id.loadErrorLayout);
        loadingLayout = view.findViewById(R.id.loadingLayout);
        listView = (ListView) view.findViewById(R.id.rankingListView);

        // Casts the host activity to MainUi, so this fragment must be hosted there. When its
        // findMethod flag is set, the refresh layout gets a 48dp bottom margin.
        if (((MainUi) getActivity()).findMethod) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) swipeLayout.getLayoutParams();
            params.bottomMargin = Utils.dip2px(48);
            swipeLayout.setLayoutParams(params);
        }

        // The header is added before setAdapter, which older ListView versions require for header
        // views.
        initTop3View(listView);
        rankingUserAdapter = new RankingUserAdapter(getActivity(), rankUserList);
        rankingUserAdapter.setShowValueView(false);
        rankingUserAdapter.setValueStr("魅力值:");
        listView.setAdapter(rankingUserAdapter);
        // Universal Image Loader pauses loading while the list is scrolled and while it is flung,
        // so scrolling stays smooth.
        listView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));

        retryBtn = view.findViewById(R.id.retryBtn);
        // The retry button and the three header images all route to onClick, which tells them
        // apart by view ID.
        retryBtn.setOnClickListener(this);
    }

    /**
     * 初始化前三名布局
     */
    private View initTop3View(ListView listView) {
        View view = View.inflate(getActivity(), R.layout.ranking_listview_top3_item, null);
        ImageView top1ImageView = (ImageView) view.findViewById(R.id.rankNum1HeadImageView);
        ImageView top2ImageView = (ImageView) view.findViewById(R.id.rankNum2HeadImageView);
        ImageView top3ImageView = (ImageView) view.findViewById(R.id.rankNum3HeadImageView);
        listView.addHeaderView(view);
        // Each image's height becomes its width times the ratio: a 200px-wide first-place image
        // gets 150px, and the others get 160px.
        setSquareView(top1ImageView, 0.75f);
        setSquareView(top2ImageView, 0.8f);
        setSquareView(top3ImageView, 0.8f);
        top1ImageView.setOnClickListener(this);
        top2ImageView.setOnClickListener(this);
        top3ImageView.setOnClickListener(this);
        return view;
    }

    private void setTop3View(List<RankUser>  rankUserList){
        // With fewer than three entries the header keeps whatever it showed before.
        if(null != rankUserList && rankUserList.size() >= 3){
            // The header view is a child of the list, so findViewById on listView reaches its
            // widgets.
            ImageView top1ImageView = (ImageView) listView.findViewById(R.id.rankNum1HeadImageView);
            ImageView top2ImageView = (ImageView) listView.findViewById(R.id.rankNum2HeadImageView);
            ImageView top3ImageView = (ImageView) listView.findViewById(R.id.rankNum3HeadImageView);
            TextView top1NameTextView = (TextView) listView.findViewById(R.id.rankNum1NameTextView);
            TextView top2NameTextView = (TextView) listView.findViewById(R.id.rankNum2NameTextView);
            TextView top3NameTextView = (TextView) listView.findViewById(R.id.rankNum3NameTextView);
            TextView top1ValueTextView = (TextView) listView.findViewById(R.id.rankNum1ValueTextView);
            TextView top2ValueTextView = (TextView) listView.findViewById(R.id.rankNum2ValueTextView);
            TextView top3ValueTextView = (TextView) listView.findViewById(R.id.rankNum3ValueTextView);

            RankUser rank1 = rankUserList.get(0);
            RankUser rank2 = rankUserList.get(1);
            RankUser rank3 = rankUserList.get(2);

            // The image path is the user ID, a separator and the image name, for example 42/a.jpg
            // for user 42 with image a.jpg.
            loadHeadImage(rank1.getUserID() + File.separator + rank1.getImg(), top1ImageView, rank1.getSex());
            loadHeadImage(rank2.getUserID() + File.separator + rank2.getImg(), top2ImageView, rank2.getSex());
            loadHeadImage(rank3.getUserID() + File.separator + rank3.getImg(), top3ImageView, rank3.getSex());

            top1NameTextView.setText(ExpressionUtil.convetAllFaceToStr(getActivity(), rank1.getUname()));
            top2NameTextView.setText(ExpressionUtil.convetAllFaceToStr(getActivity(), rank2.getUname()));
            top3NameTextView.setText(ExpressionUtil.convetAllFaceToStr(getActivity(), rank3.getUname()));

            String valueStr = "魅力值:";
            top1ValueTextView.setText(valueStr + rank1.getRank());
            top2ValueTextView.setText(valueStr + rank2.getRank());
            top3ValueTextView.setText(valueStr + rank3.getRank());

        }
    }

    /**
     * Sets the view's height from its width once the width is known, after the first layout pass.
     */
    private void setSquareView(final View view, final float proportion) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    boolean isFirst = true;

                    @Override
                    public void onGlobalLayout() {
                        // The listener stays registered, but the flag makes it act only once;
                        // otherwise the layout started by setLayoutParams would run it again.
                        if (isFirst) {
                            isFirst = false;
                            // 根据宽度设置高度
                            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view
                                    .getLayoutParams();
                            lp.height = (int) (view.getWidth() * proportion);
                            view.setLayoutParams(lp);
                        }
                    }
                });
    }
    private void getCacheList() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                List<RankUser> list = null;
                // Runs off the UI thread. The path must match the one saveCacheData writes.
                byte[] data = FileUtil.getFileDataByPath(FileUtil.getImageCachePath().getAbsolutePath() + File.separator + getUser().getUserID() + cacheKeyWord);
                if (data != null) {
                    String resultJson = StringUtil.newStringUtf8(data);
                    if (!StringUtil.isEmptyString(resultJson))
                        list = JsonUtil.json2List(resultJson, RankUser.class);
                }

                Bundle bundle = new Bundle();
                // When there is no file or its text is empty, nothing is put in the bundle, so the
                // handler sees null and goes straight to the online request.
                if (list != null)
                    bundle.putSerializable("list", (Serializable) list);
                // The bundle travels both as the message object and as its data, and the handler
                // reads only the data.
                Message msg = handler.obtainMessage(1, bundle);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 读取线上排行榜数据
     */
    private void getOnlineData() {
        String urlString = Url.getUri(Url.GET_NVSHEN_RANK_URL);
        String url = String.format(urlString);
        // The request uses flag 1. Its reply comes to handleNetWorkData, which does not check the
        // flag.
        addAsyncTack(1, url, RestfulHelper.RequestMethod.GET);
    }

    private void saveCacheData(String resultJson) {
        // An empty result is neither written nor timestamped, so the previous cache file stays.
        if (!StringUtil.isEmptyString(resultJson)) {
            FileUtil.createFileByData(FileUtil.getImageCachePath().getAbsolutePath() + File.separator + getUser().getUserID() + cacheKeyWord, StringUtil.getBytesUtf8(resultJson));
            SharedPreferences.Editor editor = settings.edit();
            // commit writes the preference synchronously, on the calling thread.
            editor.putLong(cacheKeyWord + "time", System.currentTimeMillis());
            editor.commit();
        }
    }

    /**
     * Each of these three methods makes exactly one of the list, loading and error layouts
     * visible.
     */
    private void showListView() {
        listView.setVisibility(View.VISIBLE);
        loadErrorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
    }

    private void showLoadingView() {
        loadingLayout.setVisibility(View.VISIBLE);
        loadErrorLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    private void showLoadErrorView() {
        loadErrorLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.retryBtn:
                // Switches to the loading layout until handleNetWorkData decides between the list
                // and the error layout.
                showLoadingView();
                getOnlineData();
                break;
            case R.id.rankNum1HeadImageView:
                // Each header image opens the detail screen for the user at its position, but only
                // if the list is long enough.
                if(null != rankUserList && rankUserList.size() >= 1){
                    RankUser user = rankUserList.get(0);
                    Intent intent = new Intent(getActivity(), DetailUi.class);
                    intent.putExtra("userID", user.getUserID());
                    getActivity().startActivity(intent);
                }
                break;
            case R.id.rankNum2HeadImageView:
                if(null != rankUserList && rankUserList.size() >= 2){
                    RankUser user = rankUserList.get(1);
                    Intent intent = new Intent(getActivity(), DetailUi.class);
                    intent.putExtra("userID", user.getUserID());
                    getActivity().startActivity(intent);
                }
                break;
            case R.id.rankNum3HeadImageView:
                if(null != rankUserList && rankUserList.size() >= 3){
                    RankUser user = rankUserList.get(2);
                    Intent intent = new Intent(getActivity(), DetailUi.class);
                    intent.putExtra("userID", user.getUserID());
                    getActivity().startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void handleNetWorkData(String resultJson, int requestFlag) {
        super.handleNetWorkData(resultJson, requestFlag);
        int resultCode = JsonUtil.getCode(resultJson);
        // The refresh spinner stops whether the request succeeded or failed.
        swipeLayout.setRefreshing(false);

        if (resultCode == 0) {

            // Only the "lbs" part of the reply is cached, and it is the same text that is parsed
            // below.
            String lbs = JsonUtil.getString(resultJson, "lbs");
            //缓存数据
            saveCacheData(lbs);

            // Replaces the field with a new list instead of filling the old one, so the adapter
            // gets the new list through refreshView.
            rankUserList = JsonUtil.json2List(lbs, RankUser.class);
            setTop3View(rankUserList);
            rankingUserAdapter.refreshView(rankUserList);
            // Scrolls back to the top so the refreshed ranking starts with the header.
            listView.setSelection(0);
            showListView();
        } else if (rankUserList == null || rankUserList.isEmpty()) {
            showLoadErrorView();
        }

    }

    /**
     * Static, with only a weak reference, so a queued message does not keep the fragment alive.
     */
    static class MyHandler extends Handler {
        private WeakReference<RankingUserFragment> reference;

        public MyHandler(RankingUserFragment rankingUserFragment) {
            reference = new WeakReference<RankingUserFragment>(rankingUserFragment);
        }


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RankingUserFragment panndaSignUserFragment = reference.get();
            // If the fragment has been collected, the message is dropped and no online request is
            // made.
            if (panndaSignUserFragment != null) {
                List<RankUser> list = (List<RankUser>) msg.getData().getSerializable("list");
                // An empty or missing cache leaves the current list and layouts untouched.
                if (list != null && list.size() > 0) {
                    ((RankingUserFragment) panndaSignUserFragment).rankUserList.clear();
                    ((RankingUserFragment) panndaSignUserFragment).rankUserList.addAll(list);
                    ((RankingUserFragment) panndaSignUserFragment).rankingUserAdapter.notifyDataSetChanged();
                    ((RankingUserFragment) panndaSignUserFragment).showListView();
                }

                // The online request runs after every cache read, whether or not it found data.
                panndaSignUserFragment.getOnlineData();
            }
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh uses the same request as the retry button. handleNetWorkData stops the
        // spinner.
        getOnlineData();
    }
}
