/*
 * Declares integer page identifiers that other code passes around to name a screen to open or to
 * return to. Every constant except one is a public static final int set from a literal, so Java
 * treats it as a compile-time constant: it is copied into each class that reads it, so changing a
 * value means recompiling those classes, and it can serve as a switch case label. Values are
 * grouped by their leading digits, for example market pages in 801xxx, order pages in 802xxx and
 * query pages in 902xxx. The JSD separator field is the one that is not final.
 */
package com.galrero.uimanager.uidefine;

/**
 * 页面ID的定义
 */
public class PbUIPageDef {
			
	// 供 UI 接口调用
	public static final int PB_BACK = -1;
			
	/**
	 * App-level pages sit in the 800xxx block. They are positive six-digit numbers, so they stay
	 * well clear of the -1 back marker above. Declaration order does not follow numeric order
	 * (800007 comes before 800006), so check any new ID against the whole file, not just the
	 * neighbouring lines.
	 */
	public static final int PBPAGE_ID_LOADING = 800000;			// 应用加载页面
	public static final int PBPAGE_ID_CALL_PHONE = 800007;		// 拨打电话页面
	public static final int PBPAGE_ID_OPEN_ACC = 800006;		// 开户信息页面
	/**
	 * Carries the same trailing comment as the line above but has its own value, 800015. Code that
	 * compares IDs therefore treats it as a separate page from 800006.
	 */
	public static final int PBPAGE_ID_ZQ_OPEN_ACC = 800015;		// 开户信息页面
	public static final int PBPAGE_ID_KEFU = 800026;		// 客服页面
	public static final int PBPAGE_ID_SET_PESTURES_PWD = 800008;// 设置手势密码页面
	public static final int PBPAGE_ID_VER_PESTURES_PWD = 800009;// 验证手势密码页面
	public static final int PBPAGE_ID_WD = 800010;				// 微贷页面
	public static final int PBPAGE_ID_AUTH_RESTART = 800011;	// 鉴权重启页面
	public static final int PBPAGE_ID_HOME_AUTH = 800001;		// 首页鉴权
	/**
	 * The two home-auth variants are 800001 and 800020. They are separate values, so a switch that
	 * handles one does not catch the other.
	 */
	public static final int PBPAGE_ID_HOME_AUTH__XINGYE = 800020;		     // 首页鉴权-定制鉴权
	public static final int PBPAGE_ID_HENGSHENG_ZT = 800016;		// 恒生定制
	public static final int PBPAGE_ID_KINGSTAR_ZT = 800023;
	public static final int PBPAGE_ID_QH_QQ_QUICK_SEARCH = 800017; //期权品种小浮窗页面
	/**
	 * 999001 lies outside the 800xxx block. A check on the leading digits would not group it with
	 * the other auth pages.
	 */
	public static final int PBPAGE_ID_HOME_AUTH_MEIERYA = 999001;		  //定制-鉴权页
	public static final int PBPAGE_ID_SEARCH_ALL = 800013;				// 首页 搜索全部页面
	public static final int PBPAGE_ID_QH_QHQQ_SEARCH = 800019; // 期权行情搜索   业务页面

	public static final int PBPAGE_ID_CUSTOM_OPEN_ACC = 800018;	//定制开户
	public static final int PBPAGE_ID_DZH_ZB = 800022;
	public static final int PBPAGE_ID_GUANGDAJIJIN = 800025;
	public static final int PBPAGE_ID_HAIZHENG= 800024;
	public static final int PBPAGE_ID_SHARE = 800012;           //APP分享页面

	// 快速开户配置
	public static final int PBPAGE_ID_YISHENG = 800021;		//开户

