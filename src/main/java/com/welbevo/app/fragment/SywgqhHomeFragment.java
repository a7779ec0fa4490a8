package com.welbevo.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.PreLoginListener;
import cn.jiguang.verifysdk.api.RequestCallback;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.galrero.uimanager.data.PbGlobalData;
import com.welbevo.app.Env;
import com.welbevo.app.R;
import com.welbevo.app.activity.WebViewActivity;
import com.welbevo.app.adapter.Home7x24ChannelAdapter;
import com.welbevo.app.adapter.Home7x24HoursListAdapter;
import com.welbevo.app.adapter.HomeNewsTitleAdapter;
import com.welbevo.app.adapter.HomeShenWanAdapter;
import com.welbevo.app.bean.home.AdImgBean;
import com.welbevo.app.bean.home.AdImgItemBean;
import com.welbevo.app.bean.home.HomeAdBean;
import com.welbevo.app.bean.home.HomeAnnouncementBean;
import com.welbevo.app.bean.home.HomeAnnouncementItemBean;
import com.welbevo.app.bean.home.HomeMenuBean;
import com.welbevo.app.bean.home.HomeNews;
import com.welbevo.app.bean.home.HomeNewsBean;
import com.welbevo.app.bean.home.HomeTitleBean;
import com.welbevo.app.bean.home.NewsChannelBean;
import com.welbevo.app.bean.home.RealNews;
import com.welbevo.app.bean.home.TokenBean;
import com.welbevo.app.bean.home.UrlInfoBean;
import com.welbevo.app.component.CustomGridView;
import com.welbevo.app.component.CustomListView;
import com.welbevo.app.component.HorizontalListView;
import com.welbevo.app.component.MyScrollview;
import com.welbevo.app.component.MyViewPager;
import com.welbevo.app.component.dialog.AdImgDialog;
import com.welbevo.app.component.xListView.XListView;
import com.welbevo.app.event.TokenOverEvent;
import com.welbevo.app.http.HttpClient;
import com.welbevo.app.http.RetrofitUtilsPb;
import com.welbevo.app.sender.base.PbHttpCallback;
import com.welbevo.app.sender.base.SywgHttpCallback;
import com.welbevo.app.sender.home.HomeInterface;
import com.welbevo.app.util.AndroidUtil;
import com.welbevo.app.util.GlideImageLoader;
import com.welbevo.app.util.LoginUtil;
import com.welbevo.app.util.OpenUtil;
import com.welbevo.app.util.PbNavigatorUtil;
import com.welbevo.app.util.SPUtil;
import com.welbevo.app.util.StringUtil;
import com.tencent.bugly.crashreport.CrashReport;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 首页
 */
public class SywgqhHomeFragment extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener, IIdentifierListener {

    /**
     * Keys stored as titleEng in the title strip; nav_title holds the selected one, and onClick
     * opens a fixed page for ONLINE, DEPOSIT, NOTICE and REPORT but builds a link from
     * PB_NEWS_MORE_PREFIX for the other four.
     */
    public static final String NAV_TITLE_ONLINE = "shenwanzaixian";// 在线列表展示的标题的英文字段 种子数据
    public static final String NAV_TITLE_WORLD = "cls_1007";// 在线列表展示的标题的英文字段 种子数据
    public static final String NAV_TITLE_COMPANY = "cls_1005";// 在线列表展示的标题的英文字段 种子数据
    public static final String NAV_TITLE_STOCK = "cls_1003";// 在线列表展示的标题的英文字段 种子数据
    public static final String NAV_TITLE_REPORT = "researchReport";// 在线列表展示的标题的英文字段 种子数据
    public static final String NAV_TITLE_NOTICE = "noticeIndex";// 在线列表展示的标题的英文字段 种子数据
    public static final String NAV_TITLE_DEPOSIT = "deposit";// 在线列表展示的标题的英文字段 种子数据
    public static final String NAV_TITLE_IMPORTANT = "cls_1000";// 在线列表展示的标题的英文字段 种子数据
    public static final String PB_NEWS_MORE_PREFIX = "web1/modules/main/information/views/index.html?Pcategory_id=";// 新闻更多 url

    /**
     * Message what codes for handler; besides these, handler also handles the literal codes 1, 2,
     * 6 and 7 for banner, menu pages, advert and top icons.
     */
    public static final int HOME_7x24_DATA = 11;// 获取7x24新闻的数据
    public static final int HOME_7x24_END = 12;// 获取7x24新闻的结束
    public static final int HOME_SHENWANZAIXIAN_DATA = 13;// 获取申万在线的数据

    private View mLayout;

    private Banner mBanner;

    private View pageDot1, pageDot2, pageDot3;

    private ImageView img_bus_1, img_bus_2, img_bus_3;

    private LinearLayout dLayout;

    private LayoutInflater mInflater;

    /**
     * mHomeNews points at whichever reply from senderNews1Data, senderNews3Data or senderNews4Data
     * arrived last; ListAdapter reads its indexes and shows at most five.
     */
    private HomeNews mHomeNews, mHomeNews1, mHomeNews3, mHomeNews4;

    private ListAdapter mListAdapter;

    private GridAdapter mGridAdapter;

    private ViewAdapter mViewAdapter;

    private MyScrollview mScrollviewRoot;

    private ImageView mAdImgIconDuo, colorSet;

    private RelativeLayout mAdImgDuo;

    private LinearLayout mNavTitleLayout, m7x24RefreshBtn;

    private MyViewPager mViewPager;

    private RelativeLayout mAdLayout, rl_7x24;

    private ImageView mAd, m7x24RefreshBtnImg;

    /**
     * Id of the msgType 0 advert placed on screen by case 6; the close button and a tap on the
     * advert save it under the "ad_id" preference, and case 6 skips any msgType 0 advert whose id
     * equals that saved value.
     */
    private String mAdId;

    private String mAdImgId;

    private int mIndex = 0;

    private HomeShenWanAdapter homeShenWanAdapter;

    private LinearLayout mShenWanLayout;

    /**
     * Read by onClick, show24HourLayout and the announcement handler; set to NAV_TITLE_ONLINE in
     * initSenderHttp and changed by freshPbNewsTitle.
     */
    private String nav_title;// 申万在线导航条标题英文字段

    private HorizontalListView list_news_title, lv_7x24_channel;

    private Home7x24HoursListAdapter home7x24HoursListAdapter;

    private HomeNewsTitleAdapter newsTitleAdapter;

    private Home7x24ChannelAdapter newsChannelAdapter;

    /**
     * Accumulated 7x24 items backing home7x24HoursListAdapter; a refresh reply replaces its list,
     * a load-more reply appends to it, and fresh7x24 empties it before a channel change.
     */
    private RealNews m7x24Data;

