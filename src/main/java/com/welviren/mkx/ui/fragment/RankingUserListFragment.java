/*
 * Shows user ranking lists as swipeable pages, one page per entry of TYPE_STR, with a row of tabs
 * that follows the selected page. initView builds every page up front (refresh wrapper, list,
 * footer and adapter) and stores layouts and adapters in two parallel lists indexed through
 * getCurrentTypePosition. Selecting a page or tab sets the static currentType and calls
 * refreshView. refreshView fills the adapter from the in-memory list or the per-user cache file,
 * and asks the server when data is short or older than twelve hours. Responses reach
 * handleNetWorkData with the list type as request flag; on success it writes the cache and redraws
 * without sending another request.
 */
package com.welviren.mkx.ui.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager_2;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.welviren.mkx.R;
import com.welviren.mkx.data.Constant;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.RankUser;
import com.welviren.mkx.ui.activity.BuyServiceUi;
import com.welviren.mkx.ui.activity.CharmRankingListUi;
import com.welviren.mkx.ui.activity.DetailUi;
import com.welviren.mkx.ui.activity.WebViewUi;
import com.welviren.mkx.ui.adapter.RankingAdapter;
import com.welviren.mkx.util.ExpressionUtil;
import com.welviren.mkx.util.FileUtil;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.LoginRegResponseUtil;
import com.welviren.mkx.util.StringUtil;
import com.welviren.mkx.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 排行榜
 * 
 */