	/**
	 * web浏览器
	 */
	 public static final int PBPAGE_ID_SYSTEM_BROWSER = 900003;  //唯一系統浏览器
	 //以下4个都供外部传值
	 public static final int PBPAGE_ID_H5_COM1 = 780001;  	//内部浏览器
	 /**
	  * The four externally supplied browser IDs each end in 0001 but lead with 78, 79, 88 and 89.
	  * The trade-home customer page 790100 below shares the 79 prefix with this one and is 99
	  * higher.
	  */
	 public static final int PBPAGE_ID_H5_COM2 = 790001;  	//内部浏览器
     public static final int PBPAGE_ID_H5_COM3 = 880001;  	//内部浏览器
	 public static final int PBPAGE_ID_H5_COM4 = 890001;	//内部浏览器
     public static final int PBPAGE_ID_H5_TRADEHOME_CUSTOMER = 790100;	//交易首页客户页

	
	/**
	 * 导航标签
	 */
	 public static final int PBPAGE_ID_EXIT_SDK = 600000; 	   //SDK 退出指定
	 /**
	  * The two navigator styles are the SDK exit ID 600000 plus the style number: 600001 for the
	  * first and 600002 for the second.
	  */
	 public static final int PBPAGE_ID_FIRST_NAVIGATOR = 600001;  //第一风格
	public static final int PBPAGE_ID_SECOND_NAVIGATOR = 600002;  //第二风格

	 // 首页下状态条标志
    public static final int PBPAGE_ID_HOMEPAGE_STATEBAR = 700001;
    // 我的界面下状态条标志
    public static final int PBPAGE_ID_MINE_STATEBAR = 705001;
    // 首页
	public static final int PBPAGE_ID_HOMEPAGE = 900001;

	/* 定制首页，为首页单独编码，其他客户用现有首页*/
    public static final int PBPAGE_ID_HOMEPAGE_SHENWAN = 500001;

	/**
	 * 行情
	 */
	public static final int PBPAGE_ID_HQ = 801000;            //行情主页
	/**
	 * Detail pages come in pairs where the landscape ID is the portrait ID plus one. Examples are
	 * 801001/801002 here, 801109/801110, 801203/801204, 801306/801307, 801313/801314,
	 * 801323/801324, 801402/801403, 801502/801503 and 801702/801703.
	 */
	public static final int PBPAGE_ID_STOCK_DETAIL = 801001;  //竖屏证券详情
    public static final int PBPAGE_ID_STOCK_LANDSCAPE_DETAIL = 801002;  //横屏证券详情
    public static final int PBPAGE_ID_STOCK_SEARCH= 801003;  //搜索

    /**
     * In 801xxx the hundreds digit picks the market group, and each group's main page ends in 00.
     * The groups are 8011xx stocks, 8012xx options, 8013xx futures, 8014xx spot, 8015xx 国际所,
     * 8016xx mine, 8017xx 港美, 8018xx 银服 and 8019xx news.
     */
    public static final int PBPAGE_ID_HQ_STOCK = 801100;      //行情 沪深a股主页
    public static final int PBPAGE_ID_HQ_STOCK_HS = 801101;   // 沪深A股
    public static final int PBPAGE_ID_HQ_STOCK_BK = 801103;      // 行情沪深行业板块
    public static final int PBPAGE_ID_HQ_STOCK_MG  = 801104;      // 行情沪深美股

    public static final int PBPAGE_ID_HQ_STOCK_HK  = 801105;      // 行情沪深港股
    /**
     * 801112 is declared between 801105 and 801106. Numbering inside the stock group is not
     * contiguous in declaration order.
     */
    public static final int PBPAGE_ID_HQ_STOCK_DQ  = 801112;      // 行情沪深大宗股票
    public static final int PBPAGE_ID_HQ_STOCK_HGT = 801106;      // 行情沪股通
    public static final int PBPAGE_ID_HQ_STOCK_HY = 801111;     // 行情沪深主页--行业
	public static final int PBPAGE_ID_HQ_STOCK_ZT = 801113;     // 行情沪深主页--涨停
	public static final int PBPAGE_ID_HQ_STOCK_HS_LIST = 801107;     // 行情沪深列表页

	public static final int PBPAGE_ID_HQ_STOCK_GZ = 801102;      // 行情 GZ主页
	public static final int PBPAGE_ID_HQ_STOCK_GZ_LIST = 801108;     // 行情 GZ列表页