    /**
     * Next 7x24 page to request; onRefresh sets it to 1 and onLoadMore adds one per accepted call,
     * so after a refresh and two load-mores the request carries pageNum 3.
     */
    private int page = 1;
    /**
     * Page size sent with each 7x24 request; onRefresh and onLoadMore both set it to 10 just
     * before calling get7x24NewsData.
     */
    private int count = 15;
    /**
     * Channel code sent as the channel parameter; the empty string matches the first entry of
     * getNewsChannelData, the one labelled as all.
     */
    private String mChannel = "";
    /**
     * When set, the next HOME_7x24_DATA message scrolls the channel strip back to its start and
     * clears the flag.
     */
    private boolean isZeroChannel = false;
    /**
     * True while a load-more request is in flight; HOME_7x24_DATA appends only in this state, and
     * end7x24NewsData clears it.
     */
    private boolean isLoad;
    /**
     * True while a refresh request is in flight; HOME_7x24_DATA replaces the list in this state.
     * onCreateView sets it so the first page is treated as a refresh.
     */
    private boolean isRef;
    /**
     * The 7x24 list; onCreateView links it both ways with mScrollviewRoot and hands it the nav
     * strip so their scrolling code can work together.
     */
    private XListView m7x24HoursLayout2;
    /**
     * Spinning animation for the 7x24 refresh icon, built in onCreateView; started by onRefresh
     * and removed by end7x24NewsData or show(false).
     */
    private RotateAnimation rotate;
    /**
     * Url of the selected title entry when it has one; freshPbNewsTitle stores it and passes it to
     * getPbNewsListData.
     */
    private String pb_news_url;// 直接申万数据源连接地址
    /**
     * Title strip entries built by getNewsTitleData; freshPbNewsTitle looks entries up by the
     * position it is given.
     */
    private ArrayList<HomeTitleBean> pb_news_title_list;
    /**
     * Last menu list parsed from cache or network; a non-null value makes onHiddenChanged skip
     * refetching the menu.
     */
    private ArrayList<HomeMenuBean> mHomeMenu;
    /**
     * Banner items in the same order as the image paths given to mBanner, so a banner click
     * position indexes straight into this list; a non-null value also stops onHiddenChanged
     * refetching ads.
     */
    private ArrayList<HomeAdBean> mHomeAd;
    private String[] permissions = {"android.permission.READ_PHONE_STATE"};
    /**
     * Starts as an empty bean so case 6 has an object to read; getAdImg replaces its item list on
     * each successful reply.
     */
    private AdImgBean adImgData = new AdImgBean();
    /**
     * Main-thread handler that applies network results to the views; request callbacks build a
     * Message with a what code and a parsed payload and post it here rather than changing views
     * themselves.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isAdded()) {
                // A reply that comes after the page has gone has no views to fill.
                return;
            }
            switch (msg.what) {
                case 1:
                    // Banner payload: image paths are collected in list order so that position i
                    // in the banner matches adData.get(i), which is kept in mHomeAd for the click
                    // listener.
                    ArrayList<HomeAdBean> adData = (ArrayList<HomeAdBean>) msg.obj;
                    if (adData == null || adData.size() == 0) {
                        return;
                    }
                    ArrayList<String> adPicPaths = new ArrayList<String>();
                    for (int i = 0; i < adData.size(); i++) {
                        adPicPaths.add(adData.get(i).getPicPath());
                    }
                    mHomeAd = adData;
                    mBanner.setImages(adPicPaths);
                    mBanner.start();
                    break;
                case 6:
                    // Advert payload: getAdImg has already stored the items in adImgData; the
                    // dialog receives them and calls back through ShowFlowToast with an item,
                    // which is then shown in mAdLayout.
                    AdImgDialog adImgDialog = new AdImgDialog(mActivity, mActivity);
                    if (adImgData != null && adImgData.getData().size() > 0) {
                        adImgDialog.setData(adImgData, new ShowFlowToast() {
                            @Override
                            public void show(AdImgItemBean bean) {
                                if (!TextUtils.isEmpty(bean.getPicPath())) {
                                    // msgType 0 adverts are shown until dismissed once, since
                                    // their id is saved to "ad_id" on close or tap; msgType 1
                                    // adverts are shown on every delivery. Items without a picture
                                    // path are not shown.
                                    if (bean.getMsgType() == 0 && !SPUtil.getString(mActivity, "ad_id", "").equals(bean.getId())) {
                                        mAdId = bean.getId();
                                        mAdLayout.setVisibility(View.VISIBLE);
                                        Glide.with(mActivity).load(bean.getPicPath()).into(mAd);
                                        // The bean is kept as the view tag so the close button and
                                        // onClick can read its msgType and url later.
                                        mAd.setTag(bean);
                                    } else if (bean.getMsgType() == 1) {
                                        mAdLayout.setVisibility(View.VISIBLE);
                                        Glide.with(mActivity).load(bean.getPicPath()).into(mAd);
                                        mAd.setTag(bean);
                                    }
                                }
                            }
                        });
                    }
                    break;
                case 2:
                    // Menu payload: each sublist of up to ten items becomes one five-column page,
                    // so a full page is two rows; the pager gets a fresh ViewAdapter each time,
                    // replacing any earlier pages.
                    ArrayList<CustomGridView> gridViews = new ArrayList<CustomGridView>();
                    ArrayList<List<HomeMenuBean>> gridDatas = (ArrayList<List<HomeMenuBean>>) msg.obj;
                    if (gridDatas == null || gridDatas.size() == 0) {
                        return;
                    }
                    for (int i = 0; i < gridDatas.size(); i++) {
                        CustomGridView gridView = new CustomGridView(mActivity);
                        gridView.setNumColumns(5);
                        gridView.setVerticalSpacing(AndroidUtil.dp2px(mActivity, 20));
                        gridView.setPadding(gridView.getPaddingLeft(), gridView.getPaddingTop(), gridView.getPaddingRight(), AndroidUtil.dp2px(mActivity, 10));
                        GridAdapter gridAdapter = new GridAdapter();
                        gridAdapter.data = gridDatas.get(i);
                        gridView.setAdapter(gridAdapter);
                        gridViews.add(gridView);
                    }
                    // Page dots: one page hides the dot row, two pages show dots 1 and 2, three
                    // pages show all three. For example 23 menu items arrive as pages of 10, 10
                    // and 3 and all three dots appear.
                    if (gridViews.size() > 1) {
                        dLayout.setVisibility(View.VISIBLE);
                    } else {
                        dLayout.setVisibility(View.GONE);
                    }
                    if (gridViews.size() == 2) {
                        pageDot1.setVisibility(View.VISIBLE);
                        pageDot2.setVisibility(View.VISIBLE);
                        pageDot3.setVisibility(View.GONE);
                    } else if (gridViews.size() == 3) {
                        pageDot1.setVisibility(View.VISIBLE);
                        pageDot2.setVisibility(View.VISIBLE);
                        pageDot3.setVisibility(View.VISIBLE);
                    }
                    mViewAdapter = new ViewAdapter();
                    mViewAdapter.views = gridViews;
                    mViewPager.setAdapter(mViewAdapter);
                    // The dots are reset so the first one is marked current and the others idle,
                    // the same drawing onPageSelected uses for position 0.
                    pageDot1.setBackgroundResource(R.drawable.home_dian_bg1);
                    pageDot2.setBackgroundResource(R.drawable.home_dian_bg2);
                    pageDot3.setBackgroundResource(R.drawable.home_dian_bg2);
                    break;
                case 7:
                    // Top shortcut payload: up to three entries fill img_bus_1 to img_bus_3, each
                    // opening its menuUrl and logging a type "1" click; getTopData posts only
                    // non-empty lists, so entry 0 exists.
                    ArrayList<HomeMenuBean> menuDatas = (ArrayList<HomeMenuBean>) msg.obj;
                    if (menuDatas != null && menuDatas.get(0) != null) {
                        HomeMenuBean bean = menuDatas.get(0);
                        Glide.with(mActivity).load(bean.getIconUrl()).into(img_bus_1);
                        img_bus_1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                OpenUtil.openAllHandle(mActivity, bean.getMenuUrl(), 1, bean.getTitle());
                                senderClick("1", bean.getId(), "");
                            }
                        });
                    }
                    // 判空
                    if (menuDatas != null && menuDatas.size() > 1 && menuDatas.get(1) != null) {
                        HomeMenuBean bean = menuDatas.get(1);
                        Glide.with(mActivity).load(bean.getIconUrl()).into(img_bus_2);
                        img_bus_2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                OpenUtil.openAllHandle(mActivity, bean.getMenuUrl(), 1, bean.getTitle());
                                senderClick("1", bean.getId(), "");
                            }
                        });
                    } else {
                        // With fewer than two entries the second icon is hidden; the third is
                        // hidden the same way when there are fewer than three.
                        img_bus_2.setVisibility(View.GONE);
                    }
                    // 判空
                    if (menuDatas != null && menuDatas.size() > 2 && menuDatas.get(2) != null) {
                        HomeMenuBean bean = menuDatas.get(2);
                        Glide.with(mActivity).load(bean.getIconUrl()).into(img_bus_3);
                        img_bus_3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                OpenUtil.openAllHandle(mActivity, bean.getMenuUrl(), 1, bean.getTitle());
                                senderClick("1", bean.getId(), "");
                            }
                        });
                    } else {
                        img_bus_3.setVisibility(View.GONE);
                    }
                    break;
                case HOME_7x24_DATA:
                    // 7x24 payload: get7x24NewsData posts this message and then HOME_7x24_END on
                    // the same queue, so the isLoad and isRef flags are still set here and END
                    // clears them afterwards.
                    RealNews real7x24News = (RealNews) msg.obj;
                    if (real7x24News != null) {
                        // Load-more appends the new page, refresh clears and replaces. If neither
                        // flag is set the reply is not merged, but the adapter is still pointed at
                        // the current list and redrawn.
                        if (isLoad) {
                            m7x24Data.getData().addAll(real7x24News.getData());
                        } else if (isRef) {
                            m7x24Data.getData().clear();
                            m7x24Data.getData().addAll(real7x24News.getData());
                        }
                        home7x24HoursListAdapter.datas = m7x24Data.getData();
                        home7x24HoursListAdapter.notifyDataSetChanged();
                    }
                    if (isZeroChannel) {
                        isZeroChannel = false;
                        lv_7x24_channel.scrollTo(0);
                    }

                    break;
                case HOME_7x24_END:
                    // End marker posted after every 7x24 reply or failure; it stops the list
                    // indicators and resets the flags.
                    end7x24NewsData();
                    break;
                case HOME_SHENWANZAIXIAN_DATA:
                    // Announcement payload from getAnnouncementData or getPbNewsListData; a
                    // message with no obj means an empty or failed reply and returns without
                    // touching the adapter.
                    ArrayList<HomeAnnouncementBean> homeShenWans = (ArrayList<HomeAnnouncementBean>) msg.obj;
                    Log.w("====333=====", (homeShenWans == null ? 0 : homeShenWans.size()) + "==");
                    if (homeShenWans == null || homeShenWans.size() == 0) {
                        return;
                    }
                    // The adapter is given the nav_title current at delivery time along with the
                    // rows.
                    homeShenWanAdapter.data = homeShenWans;
                    homeShenWanAdapter.titleEng = nav_title;
                    homeShenWanAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };
    /**
     * Channel strip entries from getNewsChannelData, each pairing a channel code with its label.
     */
    private ArrayList<NewsChannelBean> news_channel_list;
    private ArrayList<ArrayList<HomeMenuBean>> mHomeMenus = new ArrayList<>();
    private Handler mHandler;
    /**
     * Default chat link descriptor, a JSON string passed whole to OpenUtil.openAllHandle by the
     * chat button. Being static, a value set by getUrlInfo replaces it for every instance of this
     * fragment for the rest of the process.
     */
    private static String chatUrl = "{\"is_need_login\":0,\"dispatch_type\":4,\"url\":\"http://p.qiao.baidu.com/cps2/mobileChat?siteId=YOUR_SITE_ID&userId=YOUR_USER_ID\"}";

