/*
 * Builds the discovery tab: a header with an ad carousel, a photo gallery and several horizontal
 * sections of live rooms and user tiles, each with its own click targets. The view is wired once
 * in onCreateView, so initData and onRefresh only work after it. Two requests feed it:
 * getOnlineData (flag 0) returns ads, live rooms and user lists, and getNetData (flag
 * GET_BEAUTFUL_DATA) returns the gallery list. Both answers come back through handleNetWorkData,
 * which routes by request flag to processResult or refreshBeautifulPic. initAdView fills adList,
 * viewList and pointsArray, and ViewPagerAdapter, PageChangeListener and adClick then read them by
 * page index.
 */
package com.welviren.mkx.ui.fragment;

import ViewPager.ZoomPageTransformer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager_2;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.welviren.mkx.R;
import com.welviren.mkx.data.Constant;
import com.welviren.mkx.http.RestfulHelper;
import com.welviren.mkx.http.Url;
import com.welviren.mkx.model.Adinfo;
import com.welviren.mkx.model.BeautifulPicInfo;
import com.welviren.mkx.model.LiveRoomInfo;
import com.welviren.mkx.model.User;
import com.welviren.mkx.ui.activity.ActiveUserUi;
import com.welviren.mkx.ui.activity.AroundUi;
import com.welviren.mkx.ui.activity.BeautfulPicDetailUi;
import com.welviren.mkx.ui.activity.BeautifulPictureUi;
import com.welviren.mkx.ui.activity.BuyServiceUi;
import com.welviren.mkx.ui.activity.DetailUi;
import com.welviren.mkx.ui.activity.GameCoreUI;
import com.welviren.mkx.ui.activity.GangUi;
import com.welviren.mkx.ui.activity.HelpUi;
import com.welviren.mkx.ui.activity.LiveChatUi;
import com.welviren.mkx.ui.activity.LiveListUi;
import com.welviren.mkx.ui.activity.MainUi;
import com.welviren.mkx.ui.activity.NewLookerRankingUI;
import com.welviren.mkx.ui.activity.RankingUserListUi;
import com.welviren.mkx.ui.activity.SearchResultUI;
import com.welviren.mkx.ui.activity.TaskUi;
import com.welviren.mkx.ui.activity.TicketUi;
import com.welviren.mkx.ui.activity.WebViewUi;
import com.welviren.mkx.util.FileUtil;
import com.welviren.mkx.util.JsonUtil;
import com.welviren.mkx.util.LocationUtil;
import com.welviren.mkx.util.StringUtil;
import com.welviren.mkx.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Navigation clicks from the header buttons and the inherited rightLayout come through onClick.
 * Pulling down on swipeLayout reloads both data sets through onRefresh.
 */
