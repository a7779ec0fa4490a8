package com.galrero.pbmobile.trade;

import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbByteBuffer;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbAutoCompleteTextView;
import com.galrero.pbmobile.customui.PbViewFlipper;
import com.galrero.pbmobile.customui.PbZqGdPopWindow;
import com.galrero.pbmobile.customui.keyboard.PbStockDigitKeyBoard;
import com.galrero.pbmobile.customui.keyboard.PbStockZMKeyBoard;
import com.galrero.pbmobile.trade.adapter.PbZQTradeSearchAdapter;
import com.galrero.pbmobile.utils.PbAutoRefreshHqWithNetworkInter;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbStockSearchDataItem;
import com.galrero.uimanager.data.tools.PbDataTools;
import java.util.ArrayList;
import java.util.Timer;

import org.apache.http.util.EncodingUtils;

public class PbZQTradeBuyFragment extends PbBaseFragment
        implements
        View.OnClickListener, View.OnTouchListener, RadioGroup.OnCheckedChangeListener, PbAutoRefreshHqWithNetworkInter {

    PbViewFlipper viewFlipper;


    private PbAutoCompleteTextView codeAutoComplete;
    private PbStockDigitKeyBoard digitKeyBoard;
    private PbStockZMKeyBoard zmKeyBoard;
    private Button searchCancelBtn;
    private ListView fastSearchListView;
    private ListView historyListView;
    private TextView historyTextView;
    private PbZQTradeSearchAdapter fastSearchAdapter;
    private PbZQTradeSearchAdapter historyAdapter;
    private ArrayList<PbStockSearchDataItem> searchHistoryItems;
    private ArrayList<PbStockSearchDataItem> fastSearchItems;
    TextView clearTextView;
    private ArrayList<PbStockSearchDataItem> allSearchItems;
    private ImageView clearButton;
    private RelativeLayout inputLayout;
    private LinearLayout firstLinearLayout;
    private LinearLayout layoutRight;
    private RelativeLayout mRootLayout;

    private PbCodeInfo codeInfo = null;
    public int mViewSwitcherIndex = 0;
    private Timer refreshTimer = null;

    private TextView contractNameView;

    private TextView gudongText;
    private PbZqGdPopWindow gudongPopWindow;
    private int gudongIndex;
    boolean bondsBackReverse;
    TextView stockNameText;
    private TextView bidPriceText;
    private TextView buyPriceLabel;


    /**
     * The flag is inverted: true shows the search panel and cancel button and hides the order
     * layouts; false restores them.
     */
    private void setLayoutVisible(boolean visible){
        if (!visible) {
            mRootLayout.setVisibility(View.VISIBLE);
            firstLinearLayout.setVisibility(View.VISIBLE);
            inputLayout.setVisibility(View.VISIBLE);
            layoutRight.setVisibility(View.GONE);
            searchCancelBtn.setVisibility(View.GONE);
        }else{
            mRootLayout.setVisibility(View.GONE);
            firstLinearLayout.setVisibility(View.GONE);
            inputLayout.setVisibility(View.GONE);
            layoutRight.setVisibility(View.VISIBLE);
            searchCancelBtn.setVisibility(View.VISIBLE);
        }
    }

    ////////////////////////////////////
    ///// 公共部分

    private void updateStatisticsMonitor() {
        // Reset on every call so a previously selected repo contract does not leave the flag set.
        bondsBackReverse = false;
        // Needs a non-empty ContractID and a nonzero MarketID; otherwise the name shows as dashes.
        if(codeInfo != null && codeInfo.ContractID != null && !codeInfo.ContractID.isEmpty()
                && codeInfo.MarketID != 0){
            short marketId = codeInfo.MarketID;
            String  contractId = codeInfo.ContractID;

            PbNameTableItem nameTable = PbHQDataManager.getInstance().getNameTableItem(marketId,contractId);
            if(nameTable != null){
                contractNameView.setText(nameTable.ContractName);
                // Copies group data from the name table so later checks on codeInfo see the right
                // group.
                codeInfo.GroupFlag = nameTable.GroupFlag;
                codeInfo.GroupOffset = nameTable.GroupOffset;

                if (PbDataTools.isBondsBackReverse(nameTable)) {
                    bondsBackReverse = true;
                    refreshBondsViews(true);
                }

                updateBondsReverseRepoView();
            }
        }else{
            contractNameView.setText("----");
        }
    }

////////////////////////////////////////////////////////////////////////////////
// 搜索部分
////////////////////////////////////////////////////////////////////////////////
    //初始化view2
    private void initView2() {
        //初始化搜索相关列表数据
        initSearchData();
        //初始化股票代码编辑框，组织搜索列表
        initOptionInput();

    }


    private void initSearchData() {
        //初始化搜索数据
        allSearchItems = new ArrayList<>();

        // Replaces the empty list made above; the result may be null.
        allSearchItems = PbGlobalData.getInstance().getSearchCodeArrayByLoginType("0");

        fastSearchItems = new ArrayList<>();
        //加载搜索记录
        loadSearchHistory();
    }

    //初始化股票代码编辑框，组织搜索列表
    private void initOptionInput() {
        codeAutoComplete =  (PbAutoCompleteTextView) mView.findViewById(R.id.zq_jy_option_choose);
        codeAutoComplete.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP opens the digit keyboard, so one tap shows it once.
                if (event.getAction() == MotionEvent.ACTION_UP) {//抬起
                    codeAutoComplete.setText("");
                    // TYPE_NULL keeps the system keyboard from appearing over the custom one.
                    codeAutoComplete.setInputType(InputType.TYPE_NULL);
                    hideSoftInput(codeAutoComplete);
                    // The keyboard is created once and reset on later taps.
                    if (digitKeyBoard == null) {
                        digitKeyBoard = new PbStockDigitKeyBoard(mActivity,
                                zmKeyClickListener,codeAutoComplete);
                    } else {
                        digitKeyBoard.ResetKeyboard(codeAutoComplete);
                    }
                    digitKeyBoard.setOutsideTouchable(false);
                    digitKeyBoard.setFocusable(false);
                    digitKeyBoard.showAtLocation(mView.findViewById(R.id.llayout_zq_jy_order_serach_view_down),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    setLayoutVisible(true);

                    //刷新搜索列表或搜索历史
                    if (codeAutoComplete.getText().length() > 0) {
                        if (fastSearchAdapter != null) {
                            fastSearchAdapter.notifyDataSetChanged();
                        }
                    } else {

                        if (historyAdapter != null) {
                            historyAdapter.notifyDataSetChanged();
                        }
                    }
                }
                // Returning false lets the view go on with its normal touch handling.
                return false;
            }
        });
        //为编辑框注册编辑框监听器
        codeAutoComplete.addTextChangedListener(new OptionTextWatcher(
                codeAutoComplete, codeAutoComplete));

        clearButton = (ImageView) mView.findViewById(R.id.zq_option_clear);
        // 注册点击事件
        clearButton.setOnClickListener(this);

        //初始化搜索列表和历史搜索列表
        initSearchLists();
    }

    /*
         * 初始化搜索列表和历史搜索列表listview
         */
    private void initSearchLists() {
        //初始化搜索列表
        if (fastSearchListView == null) {
            //获取智能搜索listview，并设置监听器，适配器
           fastSearchListView  = (ListView) mView.findViewById(R.id.fast_search_lv);
            fastSearchAdapter = new PbZQTradeSearchAdapter(mActivity.getApplicationContext(),
                    fastSearchItems, false);
            fastSearchListView.setAdapter(fastSearchAdapter);
            //处理智能搜索列表条目点击事件
            fastSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int arg2, long arg3) {
                    //保存股票数据到搜索记录文件
                    PbStockSearchDataItem item = fastSearchItems.get(arg2);
                    // The pick is saved to history before the search panel closes.
                    addToHistory(item);
                    //显示用户选定的股票信息
                    setLayoutVisible(false);
                    PbCodeInfo codeInfo = new PbCodeInfo(item.market,item.code);
                    onContractSelected(codeInfo);
                    dismissKeyboards();

                    // The trend is requested only while the fourth flipper view is showing.
                    if(3 == mViewSwitcherIndex)requestTrend();

                }
            });
            //点击智能搜索列表时，收键盘
            fastSearchListView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    dismissKeyboards();
                    // Returning false keeps clicks and scrolling working after the keyboards
                    // close.
                    return false;
                }
            });
        }
        //获取历史搜索列表
        if (historyListView == null) {
            //获取历史搜索listview，并设置监听
            historyListView = (ListView) mView.findViewById(R.id.lv_fast_search_history);
            historyAdapter = new PbZQTradeSearchAdapter(mActivity.getApplicationContext(),
                    searchHistoryItems, true);
            historyListView.setAdapter(historyAdapter);
            //处理历史搜索列表监听器
            //显示历史搜索记录条目对应的股票信息
            historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int arg2, long arg3) {
                    //如果点的是“清空列表”
                    if (arg2 == searchHistoryItems.size() - 1) {
                        showClearHistoryDialog();
                    }
                    else {


                        PbStockSearchDataItem item = searchHistoryItems.get(arg2);
                        if (item != null) {
                            //显示用户选定的股票信息
                            setLayoutVisible(false);
                            PbCodeInfo codeInfo = new PbCodeInfo(item.market,item.code);
                            onContractSelected(codeInfo);
                        }
                    }
                    dismissKeyboards();

                    if(3 == mViewSwitcherIndex)requestTrend();
                }
            });
            //点击历史搜索列表时，收键盘
            historyListView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    dismissKeyboards();
                    return false;
                }
            });
        }
        //显示历史记录文本
        historyTextView = (TextView) mView.findViewById(R.id.tv_history);
        historyTextView.setVisibility(View.VISIBLE);
    }

    /*
     * 收起键盘
     */
    private void dismissKeyboards() {
        if (digitKeyBoard != null) {
            digitKeyBoard.dismiss();
        }
        if (zmKeyBoard != null) {
            zmKeyBoard.dismiss();
        }
    }

    /*
         * 加载搜索记录历史文件数据项入内存
         */
    private int loadSearchHistory() {

        //每次加载前先清空内存中的搜索记录
        if (searchHistoryItems == null) {
            searchHistoryItems = new ArrayList<>();
        }
        searchHistoryItems.clear();
        PbFileService service =
                new PbFileService(mActivity.getApplicationContext());
        // 读文件之前要开辟好空间
        byte[] contentBuf = new byte[service
                .getFileSize("pb_zq_searchhistory.dat") + 1];
        // The file holds a 2-byte record count, then per record: 2-byte market, 2-byte length plus
        // UTF-8 code bytes, 2-byte length plus extcode bytes, 2-byte length plus name bytes, and a
        // 2-byte groupFlag. On a failed read the list still gets its trailing null so the
        // clear-list row appears.
        if (service.readFile("pb_zq_searchhistory.dat", contentBuf) == -1) {
            //为保证历史搜索记录始终显示“清空列表”项，
            //当历史记录文件内没有数据时，我们先在arraylist中保存一个空项目
            searchHistoryItems.add(null);
            return -1;
        }
        int read_ptr = 0;
        short market, code_len, extcode_len, name_len;
        String code, extcode, name;
        short groupFlag;
        market = PbByteBuffer.getShort(contentBuf, read_ptr);
        read_ptr += 2;
        short i, len = market;
        for (i = 0; i < len; i++) {
            //市场代码
            market = PbByteBuffer.getShort(contentBuf, read_ptr);
            read_ptr += 2;
            //股票代码
            code_len = PbByteBuffer.getShort(contentBuf, read_ptr);
            read_ptr += 2;
            byte[] byte_code = new byte[code_len];
            PbByteBuffer.getBytes(contentBuf, read_ptr, byte_code, 0, code_len);
            code = EncodingUtils.getString(byte_code, "UTF-8");
            read_ptr += code_len;
            //扩展股票代码
            extcode_len = PbByteBuffer.getShort(contentBuf, read_ptr);
            read_ptr += 2;
            byte[] byte_extcode = new byte[extcode_len];
            PbByteBuffer.getBytes(contentBuf, read_ptr, byte_extcode, 0,
                    extcode_len);
            extcode = EncodingUtils.getString(byte_extcode, "UTF-8");
            read_ptr += extcode_len;

            //股票名字
            name_len = PbByteBuffer.getShort(contentBuf, read_ptr);
            read_ptr += 2;
            byte[] byte_name = new byte[name_len];
            PbByteBuffer.getBytes(contentBuf, read_ptr, byte_name, 0, name_len);
            name = EncodingUtils.getString(byte_name, "UTF-8");
            read_ptr += name_len;

            //groupFlag
            groupFlag = PbByteBuffer.getShort(contentBuf, read_ptr);
            read_ptr += 2;
            //生成item
            PbStockSearchDataItem item = new PbStockSearchDataItem();
            item.market = market;
            item.code = code;
            item.extcode = extcode;
            item.name = name;
            item.groupFlag = groupFlag;
            //只保留证券类的股票
            if(PbDataTools.isStockZQ(item.market,item.groupFlag))
                searchHistoryItems.add(item);
        }
        //为保证历史搜索记录始终显示“清空列表”项，
        //当历史记录加载结束后，我们先在arraylist中保存一个空项目
        searchHistoryItems.add(null);
        return 0;
    }

    /*
     * 点选搜索结果后，保存选取的股票结果到搜索历史文件，并更新
     * 历史搜索内存列表
     */
    public void addToHistory(PbStockSearchDataItem Item) {

        boolean addItem = true;
        //如果历史搜索记录还没有记录，则初始化历史搜索列表arraylist
        if (searchHistoryItems == null) {
            searchHistoryItems = new ArrayList<>();
        }
        //记录添加防重过滤
        for (int i = 0; i < searchHistoryItems.size() - 1; i++) {
            if (Item.code.equalsIgnoreCase(searchHistoryItems.get(i).code)
                    && Item.market == searchHistoryItems.get(i).market) {
                addItem = false;
                break;
            }
        }
        //如果是新纪录则更新历史记录内存列表
        if (addItem) {
            int length = searchHistoryItems.size();
            //如果历史记录不是空，就加在清空记录项前面
            if (length > 0) {
                // Inserts just before the trailing clear-list entry so that entry stays last.
                searchHistoryItems.add(length - 1, Item);
            } else {//若为空则先加记录，后加清空记录项
                searchHistoryItems.add(Item);
                // An empty list gets the record and then the clear-list entry, restoring the
                // trailing-entry rule.
                searchHistoryItems.add(null);
            }
        }
        // Rewrites the file even when the item was a duplicate.
        saveSearchHistory();
    }

    /*
     * 如果历史记录文件存在，则删除该历史记录文件
     */
    private void deleteSearchHistoryFile() {
        PbFileService service =
                new PbFileService(mActivity.getApplicationContext());
        // A negative size means there is no history file to delete.
        if (service.getFileSize("pb_zq_searchhistory.dat") < 0) {
            return;
        } else {
            service.deleteFile("pb_zq_searchhistory.dat");
        }
    }

    /*
     * 保存搜索历史记录到文件
     */
    private void saveSearchHistory() {
        int nIndex = 0;

        // Excludes the trailing clear-list entry from the count written to the file.
        int nCount = searchHistoryItems.size() - 1;
        // Budgets 100 bytes per record plus 2 for the count; for example 3 records give a 302-byte
        // buffer.
        byte[] byteBuf = new byte[nCount * 100 + 2];
        PbByteBuffer.putShort(byteBuf, nIndex, (short) nCount);
        nIndex += 2;
        for (int i = 0; i < nCount; i++) {
            PbStockSearchDataItem item = searchHistoryItems.get(i);
            //记录项不为空才进行存储
            if (item != null) {
                //市场代码
                PbByteBuffer.putShort(byteBuf, nIndex, item.market);
                nIndex += 2;
                //股票代码
                byte[] byte_code = item.code.getBytes();
                int length = byte_code.length;
                PbByteBuffer.putShort(byteBuf, nIndex, (short) length);
                nIndex += 2;
                PbByteBuffer.putBytes(byteBuf, nIndex, byte_code, 0, length);
                nIndex += length;
                //扩展股票代码
                byte_code = item.extcode.getBytes();
                length = byte_code.length;
                PbByteBuffer.putShort(byteBuf, nIndex, (short) length);
                nIndex += 2;
                PbByteBuffer.putBytes(byteBuf, nIndex, byte_code, 0, length);
                nIndex += length;
                //股票名字
                byte_code = item.name.getBytes();
                length = byte_code.length;
                PbByteBuffer.putShort(byteBuf, nIndex, (short) length);
                nIndex += 2;
                PbByteBuffer.putBytes(byteBuf, nIndex, byte_code, 0, length);
                nIndex += length;
                //groupFlag
                PbByteBuffer.putShort(byteBuf, nIndex, item.groupFlag);
                nIndex += 2;
            }
        }

        PbFileService service = new PbFileService(mActivity.getApplicationContext());
        try {
            service.saveToFile("pb_zq_searchhistory.dat",
                    byteBuf, nIndex);
            PbLog.i("SearchActivity", "saveHistorySearchResultToFile Success!");
        } catch (Exception e) {
            PbLog.e("SearchActivity", "saveHistorySearchResultToFile Error!");
        }
    }

    /*
     * 每次输入字符或者删除字符时，按代码，名称模糊匹配
     * 并输出记录到搜索列表
     */
    private void filterSearchResults(String param) {
        fastSearchItems.clear();
        // Empty input shows the history list and leaves the fast-search list cleared.
        if (param.length() == 0) {//没有输入时展现历史记录
            if (searchHistoryItems.size() > 0) {
                historyListView.setVisibility(View.VISIBLE);
                historyTextView.setVisibility(View.VISIBLE);
                fastSearchAdapter.notifyDataSetChanged();
            }
            fastSearchAdapter.notifyDataSetChanged();
            return;
        } else {//有输入时隐藏历史纪录
            historyListView.setVisibility(View.GONE);
            historyTextView.setVisibility(View.GONE);
        }
        //如果没有获取到搜索列表数据，不继续刷新搜索列表
        if (allSearchItems == null) {
            return;
        }

        //根据用户输入过滤搜索结果
        for (int i = 0; i < allSearchItems.size(); i++) {
            PbStockSearchDataItem item = allSearchItems.get(i);
            //用户输入为字母时，能比对代码，名称拼音
            if ((param.charAt(0) >= 'a' && param.charAt(0) <= 'z')
                    || (param.charAt(0) >= 'A' && param.charAt(0) <= 'Z')) {
                if (item.code.toUpperCase().startsWith(param.toUpperCase())
                        || item.code.toUpperCase().endsWith(param.toUpperCase())) {
                    fastSearchItems.add(item);
                    continue;
                }
                if (item.extcode.toUpperCase().startsWith(param.toUpperCase())
                        || item.extcode.toUpperCase().endsWith(param.toUpperCase())) {
                    fastSearchItems.add(item);
                    continue;
                }
                if(item.jianpin.toUpperCase().contains(param.toUpperCase())) {
                    fastSearchItems.add(item);
                }
            }
            //用户输入为数字时，能比对代码
            else if (param.charAt(0) >= '0' && param.charAt(0) <= '9') {
                if (item.code.startsWith(param)
                        || item.code.endsWith(param)) {
                    fastSearchItems.add(item);
                }
            }
            //用户输入为汉字时，比对名字
            else if (item.name.contains(param)) {
                fastSearchItems.add(item);
            }
            //建议绑定listview的最多项目数
            if (fastSearchItems.size() >= 100)
                break;
        }
        fastSearchAdapter.notifyDataSetChanged();
    }

    private void showClearHistoryDialog() {
        //构造对话框
        new PbAlertDialog(mActivity)
                .builder()
                .setMsg(mActivity.getResources().getString(R.string.IDS_QingChuSouSuoJiLu))
                .setCancelable(true)
                .setCanceledOnTouchOutside(false)
                .setPositiveButton(mActivity.getResources().getString(R.string.IDS_QueRenQingChu),
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if(searchHistoryItems == null)
                                    return;
                                searchHistoryItems.clear();
                                PbStockSearchDataItem item = new PbStockSearchDataItem();
                                item.market = 0;
                                item.code = "";
                                item.name = "";
                                // Leaves one placeholder so the list still has a last row for
                                // clearing.
                                searchHistoryItems.add(item);
                                //更新搜索列表显示
                                historyAdapter.notifyDataSetChanged();
                                //删除搜索纪录文件
                                deleteSearchHistoryFile();
                            }
                        }
                ).setNegativeButton(mActivity.getResources().getString(R.string.IDS_QuXiao),
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                            }
                        }
                ).show();
    }


    protected char mMMLB;
    protected View mView;
    //默认是买入页面
    protected boolean mIsBuyOrSellView = true;

    protected RadioGroup mRzRqBuyChoose;
    protected RadioGroup mRzRqSellChoose;

    protected boolean isRZRQAccount() {
        if (PbJYDataManager.getInstance().getCurrentUser().getLoginType() == null) {
            return false;
        }

        // Login type "5" marks this account kind, compared case-insensitively; a null login type
        // counts as not this kind.
        if (PbJYDataManager.getInstance().getCurrentUser().getLoginType().equalsIgnoreCase("5")) {
            return true;
        } else {
            return false;
        }
    }

    protected void initBuySellBtnView() {
        // 默认买卖方向
        mMMLB = isRZRQAccount() ? 'g' : '0';
        mIsBuyOrSellView = true;
        mRzRqBuyChoose = (RadioGroup) mView
                .findViewById(R.id.pb_zq_xd_rzrq_buy_viewchoose);
        mRzRqSellChoose = (RadioGroup) mView
                .findViewById(R.id.pb_zq_xd_rzrq_sell_viewchoose);

        if (isRZRQAccount()) {
            mRzRqBuyChoose.setVisibility(View.VISIBLE);
            mRzRqSellChoose.setVisibility(View.GONE);
            mRzRqBuyChoose.setOnCheckedChangeListener(this);
        } else {
            mRzRqBuyChoose.setVisibility(View.GONE);
            // The sell selector starts hidden for every account.
            mRzRqSellChoose.setVisibility(View.GONE);
        }
    }

}
