package com.galrero.pbmobile;

import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbkit.PbKitMain;
import com.galrero.pbkit.upgrade.PbConfigCenterUtils;
import com.galrero.pbmobile.customui.PbDefaultUIHandler;
import com.galrero.pbmobile.customui.PbQuickTradeDialog;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.home.PbSecondMainActivity;
import com.galrero.pbmobile.home.PbWebViewNoNativeTitleActivity;
import com.galrero.pbmobile.home.PbWebViewWithNativeTitleActivity;
import com.galrero.pbmobile.hq.PbBondsReverseRepoActivity;
import com.galrero.pbmobile.hq.PbHQLoginActivity;
import com.galrero.pbmobile.hq.PbHQPaiXuActivity;
import com.galrero.pbmobile.hq.qiquan.PbNewQQSaiXuanActivity;
import com.galrero.pbmobile.news.PbNewsActivity;
import com.galrero.pbmobile.news.PbNewsDetailActivity;
import com.galrero.pbmobile.register.PbXingyeLoginActivity;
import com.galrero.pbmobile.sdk.minihq.PbHQandTrade;
import com.galrero.pbmobile.search.PbQuickSearchActivity;
import com.galrero.pbmobile.search.PbStockSearchActivity;
import com.galrero.pbmobile.selfstock.PbSelfStockEditActivity;
import com.galrero.pbmobile.selfstock.multicolumn.MultiColumnSelfStockActivity;
import com.galrero.pbmobile.settings.PbAccountManagementActivity;
import com.galrero.pbmobile.settings.PbAlertRingSelectionActivity;
import com.galrero.pbmobile.settings.PbLogUploadActivity;
import com.galrero.pbmobile.settings.PbMimaModifyActivity;
import com.galrero.pbmobile.settings.PbMsgCenterActivity;
import com.galrero.pbmobile.settings.PbMyTradeSettingActivity;
import com.galrero.pbmobile.settings.PbSettingAboutActivity;
import com.galrero.pbmobile.settings.PbSystemAddressActivity;
import com.galrero.pbmobile.settings.PbSystemSettingActivity;
import com.galrero.pbmobile.settings.PbUserCenterActivity;
import com.galrero.pbmobile.startup.PbStartupActivity;
import com.galrero.pbmobile.stockdetail.PbMarketDetailActivity;
import com.galrero.pbmobile.stockdetail.PbNewsListActivity;
import com.galrero.pbmobile.trade.PbFingerPrintOpenupActivity;
import com.galrero.pbmobile.trade.PbFingerprintPasswordVerityActivity;
import com.galrero.pbmobile.trade.PbQQTradeOptionSelectActivity;
import com.galrero.pbmobile.trade.PbQqBdsdActivity;
import com.galrero.pbmobile.trade.PbRZRQTradeXQHQActivity;
import com.galrero.pbmobile.trade.PbTradeAccountSwitchActivity;
import com.galrero.pbmobile.trade.PbTradeJSDActivity;
import com.galrero.pbmobile.trade.PbTradeJSDWebActivity;
import com.galrero.pbmobile.trade.PbTradeMoneyActivity;
import com.galrero.pbmobile.trade.PbTradeMoreActivity;
import com.galrero.pbmobile.trade.PbTradeOtherActivity;
import com.galrero.pbmobile.trade.PbTradePwdChangeActivity;
import com.galrero.pbmobile.trade.PbTradeSgsgActivity;
import com.galrero.pbmobile.trade.PbTradeSmsVerificationActivity;
import com.galrero.pbmobile.trade.PbTradeXgsgActivity;
import com.galrero.pbmobile.trade.eligibility.PbEligibilityNotifyActivity;
import com.galrero.pbmobile.trade.eligibility.PbMyEligibilityActivity;
import com.galrero.pbmobile.trade.gpqqinnertransfer.PbGPQQZJNZTransferActivity;
import com.galrero.pbmobile.trade.login.PbTradeLoginActivity;
import com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.PbOptionCombinedStrategyActivity;
import com.galrero.pbmobile.trade.optionandstockpages.hebingxingquan.PbOptionHBXQActivity;
import com.galrero.pbmobile.trade.personalinfo.PbPersonalInfoActivity;
import com.galrero.pbmobile.trade.tradedetailpages.PbTradeDetailActivity;
import com.galrero.pbmobile.trade.transfer.PbTradeTransferActivity;
import com.galrero.pbmobile.trade.yun.PbCloudBindDialogActivity;
import com.galrero.pbmobile.ytz.pbytzui.PbCloudBindProgressActivity;
import com.galrero.pbmobile.ytz.pbytzui.pbdialogmanagement.PbYTZDialogManagementActivity;
import com.galrero.thirdsdkinterface.PbGuangDaSdkInterface;
import com.galrero.thirdsdkinterface.PbQingChangInterface;
import com.galrero.thirdsdkproxy.PbThirdSDKProxyFactory;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbMainNavigator;
import com.galrero.uimanager.data.PbMainNavigatorItem;
import com.galrero.uimanager.data.PbShareInstallSDKManager;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.uicontroll.PbUIListener;
import com.galrero.uimanager.uicontroll.PbUIManager;
import com.umeng.commonsdk.UMConfigure;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Holds the start-up state for the app: one flag that lets init do its work at most once per
 * instance. Callers reach the shared instance through getInstance and pass the Application to
 * init; no other member of the class is public.
 */
public class PbGlobal {
    /**
     * Shared instance, package-visible and null until the first getInstance call creates it.
     * Because the field is not private, other code in this package could read it directly or
     * replace it.
     */
    static PbGlobal instance = null;

    /**
     * Creates the instance lazily on the first call. Later calls return that same object for as
     * long as nothing in the package reassigns the field, so init's completion flag is shared by
     * every caller that goes through this method.
     */
    public static PbGlobal getInstance() {
        if (instance == null) {
            // The object created here is an anonymous subclass of PbGlobal that adds no members.
            // It inherits all behaviour unchanged, but getClass() reports the anonymous class
            // rather than PbGlobal itself.
            instance = new PbGlobal() {};
        }

        return instance;
    }

