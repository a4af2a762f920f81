/*
 * Shows two tabbed pages of related users in a pager, with a count on each tab, filled first from
 * a per-user cached JSON file and then from a network request. initView builds the two
 * CollectFragmentPager pages once, wires the tab headers and the page listener, and opens the page
 * given by the activity intent. It then calls initData, which parses the cache and sends the count
 * request. handleNetWorkData writes the fresh response back to the cache, parses it into counts
 * and user lists, and tells both pages to reload. mySaveCount and saveMeCount hold the tab counts
 * shared by parseData, setCollectCount and updateCount.
 */
package com.welviren.mkx.ui.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager_2;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.welviren.mkx.R;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.MbmApplication;
import com.welviren.mkx.model.RelationShipUser;
import com.welviren.mkx.util.FileUtil;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.LogUtil;
import com.welviren.mkx.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CollectFragment extends BaseFragment implements View.OnClickListener {

    /**
     * getCacheKeyStr joins this suffix to the user ID to name both the cache file and the
     * preferences timestamp key.
     */
    public static final String cacheKeyWord = "collectCache";

    /**
     * Passed to addAsyncTack and checked in handleNetWorkData to recognise the count response.
     */
    private static final int GET_USER_COUNT_REQUEST = 0;

    /**
     * Page positions, also used as indexes into collectFragmentPagers, so they must match the
     * order in which initView adds the pages.
     */
    public static final int MY_COLLECT_VIEW = 0;
    public static final int COLLECT_ME_VIEW = 1;

    private ViewPager_2 viewPager;
    private MyPagerAdapter myPagerAdapter;
    /**
     * A field, so the pages outlive a rebuilt view; initView only fills it while it is empty.
     */
    private List<CollectFragmentPager> collectFragmentPagers = new ArrayList<CollectFragmentPager>();

    private View myCollectLayout;
    private TextView myCollectTab;
    private TextView myCollectTabCount;

    private View collectMeLayout;
    private TextView collectMeTab;
    private TextView collectMeTabCount;
    /**
     * Tab counts last set by parseData; updateCount changes mySaveCount in place.
     */
    private int mySaveCount;
    private int saveMeCount;
    private SharedPreferences settings;

    private int index = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.collect_fragment_ui, container, false);
        initView(rootView,inflater);
        return rootView;
    }

    private void initView(View rootView, LayoutInflater inflater) {
        updateTopView();
        settings = MbmApplication.getInstance().getSettings();
        viewPager = (ViewPager_2) rootView.findViewById(R.id.viewPager);

        // Builds the two pages only on the first view creation; later views reuse the same page
        // instances instead of adding duplicates.
        if (collectFragmentPagers.isEmpty()) {
            collectFragmentPagers.add(new CollectFragmentPager(MY_COLLECT_VIEW, CollectFragment.this));
            collectFragmentPagers.add(new CollectFragmentPager(COLLECT_ME_VIEW, CollectFragment.this));
        }

        viewPager.setOnPageChangeListener(onPageChangeListener);
        myPagerAdapter = new MyPagerAdapter(getFragmentManager());
        viewPager.setAdapter(myPagerAdapter);

        myCollectLayout = rootView.findViewById(R.id.mySaveLayout);
        myCollectTab = (TextView) rootView.findViewById(R.id.mySaveTv);
        myCollectTabCount = (TextView) rootView.findViewById(R.id.mySavedCount);

        collectMeLayout = rootView.findViewById(R.id.savedLayout);
        collectMeTab = (TextView) rootView.findViewById(R.id.saveMeTv);
        collectMeTabCount = (TextView) rootView.findViewById(R.id.saveMeCount);

        myCollectLayout.setOnClickListener(this);
        collectMeLayout.setOnClickListener(this);

        // The "index" extra picks the opening page: 0 by default (MY_COLLECT_VIEW), 1 for
        // COLLECT_ME_VIEW.
        index = getActivity().getIntent().getIntExtra("index",0);
        viewPager.setCurrentItem(index);

        // Runs after the count views are looked up, because parseData writes to them through
        // setCollectCount.
        initData();
    }

    private void updateTopView() {
        initTitleBar(R.string.collectTitle, true, 0);
    }

    /**
     * Lowers the my-collect count by one and redraws both labels, e.g. 5 becomes "(4)". Neither
     * the cache file nor the server is updated here.
     */
    public void updateCount() {
        setCollectCount(--mySaveCount,saveMeCount);
    }

    /**
     * The GET response comes back in handleNetWorkData with this flag.
     */
    public void getCollectCount() {
        String url = Url.getUri(Url.COLLECTORS__URI);
        addAsyncTack(GET_USER_COUNT_REQUEST, url, RestfulHelper.RequestMethod.GET);
    }

    /**
     * Shows cached counts and lists before the network reply. When there is no cache,
     * getCacheListData returns null and only the request runs.
     */
    private void initData() {
        String result = getCacheListData();
        if(!StringUtil.isEmptyString(result)) {
            parseData(result);
        }
        getCollectCount();
    }

    /**
     * A count of 0 hides its label; any other value is shown in brackets, e.g. 12 becomes "(12)".
     */
    private void setCollectCount(int myCollectTabStr,int collectMeTabStr) {
        if (myCollectTabStr == 0) {
            myCollectTabCount.setVisibility(View.GONE);
        } else {
            myCollectTabCount.setVisibility(View.VISIBLE);
            myCollectTabCount.setText("(" + myCollectTabStr + ")");
        }

        if (collectMeTabStr == 0) {
            collectMeTabCount.setVisibility(View.GONE);
        } else {
            collectMeTabCount.setVisibility(View.VISIBLE);
            collectMeTabCount.setText("(" + collectMeTabStr + ")");
        }
    }

    @Override
    public void handleNetWorkData(String result, int requestFlag) {
        super.handleNetWorkData(result, requestFlag);
        // Skips the response when it is empty or when the fragment no longer has an activity.
        if (!StringUtil.isEmptyString(result) && getActivity() != null) {
            int resultCode = JsonUtil.getCode(result);
            // Only code 0 is handled; other codes leave the cached values on screen.
            if(resultCode == 0) {
                if (requestFlag == GET_USER_COUNT_REQUEST) {
                    // Stores the raw response in the same format that initData later reads back
                    // from the cache.
                    saveCacheData(result);
                    parseData(result);

                    // Reloads both pages after parseData has given them their new lists.
                    collectFragmentPagers.get(MY_COLLECT_VIEW).initData();
                    collectFragmentPagers.get(COLLECT_ME_VIEW).initData();
                    LogUtil.log("getData");
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Clicking a header only changes the page; tab colours and title are updated in
        // onPageSelected.
        switch (v.getId()) {
            case R.id.mySaveLayout:
                viewPager.setCurrentItem(0);
                break;
            case R.id.savedLayout:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    /**
     * Serves pages straight from collectFragmentPagers, so the page count equals that list's size
     * (two).
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return collectFragmentPagers.get(position);
        }

        @Override
        public int getCount() {
            return collectFragmentPagers.size();
        }
    }

    private ViewPager_2.OnPageChangeListener onPageChangeListener = new ViewPager_2.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        // Colours the selected tab's text with color_F25F83 and gives it the selected background.
        // The other tab's text turns color_A1A0A7 and its background is cleared. Page 1 also
        // changes the title and records a statistics event.
        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0: {   //我粉的人的界面
                    titleView.setText(getActivity().getString(R.string.collectTitle));
                    myCollectTab.setTextColor(getResources().getColor(R.color.color_F25F83));
                    myCollectTabCount.setTextColor(getResources().getColor(R.color.color_F25F83));
                    collectMeTab.setTextColor(getResources().getColor(R.color.color_A1A0A7));
                    collectMeTabCount.setTextColor(getResources().getColor(R.color.color_A1A0A7));
                    myCollectLayout.setBackgroundResource(R.drawable.collect_left_tab_bg_selected);
                    collectMeLayout.setBackgroundResource(0);
                    break;
                }
                case 1: {   //我的粉丝的界面

                    titleView.setText(getActivity().getString(R.string.collect_desc8));
                    StatService.onEvent(getActivity(),"AccountTab","粉丝->查看我的粉丝");
                    myCollectTab.setTextColor(getResources().getColor(R.color.color_A1A0A7));
                    myCollectTabCount.setTextColor(getResources().getColor(R.color.color_A1A0A7));
                    collectMeTab.setTextColor(getResources().getColor(R.color.color_F25F83));
                    collectMeTabCount.setTextColor(getResources().getColor(R.color.color_F25F83));
                    myCollectLayout.setBackgroundResource(0);
                    collectMeLayout.setBackgroundResource(R.drawable.collect_right_tab_bg_selected);
                    break;
                }
            }
        }
    };

    /**
     * The file is written on a new thread, while the timestamp under the key plus "time" is
     * committed at once. The timestamp can therefore be stored before the file write ends.
     */
    private void saveCacheData(final String resultJson) {
        new Thread() {
            @Override
            public void run() {
                FileUtil.createFileByData(FileUtil.getImageCachePath().getAbsolutePath() + File.separator +
                        getCacheKeyStr(),StringUtil.getBytesUtf8(resultJson));
            }
        }.start();
        final SharedPreferences.Editor editor = settings.edit();
        editor.putLong(getCacheKeyStr() + "time", System.currentTimeMillis());
        editor.commit();
    }

    /**
     * One cache per user, e.g. user ID 42 gives "42-collectCache".
     */
    private String getCacheKeyStr() {
        return MbmApplication.getInstance().getUser_2().getUserID() + "-" + cacheKeyWord;
    }

    /**
     * If friendCnt or friendMeCnt is not whole-number text, Integer.valueOf throws
     * NumberFormatException before any count or list is updated.
     */
    private void parseData(String resultStr) {
        mySaveCount = Integer.valueOf(JsonUtil.getString(resultStr,"friendCnt"));
        saveMeCount = Integer.valueOf(JsonUtil.getString(resultStr,"friendMeCnt"));

        setCollectCount(mySaveCount, saveMeCount);

        String mylove = JsonUtil.getString(resultStr,"mylove");
        String loveMe = JsonUtil.getString(resultStr,"loveMe");

        List<RelationShipUser> myloveList = JsonUtil.json2List(mylove,RelationShipUser.class);
        List<RelationShipUser> loveMeList = JsonUtil.json2List(loveMe,RelationShipUser.class);

        // A list that fails to parse to null leaves that page's earlier list in place.
        if(myloveList != null) {
            collectFragmentPagers.get(MY_COLLECT_VIEW).setUserList(myloveList);
        }

        if(loveMeList != null) {
            collectFragmentPagers.get(COLLECT_ME_VIEW).setUserList(loveMeList);
        }
    }

    /**
     * Reads the per-user file from the image cache directory. Returns null when the file gives no
     * data or its UTF-8 text is empty.
     */
    private String getCacheListData() {
        byte[] data = FileUtil.getFileDataByPath(
                FileUtil.getImageCachePath().getAbsolutePath() +
                        File.separator + getCacheKeyStr());
        if (data != null) {
            String resultJson = StringUtil.newStringUtf8(data);
            if(!StringUtil.isEmptyString(resultJson)) {
                return resultJson;
            }
        }
        return null;
    }
}