public class DiscoveryFragment extends MainViewFragment implements OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private EditText searchContent;
    private Animation searchEmptyAnima;
    private View topMidView;
    private SwipeRefreshLayout swipeLayout;

    private LinearLayout topImgLayout;
    private LinearLayout viewPoints;
    private ViewPager_2 viewPager;
    private ImageView overImg;
    /**
     * Indicator dots, one slot per ad, rebuilt by initAdView. The slots stay null when there is
     * only one ad, because then no dots are created.
     */
    private ImageView[] pointsArray;

    /**
     * Ads of the current carousel, in the same order as viewList, so a page index picks the
     * matching Adinfo in adClick.
     */
    private ArrayList<Adinfo> adList;

    private ViewPagerAdapter adapter;
    /**
     * These are final fields with constant initializers, so they can be used as case labels in
     * adClick. They are matched against Adinfo.type to choose where a tapped ad leads.
     */
    private final int AD_TYPE_ACTIVITY = 1;
    private final int AD_TYPE_HELP = 2;
    private final int AD_TYPE_BUY_VIP = 3;
    private final int AD_TYPE_BUY_MEIBI = 4;
    private final int AD_TYPE_OPEN_BROWER = 5;

    /**
     * Pages of the ad carousel. ViewPagerAdapter reads from it and initAdView rebuilds it.
     */
    private ArrayList<ImageView> viewList = new ArrayList<>();

    private View liveRoomView;
    private LinearLayout liveContainer;
    private View nearbyView;
    private LinearLayout nearbyContainer;
    private View newBeautyView;
    private LinearLayout newBeautyContainer;
    private View genTryView;
    private LinearLayout genTryContainer;
    private View charmView;
    private LinearLayout charmContainer;
    private View fansView;
    private LinearLayout fansContainer;
    private View beautifulImgView;
    private LinearLayout beautifulImgContainer;
    private View activeView;
    private LinearLayout activeContainer;
    //美女画廊
    private View BeautyView;
    private ImageView beauty_img1;
    private ImageView beauty_img2;
    private ImageView beauty_img3;
    private ImageView beauty_img4;
    private ImageView beauty_img5;
    private ImageView beauty_img6;

    private TextView beauty_txt1;
    private TextView beauty_txt2;
    private TextView beauty_txt3;
    private TextView beauty_txt4;
    private TextView beauty_txt5;
    private TextView beauty_txt6;
    /**
     * Guards the first load in initData so it runs only once. onRefresh does not check or reset
     * it.
     */
    private boolean hasLoadData = false;

    /**
     * Request flag for the gallery request, used to tell its response from the flag 0 request sent
     * by getOnlineData.
     */
    private int GET_BEAUTFUL_DATA = 1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Only the inflated header is set up here; initData later starts loading and needs
        // swipeLayout, which initView assigns.
        View view = inflater.inflate(R.layout.discovery_header, container, false);
        initView(view);
        return view;
    }

    public void initData() {
        // A second call does nothing, even if the first requests failed; reloading after that goes
        // through onRefresh.
        if (!hasLoadData) {
            hasLoadData = true;
            // The spinner is turned off in handleNetWorkData, and that happens on the first
            // response of the two requests.
            swipeLayout.setRefreshing(true);
            getOnlineData();
            getNetData();
        }
    }

    private void initView(View view) {
        // The host activity is cast to MainUi. When its findMethod flag is set, the swipe layout
        // gets a 48dp bottom margin.
        if (((MainUi) getActivity()).findMethod) {
            View mainView = view.findViewById(R.id.swipeLayout);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainView.getLayoutParams();
            params.bottomMargin = Utils.dip2px(48);
            mainView.setLayoutParams(params);
        }
        searchEmptyAnima = AnimationUtils.loadAnimation(getActivity(), R.anim.searchcontent_empty);
        // rightLayout is inherited from the parent fragment. Its click reaches onClick, where it
        // opens the search screen.
        rightLayout.setOnClickListener(this);
        initHeadView(view);

    }

    private void initHeadView(View view) {
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        swipeLayout.setOnRefreshListener(this);
        Utils.setSwipeRefreshLayout(swipeLayout);

        topImgLayout = (LinearLayout) view.findViewById(R.id.topImgLayout);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topImgLayout.getLayoutParams();
        // Keeps the carousel at a 750:246 width-to-height ratio. For example, a 1080 px wide
        // screen gives 1080 * 246 / 750 = 354.24, truncated to 354 px.
        params.height = (int) (Constant.screenWidth * 246d / 750d);
        topImgLayout.setLayoutParams(params);

        viewPoints = (LinearLayout) view.findViewById(R.id.viewPoints);
        viewPager = (ViewPager_2) view.findViewById(R.id.viewPager);
        adapter = new ViewPagerAdapter();

        viewPager.setAdapter(adapter);
        // The listener disables pull-to-refresh while a page is being dragged and keeps the
        // indicator dots in step with the current page.
        viewPager.setOnPageChangeListener(new PageChangeListener());
        viewPager.setPageTransformer(true, new ZoomPageTransformer());

        overImg = (ImageView) view.findViewById(R.id.overImg);

        view.findViewById(R.id.gangView).setOnClickListener(this);
        view.findViewById(R.id.rankView).setOnClickListener(this);
        view.findViewById(R.id.gameView).setOnClickListener(this);
        view.findViewById(R.id.gangListView).setOnClickListener(this);

        BeautyView = view.findViewById(R.id.BeautyView);
        beauty_img1 = (ImageView) BeautyView.findViewById(R.id.beauty_img1);
        beauty_img2 = (ImageView) BeautyView.findViewById(R.id.beauty_img2);
        beauty_img3 = (ImageView) BeautyView.findViewById(R.id.beauty_img3);
        beauty_img4 = (ImageView) BeautyView.findViewById(R.id.beauty_img4);
        beauty_img5 = (ImageView) BeautyView.findViewById(R.id.beauty_img5);
        beauty_img6 = (ImageView) BeautyView.findViewById(R.id.beauty_img6);
        beauty_txt1 = (TextView) BeautyView.findViewById(R.id.beauty_txt1);
        beauty_txt2 = (TextView) BeautyView.findViewById(R.id.beauty_txt2);
        beauty_txt3 = (TextView) BeautyView.findViewById(R.id.beauty_txt3);
        beauty_txt4 = (TextView) BeautyView.findViewById(R.id.beauty_txt4);
        beauty_txt5 = (TextView) BeautyView.findViewById(R.id.beauty_txt5);
        beauty_txt6 = (TextView) BeautyView.findViewById(R.id.beauty_txt6);

        // The gallery's "more" button opens the full gallery list. The six photo slots get their
        // own listener later, in refreshBeautifulPic.
        OnClickListener BeautyViewClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.onEvent(getActivity(), "BeautyView", "美套图");
                startActivity(new Intent(getActivity(), BeautifulPictureUi.class));
            }
        };
        BeautyView.findViewById(R.id.moreView).setOnClickListener(BeautyViewClickListener);


        liveRoomView = view.findViewById(R.id.liveRoomView);
        ImageView liveRoomIcon = (ImageView) liveRoomView.findViewById(R.id.icon);
        liveRoomIcon.setImageResource(R.drawable.discover_live_icon);
        TextView liveRoomName = (TextView) liveRoomView.findViewById(R.id.name);
        liveRoomName.setText(R.string.discovery_item_live_room);
        liveContainer = (LinearLayout) liveRoomView.findViewById(R.id.container);
        liveContainer.setTag("liveRoom");
        View liveRoomTagView = liveRoomView.findViewById(R.id.tagView);
        liveRoomTagView.setBackgroundColor(getResources().getColor(R.color.disvovery_live_icon_color));

        // One listener is shared by the live section's tag view, "more" button and title, so all
        // three log the same event and open the live list.
        OnClickListener liveRoomClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.onEvent(getActivity(), "DiscoveryTab", "直播间");
                startActivity(new Intent(getActivity(), LiveListUi.class));
            }
        };
        liveRoomTagView.setOnClickListener(liveRoomClickListener);
        liveRoomView.findViewById(R.id.moreView).setOnClickListener(liveRoomClickListener);

        TextView liveRoomItemTitle = (TextView) liveRoomView.findViewById(R.id.discoveryItemTitle);
        liveRoomItemTitle.setText(R.string.discovery_item_live_room);
        liveRoomItemTitle.setOnClickListener(liveRoomClickListener);

        // The nearby, new and active sections follow the live-room pattern. Each gets an icon, a
        // name, a colored tag view and a container that initUsersView fills; its tag view, "more"
        // button and title all open the same screen.
        nearbyView = view.findViewById(R.id.nearbyView);
        ImageView nearbyIcon = (ImageView) nearbyView.findViewById(R.id.icon);
        nearbyIcon.setImageResource(R.drawable.discover_nearby_icon);
        TextView nearbyName = (TextView) nearbyView.findViewById(R.id.name);
        nearbyName.setText("附近");
        nearbyContainer = (LinearLayout) nearbyView.findViewById(R.id.container);
        nearbyContainer.setTag("nearby");
        View nearbyTagView = nearbyView.findViewById(R.id.tagView);
        nearbyTagView.setBackgroundColor(getResources().getColor(R.color.disvovery_nearby_icon_color));

        OnClickListener nearbyClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.onEvent(getActivity(), "DiscoveryTab", "附近");
                startActivity(new Intent(getActivity(), AroundUi.class));
            }
        };
        nearbyTagView.setOnClickListener(nearbyClickListener);
        nearbyView.findViewById(R.id.moreView).setOnClickListener(nearbyClickListener);

        TextView nearbyItemTitle = (TextView) nearbyView.findViewById(R.id.discoveryItemTitle);
        nearbyItemTitle.setText("最新在线");
        nearbyItemTitle.setOnClickListener(nearbyClickListener);

        newBeautyView = view.findViewById(R.id.newBeautyView);
        ImageView newBeautyIcon = (ImageView) newBeautyView.findViewById(R.id.icon);
        newBeautyIcon.setImageResource(R.drawable.discover_beauty_icon);
        TextView newBeautyName = (TextView) newBeautyView.findViewById(R.id.name);
        newBeautyName.setText("新进美女");
        newBeautyContainer = (LinearLayout) newBeautyView.findViewById(R.id.container);
        newBeautyContainer.setTag("newBeauty");
        View newBeautyTagView = newBeautyView.findViewById(R.id.tagView);
        newBeautyTagView.setBackgroundColor(getResources().getColor(R.color.disvovery_new_beauty_icon_color));

        OnClickListener newBeautyClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.onEvent(getActivity(), "DiscoveryTab", "新人报道");
                startActivity(new Intent(getActivity(), NewLookerRankingUI.class));
            }
        };
        newBeautyTagView.setOnClickListener(newBeautyClickListener);
        newBeautyView.findViewById(R.id.moreView).setOnClickListener(newBeautyClickListener);

        TextView newBeautyItemTitle = (TextView) newBeautyView.findViewById(R.id.discoveryItemTitle);
        newBeautyItemTitle.setText(R.string.discovery_item_new);
        newBeautyItemTitle.setOnClickListener(newBeautyClickListener);

        // The genTry, charm and fans sections have a click handler only on their tag view.
        // processResult hides them after each successful main response.
        genTryView = view.findViewById(R.id.genTryView);
        ImageView genTryIcon = (ImageView) genTryView.findViewById(R.id.icon);
        genTryIcon.setImageResource(R.drawable.discover_gentry_icon);
        TextView genTryName = (TextView) genTryView.findViewById(R.id.name);
        genTryName.setText("土豪榜");
        genTryContainer = (LinearLayout) genTryView.findViewById(R.id.container);
        genTryContainer.setTag("genTry");
        View genTryTagView = genTryView.findViewById(R.id.tagView);
        genTryTagView.setBackgroundColor(getResources().getColor(R.color.disvovery_gentry_icon_color));

        genTryTagView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.onEvent(getActivity(), "DiscoveryTab", "排行榜");
                Intent intent = new Intent(getActivity(), RankingUserListUi.class);
                // Each ranking section opens RankingUserListUi with its own currentType value: 11
                // here, 21 for charm and 3 for fans. The rank button in onClick sends none.
                intent.putExtra("currentType", 11);
                startActivity(intent);
            }
        });

        charmView = view.findViewById(R.id.charmView);
        ImageView charmIcon = (ImageView) charmView.findViewById(R.id.icon);
        charmIcon.setImageResource(R.drawable.discover_charm_icon);
        TextView charmName = (TextView) charmView.findViewById(R.id.name);
        charmName.setText("魅力榜");
        charmContainer = (LinearLayout) charmView.findViewById(R.id.container);
        charmContainer.setTag("charm");
        View charmTagView = charmView.findViewById(R.id.tagView);
        charmTagView.setBackgroundColor(getResources().getColor(R.color.disvovery_charm_icon_color));

        charmTagView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.onEvent(getActivity(), "DiscoveryTab", "排行榜");
                Intent intent = new Intent(getActivity(), RankingUserListUi.class);
                intent.putExtra("currentType", 21);
                startActivity(intent);
            }
        });

        fansView = view.findViewById(R.id.fansView);
        ImageView fansIcon = (ImageView) fansView.findViewById(R.id.icon);
        fansIcon.setImageResource(R.drawable.discover_fans_icon);
        TextView fansName = (TextView) fansView.findViewById(R.id.name);
        fansName.setText("粉丝榜");
        fansContainer = (LinearLayout) fansView.findViewById(R.id.container);
        fansContainer.setTag("fans");
        View fansTagView = fansView.findViewById(R.id.tagView);
        fansTagView.setBackgroundColor(getResources().getColor(R.color.disvovery_fans_icon_color));

        fansTagView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.onEvent(getActivity(), "DiscoveryTab", "排行榜");
                Intent intent = new Intent(getActivity(), RankingUserListUi.class);
                intent.putExtra("currentType", 3);
                startActivity(intent);
            }
        });

        // The beautifulImg section logs no event on click and gets no container tag. Its tiles are
        // built by initBtfImgView, and processResult hides the section.
        beautifulImgView = view.findViewById(R.id.beautifulImgView);
        ImageView beautifulImgIcon = (ImageView) beautifulImgView.findViewById(R.id.icon);
        beautifulImgIcon.setImageResource(R.drawable.discover_btf_icon);
        TextView beautifulImgName = (TextView) beautifulImgView.findViewById(R.id.name);
        beautifulImgName.setText("美套图");
        beautifulImgContainer = (LinearLayout) beautifulImgView.findViewById(R.id.container);
        View beautifulImgTagView = beautifulImgView.findViewById(R.id.tagView);
        beautifulImgTagView.setBackgroundColor(getResources().getColor(R.color.disvovery_btf_icon_color));

        beautifulImgTagView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), BeautifulPictureUi.class));
            }
        });

        activeView = view.findViewById(R.id.activeView);
        ImageView ActiveImgIcon = (ImageView) activeView.findViewById(R.id.icon);
        ActiveImgIcon.setImageResource(R.drawable.discover_btf_icon);
        TextView activeImgName = (TextView) activeView.findViewById(R.id.name);
        activeImgName.setText(R.string.discovery_item_active);
        activeContainer = (LinearLayout) activeView.findViewById(R.id.container);
        activeContainer.setTag("active");

        View ActiveImgTagView = activeView.findViewById(R.id.tagView);
        ActiveImgTagView.setBackgroundColor(getResources().getColor(R.color.disvovery_btf_icon_color));

        ActiveImgTagView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.onEvent(getActivity(), "DiscoveryTab", "活跃用户");
                startActivity(new Intent(getActivity(), ActiveUserUi.class));
            }
        });

        // Title and "more" button share one listener. The tag view above uses a separate listener
        // with the same event and target.
        TextView avtiveTitle = (TextView) activeView.findViewById(R.id.discoveryItemTitle);
        avtiveTitle.setText(R.string.discovery_item_active);
        OnClickListener activeClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.onEvent(getActivity(), "DiscoveryTab", "活跃用户");
                startActivity(new Intent(getActivity(), ActiveUserUi.class));
            }
        };
        avtiveTitle.setOnClickListener(activeClickListener);
        activeView.findViewById(R.id.moreView).setOnClickListener(activeClickListener);
    }

    private void initAdView(ArrayList<Adinfo> adList) {
        // Empty or missing ad data leaves the previous carousel, overImg and dots as they were.
        if (adList == null || adList.size() == 0) {
            return;
        }
        this.adList = adList;
        // overImg is shown until the first non-empty ad list arrives, and then it is hidden for
        // good.
        overImg.setVisibility(View.GONE);
        int size = adList.size();
        viewList.clear();
        // A fresh array per call means dots from an earlier ad list are no longer updated by
        // changeSelectPoints.
        pointsArray = new ImageView[size];

        viewPoints.removeAllViews();
        // One LayoutParams object, full width and 100dp high, is shared by every page view.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, Utils.dip2px(100));
        params.leftMargin = Utils.dip2px(5);

        for (int i = 0; i < size; i++) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(params);
            viewList.add(imageView);
            // adList and viewList grow in the same loop, so index i refers to the same ad in both.
            loadImage(adList.get(i).adImgUrl, imageView);

            // Dots appear only for two or more ads. For example, 3 ads give 3 dots with the first
            // focused, while 1 ad leaves pointsArray as a single null entry.
            if (size > 1) {
                ImageView pointView = new ImageView(getActivity());
                pointView.setPadding(Utils.dip2px(5), 0, Utils.dip2px(5), 0);
                pointView.setLayoutParams(new LinearLayout.LayoutParams(Utils.dip2px(16), Utils.dip2px(16)));
                pointsArray[i] = pointView;

                if (i == 0) {
                    pointView.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_focused));
                } else {
                    pointView.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_unfocused));
                }

                viewPoints.addView(pointsArray[i]);
            }

        }

        // The adapter returns POSITION_NONE, so this drops the old pages and builds them again
        // from the new viewList.
        adapter.notifyDataSetChanged();
        // The pager may keep its previous index across a rebuild, so the dots are set to match it
        // instead of always focusing the first one.
        changeSelectPoints(viewPager.getCurrentItem());
    }

    private void adClick(int position) {
        // position comes from the page the adapter created, and it indexes the adList stored by
        // the most recent initAdView.
        Adinfo adinfo = adList.get(position);
        switch (adinfo.type) {
            case AD_TYPE_ACTIVITY:
                // Type 1 opens the ad's linkUrl inside the app's own WebViewUi.
                Intent intent = new Intent(getActivity(), WebViewUi.class);
                intent.putExtra("url", adinfo.linkUrl);
                startActivity(intent);
                break;
            case AD_TYPE_HELP:
                startActivity(new Intent(getActivity(), HelpUi.class));
                break;
            case AD_TYPE_BUY_VIP:
                startActivity(new Intent(getActivity(), BuyServiceUi.class));
                break;
            case AD_TYPE_BUY_MEIBI:
                startActivity(new Intent(getActivity(), TicketUi.class));
                break;
            case AD_TYPE_OPEN_BROWER:
                // Type 5 hands linkUrl to whatever app handles a VIEW intent for that URI, outside
                // this app.
                Intent intent_browser = new Intent();
                intent_browser.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(adinfo.linkUrl);
                intent_browser.setData(content_url);
                startActivity(intent_browser);
                break;
            default:
                // Any type not listed, including types from newer server data, only shows a toast.
                Toast.makeText(getActivity(), "查看此界面需要更新到最新版本", Toast.LENGTH_SHORT).show();
                break;

        }

    }

    private void initLiveView(ArrayList<LiveRoomInfo> list) {
        // With no rooms, the whole live section is hidden as well as emptied, not just emptied.
        if (list == null || list.size() == 0) {
            liveContainer.removeAllViews();
            liveRoomView.setVisibility(View.GONE);
            return;
        } else {
            liveRoomView.setVisibility(View.VISIBLE);
        }
        // Tiles are rebuilt from scratch on each response, so repeated refreshes do not pile up
        // views.
        liveContainer.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.dip2px(90), Utils.dip2px(90));
        params.rightMargin = Utils.dip2px(5);

        for (final LiveRoomInfo info : list) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setLayoutParams(params);
            imageView.setBackgroundColor(getResources().getColor(R.color.disvovery_img_color));
            liveContainer.addView(imageView);
            // The image path is built as userID/img@30p; for example, user 42 with image a.jpg
            // loads "42/a.jpg@30p".
            loadImage(info.getUserID() + "/" + info.getImg() + "@30p", imageView);

            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), LiveChatUi.class);
                    // The tapped room travels to LiveChatUi as the "roomInfo" extra. Each listener
                    // captures its own loop item.
                    intent.putExtra("roomInfo", info);
                    startActivity(intent);
                }
            });
        }

        // After the room tiles comes a narrow 30x90dp arrow tile that opens the full live list.
        params = new LinearLayout.LayoutParams(Utils.dip2px(30), Utils.dip2px(90));
        params.leftMargin = Utils.dip2px(5);
        ImageView imageView = new ImageView(getActivity());
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setLayoutParams(params);
        imageView.setImageResource(R.drawable.detail_level_right_icon);
        imageView.setBackgroundColor(getResources().getColor(R.color.disvovery_img_color));
        liveContainer.addView(imageView);

        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), LiveListUi.class));
            }
        });
    }

    /**
     * Fills one user section's container. Showing or hiding the section itself is left to the
     * caller, processResult.
     */
    private void initUsersView(ArrayList<User> userList, LinearLayout container) {
        if (userList == null || userList.size() == 0) {
            container.removeAllViews();
            return;
        }
        container.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.dip2px(120), Utils.dip2px(120));
        params.rightMargin = Utils.dip2px(5);

        for (final User user : userList) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(params);
            // A default avatar is set first: sex 2 gets the female icon and any other value the
            // male icon. loadHeadImage then replaces it when the photo loads.
            imageView.setImageResource(user.getSex() == 2 ? R.drawable.female_default_icon
                    : R.drawable.male_default_icon);
            container.addView(imageView);
            // The @30p suffix is added only when the user has an image name; otherwise the bare
            // userID plus separator path is passed on.
            if (!StringUtil.isEmptyString(user.getImg())) {
                loadHeadImage(user.getUserID() + File.separator + user.getImg() + "@30p", imageView, user.getSex());
            } else {
                loadHeadImage(user.getUserID() + File.separator + user.getImg(), imageView, user.getSex());
            }

            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), DetailUi.class);
                    // DetailUi receives both the user's ID and name, taken from the captured loop
                    // item.
                    intent.putExtra("userID", user.getUserID());
                    intent.putExtra("uname", user.getUname());
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Builds gallery tiles in the same way as initLiveView, but only clears the container on empty
     * input and never hides the section.
     */
    private void initBtfImgView(ArrayList<BeautifulPicInfo> list) {
        if (list == null || list.size() == 0) {
            beautifulImgContainer.removeAllViews();
            return;
        }
        beautifulImgContainer.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.dip2px(90), Utils.dip2px(90));
        params.leftMargin = Utils.dip2px(5);

        for (final BeautifulPicInfo info : list) {
            ImageView imageView = new ImageView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setLayoutParams(params);
            imageView.setBackgroundColor(getResources().getColor(R.color.disvovery_img_color));
            beautifulImgContainer.addView(imageView);
            // Each tile shows the first image of its entry, so every entry needs at least one
            // image and a user.
            loadImage(info.getUser().getUserID() + "/" + info.getImgs().get(0).getUrl() + "@30p", imageView);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), BeautfulPicDetailUi.class);
                    intent.putExtra("beautfulPicInfo", info);
                    // The detail screen is started for a result with request code 0, unlike
                    // gotoBeautfulPicDetailUi, which uses plain startActivity.
                    startActivityForResult(intent, 0);
                }
            });
        }

        params = new LinearLayout.LayoutParams(Utils.dip2px(30), Utils.dip2px(90));
        params.leftMargin = Utils.dip2px(5);
        ImageView imageView = new ImageView(getActivity());
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setLayoutParams(params);
        imageView.setImageResource(R.drawable.detail_level_right_icon);
        imageView.setBackgroundColor(getResources().getColor(R.color.disvovery_img_color));
        beautifulImgContainer.addView(imageView);

        imageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), BeautifulPictureUi.class));
            }
        });

    }

    private void getOnlineData() {
        // Flag 0 is not GET_BEAUTFUL_DATA, so handleNetWorkData sends this response to
        // processResult.
        int TO_DISCOVER_V2 = 0;
        String url = Url.getUri(Url.GET_DISCOVER_URL_V2, Url.PORT);
        double lastKnowLat = LocationUtil.getLastKnowLat();
        double LastKnowLon = LocationUtil.getLastKnowLon();
        // The URL template takes the last known latitude first, then the longitude.
        url = String.format(url, lastKnowLat, LastKnowLon);
        addAsyncTack(TO_DISCOVER_V2, url, RestfulHelper.RequestMethod.GET);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void resumeMethod() {
        // Each time the tab resumes, the shared title bar is set back to this tab's state.
        updateTopView();
    }

    @Override
    public void pauseMethod() {
    }

    @Override
    public void onClick(View v) {
        // The parent class gets the click first; the switch below handles only this fragment's own
        // buttons.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rightLayout:
            // Both the title bar's right layout and the search button open the search screen with
            // an empty query.
            case R.id.search:
                Intent intent = new Intent(getActivity(), SearchResultUI.class);
                intent.putExtra("searchContent", "");
                startActivity(intent);
                break;
            case R.id.gangView:
                StatService.onEvent(getActivity(), "发现", "发现->任务");
                startActivity(new Intent(getActivity(), TaskUi.class));
                break;
            case R.id.rankView:
                // Opens the ranking list without a currentType extra, unlike the three ranking
                // section tag views.
                Intent rankingTemp = new Intent(getActivity(), RankingUserListUi.class);
                startActivity(rankingTemp);
                break;
            case R.id.gameView:
                startActivity(new Intent(getActivity(), GameCoreUI.class));
                break;
            case R.id.gangListView:
                startActivity(new Intent(getActivity(), GangUi.class));
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void updateTopView() {
        // Hides the middle title area, shows the discovery title and shows the right layout, which
        // serves as the search entry.
        setMidLayoutVisible(false);
        initTitleBar(R.string.discoveryTitle, false, 0);
        titleView.setVisibility(View.VISIBLE);
        setRightLayoutVisible(true);
    }

    private void initTopMidView() {
        // Inflated only once; later calls reuse the same view and its search click binding.
        if (topMidView == null) {
            topMidView = View.inflate(getActivity(), R.layout.search_view_layout, null);
            searchContent = (EditText) topMidView.findViewById(R.id.searchContent);

            topMidView.findViewById(R.id.search).setOnClickListener(this);
        }
    }

    @Override
    public void handleNetWorkData(String result, int requestFlag) {
        // The parent class sees every response first. This method then acts only on responses
        // whose code is 0.
        super.handleNetWorkData(result, requestFlag);

        int resultCode = JsonUtil.getCode(result);
        // Refreshing stops on any response, even a failed one, and before the other request has
        // returned.
        swipeLayout.setRefreshing(false);
        if (resultCode == 0) {
            if (GET_BEAUTFUL_DATA == requestFlag) {
                // The gallery list is read from the "saras" field of the response.
                String resultJson = JsonUtil.getString(result, "saras");
                List<BeautifulPicInfo> mList = JsonUtil.json2List(resultJson, BeautifulPicInfo.class);
                if (mList == null) {
                    // If the fresh list can't be parsed, the list cached on disk is used instead.
                    mList = getCacheListData();
                }
                if (mList != null) {
                    refreshBeautifulPic(mList);
                }

            } else {
                processResult(result);
            }

        }
    }

    /**
     * Applies the main discovery response. Each section is driven by its own JSON field, and a
     * missing or empty list hides that section.
     */
    private void processResult(String result) {
        String adJson;
        String liveJson;
        String nearbyJson;
        String newBeautyJson;
        String activeJson;
        swipeLayout.setRefreshing(false);
        adJson = JsonUtil.getString(result, "adList");
        // json2List's result is cast to ArrayList to match initAdView's parameter type.
        ArrayList<Adinfo> adList = (ArrayList<Adinfo>) JsonUtil.json2List(adJson, Adinfo.class);
        initAdView(adList);

        liveJson = JsonUtil.getString(result, "studio");
        ArrayList<LiveRoomInfo> liveList = (ArrayList<LiveRoomInfo>) JsonUtil.json2List(liveJson, LiveRoomInfo.class);
        initLiveView(liveList);

        nearbyJson = JsonUtil.getString(result, "nearUsers");
        ArrayList<User> nearbyList = (ArrayList<User>) JsonUtil.json2List(nearbyJson, User.class);
        // Visibility is decided here, and initUsersView then empties or refills the container.
        if (nearbyList != null && nearbyList.size() >= 1) {
            nearbyView.setVisibility(View.VISIBLE);
        } else {
            nearbyView.setVisibility(View.GONE);
        }
        initUsersView(nearbyList, nearbyContainer);

        newBeautyJson = JsonUtil.getString(result, "newUsers");
        ArrayList<User> newBeautyList = (ArrayList<User>) JsonUtil.json2List(newBeautyJson, User.class);
        if (newBeautyList != null && newBeautyList.size() >= 1) {
            newBeautyView.setVisibility(View.VISIBLE);
        } else {
            newBeautyView.setVisibility(View.GONE);
        }
        initUsersView(newBeautyList, newBeautyContainer);

        activeJson = JsonUtil.getString(result, "activeUser");
        ArrayList<User> activeList = (ArrayList<User>) JsonUtil.json2List(activeJson, User.class);
        if (activeList != null && activeList.size() >= 1) {
            activeView.setVisibility(View.VISIBLE);
        } else {
            activeView.setVisibility(View.GONE);
        }
        initUsersView(activeList, activeContainer);

        // These four sections are hidden after every successful main response, whatever data it
        // carries.
        genTryView.setVisibility(View.GONE);
        charmView.setVisibility(View.GONE);
        fansView.setVisibility(View.GONE);
        beautifulImgView.setVisibility(View.GONE);
    }


    private void changeSelectPoints(int position) {
        int length = pointsArray.length;

        for (int i = 0; i < length; i++) {
            // with a single ad no indicator points are created
            if (pointsArray[i] == null) {
                continue;
            }
            // Each dot is first set to focused, then reset to unfocused unless it is the selected
            // page. For example, position 1 of 3 gives dot 0 unfocused, dot 1 focused and dot 2
            // unfocused.
            pointsArray[i].setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_focused));
            if (position != i) {
                pointsArray[i].setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_unfocused));
            }
        }
    }

    @Override
    public void onRefresh() {
        // Repeats both requests without using the hasLoadData guard.
        getOnlineData();
        getNetData();
    }

    //获取缓存数据
    private List<BeautifulPicInfo> getCacheListData() {
        // Reads the file named beautfulPic in the image cache folder.
        byte[] data = FileUtil.getFileDataByPath(FileUtil.getImageCachePath().getAbsolutePath() + File.separator + "beautfulPic");
        if (data != null) {
            // The bytes are decoded as UTF-8. A missing file or empty text returns null, and
            // handleNetWorkData then skips the refresh.
            String resultJson = StringUtil.newStringUtf8(data);
            if (!StringUtil.isEmptyString(resultJson)) {
                List<BeautifulPicInfo> mList = JsonUtil.json2List(resultJson, BeautifulPicInfo.class);
                return mList;
            }
        }
        return null;
    }


    private void getNetData() {
        // Fills the three placeholders of the gallery URL template with 1, 0 and 0. The response
        // comes back under GET_BEAUTFUL_DATA.
        String url = String.format(Url.getUri(Url.GET_BEAUTIFUL_PIC_LIST, Url.PORT), 1, 0, 0);
        addAsyncTack(GET_BEAUTFUL_DATA, url, RestfulHelper.RequestMethod.GET);
    }

    // fills the six gallery slots with list items 1..6
    private void refreshBeautifulPic(List<BeautifulPicInfo> mList) {
        // At least seven entries are needed because slots use indices 1 to 6. With fewer, all six
        // slots keep whatever they showed before.
        if (mList == null || mList.size() < 7) {
            return;
        }
        // One listener serves all six slots; it reads the entry back from the view tag set below.
        OnClickListener mOnClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                gotoBeautfulPicDetailUi((BeautifulPicInfo) v.getTag(R.id.beautiful_tag));
            }
        };

        // Unlike the 90dp tiles, slot images load without the @30p suffix, as userID/url of the
        // entry's first image.
        loadImage(mList.get(1).getUser().getUserID() + "/" + mList.get(1).getImgs().get(0).getUrl(), beauty_img1);
        beauty_txt1.setText(mList.get(1).getUser().getUname());
        beauty_img1.setTag(R.id.beautiful_tag, mList.get(1));
        beauty_img1.setOnClickListener(mOnClickListener);

        loadImage(mList.get(2).getUser().getUserID() + "/" + mList.get(2).getImgs().get(0).getUrl(), beauty_img2);
        beauty_txt2.setText(mList.get(2).getUser().getUname());
        beauty_img2.setTag(R.id.beautiful_tag, mList.get(2));
        beauty_img2.setOnClickListener(mOnClickListener);

        loadImage(mList.get(3).getUser().getUserID() + "/" + mList.get(3).getImgs().get(0).getUrl(), beauty_img3);
        beauty_txt3.setText(mList.get(3).getUser().getUname());
        beauty_img3.setTag(R.id.beautiful_tag, mList.get(3));
        beauty_img3.setOnClickListener(mOnClickListener);

        loadImage(mList.get(4).getUser().getUserID() + "/" + mList.get(4).getImgs().get(0).getUrl(), beauty_img4);
        beauty_txt4.setText(mList.get(4).getUser().getUname());
        beauty_img4.setTag(R.id.beautiful_tag, mList.get(4));
        beauty_img4.setOnClickListener(mOnClickListener);

        loadImage(mList.get(5).getUser().getUserID() + "/" + mList.get(5).getImgs().get(0).getUrl(), beauty_img5);
        beauty_txt5.setText(mList.get(5).getUser().getUname());
        beauty_img5.setTag(R.id.beautiful_tag, mList.get(5));
        beauty_img5.setOnClickListener(mOnClickListener);

        loadImage(mList.get(6).getUser().getUserID() + "/" + mList.get(6).getImgs().get(0).getUrl(), beauty_img6);
        beauty_txt6.setText(mList.get(6).getUser().getUname());
        beauty_img6.setTag(R.id.beautiful_tag, mList.get(6));
        beauty_img6.setOnClickListener(mOnClickListener);

    }

    private void gotoBeautfulPicDetailUi(BeautifulPicInfo mBeautifulPicInfo) {
        // Opens the detail screen with plain startActivity, so no result comes back from these six
        // slots.
        Intent intent = new Intent(getActivity(), BeautfulPicDetailUi.class);
        intent.putExtra("beautfulPicInfo", mBeautifulPicInfo);
        startActivity(intent);
    }

    class PageChangeListener implements ViewPager_2.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
            // Pull-to-refresh works only while the pager's scroll state is 0. This keeps a
            // horizontal swipe from also starting a refresh.
            swipeLayout.setEnabled(state == 0);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Called when a page becomes selected, so the dots follow both swipes and programmatic
            // page changes.
            changeSelectPoints(position);
        }

    }

    /**
     * Serves the ImageViews in viewList as carousel pages; each page's own view is also its key
     * object.
     */
    class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return viewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Marking every page as gone is what makes notifyDataSetChanged in initAdView replace
            // all the old views.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(View container, final int position) {
            // The click listener is bound when the page is created, with its position captured, so
            // a tap opens the ad at the same index in adList.
            viewList.get(position).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    adClick(position);
                }
            });
            ((ViewPager_2) container).addView(viewList.get(position));
            // Returning the view itself as the key is what lets isViewFromObject compare by
            // identity.
            return viewList.get(position);
        }

        /**
         * The page to remove is the view that was returned as the key object, so it stays correct
         * after viewList is rebuilt.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager_2) container).removeView((View) object);
        }

    }
}
