/*
 * Edits the technical-signal preferences kept in the "QHTechSignalSettingConfig" preference file:
 * one master switch, an all-breeds switch, an all-cycles switch, and one toggle per breed and per
 * cycle. initViews binds the three switches to their preference keys and builds one inflated row
 * per breed and per cycle inside two LinearLayouts. The breeds are the menu items of markets whose
 * ids are in a fixed list, and the cycles come from PbCycleManager.getTechSignalCycles. A radio
 * group chooses which of the two panels is visible. Each row toggle carries its breed code or
 * cycle type as its tag and writes its own key as soon as it changes. The master switch enables or
 * greys out everything below it, each group switch pushes one checked state onto every row of its
 * panel, and the static accessors read and write the same keys with a default of true.
 */
package com.galrero.pbmobile.settings;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbkit.config.system.PbFuturesConfigBean;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.hqmenu.PbHqDrawerMenuItemToggle;
import com.galrero.pbmobile.stockdetail.PbCycleBean;
import com.galrero.pbmobile.stockdetail.PbCycleManager;
import com.galrero.uimanager.data.PbCUserMarket;
import com.galrero.uimanager.data.PbCUserMarketMenu;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

public class PbSignalSettingActivity extends PbBaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener
{

    /**
     * Extra key of the result Intent built in goBack; its value is always true there.
     */
    public static final String INTENT_KEY_SIGNAL = "signal";
    public static final int SIGNAL_REQUEST_CODE = 113;

    /**
     * Holds breedRadio and cycleRadio; its listener swaps which panel is visible.
     */
    RadioGroup signalRadioGroup;

    RadioButton breedRadio;//品类radio
    RadioButton cycleRadio;//周期radio

    /**
     * Holds the breed rows built by addBreedItems. The apply* loops walk the children of this
     * layout and of cycleLayout, so every child must contain a tb_show_signal toggle and a tv_name
     * title.
     */
    LinearLayout breedLayout;//品类分布
    LinearLayout cycleLayout;//周期分布

    /**
     * Bound to signalShowKey; its state decides whether the group switches and the row toggles are
     * enabled.
     */
    PbHqDrawerMenuItemToggle techSignalSwitch;//信号开关
    PbHqDrawerMenuItemToggle allBreedSwitch;//所有品类信号开关
    PbHqDrawerMenuItemToggle allCycleSwitch;//所有周期信号开关

    TextView titleName;//title，品种或周期
    BreedAdapter breedAdapter;
    CycleAdapter cycleAdapter;

    private ImageView backButton;
    private TextView titleView;