    /**
     * Starts the SDKs before any view exists: Bugly crash reporting, the device identifier helper
     * with this fragment as its OnSupport listener, and one-tap login setup. Also registers for
     * TokenOverEvent and builds mHandler, which onCreateView and OnSupport use to start loading.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrashReport.initCrashReport(mActivity, "YOUR_BUGLY_APP_ID", false);
        MdidSdkHelper.InitSdk(mActivity, true, this);
        JVerificationInterface.init(mActivity, new RequestCallback<String>() {
            @Override
            public void onResult(int code, String content) {
                // Once init reports back, preLogin is started with a 5 * 1000 ms timeout; both
                // results are only logged.
                Log.d("===极光一键登录===", "code = " + code + " msg = " + content);
                //预取号
                JVerificationInterface.preLogin(mActivity, 5 * 1000, new PreLoginListener() {
                    @Override
                    public void onResult(int code, String content) {
                        Log.d("===极光预取号===", "[" + code + "]message=" + content);
                    }
                });
            }
        });
        // Paired with unregister in onDestroy, so onMessageEvent only receives events between the
        // two.
        EventBus.getDefault().register(this);
        // Startup gate for initSenderHttp: message 1 is the delayed fallback and message 2 comes
        // from OnSupport after a new OAID is stored.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        // Fallback after 1.5 seconds: loading starts here only if no OAID is
                        // stored yet; if OnSupport stored one before this fires, message 2 has
                        // already started loading and this message does nothing.
                        if (TextUtils.isEmpty(SPUtil.getString(mActivity, StringUtil.CMB_OA_ID_SP, ""))) {
                            initSenderHttp();
                        }
                        break;
                    case 2:
                        // OnSupport stored a first OAID, which also became the device id, so
                        // loading can start.
                        initSenderHttp();
                        break;

                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * When the fragment is shown again, banner and menu requests are repeated only if no reply has
     * set mHomeAd or mHomeMenu yet.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (mHomeAd == null) {
                senderAdData();
            }
            if (mHomeMenu == null) {
                senderMenuData();
            }
        }
    }

    /**
     * Inflates the layout, wires adapters and listeners, then starts loading; it relies on
     * mHandler built in onCreate, since the fallback message may be posted before this method
     * returns.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        mLayout = inflater.inflate(R.layout.home_fragment, container, false);
        mShenWanLayout = (LinearLayout) mLayout.findViewById(R.id.shenwan_layout);
        mScrollviewRoot = (MyScrollview) mLayout.findViewById(R.id.scrollView);
        mBanner = (Banner) mLayout.findViewById(R.id.banner);

        pageDot1 = mLayout.findViewById(R.id.d1);
        pageDot2 = mLayout.findViewById(R.id.d2);
        pageDot3 = mLayout.findViewById(R.id.d3);

        img_bus_1 = (ImageView) mLayout.findViewById(R.id.img_bus_1);
        img_bus_2 = (ImageView) mLayout.findViewById(R.id.img_bus_2);
        img_bus_3 = (ImageView) mLayout.findViewById(R.id.img_bus_3);

        dLayout = (LinearLayout) mLayout.findViewById(R.id.d_layout);

        mViewPager = (MyViewPager) mLayout.findViewById(R.id.view_pager);
        mAdImgDuo = (RelativeLayout) mLayout.findViewById(R.id.img_layout_duo);
        mAdImgIconDuo = (ImageView) mLayout.findViewById(R.id.ad_img_duo);

        mNavTitleLayout = (LinearLayout) mLayout.findViewById(R.id.nav_layout);

        mAdLayout = (RelativeLayout) mLayout.findViewById(R.id.ad_layout);
        mAd = (ImageView) mLayout.findViewById(R.id.ad);

        m7x24RefreshBtn = (LinearLayout) mLayout.findViewById(R.id.refresh_7x24_btn);
        m7x24RefreshBtnImg = (ImageView) mLayout.findViewById(R.id.refresh_7x24_btn_image);
        // Only the image inside the refresh button has a click listener; onClick routes it to
        // onRefresh.
        m7x24RefreshBtnImg.setOnClickListener(this);
        m7x24HoursLayout2 = (XListView) mLayout.findViewById(R.id.list_7x24_hours2);
        rl_7x24 = (RelativeLayout) mLayout.findViewById(R.id.rl_7x24);
        // Today's date in yyyy-MM-dd form, shown as the list's refresh time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String date = sdf.format(new Date());
        // Pull-down refresh is off, so onRefresh is driven by the refresh icon and fresh7x24;
        // load-more fires automatically at the bottom and calls onLoadMore through this fragment
        // as listener.
        m7x24HoursLayout2.setPullRefreshEnable(false);
        m7x24HoursLayout2.setPullLoadEnable(true);
        // 设置为自动加载更多
        m7x24HoursLayout2.setAutoLoadEnable(true);
        m7x24HoursLayout2.setXListViewListener(this);
        m7x24HoursLayout2.setRefreshTime(date);
        // The scroll view and the 7x24 list get references to each other, to this fragment and to
        // the nav strip, which their custom scrolling code reads.
        mScrollviewRoot.listView = m7x24HoursLayout2;
        mScrollviewRoot.fragment = this;
        mScrollviewRoot.activity = mActivity;
        m7x24HoursLayout2.scrollview = mScrollviewRoot;
        m7x24HoursLayout2.mNav = mNavTitleLayout;

        home7x24HoursListAdapter = new Home7x24HoursListAdapter();
        home7x24HoursListAdapter.mContext = mActivity;
        m7x24HoursLayout2.setAdapter(home7x24HoursListAdapter);
        m7x24Data = new RealNews();
        // On every layout pass the list height is set to the scroll view height minus the nav
        // strip and the status bar, e.g. 2000 − 120 − 60 = 1820 px.
        mScrollviewRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                m7x24HoursLayout2.getLayoutParams().height = mScrollviewRoot.getHeight() - mNavTitleLayout.getHeight() - AndroidUtil.getStatusHegiht(mActivity);
            }
        });

        // The announcement list shows rows delivered by HOME_SHENWANZAIXIAN_DATA; its adapter gets
        // this fragment as well as the context.
        CustomListView listvie_shenwan = (CustomListView) mLayout.findViewById(R.id.listview_shenwan);
        homeShenWanAdapter = new HomeShenWanAdapter();
        homeShenWanAdapter.mCtx = mActivity;
        homeShenWanAdapter.fragment = this;
        listvie_shenwan.setAdapter(homeShenWanAdapter);
        mLayout.findViewById(R.id.online_more).setOnClickListener(this);

        list_news_title = (HorizontalListView) mLayout.findViewById(R.id.list_news_title);
        // Each title cell is screen width / 5.5 wide, e.g. 1080 / 5.5 = 196.36, cast to 196 px, so
        // about five and a half titles fit across.
        Double screenWidth = Double.valueOf(AndroidUtil.getScreenWidth(mActivity));
        newsTitleAdapter = new HomeNewsTitleAdapter(mActivity, this, getNewsTitleData(),
                (int) (screenWidth / 5.5), R.color.color_title_bg);
        list_news_title.setAdapter(newsTitleAdapter);

        lv_7x24_channel = (HorizontalListView) mLayout.findViewById(R.id.lv_7x24_channel);
        // The channel adapter also gets this fragment; fresh7x24 is the public method that takes a
        // new channel code.
        newsChannelAdapter = new Home7x24ChannelAdapter(mActivity, this, getNewsChannelData());
        lv_7x24_channel.setAdapter(newsChannelAdapter);

        mAd.setOnClickListener(this);

        mAdImgIconDuo.setOnClickListener(this);

        // Setting any click listener makes this layout clickable, so taps on it are consumed
        // rather than reaching views underneath.
        mAdImgDuo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Closing the advert: a msgType 0 item also saves its id to "ad_id" so case 6 will not
        // show it again, while a msgType 1 item is only hidden. With no tag nothing happens.
        mLayout.findViewById(R.id.ad_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdImgItemBean bean = (AdImgItemBean) mAd.getTag();
                if (bean != null) {
                    if (bean.getMsgType() == 0) {
                        SPUtil.putString(mActivity, "ad_id", mAdId);
                        mAdLayout.setVisibility(View.GONE);
                    } else if (bean.getMsgType() == 1) {
                        mAdLayout.setVisibility(View.GONE);
                    }
                }
            }
        });

        View searchLayout = mLayout.findViewById(R.id.serach_layout);
        // The search bar is pushed down by the status bar height so it sits below the status bar.
        RelativeLayout.LayoutParams searchLp = (RelativeLayout.LayoutParams) searchLayout.getLayoutParams();
        searchLp.topMargin = AndroidUtil.getStatusHegiht(mActivity);

        // Banner height follows screen width by a fixed factor, e.g. 1080 × 0.65466666 = 707.04,
        // cast to 707 px.
        mBanner.getLayoutParams().height = (int) (AndroidUtil.getScreenWidth(mActivity) * 0.65466666F);

        // chatUrl is read at click time, so a value fetched by getUrlInfo is used once it has
        // arrived.
        mLayout.findViewById(R.id.chat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenUtil.openAllHandle(mActivity, chatUrl, 1, "");
            }
        });

        // The search button and the search icon jump to the same page id.
        mLayout.findViewById(R.id.serach_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PbNavigatorUtil.jumpTo(mActivity, "pobo:pageId=801003");
            }
        });
        mLayout.findViewById(R.id.serach_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PbNavigatorUtil.jumpTo(mActivity, "pobo:pageId=801003");
            }
        });
        mBanner.setImageLoader(new GlideImageLoader());

        // position indexes mHomeAd, which case 1 filled in the same order as the banner images;
        // the click is logged as type "0".
        mBanner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                OpenUtil.openAllHandle(mActivity, mHomeAd.get(position).getAdUrl(), 1, mHomeAd.get(position).getTitle());
                senderClick("0", mHomeAd.get(position).getId(), "");
            }
        });

        // Marks the dot for the selected page as current and the other two idle; no position above
        // 2 arises, since the menu code builds at most three pages.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    pageDot1.setBackgroundResource(R.drawable.home_dian_bg1);
                    pageDot2.setBackgroundResource(R.drawable.home_dian_bg2);
                    pageDot3.setBackgroundResource(R.drawable.home_dian_bg2);
                } else if (position == 1) {
                    pageDot2.setBackgroundResource(R.drawable.home_dian_bg1);
                    pageDot1.setBackgroundResource(R.drawable.home_dian_bg2);
                    pageDot3.setBackgroundResource(R.drawable.home_dian_bg2);
                } else if (position == 2) {
                    pageDot3.setBackgroundResource(R.drawable.home_dian_bg1);
                    pageDot1.setBackgroundResource(R.drawable.home_dian_bg2);
                    pageDot2.setBackgroundResource(R.drawable.home_dian_bg2);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }


            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });
        // A stored device id lets loading start at once; otherwise message 1 is posted with a 1500
        // ms delay, during which OnSupport may store an OAID and start loading through message 2.
        String devicesId = SPUtil.getString(mActivity, StringUtil.CMB_DEVICES_ID_SP, "");
        if (!TextUtils.isEmpty(devicesId)) {
            initSenderHttp();
        } else {
            mHandler.sendEmptyMessageDelayed(1, 1500);
        }
        // Replies reach the views only through handler messages, which run after this method
        // returns, so setting isRef here still makes the first 7x24 reply replace the empty list
        // as a refresh.
        isRef = true;
        // One full turn around the icon centre every 1200 ms at constant speed; a repeat count of
        // -1 is Animation.INFINITE, so it spins until cleared.
        rotate = new RotateAnimation(0f, +360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        rotate.setInterpolator(lin);
        rotate.setDuration(1200);//设置动画持续周期
        rotate.setRepeatCount(-1);//设置重复次数
        rotate.setFillAfter(true);//动画执行完后是否停留在执行完的状态
        m7x24RefreshBtnImg.setAnimation(rotate);
        return mLayout;
    }

    /**
     * Fires the startup requests one after another: cached menu and banner first through initmenu,
     * then news, the first 7x24 page (pageNum 1, size 10, all channels), announcements for the
     * default title, token refresh, banner, top icons, menu, chat url, IP location, advert and
     * device record. None of them waits for another's reply.
     */
    private void initSenderHttp() {
        initmenu();
        senderNews1Data();
        get7x24NewsData(1);
        // nav_title is set before the announcement reply can arrive because the handler copies it
        // into the adapter; onClick also switches on it.
        nav_title = NAV_TITLE_ONLINE;
        getAnnouncementData(NAV_TITLE_ONLINE, "3");
        senderUploadTokenData();
        senderAdData();
        getTopData();
        senderMenuData();
        getUrlInfo();
        getPostion();

        getAdImg();
        senderImeiData();
    }