    /**
     * Set to true only as the very last statement of init, after every start-up call has returned.
     * If any step throws partway through, the flag stays false and the next init call runs the
     * sequence again from the beginning.
     */
    private boolean initialized = false;

    /**
     * Runs the app's start-up sequence. The Application must be non-null: init compares its
     * package name with the process name, and it hands the Application or its application context
     * to every SDK and manager below. After one completed run, later calls do nothing.
     */
    public void init(Application application) {
        // A second call after a completed run returns here. This stops SDKs from being initialized
        // twice and stops page ids from being registered again.
        if (initialized) {
            return;
        }
        // Name of the running process, taken from the platform on API 28 and above or by
        // reflection below that. It can be null when the reflective lookup fails.
        String processName = getProcessName();
        // Returns early only when a name is known and differs from the package name. For example,
        // with package pkg, a process named pkg:remote returns here, while the process named pkg
        // continues. A null name also continues, so start-up still runs when the name cannot be
        // found. The initialized flag stays false on this early path, so each later call checks
        // the process name again.
        if (processName != null && !(processName != null && processName.equals(application.getPackageName()))) {
            return;
        }

        // This step runs before PbKitMain's common launch, so it cannot use configuration loaded
        // there. initQingChang reads only a string resource and the Application, which is
        // consistent with that order.
        initQingChang(application);

        //初始化配置信息
        PbKitMain.getInstance().launchAppCommon(application.getApplicationContext(), false, false);
        //UI注册器
        registerUIListeners();
        // The config-center check runs only after all page ids are registered. If it changes
        // navigator data in PbGlobalData, the registrations already made in this run do not
        // change; the new data affects only a later process start, because this method does not
        // run again once initialized is set.
        PbConfigCenterUtils.getInstance(application.getApplicationContext()).checkConfigInPbresAndFiles(false);

        //换肤
        PbThemeManager.getInstance().init(application.getApplicationContext());

        // Share-install set-up receives the Application object itself, whereas the configuration,
        // config-center and theme steps above receive application.getApplicationContext().
        PbShareInstallSDKManager.init(application);

        //添加友盟 SDK 预初始化
        preInitUmeng(application);
        //初始化 GuangDa SDK
        initGuangDaSdk(application);
        // Marks start-up as complete only after every step above has returned. Neither the early
        // process-name return nor an exception reaches this line, so in both cases a repeated init
        // call starts from the top again.
        initialized = true;
    }

    /**
     * Gets an implementation of PbGuangDaSdkInterface from a new PbThirdSDKProxyFactory and calls
     * initGMUAndMXDoubleRecord on it. The application parameter is not used in this method. It
     * runs last in init, after the Umeng pre-init.
     */
    private void initGuangDaSdk(Application application) {
        // The local name instance shadows the static field of the same name. Inside this method,
        // instance refers to the proxy, not to the PbGlobal singleton.
        PbGuangDaSdkInterface instance = new PbThirdSDKProxyFactory()
                .getProxyInstance(PbGuangDaSdkInterface.class);
        // When the factory returns null, the step is skipped with no log and no exception, and
        // init goes on to set its flag.
        if (instance != null) {
            instance.initGMUAndMXDoubleRecord();
        }
    }

    /**
     * Initializes the SDK behind PbQingChangInterface with the key stored in the qingchangLicense
     * string resource. With an empty key it only prints a console line and returns, so the rest of
     * init continues either way.
     */
    private void initQingChang(Application application) {
        String licenseKey = application.getString(R.string.qingchangLicense);
        // TextUtils.isEmpty treats null and the empty string the same way, so a resource defined
        // as an empty string takes the else branch.
        if (!TextUtils.isEmpty(licenseKey)) {
            System.out.println("qingchang init: licenseKey！=null");
            // A fresh factory is created for this call. The proxy it returns is used at once and
            // not stored, so PbGlobal keeps no reference to this SDK after the method ends.
            new PbThirdSDKProxyFactory()
                    .getProxyInstance(PbQingChangInterface.class)
                    .init(application, licenseKey);
        } else {
            // Only the empty-key case reaches here; the console message is the only trace that
            // initialization was skipped.
            System.out.println("qingchang licenseKey  isEmpty");
        }
    }

    /**
     * 预初始化友盟SDK
     *
     * @param application
     */
    private void preInitUmeng(Application application) {
        // Any Throwable raised while reading PbGlobalData or inside UMConfigure.preInit is caught
        // and printed here. A statistics failure therefore does not stop init, and initGuangDaSdk
        // and the flag update still run afterwards.
        try {
            // Pre-init happens only when the configured statistics type is exactly "umeng", with
            // case counted. Putting the literal first in equals means a null type does not throw;
            // it simply counts as not Umeng.
            String type = PbGlobalData.getInstance().getStatisticsType();
            if ("umeng".equals(type)) {
                // Reads the Umeng app key; an empty or null key skips preInit entirely, leaving
                // the Umeng SDK untouched.
                String umengAppkey = PbGlobalData.getInstance().getUMengAppKey();
                if (!TextUtils.isEmpty(umengAppkey)) {
                    PbLog.d("友盟统计", "preinit umeng");
                    // A channel name comes from configuration next to the key. An empty or null
                    // channel falls back to the literal "Umeng" on the next line.
                    String channel = PbGlobalData.getInstance().getUMengChannel();
                    // Traced: a channel of "" calls preInit(application, key, "Umeng"), while a
                    // channel of "store1" is passed through unchanged. Only pre-init happens here;
                    // nothing in this method completes a full Umeng initialization.
                    UMConfigure.preInit(application, umengAppkey, TextUtils.isEmpty(channel) ? "Umeng" : channel);
                }
            }
        } catch (Throwable e) {
            // The stack trace is printed rather than logged through PbLog, and init carries on
            // normally after it.
            e.printStackTrace();
        }
    }

