/*
 * Runs the futures order-entry screen. It has a contract field with letter and digit keyboards and
 * a search panel, price and amount fields driven by their own pop-up keyboards, and buy, sell and
 * close buttons. A bottom pager holds the position, closable, entrust, deal, watch-list, detail
 * and trend pages, and each page is built the first time it is selected. Price mode, order flags,
 * quote data and request ids live in the TradeOrderManager that onCreate builds; the view holder
 * and every handler read that manager, so onCreate must run before any view work. Orders are built
 * from the form or from a position row and sent through the manager, either at once or after a
 * confirmation dialog, as the Is_XDCDFS_Set_QH preference decides. Trade and quote results come
 * back through the base-class callbacks and the handler switch in onOtherMsgReceived, and each
 * refreshes only the page whose tag is in currentPage.
 */
package com.galrero.pbmobile.trade.tradedetailpages;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbFutureBaseInfoRecord;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.hqunit.data.PbTrendRecord;
import com.galrero.pbkit.config.system.PbFuturesConfigBean;
import com.galrero.pbkit.config.system.PbTradeConfigJson;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbkit.selfstock.PbNewSelfDataManager;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbAutoCompleteTextView;
import com.galrero.pbmobile.customui.PbCHScrollView;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbObserverCHScrollView;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.customui.PbTabLayout;
import com.galrero.pbmobile.customui.PbViewPager;
import com.galrero.pbmobile.customui.PbZSZYAlertDialog;
import com.galrero.pbmobile.customui.ToastUtils;
import com.galrero.pbmobile.customui.keyboard.PbNewQHStockZMKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbNewStockDigitKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbTradeOrderCodePriceKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbTradeOrderCountKeyBoard;
import com.galrero.pbmobile.customui.render.trendview.IPTrendData;
import com.galrero.pbmobile.home.PbOnHQFragmentListener;
import com.galrero.pbmobile.settings.PbTradeBottomTagUtils;
import com.galrero.pbmobile.settings.broadcast.PbBroadcast;
import com.galrero.pbmobile.trade.PbGaidanWindow;
import com.galrero.pbmobile.trade.PbQHKJFSManager;
import com.galrero.pbmobile.trade.PbTradeAccountSwitchActivity;
import com.galrero.pbmobile.trade.PbTradeOrderDefaultCountUtil;
import com.galrero.pbmobile.trade.PbUiFingerPrintController;
import com.galrero.pbmobile.trade.adapter.PbQhContactNameSearchAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.adapters.PbTradeOrderPagerAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.datamanager.TradeOrderManager;
import com.galrero.pbmobile.trade.tradedetailpages.expandlayout.FutureExpandingLayoutManager;
import com.galrero.pbmobile.trade.tradedetailpages.expandlayout.IExpandingListLayout;
import com.galrero.pbmobile.trade.tradedetailpages.qhgaijia.PbGaijiaRequestUtils;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhKCView;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhMxView;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhNewCCView;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhSelfView;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhTrendLineView;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.views.DealingsViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.views.EntrustViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.views.PbTradeOrderViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.pbmobile.trade.tradedetailpages.utils.TradeDetailHandler;
import com.galrero.pbmobile.trade.yun.PbYunJYManager;
import com.galrero.pbmobile.utils.PbActivityUtils;
import com.galrero.pbmobile.utils.PbSensorDataMonitor;
import com.galrero.pbmobile.utils.PbSettingDataManager;
import com.galrero.pbmobile.utils.PbSingleToast;
import com.galrero.pbmobile.ytz.pbytzui.PbNotificationBean;
import com.galrero.pbmobile.ytz.pbytzui.PbYTZUtils;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.PbFutureOption;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeJSDManager;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeChangeReceiver;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbSearchManager;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;
import com.galrero.uimanager.uidefine.PbUIPageDef;
import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

// Trade order page: handles quotation and data pushes, red-dot tab markers, entrust and cancel
// responses, and the refresh of fund and position figures.
/**
 * Order-entry trade fragment. It reacts to clicks, the expanding list layout and theme changes.
 *
 * Order-entry page. It turns price and amount keyboard input into edits of the holder's price and
 * amount fields. When the modify-order window is confirmed, it sends the modify request.
 *
 * 商品报单界面
 *
 * Order-entry fragment for futures trades. It builds the order from the view holder and
 * TradeOrderManager, then sends it either directly or after a confirmation dialog.
 *
 * Order-entry screen. It builds the confirmation dialog for up to three linked orders
 * (close-today, close and open) and drives the custom price keyboard.
 *
 * Trade order page. alertDialog2 is one dialog shared by quick reverse and order cancel, so each
 * use dismisses and clears it first.
 */
public class PbNewTradeOrderFragment extends PbTradeBaseFragment<PbTradeOrderViewHolder> implements View.OnClickListener,  IExpandingListLayout , PbOnThemeChangedListener {

    /**
     * Set by the letter keyboard's fast-search key. refreshOnResume reads it once: it switches to
     * the tag 6 page when the auto-tab setting is on, then clears the flag.
     */
    boolean defaultTradeFlag = false;
    public static final String TAG = "PbNewTradeOrderFragment";

    /*############# 成员变量 ####################*/
    private Dialog confirmDialog;
    /**
     * Built once in initView and replayed on every refresh tap, including taps that the 5-second
     * throttle refuses. setFillAfter keeps the icon at its end angle.
     */
    private RotateAnimation rotateAnimation;

    //以下是成员变量
    private TradeOrderManager tradeOrderManager;
    /**
     * Created and bound to the root view in initView. Every IExpandingListLayout method at the end
     * of the class forwards to it, so those calls need initView to have run.
     */
    private FutureExpandingLayoutManager expandLayoutManager;
    /**
     * Created on the first showOrderWindow call and reused after that. While it shows, both quote
     * push paths call its onHQPush so its prices stay current.
     */
    private PbGaidanWindow gaidanWindow;
    /**
     * Replaced by a new instance on each showOrderWindow call and null before the first one, which
     * is why the 56005, 6021 and 6022 handlers test it. It carries the modify flow: the confirm
     * listener calls requestWTCD, the 6022 cancel result marks it waiting, the 56005 push ends the
     * wait, and the batch of 6021 replies ends in onWtResponse.
     */
    private PbGaijiaRequestUtils gaijiaRequestUtils;

    /**
     * True when onCreate saw the order page opened with a market and a contract. It is handed to
     * the account-switch activity and to the trend page view.
     */
    private boolean fromHqDetail;
    /**
     * Holds the measured natural height of the letter keyboard, set when showZMKeyboard builds a
     * new one.
     */
    private int popupOffset;

    /**
     * Weak reference to the host activity, taken in onCreate. initView builds the letter keyboard
     * from it.
     */
    private WeakReference<Context> contextRef;
    /**
     * Search adapter over the manager's result and stock lists. OptionTextWatcher filters through
     * it, and it stays null until initView.
     */
    private PbQhContactNameSearchAdapter contactNameSearchAdapter;
    /**
     * Holds one entry per bottom tab, in tab order, and is shared with pagerAdapter. initViewPager
     * fills it with plain Object placeholders, and onPagerChange swaps in the real view or
     * fragment the first time that page is chosen.
     */
    private LinkedList<Object> mItems;
    /**
     * Copy of the holder's bottom tag list. A tab's list position is its pager index, and its tag
     * field says which page onPagerChange builds, so index and tag differ whenever the tags are
     * not in the order 0, 1, 2 and so on.
     */
    private ArrayList<PbTradeBottomTagUtils.BottomTag> bottomTags;
    private PbTradeOrderPagerAdapter pagerAdapter;
    private PbViewPager viewPager;
    /**
     * Kept as fields so that initViewPager can build and attach fresh listeners on every rebuild.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;
    private TabLayout.OnTabSelectedListener tabSelectedListener;
    /**
     * Set only by the back icon, just before it calls the activity's onBackPressed. It is read
     * through isDirectBack.
     */
    private boolean directBack;
    /**
     * The entrust and deal pages are fragments rather than views. They are created on first
     * selection and dropped by clearCachedViews.
     */
    private PbQHTradeEntrustFragment entrustFragment;
    private PbQHTradeDealingsFragment dealingsFragment;

    // 底部tab调整的广播接收器
    BroadcastReceiver receiver;
    /**
     * Registered with the local broadcast manager in onAttach and released in onDetach.
     */
    private PbThemeChangeReceiver themeChangeReceiver;
    /**
     * Listens for the bind_complete broadcast from onAttach until onDetach, and reruns both
     * condition queries when it arrives.
     */
    private BroadcastReceiver tradeStateReceiver;
    /**
     * One runnable reused by scheduleDRWTUpdate. Reposting it removes the pending copy first, and
     * onDestroyView removes it for good.
     */
    UpdateDRWTRunnable updateDRWTRunnable;
    /**
     * When it is showing, updatePositionList asks it to refresh its list, and the 100007 handler
     * dismisses it after opening the edit page.
     */
    private PbZSZYAlertDialog zszyAlertDialog;
    /**
     * Spinner shown while a cancel request waits. closeCircleProgress drops it, either from the
     * 6022 result or from the 10-second timer in showCircleProgress.
     */
    private Dialog circleProgressDialog;
    //数量键盘
    private PbTradeOrderCountKeyBoard countKeyBoard;
    //价格键盘
    private PbTradeOrderCodePriceKeyBoard codePriceKeyBoard;
    /**
     * Host activity, cast in onAttach. The horizontal scroll methods near the end of the class
     * pass straight to it.
     */
    protected PbOnHQFragmentListener mListener;
    /**
     * Digit keyboard for the contract field. It is built the first time the letter keyboard's 123
     * key is pressed.
     */
    private PbNewStockDigitKeyBoard digitKeyBoard;
    //字母键盘
    private PbNewQHStockZMKeyBoard zmKeyBoard;
    /**
     * Besides the uses the class comment names, it also shows the entrust and close-position
     * confirmations. updateAllView checks whether it is showing, and onThemeChanged recolors it.
     */
    private PbAlertDialog alertDialog2;

    ///////////////////////////////////////////////////////////////////////////
    //请求计算金额
    ///////////////////////////////////////////////////////////////////////////
    private Timer circleTimer;
    /**
     * Market-price choices. The list is null when the price keyboard is first built from it, and
     * updateMarketList replaces it each time the price field is touched.
     */
    private ArrayList<String> stringList;
    private PbQhMxView mxView;
    private PbQhTrendLineView trendLineView;
    private PbQhSelfView selfView;
    //持仓
    private PbQhNewCCView ccView;
    private PbQhKCView kcView;
    /**
     * Tag, not pager index, of the page that onPagerChange last handled, and -1 until then. Push
     * and result handlers compare it with the tags 0 to 6 to decide which page to refresh.
     */
    private int currentPage = -1;
    /**
     * Tag of the page to open on the next resume, set in onCreate from the PageId argument.
     * onResume honours tags 0, 1, 2, 3 and 6 and then resets it to -1.
     */
    public int mViewDefaultSwitcherIndex = -1;
    /**
     * Set once at the end of initView's view wiring and passed to every updateHQView call.
     */
    private boolean hqInitialized = false;

    /*初始化标记*/
    private boolean initializing = false;
    /**
     * One-shot timer for the delayed KMSL request. startRequestKMSLTimer cancels any earlier one
     * before it schedules.
     */
    private Timer countdownTimer = null;
    /**
     * Entrust timeout timer. resetWTTimer replaces it on every call, and cancelTimers stops it.
     */
    public Timer mWTtimer = null;

    // 记录pendingPosition和滑动状态，防止重复响应
    private int pendingPosition = -1;
    /**
     * This stores the value passed to onPageScrollStateChanged, or -1 after a
     * change has been handled.
     */
    private int lastScrollState=-1;

