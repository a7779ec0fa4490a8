/*
 * Lists bond reverse repo contracts for a Shanghai or Shenzhen tab with live quotes. On each
 * resume and tab click, loadNameTable fetches the name table for the selected market and group on
 * a background thread, and back on the main thread filters or sorts it and hands it to the
 * adapter. showItems then subscribes every listed contract for quote pushes. onDataPush repaints
 * the list after the first load and resubscribes on message 17. Rows turn the current price into
 * rate and amount texts, and a tap opens quick trade. szSelected is the shared state that drives
 * the market id, group, filter and tab styling.
 */
package com.galrero.pbmobile.hq;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockBaseInfoRecord;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbkit.module.PbModuleController;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.minidev.json.JSONObject;

/**
 * 逆回购界面
 */
public class PbBondsReverseRepoActivity extends PbBaseActivity implements View.OnClickListener, ReferenceHandlerInterface {
    /**
     * The layout must be set before initViews looks up views. applyThemeColors
     * must run second because it styles listView, which is only assigned in the first helper.
     */
    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_hq_bonds_reverse_repo_pager);
        // Page id 802152 and a ReferencePbHandler bound to this activity are set before the views
        // are built; onDestroy clears this handler.
        mPagerId = 802152;
        mBaseHandler = new ReferencePbHandler(this);
        initViews();
        applyThemeColors();
    }

    private ImageView backButton;

    private ListView listView;
    private PbReverseRepoListAdapter listAdapter;
    /**
     * False until showItems first receives a non-null list; it then stays true, even across tab
     * switches, and gates onDataPush.
     */
    private boolean dataLoaded = false;
    TextView szMarketTv;
    TextView shMarketTv;
    /**
     * Four decimals for the rate text and three for the amount text, both used by the adapter
     * rows.
     */
    DecimalFormat priceFormat = new DecimalFormat("0.0000");
    DecimalFormat amountFormat = new DecimalFormat("0.000");
    /**
     * False selects the Shanghai tab, which is the start state; every per-market choice below
     * reads this flag.
     */
    boolean szSelected = false;

    private void initViews(){
        backButton = findViewById(R.id.img_public_head_left_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        listView = findViewById(R.id.pb_bonds_reverse_list);
        // The adapter starts with an empty list, so the list shows no rows until showItems
        // supplies the loaded table.
        listAdapter = new PbReverseRepoListAdapter(this,new ArrayList<PbNameTableItem>());
        listView.setAdapter(listAdapter);

        szMarketTv = findViewById(R.id.pb_bonds_sz_market_tv);
        shMarketTv = findViewById(R.id.pb_bonds_sh_market_tv);

        shMarketTv.setOnClickListener(this);
        szMarketTv.setOnClickListener(this);
        // Runs once here so the tabs reflect szSelected before any data arrives; with the default
        // false the Shanghai tab is painted as selected.
        updateMarketTabs();
    }

    private void applyThemeColors(){
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.ll_bonds_reverse,  "c_4_2");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.incl_head_titlebar,  "c_2_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_public_head_middle_name,  "c_1_4");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,R.id.ll_head_market,"c_3_1");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,R.id.line_top,"c_4_2");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,R.id.line_bottom,"c_3_2");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this,R.id.hv_head,"c_4_4");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this,R.id.item1,"c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this,R.id.item2,"c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this,R.id.item3,"c_1_7");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this,R.id.item4,"c_1_7");
        listView.setDivider(new ColorDrawable(PbThemeManager.getInstance().getColorById("c_4_12")));
        listView.setDividerHeight(2);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so the rows and the quote subscription are rebuilt when the
        // user returns to this screen.
        loadNameTable();
    }

    @Override
    public void onClick(View view){
        int id = view.getId();
        if (id == R.id.img_public_head_left_back) {
            finish();
        } else if (id == R.id.pb_bonds_sz_market_tv) {
            // A tab click flips the flag, repaints the tabs and reloads; a result that comes back
            // for the old tab is dropped in loadNameTable.
            szSelected = true;
            updateMarketTabs();
            loadNameTable();
        } else if (id == R.id.pb_bonds_sh_market_tv) {
            szSelected = false;
            updateMarketTabs();
            loadNameTable();
        }

    }

    private void updateMarketTabs(){
        if(szSelected){
            szMarketTv.setTextColor(PbThemeManager.getInstance().getSelectedTextColor());
            shMarketTv.setTextColor(PbThemeManager.getInstance().getGeneralTextColor());
            // indicator1 marks the Shanghai tab and indicator2 the Shenzhen tab, matching which
            // one is visible for each value of szSelected.
            findViewById(R.id.bond_market_indicator1).setVisibility(View.INVISIBLE);
            findViewById(R.id.bond_market_indicator2).setVisibility(View.VISIBLE);
        }else{
            szMarketTv.setTextColor(PbThemeManager.getInstance().getGeneralTextColor());
            shMarketTv.setTextColor(PbThemeManager.getInstance().getSelectedTextColor());
            findViewById(R.id.bond_market_indicator1).setVisibility(View.VISIBLE);
            findViewById(R.id.bond_market_indicator2).setVisibility(View.INVISIBLE);
        }

    }

    private void refreshList(){
        if(listView == null||listAdapter == null)return;
        this.listAdapter.notifyDataSetChanged();
    }

    /**
     * Returns 1001 when Shenzhen is selected and 1000 otherwise; loadNameTable passes it to the
     * name table query with the matching group.
     */
    private short getSelectedMarketId(){
        if(szSelected){
            return (short)1001;
        }else{
            return (short)1000;
        }
    }

    private String getSelectedGroup(){
        if(szSelected){
            return "SZSE14";
        }else{
            return "SHSE12";
        }
    }

    private void loadNameTable(){
        short id = getSelectedMarketId();
        String group = getSelectedGroup();

        // The query runs on the single-thread scheduler and the result comes back on the main
        // thread. id and group are captured before the query, so a late result is checked against
        // the current tab: start a Shanghai load (SHSE12), click Shenzhen, and when the Shanghai
        // list arrives getSelectedGroup returns SZSE14, so it is ignored.
        Observable.create(emitter -> queryNameTable(id, group, emitter))
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread(), false, 100)
                .subscribe(o -> {
                    if (group.equals(getSelectedGroup())) {
                        showItems(filterItems((ArrayList<PbNameTableItem>) o));
                    }
                });
    }

    private void queryNameTable(short id, String group,ObservableEmitter emitter) throws Exception {
        ArrayList<PbNameTableItem> lists = PbHQDataManager.getInstance().getNameTableArrayByGroup(id, group);
        // A null table emits nothing, so the subscriber never runs and the list keeps its previous
        // rows.
        if(lists == null) return;
        emitter.onNext(lists);
        emitter.onComplete();
    }

    /**
     * A non-null list always replaces the rows, so an empty one clears the list; dataLoaded turns
     * true even then, but quotes are subscribed only for one or more rows.
     */
    private void showItems(List items) throws Exception {
        if(items == null) return ;
        listAdapter.setItems(items);
        dataLoaded = true;

        if(items.size() <= 0) return;

        subscribeHq();
    }

    /**
     * Shenzhen sorts the list it received in place by contract name and returns that same list.
     * Shanghai builds a new list holding only the items that PbDataTools.isSHBondsReverseRepo
     * accepts for their market, group and contract id.
     */
    private ArrayList<PbNameTableItem> filterItems(ArrayList<PbNameTableItem> items){
        if(szSelected){
            Collections.sort(items, new ContraceNameComparator());
            return items;
        }else{
            ArrayList<PbNameTableItem> lists = new ArrayList<PbNameTableItem>();
            for (PbNameTableItem item:items) {
                if (PbDataTools.isSHBondsReverseRepo(item.MarketID,item.GroupFlag,item.ContractID)){
                    lists.add(item);
                }
            }
            return lists;
        }

    }

    @Override
    public void onDataAllReturn(int pageId, int commMsgId, int busiMsgId, long requesetSeq, int fieldCount, JSONObject dataObj) {

    }

    @Override
    public void onDataCurStatus(int pageId, int commMsgId, int busiMsgId, long requesetSeq, int fieldCount, JSONObject dataObj) {

    }

    /**
     * Holds the current rows; setItems swaps the whole list and notifies the view, and getCount
     * reports 0 while items is null.
     */
    class PbReverseRepoListAdapter extends BaseAdapter {
        List<PbNameTableItem> items;
        private LayoutInflater inflater;

        class ViewHolder {
            TextView contractName;
            TextView contractCode;
            TextView price;
            TextView earnings;
            TextView availableDate;
            LinearLayout layout;
        }

        PbReverseRepoListAdapter(Context context, List<PbNameTableItem> items) {
            this.items = items;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            if (items == null) return 0;
            return items.size();
        }

        public void setItems(List<PbNameTableItem> items) {
            this.items = items;
            this.notifyDataSetChanged();
        }

        public List<PbNameTableItem> getItems()
        {
            return items;
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        public PbNameTableItem getItemAt(int position) {
            if (items == null) return null;
            // Returns null only while items is null; a position outside the list makes List.get
            // throw.
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup group) {
            ViewHolder view = null;

            // A fresh row is inflated and its views cached in a ViewHolder tag; a recycled row
            // reuses that holder instead of looking up views again.
            if (convertView == null) {
                synchronized (this) {
                    view = new ViewHolder();
                    convertView = inflater.inflate(R.layout.pb_hq_stock_bonds_reverse_list_adatper_item, null);
                    view.contractName = (TextView) convertView.findViewById(R.id.bondsContractName);
                    view.contractCode = (TextView) convertView.findViewById(R.id.bondsContractCode);
                    view.price = (TextView) convertView.findViewById(R.id.bondsPrice);
                    view.earnings = (TextView) convertView.findViewById(R.id.bondsEarnings);
                    view.availableDate = (TextView) convertView.findViewById(R.id.bondsAvaliableDate);
                    view.layout = (LinearLayout) convertView.findViewById(R.id.bonds_reverse_list_layout);
                    convertView.setTag(view);
                }
            } else {
                view = (ViewHolder) convertView.getTag();
            }

            PbNameTableItem item = getItemAt(position);
            PbStockRecord stockRecord = new PbStockRecord();
            PbStockBaseInfoRecord stockBaseInfoRecord = new PbStockBaseInfoRecord();
            // Fills the new record with the cached quote for the item's market, contract and
            // group; the price below is read from this record.
            PbHQDataManager.getInstance().getHQData(stockRecord,item.MarketID,item.ContractID,item.GroupFlag);
            String name = item.ContractName;
            String code = item.ContractID;

            view.contractName.setText(name);
            view.contractCode.setText(code);

            // Field number 5 of the quote record is read as the price that drives all three number
            // cells.
            float curPrice = PbViewTools.getPriceByFieldNo(5,stockRecord);

            // Only a positive price writes the price, rate and amount cells; otherwise these three
            // texts are cleared.
            if(curPrice>0){
                view.price.setText(formatPrice(curPrice,item.PriceDecimal));
                // Worked example: price 2.5 gives rate 2.5*100/365 = 0.684931..., shown as
                // "0.6849", and amount 2.5*1000/365 = 6.849315..., shown as "6.849".
                view.earnings.setText(formatRate(curPrice));
                view.availableDate.setText(String.valueOf(formatAmount(curPrice)));
            } else {
                view.price.setText("");
                view.earnings.setText("");
                view.availableDate.setText("");
            }
            // A new listener is made on every bind, so a recycled row always carries its current
            // position.
            view.layout.setOnClickListener(new clickListener(position));

            view.contractName.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
            view.contractCode.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
            view.price.setTextColor(PbThemeManager.getInstance().getColorById("c_1_2"));
            view.earnings.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
            view.availableDate.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));

            convertView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_1"));

            return convertView;
        }

        /**
         * Divides price*100 by 365 in float, passes the result through a string to double and
         * formats it to four decimals.
         */
        private String formatRate(float curPrice){
            return priceFormat.format(PbSTD.StringToDouble(String.valueOf(curPrice*100/365)));
        }

        /**
         * Same path as formatRate, but with price*1000/365 and three decimals.
         */
        private String formatAmount(float curPrice){
            return amountFormat.format(PbSTD.StringToDouble(String.valueOf(curPrice*1000/365)));
        }

        /**
         * Formats the price with the item's PriceDecimal and appends a literal percent sign.
         */
        private String formatPrice(float price,int decimals){
            return String.format("%s%%",PbViewTools.getStringByFloatPrice(price, 0,decimals));
        }

    /**
     * Nested in the adapter so it can read the adapter's items; the position is fixed when the row
     * is bound.
     */
    class clickListener implements View.OnClickListener, View.OnTouchListener
    {
        private int position;
        public clickListener(int position)
        {
            this.position = position;
        }

        public void onClick(View v)
        {
            // The item is looked up at tap time from the adapter's current list, and a fresh quote
            // record is filled for it before the trade jump.
            PbNameTableItem item = items.get(position);
            PbStockRecord stockRecord = new PbStockRecord();
            PbHQDataManager.getInstance().getHQData(stockRecord,item.MarketID,item.ContractID,item.GroupFlag);
            // Passes false, the filled record and the number 802102 to the quick-trade jump.
            PbQuickTradeManager.getInstance().quickJumpTrade(false,stockRecord, 802102);
        }

        public boolean onTouch(View v, MotionEvent event)
        {
            return false;
        }
    }
    }

    /**
     * Orders rows by ContractName using String.compareTo, so the order is by character code, not
     * by locale collation.
     */
    static class ContraceNameComparator implements Comparator<PbNameTableItem>{
        @Override
        public int compare(PbNameTableItem o1, PbNameTableItem o2) {
            return o1.ContractName.compareTo(o2.ContractName);
        }
    }

    @Override
    public void onOtherMessage(int subMsgId, Bundle bundle) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes every pending message and drops the handler so nothing queued runs on this
        // activity after it is destroyed.
        if (mBaseHandler != null) {
            mBaseHandler.removeCallbacksAndMessages(null);
            mBaseHandler = null;
        }
    }

    /**
     * Does nothing when there is no adapter or no rows. Otherwise each row becomes an object with
     * its market id under key "2" and its contract id under key "3", and the array of these goes
     * under key "1" of the request sent to HQSubscribe.
     */
    private void subscribeHq() {
        if (listAdapter == null)
        {
            return;
        }

        List<PbNameTableItem> items = listAdapter.getItems();
        if (items == null || items.size() == 0)
        {
            return;
        }

        PbJSONArray array1 = new PbJSONArray();
        for (int i = 0; i < items.size(); i++) {
            PbNameTableItem item = items.get(i);
            PbJSONObject obj = new PbJSONObject();
            obj.put("2", PbSTD.IntToString(item.MarketID),false);
            obj.put("3", item.ContractID,false);
            array1.add(obj.getString());
        }

        PbJSONObject obj = new PbJSONObject();
        obj.put("1",array1.getString(),true);
        String data = obj.toJSONString();
        PbLog.d("HQPush " + "request");
        // The same number, 801300, is passed as both of the first two arguments, with 0 as the
        // third.
        PbHQController.getInstance().HQSubscribe(801300, 801300, 0, data);

        return;
    }

    @Override
    public void onDataPush(int moduleId,int reqNo,int functionNo,long errorCode,int reservId,JSONObject jData){
        // 56005 pushes are ignored entirely. Other pushes take effect only after the first load
        // and only for module 90000. Message 17 also resubscribes quotes, and then every such push
        // repaints the list.
        if(functionNo == 56005){
            return;
        }
        if(dataLoaded && moduleId == PbModuleController.MODULE_HQ) {
            // Message 17 resubscribes the adapter's current rows, then falls through to repaint
            // like any other quote push.
            if (functionNo == 17) {
                subscribeHq();
            }
            refreshList();
        }
    }
}