public class RankingUserListFragment extends MainViewFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Application-wide preferences, assigned in initView before the first refreshView. They hold
     * the last update time of each list under cacheKeyWord + "time" + type.
     */
    private SharedPreferences settings;

    /**
     * Prefix used both in cache file names (after the user ID, before the type) and in update-time
     * keys, so each list type gets its own file and key; for type 11 the key is
     * RankingUserListFragment_time11.
     */
    private final String cacheKeyWord = "RankingUserListFragment_";
    
    /** 当前显示的列表类型 */
    public static int currentType = -1;
    /**
     * Labels shown in front of a rank value, given to each adapter and to the top-three views:
     * TYPE4STR for TYPE_ROOKIE, TYPE0STR for TYPE_GODDESS, TYPE1STR for TYPE_TUHAO_WEEK, TYPE2STR
     * for TYPE_FEMALE_WEEK and TYPE3STR for TYPE_FANS.
     */
    public static final String TYPE4STR = "";
    public static final String TYPE0STR = "女神值:";
    public static final String TYPE1STR = "土豪值:";
    public static final String TYPE2STR = "魅力值:";
    public static final String TYPE3STR = "粉丝数:";
    /**
     * List type codes. A code is formatted into the rank URL, passed as the request flag and
     * appended to cache file names and preference keys, so changing a value means its old cached
     * file and time are no longer read.
     */
    public static final int TYPE_TUHAO_ALL   = 1; //土豪总榜
    public static final int TYPE_CHARM_ALL   = 2; //魅力总榜
    public static final int TYPE_FANS        = 3; //粉丝榜
    public static final int TYPE_ROOKIE      = 4; //新秀榜
    public static final int TYPE_GODDESS     = 5; //女神榜
    public static final int TYPE_TUHAO_WEEK  = 11; //土豪周榜
    public static final int TYPE_FEMALE_WEEK = 21; //魅力周榜

    /** 屏幕水平滑动 的滑动ViewPager */
    private ViewPager_2 viewPager;
    /** 屏幕水平滑动中，作为ViewPager 的 item 的 listView 布局 */
    private List<View> listViewLayouts = new ArrayList<View>();
    /**
     * Kept in the same order as listViewLayouts and TYPE_STR, so index i of each list belongs to
     * type TYPE_STR[i].
     */
    private List<RankingAdapter> adapters = new ArrayList<RankingAdapter>();
    /** 所有列表 类型的数据类型 */
    private final int[] TYPE_STR = {TYPE_TUHAO_WEEK, TYPE_FEMALE_WEEK, TYPE_FANS};

    /** 缓存列表数据的更新时间间隔 ：12小时*/ 
    private final long UPDATE_TIME = 1000 * 60 * 60 * 12;//ms*s*m*h
    
    /**
     * Tab labels. The tuhao week, charm week and fans tabs each have an indicator view (the _view
     * fields) whose background marks selection, while rookieTab and goddessTab change their own
     * background instead.
     */
    private TextView maleTab;
    private View maleTab_view;
    private TextView femaleTab;
    private View femaleTab_view;
    private TextView fansTab;
    private View fansTab_view;
    private TextView rookieTab;
    private TextView goddessTab;

    /** 土豪周榜的 列表数据 */
    private List<RankUser> maleList;
    /** 魅力周榜的 列表数据 */
    private List<RankUser> femaleList;
    /**
     * In-memory copies of the remaining lists, filled from the cache file or a server response;
     * they stay null until that type is first loaded.
     */
    private List<RankUser> fansList;
    private List<RankUser> rookieList;
    private List<RankUser> goddessList;

    /** 构造函数 */
    public RankingUserListFragment() {}
        
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
	}

    /**
     * 初始化数据
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds all pages, wires the tabs and starts loading the first list before the root view
        // is returned.
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.ranking_fragment_ui, container,false);
        this.initView(rootView, inflater);
        return rootView;
    }

    /** 初始化视图中的UI */
    public void initView(View view, LayoutInflater inflater) {
        viewPager = (ViewPager_2) view.findViewById(R.id.viewPager);
        /* 构造viewPager adapter 中显示的view */
        for(int i = 0; i < TYPE_STR.length; i++) {
            // Each page is inflated without a parent so that MyPagerAdapter can attach it later;
            // the loop runs once per TYPE_STR entry, giving three pages.
            View layout = inflater.inflate(R.layout.ranking_listview_layout, null);
            SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) layout.findViewById(R.id.swipeLayout);
            // Every page shares this fragment as refresh listener, so onRefresh cannot tell pages
            // apart and reloads currentType, the visible page.
            swipeLayout.setOnRefreshListener(this);
            Utils.setSwipeRefreshLayout(swipeLayout);
            ListView listView =  (ListView) layout.findViewById(R.id.rankingListView);
            View footerView = inflater.inflate(R.layout.ranking_listview_footer, null);
            // The footer's mainView click is handled in onClick, which opens CharmRankingListUi.
            footerView.findViewById(R.id.mainView).setOnClickListener(this);
            // The footer is attached only when the page type is not TYPE_GODDESS.
            if(TYPE_STR[i] != TYPE_GODDESS) {
                listView.addFooterView(footerView);//女神榜不加底部布局
            }
            // Each adapter starts with its own empty list, which getListViewData reads back
            // through getArrayList; an empty adapter is what makes resumeMethod reload.
            List<RankUser> rankUserList = new ArrayList<RankUser>();
            RankingAdapter rankingUserAdapter = new RankingAdapter(getActivity(), rankUserList);
            if(TYPE_STR[i] == TYPE_TUHAO_WEEK) {
                rankingUserAdapter.setValueStr(TYPE1STR);//设置土豪周榜type 的值str
            } else if (TYPE_STR[i] == TYPE_FEMALE_WEEK) {
                rankingUserAdapter.setValueStr(TYPE2STR);//设置魅力周榜type 的值str
            } else if (TYPE_STR[i] == TYPE_FANS) {
                rankingUserAdapter.setValueStr(TYPE3STR);//设置粉丝榜type 的值str
            } else if (TYPE_STR[i] == TYPE_GODDESS) {
                rankingUserAdapter.setValueStr(TYPE0STR);//设置女神榜type 的值str
            } else if (TYPE_STR[i] == TYPE_ROOKIE) {
                // For TYPE_ROOKIE the value column is hidden and the stub holding the buy-VIP
                // layout is inflated, so that the show methods can later find buyVipLayout on this
                // page.
                rankingUserAdapter.setShowValueView(false);
                ViewStub viewStub = (ViewStub)layout.findViewById(R.id.viewStub_buyVipLayout);
                viewStub.inflate();
            }
            listView.setAdapter(rankingUserAdapter);

            View retryBtn = layout.findViewById(R.id.retryBtn);
            retryBtn.setOnClickListener(this);
            // Universal Image Loader pauses image loading while the list scrolls or flings and
            // resumes when it stops.
            listView.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));

            // Layout and adapter are added at the same index, keeping both lists aligned with
            // TYPE_STR.
            listViewLayouts.add(layout);
            adapters.add(rankingUserAdapter);
        }

        viewPager.setAdapter(new MyPagerAdapter());
        viewPager.setOnPageChangeListener(onPageChangeListener);

        maleTab = (TextView) view.findViewById(R.id.maleTab);
        femaleTab = (TextView) view.findViewById(R.id.femaleTab);
        fansTab = (TextView) view.findViewById(R.id.fansTab);
        rookieTab = (TextView) view.findViewById(R.id.rookieTab);
        goddessTab = (TextView) view.findViewById(R.id.goddessTab);
        
        maleTab_view = view.findViewById(R.id.maleTab_view);
        femaleTab_view = view.findViewById(R.id.femaleTab_view);
        fansTab_view = view.findViewById(R.id.fansTab_view);
        

        maleTab.setOnClickListener(this);
        femaleTab.setOnClickListener(this);
        fansTab.setOnClickListener(this);
        rookieTab.setOnClickListener(this);
        goddessTab.setOnClickListener(this);
        
        // refreshView reads settings, so this assignment has to happen before the refreshView call
        // below.
        settings = MbmApplication.getInstance().getSettings();

        // The caller picks the starting list through the "currentType" extra; without it the first
        // TYPE_STR entry, TYPE_TUHAO_WEEK (11), is used.
        currentType = getActivity().getIntent().getIntExtra("currentType", TYPE_STR[0]);//默认取土豪周榜
        
        // currentType is already set, so if the pager reports this selection, onPageSelected finds
        // the type unchanged and skips its refresh; the explicit calls below then style the tabs
        // and load the list once.
        viewPager.setCurrentItem(getCurrentTypePosition(currentType));
        showOrHideTab();
        changeTabBg(currentType);
        refreshView(currentType);
    }

    /** 初始化排行榜列表的头布局 */
    private View initTop3View(ListView listView, LayoutInflater inflater) {
        // Inflates the top-three header and adds it to the list. The avatars get height-to-width
        // ratios of 0.75 and 0.8 once laid out, and the banner and avatars send their clicks to
        // onClick.
        View top3View = inflater.inflate(R.layout.ranking_listview_top3_item, null);
        ImageView bannerImageView = (ImageView) top3View.findViewById(R.id.banner);
        ImageView top1ImageView = (ImageView) top3View.findViewById(R.id.rankNum1HeadImageView);
        ImageView top2ImageView = (ImageView) top3View.findViewById(R.id.rankNum2HeadImageView);
        ImageView top3ImageView = (ImageView) top3View.findViewById(R.id.rankNum3HeadImageView);
        listView.addHeaderView(top3View);
        setSquareView(top1ImageView, 0.75f);
        setSquareView(top2ImageView, 0.8f);
        setSquareView(top3ImageView, 0.8f);
        bannerImageView.setOnClickListener(this);
        top1ImageView.setOnClickListener(this);
        top2ImageView.setOnClickListener(this);
        top3ImageView.setOnClickListener(this);
        return top3View;
    }

    @SuppressWarnings("deprecation")
    private void setTop3View(int type, List<RankUser> rankUserList) {
        // The header views are looked up through the list, so this only fills something when the
        // top-three header was added to that list. A null list or one with fewer than three
        // entries leaves the header as it is.
        ListView listView = getListView(type);
        if((null == rankUserList) || rankUserList.size() < 3) {
            return;
        }
        ImageView bannerImageView = (ImageView) listView.findViewById(R.id.banner);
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
        // The first avatar is sized as a single column across the screen width, the second and
        // third as half-width columns; see setTop3ViewParams.
        setTop3ViewParams(top1ImageView, 1);
        setTop3ViewParams(top2ImageView, 2);
        setTop3ViewParams(top3ImageView, 2);
        // Avatar path is user ID and image name joined by the file separator, e.g. user 1024 and
        // image a.jpg give 1024/a.jpg.
        loadHeadImage(rankUser1.getUserID() + File.separator + rankUser1.getImg(), top1ImageView, rankUser1.getSex());
        loadHeadImage(rankUser2.getUserID() + File.separator + rankUser2.getImg(), top2ImageView, rankUser2.getSex());
        loadHeadImage(rankUser3.getUserID() + File.separator + rankUser3.getImg(), top3ImageView, rankUser3.getSex());
        top1NameTextView.setText(ExpressionUtil.convetAllFaceToStr(getActivity(),rankUser1.getUname()));
        top2NameTextView.setText(ExpressionUtil.convetAllFaceToStr(getActivity(),rankUser2.getUname()));
        top3NameTextView.setText(ExpressionUtil.convetAllFaceToStr(getActivity(),rankUser3.getUname()));

        // The label is picked by type; a type without a case keeps the empty string.
        String valueStr = "";
        switch(type) {
        case TYPE_TUHAO_WEEK : 
            valueStr = TYPE1STR;
            break;
        case TYPE_FEMALE_WEEK :
            valueStr = TYPE2STR;
            break;
        case TYPE_FANS:
            valueStr = TYPE3STR;
            break;
        case TYPE_GODDESS:
            valueStr = TYPE0STR;
            break;
        case TYPE_ROOKIE:
            valueStr = TYPE4STR;
            break;
        }
        
        // The rookie list shows no value, so its three value views are hidden; every other type
        // shows its label followed by getRank().
        if(type == TYPE_ROOKIE) {
            top1ValueTextView.setVisibility(View.GONE);
            top2ValueTextView.setVisibility(View.GONE);
            top3ValueTextView.setVisibility(View.GONE);
        } else {
            top1ValueTextView.setVisibility(View.VISIBLE);
            top2ValueTextView.setVisibility(View.VISIBLE);
            top3ValueTextView.setVisibility(View.VISIBLE);
            top1ValueTextView.setText(valueStr + rankUser1.getRank());
            top2ValueTextView.setText(valueStr + rankUser2.getRank());
            top3ValueTextView.setText(valueStr + rankUser3.getRank());
        }

        // The banner image comes from the shared banner info map. An empty img hides the banner,
        // and when the banner is tapped onClick reads the url entry from the same map.
        HashMap<String, String> bannerMap = LoginRegResponseUtil.getInstance().getBannerInfo();
        String img = bannerMap.get("img");
        if(!StringUtil.isEmptyString(img)) {
            bannerImageView.setVisibility(View.VISIBLE);
            loadImage(img, bannerImageView);//加载banner图片
        } else {
            bannerImageView.setVisibility(View.GONE);//隐藏广告图
        }
    }

    
    private View getMainLayout(int type) {
        // Precondition: type must be in TYPE_STR. Otherwise the position is -1 and
        // listViewLayouts.get(-1) throws IndexOutOfBoundsException.
        int typePosition = getCurrentTypePosition(type);
        return listViewLayouts.get(typePosition);
    }
    
    private ListView getListView(int type) {
        ListView view = null;
        // Any exception in the lookup, including one from an unknown type, is printed and the
        // method returns null instead of throwing.
        try {
            view = (ListView)getMainLayout(type).findViewById(R.id.rankingListView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }
    
    private SwipeRefreshLayout getRefreshLayout(int type) {
        SwipeRefreshLayout view = null;
        // Same lookup as getListView, but for the page's SwipeRefreshLayout; it returns null on
        // failure.
        try {
            view = (SwipeRefreshLayout)getMainLayout(type).findViewById(R.id.swipeLayout);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    private RankingAdapter getListViewAdapter(int type) {
        // Unlike getListView, nothing is caught here, so the type must be in TYPE_STR.
        int typePosion = getCurrentTypePosition(type);
        return adapters.get(typePosion);
    }

    private List<RankUser> getListViewData(int type) {
        // Returns the list the adapter currently shows; resumeMethod, handleNetWorkData and the
        // avatar clicks inspect it.
        return getListViewAdapter(type).getArrayList();
    }

    private void refreshView(int type) {
        // Default path: show cached data and request from the server when needed.
        refreshView(type, true);
    }

    /**
     * With isNullToLoad false the method only redraws from cache and never requests.
     * handleNetWorkData passes false after saving, so a response with fewer than three entries
     * does not start another request.
     */
    private void refreshView(int type, boolean isNullToLoad) {
        
        // Each known type logs one StatService event under the DiscoveryTab id; other types log
        // nothing.
        switch(type) {
            case TYPE_TUHAO_WEEK:
                StatService.onEvent(getActivity(), "DiscoveryTab", "排行榜->土豪周榜");
                break;
            case TYPE_FEMALE_WEEK:
                StatService.onEvent(getActivity(), "DiscoveryTab", "排行榜->魅力周榜");
                break;
            case TYPE_FANS:
                StatService.onEvent(getActivity(), "DiscoveryTab", "排行榜->粉丝榜");
                break;
            case TYPE_ROOKIE:
                StatService.onEvent(getActivity(), "DiscoveryTab", "排行榜->新秀榜");
                break;
            case TYPE_GODDESS:
                StatService.onEvent(getActivity(), "DiscoveryTab", "排行榜->女神榜");
                break;
            default:
                break;
        }
        
        // The rookie list needs VIP. Non-VIP users get the buy-VIP view, with no cache read and no
        // request.
        if(type == TYPE_ROOKIE && !Utils.isVip(getUser())) {//新秀榜需vip
            showBuyVipView(type);
        } else {
            boolean isNeedToLoad = false;
            List<RankUser> rankUserList = getCacheList(type);//代表当前列表数据
            // Data is shown only with at least three entries. One or two entries count as missing
            // and force a request, and the adapter keeps whatever it showed before.
            if((rankUserList != null) && rankUserList.size() >= 3) {
                getListViewAdapter(type).refreshView(rankUserList);
                // Jumps back to the top after new data is set.
                getListView(type).setSelection(0);
                showListView(type);
            } else {//缓存数据不足时需重新加载
                isNeedToLoad = true;
            }
            
            // The time is 0 when the type was never saved, so the age test below is then always
            // true.
            long lastUpdateTime = settings.getLong(cacheKeyWord + "time"+type, 0);//list数据更新时间
            if(isNullToLoad) {
                // Example: data saved at T and checked at T + 13 h gives 46,800,000 ms >
                // 43,200,000 ms, so the list is requested again even though the cache is already
                // shown.
                if (isNeedToLoad || (System.currentTimeMillis() - lastUpdateTime > UPDATE_TIME)) {//无缓存或缓存过期时请求网络
                    getOnlineData(type);
                }
            }
        }
    }

    @Override
    public void updateTopView() {
    }

    @Override
    public void resumeMethod() {
        // On resume the tabs are restyled for currentType. The adapter is notified at the end so
        // that its rows redraw even when the data has not changed.
        updateTopView();
        changeTabBg(currentType);
        List<RankUser> rankUserList = getListViewData(currentType);
        // Only an adapter that holds no entries triggers a reload; a non-empty list stays as it
        // is, even when it is stale.
        if(rankUserList != null && rankUserList.size() <= 0) {//榜单无数据时重新刷新
            refreshView(currentType);
        }
        getListViewAdapter(currentType).notifyDataSetChanged();
    }

    @Override
    public void pauseMethod() {
    }
    
    //----------------------------数据获取--------------------------------
    private void getOnlineData(int type) {
        // The goddess rank URL takes no format argument; every other type is formatted into the
        // rank URL, e.g. 21 for the charm week list. The type is passed first to addAsyncTack, and
        // handleNetWorkData treats requestFlag as that type.
        if (type == TYPE_GODDESS) {//女神榜
            String urlString = Url.getUri(Url.GET_NVSHEN_RANK_URL);
            String url = String.format(urlString);
            addAsyncTack(type, url, RestfulHelper.RequestMethod.GET);
        } else {
            String urlString = Url.getUri(Url.GET_RANK_URL);
            String url = String.format(urlString, type);
            addAsyncTack(type, url, RestfulHelper.RequestMethod.GET);
        }
        
    }

    //----------------------------视图显示--------------------------------
    private void showLoadErrorView(int type) {
        // A page has four states: error, loading, list and buy-VIP. Each is shown by toggling the
        // visibility of the same child views; this method shows only the error layout.
        View layout = getMainLayout(type);
        View loadErrorLayout = layout.findViewById(R.id.loadErrorLayout);
        View loadingLayout = layout.findViewById(R.id.loadingLayout);
        View listView = layout.findViewById(R.id.rankingListView);
        loadErrorLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        // buyVipLayout exists only on the rookie page, whose stub initView inflates, so it is
        // touched only for TYPE_ROOKIE.
        if(type == TYPE_ROOKIE) {
            View buyVipLayout = layout.findViewById(R.id.buyVipLayout);
            buyVipLayout.setVisibility(View.GONE);
        }
    }
    /**
     * Called only for TYPE_ROOKIE, whose page holds the inflated buy-VIP layout. It hides the
     * other states and sends clicks on the buy button to onClick.
     */
    private void showBuyVipView(int type) {
        View layout = getMainLayout(type); 
        View loadErrorLayout = layout.findViewById(R.id.loadErrorLayout);
        View loadingLayout = layout.findViewById(R.id.loadingLayout);
        View listView = layout.findViewById(R.id.rankingListView);
        View buyVipLayout = layout.findViewById(R.id.buyVipLayout);
        buyVipLayout.setVisibility(View.VISIBLE);
        loadErrorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        View buyVip = buyVipLayout.findViewById(R.id.buyVip);
        buyVip.setOnClickListener(this);
    }
    
    /**
     * Shows the list and hides the error and loading layouts, plus the buy-VIP layout on the
     * rookie page.
     */
    private void showListView(int type) {
        View layout = getMainLayout(type); 
        View loadErrorLayout = layout.findViewById(R.id.loadErrorLayout);
        View loadingLayout = layout.findViewById(R.id.loadingLayout);
        View listView = layout.findViewById(R.id.rankingListView);
        listView.setVisibility(View.VISIBLE);
        loadErrorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        if(type == TYPE_ROOKIE) {
            View buyVipLayout = layout.findViewById(R.id.buyVipLayout);
            buyVipLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the loading layout and hides the list, the error layout and, on the rookie page, the
     * buy-VIP layout.
     */
    private void showLoadingView(int type) {
        View layout = getMainLayout(type);
        View loadErrorLayout = layout.findViewById(R.id.loadErrorLayout);
        View loadingLayout = layout.findViewById(R.id.loadingLayout);
        View listView = layout.findViewById(R.id.rankingListView);
        loadingLayout.setVisibility(View.VISIBLE);
        loadErrorLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        if(type == TYPE_ROOKIE) {
            View buyVipLayout = layout.findViewById(R.id.buyVipLayout);
            buyVipLayout.setVisibility(View.GONE);
        }
    }

    // ----------------------------数据缓存相关-----------------------------
    private List<RankUser> getCacheList(int type) {
        // Memory first: a non-empty in-memory list for the type is returned as it is, without
        // reading the file.
        switch(type) {
        case TYPE_TUHAO_WEEK : //土豪周榜
            if(maleList != null && maleList.size() > 0) {
                return maleList;
            }
            break;
        case TYPE_FEMALE_WEEK : //魅力周榜
            if(femaleList != null && femaleList.size() > 0) {
                return femaleList;
            }
            break;
        case TYPE_FANS : 
            if(fansList != null && fansList.size() > 0) { //粉丝榜
                return fansList;
            }
            break;
        case TYPE_ROOKIE :
            if(rookieList != null && rookieList.size() > 0) {//新秀榜
                return rookieList;
            }
        case TYPE_GODDESS :
            if(goddessList != null && goddessList.size() > 0) {//女神榜
                return goddessList;
            }
            break;
        }
        // Otherwise the cached JSON is read from the image cache folder. The file name is user ID
        // + cacheKeyWord + type with no separator, e.g. 1024RankingUserListFragment_11 for user
        // 1024 and type 11. Parsing also refills the in-memory list.
        byte[] data = FileUtil.getFileDataByPath(FileUtil.getImageCachePath().getAbsolutePath() + File.separator + getUser().getUserID() + cacheKeyWord + type);
        if(data != null) {
            String resultJson = StringUtil.newStringUtf8(data);//读取缓存文件中的json
            if(!StringUtil.isEmptyString(resultJson)) {
                switch(type) {
                case TYPE_TUHAO_WEEK : //土豪周榜
                    maleList = parseData(resultJson);
                    return maleList;
                case TYPE_FEMALE_WEEK : //魅力周榜
                    femaleList = parseData(resultJson);
                    return femaleList;
                case TYPE_FANS : //粉丝榜
                    fansList = parseData(resultJson);
                    return fansList;
                case TYPE_ROOKIE :
                    rookieList = parseData(resultJson);//新秀榜
                    return rookieList;
                case TYPE_GODDESS :
                    goddessList = parseData(resultJson);//女神榜
                    return goddessList;
                }
                
            }
        }
        // Returns null when no file data is read, the text is empty or the type has no case;
        // refreshView treats null as a reason to request.
        return null;
    }

    /** 缓存列表数据并记录更新时间 */
    private void saveCacheData(String resultJson, int type) {
        // An empty JSON string saves nothing and leaves the update time and in-memory list
        // unchanged.
        if(!StringUtil.isEmptyString(resultJson)) {
            // Writes the file at the same path getCacheList reads, then commits the update time,
            // then parses the JSON into the matching in-memory list.
            FileUtil.createFileByData(FileUtil.getImageCachePath().getAbsolutePath() + File.separator + getUser().getUserID() + cacheKeyWord + type, StringUtil.getBytesUtf8(resultJson));
            SharedPreferences.Editor editor = settings.edit();
            editor.putLong(cacheKeyWord + "time" + type, System.currentTimeMillis());
            editor.commit();
            switch (type) {
                case TYPE_TUHAO_WEEK : //土豪周榜
                    maleList = parseData(resultJson);
                    break;
                case TYPE_FEMALE_WEEK : //魅力周榜
                    femaleList = parseData(resultJson);
                    break;
                case TYPE_FANS : 
                    fansList = parseData(resultJson);
                    break;
                case TYPE_ROOKIE :
                    rookieList = parseData(resultJson);//新秀榜
                    break;
                case TYPE_GODDESS :
                    goddessList = parseData(resultJson);//女神榜
                    break;
            }
        }
    }
    
    /**
     * 设置控件的宽高比
     * @param proportion 控件高度与宽度的比例
     * */
    private void setSquareView(final View view,final float proportion) {
        // The listener stays registered but acts only on its first layout pass, setting height to
        // width times proportion; e.g. width 400 px at 0.75 gives 300 px. The view's parent must
        // use FrameLayout.LayoutParams, or the cast throws.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            boolean isFirst = true;
            @Override 
            public void onGlobalLayout() {
                if(isFirst) {
                    isFirst = false;
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
                    lp.height = (int) (view.getWidth()*proportion); 
                    view.setLayoutParams(lp);
                }
            }
        });
    }
    
    /** 选中状态，颜色改变 */
    private void changeTabBg(int currentType) {
        
        // The selected tab gets white text. The week and fans tabs mark selection with a white
        // indicator view below them, while the goddess and rookie tabs swap drawable backgrounds.
        int selectColor = getResources().getColor(R.color.white);
        int unSelectColor = getResources().getColor(R.color.color_edcdd6);
        goddessTab.setTextColor(currentType == TYPE_GODDESS ? selectColor : unSelectColor);
        goddessTab.setBackgroundResource(currentType == TYPE_GODDESS ? R.drawable.collect_tab_bg_selected : R.drawable.collect_left_tab_bg_unselect);
        maleTab.setTextColor(currentType == TYPE_TUHAO_WEEK ? selectColor : unSelectColor);
        maleTab_view.setBackgroundResource(currentType == TYPE_TUHAO_WEEK ? R.color.white : android.R.color.transparent);
        rookieTab.setTextColor(currentType == TYPE_ROOKIE ? selectColor : unSelectColor);
        rookieTab.setBackgroundResource(currentType == TYPE_ROOKIE ? R.drawable.collect_tab_bg_selected : R.drawable.collect_middle_tab_bg_unselect);
        femaleTab.setTextColor(currentType == TYPE_FEMALE_WEEK ? selectColor : unSelectColor);
        femaleTab_view.setBackgroundResource(currentType == TYPE_FEMALE_WEEK ? R.color.white : android.R.color.transparent);
        fansTab.setTextColor(currentType == TYPE_FANS ? selectColor : unSelectColor);
        fansTab_view.setBackgroundResource(currentType == TYPE_FANS ? R.color.white : android.R.color.transparent);
        
    }

    @SuppressWarnings("unchecked")
    private List<RankUser> parseData(String resultJson) {
        // Turns the JSON array text into RankUser objects; getCacheList and saveCacheData both
        // parse through here.
        return JsonUtil.json2List(resultJson, RankUser.class);
    }

    @Override
    public void onLeftButtonClick() {
        // Finishes the hosting activity before running the base handler.
        getActivity().finish();
        super.onLeftButtonClick();
    }

    @Override
    public void onRightButtonClick() {
        super.onRightButtonClick();
        // Opens a fixed web address in whatever app handles ACTION_VIEW.
        Uri uri = Uri.parse("https://www.app.example");
        startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
    
    @Override
    public void onClick(View v) {
        // Clicks from tabs, footer, retry button, banner, buy button and top-three avatars all
        // arrive here; super.onClick runs afterwards for every view.
        switch (v.getId()) {
            case R.id.mainView:
                Intent charmIntent = new Intent(getActivity(), CharmRankingListUi.class);//跳魅力值排行榜
                // The charm ranking screen gets type 1 when the tuhao week list is visible, and 2
                // otherwise.
                if(currentType == TYPE_TUHAO_WEEK) {
                    charmIntent.putExtra("type", 1);
                } else {
                    charmIntent.putExtra("type", 2);
                }
                startActivity(charmIntent);
                break;
            case R.id.retryBtn:
                // Retry shows the loading state first; refreshView then either shows cached data
                // or requests again.
                showLoadingView(currentType);
                refreshView(currentType);//请求
                break;
            case R.id.goddessTab:
                // Tab clicks only move the pager; onPageSelected then updates currentType, the tab
                // styles and the data.
                viewPager.setCurrentItem(getCurrentTypePosition(TYPE_GODDESS));
                break;
            case R.id.maleTab:
                viewPager.setCurrentItem(getCurrentTypePosition(TYPE_TUHAO_WEEK));
                break;
            case R.id.rookieTab:
                viewPager.setCurrentItem(getCurrentTypePosition(TYPE_ROOKIE));
                break;
            case R.id.femaleTab:
                viewPager.setCurrentItem(getCurrentTypePosition(TYPE_FEMALE_WEEK));
                break;
            case R.id.fansTab:
                viewPager.setCurrentItem(getCurrentTypePosition(TYPE_FANS));
                break;
            case R.id.banner:
                String url = (String) LoginRegResponseUtil.getInstance().getBannerInfo().get("url");
                WebViewUi.startThisActivity(getActivity(), "", url);//跳指定的网页
                break;
            case R.id.buyVip://跳转购买vip
                StatService.onEvent(getActivity(), "DiscoveryTab", "排行榜->新秀榜->购买VIP");
                Intent intent3 = new Intent(getActivity(), BuyServiceUi.class);
                startActivity(intent3);
                break;
            case R.id.rankNum1HeadImageView:
                List<RankUser> rankUserList = getListViewData(currentType);
                // Each avatar opens DetailUi for the user at its rank. The size check guards short
                // lists, so a tap on a missing rank does nothing.
                if (rankUserList != null && rankUserList.size() >= 1) {
                    RankUser rankUser = rankUserList.get(0);
                    Intent intent = new Intent(getActivity(), DetailUi.class);
                    intent.putExtra("userID", rankUser.getUserID());//点击第一名用户跳转用户详情页
                    getActivity().startActivity(intent);
                }
                break;
            case R.id.rankNum2HeadImageView:
                List<RankUser> rankUserList2 = getListViewData(currentType);
                if (rankUserList2 != null && rankUserList2.size() >= 2) {
                    RankUser rankUser = rankUserList2.get(1);
                    Intent intent = new Intent(getActivity(), DetailUi.class);
                    intent.putExtra("userID", rankUser.getUserID());
                    getActivity().startActivity(intent);
                }
                break;
            case R.id.rankNum3HeadImageView:
                List<RankUser> rankUserList3 = getListViewData(currentType);
                if (rankUserList3 != null && rankUserList3.size() >= 3) {
                    RankUser rankUser = rankUserList3.get(2);
                    Intent intent = new Intent(getActivity(), DetailUi.class);
                    intent.putExtra("userID", rankUser.getUserID());
                    getActivity().startActivity(intent);
                }
                break;
        }
        super.onClick(v);
    }

    @Override
    public void handleNetWorkData(String result, int requestFlag) {
        super.handleNetWorkData(result, requestFlag);
        int resultCode = JsonUtil.getCode(result);//服务端code
        // requestFlag carries the list type, so it picks the page to update.
        int type = requestFlag;

        // For every response, the list state is shown and the refresh spinner stopped before the
        // result code is checked.
        showListView(type);
        getRefreshLayout(type).setRefreshing(false);//关闭下拉刷新状态
        // Code 0: the lbs field is cached, then the page is redrawn from cache with isNullToLoad
        // false, so no new request follows.
        if(resultCode == 0) {
            String resultJson = JsonUtil.getString(result, "lbs");
            saveCacheData(resultJson, type);//存储数据到缓存文件,更新时间存到sp
            refreshView(type, false);
        } else if(TYPE_ROOKIE == requestFlag && 16 == resultCode) {
            showBuyVipView(type);
        } else {
            // Any other failure keeps a list that is already shown and shows the error view only
            // when the adapter is empty.
            List<RankUser> rankUserList = getListViewData(type);//列表无数据时显示加载失败
            if(rankUserList == null || rankUserList.size() == 0) {
                showLoadErrorView(type);
            }
        }
        
    }

    @Override
    public void onRefresh() {
        // All pages share this listener, so the visible type, currentType, is requested; the
        // spinner is stopped in handleNetWorkData.
        getOnlineData(currentType);
    }

    /**
     * Serves the prebuilt layouts from listViewLayouts. destroyItem only detaches a layout, so its
     * list and adapter survive and are reattached unchanged.
     */
    private class MyPagerAdapter extends PagerAdapter {
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager_2) container).removeView(listViewLayouts.get(position));
        }

        @Override
        public int getCount() {
            return listViewLayouts.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager_2) container).addView(listViewLayouts.get(position), 0);
            return listViewLayouts.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page object is the layout itself, so a reference comparison is enough.
            return view == object;
        }
    }
    
    /** ViewPage 切换监听 */
    private ViewPager_2.OnPageChangeListener onPageChangeListener = new ViewPager_2.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {
            
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            
        }

        @Override
        public void onPageSelected(int position) {
            // The position maps back to its type through TYPE_STR. Each case acts only when the
            // type differs from currentType, so reselecting the current page does not reload it.
            int typeId = TYPE_STR[position];
            switch(typeId) {
                case TYPE_TUHAO_WEEK:
                    if(currentType != TYPE_TUHAO_WEEK) {
                        currentType = TYPE_TUHAO_WEEK;
                        changeTabBg(currentType);
                        refreshView(currentType);
                    }
                    break;
                case TYPE_FEMALE_WEEK:
                    if(currentType != TYPE_FEMALE_WEEK) {
                        currentType = TYPE_FEMALE_WEEK;
                        changeTabBg(currentType);
                        refreshView(currentType);
                    }
                    break;
                case TYPE_FANS:
                    if(currentType != TYPE_FANS) {
                        currentType = TYPE_FANS;
                        changeTabBg(currentType);
                        refreshView(currentType);
                    }
                    break;
                case TYPE_GODDESS:
                    if(currentType != TYPE_GODDESS) {
                        currentType = TYPE_GODDESS;
                        changeTabBg(currentType);
                        refreshView(currentType);
                    }
                    break;
                case TYPE_ROOKIE:
                    if(currentType != TYPE_ROOKIE) {
                        currentType = TYPE_ROOKIE;
                        changeTabBg(currentType);
                        refreshView(currentType);
                    }
                    break;
            }
        }
    };

    /**
     * Hides each tab whose type is not in TYPE_STR. With the current TYPE_STR the rookie and
     * goddess tabs are hidden and three tabs remain.
     */
    private void showOrHideTab() {
        if(null != maleTab) {
            maleTab.setVisibility(getCurrentTypePosition(TYPE_TUHAO_WEEK) == -1 ?  View.GONE : View.VISIBLE);
        }
        if(null != femaleTab) {
            femaleTab.setVisibility(getCurrentTypePosition(TYPE_FEMALE_WEEK) == -1 ?  View.GONE : View.VISIBLE);
        }
        if(null != fansTab) {
            fansTab.setVisibility(getCurrentTypePosition(TYPE_FANS) == -1 ?  View.GONE : View.VISIBLE);
        }
        if(null != goddessTab) {
            goddessTab.setVisibility(getCurrentTypePosition(TYPE_GODDESS) == -1 ?  View.GONE : View.VISIBLE);
        }
        if(null != rookieTab) {
            rookieTab.setVisibility(getCurrentTypePosition(TYPE_ROOKIE) == -1 ?  View.GONE : View.VISIBLE);
        }
    }

    private int getCurrentTypePosition(int cTypt) {
        // Linear search of TYPE_STR that returns the first matching index or -1, e.g. 21 gives 1
        // and 5 gives -1.
        int position = -1;
        for(int i = 0; i < TYPE_STR.length; i++) {
            if(cTypt == TYPE_STR[i]) {
                position = i;
                break;
            }
        }
        return position;
    }

    /** 设置header View 的宽高 */
    private void setTop3ViewParams(ImageView iv, int colum) {
        // Sizes an avatar for a row of colum equal columns: space is 5 dp per gap between columns
        // plus 10 dp on each side, width is the rest of the screen divided by colum, height is 0.7
        // of width. Example with 5 dp = 10 px, 10 dp = 20 px, a 1080 px screen and colum 2: space
        // 50, width 515, height 360.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) iv.getLayoutParams();
        int space = Utils.dip2px(5) * (colum - 1) + Utils.dip2px(10) * 2;
        int itemW = (Constant.screenWidth - space) / colum;
        params.width = itemW;
        int itemH = (int) (itemW * 0.7); //高宽比 0.7
        params.height = itemH;
        iv.setLayoutParams(params);
    }
    
}