    /**
     * Serves both the letter keyboard and the digit keyboard of the contract field, routing each
     * click by view id. Every edit rebuilds the field text, which fires OptionTextWatcher and so
     * can open or filter the search panel.
     */
    private View.OnClickListener keyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Looks up the contract field on every click instead of keeping it, so the keyboards
            // always edit the holder's current field.
            handleKeyboardInput(view, viewHolder.getContractName());
        }

        // Branches are checked in order and the first match wins. An id with no matching branch,
        // or with an empty one such as btn_digit_back, changes nothing beyond the letter-keyboard
        // reset above.
        private void handleKeyboardInput(View view, EditText mEtOrderCode) {
            int id = view.getId();

            // Reset the letter keyboard's state for every key except fast search and confirm
            if (zmKeyBoard != null && id != R.id.btn_zm_fastsearch && id != R.id.btn_zm_confirm) {
                zmKeyBoard.clearWhenReset();
            }

            // Number keys append their label, and the shortcut keys append theirs whole, so
            // pressing 600 on a field that holds 1 gives 1600.
            if (isDigitKey(id)) {
                appendToEditText(mEtOrderCode, ((TextView) view).getText().toString());
            } else if (isSpecialDigit(id)) {
                appendToEditText(mEtOrderCode, ((TextView) view).getText().toString());
            } else if (id == R.id.btn_digit_confirm) {
                digitKeyBoard.dismiss();
            } else if (id == R.id.pb_next_setting) {
                digitKeyBoard.dismiss();
            } else if (id == R.id.btn_digit_del) {
                deleteLastCharacter(mEtOrderCode);
            } else if (id == R.id.btn_digit_back) {
                // No action
            } else if (id == R.id.btn_digit_ABC) {
                // Swaps to the letter keyboard, still editing the same field.
                showZMKeyboard(mEtOrderCode);
            } else if (id == R.id.btn_digit_clear) {
                clearEditText(mEtOrderCode);
            } else if (isDigitButton(id)) {
                appendToEditText(mEtOrderCode, ((Button) view).getText().toString());
            } else if (id == R.id.btn_sz_gan) {
                // The letter keyboard's dash key appends a literal minus sign.
                appendToEditText(mEtOrderCode, "-");
            } else if (isLetterButton(id)) {
                appendToEditText(mEtOrderCode, ((Button) view).getText().toString());
            } else if (id == R.id.btn_zm_space) {
                appendToEditText(mEtOrderCode, " ");
            } else if (id == R.id.btn_zm_fastsearch) {
                startFastSearch();
            } else if (id == R.id.btn_zm_123) {
                showDigitKeyboard(mEtOrderCode);
            } else if (id == R.id.btn_zm_confirm) {
                // On the letter keyboard's confirm key, an open search panel means the first
                // listed result is taken, as if it had been tapped. With no panel open, both
                // keyboards close.
                if (isSearchLayoutShowing()) {
                    selectSearchResult(0); // Select first result
                } else {
                    dismissKeyBoards();
                }
            }
        }

        private boolean isDigitKey(int id) {
            return id == R.id.btn_digit_0 || id == R.id.btn_digit_1 || id == R.id.btn_digit_2 || id == R.id.btn_digit_3 || id == R.id.btn_digit_4 || id == R.id.btn_digit_5 || id == R.id.btn_digit_6 || id == R.id.btn_digit_7 || id == R.id.btn_digit_8 || id == R.id.btn_digit_9;
        }

        // Shortcut keys whose labels are whole number prefixes. The label text is appended, not
        // the id.
        private boolean isSpecialDigit(int id) {
            return id == R.id.btn_digit_600 || id == R.id.btn_digit_601 || id == R.id.btn_digit_000 || id == R.id.btn_digit_002 || id == R.id.btn_digit_300;
        }

        private boolean isDigitButton(int id) {
            return id == R.id.btn_sz_0 || id == R.id.btn_sz_1 || id == R.id.btn_sz_2 || id == R.id.btn_sz_3 || id == R.id.btn_sz_4 || id == R.id.btn_sz_5 || id == R.id.btn_sz_6 || id == R.id.btn_sz_7 || id == R.id.btn_sz_8 || id == R.id.btn_sz_9;
        }

        private boolean isLetterButton(int id) {
            return id == R.id.btn_zm_a || id == R.id.btn_zm_b || id == R.id.btn_zm_c || id == R.id.btn_zm_d || id == R.id.btn_zm_e || id == R.id.btn_zm_f || id == R.id.btn_zm_g || id == R.id.btn_zm_h || id == R.id.btn_zm_i || id == R.id.btn_zm_j || id == R.id.btn_zm_k || id == R.id.btn_zm_l || id == R.id.btn_zm_m || id == R.id.btn_zm_n || id == R.id.btn_zm_o || id == R.id.btn_zm_p || id == R.id.btn_zm_q || id == R.id.btn_zm_r || id == R.id.btn_zm_s || id == R.id.btn_zm_t || id == R.id.btn_zm_u || id == R.id.btn_zm_v || id == R.id.btn_zm_w || id == R.id.btn_zm_x || id == R.id.btn_zm_y || id == R.id.btn_zm_z;
        }

        // Appends at the end whatever the cursor position, by replacing the whole text. The
        // empty-field branch gives the same result as the concatenation.
        private void appendToEditText(EditText editText, String text) {
            if (editText.getText().length() == 0) {
                editText.setText(text);
            } else {
                editText.setText(editText.getText().toString() + text);
            }
        }

        // Does nothing on an empty field. Otherwise it drops one character, so IF2 becomes IF.
        private void deleteLastCharacter(EditText editText) {
            if (editText.getText().length() > 0) {
                String content = editText.getText().toString();
                editText.setText(content.substring(0, content.length() - 1));
            }
        }

        // Skips setText on a field that is already empty, so no text watcher fires there.
        private void clearEditText(EditText editText) {
            if (editText.getText().length() > 0) {
                editText.setText("");
            }
        }

        // Closes the digit keyboard first so only one keyboard shows. A new letter keyboard is
        // built and measured once; later calls rebind the existing one to editText through
        // ResetKeyboard. Either way it appears at the bottom of rl_newtrade_parent and is not
        // focusable, so the pop-up does not take focus from the field.
        private void showZMKeyboard(EditText editText) {
            digitKeyBoard.dismiss();
            if (zmKeyBoard == null) {
                zmKeyBoard = new PbNewQHStockZMKeyBoard(mActivity, keyClickListener, editText, false, R.layout.pb_qh_contract_name_search_zm_keyboard);
                popupOffset = measurePopupHeight(zmKeyBoard);
                zmKeyBoard.setOutsideTouchable(true);
                zmKeyBoard.setFocusable(false);
                zmKeyBoard.showAtLocation((View) viewHolder.findViewById(R.id.rl_newtrade_parent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else {
                zmKeyBoard.ResetKeyboard(editText);
                zmKeyBoard.setOutsideTouchable(true);
                zmKeyBoard.setFocusable(false);
                zmKeyBoard.showAtLocation((View) viewHolder.findViewById(R.id.rl_newtrade_parent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        }

        // Runs UI command 802313 with an empty intent. It sets defaultTradeFlag so the next resume
        // can jump to tag 6, then closes the search panel and the keyboards.
        private void startFastSearch() {
            Intent intent = new Intent();
            PbUICommand cmd = new PbUICommand(802313, mActivity, intent, false);
            PbUIManager.getInstance().execUICommand(cmd);
            defaultTradeFlag = true;
            hideSearchLayout();
        }

        // Mirror of showZMKeyboard for the digit keyboard. It first closes the letter keyboard,
        // which initView has already built.
        private void showDigitKeyboard(EditText editText) {
            zmKeyBoard.dismiss();
            if (digitKeyBoard == null) {
                digitKeyBoard = new PbNewStockDigitKeyBoard(mActivity, keyClickListener, editText);
                digitKeyBoard.setOutsideTouchable(true);
                digitKeyBoard.setFocusable(false);
                digitKeyBoard.showAtLocation((View) viewHolder.findViewById(R.id.rl_newtrade_parent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else {
                digitKeyBoard.ResetKeyboard(editText);
                digitKeyBoard.setOutsideTouchable(true);
                digitKeyBoard.setFocusable(false);
                digitKeyBoard.showAtLocation((View) viewHolder.findViewById(R.id.rl_newtrade_parent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        }
    };
    // 可买数量请求进行中，5 秒后复位
    private boolean isRequestingKMSL = false;
    boolean optionFlag = false;
    boolean switchFlag = false;
    int tjdCount = 0;

    int zszyCount = 0;

    /**
     * Read from the Is_JYHB_FDTS_Set_QH preference, default true, on every resume.
     */
    boolean isAutoRefresh = true;
    /**
     * Entrust-result dialog for showEntrustDialog, built once. A new error that arrives while it
     * is open only replaces its message.
     */
    private PbAlertDialog alertDialog = null;

    /**
     * Serves the price keyboard and the count keyboard. In manual price mode, meaning
     * mSellWTPriceMode is -1 and mbIsChaoYiUse is off, keys edit the typed number. In any other
     * mode the field holds content from setPriceEditContent, so a key replaces that content and
     * switches the price to manual.
     */
    public View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Appends only when the field is non-empty and the price is manual; otherwise the
            // key's text replaces the field. With a manual 35, pressing 6 gives 356; in mode 0 it
            // gives 6. Either way the price becomes manual, FOK and FAK are offered again, the
            // market list loses its selection and both price steppers are enabled.
            if (id == R.id.btn_price_1 || id == R.id.btn_price_2 || id == R.id.btn_price_3
                    || id == R.id.btn_price_4 || id == R.id.btn_price_5 || id == R.id.btn_price_6
                    || id == R.id.btn_price_7 || id == R.id.btn_price_8 || id == R.id.btn_price_9
                    || id == R.id.btn_price_0) {
                String tempTiShiStr = ((TextView) v).getText().toString();
                if (viewHolder.getTradePrice().getText().length() != 0 && (tradeOrderManager.mSellWTPriceMode == -1 && !tradeOrderManager.mbIsChaoYiUse)) {
                    if (tempTiShiStr != null) {
                        tempTiShiStr = viewHolder.getTradePrice().getText().toString() + tempTiShiStr;
                        viewHolder.getTradePrice().setText(tempTiShiStr);
                    }
                } else {
                    viewHolder.getTradePrice().setText(tempTiShiStr);
                }
                applySellPriceMode(-1);
                tradeOrderManager.mSellWTPriceMode = -1;
                if (codePriceKeyBoard != null) {
                    codePriceKeyBoard.setFOKFAKEnabled(true);
                    codePriceKeyBoard.setSJListAdapterSelectIndex(-1);
                }
                viewHolder.getAddPriceBtn().setEnabled(true);
                viewHolder.getReducePriceBtn().setEnabled(true);
                viewHolder.updateOrderPriceBtn(false);
            } else if (id == R.id.btn_price_del) {
                if (tradeOrderManager.mSellWTPriceMode == -1 && !tradeOrderManager.mbIsChaoYiUse) {
                    if (viewHolder.getTradePrice().getText().length() > 0) {
                        final String price = viewHolder.getTradePrice().getText().toString();
                        viewHolder.getTradePrice().setText(price.substring(0, price.length() - 1));
                    }
                } else {
                    viewHolder.getTradePrice().setText("");
                }
                applySellPriceMode(-1);
                tradeOrderManager.mSellWTPriceMode = -1;
                viewHolder.updateOrderPriceBtn(false);
            } else if (id == R.id.btn_count_del) {
                tradeOrderManager.mbInitInputAmount = false; // 只要修改手数，都为false
                // An empty amount stays empty; otherwise one digit is removed, so 12 becomes 1.
                if (viewHolder.getTradeAmount().getText().length() > 0) {
                    final String count = viewHolder.getTradeAmount().getText().toString();
                    viewHolder.getTradeAmount().setText(count.substring(0, count.length() - 1));
                }
            } else if (id == R.id.btn_price_wc) {//价格修改完成
                codePriceKeyBoard.dismiss();
            } else if (id == R.id.btn_count_wc) {//手数输入修改完成
                tradeOrderManager.mbInitInputAmount = false;
                countKeyBoard.dismiss();
            } else if (id == R.id.btn_count_first || id == R.id.btn_count_second || id == R.id.btn_count_third || id == R.id.btn_count_fourth) {
                tradeOrderManager.mbInitInputAmount = false; // 只要修改手数，都为false
                viewHolder.getTradeAmount().setText(String.valueOf(countKeyBoard.getKeyboardOrderCount(id,tradeOrderManager.mKMSL)));
            } else if (id == R.id.btn_count_1 || id == R.id.btn_count_2 || id == R.id.btn_count_3 || id == R.id.btn_count_4
                    || id == R.id.btn_count_5 || id == R.id.btn_count_6 || id == R.id.btn_count_7 || id == R.id.btn_count_8
                    || id == R.id.btn_count_9 || id == R.id.btn_count_0 || id == R.id.btn_count_00) {
                // The first digit after the count keyboard opens, or any digit while the field
                // reads as 0 through PbSTD.StringToInt, starts a new number; later digits append.
                // With 5 showing just after opening, pressing 2 then 3 gives 23. With 0 showing,
                // pressing 7 gives 7.
                String tiShiStr = ((TextView) v).getText().toString();
                String amountStr = viewHolder.getTradeAmount().getText().toString();
                if (tradeOrderManager.mbInitInputAmount == false && PbSTD.StringToInt(amountStr) != 0) {
                } else {
                    amountStr = "";
                    tradeOrderManager.mbInitInputAmount = false; // 只要修改手数，都为false
                }
                amountStr += tiShiStr;
                viewHolder.getTradeAmount().setText(amountStr);
            } else if (id == R.id.btn_price_point) {
                String tempTiShiStr = ((TextView) v).getText().toString();
                if (viewHolder.getTradePrice().getText().length() != 0 && (tradeOrderManager.mSellWTPriceMode == -1 && !tradeOrderManager.mbIsChaoYiUse)) {
                    if (tempTiShiStr != null) {
                        tempTiShiStr = viewHolder.getTradePrice().getText().toString() + tempTiShiStr;
                        viewHolder.getTradePrice().setText(tempTiShiStr);
                    }
                } else {
                    viewHolder.getTradePrice().setText(tempTiShiStr);
                }
                applySellPriceMode(-1);
                tradeOrderManager.mSellWTPriceMode = -1;
                viewHolder.updateOrderPriceBtn(false);
            } else if (id == R.id.btn_price_duishoujia) {
                applySellPriceMode(0);
                tradeOrderManager.setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[0], viewHolder.getTradePrice(), codePriceKeyBoard, viewHolder);
                viewHolder.updateOrderPriceBtn(false);
            } else if (id == R.id.btn_price_zuixinjia) {
                applySellPriceMode(1);
                tradeOrderManager.setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[1], viewHolder.getTradePrice(), codePriceKeyBoard, viewHolder);
                viewHolder.updateOrderPriceBtn(false);
            } else if (id == R.id.btn_price_guadanjia) {
                applySellPriceMode(2);
                tradeOrderManager.setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[2], viewHolder.getTradePrice(), codePriceKeyBoard, viewHolder);
                viewHolder.updateOrderPriceBtn(false);
            } else if (id == R.id.btn_price_chaojia) {
                // Acts only when the keyboard reports chaoyi as enabled. It sets mbIsChaoYiUse and
                // refills the field from the current mode's entry in sKjbjTypesSH, keeping the
                // mode itself.
                if (codePriceKeyBoard.getChaoYiEnable()) {
                    if (tradeOrderManager.mbIsChaoYiUse == false) {
                        tradeOrderManager.mbIsChaoYiUse = true;
                    }
                    String pricetType = PbQqSJPopWindow.sKjbjTypesSH[tradeOrderManager.mSellWTPriceMode];
                    tradeOrderManager.setPriceEditContent(pricetType, viewHolder.getTradePrice(), codePriceKeyBoard, viewHolder);
                    viewHolder.updateOrderPriceBtn(false);

                }

            } else if (id == R.id.pb_key_fok) {
                // FOK and FAK each toggle, and turning one on turns the other off, so at most one
                // is ever set. showFOK and showFAK redraw the keys.
                if (tradeOrderManager.mbFok == true) {
                    tradeOrderManager.mbFok = false;
                } else {
                    tradeOrderManager.mbFok = true;
                    tradeOrderManager.mbFak = false;
                    viewHolder.showFAK(tradeOrderManager.mbFak,codePriceKeyBoard);

                }
                viewHolder.showFOK(tradeOrderManager.mbFok,codePriceKeyBoard);
            } else if (id == R.id.pb_key_fak) {
                if (tradeOrderManager.mbFak == true) {
                    tradeOrderManager.mbFak = false;
                } else {
                    tradeOrderManager.mbFak = true;
                    tradeOrderManager.mbFok = false;
                    viewHolder.showFOK(tradeOrderManager.mbFok,codePriceKeyBoard);
                }
                viewHolder.showFAK(tradeOrderManager.mbFak,codePriceKeyBoard);
            } else if (id == R.id.pb_price_next_setting) {
                // The price keyboard's next key only closes it. Its dismiss listener then clears
                // the KMSL flag and requests KMSL again.
                codePriceKeyBoard.dismiss();
            } else if (id == R.id.pb_next_setting) {
                // Next on the count keyboard ends the fresh-entry state before closing, so later
                // digits append.
                tradeOrderManager.mbInitInputAmount = false;
                countKeyBoard.dismiss();
            } else if (id == R.id.btn_count_jia) { // 手数增加
                tradeOrderManager.mbInitInputAmount = false; // 只要修改手数，都为false
                // The steppers do nothing until quote data for a contract is loaded.
                if (tradeOrderManager.mOptionData == null) {
                    return;
                }
                String amountStr = viewHolder.getTradeAmount().getText().toString();
                // An empty field is left as it is. Decimal text is truncated, so 2.7 with a step
                // of 1 gives 3.
                if (amountStr.length() > 0) {
                    int intAmount = 0;
                    try {
                        intAmount = Integer.parseInt(amountStr);
                    } catch (Exception e) {
                        intAmount = (int) Double.parseDouble(amountStr);
                    }
                    intAmount = intAmount + tradeOrderManager.mAmountChangeNum;
                    viewHolder.getTradeAmount().setText(String.valueOf(intAmount));
                }
            } else if (id == R.id.btn_price_jia) {
                // Up-step: the base price is the typed text in manual mode, and otherwise the
                // holder's resolved price for side 1. If that price comes back empty, a toast is
                // shown and the step stops. getPriceByStep then moves one mMinPriceStep up at
                // mPriceDotLen decimals, and the price becomes manual.
                if (tradeOrderManager.mOptionData == null) {
                    return;
                }
                // 增加一个价位
                String priceStr = "";
                if (tradeOrderManager.mSellWTPriceMode == -1
                        && !tradeOrderManager.mbIsChaoYiUse) // 自己输入的价格
                {
                    priceStr = viewHolder.getTradePrice().getText().toString();
                } else {
                    priceStr = viewHolder.getPriceEditContent('1', true);
                    if (priceStr.isEmpty()) {
                        Toast.makeText(mActivity, "无法获取正确的价格", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                viewHolder.getTradePrice().setText(PbViewTools.getPriceByStep(priceStr, tradeOrderManager.mMinPriceStep, true, tradeOrderManager.mPriceDotLen));
                // 加价格变成单一价位，变成自己输入价格
                tradeOrderManager.mSellWTPriceMode = -1;
                applySellPriceMode(-1);
                viewHolder.updateOrderPriceBtn(false);
            } else if (id == R.id.btn_price_jian) {
                // Same as the up-step, but the base is the price for side 0 and the step goes one
                // mMinPriceStep down.
                if (tradeOrderManager.mOptionData == null) {
                    return;
                }
                String priceStr = "";
                if (tradeOrderManager.mSellWTPriceMode == -1
                        && !tradeOrderManager.mbIsChaoYiUse) // 自己输入的价格
                {
                    priceStr = viewHolder.getTradePrice().getText().toString();
                } else {
                    priceStr = viewHolder.getPriceEditContent('0', false);
                    if (priceStr.isEmpty()) {
                        Toast.makeText(mActivity, "无法获取正确的价格", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                viewHolder.getTradePrice().setText(PbViewTools.getPriceByStep(priceStr, tradeOrderManager.mMinPriceStep, false, tradeOrderManager.mPriceDotLen));
                tradeOrderManager.mSellWTPriceMode = -1;
                applySellPriceMode(-1);
                viewHolder.updateOrderPriceBtn(false);
            } else if (id == R.id.btn_count_jian) { // 手数减少
                tradeOrderManager.mbInitInputAmount = false; // 只要修改手数，都为false
                if (tradeOrderManager.mOptionData == null) {
                    return;
                }
                String amountStr = viewHolder.getTradeAmount().getText().toString();
                if (amountStr.length() > 0) {
                    int intAmount = 0;
                    try {
                        intAmount = Integer.parseInt(amountStr);
                    } catch (Exception e) {
                        intAmount = (int) Double.parseDouble(amountStr);
                    }
                    // A negative amount is reset to 0. Otherwise the step is subtracted and the
                    // result held at 0, so 3 minus a step of 5 gives 0.
                    if (intAmount < 0) {
                        viewHolder.getTradeAmount().setText("0");
                        return;
                    }
                    intAmount = intAmount - tradeOrderManager.mAmountChangeNum;
                    if (intAmount < 0) {
                        intAmount = 0;
                    }
                    viewHolder.getTradeAmount().setText(String.valueOf(intAmount));

                }
            } else if (id == R.id.btn_price_zhengfu) {
                // Sign toggle, allowed in manual mode only. An empty field gives a minus sign, 12
                // gives -12, -12 gives 12, and a lone minus sign gives an empty field.
                if (tradeOrderManager.mOptionData == null) {
                    return;
                }
                if (tradeOrderManager.mSellWTPriceMode != -1) {
                    return;
                }
                String priceStr = viewHolder.getTradePrice().getText().toString();
                // 单独的"-"再按一次时清空
                String outStr = "";
                if (TextUtils.isEmpty(priceStr)) {
                    outStr = "-";
                } else {
                    int fushuIndex = priceStr.indexOf("-");
                    int pstrLen = priceStr.length();
                    if (priceStr.startsWith("-")) {
                        if (pstrLen > 1) {
                            if (fushuIndex >= 0) {
                                outStr = (fushuIndex + 1 < pstrLen) ? priceStr.substring(fushuIndex + 1) : priceStr;
                            } else {
                                outStr = priceStr;
                            }
                        }
                    } else {
                        outStr = "-" + priceStr;
                    }
                }

                viewHolder.getTradePrice().setText(outStr);
                viewHolder.updateOrderPriceBtn(false);
            } else if (id == R.id.pb_key_sj) {//市价
                // Market tab: the keyboard switches to type 111. With a single market choice the
                // choice is applied at once: the first KJBJ content fills the field and is saved
                // in mSJPrice, or, if that content is empty, the saved default mode and chaoyi
                // flag come back, and the keyboard closes. With several choices only the mode is
                // reapplied, and the user then picks one through sjPriceItemClickListener.
                codePriceKeyBoard.setXianJiaSelected(codePriceKeyBoard.getXj(),false);
                codePriceKeyBoard.setXianJiaSelected(codePriceKeyBoard.getSj(),true);
                codePriceKeyBoard.setCurrentPriceType(111);
                codePriceKeyBoard.upateKeyboardView();
                ArrayList<String> list = codePriceKeyBoard.getSjDataList();
                if (list != null && list.size() == 1) {
                    String orderType = tradeOrderManager.getMCurrentKJBJContent(0);
                    //只有一个市价时
                    applySellPriceMode(tradeOrderManager.mSellWTPriceMode);
                    if (orderType.isEmpty()) {
                        //恢复最后一次挂单的报价|价格到只有市价和限价的情况。
                        tradeOrderManager.mSellWTPriceMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_QH", 0);
                        tradeOrderManager.mbIsChaoYiUse = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_QH", false);
                        String pricetType = PbQqSJPopWindow.sKjbjTypesSH[tradeOrderManager.mSellWTPriceMode];
                        tradeOrderManager.setPriceEditContent(pricetType, viewHolder.getTradePrice(), codePriceKeyBoard, viewHolder);
                    } else {
                        tradeOrderManager.setPriceEditContent(orderType, viewHolder.getTradePrice(), codePriceKeyBoard, viewHolder);
                        tradeOrderManager.mSJPrice = orderType;
                    }
                    viewHolder.updateOrderPriceBtn(false);
                    codePriceKeyBoard.dismiss();
                }else{
                    applySellPriceMode(tradeOrderManager.mSellWTPriceMode);
                }
            } else if (id == R.id.pb_key_xj) {//限价
                // The limit tab only switches the keyboard to type 110 and redraws it; the field
                // is left as it is.
                codePriceKeyBoard.setXianJiaSelected(codePriceKeyBoard.getXj(),true);
                codePriceKeyBoard.setXianJiaSelected(codePriceKeyBoard.getSj(),false);
                codePriceKeyBoard.setCurrentPriceType(110);
                codePriceKeyBoard.upateKeyboardView();
            }
        }
    };

    /**
     * Handles the modify window's buttons; cancel does nothing.
     */
    PbGaidanWindow.GaidunConfirmInterface gaidanConfirmListener = new PbGaidanWindow.GaidunConfirmInterface() {
        @Override
        public void onConfirm(JSONObject jsonObject, String price, int orderKind) {
            // Stops when the manager reports no trade connection. With a null manager the
            // connection is not checked.
            if(tradeOrderManager!=null && !tradeOrderManager.wtPrehandleTradeConnected()){
                return;
            }
            // Calls requestWTCD for the selected entrust, then stores that entrust and the new
            // price and kind. The 6022 result, the 56005 push and the 6021 replies then continue
            // the modify flow through gaijiaRequestUtils.
            gaijiaRequestUtils.requestWTCD(jsonObject);
            gaijiaRequestUtils.setJsonObject(jsonObject);
            gaijiaRequestUtils.setWTPriceAndMode(price,orderKind);
            if(gaidanWindow!=null){
                gaidanWindow.dismissWindow();
            }
        }

        @Override
        public void onCancel() {
        }
    };
    /**
     * Marks both pendingPosition and lastScrollState as "nothing recorded". onPageSelected treats
     * -1 the same as the idle state.
     */
    private static final int NO_INITIALIZATION = -1;
    public boolean isDirectBack() {
        return directBack;
    }

    boolean isRequesting = false;
    boolean isQuerying = false;
    boolean isUpdating = false;
    int requestCount = 0;

    // 市价列表选择监听：空内容时恢复默认委托价格模式
    private AdapterView.OnItemClickListener sjPriceItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reads the KJBJ content for the tapped row. applySellPriceMode(-1) first resets the
            // mode and clears mbIsChaoYiUse, and the empty branch then restores the saved
            // defaults. The row stays highlighted, and closing the keyboard fires its dismiss
            // listener, which requests KMSL.
            String kjbjContent = tradeOrderManager.getMCurrentKJBJContent(position);
            applySellPriceMode(-1);
            if (kjbjContent.isEmpty()) {
                tradeOrderManager.mSellWTPriceMode = PbPreferenceEngine.getInstance()
                        .getInt("MySettingConfig", "DefaultOrderMode_QH", 0);
                tradeOrderManager.mbIsChaoYiUse = PbPreferenceEngine.getInstance()
                        .getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_QH", false);
                tradeOrderManager.setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[tradeOrderManager.mSellWTPriceMode],
                        viewHolder.getTradePrice(), codePriceKeyBoard, viewHolder);
            } else {
                tradeOrderManager.setPriceEditContent(kjbjContent, viewHolder.getTradePrice(), codePriceKeyBoard, viewHolder);
                tradeOrderManager.mSJPrice = kjbjContent;
            }
            codePriceKeyBoard.setSJListAdapterSelectIndex(position);
            viewHolder.updateOrderPriceBtn(false);
            codePriceKeyBoard.dismiss();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the launch arguments and builds tradeOrderManager, which getViewHolder and
        // initView both use. A missing STOCK_MARKET reads as market 0, so the check further down
        // treats the contract as absent.
        super.onCreate(savedInstanceState);
        contextRef = new WeakReference<Context>(mActivity);
        Bundle data = getArguments();
        if (data != null) {
            PbCodeInfo selectedCode = new PbCodeInfo();
            selectedCode.MarketID = data.getShort("STOCK_MARKET");
            selectedCode.ContractID = data.getString("STOCK_CODE");
            // Published as the current option before the view exists, so later reads of the global
            // current option see this contract.
            PbGlobalData.getInstance().setCurrentOption(selectedCode);
            int openingPageId = data.getInt("PageId");

            // Maps the opening page to a bottom tag: deals 3, entrusts 2, positions 0. The order
            // page takes the first bottom tag, switches to tag 6 when a contract came with it and
            // auto tab switching is on, and falls back to 0 if no tag was found.
            switch (openingPageId) {
                case PbUIPageDef.PBPAGE_ID_TRADE_FUTURE_CJ:
                    mViewDefaultSwitcherIndex = 3;
                    break;
                case PbUIPageDef.PBPAGE_ID_TRADE_FUTURE_WT:
                    mViewDefaultSwitcherIndex = 2;
                    break;
                case PbUIPageDef.PBPAGE_ID_TRADE_FUTURE_CC:
                    mViewDefaultSwitcherIndex = 0;
                    break;
                case PbUIPageDef.PBPAGE_ID_TRADE_FUTURE_XD: {
                    // 默认显示底部第一个tab
                    ArrayList<PbTradeBottomTagUtils.BottomTag> tags = PbTradeBottomTagUtils.getTradeBottoms();
                    if (tags != null && tags.size() > 0) {
                        mViewDefaultSwitcherIndex = tags.get(0).tag;
                    }
                    // 带合约进入时，若开启了自动切换则显示tag为6的页
                    if (selectedCode.MarketID != 0 && !TextUtils.isEmpty(selectedCode.ContractID)) {
                        if (PbSettingDataManager.isQhTradeTabAuto()) {
                            mViewDefaultSwitcherIndex = 6;
                        }
                        fromHqDetail = true;
                    }
                    if (mViewDefaultSwitcherIndex < 0) {
                        mViewDefaultSwitcherIndex = 0;
                    }
                    break;
                }
                default:
                    break;
            }
        }

        try {
            // Starts loading the search list in the background; an interrupt is only logged.
            PbSearchManager.getInstance().initSearchListAsync();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Owner, receiver and worker thread come from this fragment. The handler is cast to
        // TradeDetailHandler, so mBaseHandler must be one.
        tradeOrderManager = new TradeOrderManager(getOwner(), getReceiver(),getWorkerThread());
        tradeOrderManager.setHandler((TradeDetailHandler) mBaseHandler);

    }

    @Override
    public View initView() {
        // Wires the view that the base class built, and the order matters. bindPriceAndAmountInput
        // creates the price keyboard that setInitPriceAndVolume receives, and the letter keyboard
        // is built before setContractNameOnTouchListener uses it. initViewPager runs last, after
        // the expanding layout and the network-state views exist.
        View view = super.initView();
        PbLog.d("PbQuickTrade", " init view in PbNewTradeOrderFragment");

        viewHolder.getContractName().setFocusable(true);
        viewHolder.getContractName().setFocusableInTouchMode(true);
        viewHolder.getContractName().requestFocus();


        // 设置合约输入框的输入监听
        viewHolder.addOnOptionChooseTextChangeListener(new OptionTextWatcher(viewHolder.getContractName()));
        // 设置搜索面板的结果选择监听
        viewHolder.getSearchResultList().setOnItemClickListener(this::onSearchItemClick);

        bindPriceAndAmountInput();
        viewHolder.delayedInit();
        viewHolder.getAddAmountBtn().setOnClickListener(this);
        viewHolder.getReduceAmountBtn().setOnClickListener(this);
        viewHolder.getAddPriceBtn().setOnClickListener(this);
        viewHolder.getReducePriceBtn().setOnClickListener(this);
        viewHolder.getBuyBtn().setOnClickListener(this);
        viewHolder.getSellBtn().setOnClickListener(this);
        viewHolder.getCloseBtn().setOnClickListener(this);
        viewHolder.getCloseBtnExt().setOnClickListener(this);

        viewHolder.setOrderBtnEnable(false);
        viewHolder.setPriceAddAndMinusBtnEnable(false);
        viewHolder.setAmountAddAndMinusBtnEnable(false);
        viewHolder.getTASTextBtn().setOnClickListener(this);
        viewHolder.initKMSLAmount();
        viewHolder.updateKMSLView(tradeOrderManager.mKMSL);
        viewHolder.setInitPriceAndVolume(codePriceKeyBoard);
        // Built here rather than on the first key press, because the touch listener set just below
        // needs it.
        if (zmKeyBoard == null) {
            zmKeyBoard = new PbNewQHStockZMKeyBoard(contextRef.get(), keyClickListener, viewHolder.getContractName(), false , R.layout.pb_qh_contract_name_search_zm_keyboard);
        }


        viewHolder.setContractNameOnTouchListener(zmKeyBoard, mActivity);
        tradeOrderManager.initSearchStockList(true);
        viewHolder.initZJConfigData();
        //搜索结果列表
        contactNameSearchAdapter = new PbQhContactNameSearchAdapter(mActivity, tradeOrderManager.mSearchResultList,tradeOrderManager.mSearchStockList,mBaseHandler);
        viewHolder.getSearchResultList().setAdapter(contactNameSearchAdapter);
        viewHolder.setupContractNameHeight();

        viewHolder.getIvBack().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                directBack = true;
                getActivity().onBackPressed();
            }
        });

        // Opens the account switcher and tells it whether the page came from quote detail.
        viewHolder.getAccountNameContainer().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PbTradeAccountSwitchActivity.class);
                intent.putExtra("IsFromHQDetail", fromHqDetail);
                startActivity(intent);
            }
        });

        // Opens the end drawer only when it is closed.
        viewHolder.getIvMenu().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DrawerLayout drawer = viewHolder.getDrawer();
                if (drawer != null && !drawer.isDrawerOpen(Gravity.END)) {
                    drawer.openDrawer(Gravity.END);
                }
            }
        });

        //刷新转动的动画
        rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        // One 320 ms linear turn about the icon's centre, used as refresh feedback.
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(320);
        rotateAnimation.setFillAfter(true);

        // lastRefreshTime lives in this listener. The first tap always passes. A tap less than
        // 5000 ms after the last accepted one shows a warning and returns without moving the mark.
        // If a tap is accepted at 0 s, a tap at 3 s is refused and one at 6 s is accepted.
        viewHolder.getIvRefresh().setOnClickListener(new View.OnClickListener() {
            long lastRefreshTime = 0;
            @Override
            public void onClick(View v) {
                viewHolder.getIvRefresh().startAnimation(rotateAnimation);
                if (lastRefreshTime == 0) {
                    lastRefreshTime = SystemClock.uptimeMillis();
                }else {
                    if (SystemClock.uptimeMillis() - lastRefreshTime < 5000) {
                        new PbAlertDialog(getActivity()).builder()
                                .setTitle("提示")
                                .setMsg("刷新过于频繁，两次查询需间隔5秒")
                                .setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .setPositiveButton("确认", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                })
                                .show();
                        return;
                    } else {
                        lastRefreshTime = SystemClock.uptimeMillis();
                    }
                }


                // 刷新数据
                selfUpdate();
                PbSingleToast.makeText(mActivity,"刷新请求已发送", Toast.LENGTH_LONG).show();
            }
        });
        viewHolder.getIvRefresh().setVisibility(View.VISIBLE);

        // Must exist before any IExpandingListLayout call. Handler messages 100008 and 100020 use
        // collapseContent.
        expandLayoutManager = new FutureExpandingLayoutManager();
        expandLayoutManager.init(view);
        hqInitialized = true;

        initNetWorkStateLayout();

        // 注册底部tab调整的广播接收器
        registerBottomDragReceiver();

        // 初始化ViewPager
        initViewPager();
        // Cleared here; onResume sets it once its first full refresh is done.
        initializing = false;
        return view;
    }

    /**
     * Taps in the search list go through the same path as the letter keyboard's confirm key.
     */
    private void onSearchItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectSearchResult(position);
    }

    // 初始化ViewPager的方法，根据底部tab列表创建ViewPager
    private void initViewPager() {
        PbLog.d("BottomView", "initViewPager init");
        viewPager = viewHolder.getViewPager();
        viewPager.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_6_4"));
        pagerAdapter = new PbTradeOrderPagerAdapter(this);
        bottomTags = new ArrayList<>();
        bottomTags.addAll(viewHolder.getBottomTextList());
        mItems = new LinkedList<>();
        for (int i = 0; i < bottomTags.size(); i++) {
            Object object = new Object();
            mItems.add(object);
        }
        pagerAdapter.setViewList(mItems);
        pagerAdapter.setTagList(bottomTags);
        viewPager.setAdapter(pagerAdapter);
        if (mItems.size() > 0) {
            viewPager.setCurrentItem(0);
            viewPager.setOffscreenPageLimit(mItems.size() - 1);
        }

        PbTabLayout tabLayout = viewHolder.getTabLayout();
        tabLayout.removeAllTabs();
        for (int i = 0; i < bottomTags.size(); i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setCustomView(R.layout.pb_trade_bottom_tag_tab_item);
            View tabView = tab.getCustomView();
            if (tabView != null) {
                TextView tvTitle = tabView.findViewById(R.id.tab_text);
                tvTitle.setText(bottomTags.get(i).name);
                View tabIndicator = tabView.findViewById(R.id.tab_bottom_indicator);
                // 默认选中第一个
                if (i == 0) {
                    tabIndicator.setVisibility(View.VISIBLE);
                    tvTitle.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
                } else {
                    tabIndicator.setVisibility(View.INVISIBLE);
                    tvTitle.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
                }
                tabLayout.addTab(tab);
            }
        }

        // Passes the tab strip's scroll position to showArrow: at each edge one of the two flags
        // is off, and in the middle both are on.
        tabLayout.setOnScrollChangedListener(new PbTabLayout.OnScrollChangedListener() {
            @Override
            public void onScrollToLeftEdge() {
                viewHolder.showArrow(false, true);
            }

            @Override
            public void onScrollToRightEdge() {
                viewHolder.showArrow(true, false);
            }

            @Override
            public void onScrollToMiddle() {
                viewHolder.showArrow(true, true);
            }
        });

        // 设置TabLayout选择监听
        tabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                updateTabIndicator(tab.getCustomView(), true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                updateTabIndicator(tab.getCustomView(), false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        };

        // Clearing before adding stops repeated initViewPager calls from stacking tab listeners.
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.addOnTabSelectedListener(tabSelectedListener);

        // 设置ViewPager页面切换监听，当页面切换时更新Tab指示器
        viewPager.clearOnPageChangeListeners();
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                PbLog.d("BottomView", "联动：onPageSelected：position=" + position);
                pendingPosition = position;
                // lastScrollState holds the last scroll state, not a page index. A selection is
                // handled at once only when the pager is idle (SCROLL_STATE_IDLE is 0) or no state
                // has been seen yet (-1). Otherwise the position stays in pendingPosition until
                // the scroll settles.
                if (lastScrollState == ViewPager.SCROLL_STATE_IDLE || lastScrollState == -1) {
                    PbTradeBottomTagUtils.BottomTag bottomTag = bottomTags.get(position);
                    onPagerChange(position, bottomTag.tag);
                    pendingPosition = NO_INITIALIZATION;
                    lastScrollState = NO_INITIALIZATION;
                }
            }

            // Each state is stored first. On reaching idle, a valid pending index is handled and
            // both markers are reset. A swipe from page 0 to page 2 runs: dragging,
            // onPageSelected(2) stored as pending, settling, idle, then onPagerChange(2, tag of
            // tab 2).
            @Override
            public void onPageScrollStateChanged(int state) {
                PbLog.d("BottomView", "onPageScrollStateChanged=" + state);
                lastScrollState = state;
                if (state == ViewPager.SCROLL_STATE_IDLE && pendingPosition >= 0 && pendingPosition < bottomTags.size()) {
                    PbTradeBottomTagUtils.BottomTag bottomTag = bottomTags.get(pendingPosition);
                    onPagerChange(pendingPosition, bottomTag.tag);
                    pendingPosition = NO_INITIALIZATION;
                    lastScrollState = NO_INITIALIZATION;
                }
            }
        };
        // Both listeners are added after the clear above, so a rebuild leaves exactly these two on
        // the pager.
        viewPager.addOnPageChangeListener(pageChangeListener);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
    }

    // 更新Tab指示器的方法，根据选中状态改变Tab的颜色和指示器显示
    private void updateTabIndicator(View tabView, boolean selected) {
        // A tab without a custom view is ignored. A selected tab gets the visible underline and
        // colour c_1_1, others get colour c_1_6.
        if (tabView == null) {
            return;
        }
        TextView tvTitle = tabView.findViewById(R.id.tab_text);
        View tabBottomIndicator = tabView.findViewById(R.id.tab_bottom_indicator);

        if (selected) {
            tabBottomIndicator.setVisibility(View.VISIBLE);
            tvTitle.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
            return;
        }
        tabBottomIndicator.setVisibility(View.INVISIBLE);
        tvTitle.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
        return;
    }

    /**
     * Loads the chosen search result as the current contract. A threshold of 100 stops
     * OptionTextWatcher from filtering when the field changes to the new name. A null result
     * leaves selectedCode null, which isOptionChanged counts as a change.
     */
    private void selectSearchResult(int position) {
        if (tradeOrderManager.mSearchResultList.size() <= 0) return;
        viewHolder.getContractName().setThreshold(100);
        PbStockSearchDataItem selectedResult = tradeOrderManager.getSearchResult(position);
        PbCodeInfo selectedCode = null;
        if (selectedResult != null) {
            selectedCode = new PbCodeInfo();
            selectedCode.ContractID = selectedResult.code;
            selectedCode.MarketID = selectedResult.market;
            selectedCode.GroupOffset = selectedResult.groupOffset;
            selectedCode.ContractName = selectedResult.name;
        }

        tradeOrderManager.mCCSelectedIndex = -1;// 重置持仓选择
        // The change is decided before the new option is published, since isOptionChanged compares
        // with the current global option. A real change resets the trade type to 201.
        boolean bChanged = isOptionChanged(selectedCode);
        if (bChanged) viewHolder.setTransTypeChecked(201);
        // Published before onContractSearchChanged, whose updateOptionData call reads the global
        // option.
        PbGlobalData.getInstance().setCurrentOption(selectedCode);
        resetFOKFAKState();

        onContractSearchChanged();
        // The saved price mode and close mode are reloaded, and the price field is refilled for
        // the loaded mode.
        tradeOrderManager.loadEntrustPriceMode();
        tradeOrderManager.loadSurplusMode();
        tradeOrderManager.setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[tradeOrderManager.mSellWTPriceMode], viewHolder.getTradePrice(), codePriceKeyBoard, viewHolder);

        viewHolder.updateHQView(hqInitialized, "", false, codePriceKeyBoard);
        // Quotes, detail and trend are then requested for mOptionCodeInfo, which updateOptionData
        // has just set.
        tradeOrderManager.requestHQPushData(tradeOrderManager.mOptionCodeInfo, null, currentPage);
        tradeOrderManager.requestDetail();
        tradeOrderManager.requestTrendLine();
        hideSearchLayout();
        // With auto tab switching on, a new contract brings the trend page, tag 6, to the front.
        if (PbSettingDataManager.isQhTradeTabAuto()) {
            selectTabByTag(6);
        }
    }

    /**
     * Measures the content with no limits, which gives its natural height before the pop-up is
     * shown.
     */
    private int measurePopupHeight(PopupWindow popupWindow) {
        popupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return popupWindow.getContentView().getMeasuredHeight();
    }

    /**
     * 行情断开连接重连状态时的layout和文字初始化
     */
    protected void initNetWorkStateLayout() {
        // Fills base-class fields with the quote connection banner and its text view.
        mConnectStateLayout = (RelativeLayout) viewHolder.findViewById(R.id.rl_hq_connect_state);
        mConnectStateText = (TextView) viewHolder.findViewById(R.id.tv_hq_connect_state);
    }

    @Override
    public void onDestroyView() {
        // Unregisters the tab receiver and removes any pending DRWT refresh, so it cannot run
        // against a destroyed view.
        unregisterBottomDragReceiver();

        if (mBaseHandler != null && updateDRWTRunnable != null) {
            mBaseHandler.removeCallbacks(updateDRWTRunnable);
        }
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean bHidden) {
        super.onHiddenChanged(bHidden);
        // Coming back from hidden repeats most of onResume's refresh, because onResume returns
        // early while the fragment is hidden. It also reruns quick-reverse processing and, on tag
        // 1, refreshes the closable view and runs its query.
        if (!bHidden) {
            tradeOrderManager.getTradeSettings();
            viewHolder.invalidateByCurrentKeysMode();
            resetFOKFAKState();
            refreshOnResume();

            updateAllView();
            startRequestKMSLTimer(100);

            PbQHKJFSManager.getInstance().processReversHandOpen();//反手开单处理
            if (currentPage == 1) {
                updateKCViewAndQuery();
            }
            // Points the trade data manager's callbacks back at this fragment's handler.
            PbJYDataManager.getInstance().setHandler(mBaseHandler);

            // The count keyboard's fixed keys are set up again if the keyboard exists.
            if (countKeyBoard != null) {
                countKeyBoard.initFixCountKeys();
            }
        }
    }

    /**
     * Releases the receiver if one is held, and always leaves the field null.
     */
    private void unregisterBottomDragReceiver() {
        if (receiver != null) {
            PbBroadcast.getInstance().unRegisterBroadcast(mActivity, receiver);

        }
        receiver = null;
    }

    /*
    注册广播事件，响应底部tab的调整
     */
    private void registerBottomDragReceiver() {
        // 只注册一次
        if (receiver != null) {
            return;
        }
        // 注册接收器
        receiver = PbBroadcast.getInstance().register(mActivity, "pb_setting_qh_trade_bottom_drag_action", (context, intent) -> {
            onBottomDragAction(context, intent);
        });
    }

    /**
     * Ignored before the view holder exists; otherwise the pager is rebuilt for the new tag order.
     */
    private void onBottomDragAction(Context context, Intent intent) {
        if (viewHolder != null) {
            resetAndReload();
        }
    }
    private PbQhNewCCView newCCView;
    boolean pendingFlag = false;
    boolean busyFlag = false;

    /**
     * Forgets every page so that onPagerChange builds fresh ones. It empties the lists the adapter
     * holds before notifying it, so the old pages leave the pager.
     */
    private void clearCachedViews() {
        mxView = null;
        trendLineView = null;
        selfView = null;
        newCCView = null;
        ccView = null;
        kcView = null;

        entrustFragment = null;
        dealingsFragment = null;

        mItems.clear();
        bottomTags.clear();
        pagerAdapter.notifyDataSetChanged();

    }

    /**
     * Rebuilds for the new tag order and returns to the page the user was on, by tag. If that tag
     * is gone, selectTabByTag falls back to the first tab.
     */
    private void resetAndReload() {
        clearCachedViews();
        initViewPager();
        selectTabByTag(currentPage);
    }

    /**
     * Moves the pager to the tab whose tag matches. An unknown tag falls back to index 0 and the
     * first tab's tag, so with tags 0, 2 and 6 a request for 6 selects index 2 and a request for 5
     * selects tag 0.
     */
    private void selectTabByTag(int tag) {
        // 防止 viewHolder 为空时崩溃
        if (viewHolder == null) {
            return;
        }

        // viewholder 存在的情况下加载 viewpage，所以 pagerAdapter 为空要加载一次 viewpager
        if (pagerAdapter == null) {
            initViewPager();
        }

        // 标签列表有值时选中界面
        if (bottomTags != null) {
            int pagerIndex = 0;
            // pagerTag starts as the first tab's tag, or as the requested tag when there are no
            // tabs.
            int pagerTag = bottomTags.isEmpty() ? tag : bottomTags.get(0).tag;
            for (int index = 0; index < bottomTags.size(); index++) {
                PbTradeBottomTagUtils.BottomTag tab = bottomTags.get(index);
                if (tab.tag == tag) {
                    pagerIndex = index;
                    pagerTag = tag;
                    break;
                }
            }
            // setCurrentItem on the index already shown fires no page change, so onPagerChange is
            // called directly in that case.
            if (viewPager.getCurrentItem() == pagerIndex) {
                onPagerChange(pagerIndex, pagerTag);
            } else {
                viewPager.setCurrentItem(pagerIndex);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sets the quote controller's calc flag to 0 while the page is paused.
        PbHQController.getInstance().setCalcFlag(0, null);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Resets only while the app is in the foreground, so going to the background keeps the
        // flag.
        if (PbActivityUtils.isForeground(mActivity.getApplicationContext())) {
            initializing = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Skipped while hidden; onHiddenChanged does this refresh when the fragment is shown
        // again.
        if (isHidden()) {
            return;
        }

        PbJYDataManager.getInstance().setHandler(mBaseHandler);

        // Resuming ends any fresh count entry, so the first digit appends to a non-zero amount.
        tradeOrderManager.mbInitInputAmount = false;

        refreshCountKeyboard();// 刷新显示
        resetFOKFAKState();

        tradeOrderManager.getTradeSettings();
        viewHolder.invalidateByCurrentKeysMode();

        loadFdtsSetting();

        // 获取界面跳转信息
        if (mViewDefaultSwitcherIndex == 0 || mViewDefaultSwitcherIndex == 1
                || mViewDefaultSwitcherIndex == 2
                || mViewDefaultSwitcherIndex == 3
                || mViewDefaultSwitcherIndex == 6) {
            // A pending tag of 0, 1, 2, 3 or 6 is honoured once. Any other pending value stays in
            // place, and while no page has been handled yet tag 0 opens instead.
            selectTabByTag(mViewDefaultSwitcherIndex);
            mViewDefaultSwitcherIndex = -1;
        } else if (currentPage == -1) {
            selectTabByTag(0);
        }

        PbUser user = PbJYDataManager.getInstance().getCurrentUser();
        if (user != null) {
            // The header shows the account as masked by secrityAccount, followed by an HQ title in
            // brackets.
            String userName = PbTradeDetailUtils.secrityAccount(user.getAccount())
                    + "(" + PbGlobalData.getInstance().getHQTitle("8", false) + ")";
            viewHolder.setCurrentUser(userName);
        }

        refreshOnResume();

        updateAllView();

        startRequestKMSLTimer(100);
        PbUiFingerPrintController.getInstance().noticeFingerPrintBinding();

        final PbTradeData defaultTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        // The condition queries run only until the alarm has been shown for this trade data;
        // showConditionAlarm sets that flag.
        if (defaultTradeData != null && !defaultTradeData.hasShownConditionAlarm) {
            queryYunConditionsType2();
            queryYunConditionsType1();
        }

        // Refreshes the red spot on the tab tagged 1.
        sendRedSpotMessage("on resume");

        PbTradeJSDManager.getInstance().checkMissingJSD(null);

        // Set last, so updateAllView during this resume still passed false.
        initializing = true;
    }

    @Override
    public void onDestroy() {
        // Closes the entrust progress and stops every timer before the base class tears down.
        dissmissProgress();
        cancelTimers();
        super.onDestroy();
    }

    private void cancelTimers() {
        // The circle timer and the entrust timer are cancelled and cleared along with the KMSL
        // timer.
        stopRequestKMSLTimer();
        if (mWTtimer != null) {
            mWTtimer.cancel();
            mWTtimer = null;
        }

        if (circleTimer != null) {
            circleTimer.cancel();
            circleTimer = null;
        }
    }

    @Override
    protected PbTradeOrderViewHolder getViewHolder() {
        // Called by the base class; it needs tradeOrderManager, which onCreate builds.
        return new PbTradeOrderViewHolder((PbBaseActivity) getActivity(),
                tradeOrderManager);
    }

    @Override
    public void onClick(View v) {
        // Dispatches the holder's buttons by identity. Price steppers are blocked without quote
        // data or in TAS state 2, and they request KMSL after a change; amount steppers do not.
        if (v == viewHolder.getReducePriceBtn()) {
            if (null == tradeOrderManager.mOptionData || tradeOrderManager.mTASState == 2) {
                return;
            }
            String text;
            // Outside manual mode the step starts from the resolved price for side 0; an empty
            // result stops with a toast.
            if (tradeOrderManager.mSellWTPriceMode != -1 || tradeOrderManager.mbIsChaoYiUse) {
                text = viewHolder.getPriceEditContent('0', false);
                if (text.isEmpty()) {
                    Toast.makeText(mActivity, "无法获取正确的价格", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                text = viewHolder.getTradePrice().getText().toString();
            }
            text = PbViewTools.getPriceByStep(text, tradeOrderManager.mMinPriceStep, false, tradeOrderManager.mPriceDotLen);
            viewHolder.getTradePrice().setText(text);
            tradeOrderManager.mSellWTPriceMode = -1;
            applySellPriceMode(tradeOrderManager.mSellWTPriceMode);
            viewHolder.updateOrderPriceBtn(false);
            // Price changes refresh KMSL, subject to the 5-second guard in requestKMSLAmount.
            requestKMSLAmount();
        } else if (v == viewHolder.getAddPriceBtn()) {
            if (null == tradeOrderManager.mOptionData || tradeOrderManager.mTASState == 2) {
                return;
            }
            String text;
            if (tradeOrderManager.mSellWTPriceMode != -1 || tradeOrderManager.mbIsChaoYiUse) {
                text = viewHolder.getPriceEditContent('1', true);
                if (text.isEmpty()) {
                    Toast.makeText(mActivity, "无法获取正确的价格", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else {
                text = viewHolder.getTradePrice().getText().toString();
            }
            String price = PbViewTools.getPriceByStep(text, tradeOrderManager.mMinPriceStep, true, tradeOrderManager.mPriceDotLen);
            viewHolder.getTradePrice().setText(price);
            tradeOrderManager.mSellWTPriceMode = -1;
            applySellPriceMode(tradeOrderManager.mSellWTPriceMode);
            viewHolder.updateOrderPriceBtn(false);
            requestKMSLAmount();
        } else if (v == viewHolder.getReduceAmountBtn()) {
            if (null == tradeOrderManager.mOptionData) {
                return;
            }
            // An empty amount counts as 0, so a down-step leaves 0. Decimals are truncated before
            // stepping.
            String amountText = viewHolder.getTradeAmount().getText().toString();
            if (amountText == null || amountText.isEmpty()) {
                amountText = "0";
            }


            if (amountText.length() <= 0) {
                //没有长度，就别减了
                return;
            }
            int amount = 0;
            try {
                amount = Integer.parseInt(amountText);
            } catch (Exception e) {
                amount = (int) Double.parseDouble(amountText);
            }

            if (amount < 0) {
                //只有负数，置为0
                viewHolder.getTradeAmount().setText("0");
                return;
            }
            amount = amount - tradeOrderManager.mAmountChangeNum;

            if (amount < 0) {
                amount = 0;
            }

            viewHolder.getTradeAmount().setText(String.valueOf(amount));

        } else if (v == viewHolder.getAddAmountBtn()) {
            if (null == tradeOrderManager.mOptionData) {
                return;
            }
            // An empty amount counts as 0, so an up-step gives exactly mAmountChangeNum.
            String amountText = viewHolder.getTradeAmount().getText().toString();
            if (amountText == null || amountText.isEmpty()) {
                amountText = "0";
            }

            if (amountText.length() <= 0) {
                //没有长度，就别加了
                return;
            }
            int amount = 0;
            try {
                amount = Integer.parseInt(amountText);
            } catch (Exception e) {
                amount = (int) Double.parseDouble(amountText);
            }
            amount = amount + tradeOrderManager.mAmountChangeNum;

            viewHolder.getTradeAmount().setText(String.valueOf(amount));
        } else if (v == viewHolder.getBuyBtn()) {
            // Key mode 0 sends ids 100 and 101, which submitTradeOrder reads together with auto
            // mode or m2Key3CheckModule. Other key modes send 102 and 103, which are always open
            // orders.
            if (tradeOrderManager.getKeyMode() == 0) {
                submitTradeOrder(100);
            } else {
                submitTradeOrder(102);
            }

        } else if (v == viewHolder.getSellBtn()) {
            if (tradeOrderManager.getKeyMode() == 0) {
                submitTradeOrder(101);
            } else {
                submitTradeOrder(103);
            }

        } else if (v == viewHolder.getCloseBtn()) {
            // mStatusPC 4 sends id 105, a sell close. Any other status sends 104, which
            // submitTradeOrder resolves from mStatusPC.
            if (tradeOrderManager.mStatusPC == 4) {
                submitTradeOrder(105);
            } else {
                submitTradeOrder(104);
            }
        } else if (v == viewHolder.getCloseBtnExt()) {
            // The extra close button sends id 106, a buy close.
            submitTradeOrder(106);
        } else if (v == viewHolder.getTASTextBtn()) {
            procTASClick();
        }
    }

    public void stopRequestKMSLTimer() {
        // Cancelling and purging drops the pending KMSL request, if there is one.
        if (null != countdownTimer) {
            countdownTimer.cancel();
            countdownTimer.purge();
            countdownTimer = null;
        }
    }

    public void startRequestKMSLTimer(long delay) {
        // 任意改变了价格.都要停止定时器
        stopRequestKMSLTimer();
        // 判断是否登陆
        if (null != PbJYDataManager.getInstance().getCurrentTradeData()
                && PbJYDataManager.getInstance().getCurrentTradeData().mCurrentConnectState != 1709) {
            return;
        }

        // 判断合约和价格是否有效
        if (!viewHolder.hasTradePrice()
                || null == tradeOrderManager.mOptionData) {
            return;
        }
        if (!tradeOrderManager.hasContractId()) {
            return;
        }

        countdownTimer = new Timer();
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                // Runs on the timer thread. While the market type is not '1' and both sides read 0
                // or ----, it waits 500 ms and reads again, up to ten times. Once checkCount
                // reaches 10 no request is sent; otherwise requestKMSL gets both prices.
                char sjType = tradeOrderManager.getSJType();

                String buyText = viewHolder.getPriceEditContent('0');
                String sellText = viewHolder.getPriceEditContent('1');
                int checkCount = 0;
                // 价格无效时等待，最多重试10次
                while ((sjType != '1') && (buyText.equalsIgnoreCase("0") || buyText.equalsIgnoreCase("----")) &&
                        (sellText.equalsIgnoreCase("0") || sellText.equalsIgnoreCase("----")) &&
                        checkCount < 10) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    buyText = viewHolder.getPriceEditContent('0');
                    sellText = viewHolder.getPriceEditContent('1');
                    checkCount++;
                }
                if (checkCount < 10) {
                    if (null != tradeOrderManager.mOptionData) {
                        tradeOrderManager.requestKMSL(buyText, sellText,
                                tradeOrderManager.mOptionData, tradeOrderManager.mTradeOptionData, sjType);
                    }
                }
            }
        }, delay);
    }

    private String getTbbzSuffix() {
        return mapTbbzToLabel(tradeOrderManager.mTbbz);
    }

    /**
     * Turns a TBBZ value into a dialog suffix: 2 adds an arbitrage tag and 3 a hedge tag. Any
     * other value, including empty, adds nothing.
     */
    private String mapTbbzToLabel(String tbbz) {
        if (TextUtils.isEmpty(tbbz)) {
            return "";
        }
        if (tbbz.equals(String.valueOf('2'))) {
            return " [套利]";
        }
        if (tbbz.equals(String.valueOf('3'))) {
            return " [保值]";
        }
        return "";
    }
    boolean stateFlag = false;

    /**
     * Validates the form, maps the button id to a side in mMMLB and an open/close flag in mKPBZ,
     * then sends the order or shows a confirmation. The labels give the mapping: mMMLB '0' is buy
     * and '1' is sell; mKPBZ '0' is open, '1' close and '2' close-today. Auto mode sends 100 and
     * 101 down a split path through processZdWT.
     */
    private void submitTradeOrder(final int transitId) {
        if( tradeOrderManager.mOptionData == null )
        {
            return;
        }
        PbJYDataManager.getInstance().resetOnlineTime();
        if (viewHolder.getTradePrice().getText().toString().isEmpty()) {
            new PbAlertDialog(mActivity).builder()
                    .setTitle("提示")
                    .setMsg("请输入委托价格")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
            return;
        }
        int cmbCanTradeAmount = 0;
        final String tradeAmount = viewHolder.getTradeAmount().getText().toString();
        // An empty amount, or one that reads as 0 or less, stops with a prompt.
        if (TextUtils.isEmpty(tradeAmount) || PbSTD.StringToInt(tradeAmount) <= 0) {
            new PbAlertDialog(mActivity).builder()
                    .setTitle("提示")
                    .setMsg("请输入有效委托数量")
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
            return;
        }
        // Defaults to the buy-close labels. Branches that set only the flags, such as 100 with
        // check module 202, rely on these defaults.
        String strBuySell = "确认买入平仓";
        String strOrderType = "买入平仓";
        // set when the position must be picked from the holdings list first
        boolean checkTranId = false;
        boolean isCmbEntrust = false;
        // In auto mode both buttons become open orders and take the split path. Otherwise check
        // modules 201, 202 and 203 give open, close and close-today.
        if (transitId == 100 && tradeOrderManager.mbTradeModeAuto) //自动开
        {
            tradeOrderManager.mMMLB = '0';
            tradeOrderManager.mKPBZ = '0';
            isCmbEntrust = true;
            strBuySell = "确认自动买入开仓";
            strOrderType = "买入开仓";
        } else if (transitId == 101 && tradeOrderManager.mbTradeModeAuto) //自动开
        {
            tradeOrderManager.mMMLB = '1';
            tradeOrderManager.mKPBZ = '0';
            isCmbEntrust = true;
            strBuySell = "确认自动卖出开仓";
            strOrderType = "卖出开仓";
        } else if (transitId == 100 && tradeOrderManager.m2Key3CheckModule == 201) {
            tradeOrderManager.mMMLB = '0';
            tradeOrderManager.mKPBZ = '0';
            strBuySell = "确认买入开仓";
            strOrderType = "买入开仓";
        } else if (transitId == 101 && tradeOrderManager.m2Key3CheckModule == 201) {
            tradeOrderManager.mMMLB = '1';
            tradeOrderManager.mKPBZ = '0';
            strBuySell = "确认卖出开仓";
            strOrderType = "卖出开仓";
        } else if (transitId == 100 && tradeOrderManager.m2Key3CheckModule == 202) {
            tradeOrderManager.mMMLB = '0';
            tradeOrderManager.mKPBZ = '1';
        } else if (transitId == 101 && tradeOrderManager.m2Key3CheckModule == 202) {
            tradeOrderManager.mMMLB = '1';
            tradeOrderManager.mKPBZ = '1';
            strBuySell = "确认卖出平仓";
            strOrderType = "卖出平仓";
        } else if (transitId == 100 && tradeOrderManager.m2Key3CheckModule == 203) {
            tradeOrderManager.mMMLB = '0';
            tradeOrderManager.mKPBZ = '2';
            strBuySell = "确认买入平今";
            strOrderType = "买入平今";
        } else if (transitId == 101 && tradeOrderManager.m2Key3CheckModule == 203) {
            tradeOrderManager.mMMLB = '1';
            tradeOrderManager.mKPBZ = '2';
            strBuySell = "确认卖出平今";
            strOrderType = "卖出平今";
        } else if (transitId == 102) {
            tradeOrderManager.mMMLB = '0';
            tradeOrderManager.mKPBZ = '0';
            strBuySell = "确认买入开仓";
            strOrderType = "买入开仓";
        } else if (transitId == 103) {
            tradeOrderManager.mMMLB = '1';
            tradeOrderManager.mKPBZ = '0';
            strBuySell = "确认卖出开仓";
            strOrderType = "卖出开仓";
        } else if (transitId == 104) {
            // Id 104 depends on the selected position's mStatusPC. Status 1 buys to close and 2
            // sells to close, each as close-today when mIsJC is set. Status 3 asks the user to
            // pick a position, and any other status stops with a prompt.
            if (tradeOrderManager.mStatusPC == 1) {
                tradeOrderManager.mMMLB = '0';
                if (tradeOrderManager.mIsJC) {
                    tradeOrderManager.mKPBZ = '2';
                    strOrderType = "买入平今";
                    strBuySell = "确认买入平今";
                } else {
                    tradeOrderManager.mKPBZ = '1';
                }
            } else if (tradeOrderManager.mStatusPC == 2) {
                tradeOrderManager.mMMLB = '1';
                if (tradeOrderManager.mIsJC) {
                    tradeOrderManager.mKPBZ = '2';
                    strOrderType = "卖出平今";
                    strBuySell = "确认卖出平今";
                } else {
                    tradeOrderManager.mKPBZ = '1';
                    strOrderType = "卖出平仓";
                    strBuySell = "确认卖出平仓";
                }

            } else if (tradeOrderManager.mStatusPC == 3) {
                // These empty labels are never shown, since the checkTranId branch below returns
                // before any dialog uses them.
                strOrderType = "";
                strBuySell = "";
                checkTranId = true;
            } else {
                new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg("请选择一条持仓")
                        .setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
                return;
            }
        }
        else  if (transitId == 105) {
            // Id 105 always sells and 106 always buys; both close today when mIsJC is set.
            tradeOrderManager.mMMLB = '1';
            if (tradeOrderManager.mIsJC) {
                tradeOrderManager.mKPBZ = '2';
                strOrderType = "卖出平今";
                strBuySell = "确认卖出平今";
            } else {
                tradeOrderManager.mKPBZ = '1';
                strOrderType = "卖出平仓";
                strBuySell = "确认卖出平仓";
            }

        }  else if (transitId == 106) {
            tradeOrderManager.mMMLB = '0';
           if (tradeOrderManager.mIsJC) {
                tradeOrderManager.mKPBZ = '2';
                strOrderType = "买入平今";
                strBuySell = "确认买入平今";
            } else {
                tradeOrderManager.mKPBZ = '1';
            }

        } else {
            // An unknown id blanks the labels but keeps whatever side and flag the manager already
            // had.
            strOrderType = "";
            strBuySell = "";
        }
        // A position must be picked first. The message depends on mStatusInCC, 3 or else 13 and
        // 14; for any other status no dialog opens, but the order is still not sent.
        if (checkTranId && !isCmbEntrust) {
            if (alertDialog2 != null) {
                alertDialog2.dismiss();
            } else {
                alertDialog2 = new PbAlertDialog(getActivity()).builder();
            }
            if (tradeOrderManager.mStatusInCC == 3) {
                alertDialog2.clear();
                alertDialog2.setTitle("锁仓状态")
                        .setMsg("该合约锁仓状态 请选择一条持仓").setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("知道了", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
            } else if (tradeOrderManager.mStatusInCC == 13 || tradeOrderManager.mStatusInCC == 14) {
                alertDialog2.clear();
                alertDialog2.setTitle("提示")
                        .setMsg("该合约有昨仓和今仓 请选择一条持仓")
                        .setCancelable(false).setCanceledOnTouchOutside(false)
                        .setPositiveButton("知道了", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
            }
            return;
        }
        if (!isCmbEntrust) {
            String strPrice = viewHolder.getPriceEditContent(tradeOrderManager.mMMLB);
            // Outside TAS, modes 0 to 2 need a real price. A price that is empty, contains --, or
            // equals -999999999 stops with a message that depends on the mode.
            if (tradeOrderManager.mTASState != 2 &&
                    (tradeOrderManager.mSellWTPriceMode == 0 || tradeOrderManager.mSellWTPriceMode == 2 || tradeOrderManager.mSellWTPriceMode == 1)  ) {
                if (TextUtils.isEmpty(strPrice) || strPrice.contains("--") || strPrice.equalsIgnoreCase(PbSTD.IntToString(-999999999))) {
                    String strMsg = PbTradeDetailUtils.getTradePriceErrorMsg(tradeOrderManager.mSellWTPriceMode, tradeOrderManager.mMMLB);
                    new PbAlertDialog(mActivity).builder()
                            .setTitle("提示")
                            .setMsg(strMsg)
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }).show();
                    return;
                }
            }
            // A 市价 price is swapped for the market order type saved in mSJPrice, and that value is
            // what mWTPrice holds.
            tradeOrderManager.mWTPrice = strPrice;
            if (tradeOrderManager.mSJPrice != null && !tradeOrderManager.mSJPrice.isEmpty()){
                if (tradeOrderManager.mWTPrice.equalsIgnoreCase("市价")) {
                    tradeOrderManager.mWTPrice = tradeOrderManager.mSJPrice;
                    strPrice = tradeOrderManager.mWTPrice;
                }
            }

            // FOK and FAK only decorate the text shown in the dialog; mWTPrice keeps the bare
            // price.
            if (tradeOrderManager.mbFok){
                strPrice = String.format("限价%s FOK", strPrice);
            }else if (tradeOrderManager.mbFak){
                strPrice = String.format("限价%s FAK", strPrice);
            }

            // 委托前检查
            String mymarketcode = PbTradeData.GetTradeMarketFromHQMarket(tradeOrderManager.mOptionData.MarketID, tradeOrderManager.mOptionData.GroupOffset);
            // For SHFE or INE closes with module 202 and key mode 0, processZdWT runs without
            // splitting. A positive close-today quantity left in mTradeRecordZDWTPJ stops the
            // order with an insufficient-position message.
            if (mymarketcode != null && (mymarketcode.equalsIgnoreCase("SHFE") || mymarketcode.equalsIgnoreCase("INE")) &&
                    tradeOrderManager.m2Key3CheckModule == 202 && tradeOrderManager.mKeysMode == 0) {
                String Contractcode = PbJYDataManager.getInstance().getCurrentTradeData().GetTradeCodeFromHQCode(tradeOrderManager.mOptionData.ContractID, tradeOrderManager.mOptionData.ExchContractID, tradeOrderManager.mOptionData.MarketID);
                PbTradeLocalRecord stCanEntrust = new PbTradeLocalRecord();
                stCanEntrust.mMarketCode = mymarketcode;
                stCanEntrust.mStockCode = Contractcode;
                stCanEntrust.mMMLB = tradeOrderManager.mMMLB;
                stCanEntrust.mKPBZ = tradeOrderManager.mKPBZ;
                stCanEntrust.mWTSL = viewHolder.getTradeAmount().getText().toString();
                stCanEntrust.mWTPrice = tradeOrderManager.mWTPrice;
                stCanEntrust.mTBBZ = tradeOrderManager.mTbbz;  // 套保标志

                tradeOrderManager.processZdWT(stCanEntrust,false);

                cmbCanTradeAmount = (int) PbSTD.StringToValue(tradeOrderManager.mTradeRecordZDWTPJ.mWTSL);
                if (cmbCanTradeAmount > 0) {
                    new PbAlertDialog(mActivity).builder()
                            .setTitle("提示")
                            .setMsg("持仓不足")
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }).show();
                    return;
                }
            }

            // Is_XDCDFS_Set_QH, default true, decides whether a confirmation dialog comes first;
            // without it the order goes out at once.
            if (!PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_QH", true)) {
                PbSensorDataMonitor.trackAppEvent(mActivity.getString(R.string.statis_label_trade_submit));
                tradeOrderManager.requestWT(true,tradeAmount,this);
            } else {
                if (alertDialog2 != null) {
                    alertDialog2.dismiss();
                } else {
                    alertDialog2 = new PbAlertDialog(getActivity()).builder();
                }
                alertDialog2.clear();
                String strShowPrice = null;
                // In TAS state the dialog shows TAS instead of a price.
                if (tradeOrderManager.mTASState == 2) {
                    strShowPrice = "TAS";
                } else {
                    strShowPrice = strPrice;
                }
                alertDialog2.setTitle("委托确认")
                        .setOptionInfo(tradeOrderManager.mOptionData.ContractName, tradeOrderManager.mOptionData.ExchContractID, strShowPrice, tradeAmount, null)
                        .setOptionJYLX(strOrderType + getTbbzSuffix()).setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton(strBuySell, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PbSensorDataMonitor.trackAppEvent(mActivity.getString(R.string.statis_label_trade_submit));
                                tradeOrderManager.requestWT(true, tradeAmount,PbNewTradeOrderFragment.this);
                            }
                        })
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).
                        show();

            }
        } else {
            // Auto split path: the same price checks run, then a full record with GDZH, XWH and
            // market type is built for processZdWT to split into close-today, close and open
            // parts.
            String strPrice = viewHolder.getPriceEditContent(tradeOrderManager.mMMLB);
            if (tradeOrderManager.mTASState != 2 &&
                    (tradeOrderManager.mSellWTPriceMode == 0 || tradeOrderManager.mSellWTPriceMode == 2 || tradeOrderManager.mSellWTPriceMode == 1)   ) {
                if (TextUtils.isEmpty(strPrice) || strPrice.contains("--") || strPrice.equalsIgnoreCase(PbSTD.IntToString(-999999999))) {
                    String strMsg = PbTradeDetailUtils.getTradePriceErrorMsg(tradeOrderManager.mSellWTPriceMode, tradeOrderManager.mMMLB);
                    new PbAlertDialog(mActivity).builder()
                            .setTitle("提示")
                            .setMsg(strMsg)
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }).show();
                    return;
                }
            }
            tradeOrderManager.mWTPrice = strPrice;
            if (tradeOrderManager.mSJPrice != null && !tradeOrderManager.mSJPrice.isEmpty()) {
                if (tradeOrderManager.mWTPrice.equalsIgnoreCase("市价")) {
                    tradeOrderManager.mWTPrice = tradeOrderManager.mSJPrice;
                }
            }

            String mymarketcode = PbTradeData.GetTradeMarketFromHQMarket(tradeOrderManager.mOptionData.MarketID, tradeOrderManager.mOptionData.GroupOffset);
            String mygdzh = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(mymarketcode, tradeOrderManager.mTbbz);
            String myxwh = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(mymarketcode);
            String Contractcode = PbJYDataManager.getInstance().getCurrentTradeData().GetTradeCodeFromHQCode(tradeOrderManager.mOptionData.ContractID, tradeOrderManager.mOptionData.ExchContractID, tradeOrderManager.mOptionData.MarketID);

            PbTradeLocalRecord stCanEntrust = new PbTradeLocalRecord();

            stCanEntrust.mMarketCode = mymarketcode;
            stCanEntrust.mStockCode = Contractcode;
            stCanEntrust.mMMLB = tradeOrderManager.mMMLB;
            stCanEntrust.mKPBZ = tradeOrderManager.mKPBZ;
            stCanEntrust.mWTSL = viewHolder.getTradeAmount().getText().toString();
            stCanEntrust.mWTPrice = tradeOrderManager.mWTPrice;
            stCanEntrust.mGDZH = mygdzh;
            stCanEntrust.mXWH = myxwh;
            stCanEntrust.mSJType = tradeOrderManager.getSJType();
            stCanEntrust.mTBBZ = tradeOrderManager.mTbbz;  //套保标志
            tradeOrderManager.processZdWT(stCanEntrust,true);

            // Without confirmation, each part with a positive quantity is sent in the order
            // close-today, close, open. If processZdWT left all three at zero or less, the unsplit
            // record is sent instead. FOK and FAK are reset afterwards.
            if (!PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_QH", true)) {
                cmbCanTradeAmount = (int) PbSTD.StringToValue(tradeOrderManager.mTradeRecordZDWTPJ.mWTSL);
                if (cmbCanTradeAmount > 0) {
                    tradeOrderManager.requestWT(tradeOrderManager.mTradeRecordZDWTPJ, false, this);
                }

                cmbCanTradeAmount = (int) PbSTD.StringToValue(tradeOrderManager.mTradeRecordZDWTPC.mWTSL);
                if (cmbCanTradeAmount > 0) {
                    tradeOrderManager.requestWT(tradeOrderManager.mTradeRecordZDWTPC, false, this);
                }
                cmbCanTradeAmount = (int) PbSTD.StringToValue(tradeOrderManager.mTradeRecordZDWT.mWTSL);
                if (cmbCanTradeAmount > 0) {
                    tradeOrderManager.requestWT(tradeOrderManager.mTradeRecordZDWT, false, this);
                }

                if ((int) PbSTD.StringToValue(tradeOrderManager.mTradeRecordZDWTPJ.mWTSL) <= 0
                        && (int) PbSTD.StringToValue(tradeOrderManager.mTradeRecordZDWTPC.mWTSL) <= 0
                        && (int) PbSTD.StringToValue(tradeOrderManager.mTradeRecordZDWT.mWTSL) <= 0) {
                    tradeOrderManager.requestWT(stCanEntrust, false, this);
                }

                resetFOKFAKState();
            } else {
                // With confirmation, the shared dialog is reset and showEntrustConfirmDialog lays
                // out the parts.
                if (alertDialog2 != null) {
                    alertDialog2.dismiss();
                } else {
                    alertDialog2 = new PbAlertDialog(getActivity()).builder();
                }
                alertDialog2.clear();
                showEntrustConfirmDialog(stCanEntrust);
            }
        }

    }

    BroadcastReceiver broadcastReceiver;

    /**
     * Keeps the cursor at the end after each change; only the EditText argument is stored.
     */
    public static class TradeTextWatcher implements TextWatcher{

        private EditText editText;
        public TradeTextWatcher(EditText tEditText, TextView tTextView){
            this.editText = tEditText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            int selection = editText.getText().length();
            editText.setSelection(selection);
        }
    }

    /**
     * Confirmation for the auto-split order, with one, two or three rows. When nothing was split
     * the price shown is the unsplit one; otherwise every row shows the open part's price. An FOK
     * or FAK tag is added, and TAS state shows TAS instead.
     */
    private void showEntrustConfirmDialog(PbTradeLocalRecord tPJorPC) {

        PbTradeLocalRecord tradeRecordPJ = new PbTradeLocalRecord();
        PbTradeLocalRecord tradeRecordPC = new PbTradeLocalRecord();
        PbTradeLocalRecord tradeRecord = new PbTradeLocalRecord();

        String szEntrustPrice;

        byte mCountFlag = 0;
        int i = 0;

        // Bit 4 marks close-today, bit 2 marks close and bit 1 marks open. Only quantities above
        // zero after the int cast are counted. For example, close-today 2, close 0 and open 3
        // gives i = 2 and mCountFlag = 5. If all three are zero, the unsplit order is shown.
        if ((int) PbSTD.StringToValue(tradeOrderManager.mTradeRecordZDWTPJ.mWTSL) > 0) {
            i += 1;
            mCountFlag |= (byte) 4;
        }
        if ((int) PbSTD.StringToValue(tradeOrderManager.mTradeRecordZDWTPC.mWTSL) > 0) {
            i += 1;
            mCountFlag |= (byte) 2;
        }
        if ((int) PbSTD.StringToValue(tradeOrderManager.mTradeRecordZDWT.mWTSL) > 0) {
            i += 1;
            mCountFlag |= (byte) 1;
        }

        szEntrustPrice = i == 0 ? tPJorPC.mWTPrice : tradeOrderManager.mTradeRecordZDWT.mWTPrice;
        if (tradeOrderManager.mbFok) {
            szEntrustPrice = String.format("限价%s FOK", szEntrustPrice);
        } else if(tradeOrderManager.mbFak){
            szEntrustPrice = String.format("限价%s FAK", szEntrustPrice);
        }
        if(tradeOrderManager.mTASState == 2) {
            szEntrustPrice = "TAS";
        }
        String titleType = "", titleType_fs = "", optionJyfs_zd = "";
        // All three parts: the rows are laid out close-today, close, open, and confirm sends them
        // in that order before resetting FOK and FAK.
        if (i == 3) {
            //fill pop data
            //平今
            if (tradeOrderManager.mTradeRecordZDWTPJ.mMMLB == '0')
                titleType = "买入平今(自动)"+mapTbbzToLabel(tradeOrderManager.mTradeRecordZDWTPJ.mTBBZ);
            else if (tradeOrderManager.mTradeRecordZDWTPJ.mMMLB == '1')
                titleType = "卖出平今(自动)"+mapTbbzToLabel(tradeOrderManager.mTradeRecordZDWTPJ.mTBBZ);
            //平仓
            if (tradeOrderManager.mTradeRecordZDWTPC.mMMLB == '0')
                titleType_fs = "买入平仓(自动)"+mapTbbzToLabel(tradeOrderManager.mTradeRecordZDWTPC.mTBBZ);
            else if (tradeOrderManager.mTradeRecordZDWTPC.mMMLB == '1')
                titleType_fs = "卖出平仓(自动)"+mapTbbzToLabel(tradeOrderManager.mTradeRecordZDWTPC.mTBBZ);
            //开仓
            if (tradeOrderManager.mTradeRecordZDWT.mMMLB == '0')
                optionJyfs_zd = "买入开仓"+mapTbbzToLabel(tradeOrderManager.mTradeRecordZDWT.mTBBZ);
            else if (tradeOrderManager.mTradeRecordZDWT.mMMLB == '1')
                optionJyfs_zd = "卖出开仓"+mapTbbzToLabel(tradeOrderManager.mTradeRecordZDWT.mTBBZ);
            //show dialog
            alertDialog2.setTitle("委托确认")
                    .setOptionInfo(tradeOrderManager.mOptionData.ContractName, tradeOrderManager.mOptionData.ExchContractID, szEntrustPrice, tradeOrderManager.mTradeRecordZDWTPJ.mWTSL, null)
                    .setOptionJYLX(titleType)
                    .setKJFS()
                    .setOptionInfo_fs(tradeOrderManager.mOptionData.ContractName, tradeOrderManager.mOptionData.ExchContractID, szEntrustPrice, tradeOrderManager.mTradeRecordZDWTPC.mWTSL)
                    .setOptionJYLX_fs(titleType_fs)
                    .setKJZD()
                    .setOptionInfo_zd(tradeOrderManager.mOptionData.ContractName, tradeOrderManager.mOptionData.ExchContractID, szEntrustPrice, tradeOrderManager.mTradeRecordZDWT.mWTSL)
                    .setOptionJYLX_zd(optionJyfs_zd)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tradeOrderManager.requestWT(tradeOrderManager.mTradeRecordZDWTPJ, false, PbNewTradeOrderFragment.this);
                            tradeOrderManager.requestWT(tradeOrderManager.mTradeRecordZDWTPC, false, PbNewTradeOrderFragment.this);
                            tradeOrderManager.requestWT(tradeOrderManager.mTradeRecordZDWT, false, PbNewTradeOrderFragment.this);
                            resetFOKFAKState();
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
        }
        // Two parts: the two present records go into the local PJ and PC slots in close-today,
        // close, open order, so with flag 5 the second slot holds the open part. Confirm sends
        // both and resets FOK and FAK.
        if (i == 2) {
            //平今、平仓
            tradeRecordPJ.clear();
            tradeRecordPC.clear();
            if (mCountFlag == (byte) 6) {
                tradeRecordPJ.copy(tradeOrderManager.mTradeRecordZDWTPJ);
                tradeRecordPC.copy(tradeOrderManager.mTradeRecordZDWTPC);

                if (tradeOrderManager.mTradeRecordZDWTPJ.mMMLB == '0')
                    titleType = "买入平今(自动)"+mapTbbzToLabel(tradeOrderManager.mTradeRecordZDWTPJ.mTBBZ);
                else if (tradeOrderManager.mTradeRecordZDWTPJ.mMMLB == '1')
                    titleType = "卖出平今(自动)"+mapTbbzToLabel(tradeOrderManager.mTradeRecordZDWTPJ.mTBBZ);
                if (tradeOrderManager.mTradeRecordZDWTPC.mMMLB == '0')
                    titleType_fs = "买入平仓(自动)"+mapTbbzToLabel(tradeOrderManager.mTradeRecordZDWTPC.mTBBZ);
                else if (tradeOrderManager.mTradeRecordZDWTPC.mMMLB == '1')
                    titleType_fs = "卖出平仓(自动)"+mapTbbzToLabel(tradeOrderManager.mTradeRecordZDWTPC.mTBBZ);
            } else if (mCountFlag == (byte) 5) {
                //平今、开仓
                tradeRecordPJ.copy(tradeOrderManager.mTradeRecordZDWTPJ);
                tradeRecordPC.copy(tradeOrderManager.mTradeRecordZDWT);
                if (tradeOrderManager.mTradeRecordZDWTPJ.mMMLB == '0')
                    titleType = "买入平今(自动)"+mapTbbzToLabel(tradeOrderManager.mTradeRecordZDWTPJ.mTBBZ);
                else if (tradeOrderManager.mTradeRecordZDWTPJ.mMMLB == '1')
                    titleType = "卖出平今(自动)"+mapTbbzToLabel(tradeOrderManager.mTradeRecordZDWTPJ.mTBBZ);

                if (tradeOrderManager.mTradeRecordZDWT.mMMLB == '0')
                    titleType_fs = "买入开仓"+mapTbbzToLabel(tradeOrderManager.mTradeRecordZDWT.mTBBZ);
                else if (tradeOrderManager.mTradeRecordZDWT.mMMLB == '1')
                    titleType_fs = "卖出开仓"+mapTbbzToLabel(tradeOrderManager.mTradeRecordZDWT.mTBBZ);
            } else if (mCountFlag == (byte) 3) {
                //平仓、开仓
                tradeRecordPJ.copy(tradeOrderManager.mTradeRecordZDWTPC);
                tradeRecordPC.copy(tradeOrderManager.mTradeRecordZDWT);
                if (tradeOrderManager.mTradeRecordZDWTPC.mMMLB == '0')
                    titleType = "买入平仓(自动)"+mapTbbzToLabel(tradeOrderManager.mTradeRecordZDWTPC.mTBBZ);
                else if (tradeOrderManager.mTradeRecordZDWTPC.mMMLB == '1')
                    titleType = "卖出平仓(自动)"+mapTbbzToLabel(tradeOrderManager.mTradeRecordZDWTPC.mTBBZ);

                if (tradeOrderManager.mTradeRecordZDWT.mMMLB == '0')
                    titleType_fs = "买入开仓"+mapTbbzToLabel(tradeOrderManager.mTradeRecordZDWT.mTBBZ);
                else if (tradeOrderManager.mTradeRecordZDWT.mMMLB == '1')
                    titleType_fs = "卖出开仓"+mapTbbzToLabel(tradeOrderManager.mTradeRecordZDWT.mTBBZ);
            }

            alertDialog2.setTitle("委托确认")
                    .setOptionInfo(tradeOrderManager.mOptionData.ContractName, tradeOrderManager.mOptionData.ExchContractID, szEntrustPrice, tradeRecordPJ.mWTSL, null)
                    .setOptionJYLX(titleType).setKJFS()
                    .setOptionInfo_fs(tradeOrderManager.mOptionData.ContractName, tradeOrderManager.mOptionData.ExchContractID, szEntrustPrice, tradeRecordPC.mWTSL)
                    .setOptionJYLX_fs(titleType_fs)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tradeOrderManager.requestWT(tradeRecordPJ, false, PbNewTradeOrderFragment.this);
                            tradeOrderManager.requestWT(tradeRecordPC, false, PbNewTradeOrderFragment.this);
                            resetFOKFAKState();
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
        }

        // One part or none. Flag 4, 2 or 1 picks that part; flag 0 uses the unsplit record,
        // labelled as an open order. This confirm sends with the second argument true, unlike the
        // multi-row confirms.
        if (i <= 1) {
            //平今、平仓、开仓
            tradeRecord.clear();
            if (mCountFlag == (byte) 4) {
                tradeRecord.copy(tradeOrderManager.mTradeRecordZDWTPJ);

                if (tradeOrderManager.mTradeRecordZDWTPJ.mMMLB == '0')
                    titleType = "买入平今(自动)"+mapTbbzToLabel(tradeOrderManager.mTradeRecordZDWTPJ.mTBBZ);
                else if (tradeOrderManager.mTradeRecordZDWTPJ.mMMLB == '1')
                    titleType = "卖出平今(自动)"+mapTbbzToLabel(tradeOrderManager.mTradeRecordZDWTPJ.mTBBZ);
            } else if (mCountFlag == (byte) 2) {
                tradeRecord.copy(tradeOrderManager.mTradeRecordZDWTPC);

                if(tradeOrderManager.mTradeRecordZDWTPC.mMMLB == '0')
                    titleType = "买入平仓(自动)"+mapTbbzToLabel(tradeOrderManager.mTradeRecordZDWTPC.mTBBZ);
                else if(tradeOrderManager.mTradeRecordZDWTPC.mMMLB == '1')
                    titleType = "卖出平仓(自动)"+mapTbbzToLabel(tradeOrderManager.mTradeRecordZDWTPC.mTBBZ);
            } else if (mCountFlag == (byte) 1) {
                tradeRecord.copy(tradeOrderManager.mTradeRecordZDWT);

                if(tradeOrderManager.mTradeRecordZDWT.mMMLB == '0')
                    titleType = "买入开仓"+mapTbbzToLabel(tradeOrderManager.mTradeRecordZDWT.mTBBZ);
                else if(tradeOrderManager.mTradeRecordZDWT.mMMLB == '1')
                    titleType = "卖出开仓"+mapTbbzToLabel(tradeOrderManager.mTradeRecordZDWT.mTBBZ);
            } else if (mCountFlag == (byte) 0) {
                tradeRecord.copy(tPJorPC);

                if(tPJorPC.mMMLB == '0')
                    titleType = "买入开仓"+mapTbbzToLabel(tPJorPC.mTBBZ);
                else if(tPJorPC.mMMLB == '1')
                    titleType = "卖出开仓"+mapTbbzToLabel(tPJorPC.mTBBZ);
            }

            alertDialog2.setTitle("委托确认")
                    .setOptionInfo(tradeOrderManager.mOptionData.ContractName, tradeOrderManager.mOptionData.ExchContractID, szEntrustPrice, tradeRecord.mWTSL, null)
                    .setOptionJYLX(titleType)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tradeOrderManager.requestWT(tradeRecord, true, PbNewTradeOrderFragment.this);
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
        }
    }
    boolean zszyResultReceived = false;

    private void resetFOKFAKState() {
        // Clears FOK and FAK in the manager, then redraws both keys.
        tradeOrderManager.resetFOKFAKStatus();
        invalidateFAKFOK();
    }

    /**
     * Applies a single search hit chosen by handler message 100003. It follows selectSearchResult,
     * but the price mode comes straight from the saved defaults instead of loadEntrustPriceMode,
     * and loadSurplusMode is not called.
     */
    public void procAutoSetSearchResult(PbStockSearchDataItem item) {
        if (item == null) {
            return;
        }
        PbCodeInfo codeInfo = new PbCodeInfo();
        codeInfo.ContractID = item.code;
        codeInfo.MarketID = item.market;
        codeInfo.GroupOffset = item.groupOffset;
        codeInfo.ContractName = item.name;

        tradeOrderManager.mCCSelectedIndex = -1;
        if (isOptionChanged(codeInfo)){
            viewHolder.setTransTypeChecked(201);
        }

        PbGlobalData.getInstance().setCurrentOption(codeInfo);

        resetFOKFAKState();

        onQuickSearchChanged();


        // A threshold of 100 stops OptionTextWatcher from filtering again when the name is
        // written.
        viewHolder.getContractName().setThreshold(100);

        tradeOrderManager.mSellWTPriceMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_QH", 0);
        tradeOrderManager.mbIsChaoYiUse = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_QH", false);
        tradeOrderManager.setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[tradeOrderManager.mSellWTPriceMode], viewHolder.getTradePrice(), codePriceKeyBoard,viewHolder);

        viewHolder.updateHQView(hqInitialized, "", false, codePriceKeyBoard);

        tradeOrderManager.requestHQPushData(tradeOrderManager.mOptionCodeInfo, null, currentPage);

        tradeOrderManager.requestDetail();

        tradeOrderManager.requestTrendLine();

        hideSearchLayout();

        if (PbSettingDataManager.isQhTradeTabAuto()) {
            selectTabByTag(6);
        }
    }

    private void dismissKeyBoards() {
        //hide 全键盘
        if (zmKeyBoard != null && zmKeyBoard.isShowing()){
            zmKeyBoard.dismiss();
        }
        //hide 数字键盘
        if (digitKeyBoard!= null && digitKeyBoard.isShowing()){
            digitKeyBoard.dismiss();
        }
    }

    public void invalidateFAKFOK() {
        viewHolder.showFAK(tradeOrderManager.mbFak, codePriceKeyBoard);
        viewHolder.showFOK(tradeOrderManager.mbFok, codePriceKeyBoard);
    }

    public void closeCircleProgress(){
        // Cancels the spinner and its timer. The timer reference stays, and a cancelled Timer
        // cannot be reused, so showCircleProgress always creates a new one.
        if (circleProgressDialog != null && circleProgressDialog.isShowing()) {
            circleProgressDialog.cancel();
            circleProgressDialog.dismiss();
            circleProgressDialog = null;
        }

        if(circleTimer != null){
            circleTimer.cancel();
        }
    }

    public boolean isSearchLayoutShowing() {
        // True only when the search container exists and is visible.
        return viewHolder.getContractNameContainerActual() != null && viewHolder.getContractNameContainerActual().getVisibility() == View.VISIBLE;
    }

    public void onBackPressed() {
        // Only closes the search panel; the caller still handles the back press itself.
        if (isSearchLayoutShowing()) {
            hideSearchLayout();
        }
    }

    private void hideSearchLayout() {
        viewHolder.getContractNameContainerActual().setVisibility(View.GONE);
        dismissKeyBoards();
    }

    /*****************************************************************************************/
    /* 合约选项变化，当前代码的tbbz需要更新       */
    private void onContractSearchChanged() {
        // Search picks always start with TBBZ 1; only position picks can carry a different value.
        tradeOrderManager.mTbbz = String.valueOf('1');
        PbLog.d("TaoBao","contract search data change  set contract tbbz:" + tradeOrderManager.mTbbz);

        //update
        updateOptionData(false);
    }

    private void onQuickSearchChanged(){
        tradeOrderManager.mTbbz = String.valueOf('1');
        PbLog.d("TaoBao","quick search data change  set contract tbbz:" + tradeOrderManager.mTbbz);

        //update
        updateOptionData(false);
    }

    /*****************************************************************************************/
    /* 点击持仓页面item，相应的需要更新tbbz变量       */
    private void onPositionDataChanged(String contract, String TBBZ) {
        // With ISQHTaoBaoConfirm on, the tapped row's TBBZ from field 119 is kept; otherwise it
        // becomes 1. contract is passed to updateHQView as its second argument, and
        // selectPositionItem fills it with the default order count.
        if (isTaoBaoConfirmEnabled()) {
            tradeOrderManager.mTbbz = TBBZ;
        } else {
            tradeOrderManager.mTbbz = String.valueOf('1');
        }
        PbLog.d("TaoBao","position data change  set contract tbbz:" + tradeOrderManager.mTbbz);

        //update
        updateOptionData(false);

        viewHolder.updateHQView(hqInitialized, contract, false, codePriceKeyBoard);
    }
    /*****************************************************************************************/
    /* 点击自选页面item，相应的需要更新tbbz变量       */
    private void onSelfDataChanged(String contract) {
        // keyong from selectSelfStockItem reaches updateHQView through the same argument.
        tradeOrderManager.mTbbz = String.valueOf('1');
        PbLog.d("TaoBao","self data change  set contract tbbz:" + tradeOrderManager.mTbbz);

        //update
        updateOptionData(false);
        viewHolder.updateHQView(hqInitialized, contract, false, codePriceKeyBoard);
        if (PbSettingDataManager.isQhTradeTabAuto()) {
            selectTabByTag(6);
        }
    }
    private boolean isTaoBaoConfirmEnabled() {
        return PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "ISQHTaoBaoConfirm", false);
    }

    /*****************************************************************************************/
    //界面更新--选用的合约变化时更新委托价格及行情数据
    public void updateOptionData(boolean force){

        // Copies the global option when there is one; a null global option leaves the previous
        // code info in place.
        if (PbGlobalData.getInstance().getCurrentOption() != null) {
            tradeOrderManager.mOptionCodeInfo = PbGlobalData.getInstance().getCurrentOption();
        }

        // With force true, only the copy above happens; all the refreshing below needs force
        // false.
        if (!force){
            //获取委托价格模式
            tradeOrderManager.getSellEntrustPriceMode();
            //平仓开仓选择
            tradeOrderManager.getIsSurplus();

            tradeOrderManager.setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[tradeOrderManager.mSellWTPriceMode], viewHolder.getTradePrice(), codePriceKeyBoard,viewHolder);
        }

        if (tradeOrderManager.mOptionCodeInfo != null && !force) {
            PbStockRecord stockdata = new PbStockRecord();
            // When a quote is found, it becomes mOptionData, is converted to trade data, and
            // quotes are subscribed. When none is found, setStockData takes the code info instead.
            if(tradeOrderManager.getQHStockHQData(stockdata, tradeOrderManager.mOptionCodeInfo, false)){
                tradeOrderManager.mOptionData = stockdata;
                tradeOrderManager.convertToTradeItem(tradeOrderManager.mOptionData); // 行情转换成本地交易数据
                tradeOrderManager.requestHQPushData(tradeOrderManager.mOptionCodeInfo, null, currentPage);
            }else {
                tradeOrderManager.setStockData(tradeOrderManager.mOptionCodeInfo);

            }

            // refreshDWBZJ runs on every non-forced update, whether or not the quote was found.
            tradeOrderManager.refreshDWBZJ();
            // The busy flag is cleared first so the KMSL request below is not skipped.
            clearKMSLRequestFlag();
            requestKMSLAmount();
            //加入到最近浏览合约中
            PbGlobalData.getInstance().saveRecentBrowerContract(tradeOrderManager.mOptionData);
        }
    }

    /*****************************************************************/
    /*                   委托价格、数量监听器                            */
    /*****************************************************************/

    private void bindPriceAndAmountInput() {

        // The price and amount fields both keep the cursor at the end and open their own keyboards
        // on touch. The price keyboard is built once, and closing it clears the KMSL flag and
        // requests KMSL again.
        EditText priceEdit = viewHolder.getTradePrice();

        viewHolder.getTradePrice().addTextChangedListener(new TradeTextWatcher(viewHolder.getTradePrice(), null));

        if(codePriceKeyBoard == null){
            codePriceKeyBoard = new PbTradeOrderCodePriceKeyBoard(mActivity, true, itemsOnClick, viewHolder.getTradePrice(), true, stringList);
        }

        //委托价格键盘收取时
        codePriceKeyBoard.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                clearKMSLRequestFlag();
                requestKMSLAmount();
            }
        });
        codePriceKeyBoard.setSJListViewItemClick(sjPriceItemClickListener);

        viewHolder.getTradePrice().setOnTouchListener(((v, event) -> onPriceEditTouch(priceEdit, v, event)));



        final EditText tmpCount = viewHolder.getTradeAmount();
        tmpCount.addTextChangedListener(new TradeTextWatcher(tmpCount, null));

        tmpCount.setOnTouchListener(((v, event) -> {
            return onCountEditTouch(tmpCount, v, event);
        }));
    }

    // 点击委托价格输入框时弹出价格键盘
    private boolean onPriceEditTouch(EditText priceEdit, View v, MotionEvent event) {
        // Returning true with no quote data or in TAS state 2 consumes the touch, so the field
        // does not react. On ACTION_UP the soft keyboard is suppressed and the price keyboard is
        // refreshed and shown. Returning false lets the field handle the touch as well.
        if (tradeOrderManager.mOptionData == null || tradeOrderManager.mTASState == 2) {
            return true;
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            priceEdit.setInputType(InputType.TYPE_NULL);
            priceEdit.setHorizontallyScrolling(false);
            priceEdit.setMaxLines(5);

            //hide SoftInput
            PbTradeDetailUtils.hideSoftInputMethod(priceEdit,mActivity);

            codePriceKeyBoard.ResetKeyboard(priceEdit);

            // Market choices are reloaded for the current contract every time the keyboard opens.
            updateMarketList(tradeOrderManager.mOptionData);

            codePriceKeyBoard.upateKeyboardView();

            //判断开启关闭fok或fak
            if(tradeOrderManager.mSellWTPriceMode == -1
                    || tradeOrderManager.mSellWTPriceMode == 0
                    || tradeOrderManager.mSellWTPriceMode == 1
                    || tradeOrderManager.mSellWTPriceMode == 2
                    || tradeOrderManager.mSellWTPriceMode == 3
                    || tradeOrderManager.mSellWTPriceMode == 4
                    ){
                // Modes -1 through 4 allow FOK and FAK; any other mode turns them off.
                codePriceKeyBoard.setFOKFAKEnabled(true);
            }else{
                codePriceKeyBoard.setFOKFAKEnabled(false);
            }
            //判断开启关闭超一
            if(tradeOrderManager.mSellWTPriceMode  >= 0 && tradeOrderManager.mSellWTPriceMode <=2){
                // applySellPriceMode clears mbIsChaoYiUse, so the flag is saved and put back. The
                // chaoyi key is then disabled while chaoyi is on and enabled while it is off.
                boolean chaoyi = tradeOrderManager.mbIsChaoYiUse;
                applySellPriceMode(tradeOrderManager.mSellWTPriceMode);
                tradeOrderManager.mbIsChaoYiUse = chaoyi;
                if(tradeOrderManager.mbIsChaoYiUse){
                    if (codePriceKeyBoard!= null){
                        codePriceKeyBoard.setChaoYiEnable(false);
                    }
                }else{
                    if (codePriceKeyBoard!= null){
                        codePriceKeyBoard.setChaoYiEnable(true);
                    }
                }
            }
            //使用新委托价格键盘
            codePriceKeyBoard.setOutsideTouchable(true);
            codePriceKeyBoard.setFocusable(false);
            codePriceKeyBoard.showAtLocation((View) viewHolder.findViewById(R.id.rl_newtrade_parent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
        return false;
    }
    private PbNewQHStockZMKeyBoard stockZMKeyBoard;
    boolean tjdResultReceived = false;

    private boolean onCountEditTouch(EditText text, View view, MotionEvent event) {
        // Same touch pattern for the amount field. The count keyboard is built on first use and
        // rebound after that. Setting mbInitInputAmount makes the first digit replace the amount
        // shown.
        if (tradeOrderManager.mOptionData == null) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            text.setInputType(InputType.TYPE_NULL);
            PbTradeDetailUtils.hideSoftInputMethod(text, mActivity);
            if (countKeyBoard == null) {
                countKeyBoard = new PbTradeOrderCountKeyBoard("8", mActivity, itemsOnClick, text);
            } else {
                countKeyBoard.ResetKeyboard(text, viewHolder.getCountKeyboardAssetsModeEnable());
            }
            countKeyBoard.setOutsideTouchable(true);
            countKeyBoard.setFocusable(false);
            countKeyBoard.showAtLocation((View) viewHolder.findViewById(R.id.rl_newtrade_parent),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            tradeOrderManager.mbInitInputAmount = true;
        }
        return false;
    }

    private void refreshCountKeyboard() {
        // Rebinds the count keyboard to the amount field on resume, if the keyboard exists.
        if (countKeyBoard != null) {
            countKeyBoard.ResetKeyboard(viewHolder.getTradeAmount(), viewHolder.getCountKeyboardAssetsModeEnable());
        }
    }

    private void requestKMSLAmount() {
        // Starts the KMSL flow unless one started less than 5 seconds ago. The holder's KMSL
        // display is reset, the request is scheduled 100 ms out, and the flag clears itself after
        // 5000 ms. A second price step 2 s after the first therefore sends nothing new. Direct
        // calls to startRequestKMSLTimer ignore this flag.
        if (isRequestingKMSL) {
            return;
        }
        isRequestingKMSL = true;
        viewHolder.initKMSLAmount();
        startRequestKMSLTimer(100L);
        mBaseHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                clearKMSLRequestFlag();
            }
        }, 5000L);
    }

    private void clearKMSLRequestFlag() {
        isRequestingKMSL = false;
    }

    private void applySellPriceMode(int mode) {
        // Sets the price mode and turns mbIsChaoYiUse off. Modes 0, 1 and 2 enable the chaoyi key;
        // -1 and 3 or above disable it.
        tradeOrderManager.mSellWTPriceMode = mode;
        if (mode > -1 && mode < 3) {
            if (codePriceKeyBoard != null) {
                codePriceKeyBoard.setChaoYiEnable(true);
            }
        } else {
            if (codePriceKeyBoard != null) {
                codePriceKeyBoard.setChaoYiEnable(false);
            }
        }
        tradeOrderManager.mbIsChaoYiUse = false;
    }

    public void selfUpdate() {
        tradeOrderManager.requestWTSynFlash();
    }

    private void onPagerChange(int oldIndex, int index) {
        // oldIndex is the pager index and index is the tag. The first time a tag is used, its view
        // or fragment is built and put into mItems at that index in place of the placeholder; then
        // that page's data is refreshed. Tags 2 and 3 only build their fragment here.
        PbLog.d("BottomView", "onPagerChange：pageIndex=" + oldIndex);
        this.currentPage = index;
        switch (index) {
            case 0:// 持仓
            {
                if (ccView == null) {
                    ccView = new PbQhNewCCView(mActivity, mBaseHandler, this);
                    mItems.remove(oldIndex);
                    mItems.add(oldIndex, ccView);
                }
                updatePositionList();
            }
            break;
            case 1:// 可平
            {
                if (kcView == null) {
                    kcView = new PbQhKCView(mActivity, (PbHandler) mBaseHandler);
                    mItems.remove(oldIndex);
                    mItems.add(oldIndex, kcView);
                }
                // Tag 1 attaches its expansion listener on every selection, then refreshes its
                // view and runs the type 2 condition query.
                kcView.setupExpansionLayoutListener();
                updateKCViewAndQuery();
                break;
            }
            case 2:// 委托
            {
                if (entrustFragment == null) {
                    entrustFragment = new PbQHTradeEntrustFragment();
                    mItems.remove(oldIndex);
                    mItems.add(oldIndex, entrustFragment);
                }
            }
            break;
            case 3:// 成交
            {
                if (dealingsFragment == null) {
                    dealingsFragment = new PbQHTradeDealingsFragment();
                    mItems.remove(oldIndex);
                    mItems.add(oldIndex, dealingsFragment);
                }
            }
            break;
            case 4:// 自选
            {
                if (selfView == null) {
                    selfView = new PbQhSelfView(mActivity, mBaseHandler);
                    mItems.remove(oldIndex);
                    mItems.add(oldIndex, selfView);
                }
                selfView.setupLayoutListener();
                selfView.updateData(null, false);
                // The watch-list page subscribes quotes for the current contract.
                tradeOrderManager.requestHQPushData(tradeOrderManager.mOptionCodeInfo, null, currentPage);
            }
            break;
            case 5:// 明细
            {
                if (mxView == null) {
                    mxView = new PbQhMxView(mActivity, false);
                    mItems.remove(oldIndex);
                    mItems.add(oldIndex, mxView);
                }
                // Tag 5 requests trend and detail together.
                mxView.setupLayoutListener();
                tradeOrderManager.requestTrendLine();
                tradeOrderManager.requestDetail();
            }
            break;
            case 6:// 分时
            {
                if (trendLineView == null) {
                    trendLineView = new PbQhTrendLineView(mActivity, getIPTrendData(), fromHqDetail);
                    mItems.remove(oldIndex);
                    mItems.add(oldIndex, trendLineView);
                }
                // Tag 6 reloads its data and untriggered conditions, then requests the trend.
                trendLineView.setupLayoutListener();
                trendLineView.updateData();
                trendLineView.getUntriggered();
                tradeOrderManager.requestTrendLine();
                break;
            }
        }
        // Posted: onPageSelected runs inside the pager's own scroll to the page, which must end first.
        viewPager.post(pagerAdapter::notifyDataSetChanged);
    }

    /**
     * 更新持仓数据列表
     */
    public void updatePositionList() {
        // Needs trade data. The hold list's buy and sell counts are refreshed before the position
        // view reloads, and only tag 0 reloads it.
        if (PbJYDataManager.getInstance().getCurrentTradeData() == null) {
            return;
        }

        updateDrawerConditions();
        refreshHoldList();
        if (ccView != null && currentPage == 0) {
            ccView.reloadData(tradeOrderManager.mListData_CC, tradeOrderManager.mMoney);
        }

        //发送行情列表查询的请求
        tradeOrderManager.requestHQPushData(null, null, currentPage);

        // Every position refresh also runs the type 2 condition query; its 5001 result lands in
        // onOtherMsgReceived.
        queryYunConditionsType2();
        if (zszyAlertDialog != null && zszyAlertDialog.isShowing()) {
            zszyAlertDialog.NotifyDataChangedOfZSZYDialog();
        }

        if (trendLineView != null && currentPage == 6) {
            trendLineView.getUntriggered();
        }
    }

    /**
     * 行情推送数据，刷新持仓列表
     * @param codeInfos
     */
    public void updatePositionPush(ArrayList<PbCodeInfo> codeInfos) {
        // Works only once the position view exists and trade data is present. codeInfos is null
        // when called from the reset push.
        if (ccView == null) {
            return;
        }

        if (PbJYDataManager.getInstance().getCurrentTradeData() == null) {
            return;
        }

        updateDrawerConditions();
        ccView.updateListView(codeInfos);
    }

    /**
     * 止损止盈数据变化后，更新持仓数据
     */
    public void updatePositionZSZY() {
        // The condition data is merged into the position data even when no position view exists.
        tradeOrderManager.detailZSZYWithHoldData();
        if (ccView == null) {
            return;
        }

        if (PbJYDataManager.getInstance().getCurrentTradeData() == null) {
            return;
        }
        updateDrawerConditions();
        ccView.reloadData(tradeOrderManager.mListData_CC, tradeOrderManager.mMoney);
    }

    private void updateDrawerConditions() {
        DrawerLayout drawer = viewHolder.getDrawer();
        // Only an open drawer recomputes its condition and ZSZY entries.
        if (drawer != null && drawer.isDrawerOpen(Gravity.END)) {
            viewHolder.getDrawerMenu().setConditionAndZSZYEnable();
        }
    }

    /**
     * 更新持仓里的买卖数量
     */
    private void refreshHoldList() {
        tradeOrderManager.detailHoldListJustMSSL();
    }

    /**
     * 请求云条件单数据
     *
     * yunConditionsType: 1表示条件单，2表示止损止盈
     */
    private void queryYunConditionsType2() {
        PbYunJYManager.getInstance((PbHandler) mBaseHandler).queryYunConditions(2);
    }

    private void queryYunConditionsType1() {
        PbYunJYManager.getInstance((PbHandler) mBaseHandler).queryYunConditions(1);
    }

    private void updateKCViewAndQuery() {
        // Refreshes the closable view and runs the type 2 condition query. updateKCData below
        // refreshes without the query; the 5001 handler uses it for a type 2 result so that the
        // result does not start another type 2 query.
        if (null != kcView) {
            kcView.updateData();
            queryYunConditionsType2();
        }
    }

    private void updateKCData() {
        if (null != kcView) {
            kcView.updateData();
        }
    }

    protected void dissmissProgress() {
        // Closes the entrust progress dialog and forgets it.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.cancel();
            confirmDialog.dismiss();
            confirmDialog = null;
        }
    }

    /**
     * Restarts the entrust timeout. When getWtTimeout() seconds pass with no further reset, the
     * task posts a check 500 ms later on the handler: the progress closes, and if mIsWTBack is
     * still false a -1 net message goes out for the current cid. With a timeout of 10 that is 10.5
     * s after the last reset. Each 6021 reply in a batch calls this, so the window restarts per
     * reply.
     */
    public void resetWTTimer(){
        if (mWTtimer != null) {
            mWTtimer.cancel();
        }
        mWTtimer = null;
        PbLog.d("PbNewTradeOrderFragment", "reset wt timer");
        mWTtimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (mBaseHandler != null) {
                    mBaseHandler.postDelayed(runTimeout, 500);
                }
            }

            private Runnable runTimeout = () -> {
                // Skips the check once the activity is gone.
                if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
                    return;
                }

                dissmissProgress();
                if (tradeOrderManager.mIsWTBack == false) {
                    ((PbHandler) mBaseHandler).dispatchNetMsg(-1, mOwner, mReceiver,
                            PbJYDataManager.getInstance().getCurrentTradeData().cid);
                }
            };
        };

        mWTtimer.schedule(task, PbTradeConfigJson.getInstance().getWtTimeout() * 1000);
    }

    /**
     * Shows the entrust spinner, marks the reply as pending and arms the timeout. The dialog is
     * built once, on the activity at the top of the stack.
     */
    public void showProgress() {
        dissmissProgress();
        tradeOrderManager.mIsWTBack = false;
        if (confirmDialog == null) {
            confirmDialog = new Dialog(PbActivityStack.getInstance().currentActivity(), R.style.AlertDialogStyle);
            confirmDialog.setContentView(R.layout.pb_send_loading);
            confirmDialog.setCancelable(false);
        }

        confirmDialog.show();
        resetWTTimer();
    }

    /**
     * 显示圆圈进度条
     */
    public void showCircleProgress(final int owner, final int receiver, final int cid) {
        closeCircleProgress();
        if (circleProgressDialog == null) {
            circleProgressDialog = new Dialog(PbActivityStack.getInstance().currentActivity(), R.style.AlertDialogStyle);
            circleProgressDialog.setContentView(R.layout.pb_send_loading);
            circleProgressDialog.setCancelable(false);
        }
        circleProgressDialog.show();
        circleTimer = new Timer();
        circleTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mBaseHandler != null) {
                    mBaseHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (tradeOrderManager.mIsWTCDSucess) {
                                closeCircleProgress();
                                circleTimer.cancel();
                            }
                            else {
                                closeCircleProgress();
                                circleTimer.cancel();
                                ((PbHandler)mBaseHandler).dispatchNetMsg(-1, owner, receiver, PbJYDataManager.getInstance().getCurrentTradeData().cid);
                            }
                        }
                    });

                }
            }
        }, 10000);
    }

    /*
     * 刷新分时视图
     */
    private void updateTrendLineView() {
        // Clears the trend data before redrawing, so a new contract does not show the old line.
        tradeOrderManager.mTrendDataArray.clear();
        if (trendLineView != null) {
            trendLineView.updateAllView();
        }
    }

    /*
     * 刷新明细视图
     */
    private void updateMxView() {
        // Clears both deal arrays and redraws the detail page empty.
        tradeOrderManager.mDealDataArray.clear();
        tradeOrderManager.mCJDataArray.clear();
        if (mxView != null) {
            mxView.updateData(tradeOrderManager.mCJDataArray);
        }
    }

    private void refreshOnResume() {
        // Resume-time refresh shared by onResume and onHiddenChanged. On tag 5 it rebuilds
        // mCJDataArray from the filtered deal list before redrawing; on tag 6 it redraws and
        // requests the trend.
        tradeOrderManager.updateOptionDataForResume(viewHolder, currentPage);
        if (defaultTradeFlag && PbSettingDataManager.isQhTradeTabAuto()) {
            selectTabByTag(6);
        }
        defaultTradeFlag = false;
        updatePositionList();
        if (currentPage == 5) {
            ArrayList<PbCJListData> dealList = PbHQDataManager.getInstance().getFilterDealList(tradeOrderManager.mOptionData, tradeOrderManager.mDealDataArray, tradeOrderManager.mDealShowMax);
            if (dealList != null) {
                tradeOrderManager.mCJDataArray.clear();
                tradeOrderManager.mCJDataArray.addAll(dealList);
            }
            mxView.updateData(tradeOrderManager.mCJDataArray);

            tradeOrderManager.requestDetail();

        }
        if (currentPage == 6) {
            if (trendLineView != null) {
                trendLineView.updateAllView();
                tradeOrderManager.requestTrendLine();
            }
        }
    }

    public void updateAllView() {
        // Redraws funds, the positions on tag 0, the quote area and KMSL. While initializing is
        // set or the shared dialog shows, updateHQView gets true as its third argument.
        tradeOrderManager.updateZJData();
        viewHolder.updateZJView(false);
        if (ccView != null && currentPage == 0) {
            ccView.reloadData(tradeOrderManager.mListData_CC, tradeOrderManager.mMoney);
        }
        if (initializing || (alertDialog2 != null && alertDialog2.isShowing())) {
            viewHolder.updateHQView(hqInitialized, "", true, codePriceKeyBoard);
        } else {
            viewHolder.updateHQView(hqInitialized, "", false, codePriceKeyBoard);
        }
        viewHolder.updateKMSLView(tradeOrderManager.mKMSL);
    }

    @Override
    public void onDataTimeOut(final JSONObject message, int commandId, int func, int requestId, int rspNo,
                              final int owner, final int receiver) {
        // Shows field 2 of the timeout message, or a default timeout text.
        String errMsg = null;
        if (message != null) {
            errMsg = message.getAsString("2");
        }
        if (errMsg == null) {
            errMsg = "发送数据超时";
        }
        new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg(errMsg)
                .setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }).show();
    }

    @Override
    public void onModuleCurrentStatus(Bundle bundle, JSONObject object, int commandId, int func, int requestId,
                                      int rspNo, int owner, int receiver) {
        // Command 90000 with status 20 subscribes quotes again and requests detail and trend
        // again. Other commands that carry a message show its field 2.
        if (bundle == null) {
            return;
        }
        int status = bundle.getInt("status", 0);
        if (commandId == 90000) {
            if (status == 20) {
                tradeOrderManager.requestHQPushData(tradeOrderManager.mOptionCodeInfo, null, currentPage);
                tradeOrderManager.requestDetail();
                tradeOrderManager.requestTrendLine();
            }
            return;
        }
        if(object == null){
            return;
        }
        final String errMsg = object.getAsString("2");
        new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg(errMsg)
                .setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }).show();
    }

    private void showConditionAlarm() {
        // Shows the condition summary once per trade data, using the counts from the two 5001
        // results.
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null) {
            return;
        }
        if (tradeData.hasShownConditionAlarm) {
            return;
        }
        // tjdCount holds the condition-order count and zszyCount the
        // stop-loss/take-profit count. Both are set in the 5001 handler.
        viewHolder.setConditionAlertViewParVisible(0, tjdCount, zszyCount);
        tradeData.hasShownConditionAlarm = true;
    }

    @Override
    public void onOtherMsgReceived(Message msg, JSONObject message, int commandId, int requestId, int func, int rspNo,
                                   int owner, int receiver) {
        // Handles messages that the page views send through mBaseHandler, keyed by msg.what; arg1
        // is usually a row index.
        switch (msg.what) {
            case 100003:// 搜索结果唯一且与输入相符时自动选中
            {
                // Auto-selects only when there is exactly one result and the typed text equals its
                // name, extcode, code, quanPin or jianpin, ignoring case.
                if (tradeOrderManager.mSearchResultList.size() == 1) {
                    PbStockSearchDataItem item = tradeOrderManager.mSearchResultList.get(0);
                    String input = viewHolder.getContractName().getText().toString();
                    if (item != null && (input.equalsIgnoreCase(item.name) || input.equalsIgnoreCase(item.extcode)
                            || input.equalsIgnoreCase(item.code) || input.equalsIgnoreCase(item.quanPin)
                            || input.equalsIgnoreCase(item.jianpin))) {
                        procAutoSetSearchResult(item);
                    }
                }
            }
            break;
            case 100000:
                selectPositionItem(msg.arg1);
                break;
            case 100001:
                submitPositionOrder(msg);
                break;
            case 100002:
                showKJFSConfirmDialog(msg);
                break;
            case 100011:
                // 100011 cancels from the cancellable list and 100012 from the full entrust list.
                showCancelOrderDialog(msg.arg1, true);
                break;
            case 100012:
                showCancelOrderDialog(msg.arg1, false);
                break;
            case 100013:
                showOrderWindow((JSONObject) (msg.obj));
                break;
            case 100006:
                onStopProfitClicked(msg);
                break;
            case 100007:// 止盈止损明细
                // arg1 indexes mJZSZYArray, which openStopProfitPage filled for the tapped
                // position.
                JSONObject conditionObject = (JSONObject) tradeOrderManager.mJZSZYArray.get(msg.arg1);
                if (conditionObject != null) {
                    String conditionId = conditionObject.getAsString("conditionID");
                    if (conditionId != null) {
                        PbYTZUtils.startEditZSZYPage(mActivity, conditionId);
                        if (zszyAlertDialog != null) {
                            zszyAlertDialog.dismiss();
                        }
                    }
                }
                break;
            case 100008:
                collapseContent();
                selectPositionItem(msg.arg1);
                break;
            case 100010:
                // Price-mode choice sent in the bundle under sjlx. An empty value means returning
                // to the saved defaults, as in sjPriceItemClickListener.
                applySellPriceMode(-1);
                Bundle bundle = msg.getData();
                String priceMode = bundle.getString("sjlx");
                if (priceMode.isEmpty()) {
                    tradeOrderManager.mSellWTPriceMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_QH", 0);
                    tradeOrderManager.mbIsChaoYiUse = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_QH", false);

                    tradeOrderManager.setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[tradeOrderManager.mSellWTPriceMode],viewHolder.getTradePrice(), codePriceKeyBoard, viewHolder);
                }else {
                    tradeOrderManager.setPriceEditContent(priceMode,viewHolder.getTradePrice(), codePriceKeyBoard, viewHolder);
                    tradeOrderManager.mSJPrice = priceMode;
                }
                viewHolder.updateOrderPriceBtn(false);
                requestKMSLAmount();
                break;
            case 100020:
                int ownCId = msg.arg1;
                collapseContent();
                selectSelfStockItem(ownCId);
                break;
            case 5001:
                // Results of the condition queries: arg1 2 carries the type 2 count and arg1 1 the
                // type 1 count.
                if (func == PbSTD.StringToInt("1005")){
                    int num = msg.arg1;
                    if (num == 2) {
                        zszyCount = tradeOrderManager.getYunTradeZszyNum();
                        // tjdResultReceived marks a type 1 result and zszyResultReceived a type 2 result. The condition
                        // alert fires when the second of the two results arrives, whichever comes
                        // first.
                        if (zszyResultReceived == false && tjdResultReceived == true) {
                            showConditionAlarm();
                        }
                        zszyResultReceived = true;

                        // A type 2 result also refreshes the page that shows it: the positions on
                        // tag 0, or the closable view on tag 1.
                        if (currentPage == 0) {
                            updatePositionZSZY();
                        } else if (currentPage == 1) {
                            updateKCData();
                        }
                    } else if (num == 1) {
                        tjdCount = tradeOrderManager.getYunTradeTjdNum();
                        if (zszyResultReceived == true && tjdResultReceived == false) {
                            showConditionAlarm();
                        }
                        tjdResultReceived = true;
                    }
                }
                break;
            case 1000040:
                // Red-spot message posted by sendRedSpotMessage.
                handleNotifyArg(msg.arg1);
                break;
            default:
                break;
        }
    }

    public IPTrendData getIPTrendData() {
        // Each getter reads the manager's current fields at call time, so the trend view follows
        // contract changes without being rebuilt.
        return new IPTrendData() {
            @Override
            public Activity getActivityContext() {
                return mActivity;
            }

            @Override
            public PbStockRecord getStockRecord() {
                return tradeOrderManager.mOptionData;
            }

            @Override
            public PbCodeInfo getCodeInfo() {
                return tradeOrderManager.mOptionCodeInfo;
            }

            @Override
            public ArrayList<PbTrendRecord> getTrendData() {
                return tradeOrderManager.mTrendDataArray;
            }

            @Override
            public String getDescription() {
                return null;
            }

            @Override
            public ArrayList<ArrayList<PbTrendRecord>> getMultiTrendData() {
                return null;
            }

            @Override
            public boolean isDrawDays() {
                return false;
            }
        };
    }

    @Override
    public void onHQTrendDataResult(ArrayList<PbCodeInfo> srcCodeInfo, int errorNo) {
        // Moves to the UI thread before any view work.
        runOnUiThread(() -> refreshTrendLineData());
    }

    private void refreshTrendLineData() {
        // Only the trend page reacts, and only when onTrendReturn reports that new data was taken.
        if (currentPage == 6) {
            boolean refresh = tradeOrderManager.onTrendReturn();
            if (refresh && trendLineView != null) {
                trendLineView.updateData();
            }
        }
    }
    private Timer timer;
    boolean initFlag = false;
    boolean loadFlag = false;
    boolean refreshFlag = false;
    int counter = 0;

    @Override
    public void onHQDetailDataResult(final ArrayList<PbCodeInfo> list, int reqNO) {
        runOnUiThread(() -> updateCJDataView(list));
    }

    private void updateCJDataView(ArrayList list){
        //更新成交
        if(tradeOrderManager.isCurrentContract(list)){
            // Ignores detail for other contracts. The deal list updates whenever data is accepted,
            // but only tag 5 redraws.
            if(tradeOrderManager.onDealDataReturn()){
                tradeOrderManager.updateCJList();
                if (mxView != null && currentPage == 5) {
                    mxView.updateData(tradeOrderManager.mCJDataArray);
                }
            }
        }
    }
    @Override
    public void onHQDataPush(int notifyNo, int requestNo, int mainRequestNO, int errorNo, JSONObject jsonObject) {
        runOnUiThread(() -> handleHQPushReset(mainRequestNO));
    }

    private void handleHQPushReset(int mainRequestNO){
        // 0x0011: 期权组合数据推送
        if (mainRequestNO == 17) {
            // A reset clears prices, detail and trend. It then refreshes the watch list on tag 4,
            // or the positions on tag 0 when the connect state is 1709.
            viewHolder.clearPrices();
            updateMxView();
            updateTrendLineView();
            if (currentPage == 4) {
                if (selfView != null)
                    selfView.updateData(null, false);
            } else if (currentPage == 0) {
                PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
                if (tradeData != null && tradeData.mCurrentConnectState == 1709) {
                    updatePositionPush(null);
                }
            }
            if (gaidanWindow != null && gaidanWindow.isShowing()) {
                gaidanWindow.onHQPush();
            }
        }
    }

    @Override
    public void onHQQuotationPushResult(final ArrayList<PbCodeInfo> list, int requestNO, int errorNO, int notifyNO, JSONObject jsonData) {
        if (null == list){
            return;
        }
        runOnUiThread(() -> handleQuotationPush(list));
    }

    private void handleQuotationPush(ArrayList list) {
        // Quote ticks refresh the visible list page and the modify window, then reload the current
        // contract's snapshot. The quote area redraws only when the snapshot is found.
        if (currentPage == 4) {
            if (selfView != null)
                selfView.updateData(list, true);
        } else if (currentPage == 0) {
            PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
            if (tradeData != null && tradeData.mCurrentConnectState == 1709) {
                updatePositionPush(list);
            }
        }
        if (gaidanWindow != null && gaidanWindow.isShowing()) {
            gaidanWindow.onHQPush();
        }
        PbStockRecord optionRecord = new PbStockRecord();
        if (null != tradeOrderManager.mOptionCodeInfo &&
                tradeOrderManager.getQHStockHQData(optionRecord, tradeOrderManager.mOptionCodeInfo, false)) {
            tradeOrderManager.mOptionData = optionRecord;
            viewHolder.updateHQView(hqInitialized, "", true,codePriceKeyBoard);
        }
    }

    @Override
    public void onHQDataAllReturn(int nIndex, int nDataType, int groupFlag, int errorNo, int requestNO, int funcNO, long time, int nFlags1, int nFlags2, JSONObject jsonObject) {
        runOnUiThread(() -> updateQQCCMoney(funcNO, requestNO));

    }

    private void updateQQCCMoney(int funcNO, int requestNO){
        // 0x000A: 请求期权持仓权益、支保
        if(funcNO == 10){
            PbLog.d("onHQDataAllReturn reqNO:"+requestNO+" funcNO:"+funcNO);
            // Values the option positions at the price from field 5. A position whose getMMBZ is
            // true adds price times getMSSL times count, and any other subtracts it. One true
            // position at 2.5 × 10 × 3 and one other at 1.0 × 10 × 2 give 75 − 20 = 55.
            if(tradeOrderManager != null && tradeOrderManager.mQQCCList != null && tradeOrderManager.mQQCCList.size() >0){
                double dQQSZ = 0;
                for(int i = 0; i<tradeOrderManager.mQQCCList.size();i++){
                    PbFutureOption futureOption = tradeOrderManager.mQQCCList.get(i);
                    PbStockRecord stockRecord;
                    if(futureOption != null) {
                        if (futureOption.getMMBZ()) {
                            stockRecord = new PbStockRecord();
                            if(PbHQDataManager.getInstance().getHQData(stockRecord,futureOption.getHqMarket(),futureOption.getHqCode(),futureOption.getGroupFlag())){
                                dQQSZ += PbSTD.StringToDouble(PbViewTools.getStrPriceByFieldNo(5,stockRecord)) * futureOption.getMSSL() * PbSTD.StringToInt(futureOption.getCcNum().toString());
                            }
                        } else {
                            stockRecord = new PbStockRecord();
                            if(PbHQDataManager.getInstance().getHQData(stockRecord,futureOption.getHqMarket(),futureOption.getHqCode(),futureOption.getGroupFlag())){
                                dQQSZ -= PbSTD.StringToDouble(PbViewTools.getStrPriceByFieldNo(5,stockRecord)) * futureOption.getMSSL() * PbSTD.StringToInt(futureOption.getCcNum().toString());
                            }
                        }
                    }
                }
                // stripTrailingZeros makes a sum of 55.0 print as 55.
                BigDecimal dQQSZItem = BigDecimal.valueOf(dQQSZ).stripTrailingZeros();

                PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
                if(tradeData != null) {
                    JSONObject money = tradeData.GetMoney();
                    if (money != null) {
                        JSONArray array = (JSONArray) money.get("data");
                        if (array != null && array.size() > 0) {
                            JSONObject value = (JSONObject) array.get(0);
                            if (value != null) {
                                // Writes into the first money row in place, so the stored object
                                // itself changes. Field 1109 is this sum plus field 7129, e.g. 75
                                // + 1000 = 1075.0.
                                value.put("1108", dQQSZItem.toPlainString());
                                String dSZQYItem = value.getAsString("7129");
                                dSZQYItem = dQQSZItem.add(BigDecimal.valueOf(PbSTD.StringToDouble(dSZQYItem))).toPlainString();
                                value.put("1109", dSZQYItem);
                                PbLog.d("TradeMoney","onHQDataAllReturn  dQQSZ:"+dQQSZ+" SZQY:"+dSZQYItem);
                            }
                        }
                    }
                    tradeData.SetMoney(money);
                }
                //更新期权佛脸值和界面
                tradeOrderManager.updateZJData();
                viewHolder.updateZJView(true);
            }
        }
    }

    private void loadFdtsSetting() {
        isAutoRefresh = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_JYHB_FDTS_Set_QH", true);
    }

    @Override
    public void onDataPush(JSONObject data, int event, int seqNO, int funcNO, int errorNO, int requestNO, int version) {

        // Routes live trade pushes. Event 90007 is an online notice, and only a close notice runs
        // the type 2 condition query. Otherwise funcNO decides what refreshes.
        PbTradeData tradeData;
        tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (null == tradeData) {
            return;
        }

        //处理实时推送消息
        if (event == 90007) {
            if (isCloseNotice(data)) {
                queryYunConditionsType2();
            }
            return;
        }

        switch (funcNO) {
            case 6012: {//资金
                tradeOrderManager.updateZJData();
                viewHolder.updateZJView(false);
                if ((ccView != null) && (currentPage == 0)) {
                    ccView.reloadData(tradeOrderManager.mListData_CC, tradeOrderManager.mMoney);
                }
                break;
            }
            case 56004: {// 委托回报
                // Field 223 is the push type. Every type, handled or not, ends with a red-spot
                // update.
                int type = PbSTD.StringToInt(data.getAsString("223"));
                if (type == 1) {//可撤单数据
                    // Type 1 refreshes the two entrust lists, the closable view on tag 1, and
                    // funds.
                    tradeOrderManager.mDRWTCDList = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
                    tradeOrderManager.mDRWTList = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT();
                    if (currentPage == 1) {
                        updateKCViewAndQuery();
                    }
                    tradeOrderManager.updateZJData();
                    viewHolder.updateZJView(false);
                } else if (type == 3) {//全部成交
                    PbLog.d("PbNewTradeOrderFragment", "Func_Push_WTHB:" + data.toString());
                    // Types 3 and 5 refresh positions and funds; type 5 also redraws the order
                    // price button.
                    updatePositionList();

                    tradeOrderManager.updateZJData();

                    viewHolder.updateZJView(false);
                } else if (type == 5) {
                    updatePositionList();
                    viewHolder.updateOrderPriceBtn(false);

                    tradeOrderManager.updateZJData();
                    viewHolder.updateZJView(false);
                }
                sendRedSpotMessage("funcNO:56004 type:" + type);
                break;
            }
            case 56006: {//成交回报
                PbLog.d("PbNewTradeOrderFragment", "Func_Push_CJHB:" + data.toString());

                PbBaseActivity mActivity = (PbBaseActivity)this.mActivity;
                // Deal pushes refresh positions, the order price button, KMSL after 100 ms, and
                // funds.
                updatePositionList();
                viewHolder.updateOrderPriceBtn(false);
                startRequestKMSLTimer(100);

                tradeOrderManager.updateZJData();
                viewHolder.updateZJView(false);
                break;
            }
            case 56014: {//持仓更新
                PbLog.d("PbNewTradeOrderFragment", "Func_Push_CCGX:" + data.toString());

                // Position updates refresh the same set as deal pushes.
                updatePositionList();

                viewHolder.updateOrderPriceBtn(false);
                startRequestKMSLTimer(100);
                tradeOrderManager.updateZJData();
                viewHolder.updateZJView(false);
                break;
            }
            case 56019: {
                // 56019 refreshes positions, the order button and funds, but not KMSL.
                updatePositionList();
                viewHolder.updateOrderPriceBtn(false);
                tradeOrderManager.updateZJData();
                viewHolder.updateZJView(false);
                break;
            }
            case 56005: {
                PbLog.d("PbNewTradeOrderFragment", "Func_Push_WTHB:" + data.toString());
                // Entrust pushes go through the 500 ms debounce.
                scheduleDRWTUpdate(data, seqNO);

                // During a modify, a push whose field 65 and field 156 satisfy isCDSuccess ends
                // the waiting step.
                if (gaijiaRequestUtils != null && gaijiaRequestUtils.getWaitForCDState() && data != null) {
                    JSONArray array = (JSONArray) data.get("data");
                    if (array != null && array.size() > 0) {
                        JSONObject item = (JSONObject) array.get(0);
                        if (item != null) {
                            String wtbhStr = item.getAsString("65");
                            String wtzt = item.getAsString("156");
                            if (gaijiaRequestUtils != null && gaijiaRequestUtils.isCDSuccess(wtbhStr, wtzt)) { //待撤单成功
                                gaijiaRequestUtils.onCheDanResponse(false);
                            }
                        }
                    }
                }
                break;
            }
            case 6040: {
                // 6040 pushes rerun the KMSL flow, subject to its 5-second guard.
                requestKMSLAmount();
                break;
            }
            default:
                break;
        }
    }

    private void sendRedSpotMessage(String info) {
        // Posts the cancellable-order count as arg1 of message 1000040 instead of drawing now;
        // onOtherMsgReceived then calls handleNotifyArg. Without a handler or trade data nothing
        // is sent.
        if (mBaseHandler == null || PbJYDataManager.getInstance().getCurrentTradeData() == null) {
            return;
        }
        Message message = mBaseHandler.obtainMessage();
        message.what = 1000040;
        JSONArray drwtArray = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
        if (drwtArray != null) {
            message.arg1 = drwtArray.size();
        } else {
            message.arg1 = 0;
        }
        mBaseHandler.sendMessage(message);
        PbLog.d("RED SPOT", " send message. info:" + info + "  cd list size:" + message.arg1);
    }

    private void handleNotifyArg(int size) {
        // Shows the red spot on the tab tagged 1 when size is above 0, and hides it on every other
        // tab. Tabs past the end of the tag list are left alone.
        PbLog.d("RED SPOT", " receive message. show red spot. size" + size);
        for (int i = 0; i < viewHolder.getTabLayout().getTabCount(); i++) {
            View customView = viewHolder.getTabLayout().getTabAt(i).getCustomView();
            if (i < viewHolder.getBottomTextList().size()) {
                PbTradeBottomTagUtils.BottomTag bottomTag = viewHolder.getBottomTextList().get(i);
                if (customView != null && 1 == bottomTag.tag && size > 0) {
                    customView.findViewById(R.id.tab_red_spot).setVisibility(View.VISIBLE);
                } else if (customView != null) {
                    customView.findViewById(R.id.tab_red_spot).setVisibility(View.GONE);
                }
            }
        }
    }

    private void scheduleDRWTUpdate(JSONObject data, int seqNO) {
        // Debounces entrust pushes: each push cancels the pending run and schedules a new one 500
        // ms out. Pushes at 0, 200 and 400 ms give a single run at 900 ms, holding only the latest
        // params.
        if (mBaseHandler != null) {
            if (updateDRWTRunnable == null) {
                updateDRWTRunnable = new UpdateDRWTRunnable();
            }
            mBaseHandler.removeCallbacks(updateDRWTRunnable);

            updateDRWTRunnable.setParams(data, seqNO);

            mBaseHandler.postDelayed(updateDRWTRunnable, 500);
        }
    }

    private boolean isCloseNotice(JSONObject notice) {
        // True only for a parsed notice whose type is 6 and whose status is 24.
        PbNotificationBean notificationBean = PbYTZUtils.pareseOnlinePush(notice);
        if (notificationBean == null) {
            return false;
        }
        return notificationBean.msgTypeInt == 6 && "24".equals(notificationBean.msgStatus);
    }

    private void showEntrustDialog(String message) {
        if (alertDialog == null) {
            alertDialog = new PbAlertDialog(mActivity).builder();
        }
        if (alertDialog.isShowing()) {
            alertDialog.setMsg(message);
        } else {

            alertDialog.setTitle("委托").
                    setMsg(message).
                    setCancelable(false).
                    setCanceledOnTouchOutside(false).
                    setPositiveButton("确认", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
        }
    }

    @Override
    public void onDataAllReturn(JSONObject data, int event, int seqNO, int funcNO, int errorNO, int requestNO, int version) {
        // Handles query and request replies. Event 90005 only refreshes the watch list, null data
        // is ignored, and a field 1 value below 0 marks a failed reply.
        if (event == 90005) {
            if (currentPage == 4 && selfView != null) {
                selfView.updateData(null, false);
            }
            return;
        }
        if(data == null){
            return;
        }
        int iResult = PbSTD.StringToInt(data.getAsString("1"));

        // 6014 counts only for the position query id kept in mRequestCode[2].
        if (tradeOrderManager.mRequestCode[2] == requestNO && funcNO == 6014) {
            updatePositionList();
        } else if (funcNO == 6012) {
            tradeOrderManager.updateZJData();
            viewHolder.updateZJView(false);
            if ((ccView != null) && (currentPage == 0)) {
                ccView.reloadData(tradeOrderManager.mListData_CC, tradeOrderManager.mMoney);
            }
        } else if (funcNO == 6044) {

            JSONArray array = (JSONArray) data.get("data");
            if (array != null && array.size() > 0) {
                JSONObject value = (JSONObject) array.get(0);
                // The four KMSL slots are matched by request id: mRequestCode[6] to [9] fill
                // mKMSL[0] to [3] from field 250. An unmatched id just redraws.
                if (tradeOrderManager.mRequestCode[6] == requestNO) {
                    tradeOrderManager.mKMSL[0] = (int) PbSTD.StringToValue(value.getAsString("250"));
                } else if (tradeOrderManager.mRequestCode[7] == requestNO) {
                    tradeOrderManager.mKMSL[1] = (int) PbSTD.StringToValue(value.getAsString("250"));
                } else if (tradeOrderManager.mRequestCode[8] == requestNO) {
                    tradeOrderManager.mKMSL[2] = (int) PbSTD.StringToValue(value.getAsString("250"));
                } else if (tradeOrderManager.mRequestCode[9] == requestNO) {
                    tradeOrderManager.mKMSL[3] = (int) PbSTD.StringToValue(value.getAsString("250"));
                }
                viewHolder.updateKMSLView(tradeOrderManager.mKMSL);
            }
        } else if (funcNO == 6021
                && (
                requestNO == tradeOrderManager.mRequestCode[5] ||
                        requestNO == tradeOrderManager.mRequestCode[10] ||
                        requestNO == tradeOrderManager.mRequestCode[11])
                ) {//委托
            // Single entrust replies for the request ids in slots 5, 10 and 11. Slot 11 belongs to
            // the quick reverse: a failure stops its run, and a success records field 65 and
            // starts the reverse step. Any success queries holdings, deals and entrusts again.
            tradeOrderManager.mIsWTBack = true;
            dissmissProgress();
            if (iResult < 0) {
                String errInfo = data.getAsString("2");
                if (requestNO == tradeOrderManager.mRequestCode[11]) {
                    PbQHKJFSManager.getInstance().setKJFSRuning(false);
                }
                showEntrustDialog(errInfo);
            } else {
                tradeOrderManager.requestHoldStock(null, null);
                tradeOrderManager.requestDRCJ();
                tradeOrderManager.requestDRWT();

                String wtbh = "";
                JSONArray array = (JSONArray) data.get("data");
                if (array != null && array.size() > 0) {
                    JSONObject item = (JSONObject) array.get(0);
                    if (item != null) {
                        wtbh = item.getAsString("65");
                    }
                }
                if (requestNO == tradeOrderManager.mRequestCode[11]) {
                    PbQHKJFSManager.getInstance().setKJFSRuning(true);
                    PbQHKJFSManager.getInstance().mTradeWTBHArrayKJFSForPC.add(wtbh);
                    PbQHKJFSManager.getInstance().startKJFS();
                }
            }
        }
        else if (funcNO == 6021) {
            // Batch replies: an id found in mWTRequestCodeArray or in the KJFS id list is removed
            // and the timeout restarts, and the last reply closes the progress and shows a sent
            // toast. Other ids go to the modify batch, whose last reply calls onWtResponse.
            boolean isKJFS = false;
            if (tradeOrderManager.mWTRequestCodeArray.size() > 0 && tradeOrderManager.mWTRequestCodeArray.contains(requestNO)) {
                resetWTTimer();
                tradeOrderManager.mWTRequestCodeArray.remove(Integer.valueOf(requestNO));
                if (tradeOrderManager.mWTRequestCodeArray.size() == 0) {
                    tradeOrderManager.mIsWTBack = true;
                    dissmissProgress();
                    ToastUtils.showToast("委托已发送");
                }
                Log.d("CDLOG", " all close wt code array size:" + tradeOrderManager.mWTRequestCodeArray.size());
            } else if (PbQHKJFSManager.getInstance().mKJFSRequestCodeArray.size() > 0 && PbQHKJFSManager.getInstance().mKJFSRequestCodeArray.contains(requestNO)) {
                PbQHKJFSManager.getInstance().mKJFSRequestCodeArray.remove(Integer.valueOf(requestNO));
                resetWTTimer();
                if (PbQHKJFSManager.getInstance().mKJFSRequestCodeArray.size() == 0) {
                    tradeOrderManager.mIsWTBack = true;
                    dissmissProgress();
                    ToastUtils.showToast("委托已发送");
                }
                isKJFS = true;
                Log.d("CDLOG", " kjfs wt code array size:" + PbQHKJFSManager.getInstance().mKJFSRequestCodeArray.size());
            }else if(gaijiaRequestUtils != null){
                // The batch thread adds to this list under its lock.
                synchronized (gaijiaRequestUtils.getGaiJiaWtRequestcodeArr()) {
                    if (gaijiaRequestUtils.getGaiJiaWtRequestcodeArr().remove(Integer.valueOf(requestNO))) {
                        if (gaijiaRequestUtils.getGaiJiaWtRequestcodeArr().size() <= 0) {
                            gaijiaRequestUtils.onWtResponse();
                        }
                    }
                }
            }
            // Any failure closes the progress and shows field 2, or a default failure text; a
            // failed KJFS reply also stops the reverse run.
            if (iResult < 0) {
                tradeOrderManager.mIsWTBack = true;
                dissmissProgress();
                if (isKJFS) {
                    PbQHKJFSManager.getInstance().setKJFSRuning(false);
                }
                String errInfo = data.getAsString("2");
                if (errInfo == null || errInfo.isEmpty()) {
                    errInfo = "委托失败";
                }
                Log.d("CDLOG", " wt error:" + errInfo);
                showEntrustDialog(errInfo);
            } else {
                // A good KJFS reply records field 65 and starts the reverse step once no KJFS
                // reply is outstanding.
                if (isKJFS) {
                    JSONArray array = (JSONArray) data.get("data");
                    if (array != null && array.size() > 0) {
                        JSONObject value = (JSONObject) array.get(0);
                        String wtbh = value.getAsString("65");
                        PbQHKJFSManager.getInstance().setKJFSRuning(true);
                        PbQHKJFSManager.getInstance().mTradeWTBHArrayKJFSForPC.add(wtbh);
                        if (PbQHKJFSManager.getInstance().mKJFSRequestCodeArray.size() == 0) {
                            PbQHKJFSManager.getInstance().startKJFS();
                        }
                    }
                }
            }
        } else if (funcNO == 6019) {
            // 6019 refreshes the cancellable and full entrust lists, the red spot, holdings and
            // funds, then resumes any pending quick reverse.
            tradeOrderManager.mDRWTCDList = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
            sendRedSpotMessage("funcNO:6019");
            tradeOrderManager.mDRWTList = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT();

            tradeOrderManager.requestHoldStock(null, null);
            tradeOrderManager.updateZJData();
            viewHolder.updateZJView(false);

            PbQHKJFSManager.getInstance().processReversHandOpen();
            if (currentPage == 1) {
                updateKCViewAndQuery();
            }
        } else if (funcNO == 56006) {
            // A deal reply with at least one row queries holdings, entrusts and deals again.
            JSONArray cjhbArray = (JSONArray) PbJYDataManager.getInstance().getCurrentTradeData().GetCJHB().get("data");
            if (cjhbArray.size() > 0) {
                tradeOrderManager.requestHoldStock(null, null);
                tradeOrderManager.requestDRWT();
                tradeOrderManager.requestDRCJ();
            }
        } else if (funcNO == 6022) {//撤单
            // Cancel reply. mIsWTCDSucess tells the spinner's 10-second check the outcome, and the
            // spinner closes now. During a modify, a failure ends that flow and a success puts it
            // into the waiting state for the 56005 push. The entrust list is queried again either
            // way.
            String info = data.getAsString("2");
            if (iResult < 0) {
                tradeOrderManager.mIsWTCDSucess = false;
                closeCircleProgress();
                Toast.makeText(mActivity, info, Toast.LENGTH_LONG).show();
                if (gaijiaRequestUtils != null && requestNO == gaijiaRequestUtils.getChedanRequestCode()) {
                    gaijiaRequestUtils.onCheDanResponse(true);
                }
            } else {
                tradeOrderManager.mIsWTCDSucess = true;
                closeCircleProgress();
                Toast.makeText(mActivity, "撤单请求已发送成功", Toast.LENGTH_SHORT).show();
                if (gaijiaRequestUtils != null && requestNO == gaijiaRequestUtils.getChedanRequestCode()) {
                    gaijiaRequestUtils.setWaitForCDState(true);
                }
            }


            tradeOrderManager.requestDRWT();
        }else if(funcNO == 6079) {
            // For 6079 the first row goes to updateBZJData with its request id, and the holder
            // redraws it for the current contract.
            if (iResult >= 0 && data != null) {

                JSONArray array = (JSONArray) data.get("data");
                if (array != null && array.size() > 0) {
                    JSONObject value = (JSONObject) array.get(0);
                    if (tradeOrderManager != null) {
                        tradeOrderManager.updateBZJData(value,requestNO);
                        if(viewHolder != null){
                            viewHolder.showBaozhengJinView(tradeOrderManager.mOptionData);
                        }
                    }
                }
            }
        }
    }
    boolean pendingRefresh = false;
    int refreshCount = 0;
    boolean firstShow = true;

    public void procTASClick() {
        // Switches between the current contract and its TAS code. In TAS state 2 the TAS code is
        // mapped back to the plain code and the state becomes 1; otherwise the TAS code is looked
        // up and the state becomes 2. If no quote code is found, nothing changes.
        if(null==tradeOrderManager||null==tradeOrderManager.mOptionData){
            return;
        }
        final PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (tradeData == null) {
            return;
        }
        // Trade data is built from the quote once if it is missing; without it the toggle stops.
        if(null==tradeOrderManager.mTradeOptionData)
            tradeOrderManager.convertToTradeItem(tradeOrderManager.mOptionData);
        if(null==tradeOrderManager.mTradeOptionData){
            return;
        }
        boolean isTAS = true;
        PbCodeInfo codeinfo = null;
        if(tradeOrderManager.mTASState == 2) {
            String tradecode = PbTradeData.getTradeCodeFromTAS(tradeOrderManager.mTradeOptionData.tradeCode);
            codeinfo = tradeData.getHQCodeInfoFromTrade(tradeOrderManager.mTradeOptionData.tradeMarket, tradecode);
            isTAS = false;
        } else {
            String tradecode = tradeData.getTASTradeCode(tradeOrderManager.mTradeOptionData.tradeMarket, tradeOrderManager.mTradeOptionData.tradeCode);
            codeinfo = tradeData.getHQCodeInfoFromTrade(tradeOrderManager.mTradeOptionData.tradeMarket, tradecode);
            isTAS = true;
        }
        if (codeinfo != null) {
            if (isTAS){
                tradeOrderManager.mTASState = 2;
            }else
                tradeOrderManager.mTASState = 1;
            // The new code is loaded like a search pick: trade type 201, FOK/FAK reset, the saved
            // default price mode, and fresh quote, detail and trend requests.
            viewHolder.setTransTypeChecked(201);

            PbGlobalData.getInstance().setCurrentOption(codeinfo);
            resetFOKFAKState();
            updateOptionData(false);
            viewHolder.getContractName().setThreshold(100);
            tradeOrderManager.mSellWTPriceMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderMode_QH",0);
            tradeOrderManager.mbIsChaoYiUse = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultOrderMode_CHAOYI_QH", false);
            tradeOrderManager.setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[tradeOrderManager.mSellWTPriceMode], viewHolder.getTradePrice(), codePriceKeyBoard,viewHolder);
            viewHolder.updateHQView(hqInitialized, "",false, codePriceKeyBoard);
            tradeOrderManager.requestHQPushData(tradeOrderManager.mOptionCodeInfo, null, currentPage);
            tradeOrderManager.requestDetail();
            tradeOrderManager.requestTrendLine();
        }
    }

    /**
     * Loads the watch-list row that was tapped. position indexes the list after it is filtered to
     * futures, futures options and index options, kept in watch-list order. The filter walks
     * backwards so that removals do not shift entries still to be checked.
     */
    private void selectSelfStockItem(int position) {
        // Marks the next contract-field change as coming from here, so OptionTextWatcher skips its
        // clearing check once.
        tradeOrderManager.mSelfSearch = true;
        updateMxView();
        updateTrendLineView();
        ArrayList<PbCodeInfo> mCodes = PbNewSelfDataManager.getInstance().getAllSelfStockList();
        ArrayList<PbCodeInfo> mFutureCodes = new ArrayList<PbCodeInfo>();
        mFutureCodes.addAll(mCodes);

        // 只保留期货、期货期权和股指期权
        for (int i = mFutureCodes.size() - 1; i >= 0; i--) {
            PbCodeInfo cur = mFutureCodes.get(i);

            PbNameTableItem item = PbHQDataManager.getInstance().getNameTableItem(cur.MarketID,cur.ContractID);
            if(item==null){
                mFutureCodes.remove(i);
            } else if(!PbDataTools.isStockQH(item.MarketID,item.GroupFlag) && !PbDataTools.isStockQHQiQuan(item.MarketID,item.GroupFlag) && !PbDataTools.isStockGZQiQuan(item.MarketID,item.GroupFlag)){
                mFutureCodes.remove(i);
            }
        }

        // Positions out of range are ignored.
        if(position<mFutureCodes.size()){
            PbCodeInfo codeinfo = mFutureCodes.get(position);
            boolean bUpdate = isOptionChanged(codeinfo);

            // Rule type 1 looks up base info; a valid StockMarket and StockCode there replace the
            // tapped code with that contract.
            int rule = PbFuturesConfigBean.getInstance().getRuleType(codeinfo.MarketID, codeinfo.ContractID);
            PbFutureBaseInfoRecord baseinfo = new PbFutureBaseInfoRecord();
            if (rule == 1) {
                PbHQDataManager.getInstance().getFutureBaseInfo(baseinfo, codeinfo.MarketID, codeinfo.ContractID);
            }

            PbCodeInfo actualCode = null;
            if(!TextUtils.isEmpty(baseinfo.StockCode) && baseinfo.StockMarket > 0){
                PbNameTableItem nameTableItem = PbHQDataManager.getInstance().getNameTableItem(baseinfo.StockMarket,baseinfo.StockCode);
                if(nameTableItem!=null){
                    actualCode = new PbCodeInfo();
                    actualCode.MarketID = nameTableItem.MarketID;actualCode.ContractID = nameTableItem.ContractID;
                    actualCode.GroupOffset = nameTableItem.GroupOffset;actualCode.GroupFlag = nameTableItem.GroupFlag;
                    actualCode.ContractName = nameTableItem.ContractName;
                }
            }

            if(actualCode!=null)
                codeinfo = actualCode;
            PbGlobalData.getInstance().setCurrentOption(codeinfo);
            tradeOrderManager.mCCSelectedIndex = -1;
            resetFOKFAKState();
            String keyong = tradeOrderManager.getKeYong(codeinfo);
            // An available quantity of 0 is passed on as empty.
            if(keyong.equalsIgnoreCase("0")){
                keyong = "";
            }
            if (bUpdate) {
                viewHolder.setTransTypeChecked(201);
            }
            onSelfDataChanged(keyong);
            tradeOrderManager.requestHQPushData(codeinfo, null, currentPage);
        }
    }

    private void selectPositionItem(int position) {
        // Loads the tapped position's contract. Tapping the selected row again clears the
        // selection, but the contract still loads.
        updateMxView();
        updateTrendLineView();
        PbStockRecord stockRecord = new PbStockRecord();
        JSONArray jsArrayPositionData = (JSONArray) tradeOrderManager.mListData_CC.get("data");
        if(jsArrayPositionData==null){
            return;
        }

        if(position  > jsArrayPositionData.size()-1)
            return;

        if(tradeOrderManager.mCCSelectedIndex == position)
            tradeOrderManager.mCCSelectedIndex = -1;
        else
            tradeOrderManager.mCCSelectedIndex = position;
        JSONObject pbJsonObject = (JSONObject) jsArrayPositionData.get(position);
        // Row fields used: 63 is the trade code, 54 the trade market and 137 the available
        // quantity.
        String contractCode = pbJsonObject.getAsString("63");
        String tradeMarket = pbJsonObject.getAsString("54");
        String keyong = pbJsonObject.getAsString("137");
        float fdirection = PbSTD.StringToValue(pbJsonObject.getAsString("112"));
        char typeOfPJ = '1';
        if(PbTradeData.IsTradeMarketSupportPingJin(tradeMarket)) {
            String typebz = pbJsonObject.getAsString("742");
            if(typebz != null && !typebz.isEmpty()){
                typeOfPJ = typebz.charAt(0);
            }
        }

        StringBuffer code = new StringBuffer();
        // Maps the trade market and code to the quote market, writing the quote code into code.
        int market = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarket, contractCode, code, null);
        PbCodeInfo pbCodeInfo = new PbCodeInfo();
        boolean bUpdate;
        // When a quote is found, the record's ids and group flag are used; otherwise the converted
        // code and market are used alone.
        if (tradeOrderManager.getQHStockHQData(stockRecord, (short)market, code.toString(), false)) {
            pbCodeInfo.ContractID = stockRecord.ContractID;
            pbCodeInfo.MarketID = stockRecord.MarketID;
            pbCodeInfo.GroupFlag = stockRecord.GroupFlag;
            bUpdate = isOptionChanged(pbCodeInfo);
            PbGlobalData.getInstance().setCurrentOption(pbCodeInfo);
            resetFOKFAKState();
        }
        else {
            pbCodeInfo.ContractID = code.toString();
            pbCodeInfo.MarketID = (short)market;
            //这个合约在行情中没找到
            bUpdate = isOptionChanged(pbCodeInfo);
            PbGlobalData.getInstance().setCurrentOption(pbCodeInfo);
            resetFOKFAKState();
        }

        if (bUpdate) {
            viewHolder.setTransTypeChecked(201);
        }
        PbNameTableItem nameTableItem = PbHQDataManager.getInstance().getNameTableItem(pbCodeInfo.MarketID, pbCodeInfo.ContractID);

        // With a name-table entry, the default count is computed, with options counted when the
        // contract is not plain futures, and the row's TBBZ from field 119 is applied. Without
        // one, the holder clears the contract.
        if(nameTableItem!=null){
            String defaultorderCount = getDefaultOrderCount(contractCode,!PbDataTools.isStockQH(nameTableItem.MarketID,nameTableItem.GroupFlag),keyong);
            onPositionDataChanged(defaultorderCount, pbJsonObject.getAsString("119"));
        }else{
            viewHolder.clearTradeOption();
        }
    }

    private String getDefaultOrderCount(String contractCode,boolean isQiQuan, String keyong) {
        // Key mode 1 prefers the row's available quantity when one is given. A default of 1 and
        // keyong 5 give 5 in key mode 1 and 1 otherwise.
        int orderCount = PbTradeOrderDefaultCountUtil.getQihuoDefaultOrderCount(contractCode, isQiQuan);
        String finalCount = String.valueOf(orderCount);
        if(tradeOrderManager.getKeyMode() == 1) {
            finalCount = TextUtils.isEmpty(keyong)?finalCount:keyong;
        }
        return finalCount;
    }

    private boolean isOptionChanged(PbCodeInfo option) {//判断两个商品是否一致
        // True unless both codes have the same ContractID and MarketID. A null option, a null
        // ContractID or no current option counts as a change, and GroupOffset and GroupFlag are
        // not compared.
        boolean bUpdate = true;
        if (option != null && option.ContractID != null) {
            PbCodeInfo oldOption = PbGlobalData.getInstance().getCurrentOption();
            if (oldOption != null && oldOption.ContractID != null && oldOption.ContractID.equals(option.ContractID) && oldOption.MarketID == option.MarketID) {
                bUpdate = false; //未发生变化
            }
        }
        return bUpdate;
    }

    private void submitPositionOrder(Message msg) {
        // Closes the whole available quantity of the position row in arg1, at the price that the
        // DefaultQuanPingMode_QH setting picks. The name shown falls back from the bundle name to
        // field 64 and then to field 63.
        PbJYDataManager.getInstance().resetOnlineTime();
        int index = msg.arg1;
        String optionCode = "";
        Bundle bundle = msg.getData();
        if(bundle!=null){
            optionCode = msg.getData().getString("cc_click_bundle_name","");
        }
        if(null==tradeOrderManager.mListData_CC)
            return;
        JSONArray jsArr = (JSONArray) tradeOrderManager.mListData_CC.get("data");
        if(jsArr==null||index>jsArr.size()-1){
            return;
        }
        JSONObject pbJsonObject = (JSONObject) jsArr.get(index);
        if(index < jsArr.size()) {
            float dValue = PbSTD.StringToValue(pbJsonObject.getAsString("112"));
            char typeOfPJ = '1';
            if(PbTradeData.IsTradeMarketSupportPingJin(pbJsonObject.getAsString("54"))) {
                String typebz = pbJsonObject.getAsString("742");
                if(typebz != null && !typebz.isEmpty())
                    typeOfPJ = typebz.charAt(0);
            }

            boolean isPingJin = false;
            if(typeOfPJ == '2')
                isPingJin = true;
            if (TextUtils.isEmpty(optionCode)){
                optionCode = pbJsonObject.getAsString("64");
            }

            if(TextUtils.isEmpty(optionCode))
                optionCode = pbJsonObject.getAsString("63");
            final String mOptionCode = optionCode;
            String price = pbJsonObject.getAsString("136");
            final String bottomCode = pbJsonObject.getAsString("63");
            String tradeCode = pbJsonObject.getAsString("54");
            String orderCountForSale = pbJsonObject.getAsString("137");
            // A zero available quantity stops with a notice.
            if (PbSTD.StringToInt(orderCountForSale) == 0) {
                new PbAlertDialog(PbActivityStack.getInstance().currentActivity()).builder()
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setMsg("可用数量为零")
                        .setNegativeButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
                return;
            }
            String message = String.format("%s        均价：%s    %s张",mOptionCode,price,orderCountForSale);


            final PbTradeLocalRecord tradeRecord = new PbTradeLocalRecord();
            JSONObject jDataObj = (JSONObject) ((JSONArray) tradeOrderManager.mListData_CC.get("data")).get(index);
            tradeRecord.mStockCode = jDataObj.getAsString("63");
            tradeRecord.mMarketCode = jDataObj.getAsString("54");
            tradeRecord.mTBBZ = jDataObj.getAsString("119");
            String optionJYLX = "";

            // The side is opposite the position: field 112 starting with 0 sells, and anything
            // else buys.
            if ((jDataObj.getAsString("112").charAt(0)) == '0') {
                tradeRecord.mMMLB = '1';
                optionJYLX = "卖出";
            }else{
                tradeRecord.mMMLB = '0';
                optionJYLX = "买入";
            }
            StringBuffer hqCode = new StringBuffer();
            int marketID = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeRecord.mMarketCode, tradeRecord.mStockCode, hqCode, null);

            PbStockRecord stockData = new PbStockRecord();
            tradeOrderManager.getQHStockHQData(stockData,(short)marketID,hqCode.toString(),false);
            //根据系统设置确定买入或者卖出挂单价
            int priceMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultQuanPingMode_QH",0);

            price = tradeOrderManager.getPriceBySettings(priceMode,stockData,tradeRecord.mMMLB,true);

            // Modes 0, 1, 2 and 30 need a usable price.
            if(priceMode == 0|| priceMode == 2
                    || priceMode == 1 ||  priceMode == 30){
                if(TextUtils.isEmpty(price) || price.contains("--") || price.equalsIgnoreCase(PbSTD.IntToString(-999999999))) {
                    new PbAlertDialog(mActivity).builder()
                            .setTitle("提示")
                            .setMsg("无法获取正确的价格")
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }).show();
                    return;
                }
            }

            tradeRecord.mWTPrice = price;
            tradeRecord.mWTSL = orderCountForSale;

            // Closes today when field 742 starts with 2 on a market that supports it; otherwise it
            // is a normal close.
            if(isPingJin){
                tradeRecord.mKPBZ = '2';
                optionJYLX = optionJYLX + "平今" +  mapTbbzToLabel(tradeRecord.mTBBZ);
            }else{
                tradeRecord.mKPBZ = '1';
                optionJYLX = optionJYLX + "平仓" +mapTbbzToLabel(tradeRecord.mTBBZ);
            }

            if(tradeRecord.mBDFlag==1)
                price = price + " 备兑";

            String gdzh =PbJYDataManager.getInstance().getCurrentTradeData().
                    GetGDZHFromMarket(tradeRecord.mMarketCode,tradeRecord.mTBBZ);
            String xwh = PbJYDataManager.getInstance().getCurrentTradeData().GetXWHFromMarket(tradeRecord.mMarketCode);
            tradeRecord.mGDZH = gdzh;
            tradeRecord.mXWH = xwh;
            tradeRecord.mSJType = '0';

            //根据设置决定是否弹出委托确认
            if(PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_QH", true)){
                if(alertDialog2 != null){
                    alertDialog2.dismiss();
                }
                else{
                    alertDialog2 = new PbAlertDialog(getActivity()).builder() ;
                }
                // Mode 30 labels the price as limit-down when selling and limit-up when buying.
                String newPrice = (priceMode == 30) ? ((tradeRecord.mMMLB == '1') ? price + "(跌停价)" : price + "(涨停价)"):price;
                alertDialog2.clear();
                alertDialog2.setTitle("委托确认").setOptionInfo(mOptionCode, tradeRecord.mStockCode,newPrice, tradeRecord.mWTSL,null)
                        .setOptionJYLX(optionJYLX)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton("确认" + optionJYLX, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                tradeOrderManager.requestWTWithFlag(tradeRecord, true,true,PbNewTradeOrderFragment.this);
                            }
                        })
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
            }else{
                tradeOrderManager.requestWTWithFlag(tradeRecord, true,true,PbNewTradeOrderFragment.this);
            }
        }
    }
    BroadcastReceiver localReceiver;
    private PbNewQHStockZMKeyBoard keyBoard;

    boolean secondaryFlag = false;
    boolean extraFlag = false;

    private void showKJFSConfirmDialog(Message msg) {//快捷反手

        // Prepares a quick reverse for a position row. mTradeRecordQBPC closes the whole available
        // quantity, and mTradeRecordKJFS opens the same quantity on the same side, so a row of 3
        // whose field 112 starts with 0 becomes sell-close 3, then sell-open 3. Only the close is
        // sent here; setQBFS hands both records to PbQHKJFSManager, and the 6021 handling calls
        // startKJFS. Requests are refused while an earlier reverse is still running.
        if (PbQHKJFSManager.getInstance().isKJFSRunning()) {
            Toast.makeText(mActivity, "之前的快捷反手还未完成，请稍后再操作！", Toast.LENGTH_SHORT).show();
            return;
        }

        PbJYDataManager.getInstance().resetOnlineTime();
        String StockName = "";
        Bundle bundle = msg.getData();
        if (null != bundle) {
            StockName = msg.getData().getString("cc_click_bundle_name", "");
        }
        int pos = msg.arg1;
        if (tradeOrderManager.mListData_CC == null) {
            return;
        }
        JSONArray ja = (JSONArray) tradeOrderManager.mListData_CC.get("data");//持仓数据
        if ((null == ja) || (pos > (ja.size() - 1))) { //判断是否有可操作的单子
            return;
        }

        JSONObject jsonObject = (JSONObject) ja.get(pos);

        if (pos < ja.size()) {
            float value = PbSTD.StringToValue(jsonObject.getAsString("112"));
            if (value == 0) {

            }

            String StockCode = "", wtPrice = "", StockNum = "", avgPrice = "", MarketCode = "", GDZH = "", XWH = "";
            if (TextUtils.isEmpty(StockName)) {
                StockName = jsonObject.getAsString("64");
            }
            if (TextUtils.isEmpty(StockName)) {
                StockName = jsonObject.getAsString("63");
            }
            StockCode = jsonObject.getAsString("63");
            avgPrice = jsonObject.getAsString("136");
            MarketCode = jsonObject.getAsString("54");


            char kpbzChar = '1';
            if (PbTradeData.IsTradeMarketSupportPingJin(jsonObject.getAsString("54"))) {
                String pingJin = jsonObject.getAsString("742");
                if (null != pingJin && !pingJin.isEmpty()) {
                    kpbzChar = pingJin.charAt(0);
                }
            }
            boolean isTodayPingCang = kpbzChar == '2';

            StockNum = jsonObject.getAsString("137");//可用数量

            if (PbSTD.StringToInt(StockNum) == 0) {
                new PbAlertDialog(PbActivityStack.getInstance().currentActivity()).builder()
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setMsg("可用数量为零")
                        .setNegativeButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
                return;
            }

            String showMsg = String.format("%s        均价：%s    %s张", StockName, avgPrice, StockNum);


            String opt = null;
            String opt_fs = "";

            tradeOrderManager.mTradeRecordQBPC.clear();
            tradeOrderManager.mTradeRecordKJFS.clear();
            JSONObject js = (JSONObject) ((JSONArray) tradeOrderManager.mListData_CC.get("data")).get(pos);

            StockCode = js.getAsString("63");
            MarketCode = js.getAsString("54");
            String TBBZ = js.getAsString("119");
            tradeOrderManager.mTradeRecordQBPC.mMarketCode = tradeOrderManager.mTradeRecordKJFS.mMarketCode = MarketCode;
            tradeOrderManager.mTradeRecordQBPC.mStockCode = tradeOrderManager.mTradeRecordKJFS.mStockCode = StockCode;
            tradeOrderManager.mTradeRecordQBPC.mTBBZ = TBBZ;
            String mmlb = js.getAsString("112");
            if (mmlb.charAt(0) == '0') {
                tradeOrderManager.mTradeRecordQBPC.mMMLB = '1';//平仓卖出
                opt = "卖出";
            } else {
                tradeOrderManager.mTradeRecordQBPC.mMMLB = '0';//平仓买入
                opt = "买入";
            }
            if (tradeOrderManager.mTradeRecordQBPC.mMMLB == '0') {
                tradeOrderManager.mTradeRecordKJFS.mMMLB = '0';
                opt_fs = "买入开仓";
            } else if (tradeOrderManager.mTradeRecordQBPC.mMMLB == '1') {
                tradeOrderManager.mTradeRecordKJFS.mMMLB = '1';
                opt_fs = "卖出开仓";
            }

            StringBuffer hqCode = new StringBuffer();
            // Maps the trade market and code to the quote market, with the quote code written into
            // hqCode, so the quote can price both orders.
            short hqMarket = (short) PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(MarketCode, StockCode, hqCode, null);
            PbStockRecord stockRecord = new PbStockRecord();
            tradeOrderManager.getQHStockHQData(stockRecord, hqMarket, hqCode.toString(), false);

            // Both prices come from the DefaultKJFSMode_QH setting, one for each record's side.
            // Modes 0, 1, 2 and 30 need both prices to be usable.
            int mDefaultKJFSMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultKJFSMode_QH", 0); // 设置默认选择的快捷反手策略
            wtPrice = tradeOrderManager.getPriceBySettings(mDefaultKJFSMode, stockRecord, tradeOrderManager.mTradeRecordQBPC.mMMLB, false);
            String wtPrice_fs = tradeOrderManager.getPriceBySettings(mDefaultKJFSMode, stockRecord, tradeOrderManager.mTradeRecordKJFS.mMMLB, false);
            if (mDefaultKJFSMode == 0
                    || mDefaultKJFSMode == 2
                    || mDefaultKJFSMode == 1
                    || mDefaultKJFSMode == 30) {
                if (TextUtils.isEmpty(wtPrice)
                        || wtPrice.contains("--")
                        || wtPrice.equalsIgnoreCase(PbSTD.IntToString(-999999999))
                        || TextUtils.isEmpty(wtPrice_fs)
                        || wtPrice_fs.contains("--")
                        || wtPrice_fs.equalsIgnoreCase(PbSTD.IntToString(-999999999))) {
                    new PbAlertDialog(mActivity).builder()
                            .setTitle("提示")
                            .setMsg("无法获取正确的价格")
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setPositiveButton("确认", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            })
                            .show();
                    return;
                }
            }
            PbTradeData pbTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
            if (pbTradeData == null) {
                return;
            }
            tradeOrderManager.mTradeRecordQBPC.mWTPrice = wtPrice;
            tradeOrderManager.mTradeRecordKJFS.mWTPrice = wtPrice_fs;

            tradeOrderManager.mTradeRecordQBPC.mWTSL = StockNum;
            tradeOrderManager.mTradeRecordKJFS.mWTSL = StockNum;
            if (isTodayPingCang) {
                opt += "平今";
                tradeOrderManager.mTradeRecordQBPC.mKPBZ = '2';
            } else {
                opt += "平仓";
                tradeOrderManager.mTradeRecordQBPC.mKPBZ = '1';
            }
            GDZH = pbTradeData.GetGDZHFromMarket(MarketCode, tradeOrderManager.mTradeRecordQBPC.mTBBZ);
            tradeOrderManager.mTradeRecordQBPC.mXWH = XWH = pbTradeData.GetXWHFromMarket(MarketCode);

            tradeOrderManager.mTradeRecordQBPC.mGDZH = GDZH;
            tradeOrderManager.mTradeRecordQBPC.mSJType = '0';

            tradeOrderManager.mTradeRecordKJFS.mKPBZ = '0';
            tradeOrderManager.mTradeRecordKJFS.mGDZH = GDZH;
            tradeOrderManager.mTradeRecordKJFS.mXWH = XWH;
            tradeOrderManager.mTradeRecordKJFS.mSJType = '0';
            tradeOrderManager.mTradeRecordKJFS.mTBBZ = TBBZ;

            // Seconds shown in the dialog, read from KJFS_ZDCD_TIME_QH with a default of 10.
            String timeReminder = PbSTD.IntToString(PbPreferenceEngine.getInstance().getInt("MySettingConfig", "KJFS_ZDCD_TIME_QH", 10));
            if (null != alertDialog2) {
                alertDialog2.dismiss();
            } else {
                alertDialog2 = new PbAlertDialog(getActivity()).builder();
            }
            alertDialog2.clear();
            // The manager is reset before either send path runs.
            PbQHKJFSManager.getInstance().reset();
            boolean isNeedConfirm = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_QH", true);
            if (!isNeedConfirm) {
                PbQHKJFSManager.getInstance().setQBFS(tradeOrderManager.mTradeRecordQBPC, tradeOrderManager.mTradeRecordKJFS, PbJYDataManager.getInstance().getCurrentCid());
                tradeOrderManager.requestWTWithFlag(tradeOrderManager.mTradeRecordQBPC, false, true, this);
            } else {
                String tempPrice_kp = tradeOrderManager.mTradeRecordQBPC.mWTPrice;
                // Mode 30 tags each price by its record's side: limit-down for sells and limit-up
                // for buys.
                if (mDefaultKJFSMode == 30) {
                    if (tradeOrderManager.mTradeRecordQBPC.mMMLB == '1') {
                        tempPrice_kp += "(跌停价)";
                    } else {
                        tempPrice_kp += "(涨停价)";
                    }
                }
                String tempPrice_pc = tradeOrderManager.mTradeRecordKJFS.mWTPrice;
                if (mDefaultKJFSMode == 30) {
                    if (tradeOrderManager.mTradeRecordKJFS.mMMLB == '1') {
                        tempPrice_pc += "(跌停价)";
                    } else {
                        tempPrice_pc += "(涨停价)";
                    }
                }
                alertDialog2.setTitle("委托确认")
                        .setOptionInfo(StockName, tradeOrderManager.mTradeRecordQBPC.mStockCode, tempPrice_kp, tradeOrderManager.mTradeRecordQBPC.mWTSL, null)
                        .setOptionJYLX(opt)
                        .setKJFS()
                        .setOptionInfo_fs(StockName, tradeOrderManager.mTradeRecordKJFS.mStockCode, tempPrice_pc, tradeOrderManager.mTradeRecordKJFS.mWTSL)
                        .setOptionJYLX_fs(opt_fs)
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .setTimeReminder(timeReminder)
                        .setPositiveButton("确认快捷反手", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PbQHKJFSManager.getInstance().setQBFS(tradeOrderManager.mTradeRecordQBPC, tradeOrderManager.mTradeRecordKJFS, PbJYDataManager.getInstance().getCurrentCid());
                                tradeOrderManager.requestWTWithFlag(tradeOrderManager.mTradeRecordQBPC, false, true, PbNewTradeOrderFragment.this);
                            }
                        })
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        })
                        .show();
            }
        }
    }

    private void onStopProfitClicked(Message msg) {
        // Stores the row in mPos and opens the page only after PbYTZUtils.checkCondition calls
        // back for the login type.
        PbUser user = PbJYDataManager.getInstance().getCurrentUser();
        if (user != null) {
            String loginType = user.getLoginType();
            tradeOrderManager.mPos = msg.arg1;
            PbYTZUtils.checkCondition(loginType, () -> startStopProfitAfterCheck());
        }
    }

    private void startStopProfitAfterCheck() {
        openStopProfitPage();
    }

    private void openStopProfitPage() {
        // Field 1008 holds the row's existing ZSZY entries and is kept in mJZSZYArray for message
        // 100007. With none, the add page opens directly; otherwise a dialog offers add, the edit
        // list, or cancel.
        if (tradeOrderManager.mListData_CC == null) {
            return;
        }
        JSONArray dataArray = (JSONArray) tradeOrderManager.mListData_CC.get("data");
        if (dataArray == null || tradeOrderManager.mPos < 0 || tradeOrderManager.mPos > dataArray.size() - 1) {
            //判断数组可操作性
            return;
        }
        JSONObject object = (JSONObject) dataArray.get(tradeOrderManager.mPos);
        int size = dataArray.size();
        if (tradeOrderManager.mPos < size) {
            int count = 0;
            Object array1008 = object.get("1008");
            if (array1008 != null) {
                tradeOrderManager.mJZSZYArray = (JSONArray) array1008;
                count = tradeOrderManager.mJZSZYArray.size();
            } else {
                count = 0;
            }
            if (count <= 0) {
                String stockCode = object.getAsString("63");
                String marketCode = object.getAsString("54");
                StringBuffer sbHQCode = new StringBuffer();
                // The returned quote market becomes hqMarket, and sbHQCode receives the quote code.
                // defaultPrice is field 742, or "0" when it is absent.
                String hqMarket = String.valueOf(PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(marketCode, stockCode, sbHQCode, new StringBuffer()));
                String side = object.getAsString("112");
                String def = String.valueOf('0');
                String pingJin = object.getAsString("742");
                String defaultPrice = pingJin != null ? pingJin : def;
                PbYTZUtils.startZXZYTransactionActivity(mActivity, true, hqMarket,
                        sbHQCode.toString(),
                        "web0/modules/stopProfit/index.html#/slAdd?", side, defaultPrice, null);

            } else {
                String stockCode = object.getAsString("63");
                String marketCode = object.getAsString("54");
                StringBuffer sbHQCode = new StringBuffer();
                String hqMarket = String.valueOf(PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(marketCode, stockCode, sbHQCode, new StringBuffer()));
                String side = object.getAsString("112");
                String def = String.valueOf('0');
                String pingJin = object.getAsString("742");
                String defaultPrice = pingJin != null ? pingJin : def;
                new PbAlertDialog(getContext()).builder().setMsg("该合约已存在止损止盈")
                        .setCancelable(true).setCanceledOnTouchOutside(false)
                        .setButton1("新增", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PbYTZUtils.startZXZYTransactionActivity(mActivity, true, hqMarket,
                                        sbHQCode.toString(),
                                        "web0/modules/stopProfit/index.html#/slAdd?", side, defaultPrice, null);
                            }
                        }).setButton2("修改", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PbYTZUtils.startZSZYListPage(mActivity, "web0/modules/stopProfit/index.html#/mobileList/1");
                    }
                }).setButton3("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
            }

        }

    }

    /**
     * Builds a cancel record from the chosen entrust row. isQuery picks the cancellable list;
     * otherwise the full entrust list is used. Positions out of range and null rows are ignored.
     */
    private void showCancelOrderDialog(final int orderPosition, final boolean isQuery) {//撤单弹出框

        PbJYDataManager.getInstance().resetOnlineTime();
        PbTradeLocalRecord mCDRecord = new PbTradeLocalRecord();
        JSONArray ja;
        if (isQuery) {
            ja = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
        } else {
            JSONObject drwtObj = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT();
            if (null != drwtObj) {
                ja = (JSONArray) drwtObj.get("data");
            } else {
                ja = null;
            }
        }
        if ((null == ja) || (orderPosition > (ja.size() - 1))) { //判断是否有可操作的单子
            return;
        }

        JSONObject jsonObject = (JSONObject) ja.get(orderPosition);
        if (null == jsonObject) {
            return;
        }

        // 从委托记录中读取撤单所需信息
        mCDRecord.mStockCode = jsonObject.getAsString("63");
        mCDRecord.mStockMC = jsonObject.getAsString("64");
        mCDRecord.mWTBH = jsonObject.getAsString("65");
        mCDRecord.mWTSHJ = jsonObject.getAsString("160");
        mCDRecord.mMarketCode = jsonObject.getAsString("54");
        mCDRecord.mXWH = PbTradeData.getXWH(mCDRecord.mMarketCode, jsonObject.getAsString("161"));
        mCDRecord.mXDXW = jsonObject.getAsString("162");
        mCDRecord.mWTZT = jsonObject.getAsString("156");
        mCDRecord.mWTZTMC = jsonObject.getAsString("157");

        // 从行情码表中取合约名称并判断是否为期权
        boolean bIsQiQuan = false;
        boolean bIsQiquanOption = false;
        StringBuffer sbHQCode = new StringBuffer();
        StringBuffer sbHQName = new StringBuffer();
        // The quote name replaces field 64 when the name table has the contract, and options are
        // shown by name only.
        short hqMarket = (short) PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(mCDRecord.mMarketCode, mCDRecord.mStockCode, sbHQCode, sbHQName);
        String hqCode = sbHQCode.toString();
        PbNameTableItem nameTableItem = PbHQDataManager.getInstance().getNameTableItem(hqMarket, hqCode);
        if (nameTableItem != null) {
            bIsQiquanOption = PbDataTools.isStockQHQiQuan(nameTableItem.MarketID, nameTableItem.GroupFlag);
            bIsQiQuan = PbDataTools.isStockGZQiQuan(nameTableItem.MarketID, nameTableItem.GroupFlag);
            mCDRecord.mStockMC = nameTableItem.ContractName;
        }
        String kcdSLStr;
        String wtPrice = jsonObject.getAsString("129");
        mCDRecord.mWTPrice = wtPrice;
        if (!TextUtils.isEmpty(mCDRecord.mWTPrice)) {
            mCDRecord.mWTPrice = PbSTD.subZeroAndDot(mCDRecord.mWTPrice);
        }

        // The cancel quantity is ordered minus filled, with empty read as 0, so 10 ordered with 4
        // filled offers 6.
        String wtSL = jsonObject.getAsString("130");
        mCDRecord.mWTSL = wtSL;
        int iWTSL = 0;
        if (null != mCDRecord.mWTSL) {
            if (wtSL.length() == 0) {
                mCDRecord.mWTSL = "0";
            }
            iWTSL = (int) PbSTD.StringToValue(mCDRecord.mWTSL);
        }
        String cjsl = jsonObject.getAsString("113");
        int iCJSL = 0;
        if (null != cjsl) {
            if (cjsl.length() == 0) {
                cjsl = "0";
            }
            iCJSL = (int) PbSTD.StringToValue(cjsl);
        }
        int kcdSL = iWTSL - iCJSL;//可撤单数量
        kcdSLStr = PbSTD.IntToString(kcdSL);

        String wtdm = jsonObject.getAsString("44");
        if (TextUtils.isEmpty(mCDRecord.mGDZH)) {
            mCDRecord.mGDZH = PbTradeData.getGDZH(mCDRecord.mMarketCode, mCDRecord.mTBBZ, jsonObject.getAsString("52"));
        }

        if (null != alertDialog2) {
            alertDialog2.dismiss();
        } else {
            alertDialog2 = new PbAlertDialog(getActivity()).builder();
        }
        alertDialog2.clear();

        // Without confirmation the cancel goes out at once, with no spinner. With confirmation,
        // the dialog lists the fields, and confirm sends the request and starts the 10-second
        // spinner.
        boolean isNeedConfirm = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_XDCDFS_Set_QH", true);

        if (!isNeedConfirm) {
            if (null != tradeOrderManager) {
                if (!tradeOrderManager.wtPrehandleTradeConnected()) {
                    return;
                }
            }
            // In both paths the request id is kept in mRequestCode[12].
            tradeOrderManager.mRequestCode[12] = PbJYDataManager.getInstance().Request_WTCD(-1, mOwner, mReceiver, mCDRecord.mWTBH, mCDRecord.mWTSHJ, mCDRecord.mGDZH, mCDRecord.mMarketCode, mCDRecord.mStockCode, mCDRecord.mXWH, mCDRecord.mXDXW, wtdm);
        } else {
            ArrayList<String> mTitleList = new ArrayList<String>();
            mTitleList.add("委托编号:");
            mTitleList.add(mCDRecord.mWTBH);
            mTitleList.add("委托日期:");
            mTitleList.add(mCDRecord.mWTSHJ);
            mTitleList.add("委托状态:");
            mTitleList.add(mCDRecord.mWTZTMC);
            mTitleList.add("合约名称:");
            if (bIsQiQuan || bIsQiquanOption) {
                mTitleList.add(mCDRecord.mStockMC);
            } else {
                mTitleList.add(mCDRecord.mStockMC + " (" + mCDRecord.mStockCode + ")");
            }
            mTitleList.add("委托价格:");
            mTitleList.add(mCDRecord.mWTPrice);
            mTitleList.add("撤单数量:");
            mTitleList.add(kcdSLStr);

            alertDialog2.setTitle("撤单确认")
                    .setSelfDefinedTenTxt(mTitleList)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (null != tradeOrderManager) {
                                if (!tradeOrderManager.wtPrehandleTradeConnected()) {
                                    return;
                                }
                            }
                            tradeOrderManager.mRequestCode[12] = PbJYDataManager.getInstance().Request_WTCD(-1, mOwner, mReceiver, mCDRecord.mWTBH, mCDRecord.mWTSHJ, mCDRecord.mGDZH, mCDRecord.mMarketCode, mCDRecord.mStockCode, mCDRecord.mXWH, mCDRecord.mXDXW, wtdm);

                            // Both buttons reset the ten-line layout so the shared dialog can be
                            // reused.
                            alertDialog2.reSetSelfDefinedTenTxt();
                            tradeOrderManager.mIsWTCDSucess = false;
                            showCircleProgress(mOwner, mReceiver, PbJYDataManager.getInstance().getCurrentCid());
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog2.reSetSelfDefinedTenTxt();
                        }
                    })
                    .show();
        }
    }

    boolean refreshPending = false;
    boolean queryPending = false;
    boolean updatePending = false;

    private void showOrderWindow(JSONObject rowObj) {

        if (gaidanWindow == null) {
            gaidanWindow = new PbGaidanWindow(mActivity);
        }
        gaijiaRequestUtils = new PbGaijiaRequestUtils();
        gaidanWindow.setWTInfo(rowObj);
        gaidanWindow.setConfirmListener(gaidanConfirmListener);
        gaidanWindow.showWindow(getContext(), viewHolder.rootView);

        PbCodeInfo hqContract = gaidanWindow.getHqSubsribeContract();
        if (hqContract != null) {
            ArrayList<PbCodeInfo> contractList = new ArrayList<PbCodeInfo>();
            contractList.add(hqContract);
            tradeOrderManager.requestHQPushData(null, contractList, currentPage);
        }
    }

    /**
     * 更新市价
     */
    private void updateMarketList(PbStockRecord stockInfo) {
        // SP contracts and missing stock info get an empty market list.
        codePriceKeyBoard.resetXianJia();
        if (null != stockInfo && !PbDataTools.isSPContract(stockInfo.ContractID)) {
            stringList = tradeOrderManager.getMarket(stockInfo.MarketID, tradeOrderManager.getTradeMarketCode());
        } else {
            stringList = new ArrayList<>();
        }
        codePriceKeyBoard.updateSJListView(stringList);
    }

    /**
     * Watches the contract field. It filters the search panel only for real text changes while the
     * threshold is below 100, keeps the cursor at the end, and drops the loaded contract when its
     * name is edited away.
     */
    private class OptionTextWatcher implements TextWatcher {
        private PbAutoCompleteTextView textView;
        private String lastText;

        OptionTextWatcher(PbAutoCompleteTextView AutoCompleteTextView) {
            this.textView = AutoCompleteTextView;
            PbLog.d("OptionTextWatcher:init");
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // 在键盘输入之前的调用
            lastText = String.valueOf(s);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // 键盘输入之中的调用
            // 显示清空按钮
            if (s.length() > 0) {
                viewHolder.getClearTextBtn().setVisibility(View.VISIBLE);
            } else {
                viewHolder.getClearTextBtn().setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            boolean unchanged = false;
            // lastText comes from beforeTextChanged; unchanged means the text is the same string
            // after the edit.
            if (lastText != null && textView.getText() != null) {
                unchanged = lastText.equals(textView.getText().toString());
            }
            // Filtering finishes asynchronously. The panel is shown when there are hits and hidden
            // when there are none, and its top margin is set once.
            if (textView.getThreshold() < 100 && !unchanged && contactNameSearchAdapter != null) {
                contactNameSearchAdapter.getFilter().filter(viewHolder.getContractName().getText(), new Filter.FilterListener() {
                    @Override
                    public void onFilterComplete(int count) {
                        PbLog.d("PbNewTradeOrderFragment", "onFilterComplete=" + count);
                        if (count > 0) {
                            if(viewHolder.searchLayoutTopMargin == 0){
                                viewHolder.refreshSearchLayoutMarginTop();
                            }
                            viewHolder.getContractNameContainerActual().setVisibility(View.VISIBLE);
                        } else {
                            viewHolder.getContractNameContainerActual().setVisibility(View.GONE);
                        }
                    }
                });
                contactNameSearchAdapter.notifyDataSetChanged();
            }

            if (textView.getText() != null) {//移动光标到最右边
                int length = textView.getText().length();
                textView.setSelection(length);
            }

            // When the old text was exactly the loaded contract's name and the length changed, the
            // contract is dropped and its views are cleared, so typing after ABC1 clears it. A
            // change made by selectSelfStockItem skips this once and resets mSelfSearch.
            if(!tradeOrderManager.mSelfSearch){
                if (lastText != null && !lastText.isEmpty() && lastText.length() != textView.length() &&
                        tradeOrderManager.mOptionCodeInfo != null && tradeOrderManager.mOptionData != null &&
                        tradeOrderManager.mOptionData.ContractName.equals(lastText)) {
                    tradeOrderManager.mOptionCodeInfo = null;
                    tradeOrderManager.mOptionData = null;
                    //清空合约的行情请求和交易数据
                    tradeOrderManager.convertToTradeItem(null);
                    PbGlobalData.getInstance().setCurrentOption(tradeOrderManager.mOptionCodeInfo);
                    resetFOKFAKState();
                    stopRequestKMSLTimer();
                    viewHolder.clearOptionViews(ccView, codePriceKeyBoard, mxView, trendLineView);
                    viewHolder.setTASView(null);
                    viewHolder.hideTaobaoView();
                }
            }else{
                tradeOrderManager.mSelfSearch = false;
            }
        }
    }

    /**
     * Debounced entrust refresh; run works from the current trade data.
     */
    class UpdateDRWTRunnable implements Runnable {

        JSONObject params;
        int mode;

        public UpdateDRWTRunnable() {

        }

        public UpdateDRWTRunnable(JSONObject params, int mode) {

            setParams(params, mode);
        }

        public void setParams(JSONObject params, int mode) {
            this.params = params;
            this.mode = mode;
        }

        @Override
        public void run() {

            PbTradeData currentTradeData = PbJYDataManager.getInstance().getCurrentTradeData();
            if (currentTradeData == null) {
                return;
            }
            tradeOrderManager.mDRWTCDList = currentTradeData.GetDRWT_CD();
            tradeOrderManager.mDRWTList = currentTradeData.GetDRWT();
            sendRedSpotMessage(" update DRWT runnable");

            // Tags 1 and 2 refresh the hold list and the closable view, and tag 0 refreshes
            // positions. The order button, KMSL and funds always refresh.
            if (currentPage == 1 || currentPage == 2) {
                refreshHoldList();
                updateKCViewAndQuery();
            }
            if (currentPage == 0) {
                updatePositionList();
            }
            viewHolder.updateOrderPriceBtn(false);

            startRequestKMSLTimer(100);

            //查询资金
            tradeOrderManager.updateZJData();
            //更新资金控件的数据
            viewHolder.updateZJView(false);
        }
    }

    /**
     * Real display height minus reported height, read through reflection: 2400 and 2280 give 120,
     * and any failure gives 0.
     */
    public int getVirtualBarHeight(){
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        int realHeight=0;
        try {
            Method mGetRealSize = Display.class.getMethod("getRealMetrics", DisplayMetrics.class);
            mGetRealSize.invoke(display, outMetrics);

            int mormalHigh = windowManager.getDefaultDisplay().getHeight();

            realHeight = outMetrics.heightPixels - mormalHigh;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return realHeight;
    }

    /**
     * Every expanding-layout call passes to expandLayoutManager.
     */
    @Override
    public void expandContent() {
        expandLayoutManager.expandContent();
    }

    @Override
    public void collapseContent() {
        expandLayoutManager.collapseContent();
    }

    @Override
    public void switchExpanding() {
        expandLayoutManager.switchExpanding();
    }

    @Override
    public boolean isContentExpanded() {
        return expandLayoutManager.isContentExpanded();
    }

    @Override
    public boolean isContentExpanding() {
        return expandLayoutManager.isContentExpanding();
    }

    @Override
    public void setOnExpandingFinishedListener(OnExpandingListener listener) {
        expandLayoutManager.setOnExpandingFinishedListener(listener);
    }

    @Override
    public void onAttach(Activity activity) {
        // Requires the host to implement PbOnHQFragmentListener, or the cast fails. It registers
        // the theme receiver locally and the bind_complete receiver, which reruns both condition
        // queries.
        super.onAttach(activity);
        mListener = (PbOnHQFragmentListener) activity;

        // 设置广播接受者
        themeChangeReceiver = new PbThemeChangeReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galrero.pbmobile.action.CHANGE_THEME");
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).registerReceiver(themeChangeReceiver, filter);

        tradeStateReceiver = PbBroadcast.getInstance().register(getActivity(), "bind_complete", (context, intent) -> onBindComplete(context, intent));
    }

    private void onBindComplete(Context context, Intent intent) {
        queryYunConditionsType2();
        queryYunConditionsType1();
    }

    @Override
    public void onDetach() {
        // Releases both receivers registered in onAttach.
        super.onDetach();
        PbBroadcast.getInstance().unRegisterBroadcast(getActivity(), tradeStateReceiver);
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).unregisterReceiver(themeChangeReceiver);
        themeChangeReceiver = null;
    }

    /**
     * Fades the page from half to full opacity over 500 ms; errors are ignored.
     */
    private void fadeInView(){

        try {
            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(getView(), "alpha", 0.5f, 1f);
            fadeIn .setDuration(500);
            fadeIn.start();

        } catch (Exception e) {

        }
    }

    @Override
    public void onThemeChanged() {
        // Recolours everything after a theme switch. The host must be a PbTradeDetailActivity for
        // the status bar cast. Each page built so far reloads its colours, and tabs get c_1_1 when
        // selected and c_1_6 otherwise.
        fadeInView();
        ((PbTradeDetailActivity)getActivity()).setStatusBarColor(PbThemeManager.getInstance().getDefaultStatusBarAndNavBarColor());
        viewHolder.onThemeChanged();
        if (ccView != null) {
            ccView.initViewColors();
            if (currentPage == 0) {
                ccView.reloadData(tradeOrderManager.mListData_CC, tradeOrderManager.mMoney);
            } else {
                ccView.notifyDataSet();
            }
        }

        if (kcView != null) {
            kcView.initViewColors();
            kcView.notifyDataSet();
        }

        if (entrustFragment != null) {
            EntrustViewHolder entrustViewHolder = entrustFragment.getCurrentHolder();
            if (entrustViewHolder != null && entrustFragment.getActivity() != null) {
                entrustViewHolder.initViewColors();
                entrustViewHolder.notifyDataSetChanged();
            }
        }

        if (dealingsFragment != null) {
            DealingsViewHolder dealingsViewHolder = dealingsFragment.getCurrentHolder();
            if (dealingsViewHolder != null && dealingsFragment.getActivity() != null) {
                dealingsViewHolder.initViewColors();
                dealingsViewHolder.notifyDataSetChanged();
            }
        }

        if (selfView != null) {
            selfView.initViewColors();
            selfView.updateData(null, false);
        }

        if (mxView != null) {
            mxView.initJyMxViewColors();
            mxView.notifyDataChanged();
        }
        if(trendLineView != null){
            trendLineView.updateAllView();
        }
        if(alertDialog2 != null){
            alertDialog2.initViewColors();
        }
        if(viewHolder.getConditionAlertView().getVisibility() == View.VISIBLE){
            viewHolder.setConditionAlertTheme();
        }

        viewHolder.getViewPager().setBackgroundColor(PbThemeManager.getInstance().getColorById("c_6_4"));
        //重新设置TAB文字颜色
        for (int i = 0; i < viewHolder.getTabLayout().getTabCount(); i++) {
            TabLayout.Tab tab = viewHolder.getTabLayout().getTabAt(i);
            View tabView = tab.getCustomView();
            TextView tv = (TextView) tabView.findViewById(R.id.tab_text);
            if(tab.isSelected()){
                tv.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
            }else{
                tv.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
            }
        }

        if (countKeyBoard != null) {
            countKeyBoard.onThemeChanged();
        }

        if (codePriceKeyBoard != null) {
            codePriceKeyBoard.onThemeChanged();
        }
    }

    public void clearHScrollView() {
        mListener.clearHScrollView();
    }

    public void addHScrollView(PbCHScrollView hScrollView) {
        mListener.addHScrollView(hScrollView);
    }

    @Override
    public void addHViews(PbCHScrollView hScrollView) {
        // Reads ccView's list, so it works only after the position page has been built.
        mListener.addHViews(hScrollView, ccView.mCCListView);
        if (hScrollView instanceof PbObserverCHScrollView) {
            PbObserverCHScrollView mhScrollViews = (PbObserverCHScrollView) hScrollView;
            mhScrollViews.setOnScrollStopListner(ccView);
        }
    }

    @Override
    public boolean onPreProcessMsg(JSONObject jObjMsg, int owner, int receiver,
                                   int wParam, int lParam, int dlgID, int bSync) {
        // Always lets messages through.
        return true;
    }

    @Override
    protected int getReceiver() {
        // Receiver, owner and page id are all 802301; onCreate hands the first two to
        // TradeOrderManager.
        return 802301;
    }

    @Override
    protected int getOwner() {
        return 802301;
    }

    @Override
    protected int getPagerId() {
        return 802301;
    }

    @Override
    public void onDataRepReturn(JSONObject jObjMsg, int ownner, int receiver,
                                int token, int bSuccess, int seq, int dialogId) {//用不上
    }

    @Override
    public void onHQKLineDataResult(ArrayList<PbCodeInfo> contractInfoArrayList, int returnCount) {
    }

    @Override
    public void onHQReChaoDataResult(ArrayList<PbCodeInfo> contractInfoArrayList, int callDataVersion){
    }

    private void placeholder() {
    }
}