    /**
     * Re-sends the device record when an event arrives with isLogined set; other TokenOverEvents
     * are ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TokenOverEvent event) {
        if (event.isLogined) {
            senderImeiData();
        }
    }

    /**
     * Shared click handler for the more link, the advert image and the refresh icon, dispatched by
     * view id.
     */
    @Override
    public void onClick(View v) {
        int colorT = ContextCompat.getColor(mActivity, R.color.sywg_color_333);
        int colorF = ContextCompat.getColor(mActivity, R.color.color_title_bg);
        // The more link opens a page for the selected title: four titles have fixed links, the
        // rest get one built from PB_NEWS_MORE_PREFIX, e.g. NAV_TITLE_STOCK gives the prefix
        // followed by cls_1003&category_id=cls_1003, opened through openNativeH5.
        if (v.getId() == R.id.online_more) {
            switch (nav_title) {
                case NAV_TITLE_ONLINE:
                    OpenUtil.openAllHandle(mActivity, "pobo:uncheck=1&pageId=900005&url=web1/modules/main/information/views/index.html?ids=10401&Pcategory_id=shenwanzaixian&category_id=redian", 0, "");
                    break;
                case NAV_TITLE_DEPOSIT:
                    OpenUtil.openAllHandle(mActivity, "pobo:uncheck=1&pageId=900005&url=web1/modules/main/information/views/index.html?ids=10401&Pcategory_id=kefu&category_id=deposit", 0, "");
                    break;
                case NAV_TITLE_NOTICE:
                    OpenUtil.openAllHandle(mActivity, "pobo:uncheck=1&pageId=900005&url=web1/modules/main/information/views/index.html?ids=10401&Pcategory_id=kefu&category_id=noticeIndex", 0, "");
                    break;

                case NAV_TITLE_REPORT:
                    OpenUtil.openAllHandle(mActivity, "pobo:uncheck=1&pageId=900005&url=web1/modules/main/information/views/index.html?ids=10401&Pcategory_id=shendu&category_id=researchReport", 0, "");
                    break;
                default:
                    OpenUtil.openNativeH5(mActivity, PB_NEWS_MORE_PREFIX + nav_title + "&category_id=" + nav_title, "1");
            }
        } else if (v.getId() == R.id.img_close || v.getId() == R.id.img_close_duo) {

        } else if (v.getId() == R.id.ad) {
            // Tapping the advert opens it only when it has a url, passing the whole item as JSON,
            // and logs a type "3" click; opened or not, the advert is then hidden, and a msgType 0
            // item has its id saved so it stays hidden.
            AdImgItemBean bean = (AdImgItemBean) mAd.getTag();
            if (bean != null && !TextUtils.isEmpty(bean.getUrl())) {
                OpenUtil.openAllHandle(mActivity, JSON.toJSONString(bean), 1, "");
                senderClick("3", bean.getId(), "");
            }
            if (bean != null) {
                if (bean.getMsgType() == 0) {
                    SPUtil.putString(mActivity, "ad_id", mAdId);
                    mAdLayout.setVisibility(View.GONE);
                } else if (bean.getMsgType() == 1) {
                    mAdLayout.setVisibility(View.GONE);
                }
            }
        } else if (v.getId() == R.id.refresh_7x24_btn_image) {
            onRefresh();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * 获取新闻标题
     */
    public ArrayList<HomeTitleBean> getNewsTitleData() {
        // Rebuilds the list on each call and stores it in pb_news_title_list, which
        // freshPbNewsTitle indexes by position; every entry here has an empty url, which sends
        // freshPbNewsTitle down its show24HourLayout(false) branch.
        pb_news_title_list = new ArrayList<>();
        pb_news_title_list.add(new HomeTitleBean("推荐", NAV_TITLE_ONLINE, ""));
        pb_news_title_list.add(new HomeTitleBean("要闻", NAV_TITLE_IMPORTANT, ""));
        pb_news_title_list.add(new HomeTitleBean("保证金", NAV_TITLE_DEPOSIT, ""));
        pb_news_title_list.add(new HomeTitleBean("公告", NAV_TITLE_NOTICE, ""));
        pb_news_title_list.add(new HomeTitleBean("研报", NAV_TITLE_REPORT, ""));
        pb_news_title_list.add(new HomeTitleBean("股市", NAV_TITLE_STOCK, ""));
        pb_news_title_list.add(new HomeTitleBean("公司", NAV_TITLE_COMPANY, ""));
        pb_news_title_list.add(new HomeTitleBean("环球", NAV_TITLE_WORLD, ""));
        return pb_news_title_list;
    }

    /**
     * 获取7x24频道
     */
    public ArrayList<NewsChannelBean> getNewsChannelData() {
        // Rebuilds the channel list; the first entry has an empty code and the rest carry numeric
        // codes 19 to 30, each sent unchanged as the channel parameter of get7x24NewsData.
        news_channel_list = new ArrayList<>();
        news_channel_list.add(new NewsChannelBean("", "全部"));
        news_channel_list.add(new NewsChannelBean("19", "油脂油料"));
        news_channel_list.add(new NewsChannelBean("20", "钢矿"));
        news_channel_list.add(new NewsChannelBean("21", "煤炭"));
        news_channel_list.add(new NewsChannelBean("22", "油气"));
        news_channel_list.add(new NewsChannelBean("23", "贵金属"));
        news_channel_list.add(new NewsChannelBean("24", "有色"));
        news_channel_list.add(new NewsChannelBean("25", "化工"));
        news_channel_list.add(new NewsChannelBean("26", "碳排放"));
        news_channel_list.add(new NewsChannelBean("27", "糖棉果蛋"));
        news_channel_list.add(new NewsChannelBean("28", "谷物"));
        news_channel_list.add(new NewsChannelBean("29", "生猪"));
        news_channel_list.add(new NewsChannelBean("30", "宏观"));
        return news_channel_list;
    }

    /**
     * 申万直播相关网络请求
     */
    public void getAnnouncementData(String category_id, String pageSize) {
        // Asks the pb_data endpoint with funcNo 1109801 for page 1 of the given category with
        // pageSize rows; callers in this class pass "3".
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("funcNo", "1109801");
        paramMap.put("category_id", category_id);
        // The token parameter is filled from PbGlobalData's local MAC address getter.
        paramMap.put("token", PbGlobalData.getInstance().getLocalMacAddress());
        paramMap.put("pageNum", "1");
        paramMap.put("pageSize", pageSize);
        paramMap.put("is_query_child", "1");
        paramMap.putAll(AndroidUtil.getHeader2(mActivity));
        // Unlike the other requests in this class, which pass null, this one builds its url from
        // Env.zhBaseUrl.
        HttpClient.getInstance().reqPostHttp(Env.getUrl(Env.zhBaseUrl, "pb_data"), null, paramMap, new PbHttpCallback(mActivity) {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                super.onResponse(call, response);
                // PbHttpCallback replies count as success when mErrorNo is 0, while the
                // SywgHttpCallback replies elsewhere in this class use 100000; the body in
                // mResponse is a JSON array of announcement beans.
                if (mErrorNo == 0 && !TextUtils.isEmpty(mResponse)) {
                    ArrayList<HomeAnnouncementBean> sywgDataBean = (ArrayList<HomeAnnouncementBean>) JSON.parseArray(mResponse,
                            HomeAnnouncementBean.class);
                    Log.w("====2222=====", (sywgDataBean == null ? 0 : sywgDataBean.size()) + "==");
                    // Empty results post nothing, so the list keeps its previous rows.
                    if (sywgDataBean == null || sywgDataBean.size() == 0) {
                        return;
                    }
                    Message msg = new Message();
                    msg.obj = sywgDataBean;
                    msg.arg1 = 1;
                    msg.what = HOME_SHENWANZAIXIAN_DATA;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                super.onFailure(call, t);
            }

        });
    }

    /**
     * Records this device with the server: channel from PbGlobalData, plus the stored login name
     * as mobile with type "1", or type "0" and no mobile when no login name is stored. Called at
     * startup and again on a login event.
     */
    public void senderImeiData() {
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.putAll(AndroidUtil.getHeader2(mActivity));
        String mobile = SPUtil.getString(mActivity, StringUtil.LOGIN_NAME, "");
        paramMap.put("channel", PbGlobalData.getInstance().getBaiduMobAdChannel());
        if (TextUtils.isEmpty(mobile)) {
            paramMap.put("type", "0");
        } else {
            paramMap.put("mobile", mobile);
            paramMap.put("type", "1");
        }

        HttpClient.getInstance().reqPostHttp(Env.getUrl(null, "record_imei"), null, paramMap,
                new SywgHttpCallback(mActivity) {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // isShowToast is cleared before super.onResponse runs, so the base
                        // callback sees it as false for this reply; the token request does the
                        // same.
                        isShowToast = false;
                        super.onResponse(call, response);
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        super.onFailure(call, t);

                    }
                });
    }

    /**
     * Fetches the chat link for code ZXKF and, on success, stores it in the static chatUrl that
     * the chat button reads.
     */
    public void getUrlInfo() {
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.putAll(AndroidUtil.getHeader2(mActivity));
        paramMap.put("code", "ZXKF");
        HttpClient.getInstance().reqGetHttp(Env.getUrl(null, "get_url_info"), null, paramMap,
                new SywgHttpCallback(mActivity) {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        super.onResponse(call, response);
                        if (mErrorNo == 100000 && !TextUtils.isEmpty(mResponse)) {
                            UrlInfoBean infoBean = JSON.parseObject(mResponse, UrlInfoBean.class);
                            chatUrl = infoBean.getUrl();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        super.onFailure(call, t);

                    }
                });
    }

    /**
     * Loads the advert items into adImgData and posts message 6 so the handler hands them to
     * AdImgDialog.
     */
    public void getAdImg() {
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.putAll(AndroidUtil.getHeader2(mActivity));
        HttpClient.getInstance().reqGetHttp(Env.getUrl(null, "get_front_page_ad"), null, paramMap,
                new SywgHttpCallback(mActivity) {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        super.onResponse(call, response);
                        if (mErrorNo == 100000 && !TextUtils.isEmpty(mResponse)) {
                            ArrayList<AdImgItemBean> adImgItemBeans = (ArrayList<AdImgItemBean>) JSON.parseArray(mResponse, AdImgItemBean.class);
                            adImgData.setData(adImgItemBeans);
                            handler.sendEmptyMessage(6);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        super.onFailure(call, t);
                    }
                });
    }

    /**
     * 轮播广告相关网络请求
     */
    public void senderAdData() {
        // Requests banner ads for adPosition 0; a successful raw reply is cached under "ad" before
        // the parsed list is posted as message 1, so the next initmenu can show it before the
        // network answers.
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.putAll(AndroidUtil.getHeader2(mActivity));
        paramMap.put("adPosition", "0");
        HttpClient.getInstance().reqGetHttp(Env.getUrl(null, "get_ad_info"), null, paramMap,
                new SywgHttpCallback(mActivity) {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        super.onResponse(call, response);
                        if (mErrorNo == 100000 && !TextUtils.isEmpty(mResponse)) {
                            ArrayList<HomeAdBean> sywgDataBean = new ArrayList<HomeAdBean>();
                            sywgDataBean = (ArrayList<HomeAdBean>) JSON.parseArray(mResponse, HomeAdBean.class);
                            mAcahe.put("ad", mResponse);

                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = sywgDataBean;
                            handler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        super.onFailure(call, t);
                    }
                });
    }

    private void initmenu() {
        // Replays cached replies from mAcahe: a cached menu is split into pages and posted as
        // message 2, and a cached banner list as message 1, the same messages the network methods
        // post, so later replies replace them.
        String mUserAcacheMenu = mAcahe.getAsString("menu");
        // 主页菜单
        if (!TextUtils.isEmpty(mUserAcacheMenu)) {
            mHomeMenu = (ArrayList<HomeMenuBean>) JSON.parseArray(mUserAcacheMenu, HomeMenuBean.class);
            // A cached menu that parses to nothing returns here, before the cached banner is read.
            if (mHomeMenu == null || mHomeMenu.size() == 0) {
                return;
            }
            ArrayList<List<HomeMenuBean>> menuData = new ArrayList<List<HomeMenuBean>>();
            int size = mHomeMenu.size();
            // Pages hold ten items and at most three are built: for 23 items the sublists are
            // [0,10), [10,20) and [20,23); items past index 29 get no page. subList returns views
            // backed by mHomeMenu, so that list must not be structurally changed while the pages
            // use it.
            menuData.add(mHomeMenu.subList(0, size > 10 ? 10 : size));
            if (size > 10) {
                menuData.add(mHomeMenu.subList(10, size > 20 ? 20 : size));
            }
            if (size > 20) {
                menuData.add(mHomeMenu.subList(20, size > 30 ? 30 : size));
            }

            Message msg = new Message();
            msg.what = 2;
            msg.obj = menuData;
            handler.sendMessage(msg);
        }

        String mUserAcacheAd = mAcahe.getAsString("ad");
        if (!TextUtils.isEmpty(mUserAcacheAd)) {
            ArrayList<HomeAdBean> sywgDataBean = new ArrayList<HomeAdBean>();
            sywgDataBean = (ArrayList<HomeAdBean>) JSON.parseArray(mUserAcacheAd, HomeAdBean.class);

            Message msg = new Message();
            msg.what = 1;
            msg.obj = sywgDataBean;
            handler.sendMessage(msg);
        }

    }

    /**
     * Looks up a province and city for this device's IP and saves them under the "postion"
     * preference; every failure is silent.
     */
    private void getPostion(){
        // The url comes from the wb.ipLocationUrl system property, falling back to the built-in
        // default; no headers or parameters are added.
        HttpClient.getInstance().reqGetHttp(System.getProperty("wb.ipLocationUrl", "http://restapi.amap.com/v3/ip?key=YOUR_AMAP_KEY"), null, null,
                new retrofit2.Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            ResponseBody body = response.body();
                            int code = response.code();
                            // For a non-2xx reply Retrofit returns a null body, so this read
                            // throws and the catch below takes it; the status check comes after
                            // the read.
                            byte[] bytes = body.bytes();
                            String json = new String(bytes, "utf-8");
                            if (code == 200) {
                                JSONObject jo = new JSONObject(json);
                                // optString returns an empty string for a missing key, so the
                                // saved value is province followed by city with no separator, and
                                // nothing is saved when both are missing.
                                String postion = jo.optString("province")+jo.optString("city");
                                if(!TextUtils.isEmpty(postion)) {
                                    SPUtil.putString(mActivity, "postion", postion);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                    }
                });
    }

    /**
     * 九宫格相关网络请求
     */
    public void senderMenuData() {
        // Fetches the menu, splits it into the same pages of ten as initmenu, caches the raw reply
        // under "menu" only after it parsed to a non-empty list, and posts the pages as message 2.
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.putAll(AndroidUtil.getHeader2(mActivity));
        HttpClient.getInstance().reqGetHttp(Env.getUrl(null, "get_menu_info"), null, paramMap,
                new SywgHttpCallback(mActivity) {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        super.onResponse(call, response);
                        if (mErrorNo == 100000 && !TextUtils.isEmpty(mResponse)) {
                            mHomeMenu = (ArrayList<HomeMenuBean>) JSON.parseArray(mResponse, HomeMenuBean.class);
                            if (mHomeMenu == null || mHomeMenu.size() == 0) {
                                return;
                            }
                            ArrayList<List<HomeMenuBean>> menuData = new ArrayList<List<HomeMenuBean>>();
                            int size = mHomeMenu.size();
                            menuData.add(mHomeMenu.subList(0, size > 10 ? 10 : size));
                            if (size > 10) {
                                menuData.add(mHomeMenu.subList(10, size > 20 ? 20 : size));
                            }
                            if (size > 20) {
                                menuData.add(mHomeMenu.subList(20, size > 30 ? 30 : size));
                            }
                            mAcahe.put("menu", mResponse);
                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = menuData;
                            handler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        super.onFailure(call, t);
                    }
                });
    }

    /**
     * 获取顶部相关网络请求
     */
    public void getTopData() {
        // Uses the menu endpoint with menuType 3 for the top shortcut icons and posts only a
        // non-empty list, as message 7.
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.putAll(AndroidUtil.getHeader2(mActivity));
        paramMap.put("menuType", "3");
        HttpClient.getInstance().reqGetHttp(Env.getUrl(null, "get_menu_info"), null, paramMap,
                new SywgHttpCallback(mActivity) {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        super.onResponse(call, response);
                        if (mErrorNo == 100000 && !TextUtils.isEmpty(mResponse)) {
                            ArrayList<HomeMenuBean> topData = (ArrayList<HomeMenuBean>) JSON.parseArray(mResponse, HomeMenuBean.class);
                            if (topData == null || topData.size() == 0) {
                                return;
                            }
                            Message msg = new Message();
                            msg.what = 7;
                            msg.obj = topData;
                            handler.sendMessage(msg);

                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        super.onFailure(call, t);
                    }
                });
    }

    /**
     * 新闻数据网络请求
     */
    public void senderNews1Data() {
        // Stores the reply in mHomeNews1, makes it current in mHomeNews and posts message 3;
        // failures are ignored.
        RetrofitUtilsPb.getInstance().getApiService(HomeInterface.class).getHomeNews1Data()
                .enqueue(new retrofit2.Callback<HomeNews>() {
                    @Override
                    public void onResponse(Call<HomeNews> call, Response<HomeNews> response) {
                        mHomeNews1 = response.body();
                        if (mHomeNews1 != null) {
                            mHomeNews = mHomeNews1;
                            handler.sendEmptyMessage(3);
                        }

                    }

                    @Override
                    public void onFailure(Call<HomeNews> call, Throwable t) {
                    }
                });
    }

    /**
     * 新闻数据网络请求
     */
    public void senderNews3Data() {
        // Same as senderNews1Data for the third feed, stored in mHomeNews3.
        RetrofitUtilsPb.getInstance().getApiService(HomeInterface.class).getHomeNews3Data()
                .enqueue(new retrofit2.Callback<HomeNews>() {
                    @Override
                    public void onResponse(Call<HomeNews> call, Response<HomeNews> response) {
                        mHomeNews3 = response.body();
                        if (mHomeNews3 != null) {
                            mHomeNews = mHomeNews3;
                            handler.sendEmptyMessage(3);
                        }
                    }

                    @Override
                    public void onFailure(Call<HomeNews> call, Throwable t) {
                    }
                });
    }

    /**
     * 新闻数据网络请求
     */
    public void senderNews4Data() {
        // Same as senderNews1Data for the fourth feed, stored in mHomeNews4.
        RetrofitUtilsPb.getInstance().getApiService(HomeInterface.class).getHomeNews4Data()
                .enqueue(new retrofit2.Callback<HomeNews>() {
                    @Override
                    public void onResponse(Call<HomeNews> call, Response<HomeNews> response) {
                        mHomeNews4 = response.body();
                        if (mHomeNews4 != null) {
                            mHomeNews = mHomeNews4;
                            handler.sendEmptyMessage(3);
                        }

                    }

                    @Override
                    public void onFailure(Call<HomeNews> call, Throwable t) {
                    }
                });
    }

    /**
     * Loads a news list from the given url and reshapes it for the announcement adapter: one
     * HomeAnnouncementBean holding at most the first three items, posted as
     * HOME_SHENWANZAIXIAN_DATA.
     */
    private void getPbNewsListData(String url) {
        RetrofitUtilsPb.getInstance().getApiService(HomeInterface.class).getPbNewsData(url)
                .enqueue(new retrofit2.Callback<HomeNews>() {
                    @Override
                    public void onResponse(Call<HomeNews> call, Response<HomeNews> response) {
                        HomeNews homeNews = response.body();
                        if (homeNews != null && homeNews.getIndexes() != null && homeNews.getIndexes().size() > 0) {
                            Message msg = new Message();
                            ArrayList<HomeAnnouncementBean> homeShenWans = new ArrayList<HomeAnnouncementBean>();
                            HomeAnnouncementBean bean = new HomeAnnouncementBean();
                            ArrayList<HomeAnnouncementItemBean> listBean = new ArrayList<HomeAnnouncementItemBean>();
                            // y counts copied items and stops the loop after the third, e.g. 8
                            // indexes give 3 rows and 2 give 2.
                            int y = 0;
                            for (HomeNewsBean d : homeNews.getIndexes()) {
                                listBean.add(new HomeAnnouncementItemBean(d));
                                y++;
                                if (y >= 3) {
                                    break;
                                }
                            }
                            bean.setData(listBean);
                            homeShenWans.add(bean);
                            msg.obj = homeShenWans;
                            msg.what = HOME_SHENWANZAIXIAN_DATA;
                            handler.sendMessage(msg);
                        } else {//空数据 处理加载框
                            // This message carries no obj, so the handler returns early and the
                            // list keeps its previous rows.
                            handler.sendEmptyMessage(HOME_SHENWANZAIXIAN_DATA);
                        }
                    }

                    @Override
                    public void onFailure(Call<HomeNews> call, Throwable t) {
                        // A failure posts the same empty message.
                        if (handler != null) {
                            handler.sendEmptyMessage(HOME_SHENWANZAIXIAN_DATA);
                        }
                    }
                });
    }

    /**
     * 网络请求7*24数据
     */
    public void get7x24NewsData(final int pageNum) {
        // Default load: page size 10 and empty channel, the same size onRefresh uses.
        get7x24NewsData(pageNum, 10, "");
    }

    /**
     * 网络请求7*24数据
     */
    public void get7x24NewsData(final int pageNum, int count, String channel) {
        // Posts to pb_data with funcNo 1109351; pageNum and pageSize go as integers, unlike the
        // string parameters of getAnnouncementData.
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("funcNo", "1109351");
        paramMap.put("pageNum", pageNum);
        paramMap.put("pageSize", count);
        paramMap.put("channel", channel);
        paramMap.putAll(AndroidUtil.getHeader2(mActivity));
        HttpClient.getInstance().reqPostHttp(Env.getUrl(null, "pb_data"), null, paramMap,
                new PbHttpCallback(mActivity) {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        super.onResponse(call, response);
                        if (mErrorNo == 0 && !TextUtils.isEmpty(mResponse)) {
                            List<RealNews> sywgDataBean = JSON.parseArray(mResponse, RealNews.class);
                            // obtainMessage takes a message from the pool; it is only sent when
                            // items are present.
                            Message msg = handler.obtainMessage();
                            // The reply is a JSON array whose first element carries the page; a
                            // null or empty array, or a first element without items, counts as
                            // empty.
                            List<?> data = (sywgDataBean == null || sywgDataBean.isEmpty()) ? null : sywgDataBean.get(0).getData();

                            if (data == null || data.size() == 0) {//当请求返回数据为空的时候 加载框处理
                                handler.sendEmptyMessage(HOME_7x24_END);
                                return;
                            }
                            // DATA is queued before END on the same handler, so the list is
                            // updated while the flags still say refresh or load-more, and END
                            // resets them afterwards.
                            msg.obj = sywgDataBean.get(0);
                            msg.what = HOME_7x24_DATA;
                            handler.sendMessage(msg);
                            handler.sendEmptyMessage(HOME_7x24_END);
                        } else {
                            // A non-zero mErrorNo or an empty body still ends the request, so the
                            // flags and indicators reset.
                            handler.sendEmptyMessage(HOME_7x24_END);
                        }

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        super.onFailure(call, t);
                        // On network failure the same END message resets the flags, which
                        // onRefresh and onLoadMore need before they accept another call.
                        handler.sendEmptyMessage(HOME_7x24_END);
                    }

                });
    }

