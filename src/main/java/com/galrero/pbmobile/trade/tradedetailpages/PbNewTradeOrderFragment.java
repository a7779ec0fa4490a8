package com.galrero.pbmobile.trade.tradedetailpages;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbViewPager;
import com.galrero.pbmobile.customui.PbZSZYAlertDialog;
import com.galrero.pbmobile.customui.keyboard.PbNewQHStockZMKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbNewStockDigitKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbTradeOrderCodePriceKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbTradeOrderCountKeyBoard;
import com.galrero.pbmobile.home.PbOnHQFragmentListener;
import com.galrero.pbmobile.settings.PbTradeBottomTagUtils;
import com.galrero.pbmobile.trade.PbGaidanWindow;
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
import com.galrero.pbmobile.trade.tradedetailpages.tradedetailviews.views.PbTradeOrderViewHolder;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeChangeReceiver;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Timer;

/**
 * Order-entry trade fragment. It reacts to clicks, the expanding list layout and theme changes.
 */
public class PbNewTradeOrderFragment extends PbTradeBaseFragment<PbTradeOrderViewHolder> implements View.OnClickListener,  IExpandingListLayout , PbOnThemeChangedListener {

    boolean defaultTradeFlag = false;
    public static final String TAG = "PbNewTradeOrderFragment";
    private Dialog confirmDialog;
    private RotateAnimation rotateAnimation;
    private TradeOrderManager tradeOrderManager;
    private FutureExpandingLayoutManager expandLayoutManager;
    private PbGaidanWindow gaidanWindow;
    private PbGaijiaRequestUtils gaijiaRequestUtils;

    private boolean fromHqDetail;
    private int popupOffset;

    private WeakReference<Context> contextRef;
    private PbQhContactNameSearchAdapter contactNameSearchAdapter;
    private LinkedList<Object> mItems;
    private ArrayList<PbTradeBottomTagUtils.BottomTag> bottomTags;
    private PbTradeOrderPagerAdapter pagerAdapter;
    private PbViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private TabLayout.OnTabSelectedListener tabSelectedListener;
    private boolean directBack;
    private PbQHTradeEntrustFragment entrustFragment;
    private PbQHTradeDealingsFragment dealingsFragment;
    BroadcastReceiver receiver;
    private PbThemeChangeReceiver themeChangeReceiver;
    private BroadcastReceiver tradeStateReceiver;
    UpdateDRWTRunnable updateDRWTRunnable;
    private PbZSZYAlertDialog zszyAlertDialog;
    private Dialog circleProgressDialog;
    private PbTradeOrderCountKeyBoard countKeyBoard;
    private PbTradeOrderCodePriceKeyBoard codePriceKeyBoard;
    protected PbOnHQFragmentListener mListener;
    private PbNewStockDigitKeyBoard digitKeyBoard;
    private PbNewQHStockZMKeyBoard zmKeyBoard;
    private PbAlertDialog alertDialog2;
    private Timer circleTimer;
    private ArrayList<String> stringList;
    private PbQhMxView mxView;
    private PbQhTrendLineView trendLineView;
    private PbQhSelfView selfView;
    private PbQhNewCCView ccView;
    private PbQhKCView kcView;
    /**
     * These indices start at -1, meaning no value has been assigned yet.
     */
    private int currentPage = -1;
    public int mViewDefaultSwitcherIndex = -1;
    private boolean hqFlag = false;
    private boolean initializing = false;
    private Timer countdownTimer = null;
    public Timer mWTtimer = null;
    private int pendingPosition = -1;
    private int savedPageIndex=-1;