	/**
	 * The GZQQ list pages mirror the QHQQ ones (801310-801312) by last digit: TX ends in 0, SX in
	 * 1 and RCHY in 2. Their detail pair, 801323/801324, is declared near the end of the file.
	 */
	public static final int PBPAGE_ID_HQ_GZQQ_TX  = 801320;
	public static final int PBPAGE_ID_HQ_GZQQ_SX  = 801321;
	public static final int PBPAGE_ID_HQ_GZQQ_RCHY  = 801322;

	public static final int PBPAGE_ID_HQ_QH  = 801300;      // 行情 期货
	public static final int PBPAGE_ID_HQ_QHQQ_TX  = 801310;
    public static final int PBPAGE_ID_HQ_QHQQ_SX  = 801311;
    public static final int PBPAGE_ID_HQ_QHQQ_RCHY  = 801312;
    public static final int PBPAGE_ID_STOCK_DETAIL_QHQQ  = 801313;  // 期权竖版详情
    public static final int PBPAGE_ID_STOCK_LANDSCAPE_DETAIL_QHQQ  = 801314;  // 期权横版详情

	/**
	 * Exchange list pages run from 801301 to 801305 and then jump to 801308/801309, because
	 * 801306/801307 are taken by the futures detail pair.
	 */
	public static final int PBPAGE_ID_HQ_QH_ZLHY  = 801301;  //期货主力合约
	public static final int PBPAGE_ID_HQ_QH_ZJS  = 801302;  //期货交易所
	public static final int PBPAGE_ID_HQ_QH_SQS  = 801303;
	public static final int PBPAGE_ID_HQ_QH_ZSS  = 801304;
    public static final int PBPAGE_ID_HQ_QH_DSS  = 801305;
    public static final int PBPAGE_ID_HQ_QH_NYZX  = 801308;
    public static final int PBPAGE_ID_HQ_QH_GQS  = 801309;
    public static final int PBPAGE_ID_STOCK_DETAIL_QIHUO = 801306;  //期货竖版详情
    public static final int PBPAGE_ID_STOCK_LANDSCAPE_DETAIL_QIHUO = 801307;  //期货横版详情
	

	public static final int PBPAGE_ID_HQ_OPTION  = 801200;      // 行情 期权
    public static final int PBPAGE_ID_HQ_OPTION_SX  = 801201;
	public static final int PBPAGE_ID_HQ_OPTION_RCHY  = 801202;
	/**
	 * Bank 801800, mine 801600 and news 801900 are declared among the option IDs, but each has its
	 * own hundreds digit and ends in 00 like a group main page.
	 */
	public static final int PBPAGE_ID_HQ_BANK  = 801800;  //银服业务
	public static final int PBPAGE_ID_HQ_MINE  = 801600;  //我的
	public static final int PBPAGE_ID_HQ_NEWS  = 801900;  //资讯中心
    public static final int PBPAGE_ID_STOCK_DETAIL_QIQUAN = 801203;  //期权竖版详情
    public static final int PBPAGE_ID_STOCK_LANDSCAPE_DETAIL_QIQUAN = 801204;  //期权横版详情

	public static final int PBPAGE_ID_HQ_XH  = 801400;      // 行情 现货
	public static final int PBPAGE_ID_HQ_XH_RCHY  = 801401;
    public static final int PBPAGE_ID_STOCK_DETAIL_XIANHUO  = 801402;  // 现货竖版详情
    public static final int PBPAGE_ID_STOCK_DETAIL_LANDSCAPE_DETAIL_XIANHUO  = 801403;  // 现货横版详情

	public static final int PBPAGE_ID_HQ_GJS  = 801500;      // 行情 国际所
	public static final int PBPAGE_ID_HQ_GJS_RCHY  = 801501;  //国际所热词
    public static final int PBPAGE_ID_STOCK_DETAIL_GJS  = 801502;  // 国际所竖版详情
    public static final int PBPAGE_ID_STOCK_DETAIL_LANDSCAPE_DETAIL_GJS  = 801503;  // 国际所横版详情


	public static final int PBPAGE_ID_HQ_WAIPAN  = 801700;      // 行情 港美
	public static final int PBPAGE_ID_HQ_WP_ALL  = 801701;  //港美全部
    public static final int PBPAGE_ID_STOCK_DETAIL_WAIPAN  = 801702;  // 港美竖版详情
    public static final int PBPAGE_ID_STOCK_LANDSCAPE_DETAIL_WAIPAN  = 801703;  // 港美横版详情