    /**
     * 申万直播相关
     */
    public void freshPbNewsTitle(int position) {
        // Selects the title entry at position and redraws the strip so it can mark the new
        // selection.
        nav_title = pb_news_title_list.get(position).getTitleEng();
        newsTitleAdapter.notifyDataSetChanged();
        // An entry without its own url goes through show24HourLayout(false), which requests
        // announcements for the new nav_title.
        if (TextUtils.isEmpty(pb_news_title_list.get(position).getUrl())) {
            show24HourLayout(false);
        } else {
            // An entry with a url hides the 7x24 area and the refresh icon, shows the announcement
            // list, and loads it from that url instead of from pb_data.
            mScrollviewRoot.isBreak = false;
            mScrollviewRoot.requestDisallowInterceptTouchEvent(false);
            show(false);
            rl_7x24.setVisibility(View.GONE);
            mShenWanLayout.setVisibility(View.VISIBLE);
            pb_news_url = pb_news_title_list.get(position).getUrl();
            getPbNewsListData(pb_news_url);
        }
    }

    /**
     * 七点二四相关
     * 传递分类code去 刷新
     */
    public void fresh7x24(String channel) {
        // Stores the new channel, redraws the strip, empties the current list, then asks onRefresh
        // for page 1 of that channel; onRefresh skips the request while another 7x24 request is in
        // flight.
        mChannel = channel;
        newsChannelAdapter.notifyDataSetChanged();
        m7x24Data.getData().clear();
        home7x24HoursListAdapter.notifyDataSetChanged();
        onRefresh();
    }

