/*
 * Drives a stock search screen in which the search box is fed by custom letter and digit pop-up
 * keyboards instead of the system input method. Every text change starts an asynchronous lookup
 * through PbSearchManager, whose results fill a list; picking a result records it in a history
 * file and opens the quote view through PbUIManager. With an empty box the screen shows either the
 * saved history or a market browsing fragment, chosen from a row of radio-button tabs built at
 * startup from the market data the app supports. updateVisibility decides which area is visible
 * from the keyword and the fragmentShown flag. History lives in historyItems, newest first, with a
 * trailing null row that the list uses as its clear-history entry, and is written to a binary file
 * of length-prefixed fields.
 */
package com.galrero.pbmobile.search;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbByteBuffer;
import com.galrero.pbkit.config.system.PbFuturesOptionConfigBean;
import com.galrero.pbkit.config.system.PbIndexOptionConfigBean;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.PbStartupDataQuery;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.customui.keyboard.PbNewStockDigitKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbNewStockZMKeyBoard;
import com.galrero.pbmobile.hq.PbGZQQSelectAllFragment;
import com.galrero.pbmobile.hq.PbQHQQSelectAllFragment;
import com.galrero.pbmobile.hq.PbQHSelectAllFragment;
import com.galrero.pbmobile.hq.PbQQSelectAllFragment;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeChangeReceiver;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbSearchManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.Collections;

import net.minidev.json.JSONObject;

import org.apache.http.util.EncodingUtils;

/**
 * Handles its own cancel and delete clicks, tab changes and theme broadcasts; search results and
 * delayed keyboard requests reach the UI through runOnUiThread and messageHandler.
 */
public class PbStockSearchActivity extends PbBaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener,PbOnThemeChangedListener
{
    /**
     * Name passed to PbFileService for reading, writing and deleting the history; loadHistory and
     * saveHistory must agree on its byte layout.
     */
    public static final String FILENAME_SEARCH_HISTORY = "pb_searchhistory.dat";
    public static final int MAX_COUNT_SEARCH_RESULT = 100;
    private ArrayList<PbStockSearchDataItem> fastSearchItems;       //搜索后搜索结果
    /**
     * After loadHistory this ends with a null entry so the history list's last row can act as the
     * clear button; loops over real stocks stop at size()-1.
     */
    private ArrayList<PbStockSearchDataItem> historyItems;          //搜索历史，读取历史搜索文件获得内容
    private PbStockSearchAdapter fastSearchAdapter, historyAdapter;

    private View fastSearchLayout;
    private EditText searchEdit;
    private ListView fastSearchList;
    private ListView historyList;
    private TextView  historyTitle;
    private View cancelView;
    private PbSearchManager searchManager;

    private PbNewStockDigitKeyBoard digitKeyBoard;
    private PbNewStockZMKeyBoard zmKeyBoard;
    private Context context;
    private ImageView deleteButton;

    private PbQQSelectAllFragment qqSelectAllFragment;
    private PbQHQQSelectAllFragment qhQqSelectAllFragment;
    private PbQHSelectAllFragment qhSelectAllFragment;
    private PbGZQQSelectAllFragment gzQqSelectAllFragment;
    /**
     * Values are TYPE_ constants; initTabs walks them in this order and skips types whose market
     * is not supported.
     */
    private int[] tabTypeOrder = {0,1,2,3,4};//用于展示分段选择bar的固定顺序
    private ArrayList<String> tabTitles;
    /**
     * Index i matches the RadioButton id i, so onCheckedChanged can map a checked id straight to a
     * type.
     */
    private ArrayList<Integer> tabTypes;//类型,对应下面的TYPE_常量
    private RadioGroup tabGroup;
    private FragmentManager fragmentManager;
    private View searchFrame;
    private HorizontalScrollView headScroll;
    /**
     * True while a market fragment tab is selected; updateVisibility then shows the fragment frame
     * in place of the history.
     */
    private boolean fragmentShown = false;


    /**
     * Tab kinds stored in tabTypeOrder and tabTypes; the switches in initTabs and onCheckedChanged
     * branch on them.
     */
    private final static int TYPE_HISTORY    = 0;
    private final static int TYPE_FUTURES      = 1;
    private final static int  TYPE_INDEX_OPTION = 2;
    private final static int TYPE_FUTURES_OPTION      = 3;
    private final static int TYPE_STOCK = 4;

    /**
     * msg.what codes handled by messageHandler; MSG_SHOW_ZM_KEYBOARD is sent with a delay from
     * onResume.
     */
    private static final int MSG_SHOW_SOFT_INPUT = 10001;
    private static final int MSG_SHOW_ZM_KEYBOARD = 54321;

    @Override
    public void onPreCreated()
    {
        // Order matters: initData creates searchManager and historyItems, initViews registers the
        // result listener and finds headScroll and searchFrame, and only then can initListViews
        // build adapters over the lists and call updateVisibility, which reads those views.
        super.onPreCreated();
        setContentView(R.layout.pb_search_activity);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        context = this;
        initData();
        initViews();
        initListViews();
        applyTheme();
        registerThemeReceiver();
    }

    private PbThemeChangeReceiver themeReceiver;

