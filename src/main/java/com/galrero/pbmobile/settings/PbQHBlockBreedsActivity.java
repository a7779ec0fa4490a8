/*
 * Lets the user block futures varieties, with a market list and a list of that market's varieties,
 * each with its own toggle, plus one toggle that covers every variety in the selected market. Each
 * variety's state is an int in the "BlockBreedShowConfig" preferences, keyed "block_breed_" plus
 * the lowercase code, and the static helpers let other code read it. initMarket keeps only the
 * configured markets whose id is in a fixed list, selects the first, and selectMarket loads that
 * market's split menu list into the variety adapter and syncs the all toggle. A row toggle saves
 * its code and recomputes the all toggle. The all toggle writes every code and then refreshes the
 * rows while row callbacks are switched off for 100 ms.
 */
package com.galrero.pbmobile.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbkit.config.system.PbFuturesConfigBean;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbCUserMarket;
import com.galrero.uimanager.data.PbCUserMarketMenu;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.Map;

public class PbQHBlockBreedsActivity extends PbBaseActivity {

    public static final String BLOCK_COMPLETE_ACTION = "bind_complete";
    public static final int BLOCK_REQUEST_CODE = 326;
    /**
     * The only two values ever stored; saveSingleBreed drops any other value.
     */
    static final int BLOCK_OFF_VALUE = 0;
    static final int BLOCK_ON_VALUE = 1;
    /**
     * Keys are this prefix plus the lowercase code, so "CU" is stored under "block_breed_cu".
     */
    static final String KEY_PREFIX = "block_breed_";
    static final String LOG_TAG = "BLOCK_SETTING";


    ToggleButton allBreedToggle;
    LinearLayout allBreedLayout;

    ListView marketListView;
    ListView varietyListView;

    /**
     * Index into marketList of the market whose varieties are shown; the market adapter uses it to
     * colour the highlighted row.
     */
    int selectedMarketIndex;

    private ArrayList<PbCUserMarket> marketList;

    private TextView titleView;

    private ImageView backButton;

    /**
     * Created lazily by refreshVarietyList to re-enable row callbacks after a delay.
     */
    Handler handler;
    /**
     * Kept in a field so updateAllBreedToggle can detach it and attach the same instance again.
     */
    AllBreedOnCheckedChangeListener allBreedListener;


    public PbMarketAdapter mMarketAdapter;
    public PbVarietyAdapter mVarietyAdapter;


    /**
     * An empty or null code is never blocked; a code that was never saved reads the default 0 and
     * is not blocked; any stored value other than 0 counts as blocked.
     */
    public static boolean isBreedBlocked(String breedCode) {
        if(TextUtils.isEmpty(breedCode)) {
            return false;
        }
        int value = getBreedShowValue(breedCode);
        return value != BLOCK_OFF_VALUE;
    }

    public static boolean isContractBlocked(String contractCode) {
        if(TextUtils.isEmpty(contractCode)) {
            return false;
        }
        // The contract code is passed through PbDataTools.getStrWithNoSpecial, and the result is
        // used as the breed code for the lookup.
        String key = PbDataTools.getStrWithNoSpecial(contractCode);

        PbLog.d(LOG_TAG, "isContractBlocked:" + key);

        return isBreedBlocked(key);
    }

    //获取屏蔽品种的个数
    public static int getBlockBreedNum() {
        // Scans the whole preference file directly rather than going through PbPreferenceEngine,
        // so every key is counted whatever its prefix.
        Context context = PbGlobalData.getInstance().getContext();
        SharedPreferences prefs = context.getSharedPreferences("BlockBreedShowConfig", Context.MODE_PRIVATE);
        Map<String, ?> keyMap = prefs.getAll();

        int blockNumNew = 0;
        // A null or empty map gives 0.
        if (keyMap != null && keyMap.size() > 0) {
            for (Map.Entry<String, ?> entry : keyMap.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                // Only Integer entries equal to 1 count, so entries holding 0 or non-integer
                // values are skipped.
                if ((value instanceof Integer) && ((Integer) value) == BLOCK_ON_VALUE) {
                    PbLog.d(LOG_TAG + "_num", "get block breed: Key = " + key + ", Value = " + value);
                    blockNumNew++;
                }
            }
        }

        return blockNumNew;
    }