    /**
     * 申万直播相关
     * 控制布局展示和折叠使用
     *
     * @param isClick true:切换到7*24小时界面
     *                false:切换到申万在线界面
     */
    public void show24HourLayout(boolean isClick) {
        // true shows the 7x24 list and stores the nav strip's offset below the status bar, e.g.
        // top 800 − status 60 = 740, in mScrollviewRoot.y with isBreak set; the refresh icon
        // appears at once only if the page is already scrolled that far.
        if (isClick) {
            mShenWanLayout.setVisibility(View.GONE);
            m7x24HoursLayout2.setVisibility(View.VISIBLE);
            int navTitleOffset = mNavTitleLayout.getTop() - AndroidUtil.getStatusHegiht(mActivity);
            mScrollviewRoot.y = navTitleOffset;
            mScrollviewRoot.isBreak = true;
            if (mScrollviewRoot.getScrollY() >= navTitleOffset) {
                show(true);
            }
        } else {
            // false clears isBreak, lets the scroll view intercept touches again, hides the
            // refresh icon, and reloads three announcement rows for nav_title.
            mScrollviewRoot.isBreak = false;
            mScrollviewRoot.requestDisallowInterceptTouchEvent(false);
            show(false);

            m7x24HoursLayout2.setVisibility(View.GONE);
            mShenWanLayout.setVisibility(View.VISIBLE);
            getAnnouncementData(nav_title, "3");
        }
    }