    private void applyTheme()
    {
        // Colors are looked up by theme color id; onThemeChanged calls this again so each of these
        // views is repainted.
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.llayout_fastsearch, "c_4_1");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.include_search_head, "c_2_1");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.edit_public_head_middle, "c_2_2");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.edit_public_head_middle, "c_1_11");
        PbThemeManager.getInstance().setEditTextHintColorByResIdWithPbColorId(this, R.id.edit_public_head_middle, "c_1_11");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.pb_hq_search_tv_cancel, "c_1_4");//按钮字体颜色修改
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.pb_search_headscroll, "c_3_1");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.divider, "c_3_2");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_history, "c_1_7");
    }

    private void initData()
    {
        mPagerId = 801003;
        try
        {
            searchManager = PbSearchManager.getInstance();

            // Starts loading the search list in the background; a checked InterruptedException is
            // printed and startup continues.
            searchManager.initSearchListAsync();
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        fastSearchItems = new ArrayList<PbStockSearchDataItem>();
        // Fills historyItems from the file before initListViews wraps it in an adapter.
        loadHistory();

    }

    /**
     * Builds the tab bar: picks up to four tab types in tabTypeOrder order, sizes each button from
     * the screen width, puts a one-pixel divider after each button, checks the first tab and
     * attaches the group to headScroll.
     */
    private void initTabs(){
        headScroll = findViewById(R.id.pb_search_headscroll);
        tabGroup = new RadioGroup(this);
        tabGroup.setOrientation(LinearLayout.HORIZONTAL);
        ViewGroup.LayoutParams layoutLP = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int)getResources().getDimension(R.dimen.pb_hq_pixel101));
        tabGroup.setLayoutParams(layoutLP);

        tabTitles = new ArrayList<>();
        tabTypes = new ArrayList<>();
        // Option tabs weigh 1.4 and the others 1, so the screen width divided by the sum gives the
        // base button width, and option tabs get 1.4 times that.
        double sum_btnWeight = 0;
        for(int i=0;i<tabTypeOrder.length;i++) {
            int type = tabTypeOrder[i];
            boolean have = false;
            switch (type) {
                case TYPE_HISTORY:
                    tabTitles.add(getResources().getString(R.string.IDS_SouSuoJiLu));
                    sum_btnWeight += 1;
                    have = true;
                    break;
                case TYPE_FUTURES:
                    // A fragment is created only for a supported type; fields of skipped types
                    // stay null, which showFragment ignores.
                    if(PbGlobalData.getInstance().isHQSupport("8")) {
                        qhSelectAllFragment = new PbQHSelectAllFragment();
                        tabTitles.add(getResources().getString(R.string.IDS_Qhquicksearch));
                        sum_btnWeight += 1;
                        have = true;
                    }
                    break;
                case TYPE_INDEX_OPTION:
                    if(PbGlobalData.getInstance().isHQSupport("8") && PbIndexOptionConfigBean.getInstance().getMarketList().size()>0) {
                        gzQqSelectAllFragment = new PbGZQQSelectAllFragment();
                        tabTitles.add(getResources().getString(R.string.IDS_GzQqquicksearch));
                        sum_btnWeight += 1.4;
                        have = true;
                    }
                    break;
                case TYPE_FUTURES_OPTION:
                    if(PbGlobalData.getInstance().isHQSupport("8") && PbFuturesOptionConfigBean.getInstance().getMarketList().size()>0) {
                        qhQqSelectAllFragment = new PbQHQQSelectAllFragment();
                        tabTitles.add(getResources().getString(R.string.IDS_QhQqquicksearch));
                        sum_btnWeight += 1.4;
                        have = true;
                    }
                    break;
                case TYPE_STOCK:
                    if(PbGlobalData.getInstance().isHQSupport("6")) {
                        qqSelectAllFragment = new PbQQSelectAllFragment();
                        tabTitles.add(getResources().getString(R.string.IDS_Qqquicksearch));
                        sum_btnWeight += 1;
                        have = true;
                    }
                    break;

            }
            if(have){
                tabTypes.add(type);
            }
            // History is always added first, so at most three market tabs follow it; when the
            // first four types are all present the fifth is dropped.
            if(tabTypes.size() >= 4){//超过4个就不显示了
                break;
            }
        }
        // For history, futures, index option and futures option the sum is 4.8; on a 1080-pixel
        // screen this gives 225 and the two option tabs get 315, filling 225+225+315+315 = 1080
        // pixels.
        int hqTabBtnWidth = (int)(getResources().getDisplayMetrics().widthPixels / sum_btnWeight);

        for (int i = 0;i < tabTitles.size();i++ ) {
            RadioButton rbtn = new RadioButton(this);
            String title = tabTitles.get(i);
            rbtn.setText(title);
            rbtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.pb_xxh_font33));
            rbtn.setGravity(Gravity.CENTER);
            // The id equals the tab index; onCheckedChanged relies on this to index tabTypes and
            // to find the button at child index id*2.
            rbtn.setId(i);
            int height = (int)getResources().getDimension(R.dimen.pb_hq_pixel101);
            RadioGroup.LayoutParams btnLP = null;
            // Option tabs are recognized by title rather than by type, matching the 1.4 weights
            // added to the sum above.
            if(getResources().getString(R.string.IDS_QhQqquicksearch).equals(title) || getResources().getString(R.string.IDS_GzQqquicksearch).equals(title)){
                btnLP = new RadioGroup.LayoutParams((int)(hqTabBtnWidth*1.4), height);
            }else {
                btnLP = new RadioGroup.LayoutParams(hqTabBtnWidth, height);
            }

            rbtn.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));//隐藏小圆点
            rbtn.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));//按钮字体颜色默认非选中

            tabGroup.addView(rbtn, btnLP);
            bindTabClick(rbtn);
            // A divider follows every button, so buttons sit at even child indexes and dividers at
            // odd ones, which onCheckedChanged and onThemeChanged assume.
            View line = new View(this);
            RadioGroup.LayoutParams lineLP = new RadioGroup.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
            lineLP.gravity = Gravity.CENTER_VERTICAL;
            lineLP.topMargin = 5;
            lineLP.bottomMargin = 5;
            line.setLayoutParams(lineLP);
            line.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_3_2"));//间隔线颜色
            tabGroup.addView(line);

        }

        int width = getResources().getDisplayMetrics().widthPixels;
        int height = (int) getResources().getDimension(R.dimen.pb_hq_pixel101);
        // Replaces the earlier MATCH_PARENT params with the full screen width in pixels.
        tabGroup.setLayoutParams(new ViewGroup.LayoutParams(width, height));

        tabGroup.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_3_1"));//按钮背景颜色

        // Child 0 is always the history tab; it is checked before the listener is attached, so
        // onCheckedChanged does not run for this initial selection.
        RadioButton child= (RadioButton) tabGroup.getChildAt(0);
        child.setChecked(true);
        child.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));//按钮选中字体颜色

        tabGroup.setOnCheckedChangeListener(this);
        headScroll.addView(tabGroup);

    }

    /**
     * Selection itself is handled by onCheckedChanged; this click handler only calls
     * PbStartupDataQuery.checkHQQuerying, with true for the stock option tab and false for the
     * other two option tabs, and does nothing for the remaining tabs.
     */
    private void bindTabClick(RadioButton button){
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(button.getText().equals(getResources().getString(R.string.IDS_Qqquicksearch))){
                    if(PbStartupDataQuery.getInstance().checkHQQuerying(true)){
                        return;
                    }
                }else if(button.getText().equals(getResources().getString(R.string.IDS_QhQqquicksearch)) || button.getText().equals(getResources().getString(R.string.IDS_GzQqquicksearch))){
                    if(PbStartupDataQuery.getInstance().checkHQQuerying(false)){
                        return;
                    }
                }

            }
        });

    }
    private void initViews()
    {
        mBaseHandler = messageHandler;
        mPagerId = 801003;
        fastSearchLayout = findViewById(R.id.llayout_fastsearch);

        //取消按钮
        cancelView = findViewById(R.id.pb_hq_search_tv_cancel);
        cancelView.setVisibility(View.VISIBLE);
        cancelView.setOnClickListener(this);

        //删除按钮
        deleteButton = (ImageView) findViewById(R.id.img_public_search_edittext_delete);
        deleteButton.setOnClickListener(this);

        searchEdit = (EditText) findViewById(R.id.edit_public_head_middle);
        searchEdit.setVisibility(View.VISIBLE);
        // On finger up the system input method is suppressed with TYPE_NULL and hidden, and the
        // custom letter keyboard is shown instead; returning false lets the EditText still process
        // the touch.
        searchEdit.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    searchEdit.setInputType(InputType.TYPE_NULL);
                    hideSoftInputMethod(searchEdit);
                    showZmKeyBoard();
                }
                return false;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count)
            {
                // Reads the full text rather than the changed part; an empty keyword brings the
                // history or fragment area back and still runs startSearch with an empty string.
                String keyword = searchEdit.getText().toString();
                boolean have = !keyword.isEmpty();
                updateVisibility(have);

                startSearch(keyword);
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                int keywordLength = s.length();
                // Each custom-keyboard key replaces the whole text with setText, so this moves the
                // cursor back to the end after every change.
                searchEdit.setSelection(keywordLength);
            }
        });

        // Results come back later through onSearchResults; the listener is set before any text can
        // change.
        searchManager.setOnResultListener(PbStockSearchActivity.this::onSearchResults);
        fragmentManager = getSupportFragmentManager();

        searchFrame = findViewById(R.id.search_framelayout);

        initTabs();
    }

    /**
     * Posts to the UI thread so fastSearchItems and its adapter are changed only there, whichever
     * thread delivers the results.
     */
    private void onSearchResults(ArrayList<PbStockSearchDataItem> results) {
        runOnUiThread(() -> updateFastSearchItems(results));
    }

    /**
     * Updates the same list object that was given to fastSearchAdapter in initListViews, then
     * notifies the adapter.
     */
    private void updateFastSearchItems(ArrayList<PbStockSearchDataItem> results) {
        fastSearchItems.clear();
        fastSearchItems.addAll(results);
        fastSearchAdapter.notifyDataSetChanged();
    }

    /**
     * With a keyword, the results list and delete icon show while tabs, history and fragment frame
     * are gone; without one, the tabs show plus either the history (fragmentShown false) or the
     * fragment frame (fragmentShown true).
     */
    private void updateVisibility(boolean haveKeyword){
        historyTitle.setVisibility(fragmentShown || haveKeyword?View.GONE:View.VISIBLE);
        // The history list always follows its title's visibility.
        historyList.setVisibility(historyTitle.getVisibility());
        fastSearchList.setVisibility(haveKeyword?View.VISIBLE:View.GONE);
        headScroll.setVisibility(haveKeyword?View.GONE:View.VISIBLE);
        searchFrame.setVisibility(haveKeyword||!fragmentShown?View.GONE:View.VISIBLE);
        deleteButton.setVisibility(haveKeyword?View.VISIBLE:View.GONE);
    }


    /**
     * 弹起字母键盘
     */
    private void showZmKeyBoard()
    {
        // The first call creates the popup and later calls reset it against searchEdit; both paths
        // show it non-focusable at the bottom center of fastSearchLayout so input focus stays on
        // searchEdit.
        if (isFinishing())
        {
            return;
        }
        //输入框不在窗口上时不弹出键盘
        if (null == searchEdit || !searchEdit.isAttachedToWindow())
        {
            return;
        }

        if (zmKeyBoard == null)
        {
            zmKeyBoard = new PbNewStockZMKeyBoard(context, keyClickListener, searchEdit, false);
            zmKeyBoard.setOutsideTouchable(true);
            zmKeyBoard.setFocusable(false);
            zmKeyBoard.showAtLocation(fastSearchLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        }
        else
        {
            //如果存在就重置数据，以及显示为默认键盘
            zmKeyBoard.ResetKeyboard(searchEdit);
            zmKeyBoard.setOutsideTouchable(true);
            zmKeyBoard.setFocusable(false);
            zmKeyBoard.showAtLocation(fastSearchLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    /**
     * 弹起数字键盘
     */
    private void showDigitKeyBoard()
    {
        // Same create-or-reset flow as showZmKeyBoard, but without the check that searchEdit is
        // attached to a window.
        if (isFinishing())
        {
            return;
        }
        if (digitKeyBoard == null)
        {
            digitKeyBoard = new PbNewStockDigitKeyBoard(context, keyClickListener, searchEdit);
            digitKeyBoard.setOutsideTouchable(true);
            digitKeyBoard.setFocusable(false);
            digitKeyBoard.showAtLocation(fastSearchLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        }
        else
        {
            //如果存在就重置数据，以及显示为默认键盘
            digitKeyBoard.ResetKeyboard(searchEdit);
            digitKeyBoard.setOutsideTouchable(true);
            digitKeyBoard.setFocusable(false);
            digitKeyBoard.showAtLocation(fastSearchLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    }

    PbHandler messageHandler = new PbHandler()
    {
        @Override
        public void handleMessage(final Message msg)
        {
            // Messages without a Bundle or rejected by preHandleMessage are dropped; the Bundle
            // fields are read before dispatching on msg.what.
            Bundle data = msg.getData();
            if (null == data)
            {
                return;
            }

            if(!preHandleMessage(msg)){
                return;
            }

            //取出JSON数据
            int moduleId = data.getInt("moduleId");
            int reservId = data.getInt("reservId");
            int functionNo = data.getInt("functionNO");
            JSONObject jData = (JSONObject) data.getSerializable("jData");
            switch (msg.what)
            {
                // Code 1000 forwards to PbStartupDataQuery.checkHQDataReturn with a null payload.
                case 1000:
                {
                    PbStartupDataQuery.getInstance().checkHQDataReturn(null);
                    break;
                }
                case MSG_SHOW_SOFT_INPUT:
                {
                    showSoftInputMethod(searchEdit);
                    break;
                }
                case MSG_SHOW_ZM_KEYBOARD:
                {
                    //显示虚拟键盘
                    showZmKeyBoard();
                    break;
                }
                default:
                {
                    break;
                }
            }
        }
    };

    /**
     * 初始化/更新 搜索结果列表/历史记录列表
     */
    private void initListViews()
    {
        //搜索结果
        if (fastSearchList == null)
        {
            // Each list and its adapter is created only once; a repeated call just looks up
            // historyTitle again and resets visibility.
            fastSearchList = (ListView) findViewById(R.id.fast_search_lv);
            fastSearchAdapter = new PbStockSearchAdapter(PbStockSearchActivity.this,
                    fastSearchItems, false);
            fastSearchList.setAdapter(fastSearchAdapter);
            fastSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> a, View v, int position, long id)
                {
                    // When a registration page must be shown, the tap is consumed without
                    // recording history or navigating.
                    if (PbRegisterManager.getInstance().needShowRegisterPage(801001)) {
                        return;
                    }

                    PbStockSearchDataItem item = fastSearchItems.get(position);
                    // Recorded and written to the file before the quote view opens.
                    addToHistory(item);

                    // Clears the shared current-stock array, then runs a PbUICommand with id
                    // 801001 carrying the stock's market, code and groupflag.
                    PbGlobalData.getInstance().mCurrentStockArray.clear();
                    Intent intent = new Intent();
                    intent.putExtra("market", item.market);
                    intent.putExtra("code", item.code);
                    intent.putExtra("groupflag", item.groupFlag);
                    PbUICommand uiCommand = new PbUICommand(801001, PbStockSearchActivity.this, intent, false);
                    PbUIManager.getInstance().execUICommand(uiCommand);
                }

            });
        }
        //搜索历史
        if (historyList == null)
        {
            historyList = (ListView) findViewById(R.id.lv_fast_search_history);
            historyAdapter = new PbStockSearchAdapter(this, historyItems, true);
            historyList.setAdapter(historyAdapter);
            historyList.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> a, View v, int position, long id)
                {
                    // The last row is the trailing entry of historyItems, so tapping it asks to
                    // clear the history instead of opening a stock.
                    if(position == historyItems.size()-1){
                        showClearHistoryDialog();
                    }else {
                        PbStockSearchDataItem item = historyItems.get(position);
                        // Any other null entry is ignored rather than opened.
                        if(item != null) {
                            if (PbRegisterManager.getInstance().needShowRegisterPage(801001)) {
                                return;
                            }

                            PbGlobalData.getInstance().mCurrentStockArray.clear();
                            Intent intent = new Intent();
                            intent.putExtra("market", item.market);
                            intent.putExtra("code", item.code);
                            intent.putExtra("groupflag", item.groupFlag);
                            PbUICommand uiCommand = new PbUICommand(801001, PbStockSearchActivity.this, intent, false);
                            PbUIManager.getInstance().execUICommand(uiCommand);
                        }
                    }


                }
            });
        }

        // historyTitle must be found before updateVisibility reads it just below.
        historyTitle = findViewById(R.id.tv_history);
        updateVisibility(false);
    }


    /**
     * 加载搜索历史
     */
    private int loadHistory()
    {

        if (historyItems == null)
        {
            historyItems = new ArrayList<PbStockSearchDataItem>();
        }
        historyItems.clear();

        PbFileService fileService = new PbFileService(getApplicationContext());
        // The buffer is one byte longer than the size PbFileService reports for the file.
        byte[] data = new byte[fileService.getFileSize(FILENAME_SEARCH_HISTORY) + 1];
        if (-1 == fileService.readFile(FILENAME_SEARCH_HISTORY, data))
        {
            historyItems.add(null);
            return -1;
        }

        // Layout: a short count, then per stock a short market, three strings (code, extcode,
        // name) each preceded by a short byte length and decoded as UTF-8, and a short groupFlag;
        // code "ABC", empty extcode and a 4-byte name take 2+2+3+2+0+2+4+2 = 17 bytes.
        int pos = 0;
        // 读股票个数
        short stockNum = PbByteBuffer.getShort(data, pos);
        pos += 2;

        for (int i = 0; i < stockNum; i++)
        {
            // 读市场代码
            short market = PbByteBuffer.getShort(data, pos);
            pos += 2;

            short codeLen = PbByteBuffer.getShort(data, pos);
            pos += 2;
            byte[] code = new byte[codeLen];
            PbByteBuffer.getBytes(data, pos, code, 0, codeLen);
            pos += codeLen;
            String strCode = EncodingUtils.getString(code, "UTF-8");

            short extcodeLen = PbByteBuffer.getShort(data, pos);
            pos += 2;
            byte[] extcode = new byte[extcodeLen];
            PbByteBuffer.getBytes(data, pos, extcode, 0, extcodeLen);
            pos += extcodeLen;
            String strExtCode = EncodingUtils.getString(extcode, "UTF-8");

            short nameLen = PbByteBuffer.getShort(data, pos);
            pos += 2;
            byte[] name = new byte[nameLen];
            PbByteBuffer.getBytes(data, pos, name, 0, nameLen);
            pos += nameLen;
            String strName = EncodingUtils.getString(name, "UTF-8");

            //读取groupFlag
            short groupFlag = PbByteBuffer.getShort(data, pos);
            pos += 2;

            PbStockSearchDataItem stockHistory = new PbStockSearchDataItem();
            stockHistory.market = market;
            stockHistory.code = strCode;
            stockHistory.extcode = strExtCode;
            stockHistory.name = strName;
            stockHistory.groupFlag = groupFlag;

            historyItems.add(stockHistory);
        }
        // The file stores the oldest stock first, so reversing puts the newest at index 0 before
        // the null row is appended.
        Collections.reverse(historyItems);
        historyItems.add(null);

        return 0;
    }

    /**
     * 添加到搜索历史并保存
     *
     * @param stock
     */
    public void addToHistory(PbStockSearchDataItem stock)
    {
        if (historyItems == null)
        {
            historyItems = new ArrayList<PbStockSearchDataItem>();
        }

        boolean isHistoryContained = false;
        for (int i = 0; i < historyItems.size()-1; i++)
        {
            if(stock.code.equalsIgnoreCase(historyItems.get(i).code)
                    &&(stock.market == historyItems.get(i).market))
            {
                isHistoryContained = true;
                break;
            }
        }
        if (isHistoryContained == false)
        {
            // A non-empty list already ends with its null row; an empty one gets the stock
            // followed by a new null row.
            if(historyItems.size()>0){
                historyItems.add(0,stock);
            }else {
                historyItems.add(stock);
                historyItems.add(null);
            }
        }

        saveHistory();
    }

    /**
     * 删除历史文件
     */
    private void deleteHistoryFile(){
        PbFileService fileService = new PbFileService(getApplicationContext());
        if(fileService.getFileSize(FILENAME_SEARCH_HISTORY)<0){
            return;
        }
        fileService.deleteFile(FILENAME_SEARCH_HISTORY);
    }

    /**
     * 保存历史文件
     */
    private void saveHistory()
    {
        // Reserves 100 bytes per stock plus 2 for the count; size()-1 leaves out the trailing row.
        byte pstrStocks[] = new byte[(historyItems.size()-1) * 100 + 2];
        int pos = 0;

        short num = (short) (historyItems.size()-1);
        PbByteBuffer.putShort(pstrStocks, pos, num);
        pos += 2;
        //以逆序方式保存股票历史，正序加载
        for (int i = historyItems.size()-2; i >= 0; i--)
        {
            // Writing from size()-2 down to 0 stores the oldest first, matching the reverse in
            // loadHistory; for [B, A, null] the file holds count 2, then A, then B.
            PbStockSearchDataItem stock = historyItems.get(i);
            if(stock != null){
                //上一次股票的市场代码
                PbByteBuffer.putShort(pstrStocks, pos, stock.market);
                pos += 2;
                //上一次股票的代码
                String strcode = stock.code;
                byte[] code = strcode.getBytes();
                int codeLen = code.length;
                PbByteBuffer.putShort(pstrStocks, pos, (short) codeLen);
                pos += 2;
                PbByteBuffer.putBytes(pstrStocks, pos, code, 0, codeLen);
                pos += codeLen;
                //上一次股票ExtCode
                String extcode = stock.extcode;
                byte[] extcodeBuff = extcode.getBytes();
                int extcodeLen = extcodeBuff.length;
                PbByteBuffer.putShort(pstrStocks, pos, (short) extcodeLen);
                pos += 2;
                PbByteBuffer.putBytes(pstrStocks, pos, extcodeBuff, 0, extcodeLen);
                pos += extcodeLen;
                //上一次股票的名称
                String strName = stock.name;
                byte[] name = strName.getBytes();
                int nameLen = name.length;
                PbByteBuffer.putShort(pstrStocks, pos, (short) nameLen);
                pos += 2;
                PbByteBuffer.putBytes(pstrStocks, pos, name, 0, nameLen);
                pos += nameLen;
                //groupFlag
                PbByteBuffer.putShort(pstrStocks, pos, stock.groupFlag);
                pos += 2;
            }

        }

        PbFileService fileService = new PbFileService(getApplicationContext());

        try
        {
            // Only the first pos bytes, the part actually filled, are written; a failure is logged
            // and not rethrown.
            fileService.saveToFile(FILENAME_SEARCH_HISTORY, pstrStocks, pos);
            PbLog.i("SearchActivity", "saveHistorySearchResultToFile Success!");
        }
        catch (Exception e)
        {
            PbLog.e("SearchActivity", "saveHistorySearchResultToFile Error!");
        }
    }


    /**
     * 根据关键字开始搜索
     *
     * @param keyword
     */
    private void startSearch(String keyword) {
        try {
            // Results are not returned here; they arrive later through onSearchResults.
            searchManager.getSearchResultWithCallBack(keyword);

        } catch (InterruptedException e) {

            e.printStackTrace();
        }
    }


    // 弹出删除历史Dialog
    private void showClearHistoryDialog()
    {
        new PbAlertDialog(context).builder().setMsg(context.getResources().getString(R.string.IDS_QingChuSouSuoJiLu))
                .setCancelable(true).setCanceledOnTouchOutside(false)
                .setPositiveButton(context.getResources().getString(R.string.IDS_QueRenQingChu), new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Confirm empties historyItems and leaves one blank item as the only row,
                        // so position 0 is again the last row and reopens this dialog; it then
                        // refreshes the list and removes the file.
                        if (historyItems == null)
                        {
                            return;
                        }
                        historyItems.clear();
                        PbStockSearchDataItem item = new PbStockSearchDataItem();
                        item.market = 0;
                        item.code = "";
                        item.name= "";
                        historyItems.add(item);

                        historyAdapter.notifyDataSetChanged();
                        deleteHistoryFile();
                    }
                }).setNegativeButton(context.getResources().getString(R.string.IDS_QuXiao), new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

            }
        }).show();
    }


    @Override
    protected void onResume()
    {
        super.onResume();

        // Refreshes whichever list is currently relevant, then asks for the letter keyboard.
        if ((searchEdit.getText().length() > 0))
        {
            fastSearchAdapter.notifyDataSetChanged();
        }
        else
        {
            historyAdapter.notifyDataSetChanged();
        }
        scheduleZmKeyBoard();
    }

    private void scheduleZmKeyBoard() {
        // Delayed by 500 ms and routed through messageHandler to showZmKeyBoard, which skips
        // showing while the activity is finishing or searchEdit is not attached to a window.
        messageHandler.sendEmptyMessageDelayed(MSG_SHOW_ZM_KEYBOARD, 500);
    }

    protected void onStop()
    {
        super.onStop();

    }
    @Override
    protected void onDestroy()
    {
        // The theme receiver is removed and both popups are dismissed before super.onDestroy so
        // they do not stay attached to a window that is going away.
        unregisterThemeReceiver();
        if (zmKeyBoard != null && zmKeyBoard.isShowing())
        {
            zmKeyBoard.dismiss();
        }
        if (digitKeyBoard != null && digitKeyBoard.isShowing())
        {
            digitKeyBoard.dismiss();
        }
        super.onDestroy();
    }

    protected void onPause()
    {
        super.onPause();

        if (searchEdit != null)
        {
            hideSoftInputMethod(searchEdit);
        }
        // Searching in the manager is stopped only when the activity is finishing, not on every
        // pause.
        if (isFinishing())
        {
            PbSearchManager.getInstance().exitSearching();
        }
    }

    /**
     * Shared by both custom keyboards: text keys append their label through setText, which fires
     * the TextWatcher and a new search; switch keys dismiss one popup and show the other; confirm
     * and close keys only dismiss.
     */
    private View.OnClickListener keyClickListener = new View.OnClickListener() {
        @Override public void onClick(View v)
        {
            int id = v.getId();

            // 数字键盘上的数字和字母
            if (id == R.id.btn_digit_0 || id == R.id.btn_digit_1 || id == R.id.btn_digit_2 ||
                    id == R.id.btn_digit_3 || id == R.id.btn_digit_4 || id == R.id.btn_digit_5 ||
                    id == R.id.btn_digit_6 || id == R.id.btn_digit_7 || id == R.id.btn_digit_8 ||
                    id == R.id.btn_digit_9)
            {
                String text = ((TextView) v).getText().toString();
                // Both branches end the same way: the label alone on empty text, or the current
                // text with the label appended.
                if (searchEdit.getText().length() == 0)
                {
                    searchEdit.setText(text);
                }
                else
                {
                    if (text != null)
                    {
                        text = searchEdit.getText().toString() + text;
                        searchEdit.setText(text);
                    }
                }
            }
            // 常用代码
            else if (id == R.id.btn_digit_600 || id == R.id.btn_digit_601 ||
                    id == R.id.btn_digit_000 || id == R.id.btn_digit_002 || id == R.id.btn_digit_300)
            {
                String text = ((TextView) v).getText().toString();
                if (searchEdit.getText().length() == 0)
                {
                    searchEdit.setText(text);
                }
                else
                {
                    if (text != null)
                    {
                        text = searchEdit.getText().toString() + text;
                        searchEdit.setText(text);
                    }
                }
            }
            // 关闭键盘
            else if (id == R.id.pb_next_setting)
            {
                digitKeyBoard.dismiss();
            }
            // 确认键
            else if (id == R.id.btn_digit_confirm)
            {
                digitKeyBoard.dismiss();
            }
            // 退格
            else if (id == R.id.btn_digit_del)
            {
                // Backspace drops the last character and does nothing on empty text; "AB" becomes
                // "A".
                if (searchEdit.getText().length() > 0)
                {
                    String s = searchEdit.getText().toString();
                    s = s.substring(0, s.length() - 1);
                    searchEdit.setText(s);
                }
            }
            // 字母键盘
            else if (id == R.id.btn_digit_ABC)
            {
                digitKeyBoard.dismiss();
                showZmKeyBoard();
            }
            else if (id == R.id.btn_zm_a || id == R.id.btn_zm_b || id == R.id.btn_zm_c ||
                    id == R.id.btn_zm_d || id == R.id.btn_zm_e || id == R.id.btn_zm_f ||
                    id == R.id.btn_zm_g || id == R.id.btn_zm_h || id == R.id.btn_zm_i ||
                    id == R.id.btn_zm_j || id == R.id.btn_zm_k || id == R.id.btn_zm_l ||
                    id == R.id.btn_zm_m || id == R.id.btn_zm_n || id == R.id.btn_zm_o ||
                    id == R.id.btn_zm_p || id == R.id.btn_zm_q || id == R.id.btn_zm_r ||
                    id == R.id.btn_zm_s || id == R.id.btn_zm_t || id == R.id.btn_zm_u ||
                    id == R.id.btn_zm_v || id == R.id.btn_zm_w || id == R.id.btn_zm_x ||
                    id == R.id.btn_zm_y || id == R.id.btn_zm_z)
            {
                String text = ((Button) v).getText().toString();
                if (searchEdit.getText().length() == 0)
                {
                    searchEdit.setText(text);
                }
                else
                {
                    if (text != null)
                    {
                        text = searchEdit.getText().toString() + text;
                        searchEdit.setText(text);
                    }
                }
            }
            // 数字符号
            else if (id == R.id.btn_sz_0 || id == R.id.btn_sz_1 || id == R.id.btn_sz_2 ||
                    id == R.id.btn_sz_3 || id == R.id.btn_sz_4 || id == R.id.btn_sz_5 ||
                    id == R.id.btn_sz_6 || id == R.id.btn_sz_7 || id == R.id.btn_sz_8 ||
                    id == R.id.btn_sz_9)
            {
                String text = ((Button) v).getText().toString();
                if (searchEdit.getText().length() == 0)
                {
                    searchEdit.setText(text);
                }
                else
                {
                    if (text != null)
                    {
                        text = searchEdit.getText().toString() + text;
                        searchEdit.setText(text);
                    }
                }
            }
            // 减号
            else if (id == R.id.btn_sz_gan)
            {
                if (searchEdit.getText().length() == 0)
                {
                    searchEdit.setText("-");
                }
                else
                {
                    String text = searchEdit.getText().toString() + "-";
                    searchEdit.setText(text);
                }
            }
            // 空格
            else if (id == R.id.btn_zm_space)
            {
                if (searchEdit.getText().length() == 0)
                {
                    searchEdit.setText(" ");
                }
                else
                {
                    String text = searchEdit.getText().toString() + " ";
                    searchEdit.setText(text);
                }
            }
            //切换到数字键盘
            else if (id == R.id.btn_zm_123)
            {
                zmKeyBoard.dismiss();
                showDigitKeyBoard();
            }
            else if (id == R.id.btn_zm_confirm)
            {
                zmKeyBoard.dismiss();
            }

        }
    };

    public void hideSoftInputMethod(EditText ed)
    {
        // Hides the system keyboard only when the input method manager reports itself active.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive())
        {
            imm.hideSoftInputFromWindow(ed.getWindowToken(), 0);
        }
    }

    public void showSoftInputMethod(final EditText ed)
    {
        // Switches searchEdit back to TYPE_CLASS_TEXT, undoing the TYPE_NULL set by the touch
        // handler, and forces the system keyboard open with a ResultReceiver bound to
        // messageHandler.
        ed.setSelection(ed.getText().length());
        ed.setInputType(InputType.TYPE_CLASS_TEXT);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        ed.requestFocus();
        imm.showSoftInput(ed, InputMethodManager.SHOW_FORCED, new ResultReceiver(messageHandler));

    }

    @Override
    public void onClick(View v)
    {
        // Cancel closes the screen; emptying the text through the delete icon fires the
        // TextWatcher, which hides the results and shows the tabs again.
        int id = v.getId();
        if (id == R.id.pb_hq_search_tv_cancel)
        {
            finish();
        }
        else
        if(id == R.id.tv_clear_history){
            showClearHistoryDialog();
        }else if(id == R.id.img_public_search_edittext_delete){
            if (searchEdit.getText().length() > 0)
            {
                searchEdit.setText("");
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {
        // Resets every tab label to the unselected color, using i*2 to skip dividers, then colors
        // the checked one; id is the tab index set in initTabs, so tab 2 is child 4.
        for(int i=0;tabTitles!=null&&i<tabTitles.size();i++) {
            RadioButton child= (RadioButton) tabGroup.getChildAt(i*2);
            child.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
        }
        RadioButton child= (RadioButton) tabGroup.getChildAt(id*2);
        child.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));

        if(tabTypes == null){
            return;
        }
        // Maps the tab position back to its TYPE_ constant.
        int type = tabTypes.get(id);
        switch (type){
            case TYPE_HISTORY:{//历史
                showStockSearch(); //refresh the item in the adapter
                break;
            }
            case TYPE_FUTURES:{
                showFragment(qhSelectAllFragment);
                break;
            }
            case TYPE_INDEX_OPTION:{
                showFragment(gzQqSelectAllFragment);
                break;
            }
            case TYPE_FUTURES_OPTION:{
                showFragment(qhQqSelectAllFragment);
                break;
            }
            case TYPE_STOCK:{
                showFragment(qqSelectAllFragment);
                break;
            }
        }
        // Runs after the switch so the fragmentShown value set by showStockSearch or showFragment
        // decides whether the history or the frame shows.
        updateVisibility(false);
    }

    /**
     * Clears fragmentShown and reruns the search with the current text; the visible fragment is
     * not removed, its frame is only hidden by updateVisibility.
     */
    private void showStockSearch() {
        fragmentShown = false;
        refreshHistoryIfNeeded();
        startSearch(searchEdit.getText().toString()); //refresh the item in the adapter
    }


    /**
     * Adds the fragment to search_framelayout on first use, tagged with its class name, and hides
     * the previous one; later selections hide the current fragment and show the chosen one, and
     * mCurrentFragment tracks which is visible.
     */
    private void showFragment(PbBaseFragment fragment){
        if(fragment == null){
            return;
        }
        fragmentShown = true;
        String simpleName = fragment.getClass().getName();

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if(fragment.isAdded()){
            transaction.hide(mCurrentFragment).show(fragment);
        }else{
            if(mCurrentFragment != null){
                transaction.add(R.id.search_framelayout, fragment, simpleName).hide(mCurrentFragment);
            }else {
                transaction.add(R.id.search_framelayout, fragment, simpleName);
            }

        }
        // Commits even after state has been saved, accepting that the change may be lost if the
        // activity is restored.
        transaction.commitAllowingStateLoss();

        mCurrentFragment = fragment;
    }

    /**
     * Notifies only when the list has rows; after loadHistory it holds at least the null row.
     */
    private void refreshHistoryIfNeeded() {
        if(historyItems.size()>0){
            historyAdapter.notifyDataSetChanged();
        }
    }


    private void registerThemeReceiver() {
        // Registered from onPreCreated and unregistered in onDestroy; the receiver is given this
        // activity, and onThemeChanged is the callback it implements.
        themeReceiver = new PbThemeChangeReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.galrero.pbmobile.action.CHANGE_THEME");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(themeReceiver, intentFilter);

    }
    private void unregisterThemeReceiver() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(themeReceiver);
        themeReceiver = null;

    }

    @Override
    public void onThemeChanged() {
        applyTheme();

        if(tabGroup != null){//reset
            tabGroup.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_3_1"));
            int childCount = tabGroup.getChildCount();
            for(int i=0;i<childCount;i++) {
                // Even children are tab buttons and odd children dividers, as laid out in
                // initTabs; the checked button gets c_1_1 and the others c_1_6.
                if (i % 2 == 0) {
                    RadioButton child = (RadioButton) tabGroup.getChildAt(i);
                    if(child.isChecked()){
                        child.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
                    }else {
                        child.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));

                    }
                } else {
                    View child = tabGroup.getChildAt(i);
                    child.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_3_2"));
                }
            }

        }



        // Rebinds both lists' rows after the theme change, when their adapters exist.
        if(fastSearchAdapter != null){
            fastSearchAdapter.notifyDataSetChanged();
        }
        if(historyAdapter != null){
            historyAdapter.notifyDataSetChanged();

        }



    }
}