    /**
     * Both the digit and the letter keyboard are built with this one listener, so every key from
     * either board comes through here and is routed by view id.
     */
    private View.OnClickListener keyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Every key edits the contract-name field held by the view holder.
            handleKeyboardInput(view, viewHolder.getContractName());
        }

        private void handleKeyboardInput(View view, EditText mEtOrderCode) {
            int id = view.getId();

            // Reset the letter keyboard's state for every key except fast search and confirm
            if (zmKeyBoard != null && id != R.id.btn_zm_fastsearch && id != R.id.btn_zm_confirm) {
                zmKeyBoard.clearWhenReset();
            }

            // The digit keyboard's keys are read as TextView labels, while the btn_sz_ keys are
            // read as Button labels. Both sets append their label text.
            if (isDigitKey(id)) {
                appendToEditText(mEtOrderCode, ((TextView) view).getText().toString());
            } else if (isSpecialDigit(id)) {
                appendToEditText(mEtOrderCode, ((TextView) view).getText().toString());
            } else if (id == R.id.btn_digit_confirm) {
                // Confirm and next both only close the digit keyboard. The typed text stays in the
                // field.
                digitKeyBoard.dismiss();
            } else if (id == R.id.pb_next_setting) {
                digitKeyBoard.dismiss();
            } else if (id == R.id.btn_digit_del) {
                deleteLastCharacter(mEtOrderCode);
            } else if (id == R.id.btn_digit_back) {
                // No action
            } else if (id == R.id.btn_digit_ABC) {
                showZMKeyboard(mEtOrderCode);
            } else if (id == R.id.btn_digit_clear) {
                clearEditText(mEtOrderCode);
            } else if (isDigitButton(id)) {
                appendToEditText(mEtOrderCode, ((Button) view).getText().toString());
            } else if (id == R.id.btn_sz_gan) {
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
                // When search results are showing, confirm picks the first result instead of
                // closing the keyboards.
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

        private boolean isSpecialDigit(int id) {
            return id == R.id.btn_digit_600 || id == R.id.btn_digit_601 || id == R.id.btn_digit_000 || id == R.id.btn_digit_002 || id == R.id.btn_digit_300;
        }

        private boolean isDigitButton(int id) {
            return id == R.id.btn_sz_0 || id == R.id.btn_sz_1 || id == R.id.btn_sz_2 || id == R.id.btn_sz_3 || id == R.id.btn_sz_4 || id == R.id.btn_sz_5 || id == R.id.btn_sz_6 || id == R.id.btn_sz_7 || id == R.id.btn_sz_8 || id == R.id.btn_sz_9;
        }

        private boolean isLetterButton(int id) {
            return id == R.id.btn_zm_a || id == R.id.btn_zm_b || id == R.id.btn_zm_c || id == R.id.btn_zm_d || id == R.id.btn_zm_e || id == R.id.btn_zm_f || id == R.id.btn_zm_g || id == R.id.btn_zm_h || id == R.id.btn_zm_i || id == R.id.btn_zm_j || id == R.id.btn_zm_k || id == R.id.btn_zm_l || id == R.id.btn_zm_m || id == R.id.btn_zm_n || id == R.id.btn_zm_o || id == R.id.btn_zm_p || id == R.id.btn_zm_q || id == R.id.btn_zm_r || id == R.id.btn_zm_s || id == R.id.btn_zm_t || id == R.id.btn_zm_u || id == R.id.btn_zm_v || id == R.id.btn_zm_w || id == R.id.btn_zm_x || id == R.id.btn_zm_y || id == R.id.btn_zm_z;
        }

        // The whole text is rebuilt with setText, so input always lands at the end, whatever the
        // cursor position.
        private void appendToEditText(EditText editText, String text) {
            if (editText.getText().length() == 0) {
                editText.setText(text);
            } else {
                editText.setText(editText.getText().toString() + text);
            }
        }

        // Does nothing on an empty field. Otherwise it drops the last char of the string.
        private void deleteLastCharacter(EditText editText) {
            if (editText.getText().length() > 0) {
                String content = editText.getText().toString();
                editText.setText(content.substring(0, content.length() - 1));
            }
        }

        // Skips setText when the field is already empty, so no extra change event fires for an
        // unchanged field.
        private void clearEditText(EditText editText) {
            if (editText.getText().length() > 0) {
                editText.setText("");
            }
        }

        // This is only reached from the digit keyboard's ABC key, so digitKeyBoard exists when it
        // is dismissed here.
        private void showZMKeyboard(EditText editText) {
            digitKeyBoard.dismiss();
            // The letter keyboard is created once. Its height is measured into popupOffset before
            // it is first shown.
            if (zmKeyBoard == null) {
                zmKeyBoard = new PbNewQHStockZMKeyBoard(mActivity, keyClickListener, editText, false, R.layout.pb_qh_contract_name_search_zm_keyboard);
                popupOffset = measurePopupHeight(zmKeyBoard);
                zmKeyBoard.setOutsideTouchable(true);
                // The popup is not focusable, so it does not take input focus from the contract
                // field.
                zmKeyBoard.setFocusable(false);
                zmKeyBoard.showAtLocation(viewHolder.findViewById(R.id.rl_newtrade_parent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else {
                // Later switches reuse the same instance and only rebind it to the field.
                zmKeyBoard.ResetKeyboard(editText);
                zmKeyBoard.setOutsideTouchable(true);
                zmKeyBoard.setFocusable(false);
                zmKeyBoard.showAtLocation(viewHolder.findViewById(R.id.rl_newtrade_parent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        }

        // Hands the search off to a UI command. The inline search layout is then hidden, and
        // defaultTradeFlag is set for this fragment.
        private void startFastSearch() {
            Intent intent = new Intent();
            PbUICommand cmd = new PbUICommand(802313, mActivity, intent, false);
            PbUIManager.getInstance().execUICommand(cmd);
            defaultTradeFlag = true;
            hideSearchLayout();
        }

        // This is only reached from the letter keyboard's 123 key, so zmKeyBoard exists when it is
        // dismissed here.
        private void showDigitKeyboard(EditText editText) {
            zmKeyBoard.dismiss();
            // The digit keyboard is also created once and reused afterwards, rebound to the field
            // through ResetKeyboard.
            if (digitKeyBoard == null) {
                digitKeyBoard = new PbNewStockDigitKeyBoard(mActivity, keyClickListener, editText);
                digitKeyBoard.setOutsideTouchable(true);
                digitKeyBoard.setFocusable(false);
                digitKeyBoard.showAtLocation(viewHolder.findViewById(R.id.rl_newtrade_parent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            } else {
                digitKeyBoard.ResetKeyboard(editText);
                digitKeyBoard.setOutsideTouchable(true);
                digitKeyBoard.setFocusable(false);
                digitKeyBoard.showAtLocation(viewHolder.findViewById(R.id.rl_newtrade_parent), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        }
    };

}