	/**
	 * The 港美 group continues past its detail pair: 801704 is the login page and 801705 the
	 * delayed-quote page.
	 */
	public static final int PBPAGE_ID_HQ_LOGIN  = 801704;  //港美登录页配置定制
	public static final int PBPAGE_ID_HQ_WAIPAN_DELAY  = 801705;  //港美美股延时行情页面

	/**
	 * 300001 is the only ID in the 300xxx range.
	 */
	public static final int PBPAGE_ID_HQ_MAIN_CODE  = 300001;  //主力代码展示界面
	
	public static final int PBPAGE_ID_SELFSTOCK	= 803000;	//自选股
	public static final int PBPAGE_ID_SELFSTOCK_EDIT	= 803001;	//自选股编辑
	// 自选股
	public static final int PBPAGE_ID_SELFSTOCK_BACK	= 803002; 	   //自选首页点击股票后，返回自选首页
	/**
	 * The self-stock pages use the contiguous values 803000 to 803003.
	 */
	public static final int PBPAGE_ID_SELFSTOCK_MULTICOLUMN = 803003; //多列

	public static final int PBPAGE_ID_NEWS_LIST = 904000;  //资讯列表
	public static final int PBPAGE_ID_NEWS_CJRL = 904001;  //财经日历
	public static final int PBPAGE_ID_NEWS_DETAIL = 904002;  //资讯详情页

	/**
	 * The news pages use the contiguous values 904000 to 904003; the news home page is the last of
	 * them.
	 */
	public static final int PBPAGE_ID_NEWS_HOME = 904003;	 // 资讯首页

	/**个人中心*/
	public static final int PBPAGE_ID_MINE = 805001;  //我的页
	/**
	 * Personal-center IDs are spread across several blocks: 804001 ring, 805xxx settings and
	 * about, 806001 lines, 808000 and 905012 log upload.
	 */
	public static final int PBPAGE_ID_ABOUT = 805009;  //关于
	public static final int PBPAGE_ID_LINE_MANAGEMENT = 806001;  //线路管理
	public static final int PBPAGE_ID_YTZ_MANAGEMENT = 808000;
	public static final int PBPAGE_ID_RING_SELECTION = 804001;  //铃声选择
	public static final int PBPAGE_ID_SYS_SETTING = 805007;//系统设置
	public static final int PBPAGE_ID_ACCOUNT_MANAGER = 805011;  //账户管理页
	public static final int PBPAGE_ID_SYS_ADDRESS = 805008;  //行情交易地址
	public static final int PBPAGE_ID_LOG_UPLOAD = 905012;  //日志上传页

	// 股票行情详情
	public static final int PBPAGE_ID_STOCK_DETAIL_GUPIAO = 801109; //竖屏股票详情
	/**
	 * The landscape partner of 801109, one higher; it sits between the stock list IDs 801108 and
	 * 801111.
	 */
	public static final int PBPAGE_ID_STOCK_LANDSCAPE_DETAIL_GUPIAO = 801110;

	//行情登录
	public static final int PBPAGE_ID_PERSONAL_INFO = 820000;
	/**
	 * Account binding, registration and trade settings take 805004 to 805006. The privacy and
	 * agreement pages jump to 805021 and 805022.
	 */
	public static final int PBPAGE_ID_JY_SETTING = 805006;  //交易设置
	public static final int PBPAGE_ID_JY_ACCOUT_BIND = 805004;//绑定交易账户
	public static final int PBPAGE_ID_REGISTER = 805005;//注册页
	public static final int PBPAGE_ID_USER_AGREEMENT = 805022; //用户协议
	public static final int PBPAGE_ID_PRIVACY_POLICY = 805021; //隐私政策
	/**
	 * The two numbered third-party pages are the 809000 base plus 1 and plus 2.
	 */
	public static final int PBPAGE_ID_ThirdAPP = 809000;  //第三方应用
	public static final int PBPAGE_ID_ThirdAPP_1 = 809001;  //第三方应用1
	public static final int PBPAGE_ID_ThirdAPP_2 = 809002;  //第三方应用2

