/*
 * Lets the user type a contract code or name on in-app keyboards, runs each change through the
 * PbSearchManager singleton, and hands the tapped contract back to the calling screen as result
 * code 8888 with the extras "codeInfoKey" and "canTradeKey". onPreCreated reads the intent extras
 * and then builds data, views, the result list and theme colours in that order. Each edit triggers
 * a search whose results arrive through a listener and are moved onto the UI thread before the
 * list changes. A key on the letter keyboard can open PbQuickSearchActivity, whose pick is relayed
 * back as the same result. A tab strip switches between the history page and three fragment pages,
 * and a binary history file can be read, extended and cleared.
 */
package com.galrero.pbmobile.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbByteBuffer;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.pbkit.config.system.PbFuturesOptionConfigBean;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbStartupDataQuery;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.keyboard.PbNewQHStockZMKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbNewStockDigitKeyBoard;
import com.galrero.pbmobile.hq.PbQHQQSelectAllFragment;
import com.galrero.pbmobile.hq.PbQHSelectAllFragment;
import com.galrero.pbmobile.hq.PbQQSelectAllFragment;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbSearchManager;

import java.util.ArrayList;

import net.minidev.json.JSONObject;

import org.apache.http.util.EncodingUtils;

public class PbStockSearchForH5Activity extends PbBaseActivity implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {
    public static final int MAX_COUNT_SEARCH_RESULT = 100;
    /**
     * Name of the history file that loadHistory, saveHistory and deleteHistoryFile pass to
     * PbFileService; all three must agree on it and on the record layout.
     */
    public static final String FILENAME_SEARCH_HISTORY = "pb_searchhistory.dat";
    private static final String TAG = "PbStockSearchForH5Activ";
    /**
     * The what codes searchHandler handles itself; the letter-keyboard code is posted from
     * onResume with a delay.
     */
    private static final int MSG_SHOW_SOFT_INPUT = 10001;
    private static final int MSG_SHOW_ZM_KEYBOARD = 54321;
    private ListView fastSearchList;
    private ListView historyList;
    private EditText searchEdit;
    private PbStockSearchAdapter searchAdapter;
    private PbStockSearchAdapter historyAdapter;
    /**
     * Backing list handed to searchAdapter; updateSearchResults clears and refills this same
     * object rather than replacing it, so the adapter keeps seeing it.
     */
    private ArrayList<PbStockSearchDataItem> searchResultItems;
    /**
     * History entries always end with a null sentinel slot, so addToHistory and saveHistory treat
     * size minus one as the real count.
     */
    private ArrayList<PbStockSearchDataItem> historyItems;

    /**
     * Source list fetched once in initData and passed to every getSearchResult call; it stays null
     * if that fetch is interrupted.
     */
    private ArrayList<PbStockSearchDataItem> searchCodeList;
    private PbSearchManager searchManager;
    private Context context;
    private PbNewQHStockZMKeyBoard zmKeyBoard;
    private PbNewStockDigitKeyBoard digitKeyBoard;
    private View fastSearchLayout;
    private HorizontalScrollView headScroll;

    private RadioGroup tabGroup;
    /**
     * Labels in tab order; a tab's RadioButton id equals its index here, which onCheckedChanged
     * relies on.
     */
    private ArrayList<String> tabNames;
    private ImageView deleteView;
    private boolean isFromH5QhQq;
    private View cancelView;
    private View searchFrameLayout;
    private PbQQSelectAllFragment qqSelectAllFragment;
    private PbQHQQSelectAllFragment qhQqSelectAllFragment;
    private PbQHSelectAllFragment qhSelectAllFragment;
    private FragmentManager fragmentManager;
    /**
     * True after a fragment page is shown by showFragment, reset to false when the history tab is
     * picked.
     */
    private boolean showingFragment = false;

    private String needTradeFlag;
    private TextView headTitle;
    private RadioGroup headRadioGroup;

    /**
     * Gets what codes 1000, MSG_SHOW_SOFT_INPUT and MSG_SHOW_ZM_KEYBOARD; it is also installed as
     * mBaseHandler in initViews and given to the soft-input ResultReceiver.
     */
    PbHandler searchHandler = new PbHandler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            if (null == bundle) {
                return;
            }

            // Only messages that the inherited preHandleMessage accepts reach the switch; a false
            // return drops the message.
            if (!preHandleMessage(msg)) {
                return;
            }

            int moduleID = bundle.getInt("moduleId");
            int reservID = bundle.getInt("reservId");
            int functionNo = bundle.getInt("functionNO");

            JSONObject data = (JSONObject) bundle.getSerializable("jData");

