/*
 * Shows a modal dialog that pages through a JSONArray of message objects one at a time, with
 * previous/next buttons and an "n/total" counter. Callers run the constructor, then builder() to
 * inflate the views and create the Dialog, then setTradeXXTZData() to load the items, and finally
 * show(), which renders the current item. Each item's body goes to a WebView when it contains a
 * closing tag and to a scrolling TextView otherwise. When an item carries flag "7165" equal to "1"
 * and a non-empty id under "7162", a list query is sent for that id. Ids whose query succeeded are
 * remembered for the life of this instance. Theme changes reapply the base colors.
 */
package com.galrero.pbmobile.customui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

public class PbTradeXXTZAlertDialog implements PbOnThemeChangedListener {
    /**
     * Paging state. A value of -1 in itemCount and position means no data. With a non-empty array,
     * position stays within 0..itemCount-1.
     */
    private JSONArray tradeData = null;
    private int itemCount = -1;
    private int position = -1;


    private Context context;
    private LinearLayout contentLayout;
    private TextView titleText;
    private WebView contentWebView;
    private ScrollView contentScrollView;
    private TextView messageText;
    private TextView indexText;
    private ImageView lineSeparator;
    private ImageView imageLine;
    private ImageView closeIcon;
    private Button leftButton;
    private Button rightButton;

    private Dialog dialog;
    private Display display;
    /**
     * Set once the last index has been loaded. setTradeXXTZData clears it.
     */
    private boolean reachedLast = false;
    /**
     * Ids whose query returned a non-negative result, so each id is queried successfully at most
     * once. setTradeXXTZData does not clear this list, so it carries over to new data.
     */
    private ArrayList<String> queriedIds;