	//===定制  _start===
	public static final int PBPAGE_ID_USER_CENTER = 905002;		// 用户中心页面
	/**
	 * These custom pages sit in 905xxx next to the log upload page 905012 but use their own last
	 * digits (002, 003, 010).
	 */
	public static final int PBPAGE_ID_MSG_CENTER = 905003;		// 消息中心
	public static final int PBPAGE_ID_CHANGE_PWD = 905010;		// 修改密码
	//===定制  _end===

	public static final int MINI_HQ = 820110;  //迷你行情
	public static final int PBPAGE_ID_LICAI = 906000;   //理财
	public static final int PBPAGE_ID_LICAI_CUSTOMER = 906100;   //理财客户页
	public static final int PBPAGE_ID_FAXIAN = 907000;  //发现页
	public static final int PBPAGE_ID_TOOL = 909000;    //工具页
	/*==============交易=================*/
	public static final int  PBPAGE_ID_RISK_CAP_TEST = 820010 ;  //风险评测
	public static final int  PBPAGE_ID_RISK_CAP_NOTIFY=820020;   //风险揭示
	public static final int  PBPAGE_ID_RISK_WARNING_SIGN=820030; //风险揭示签名


	/**
	 * In trading, each module's main page ends in 00 under 802xxx, for example 802100 stock,
	 * 802300 futures and 802600 gold. Order-entry pages keep the 802 prefix. Query pages usually
	 * reuse the module's hundreds digit under 902 instead, for example stock buy 802101 but
	 * entrust 902103 and position 902104.
	 */
	public static final int PBPAGE_ID_TRADE = 802000;           //交易主页
	public static final int PBPAGE_ID_TRADE_SETTINGS = 802001; //设置
	public static final int PBPAGE_ID_TRADE_ACC = 802011;        //帐号管理
	public static final int PBPAGE_ID_TRADE_LOGIN = 802002;    //登录
	public static final int PBPAGE_ID_TRADE_TRANSFER = 802020;    //转账
	public static final int PBPAGE_ID_TRADE_LOGIN_SUB = 802005; //子界面登录
	public static final int PBPAGE_ID_TRADE_CHANGE_PWD = 802004; //修改密码
	public static final int PBPAGE_ID_TRADE_AUTOLOGIN = 802003; //自动登录
	public static final int PBPAGE_ID_TRADE_FUND_DETAIL  = 802010;      // 资金详情
	public static final int PBPAGE_ID_TRADE_STOCK_XGSG  = 802150;     // 新股申购页面
	public static final int PBPAGE_ID_TRADE_STOCK_XGSG_SGSG  = 802151;     // 申购首购
	public static final int PBPAGE_ID_TRADE_STOCK_GZNHG  = 802152;     // 国债逆回购

	public static final int PBPAGE_ID_TRADE_QUICK_TRADE = 802400;    // 快速交易
	public static final int PBPAGE_ID_TRADE_QUICK_TRADE_LOGIN = 802401;    // 快速交易登录
	public static final int PBPAGE_ID_TRADE_QUICK_SEARCH = 802313;    // 交易快速搜索