    /**
     * Builds PbUIManager's page table: each regUIListener call links a numeric page id to the
     * class to open for it, with an empty onData listener attached. Calls run in code order. First
     * come the start-up and two main-activity ids. Next come the main-page ids, whose target
     * depends on the navigator configuration. Then follow fixed mappings for trade, market, news,
     * settings, web and other pages, and last a PbDefaultUIHandler goes on PbUIManager's default
     * listener.
     */
    private void registerUIListeners() {
        //闪屏跳转
        PbUIManager.getInstance().regUIListener(800000, PbStartupActivity.class, new PbUIListener() {
            // Every listener in this method has an empty onData, so any Bundle delivered through
            // it is dropped. What each registration passes to PbUIManager is only the page id and
            // the class.
            @Override
            public void onData(Bundle bundle) {

            }
        });
        // Ids 600001 and 600002 are mapped to PbFirstMainActivity and PbSecondMainActivity
        // whatever the configuration. The navigator item loop below filters out items carrying
        // these two ids, so these are the only registrations for them in this method.
        PbUIManager.getInstance().regUIListener(600001, PbFirstMainActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        // Together with 600001, this gives callers two fixed ids that open a specific main
        // activity, whichever navigator level the configured pages use.
        PbUIManager.getInstance().regUIListener(600002, PbSecondMainActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });

        //保证兼容性。可能没有设置导航。
        ArrayList<PbMainNavigator> appNavigator = PbGlobalData.getInstance().getAppNavigator();
        // With a null or empty navigator list, every main-page id goes to PbFirstMainActivity,
        // except 801704, which goes to PbHQLoginActivity. This fallback also registers 900001,
        // 902000 and 790100, which the configured branch handles differently. The null check comes
        // before isEmpty, so a null list does not throw.
        if (appNavigator == null || appNavigator.isEmpty()) {
            // 900001 is registered only in this fallback branch. When a navigator list is present,
            // no call in this method maps 900001.
            PbUIManager.getInstance().regUIListener(900001, PbFirstMainActivity.class, new PbUIListener() {
                @Override
                public void onData(Bundle bundle) {

                }
            });
            // Apart from 900001, 902000 and 790100, the fallback list holds the same ids as the
            // level-0 navigator list below, in almost the same order. A page id added to only one
            // of the lists is mapped only in configurations that take that branch.
            PbUIManager.getInstance().regUIListener(801000, PbFirstMainActivity.class, new PbUIListener() {
                @Override
                public void onData(Bundle bundle) {

                }
            });
            PbUIManager.getInstance().regUIListener(801100, PbFirstMainActivity.class, new PbUIListener() {
                @Override
                public void onData(Bundle bundle) {

                }
            });
            PbUIManager.getInstance().regUIListener(801200, PbFirstMainActivity.class, new PbUIListener() {
                @Override
                public void onData(Bundle bundle) {

                }
            });
            PbUIManager.getInstance().regUIListener(801300, PbFirstMainActivity.class, new PbUIListener() {
                @Override
                public void onData(Bundle bundle) {

                }
            });
            PbUIManager.getInstance().regUIListener(801400, PbFirstMainActivity.class, new PbUIListener() {
                @Override
                public void onData(Bundle bundle) {

                }
            });
            PbUIManager.getInstance().regUIListener(801500, PbFirstMainActivity.class, new PbUIListener() {
                @Override
                public void onData(Bundle bundle) {

                }
            });
            PbUIManager.getInstance().regUIListener(801700, PbFirstMainActivity.class, new PbUIListener() {
                @Override
                public void onData(Bundle bundle) {

                }
            });
            PbUIManager.getInstance().regUIListener(801705, PbFirstMainActivity.class, new PbUIListener() {
                @Override
                public void onData(Bundle bundle) {

                }
            });
            PbUIManager.getInstance().regUIListener(801310, PbFirstMainActivity.class, new PbUIListener() {
                @Override
                public void onData(Bundle bundle) {

                }
            });
            PbUIManager.getInstance().regUIListener(801600, PbFirstMainActivity.class, new PbUIListener() {
                @Override
                public void onData(Bundle bundle) {

                }
            });
            PbUIManager.getInstance().regUIListener(801800, PbFirstMainActivity.class, new PbUIListener() {
                @Override
                public void onData(Bundle bundle) {

                }
            });
            PbUIManager.getInstance().regUIListener(801320, PbFirstMainActivity.class, new PbUIListener() {
                @Override
                public void onData(Bundle bundle) {

                }
            });
            PbUIManager.getInstance().regUIListener(801301, PbFirstMainActivity.class, new PbUIListener() {
                @Override
                public void onData(Bundle bundle) {

                }
            });
            PbUIManager.getInstance().regUIListener(801302, PbFirstMainActivity.class, new PbUIListener() {
                @Override
                public void onData(Bundle bundle) {

                }
            });
            PbUIManager.getInstance().regUIListener(801303, PbFirstMainActivity.class, new PbUIListener() {
                @Override
                public void onData(Bundle bundle) {

                }
            });
            PbUIManager.getInstance().regUIListener(801304, PbFirstMainActivity.class, new PbUIListener() {
                @Override
                public void onData(Bundle bundle) {

                }
            });
            PbUIManager.getInstance().regUIListener(801305, PbFirstMainActivity.class, new PbUIListener() {
                @Override
                public void onData(Bundle bundle) {

                }
            });
            PbUIManager.getInstance().regUIListener(801308, PbFirstMainActivity.class, new PbUIListener() {
                @Override
                public void onData(Bundle bundle) {

                }
            });
            PbUIManager.getInstance().regUIListener(801309, PbFirstMainActivity.class, new PbUIListener() {
                @Override
                public void onData(Bundle bundle) {

                }
            });
            PbUIManager.getInstance().regUIListener(801101, PbFirstMainActivity.class, new PbUIListener() {
                @Override
                public void onData(Bundle bundle) {

                }
            });
            PbUIManager.getInstance().regUIListener(801111, PbFirstMainActivity.class, new PbUIListener() {
                @Override
                public void onData(Bundle bundle) {

                }
            });
            PbUIManager.getInstance().regUIListener(801112, PbFirstMainActivity.class, new PbUIListener() {
                @Override
                public void onData(Bundle bundle) {

                }
            });
            PbUIManager.getInstance().regUIListener(801113, PbFirstMainActivity.class, new PbUIListener() {
                @Override
                public void onData(Bundle bundle) {

                }
            });
            // This is the only fallback entry that opens a class other than PbFirstMainActivity.
            // The level-0 branch below repeats it, but the second-level branch has no 801704
            // entry.
            PbUIManager.getInstance().regUIListener(801704, PbHQLoginActivity.class, new PbUIListener() {
                @Override
                public void onData(Bundle bundle) {

                }
            });
            PbUIManager.getInstance().regUIListener(803000, PbFirstMainActivity.class, new PbUIListener() {
                @Override
                public void onData(Bundle bundle) {

                }
            });
            PbUIManager.getInstance().regUIListener(802002, PbFirstMainActivity.class, new PbUIListener() {
                @Override
                public void onData(Bundle bundle) {

                }
            });
            // In the fallback, 902000 and 790100 go straight to PbFirstMainActivity. With
            // navigators present, they are registered only when some navigator item carries
            // 902000, 802000 or 790100, and the target then follows that item's mLevel.
            PbUIManager.getInstance().regUIListener(902000, PbFirstMainActivity.class, new PbUIListener() {
                @Override
                public void onData(Bundle bundle) {

                }
            });
            PbUIManager.getInstance().regUIListener(790100, PbFirstMainActivity.class, new PbUIListener() {
                @Override
                public void onData(Bundle bundle) {

                }
            });
            PbUIManager.getInstance().regUIListener(802300, PbFirstMainActivity.class, new PbUIListener() {
                @Override
                public void onData(Bundle bundle) {

                }
            });
            PbUIManager.getInstance().regUIListener(802200, PbFirstMainActivity.class, new PbUIListener() {
                @Override
                public void onData(Bundle bundle) {

                }
            });
            PbUIManager.getInstance().regUIListener(802100, PbFirstMainActivity.class, new PbUIListener() {
                @Override
                public void onData(Bundle bundle) {

                }
            });
            PbUIManager.getInstance().regUIListener(802500, PbFirstMainActivity.class, new PbUIListener() {
                @Override
                public void onData(Bundle bundle) {

                }
            });
            PbUIManager.getInstance().regUIListener(802600, PbFirstMainActivity.class, new PbUIListener() {
                @Override
                public void onData(Bundle bundle) {

                }
            });
            PbUIManager.getInstance().regUIListener(802700, PbFirstMainActivity.class, new PbUIListener() {
                @Override
                public void onData(Bundle bundle) {

                }
            });
            PbUIManager.getInstance().regUIListener(802800, PbFirstMainActivity.class, new PbUIListener() {
                @Override
                public void onData(Bundle bundle) {

                }
            });
            PbUIManager.getInstance().regUIListener(805001, PbFirstMainActivity.class, new PbUIListener() {
                @Override
                public void onData(Bundle bundle) {

                }
            });
            PbUIManager.getInstance().regUIListener(906000, PbFirstMainActivity.class, new PbUIListener() {
                @Override
                public void onData(Bundle bundle) {

                }
            });
        } else {
            // Walks the navigators in list order and skips null entries. For each one, the same
            // fixed set of main-page ids is registered again, with the target chosen by that
            // navigator's mLevel. With two navigators, for instance, 801000 is registered twice,
            // once per navigator, each time to the class that navigator's level selects.
            for (int i = 0; i < appNavigator.size(); i++) {
                PbMainNavigator navigator = appNavigator.get(i);
                if (navigator != null) {
                    // Only mLevel 0 counts as first level. Any other value, such as 1, 2 or a
                    // negative number, takes the else branch and maps to PbSecondMainActivity.
                    if (navigator.mLevel == 0) {
                        //一级导航
                        PbUIManager.getInstance().regUIListener(801000, PbFirstMainActivity.class, new PbUIListener() {
                            // The level-0 list is the fallback list without 900001, 902000 and
                            // 790100, and every entry opens PbFirstMainActivity except 801704.
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                        PbUIManager.getInstance().regUIListener(801100, PbFirstMainActivity.class, new PbUIListener() {
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                        PbUIManager.getInstance().regUIListener(801200, PbFirstMainActivity.class, new PbUIListener() {
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                        PbUIManager.getInstance().regUIListener(801300, PbFirstMainActivity.class, new PbUIListener() {
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                        PbUIManager.getInstance().regUIListener(801400, PbFirstMainActivity.class, new PbUIListener() {
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                        PbUIManager.getInstance().regUIListener(801500, PbFirstMainActivity.class, new PbUIListener() {
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                        PbUIManager.getInstance().regUIListener(801700, PbFirstMainActivity.class, new PbUIListener() {
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                        PbUIManager.getInstance().regUIListener(801705, PbFirstMainActivity.class, new PbUIListener() {
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                        PbUIManager.getInstance().regUIListener(801310, PbFirstMainActivity.class, new PbUIListener() {
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                        PbUIManager.getInstance().regUIListener(801600, PbFirstMainActivity.class, new PbUIListener() {
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                        PbUIManager.getInstance().regUIListener(801800, PbFirstMainActivity.class, new PbUIListener() {
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                        PbUIManager.getInstance().regUIListener(801320, PbFirstMainActivity.class, new PbUIListener() {
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                        PbUIManager.getInstance().regUIListener(801301, PbFirstMainActivity.class, new PbUIListener() {
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                        PbUIManager.getInstance().regUIListener(801302, PbFirstMainActivity.class, new PbUIListener() {
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                        PbUIManager.getInstance().regUIListener(801303, PbFirstMainActivity.class, new PbUIListener() {
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                        PbUIManager.getInstance().regUIListener(801304, PbFirstMainActivity.class, new PbUIListener() {
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                        PbUIManager.getInstance().regUIListener(801305, PbFirstMainActivity.class, new PbUIListener() {
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                        PbUIManager.getInstance().regUIListener(801308, PbFirstMainActivity.class, new PbUIListener() {
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                        PbUIManager.getInstance().regUIListener(801309, PbFirstMainActivity.class, new PbUIListener() {
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                        PbUIManager.getInstance().regUIListener(801101, PbFirstMainActivity.class, new PbUIListener() {
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                        PbUIManager.getInstance().regUIListener(801111, PbFirstMainActivity.class, new PbUIListener() {
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                        PbUIManager.getInstance().regUIListener(801112, PbFirstMainActivity.class, new PbUIListener() {
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                        PbUIManager.getInstance().regUIListener(801113, PbFirstMainActivity.class, new PbUIListener() {
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                        // In this branch 801704 opens PbHQLoginActivity, as it does in the
                        // fallback. The second-level branch below registers nothing for 801704, so
                        // a second-level navigator leaves that id unregistered in its own pass.
                        PbUIManager.getInstance().regUIListener(801704, PbHQLoginActivity.class, new PbUIListener() {
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                        PbUIManager.getInstance().regUIListener(803000, PbFirstMainActivity.class, new PbUIListener() {
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                        PbUIManager.getInstance().regUIListener(802002, PbFirstMainActivity.class, new PbUIListener() {
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                        PbUIManager.getInstance().regUIListener(802300, PbFirstMainActivity.class, new PbUIListener() {
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                        PbUIManager.getInstance().regUIListener(802200, PbFirstMainActivity.class, new PbUIListener() {
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                        PbUIManager.getInstance().regUIListener(802100, PbFirstMainActivity.class, new PbUIListener() {
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                        PbUIManager.getInstance().regUIListener(802500, PbFirstMainActivity.class, new PbUIListener() {
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                        PbUIManager.getInstance().regUIListener(802600, PbFirstMainActivity.class, new PbUIListener() {
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                        PbUIManager.getInstance().regUIListener(802700, PbFirstMainActivity.class, new PbUIListener() {
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                        PbUIManager.getInstance().regUIListener(802800, PbFirstMainActivity.class, new PbUIListener() {
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                        PbUIManager.getInstance().regUIListener(805001, PbFirstMainActivity.class, new PbUIListener() {
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                        PbUIManager.getInstance().regUIListener(906000, PbFirstMainActivity.class, new PbUIListener() {
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                    } else {
                        //二级导航
                        PbUIManager.getInstance().regUIListener(801000, PbSecondMainActivity.class, new PbUIListener() {
                            // The second-level list is the level-0 list without 801704, and it
                            // maps entries to PbSecondMainActivity, with two exceptions noted
                            // below.
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                        PbUIManager.getInstance().regUIListener(801100, PbSecondMainActivity.class, new PbUIListener() {
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                        PbUIManager.getInstance().regUIListener(801200, PbSecondMainActivity.class, new PbUIListener() {
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                        PbUIManager.getInstance().regUIListener(801300, PbSecondMainActivity.class, new PbUIListener() {
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                        PbUIManager.getInstance().regUIListener(801400, PbSecondMainActivity.class, new PbUIListener() {
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                        PbUIManager.getInstance().regUIListener(801500, PbSecondMainActivity.class, new PbUIListener() {
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                        PbUIManager.getInstance().regUIListener(801700, PbSecondMainActivity.class, new PbUIListener() {
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                        PbUIManager.getInstance().regUIListener(801705, PbSecondMainActivity.class, new PbUIListener() {
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                        PbUIManager.getInstance().regUIListener(801310, PbSecondMainActivity.class, new PbUIListener() {
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                        PbUIManager.getInstance().regUIListener(801600, PbSecondMainActivity.class, new PbUIListener() {
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                        PbUIManager.getInstance().regUIListener(801800, PbSecondMainActivity.class, new PbUIListener() {
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                        // Unlike the entries around it, 801320 still opens PbFirstMainActivity in
                        // the second-level branch.
                        PbUIManager.getInstance().regUIListener(801320, PbFirstMainActivity.class, new PbUIListener() {
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                        PbUIManager.getInstance().regUIListener(801301, PbSecondMainActivity.class, new PbUIListener() {
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                        PbUIManager.getInstance().regUIListener(801302, PbSecondMainActivity.class, new PbUIListener() {
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                        PbUIManager.getInstance().regUIListener(801303, PbSecondMainActivity.class, new PbUIListener() {
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                        PbUIManager.getInstance().regUIListener(801304, PbSecondMainActivity.class, new PbUIListener() {
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                        PbUIManager.getInstance().regUIListener(801305, PbSecondMainActivity.class, new PbUIListener() {
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                        PbUIManager.getInstance().regUIListener(801308, PbSecondMainActivity.class, new PbUIListener() {
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                        // 801309 is the second entry in this branch that stays on
                        // PbFirstMainActivity rather than PbSecondMainActivity.
                        PbUIManager.getInstance().regUIListener(801309, PbFirstMainActivity.class, new PbUIListener() {
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                        PbUIManager.getInstance().regUIListener(801101, PbSecondMainActivity.class, new PbUIListener() {
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                        PbUIManager.getInstance().regUIListener(801111, PbSecondMainActivity.class, new PbUIListener() {
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                        PbUIManager.getInstance().regUIListener(801112, PbSecondMainActivity.class, new PbUIListener() {
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                        PbUIManager.getInstance().regUIListener(801113, PbSecondMainActivity.class, new PbUIListener() {
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                        PbUIManager.getInstance().regUIListener(803000, PbSecondMainActivity.class, new PbUIListener() {
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                        PbUIManager.getInstance().regUIListener(802002, PbSecondMainActivity.class, new PbUIListener() {
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                        PbUIManager.getInstance().regUIListener(802300, PbSecondMainActivity.class, new PbUIListener() {
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                        PbUIManager.getInstance().regUIListener(802200, PbSecondMainActivity.class, new PbUIListener() {
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                        PbUIManager.getInstance().regUIListener(802100, PbSecondMainActivity.class, new PbUIListener() {
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                        PbUIManager.getInstance().regUIListener(802500, PbSecondMainActivity.class, new PbUIListener() {
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                        PbUIManager.getInstance().regUIListener(802600, PbSecondMainActivity.class, new PbUIListener() {
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                        PbUIManager.getInstance().regUIListener(802700, PbSecondMainActivity.class, new PbUIListener() {
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                        PbUIManager.getInstance().regUIListener(802800, PbSecondMainActivity.class, new PbUIListener() {
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                        PbUIManager.getInstance().regUIListener(805001, PbSecondMainActivity.class, new PbUIListener() {
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                        PbUIManager.getInstance().regUIListener(906000, PbSecondMainActivity.class, new PbUIListener() {
                            @Override
                            public void onData(Bundle bundle) {

                            }
                        });
                    }
                    //按导航项的层级注册其页面
                    int size = navigator.mNavigatorArray.size();
                    // Item pass: after its fixed set, each navigator lets its items add or
                    // re-register ids. mNavigatorArray must be non-null for size() to work, and
                    // its size is read once before the loop. Item ids that also appear in the
                    // fixed mappings after this loop are registered again there, later in the
                    // sequence.
                    for (int j = 0; j < size; j++) {
                        PbMainNavigatorItem item = navigator.mNavigatorArray.get(j);
                        // Items whose ids are 906000, 805001, 803000 or 801000 are skipped
                        // entirely, because all four ids were already registered by the
                        // navigator's fixed set just above. For example, an item 803000 at mLevel
                        // 1 adds nothing here.
                        if (item.mPageId != 906000 && item.mPageId != 805001 && item.mPageId != 803000
                                && item.mPageId != 801000) {
                            // An item carrying 902000, 802000 or 790100 registers both 902000 and
                            // 790100, choosing the class by the item's own mLevel. For example, an
                            // item 802000 with mLevel 1 maps 902000 and 790100 to
                            // PbSecondMainActivity; the step below then maps 802000 itself there
                            // as well.
                            if (item.mPageId == 902000 || item.mPageId == 802000 || item.mPageId == 790100) {
                                if (item.mLevel == 0) {
                                    PbUIManager.getInstance().regUIListener(902000, PbFirstMainActivity.class, new PbUIListener() {
                                        @Override
                                        public void onData(Bundle bundle) {

                                        }
                                    });
                                    PbUIManager.getInstance().regUIListener(790100, PbFirstMainActivity.class, new PbUIListener() {
                                        @Override
                                        public void onData(Bundle bundle) {

                                        }
                                    });
                                } else {
                                    PbUIManager.getInstance().regUIListener(902000, PbSecondMainActivity.class, new PbUIListener() {
                                        @Override
                                        public void onData(Bundle bundle) {

                                        }
                                    });
                                    PbUIManager.getInstance().regUIListener(790100, PbSecondMainActivity.class, new PbUIListener() {
                                        @Override
                                        public void onData(Bundle bundle) {

                                        }
                                    });
                                }
                            }
                            // Every remaining item id except 600001 and 600002 is mapped to a main
                            // activity by the item's mLevel. Traced: an item 902000 with mLevel 0
                            // registers 902000 twice (once in the group above, once here) and
                            // 790100 once, all to PbFirstMainActivity. An item 600001 passes the
                            // first filter but registers nothing here.
                            if (item.mPageId != 600001 && item.mPageId != 600002) {
                                // The item's mLevel is checked separately from the navigator's. A
                                // level-0 navigator can therefore still route some of its item ids
                                // to PbSecondMainActivity, and the reverse also holds.
                                if (item.mLevel == 0) {
                                    PbUIManager.getInstance().regUIListener(item.mPageId, PbFirstMainActivity.class, new PbUIListener() {
                                        @Override
                                        public void onData(Bundle bundle) {

                                        }
                                    });
                                } else {
                                    PbUIManager.getInstance().regUIListener(item.mPageId, PbSecondMainActivity.class, new PbUIListener() {
                                        @Override
                                        public void onData(Bundle bundle) {

                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            }
        }

        // From here to the end, the mappings do not depend on navigator data and run after
        // whichever branch was taken. 803002 opens PbPublicNoTitleActivity, a class from this same
        // package, since it is used without an import.
        PbUIManager.getInstance().regUIListener(803002, PbPublicNoTitleActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        // 803003 opens the multi-column self-stock list. The self-stock edit screen that follows
        // uses the separate id 803001.
        PbUIManager.getInstance().regUIListener(803003, MultiColumnSelfStockActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        //自选股编辑
        PbUIManager.getInstance().regUIListener(803001, PbSelfStockEditActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        //短信验证
        PbUIManager.getInstance().regUIListener(802006, PbTradeSmsVerificationActivity.class, new PbUIListener() {
            // 802006 opens the SMS verification screen. Its target is the same whichever navigator
            // configuration is in use.
            @Override
            public void onData(Bundle bundle) {

            }
        });
        //搜索
        PbUIManager.getInstance().regUIListener(801003, PbStockSearchActivity.class, new PbUIListener() {
            // 801003 is the stock search entry; the quick search screen further down has its own
            // id, 802313.
            @Override
            public void onData(Bundle bundle) {

            }
        });
        //改交易密码
        PbUIManager.getInstance().regUIListener(802004, PbTradePwdChangeActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        // In this block, ids 802101, 802102, 902103, 902104 and 902106 open PbTradeDetailActivity,
        // while 902105 and 902107 open PbTradeMoreActivity. Many ids share one class in the blocks
        // that follow, and each id needs its own registration call.
        PbUIManager.getInstance().regUIListener(802101, PbTradeDetailActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(802102, PbTradeDetailActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(902103, PbTradeDetailActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(902104, PbTradeDetailActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(902106, PbTradeDetailActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(902105, PbTradeMoreActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(902107, PbTradeMoreActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        // Ids 802501 to 802506 open PbTradeDetailActivity. 802507 goes to PbRZRQTradeXQHQActivity.
        // Of the 9025xx ids, 902509, 902510 and 902512 open the detail activity, and 902508,
        // 902511 and 902513 open PbTradeMoreActivity.
        PbUIManager.getInstance().regUIListener(802501, PbTradeDetailActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(802502, PbTradeDetailActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(802503, PbTradeDetailActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(802504, PbTradeDetailActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(802505, PbTradeDetailActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(802506, PbTradeDetailActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(802507, PbRZRQTradeXQHQActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(902508, PbTradeMoreActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(902509, PbTradeDetailActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(902510, PbTradeDetailActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(902512, PbTradeDetailActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(902511, PbTradeMoreActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(902513, PbTradeMoreActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        // 802150 and 802151 each have a dedicated activity, PbTradeXgsgActivity and
        // PbTradeSgsgActivity respectively, rather than one of the shared detail classes.
        PbUIManager.getInstance().regUIListener(802150, PbTradeXgsgActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(802151, PbTradeSgsgActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        // In this block, 802201, 902203, 902202 and 902206 open PbTradeDetailActivity. The
        // option-related ids 802212 and 802213 share PbOptionCombinedStrategyActivity, and 802214
        // opens PbOptionHBXQActivity.
        PbUIManager.getInstance().regUIListener(802201, PbTradeDetailActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(902203, PbTradeDetailActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(902202, PbTradeDetailActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(902206, PbTradeDetailActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(802212, PbOptionCombinedStrategyActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(802213, PbOptionCombinedStrategyActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(802214, PbOptionHBXQActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        // 802204, 802209 and later 802320, 802310 and 802311 all open PbTradeOtherActivity. 902205
        // opens PbTradeMoreActivity, and 802207 and 802208 each open their own option trade
        // screen.
        PbUIManager.getInstance().regUIListener(802204, PbTradeOtherActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(802209, PbTradeOtherActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(902205, PbTradeMoreActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(802207, PbQQTradeOptionSelectActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(802208, PbQqBdsdActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(802320, PbTradeOtherActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        // The 8023xx/9023xx block follows the usual split: 802301, 902302, 902303 and 902305 open
        // PbTradeDetailActivity, while 902306, 902307 and 902308 open PbTradeMoreActivity.
        PbUIManager.getInstance().regUIListener(802301, PbTradeDetailActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(902302, PbTradeDetailActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(902303, PbTradeDetailActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(902305, PbTradeDetailActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(902306, PbTradeMoreActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(902307, PbTradeMoreActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(902308, PbTradeMoreActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        // Account-level screens: 802010 opens the money screen and 802011 the account switch
        // screen. 802313, just below, opens PbQuickSearchActivity from the search package rather
        // than a trade class.
        PbUIManager.getInstance().regUIListener(802010, PbTradeMoneyActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(802011, PbTradeAccountSwitchActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(802313, PbQuickSearchActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(802310, PbTradeOtherActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(802311, PbTradeOtherActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        // The two fingerprint ids go to separate activities: 802314 to password verification and
        // 802315 to enabling fingerprint.
        PbUIManager.getInstance().regUIListener(802314, PbFingerprintPasswordVerityActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(802315, PbFingerPrintOpenupActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        // Ids 802801 to 802804 open PbTradeDetailActivity, and 902805 and 902806 open
        // PbTradeMoreActivity.
        PbUIManager.getInstance().regUIListener(802801, PbTradeDetailActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(802802, PbTradeDetailActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(802803, PbTradeDetailActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(802804, PbTradeDetailActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(902805, PbTradeMoreActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(902806, PbTradeMoreActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        // 802601 and 902602 to 902604 open PbTradeDetailActivity. The 902605 to 902613 ids open
        // PbTradeMoreActivity, registered in the order 902605 to 902609, then 902613, then 902610
        // to 902612.
        PbUIManager.getInstance().regUIListener(802601, PbTradeDetailActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(902602, PbTradeDetailActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(902603, PbTradeDetailActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(902604, PbTradeDetailActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(902605, PbTradeMoreActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(902606, PbTradeMoreActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(902607, PbTradeMoreActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(902608, PbTradeMoreActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(902609, PbTradeMoreActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(902613, PbTradeMoreActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(902610, PbTradeMoreActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(902611, PbTradeMoreActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(902612, PbTradeMoreActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        // 802701 and 902702 to 902704 open PbTradeDetailActivity, and 902705 to 902707 open
        // PbTradeMoreActivity. This is the last block of trade detail mappings.
        PbUIManager.getInstance().regUIListener(802701, PbTradeDetailActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(902702, PbTradeDetailActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(902703, PbTradeDetailActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(902704, PbTradeDetailActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(902705, PbTradeMoreActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(902706, PbTradeMoreActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(902707, PbTradeMoreActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        //快捷交易
        PbUIManager.getInstance().regUIListener(802400, PbQuickTradeDialog.class, new PbUIListener() {
            // 802400 registers PbQuickTradeDialog, whose name marks it as a dialog rather than an
            // activity. It goes through the same regUIListener call, so PbUIManager receives it as
            // a Class like the others.
            @Override
            public void onData(Bundle bundle) {

            }
        });
        // News pages: 904000 and 904001 both open PbNewsActivity, 904002 opens the news detail
        // screen, and 801900 opens the stock-detail news list.
        PbUIManager.getInstance().regUIListener(904000, PbNewsActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(904001, PbNewsActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(904002, PbNewsDetailActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(801900, PbNewsListActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        // Seventeen ids, from 801001 to 801703, all open PbMarketDetailActivity. They are
        // registered one after another, in an order that does not follow numeric order.
        PbUIManager.getInstance().regUIListener(801001, PbMarketDetailActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(801203, PbMarketDetailActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(801306, PbMarketDetailActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(801702, PbMarketDetailActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(801402, PbMarketDetailActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(801109, PbMarketDetailActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(801502, PbMarketDetailActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(801313, PbMarketDetailActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(801323, PbMarketDetailActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(801307, PbMarketDetailActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(801503, PbMarketDetailActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(801314, PbMarketDetailActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(801204, PbMarketDetailActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(801110, PbMarketDetailActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(801324, PbMarketDetailActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(801403, PbMarketDetailActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(801703, PbMarketDetailActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        // 801107 opens PbHQPaiXuActivity and 801311 opens PbNewQQSaiXuanActivity. These are the
        // two fixed market-list screens outside the detail group.
        PbUIManager.getInstance().regUIListener(801107, PbHQPaiXuActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(801311, PbNewQQSaiXuanActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        // Settings and user pages: 905002 opens the user center, 905010 password change, 905003
        // the message center, 805006 to 805009 and 805011 the trade settings, system settings,
        // system address, about and account management screens.
        PbUIManager.getInstance().regUIListener(905002, PbUserCenterActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        //密码修改
        PbUIManager.getInstance().regUIListener(905010, PbMimaModifyActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        //消息中心
        PbUIManager.getInstance().regUIListener(905003, PbMsgCenterActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        //我的交易设置
        PbUIManager.getInstance().regUIListener(805006, PbMyTradeSettingActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        //系统设置
        PbUIManager.getInstance().regUIListener(805007, PbSystemSettingActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        //系统地址
        PbUIManager.getInstance().regUIListener(805008, PbSystemAddressActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        //关于
        PbUIManager.getInstance().regUIListener(805009, PbSettingAboutActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        //账号管理
        PbUIManager.getInstance().regUIListener(805011, PbAccountManagementActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        // The web container has two variants. 900004 opens the version with a native title bar;
        // 900005 and 800001 both open the version without one.
        PbUIManager.getInstance().regUIListener(900004, PbWebViewWithNativeTitleActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(900005, PbWebViewNoNativeTitleActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(800001, PbWebViewNoNativeTitleActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        // 800020 opens PbXingyeLoginActivity from the register package. It is separate from the
        // trade login registered later under 802005.
        PbUIManager.getInstance().regUIListener(800020, PbXingyeLoginActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        // 802312 opens the native JSD screen and 802309 its web-based counterpart. They are two
        // separate classes with two separate ids.
        PbUIManager.getInstance().regUIListener(802312, PbTradeJSDActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(802309, PbTradeJSDWebActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        //绑云
        PbUIManager.getInstance().regUIListener(802340, PbCloudBindDialogActivity.class, new PbUIListener() {
            // The cloud-bind flow uses two ids: 802340 opens the bind dialog activity and 802341
            // the progress screen. 808000 then opens the dialog management activity from the same
            // ytz package.
            @Override
            public void onData(Bundle bundle) {

            }
        });
        //绑云
        PbUIManager.getInstance().regUIListener(802341, PbCloudBindProgressActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(808000, PbYTZDialogManagementActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        //交易登录
        PbUIManager.getInstance().regUIListener(802005, PbTradeLoginActivity.class, new PbUIListener() {
            // 802005 opens the trade login screen. Pages that need a trade login can reach it
            // through this id, whichever navigator configuration is active.
            @Override
            public void onData(Bundle bundle) {

            }
        });
        //警告音设置
        PbUIManager.getInstance().regUIListener(804001, PbAlertRingSelectionActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        // 802152 opens the bonds reverse repo screen, while 902210 and 902211 open
        // PbTradeMoreActivity.
        PbUIManager.getInstance().regUIListener(802152, PbBondsReverseRepoActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(902210, PbTradeMoreActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(902211, PbTradeMoreActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        // 820000, 820010 and 820020 cover the personal-info and eligibility screens from the trade
        // package. 905012 opens the log upload screen from settings.
        PbUIManager.getInstance().regUIListener(820000, PbPersonalInfoActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(820010, PbMyEligibilityActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(820020, PbEligibilityNotifyActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(905012, PbLogUploadActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        //行情与交易
        PbUIManager.getInstance().regUIListener(820110, PbHQandTrade.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        // The two transfer screens close the table: 802020 opens the general transfer activity and
        // 802215 the inner transfer activity.
        PbUIManager.getInstance().regUIListener(802020, PbTradeTransferActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });
        PbUIManager.getInstance().regUIListener(802215, PbGPQQZJNZTransferActivity.class, new PbUIListener() {
            @Override
            public void onData(Bundle bundle) {

            }
        });

        // Runs after every regUIListener call above and installs a PbDefaultUIHandler on
        // PbUIManager's default listener. It is the last step of page registration, before init
        // moves on to the config-center check.
        PbUIManager.getInstance().getDefaultListner().regHandler(new PbDefaultUIHandler());
    }

    /**
     * Returns the current process name or null. init uses the result only to decide whether it is
     * running in the main process, whose name equals the package name.
     */
    private String getProcessName() {
        String procName = null;
        // API level 28 (Android 9) added the static Application.getProcessName(), so newer devices
        // skip reflection entirely.
        if (Build.VERSION.SDK_INT >= 28) {
            procName = Application.getProcessName(); //获取当前的进程名字
        } else {
            // 由于android 28以下没提供获取新版进程名称的方案，因此只能用反射方式解决
            procName = getCurrentProcessName();
        }
        return procName;
    }

    /**
     * Reads ActivityThread.currentProcessName() by reflection for API levels below 28. It returns
     * null when the class or method cannot be found, when the call throws, or when the result is
     * not a String.
     */
    private String getCurrentProcessName() {
        String procName = null;
        try {
            // Passing initialize as false loads ActivityThread without running its static
            // initializers. The Application class loader is used to look the framework class up.
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread", false, Application.class.getClassLoader());
            // Looks up a method with no parameters; the empty Class array is the parameter list.
            // getDeclaredMethod also finds methods that are not public, and setAccessible on the
            // next line allows calling them.
            Method method = activityThreadClass.getDeclaredMethod("currentProcessName", new Class[0]);
            method.setAccessible(true);
            // The receiver is null because currentProcessName is static. Had it been an instance
            // method, invoke would throw, and the catch below would turn that into a null result.
            Object procNameObj = method.invoke(null);
            // instanceof is false for null, so a null result from the invoked method leaves
            // procName null as well.
            if (procNameObj instanceof String) {
                procName = (String) procNameObj;
            }
        } catch (Exception e) {
            // 反射失败时返回 null
        }
        // A null return from here makes init carry on as if it were in the main process, because
        // init returns early only for a known name that differs from the package.
        return procName;
    }


}