    @Override
    public void onRefresh() {
        // Starts a refresh only when no 7x24 request is in flight: jumps the list to its top,
        // spins the icon, resets to page 1 of size 10 and sets isRef so the reply replaces the
        // list.
        if (!isLoad && !isRef) {
            m7x24HoursLayout2.setSelection(0);
            m7x24RefreshBtnImg.setAnimation(rotate);
            m7x24RefreshBtnImg.startAnimation(rotate);
            page = 1;
            count = 10;
            isRef = true;
            get7x24NewsData(page, count, mChannel);
        }
    }

    @Override
    public void onLoadMore() {
        // Ignored while a refresh or load-more is running, so page is not advanced again before
        // the pending reply is handled.
        if (isLoad || isRef) {
            return;
        }
        // With items loaded, the next page is requested and isLoad makes the reply append, e.g.
        // page 1 becomes 2. With no items there is nothing to continue from, so the indicators are
        // just stopped.
        if (m7x24Data.getData() != null && m7x24Data.getData().size() != 0) {
            page++;
            count = 10;
            isLoad = true;
            get7x24NewsData(page, count, mChannel);
        } else {//当没有请求到数据的时候，关闭滚动条，并设置 load和ref 为false
            end7x24NewsData();
        }
    }

    /**
     * 当没有请求到数据的时候，关闭滚动条，并设置 load和ref 为false
     */
    public void end7x24NewsData() {
        // The icon keeps spinning for one second after the reply before its animation is cleared.
        m7x24HoursLayout2.postDelayed(new Runnable() {
            @Override
            public void run() {
                m7x24RefreshBtnImg.clearAnimation();
            }
        }, 1000);
        m7x24HoursLayout2.stopRefresh();
        m7x24HoursLayout2.stopLoadMore();
        // Clearing both flags is what lets onRefresh and onLoadMore accept the next request.
        isRef = isLoad = false;
    }