	public static final int PBPAGE_ID_TRADE_BIND_YJY_DIALOG   	= 802340;   // 绑定已开户用户弹框
	public static final int PBPAGE_ID_TRADE_BIND_YJY_PROGRESS 	= 802341;   // 绑定已开户用户正在执行界面
	public static final int PBPAGE_ID_TRADE_SMS_REGIS 			= 802006;   // 短信注册账户界面
	public static final int PBPAGE_ID_TRADE_FINGERPRING_BIND 	= 802314;   // 指纹登录设置密码
	public static final int PBPAGE_ID_TRADE_FINGER_OPEN			= 802315;  //指纹操作页
	// 股票交易
	public static final int PBPAGE_ID_TRADE_STOCK  = 802100;   	  //股票交易
	/**
	 * Declared before buy and sell but numbered 902104. Within a module the 902 query pages and
	 * the 802 order pages do not overlap in their last digits.
	 */
	public static final int PBPAGE_ID_TRADE_STOCK_CC  = 902104;   //持仓
	public static final int PBPAGE_ID_TRADE_STOCK_BUY  = 802101;   //买入
	public static final int PBPAGE_ID_TRADE_STOCK_SELL  = 802102;  //卖出
	public static final int PBPAGE_ID_TRADE_STOCK_WT  = 902103;   //委托
	public static final int PBPAGE_ID_TRADE_STOCK_MORE  = 902105; //更多
	public static final int PBPAGE_ID_TRADE_STOCK_CJ  = 902106;   //成交
	public static final int PBPAGE_ID_TRADE_STOCK_YZZZ  = 902107;   //银证转账
	// 融资融券
	public static final int PBPAGE_ID_TRADE_STOCK_RZRQ  = 802500;    	//融资融券
	/**
	 * Inside the margin module, MQHK 802506 is declared before RQMC 802505. Cash repayment and all
	 * later pages switch to 902, from 902508 to 902513.
	 */
	public static final int PBPAGE_ID_TRADE_STOCK_RZRQ_BUY  = 802501;   //融资买入
	public static final int PBPAGE_ID_TRADE_STOCK_RZRQ_SELL  = 802502;  //融券卖出
	public static final int PBPAGE_ID_TRADE_STOCK_RZRQ_RZMR  = 802503;   //融资买入操作页
	public static final int PBPAGE_ID_TRADE_STOCK_RZRQ_MQHQ  = 802504;   //卖券还券
	public static final int PBPAGE_ID_TRADE_STOCK_RZRQ_MQHK  = 802506;   //买券还款
	public static final int PBPAGE_ID_TRADE_STOCK_RZRQ_RQMC  = 802505;   //融券卖出
	public static final int PBPAGE_ID_TRADE_STOCK_RZRQ_XQHQ  = 802507;   //现券还券
	public static final int PBPAGE_ID_TRADE_STOCK_RZRQ_XJHK  = 902508;   //现金还款
	public static final int PBPAGE_ID_TRADE_STOCK_RZRQ_WT  = 902509;   //融资融券委托
	public static final int PBPAGE_ID_TRADE_STOCK_RZRQ_CC  = 902510;   //融资融券持仓
	public static final int PBPAGE_ID_TRADE_STOCK_RZRQ_MORE  = 902511;   //融资融券更多
	public static final int PBPAGE_ID_TRADE_STOCK_RZRQ_CJ  = 902512;   //融资融券成交
	public static final int PBPAGE_ID_TRADE_STOCK_RZRQ_DBPHZ  = 902513;   //融资融券担保品划转
	// 基金申购赎回
	public static final int PBPAGE_ID_TRADE_CASH  = 802700;           //现金管理
	/**
	 * Cash management keeps its order page at 802701. Every page from 902702 to 902707 uses the
	 * 902 prefix.
	 */
	public static final int PBPAGE_ID_TRADE_CASH_XD  = 802701;           //现金管理-现金申购
	public static final int PBPAGE_ID_TRADE_CASH_WT  = 902702;           //现金管理-委托
	public static final int PBPAGE_ID_TRADE_CASH_CJ  = 902703;           //现金管理-成交
	public static final int PBPAGE_ID_TRADE_CASH_CC  = 902704;           //现金管理-持仓
	public static final int PBPAGE_ID_TRADE_CASH_MORE  = 902705;           //现金管理-更多
	public static final int PBPAGE_ID_TRADE_CASH_ZJXZ  = 902706;           //现金管理-资金修正
	public static final int PBPAGE_ID_TRADE_CASH_CRJ  = 902707;           //现金管理