    /**
     * Preference keys inside "QHTechSignalSettingConfig". They are used both by setPrefAttrs on
     * the switches and by the static accessors, so both sides read and write the same values.
     */
    static final String signalShowKey = "signal_show";
    static final String signalShowAllBreedKey = "signal_show_all_breed";
    static final String signalShowAllCycleKey = "signal_show_all_cycle";

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_signal_setting_activity);

        initViews();
    }

    private void initViews() {
        backButton = findViewById(R.id.img_public_head_left_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        titleView = findViewById(R.id.tv_public_head_middle_name);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(getResources().getText(R.string.IDS_Signal_Setting));

        titleName = findViewById(R.id.pb_signal_title_name);

        allBreedSwitch = findViewById(R.id.pb_signal_all_breed_switch);
        // Binds the switch to the same file, key and default of true that getShowAllBreedsSetting
        // reads; it starts enabled only while the master signal setting is on.
        allBreedSwitch.setPrefAttrs("QHTechSignalSettingConfig", signalShowAllBreedKey, true);
        allBreedSwitch.setCheckEnable(getShowTechSignalSetting());//控制禁用状态
        allBreedSwitch.setOnCheckedListener(this::onAllBreedsToggled);

        allCycleSwitch = findViewById(R.id.pb_signal_all_cycle_switch);
        allCycleSwitch.setPrefAttrs("QHTechSignalSettingConfig", signalShowAllCycleKey, true);
        allCycleSwitch.setCheckEnable(getShowTechSignalSetting());//控制禁用状态
        allCycleSwitch.setOnCheckedListener(this::onAllCyclesToggled);

        techSignalSwitch = findViewById(R.id.tech_signal_setting_switch);
        techSignalSwitch.setPrefAttrs("QHTechSignalSettingConfig", signalShowKey, true);
        // Only the master switch's listener changes enablement; the listeners of the two group
        // switches change checked states.
        techSignalSwitch.setOnCheckedListener(this::onTechSignalToggled);

        signalRadioGroup = findViewById(R.id.signal_breed_cycle_rb);
        breedRadio = findViewById(R.id.pb_signal_breed_rb);
        cycleRadio = findViewById(R.id.pb_signal_cycle_rb);

        breedLayout = findViewById(R.id.signal_breed_llayout);
        cycleLayout = findViewById(R.id.signal_cycle_llayout);

        // The rows are built once, here, from the current settings, and nothing in this class
        // rebuilds them, so later changes to markets or cycles show only when the activity is
        // created again.
        ArrayList<PbCUserMarketMenu> mainBreeds = getMainBreeds();
        addBreedItems(mainBreeds);
        ArrayList<PbCycleBean> cycles = getSignalCycles();
        addCycleItems(cycles);

        // The listener is set before breedRadio is checked so that the check can reach
        // onCheckedChanged. The explicit showBreedPanel call still sets up the panel when the
        // radio was already checked and no change event fires.
        signalRadioGroup.setOnCheckedChangeListener(this);

        breedRadio.setChecked(true);
        showBreedPanel();
    }

    /**
     * Pushes the new state onto every breed row. Each row whose state changes fires
     * onBreedItemChecked, so this rewrites the stored value of those breeds.
     */
    private void onAllBreedsToggled(boolean checked){
        refreshBreedChecks(checked);
    }

    private void onAllCyclesToggled(boolean checked){
        refreshCycleChecks(checked);
    }

    /**
     * Changes only enablement and colors, never checked states, so turning the master switch off
     * keeps every stored breed and cycle value for when it is turned back on.
     */
    private void onTechSignalToggled(boolean checked){
        //控制禁用状态
        allBreedSwitch.setCheckEnable(checked);
        allCycleSwitch.setCheckEnable(checked);
        refreshBreedEnabled(checked);
        refreshCycleEnabled(checked);
    }

    private void addBreedItems(ArrayList<PbCUserMarketMenu> breedDataList) {

        // Both settings are read once before the loop, so every row built in this pass uses the
        // same values.
        boolean singleTechSignalEnable = getShowTechSignalSetting();
        boolean allBreedSignalEnable = getShowAllBreedsSetting();

        for (PbCUserMarketMenu menu: breedDataList
             ) {
            View breedView = View.inflate(this, R.layout.pb_signal_breed_item,null);
            TextView breedTitle = breedView.findViewById(R.id.tv_name);
            ToggleButton breedToggle = breedView.findViewById(R.id.tb_show_signal);

            // The tag carries the breed code to onBreedItemChecked, which builds the preference
            // key from it.
            breedToggle.setTag(menu.mBreedCode);
            breedTitle.setText(menu.mTitle);

            //判断单个品种信号控件是否可用
            if (singleTechSignalEnable) {
                breedTitle.setTextColor(PbThemeManager.getInstance().getColorById("c_21_1"));

                breedToggle.setEnabled(true);

            } else {
                breedTitle.setTextColor(PbThemeManager.getInstance().getColorById("c_21_2"));
                breedToggle.setEnabled(false);
            }

            //设置品种的开关状态
            if (allBreedSignalEnable) {

                boolean breedEnabled = getSingleBreedSetting(menu.mBreedCode);
                breedToggle.setChecked(breedEnabled);
            } else {

                breedToggle.setChecked(false);
            }

            // The listener is attached after setChecked, so filling in the initial state writes
            // nothing back to the preferences.
            breedToggle.setOnCheckedChangeListener(this::onBreedItemChecked);

            breedLayout.addView(breedView);
        }
    }

    private void addCycleItems(ArrayList<PbCycleBean> cycleList) {

        boolean singleTechSignalEnable = getShowTechSignalSetting();
        boolean allCycleSignalEnable = getShowAllCyclesSetting();

        for (PbCycleBean cycle: cycleList
        ) {
            View cycleView = View.inflate(this, R.layout.pb_signal_breed_item,null);
            TextView cycleTitle = cycleView.findViewById(R.id.tv_name);
            ToggleButton cycleToggle = cycleView.findViewById(R.id.tb_show_signal);

            // The cycle's viewType as text serves as both the tag and the key suffix; for example,
            // a viewType of 5 gives the tag "5" and the key "signal_cycle_5".
            String cycleType = String.valueOf(cycle.viewType);

            cycleToggle.setTag(cycleType);
            cycleTitle.setText(cycle.viewTypeString);

            //判断单个周期信号控件是否可用
            if (singleTechSignalEnable) {
                cycleTitle.setTextColor(PbThemeManager.getInstance().getColorById("c_21_1"));

                cycleToggle.setEnabled(true);

            } else {
                cycleTitle.setTextColor(PbThemeManager.getInstance().getColorById("c_21_2"));

                cycleToggle.setEnabled(false);
            }

            //设置周期的开关状态
            if (allCycleSignalEnable) {

                boolean cycleEnabled = getSingleCycleSetting(cycleType);
                cycleToggle.setChecked(cycleEnabled);
            } else {

                cycleToggle.setChecked(false);
            }

            // Attached last, so the initial setChecked is not saved.
            cycleToggle.setOnCheckedChangeListener(this::onCycleItemChecked);

            cycleLayout.addView(cycleView);
        }
    }

    /**
     * Runs both for user taps and for the bulk setChecked in applyBreedChecks. The cast relies on
     * addBreedItems having tagged the toggle with a String.
     */
    private void onBreedItemChecked(CompoundButton buttonView, boolean checked){
        String currentBreedCode = (String)buttonView.getTag();
        saveSingleBreedSetting(currentBreedCode, checked);
    }

    private void onCycleItemChecked(CompoundButton buttonView, boolean checked){
        String currentBreedCycle = (String)buttonView.getTag();
        saveSingleCycleSetting(currentBreedCycle, checked);
    }

    /**
     * The loop is posted to breedLayout's message queue, so it runs after the current callback
     * returns rather than inside it.
     */
    private void refreshBreedChecks(boolean checked){

        breedLayout.post(() -> applyBreedChecks(checked));
    }

    private void applyBreedChecks(boolean checked){
        for (int i = 0; i < breedLayout.getChildCount(); i++){
            ToggleButton breedToggle = breedLayout.getChildAt(i).findViewById(R.id.tb_show_signal);
            // CompoundButton.setChecked calls the listener only when the state actually changes,
            // so rows already in the target state are not saved again.
            breedToggle.setChecked(checked);
        }
    }

    private void refreshCycleChecks(boolean checked){

        cycleLayout.post(() -> applyCycleChecks(checked));
    }

    private void applyCycleChecks(boolean checked){
        for (int i = 0; i < cycleLayout.getChildCount(); i++){
            ToggleButton cycleToggle = cycleLayout.getChildAt(i).findViewById(R.id.tb_show_signal);
            cycleToggle.setChecked(checked);
        }
    }

    /**
     * Disabled rows stay visible and keep their checked state; only their input and title color
     * change.
     */
    private void refreshBreedEnabled(boolean enable){

        breedLayout.post(() -> applyBreedEnabled(enable));
    }

    private void applyBreedEnabled(boolean enable) {
        for (int i = 0; i < breedLayout.getChildCount(); i++) {
            View currentView = breedLayout.getChildAt(i);
            TextView title = currentView.findViewById(R.id.tv_name);
            title.setTextColor(PbThemeManager.getInstance().getColorById(enable? "c_21_1" : "c_21_2"));

            ToggleButton breedToggle = currentView.findViewById(R.id.tb_show_signal);
            breedToggle.setEnabled(enable);
        }
    }

    private void refreshCycleEnabled(boolean enable){

        cycleLayout.post(() -> applyCycleEnabled(enable));
    }

    private void applyCycleEnabled(boolean enable) {
        for (int i = 0; i < cycleLayout.getChildCount(); i++) {
            View currentView = cycleLayout.getChildAt(i);
            ToggleButton cycleToggle = currentView.findViewById(R.id.tb_show_signal);
            TextView title = currentView.findViewById(R.id.tv_name);
            title.setTextColor(PbThemeManager.getInstance().getColorById(enable? "c_21_1" : "c_21_2"));
            cycleToggle.setEnabled(enable);
        }
    }

    /**
     * Collects the menu items of every market in the setting list whose mIds is in
     * getMainMarketIds, in the setting list's order. A null setting list yields an empty list and
     * therefore no breed rows.
     */
    ArrayList<PbCUserMarketMenu> getMainBreeds(){

        ArrayList<PbCUserMarketMenu> menus = new ArrayList<>();

        ArrayList<PbCUserMarket> markets = new ArrayList<>();

        ArrayList<PbCUserMarket> settingMarkets = PbFuturesConfigBean.getInstance().getSettingList();

        ArrayList<String> mainMarketIds = getMainMarketIds();

        if (null != settingMarkets) {
            //从设置列表中找到指定市场
            for (PbCUserMarket market : settingMarkets) {
                if (mainMarketIds.contains(market.mIds)) {
                    markets.add(market);
                }
            }
        }
        //汇总这些市场的菜单项
        for (PbCUserMarket market : markets) {
            // Menus are concatenated without removing duplicates, so a breed code listed under two
            // markets gets two rows that share one preference key.
            menus.addAll(market.getNoneTASMenuList());
        }

        return menus;
    }

    ArrayList<PbCycleBean> getSignalCycles(){

        return PbCycleManager.getTechSignalCycles();
    }

    /**
     * Only membership matters: getMainBreeds uses this list with contains, so the order has no
     * effect.
     */
    private ArrayList<String> getMainMarketIds()
    {
        ArrayList<String> array = new ArrayList<String>();
        array.add(String.valueOf(805));
        array.add(String.valueOf(806));
        array.add(String.valueOf(807));
        array.add(String.valueOf(808));
        array.add(String.valueOf(820));
        array.add(String.valueOf(814));

        return array;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_public_head_left_back) {
            goBack();
        }
    }

    /**
     * Always sets result code 200 with INTENT_KEY_SIGNAL set to true, then finishes. Each setting
     * was already saved when its toggle changed, so the result carries no setting values.
     */
    private boolean goBack() {
        Intent intent = new Intent();
        intent.putExtra(INTENT_KEY_SIGNAL,true);
        setResult(200,intent);
        finish();
        return true;
    }

    /**
     * Ids other than the two radios are ignored, leaving the current panel in place.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        if (checkedId == R.id.pb_signal_breed_rb){

            showBreedPanel();

        } else if (checkedId == R.id.pb_signal_cycle_rb){

            showCyclePanel();
        }
    }

    /**
     * Shows the breed list with its all-breeds switch, hides the cycle pair, and colors the
     * selected radio with c_21_6 and the other with c_21_2; showCyclePanel does the reverse.
     */
    private void showBreedPanel() {
        allBreedSwitch.setVisibility(View.VISIBLE);

        breedLayout.setVisibility(View.VISIBLE);
        cycleLayout.setVisibility(View.GONE);

        allCycleSwitch.setVisibility(View.GONE);

        if (null != titleName) {
            titleName.setText("品种");
        }

        breedRadio.setTextColor(PbThemeManager.getInstance().getColorById("c_21_6"));
        cycleRadio.setTextColor(PbThemeManager.getInstance().getColorById("c_21_2"));
    }

    private void showCyclePanel() {
        allBreedSwitch.setVisibility(View.GONE);
        breedLayout.setVisibility(View.GONE);

        cycleLayout.setVisibility(View.VISIBLE);
        allCycleSwitch.setVisibility(View.VISIBLE);

        if (null != titleName) {
            titleName.setText("周期");
        }

        cycleRadio.setTextColor(PbThemeManager.getInstance().getColorById("c_21_6"));
        breedRadio.setTextColor(PbThemeManager.getInstance().getColorById("c_21_2"));
    }


    /**
     * List adapter over PbCycleBean items. Each row shows viewTypeString and a toggle tagged with
     * the viewType as text; the toggle is enabled and shows its stored value only when both the
     * master and the all-cycles settings are on.
     */
    class CycleAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<PbCycleBean> cycles;

        @Override
        public Object getItem(int i) {
            return getCycle(i);
        }

        public CycleAdapter(Context context){
            this.context = context;
            this.cycles = new ArrayList<>();
        }

        /**
         * Replaces the contents in place, so a null argument leaves the adapter empty rather than
         * null; it does not call notifyDataSetChanged itself.
         */
        private void replaceCycles(ArrayList<PbCycleBean> newCycles){
            this.cycles.clear();
            if (null != newCycles){
                this.cycles.addAll(newCycles);
            }
        }

        @Override
        public int getCount() {
            return cycles == null ?  0 : cycles.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public PbCycleBean getCycle(int position){
            return cycles == null ?  null : cycles.get(position);
        }

        /**
         * Linear search that compares each item's viewType as text, so "5" matches viewType 5;
         * returns -1 for null input or no match.
         */
        private int indexOfViewType(String viewTypeStr){
            if (null == viewTypeStr || null == cycles){
                return -1;
            }
            for (int i = 0; i < cycles.size(); i++){
                if (String.valueOf(cycles.get(i).viewType).equals(viewTypeStr)){
                    return i;
                }
            }

            return -1;
        }

        class ViewHolder {
            TextView titleView;
            ToggleButton toggle;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Rows are recycled: a new view stores its ViewHolder as its tag, a reused view reads
            // it back, and every field is then reset for the current position.
            ViewHolder holder = null;
            if (convertView == null) {

                synchronized (this) {
                    holder = new ViewHolder();

                    convertView = View.inflate(context, R.layout.pb_signal_breed_item, null);
                    holder.titleView =  convertView.findViewById(R.id.tv_name);
                    holder.toggle = convertView.findViewById(R.id.tb_show_signal);

                    convertView.setTag(holder);
                }
            } else {

                holder = (ViewHolder) convertView.getTag();
            }

            PbCycleBean cycleBean = cycles.get(position);
            holder.titleView.setText(cycleBean.viewTypeString);

            String cycleName = String.valueOf(cycleBean.viewType);

            holder.toggle.setTag(cycleName);//设置tag
            //每一项开关是否可用，由信号开关和所有周期开关共同决定
            if (getShowTechSignalSetting() && getShowAllCyclesSetting()){

                holder.toggle.setEnabled(true);
                holder.toggle.setChecked(getSingleCycleSetting(cycleName));
            } else {

                holder.toggle.setEnabled(false);
                holder.toggle.setChecked(false);
            }

            holder.toggle.setOnCheckedChangeListener(this::onToggleChanged);


            return convertView;
        }

        /**
         * Saves only when the tag names a cycle that is still in this adapter's list; the tag was
         * set in getView.
         */
        private void onToggleChanged(CompoundButton buttonView, boolean isChecked) {

            String cycleTypeStr = (String)buttonView.getTag();
            if (indexOfViewType(cycleTypeStr) != -1) {

                saveSingleCycleSetting(cycleTypeStr, isChecked);
            }
        }
    }


    /**
     * Breed counterpart of CycleAdapter over PbCUserMarketMenu items, keyed by mBreedCode. Row
     * toggles are live only when both the master and the all-breeds settings are on.
     */
    class BreedAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<PbCUserMarketMenu> menus;

        @Override
        public Object getItem(int position) {
            return getMenu(position);
        }

        public BreedAdapter(Context context){
            this.context = context;
            this.menus = new ArrayList<>();
        }

        private void replaceMenus(ArrayList<PbCUserMarketMenu> menus){

            this.menus.clear();
            if (null != menus){
                this.menus.addAll(menus);
            }
        }

        @Override
        public int getCount() {
            return menus == null ?  0 : menus.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public PbCUserMarketMenu getMenu(int position){
            return menus == null ?  null : menus.get(position);
        }

        /**
         * Exact, case-sensitive match on mBreedCode, while the preference key is lowercased;
         * returns -1 for null input or no match.
         */
        private int indexOfBreedCode(String breedCode){
            if (null == breedCode || null == menus){
                return -1;
            }
            for (int i = 0; i < menus.size(); i++){
                if (menus.get(i).mBreedCode.equals(breedCode)){
                    return i;
                }
            }

            return -1;
        }

        class ViewHolder {
            TextView titleView;
            ToggleButton toggle;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            if (convertView == null) {

                synchronized (this) {
                    holder = new ViewHolder();

                    convertView = View.inflate(context, R.layout.pb_signal_breed_item, null);
                    holder.titleView =  convertView.findViewById(R.id.tv_name);
                    holder.toggle = convertView.findViewById(R.id.tb_show_signal);

                    convertView.setTag(holder);
                }
            } else {

                holder = (ViewHolder) convertView.getTag();
            }

            PbCUserMarketMenu menu = menus.get(position);
            holder.titleView.setText(menu.mTitle);
            String breedCode = menu.mBreedCode;
            holder.toggle.setTag(breedCode);//设置tag
            //每一项开关是否可用，由信号开关和所有品类开关共同决定
            if (getShowTechSignalSetting() && getShowAllBreedsSetting()){

                holder.toggle.setEnabled(true);
                holder.toggle.setChecked(getSingleBreedSetting(breedCode));
            } else {

                holder.toggle.setEnabled(false);
                holder.toggle.setChecked(false);
            }

            holder.toggle.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> onToggleChanged(breedCode, buttonView, isChecked));


            return convertView;
        }

        /**
         * The check uses the code captured when the row was bound, while the saved key comes from
         * the toggle's current tag; getView sets both from the same menu item.
         */
        private void onToggleChanged(String boundBreedCode, CompoundButton buttonView, boolean isChecked) {

            String breedCode = (String)buttonView.getTag();
            if (indexOfBreedCode(boundBreedCode) != -1) {

                saveSingleBreedSetting(breedCode, isChecked);
            }
        }
    }

    /**
     * Missing keys read as true, so before anything is saved every signal setting counts as on.
     */
    public static boolean getShowTechSignalSetting(){

        return PbPreferenceEngine.getInstance().getBoolean("QHTechSignalSettingConfig",
                signalShowKey,
                true);
    }

    public static void saveShowTechSignalSetting(boolean enable){

        PbPreferenceEngine.getInstance().saveBoolean("QHTechSignalSettingConfig",
                signalShowKey,
                enable);

    }

    public static boolean getShowAllBreedsSetting(){

        return PbPreferenceEngine.getInstance().getBoolean("QHTechSignalSettingConfig",
                signalShowAllBreedKey,
                true);
    }

    /**
     * Writes the key the all-breeds switch is bound to; it does not update rows already on screen.
     */
    public static void saveAllBreedsSetting(boolean enable){

        PbPreferenceEngine.getInstance().saveBoolean("QHTechSignalSettingConfig",
                signalShowAllBreedKey,
                enable);

    }

    public static boolean getShowAllCyclesSetting(){

        return PbPreferenceEngine.getInstance().getBoolean("QHTechSignalSettingConfig",
                signalShowAllCycleKey,
                true);
    }

    private static void saveAllCyclesSetting(boolean enable){

        PbPreferenceEngine.getInstance().saveBoolean("QHTechSignalSettingConfig",
                signalShowAllCycleKey,
                enable);

    }

    /**
     * The key is "signal_breed_" plus the lowercased code; for example, code "CU" gives
     * "signal_breed_cu", so codes that differ only in case share one value. A null code throws in
     * toLowerCase.
     */
    public static boolean getSingleBreedSetting(String breedCode){

        String breedKey = "signal_breed_" + breedCode.toLowerCase();
        return PbPreferenceEngine.getInstance().getBoolean("QHTechSignalSettingConfig",
                breedKey,
                true);
    }

    public static void saveSingleBreedSetting(String breedCode, boolean enable){

        String breedKey = "signal_breed_" + breedCode.toLowerCase();
        PbPreferenceEngine.getInstance().saveBoolean("QHTechSignalSettingConfig",
                breedKey,
                enable);

    }

    /**
     * Same scheme for cycles with the prefix "signal_cycle_"; toLowerCase leaves numeric viewType
     * strings unchanged.
     */
    public static boolean getSingleCycleSetting(String cycleStr){

        String cycleKey = "signal_cycle_" + cycleStr.toLowerCase();
        return PbPreferenceEngine.getInstance().getBoolean("QHTechSignalSettingConfig",
                cycleKey,
                true);
    }

    public static void saveSingleCycleSetting(String cycleStr, boolean enable){

        String cycleKey = "signal_cycle_" + cycleStr.toLowerCase();
        PbPreferenceEngine.getInstance().saveBoolean("QHTechSignalSettingConfig",
                cycleKey,
                enable);
    }
}
