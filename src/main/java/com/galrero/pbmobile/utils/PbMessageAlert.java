/*
 * Shows trade push notifications for order-status reports. A report arrives as JSON and is passed
 * only when the user's popup setting for that account's login type is on. It is turned into a
 * one-line summary and shown in a single PopupWindow pinned just below the status bar, with an
 * optional ring alert chosen from the order status. The instance holds one popup and one Handler,
 * so a second report while the popup is visible only replaces its text. Closing the popup clears
 * all popup alerts in PbRingAlertManager, and disWindow tears down both the popup and any delayed
 * close. A separate static entry opens a modal dialog for trade message notices.
 */
package com.galrero.pbmobile.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbTradeXXTZAlertDialog;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbViewTools;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/******************************************************
 模块名称：PbMessageAlert.java
 摘要: 消息推送Alert
 ******************************************************/
public class PbMessageAlert {

    /**
     * Sentinel returned by getAlertCode when a status has no ring alert; showMsgPopWindow then
     * skips PbRingAlertManager.
     */
    public final static int ALERT_NONE = -1;
    /***
     * 交易弹出Alert
     */
    private PopupWindow popWindow = null;

    /**
     * Host activity for the popup and the context handed to the ring alert manager; each show
     * first checks that it is neither destroyed nor finishing.
     */
    private Activity activity = null;

    /**
     * Created lazily on the first auto-closing show to post the delayed close; disWindow empties
     * its queue so no close runs after teardown.
     */
    private Handler handler;


    public PbMessageAlert(Activity activity) {
        this.activity = activity;
    }