    private static int getBreedShowValue(String breedCode) {
        // Lowercasing matches the key written by saveSingleBreed, so the case of the code never
        // matters.
        String key = KEY_PREFIX + breedCode.toLowerCase();
        return PbPreferenceEngine.getInstance().getInt("BlockBreedShowConfig", key, BLOCK_OFF_VALUE);
    }

    /**
     * A code containing "|" is split and each part is saved under its own key, so "a|b" writes
     * both block_breed_a and block_breed_b.
     */
    private void saveBreedSetting(String breedCode, int value) {
        if(breedCode.contains("|")) {
            String[] breedCodes = breedCode.split("\\|");
            for (String code : breedCodes) {
                saveSingleBreed(code, value);
            }
        }else {
            saveSingleBreed(breedCode, value);
        }
    }

    private void saveSingleBreed(String breedCode, int value) {
        String key = KEY_PREFIX + breedCode.toLowerCase();
        if(value == BLOCK_ON_VALUE || value == BLOCK_OFF_VALUE) {
            PbPreferenceEngine.getInstance().saveInt("BlockBreedShowConfig", key, value);
            PbLog.d(LOG_TAG, " save block setting key:" + key + " value:" + value);
        }
    }

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        // The layout must be set before initViews looks up views, and initViews must run before
        // initData, because initMarket uses marketListView and allBreedToggle.
        setContentView(R.layout.pb_qh_block_breeds_setting );
        initViews();
        initData();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleView.setText(getString(R.string.IDS_PingBiBuGuanZhu));
        titleView.setVisibility(View.VISIBLE);

        backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(view -> {
            onBackClick(view);
        });

        marketListView = findViewById(R.id.lv_breeds_market);
        varietyListView = findViewById(R.id.lv_breeds_variety);

        allBreedToggle = findViewById(R.id.all_breed_toggle);
        // Set unchecked before the listener is attached, so this call writes no settings.
        allBreedToggle.setChecked(false);