            // The three values read from the bundle above are not used by any case; every case
            // acts on msg.what alone.
            switch (msg.what) {
                case 1000:
                    PbStartupDataQuery.getInstance().checkHQDataReturn(null);
                    break;
                case MSG_SHOW_SOFT_INPUT:
                    showSoftInputMethod(searchEdit);
                    break;
                // Posted 500 ms after each onResume, so the letter keyboard appears once the
                // window is up.
                case MSG_SHOW_ZM_KEYBOARD:
                    showZmKeyboard();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_search_for_h5_activity);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        context = this;
        // The flag is set only when the extra's value equals its own key string; a missing extra
        // gives null and so false.
        isFromH5QhQq = "MSG_H5_QH_QHQQ_SEARCH_KEY".equals(getIntent().getStringExtra("MSG_H5_QH_QHQQ_SEARCH_KEY"));
        // Raw text flag read here but only interpreted in initData, which is why it has to be read
        // before initData runs.
        needTradeFlag = getIntent().getStringExtra("MSG_HQ_QH_QHQQ_SERARCH_NEEDTRADE_KEY");
        initData();
        initViews();
        initSearchList();
        initTheme();
        Log.d(TAG, "onPreCreated: 搜索forH5");
    }

    /**
     * Applies theme colours by colour id to the head, edit field, cancel text, tab strip, divider
     * and history label; it runs last so every view already exists.
     */
    private void initTheme() {

        //查询界面背景
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.llayout_fastsearch, "c_4_1");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.include_search_head, "c_2_1");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.edit_public_head_middle, "c_2_2");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.edit_public_head_middle, "c_1_11");
        PbThemeManager.getInstance().setEditTextHintColorByResIdWithPbColorId(this, R.id.edit_public_head_middle, "c_1_11");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.pb_hq_search_tv_cancel, "c_1_4");
        /**
         * 设置顶部tab的背景色
         */
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.pb_search_headscroll, "c_3_1");//设置搜索顶部tab的背景色
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.divider, "c_3_2");//设置搜索顶部tab的分割线颜色
        //历史记录
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_history, "c_1_7");//设置历史的字体颜色

    }

    /**
     * Sets the page id and loads the search source list; an InterruptedException is only printed,
     * leaving searchCodeList null, while searchResultItems is still created.
     */
    private void initData() {
        mPagerId = 801003;
        try {
            searchManager = PbSearchManager.getInstance();
            // needTrade is true only when the flag is exactly "0"; null, empty or any other text
            // gives false.
            boolean needTrade = !TextUtils.isEmpty(needTradeFlag) && needTradeFlag.equalsIgnoreCase("0");
            searchCodeList = searchManager.getSearchCodeArrayForH5(needTrade);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        searchResultItems = new ArrayList<>();

    }

    /**
     * Builds the tab strip in code: one RadioButton per label, each followed by a one-pixel
     * divider View, placed in the horizontal scroll view.
     */
    private void initTabs() {
        headScroll = findViewById(R.id.pb_search_headscroll);
        tabGroup = new RadioGroup(this);
        tabGroup.setOrientation(LinearLayout.HORIZONTAL);
        //根据分辨率的高度设置tab的高度
        tabGroup.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) getResources().getDimension(R.dimen.pb_hq_pixel101)));
        // The history tab is always first; the others are added only when isHQSupport reports "6"
        // or "8", and the last one also needs a non-empty market list.
        tabNames = new ArrayList<>();
        tabNames.add(getResources().getString(R.string.IDS_SouSuoJiLu));
        // Sum of width weights: 1 per tab, 1.4 for the tab with the IDS_QhQqquicksearch label, so
        // the tabs split the full screen width.
        double percentTab = 1;
        if (PbGlobalData.getInstance().isHQSupport("6")) {
            tabNames.add(getResources().getString(R.string.IDS_Qqquicksearch));
            percentTab += 1;
        }
        if (PbGlobalData.getInstance().isHQSupport("8")) {
            tabNames.add(getResources().getString(R.string.IDS_Qhquicksearch));
            percentTab += 1;
        }
        if (PbGlobalData.getInstance().isHQSupport("8")) {
            if (PbFuturesOptionConfigBean.getInstance().getMarketList().size() > 0) {
                tabNames.add(getResources().getString(R.string.IDS_QhQqquicksearch));
                percentTab += 1.4;
            }
        }

        // Base tab width is screen width over the weight sum, truncated to int; for example with
        // only "6" supported the sum is 2 and a 1080 px screen gives two 540 px tabs.
        int width = (int) (getResources().getDisplayMetrics().widthPixels / (percentTab));
        for (int i = 0; i < tabNames.size(); i++) {
            RadioButton rb = new RadioButton(PbStockSearchForH5Activity.this);
            String buttonText = tabNames.get(i);
            rb.setText(buttonText);
            rb.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.pb_xxh_font33));
            rb.setGravity(Gravity.CENTER);
            rb.setId(i);
            int height = (int) getResources().getDimension(R.dimen.pb_hq_pixel101);
            RadioGroup.LayoutParams lp;
            String qhQqquicksearch = getResources().getString(R.string.IDS_QhQqquicksearch);
            // The tab matched by its label gets 1.4 times the base width, the same weight added to
            // percentTab above.
            if (qhQqquicksearch.equals(buttonText)) {
                lp = new RadioGroup.LayoutParams((int) (width * 1.4), height);
            } else {
                lp = new RadioGroup.LayoutParams(width, height);
            }
            Drawable drawable = new ColorDrawable(0);
            rb.setButtonDrawable(drawable);
            rb.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
            tabGroup.addView(rb, lp);
            bindTabClick(rb);//给RadioButton添加监听

            // A divider follows every tab, so the group's children alternate button, divider; tab
            // i sits at child index 2 * i.
            View view = new View(this);
            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            layoutParams.topMargin = 5;
            layoutParams.bottomMargin = 5;
            view.setLayoutParams(layoutParams);
            view.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_3_2"));
            tabGroup.addView(view);
        }

        // This second call replaces the layout params set at the top, so the group ends up exactly
        // one screen wide.
        tabGroup.setLayoutParams(new ViewGroup.LayoutParams(
                getResources().getDisplayMetrics().widthPixels,
                (int) getResources().getDimension(R.dimen.pb_hq_pixel101)));
        tabGroup.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_3_1"));
        ((RadioButton) tabGroup.getChildAt(0)).setChecked(true);
        ((RadioButton) tabGroup.getChildAt(0)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
        // The listener is attached after the first tab is checked, so that initial check does not
        // run onCheckedChanged.
        tabGroup.setOnCheckedChangeListener(this);//切换时调整顶部字体颜色
        headScroll.addView(tabGroup);
    }

    /**
     * 给RadioButton添加监听
     */
    private void bindTabClick(final RadioButton button) {
        // Before a quick-search tab is used, checkHQQuerying is called with true for the Qq label
        // and false for the QhQq and GzQq labels; a true result ends the click at once, and other
        // labels run no check.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (button.getText().equals(getResources().getString(R.string.IDS_Qqquicksearch))) {
                    //是否有服务器查询
                    if (PbStartupDataQuery.getInstance().checkHQQuerying(true)) {
                        return;
                    }
                } else if (button.getText().equals(getResources().getString(R.string.IDS_QhQqquicksearch)) ||
                        button.getText().equals(getResources().getString(R.string.IDS_GzQqquicksearch))) {
                    //是否有服务器查询
                    if (PbStartupDataQuery.getInstance().checkHQQuerying(false)) {
                        return;
                    }
                }


            }
        });

    }

    /**
     * Wires the cancel and delete views, the edit field's touch and text listeners, the search
     * result listener and the three fragment instances used by showFragment.
     */
    private void initViews() {
        mBaseHandler = searchHandler;
        mPagerId = 801003;//初始化界面层级
        //获取快速查询layout的句柄，底部键盘会动态添加到此LinearLayout中
        fastSearchLayout = findViewById(R.id.llayout_fastsearch);
        cancelView = findViewById(R.id.pb_hq_search_tv_cancel);
        cancelView.setVisibility(View.VISIBLE);
        cancelView.setOnClickListener(PbStockSearchForH5Activity.this);
        //删除键
        deleteView = (ImageView) findViewById(R.id.img_public_search_edittext_delete);
        deleteView.setOnClickListener(PbStockSearchForH5Activity.this);
        //设置顶部输入框
        searchEdit = (EditText) findViewById(R.id.edit_public_head_middle);
        searchEdit.setVisibility(View.VISIBLE);
        // Replaces the system keyboard with the letter keyboard on each touch release.
        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Setting TYPE_NULL stops the system keyboard from opening for this field;
                // showSoftInputMethod switches it back to TYPE_CLASS_TEXT.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    searchEdit.setInputType(InputType.TYPE_NULL);
                    hideSoftInputMethod(searchEdit);
                    showZmKeyboard();//弹出键盘
                }
                // Returning false lets the EditText still process the touch, so it keeps getting
                // focus and cursor handling.
                return false;
            }
        });


        // Every change to the field, whether typed or set by a keyboard key, runs one search.
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole field instead of the changed slice, so each search uses the full
                // current text.
                String searchKey = searchEdit.getText().toString();
                boolean textNotEmpty = !searchKey.isEmpty();
                setListVisible(textNotEmpty);
                // An empty field still triggers a search, while the list is hidden by the line
                // above.
                searchCodes(searchKey);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keyboard keys replace the whole text with setText, which moves the cursor to the
                // start; this puts it back at the end after each change.
                searchEdit.setSelection(s.length());


            }
        });
        // Results come back through this listener rather than from getSearchResult's return value.
        searchManager.setOnResultListener(list -> onSearchResult(list));

        fragmentManager = getSupportFragmentManager();
        qqSelectAllFragment = new PbQQSelectAllFragment();
        qhQqSelectAllFragment = new PbQHQQSelectAllFragment();
        qhSelectAllFragment = new PbQHSelectAllFragment();
        searchFrameLayout = findViewById(R.id.search_framelayout);
    }

    /**
     * The listener may fire off the UI thread, so the list update is posted with runOnUiThread.
     */
    private void onSearchResult(ArrayList list) {
        runOnUiThread(() -> updateSearchResults(list));
    }

    /**
     * Clears and refills the adapter's own list, then notifies it; an empty result list empties
     * the view.
     */
    private void updateSearchResults(ArrayList list) {
        searchResultItems.clear();
        searchResultItems.addAll(list);
        searchAdapter.notifyDataSetChanged();
    }

    /**
     * The result list is shown only while the field has text and is hidden on any tab change.
     */
    private void setListVisible(boolean visible) {
        fastSearchList.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Creates the letter keyboard the first time and reuses it after that, rebinding it to the
     * edit field with ResetKeyboard before showing it at the bottom of fastSearchLayout.
     */
    private void showZmKeyboard() {
        // The show can come from a message delayed 500 ms, which can arrive after finish was
        // called, so a finishing activity shows nothing.
        if (isFinishing()) {
            return;
        }
        if (zmKeyBoard == null) {
            zmKeyBoard = new PbNewQHStockZMKeyBoard(context,
                    keyClickListener, searchEdit, false, R.layout.pb_qh_contract_name_search_zm_keyboard);
            zmKeyBoard.setOutsideTouchable(true);
            zmKeyBoard.setFocusable(false);
            zmKeyBoard.showAtLocation(fastSearchLayout,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else {
            zmKeyBoard.ResetKeyboard(searchEdit);
            zmKeyBoard.setOutsideTouchable(true);
            zmKeyBoard.setFocusable(false);
            zmKeyBoard.showAtLocation(fastSearchLayout,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * Same lazy create-or-reset pattern as showZmKeyboard, for the digit keyboard.
     */
    private void showDigitKeyboard() {
        if (isFinishing()) {
            return;
        }
        if (digitKeyBoard == null) {
            digitKeyBoard = new PbNewStockDigitKeyBoard(context,
                    keyClickListener, searchEdit);
            digitKeyBoard.setOutsideTouchable(true);
            digitKeyBoard.setFocusable(false);
            digitKeyBoard.showAtLocation(fastSearchLayout,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else {
            digitKeyBoard.ResetKeyboard(searchEdit);
            digitKeyBoard.setOutsideTouchable(true);
            digitKeyBoard.setFocusable(false);
            digitKeyBoard.showAtLocation(fastSearchLayout,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * 键盘监听事件
     */
    private View.OnClickListener keyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // One listener serves both keyboards; it branches on the pressed view's id.
            switch (v.getId()) {
                case R.id.btn_digit_0:
                case R.id.btn_digit_1:
                case R.id.btn_digit_2:
                case R.id.btn_digit_3:
                case R.id.btn_digit_4:
                case R.id.btn_digit_5:
                case R.id.btn_digit_6:
                case R.id.btn_digit_7:
                case R.id.btn_digit_8:
                case R.id.btn_digit_9: {
                    String KeyNum = ((TextView) v).getText().toString();
                    // Every append case follows this rule: an empty field takes the key's text
                    // directly, otherwise the key text is appended, e.g. "60" plus "0" gives "60"
                    // then "600".
                    if (searchEdit.getText().length() == 0) {
                        searchEdit.setText(KeyNum);
                    } else {
                        if (KeyNum != null) {
                            String num = searchEdit.getText().toString()
                                    + KeyNum;
                            searchEdit.setText(num);
                        }
                    }
                }
                break;
                // These keys append their whole label, whatever its length, in a single setText,
                // so one search runs per key rather than per character.
                case R.id.btn_digit_600:
                case R.id.btn_digit_601:
                case R.id.btn_digit_000:
                case R.id.btn_digit_002:
                case R.id.btn_digit_300: {
                    String KeyNum = ((TextView) v).getText().toString();
                    if (searchEdit.getText().length() == 0) {
                        searchEdit.setText(KeyNum);
                    } else {
                        if (KeyNum != null) {
                            String num = searchEdit.getText().toString()
                                    + KeyNum;
                            searchEdit.setText(num);
                        }
                    }
                }
                break;
                // These cases call dismiss on digitKeyBoard, which showDigitKeyboard must have
                // created first.
                case R.id.pb_next_setting: {
                    digitKeyBoard.dismiss();
                }
                break;
                case R.id.btn_digit_confirm: {
                    digitKeyBoard.dismiss();
                }
                break;
                // Removes the last character, e.g. "6001" becomes "600"; an empty field is left as
                // is.
                case R.id.btn_digit_del: {
                    if (searchEdit.getText().length() > 0) {
                        String preText = searchEdit.getText().toString();
                        String newText = preText.substring(0, preText.length() - 1);
                        searchEdit.setText(newText);
                    }
                }
                break;
                // Switches from the digit keyboard to the letter keyboard.
                case R.id.btn_digit_ABC: {
                    digitKeyBoard.dismiss();
                    showZmKeyboard();
                }
                break;
                case R.id.btn_zm_a:
                case R.id.btn_zm_b:
                case R.id.btn_zm_c:
                case R.id.btn_zm_d:
                case R.id.btn_zm_e:
                case R.id.btn_zm_f:
                case R.id.btn_zm_g:
                case R.id.btn_zm_h:
                case R.id.btn_zm_i:
                case R.id.btn_zm_j:
                case R.id.btn_zm_k:
                case R.id.btn_zm_l:
                case R.id.btn_zm_m:
                case R.id.btn_zm_n:
                case R.id.btn_zm_o:
                case R.id.btn_zm_p:
                case R.id.btn_zm_q:
                case R.id.btn_zm_r:
                case R.id.btn_zm_s:
                case R.id.btn_zm_t:
                case R.id.btn_zm_u:
                case R.id.btn_zm_v:
                case R.id.btn_zm_w:
                case R.id.btn_zm_x:
                case R.id.btn_zm_y:
                case R.id.btn_zm_z: {
                    String KeyNum = ((Button) v).getText().toString();
                    if (searchEdit.getText().length() == 0) {
                        searchEdit.setText(KeyNum);
                    } else {
                        if (KeyNum != null) {
                            String num = searchEdit.getText().toString()
                                    + KeyNum;
                            searchEdit.setText(num);
                        }
                    }
                }
                break;
                case R.id.btn_sz_0:
                case R.id.btn_sz_1:
                case R.id.btn_sz_2:
                case R.id.btn_sz_3:
                case R.id.btn_sz_4:
                case R.id.btn_sz_5:
                case R.id.btn_sz_6:
                case R.id.btn_sz_7:
                case R.id.btn_sz_8:
                case R.id.btn_sz_9: {
                    String KeyNum = ((Button) v).getText().toString();
                    if (searchEdit.getText().length() == 0) {
                        searchEdit.setText(KeyNum);
                    } else {
                        if (KeyNum != null) {
                            String num = searchEdit.getText().toString()
                                    + KeyNum;
                            searchEdit.setText(num);
                        }
                    }
                }
                break;
                // Appends a hyphen with the same empty-or-append rule as the letter keys.
                case R.id.btn_sz_gan: {
                    if (searchEdit.getText().length() == 0) {
                        searchEdit.setText("-");
                    } else {
                        String num = searchEdit.getText().toString() + "-";
                        searchEdit.setText(num);
                    }
                }
                break;
                // Appends a single space with the same rule.
                case R.id.btn_zm_space: {
                    if (searchEdit.getText().length() == 0) {
                        searchEdit.setText(" ");
                    } else {
                        String num = searchEdit.getText().toString() + " ";
                        searchEdit.setText(num);
                    }
                }
                break;
                case R.id.btn_zm_fastsearch://跳转到快搜界面
                    // Opens the quick search screen with isInTrade set to false.
                    Intent intent = new Intent(PbStockSearchForH5Activity.this, PbQuickSearchActivity.class);
                    intent.putExtra("isInTrade", false);
                    // Only the H5 QhQq mode asks for a result with request code 8889, which
                    // onActivityResult relays; otherwise the quick search screen is started
                    // without a result path back here.
                    if (isFromH5QhQq) {
                        intent.putExtra("MSG_H5_QH_QQ_QUICK_SEARCH_KEY", "MSG_H5_QH_QQ_QUICK_SEARCH_KEY");
                        startActivityForResult(intent, 8889);
                    } else {
                        startActivity(intent);
                    }
                    // Only written here in the code shown; the letter keyboard is then dismissed
                    // if it exists.
                    quickSearchOpened = true;
                    if (zmKeyBoard != null) {
                        zmKeyBoard.dismiss();
                    }
                    break;
                case R.id.btn_zm_confirm: {
                    zmKeyBoard.dismiss();
                }
                break;

                default:
                    break;
            }
        }
    };
    /**
     * Set to true once the quick search screen has been launched from the letter keyboard.
     */
    boolean quickSearchOpened = false;

    /**
     * 隐藏软键盘
     *
     * @param etSearch
     */
    public void hideSoftInputMethod(EditText etSearch) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The hide request is sent only while the input method manager reports it is active.
        boolean isSoftShowing = inputMethodManager.isActive();
        if (isSoftShowing) {
            inputMethodManager.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
        }
    }

    /**
     * Moves the cursor to the end, restores a normal text input type, focuses the field and forces
     * the system keyboard to show.
     */
    public void showSoftInputMethod(EditText etSearch) {
        etSearch.setSelection(etSearch.getText().length());

        // Undoes the TYPE_NULL set by the touch listener, otherwise the system keyboard would not
        // accept input for this field.
        etSearch.setInputType(InputType.TYPE_CLASS_TEXT);
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        etSearch.requestFocus();
        inputMethodManager.showSoftInput(etSearch, InputMethodManager.SHOW_FORCED, new ResultReceiver(searchHandler));
    }


    /**
     * Runs its setup only once, guarded by the null check, so calling it again keeps the same
     * adapter and listener.
     */
    private void initSearchList() {

        if (fastSearchList == null) {
            fastSearchList = (ListView) findViewById(R.id.fast_search_lv);
            searchAdapter = new PbStockSearchAdapter(this, searchResultItems, false, false);
            fastSearchList.setAdapter(searchAdapter);
            fastSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position indexes searchResultItems directly, the same list the adapter
                    // displays.
                    PbStockSearchDataItem dataItem = searchResultItems.get(position);
                    Intent intent = new Intent();
                    PbCodeInfo stockData = new PbCodeInfo();

                    stockData.ContractName = dataItem.name;
                    stockData.MarketID = dataItem.market;
                    stockData.ContractID = dataItem.code;

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("codeInfoKey", stockData);
                    boolean canTrade = false;
                    // canTrade stays false when there is no current trade data; otherwise it is
                    // whether the market and code pair is in that data's trade list.
                    PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
                    if (null != tradeData) {
                        canTrade = tradeData.isContractInTradeList(dataItem.market, dataItem.code);
                    }
                    bundle.putBoolean("canTradeKey", canTrade);

                    intent.putExtras(bundle);
                    // The caller reads the picked contract from "codeInfoKey" and the trade flag
                    // from "canTradeKey" under result code 8888.
                    setResult(8888, intent);
                    finish();

                }
            });
        }

    }

    /**
     * Rebuilds historyItems from the history file and returns 0, or -1 when the read fails, and in
     * both cases the list ends with the null sentinel.
     */
    private int loadHistory() {
        if (historyItems == null) {
            historyItems = new ArrayList<PbStockSearchDataItem>();
        }
        historyItems.clear();
        PbFileService fileService = new PbFileService(getApplicationContext());
        int fileSize = fileService.getFileSize(FILENAME_SEARCH_HISTORY);
        // One byte larger than the reported file size.
        byte[] bufferR = new byte[fileSize + 1];
        // On a failed read the list holds only the sentinel, so callers still see the
        // size-minus-one rule.
        if (fileService.readFile(FILENAME_SEARCH_HISTORY, bufferR) == -1) {
            historyItems.add(null);
            return -1;
        }
        int index = 0;
        // Record layout: a short count, then per entry a short market, a short length and code
        // bytes, a short length and extcode bytes, a short length and name bytes, and a short
        // groupFlag; code "AB", empty extcode and name "X" take 2+2+2+2+0+2+1+2 = 13 bytes.
        int history_size = PbByteBuffer.getShort(bufferR, index);
        index += 2;
        // Every field is read and index advanced before filtering, so a skipped entry does not
        // shift the next record.
        for (int i = 0; i < history_size; i++) {
            short market = PbByteBuffer.getShort(bufferR, index);
            index += 2;
            short codelen = PbByteBuffer.getShort(bufferR, index);
            index += 2;
            byte[] codeStr = new byte[codelen];
            PbByteBuffer.getBytes(bufferR, index, codeStr, 0, codelen);
            String UTFcode = EncodingUtils.getString(codeStr, "UTF-8"); // 读取合约代码的UTF序列
            index += codelen;

            short extcodelen = PbByteBuffer.getShort(bufferR, index);
            index += 2;
            byte[] extCodeStr = new byte[extcodelen];
            PbByteBuffer.getBytes(bufferR, index, extCodeStr, 0, extcodelen);
            String extCode = EncodingUtils.getString(extCodeStr, "UTF-8");// 读取扩展代码的UTF序列
            index += extcodelen;

            short namelen = PbByteBuffer.getShort(bufferR, index);
            index += 2;
            byte[] btName = new byte[namelen];
            PbByteBuffer.getBytes(bufferR, index, btName, 0, namelen);
            String strName = EncodingUtils.getString(btName, "UTF-8");// 读取合约名称的UTF序列
            index += namelen;
            short groupFlag = PbByteBuffer.getShort(bufferR, index);
            index += 2;
            // Entries whose code matches the filter prefixes are read but not added.
            if (!isFilteredCode(UTFcode)) {
                PbStockSearchDataItem item = new PbStockSearchDataItem();
                item.market = market;
                item.code = UTFcode;
                item.extcode = extCode;
                item.name = strName;
                item.groupFlag = groupFlag;
                historyItems.add(item);
            }
        }
        historyItems.add(null); // 确保最后一个是null
        return 0;
    }

    /**
     * The first three prefixes include a trailing space and the last does not, so "SPX" is kept
     * while "IPSX" is filtered.
     */
    private boolean isFilteredCode(String code) {
        return code.startsWith("SP ") || code.startsWith("SPC ") || code.startsWith("SPD ") || code
                .startsWith("IPS");
    }

    /**
     * Adds an entry before the trailing sentinel unless one with the same market and the same
     * code, ignoring case, exists, then saves the file; newItem.code must not be null.
     */
    public void addToHistory(PbStockSearchDataItem newItem) {
        if (historyItems == null) {
            historyItems = new ArrayList<PbStockSearchDataItem>();
        }
        boolean bFind = false;
        // The loop stops one short of the end so the null sentinel is never compared.
        for (int i = 0; i < historyItems.size() - 1; i++) {
            if ((newItem.code.equalsIgnoreCase(historyItems.get(i).code)) && (newItem.market == historyItems.get(i).market)) {
                bFind = true;
                break;
            }
        }
        if (!bFind) {
            int size = historyItems.size();
            if (size > 0) {
                // Inserts before the sentinel, e.g. [A, B, null] plus C gives [A, B, C, null], so
                // the newest entry is last among the real entries.
                historyItems.add(size - 1, newItem);
            } else {
                historyItems.add(newItem);
                historyItems.add(null); // 确保最后一个是null，以后长度不会为0
            }
        }
        // The file is rewritten even when a duplicate was found and nothing was added.
        saveHistory();

    }

    private void deleteHistoryFile() {
        PbFileService fileService = new PbFileService(getApplicationContext());
        int fileSize = fileService.getFileSize(FILENAME_SEARCH_HISTORY);
        // A negative size from getFileSize is taken as no file, and nothing is deleted.
        if (fileSize < 0) {
            return;
        }
        fileService.deleteFile(FILENAME_SEARCH_HISTORY);

    }

    /**
     * Writes historyItems, minus the sentinel, in the same record layout that loadHistory reads;
     * code, extcode and name must be non-null for a non-null item.
     */
    private void saveHistory() {
        int size = historyItems.size() - 1;
        int maxLengthAHistory = 100;//假设一个历史最大100个长度
        // Buffer size is 2 plus 100 bytes per entry, e.g. 3 entries give 302 bytes, and only the
        // first offset bytes are saved.
        byte[] bArray = new byte[2 + size * maxLengthAHistory];//给byte字节分配字节数组长度
        PbByteBuffer.putShort(bArray, 0, (short) size);
        int offset = 2;
        for (int i = 0; i < size; i++) {
            PbStockSearchDataItem item = historyItems.get(i);
            if (item != null) {
                PbByteBuffer.putShort(bArray, offset, item.market);
                offset += 2;
                byte[] code = item.code.getBytes();

                int codelen = code.length;
                PbByteBuffer.putShort(bArray, offset, (short) codelen);
                offset += 2;
                PbByteBuffer.putBytes(bArray, offset, code, 0, codelen);
                offset += codelen;// 写入合约代码
                byte[] extCode = item.extcode.getBytes();

                int extCodeLen = extCode.length;
                PbByteBuffer.putShort(bArray, offset, (short) extCodeLen);
                offset += 2;
                PbByteBuffer.putBytes(bArray, offset, extCode, 0, extCodeLen);
                offset += extCodeLen;// 写入扩展代码

                byte[] btname = item.name.getBytes();
                int namelen = btname.length;
                PbByteBuffer.putShort(bArray, offset, (short) namelen);
                offset += 2;
                PbByteBuffer.putBytes(bArray, offset, btname, 0, namelen);
                offset += namelen; // 写入合约名称

                PbByteBuffer.putShort(bArray, offset, item.groupFlag);
                offset += 2;
            }
        }
        // 存入文件
        PbFileService mFileService = new PbFileService(
                getApplicationContext());
        try {
            // A save failure is only logged; the in-memory history is kept as it is.
            mFileService.saveToFile(FILENAME_SEARCH_HISTORY, bArray, offset);
            PbLog.i("SearchActivity", "saveHistorySearchResultToFile Success!");
        } catch (Exception e) {
            PbLog.e("SearchActivity", "saveHistorySearchResultToFile Error!");
        }
    }

    /**
     * Starts a search of searchCodeList for the given text; an interruption is only printed and
     * produces no result callback from here.
     */
    private void searchCodes(String input) {
        try {
            searchManager.getSearchResult(input, searchCodeList);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks before clearing; cancelling does nothing, and touching outside the dialog does not
     * close it.
     */
    private void showClearHistoryDialog() {
        new PbAlertDialog(context)
                .builder()
                .setMsg(context.getResources().getString(R.string.IDS_QingChuSouSuoJiLu))
                .setCancelable(true)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton(
                        context.getResources().getString(
                                R.string.IDS_QueRenQingChu),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // On confirm the list is replaced by one placeholder entry with
                                // market 0 and empty code and name, the history adapter is
                                // notified and the file is removed.
                                if (historyItems == null) return;
                                historyItems.clear();
                                PbStockSearchDataItem searchItem = new PbStockSearchDataItem();
                                searchItem.market = 0;
                                searchItem.code = "";
                                searchItem.name = "";
                                historyItems.add(searchItem);
                                historyAdapter.notifyDataSetChanged();
                                deleteHistoryFile();
                            }
                        })
                .setNegativeButton(
                        context.getResources().getString(R.string.IDS_QuXiao),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the result list only when there is text to show results for.
        if (searchEdit.getText().length() > 0) {
            searchAdapter.notifyDataSetChanged();
        }
        // Posts MSG_SHOW_ZM_KEYBOARD with a 500 ms delay on every resume, including the first.
        postShowZmKeyboard();
    }

    private void postShowZmKeyboard() {
        searchHandler.sendEmptyMessageDelayed(MSG_SHOW_ZM_KEYBOARD, 500);
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Keyboards still showing are dismissed before super.onDestroy.
        if (zmKeyBoard != null && zmKeyBoard.isShowing()) {
            zmKeyBoard.dismiss();
        }
        if (digitKeyBoard != null && digitKeyBoard.isShowing()) {
            digitKeyBoard.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (searchEdit != null) {
            hideSoftInputMethod(searchEdit);
        }
        // The shared search manager is told to stop searching only when the activity is really
        // finishing, not on every pause.
        if (isFinishing()) {
            PbSearchManager.getInstance().exitSearching();
        }
    }

    /**
     * Cancel closes without setting a result, the clear-history id opens the confirm dialog, and
     * the delete icon empties the field.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.pb_hq_search_tv_cancel) {
            finish();
        } else if (id == R.id.tv_clear_history) {
            showClearHistoryDialog();
        } else if (id == R.id.img_public_search_edittext_delete) {
            // Clearing the text fires the TextWatcher, which hides the list and runs an empty
            // search.
            if (searchEdit.getText().length() > 0) searchEdit.setText("");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a quick search started with request 8889 and ending with result code 8886 is
        // relayed; a null extras bundle leaves this screen open.
        if (requestCode == 8889) {
            if (resultCode == 8886) {
                // Repackages the same two extras under result code 8888, so the caller sees the
                // same shape as a direct pick from the list.
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    Intent intent = new Intent();
                    intent.putExtra("codeInfoKey", bundle.getSerializable("codeInfoKey"));
                    intent.putExtra("canTradeKey", bundle.getBoolean("canTradeKey"));
                    setResult(8888, intent);
                    finish();
                }
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Resets every tab button's text colour, stepping over dividers with index 2 * i, then
        // highlights the checked one at child checkedId * 2, e.g. tab 2 is child 4.
        for (int i = 0; tabNames != null && i < tabNames.size(); i++) {
            ((RadioButton) tabGroup.getChildAt(i * 2)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
        }
        ((RadioButton) tabGroup.getChildAt(checkedId * 2)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));//设置对应选中界面的文字颜色

        // Tab 0 shows history and repeats the current search; tabs 1 to 3 pick a fragment by
        // comparing their label to literal texts, so a label matching none leaves the page
        // unchanged.
        switch (checkedId) {
            case 0:
                showingFragment = false;
                refreshHistory();
                searchCodes(searchEdit.getText().toString());
                break;
            // The size guards stop a tab index beyond tabNames from being read.
            case 1:
                if (tabNames.size() <= 0) {
                    return;
                }
                if (tabNames.get(1).toString().equals("期权快搜")) {
                    showFragment(0);
                } else if (tabNames.get(1).toString().equals("期货快搜")) {
                    showFragment(1);
                } else if (tabNames.get(1).toString().equals("期货期权快搜")) {
                    showFragment(2);
                }

                break;
            case 2:
                if (tabNames.size() <= 1) {
                    return;
                }
                if (tabNames.get(2).toString().equals("期权快搜")) {
                    showFragment(0);
                } else if (tabNames.get(2).toString().equals("期货快搜")) {
                    showFragment(1);
                } else if (tabNames.get(2).toString().equals("期货期权快搜")) {
                    showFragment(2);
                }
                break;
            case 3:
                if (tabNames.size() <= 2) {
                    return;
                }
                if (tabNames.get(3).toString().equals("期权快搜")) {
                    showFragment(0);
                } else if (tabNames.get(3).toString().equals("期货快搜")) {
                    showFragment(1);
                } else if (tabNames.get(3).toString().equals("期货期权快搜")) {
                    showFragment(2);
                }
                break;

            default:
                break;
        }
        // The search result list is hidden after any tab change.
        setListVisible(false);
    }

    /**
     * Notifies the history adapter only when the history list has entries.
     */
    private void refreshHistory() {
        if (historyItems.size() > 0) {
            historyAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Position 0, 1 and 2 select the Qq, Qh and QhQq fragment; any other value does nothing.
     */
    private void showFragment(int position) {
        if (position == 0) {//显示期权
            showingFragment = true;
            String backStateName = qqSelectAllFragment.getClass().getName();
            FragmentTransaction ft = fragmentManager.beginTransaction();

            // An added fragment is shown and the current one hidden; the first time, it is added
            // into search_framelayout, tagged with its class name, and the current one, if any, is
            // hidden.
            if (qqSelectAllFragment.isAdded()) {
                ft.hide(mCurrentFragment).show(qqSelectAllFragment);
            } else {
                if (mCurrentFragment != null) {
                    ft.add(R.id.search_framelayout, qqSelectAllFragment, backStateName).hide(mCurrentFragment);
                } else {
                    ft.add(R.id.search_framelayout, qqSelectAllFragment, backStateName);
                }
            }

            // commitAllowingStateLoss lets the switch commit even after the activity state has
            // been saved; mCurrentFragment then records the shown fragment for the next switch.
            ft.commitAllowingStateLoss();
            mCurrentFragment = qqSelectAllFragment;
        } else if (position == 1) {
            showingFragment = true;
            String backStateName = qhSelectAllFragment.getClass().getName();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            if (qhSelectAllFragment.isAdded()) {
                ft.hide(mCurrentFragment).show(qhSelectAllFragment);
            } else {
                if (mCurrentFragment != null) {
                    ft.add(R.id.search_framelayout, qhSelectAllFragment, backStateName).hide(mCurrentFragment);
                } else {
                    ft.add(R.id.search_framelayout, qhSelectAllFragment, backStateName);
                }
            }

            ft.commitAllowingStateLoss();
            mCurrentFragment = qhSelectAllFragment;
        } else if (position == 2) {
            showingFragment = true;
            String backStateName = qhQqSelectAllFragment.getClass().getName();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            if (qhQqSelectAllFragment.isAdded()) {
                ft.hide(mCurrentFragment).show(qhQqSelectAllFragment);
            } else {
                if (mCurrentFragment != null) {
                    ft.add(R.id.search_framelayout, qhQqSelectAllFragment, backStateName).hide(mCurrentFragment);
                } else {
                    ft.add(R.id.search_framelayout, qhQqSelectAllFragment, backStateName);
                }
            }

            ft.commitAllowingStateLoss();
            mCurrentFragment = qhQqSelectAllFragment;
        }


    }
}
