/*
 * Custom price keypad for a quick-trade order form that writes into an EditText supplied through
 * IPPriceData. priceMode chooses between a typed price (-1) and preset quote-based modes, whose
 * labels come from PbQqSJPopWindow.sKjbjTypesSH. The "chaoYi" flag adds a one-step price offset on
 * top of modes 0–2. Every key press goes through onKeyClick, which changes the mode, flag and edit
 * text and then calls OPPriceUpdate. getPriceEditContent turns the current mode back into an
 * actual price string from the PbStockRecord. setInput must be called before keys do anything,
 * because every handler returns early or dereferences the edit text when priceData is missing.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

public class PbQuickTradePriceKeyBoard extends FrameLayout implements PbOnThemeChangedListener {

    public interface IPPriceData {
        EditText getPriceEdit();

        PbStockRecord getStockRecord();

        float getMiniPriceStep(); //获取最小变动价格
    }

    public interface OPPriceUpdate { // 更新价格
        void updatePrice();

        void refreshKMSL();
    }

    /**
     * Read once from the pbPortrait XML attribute before inflation, so it decides which layout is
     * inflated and cannot change afterwards.
     */
    boolean portrait = true;//显示方向 true 竖向布局 false 横向布局

    /**
     * -1 means a typed price, and 33 is shown as "TAS". Any other value is used directly as an
     * index into sKjbjTypesSH and selects the quote field in getPriceEditContent.
     */
    int priceMode = -1;
    /**
     * Only turned on for modes 0–2. setChaoYiBtn clears it on every mode change.
     */
    boolean chaoYiActive = false;

    IPPriceData priceData;

    /**
     * Filled by initPriceKeyDigits and repainted by applyTheme, so it must be set before the first
     * theme pass.
     */
    TextView[] digitButtons;
    View layoutView;

    OPPriceUpdate priceUpdateListener;

    @Override
    public void onThemeChanged() {
        applyTheme();
    }

    public PbQuickTradePriceKeyBoard(Context context) {
        this(context, null);
    }

    public PbQuickTradePriceKeyBoard(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        if (attrs != null) {
            // Reads the orientation before initKeyBoardLayout, because the choice of layout
            // depends on it.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PbOrientation);
            if (a != null) {
                portrait = a.getBoolean(R.styleable.PbOrientation_pbPortrait, true);// 默认显示竖向布局

            }
            a.recycle();
        }

        initKeyBoardLayout(context);
    }


    private void initKeyBoardLayout(Context context) {//初始化键盘

        if (portrait) {
            layoutView = LayoutInflater.from(getContext()).inflate(R.layout.pb_jg_quicktrade_price_keyboard_theme, this);

        } else {
            layoutView = LayoutInflater.from(getContext()).inflate(R.layout.pb_jg_quicktrade_price_keyboard_land, this);

        }

        // Buttons must be bound and digitButtons filled before the theme is applied, since
        // applyTheme iterates that array.
        initPriceKeyDigits();
        onThemeChanged();
    }

    public void setInput(IPPriceData priceData, OPPriceUpdate priceUpdateListener) {
        this.priceData = priceData;
        this.priceUpdateListener = priceUpdateListener;
    }

    /**
     * Replaces only the data source and leaves any previously set update listener in place.
     */
    public void setInput(IPPriceData priceData) {
        this.priceData = priceData;
    }

    /**
     * Loads the saved default mode, which is 0 when nothing is stored, resets the chaoYi state for
     * it and shows its label. The saved chaoYi flag is not applied here.
     */
    public void initPriceMode() {
        priceMode = getPrefPriceMode();
        setChaoYiBtn(priceMode);
        setPriceText(PbQqSJPopWindow.sKjbjTypesSH[priceMode], getPriceEditText());
    }

    public void setPriceMode(int mode) {
        priceMode = mode;
        setChaoYiBtn(priceMode);
        // Mode 33 has its own fixed label and is not looked up in sKjbjTypesSH. setChaoYiBtn(33)
        // leaves the chaoYi button disabled.
        if (priceMode == 33)
            setPriceText("TAS", getPriceEditText());
        else
            setPriceText(PbQqSJPopWindow.sKjbjTypesSH[priceMode], getPriceEditText());
    }

    //设置手动输入的价格
    public void setInputPrice(String price) {
        // The text is written first and the mode switched afterwards. As a result the price is
        // treated as typed, and the chaoYi button is disabled and its flag cleared.
        getPriceEditText().setText(price);
        priceMode = -1;
        setChaoYiBtn(priceMode);
    }

    public int getPrefPriceMode() {
        //获取偏好设置中默认的快捷交易价格模式
        int mode = PbPreferenceEngine.getInstance().getInt("MySettingConfig"
                , "DefaultKMKMMode_QH"
                , 0);
        return mode;
    }

    public boolean getChaoYIFromPref() {
        boolean isActive = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig",
                "DefaultKMKMMode_CHAOYI_QH",
                false);

        return isActive;
    }

    public void showKeyBoard() {
        setVisibility(VISIBLE);
    }

    public void hideKeyBoard() {
        setVisibility(GONE);
    }

    private void setPriceText(String text, EditText priceText) {
        String price = text;
        // While chaoYi is on, the passed text is ignored. The label of the current mode has its
        // last character dropped and "超一" appended, so priceMode must be a valid index here.
        if (chaoYiActive) {
            String orignal = PbQqSJPopWindow.sKjbjTypesSH[priceMode];
            price = orignal.substring(0, orignal.length() - 1) + "超一";
        }
        priceText.setText(price);

        if (priceMode == 0 || priceMode == 1 || priceMode == 2 || priceMode == 3 || priceMode == 4) {
            // Disables the button once the offset is applied, so chaoYi cannot be pressed twice in
            // a row.
            if (chaoYiActive)
                setChaoYiEnable(false);
        }

        if (priceMode == -1 || priceMode == 0 || priceMode == 1 || priceMode == 2 || priceMode == 3 || priceMode == 4 || chaoYiActive) {
            setAddPriceEnable(true);
            setReducePriceEnable(true);
        }
    }

    /**
     * Returns null without a data source, and most callers dereference the result directly.
     */
    private EditText getPriceEditText() {
        if (priceData == null)
            return null;

        return priceData.getPriceEdit();
    }

    /**
     * Central mode switch: it stores the mode, enables the chaoYi button only for 0, 1 and 2, and
     * always clears the active flag. Callers that want to keep the flag, as setChaoYI does, must
     * save it before the call and restore it afterwards.
     */
    private void setChaoYiBtn(int index) {
        priceMode = index;

        if (index > -1 && index < 3)
            setChaoYiEnable(true);
        else
            setChaoYiEnable(false);

        chaoYiActive = false;
    }

    public void restoreChaoYIState(boolean isActive) {
        // Restores a saved chaoYi flag only for modes 0–2. It relabels and notifies the listener;
        // any other mode forces the flag off and the button disabled.
        if (priceMode >= 0 && priceMode <= 2) {
            chaoYiActive = isActive;

            if (chaoYiActive) {
                setChaoYiEnable(false);
            }

            setPriceText(PbQqSJPopWindow.sKjbjTypesSH[priceMode], getPriceEditText());

            notifyPriceUpdate();
        } else {
            chaoYiActive = false;
            setChaoYiEnable(false);
        }
    }

    /*
    设置超一按钮状态
     */
    public void setChaoYiEnable(boolean enable) {
        // Assumes the inflated layout contains btn_price_chaojia; there is no null check.
        View chaoyiBtn = findViewById(R.id.btn_price_chaojia);
        chaoyiBtn.setEnabled(enable);
    }

    public void setAddPriceEnable(boolean enable) {

    }

    public void setReducePriceEnable(boolean enable) {

    }

    public boolean getChaoYiEnable() {
        View chaoyiBtn = findViewById(R.id.btn_price_chaojia);
        return chaoyiBtn.isEnabled();
    }

    /*
    更新超一标签，根据最新数据
     */
    public void setChaoYI() {
        // Reapplies setChaoYiBtn for the current mode while keeping the flag, then sets the button
        // to the opposite of the flag: disabled while the offset is on, enabled while it is off.
        // Modes outside 0–2 are left untouched.
        if (priceMode >= 0 && priceMode <= 2) {
            boolean isToOn = chaoYiActive;
            setChaoYiBtn(priceMode);
            chaoYiActive = isToOn;

            if (isToOn) {
                setChaoYiEnable(false);

            } else {
                setChaoYiEnable(true);

            }
        }
    }

    //价格输入框的输入方式
    public int getPriceMode() {
        return priceMode;
    }

    public boolean isChaoYiUsed() {
        return chaoYiActive;
    }

    /*
    type:0买入 1卖出
     */
    public String getPriceEditContent(char type) {
        // Turns the current mode into the price string for order type '0' or '1'. The TAS and
        // typed modes return the edit text as is. Preset modes read a quote field of the stock
        // record, and a mode with no case returns the market-order string resource.
        if (priceData == null)
            return "";

        PbStockRecord stockRecord = priceData.getStockRecord();
        if (stockRecord == null)
            return "";

        if (priceMode == 33) {//TAS模式直接取输入框内容
            return getPriceEditText().getText().toString();
        }

        // Read after the TAS check, so TAS never needs the decimal count.
        short valueDec = stockRecord.PriceDecimal;
        String price = "";
        if (priceMode == -1) {
            price = getPriceEditText().getText().toString();
        } else {

            switch (priceMode) {
                case 0: {
                    if (type == '1')
                        price = PbViewTools.getStringByFieldID(stockRecord, 72);//卖出时是买一
                    else
                        price = PbViewTools.getStringByFieldID(stockRecord, 73);//买入时是卖1
                }
                break;

                case 1: {
                    price = PbViewTools.getStringByFieldID(stockRecord, 5);//最新价
                }
                break;

                case 2: {
                    if (type == '1')
                        price = PbViewTools.getStringByFieldID(stockRecord, 73);
                    else
                        price = PbViewTools.getStringByFieldID(stockRecord, 72);
                }
                break;

                case 3: {
                    price = PbViewTools.getStringByFieldID(stockRecord, 70);//涨停价
                }
                break;

                case 4: {
                    price = PbViewTools.getStringByFieldID(stockRecord, 71);//跌停价
                }
                break;

                default: {
                    price = getContext().getResources().getString(R.string.IDS_QHShiJiaWeitTuo);
                }
                break;
            }

            // With chaoYi on, a missing quote or a "----" placeholder is returned as "----"
            // without any stepping. Otherwise the quote is stepped by the minimum price step, with
            // isBuy true only for type '0'.
            if (chaoYiActive) {
                if (price == null || price.isEmpty() || price.equalsIgnoreCase("----")) {
                    return "----";
                }
                boolean isBuy = false;
                if (type == '0')
                    isBuy = true;
                price = PbViewTools.getPriceByStep(price, priceData.getMiniPriceStep(), isBuy, valueDec);
            }
        }

        return price;
    }

    /**
     * @param isBuy 判断是加还是减
     */
    public String getPriceEditContent(boolean isBuy) {
        // Base price for the +/- keys. Modes 0 and 2 pick field 73 when buying and 72 when
        // selling, and each falls back to the other when empty; mode 1 falls back from field 5 to
        // 73. With chaoYi on, the base is stepped once here, and the caller then steps it again.
        if (priceData == null)
            return "";

        PbStockRecord stockRecord = priceData.getStockRecord();
        if (stockRecord == null)
            return "";

        String price = "";
        float minPriceStep = priceData.getMiniPriceStep();
        short valueDec = stockRecord.PriceDecimal;

        // A typed price is used as is only while chaoYi is off. With chaoYi on, the chaoYi branch
        // runs instead, and for mode -1 it reaches its default case.
        if (priceMode == -1 && !chaoYiActive) {
            price = getPriceEditText().getText().toString();
        } else {
            if (chaoYiActive) {//超一
                switch (priceMode) {
                    case 0:
                    case 2: {
                        if (isBuy) {
                            price = PbViewTools.getStringByFieldID(stockRecord, 73);//卖一
                            if (price.isEmpty()) {
                                price = PbViewTools.getStringByFieldID(stockRecord, 72);//买一
                            }
                            price = PbViewTools.getPriceByStep(price, minPriceStep, true, valueDec);
                        } else {
                            price = PbViewTools.getStringByFieldID(stockRecord, 72);//买一
                            if (price.isEmpty()) {
                                price = PbViewTools.getStringByFieldID(stockRecord, 73);//卖一
                            }
                            price = PbViewTools.getPriceByStep(price, minPriceStep, false, valueDec);
                        }
                    }
                    break;

                    case 1: {
                        price = PbViewTools.getStringByFieldID(stockRecord, 5);//最新价
                        if (price.isEmpty()) {
                            price = PbViewTools.getStringByFieldID(stockRecord, 73);//卖一
                        }
                        if (isBuy)
                            price = PbViewTools.getPriceByStep(price, minPriceStep, true, valueDec);
                        else
                            price = PbViewTools.getPriceByStep(price, minPriceStep, false, valueDec);
                    }
                    break;

                    // Any mode without a chaoYi case yields "". The +/- handlers then show a toast
                    // and stop, leaving the field unchanged.
                    default:
                        break;
                }
            } else {//价格模式
                switch (priceMode) {
                    case 0:
                    case 2: {
                        if (isBuy) {
                            price = PbViewTools.getStringByFieldID(stockRecord, 73);//卖一
                            if (price.isEmpty()) {
                                price = PbViewTools.getStringByFieldID(stockRecord, 72);//买一
                            }
                        } else {
                            price = PbViewTools.getStringByFieldID(stockRecord, 72);//买一
                            if (price.isEmpty()) {
                                price = PbViewTools.getStringByFieldID(stockRecord, 73);//卖一
                            }
                        }
                    }
                    break;

                    case 1: {
                        price = PbViewTools.getStringByFieldID(stockRecord, 5);
                        if (price.isEmpty()) {
                            price = PbViewTools.getStringByFieldID(stockRecord, 73);//卖一
                        }
                    }
                    break;

                    case 3: {
                        price = PbViewTools.getStringByFieldID(stockRecord, 70);//涨停价
                    }
                    break;

                    case 4: {
                        price = PbViewTools.getStringByFieldID(stockRecord, 71);//跌停价
                    }
                    break;

                    // Modes without a case here, such as 33 or -1 under chaoYi, also return "".
                    default:
                        break;
                }
            }
        }
        return price;
    }

    private void notifyPriceUpdate() {
        if (priceUpdateListener != null)
            priceUpdateListener.updatePrice();
    }

    /**
     * Single listener shared by every key. initPriceKeyDigits attaches it, and onKeyClick tells
     * the keys apart by view id.
     */
    public View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onKeyClick(view);

        }
    };

    private void onKeyClick(View view) {
        if (priceData == null)
            return;

        PbStockRecord stockRecord = priceData.getStockRecord();
        float minPriceStep = priceData.getMiniPriceStep();
        // Falls back to 0 decimals when there is no stock record. The +/- keys still return early
        // in that case, before any stepping.
        short valueDec = stockRecord == null ? 0 : stockRecord.PriceDecimal;
        String item = "";
        int viewId = view.getId();
        // 0-9数字
        if (viewId == R.id.btn_price_1 || viewId == R.id.btn_price_2
                || viewId == R.id.btn_price_3 || viewId == R.id.btn_price_4 || viewId == R.id.btn_price_5 || viewId == R.id.btn_price_6
                || viewId == R.id.btn_price_7 || viewId == R.id.btn_price_8 || viewId == R.id.btn_price_9 || viewId == R.id.btn_price_0) {
            item = ((TextView) view).getText().toString();

            // A digit is appended only to a non-empty typed price. After a preset or chaoYi price,
            // the first digit replaces the label entirely, so typing starts from that digit.
            if (getPriceEditText().getText().length() != 0 && priceMode == -1 && chaoYiActive == false) {
                if (item != null) {
                    String text = getPriceEditText().getText().toString() + item;
                    getPriceEditText().setText(text);
                }
            } else {
                getPriceEditText().setText(item);
            }

            // Every digit, point or delete switches to typed mode. setChaoYiBtn(-1) already sets
            // priceMode, which also disables the chaoYi button and clears its flag.
            setChaoYiBtn(-1);
            priceMode = -1;
            notifyPriceUpdate();
        } else if (viewId == R.id.btn_price_point) {
            //点
            item = ((TextView) view).getText().toString();
            if (getPriceEditText().getText().length() != 0 && priceMode == -1 && chaoYiActive == false) {
                if (item != null) {
                    String text = getPriceEditText().getText().toString();
                    // Keeps at most one decimal point; a second press leaves the text unchanged.
                    if (!text.contains(".")) {
                        text = text + item;
                    }
                    getPriceEditText().setText(text);
                }
            } else {
                getPriceEditText().setText(item);
            }

            setChaoYiBtn(-1);
            priceMode = -1;
            notifyPriceUpdate();
        } else if (viewId == R.id.btn_price_del) { // del
            // Delete trims one character only from a typed price. A preset label is cleared in one
            // press, since removing part of it would not leave a price.
            if (priceMode == -1 && chaoYiActive == false) {
                if (getPriceEditText().getText().length() > 0) {
                    String text = getPriceEditText().getText().toString();
                    text = text.substring(0, text.length() - 1);
                    getPriceEditText().setText(text);
                }
            } else {
                getPriceEditText().setText("");
            }

            setChaoYiBtn(-1);
            priceMode = -1;
            notifyPriceUpdate();
        } else if (viewId == R.id.btn_price_wc) { //完成

            hideKeyBoard();
        } else if (viewId == R.id.btn_price_duishoujia) { // 对手价

            // The three preset keys set their mode, which enables chaoYi and clears its flag, then
            // show the label from sKjbjTypesSH and notify the listener.
            setChaoYiBtn(0);
            setPriceText(PbQqSJPopWindow.sKjbjTypesSH[0], getPriceEditText());

            notifyPriceUpdate();
        } else if (viewId == R.id.btn_price_zuixinjia) { // 最新价

            setChaoYiBtn(1);
            setPriceText(PbQqSJPopWindow.sKjbjTypesSH[1], getPriceEditText());

            notifyPriceUpdate();
        } else if (viewId == R.id.btn_price_guadanjia) { // 挂单价

            setChaoYiBtn(2);
            setPriceText(PbQqSJPopWindow.sKjbjTypesSH[2], getPriceEditText());

            notifyPriceUpdate();
        } else if (viewId == R.id.btn_price_chaojia) { // 超价

            // Works only while the button is enabled, which holds only after one of modes 0–2 was
            // chosen. setPriceText then relabels and disables the button again.
            if (getChaoYiEnable()) {
                if (!chaoYiActive) {
                    chaoYiActive = true;
                }
                setPriceText(PbQqSJPopWindow.sKjbjTypesSH[priceMode], getPriceEditText());

                notifyPriceUpdate();
            }
        } else if (viewId == R.id.pb_price_next_setting) {
            hideKeyBoard();
        } else if (viewId == R.id.pb_next_setting) { //横版时隐藏键盘
            if (!portrait)
                hideKeyBoard();

        } else if (viewId == R.id.btn_price_jia) {//价加

            if (stockRecord == null)
                return;

            String lastPrice = "";
            // The starting point is either the typed text or a quote-based base price. An empty
            // base shows a toast and leaves the field and mode unchanged.
            if (priceMode == -1 && chaoYiActive == false) {//输入框
                lastPrice = getPriceEditText().getText().toString();
            } else {//特殊价格：买一，卖一，最新价等,加减按钮为一档价格
                lastPrice = getPriceEditContent(true);
                if (lastPrice.isEmpty()) {
                    Toast.makeText(getContext(), "无法获取正确的价格", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // The stepped result becomes a typed price: the mode goes to -1 and chaoYi is reset.
            // The listener is then told to update the price first and to refresh KMSL second.
            String curPrice = PbViewTools.getPriceByStep(lastPrice, minPriceStep, true, valueDec);
            getPriceEditText().setText(curPrice);
            priceMode = -1;
            setChaoYiBtn(-1);

            notifyPriceUpdate();

            if (priceUpdateListener != null)
                priceUpdateListener.refreshKMSL();

        } else if (viewId == R.id.btn_price_jian) {//价减

            if (stockRecord == null)
                return;

            String lastPrice = "";
            if (priceMode == -1 && chaoYiActive == false) {//输入框
                lastPrice = getPriceEditText().getText().toString();
            } else {//特殊价格：买一，卖一，最新价等,加减按钮为一档价格
                // Same flow as the plus key, with isBuy false for both the base price and the
                // step.
                lastPrice = getPriceEditContent(false);
                if (lastPrice.isEmpty()) {
                    Toast.makeText(getContext(), "无法获取正确的价格", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            String curPrice = PbViewTools.getPriceByStep(lastPrice, minPriceStep, false, valueDec);
            getPriceEditText().setText(curPrice);
            priceMode = -1;
            setChaoYiBtn(-1);

            notifyPriceUpdate();

            if (priceUpdateListener != null)
                priceUpdateListener.refreshKMSL();

        }


    }

    protected void initPriceKeyDigits() {
        View.OnClickListener listener = itemsOnClick;
        digitButtons = new TextView[10];
        // Finds buttons btn_price_0 to btn_price_9 by resource name. Each must exist in the
        // inflated layout, because the lookup result is used without a null check.
        for (int i = 0; i < 10; i++) {
            String id = String.format("btn_price_%d", i);
            digitButtons[i] = (TextView) findViewById(getContext().getResources().getIdentifier(id, "id", getContext().getPackageName()));
            digitButtons[i].setOnClickListener(listener);
        }

        // bindClick skips ids the inflated layout lacks, so portrait and landscape layouts may
        // omit any of these keys.
        bindClick(this, R.id.btn_price_point, listener);
        bindClick(this, R.id.btn_price_wc, listener);

        bindClick(this, R.id.btn_price_duishoujia, listener);
        bindClick(this, R.id.btn_price_zuixinjia, listener);
        bindClick(this, R.id.btn_price_guadanjia, listener);
        bindClick(this, R.id.btn_price_chaojia, listener);
        bindClick(this, R.id.btn_price_del, listener);
        bindClick(this, R.id.btn_price_jia, listener);
        bindClick(this, R.id.btn_price_jian, listener);

        bindClick(this, R.id.pb_price_next_setting, listener);

    }

    private void bindClick(View view, int id, OnClickListener listener) {
        if (view.findViewById(id) != null) {
            view.findViewById(id).setOnClickListener(listener);
        }
    }

    /**
     * Re-run on every theme change to rebuild the key backgrounds from theme colours. Digits and
     * the point key always use c_26_9 with c_26_7; preset and function keys use c_26_10 instead of
     * c_26_7 in portrait.
     */
    private void applyTheme() {
        for (TextView tv : digitButtons) {
            if (tv != null) {
                tv.setBackground(PbThemeManager.getInstance().
                        createStateListDrawable(PbThemeManager.getInstance().getColorById("c_26_9"),
                                PbThemeManager.getInstance().getColorById("c_26_7")));
            }
        }

        View[] priceButton = new View[]{
                findViewById(R.id.btn_price_duishoujia),
                findViewById(R.id.btn_price_zuixinjia),
                findViewById(R.id.btn_price_guadanjia),
                findViewById(R.id.btn_price_chaojia),
        };

        for (View v : priceButton) {
            if (v != null) {
                if (portrait) {//竖版
                    v.setBackground(PbThemeManager.getInstance()
                            .createStateListDrawable(PbThemeManager.getInstance().getColorById("c_26_9"), PbThemeManager.getInstance().getColorById("c_26_10")));
                } else {
                    v.setBackground(PbThemeManager.getInstance().
                            createStateListDrawable(PbThemeManager.getInstance().getColorById("c_26_9"),
                                    PbThemeManager.getInstance().getColorById("c_26_7")));
                }
            }

        }

        // Unlike the other keys, the point key has no null check, so every layout must contain it.
        View point = findViewById(R.id.btn_price_point);
        point.setBackground(PbThemeManager.getInstance().
                createStateListDrawable(PbThemeManager.getInstance().getColorById("c_26_9"),
                        PbThemeManager.getInstance().getColorById("c_26_7")));

        View[] items = new View[]{//功能按钮
                findViewById(R.id.btn_price_del),
                findViewById(R.id.btn_price_jia),
                findViewById(R.id.btn_price_jian),
        };

        for (View v : items) {
            if (v != null) {
                if (portrait) {//竖版
                    v.setBackground(PbThemeManager.getInstance()
                            .createStateListDrawable(PbThemeManager.getInstance().getColorById("c_26_9"), PbThemeManager.getInstance().getColorById("c_26_10")));
                } else {
                    v.setBackground(PbThemeManager.getInstance().
                            createStateListDrawable(PbThemeManager.getInstance().getColorById("c_26_9"),
                                    PbThemeManager.getInstance().getColorById("c_26_7")));
                }
            }
        }

    }

}
