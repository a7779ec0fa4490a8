/*
 * A numeric keypad for entering an order price into an EditText supplied by the host, either by
 * typing digits or by choosing a quick price mode whose label is shown in place of a number. The
 * host calls setInput to provide the quote record, the minimum price step and the edit field, and
 * optionally a callback. Every key press goes through handleKeyClick, which edits the text,
 * updates the shared mode and surcharge state, and notifies the callback. mCurrentPriceType and
 * hasClickChaoYi together decide whether the edit holds a typed price or a mode label.
 * getPriceEditContent turns that state plus a buy/sell flag into a price string read from the
 * quote record, and the layout and colours depend on the orientation attribute read in the
 * constructor.
 */
package com.galrero.pbmobile.customui.quick;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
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
import com.galrero.pbmobile.customui.PbQqSJPopWindow;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

/**
 * Implements the theme callback so that onThemeChanged can repaint every key background through
 * applyThemeColors.
 */
public class PbQuickTradePriceKeyBoard extends FrameLayout implements PbOnThemeChangedListener {
	/*
     * 外部数据接口
     */
    public interface IPPriceData {
        /**
         * Quote source for the quick price modes; when it returns null, price lookups return an
         * empty string and the +, - and sign keys do nothing.
         */
        PbStockRecord getStockRecord();

        /**
         * Step used by the +/- keys and the surcharge; each adjustment moves the price by this
         * amount through PbViewTools.getPriceByStep.
         */
        float getMiniPriceStep();

        /**
         * The field this keyboard writes into; it holds either a typed price or a mode label.
         */
        EditText getPriceEdit();

    }
    public interface OPPriceUpdate {
        /**
         * Called after every change of price or mode made through the keys or restoreChaoYIState.
         */
        void updatePrice();

        /**
         * Called only after the +, - and sign keys, in addition to updatePrice.
         */
        void refreshKMSL();
    }

    //是否是竖屏
    boolean portrait = true;

    View keyBoardView;
    /**
     * Slot i holds the view with id btn_price_i.
     */
    TextView mNumBtns[];

    IPPriceData mPriceData;
    OPPriceUpdate opPriceUpdate;

    //当前选择的快速价格
    int mCurrentPriceType = -1;
    //是否按过超一
    boolean hasClickChaoYi = false;

    public PbQuickTradePriceKeyBoard(Context context) {
        this(context, null);
    }

    public PbQuickTradePriceKeyBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            // PbOrientation_pbPortrait defaults to true, and a keyboard built without attributes
            // stays portrait.
            TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.PbOrientation);
            if (t != null) {
                portrait = t.getBoolean(R.styleable.PbOrientation_pbPortrait, true);
            }
            t.recycle();
        }
        // Runs after portrait is set, since it selects the layout from it.
        initView(context);
    }

    private void initView(Context context) {
        if (portrait) {
            keyBoardView = LayoutInflater.from(getContext()).inflate(R.layout.pb_jg_quicktrade_price_keyboard_theme, this);
        } else {
            keyBoardView = LayoutInflater.from(getContext()).inflate(R.layout.pb_jg_quicktrade_price_keyboard_land, this);
        }
        initPriceKeyDigits();
        // Applies colours once at creation so the keys are themed before any theme change arrives.
        onThemeChanged();
    }

    @Override
    public void onThemeChanged() {
        applyThemeColors();
    }
    /**
     * Needs to be called before initPriceMode, setPriceMode, setInputPrice or any key press, since
     * those write to the edit obtained from priceData.
     */
    public void setInput(IPPriceData priceData, OPPriceUpdate listener) {
        this.mPriceData = priceData;
        this.opPriceUpdate = listener;
    }

    /**
     * Keeps any callback set earlier.
     */
    public void setInput(IPPriceData priceData) {
        this.mPriceData = priceData;
    }

    /**
     * Restores the saved default mode (0 when unset) with the surcharge off and shows its label.
     */
    public void initPriceMode() {
        mCurrentPriceType = getPrefPriceMode();
        setChaoYiBtn(mCurrentPriceType);
        applyPriceText(PbQqSJPopWindow.sKjbjTypesSH[mCurrentPriceType], getPriceEditText());
    }

    /**
     * Sets the mode from outside; the surcharge is cleared and its button is enabled only for
     * modes 0 to 2. Mode 33 is shown as TAS instead of being looked up in the label array.
     */
    public void setPriceMode(int price_type){
        mCurrentPriceType = price_type;
        setChaoYiBtn(mCurrentPriceType);
        if (mCurrentPriceType == 33) {//价格显示TAS
            applyPriceText("TAS", getPriceEditText());
        }else {
            applyPriceText(PbQqSJPopWindow.sKjbjTypesSH[mCurrentPriceType], getPriceEditText());
        }
    }

    /**
     * Puts a literal price in the edit and switches to manual mode; setChaoYiBtn(-1) also disables
     * the surcharge button.
     */
    public void setInputPrice(String price) {
        getPriceEditText().setText(price);
        mCurrentPriceType = -1;
        setChaoYiBtn(mCurrentPriceType);
    }

    /**
     * Saved default mode under key DefaultKMKMMode_QH, falling back to 0.
     */
    public int getPrefPriceMode() {
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "DefaultKMKMMode_QH", 0);// 默认报价方式为对手价
    }

    public boolean getChaoYIFromPref() {
        return PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "DefaultKMKMMode_CHAOYI_QH", false);
    }

    public void showKeyBoard() {
        this.setVisibility(View.VISIBLE);
    }

    public void hideKeyBoard() {
        this.setVisibility(View.GONE);
    }


    /**
     * When the surcharge is on, priceLabel is ignored and the label is rebuilt from the current type's
     * label: its last character is dropped and a two-character suffix is added, so a
     * three-character label becomes four. Applying it also disables the surcharge button for types
     * 0 to 4, so it cannot be applied twice.
     */
    private void applyPriceText(String priceLabel, EditText textView) {
        String shownText = priceLabel;
        if (hasClickChaoYi) {
            String typeLabel = PbQqSJPopWindow.sKjbjTypesSH[mCurrentPriceType];
            shownText = typeLabel.substring(0, typeLabel.length() - 1) + "\u8d85\u4e00";
        }
        textView.setText(shownText);
        if ((mCurrentPriceType == 0 || mCurrentPriceType == 1 || mCurrentPriceType == 2 || mCurrentPriceType == 3 || mCurrentPriceType == 4)  && hasClickChaoYi) {
            setChaoYiEnable(false);
        }
        if (mCurrentPriceType == -1 || mCurrentPriceType == 0 || mCurrentPriceType == 1 || mCurrentPriceType == 2 || mCurrentPriceType == 3 || mCurrentPriceType == 4 || hasClickChaoYi) {
            setAddPriceEnable(true);
            setReducePriceEnable(true);
        }
    }

    /**
     * Returns null until setInput has supplied a data source.
     */
    private EditText getPriceEditText() {
        if (mPriceData == null) {
            return null;
        }
        return mPriceData.getPriceEdit();
    }

    /**
     * Only modes 0, 1 and 2 allow the surcharge; for example mode 3 or -1 disables the button. The
     * flag is cleared on every call, so a mode change never carries a surcharge over.
     */
    private void setChaoYiBtn(int type) {
        mCurrentPriceType = type;
        boolean isCanChaoYi = type > -1 && type < 3;
        setChaoYiEnable(isCanChaoYi);
        hasClickChaoYi = false;
    }

    /**
     * Reapplies a saved surcharge flag. For modes 0 to 2 the label is rebuilt and the callback
     * fires; true also disables the button, while false leaves its enabled state as it was. Any
     * other mode forces the flag off and disables the button.
     */
    public void restoreChaoYIState(boolean flag) {
        if(mCurrentPriceType >= 0 && mCurrentPriceType <= 2) {
            hasClickChaoYi = flag;
            if(hasClickChaoYi){
                setChaoYiEnable(!flag);
            }
            applyPriceText(PbQqSJPopWindow.sKjbjTypesSH[mCurrentPriceType], getPriceEditText());
            notifyPriceUpdate();
        } else {
            hasClickChaoYi = false;
            setChaoYiEnable(false);
        }
    }

    /**
     * The enabled state of this button is what handleKeyClick checks before applying the
     * surcharge.
     */
    public void setChaoYiEnable(boolean isEnable){
        findViewById(R.id.btn_price_chaojia).setEnabled(isEnable);
    }

    public boolean getChaoYiEnable(){
        return findViewById(R.id.btn_price_chaojia).isEnabled();
    }

    public void setAddPriceEnable(boolean isEnable){}

    public void setReducePriceEnable(boolean isEnable){}

    /**
     * Re-derives the button state for the current mode 0 to 2 while keeping the flag, so the
     * button is enabled only if the surcharge is not yet applied. The label is not redrawn, and
     * other modes are left unchanged.
     */
    public void setChaoYI(){
        if(mCurrentPriceType >= 0 && mCurrentPriceType <= 2) {
            boolean tempFlag = hasClickChaoYi;
            setChaoYiBtn(mCurrentPriceType);
            hasClickChaoYi = tempFlag;
            setChaoYiEnable(!tempFlag);
        }
    }

    public int getPriceMode() {
        return mCurrentPriceType;
    }

    public boolean isChaoYiUsed() {
        return hasClickChaoYi;
    }

    /**
     * Resolves a mode into the price string to submit. For modes 0, 2 and 30, BSFlag '1' and any
     * other value choose opposite quote fields, with mode 2 the mirror of mode 0. Modes -1 and 33
     * return the edit text as typed with no surcharge, and unlisted modes return a string
     * resource. An empty string comes back when no data source or quote record is present.
     */
    public String getPriceEditContent(int type, boolean chaoYI, char BSFlag) {
        String content = "";
        if (mPriceData == null) {
            return content;
        }
        PbStockRecord stockRecord = mPriceData.getStockRecord();
        if (stockRecord == null) {
            return content;
        }

        if (type == 33) {//直接取输入框内容
            content = getPriceEditText().getText().toString();
            return content;
        }
        short pricePrecision = stockRecord.PriceDecimal;
        switch (type) {
            case -1:
                content = getPriceEditText().getText().toString();
                return content;
            case 0://对手价
                if (BSFlag == '1') {
                    content = PbViewTools.getStringByFieldID(stockRecord, 72);
                } else {
                    content = PbViewTools.getStringByFieldID(stockRecord, 73);
                }
                break;
            case 1://最新价
                content = PbViewTools.getStringByFieldID(stockRecord, 5);
                break;
            case 2://挂单价
                if (BSFlag == '1') {
                    content = PbViewTools.getStringByFieldID(stockRecord, 73);
                } else {
                    content = PbViewTools.getStringByFieldID(stockRecord, 72);
                }
                break;
            case 3:
                content = PbViewTools.getStringByFieldID(stockRecord, 70);
                break;
            case 4:
                content = PbViewTools.getStringByFieldID(stockRecord, 71);
                break;
            case 30:
                if (BSFlag == '1') {
                    content = PbViewTools.getStringByFieldID(stockRecord, 71);
                } else {
                    content = PbViewTools.getStringByFieldID(stockRecord, 70);
                }
                break;
            default:
                content = getContext().getResources().getString(R.string.IDS_QHShiJiaWeitTuo);
                break;
        }
        // With the surcharge, a null, empty or "----" price collapses to "----"; otherwise the
        // price moves one step, upward exactly when BSFlag is '0'.
        if (chaoYI) {
            if (content == null || content.isEmpty() || content.equalsIgnoreCase("----")) {
                return "----";
            }
            content = PbViewTools.getPriceByStep(content, mPriceData.getMiniPriceStep(), BSFlag == '0', pricePrecision);
        }
        return content;
    }

    /**
     * Uses the keyboard's current mode and surcharge flag.
     */
    public String getPriceEditContent(char BSFlag) {
        return getPriceEditContent(mCurrentPriceType, hasClickChaoYi, BSFlag);
    }

    /**
     * Base price for the + (add true) and - keys. For modes 0 and 2, + starts from field 73 and -
     * from field 72, each falling back to the other when the first is empty, equals
     * VIEW_DEFAULT_EMPTY_PRICE or contains "--"; mode 1 reads field 5 and falls back to field 73.
     */
    public String getPriceEditContent(boolean add) {
        String content = "";
        if (mPriceData == null) {
            return content;
        }
        PbStockRecord stockRecord = mPriceData.getStockRecord();
        if (stockRecord == null) {
            return content;
        }
        float priceStep = mPriceData.getMiniPriceStep();
        short pricePrecision = stockRecord.PriceDecimal;
        // Modes not handled in this branch, such as 30 or 33, leave content empty, which the key
        // handlers report with a toast.
        if (mCurrentPriceType != -1 && !hasClickChaoYi) {
            // 对手价、挂单价
            if (mCurrentPriceType == 0 || mCurrentPriceType == 2) {
                if (add) {
                    content = PbViewTools.getStringByFieldID(stockRecord, 73);
                    if (content.isEmpty() || content.equalsIgnoreCase(PbViewTools.VIEW_DEFAULT_EMPTY_PRICE) || content.contains("--")) {
                        content = PbViewTools.getStringByFieldID(stockRecord, 72);
                    }
                } else {
                    content = PbViewTools.getStringByFieldID(stockRecord, 72);
                    if (content.isEmpty() || content.equalsIgnoreCase(PbViewTools.VIEW_DEFAULT_EMPTY_PRICE) || content.contains("--")) {
                        content = PbViewTools.getStringByFieldID(stockRecord, 73);
                    }
                }
            }
            //最新价
            else if (mCurrentPriceType == 1) {
                content = PbViewTools.getStringByFieldID(stockRecord, 5);
                if (content.isEmpty() || content.equalsIgnoreCase(PbViewTools.VIEW_DEFAULT_EMPTY_PRICE) || content.contains("--")) {
                    content = PbViewTools.getStringByFieldID(stockRecord, 73);
                }
            } else if (mCurrentPriceType == 3) {
                content = PbViewTools.getStringByFieldID(stockRecord, 70);
            } else if (mCurrentPriceType == 4) {
                content = PbViewTools.getStringByFieldID(stockRecord, 71);
            }
        } else if (hasClickChaoYi) {
            //对手价、挂单价超一
            if (mCurrentPriceType == 0 || mCurrentPriceType == 2) {
                if (add) {
                    content = PbViewTools.getStringByFieldID(stockRecord, 73);
                    if (content.isEmpty() || content.equalsIgnoreCase(PbViewTools.VIEW_DEFAULT_EMPTY_PRICE) || content.contains("--")) {
                        content = PbViewTools.getStringByFieldID(stockRecord, 72);
                    }
                    content = PbViewTools.getPriceByStep(content, priceStep, true, pricePrecision);
                } else {
                    content = PbViewTools.getStringByFieldID(stockRecord, 72);
                    if (content.isEmpty() || content.equalsIgnoreCase(PbViewTools.VIEW_DEFAULT_EMPTY_PRICE) || content.contains("--")) {
                        content = PbViewTools.getStringByFieldID(stockRecord, 73);
                    }
                    content = PbViewTools.getPriceByStep(content, priceStep, false, pricePrecision);
                }
            }
            //最新价超一
            else if (mCurrentPriceType == 1) {
                content = PbViewTools.getStringByFieldID(stockRecord, 5);
                if (content.isEmpty() || content.equalsIgnoreCase(PbViewTools.VIEW_DEFAULT_EMPTY_PRICE) || content.contains("--")) {
                    content = PbViewTools.getStringByFieldID(stockRecord, 73);
                }
                if (add) {
                    content = PbViewTools.getPriceByStep(content, priceStep, true, pricePrecision);
                } else {
                    content = PbViewTools.getPriceByStep(content, priceStep, false, pricePrecision);
                }
            }
        } else {
            content = getPriceEditText().getText().toString();
        }
        return content;
    }


    /**
     * Only updatePrice is sent here; refreshKMSL is sent separately by the +, - and sign keys.
     */
    private void notifyPriceUpdate() {
        if (opPriceUpdate != null) {
            opPriceUpdate.updatePrice();
        }
    }

    /**
     * One listener instance is shared by every key; initPriceKeyDigits attaches it.
     */
    public View.OnClickListener itemsOnClick = view -> handleKeyClick(view);

    /**
     * Dispatches on the view id. The digit, point and delete keys always leave the keyboard in
     * manual mode with the surcharge off, the quick price keys select a mode, and the +/- keys
     * turn the result into a manual price.
     */
    private void handleKeyClick(View view) {

        if (mPriceData == null) {
            return;
        }
        PbStockRecord stockRecord = mPriceData.getStockRecord();
        // 最小变动价位
        float priceStep = mPriceData.getMiniPriceStep();
        // 小数位数

        short pricePrecision = stockRecord != null ? stockRecord.PriceDecimal : 0;
        if ((view.getId() == R.id.btn_price_1)
                || (view.getId() == R.id.btn_price_2)
                || (view.getId() == R.id.btn_price_3)
                || (view.getId() == R.id.btn_price_4)
                || (view.getId() == R.id.btn_price_5)
                || (view.getId() == R.id.btn_price_6)
                || (view.getId() == R.id.btn_price_7)
                || (view.getId() == R.id.btn_price_8)
                || (view.getId() == R.id.btn_price_9)
                || (view.getId() == R.id.btn_price_0)
        ) {
                    String clickNum = ((TextView)view).getText().toString();
                    // A digit replaces the edit when it is empty or shows a mode label; otherwise
                    // it is appended. Example: manual "12" plus 3 gives "123", but after choosing
                    // a quick price, pressing 3 gives "3".
                    if (getPriceEditText().getText().length() == 0 || mCurrentPriceType != -1 || hasClickChaoYi) {
                        getPriceEditText().setText(clickNum);
                    }
                    else {
                        String currentPrice = getPriceEditText().getText().toString();
                        if (clickNum != null) {
                            currentPrice += clickNum;
                            getPriceEditText().setText(currentPrice);
                        }
                    }
            setChaoYiBtn(-1);
            mCurrentPriceType = -1;
            notifyPriceUpdate();
        } else {
            // 小数点处理
            if (view.getId() == R.id.btn_price_point) {
                String clickPoint = ((TextView) view).getText().toString();
                if (getPriceEditText().getText().length() == 0 || mCurrentPriceType != -1 || hasClickChaoYi) {
                    getPriceEditText().setText(clickPoint);
                } else {
                    String currentPrice = getPriceEditText().getText().toString();
                    if (clickPoint != null) {
                        // A second point is ignored, so "12.5" stays "12.5".
                        if (!currentPrice.contains(".")) {
                            currentPrice += clickPoint;
                        }
                        getPriceEditText().setText(currentPrice);
                    }
                }
                setChaoYiBtn(-1);
                mCurrentPriceType = -1;
                notifyPriceUpdate();
            }
            // 删除
            else if (view.getId() == R.id.btn_price_del) {
                // A mode label is cleared whole; manual text loses its last character, and an
                // empty edit stays empty.
                if (mCurrentPriceType != -1 || hasClickChaoYi) {
                    getPriceEditText().setText("");
                } else {
                    if (getPriceEditText().getText().length() > 0) {
                        String currentPrice = getPriceEditText().getText().toString();
                        currentPrice = currentPrice.substring(0, currentPrice.length() - 1);
                        getPriceEditText().setText(currentPrice);
                    }
                }
                setChaoYiBtn(-1);
                mCurrentPriceType = -1;
                notifyPriceUpdate();
            }  else if (view.getId() == R.id.btn_price_wc) {
                hideKeyBoard();
            }
            // 对手价
            else if (view.getId() == R.id.btn_price_duishoujia) {
                // The quick price keys go through setChaoYiBtn, so the surcharge is off and its
                // button enabled for these three modes before the label is drawn.
                setChaoYiBtn(0);
                applyPriceText(PbQqSJPopWindow.sKjbjTypesSH[mCurrentPriceType], getPriceEditText());
                notifyPriceUpdate();
            }
            // 最新价
            else if (view.getId() == R.id.btn_price_zuixinjia) {
                setChaoYiBtn(1);
                applyPriceText(PbQqSJPopWindow.sKjbjTypesSH[mCurrentPriceType], getPriceEditText());
                notifyPriceUpdate();
            }
            // 挂单价
            else if (view.getId() == R.id.btn_price_guadanjia) {
                setChaoYiBtn(2);
                applyPriceText(PbQqSJPopWindow.sKjbjTypesSH[mCurrentPriceType], getPriceEditText());
                notifyPriceUpdate();
            } else if (view.getId() == R.id.btn_price_chaojia) {
                // The enabled state is the guard: applyPriceText disables the button once the
                // suffix is shown for modes 0 to 4, so a second press does nothing until the mode
                // changes.
                if(getChaoYiEnable()) {
                    if (!hasClickChaoYi) {
                        hasClickChaoYi = true;
                    }
                    applyPriceText(PbQqSJPopWindow.sKjbjTypesSH[mCurrentPriceType], getPriceEditText());
                    notifyPriceUpdate();
                }
            } else if (view.getId() == R.id.pb_price_next_setting){
                hideKeyBoard();
            } else if (view.getId() == R.id.pb_next_setting){
                // Hides only the landscape keyboard; in portrait the press is ignored.
                if (!portrait) {
                    hideKeyBoard();
                }
            }
            // 价加
            else if (view.getId() == R.id.btn_price_jia) {
                if (stockRecord == null) {
                    return;
                }
                String currentPrice = "";
                // In manual mode the typed text is stepped; otherwise the quote-based base from
                // getPriceEditContent(true) is used, and an empty base shows a toast and leaves
                // the mode unchanged.
                if (mCurrentPriceType == -1 && !hasClickChaoYi) {
                    currentPrice = getPriceEditText().getText().toString();
                } else {
                    currentPrice = getPriceEditContent(true);
                    if (currentPrice.isEmpty()) {
                        Toast.makeText(getContext(), "\u65e0\u6cd5\u83b7\u53d6\u6b63\u786e\u7684\u4ef7\u683c", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // The result becomes a manual price, so a later digit is appended to it instead of
                // replacing it.
                currentPrice = PbViewTools.getPriceByStep(currentPrice, priceStep, true, pricePrecision);
                getPriceEditText().setText(currentPrice);
                mCurrentPriceType = -1;
                setChaoYiBtn(-1);
                notifyPriceUpdate();
                if (opPriceUpdate != null) {
                    opPriceUpdate.refreshKMSL();
                }
            }
            // 价减
            else if (view.getId() == R.id.btn_price_jian) {
                if (stockRecord == null) {
                    return;
                }
                String currentPrice = "";
                // Mirrors the + key, with the step taken downward.
                if (mCurrentPriceType == -1 && !hasClickChaoYi) {
                    currentPrice = getPriceEditText().getText().toString();
                } else {
                    currentPrice = getPriceEditContent(false);
                    if (currentPrice.isEmpty()) {
                        Toast.makeText(getContext(), "\u65e0\u6cd5\u83b7\u53d6\u6b63\u786e\u7684\u4ef7\u683c", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                currentPrice = PbViewTools.getPriceByStep(currentPrice, priceStep, false, pricePrecision);
                getPriceEditText().setText(currentPrice);
                mCurrentPriceType = -1;
                setChaoYiBtn(-1);
                notifyPriceUpdate();
                if (opPriceUpdate != null) {
                    opPriceUpdate.refreshKMSL();
                }
            }
            // 正负号切换
            else if (view.getId() == R.id.btn_price_zhengfu) {
                if (stockRecord == null) {
                    return;
                }
                // Only a typed price can be negated; while a mode label is shown the key does
                // nothing.
                if (mCurrentPriceType != -1) {
                    return;
                }
                String oldPrice =  getPriceEditText().getText().toString();
                String newPrice = "";
                if (TextUtils.isEmpty(oldPrice)) {
                    newPrice = "-";
                } else {
                    int tmpIndex = oldPrice.indexOf("-");
                    int len = oldPrice.length();

                    // Since the text starts with "-", tmpIndex is 0, so any longer text loses its
                    // first character: "-12.5" becomes "12.5". A lone "-" leaves newPrice empty.
                    if (oldPrice.startsWith("-")) {
                        // 只有负号时清空
                        if ((len > 1)) {
                            if (tmpIndex >= 0 && (tmpIndex + 1) < len) {
                                newPrice = oldPrice.substring(tmpIndex + 1);
                            } else {
                                newPrice = oldPrice;
                            }
                        }
                    } else {
                        // "12.5" becomes "-12.5", and an empty edit becomes "-". The mode and the
                        // surcharge are not touched.
                        newPrice = "-" + oldPrice;
                    }
                }
                getPriceEditText().setText(newPrice);
                notifyPriceUpdate();
                if (opPriceUpdate != null) {
                    opPriceUpdate.refreshKMSL();
                }
            }
        }
    }
    /**
     * Digit keys are found by the resource names btn_price_0 to btn_price_9, so both layouts must
     * define all ten as TextViews. Other keys are bound only when the layout contains them.
     */
    protected void initPriceKeyDigits() {
        View.OnClickListener clickListener = itemsOnClick;
        mNumBtns = new TextView[10];
        for (int i = 0; i < 10; i++) {
            String idName = String.format("btn_price_%d", i);

            int id = getContext()
                    .getResources()
                    .getIdentifier(idName, "id", (getContext()).getPackageName());
            mNumBtns[i] = (TextView) findViewById(id);
            mNumBtns[i].setOnClickListener(clickListener);
        }
        bindClickListener(this, R.id.btn_price_point, clickListener);
        bindClickListener(this, R.id.btn_price_wc, clickListener);
        bindClickListener(this, R.id.btn_price_duishoujia, clickListener);
        bindClickListener(this, R.id.btn_price_zuixinjia, clickListener);
        bindClickListener(this, R.id.btn_price_guadanjia, clickListener);
        bindClickListener(this, R.id.btn_price_chaojia, clickListener);
        bindClickListener(this, R.id.btn_price_del, clickListener);
        bindClickListener(this, R.id.btn_price_jia, clickListener);
        bindClickListener(this, R.id.btn_price_jian, clickListener);
        bindClickListener(this, R.id.btn_price_zhengfu, clickListener);
        bindClickListener(this, R.id.pb_price_next_setting, clickListener);
    }
    /**
     * Skips ids missing from the inflated layout, which lets the two layouts offer different keys.
     */
    private void bindClickListener(View root, int resId, View.OnClickListener clickListener) {
        if (root.findViewById(resId) != null) {
            root.findViewById(resId).setOnClickListener(clickListener);
        }
    }

    /**
     * Each key gets a state-list drawable built from two theme colours, with c_26_9 first
     * throughout. The mode and control keys take c_26_10 as the second colour in portrait and
     * c_26_7 in landscape, while the digit and point keys always take c_26_7.
     */
    private void applyThemeColors() {
        for (TextView key : mNumBtns) {
            if (key != null) {
                key.setBackground(PbThemeManager.getInstance().createStateListDrawable(
                        PbThemeManager.getInstance().getColorById("c_26_9"),PbThemeManager.getInstance().getColorById("c_26_7")));
            }
        }
        //报价方式
        View[] priceModeArray = {findViewById(R.id.btn_price_duishoujia), findViewById(R.id.btn_price_zuixinjia), findViewById(R.id.btn_price_guadanjia), findViewById(R.id.btn_price_chaojia)};
        for (View priceModel : priceModeArray) {
            if (priceModel != null) {
                if (portrait) {
                    priceModel.setBackground(PbThemeManager.getInstance().createStateListDrawable(
                            PbThemeManager.getInstance().getColorById("c_26_9"),PbThemeManager.getInstance().getColorById("c_26_10")));
                } else {
                    priceModel.setBackground(PbThemeManager.getInstance().createStateListDrawable(
                            PbThemeManager.getInstance().getColorById("c_26_9"),PbThemeManager.getInstance().getColorById("c_26_7")));
                }
            }
        }
        // Unlike the other keys this one has no null check, so every layout must contain
        // btn_price_point.
        View pointView = findViewById(R.id.btn_price_point);
        pointView.setBackground(PbThemeManager.getInstance().createStateListDrawable(
                PbThemeManager.getInstance().getColorById("c_26_9"),PbThemeManager.getInstance().getColorById("c_26_7")));
        //控制按钮
        View[] priceModeControl = {findViewById(R.id.btn_price_del), findViewById(R.id.btn_price_jia), findViewById(R.id.btn_price_jian), findViewById(R.id.btn_price_zhengfu)};
        for (View priceModel : priceModeControl) {
            if (priceModel != null) {
                if (portrait) {
                    priceModel.setBackground(PbThemeManager.getInstance().createStateListDrawable(
                            PbThemeManager.getInstance().getColorById("c_26_9"),PbThemeManager.getInstance().getColorById("c_26_10")));
                } else {
                    priceModel.setBackground(PbThemeManager.getInstance().createStateListDrawable(
                            PbThemeManager.getInstance().getColorById("c_26_9"),PbThemeManager.getInstance().getColorById("c_26_7")));
                }
            }
        }
    }
}
