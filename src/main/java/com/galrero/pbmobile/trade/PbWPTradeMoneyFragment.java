/*
 * Shows account data from the current trade data as a swipeable pager of summary grids above a
 * sideways-scrolling detail table. A JSON config keyed by the user's login type sets the fields:
 * the first field group fills the grid cells and the second gives the table columns. After data
 * arrives, updateZJView runs parseMoneyData, which splits the rows into summary rows and filtered
 * detail lists, and then bindPagerAdapter, which builds the pager, its page dots and the table.
 * The pager and the table share state: selecting a page refills currentListItems, the one list the
 * table adapter holds, with the detail rows that match that page's summary.
 */
package com.galrero.pbmobile.trade;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbLinearlayout;
import com.galrero.pbmobile.customui.PbTextView;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * The list fields are cleared and refilled in place by parseMoneyData rather than replaced.
 * Adapters and listeners that hold references to them therefore see the new rows.
 */
public class PbWPTradeMoneyFragment extends PbBaseFragment implements IPbTradeMoney{
    View rootView;
    private ViewPager moneyViewPager;
    /**
     * Read once when the instance is created, so a later change of current user is not seen by
     * this fragment, and loginType is fixed from it.
     */
    private PbUser currentUser = PbJYDataManager.getInstance().getCurrentUser();
    private String loginType ;
    private ArrayList<JSONObject> pageItems;
    private ArrayList<JSONObject> allDetailItems; // 上下合并后的数据
    private ArrayList<JSONObject> positiveItems;
    private ArrayList<JSONObject> zeroItems;
    private ArrayList<ArrayList<JSONObject>> pageLists;
    private ArrayList<JSONObject> currentListItems; // 当前页签显示的数据
    private PbLinearlayout titleContainer;
    private ListView moneyListView;
    private MoneyListAdapter moneyListAdapter;
    private HorizontalScrollView contentScrollView;