    /**
     * The display is captured here so builder() can size the dialog against the screen.
     */
    public PbTradeXXTZAlertDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        tradeData = null;
        itemCount = -1;
        position = -1;
        reachedLast = false;
        queriedIds = new ArrayList<String>();
    }

    /**
     * A context that is not an Activity counts as alive. An Activity counts as alive only while it
     * is neither finishing nor destroyed.
     */
    private boolean isActivityAlive() {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity != null
                    && !activity.isDestroyed()
                    && !activity.isFinishing();
        }
        return true;
    }
    /**
     * Must run before setCancelable, setCanceledOnTouchOutside or show, because those methods use
     * dialog and the view fields that are assigned here. Both content containers start hidden.
     * setContentText later reveals one of them.
     */
    public PbTradeXXTZAlertDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.pb_view_tradexxtz_dialog, null);

        // 获取自定义Dialog布局中的控件
        contentLayout = (LinearLayout) view.findViewById(R.id.lLayout_bg);
        titleText = (TextView) view.findViewById(R.id.txt_title);
        closeIcon = (ImageView) view.findViewById(R.id.iv_close);
        // The close icon dismisses the dialog directly, whatever the current position.
        closeIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        contentWebView = (WebView) view.findViewById(R.id.wv_content);
        contentWebView.setVisibility(View.GONE);
        contentScrollView = (ScrollView) view.findViewById(R.id.scroll_tzxx);
        contentScrollView.setVisibility(View.GONE);
        messageText = (TextView)view.findViewById(R.id.txt_msg_tzxx);
        indexText = (TextView) view.findViewById(R.id.txt_index);
        lineSeparator = (ImageView) view.findViewById(R.id.line_sep);
        imageLine = (ImageView) view.findViewById(R.id.img_line);

        leftButton = (Button) view.findViewById(R.id.btn_left);
        leftButton.setText("上一条");
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrevious();
            }
        });
        rightButton = (Button) view.findViewById(R.id.btn_right);
        rightButton.setText("下一条");
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNext();
            }
        });
        // Called after every view is found, because it sets colors on all of them.
        initViewColors();
        // 定义Dialog布局和参数


        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);

        // 调整dialog背景大小
        contentLayout.setLayoutParams(new FrameLayout.LayoutParams(
                (int) (display.getWidth() * 0.85), (int) (display.getHeight() * 0.5)));
        return this;
    }

    /**
     * Applies the base theme colors. Both buttons get the enabled text color here.
     * updateButtonStates then switches to the disabled color where needed.
     */
    public void initViewColors() {
        contentLayout.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_7_1"));
        titleText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
        leftButton.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
        leftButton.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_7_1"));
        rightButton.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
        rightButton.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_7_1"));
        messageText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
        indexText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
        lineSeparator.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_7_2"));
        imageLine.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_7_2"));
    }

    /**
     * Resets the paging state for new data but does not redraw; show() does that. A 3-element
     * array gives itemCount 3 and position 0. An empty array gives itemCount 0 and position -1.
     * null leaves both at -1.
     */
    public PbTradeXXTZAlertDialog setTradeXXTZData(JSONArray old) {
        tradeData = old;
        itemCount = -1;
        position = -1;
        reachedLast = false;
        // The assignment inside the condition stores the size. position becomes 0 only when that
        // size is positive.
        if (tradeData != null && (itemCount = tradeData.size()) > 0) {
            position = 0;
        }
        return this;
    }



    public PbTradeXXTZAlertDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public PbTradeXXTZAlertDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * At index 0 nothing is loaded, but the button states are still refreshed.
     */
    private void showPrevious() {
        if (position > 0) {
            position--;
            loadCurrentItem();
        }
        updateButtonStates();
    }

    /**
     * At the last index the position stays put. The button states are refreshed either way.
     */
    private void showNext() {
        if (position < itemCount - 1) {
            position++;
            loadCurrentItem();
        }
        updateButtonStates();
    }

    /**
     * Enables a button only when there is an item in its direction. With itemCount 3: position 0
     * gives left off and right on, position 1 gives both on, and position 2 gives left on and
     * right off. A single item falls into the else branch with both buttons off.
     */
    private void updateButtonStates() {
        if (itemCount <= 0) {
            leftButton.setEnabled(false);
            rightButton.setEnabled(false);
            leftButton.setTextColor(PbThemeManager.getInstance().getColorById("c_21_3"));
            rightButton.setTextColor(PbThemeManager.getInstance().getColorById("c_21_3"));
        } else if (position > 0 && position < itemCount - 1) {
            leftButton.setEnabled(true);
            rightButton.setEnabled(true);
            leftButton.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
            rightButton.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
        } else {
            if (position <= 0) {
                leftButton.setEnabled(false);
                leftButton.setTextColor(PbThemeManager.getInstance().getColorById("c_21_3"));
            } else {
                leftButton.setEnabled(true);
                leftButton.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
            }
            if (position >= itemCount - 1) {
                rightButton.setEnabled(false);
                rightButton.setTextColor(PbThemeManager.getInstance().getColorById("c_21_3"));
            } else {
                rightButton.setEnabled(true);
                rightButton.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
            }
        }
    }

    /**
     * A null or empty title falls back to a fixed default title.
     */
    private void setTitleText(String text) {
        if (TextUtils.isEmpty(text)) {
            titleText.setText("通知");
        } else {
            titleText.setText(text);
        }
    }

    /**
     * In HTML mode a null body hides the WebView as well, leaving both containers hidden. In text
     * mode null or empty text is shown as an empty string.
     */
    private void setContentText(boolean bWebview, String strContent) {
        if (bWebview) {
            if (strContent != null) {
                contentWebView.setVisibility(View.VISIBLE);
                // The HTML is loaded with no base URL, as text/html in utf-8.
                contentWebView.loadDataWithBaseURL(null, strContent, "text/html", "utf-8", null);
            } else {
                contentWebView.setVisibility(View.GONE);
            }
            contentScrollView.setVisibility(View.GONE);
        } else {
            contentWebView.setVisibility(View.GONE);
            contentScrollView.setVisibility((View.VISIBLE));
            String msg;
            if  (TextUtils.isEmpty(strContent)) {
                msg = "";
            } else {
                msg = strContent;
            }

            messageText.setText(msg);
        }
    }

    /**
     * Content is drawn first, then the buttons, so the buttons reflect the position just rendered.
     */
    private void refreshView() {
        loadCurrentItem();
        updateButtonStates();
    }

    private void loadCurrentItem() {
        // The counter is updated before the guard, so it reads "--/--" even when there is nothing
        // to show.
        updateIndexText();

        // With no data or an out-of-range position, the body is blanked and the title is left as
        // it was.
        if (position < 0 || itemCount <= 0 || position < 0 || position >= itemCount || tradeData == null) {
            setContentText(false, "");
            return;
        }

        // Each array element must be a JSONObject, or this cast throws.
        JSONObject item = (JSONObject) tradeData.get(position);
        if (item != null) {
            String strTitle = item.getAsString("7110");
            String strContent = item.getAsString("190");
            String idRead = item.getAsString("7162");
            String flagRead = item.getAsString("7165");
            setTitleText(strTitle);
            if (TextUtils.isEmpty(strContent)) {
                strContent = "";
            }

            // Any "</" sequence selects HTML mode. For example, "<b>x</b>" goes to the WebView,
            // while "a < b" stays plain text.
            if (strContent.contains("</")) {
                setContentText(true, strContent);
            }else {
                setContentText(false, strContent);
            }
            // The read query needs flag "7165" equal to "1", compared ignoring case, and a
            // non-empty id under "7162".
            if (!TextUtils.isEmpty(flagRead) && flagRead.equalsIgnoreCase("1")) {
                if (!TextUtils.isEmpty(idRead)) {
                    if (queriedIds == null) {
                        queriedIds = new ArrayList<String>();
                    }
                    if (!queriedIds.contains(idRead)) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("7162", idRead);
                        String param = jsonObject.toJSONString();
                        int retQry =  PbJYDataManager.getInstance().Request_ListQuery(6033, -1, -1, -1, param);
                        // The id is recorded only on a non-negative return. A failed query is
                        // therefore retried the next time this item is loaded.
                        if (retQry >= 0) {
                            queriedIds.add(idRead);
                        }
                    }
                }
            }
        }
        if (position == itemCount - 1) {
            reachedLast = true;
        }
    }

    private void updateIndexText() {
        String text = buildIndexText();
        indexText.setText(text);
    }

    /**
     * Formats the 1-based position over the total. For example, position 0 of 5 gives "1/5". Any
     * invalid state gives "--/--".
     */
    private String buildIndexText() {
        if (position < 0 || itemCount <= 0 || position < 0 || position >= itemCount) {
            return "--/--";
        }
        int number = position + 1;
        return String.format("%d/%d", number, itemCount);
    }

    /**
     * refreshView runs before dialog.show so the first item is drawn on open. For an Activity that
     * is finishing or destroyed, nothing is rendered or shown.
     */
    public void show() {
        if (context instanceof Activity) {
            if (isActivityAlive()) {
                refreshView();
                dialog.show();
            }
        } else {
            refreshView();
            dialog.show();
        }
    }

    /**
     * Safe to call before builder(), when dialog is still null.
     */
    public boolean isShowing() {
        if (dialog == null) {
            return false;
        }
        return dialog.isShowing();
    }

    /**
     * The dismiss is skipped while the Activity is finishing or destroyed, and when the dialog is
     * not showing.
     */
    public void dismiss() {
        if (dialog != null) {
            if (isActivityAlive()) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        if (dialog != null) {
            dialog.setOnDismissListener(listener);
        }
    }

    /**
     * Reapplies the same colors as initViewColors, including the enabled text color on both
     * buttons.
     */
    @Override
    public void onThemeChanged() {
        initViewColors();
    }

}