        allBreedLayout = findViewById(R.id.all_breed_layout);
        // The all-breed row is given the same 48dp height as the variety rows.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                getVarietyItemHeight()
        );
        allBreedLayout.setLayoutParams(lp);
        allBreedListener = new AllBreedOnCheckedChangeListener();
        allBreedToggle.setOnCheckedChangeListener(allBreedListener);
    }

    private void onBackClick(View view) {
        finish();
    }
    private int getVarietyItemHeight() {
        return PbViewTools.dip2px(this, 48);
    }

    private int getMarketItemHeight() {
        return PbViewTools.dip2px(this, 60);
    }
    private void initData() {
        initMarket();
    }



    /**
     * Can be called again: it rebuilds marketList in place, creates a new market adapter, resets
     * the selection to the first market and reloads its varieties.
     */
    public void initMarket() {
        if (marketList == null) {
            marketList = new ArrayList<>();
        }
        marketList.clear();
        ArrayList<PbCUserMarket> configList = PbFuturesConfigBean.getInstance().getSettingList();

        ArrayList<String> enableBreeds = getBreedCodes();

        if (configList != null) {
            for (final PbCUserMarket market : configList) {
                // Keeps only markets whose mIds equals one of the ids from getBreedCodes, in the
                // order the config gives them.
                if(enableBreeds.contains(market.mIds)) {
                    marketList.add(market);
                }
            }
        }

        mMarketAdapter = new PbMarketAdapter(this, marketList);

        selectedMarketIndex = 0;

        marketListView.setAdapter(mMarketAdapter);

        marketListView.setOnItemClickListener((parent, view, position, id) -> {
            onMarketItemSelected(parent, view, position, id);
        });

        // With no matching market, selectMarket returns at once and leaves the variety list and
        // the all toggle as they were.
        selectMarket(selectedMarketIndex);
    }

    private void onMarketItemSelected(AdapterView parent, View view, int position, long id) {
        selectedMarketIndex = position;
        selectMarket(position);
        // Repaints the market rows so the highlight colour moves to the new index.
        mMarketAdapter.notifyDataSetChanged();
    }

    /**
     * Checks the toggle only when the market has at least one menu and every menu's code is
     * blocked; a null market or an empty menu list leaves it unchecked.
     */
    private void updateAllBreedToggle(PbCUserMarket userMarket) {

        boolean allChecked = false;
        if (userMarket != null) {
            ArrayList<PbCUserMarketMenu> menus = new ArrayList<>();
            menus.addAll(userMarket.getSplitMenuList());
            if (menus.size() > 0) {
                allChecked = true;
                for (PbCUserMarketMenu menu : menus) {
                    allChecked = allChecked & isBreedBlocked(menu.mBreedCode);
                }
            }
        }

        // The listener is detached around setChecked because AllBreedOnCheckedChangeListener would
        // otherwise write the shown state back to every variety.
        allBreedToggle.setOnCheckedChangeListener(null);
        allBreedToggle.setChecked(allChecked);
        allBreedToggle.setOnCheckedChangeListener(allBreedListener);
    }


    private PbCUserMarket getSelectedMarket() {
        // There is no bounds check here; AllBreedOnCheckedChangeListener checks for an empty list
        // before calling this, and row callbacks need a shown variety list, which in turn needs a
        // selected market.
        return marketList.get(selectedMarketIndex);
    }


    /**
     * Refreshes the variety list while briefly ignoring toggle callbacks,
     * so rebinding the rows does not write settings.
     */
    private void refreshVarietyList() {
        if(mVarietyAdapter != null) {
            mVarietyAdapter.checkEnabled = false;
            mVarietyAdapter.notifyDataSetChanged();
            if(handler == null) {
                handler = new Handler();
            }
            // notifyDataSetChanged rebinds rows on a later layout pass, so callbacks are switched
            // back on after 100 ms rather than at once; a tap inside that window is not saved.
            handler.postDelayed(() -> {
                enableVarietyCheck();
            }, 100);
        }
    }

    private void enableVarietyCheck() {
        mVarietyAdapter.checkEnabled = true;
    }

    private void selectMarket(int index) {
        // A null list or an index past the end returns without touching either list or the toggle.
        if (marketList == null || index >= marketList.size()) {
            return;
        }

        final PbCUserMarket userMarket = marketList.get(index);
        if (userMarket != null) {
            // The first selection creates and attaches the adapter; later selections reuse it,
            // copying in the new menus and refreshing with row callbacks turned off.
            if (mVarietyAdapter == null) {
                mVarietyAdapter = new PbVarietyAdapter(this, userMarket.getSplitMenuList());
                varietyListView.setAdapter(mVarietyAdapter);
            } else {
                mVarietyAdapter.setMenus(userMarket.getSplitMenuList());
                refreshVarietyList();
            }
        }

        // Runs after the variety list is updated, and also accepts a null market.
        updateAllBreedToggle(userMarket);
    }


    /**
     * Shows one text row per market at 60dp; the row at selectedMarketIndex gets colour c_1_1 and
     * the others c_1_6.
     */
    public class PbMarketAdapter extends BaseAdapter {
        private Activity activity;

        private ArrayList<PbCUserMarket> markets;

        private PbCUserMarket currentMarket;

        int itemHeight;

        public PbMarketAdapter(Activity activity, ArrayList<PbCUserMarket> markets) {
            super();
            this.activity = activity;
            this.markets = markets;
            this.itemHeight = getMarketItemHeight();
        }

        @Override
        public int getCount() {
            return (markets == null) ? 0 : markets.size();
        }

        @Override
        public Object getItem(int position) {
            return (markets == null) ? null : markets.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                synchronized (this) {
                    holder = new ViewHolder();
                    convertView = View.inflate(activity, R.layout.pb_hq_trade_account_market_item, null);

                    holder.nameView = (TextView) convertView
                            .findViewById(R.id.tv_name);

                    convertView.setTag(holder);

                    convertView.setLayoutParams(new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT, itemHeight
                    ));
                }
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Overwritten on every bind, so it holds whichever market was bound last, not the
            // selected one.
            currentMarket = markets.get(position);
            holder.nameView.setText(currentMarket.mName);

            if (position == selectedMarketIndex) {
                holder.nameView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
            } else {
                holder.nameView.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
            }

            return convertView;
        }

        class ViewHolder {
            TextView nameView;
        }
    }


    /**
     * Shows one row per menu entry, with its title and a toggle set from the stored block state;
     * changing a toggle saves that code unless checkEnabled is false.
     */
    public class PbVarietyAdapter extends BaseAdapter {
        private Activity activity;

        private ArrayList<PbCUserMarketMenu> menus;

        /**
         * Cleared by refreshVarietyList while rows rebind, so onBreedChecked ignores the callbacks
         * that setChecked fires.
         */
        boolean checkEnabled = true;

        int itemHeight;

        public PbVarietyAdapter(Activity activity, ArrayList<PbCUserMarketMenu> menus) {
            super();
            this.activity = activity;
            itemHeight = getVarietyItemHeight();
            setMenus(menus);
        }

        /**
         * Copies the given entries into the adapter's own list; a null argument leaves the list
         * empty.
         */
        private void setMenus(ArrayList<PbCUserMarketMenu> menuList) {
            if(menus == null){
                menus = new ArrayList<>();
            }
            if(menuList == null) {
                menus.clear();
            }else{
                menus.clear();
                menus.addAll(menuList);
            }
        }


        @Override
        public int getCount() {
            if (menus == null) {
                return 0;
            }
            return menus.size();
        }

        @Override
        public Object getItem(int position) {
            if (menus == null) {
                return null;
            }
            return menus.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                synchronized (this) {
                    holder = new ViewHolder();

                    convertView = View.inflate(activity, R.layout.pb_block_breed_item,
                            null);

                    holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                    holder.breedToggle = (ToggleButton) convertView.findViewById(R.id.tb_show_block);
                    convertView.setLayoutParams(new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT,
                            itemHeight));

                    convertView.setTag(holder);
                }
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            PbCUserMarketMenu menu = this.menus.get(position);
            holder.nameView.setText(menu.mTitle);
            // The code travels on the toggle's tag because recycled views reuse their toggles, and
            // onBreedChecked reads the code from the button it receives.
            holder.breedToggle.setTag(menu.mBreedCode);

            // On a recycled row the previous listener is still attached at this point, so this
            // setChecked can fire it; checkEnabled is what stops that from saving during a
            // refresh.
            holder.breedToggle.setChecked(isBreedBlocked(menu.mBreedCode));
            holder.breedToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
                onBreedChecked(buttonView, isChecked);
            });


            return convertView;
        }

        /**
         * Saves the tagged code, which may be several codes joined by "|", and then recomputes the
         * all toggle for the selected market.
         */
        private void onBreedChecked(CompoundButton buttonView, boolean isChecked) {
            if(!checkEnabled) {
                return;
            }
            String breedCode = (String) buttonView.getTag();
            saveBreedSetting(breedCode, isChecked ? BLOCK_ON_VALUE : BLOCK_OFF_VALUE);
            updateAllBreedToggle(getSelectedMarket());
            PbLog.d(LOG_TAG, " variety adapter: check all check button status " + breedCode + " isChecked:" + isChecked);
        }

        class ViewHolder {
            TextView nameView;
            ToggleButton breedToggle;
        }
    }


    /**
     * Writes the new state to every menu code of the selected market, then refreshes the rows so
     * their toggles match, with row callbacks off so the refresh saves nothing more.
     */
    class AllBreedOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (marketList == null || marketList.isEmpty()) {
                return;
            }
            PbCUserMarket userMarket = getSelectedMarket();
            if (userMarket != null) {
                ArrayList<PbCUserMarketMenu> menus = new ArrayList<>();
                menus.addAll(userMarket.getSplitMenuList());
                if (menus.size() > 0) {
                    for (PbCUserMarketMenu menu : menus) {
                        saveBreedSetting(menu.mBreedCode, isChecked ? BLOCK_ON_VALUE : BLOCK_OFF_VALUE);
                    }
                }

                refreshVarietyList();
            }
        }
    }

    /**
     * Returns the fixed market ids, as strings, that initMarket compares against each market's
     * mIds.
     */
    private ArrayList<String> getBreedCodes(){
        ArrayList<String> breeds = new ArrayList<>();
        breeds.add(String.valueOf(805));
        breeds.add(String.valueOf(806));
        breeds.add(String.valueOf(807));
        breeds.add(String.valueOf(808));
        breeds.add(String.valueOf(820));
        breeds.add(String.valueOf(814));
        return breeds;
    }
}