    /**
     * The config is loaded here, so loginType must be set first. Without a user, loginType stays
     * null and loadMoneyConfig skips the field groups but still creates the lists.
     */
    public PbWPTradeMoneyFragment() {
        if(currentUser != null){
            this.loginType = currentUser.getLoginType();
        }
        loadMoneyConfig();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Reads PbTradeMoneyList.json and takes the array stored under loginType. Only when it has at
     * least two entries are the groups built; the first two become firstGroup (pager grid) and
     * secondGroup (table columns). Entries that are null are skipped, and each field keeps its
     * order from the file.
     */
    private void loadMoneyConfig() {
        String content = new PbFileService(PbGlobalData.getInstance().getContext()).readFileWithPath(
                PbGlobalData.getInstance().getPbresConfPathWithFileName("PbTradeMoneyList.json"));
        // An empty file returns before the lists at the end of this method are created;
        // parseMoneyData later creates any list that is still null.
        if (TextUtils.isEmpty(content))
            return;
        JSONObject contentJson = (JSONObject) JSONValue.parse(content);
        if (contentJson != null && !TextUtils.isEmpty(loginType)) {
            JSONArray jsonArray = (JSONArray) contentJson.get(loginType);
            ArrayList<FieldGroup> tempArray = new ArrayList<>();
            if(jsonArray != null && jsonArray.size() >= 2){
                for(int i = 0;i < jsonArray.size();i++){
                    JSONObject groupJson = (JSONObject) jsonArray.get(i);
                    if(groupJson != null){
                        FieldGroup fieldGroup = new FieldGroup();
                        fieldGroup.groupType = PbSTD.StringToInt(groupJson.getAsString("type"));
                        JSONArray listJson = (JSONArray) groupJson.get("list");
                        if (listJson != null && listJson.size() > 0) {
                            for (int j = 0; j < listJson.size(); j++) {
                                JSONObject obj = (JSONObject) listJson.get(j);
                                String fieldName = obj.getAsString("name");
                                String fieldNo = obj.getAsString("fieldNo");
                                // fieldNos keeps the display order. A repeated fieldNo appears
                                // twice in the list, while the name map keeps only the name given
                                // last.
                                fieldGroup.fieldNos.add(fieldNo);
                                fieldGroup.fieldNames.put(fieldNo,fieldName);
                                // 判断是否含有95字段
                                fieldGroup.hasField95 |= "95".equalsIgnoreCase(fieldNo);
                            }

                        }
                        tempArray.add(fieldGroup);
                    }
                }
                firstGroup = tempArray.get(0);
                secondGroup = tempArray.get(1);
                // If either group lists field 95, requestFlag becomes "2"; otherwise it stays null
                // and is passed to Request_Money as null.
                this.showField95 = this.firstGroup.hasField95|| this.secondGroup.hasField95;
                if(this.showField95){
                    this.requestFlag = "2";
                }
            }
        }
        // Reached with or without a matching config, so the lists exist even when no group was
        // loaded.
        this.pageItems = new ArrayList<>();
        this.allDetailItems = new ArrayList<>();
        this.positiveItems = new ArrayList<>();
        this.zeroItems = new ArrayList<>();
        this.pageLists = new ArrayList<>();
        this.currentListItems = new ArrayList<>();
    }

    @Nullable
    @Override
    public View initView() {
        // Only inflates the layout and finds the pager; content arrives later through
        // updateZJView.
        rootView = LayoutInflater.from(mActivity).inflate(R.layout.pb_wp_trade_money_fragment, null);
        setupViews();
        return rootView;
    }

    private void setupViews() {
        moneyViewPager = rootView.findViewById(R.id.pb_vp_money);
    }

    /**
     * Each call creates a new pager adapter over pageItems, so the page count follows the latest
     * parse. The adapter must be set before setupPageIndicator, because the page listener reads
     * its count when it is constructed.
     */
    private void bindPagerAdapter(ViewPager viewPager, Context context) {
        BaseMoneyPagerAdapter moneyPagerAdapter = new BaseMoneyPagerAdapter(mActivity, this.firstGroup, this.pageItems);
        viewPager.setAdapter(moneyPagerAdapter);
        setupPageIndicator(viewPager);
        initTitleAndList();
    }

    private void setupPageIndicator(ViewPager viewPager) {
        LinearLayout indicatorContainer = rootView.findViewById(R.id.pb_ll_money_page_dot_container);
        viewPager.clearOnPageChangeListeners();
        // With zero or one page the dots are hidden and no listener is attached. onPageSelected
        // then never runs and the list stays on the first page's list.
        if (null != this.pageItems && this.pageItems.size() <= 1) {
            indicatorContainer.setVisibility(View.GONE);
            return;
        }
        indicatorContainer.setVisibility(View.VISIBLE);
        viewPager.addOnPageChangeListener(new PbOnPageChangeListener(viewPager, indicatorContainer));
    }

    /**
     * Builds the title row and the table from secondGroup. Nothing is built when that group is
     * missing or has no fields, so the table then stays as it was.
     */
    private void initTitleAndList(){
        this.contentScrollView = rootView.findViewById(R.id.scroll_money_content);
        this.titleContainer = rootView.findViewById(R.id.money_title_container);
        this.moneyListView = rootView.findViewById(R.id.pb_trade_money_list);
        moneyListView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_22_4"));
        int totalCount = this.secondGroup == null ? 0 : this.secondGroup.getFieldCount();
        if(this.secondGroup != null && totalCount > 0){
            Point point = new Point();
            mActivity.getWindowManager().getDefaultDisplay().getSize(point);
            // Each column is the screen width divided by 3.5, truncated. For example, a width of
            // 1080 px gives 308 px per column; five fields make the title row 1540 px wide, so the
            // content scrolls sideways. Three columns (924 px) still fit.
            int fieldWidth = (int) (point.x / 3.5);
            ViewGroup.LayoutParams params = titleContainer.getLayoutParams();
            params.width = totalCount * fieldWidth;
            ArrayList<String> fieldNos = this.secondGroup.getFieldNos();
            // Cleared first so that repeated updates replace the titles instead of adding more.
            titleContainer.removeAllViews();
            for(int i = 0;i < totalCount;i++){
                String fieldNo = fieldNos.get(i);
                String fieldName = this.secondGroup.getFieldName(fieldNo);
                TextView textView = createValueView(fieldName, fieldWidth);
                titleContainer.addView(textView);
            }
            if(this.currentListItems != null && this.pageLists != null && this.pageLists.size() > 0){
                this.currentListItems.clear();
                this.currentListItems.addAll(this.pageItems != null && this.pageItems.size() > 0 ? getPageList(this.pageItems.get(0)) : pageLists.get(0));
                // The adapter holds currentListItems rather than an entry of pageLists. Page
                // switches can then clear and refill it without wiping the source lists. It starts
                // with the list of the first page, or the first entry of pageLists without pages.
                this.moneyListAdapter = new MoneyListAdapter(mActivity,fieldNos,currentListItems,fieldWidth);
                moneyListView.setAdapter(moneyListAdapter);
            }
        }
    }

    /**
     * The summary row on a page picks its list: the total gives the merged rows, the flag 1
     * summary the flag 1 rows, the flag 0 summary the flag 0 rows.
     */
    private ArrayList<JSONObject> getPageList(JSONObject page) {
        // Rows are compared by reference, which works because pageItems holds the same objects as
        // the summary fields. Any other row, including zeroSumRow or null, gets zeroItems.
        return page == sumRow ? allDetailItems : (page == positiveSumRow ? positiveItems : zeroItems);
    }

    /**
     * Header cell with the same fixed width as the table cells, so each title sits over its
     * column; it uses colour c_21_2 where table cells use c_21_1.
     */
    private TextView createValueView(String value, int width) {
        TextView tempTV = new TextView(mActivity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        tempTV.setLayoutParams(params);
        tempTV.setGravity(Gravity.CENTER);
        tempTV.setText(value);
        tempTV.setTextColor(PbThemeManager.getInstance().getColorById("c_21_2"));
        tempTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        return tempTV;
    }

    /**
     * Null unless the config lists field 95 (see loadMoneyConfig).
     */
    private String requestFlag;// 资金查询时的requestFlag
    private boolean showField95; // 是否含有95字段

    @Override
    public void requestMoney() {
        if(this.currentUser != null){
            PbJYDataManager.getInstance().Request_Money(this.currentUser.getCid(), 802010,
                    802010, null, requestFlag);
        }
    }

    @Override
    public void updateZJView(boolean isSwitch) {
        // When no money data is available, parseMoneyData returns without touching the lists, so
        // the binding below shows whatever they held before.
        parseMoneyData();
        // 页面展示
        bindPagerAdapter(moneyViewPager,mActivity);
    }

    /**
     * Table adapter with one row per detail record and one cell per secondGroup field, each cell
     * as wide as its title above it.
     */
    class MoneyListAdapter extends BaseAdapter{

        private ArrayList<String> columnIds;
        private int columnWidth;
        private ArrayList<JSONObject> items;
        private Context context;

        public MoneyListAdapter(Context context, ArrayList<String> columnIds, ArrayList<JSONObject> items,int columnWidth) {
            this.context = context;
            this.columnIds = columnIds;
            this.items = items;
            this.columnWidth = columnWidth;
        }

        /**
         * Only swaps the reference. The ListView redraws after notifyDataSetChanged is called.
         */
        public void setItems(ArrayList<JSONObject> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            // Reads the live size of the list it holds, which is currentListItems, so clearing and
            // refilling that list and then notifying is enough to show another page's rows.
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getJsonItem(position);
        }

        public JSONObject getJsonItem(int position){
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            if(convertView == null){
                vh = new ViewHolder();
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                // The row width is the column count times the column width, which matches the
                // width set on titleContainer, so cells line up under their titles; each row is 48
                // dp tall.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(columnWidth * columnIds.size(), PbViewTools.dip2px(48));
                linearLayout.setLayoutParams(params);
                linearLayout.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_22_4"));
                vh.rowLayout = linearLayout;
                vh.cellViews = new ArrayList<>();
                if (null != this.columnIds) {
                    for (int i = 0; i < this.columnIds.size(); i++) {
                        TextView cellView = createCellView("", this.columnWidth);
                        vh.cellViews.add(cellView);
                        linearLayout.addView(cellView);
                    }
                }
                // The holder is kept in the tag so that recycled rows reuse their cells. columnIds
                // is fixed for each adapter, so a recycled row always has the right cell count.
                linearLayout.setTag(vh);
                convertView = linearLayout;
            }else{
                vh = (ViewHolder) convertView.getTag();
            }
            JSONObject obj = getJsonItem(position);
            PbLog.e("wpmoney", "position=" + position + ", json:" + obj.toJSONString());
            if (null != this.columnIds) {
                for (int i = 0; i < this.columnIds.size(); i++) {
                    String fieldId = this.columnIds.get(i);
                    TextView cellView = vh.cellViews.get(i);
                    String fieldValue = this.formatFieldValue(obj,fieldId);
                    cellView.setText(fieldValue);
                    PbLog.e("wpmoney", "field=" + fieldId + ", textview:" + fieldValue);
                }
            }
            return convertView;
        }

        private TextView createCellView(String value, int width) {
            TextView tempTV = new TextView(PbWPTradeMoneyFragment.this.mActivity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
            tempTV.setLayoutParams(params);
            tempTV.setGravity(Gravity.CENTER);
            tempTV.setText(value);
            tempTV.setTextColor(PbThemeManager.getInstance().getColorById("c_21_1"));
            tempTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            return tempTV;
        }

        /**
         * Missing json or an empty value gives "--". Field 56 goes through getHBNameFromHBDM, and
         * 7115 is shown raw from the json. 345, 1107 (matched by absolute value, so negatives
         * match too) and values containing "%" are left as they are. Every other value is rounded
         * to two decimals.
         */
        private String formatFieldValue(JSONObject json,String fieldNo){
            if (json != null) {
                int fieldID=PbSTD.StringToInt(fieldNo);
                String value = PbTradeData.GetFieldValueStringWithBackup(fieldID, 0, json);
                if(!TextUtils.isEmpty(value)){
                    if(fieldID == 56){
                        value = PbDataTools.getHBNameFromHBDM(value,"");
                    }else if(fieldID == PbSTD.StringToInt("7115")) {
                        // 不处理
                        value = json.getAsString("7115");
                    } else if (Math.abs(fieldID)!=PbSTD.StringToInt("345") && Math.abs(fieldID)!=PbSTD.StringToInt("1107") && !value.contains("%")) {
                        // BigDecimal(double) keeps the exact binary value, so 1.005, stored as
                        // slightly less, becomes 1.00. An exact tie such as 2.125 rounds down to
                        // 2.12 under HALF_DOWN, while 2.126 gives 2.13.
                        double valueD= PbSTD.StringToDouble(value);
                        BigDecimal bigDecimal = new BigDecimal(valueD);
                        bigDecimal = bigDecimal.setScale(2, RoundingMode.HALF_DOWN);
                        value=String.format("%.2f",bigDecimal.doubleValue());
                    }
                }else{
                    value="--";
                }
                return value;
            } else
                return "--";
        }

        class ViewHolder {
            LinearLayout rowLayout;
            ArrayList<TextView> cellViews;
        }
    }


    /**
     * Splits the rows of the money data into up to three summary rows (pageItems) and detail
     * lists, drops detail rows whose columns are all zero, then builds the merged list and
     * pageLists. This must run before bindPagerAdapter, which reads all of these.
     */
    private void parseMoneyData(){
        PbTradeData tradeData = PbJYDataManager.getInstance().getCurrentTradeData();
        if (null != tradeData) {
            // When there is no trade data, moneyData keeps the previous response, and that older
            // data is parsed again.
            moneyData = tradeData.GetMoney();
        }
        if(moneyData == null){
            return;
        }
        // The lists are cleared in place rather than replaced, so any adapter that already holds
        // one of them keeps a live reference.
        if(this.pageItems != null){
            this.pageItems.clear();
        }else{
            this.pageItems = new ArrayList<>();
        }
        if(this.pageLists != null){
            this.pageLists.clear();
        }else {
            this.pageLists = new ArrayList<>();
        }
        if(this.allDetailItems != null){
            this.allDetailItems.clear();
        }else {
            this.allDetailItems = new ArrayList<>();
        }
        if(this.positiveItems != null){
            this.positiveItems.clear();
        }else {
            this.positiveItems = new ArrayList<>();
        }
        if(this.zeroItems != null){
            this.zeroItems.clear();
        }else {
            this.zeroItems = new ArrayList<>();
        }
        // Reset so that a summary from the previous response can't be matched by getPageList or
        // added as a page.
        this.sumRow = null;
        this.positiveSumRow = null;
        this.zeroSumRow = null;
        JSONArray data = (JSONArray) moneyData.get("data");
        if(data != null){
            int len = data.size();
            for(int i = 0;i < len;i++){
                JSONObject obj = (JSONObject) data.get(i);
                String innerCode = obj.getAsString("56");
                String flag = obj.getAsString("7106");
                // Flag "2" with code "B" is the total row; other flag "2" rows are dropped. Flags
                // "1" and "0" split into a summary row (code "B") and detail rows, and any other
                // flag is ignored. If a summary of one kind appears twice, the later one wins.
                if("2".equals(flag) && "B".equals(innerCode)){
                    this.sumRow = obj;
                }else if("1".equals(flag)){
                    if("B".equals(innerCode)){
                        this.positiveSumRow = obj;
                    }else {
                        this.positiveItems.add(obj);
                    }
                }else if("0".equals(flag)){
                    if("B".equals(innerCode)){
                        this.zeroSumRow = obj;
                    }else {
                        this.zeroItems.add(obj);
                    }
                }
            }
            // Pages are always ordered total, then flag 1, then flag 0, skipping any that are
            // missing. For example, a response with only the flag 1 and flag 0 summaries gives two
            // pages, and the dots are shown.
            if(this.sumRow != null){
                this.pageItems.add(this.sumRow);
            }
            if(this.positiveSumRow != null){
                this.pageItems.add(this.positiveSumRow);
            }
            if(this.zeroSumRow != null){
                this.pageItems.add(this.zeroSumRow);
            }
            // 还要同时去除值均为0的记录
            if(this.secondGroup != null){
                ArrayList<String> fields = this.secondGroup.getFieldNos();
                if(this.positiveItems != null){
                    // Walk backwards so remove(i) does not shift rows that are not yet checked. A
                    // row stays only if at least one second-group field reads through
                    // StringToDouble as non-zero. Missing values count as zero.
                    for(int i = this.positiveItems.size() - 1;i >= 0;i--){
                        JSONObject obj = this.positiveItems.get(i);
                        boolean isAllZero = true;
                        for(int j = 0;j < fields.size();j++){
                            if(PbSTD.StringToDouble(obj.getAsString(fields.get(j))) != 0){
                                isAllZero = false;
                                break;
                            }
                        }
                        if(isAllZero){
                            this.positiveItems.remove(i);
                        }
                    }
                }
                // Same all-zero filter as above, applied to the flag 0 rows.
                if(this.zeroItems != null){
                    for(int i = this.zeroItems.size() - 1;i >= 0;i--){
                        JSONObject obj = this.zeroItems.get(i);
                        boolean isAllZero = true;
                        for(int j = 0;j < fields.size();j++){
                            if(PbSTD.StringToDouble(obj.getAsString(fields.get(j))) != 0){
                                isAllZero = false;
                                break;
                            }
                        }
                        if(isAllZero){
                            this.zeroItems.remove(i);
                        }
                    }
                }
            }

            // The merged list holds the filtered flag 1 rows first, then the flag 0 rows.
            if(this.positiveItems != null && this.positiveItems.size() > 0){
                this.allDetailItems.addAll(this.positiveItems);
            }
            if(this.zeroItems != null && this.zeroItems.size() > 0){
                this.allDetailItems.addAll(this.zeroItems);
            }
            // pageLists only gets the lists that are not empty, so its indexes need not match
            // pageItems. For example, with no flag 1 details it is [merged, zero] while pageItems
            // is [total, flag 1, flag 0]; getPageList maps pages by reference for this reason.
            if(allDetailItems != null && this.allDetailItems.size() > 0){
                this.pageLists.add(this.allDetailItems);
            }
            if(this.positiveItems != null && this.positiveItems.size() > 0){
                this.pageLists.add(this.positiveItems);
            }
            if(this.zeroItems != null && this.zeroItems.size() > 0){
                this.pageLists.add(this.zeroItems);
            }
        }
    }

    /**
     * Pager with one page per summary row in pages. Each page is a grid of the fieldGroup fields
     * read from that row.
     */
    class BaseMoneyPagerAdapter extends PagerAdapter{
        private FieldGroup fieldGroup;
        private ArrayList<JSONObject> pages;
        private Context context;

        public BaseMoneyPagerAdapter(Context context,FieldGroup fieldGroup,ArrayList<JSONObject> pages){
            this.context = context;
            this.fieldGroup = fieldGroup;
            this.pages = pages;
        }

        public void setPages(ArrayList<JSONObject> pages) {
            this.pages = pages;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            // instantiateItem returns the inflated layout itself as the page key, so a view
            // matches only its own key.
            return view == o;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            if(object instanceof View){
                container.removeView((View) object);
            }
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // 如果数据为空不显示任何内容
            if(this.pages == null || this.pages.isEmpty() || fieldGroup == null || fieldGroup.getFieldCount() <= 0){
                return null;
            }
            LinearLayout layout = (LinearLayout) LayoutInflater.from(this.context).inflate(R.layout.pb_trade_money_base_gongge,null,false);
            GridView gridView = layout.findViewById(R.id.money_field_gridview);
            // Builds one cell per field of the group from this page's summary row. For example, a
            // group of four fields gives four name/value cells.
            ArrayList<SimpleZJ> fields = buildFieldItems(position);
            gridView.setAdapter(new ZJFieldAdapter(this.context,fields));
            container.addView(layout);
            return layout;
        }

        @Override
        public int getCount() {
            // Reads pageItems live; a new adapter is made after every parse, so the count matches
            // the dots built from it.
            return this.pages.size();
        }

        /**
         * Formats values the same way as MoneyListAdapter.formatFieldValue. It returns an empty
         * list when the group has no fields or the position is outside pages, and "--" for each
         * empty value.
         */
        private ArrayList<SimpleZJ> buildFieldItems(int pagePosition){
            ArrayList<SimpleZJ> items = new ArrayList<>();
            // 如果数据为空不显示任何内容
            if(fieldGroup == null || fieldGroup.getFieldCount() <= 0 || this.pages == null || pagePosition >= this.pages.size()){
                return items;
            }
            JSONObject json = this.pages.get(pagePosition);
            if(json == null){
                return items;
            }
            ArrayList<String> fields = fieldGroup.getFieldNos();
            if(fields == null){
                return items;
            }
            for(int i = 0;i < fields.size();i++){
                String fieldNo = fields.get(i);
                int fieldId = PbSTD.StringToInt(fieldNo);
                String fieldName = fieldGroup.getFieldName(fieldNo);
                String value = PbTradeData.GetFieldValueStringWithBackup(fieldId, 0, json);
                if(!TextUtils.isEmpty(value)){
                    if(fieldId == 56){
                        value = PbDataTools.getHBNameFromHBDM(value,"");
                    }else if(fieldId == PbSTD.StringToInt("7115")) {
                        // 不处理
                        value = json.getAsString("7115");
                    } else if (Math.abs(fieldId)!=PbSTD.StringToInt("345") && Math.abs(fieldId)!=PbSTD.StringToInt("1107") && !value.contains("%")) {
                        double valueD= PbSTD.StringToDouble(value);
                        BigDecimal bigDecimal = new BigDecimal(valueD);
                        bigDecimal = bigDecimal.setScale(2, RoundingMode.HALF_DOWN);
                        value=String.format("%.2f",bigDecimal.doubleValue());
                    }
                }else{
                    value="--";
                }
                items.add(new SimpleZJ(fieldName,fieldId,value));
            }

            return items;
        }
    }

    /**
     * The last response from GetMoney. It is kept when no trade data is available on a later
     * parse.
     */
    private JSONObject moneyData;

    /**
     * Summary rows from the last parse, null when absent. getPageList compares against them by
     * reference.
     */
    JSONObject sumRow;
    JSONObject positiveSumRow;
    JSONObject zeroSumRow;

    /**
     * Keeps the page dots and the table in step with the selected pager page.
     */
    public class PbOnPageChangeListener implements ViewPager.OnPageChangeListener {
        private final int pageCount;
        private final LinearLayout indicatorContainer;

        public PbOnPageChangeListener(ViewPager viewPager, LinearLayout indicatorContainer) {
            // 页面个数
            this.pageCount = viewPager.getAdapter().getCount();
            this.indicatorContainer = indicatorContainer;
            indicatorContainer.removeAllViews();
            Context context = viewPager.getContext();
            for (int i = 0; i < pageCount; i++) {
                ImageView dotView = new ImageView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.leftMargin = PbViewTools.dip2px(context,5);
                params.rightMargin = PbViewTools.dip2px(context,5);
                params.topMargin = PbViewTools.dip2px(context,6);
                dotView.setLayoutParams(params);
                dotView.setImageResource(R.drawable.pb_viewpager_indicator_unselected);
                indicatorContainer.addView(dotView);
            }
            // The first dot is marked because a freshly set adapter starts on page 0, for which
            // onPageSelected is not called.
            View firstChild = indicatorContainer.getChildAt(0);
            if (firstChild instanceof ImageView) {
                ((ImageView) firstChild).setImageResource(R.drawable.pb_viewpager_indicator_selected);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            int childCount = this.indicatorContainer.getChildCount();
            for (int i = 0; i < childCount; i++) {
                // The cast holds because the constructor fills the container with ImageViews only.
                ImageView dotView = (ImageView) this.indicatorContainer.getChildAt(i);
                if (i == position) {
                    dotView.setImageResource(R.drawable.pb_viewpager_indicator_selected);
                } else {
                    dotView.setImageResource(R.drawable.pb_viewpager_indicator_unselected);
                }
            }
            if(contentScrollView != null){
                // Moves the table back to its left edge so the new page's rows start at the first
                // column.
                contentScrollView.scrollTo(0,(int) contentScrollView.getY());
            }
            // Refills the list the table adapter holds with the detail rows for this page's
            // summary, then notifies so the ListView redraws.
            if(pageItems != null && position < pageItems.size()){
                if(currentListItems != null && moneyListAdapter != null){
                    currentListItems.clear();
                    currentListItems.addAll(getPageList(pageItems.get(position)));
                    moneyListAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }





    /**
     * One configured field group: field numbers in display order, a map from field number to
     * display name, and whether field 95 is present.
     */
    class FieldGroup {
        ArrayList<String> fieldNos = new ArrayList<>();
        HashMap<String, String> fieldNames = new HashMap<>();
        boolean hasField95;
        int groupType;

        public FieldGroup() {


        }

        public ArrayList<String> getFieldNos() {
            return fieldNos;
        }

        public int getFieldCount() {
            // Null-safe, so callers can test for a count of zero without checking the list.
            return this.fieldNos == null ? 0 : this.fieldNos.size();
        }

        public String getFieldName(String fieldId) {
            return this.fieldNames.get(fieldId);
        }
    }

    FieldGroup firstGroup;
    FieldGroup secondGroup;

    /**
     * One grid cell in the pager: the display name, the field number and the formatted value,
     * which defaults to "--".
     */
    class SimpleZJ {
        String name;
        String value;
        int fieldId;

        public SimpleZJ(String name, int fieldId) {
            this(name, fieldId, "--");
        }

        public SimpleZJ(String name, int fieldId, String value) {
            this.name = name;
            this.fieldId = fieldId;
            this.value = value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Grid adapter for one pager page. It stretches its cells so that the rows fill the pager's
     * measured height.
     */
    class ZJFieldAdapter extends BaseAdapter {
        private ArrayList<SimpleZJ> items;
        private Context context;

        public ZJFieldAdapter(Context context, ArrayList<SimpleZJ> items) {
            this.context = context;
            this.items = items;
        }

        public void setItems(ArrayList<SimpleZJ> items) {
            this.items = items;
        }

        public ArrayList<SimpleZJ> getItems() {
            return items;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return this.getZJItem(position);
        }

        public SimpleZJ getZJItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            if (null == convertView) {
                vh = new ViewHolder();
                View row = View.inflate(this.context, R.layout.pb_trade_money_base_gongge_item, null);
                vh.nameView = row.findViewById(R.id.tv_name);
                vh.valueView = row.findViewById(R.id.tv_value);
                row.setTag(vh);
                convertView = row;
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            int height = PbWPTradeMoneyFragment.this.moneyViewPager.getMeasuredHeight();
            // Items are counted two per row, rounded up. For example, 5 items give 3 rows, so with
            // a measured pager height of 600 px each cell is 200 px tall.
            int rows = (this.items.size() + 1) / 2;
            // The cell keeps its params object: GridView marks the cell it measures first on it
            // (forceAdd), and a new object would leave that cell out of the window, drawn blank.
            ViewGroup.LayoutParams params = convertView.getLayoutParams();
            if (params == null) {
                params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
            }
            params.height = height / rows;
            convertView.setLayoutParams(params);
            String name =  this.items.get(position).name;
            String value =  this.items.get(position).value;
            vh.nameView.setText(name);
            vh.valueView.setText(value);
            return convertView;
        }

        class ViewHolder {
            PbTextView nameView;
            PbTextView valueView;

        }
    }

}