    /**
     * Both fields are reset to null, so the next report builds a fresh window and, if needed, a
     * fresh Handler.
     */
    public void disWindow() {
        if (popWindow != null) {
            popWindow.dismiss();
            popWindow = null;
        }

        if (handler != null) {
            // A null token removes every queued runnable of this Handler, including any 4000 ms
            // auto-close posted by showMsgPopWindow.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /***
     * 弹出委托回报提示
     *
     * @param jsonObject
     */
    public void processWTHBPopWindow(JSONObject jsonObject, int cid) {
        // Returns before any parsing when the user has turned popups off for this account's login
        // type.
        if (!isSupportWtMsgNotice(cid)) {
            return;
        }

        if (jsonObject == null) {
            return;
        }

        // Only the first record of the "data" array is shown; further records in the same push are
        // not used.
        JSONArray array = (JSONArray) jsonObject.get("data");

        if (array == null) {
            return;
        }

        if (array.size() > 0) {
            JSONObject obj = (JSONObject) array.get(0);
            String msg = buildWtztMessage(obj);
            int alertCode = getAlertCode(obj);

            // autoClose is false here, so the popup stays until the close button is pressed or
            // disWindow runs.
            showMsgPopWindow(msg, cid, alertCode, false);
        }
    }

    private void showMsgPopWindow(String msg, int cid, int alertCode, boolean autoClose) {

        // The gating checks run again here, before the message or window is touched.
        if (!isSupportWtMsgNotice(cid)) {
            return;
        }

        if (TextUtils.isEmpty(msg)) {
            return;
        }

        // A destroyed or finishing activity has no usable window to anchor the popup, so both
        // cases return without showing anything.
        if (activity == null || activity.isDestroyed()) {
            return;
        }

        if (activity.isFinishing()) {
            return;
        }

        // Reusing the visible popup keeps rapid reports from stacking windows; only the text
        // changes, and size and position stay as first set.
        if (popWindow != null && popWindow.isShowing()) {
            TextView qh_pop_msg = (TextView) popWindow.getContentView().findViewById(R.id.qh_pop_msg);
            if (qh_pop_msg != null) {
                qh_pop_msg.setText(msg);
            }
        } else {

            // 创建弹出窗口
            popWindow = new PopupWindow(activity);

            // 设置PopupWindow的View
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View view = inflater.inflate(R.layout.pb_pop_push_msg, null);
            // 拿到PopupWindow中的View
            TextView qh_pop_msg = (TextView) view.findViewById(R.id.qh_pop_msg);
            ImageView pop_hb_close = (ImageView) view.findViewById(R.id.pop_hb_close);

            // The close icon has its own drawable for the black theme, while the background and
            // text colors come from theme color ids below.
            if (PbThemeManager.getInstance().isBlackTheme()) {
                pop_hb_close.setImageResource(R.drawable.pb_popclose_black);

            } else {
                pop_hb_close.setImageResource(R.drawable.pb_popclose);

            }

            // 按主题设置背景色和文字颜色
            int bgColor = PbThemeManager.getInstance().getColorById("c_8_16");
            int msgColor = PbThemeManager.getInstance().getColorById("c_1_28");
            view.setBackgroundColor(bgColor);
            qh_pop_msg.setTextColor(msgColor);
            pop_hb_close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onCloseClick(v);
                }
            });

            // 获取状态栏高度
            Rect frame = new Rect();
            // The top edge of the visible display frame is the status bar height, used as the y
            // offset so the popup sits just below it.
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
            int statusBarHeight = frame.top;

            // 5dp converted to pixels for this device, used as the popup's x offset.
            int paddingMargin = PbDisplayUtils.dp2px(activity, 5);

            // 设置PopupWindow的View
            popWindow.setContentView(view);

            // 弹出窗体的高度取标题栏高度
            float HeaderHeight = activity.getResources().getDimension(R.dimen.pb_public_head_height);

            // 设置PopupWindow弹出窗体的宽高
            popWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            // Height is the public header height plus one pixel before truncation, e.g. a 48.0 px
            // dimen gives 49.
            popWindow.setHeight((int) (HeaderHeight + 1));

            qh_pop_msg.setText(msg);

            // 设置PopupWindow弹出窗体可点击
            popWindow.setOutsideTouchable(true);
            // Outside touches are allowed and the popup never takes focus, so the activity
            // underneath keeps receiving input while it is shown.
            popWindow.setFocusable(false);

            // 设置PopWindow弹出窗外 view
            View rootview = activity.getWindow().getDecorView();
            // TOP|LEFT gravity on the decor view measures both offsets from the window's top-left
            // corner.
            popWindow.showAtLocation(rootview, Gravity.TOP | Gravity.LEFT, paddingMargin, statusBarHeight);

        }