	// 外盘交易
	public static final int PBPAGE_ID_TRADE_WAIPAN  = 802800;         //外盘主页
	/**
	 * Unlike the stock module, 外盘 keeps entrust, deal and position in 802 (802802-802804). Only
	 * more and fund correction move to 902 (902805, 902806).
	 */
	public static final int PBPAGE_ID_TRADE_WAIPAN_XD  = 802801;     //外盘-下单
	public static final int PBPAGE_ID_TRADE_WAIPAN_WT  = 802802;     //外盘-委托
	public static final int PBPAGE_ID_TRADE_WAIPAN_CJ  = 802803;     //外盘-成交
	public static final int PBPAGE_ID_TRADE_WAIPAN_CC  = 802804;     //外盘-持仓
	public static final int PBPAGE_ID_TRADE_WAIPAN_MORE = 902805;     //外盘-更多
	public static final int PBPAGE_ID_TRADE_WAIPAN_ZJXZ  = 902806;     //外盘-资金修正

	// 期货交易
	public static final int PBPAGE_ID_TRADE_FUTURE 	= 802300;         //期货主页
	public static final int PBPAGE_ID_TRADE_FUTURE_XD 	= 802301;     //期货主页-委托下单
	public static final int PBPAGE_ID_TRADE_FUTURE_WT   = 902302;     //期货主页-查询委托
	public static final int PBPAGE_ID_TRADE_FUTURE_CJ   = 902303;     //期货主页-查询成交
	public static final int PBPAGE_ID_TRADE_FUTURE_CC   = 902305;     //期货主页-持仓查询
	public static final int PBPAGE_ID_TRADE_FUTURE_MORE 	= 902306;     //期货主页-更多
	public static final int PBPAGE_ID_TRADE_FUTURE_ZJXZ	= 902307;     //期货主页-资金修正
	public static final int PBPAGE_ID_TRADE_FUTURE_YQZZ	= 902308;     //期货主页-银期转账
	public static final int PBPAGE_ID_TRADE_FUTURE_JSDWEB   = 802309;     //结算单查询web
	/**
	 * 902304 fills the gap between deal 902303 and position 902305 in the futures query set.
	 */
	public static final int PBPAGE_ID_TRADE_FUTURE_TJD  = 902304;
	public static final int PBPAGE_ID_TRADE_FUTURE_JSDTXT   = 802312;     //文本结算单查询
	/**
	 * Not final, so reads go to the field at run time instead of being inlined, any class can
	 * reassign it, and it cannot appear as a case label. Its value 19999 has five digits, so it is
	 * below every six-digit page ID declared here.
	 */
	public static int SEPERATE_JSD_PAGEID = 19999;//区别jsd页面使用的pageid

	/**
	 * These two take 802310 and 802311, between the web settlement page 802309 and the text
	 * settlement page 802312.
	 */
	public static final int PBPAGE_ID_TRADE_FUTOPTN_XQ = 802310;		//期权业务-标的详情
	public static final int PBPAGE_ID_TRADE_FUTOPTN_ZDC = 802311;		//期权业务-单笔行权/对冲/自动平仓

	// 股票期权
	public static final int PBPAGE_ID_TRADE_OPTION  		= 802200;        //期权主页
	public static final int PBPAGE_ID_TRADE_OPTION_XD 	= 802201; //期权主页-委托下单
	public static final int PBPAGE_ID_TRADE_OPTION_WT   = 902203;     //期权主页-查询委托
	/**
	 * The order of deal and entrust is reversed here compared with futures: option CJ is 902202
	 * and WT is 902203, while futures WT is 902302 and CJ is 902303. Map pages by name, not by
	 * last digit.
	 */
	public static final int PBPAGE_ID_TRADE_OPTION_CJ   = 902202;     //期权主页-查询成交
	public static final int PBPAGE_ID_TRADE_OPTION_CC   = 902206;     //期权主页-持仓查询
	public static final int PBPAGE_ID_TRADE_OPTION_MORE 	= 902205;     //期权主页-更多
	public static final int PBPAGE_ID_TRADE_OPTION_XQ 	= 802204;     //期权-标的详情
	public static final int PBPAGE_ID_TRADE_OPTION_SELECT = 802207;//期权-筛选商品
	/**
	 * 802212 and the simulation page 902212 share their last three digits but differ in prefix, so
	 * they remain distinct values.
	 */
	public static final int PBPAGE_ID_TRADE_OPTION_ZHCLBZJ_SH = 802212;//期权-综合策略保证金-上海认购备兑开仓
	public static final int PBPAGE_ID_TRADE_OPTION_ZHCLBZJ_SZ = 802213;//期权-综合策略保证金-深证认沽备兑开仓
	public static final int PBPAGE_ID_TRADE_OPTION_ZJNZ = 802215;//期权-资金内转
	public static final int PBPAGE_ID_TRADE_OPTION_YYZZ = 902210;//期权-银期转账
	public static final int PBPAGE_ID_TRADE_OPTION_ZJLS = 902211;//期权-资金流水
	public static final int PBPAGE_ID_TRADE_OPTION_MNKH = 902212;
    public static final int PBPAGE_ID_TRADE_OPTION_BDSD = 802208;
    public static final int PBPAGE_ID_TRADE_OPTION_ZDXQ = 802209;
    public static final int PBPAGE_ID_TRADE_OPTION_HBXQ = 802214;  //合并详情

