/*
 * Runs an order-entry screen: the user picks a contract, edits price and amount on popup
 * keyboards, and submits buy, sell or close orders. Picking a contract stores it in PbGlobalData,
 * and updateOptionData copies it into orderManager, which holds all shared state: the contract,
 * price mode, FOK/FAK flags, position lists and request codes. placeOrder turns the pressed button
 * and the open/close mode into direction and open/close codes. It then sends through
 * orderManager.requestWT, either directly or after a confirm dialog. Replies and pushes arrive in
 * onDataAllReturn, onDataPush and the HQ callbacks, which refresh positions, funds, quotes, the
 * lower tab views and the purchasable amount (KMSL). onCreate must build orderManager before
 * initView, because getViewHolder passes it to the view holder.
 */
package com.galrero.pbmobile.trade.tradedetailpages;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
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
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.hqunit.data.PbTrendRecord;
import com.galrero.pbkit.config.system.PbTradeConfigJson;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbkit.selfstock.PbNewSelfDataManager;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.pbmobile.customui.ToastUtils;
import com.galrero.pbmobile.customui.keyboard.PbNewQHStockZMKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbNewStockDigitKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbTradeOrderCodePriceKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbTradeOrderCountKeyBoard;
import com.galrero.pbmobile.customui.render.trendview.IPTrendData;
import com.galrero.pbmobile.trade.PbTradeAccountSwitchActivity;
import com.galrero.pbmobile.trade.adapter.PbFastSearchAdapter;
import com.galrero.pbmobile.trade.tradedetailpages.datamanager.PbWPTradeOrderManager;
import com.galrero.pbmobile.trade.tradedetailpages.expandlayout.FutureExpandingLayoutManager;
import com.galrero.pbmobile.trade.tradedetailpages.expandlayout.IExpandingListLayout;
import com.galrero.pbmobile.trade.tradedetailpages.interfaces.OnBottomViewChangedListener;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhCCView;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhKCView;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhMxView;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhSelfView;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.tradedetailviews.PbQhTrendLineView;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.views.DealingsViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.views.EntrustViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.views.PbWPTradeOrderViewHolder;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.pbmobile.trade.tradedetailpages.utils.TradeDetailHandler;
import com.galrero.pbmobile.trade.yun.PbYunJYManager;
import com.galrero.pbmobile.utils.PbActivityUtils;
import com.galrero.pbmobile.ytz.pbytzui.PbNotificationBean;
import com.galrero.pbmobile.ytz.pbytzui.PbYTZUtils;
import com.galrero.uimanager.data.PbCJListData;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbTradeDataItem;
import com.galrero.uimanager.data.PbTradeLocalRecord;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.ocrsdk.Utils;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeChangeReceiver;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;
import com.galrero.uimanager.uidefine.PbUIPageDef;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Besides the base trading fragment, it implements click handling, the expand and collapse
 * contract for the lower content (delegated to expandingLayoutManager), the bottom tab listener
 * (onRadioChecked) and theme change callbacks.
 */
