/*
 * An on-screen numeric keypad that edits the quantity EditText supplied by an IPCountKeyData host.
 * The pbPortrait attribute picks which of two layouts is inflated, and applyTheme colours the keys
 * for that orientation. Digit keys append to the text or replace it. Four quick keys load preset
 * counts from preferences. Delete removes the last character. Plus and minus shift the value by
 * amountStep, and minus stops at 0. Done and next hide the keypad. Hosts call setInput before any
 * key has an effect, setDefaultAmountChange to load the step, and setInitInputFlag so the next
 * digit replaces the existing text.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

public class PbQuickTradeCountKeyBoard extends FrameLayout implements PbOnThemeChangedListener {
    /**
     * Holds the digit keys 0–9 and 00, which applyTheme gives the same background.
     */
    ArrayList<TextView> countButtons;
    View keyboardView;
    /**
     * While this is null, itemsOnClick returns at once and every key is ignored.
     */
    IPCountKeyData inputData;
    /**
     * Defaults to portrait when there is no AttributeSet or the attribute is absent.
     */
    boolean portrait = true;
    // 当前修改数量的基准值
    int amountStep = 1;
    // 初次输入标识位，为true时数字键输入会替换输入框中原有内容
    boolean replaceInputFlag;

    public PbQuickTradeCountKeyBoard(Context context) {
        this(context, null);
    }

    /**
     * portrait must be read before inflateKeyboard runs, because it selects the layout resource.
     */
    public PbQuickTradeCountKeyBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PbOrientation);
            if (typedArray != null) {
                portrait = typedArray.getBoolean(R.styleable.PbOrientation_pbPortrait, true);
            }
            typedArray.recycle();
        }
        inflateKeyboard(context);
    }

    /**
     * Inflating with this as root attaches the layout directly to the FrameLayout, so findViewById
     * in initButtons can find the keys. initButtons must run before onThemeChanged because
     * applyTheme walks countButtons.
     */
    private void inflateKeyboard(Context context) {
        // 如果当前为横屏模式，直接加载横屏数字键盘
        if (portrait) {
            keyboardView = LayoutInflater.from(getContext()).inflate(R.layout.pb_sl_count_keyboard_theme, this);
        } else {
            keyboardView = LayoutInflater.from(getContext()).inflate(R.layout.pb_sl_count_keyboard_land, this);
        }
        initButtons();
        onThemeChanged();
    }

    public void setInput(IPCountKeyData data) {
        this.inputData = data;
    }

    /**
     * Returns null until setInput is called. Callers inside itemsOnClick are safe only because the
     * listener returns early when inputData is null.
     */
    private EditText getTradeCount() {
        if (inputData == null) {
            return null;
        }
        return inputData.getCountEdit();
    }

    private EditText getCountEditText() {
        return getTradeCount();
    }

    /**
     * Digit keys use the colour pair c_26_9 / c_26_7. Quick keys and delete/plus/minus use c_26_9
     * with c_26_10 in portrait, and c_26_9 with c_26_7 in landscape. Null checks let a layout
     * leave out any of these keys.
     */
    private void applyTheme() {
        for (TextView button : countButtons) {
            if (button != null) {
                button.setBackground(
                        PbThemeManager.getInstance()
                                .createStateListDrawable(
                                        PbThemeManager.getInstance().getColorById("c_26_9"),
                                        PbThemeManager.getInstance().getColorById("c_26_7")));
            }
        }

        // These three keys get a background in the loop below, and the later orientation-aware
        // loop then replaces it, so that last loop decides their final look.
        View[] buttons = {
                findViewById(R.id.btn_count_del),
                findViewById(R.id.btn_count_jia),
                findViewById(R.id.btn_count_jian)
        };

        for (View button : buttons) {
            if (button != null) {
                button.setBackground(PbThemeManager.getInstance()
                        .createStateListDrawable(
                                PbThemeManager.getInstance().getColorById("c_26_9"),
                                PbThemeManager.getInstance().getColorById("c_26_7")));
            }
        }

        TextView[] tvViews = {
                findViewById(R.id.btn_count_first),
                findViewById(R.id.btn_count_second),
                findViewById(R.id.btn_count_third),
                findViewById(R.id.btn_count_fourth)
        };

        for (View button : tvViews) {
            if (button != null) {
                if (portrait) {
                    button.setBackground(PbThemeManager.getInstance()
                            .createStateListDrawable(
                                    PbThemeManager.getInstance().getColorById("c_26_9"),
                                    PbThemeManager.getInstance().getColorById("c_26_10")));
                } else {
                    button.setBackground(PbThemeManager.getInstance()
                            .createStateListDrawable(
                                    PbThemeManager.getInstance().getColorById("c_26_9"),
                                    PbThemeManager.getInstance().getColorById("c_26_7")));
                }
            }
        }

        for (View button : buttons) {
            if (button != null) {
                if (portrait) {
                    button.setBackground(PbThemeManager.getInstance()
                            .createStateListDrawable(
                                    PbThemeManager.getInstance().getColorById("c_26_9"),
                                    PbThemeManager.getInstance().getColorById("c_26_10")));
                } else {
                    button.setBackground(PbThemeManager.getInstance()
                            .createStateListDrawable(
                                    PbThemeManager.getInstance().getColorById("c_26_9"),
                                    PbThemeManager.getInstance().getColorById("c_26_7")));
                }
            }
        }
    }

    /**
     * Digits 0–9 are resolved by name, so every layout must define all ten ids. A missing one
     * returns null, and setOnClickListener on it throws. Every other key goes through
     * setCountKeyboardClickListener, which skips ids the layout lacks. The settings key is made
     * INVISIBLE, so it keeps its space in the layout. setCountOrder then writes the quick-key
     * labels.
     */
    private void initButtons() {
        countButtons = new ArrayList<>();

        for (int i = 0; i < 10; i++) {
            // For i = 3 this builds "btn_count_3". getIdentifier turns that name into the view id.
            String id = String.format("btn_count_%d", i);
            TextView button = (TextView) findViewById(
                    getContext().getResources().getIdentifier(id, "id", getContext().getPackageName()));
            button.setOnClickListener(itemsOnClick);
            countButtons.add(button);
        }

        countButtons.add(findViewById(R.id.btn_count_00));

        setCountKeyboardClickListener(R.id.btn_count_00);
        setCountKeyboardClickListener(R.id.btn_count_first);
        setCountKeyboardClickListener(R.id.btn_count_second);
        setCountKeyboardClickListener(R.id.btn_count_third);
        setCountKeyboardClickListener(R.id.btn_count_fourth);
        setCountKeyboardClickListener(R.id.btn_count_del);
        setCountKeyboardClickListener(R.id.btn_count_wc);
        setCountKeyboardClickListener(R.id.btn_count_jia);
        setCountKeyboardClickListener(R.id.btn_count_jian);

        setCountKeyboardClickListener(R.id.pb_next_setting);
        if (findViewById(R.id.pb_key_setting) != null) {
            (findViewById(R.id.pb_key_setting)).setVisibility(INVISIBLE);
        }
        setCountOrder();
    }

    public void hideKeyboard() {
        setVisibility(GONE);
    }

    public void showKeyboard() {
        setVisibility(VISIBLE);
    }

    /**
     * Until this is called, amountStep stays 1. It reads DefaultOrderCount_AddNum_QH from
     * MySettingConfig, also defaulting to 1.
     */
    public void setDefaultAmountChange() {
        amountStep = getPrefAmountChange();
    }

    public void setInitInputFlag(boolean flag) {
        replaceInputFlag = flag;
    }

    private int getPrefAmountChange() {
        String prefName = "MySettingConfig";
        return PbPreferenceEngine.getInstance().getInt(prefName, "DefaultOrderCount_AddNum_QH", 1);
    }

    /**
     * Labels use the same preference keys and defaults as getKeyboardOrderCount, so a key's label
     * always matches the number it inserts. With nothing stored, the first key reads "5手" and
     * inserts 5.
     */
    public void setCountOrder() {
        int order_count1 = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count1", 5);
        int order_count2 = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count2", 10);
        int order_count3 = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count3", 15);
        int order_count4 = PbPreferenceEngine.getInstance().getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count4", 20);
        if (findViewById(R.id.btn_count_first) != null) {
            ((TextView) findViewById(R.id.btn_count_first)).setText(String.format("%d手", order_count1));
        }
        if (findViewById(R.id.btn_count_second) != null) {
            ((TextView) findViewById(R.id.btn_count_second)).setText(String.format("%d手", order_count2));
        }
        if (findViewById(R.id.btn_count_third) != null) {
            ((TextView) findViewById(R.id.btn_count_third)).setText(String.format("%d手", order_count3));
        }
        if (findViewById(R.id.btn_count_fourth) != null) {
            ((TextView) findViewById(R.id.btn_count_fourth)).setText(String.format("%d手", order_count4));
        }
    }

    private void setCountKeyboardClickListener(int id) {
        if (findViewById(id) != null) {
            findViewById(id).setOnClickListener(itemsOnClick);
        }
    }

    @Override
    public void onThemeChanged() {
        applyTheme();
    }

    /**
     * Returns 0 for any id that is not one of the four quick keys.
     */
    public int getKeyboardOrderCount(int id) {
        int orderCount = 0;
        if (id == R.id.btn_count_first) {
            orderCount = PbPreferenceEngine.getInstance()
                    .getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count1", 5);
        } else if (id == R.id.btn_count_second) {
            orderCount = PbPreferenceEngine.getInstance()
                    .getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count2", 10);
        } else if (id == R.id.btn_count_third) {
            orderCount = PbPreferenceEngine.getInstance()
                    .getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count3", 15);
        } else if (id == R.id.btn_count_fourth) {
            orderCount = PbPreferenceEngine.getInstance()
                    .getInt(PbGlobalData.getInstance().getAppPreferenceName(), "set_count4", 20);
        }
        return orderCount;
    }

    /**
     * 键盘按钮点击的响应事件
     */
    public View.OnClickListener itemsOnClick = (View v) -> {
        String str;
        if (inputData == null){
            return;
        }
        // Keys are routed by view id. An id handled by none of the branches does nothing.
        int id = v.getId();
        if (id == R.id.btn_count_1 || id == R.id.btn_count_2 || id == R.id.btn_count_3
                || id == R.id.btn_count_4 || id == R.id.btn_count_5 || id == R.id.btn_count_6
                || id == R.id.btn_count_7 || id == R.id.btn_count_8 || id == R.id.btn_count_9
                || id == R.id.btn_count_0 || id == R.id.btn_count_00) {
            str = ((TextView) v).getText().toString();
            // A text of "0" followed by key "5" gives "5", not "05". A text of "12" followed by
            // "00" gives "1200".
            String account = getCountEditText().getText().toString();
            // 选中了，或是当前为空时，直接替换
            if (replaceInputFlag || PbSTD.StringToInt(account) == 0) {
                replaceInputFlag = false;
                account = "";
            }
            account = account + str;
            getCountEditText().setText(account);
        } else if (id == R.id.btn_count_first || id == R.id.btn_count_second
                || id == R.id.btn_count_third || id == R.id.btn_count_fourth) {
            // 按了第1~4个快捷数量
            replaceInputFlag = false;
            // Overwrites the whole field with the preset. With defaults, the second key sets "10".
            str = String.valueOf(getKeyboardOrderCount(id));
            getCountEditText().setText(str);
        } else if (id == R.id.btn_count_del) {
            replaceInputFlag = false;
            // Delete on an empty field does nothing.
            if (getCountEditText().getText().length() > 0) {
                // 当输入框有字数时
                str = getCountEditText().getText().toString();
                // 若有字，则从文字域中，去除最后一位数
                String dealedPrice = str.substring(0, str.length() - 1);
                getCountEditText().setText(dealedPrice);
            }
        } else if (id == R.id.btn_count_wc) {
            replaceInputFlag = false;
            hideKeyboard();
        } else if (id == R.id.btn_count_jia) {
            replaceInputFlag = false;
            // 获取当前输入数量
            int tempNumber = 0;
            // Integer text is parsed as is. Decimal text falls back to Double and is truncated, so
            // "3.7" with step 2 becomes "5". Text that is neither throws from Double.parseDouble.
            // An empty field is left unchanged.
            String amount = getTradeCount().getText().toString();
            // 如果当前输入框文字有值，则在原有基础上，增加设置的数值
            if (amount.length() > 0) {
                try {
                    tempNumber = Integer.parseInt(amount);
                } catch (Exception exception) {
                    tempNumber = (int) Double.parseDouble(amount);
                }
                tempNumber += amountStep;
                getTradeCount().setText(String.valueOf(tempNumber));
            }
        } else if (id == R.id.btn_count_jian) {
            replaceInputFlag = false;
            // 获取当前输入数量
            int tempNumber = 0;
            String amount = getTradeCount().getText().toString();
            // 如果当前输入框文字有值，则在原有基础上，减少设置的数值
            if (amount.length() > 0) {
                try {
                    tempNumber = Integer.parseInt(amount);
                } catch (Exception exception) {
                    tempNumber = (int) Double.parseDouble(amount);
                }
                // A current value below 0 is reset to "0" with no subtraction. Otherwise the step
                // is subtracted and the result is floored at 0. With step 5, "12" becomes "7" and
                // "3" becomes "0".
                if (tempNumber < 0) {
                    getTradeCount().setText("0");
                } else {
                    tempNumber -= amountStep;
                    if (tempNumber < 0) {
                        tempNumber = 0;
                    }
                    getTradeCount().setText(String.valueOf(tempNumber));
                }
            }
        } else if (id == R.id.pb_next_setting) {
            // The next-setting key hides the keypad exactly as the done key does.
            replaceInputFlag = false;
            hideKeyboard();
        }
    };

    /**
     * 提供数字键盘所对应输入框的接口
     */
    public interface IPCountKeyData {
        /**
         * Called on every key press, so the host may return a different field between presses, and
         * the keypad edits whichever field is returned.
         */
        EditText getCountEdit();
    }
}