	// 贵金属交易
	public static final int PBPAGE_ID_TRADE_GOLD  = 802600;           //贵金属主页
	/**
	 * Gold places orders at 802601. Its eleven query and service pages run contiguously from
	 * 902602 to 902613 under the 902 prefix.
	 */
	public static final int PBPAGE_ID_TRADE_GOLD_XD  = 802601;     //贵金属主页-委托下单
	public static final int PBPAGE_ID_TRADE_GOLD_WT   = 902602;     //贵金属主页-查询委托
	public static final int PBPAGE_ID_TRADE_GOLD_CJ   = 902603;     //贵金属主页-查询成交
	public static final int PBPAGE_ID_TRADE_GOLD_CC   = 902604;     //贵金属主页-持仓查询
	public static final int PBPAGE_ID_TRADE_GOLD_MORE 	= 902605;     //贵金属主页-更多
	public static final int PBPAGE_ID_TRADE_GOLD_KCCX 	= 902606;     //贵金属主页-可撤查询
	public static final int PBPAGE_ID_TRADE_GOLD_THSQ 	= 902607;     //贵金属主页-提货申请
	public static final int PBPAGE_ID_TRADE_GOLD_THCX 	= 902608;     //贵金属主页-提货查询
	public static final int PBPAGE_ID_TRADE_GOLD_LSCJ 	= 902609;     //贵金属主页-历史成交
	public static final int PBPAGE_ID_TRADE_GOLD_JGSB 	= 902610;     //贵金属主页-交割申报
	public static final int PBPAGE_ID_TRADE_GOLD_YGZZ 	= 902611;     //贵金属主页-银港转账
	public static final int PBPAGE_ID_TRADE_GOLD_YYZZ 	= 902612;     //贵金属主页-银远转账
	public static final int PBPAGE_ID_TRADE_GOLD_LSWT	= 902613;     //贵金属历史委托

	// 条件单
	public static final int PBPAGE_ID_TRADE_CONDITION_ADD = 802316;//新加修改条件单
	public static final int PBPAGE_ID_TRADE_CONDITION_LIST = 802317; //条件单列表
	public static final int PBPAGE_ID_TRADE_ZSZY_ADD	= 802318;	//止损止盈添加
	public static final int PBPAGE_ID_TRADE_ZSZY_LIST	= 802319;//止损止盈列表
	public static final int PBPAGE_ID_TRADE_ZS_ORDER	= 802320;//止损止盈委托

	/**
	 * The trade home page is 902000, the same last digits as the trade main page 802000 under the
	 * 902 prefix.
	 */
	public static final int PBPAGE_ID_TRADE_HOMEPAGE = 902000;//交易首页
	public static final int PBPAGE_ID_STOCK_DETAIL_GZQQ  = 801323;//竖版详情
	public static final int PBPAGE_ID_STOCK_LANDSCAPE_DETAIL_GZQQ  = 801324; //横版详情

	/**
	 * 900005, 900004 and 900014 share the 900xxx range with the home page 900001 and the system
	 * browser 900003.
	 */
	public static final int PBPAGE_ID_H5 = 900005;	// H5业务页面
	
	public static final int PBPAGE_ID_H5_NATIVE = 900004;	// 添加到TabPage中的原生页面的处理

	public static final int PBPAGE_ID_STATE_H5	= 900014;	
}