public class PbWPTradeOrderFragment extends PbTradeBaseFragment<PbWPTradeOrderViewHolder> implements View.OnClickListener,
        IExpandingListLayout, OnBottomViewChangedListener, PbOnThemeChangedListener {

    /**
     * Tag used in PbLog calls made by this fragment.
     */
    public final static String TAG = "PbWPTradeOrderFragment";

    /**
     * Shared state holder and request sender for the order screen; almost every handler below
     * reads or writes its public fields, so the fragment and the view holder see the same values.
     */
    private PbWPTradeOrderManager orderManager;
    /**
     * Index of the lower tab now shown, or -1 before any tab is chosen; showTabView and
     * showTabFragment set it, and many refresh paths check it so they only update the visible tab.
     */
    private int currentTabIndex = -1;
    /**
     * One-shot tab to select on the next onResume, set from the page id in onCreate; onResume
     * resets it to -1 once used.
     */
    public int mViewDefaultSwitcherIndex = -1;

    /**
     * Created in initView and used by the IExpandingListLayout methods at the end of the class, so
     * those must not run before initView.
     */
    private FutureExpandingLayoutManager expandingLayoutManager;
    /**
     * Lower tab views, created lazily by switchTabContent the first time their tab is chosen; each
     * stays null until then, which is why refresh code checks them for null.
     */
    private PbQhCCView ccView;
    private PbQHTradeDealingsFragment dealingsFragment;
    private PbQHTradeEntrustFragment entrustFragment;
    private PbQhTrendLineView trendLineView;
    private PbQhKCView kcView;
    private PbQhMxView mxView;
    private PbQhSelfView selfView;

    /**
     * Popup keyboards, created on first need and reused; the letter and digit keyboards write into
     * the contract name field, while the price and count keyboards write into the price and amount
     * fields.
     */
    private PbNewQHStockZMKeyBoard zmKeyBoard;
    private PbNewStockDigitKeyBoard digitKeyBoard;
    private PbTradeOrderCodePriceKeyBoard priceKeyBoard;
    private PbTradeOrderCountKeyBoard countKeyBoard;
    /**
     * Single dialog reused for order confirm, close-position warnings and cancel confirm; each use
     * dismisses or builds it and then calls clear() before filling it.
     */
    private PbAlertDialog orderConfirmDialog;

    /**
     * Blocking "sending" dialog shown by showProgress while an order reply is awaited;
     * dissmissProgress closes it and sets it back to null.
     */
    private Dialog progressDialog;
    /**
     * Spin animation played on the refresh icon on each tap, including taps rejected by the
     * five-second limit.
     */
    private RotateAnimation refreshAnimation;
    private PbThemeChangeReceiver themeReceiver;
    /**
     * Set true at the end of initView; passed to updateHQView so the view holder can tell if its
     * views are built.
     */
    private boolean viewInitialized = false;
    /**
     * True while the page is resumed and in front; updateAllView uses it to choose the flag passed
     * to updateHQView.
     */
    private boolean foregroundPage = false;

    /**
     * Dialog and timer used while a cancel request is in flight; showCircleProgress starts both,
     * and a reply or the ten-second timeout closes them.
     */
    private Dialog circleProgressDialog;
    /**
     * Pending one-shot request for the purchasable amount; startRequestKMSLTimer replaces it, so
     * at most one such request waits at a time.
     */
    private Timer kmslTimer = null;
    /**
     * Order reply timeout timer, rescheduled by resetWTTimer each time an order is sent or a part
     * of a split order returns.
     */
    public Timer mWTtimer = null;
    private Timer circleProgressTimer;
    /**
     * Market list shown in the price keyboard, refreshed by refreshSjList each time the price
     * field is tapped.
     */
    private ArrayList<String> marketList;
    /**
     * True only when the page was opened as the order page with a market and code in its
     * arguments; passed on to the account switch page and the trend view.
     */
    private boolean fromHqDetail;

    /**
     * Handles the letter and digit keyboards that edit the contract name field: keys append their
     * label, delete removes the last char, and the ABC and 123 keys swap one keyboard for the
     * other.
     */
    private View.OnClickListener keyboardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Plain digit keys append their own text; an empty field simply takes the text, so
            // pressing 6 then 0 gives "60".
            if (id == R.id.btn_digit_0 || id == R.id.btn_digit_1 || id == R.id.btn_digit_2
                    || id == R.id.btn_digit_3 || id == R.id.btn_digit_4 || id == R.id.btn_digit_5
                    || id == R.id.btn_digit_6 || id == R.id.btn_digit_7 || id == R.id.btn_digit_8
                    || id == R.id.btn_digit_9) {
                String txt = ((TextView) v).getText().toString();

                if (viewHolder.getContractName().getText().length() == 0) {
                    viewHolder.getContractName().setText(txt);

                } else {
                    String lastTxt = viewHolder.getContractName().getText().toString();
                    lastTxt = lastTxt + txt;
                    viewHolder.getContractName().setText(lastTxt);
                }
            } else if (id == R.id.btn_digit_600 || id == R.id.btn_digit_601 || id == R.id.btn_digit_000
                    || id == R.id.btn_digit_002 || id == R.id.btn_digit_300) {
                // Prefix keys insert their whole label at once, for example a key labelled "600"
                // followed by 5 gives "6005".
                String txt = ((TextView) v).getText().toString();
                if (viewHolder.getContractName().getText().length() == 0) {
                    viewHolder.getContractName().setText(txt);

                } else {
                    String lastTxt = viewHolder.getContractName().getText().toString();
                    lastTxt = lastTxt + txt;
                    viewHolder.getContractName().setText(lastTxt);
                }
            } else if (id == R.id.btn_digit_confirm) {
                // Confirm only closes the digit keyboard; unlike the letter keyboard's confirm, it
                // does not open the search dropdown.
                digitKeyBoard.dismiss();
            } else if (id == R.id.pb_next_setting) {
                digitKeyBoard.dismiss();
            } else if (id == R.id.btn_digit_del) {
                // Delete removes one trailing character and does nothing on an empty field, so it
                // cannot throw on substring.
                if (viewHolder.getContractName().getText().length() > 0) {
                    String lastTxt = viewHolder.getContractName().getText().toString();
                    lastTxt = lastTxt.substring(0, lastTxt.length() - 1);
                    viewHolder.getContractName().setText(lastTxt);
                }
            } else if (id == R.id.btn_digit_ABC) {
                // Switches to the letter keyboard: the digit one is closed first, then the letter
                // one is built on first use or reset to the field and shown at the bottom of the
                // order layout.
                digitKeyBoard.dismiss();
                if (zmKeyBoard == null) {
                    zmKeyBoard = new PbNewQHStockZMKeyBoard(mActivity,
                            keyboardClickListener, viewHolder.getContractName(), false);
                    zmKeyBoard.setOutsideTouchable(true);
                    zmKeyBoard.setFocusable(false);
                    zmKeyBoard.showAtLocation((View) viewHolder.findViewById(R.id.rl_newtrade_parent),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

                } else {
                    zmKeyBoard.ResetKeyboard(viewHolder.getContractName());
                    zmKeyBoard.setOutsideTouchable(true);
                    zmKeyBoard.setFocusable(false);
                    zmKeyBoard.showAtLocation((View) viewHolder.findViewById(R.id.rl_newtrade_parent),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            } else if (id == R.id.btn_digit_clear) {
                // Clear empties the field only when it has text, which avoids firing text watchers
                // for no change.
                if (viewHolder.getContractName().getText().length() > 0) {
                    viewHolder.getContractName().setText("");
                }
            } else if (id == R.id.btn_sz_0 || id == R.id.btn_sz_1 || id == R.id.btn_sz_2
                    || id == R.id.btn_sz_3 || id == R.id.btn_sz_4 || id == R.id.btn_sz_5
                    || id == R.id.btn_sz_6 || id == R.id.btn_sz_7 || id == R.id.btn_sz_8
                    || id == R.id.btn_sz_9) {
                // Digit keys on the letter keyboard append like the plain digit keys; they read
                // the label as a Button rather than a TextView.
                String txt = ((Button) v).getText().toString();

                if (viewHolder.getContractName().getText().length() == 0) {
                    viewHolder.getContractName().setText(txt);

                } else {
                    String lastTxt = viewHolder.getContractName().getText().toString();
                    lastTxt = lastTxt + txt;
                    viewHolder.getContractName().setText(lastTxt);
                }
            } else if (id == R.id.btn_sz_gan) {
                // The dash key appends "-", or sets it as the whole text when the field is empty.
                if (viewHolder.getContractName().getText().length() == 0) {
                    viewHolder.getContractName().setText("-");
                } else {
                    viewHolder.getContractName().setText(viewHolder.getContractName().getText().toString() + "-");
                }
            } else if (id == R.id.btn_zm_a || id == R.id.btn_zm_b || id == R.id.btn_zm_c
                    || id == R.id.btn_zm_d || id == R.id.btn_zm_e || id == R.id.btn_zm_f
                    || id == R.id.btn_zm_g || id == R.id.btn_zm_h || id == R.id.btn_zm_i
                    || id == R.id.btn_zm_j || id == R.id.btn_zm_k || id == R.id.btn_zm_l
                    || id == R.id.btn_zm_m || id == R.id.btn_zm_n || id == R.id.btn_zm_o
                    || id == R.id.btn_zm_p || id == R.id.btn_zm_q || id == R.id.btn_zm_r
                    || id == R.id.btn_zm_s || id == R.id.btn_zm_t || id == R.id.btn_zm_u
                    || id == R.id.btn_zm_v || id == R.id.btn_zm_w || id == R.id.btn_zm_x
                    || id == R.id.btn_zm_y || id == R.id.btn_zm_z) {
                // Letter keys append their label; the case of the inserted text is whatever the
                // button shows.
                String txt = ((Button) v).getText().toString();
                if (viewHolder.getContractName().getText().length() == 0) {
                    viewHolder.getContractName().setText(txt);

                } else {
                    String lastTxt = viewHolder.getContractName().getText().toString();
                    lastTxt = lastTxt + txt;
                    viewHolder.getContractName().setText(lastTxt);
                }
            } else if (id == R.id.btn_zm_space) {
                // Space appends a single blank character; the empty field case sets it directly.
                if (viewHolder.getContractName().getText().length() == 0) {
                    viewHolder.getContractName().setText(" ");
                } else {
                    viewHolder.getContractName().setText(viewHolder.getContractName().getText().toString() + " ");
                }
            } else if (id == R.id.btn_zm_fastsearch) {
                // Fast search runs UI command 802313 through PbUIManager with an empty intent,
                // then closes the letter keyboard if it exists.
                Intent intent = new Intent();
                PbUICommand uiCommand = new PbUICommand(802313, mActivity, intent, false);
                PbUIManager.getInstance().execUICommand(uiCommand);
                if (zmKeyBoard != null) {
                    zmKeyBoard.dismiss();
                }
            } else if (id == R.id.btn_zm_123) {
                // Switches to the digit keyboard, the mirror image of the ABC key: it closes the
                // letter keyboard, then builds or resets the digit one and shows it.
                zmKeyBoard.dismiss();
                if (digitKeyBoard == null) {
                    digitKeyBoard = new PbNewStockDigitKeyBoard(mActivity,
                            keyboardClickListener, viewHolder.getContractName());
                    digitKeyBoard.setOutsideTouchable(true);
                    digitKeyBoard.setFocusable(false);
                    digitKeyBoard.showAtLocation((View) viewHolder.findViewById(R.id.rl_newtrade_parent),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

                } else {
                    digitKeyBoard.ResetKeyboard(viewHolder.getContractName());
                    digitKeyBoard.setOutsideTouchable(true);
                    digitKeyBoard.setFocusable(false);
                    digitKeyBoard.showAtLocation((View) viewHolder.findViewById(R.id.rl_newtrade_parent),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            } else if (id == R.id.btn_zm_confirm) {
                // Confirm on the letter keyboard closes it and opens the search dropdown when the
                // field has text; the virtual bar height is passed so the dropdown can size itself
                // above it.
                zmKeyBoard.dismiss();
                viewHolder.getContractName().setCompleteBoolean(true, getVirtualBarHeigh());
                viewHolder.getContractName().setCompleteBooleanFlag(true);
                if (0 != viewHolder.getContractName().getText().length()) {
                    viewHolder.getContractName().showDropDown();
                }
            }
        }
    };

    /**
     * Handles keys of the price and count keyboards; price edits reset the price mode to -1 (typed
     * price), refresh the order buttons and schedule a fresh purchasable amount request 100 ms
     * later.
     */
    public View.OnClickListener itemsOnClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_count_0 || id == R.id.btn_count_1 || id == R.id.btn_count_2
                    || id == R.id.btn_count_3 || id == R.id.btn_count_4 || id == R.id.btn_count_5
                    || id == R.id.btn_count_6 || id == R.id.btn_count_7 || id == R.id.btn_count_8
                    || id == R.id.btn_count_9 || id == R.id.btn_count_00) {
                String txt = ((TextView) v).getText().toString();
                // The first digit after the count keyboard opens replaces the old amount, as does
                // any digit when the amount parses as 0; for example "5" then 2 gives "2", and a
                // further 0 gives "20".
                String last = viewHolder.getTradeAmount().getText().toString();
                if (orderManager.mbInitInputAmount || PbSTD.StringToInt(last) == 0) {
                    last = "";
                    orderManager.mbInitInputAmount = false;
                }
                last = last + txt;
                viewHolder.getTradeAmount().setText(last);
            } else if (id == R.id.btn_price_0 || id == R.id.btn_price_1 || id == R.id.btn_price_2
                    || id == R.id.btn_price_3 || id == R.id.btn_price_4 || id == R.id.btn_price_5
                    || id == R.id.btn_price_6 || id == R.id.btn_price_7 || id == R.id.btn_price_8
                    || id == R.id.btn_price_9) {
                // A digit replaces the price while it shows a quoted price mode or the over-price
                // flag is on, and appends otherwise; for example "12.5" plus 3 gives "12.53", but
                // a quoted mode plus 3 gives "3".
                String txt = ((TextView) v).getText().toString();
                if (viewHolder.getTradePrice().getText().length() == 0 ||
                        orderManager.mSellWTPriceMode != -1 || orderManager.mbIsChaoYiUse) {
                    viewHolder.getTradePrice().setText(txt);

                } else {
                    if (txt != null) {
                        String lastTxt = viewHolder.getTradePrice().getText().toString();
                        lastTxt = lastTxt + txt;
                        viewHolder.getTradePrice().setText(lastTxt);
                    }
                }

                // Typing a price leaves quoted mode, re-enables the FOK and FAK keys, clears the
                // list selection in the price keyboard and re-enables the price step buttons.
                setPriceMode(-1);
                orderManager.mSellWTPriceMode = -1;
                if (priceKeyBoard != null) {
                    priceKeyBoard.setFOKFAKEnabled(true);
                    priceKeyBoard.setSJListAdapterSelectIndex(-1);
                }
                viewHolder.getAddPriceBtn().setEnabled(true);
                viewHolder.getReducePriceBtn().setEnabled(true);
                viewHolder.initKMSLAmount();
                viewHolder.updateOrderPriceBtn(false);
                startRequestKMSLTimer(100);
            } else if (id == R.id.btn_price_point) {
                // The decimal point follows the same replace-or-append rule as the digits, without
                // the keyboard and step-button resets done for digits.
                String txt = ((TextView) v).getText().toString();
                if (viewHolder.getTradePrice().getText().length() == 0 ||
                        orderManager.mSellWTPriceMode != -1 || orderManager.mbIsChaoYiUse) {
                    viewHolder.getTradePrice().setText(txt);

                } else {
                    if (txt != null) {
                        String lastTxt = viewHolder.getTradePrice().getText().toString();
                        lastTxt = lastTxt + txt;
                        viewHolder.getTradePrice().setText(lastTxt);
                    }
                }

                setPriceMode(-1);
                orderManager.mSellWTPriceMode = -1;
                viewHolder.initKMSLAmount();
                viewHolder.updateOrderPriceBtn(false);
                startRequestKMSLTimer(100);
            } else if (id == R.id.btn_price_del) {
                // Delete trims one character from a typed price; in quoted mode or with over-price
                // on it empties the field, since the text there is a mode label rather than a
                // number.
                if (orderManager.mSellWTPriceMode == -1 && !orderManager.mbIsChaoYiUse) {
                    if (viewHolder.getTradePrice().getText().length() > 0) {
                        String lastTxt = viewHolder.getTradePrice().getText().toString();
                        lastTxt = lastTxt.substring(0, lastTxt.length() - 1);
                        viewHolder.getTradePrice().setText(lastTxt);
                    }

                } else {
                    viewHolder.getTradePrice().setText("");
                }

                setPriceMode(-1);
                orderManager.mSellWTPriceMode = -1;
                viewHolder.initKMSLAmount();
                viewHolder.updateOrderPriceBtn(false);
                startRequestKMSLTimer(100);
            } else if (id == R.id.btn_count_del) {
                // Any count edit ends the replace-on-first-digit state started when the count
                // keyboard opened.
                orderManager.mbInitInputAmount = false;
                if (viewHolder.getTradeAmount().getText().length() > 0) {
                    String lastTxt = viewHolder.getTradeAmount().getText().toString();
                    lastTxt = lastTxt.substring(0, lastTxt.length() - 1);
                    viewHolder.getTradeAmount().setText(lastTxt);
                }
            } else if (id == R.id.btn_price_wc) {
                // Done keys only close their keyboard; the count one also ends the first-digit
                // replace state.
                priceKeyBoard.dismiss();
            } else if (id == R.id.btn_count_wc) {
                orderManager.mbInitInputAmount = false;
                countKeyBoard.dismiss();
            } else if (id == R.id.btn_count_first) {
                orderManager.mbInitInputAmount = false;
                // The four preset count keys load saved amounts from app preferences under keys
                // set_count1_wp to set_count4_wp, with 5, 10, 15 and 20 as defaults.
                String tempFirstStr = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(),
                        "set_count1_wp", 5) + "";
                viewHolder.getTradeAmount().setText(tempFirstStr);
            } else if (id == R.id.btn_count_second) {
                orderManager.mbInitInputAmount = false;
                String tempSecondStr = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(),
                        "set_count2_wp", 10) + "";
                viewHolder.getTradeAmount().setText(tempSecondStr);
            } else if (id == R.id.btn_count_third) {
                orderManager.mbInitInputAmount = false;
                String tempThirdStr = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(),
                        "set_count3_wp", 15) + "";
                viewHolder.getTradeAmount().setText(tempThirdStr);
            } else if (id == R.id.btn_count_fourth) {
                orderManager.mbInitInputAmount = false;
                String tempFourthStr = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(),
                        "set_count4_wp", 20) + "";
                viewHolder.getTradeAmount().setText(tempFourthStr);
            } else if (id == R.id.btn_price_duishoujia) {
                // Quoted price keys pick entries 0, 1 and 2 of PbQqSJPopWindow.sKjbjTypesSH;
                // setPriceMode runs first, because it also clears the over-price flag before the
                // manager fills in the price text.
                setPriceMode(0);
                orderManager.setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[0], viewHolder.getTradePrice(), priceKeyBoard, viewHolder);
                viewHolder.initKMSLAmount();
                viewHolder.updateOrderPriceBtn(false);
                startRequestKMSLTimer(100);
            } else if (id == R.id.btn_price_zuixinjia) {
                setPriceMode(1);
                orderManager.setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[1], viewHolder.getTradePrice(), priceKeyBoard, viewHolder);
                viewHolder.initKMSLAmount();
                viewHolder.updateOrderPriceBtn(false);
                startRequestKMSLTimer(100);
            } else if (id == R.id.btn_price_guadanjia) {
                setPriceMode(2);
                orderManager.setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[2], viewHolder.getTradePrice(), priceKeyBoard, viewHolder);
                viewHolder.initKMSLAmount();
                viewHolder.updateOrderPriceBtn(false);
                startRequestKMSLTimer(100);
            } else if (id == R.id.btn_price_chaojia) {
                // Over-price applies only while the keyboard has it enabled; setChaoYiEnable(true)
                // is called in this fragment only when the price mode is 0 to 2, so the current
                // mode here is used to pick the quoted price type again with the flag set.
                if (priceKeyBoard.getChaoYiEnable()) {
                    if (!orderManager.mbIsChaoYiUse) {
                        orderManager.mbIsChaoYiUse = true;
                    }
                    int currentPricePopItem = orderManager.mSellWTPriceMode;
                    String sjType = PbQqSJPopWindow.sKjbjTypesSH[currentPricePopItem];
                    orderManager.setPriceEditContent(sjType, viewHolder.getTradePrice(), priceKeyBoard, viewHolder);
                    viewHolder.initKMSLAmount();
                    viewHolder.updateOrderPriceBtn(false);
                    startRequestKMSLTimer(100);
                }
            } else if (id == R.id.pb_key_fok) {
                // FOK and FAK are exclusive toggles: turning one on turns the other off and
                // redraws both, while turning one off leaves the other as it was.
                if (orderManager.mbFok) {
                    orderManager.mbFok = false;

                } else {
                    orderManager.mbFok = true;
                    orderManager.mbFak = false;
                    viewHolder.showFAK(orderManager.mbFak, priceKeyBoard);
                }
                viewHolder.showFOK(orderManager.mbFok, priceKeyBoard);
            } else if (id == R.id.pb_key_fak) {
                if (orderManager.mbFak) {
                    orderManager.mbFak = false;

                } else {
                    orderManager.mbFak = true;
                    orderManager.mbFok = false;
                    viewHolder.showFOK(orderManager.mbFok, priceKeyBoard);
                }
                viewHolder.showFAK(orderManager.mbFak, priceKeyBoard);
            } else if (id == R.id.pb_price_next_setting) {
                priceKeyBoard.dismiss();
            } else if (id == R.id.pb_next_setting) {
                orderManager.mbInitInputAmount = false;
                countKeyBoard.dismiss();
            } else if (id == R.id.btn_count_jia) {
                // Amount plus needs a contract from either the quote side or the trade side; with
                // neither it does nothing.
                orderManager.mbInitInputAmount = false;
                if (orderManager.mOptionData == null && orderManager.mTradeOptionData == null) {
                    return;
                }

                String last = viewHolder.getTradeAmount().getText().toString();
                if (last.length() > 0) {
                    // Whole numbers parse as int; text like "3.7" falls back to double and is cut
                    // to 3, then mAmountChangeNum is added, so "3.7" with step 1 gives "4".
                    int intNum;
                    try {
                        intNum = Integer.parseInt(last);
                    } catch (Exception e) {
                        intNum = (int) Double.parseDouble(last);
                    }
                    intNum += orderManager.mAmountChangeNum;
                    viewHolder.getTradeAmount().setText(intNum + "");
                }
            } else if (id == R.id.btn_price_jia) {
                if (orderManager.mOptionData == null && orderManager.mTradeOptionData == null) {
                    return;
                }

                // In quoted or over-price mode the step starts from the side price the view holder
                // returns, and a blank result shows a toast and stops; otherwise it starts from
                // the typed text.
                String priceStr = "";
                if (orderManager.mSellWTPriceMode != -1 || orderManager.mbIsChaoYiUse) {
                    priceStr = viewHolder.getPriceEditContent('1', true);
                    if (priceStr.isEmpty()) {
                        Toast.makeText(mActivity, "无法获取正确的价格", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    priceStr = viewHolder.getTradePrice().getText().toString();
                }

                // The base price, mMinPriceStep, the up flag and mPriceDotLen go to
                // getPriceByStep, and its result becomes a typed price, so the mode becomes -1.
                priceStr = PbViewTools.getPriceByStep(priceStr, orderManager.mMinPriceStep, true, orderManager.mPriceDotLen);
                viewHolder.getTradePrice().setText(priceStr);
                orderManager.mSellWTPriceMode = -1;
                setPriceMode(-1);
                viewHolder.initKMSLAmount();
                viewHolder.updateOrderPriceBtn(false);
                startRequestKMSLTimer(100);
            } else if (id == R.id.btn_price_jian) {
                if (orderManager.mOptionData == null && orderManager.mTradeOptionData == null) {
                    return;
                }

                String priceStr = "";
                if (orderManager.mSellWTPriceMode != -1 || orderManager.mbIsChaoYiUse) {
                    priceStr = viewHolder.getPriceEditContent('0', false);
                    if (priceStr.isEmpty()) {
                        Toast.makeText(mActivity, "无法获取正确的价格", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else {
                    priceStr = viewHolder.getTradePrice().getText().toString();
                }

                priceStr = PbViewTools.getPriceByStep(priceStr, orderManager.mMinPriceStep, false, orderManager.mPriceDotLen);
                viewHolder.getTradePrice().setText(priceStr);
                orderManager.mSellWTPriceMode = -1;
                setPriceMode(-1);
                viewHolder.initKMSLAmount();
                viewHolder.updateOrderPriceBtn(false);
                startRequestKMSLTimer(100);
            } else if (id == R.id.btn_count_jian) {
                orderManager.mbInitInputAmount = false;
                if (orderManager.mOptionData == null && orderManager.mTradeOptionData == null) {
                    return;
                }

                // Amount minus: a negative value is reset to "0", otherwise mAmountChangeNum is
                // subtracted and the result is clamped at 0, so "3" with step 5 gives "0".
                String last = viewHolder.getTradeAmount().getText().toString();
                if (last.length() > 0) {
                    int intNum;
                    try {
                        intNum = Integer.parseInt(last);
                    } catch (Exception e) {
                        intNum = (int) Double.parseDouble(last);
                    }
                    if (intNum < 0) {
                        viewHolder.getTradeAmount().setText("0");
                        return;
                    }
                    intNum -= orderManager.mAmountChangeNum;
                    if (intNum < 0) {
                        intNum = 0;
                    }
                    viewHolder.getTradeAmount().setText(intNum + "");
                }
            } else if (id == R.id.pb_key_sj) {
                // Market price tab: the underline drawable and highlight colour move from the
                // limit tab to this tab, then price type 111 is set and the keyboard is redrawn.
                priceKeyBoard.getXj().setCompoundDrawables(null, null, null, null);
                priceKeyBoard.getXj().setTextColor(getResources().getColorStateList(R.color.pb_color18));
                priceKeyBoard.getXj().setGravity(Gravity.CENTER);

                Drawable img = getResources().getDrawable(R.drawable.pb_hq_blue_gdt_short);
                img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                priceKeyBoard.getSj().setCompoundDrawables(null, null, null, img);
                priceKeyBoard.getSj().setTextColor(getResources().getColorStateList(R.color.pb_color1));
                priceKeyBoard.getSj().setGravity(Gravity.CENTER);

                priceKeyBoard.setCurrentPriceType(111);
                priceKeyBoard.upateKeyboardView();
                //单买卖盘，直接设置价格
                ArrayList<String> dataList = priceKeyBoard.getSjDataList();
                // With exactly one entry in the market price list there is nothing to choose, so
                // that entry is applied at once and the keyboard closes; with other list sizes the
                // user picks from the list, which sjItemClickListener handles.
                if (dataList != null && dataList.size() == 1) {
                    // An empty entry falls back to the saved default price mode and over-price
                    // flag from MySettingConfig; a non-empty one is also stored as mSJPrice, which
                    // placeOrder later uses in place of the plain market price label.
                    String sjType = orderManager.getMCurrentKJBJContent(0);
                    setPriceMode(orderManager.mSellWTPriceMode);
                    if (sjType.isEmpty()) {
                        orderManager.mSellWTPriceMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                                "DefaultOrderMode_WP", 0);
                        orderManager.mbIsChaoYiUse = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig",
                                "DefaultOrderMode_CHAOYI_WP", false);
                        sjType = PbQqSJPopWindow.sKjbjTypesSH[orderManager.mSellWTPriceMode];
                        orderManager.setPriceEditContent(sjType, viewHolder.getTradePrice(), priceKeyBoard, viewHolder);
                    } else {
                        orderManager.setPriceEditContent(sjType, viewHolder.getTradePrice(), priceKeyBoard, viewHolder);
                        orderManager.mSJPrice = sjType;
                    }

                    viewHolder.initKMSLAmount();
                    viewHolder.updateOrderPriceBtn(false);
                    startRequestKMSLTimer(100);

                    priceKeyBoard.dismiss();

                } else {
                    setPriceMode(orderManager.mSellWTPriceMode);
                }
            } else if (id == R.id.pb_key_xj) {
                // Limit price tab: the reverse of the market tab, moving the underline here and
                // setting price type 110; the price text is not changed.
                priceKeyBoard.getSj().setGravity(Gravity.CENTER);
                priceKeyBoard.getSj().setCompoundDrawables(null, null, null, null);
                priceKeyBoard.getSj().setTextColor(getResources().getColorStateList(R.color.pb_color18));

                Drawable img1 = getResources().getDrawable(R.drawable.pb_hq_blue_gdt_short);
                img1.setBounds(0, 0, img1.getMinimumWidth(), img1.getMinimumHeight());
                priceKeyBoard.getXj().setCompoundDrawables(null, null, null, img1);
                priceKeyBoard.getXj().setTextColor(getResources().getColorStateList(R.color.pb_color1));
                priceKeyBoard.getXj().setGravity(Gravity.CENTER);

                priceKeyBoard.setCurrentPriceType(110);
                priceKeyBoard.upateKeyboardView();
            } else if (id == R.id.btn_price_zhengfu) {
                // The sign toggle needs quote-side contract data and a typed price (mode -1); it
                // flips a leading minus: "" to "-", "-12" to "12", "-" to "", and "12" to "-12".
                if (orderManager.mOptionData == null) {
                    return;
                }

                if (orderManager.mSellWTPriceMode != -1) {
                    return;
                }

                String last = viewHolder.getTradePrice().getText().toString();
                if (TextUtils.isEmpty(last)) {
                    last = "-";
                } else {
                    int index = last.indexOf("-");
                    int length = last.length();
                    if (last.startsWith("-")) {
                        if (length > 1) {
                            if (index >= 0 && (index + 1) < length) {
                                last = last.substring(index + 1);
                            }
                        } else {
                            last = "";
                        }
                    } else {
                        last = "-" + last;
                    }
                }

                viewHolder.getTradePrice().setText(last);
                viewHolder.initKMSLAmount();
                viewHolder.updateOrderPriceBtn(false);
                startRequestKMSLTimer(100);
            }
        }
    };
    /**
     * Whether a toast with the order number is shown after a successful order reply;
     * loadFdtsSetting reads it from preferences on each resume.
     */
    boolean showFdtsPrompt = true;
    /**
     * One shared runnable, so scheduleDrwtUpdate can remove a pending run before posting again;
     * this merges bursts of order-report pushes into one reload.
     */
    UpdateDRWTRunnable drwtUpdateRunnable = new UpdateDRWTRunnable();

    /**
     * Reused error and result dialog for order replies; showEntrustMessage builds it once.
     */
    private PbAlertDialog entrustDialog = null;

    /**
     * Row tap in the market price list: the row's text from orderManager becomes the price, or an
     * empty row falls back to the saved default mode, then the row is marked, the amount is
     * refreshed and the keyboard closes.
     */
    private AdapterView.OnItemClickListener sjItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String price = orderManager.getMCurrentKJBJContent(position);
            // setPriceMode(-1) here also clears the over-price flag, so the empty-row fallback
            // below must reload that flag from preferences after it.
            setPriceMode(-1);
            if (price.isEmpty()) {
                orderManager.mSellWTPriceMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                        "DefaultOrderMode_WP", 0);
                orderManager.mbIsChaoYiUse = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig",
                        "DefaultOrderMode_CHAOYI_WP", false);
                String sjType = PbQqSJPopWindow.sKjbjTypesSH[orderManager.mSellWTPriceMode];
                orderManager.setPriceEditContent(sjType, viewHolder.getTradePrice(), priceKeyBoard, viewHolder);
            } else {
                orderManager.setPriceEditContent(price, viewHolder.getTradePrice(), priceKeyBoard, viewHolder);
                orderManager.mSJPrice = price;
            }
            priceKeyBoard.setSJListAdapterSelectIndex(position);

            viewHolder.initKMSLAmount();
            viewHolder.updateOrderPriceBtn(false);
            startRequestKMSLTimer(100);
            priceKeyBoard.dismiss();
        }
    };

    /**
     * Reads the start contract and page id from the arguments, stores the contract as the global
     * current option, picks the tab to show first, and builds orderManager for this page's owner
     * and receiver ids.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            PbCodeInfo codeInfo = new PbCodeInfo();
            codeInfo.MarketID = bundle.getShort("STOCK_MARKET");
            codeInfo.ContractID = bundle.getString("STOCK_CODE");
            PbGlobalData.getInstance().setCurrentOption(codeInfo);
            int pageId = bundle.getInt("PageId");
            // Page ids map to the first tab: order page 0, entrust page 2, deal page 3, position
            // page 0; other ids leave -1, so onResume picks tab 0 only if no tab is set yet.
            switch (pageId) {
                case PbUIPageDef.PBPAGE_ID_TRADE_WAIPAN_XD:
                    this.mViewDefaultSwitcherIndex = 0;
                    if (codeInfo.MarketID != 0 && !TextUtils.isEmpty(codeInfo.ContractID)) {
                        fromHqDetail = true;
                    }
                    break;
                case PbUIPageDef.PBPAGE_ID_TRADE_WAIPAN_WT:
                    this.mViewDefaultSwitcherIndex = 2;
                    break;
                case PbUIPageDef.PBPAGE_ID_TRADE_WAIPAN_CJ:
                    this.mViewDefaultSwitcherIndex = 3;
                    break;
                case PbUIPageDef.PBPAGE_ID_TRADE_WAIPAN_CC:
                    this.mViewDefaultSwitcherIndex = 0;
                    break;
            }
        }

        // The manager gets the owner, receiver and worker thread of this fragment and the base
        // handler, cast to TradeDetailHandler, to post results back.
        orderManager = new PbWPTradeOrderManager(getOwner(), getReceiver(), getWorkerThread());
        orderManager.setHandler((TradeDetailHandler) mBaseHandler);
    }

    /**
     * Owner, pager and receiver all use the same id, 802801; replies are routed to this page by
     * these ids.
     */
    @Override
    protected int getOwner() {
        return 802801;
    }

    @Override
    protected int getPagerId() {
        return 802801;
    }

    @Override
    protected int getReceiver() {
        return 802801;
    }

    /**
     * Builds the view through the base class, then wires the contract search box, price and amount
     * fields, buttons, top bar actions and the expanding lower area; viewInitialized is set only
     * at the very end.
     */
    @Override
    public View initView() {
        View view = super.initView();

        // Contract name edits go through OptionTextWatcher, which drops the current contract when
        // the user edits away from its name.
        OptionTextWatcher textWatcher = new OptionTextWatcher(viewHolder.getContractName(), viewHolder.getContractName());
        viewHolder.addOnOptionChooseTextChangeListener(textWatcher);

        // Picking a search result turns it into quote-side code info and, if it has trade market
        // and code, a trade-side item; either may stay null when the row lacks those fields.
        viewHolder.getContractName().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PbStockSearchDataItem item = orderManager.getSearchResult(position);
                PbCodeInfo codeInfo = null;
                PbTradeDataItem tradeItem = null;
                if (item != null){
                    if (item.market > 0 && !TextUtils.isEmpty(item.code)) {
                        codeInfo = new PbCodeInfo();
                        codeInfo.ContractID = item.code;
                        codeInfo.MarketID = item.market;
                        codeInfo.GroupOffset = item.groupOffset;
                        codeInfo.ContractName = item.name;
                    }

                    if (!TextUtils.isEmpty(item.tradeMarket) && !TextUtils.isEmpty(item.tradeCode)){
                        tradeItem = new PbTradeDataItem();
                        tradeItem.tradeMarket = item.tradeMarket;
                        tradeItem.tradeCode = item.tradeCode;
                        tradeItem.tradeName = item.tradename;
                        tradeItem.hqName = item.name;
                        tradeItem.hqCode = item.code;
                        tradeItem.hqMarket = item.market;
                    }
                }

                // isContractChanged compares with the global current option, so it must run before
                // setCurrentOption replaces it; a new contract resets the open/close choice to
                // 201.
                orderManager.mCCSelectedIndex = -1;
                if (isContractChanged(codeInfo)) {
                    viewHolder.setTransTypeChecked(201);
                }
                PbGlobalData.getInstance().setCurrentOption(codeInfo);
                PbGlobalData.getInstance().setCurrentTradeOption(tradeItem);
                resetFokFakStatus();
                updateOptionData(false);
                // A threshold of 100 characters keeps the dropdown from popping up again for the
                // chosen name; focusing the field sets it back to 1.
                viewHolder.getContractName().setThreshold(100);
                orderManager.loadWPEntrustPriceMode();
                orderManager.loadWPSurplusMode();
                orderManager.setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[orderManager.mSellWTPriceMode], viewHolder.getTradePrice(), priceKeyBoard, viewHolder);
                viewHolder.updateHQView(viewInitialized, "", false, priceKeyBoard);
                // After the contract changes, quote push, deal detail and trend line are requested
                // again for it, and any open letter or digit keyboard is closed.
                orderManager.requestHQPushData(orderManager.mOptionCodeInfo, null, currentTabIndex);
                orderManager.requestDetail();
                orderManager.requestTrendLine();
                dismissKeyboards();
            }
        });
        viewHolder.getContractName().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    viewHolder.getContractName().setThreshold(1);
                }
            }
        });
        // Price and amount watchers and touch handlers are set before the view holder's delayed
        // init; the order, step and amount buttons start disabled until a contract is loaded.
        initPriceAndAmountWatchers();
        viewHolder.delayedInit();
        viewHolder.getAddAmountBtn().setOnClickListener(this);
        viewHolder.getReduceAmountBtn().setOnClickListener(this);
        viewHolder.getAddPriceBtn().setOnClickListener(this);
        viewHolder.getReducePriceBtn().setOnClickListener(this);
        viewHolder.getBuyBtn().setOnClickListener(this);
        viewHolder.getSellBtn().setOnClickListener(this);
        viewHolder.getCloseBtn().setOnClickListener(this);

        viewHolder.setOrderBtnEnable(false);
        viewHolder.setPriceAddAndMinusBtnEnable(false);
        viewHolder.setAmountAddAndMinusBtnEnable(false);
        viewHolder.initKMSLAmount();
        viewHolder.updateKMSLView(orderManager.mKMSL);
        viewHolder.setWPInitPriceAndVolume(priceKeyBoard);

        viewHolder.setOnBottomViewChangedListener(this);

        // The letter keyboard is made here, without the fast search key, so the contract field's
        // touch handler can show it.
        if (zmKeyBoard == null) {
            zmKeyBoard = new PbNewQHStockZMKeyBoard(mActivity,
                    keyboardClickListener, viewHolder.getContractName(), false);
        }
        zmKeyBoard.showFastSearchBtn(false);
        viewHolder.setContractNameOnTouchListener(zmKeyBoard, mActivity);

        // The search list is built first, then the adapter is given orderManager's result and
        // source lists, so searches fill the same lists the adapter shows.
        orderManager.initSearchStockList(false);

        viewHolder.initWaiPanZJConfigData();
        PbFastSearchAdapter adapter = new PbFastSearchAdapter(mActivity, orderManager.mSearchResultList, orderManager.mSearchStockList, mBaseHandler);
        viewHolder.getContractName().setAdapter(adapter);

        viewHolder.setupContractNameHeight();

        // Back delegates to the activity; the account name opens the account switch page, telling
        // it whether this page came from the quote detail page.
        viewHolder.getIvBack().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        viewHolder.getAccountNameContainer().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), PbTradeAccountSwitchActivity.class);
                intent.putExtra("IsFromHQDetail", fromHqDetail);
                startActivity(intent);
            }
        });

        // The menu icon opens the end-side drawer, but only when the drawer exists and is closed.
        viewHolder.getIvMenu().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DrawerLayout drawer = viewHolder.getDrawer();
                if (drawer == null || drawer.isDrawerOpen(Gravity.END)) {
                    return;
                }
                drawer.openDrawer(Gravity.END);
            }
        });

        // A 320 ms linear spin around the icon centre, kept at its end state by setFillAfter.
        refreshAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        refreshAnimation.setInterpolator(new LinearInterpolator());
        refreshAnimation.setDuration(320);
        refreshAnimation.setFillAfter(true);

        // Refresh is limited to once per five seconds, timed from the last accepted tap; a tap at
        // 0 s runs, at 3 s shows a dialog and returns, and at 5.2 s runs again.
        viewHolder.getIvRefresh().setOnClickListener(new View.OnClickListener() {
            long lastClickTime = 0;

            @Override
            public void onClick(View v) {
                viewHolder.getIvRefresh().startAnimation(refreshAnimation);

                if (lastClickTime == 0) {
                    lastClickTime = SystemClock.uptimeMillis();
                } else {
                    if (SystemClock.uptimeMillis() - lastClickTime < 5000) {
                        new PbAlertDialog(getActivity()).builder().setTitle("提示").setMsg("刷新过于频繁，两次查询需间隔5秒")
                                .setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
                        return;
                    } else {
                        lastClickTime = SystemClock.uptimeMillis();
                    }
                }


                selfUpdate();
            }
        });
        viewHolder.getIvRefresh().setVisibility(View.VISIBLE);
        // The expanding layout manager must be ready before any expand or collapse call, such as
        // collapseContent in onOtherMsgReceived.
        expandingLayoutManager = new FutureExpandingLayoutManager();
        expandingLayoutManager.init(view);
        initNetWorkStateLayout();

        viewInitialized = true;
        foregroundPage = false;

        return view;
    }

    /**
     * Finds the quote connection state bar and its text in the order layout and assigns them to
     * fields of the base class.
     */
    protected void initNetWorkStateLayout() {
        mConnectStateLayout = (RelativeLayout) viewHolder.findViewById(R.id.rl_hq_connect_state);
        mConnectStateText = (TextView) viewHolder.findViewById(R.id.tv_hq_connect_state);
    }

    /**
     * When the fragment is shown again after being hidden, it reloads trade settings, resets FOK
     * and FAK, refreshes data and views, restarts the purchasable amount request, and takes back
     * the trade data handler.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            orderManager.getWPTradeSettings();
            viewHolder.invalidateByCurrentKeysMode();

            resetFokFakStatus();
            refreshOnResume();
            updateAllView();
            startRequestKMSLTimer(100);
            onEntrustListUpdated();

            if (currentTabIndex == 1) {
                updateKcView();
            }

            // PbJYDataManager keeps one handler, so this page claims it again each time it returns
            // to view; countKeyBoard redraws its preset keys, which may have changed in settings.
            PbJYDataManager.getInstance().setHandler(mBaseHandler);
            if (countKeyBoard != null) {
                countKeyBoard.initFixCountKeys();
            }
        }
    }

    /**
     * Leaving the page calls setCalcFlag(0, null) on the quote controller.
     */
    @Override
    public void onPause() {
        super.onPause();

        PbHQController.getInstance().setCalcFlag(0, null);
    }

    /**
     * foregroundPage is cleared only when PbActivityUtils still reports the app in the foreground,
     * that is when another page in the app covers this one.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (PbActivityUtils.isForeground(mActivity.getApplicationContext())) {
            foregroundPage = false;
        }
    }


    /**
     * Resume is skipped while the fragment is hidden, since onHiddenChanged refreshes it when
     * shown; otherwise it resets input state, reloads settings and applies the one-shot start tab.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isHidden()) {
            return;
        }
        // The amount keyboard is rebound to the amount field and the first-digit replace state is
        // cleared, so an amount kept from before is edited, not replaced.
        orderManager.mbInitInputAmount = false;
        resetAmountKeyboard();
        resetFokFakStatus();
        PbJYDataManager.getInstance().setHandler(mBaseHandler);

        orderManager.getWPTradeSettings();
        viewHolder.invalidateByCurrentKeysMode();
        loadFdtsSetting();

        // Each case checks its tab once and sets the index back to -1, so later resumes keep
        // whatever tab the user chose.
        switch (mViewDefaultSwitcherIndex) {
            case 0:
                viewHolder.setBottomViewChecked(0);
                mViewDefaultSwitcherIndex = -1;
                break;
            case 1:
                viewHolder.setBottomViewChecked(1);
                mViewDefaultSwitcherIndex = -1;
                break;
            case 2:
                viewHolder.setBottomViewChecked(2);
                mViewDefaultSwitcherIndex = -1;
                break;
            case 3:
                viewHolder.setBottomViewChecked(3);
                mViewDefaultSwitcherIndex = -1;
                break;
            default:
                if (currentTabIndex == -1) {
                    viewHolder.setBottomViewChecked(0);
                }
                break;
        }

        // The header shows the current account followed by the quote title for "9" in brackets,
        // only when an account is logged in.
        PbUser user = PbJYDataManager.getInstance().getCurrentUser();
        if (user != null) {
            String title = user.getAccount() + "("
                    + PbGlobalData.getInstance().getHQTitle("9", false) + ")";
            viewHolder.setCurrentUser(title);
        }

        refreshOnResume();
        updateAllView();
        startRequestKMSLTimer(100);

        // foregroundPage is set true only after the views are refreshed, so updateAllView above
        // still passes false to updateHQView on this pass.
        foregroundPage = true;

    }

    /**
     * Closes the sending dialog and cancels all timers before the base class is destroyed, so no
     * timer task fires on a torn-down page.
     */
    @Override
    public void onDestroy() {
        dissmissProgress();
        cancelTimers();
        super.onDestroy();
    }

    /**
     * Fades the root view from half to full alpha over 500 ms on theme change; any error is
     * ignored, for example when getView() is null.
     */
    private void fadeInView() {
        try {
            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(getView(), "alpha",
                    0.5f, 1.0f);
            fadeIn.setDuration(500).start();
        } catch (Exception e) {
            //quiet
        }
    }

    /**
     * Cancels the purchasable amount, order timeout and cancel timeout timers; the first two are
     * set to null as well.
     */
    private void cancelTimers() {
        stopRequestKMSLTimer();
        if (mWTtimer != null) {
            mWTtimer.cancel();
            mWTtimer = null;
        }
        if (circleProgressTimer != null) {
            circleProgressTimer.cancel();
            circleProgressTimer = null;
        }
    }

    /**
     * Called by the base class to build the view holder; it shares orderManager, so onCreate must
     * have run.
     */
    @Override
    protected PbWPTradeOrderViewHolder getViewHolder() {
        return new PbWPTradeOrderViewHolder((PbBaseActivity) getActivity(), orderManager);
    }


    /**
     * Handles the on-screen step buttons and the buy, sell and close buttons; the step buttons
     * repeat the keyboard step logic but treat an empty amount as "0".
     */
    @Override
    public void onClick(View v) {
        if (v == viewHolder.getReducePriceBtn()) {
            if (orderManager.mOptionData == null && orderManager.mTradeOptionData == null) {
                return;
            }

            String priceStr = "";
            // In quoted or over-price mode the base is the side price; no blank check is made
            // here, unlike the keyboard keys.
            if (orderManager.mSellWTPriceMode != -1 || orderManager.mbIsChaoYiUse) {
                priceStr = viewHolder.getPriceEditContent('0', false);
            } else {
                priceStr = viewHolder.getTradePrice().getText().toString();
            }
            priceStr = PbViewTools.getPriceByStep(priceStr, orderManager.mMinPriceStep, false, orderManager.mPriceDotLen);
            viewHolder.getTradePrice().setText(priceStr);
            orderManager.mSellWTPriceMode = -1;
            setPriceMode(-1);
            viewHolder.initKMSLAmount();
            viewHolder.updateOrderPriceBtn(false);
            startRequestKMSLTimer(100);

        } else if (v == viewHolder.getAddPriceBtn()) {
            if (orderManager.mOptionData == null && orderManager.mTradeOptionData == null) {
                return;
            }

            String priceStr = "";
            if (orderManager.mSellWTPriceMode != -1 || orderManager.mbIsChaoYiUse) {
                priceStr = viewHolder.getPriceEditContent('1', true);
            } else {
                priceStr = viewHolder.getTradePrice().getText().toString();
            }
            priceStr = PbViewTools.getPriceByStep(priceStr, orderManager.mMinPriceStep, true, orderManager.mPriceDotLen);
            viewHolder.getTradePrice().setText(priceStr);
            orderManager.mSellWTPriceMode = -1;
            setPriceMode(-1);
            viewHolder.initKMSLAmount();
            viewHolder.updateOrderPriceBtn(false);
            startRequestKMSLTimer(100);

        } else if (v == viewHolder.getReduceAmountBtn()) {
            if (orderManager.mOptionData == null && orderManager.mTradeOptionData == null) {
                return;
            }

            String last = viewHolder.getTradeAmount().getText().toString();
            // An empty amount counts as "0", so minus gives "0" and plus with step 1 gives "1".
            if (last == null || last.isEmpty()) {
                last = "0";
            }
            if (last.length() > 0) {
                int intNum;
                try {
                    intNum = Integer.parseInt(last);
                } catch (Exception e) {
                    intNum = (int) Double.parseDouble(last);
                }
                if (intNum < 0) {
                    viewHolder.getTradeAmount().setText("0");
                    return;
                }
                intNum -= orderManager.mAmountChangeNum;
                if (intNum < 0) {
                    intNum = 0;
                }
                viewHolder.getTradeAmount().setText(intNum + "");
            }

        } else if (v == viewHolder.getAddAmountBtn()) {
            if (orderManager.mOptionData == null && orderManager.mTradeOptionData == null) {
                return;
            }

            String last = viewHolder.getTradeAmount().getText().toString();
            if (last == null || last.isEmpty()) {
                last = "0";
            }
            if (last.length() > 0) {
                int intNum;
                try {
                    intNum = Integer.parseInt(last);
                } catch (Exception e) {
                    intNum = (int) Double.parseDouble(last);
                }
                intNum += orderManager.mAmountChangeNum;
                viewHolder.getTradeAmount().setText(intNum + "");
            }

        } else if (v == viewHolder.getBuyBtn()) {
            // Key mode 0 gives a plain buy or sell, whose open/close codes placeOrder then takes
            // from m2Key3CheckModule; other key modes send the cover buy or cover sell types,
            // which always open.
            if (orderManager.getKeyMode() == 0) {
                placeOrder(TRADEORDER_BUY);
            } else {
                placeOrder(TRADEORDER_COVER_BUY);
            }

        } else if (v == viewHolder.getSellBtn()) {
            if (orderManager.getKeyMode() == 0) {
                placeOrder(TRADEORDER_SELL);
            } else {
                placeOrder(TRADEORDER_COVER_SELL);
            }

        } else if (v == viewHolder.getCloseBtn()) {
            // Close lets placeOrder pick direction and close type from the selected position
            // state.
            placeOrder(TRADEORDER_CLOSE);

        }
    }

    /**
     * Bottom tab changes: tab 0 also refreshes holdings and tab 1 refreshes its view after
     * switching; the others only switch.
     */
    @Override
    public void onRadioChecked(int which) {
        switch (which) {
            case 0:
                switchTabContent(0, true);
                updateChiCang(true, false);
                break;
            case 1:
                switchTabContent(1, true);
                updateKcView();
                break;
            case 2:
                switchTabContent(2, true);
                break;
            case 3:
                switchTabContent(3, true);
                break;
            case 4:
                switchTabContent(4, true);
                break;
            case 5:
                switchTabContent(5, true);
                break;
            case 6:
                switchTabContent(6, true);
                break;
        }
    }

    /**
     * Cancels any pending purchasable amount request and clears the field; safe to call when none
     * is pending.
     */
    public void stopRequestKMSLTimer() {
        if (kmslTimer != null) {
            kmslTimer.cancel();
        }
        kmslTimer = null;
    }

    /**
     * Schedules one purchasable amount request after delayTime ms, cancelling any earlier one; it
     * schedules nothing without a price, contract data or contract id.
     */
    public void startRequestKMSLTimer(long delayTime) {
        stopRequestKMSLTimer();

        if (!viewHolder.hasTradePrice() || (orderManager.mOptionData == null && orderManager.mTradeOptionData == null) ||
                !orderManager.hasContractId()) {
            return;
        }

        // The task runs on the Timer thread, so the quote wait below sleeps there and not on the
        // UI thread.
        kmslTimer = new Timer();
        kmslTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Unless the price type is '1', both sides must show a real quote; each loop
                // sleeps 500 ms and re-reads them, and if ten loops pass with no quote,
                // circleCount reaches 10 and no request is sent.
                char sjType = orderManager.getSJType();
                int circleCount = 0;
                String BuyPrice = viewHolder.getPriceEditContent('0');
                String SellPrice = viewHolder.getPriceEditContent('1');
                // wait up to 10 * 500ms for a valid quote before requesting
                while (sjType != '1' && (BuyPrice.equalsIgnoreCase("0") || BuyPrice.equalsIgnoreCase("----")) &&
                        (SellPrice.equalsIgnoreCase("0") || SellPrice.equalsIgnoreCase("----")) && circleCount < 10) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    BuyPrice = viewHolder.getPriceEditContent('0');
                    SellPrice = viewHolder.getPriceEditContent('1');
                    circleCount++;
                }
                if (circleCount < 10) {
                    if (orderManager.mOptionData != null || orderManager.mTradeOptionData != null) {
                        orderManager.requestKMSL(BuyPrice, SellPrice, orderManager.mOptionData, orderManager.mTradeOptionData,
                                sjType);
                    }
                }
            }
        }, delayTime);
    }

    /**
     * Refreshes contract data without reloading the price mode, then redraws the quote area with
     * the given amount, for example a closable position size or the default order count.
     */
    public void updateTradeOrderOptionData(String amount) {
        updateOptionData(false);
        viewHolder.updateHQView(viewInitialized, amount, false, priceKeyBoard);
    }

    /**
     * Order types passed from the buttons to placeOrder; only this class uses them.
     */
    final static int TRADEORDER_BUY = 100;
    final static int TRADEORDER_SELL = 101;
    final static int TRADEORDER_COVER_BUY = 102;
    final static int TRADEORDER_COVER_SELL = 103;
    final static int TRADEORDER_CLOSE = 104;

    /**
     * Checks price and amount, maps the order type and modes to direction (mMMLB) and open/close
     * code (mKPBZ), then sends the order or shows a confirm dialog; auto mode instead splits the
     * order through processZdWT.
     */
    private void placeOrder(int trans_type) {
        if (orderManager.mOptionData == null && orderManager.mTradeOptionData == null) {
            return;
        }

        // resetOnlineTime is called on the trade data manager first, so a rejected order still
        // counts as activity.
        PbJYDataManager.getInstance().resetOnlineTime();
        // An empty price or an amount that is blank or parses to 0 or less stops with an alert;
        // the amount is checked as an int, so "0.5" parses to 0 and is rejected.
        String price = viewHolder.getTradePrice().getText().toString();
        if (price.isEmpty()) {
            new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg("请输入委托价格")
                    .setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }).show();

            return;
        }

        String amount = viewHolder.getTradeAmount().getText().toString();
        if (TextUtils.isEmpty(amount) || PbSTD.StringToInt(amount) <= 0) {
            new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg("请输入有效委托数量")
                    .setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }).show();
            return;
        }

        // The default confirm title is the sell-close one, kept by the branches that set only the
        // order name, such as sell-close with module 202; autoOrder marks the split path.
        boolean autoOrder = false;
        boolean showChiCangWarning = false;
        String confirmButtonTitle = "确认卖出平仓";
        String entrustName = "买入开仓";
        // Auto mode wins over module checks: a buy becomes '0' and '0', a sell '1' and '0', and
        // the order is split by processZdWT later.
        if (trans_type == TRADEORDER_BUY && orderManager.mbTradeModeAuto) {
            orderManager.mMMLB = '0';
            orderManager.mKPBZ = '0';
            confirmButtonTitle = "确认自动买入开仓";
            autoOrder = true;
        } else if (trans_type == TRADEORDER_SELL && orderManager.mbTradeModeAuto) {
            orderManager.mMMLB = '1';
            orderManager.mKPBZ = '0';
            confirmButtonTitle = "确认自动卖出开仓";
            entrustName = "卖出开仓";
            autoOrder = true;
        } else if (trans_type == TRADEORDER_BUY && orderManager.m2Key3CheckModule == 201) {
            orderManager.mMMLB = '0';
            orderManager.mKPBZ = '0';
            confirmButtonTitle = "确认买入";
            entrustName = "买入";
        } else if (trans_type == TRADEORDER_SELL && orderManager.m2Key3CheckModule == 201) {
            orderManager.mMMLB = '1';
            orderManager.mKPBZ = '0';
            confirmButtonTitle = "确认卖出";
            entrustName = "卖出";
        } else if (trans_type == TRADEORDER_BUY && orderManager.m2Key3CheckModule == 202) {
            orderManager.mMMLB = '0';
            orderManager.mKPBZ = '1';
            confirmButtonTitle = "确认买入平仓";
            entrustName = "买入平仓";
        } else if (trans_type == TRADEORDER_SELL && orderManager.m2Key3CheckModule == 202) {
            orderManager.mMMLB = '1';
            orderManager.mKPBZ = '1';
            entrustName = "卖出平仓";
        } else if (trans_type == TRADEORDER_BUY && orderManager.m2Key3CheckModule == 203) {
            orderManager.mMMLB = '0';
            orderManager.mKPBZ = '2';
            confirmButtonTitle = "确认买入平今";
            entrustName = "买入平今";
        } else if (trans_type == TRADEORDER_SELL && orderManager.m2Key3CheckModule == 203) {
            orderManager.mMMLB = '1';
            orderManager.mKPBZ = '2';
            confirmButtonTitle = "确认卖出平今";
            entrustName = "卖出平今";
        } else if (trans_type == TRADEORDER_COVER_BUY) {
            orderManager.mMMLB = '0';
            orderManager.mKPBZ = '0';
            confirmButtonTitle = "确认买入开仓";
        } else if (trans_type == TRADEORDER_COVER_SELL) {
            orderManager.mMMLB = '1';
            orderManager.mKPBZ = '0';
            confirmButtonTitle = "确认卖出开仓";
            entrustName = "卖出开仓";
        } else if (trans_type == TRADEORDER_CLOSE) {
            // Close direction follows the selected position state: 1 closes with a buy and 2 with
            // a sell, and mIsJC picks code '2' over '1'.
            if (orderManager.mStatusPC == 1) {
                orderManager.mMMLB = '0';
                if (orderManager.mIsJC) {
                    orderManager.mKPBZ = '2';
                    confirmButtonTitle = "确认买入平今";
                    entrustName = "买入平今";
                } else {
                    orderManager.mKPBZ = '1';
                    confirmButtonTitle = "确认买入平仓";
                    entrustName = "买入平仓";
                }
            } else if (orderManager.mStatusPC == 2) {
                orderManager.mMMLB = '1';
                if (orderManager.mIsJC) {
                    orderManager.mKPBZ = '2';
                    confirmButtonTitle = "确认卖出平今";
                    entrustName = "卖出平今";
                } else {
                    orderManager.mKPBZ = '1';
                    entrustName = "卖出平仓";
                }
            } else {
                // State 3 leads to a warning dialog instead of an order; any other state means no
                // position is selected, so an alert asks for one and the method returns.
                if (orderManager.mStatusPC == 3) {
                    showChiCangWarning = true;
                } else {
                    new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg("请选择一条持仓")
                            .setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
                    return;
                }
                confirmButtonTitle = "";
                entrustName = "";
            }
        } else {
            confirmButtonTitle = "";
            entrustName = "";
        }

        // Warning case: mStatusInCC 3 and 13 or 14 get different messages; any other value shows
        // nothing and sends nothing.
        if (showChiCangWarning) {
            if (orderConfirmDialog != null) {
                orderConfirmDialog.dismiss();
            } else
                orderConfirmDialog = new PbAlertDialog(getActivity()).builder();
            if (orderManager.mStatusInCC == 3) {
                orderConfirmDialog.clear();
                orderConfirmDialog.setTitle("锁仓状态").setMsg("该合约锁仓状态 请选择一条持仓")
                        .setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("知道了", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                }).show();

            } else if (orderManager.mStatusInCC == 13 || orderManager.mStatusInCC == 14) {
                orderConfirmDialog.clear();
                orderConfirmDialog.setTitle("提示").setMsg("该合约有昨仓和今仓 请选择一条持仓")
                        .setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("知道了", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                    }
                }).show();
            }

        } else if (!autoOrder) {
            // Manual path: the side price for mMMLB is checked, and a value of 0 in a quoted mode
            // (0, 1 or 2) stops with the error text from PbTradeDetailUtils.
            String priceStr = viewHolder.getPriceEditContent(orderManager.mMMLB);
            if ((orderManager.mSellWTPriceMode == 0 || orderManager.mSellWTPriceMode == 2 || orderManager.mSellWTPriceMode == 1)
                    && PbSTD.StringToValue(priceStr) == 0) {
                String alertMsg = PbTradeDetailUtils.getTradePriceErrorMsg(orderManager.mSellWTPriceMode,
                        orderManager.mMMLB);
                new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg(alertMsg)
                        .setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
                return;
            }
            orderManager.mWTPrice = priceStr;
            // When the price reads "市价" and a market price entry was chosen, that entry is sent in
            // its place and shown in the dialog.
            if (orderManager.mSJPrice != null && !orderManager.mSJPrice.isEmpty() && orderManager.mWTPrice.equalsIgnoreCase("市价")) {
                orderManager.mWTPrice = orderManager.mSJPrice;
                priceStr = orderManager.mWTPrice;
            }
            // FOK and FAK change only the shown price text, for example "限价12.5 FOK"; the flags
            // are carried by orderManager.
            if (orderManager.mbFok) {
                priceStr = String.format("限价%s FOK", priceStr);
            } else if (orderManager.mbFak) {
                priceStr = String.format("限价%s FAK", priceStr);
            }
            // The trade market comes from the quote contract when one is loaded, or else from the
            // trade-side item.
            String tradeMarket;
            if (orderManager.mOptionData != null) {
                tradeMarket = PbTradeData.GetTradeMarketFromHQMarket(orderManager.mOptionData.MarketID, orderManager.mOptionData.GroupOffset);
            } else {
                tradeMarket = orderManager.mTradeOptionData.tradeMarket;
            }
            // For SHFE and INE with module 202 and key mode 0, a trial split runs first; if it
            // puts a positive amount into the close-today record, the order stops with an alert
            // that the position is short.
            if (tradeMarket != null && (tradeMarket.equalsIgnoreCase("SHFE") ||
                    tradeMarket.equalsIgnoreCase("INE")) && orderManager.m2Key3CheckModule == 202 &&
                    orderManager.mKeysMode == 0) {
                String tradeCode;
                if (orderManager.mOptionData != null) {
                    tradeCode = PbJYDataManager.getInstance().getCurrentTradeData().
                            GetTradeCodeFromHQCode(orderManager.mOptionData.ContractID, orderManager.mOptionData.ExchContractID,
                                    orderManager.mOptionData.MarketID);
                } else {
                    tradeCode = orderManager.mTradeOptionData.tradeCode;
                }
                PbTradeLocalRecord lRecord = new PbTradeLocalRecord();
                lRecord.mMarketCode = tradeMarket;
                lRecord.mStockCode = tradeCode;
                lRecord.mMMLB = orderManager.mMMLB;
                lRecord.mKPBZ = orderManager.mKPBZ;
                lRecord.mWTSL = viewHolder.getTradeAmount().getText().toString();
                lRecord.mWTPrice = orderManager.mWTPrice;
                orderManager.processZdWT(lRecord, false);
                int tradeCount = (int) PbSTD.StringToValue(orderManager.mTradeRecordZDWTPJ.mWTSL);
                if (tradeCount > 0) {
                    new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg("持仓不足")
                            .setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
                    return;
                }
            }
            // When the preference "Is XDCDFS_Set_WP" is false, the order is sent at once; by
            // default it is true and a confirm dialog is shown.
            if (PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is XDCDFS_Set_WP", true) == false) {
                orderManager.requestWT(true, viewHolder, this);
            } else {
                if (orderConfirmDialog != null) {
                    orderConfirmDialog.dismiss();
                } else
                    orderConfirmDialog = new PbAlertDialog(getActivity()).builder();
                orderConfirmDialog.clear();
                String optionName;
                String optionReferId;
                if (orderManager.mOptionData != null) {
                    optionName = orderManager.mOptionData.ContractName;
                    optionReferId = orderManager.mOptionData.ExchContractID;
                } else {
                    optionName = orderManager.mTradeOptionData.tradeName;
                    optionReferId = orderManager.mTradeOptionData.tradeCode;
                }
                // The dialog shows name, code, price text, amount and order name; only the confirm
                // button sends, using this fragment as the callback target.
                orderConfirmDialog.setTitle("委托确认").setOptionInfo(optionName, optionReferId, priceStr, amount, null)
                        .setOptionJYLX(entrustName).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton(confirmButtonTitle, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        orderManager.requestWT(true, viewHolder, PbWPTradeOrderFragment.this);
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
            }
        } else {
            // Auto path: the same price checks run, then a full local record is built with account
            // and seat taken from the current trade data for the trade market.
            String priceStr = viewHolder.getPriceEditContent(orderManager.mMMLB);
            if ((orderManager.mSellWTPriceMode == 0 || orderManager.mSellWTPriceMode == 2 || orderManager.mSellWTPriceMode == 1)
                    && PbSTD.StringToValue(priceStr) == 0) {
                String alertMsg = PbTradeDetailUtils.getTradePriceErrorMsg(orderManager.mSellWTPriceMode,
                        orderManager.mMMLB);
                new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg(alertMsg)
                        .setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
                return;
            }
            orderManager.mWTPrice = priceStr;
            if (orderManager.mSJPrice != null && !orderManager.mSJPrice.isEmpty() && orderManager.mWTPrice.equalsIgnoreCase("市价")) {
                orderManager.mWTPrice = orderManager.mSJPrice;
            }
            PbTradeLocalRecord tradeRecord = new PbTradeLocalRecord();
            String tradeMarket;
            if (orderManager.mOptionData != null) {
                tradeMarket = PbTradeData.GetTradeMarketFromHQMarket(orderManager.mOptionData.MarketID, orderManager.mOptionData.GroupOffset);
            } else {
                tradeMarket = orderManager.mTradeOptionData.tradeMarket;
            }
            String tradeGDZH = PbJYDataManager.getInstance().getCurrentTradeData().
                    GetGDZHFromMarket(tradeMarket, "");
            String tradeXWH = PbJYDataManager.getInstance().getCurrentTradeData().
                    GetXWHFromMarket(tradeMarket);
            String tradeCode;
            if (orderManager.mOptionData != null) {
                tradeCode = PbJYDataManager.getInstance().getCurrentTradeData().
                        GetTradeCodeFromHQCode(orderManager.mOptionData.ContractID, orderManager.mOptionData.ExchContractID,
                                orderManager.mOptionData.MarketID);
            } else {
                tradeCode = orderManager.mTradeOptionData.tradeCode;
            }
            tradeRecord.mMarketCode = tradeMarket;
            tradeRecord.mStockCode = tradeCode;
            tradeRecord.mMMLB = orderManager.mMMLB;
            tradeRecord.mKPBZ = orderManager.mKPBZ;
            tradeRecord.mWTSL = viewHolder.getTradeAmount().getText().toString();
            tradeRecord.mWTPrice = orderManager.mWTPrice;
            tradeRecord.mGDZH = tradeGDZH;
            tradeRecord.mXWH = tradeXWH;
            // processZdWT with true fills the three split records: close today, close, and open;
            // the send or confirm step below reads their amounts.
            orderManager.processZdWT(tradeRecord, true);
            // Direct send: each split record with a positive amount is sent in order close today,
            // close, open; if all three are zero, the unsplit record is sent instead.
            if (PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is XDCDFS_Set_WP", true) == false) {
                int tradeCount = (int) PbSTD.StringToValue(orderManager.mTradeRecordZDWTPJ.mWTSL);
                if (tradeCount > 0)
                    orderManager.requestWT(orderManager.mTradeRecordZDWTPJ, false, this);
                tradeCount = (int) PbSTD.StringToValue(orderManager.mTradeRecordZDWTPC.mWTSL);
                if (tradeCount > 0)
                    orderManager.requestWT(orderManager.mTradeRecordZDWTPC, false, this);
                tradeCount = (int) PbSTD.StringToValue(orderManager.mTradeRecordZDWT.mWTSL);
                if (tradeCount > 0)
                    orderManager.requestWT(orderManager.mTradeRecordZDWT, false, this);
                tradeCount = (int) PbSTD.StringToValue(orderManager.mTradeRecordZDWTPJ.mWTSL);
                if (tradeCount <= 0) {
                    tradeCount = (int) PbSTD.StringToValue(orderManager.mTradeRecordZDWTPC.mWTSL);
                    if (tradeCount <= 0) {
                        tradeCount = (int) PbSTD.StringToValue(orderManager.mTradeRecordZDWT.mWTSL);
                        if (tradeCount <= 0)
                            orderManager.requestWT(tradeRecord, false, this);
                    }
                }
                resetFokFakStatus();
            } else {
                // Confirm path: the reused dialog is reset and filled by showOrderConfirm from the
                // split records.
                if (orderConfirmDialog != null) {
                    orderConfirmDialog.dismiss();
                } else
                    orderConfirmDialog = new PbAlertDialog(getActivity()).builder();
                orderConfirmDialog.clear();
                showOrderConfirm(tradeRecord);
            }
        }
    }

    /**
     * Builds the confirm dialog for an auto order from the three split records; filter marks which
     * parts have amounts and count says how many, and the dialog has one row per part.
     */
    private void showOrderConfirm(PbTradeLocalRecord localRecord) {
        int count = 0;
        byte filter = 0;

        // Three work records; the count 2 and count 1 dialogs copy the parts they show into them
        // so the confirm button sends those copies.
        PbTradeLocalRecord record_1 = new PbTradeLocalRecord();
        PbTradeLocalRecord record_2 = new PbTradeLocalRecord();
        PbTradeLocalRecord record_3 = new PbTradeLocalRecord();

        // bit 2: close today, bit 1: close, bit 0: open
        int tradeCount = (int) PbSTD.StringToValue(orderManager.mTradeRecordZDWTPJ.mWTSL);
        if (tradeCount > 0) {
            filter |= 1 << 2;
            count++;
        }
        tradeCount = (int) PbSTD.StringToValue(orderManager.mTradeRecordZDWTPC.mWTSL);
        if (tradeCount > 0) {
            filter |= 1 << 1;
            count++;
        }
        // Example: close today 2, close 0, open 3 give filter 4 + 1 = 5 and count 2.
        tradeCount = (int) PbSTD.StringToValue(orderManager.mTradeRecordZDWT.mWTSL);
        if (tradeCount > 0) {
            filter |= 1 << 0;
            count++;
        }

        // Order names for up to three dialog rows; despite their names, the count 2 and count 1
        // cases fill them by row order, not by part type.
        String optionJYLX_pj = "";
        String optionJYLX_pc = "";
        String optionJYLX_zd = "";
        // With no parts the unsplit record's price is shown, otherwise the open part's price; FOK
        // and FAK wrap it like the manual path.
        String weituojia = count == 0 ? localRecord.mWTPrice : orderManager.mTradeRecordZDWT.mWTPrice;
        if (orderManager.mbFok) {
            weituojia = String.format("限价%s FOK", weituojia);
        } else if (orderManager.mbFak) {
            weituojia = String.format("限价%s FAK", weituojia);
        }
        String optionName;
        String optionReferId;
        if (orderManager.mOptionData != null) {
            optionName = orderManager.mOptionData.ContractName;
            optionReferId = orderManager.mOptionData.ExchContractID;
        } else {
            optionName = orderManager.mTradeOptionData.tradeName;
            optionReferId = orderManager.mTradeOptionData.tradeCode;
        }
        // All three parts: the dialog lists close today, close, and open rows, and confirm sends
        // the three records in that order.
        if (count == 3) {
            if (orderManager.mTradeRecordZDWTPJ.mMMLB == '0')
                optionJYLX_pj = "买入平今(自动)";
            else if (orderManager.mTradeRecordZDWTPJ.mMMLB == '1')
                optionJYLX_pj = "卖出平今(自动)";

            if (orderManager.mTradeRecordZDWTPC.mMMLB == '0')
                optionJYLX_pc = "买入平仓(自动)";
            else if (orderManager.mTradeRecordZDWTPC.mMMLB == '1')
                optionJYLX_pc = "卖出平仓(自动)";

            if (orderManager.mTradeRecordZDWT.mMMLB == '0')
                optionJYLX_zd = "买入开仓";
            else if (orderManager.mTradeRecordZDWT.mMMLB == '1')
                optionJYLX_zd = "卖出开仓";

            orderConfirmDialog.setTitle("委托确认")
                    .setOptionInfo(optionName, optionReferId,
                            weituojia, orderManager.mTradeRecordZDWTPJ.mWTSL, null).setOptionJYLX(optionJYLX_pj).setKJFS()
                    .setOptionInfo_fs(optionName, optionReferId,
                            weituojia, orderManager.mTradeRecordZDWTPC.mWTSL).setOptionJYLX_fs(optionJYLX_pc).setKJZD()
                    .setOptionInfo_zd(optionName, optionReferId,
                            weituojia, orderManager.mTradeRecordZDWT.mWTSL).setOptionJYLX_zd(optionJYLX_zd).setCancelable(false)
                    .setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    orderManager.requestWT(orderManager.mTradeRecordZDWTPJ, false, PbWPTradeOrderFragment.this);
                    orderManager.requestWT(orderManager.mTradeRecordZDWTPC, false, PbWPTradeOrderFragment.this);
                    orderManager.requestWT(orderManager.mTradeRecordZDWT, false, PbWPTradeOrderFragment.this);
                    resetFokFakStatus();
                }
            }).setNegativeButton("取消", new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            }).show();
        }

        // The count 3, 2 and 1 blocks exclude each other. If every part is zero (count 0), the
        // unsplit order is shown, as the direct-send path sends it.
        if (count == 2) {
            // Two parts: filter 6 means close today and close, 5 close today and open, and 3 close
            // and open; the lower type goes in the first row.
            record_1.clear();
            record_2.clear();

            if (filter == 6) {
                record_1.copy(orderManager.mTradeRecordZDWTPJ);
                record_2.copy(orderManager.mTradeRecordZDWTPC);

                if (orderManager.mTradeRecordZDWTPJ.mMMLB == '0')
                    optionJYLX_pj = "买入平今(自动)";
                else if (orderManager.mTradeRecordZDWTPJ.mMMLB == '1')
                    optionJYLX_pj = "卖出平今(自动)";

                if (orderManager.mTradeRecordZDWTPC.mMMLB == '0')
                    optionJYLX_pc = "买入平仓(自动)";
                else if (orderManager.mTradeRecordZDWTPC.mMMLB == '1')
                    optionJYLX_pc = "卖出平仓(自动)";
            } else if (filter == 5) {
                record_1.copy(orderManager.mTradeRecordZDWTPJ);
                record_2.copy(orderManager.mTradeRecordZDWT);

                if (orderManager.mTradeRecordZDWTPJ.mMMLB == '0')
                    optionJYLX_pj = "买入平今(自动)";
                else if (orderManager.mTradeRecordZDWTPJ.mMMLB == '1')
                    optionJYLX_pj = "卖出平今(自动)";

                if (orderManager.mTradeRecordZDWT.mMMLB == '0')
                    optionJYLX_pc = "买入开仓";
                else if (orderManager.mTradeRecordZDWT.mMMLB == '1')
                    optionJYLX_pc = "卖出开仓";
            } else if (filter == 3) {
                record_1.copy(orderManager.mTradeRecordZDWTPC);
                record_2.copy(orderManager.mTradeRecordZDWT);

                if (orderManager.mTradeRecordZDWTPC.mMMLB == '0')
                    optionJYLX_pj = "买入平仓(自动)";
                else if (orderManager.mTradeRecordZDWTPC.mMMLB == '1')
                    optionJYLX_pj = "卖出平仓(自动)";

                if (orderManager.mTradeRecordZDWT.mMMLB == '0')
                    optionJYLX_pc = "买入开仓";
                else if (orderManager.mTradeRecordZDWT.mMMLB == '1')
                    optionJYLX_pc = "卖出开仓";
            }
            orderConfirmDialog.setTitle("委托确认")
                    .setOptionInfo(optionName, optionReferId,
                            weituojia, record_1.mWTSL, null).setOptionJYLX(optionJYLX_pj).setKJFS()
                    .setOptionInfo_fs(optionName, optionReferId,
                            weituojia, record_2.mWTSL).setOptionJYLX_fs(optionJYLX_pc).setCancelable(false)
                    .setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Only the two copied records are sent, without the progress flag that the
                    // single-part path passes as true.
                    orderManager.requestWT(record_1, false, PbWPTradeOrderFragment.this);
                    orderManager.requestWT(record_2, false, PbWPTradeOrderFragment.this);
                    resetFokFakStatus();
                }
            }).setNegativeButton("取消", new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            }).show();
        }

        // One part or none: filter 4, 2 or 1 copies that part, and 0 copies the unsplit record,
        // labelled as an open.
        if (count <= 1) {
            record_1.clear();
            if (filter == 4) {
                record_1.copy(orderManager.mTradeRecordZDWTPJ);
                if (orderManager.mTradeRecordZDWTPJ.mMMLB == '0')
                    optionJYLX_pj = "买入平今(自动)";
                else if (orderManager.mTradeRecordZDWTPJ.mMMLB == '1')
                    optionJYLX_pj = "卖出平今(自动)";

            } else if (filter == 2) {
                record_1.copy(orderManager.mTradeRecordZDWTPC);
                if (orderManager.mTradeRecordZDWTPC.mMMLB == '0')
                    optionJYLX_pj = "买入平仓(自动)";
                else if (orderManager.mTradeRecordZDWTPC.mMMLB == '1')
                    optionJYLX_pj = "卖出平仓(自动)";
            } else if (filter == 1) {
                record_1.copy(orderManager.mTradeRecordZDWT);
                if (orderManager.mTradeRecordZDWT.mMMLB == '0')
                    optionJYLX_pj = "买入开仓";
                else if (orderManager.mTradeRecordZDWT.mMMLB == '1')
                    optionJYLX_pj = "卖出开仓";
            } else if (filter == 0) {
                record_1.copy(localRecord);
                if (localRecord.mMMLB == '0')
                    optionJYLX_pj = "买入开仓";
                else if (localRecord.mMMLB == '1')
                    optionJYLX_pj = "卖出开仓";
            }
            orderConfirmDialog.setTitle("委托确认")
                    .setOptionInfo(optionName, optionReferId,
                            weituojia, record_1.mWTSL, null).setOptionJYLX(optionJYLX_pj).setCancelable(false)
                    .setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // This single send passes true as its second argument, as the manual path
                    // does.
                    orderManager.requestWT(record_1, true, PbWPTradeOrderFragment.this);
                }
            }).setNegativeButton("取消", new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            }).show();
        }
    }

    /**
     * Clears the FOK and FAK flags in orderManager, then redraws both keys so the keyboard
     * matches.
     */
    private void resetFokFakStatus() {
        orderManager.resetFOKFAKStatus();
        invalidateFAKFOK();
    }

    /**
     * Applies a search result picked without a dropdown tap: it sets the contract, reloads data,
     * and takes the price mode and over-price flag from saved defaults rather than from
     * loadWPEntrustPriceMode.
     */
    public void procAutoSetSearchResult(PbStockSearchDataItem item) {
        PbCodeInfo newCodeInfo = new PbCodeInfo();
        newCodeInfo.ContractID = item.code;
        newCodeInfo.MarketID = item.market;
        newCodeInfo.GroupOffset = item.groupOffset;
        newCodeInfo.ContractName = item.name;
        orderManager.mCCSelectedIndex = -1;
        // As in the dropdown handler, the change check reads the old current option, so it must
        // come before setCurrentOption.
        if (isContractChanged(newCodeInfo)) {
            viewHolder.setTransTypeChecked(201);
        }
        PbGlobalData.getInstance().setCurrentOption(newCodeInfo);
        resetFokFakStatus();
        updateOptionData(false);
        viewHolder.getContractName().setThreshold(100);
        orderManager.mSellWTPriceMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                "DefaultOrderMode_WP", 0);
        orderManager.mbIsChaoYiUse = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig",
                "DefaultOrderMode_CHAOYI_WP", false);
        orderManager.setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[orderManager.mSellWTPriceMode], viewHolder.getTradePrice(), priceKeyBoard, viewHolder);
        viewHolder.updateHQView(viewInitialized, "", false, priceKeyBoard);
        orderManager.requestHQPushData(orderManager.mOptionCodeInfo, null, currentTabIndex);
        orderManager.requestDetail();
        orderManager.requestTrendLine();
        dismissKeyboards();
    }

    /**
     * Closes only the letter and digit keyboards; the price and count keyboards are left alone.
     */
    private void dismissKeyboards() {
        if (zmKeyBoard != null && zmKeyBoard.isShowing()) {
            zmKeyBoard.dismiss();
        }
        if (digitKeyBoard != null && digitKeyBoard.isShowing()) {
            digitKeyBoard.dismiss();
        }
    }

    /**
     * Redraws the FAK and FOK keys from the current flags in orderManager.
     */
    public void invalidateFAKFOK() {
        viewHolder.showFAK(orderManager.mbFak, priceKeyBoard);
        viewHolder.showFOK(orderManager.mbFok, priceKeyBoard);
    }

    /**
     * Closes the cancel progress dialog and stops its timer; the dialog field is cleared only when
     * it was showing.
     */
    public void closeCircleProgress() {
        if (circleProgressDialog != null && circleProgressDialog.isShowing()) {
            circleProgressDialog.cancel();
            circleProgressDialog.dismiss();
            circleProgressDialog = null;
        }
        if (circleProgressTimer != null) {
            circleProgressTimer.cancel();
        }
    }

    /**
     * Copies the global current option into orderManager and loads contract data; with
     * isJustPriceAndVolume true it skips the price mode reload, the quote lookup and the amount
     * request.
     */
    public void updateOptionData(boolean isJustPriceAndVolume) {
        // A null global option clears both the code info and the quote record, whereas a null
        // trade option leaves the old trade-side item in place.
        if (PbGlobalData.getInstance().getCurrentOption() != null) {
            orderManager.mOptionCodeInfo = PbGlobalData.getInstance().getCurrentOption();
        } else {
            orderManager.mOptionCodeInfo = null;
            orderManager.mOptionData = null;
        }
        if (PbGlobalData.getInstance().getCurrentTradeOption() != null) {
            orderManager.mTradeOptionData = PbGlobalData.getInstance().getCurrentTradeOption();
        }

        // A full reload reads the saved price mode and surplus setting, then fills the price field
        // for that mode.
        if (!isJustPriceAndVolume) {
            orderManager.getWPSellEntrustPriceMode();
            orderManager.getWPIsSurplus();
            orderManager.setPriceEditContent(PbQqSJPopWindow.sKjbjTypesSH[orderManager.mSellWTPriceMode], viewHolder.getTradePrice(),
                    priceKeyBoard, viewHolder);
        }
        // With only a trade-side item and no quote contract, just refreshDWBZJ and the amount
        // reset run; no quote is fetched.
        if (null == orderManager.mOptionCodeInfo && null != orderManager.mTradeOptionData) {
            orderManager.refreshDWBZJ();
            viewHolder.initKMSLAmount();
        } else {
            if (orderManager.mOptionCodeInfo != null && !isJustPriceAndVolume) {
                PbStockRecord stockRecord = new PbStockRecord();
                // If a local quote record exists it becomes mOptionData and quote push is
                // requested; otherwise setStockData is handed the code info.
                if (orderManager.getQHStockHQData(stockRecord, orderManager.mOptionCodeInfo, false)) {
                    orderManager.mOptionData = stockRecord;
                    orderManager.requestHQPushData(orderManager.mOptionCodeInfo, null, currentTabIndex);
                } else {
                    orderManager.setStockData(orderManager.mOptionCodeInfo);
                }
                orderManager.refreshDWBZJ();
                viewHolder.initKMSLAmount();
            }
        }
        if (!isJustPriceAndVolume)
            startRequestKMSLTimer(100);
    }


    /**
     * The price field gets a cursor-to-end watcher and a touch handler that opens the price
     * keyboard; the keyboard is made once and its market price list taps go to
     * sjItemClickListener.
     */
    private void initPriceAndAmountWatchers() {
        final EditText priceEditText = viewHolder.getTradePrice();
        viewHolder.getTradePrice().addTextChangedListener(new TradeTextWatcher(viewHolder.getTradePrice(), null));
        if (priceKeyBoard == null) {
            priceKeyBoard = new PbTradeOrderCodePriceKeyBoard(mActivity, true, itemsOnClick,
                    viewHolder.getTradePrice(), true, marketList);
        }
        priceKeyBoard.setSJListViewItemClick(sjItemClickListener);
        // The amount field gets the same watcher and a touch handler that opens the count
        // keyboard.
        viewHolder.getTradePrice().setOnTouchListener((v, event) -> onPriceFieldTouch(priceEditText, v, event));

        final EditText amountEditText = viewHolder.getTradeAmount();
        amountEditText.addTextChangedListener(new TradeTextWatcher(amountEditText, null));
        amountEditText.setOnTouchListener((v, event) -> onAmountFieldTouch(amountEditText, v, event));
    }

    /**
     * Opens the price keyboard on finger up; returning true when no contract is loaded consumes
     * the touch, so the field cannot be edited without a contract.
     */
    private boolean onPriceFieldTouch(EditText priceField, View v, MotionEvent event) {
        if (orderManager.mOptionData == null && orderManager.mTradeOptionData == null) {
            return true;
        }

        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP) {
            // TYPE_NULL and hiding the soft input keep the system keyboard closed, so only the
            // popup keyboard edits the field.
            priceField.setInputType(InputType.TYPE_NULL);
            priceField.setHorizontallyScrolling(false);
            priceField.setMaxLines(5);
            PbTradeDetailUtils.hideSoftInputMethod(priceField, mActivity);
            priceKeyBoard.ResetKeyboard(priceField);
            if (orderManager.mOptionData != null) {
                refreshSjList(orderManager.mOptionData.MarketID);
            } else {
                refreshSjList(0);
            }
            priceKeyBoard.upateKeyboardView();

            // FOK and FAK are offered only for a typed price (-1) or quoted modes 0 to 2.
            if (orderManager.mSellWTPriceMode == -1 ||
                    orderManager.mSellWTPriceMode == 0 || orderManager.mSellWTPriceMode == 1 || orderManager.mSellWTPriceMode == 2) {
                priceKeyBoard.setFOKFAKEnabled(true);
                priceKeyBoard.showFOKFAKBtn(true);
            } else {
                priceKeyBoard.setFOKFAKEnabled(false);
                priceKeyBoard.showFOKFAKBtn(false);
            }

            if (orderManager.mSellWTPriceMode >= 0 && orderManager.mSellWTPriceMode <= 2) {
                // setPriceMode clears the over-price flag, so it is saved and put back; over-price
                // stays disabled while already in use and enabled otherwise.
                boolean bChaoYi = orderManager.mbIsChaoYiUse;
                setPriceMode(orderManager.mSellWTPriceMode);
                orderManager.mbIsChaoYiUse = bChaoYi;

                if (orderManager.mbIsChaoYiUse) {
                    if (priceKeyBoard != null) {
                        priceKeyBoard.setChaoYiEnable(false);
                    }

                } else {
                    if (priceKeyBoard != null) {
                        priceKeyBoard.setChaoYiEnable(true);
                    }
                }
            }

            priceKeyBoard.setOutsideTouchable(true);
            priceKeyBoard.setFocusable(false);
            priceKeyBoard.showAtLocation((View) viewHolder.findViewById(R.id.rl_newtrade_parent),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        }
        // Returns false so the EditText still handles the touch itself.
        return false;
    }

    /**
     * Opens the count keyboard on finger up; as with price, it consumes the touch and does nothing
     * without a contract.
     */
    private boolean onAmountFieldTouch(EditText amountField, View v, MotionEvent event) {
        if (orderManager.mOptionData == null && orderManager.mTradeOptionData == null) {
            return true;
        }

        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP) {
            amountField.setInputType(InputType.TYPE_NULL);

            PbTradeDetailUtils.hideSoftInputMethod(amountField, mActivity);
            if (countKeyBoard == null) {
                countKeyBoard = new PbTradeOrderCountKeyBoard("9",
                        mActivity, itemsOnClick, amountField);
            } else {
                countKeyBoard.ResetKeyboard(amountField);
            }
            countKeyBoard.setOutsideTouchable(true);
            countKeyBoard.setFocusable(false);
            countKeyBoard.showAtLocation((View) viewHolder.findViewById(R.id.rl_newtrade_parent),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            // Marks the amount for replacement, so the first digit typed replaces the shown value.
            orderManager.mbInitInputAmount = true;
        }
        return false;
    }

    /**
     * Rebinds the count keyboard to the amount field when it exists.
     */
    private void resetAmountKeyboard() {
        if (countKeyBoard != null) {
            countKeyBoard.ResetKeyboard(viewHolder.getTradeAmount());
        }
    }


    /**
     * Sets the price mode and enables over-price only for modes 0 to 2; it always clears the
     * over-price flag, so callers that need it must set it again after this call.
     */
    private void setPriceMode(int mode) {
        orderManager.mSellWTPriceMode = mode;
        if (mode > -1 && mode < 3) {
            if (priceKeyBoard != null) {
                priceKeyBoard.setChaoYiEnable(true);
            }
        } else {
            if (priceKeyBoard != null) {
                priceKeyBoard.setChaoYiEnable(false);
            }
        }
        orderManager.mbIsChaoYiUse = false;
    }

    /**
     * Trend data adapter that reads orderManager's fields on each call, so the trend view always
     * sees the current contract and records; description and multi-day data are not provided.
     */
    public IPTrendData getIPTrendData() {
        return new IPTrendData() {
            @Override
            public Activity getActivityContext() {
                return mActivity;
            }

            @Override
            public PbCodeInfo getCodeInfo() {
                return orderManager.mOptionCodeInfo;
            }

            @Override
            public PbStockRecord getStockRecord() {
                return orderManager.mOptionData;
            }

            @Override
            public ArrayList<PbTrendRecord> getTrendData() {
                return orderManager.mTrendDataArray;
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

    /**
     * Asks orderManager for a sync refresh; the refresh icon calls it after passing the
     * five-second limit.
     */
    public void selfUpdate() {
        orderManager.requestWTSynFlash();
    }

    /**
     * Shows a lower tab: view tabs create their view once and reuse it, while the entrust and deal
     * tabs build a new fragment on each call.
     */
    private void switchTabContent(int which, boolean needChangeLayout) {
        switch (which) {
            case 0:
                if (ccView == null) {
                    ccView = new PbQhCCView(mActivity, mBaseHandler);
                }
                if (needChangeLayout) {
                    showTabView(which, ccView);
                }
                ccView.setupExpansionLayoutListener();
                break;
            case 1:
                if (kcView == null) {
                    kcView = new PbQhKCView(mActivity, (PbHandler) mBaseHandler, false);
                }
                kcView.setupExpansionLayoutListener();
                if (needChangeLayout) {
                    showTabView(which, kcView);
                }
                break;
            case 2:
                // The entrust list is made without the price change option before it is shown.
                entrustFragment = new PbQHTradeEntrustFragment();
                entrustFragment.setShowGaiJia(false);
                showTabFragment(which, entrustFragment);
                break;
            case 3:
                dealingsFragment = new PbQHTradeDealingsFragment();
                showTabFragment(which, dealingsFragment);
                break;
            case 4:
                if (selfView == null) {
                    selfView = new PbQhSelfView(mActivity, mBaseHandler);
                }
                selfView.setupLayoutListener();
                selfView.updateData(null, false);
                if (needChangeLayout) {
                    showTabView(which, selfView);
                }
                break;
            case 5:
                if (mxView == null) {
                    mxView = new PbQhMxView(mActivity, false);
                }
                mxView.setupLayoutListener();
                if (needChangeLayout) {
                    showTabView(which, mxView);
                }
                orderManager.requestDetail();
                break;
            case 6:
                if (trendLineView == null) {
                    trendLineView = new PbQhTrendLineView(mActivity, getIPTrendData(), fromHqDetail);
                }
                if (needChangeLayout) {
                    showTabView(which, trendLineView);
                }
                trendLineView.setupLayoutListener();
                trendLineView.updateData();
                orderManager.requestTrendLine();
                break;
        }
    }

    /**
     * Replaces the child fragment in the container; choosing the tab already shown does nothing,
     * and any views left from view tabs are removed first.
     */
    private void showTabFragment(int which, PbTradeDetailBaseFragment fragment) {
        if (which == currentTabIndex) {
            return;
        }
        currentTabIndex = which;
        if (viewHolder.getFragContainer().getChildCount() > 0) {
            viewHolder.getFragContainer().removeAllViews();
        }

        // The child back stack is popped before the replace so entries from earlier tabs do not
        // build up.
        FragmentManager fragmentManager = getChildFragmentManager();
        fragmentManager.popBackStack();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        ft.replace(viewHolder.getFragmentContainer(), fragment);
        ft.commit();

    }

    /**
     * With updateData true, holdings are recomputed and shown, then quote push and cloud
     * conditions are requested again; with false, cached holdings are redrawn, passing
     * updateProfit through.
     */
    public void updateChiCang(boolean updateData, boolean updateProfit) {
        if (ccView != null) {
            if (PbJYDataManager.getInstance().getCurrentTradeData() == null) {
                return;
            }
            if (updateData) {
                refreshHoldList();
                ccView.updateData(orderManager.mListData_CC, true, false);
                orderManager.requestHQPushData(null, null, currentTabIndex);
                requestYunConditions();
            } else {
                if (orderManager.mListData_CC != null) {
                    ccView.updateData(orderManager.mListData_CC, false, updateProfit);
                }
            }
        }
    }

    /**
     * Rebuilds the holding data in orderManager through detailHoldListJustMSSL.
     */
    private void refreshHoldList() {
        orderManager.detailHoldListJustMSSL();
    }

    /**
     * Puts a view into the lower area; choosing the tab already shown does nothing.
     */
    private void showTabView(int which, View view) {
        if (which == currentTabIndex) {
            return;
        }
        currentTabIndex = which;

        viewHolder.switchBottomView(view);
    }

    /**
     * Queries cloud conditions through PbYunJYManager, passing this page's handler and 2.
     */
    private void requestYunConditions() {
        PbYunJYManager.getInstance((PbHandler) mBaseHandler).queryYunConditions(2);
    }

    /**
     * Refreshes the tab 1 view only once it has been made.
     */
    private void updateKcView() {
        if (kcView != null) {
            kcView.updateData();
        }
    }

    /**
     * Closes the sending dialog; it is built again by the next showProgress.
     */
    protected void dissmissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Restarts the order reply timeout: after getWtTimeout() seconds, and a further 500 ms on the
     * handler, the check runs; a timeout of 10 gives about 10.5 s.
     */
    public void resetWTTimer() {
        if (mWTtimer != null) {
            mWTtimer.cancel();
        }
        mWTtimer = null;
        PbLog.d(TAG, "reset wt timer");
        mWTtimer = new Timer();
        mWTtimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mBaseHandler != null) {
                    mBaseHandler.postDelayed(() -> dispatchTimeoutCheck(), 500);
                }
            }

            // The check runs on the handler thread and stops if the activity is gone or closing;
            // if no reply has set mIsWTBack, a -1 network message goes to this page.
            private void dispatchTimeoutCheck() {
                if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) {
                    return;
                }

                dissmissProgress();
                if (orderManager.mIsWTBack == false) {
                    ((PbHandler) mBaseHandler).dispatchNetMsg(-1, mOwner,
                            mReceiver, PbJYDataManager.getInstance().getCurrentTradeData().cid);

                }
            }
        }, PbTradeConfigJson.getInstance().getWtTimeout() * 1000);
    }


    /**
     * Shows the sending dialog and starts the reply timeout; mIsWTBack is cleared first so only a
     * reply after this point counts.
     */
    public void showProgress() {
        dissmissProgress();
        orderManager.mIsWTBack = false;
        if (progressDialog == null) {
            progressDialog = new Dialog(PbActivityStack.getInstance().currentActivity(), R.style.AlertDialogStyle);
            progressDialog.setContentView(R.layout.pb_send_loading);
            progressDialog.setCancelable(false);
        }

        progressDialog.show();
        resetWTTimer();
    }

    /**
     * Shows the cancel progress dialog and checks after 10 s: it closes either way, and if
     * mIsWTCDSucess is still false it sends a -1 message for the given owner and receiver.
     */
    public void showCircleProgress(final int owner, final int receiver, final int cid) {
        closeCircleProgress();
        if (circleProgressDialog == null) {
            circleProgressDialog = new Dialog(PbActivityStack.getInstance().currentActivity(), R.style.AlertDialogStyle);
            circleProgressDialog.setContentView(R.layout.pb_send_loading);
            circleProgressDialog.setCancelable(false);
        }
        circleProgressDialog.show();
        circleProgressTimer = new Timer();
        circleProgressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mBaseHandler != null) {
                    mBaseHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (orderManager.mIsWTCDSucess) {
                                closeCircleProgress();
                                circleProgressTimer.cancel();
                            } else {
                                closeCircleProgress();
                                circleProgressTimer.cancel();
                                ((PbHandler) mBaseHandler).dispatchNetMsg(-1, owner,
                                        receiver, PbJYDataManager.getInstance().getCurrentTradeData().cid);
                            }
                        }
                    });
                }
            }
        }, 10000);
    }

    /**
     * Clears the trend records and redraws the trend view, for example before another contract's
     * data arrives.
     */
    private void clearTrendData() {
        orderManager.mTrendDataArray.clear();
        if (trendLineView != null) {
            trendLineView.updateAllView();
        }
    }

    /**
     * Clears both deal lists in orderManager and redraws the detail view with the empty list.
     */
    private void clearDealData() {
        orderManager.mDealDataArray.clear();
        orderManager.mCJDataArray.clear();
        if (mxView != null) {
            mxView.updateData(orderManager.mCJDataArray);
        }
    }

    /**
     * Lets orderManager refresh contract data for the current tab, then reloads holdings on tab 0,
     * deal detail on tab 5 and the trend on tab 6.
     */
    private void refreshOnResume() {
        orderManager.updateOptionDataForResume(viewHolder, currentTabIndex);

        if (currentTabIndex == 0) {
            updateChiCang(true, false);
        }

        if (currentTabIndex == 5) {//明细
            ArrayList<PbCJListData> tempArrayList = PbHQDataManager.getInstance().getFilterDealList(orderManager.mOptionData,
                    orderManager.mDealDataArray, orderManager.mDealShowMax);
            if (tempArrayList != null) {
                orderManager.mCJDataArray.clear();
                orderManager.mCJDataArray.addAll(tempArrayList);
            }
            mxView.updateData(orderManager.mCJDataArray);
            orderManager.requestDetail();
        }
        if (currentTabIndex == 6) {//走势图
            if (trendLineView != null) {
                trendLineView.updateAllView();
                orderManager.requestTrendLine();
            }
        }
    }

    /**
     * Refreshes funds, the quote area and the purchasable amounts; the quote area gets true while
     * the confirm dialog shows or the page is in front.
     */
    public void updateAllView() {
        orderManager.updateZJData();
        viewHolder.updateWPZJView();
        if ((orderConfirmDialog != null && orderConfirmDialog.isShowing()) || foregroundPage) {
            viewHolder.updateHQView(viewInitialized, "", true, priceKeyBoard);
        } else {
            viewHolder.updateHQView(viewInitialized, "", false, priceKeyBoard);
        }
        viewHolder.updateKMSLView(orderManager.mKMSL);
    }

    /**
     * Returns true for every message without other checks.
     */
    @Override
    public boolean onPreProcessMsg(JSONObject jsonObject, int owner, int receiver, int errorNo,
                                   int paramCount, int requestID, int packetLen) {
        return true;
    }

    /**
     * Handles trade pushes; all are ignored when no trade account is active, and owner 90000 on
     * tab 0 triggers a profit redraw from cached holdings.
     */
    @Override
    public void onDataPush(JSONObject jsonObject, int owner, int receiver, int functionNo,
                           int paramCount, int requestID, int packetLen) {
        if (PbJYDataManager.getInstance().getCurrentTradeData() == null) {
            return;
        }

        //盈亏更新
        if (owner == 90000 && currentTabIndex == 0) {
            updateChiCang(false, false);
        }

        // Owner 90007 messages are checked only as online withdraw notices; all other owners go to
        // the function number switch.
        if (owner == 90007) {
            if (isOnlineWithdrawPush(jsonObject)) {
                requestYunConditions();
            }
        } else {
            // Most trade pushes reload holdings and funds; the deal report and push 56014 also
            // refresh the order buttons and the purchasable amount.
            switch (functionNo) {
                case 56006:  //成交回报
                    PbLog.d(TAG, "Func_Push_CJHB:" + jsonObject.toString());
                    PbBaseActivity activity = (PbBaseActivity) mActivity;
                    updateChiCang(true, false);
                    viewHolder.updateOrderPriceBtn(false);
                    startRequestKMSLTimer(100);
                    orderManager.updateZJData();
                    viewHolder.updateWPZJView();
                    break;
                case 56004: {
                    // Field "223" of push 56004 selects the work: 1 reloads today's order lists
                    // and funds, while 3 and 5 reload holdings and funds.
                    int gxbz = PbSTD.StringToInt(jsonObject.getAsString("223"));
                    if (gxbz == 1) {
                        orderManager.mDRWTCDList = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
                        orderManager.mDRWTList = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT();
                        onEntrustListUpdated();
                        if (currentTabIndex == 1) {
                            updateKcView();
                        }
                        orderManager.updateZJData();
                        viewHolder.updateWPZJView();
                    } else if (gxbz == 3) {
                        PbLog.d(TAG, "Func_Push_WTHB:" + jsonObject.toString());
                        updateChiCang(true, false);
                        orderManager.updateZJData();
                        viewHolder.updateWPZJView();
                    } else if (gxbz == 5) {
                        updateChiCang(true, false);
                        orderManager.updateZJData();
                        viewHolder.updateWPZJView();
                    }
                }
                break;
                // Order reports are not handled at once but merged through scheduleDrwtUpdate.
                case 56005: {//委托回报
                    PbLog.d(TAG, "Func_Push_WTHB:" + jsonObject.toString());
                    scheduleDrwtUpdate(jsonObject, receiver);
                }
                break;
                case 6012:
                    orderManager.updateZJData();
                    viewHolder.updateWPZJView();
                    break;
                case 56014:
                    PbLog.d(TAG, "Func_Push_CCGX:" + jsonObject.toString());
                    updateChiCang(true, false);
                    viewHolder.updateOrderPriceBtn(false);
                    startRequestKMSLTimer(100);
                    orderManager.updateZJData();
                    viewHolder.updateWPZJView();
                    break;
                case 56019:
                    updateChiCang(true, false);
                    viewHolder.updateOrderPriceBtn(false);
                    orderManager.updateZJData();
                    viewHolder.updateWPZJView();
                    break;
            }
        }
    }

    /**
     * Reads whether to show the order number toast from preferences, on by default.
     */
    private void loadFdtsSetting() {
        showFdtsPrompt = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_JYHB_FDTS_Set_WP", true);
    }

    /**
     * Merges order report pushes: each push removes the pending run and posts again 1000 ms later,
     * so pushes at 0, 300 and 600 ms lead to one run at about 1600 ms with the last push stored.
     */
    private void scheduleDrwtUpdate(JSONObject jsonObject, int receiver) {
        if (mBaseHandler != null) {
            mBaseHandler.removeCallbacks(drwtUpdateRunnable);
            drwtUpdateRunnable.setPending(jsonObject, receiver);
            mBaseHandler.postDelayed(drwtUpdateRunnable, 1000);
        }
    }

    /**
     * True only when the parsed notice has type 6 and status "24"; a null parse gives false.
     */
    private boolean isOnlineWithdrawPush(JSONObject jsonObject) {
        PbNotificationBean msgBean = PbYTZUtils.pareseOnlinePush(jsonObject);
        if (msgBean == null) {
            return false;
        } else if (msgBean.msgTypeInt != 6 || !"24".equals(msgBean.msgStatus)) {
            return false;
        }
        return true;
    }

    /**
     * Shows an order result in one reused dialog; if it is already open, only its message is
     * replaced, so quick errors do not stack dialogs.
     */
    private void showEntrustMessage(String message) {
        if (entrustDialog == null) {
            entrustDialog = new PbAlertDialog(mActivity).builder();
        }
        if (entrustDialog.isShowing()) {
            entrustDialog.setMsg(message);
        } else {
            entrustDialog.setTitle("委托").setMsg(message).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            }).show();
        }
    }


    /**
     * Handles replies to this page's requests, matching them by function number and by request
     * codes kept in orderManager.
     */
    @Override
    public void onDataAllReturn(JSONObject jsonObject, int owner, int receiver, int functionNo,
                                int paramCount, int requestID, int packetLen) {
        // Owner 90005 only redraws the self-stock tab when it is shown; it is handled before the
        // null check on the JSON.
        if (owner == 90005) {
            if (currentTabIndex == 4) {
                if (selfView != null) {
                    selfView.updateData(null, false);
                }
            }
            return;
        }
        if (jsonObject == null) {
            return;
        }

        // Field "1" holds the error code; values below 0 mean failure in the order branches.
        int errorCode = PbSTD.StringToInt(jsonObject.getAsString("1"));

        if (orderManager.mRequestCode[2] == requestID && functionNo == 6014) {
            updateChiCang(true, false);

        } else if (functionNo == 6012 || functionNo == 9701) {
            orderManager.updateZJData();
            viewHolder.updateWPZJView();

        } else if (functionNo == 6044) {
            JSONArray jsArray = (JSONArray) jsonObject.get("data");
            if (jsArray != null && jsArray.size() > 0) {
                JSONObject jsNode = (JSONObject) jsArray.get(0);
                // Purchasable amount replies go to mKMSL slots 0 to 3 by request code slots 6 to
                // 9; the value is read from field "250", and a reply matching none of these codes
                // still redraws the view.
                if (orderManager.mRequestCode[6] == requestID) {
                    orderManager.mKMSL[0] = (int) PbSTD.StringToValue(jsNode.getAsString("250"));
                } else if (orderManager.mRequestCode[7] == requestID) {
                    orderManager.mKMSL[1] = (int) PbSTD.StringToValue(jsNode.getAsString("250"));
                } else if (orderManager.mRequestCode[8] == requestID) {
                    orderManager.mKMSL[2] = (int) PbSTD.StringToValue(jsNode.getAsString("250"));
                } else if (orderManager.mRequestCode[9] == requestID) {
                    orderManager.mKMSL[3] = (int) PbSTD.StringToValue(jsNode.getAsString("250"));
                }
                viewHolder.updateKMSLView(orderManager.mKMSL);
            }

        } else if (functionNo == 6021 && (requestID == orderManager.mRequestCode[5] ||
                requestID == orderManager.mRequestCode[10] ||
                requestID == orderManager.mRequestCode[11])) {
            // Order replies for request codes 5, 10 and 11 end the wait; code 11 also controls
            // mbKJFSRuning, cleared on error and set on success before startKJFS.
            orderManager.mIsWTBack = true;
            dissmissProgress();
            if (errorCode < 0) {
                if (requestID == orderManager.mRequestCode[11]) {
                    orderManager.mbKJFSRuning = false;
                }
                String errMsg = jsonObject.getAsString("2");
                showEntrustMessage(errMsg);
            } else {
                // On success holdings, today's deals and today's orders are requested again, and
                // the order number from field "65" is toasted when enabled.
                orderManager.requestHoldStock(null, null);
                orderManager.requestDRCJ();
                orderManager.requestDRWT();
                JSONArray jsArray = (JSONArray) jsonObject.get("data");
                String wtbh = "";
                if (jsArray != null && jsArray.size() > 0) {
                    JSONObject jsObject = (JSONObject) jsArray.get(0);
                    if (jsObject != null) {
                        wtbh = jsObject.getAsString("65");//委托编号
                    }
                }
                String showText = String.format("委托编号：%s", wtbh);
                if (showFdtsPrompt) {
                    Toast.makeText(mActivity, showText, Toast.LENGTH_SHORT).show();
                }
                if (requestID == orderManager.mRequestCode[11]) {
                    orderManager.mbKJFSRuning = true;
                    orderManager.mTradeWTBHArray.add(wtbh);
                    orderManager.startKJFS();
                }
            }

        } else if (functionNo == 6021) {
            // Other order replies belong to split orders: each known code is removed and restarts
            // the timeout, and when the last code of a group returns, the wait ends with a "sent"
            // toast.
            boolean isKJFS = false;
            // Example: three split orders give three codes; the first two replies each restart the
            // timeout, and the third empties the list and closes the dialog.
            if (orderManager.mWTRequestCodeArray.size() > 0 && orderManager.mWTRequestCodeArray.contains(requestID)) {
                resetWTTimer();
                orderManager.mWTRequestCodeArray.remove((Integer) requestID);
                if (orderManager.mWTRequestCodeArray.size() == 0) {
                    orderManager.mIsWTBack = true;
                    dissmissProgress();
                    ToastUtils.showToast("委托已发送");
                }
                Log.d("CDLOG", " all close wt code array size:" + orderManager.mWTRequestCodeArray.size());

            } else if (orderManager.mKJFSRequestCodeArray.size() > 0 && orderManager.mKJFSRequestCodeArray.contains(requestID)) {
                isKJFS = true;
                orderManager.mKJFSRequestCodeArray.remove((Integer) requestID);
                resetWTTimer();
                if (orderManager.mKJFSRequestCodeArray.size() == 0) {
                    orderManager.mIsWTBack = true;
                    dissmissProgress();
                    ToastUtils.showToast("委托已发送");
                }
                Log.d("CDLOG", " kjfs wt code array size:" + orderManager.mKJFSRequestCodeArray.size());
            }

            // Any failing reply ends the wait at once and shows field "2", or "委托失败" when it is
            // blank.
            if (errorCode < 0) {
                orderManager.mIsWTBack = true;
                dissmissProgress();
                if (isKJFS) {
                    orderManager.mbKJFSRuning = false;
                }
                String errMsg = jsonObject.getAsString("2");
                if (errMsg == null || errMsg.isEmpty()) {
                    errMsg = "委托失败";
                }
                Log.d("CDLOG", " wt error:" + errMsg);
                showEntrustMessage(errMsg);
            } else {
                // A successful part of the other split group stores its order number, and
                // startKJFS runs only once every code of that group has returned.
                if (isKJFS) {
                    JSONArray jsArray = (JSONArray) jsonObject.get("data");
                    if (jsArray != null && jsArray.size() > 0) {
                        JSONObject jsObject = (JSONObject) jsArray.get(0);
                        String wtbh = jsObject.getAsString("65");//委托编号
                        orderManager.mbKJFSRuning = true;
                        orderManager.mTradeWTBHArray.add(wtbh);
                        if (orderManager.mKJFSRequestCodeArray.size() == 0) {
                            orderManager.startKJFS();
                        }
                    }
                }
            }

        } else if (functionNo == 6019) {
            // Function 6019 reloads today's order lists and holdings, then funds and, on tab 1,
            // its view.
            orderManager.mDRWTCDList = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
            orderManager.mDRWTList = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT();
            orderManager.requestHoldStock(null, null);
            orderManager.updateZJData();
            viewHolder.updateWPZJView();
            onEntrustListUpdated();
            if (currentTabIndex == 1) {
                updateKcView();
            }

        } else if (functionNo == 56006) {
            // A deal report reply re-requests holdings, orders and deals when the stored report
            // list has rows.
            JSONObject msjConfig = PbJYDataManager.getInstance().getCurrentTradeData().GetCJHB();
            JSONArray jsArray = (JSONArray) msjConfig.get("data");
            if (jsArray.size() > 0) {
                orderManager.requestHoldStock(null, null);
                orderManager.requestDRWT();
                orderManager.requestDRCJ();
            }
        } else if (functionNo == 6022) {
            // Cancel replies set mIsWTCDSucess, which the cancel timeout checks, close the
            // progress dialog and toast the result; today's orders are requested again either way.
            String errMsg = jsonObject.getAsString("2");
            if (errorCode < 0) {
                orderManager.mIsWTCDSucess = false;
                closeCircleProgress();
                Toast.makeText(mActivity, errMsg, Toast.LENGTH_LONG).show();
            } else {
                orderManager.mIsWTCDSucess = true;
                closeCircleProgress();
                Toast.makeText(mActivity, "撤单请求已发送成功", Toast.LENGTH_SHORT).show();
            }
            orderManager.requestDRWT();
        }
    }

    /**
     * Reloads today's order lists after an order report push; the lists load on a computation
     * thread and tab refreshes follow on the main thread.
     */
    class UpdateDRWTRunnable implements Runnable {

        JSONObject pendingObject;
        int pendingType;

        /**
         * Stores the last push and receiver; scheduleDrwtUpdate overwrites them each time, so only
         * the latest is kept.
         */
        public void setPending(JSONObject pendingObject, int pendingType) {
            this.pendingObject = pendingObject;
            this.pendingType = pendingType;
        }

        /**
         * Starts the async load, then refreshes order buttons, purchasable amount and funds at
         * once, without waiting for the load to finish.
         */
        @Override
        public void run() {
            Observable.create(emitter -> loadDrwtData(emitter))
                    .subscribeOn(Schedulers.computation())
                    .throttleWithTimeout(200, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread(), false, 100)
                    .subscribe(o -> {}, e -> onLoadError(e), () -> onDrwtLoadComplete());
            onEntrustListUpdated();
            viewHolder.updateOrderPriceBtn(false);
            startRequestKMSLTimer(100);
            orderManager.updateZJData();
            viewHolder.updateWPZJView();
        }

        /**
         * Reads both order lists from the current trade data into orderManager and completes
         * without sending items.
         */
        private void loadDrwtData(ObservableEmitter emitter) throws Exception {
            orderManager.mDRWTCDList = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
            orderManager.mDRWTList = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT();
            emitter.onComplete();
        }

        /**
         * Runs on the main thread after the load: tabs 1 and 2 rebuild holdings and the tab 1
         * view, and tab 0 reloads holdings.
         */
        private void onDrwtLoadComplete() throws Exception {
            if (currentTabIndex == 1 || currentTabIndex == 2) {
                refreshHoldList();
                updateKcView();
            }

            if (currentTabIndex == 0) {
                updateChiCang(true, false);
            }
        }
    }

    private static void onLoadError(Throwable e) throws Exception {
    }


    @Override
    public void onDataRepReturn(JSONObject jsonObject, int owner, int receiver, int errorNo,
                                int paramCount, int requestID, int packetLen) {
    }

    /**
     * Module status changes: a quote module status 20 re-requests quote push, detail and trend;
     * other modules show field "2" of the JSON in an alert.
     */
    @Override
    public void onModuleCurrentStatus(Bundle bundle, JSONObject jsonObject, int module, int
            subModule, int currentStatus, int informationType, int informationID, int currentStep) {

        if (bundle == null) {
            return;
        }

        // The status is read from the bundle key "status", 0 when missing; a null bundle returns
        // before any work.
        int type = bundle.getInt("status", 0);
        if (module == 90000) {
            //行情推送时
            if (type == 20) {
                orderManager.requestHQPushData(orderManager.mOptionCodeInfo, null, currentTabIndex);
                orderManager.requestDetail();
                orderManager.requestTrendLine();

            }
            return;
        }

        if (jsonObject == null) {
            return;
        }

        String notice = jsonObject.getAsString("2");
        new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg(notice)
                .setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show();

    }

    /**
     * Request timeouts show field "2" when given, or "发送数据超时" when the JSON or the field is
     * missing.
     */
    @Override
    public void onDataTimeOut(JSONObject jsonObject, int owner, int receiver, int param,
                              int paramCount, int requestID, int packetLen) {

        String notice = null;
        if (jsonObject != null) {
            notice = jsonObject.getAsString("2");
        }

        if (notice == null) {
            notice = "发送数据超时";
        }

        new PbAlertDialog(mActivity).builder().setTitle("提示").setMsg(notice)
                .setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton("确认", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }).show();

    }

    /**
     * Handles local messages from child views and lists, keyed by msg.what, with the row index in
     * arg1.
     */
    @Override
    public void onOtherMsgReceived(Message msg, JSONObject jsonObject, int owner, int receiver,
                                   int functionNo, int paramCount, int requestID, int packetLen) {

        switch (msg.what) {
            case 5001:
                // Message 5001 with function 1005, arg1 2 and tab 0 rebuilds stop-loss data with
                // holdings and redraws profit only.
                if (functionNo == PbSTD.StringToInt("1005") && msg.arg1 == 2 && currentTabIndex == 0) {
                    orderManager.detailZSZYWithHoldData();
                    updateChiCang(false, true);
                }
                break;
            // Position rows select a contract; 100008 also collapses the lower area first, and
            // 100020 does the same for a self-stock row.
            case 100000:
                onPositionSelected(msg.arg1);
                break;
            case 100008:
                collapseContent();
                onPositionSelected(msg.arg1);
                break;
            case 100020:
                int iIndex = msg.arg1;
                collapseContent();
                onSelfStockSelected(iIndex);
                break;
            // Cancel requests: 100011 reads the row from the cancellable order list and 100012
            // from the full today order list.
            case 100011:
                cancelOrder(msg.arg1, true);
                break;
            case 100012:
                cancelOrder(msg.arg1, false);
                break;
            // A single search result is applied automatically only when the typed text matches its
            // name, ext code, code, full pinyin or short pinyin, ignoring case.
            case 100003:
                if (orderManager.mSearchResultList.size() == 1) {
                    PbStockSearchDataItem item = orderManager.mSearchResultList.get(0);

                    String name = viewHolder.getContractName().getText().toString();
                    if (name != null && (name.equalsIgnoreCase(item.name) || name.equalsIgnoreCase(item.extcode) ||
                            name.equalsIgnoreCase(item.code) || name.equalsIgnoreCase(item.quanPin) || name.equalsIgnoreCase(item.jianpin))) {
                        procAutoSetSearchResult(item);
                    }
                }
                break;
            // Opens the condition editor for the tapped row of mJZSZYArray when it has a
            // conditionID.
            case 100007:
                int conditionIndex = msg.arg1;
                JSONObject info = (JSONObject) orderManager.mJZSZYArray.get(conditionIndex);
                if (info != null) {
                    String conditionID = info.getAsString("conditionID");
                    if (conditionID != null) {
                        PbYTZUtils.startEditZSZYPage(mActivity, conditionID);
                    }
                }
                break;
            // Price type sent in bundle key "sjlx": handled like a market price list tap, with the
            // same fallback to saved defaults when it is empty.
            case 100010: {
                setPriceMode(-1);

                Bundle bundle = msg.getData();
                String sjType = bundle.getString("sjlx");
                if (sjType.isEmpty()) {
                    orderManager.mSellWTPriceMode = PbPreferenceEngine.getInstance().getInt("MySettingConfig",
                            "DefaultOrderMode_WP", 0);
                    orderManager.mbIsChaoYiUse = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig",
                            "DefaultOrderMode_CHAOYI_WP", false);
                    sjType = PbQqSJPopWindow.sKjbjTypesSH[orderManager.mSellWTPriceMode];
                    orderManager.setPriceEditContent(sjType, viewHolder.getTradePrice(), priceKeyBoard, viewHolder);
                } else {
                    orderManager.setPriceEditContent(sjType, viewHolder.getTradePrice(), priceKeyBoard, viewHolder);
                    orderManager.mSJPrice = sjType;
                }

                viewHolder.initKMSLAmount();
                viewHolder.updateOrderPriceBtn(false);
                startRequestKMSLTimer(100);
            }
            break;
        }
    }

    /*------------------------------------------hqmsg handler-----------------------------------*/

    @Override
    public void onHQTrendDataResult(ArrayList<PbCodeInfo> codeInfoList, int errorCode) {
        // HQ callbacks may come off the UI thread, so each one moves its work to runOnUiThread.
        runOnUiThread(() -> onTrendReturnUpdate());
    }

    /**
     * Trend replies redraw only while tab 6 is shown and onTrendReturn reports new data.
     */
    private void onTrendReturnUpdate() {
        if (currentTabIndex == 6) {
            if (orderManager.onTrendReturn()) {
                if (trendLineView != null) {
                    trendLineView.updateData();
                }
            }
        }
    }

    @Override
    public void onHQDetailDataResult(final ArrayList<PbCodeInfo> dataList, int errorCode) {
        runOnUiThread(() -> onDetailDataUpdated(dataList));
    }

    /**
     * Deal detail replies are used only for the current contract, and the detail view is redrawn
     * only on tab 5.
     */
    @SuppressWarnings("rawtypes")
    private void onDetailDataUpdated(final ArrayList dataList) {
        if (orderManager.isCurrentContract(dataList)) {
            if (orderManager.onDealDataReturn()) {
                orderManager.updateCJList();
                if (mxView != null && currentTabIndex == 5) {
                    mxView.updateData(orderManager.mCJDataArray);
                }
            }
        }
    }

    @Override
    public void onHQDataPush(int owner, int receiver, int errorCode, int subCode, JSONObject jsonObject) {

        // The push's error code is passed on; onMarketStatusPush acts only on 17.
        runOnUiThread(() -> onMarketStatusPush(errorCode));

    }

    /**
     * Error code 17 clears the shown prices, deal detail and trend, then redraws the self-stock or
     * position tab when shown.
     */
    private void onMarketStatusPush(int errorCode) {

        boolean marketStatusPush = errorCode == 17;
        if (marketStatusPush) {
            viewHolder.clearPrices();
            clearDealData();
            clearTrendData();

            if (currentTabIndex == 4)//自选
            {
                if (selfView != null) {
                    selfView.updateData(null, false);
                }
            } else if (currentTabIndex == 0) {//持仓
                updatePositionPush();
            }
        }
    }

    @Override
    public void onHQQuotationPushResult(final ArrayList<PbCodeInfo> codeInfoList, int isAll,
                                        int errorCode, int subCode, JSONObject jsonObject) {
        if (codeInfoList == null) {
            return;
        }

        // Pushes with no code list are dropped before the UI thread hop.
        runOnUiThread(() -> onQuotationPushed(codeInfoList));
    }

    /**
     * Quote pushes redraw the visible self-stock or position tab, then reload the current
     * contract's record and redraw the quote area when one is found.
     */
    @SuppressWarnings("rawtypes")
    private void onQuotationPushed(final ArrayList codeInfoList) {
        if (currentTabIndex == 4) {

            if (selfView != null) {
                selfView.updateData(codeInfoList, true);
            }
        } else if (currentTabIndex == 0) {//持仓
            updatePositionPush();
        }

        PbStockRecord stockRecord = new PbStockRecord();
        if (orderManager.mOptionCodeInfo != null) {
            if (orderManager.getQHStockHQData(stockRecord, orderManager.mOptionCodeInfo, false)) {
                orderManager.mOptionData = stockRecord;
                viewHolder.updateHQView(viewInitialized, "", true, priceKeyBoard);
            }
        }
    }

    /**
     * Redraws the position list only when the view exists and the connection state is 1709.
     */
    public void updatePositionPush() {
        if (ccView == null)
            return;
        PbTradeData currentAccount = PbJYDataManager.getInstance().getCurrentTradeData();
        if (currentAccount != null && currentAccount.mCurrentConnectState == 1709) {
            ccView.updateListView();
        }
    }

    private void onEntrustListUpdated() {

    }


    /**
     * Drops the chosen contract when the user edits its name: the text before the change is saved,
     * and if it was the contract name and the length differs, both quote fields and the global
     * option are cleared.
     */
    private class OptionTextWatcher implements TextWatcher {
        private String lastText;
        private EditText editText;

        OptionTextWatcher(EditText editText, TextView button) {
            this.editText = editText;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // mSelfSearch marks a text change made by self-stock selection; that one change is
            // skipped and the flag cleared.
            if(!orderManager.mSelfSearch)
            {
                int length = editText.getText().length();
                editText.setSelection(length);
                // Example: with "ABC" selected, deleting one character gives a length of 2 against
                // 3, so the contract, timers and views are cleared; retyping the same text does
                // not clear it.
                if (lastText != null && !lastText.isEmpty() && lastText.length() != editText.getText().length() && orderManager.mOptionCodeInfo != null &&
                        orderManager.mOptionData != null && orderManager.mOptionData.ContractName.equals(lastText)) {
                    orderManager.mOptionCodeInfo = null;
                    orderManager.mOptionData = null;
                    PbGlobalData.getInstance().setCurrentOption(orderManager.mOptionCodeInfo);
                    resetFokFakStatus();
                    stopRequestKMSLTimer();
                    viewHolder.clearOptionViews(ccView, priceKeyBoard, mxView, trendLineView);
                }
            }
            else
            {
                orderManager.mSelfSearch = false;
            }


        }


        /**
         * Saves the text before each change for the comparison in afterTextChanged.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            lastText = String.valueOf(s);
        }


        /**
         * Shows the clear button while the field has text and hides it when the field is empty.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (s.length() > 0) {
                viewHolder.getClearTextBtn().setVisibility(View.VISIBLE);
            } else {
                viewHolder.getClearTextBtn().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Keeps the cursor at the end after each change, so popup keyboard input always appends at the
     * end.
     */
    public static class TradeTextWatcher implements TextWatcher {
        private EditText editText;

        public TradeTextWatcher(EditText editText, TextView button) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }


        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }


        @Override
        public void afterTextChanged(Editable s) {
            int length = editText.getText().length();
            editText.setSelection(length);
        }
    }

    /**
     * Resets the limit tab, then loads the market list for the market id (0 when only trade-side
     * data exists) and shows it in the price keyboard.
     */
    private void refreshSjList(int marketID) {
        priceKeyBoard.resetXianJia();
        marketList = orderManager.getMarket(marketID);
        priceKeyBoard.updateSJListView(marketList);
    }

    /**
     * True unless both old and new codes exist and match on contract id and market id; a null new
     * code or no current option counts as changed.
     */
    private boolean isContractChanged(PbCodeInfo newCodeInfo) {
        boolean contractChanged = true;
        if (newCodeInfo != null && newCodeInfo.ContractID != null) {
            /**
             * 判断新旧合约代码是否相等
             **/
            PbCodeInfo oldCodeInfo = PbGlobalData.getInstance().getCurrentOption();
            if (oldCodeInfo != null && oldCodeInfo.ContractID != null) {

                if (!oldCodeInfo.ContractID.equals(newCodeInfo.ContractID)) {//合约代码不同
                    contractChanged = true;
                } else if (oldCodeInfo.MarketID != newCodeInfo.MarketID) {//市场id不同
                    contractChanged = true;
                } else {
                    contractChanged = false;
                }
            }
        }
        return contractChanged;
    }

    /**
     * Builds a cancel request for one order row: with bDRWTCD it reads the cancellable order list,
     * otherwise the "data" array of today's orders; a missing list or an index past the end
     * returns silently.
     */
    private void cancelOrder(int index, boolean bDRWTCD) {
        PbJYDataManager.getInstance().resetOnlineTime();
        JSONArray jsArray = null;
        PbTradeLocalRecord localRecord = new PbTradeLocalRecord();
        if (bDRWTCD) {
            jsArray = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT_CD();
        } else {
            JSONObject data = PbJYDataManager.getInstance().getCurrentTradeData().GetDRWT();
            if (data != null) {
                jsArray = (JSONArray) data.get("data");
            }
        }

        if (jsArray == null) {
            return;
        }

        if (index > (jsArray.size() - 1)) {
            return;
        }

        JSONObject js = null;
        js = (JSONObject) jsArray.get(index);
        if (js == null) {
            return;
        }

        // Row fields follow the labels on each line; the seat number comes from the market, while
        // the order seat comes from field "162".
        localRecord.mStockCode = js.getAsString("63"); //合约代码
        localRecord.mStockMC = js.getAsString("64"); //合约名称
        localRecord.mWTBH = js.getAsString("65"); //委托编号
        localRecord.mWTSHJ = js.getAsString("160"); //委托时间
        localRecord.mMarketCode = js.getAsString("54"); //市场代码
        localRecord.mXWH = PbJYDataManager.getInstance().getCurrentTradeData()
                .GetXWHFromMarket(localRecord.mMarketCode); //席位号
        localRecord.mXDXW = js.getAsString("162"); //席位号
        localRecord.mWTZT = js.getAsString("156"); //委托状态
        localRecord.mWTZTMC = js.getAsString("157"); //委托状态名称


        // Maps trade market and code back to quote market and code, so the name table can supply a
        // name and tell if the contract is an option.
        StringBuffer tradeCode = new StringBuffer();
        StringBuffer deliveryDate = new StringBuffer();
        short hqMarketID = (short) PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(localRecord.mMarketCode,
                localRecord.mStockCode, tradeCode, deliveryDate);
        String hqContractID = tradeCode.toString();
        boolean isQuanQi = false;
        PbNameTableItem stockInfo = PbHQDataManager.getInstance().getNameTableItem(hqMarketID, hqContractID);
        if (stockInfo != null) {
            isQuanQi = PbDataTools.isStockQHQiQuan(stockInfo.MarketID, stockInfo.GroupFlag);
            localRecord.mStockMC = stockInfo.ContractName;
        }


        localRecord.mWTPrice = js.getAsString("129");//委托价
        localRecord.mWTSL = js.getAsString("130");//委托数量（总量）
        String cjslStr = js.getAsString("113");// 成交数量（已成数量）

        // Blank or missing amounts count as 0, and the cancel amount is total minus filled: 10
        // ordered with 4 filled shows 6.
        int wtsl;
        if (localRecord.mWTSL != null) {
            if (localRecord.mWTSL.length() == 0) {
                localRecord.mWTSL = "0";
            }
            wtsl = (int) PbSTD.StringToValue(localRecord.mWTSL);
        } else {
            wtsl = 0;
        }
        int wtcj = cjslStr != null ? (int) PbSTD.StringToValue(cjslStr.length() == 0 ? "0" : cjslStr) : 0;

        String sWTKC = PbSTD.IntToString(wtsl - wtcj);

        String kpbz = js.getAsString("44");
        // The account id is filled from the market when the row gives none; mGDZH starts empty on
        // a new record, so this always runs here.
        if (localRecord.mGDZH == null || localRecord.mGDZH.isEmpty()) {
            localRecord.mGDZH = PbJYDataManager.getInstance().getCurrentTradeData().GetGDZHFromMarket(localRecord.mMarketCode, "");
        }

        if (orderConfirmDialog != null) {
            orderConfirmDialog.dismiss();
        } else
            orderConfirmDialog = new PbAlertDialog(getActivity()).builder();
        orderConfirmDialog.clear();

        // With confirm turned off the cancel is sent at once, storing its request code in slot 12;
        // otherwise a dialog lists order number, time, status, name, price and cancel amount.
        if (PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is XDCDFS_Set_WP", true) == false) {
            orderManager.mRequestCode[12] = PbJYDataManager.getInstance().Request_WTCD(-1, this.mOwner, this.mReceiver,
                    localRecord.mWTBH, localRecord.mWTSHJ, localRecord.mGDZH, localRecord.mMarketCode, localRecord.mStockCode,
                    localRecord.mXWH, localRecord.mXDXW, kpbz);
        } else {
            ArrayList<String> listTenString = new ArrayList<>();
            listTenString.add("委托编号:");
            listTenString.add(localRecord.mWTBH);

            listTenString.add("委托日期:");
            listTenString.add(localRecord.mWTSHJ);

            listTenString.add("委托状态:");
            listTenString.add(localRecord.mWTZTMC);

            listTenString.add("合约名称:");
            // Options show the name alone; other contracts show the name with the trade code in
            // brackets.
            if (isQuanQi)
                listTenString.add(localRecord.mStockMC);
            else
                listTenString.add(localRecord.mStockMC + " (" + localRecord.mStockCode + ")");

            listTenString.add("委托价格:");
            listTenString.add(localRecord.mWTPrice);

            listTenString.add("撤单数量:");
            listTenString.add(sWTKC);

            orderConfirmDialog.setTitle("撤单确认").setSelfDefinedTenTxt(listTenString)
                    .setCancelable(false).setCanceledOnTouchOutside(false)
                    .setPositiveButton("确认", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Confirm sends the cancel, clears the six-row content, clears
                            // mIsWTCDSucess and starts the ten-second cancel progress, which the
                            // 6022 reply or the timeout ends.
                            orderManager.mRequestCode[12] = PbJYDataManager.getInstance()
                                    .Request_WTCD(-1, PbWPTradeOrderFragment.this.mOwner, PbWPTradeOrderFragment.this.mReceiver,
                                            localRecord.mWTBH, localRecord.mWTSHJ, localRecord.mGDZH, localRecord.mMarketCode,
                                            localRecord.mStockCode, localRecord.mXWH, localRecord.mXDXW, kpbz);
                            orderConfirmDialog.reSetSelfDefinedTenTxt();
                            orderManager.mIsWTCDSucess = false;
                            showCircleProgress(PbWPTradeOrderFragment.this.mOwner,
                                    PbWPTradeOrderFragment.this.mReceiver, PbJYDataManager.getInstance().getCurrentCid());
                        }
                    }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    orderConfirmDialog.reSetSelfDefinedTenTxt();
                }
            }).show();
        }

    }

    /**
     * 自选选中
     */
    private void onSelfStockSelected(int index) {
        // Marks the next contract name change as made by selection, so OptionTextWatcher keeps the
        // contract.
        orderManager.mSelfSearch = true;
        clearDealData();
        clearTrendData();

        ArrayList<PbCodeInfo> selfCodeList = PbNewSelfDataManager.getInstance().getAllSelfStockList();
        ArrayList<PbCodeInfo> qhSelfList = new ArrayList<PbCodeInfo>();
        qhSelfList.addAll(selfCodeList);
        // Keeps only self-stocks found in the name table that isStockWP accepts; the loop runs
        // backwards so removals do not shift unread entries, and the index arg refers to this
        // filtered list.
        for (int i = qhSelfList.size() - 1; i >= 0; i--) {
            PbCodeInfo codeInfo = qhSelfList.get(i);
            PbNameTableItem stockInfo = PbHQDataManager.getInstance().getNameTableItem(codeInfo.MarketID, codeInfo.ContractID);
            if (stockInfo == null) {
                qhSelfList.remove(i);
                continue;
            }
            if (!PbDataTools.isStockWP(stockInfo.MarketID, stockInfo.GroupFlag)) {
                qhSelfList.remove(i);
                continue;
            }
        }
        // An index past the filtered list does nothing; otherwise the change check runs before the
        // global option is replaced, as elsewhere.
        if (index < qhSelfList.size()) {
            String maxVolume = "0";
            PbCodeInfo codeInfo = qhSelfList.get(index);
            boolean markChange = isContractChanged(codeInfo);
            PbGlobalData.getInstance().setCurrentOption(codeInfo);
            orderManager.mCCSelectedIndex = -1;
            resetFokFakStatus();
            // The closable amount, field "137", is taken from the first holding whose code and
            // market text match the contract; the match compares the trade market field with the
            // quote market id as text.
            JSONArray jsArray = (JSONArray) orderManager.mListData_CC.get("data");
            if (!Utils.isEmpty(jsArray)) {
                for (int k = 0; k < jsArray.size(); k++) {
                    JSONObject jsAccount = (JSONObject) jsArray.get(k);
                    String tradeCode = jsAccount.getAsString("63");
                    String tradeMarket = jsAccount.getAsString("54");
                    if (tradeCode.equalsIgnoreCase(codeInfo.ContractID)
                            && tradeMarket.equalsIgnoreCase(String.valueOf(codeInfo.MarketID))) {
                        maxVolume = jsAccount.getAsString("137");//可平仓数量
                        break;
                    }
                }
            }
            // A closable amount of "0" becomes blank, so the amount field is left empty rather
            // than set to 0.
            if (maxVolume.equalsIgnoreCase("0")) {
                maxVolume = "";
            }
            if (markChange) {
                viewHolder.setTransTypeChecked(201);
            }
            updateTradeOrderOptionData(maxVolume);
            orderManager.requestHQPushData(codeInfo, null, currentTabIndex);
        }
    }

    /**
     * 持仓选中
     */
    private void onPositionSelected(int index) {
        // Selects a holding row as the order contract; tapping the selected row again sets
        // mCCSelectedIndex back to -1.
        clearDealData();
        clearTrendData();
        PbStockRecord stockRecord = new PbStockRecord();
        // Missing holdings or an index past the end return after the deal and trend data are
        // already cleared.
        JSONArray jsArray = (JSONArray) orderManager.mListData_CC.get("data");
        if (jsArray == null) {
            return;
        }

        if (index > (jsArray.size() - 1)) {
            return;
        }

        if (orderManager.mCCSelectedIndex == index) {
            orderManager.mCCSelectedIndex = -1;
        } else {
            orderManager.mCCSelectedIndex = index;
        }
        JSONObject jsonObject = (JSONObject) jsArray.get(index);
        if (jsonObject == null) {
            return;
        }

        String tradeCode = jsonObject.getAsString("63"); //合约代码
        String tradeMarket = jsonObject.getAsString("54"); //市场代码
        String stockName = jsonObject.getAsString("64"); //合约名称

        boolean isCCChange = false;

        jsonObject.getAsString("137");
        float volume = PbSTD.StringToValue(jsonObject.getAsString("112"));

        char type = 0;
        // Order type field "742" is read only for markets that IsTradeMarketSupportPingJin
        // accepts.
        boolean support = PbTradeData.IsTradeMarketSupportPingJin(tradeMarket);
        if (support) {
            String tempStr = jsonObject.getAsString("742"); //下单类型
            if (tempStr != null && !tempStr.isEmpty()) {
                type = tempStr.charAt(0);
            }
        }

        StringBuffer sbHQCode = new StringBuffer();
        // Trade market and code are mapped to a quote market and code, filling sbHQCode; the
        // mapped market id is used as a short.
        short hqMarketId = (short) PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(tradeMarket, tradeCode, sbHQCode, null);

        PbCodeInfo codeInfo = new PbCodeInfo();
        // With a local quote record, that record's code becomes the option; without one, the
        // mapped code is used when valid and the holding's trade fields become the trade-side
        // item.
        if (orderManager.getQHStockHQData(stockRecord, hqMarketId, sbHQCode.toString(), false)) {
            codeInfo.ContractID = stockRecord.ContractID;
            codeInfo.MarketID = stockRecord.MarketID;
            isCCChange = isContractChanged(codeInfo);
            PbGlobalData.getInstance().setCurrentOption(codeInfo);
            resetFokFakStatus();
        } else {
            codeInfo.ContractID = sbHQCode.toString();
            codeInfo.MarketID = hqMarketId;
            isCCChange = isContractChanged(codeInfo);
            PbTradeDataItem tradeOption = new PbTradeDataItem();
            tradeOption.tradeMarket = tradeMarket;
            tradeOption.tradeCode = tradeCode;
            tradeOption.tradeName = stockName;
            if (codeInfo.MarketID > 0 && !TextUtils.isEmpty(codeInfo.ContractID)) {
                PbGlobalData.getInstance().setCurrentOption(codeInfo);
            } else {
                PbGlobalData.getInstance().setCurrentOption(null);
            }
            PbGlobalData.getInstance().setCurrentTradeOption(tradeOption);
            resetFokFakStatus();

        }
        if (isCCChange) {
            viewHolder.setTransTypeChecked(201);
        }
        // After a row is picked, the amount is set to the saved default order count, 1 when unset.
        int defaultOrderCount = PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultOrderCount_WP", 1);
        updateTradeOrderOptionData(String.valueOf(defaultOrderCount));
    }

    // 虚拟bar高度
    public int getVirtualBarHeigh() {
        // Returns the real screen height minus the app display height, for example 2400 minus 2280
        // gives 120; getRealMetrics is called by reflection, and any failure returns 0.
        int virtualBarHeigh = 0;
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        try {
            Class c = Class.forName("android.view.Display");
            c.getMethod("getRealMetrics", DisplayMetrics.class).invoke(display, metrics);
            virtualBarHeigh = metrics.heightPixels - windowManager.getDefaultDisplay().getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return virtualBarHeigh;
    }

    /**
     * Expand and collapse calls are passed to the manager created in initView.
     */
    @Override
    public void expandContent() {
        expandingLayoutManager.expandContent();
    }

    @Override
    public void collapseContent() {
        expandingLayoutManager.collapseContent();
    }

    @Override
    public void switchExpanding() {
        expandingLayoutManager.switchExpanding();
    }

    @Override
    public boolean isContentExpanded() {
        return expandingLayoutManager.isContentExpanded();
    }

    @Override
    public boolean isContentExpanding() {
        return expandingLayoutManager.isContentExpanding();
    }

    @Override
    public void setOnExpandingFinishedListener(IExpandingListLayout.OnExpandingListener listener) {
        expandingLayoutManager.setOnExpandingFinishedListener(listener);
    }


    /**
     * Registers the theme receiver with the local broadcast manager for the theme change action;
     * onDetach unregisters it and sets the field to null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        themeReceiver = new PbThemeChangeReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galrero.pbmobile.action.CHANGE_THEME");
        LocalBroadcastManager broadcastManager = LocalBroadcastManager
                .getInstance(getActivity().getApplicationContext());
        broadcastManager.registerReceiver(themeReceiver, filter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LocalBroadcastManager broadcastManager = LocalBroadcastManager
                .getInstance(getActivity().getApplicationContext());
        broadcastManager.unregisterReceiver(themeReceiver);
        themeReceiver = null;
    }

    /**
     * Applies a new theme: fades the page in, sets the status bar colour through the host
     * activity, then redraws colours for each lower view or fragment already made.
     */
    @Override
    public void onThemeChanged() {
        fadeInView();
        ((PbTradeDetailActivity) getActivity()).setStatusBarColor(
                PbThemeManager.getInstance().getDefaultStatusBarAndNavBarColor());
        viewHolder.onThemeChanged();
        if (ccView != null) {
            ccView.initViewColors();
            ccView.notifyDataSet();
        }
        if (kcView != null) {
            kcView.initViewColors();
            kcView.notifyDataSet();
        }
        if (entrustFragment != null) {
            EntrustViewHolder holder = entrustFragment.getCurrentHolder();
            if (null != holder && null != entrustFragment.getActivity()) {
                holder.initViewColors();
                holder.notifyDataSetChanged();
            }
        }
        if (dealingsFragment != null) {
            DealingsViewHolder holder = dealingsFragment.getCurrentHolder();
            if (null != holder && null != dealingsFragment.getActivity()) {
                holder.initViewColors();
                holder.notifyDataSetChanged();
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
        if (trendLineView != null) {
            trendLineView.updateAllView();
        }
    }
}