    /**
     * Holds one news row's time and title views so getView can reuse them.
     */
    private class ListViewHolder {
        public TextView time;
        public TextView text;
    }

    /**
     * Adapter over mHomeNews; getCount is 0 until a news reply has set mHomeNews, and at most 5
     * after.
     */
    private class ListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (mHomeNews == null) {
                return 0;
            }
            if (mHomeNews.getIndexes().size() > 5) {
                return 5;
            }
            return mHomeNews.getIndexes().size();
        }

        @Override
        public Object getItem(int position) {
            return mHomeNews.getIndexes().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListViewHolder viewHolder = null;

            // Rows reuse convertView and its tag holder; each click opens WebViewActivity with the
            // news detail url plus the item ID and type "1".
            final HomeNewsBean bean = mHomeNews.getIndexes().get(position);

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.home_fragment_listview, null);

                viewHolder = new ListViewHolder();

                viewHolder.time = (TextView) convertView.findViewById(R.id.time);
                viewHolder.text = (TextView) convertView.findViewById(R.id.text);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ListViewHolder) convertView.getTag();
            }

            viewHolder.text.setText(bean.getTitle());
            viewHolder.time.setText(bean.getPubtime());

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, WebViewActivity.class);
                    intent.putExtra("url", Env.getUrl(null, "indNews_newsInfo") + bean.getID());
                    intent.putExtra("type", "1");
                    startActivity(intent);
                }
            });

            return convertView;
        }
    }

    private class ViewHolder {
        public TextView text;
        public ImageView img;
    }

    /**
     * Adapter for one menu page; data is a sublist of at most ten items set by case 2, and
     * getCount is 0 while it is null.
     */
    private class GridAdapter extends BaseAdapter {

        public List<HomeMenuBean> data;

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;

            final HomeMenuBean bean = data.get(position);

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.home_fragment_gridview, null);

                viewHolder = new ViewHolder();

                viewHolder.text = (TextView) convertView.findViewById(R.id.text);
                viewHolder.img = (ImageView) convertView.findViewById(R.id.img);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.text.setText(bean.getMenuName());
            // Each tile loads its icon with Glide and on click opens menuUrl and logs a type "1"
            // click with the item id.
            Glide.with(mActivity).load(bean.getIconUrl()).into(viewHolder.img);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OpenUtil.openAllHandle(mActivity, bean.getMenuUrl(), 1, bean.getTitle());
                    senderClick("1", bean.getId(), "");
                }
            });

            return convertView;
        }
    }

    /**
     * Pager adapter over pre-built grid views: instantiateItem adds the view itself and returns it
     * as the page key, so isViewFromObject compares by identity, and destroyItem removes it again.
     */
    private class ViewAdapter extends PagerAdapter {

        public ArrayList<CustomGridView> views = new ArrayList<CustomGridView>();

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Logs a click to record_click_count: in this class type is "0" for banners, "1" for menu and
     * top icons and "3" for the advert; rule is sent only when non-empty, and every caller here
     * passes "".
     */
    public void senderClick(String type, String funcSeqId, String rule) {
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.putAll(AndroidUtil.getHeader2(mActivity));
        paramMap.put("type", type);
        paramMap.put("funcSeqId", funcSeqId);
        if (!TextUtils.isEmpty(rule)) {
            paramMap.put("rule", rule);
        }
        HttpClient.getInstance().reqPostHttp(Env.getUrl(null, "record_click_count"), null, paramMap,
                new SywgHttpCallback(mActivity) {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        super.onResponse(call, response);
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        super.onFailure(call, t);
                    }
                });
    }

    /**
     * Shows or hides the 7x24 refresh button and its icon; hiding also stops the spin animation.
     */
    public void show(boolean isShow) {
        if (isShow) {
            m7x24RefreshBtn.setVisibility(View.VISIBLE);
            m7x24RefreshBtnImg.setVisibility(View.VISIBLE);
        } else {
            m7x24RefreshBtn.setVisibility(View.GONE);
            m7x24RefreshBtnImg.setVisibility(View.GONE);
            m7x24RefreshBtnImg.clearAnimation();
        }
    }

    /**
     * 更新token
     */
    public void senderUploadTokenData() {
        // Without a stored token the login state is cleared and no request is made.
        String Token = SPUtil.getString(mActivity, StringUtil.LOGIN_TOKEN, "");
        if (TextUtils.isEmpty(Token)) {
            LoginUtil.loginClear(mActivity);
            return;
        }
        HashMap<String, Object> headInfo = new HashMap<String, Object>();
        // The stored token goes in the authorization header and loginValidity is sent as "30".
        headInfo.put("authorization", Token);
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.putAll(AndroidUtil.getHeader2(mActivity));
        paramMap.put("loginValidity", "30");
        HttpClient.getInstance().reqPostHttp(Env.getUrl(null, "update_token"), headInfo, paramMap,
                new SywgHttpCallback(mActivity) {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        isShowToast = false;
                        super.onResponse(call, response);
                        // Success stores the returned token in place of the old one; error 200000
                        // means the token expired, so an event with isOver set is posted and the
                        // login state is cleared.
                        if (mErrorNo == 100000 && !TextUtils.isEmpty(mResponse)) {
                            TokenBean token = JSON.parseObject(mResponse, TokenBean.class);
                            if (token != null && !TextUtils.isEmpty(token.getToken())) {
                                SPUtil.putString(mActivity, StringUtil.LOGIN_TOKEN, token.getToken());
                            }
                        } else if (mErrorNo == 200000) {//token过期
                            TokenOverEvent tokenOverEvent = new TokenOverEvent();
                            tokenOverEvent.isOver = true;
                            EventBus.getDefault().post(tokenOverEvent);
                            LoginUtil.loginClear(mActivity);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        isShowToast = false;
                        super.onFailure(call, t);
                    }
                });
    }

    /**
     * Callback from MdidSdkHelper.InitSdk with the device's OAID; a null supplier is ignored.
     */
    @Override
    public void OnSupport(boolean idSupport, IdSupplier idSupplier) {
        if (idSupplier == null) {
            return;
        }
        String oaId = idSupplier.getOAID();
        Log.d("=======", "oaId " + oaId);
        String spOaId = SPUtil.getString(mActivity, StringUtil.CMB_OA_ID_SP, "");
        // Only the first non-empty OAID is kept: it is saved as both the OA id and the device id,
        // and message 2 then starts loading. Once an OAID is stored, later callbacks do nothing
        // and mHandler's message 1 skips loading.
        if (!TextUtils.isEmpty(oaId) && TextUtils.isEmpty(spOaId)) {
            SPUtil.putString(mActivity, StringUtil.CMB_OA_ID_SP, oaId);
            SPUtil.putString(mActivity, StringUtil.CMB_DEVICES_ID_SP, oaId);
            mHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Callback passed to AdImgDialog.setData; case 6 implements it to place the item it is handed
     * into mAdLayout.
     */
    public interface ShowFlowToast {
        void show(AdImgItemBean bean);
    }
}