        // Each auto-closing call posts one more 4000 ms close on the shared Handler, which lets
        // disWindow cancel them all at once.
        if (autoClose) {
            if (handler == null) {
                handler = new Handler();
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissPopWindow();
                }
            }, 4000);
        }

        // Set on every call, so closing by button, timer or disWindow all clear the popup alerts
        // in the ring manager.
        popWindow.setOnDismissListener(() -> clearPopAlerts());

        // Statuses outside getAlertCode's table yield ALERT_NONE and register no ring alert.
        if (alertCode != ALERT_NONE) {
            PbRingAlertManager.getInstance().addPopWindowAlerts(activity, alertCode);
        }
    }

    private static void clearPopAlerts() {
        PbRingAlertManager.getInstance().clearAllPopWindowAlerts();
    }

    /**
     * Compares the status in field "156" case-insensitively with single characters. '0', '1', 'x',
     * '6', '8', 'e', 'h' and 'p' give 1205, '2' and '3' give 1206, and '4' and '5' give 1207. A
     * missing, empty or unlisted status gives ALERT_NONE; for example, "X" matches 'x' and returns
     * 1205.
     */
    private int getAlertCode(JSONObject obj) {
        String cProtocolType = obj.getAsString("156");
        if (TextUtils.isEmpty(cProtocolType)) {
            return ALERT_NONE;
        }

        String alertCode_123 = String.valueOf('1');
        if (cProtocolType.equalsIgnoreCase(alertCode_123)) {
            return 1205;
        }
        String alertCode_234 = String.valueOf('2');
        if (cProtocolType.equalsIgnoreCase(alertCode_234)) {
            return 1206;
        }
        String alertCode_234z = String.valueOf('3');
        if (cProtocolType.equalsIgnoreCase(alertCode_234z)) {
            return 1206;
        }
        String alertCode_ZQPF = String.valueOf('5');
        if (cProtocolType.equalsIgnoreCase(alertCode_ZQPF)) {
            return 1207;
        }
        String alertCode_EZQRJG = String.valueOf('4');
        if (cProtocolType.equalsIgnoreCase(alertCode_EZQRJG)) {
            return 1207;
        }
        String alertCode_0 = String.valueOf('0');
        if (cProtocolType.equalsIgnoreCase(alertCode_0)) {
            return 1205;
        }
        String alertCode_x = String.valueOf('x');
        if (cProtocolType.equalsIgnoreCase(alertCode_x)) {
            return 1205;
        }
        String alertCode_6 = String.valueOf('6');
        if (cProtocolType.equalsIgnoreCase(alertCode_6)) {
            return 1205;
        }
        String alertCode_8 = String.valueOf('8');
        if (cProtocolType.equalsIgnoreCase(alertCode_8)) {
            return 1205;
        }
        String alertCode_e = String.valueOf('e');
        if (cProtocolType.equalsIgnoreCase(alertCode_e)) {
            return 1205;
        }
        String alertCode_h = String.valueOf('h');
        if (cProtocolType.equalsIgnoreCase(alertCode_h)) {
            return 1205;
        }
        String alertCode_p = String.valueOf('p');
        if (cProtocolType.equalsIgnoreCase(alertCode_p)) {
            return 1205;
        }

        return ALERT_NONE;
    }

    /**
     * Builds the popup text from one order record: status name, contract name, price, side and
     * open/close wording, quantity in 手, and the order number. Field "261" equal to 0 marks a
     * regular order, whose text includes the price. Any other value omits the price, and the
     * 放弃自动行权 case also omits the quantity.
     */
    private String buildWtztMessage(JSONObject jsonObject) {

        String wtztName = PbViewTools.getWtztName(jsonObject.getAsString("156"));
        String cContractCode = jsonObject.getAsString("63"); /// 委托时的合约代码
        String cMarketCode = jsonObject.getAsString("54"); /// 委托时的市场代码
        StringBuffer sbSQFLMarket = new StringBuffer(); /// 对应行情服务器市场代码
        StringBuffer sbContract = new StringBuffer(); /// 对应行情服务器合约代码
        // Converts the trade-side market and contract into quote-server codes by filling both
        // buffers; the returned market id and the market buffer drive the name table lookup below.
        short marketId = (short) PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(cMarketCode, cContractCode, sbSQFLMarket,
                sbContract);

        String cContractName = jsonObject.getAsString("64");// 合约名称
        // Prefers the quote-server contract code over the name in field "64"; field "63" is the
        // fallback when both are empty.
        if (!sbContract.toString().isEmpty()) {
            cContractName = sbContract.toString();
        }

        if (cContractName == null || cContractName.isEmpty()) {
            cContractName = jsonObject.getAsString("63");
        }
        String price = jsonObject.getAsString("129"); /// 委托价格
        price = PbSTD.subZeroAndDot(price);

        String cOPCType_161 = jsonObject.getAsString("40"); /// 价格类型
        PbNameTableItem item = PbHQDataManager.getInstance().getNameTableItem(marketId, sbSQFLMarket.toString());
        boolean isQHSH = false; // 期货，上海期权，国债期权，外盘 命名规则一样
        // Without a name table entry isQHSH stays false, so the record takes the branch that
        // checks field "127".
        if (item != null) {
            isQHSH = PbDataTools.isStockQH(item.MarketID, item.GroupFlag)
                    || PbDataTools.isStockQHQiQuan(item.MarketID, item.GroupFlag)
                    || PbDataTools.isStockGZQiQuan(item.MarketID, item.GroupFlag)
                    || PbDataTools.isStockWP(item.MarketID, item.GroupFlag);
        }
        // These markets mark a market order by price type "1" in field "40"; other markets use the
        // branch below.
        if (isQHSH) {
            if (cOPCType_161 != null && cOPCType_161.equalsIgnoreCase(String.valueOf('1'))) {
                ///市价 特殊处理
                price = "市价";
            }
        } else {
            String cOFQHTag_163 = jsonObject.getAsString("127");/// 委托价格标识
            // A market order is flagged when the first byte of field "127" is neither the
            // character '0' nor a zero byte, e.g. "1" shows 市价 while "0" keeps the numeric price.
            if (cOFQHTag_163 != null && cOFQHTag_163.getBytes().length > 0 && cOFQHTag_163.getBytes()[0] != '0' && cOFQHTag_163.getBytes()[0] != 0) {
                //委托类型为空或0，表示为非市价
                price = "市价";
            }
        }

        float fCSFlag_112 = PbSTD.StringToValue(jsonObject.getAsString("112")); /// 买卖方向:0-买
        // Only a side that parses to 0 counts as a buy; any other value is shown as a sell.
        boolean isBuy = (fCSFlag_112 == 0);
        float fKPFlag_117 = PbSTD.StringToValue(jsonObject.getAsString("117")); /// 开平标志:0-开,1-平,2-平今
        // Only open flag 0 is opening; flag 1 keeps the default 买平/卖平 wording through its empty
        // branch, and flag 2 switches to the 平今 wording.
        boolean isKaiPing = (fKPFlag_117 == 0);

        String operate = "";

        float fCZGZType_261 = PbSTD.StringToValue(jsonObject.getAsString("261"));
        // A non-zero "261" with value 1 and no opening means exercise, or giving up automatic
        // exercise when the quantity is 0. Value 2 with no opening means giving up exercise. Every
        // other combination falls back to the buy/sell wording.
        if (fCZGZType_261 != 0) {    // 0 委托
            if (fCZGZType_261 == 1 && !isKaiPing) {
                int nWtNum = (int) PbSTD.StringToValue(jsonObject.getAsString("130"));
                if (nWtNum == 0) {
                    operate = "放弃自动行权";
                } else {
                    operate = "行权";
                }
            } else if (fCZGZType_261 == 2 && !isKaiPing) {
                operate = "放弃行权";
            } else {
                if (isBuy) {
                    operate = "买平";
                    if (isKaiPing) {
                        operate = "买开";
                    } else if (fKPFlag_117 == 1) {
                    } else if (fKPFlag_117 == 2) {
                        operate = "买入平今";
                    }
                } else {
                    operate = "卖平";
                    if (isKaiPing) {
                        operate = "卖开";
                    } else if (fKPFlag_117 == 1) {
                    } else if (fKPFlag_117 == 2) {
                        operate = "卖出平今";
                    }
                }

                // For a WP login only the side is shown, with 买 or 卖 replacing the open/close
                // wording.
                if(PbGlobalData.getInstance().isWPLogin()){
                    String operateDes = "买";
                    if (isBuy) {
                        operateDes = "买";
                    } else {
                        operateDes = "卖";
                    }
                    operate = operateDes;
                }
            }
        } else {
            if (isBuy) {
                operate = "买平";
                if (isKaiPing) {
                    operate = "买开";
                } else if (fKPFlag_117 == 1) {
                } else if (fKPFlag_117 == 2) {
                    operate = "买入平今";
                }
            } else {
                operate = "卖平";
                if (isKaiPing) {
                    operate = "卖开";
                } else if (fKPFlag_117 == 1) {
                } else if (fKPFlag_117 == 2) {
                    operate = "卖出平今";
                }
            }

            // Same WP override as in the branch above, applied to regular orders.
            if(PbGlobalData.getInstance().isWPLogin()){
                String operateDes = "买";
                if (isBuy) {
                    operateDes = "买";
                } else {
                    operateDes = "卖";
                }
                operate = operateDes;
            }
        }

        // 委托数量
        String cWTSLHL = jsonObject.getAsString("130");
        // Casting the parsed value to int drops any fractional part before the quantity is
        // printed.
        int wtNum = (int) PbSTD.StringToValue(cWTSLHL);
        cWTSLHL = String.valueOf(wtNum);
        String cWTBH = jsonObject.getAsString("65");/// 委托编号
        cWTBH = "委托号:" + cWTBH;
        // A regular order yields, e.g., status(contract,price,买开5手,委托号:123); the 放弃自动行权 case
        // yields status(contract,放弃自动行权,委托号:123).
        if (fCZGZType_261 == 0) {
            cWTSLHL = wtNum + "手";
            return wtztName + "(" + cContractName + "," + price + "," + operate + cWTSLHL + "," + cWTBH + ")";
        } else {
            if (operate.equals("放弃自动行权")) {
                return wtztName + "(" + cContractName + "," + operate + "," + cWTBH + ")";
            }
            cWTSLHL = wtNum + "手";
            return wtztName + "(" + cContractName + "," + operate + cWTSLHL + "," + cWTBH + ")";
        }
    }

    /**
     * Dismissing triggers the dismiss listener, which clears the popup alerts.
     */
    private void onCloseClick(View view) {
        popWindow.dismiss();
    }

    /**
     * Run by the auto-close timer, it leaves the popup alone once the activity is finishing.
     */
    private void dismissPopWindow() {
        if (activity != null && !activity.isFinishing()) {
            popWindow.dismiss();
        }
    }

    /**
     * Login type "8" reads the QH setting, "6" the QQ setting and "9" the WP setting, each
     * defaulting to true when never saved. A null, empty or other login type returns false, so no
     * popup is shown.
     */
    public boolean isSupportWtMsgNotice(int cid) {
        boolean isSupport_Set_QH = false;
        String loginType = PbJYDataManager.getInstance().getLoginTypeByCid(cid);

        if (loginType == null || loginType.isEmpty()) {
            return isSupport_Set_QH;
        }

        if (loginType.equalsIgnoreCase("8")) {
            isSupport_Set_QH = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_JYHB_FDTS_Set_QH", true);
        } else if (loginType.equalsIgnoreCase("6")) {/// 期权
            isSupport_Set_QH = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_JYHB_FDTS_Set_QQ", true);
        } else if(loginType.equalsIgnoreCase("9")){
            isSupport_Set_QH = PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "Is_JYHB_FDTS_Set_WP", true);

        }

        return isSupport_Set_QH;
    }

    /**
     * 弹出交易消息提醒对话框
     *
     * @param jsonObject
     */
    public static void processPushNoticeDialog(JSONObject jsonObject) {
        // Static and separate from the popup, it shows the dialog on the activity currently on top
        // of PbActivityStack, not on this instance's activity.
        if (jsonObject == null) {
            return;
        }

        // Field "1" holds an error number, and a negative value drops the push without a dialog.
        int errorNo = PbSTD.StringToInt((String) jsonObject.get("1"));
        if (errorNo < 0) {
            return;
        }

        JSONArray array = (JSONArray) jsonObject.get("data");
        if (array == null) {
            return;
        }

        if (array.size() > 0) {
            // The whole data array goes to the dialog, which cannot be dismissed by the back key
            // or by touching outside it.
            new PbTradeXXTZAlertDialog(PbActivityStack.getInstance().currentActivity()).builder()
                    .setTradeXXTZData(array).setCancelable(false).setCanceledOnTouchOutside(false).show();
        }
    }
}
