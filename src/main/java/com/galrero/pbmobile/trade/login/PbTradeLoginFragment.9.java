package com.galrero.pbmobile.trade.login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.galrero.pbkit.config.system.PbTradeConfigJson;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseFragment;
import com.galrero.pbmobile.PbStartupDataQuery;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbMoreKLinePopWindow;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.data.PbHQStartQueryManager;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbCheckCode;
import com.galrero.uimanager.data.tools.PbViewTools;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.minidev.json.JSONArray;

/**
 * description：交易登录页面，包括普通登录和二次登录
 */
public class PbTradeLoginFragment extends PbBaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener, PbStartupDataQuery.AllHQQueryReturnInterface, PbOnThemeChangedListener {

    private EditText etPassword;
    private EditText etCheckCode;

    private boolean futuresDataChecked = false;
    private String loginType = null;
    static final int LOGIN_FUNCTION_NO = 3;
    static boolean sLoginFlag = false;
    private int loginMode = -1;
    private RadioButton accountModeRadioButton;
    private RadioButton radioAlreadyLogin;
    private TextView tvLoginType;
    private TextView btnAccountList;
    private TextView accountTypeView;
    private PopupWindow popupAccountList;
    private PopupWindow accountTypePopup;
    private ImageView bannerIcon;
    private ImageView iconView;
    private JSONArray riskJsonArray;
    private JSONArray questionJsonArray;
    String accountText;
    /**
     * Index into accountNames for the selected account type. It starts at the first entry.
     */
    private int accountTypeIndex = 0;
    private int verifyTypeIndex = 0;
    private ArrayList<String> accountNames = new ArrayList<>();
    private ArrayList<String> passwordList = new ArrayList<>();

    // 对话框关闭后，若未处于二次登录提示状态则继续登录流程
    DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (!isSecondaryAuthPending) {
                continueLogin();
            }
        }
    };

    boolean isAuthRequired = false;

    private Dialog progressDialog;

    private Timer countdownTimer;

    /**
     * The left tab text uses pb_color15 in both themes. Only the right tab's text color and both
     * tabs' backgrounds differ between themes.
     */
    private void updateTabTheme() {
        if (PbThemeManager.getInstance().isBlackTheme()) {
            accountModeRadioButton.setBackgroundResource(R.drawable.pb_shape_head_left_selected_unselected_black);
            radioAlreadyLogin.setBackgroundResource(R.drawable.pb_shape_head_right_selected_unselected_black);
            accountModeRadioButton.setTextColor(getResources().getColor(R.color.pb_color15));
            radioAlreadyLogin.setTextColor(getResources().getColor(R.color.pb_color15));
        } else {
            accountModeRadioButton.setBackgroundResource(R.drawable.pb_shape_head_left_selected_unselected);
            radioAlreadyLogin.setBackgroundResource(R.drawable.pb_shape_head_right_selected_unselected);
            accountModeRadioButton.setTextColor(getResources().getColor(R.color.pb_color15));
            radioAlreadyLogin.setTextColor(getResources().getColor(R.color.pb_color1));
        }
    }

    /**
     * Prompts only for login types "6" and "8", and only while the startup queries are not all
     * ready. The dialog cannot be cancelled, so the user must pick one of the buttons. Cancel does
     * nothing further.
     */
    private void showFuturesDataWarning() {
        if ("6".equals(loginType) || "8".equals(loginType)) {
            // Type "6" passes true to checkHQQuerying and type "8" passes false.
            boolean isPositionHQQuery = "6".equals(loginType);
            //软件启动登录时候 期权基础数据查询等待标志
            boolean flagWaitingForHQQuery = !PbHQStartQueryManager.getInstance().isAllStartQueryReady();

            if (flagWaitingForHQQuery) {
                new PbAlertDialog(getContext()).builder().setMsg("检测到期权基础数据没有返回,可能影响交易数据显示,是否等待返回后再进入交易?")
                        .setPositiveButton("确认", v -> confirmHQQuery(isPositionHQQuery, v))
                        .setNegativeButton("取消", v -> onCancelClick(v)).setCancelable(false).show();
            }
        }
    }

    private static void confirmHQQuery(boolean isPositionHQQuery, View v) {
        PbStartupDataQuery.getInstance().checkHQQuerying(isPositionHQQuery);
    }

    private static void onCancelClick(View view) {

    }

    private static void onAlertConfirmClick(View view) {

    }

    private static void onAlertCancelClick(View view) {

    }

    /**
     * Closes any progress already up, then shows a non-cancelable loading dialog with a 15000 ms
     * (15 s) timeout. The message is applied only when the dialog is built.
     * closeProgressForQQBaseData nulls the dialog, so the next call builds a fresh one with the
     * new text.
     */
    protected void showProgressForQQBaseData(String msg) {
        closeProgress();

        if (progressDialog == null) {
            progressDialog = new Dialog(mActivity, R.style.AlertDialogStyle);
            progressDialog.setContentView(R.layout.pb_list_loading);
            TextView text = (TextView) progressDialog.findViewById(R.id.loading_text);
            text.setText(msg);
            progressDialog.setCancelable(false);
            // The dialog cannot be cancelled, so the back key is the only way out, and it exits
            // the whole app.
            progressDialog.setOnKeyListener((dialog, keyCode, event) -> onBackKeyExit(dialog, keyCode, event));
        }
        // Only one timeout may be pending, so an earlier timer is cancelled before a new one is
        // scheduled.
        if(countdownTimer!=null){
            countdownTimer.cancel();
        }
        countdownTimer = new Timer();
        // TimerTask.run executes on the Timer's own thread. The alert is posted to the UI thread,
        // and only while the fragment still has an activity.
        countdownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                progressDialog.dismiss();
                if(getActivity()!=null) {
                    getActivity().runOnUiThread(() -> showTimeoutAlert());
                }
            }
            private void showTimeoutAlert(){
                new PbAlertDialog(getActivity()).builder()
                        .setMsg("基础数据获取超时!")
                        .setNegativeButton("确定", v -> onTimeoutConfirm(v)).show();
            }
            private static void onTimeoutConfirm(View v){

            }
        }, 15000);

        progressDialog.show();
    }

    /**
     * Consumes only the back key's ACTION_DOWN. Every other key, and the back key's ACTION_UP,
     * returns false and is handled as usual.
     */
    private static boolean onBackKeyExit(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            PbActivityStack.getInstance().AppExit(true);
            return true;
        }
        return false;
    }

    /**
     * Cancels the timer first, so the timeout alert does not appear after the data has arrived.
     */
    protected void closeProgressForQQBaseData() {
        if(countdownTimer!=null) {
            try{
                countdownTimer.cancel();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Builds "《name》《name2》". The first title opens the risk book and the second opens tradeUrl.
     * For example, name "AB" gives "《AB》" (length 4), and name2 "CDE" gives "《CDE》" (length 5).
     * The risk span then covers 0 to 4 and the protocol span covers 4 to 9.
     */
    private SpannableString buildAgreementSpan(String name, String name2) {
        String tradeName1;
        int wordIndex1 = -1;
        int wordIndex2 = -1;

        int wordIndex3 = 0;
        int wordIndex4 = -1;

        if (!TextUtils.isEmpty(name)) {
            tradeName1 = String.format("《%s》", name);
            wordIndex2 = 0;
            wordIndex1 = tradeName1.length();
        } else {
            tradeName1 = "";
        }

        String tradeUrl = PbTradeConfigJson.getInstance().getTradeUrl2();
        String tradeName2 = "";
        // The second title is added only when both name2 and the configured trade URL are
        // non-empty. Otherwise only the first title shows.
        if (!TextUtils.isEmpty(name2)) {
            if (!TextUtils.isEmpty(tradeUrl)) {
                // The protocol span starts right after the first title, or at 0 when name is
                // empty. With an empty name and name2 "CDE", the span covers 0 to 5.
                wordIndex3 = wordIndex1 > 0 ? wordIndex1 : 0;
                tradeName2 = String.format("《%s》", name2);
                wordIndex4 = tradeName1.length() + tradeName2.length();
            }
        }

        SpannableString spannableString = new SpannableString(tradeName1 + tradeName2);

        ClickableSpan tradeRiskSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                handleRiskBookClick();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan tradeProtocolSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The URL was read once when the span was built, so later config changes do not
                // reach an existing span.
                String url = tradeUrl;
                Intent intent = new Intent();
                intent.putExtra("url", url);
                intent.putExtra("scale", "1");
                PbUIManager.getInstance().execUICommand(new PbUICommand(900004, mActivity, intent, false));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };

        // A positive end index means that title was actually added. An empty title gets no span.
        if (wordIndex1 > 0)
            spannableString.setSpan(tradeRiskSpan, wordIndex2, wordIndex1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        if (wordIndex4 > 0)
            spannableString.setSpan(tradeProtocolSpan, wordIndex3, wordIndex4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Masks every character as a filled circle. length() follows the source, so caret and
     * selection offsets match the real text.
     */
    class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {

        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return new PasswordCharSequence(source);
        }

        private class PasswordCharSequence implements CharSequence {
            private CharSequence mSource;

            public PasswordCharSequence(CharSequence source) {
                mSource = source; // Store char sequence
            }

            public int length() {
                return mSource.length();
            }

            public char charAt(int index) {
                return '\u25CF';
            }

            public CharSequence subSequence(int start, int end) {
                return mSource.subSequence(start, end);
            }

        }
    }

    @Override
    public void onAllDataReturned() {

    }

    /**
     * Every row is inflated anew and convertView is ignored, so no highlight carries over from a
     * previously drawn row.
     */
    class AccountTypeAdapter extends BaseAdapter {

        private ArrayList<String> list;
        private Context mContext;
        private TextView tvName;
        private ImageView ivCheck;

        public AccountTypeAdapter(Context context, ArrayList<String> list) {
            this.mContext = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list == null ? null : list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(mContext, R.layout.pb_trade_login_popwindow_lv_item, null);
            RelativeLayout rlItem = (RelativeLayout) view.findViewById(R.id.rl_login_pop_item);
            tvName = (TextView) view.findViewById(R.id.tv_login_pop_item_name);
            ivCheck = (ImageView) view.findViewById(R.id.iv_login_pop_item_check);
            tvName.setText(list.get(position));
            tvName.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
            if (position == accountTypeIndex) {
                tvName.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
                ivCheck.setVisibility(View.VISIBLE);
            }
            rlItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chosen index drives the highlight the next time rows are drawn. The
                    // shown text comes from accountNames at the same position, so that list must
                    // line up with this adapter's list.
                    accountTypeIndex = position;
                    accountTypeView.setText(accountNames.get(position));

                    if (accountTypePopup != null) {
                        accountTypePopup.dismiss();
                    }
                }

            });
            View vv = view.findViewById(R.id.line_pop_bottom);
            vv.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_14"));
            view.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_3"));
            return view;

        }

    }

    /**
     * Rows are inflated fresh each time, as in AccountTypeAdapter. verifyTypeIndex indexes
     * riskJsonArray, questionJsonArray and passwordList in parallel, so all three must have an
     * entry at every position this list shows.
     */
    class YanZhengAdapter extends BaseAdapter {

        private ArrayList<String> list;
        private Context mContext;
        private TextView tvName;
        private ImageView ivCheck;

        public YanZhengAdapter(Context context, ArrayList<String> list) {
            this.mContext = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list == null ? null : list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(mContext, R.layout.pb_trade_login_popwindow_lv_item, null);
            RelativeLayout llItem = (RelativeLayout) view.findViewById(R.id.rl_login_pop_item);
            tvName = (TextView) view.findViewById(R.id.tv_login_pop_item_name);
            ivCheck = (ImageView) view.findViewById(R.id.iv_login_pop_item_check);
            tvName.setText(list.get(position));
            tvName.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
            if (position == verifyTypeIndex) {
                tvName.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
                ivCheck.setVisibility(View.VISIBLE);
            }
            llItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    verifyTypeIndex = position;
                    // Entries are numeric strings. Type 1 shows a generated code image with
                    // numeric input. Type 2 hides the image and shows a masked text field whose
                    // hint comes from the question entry. Any other value only hides the image. A
                    // non-numeric entry throws NumberFormatException.
                    int type = Integer.parseInt((String) riskJsonArray.get(verifyTypeIndex));

                    switch (type) {
                        case 1:
                            bannerIcon.setVisibility(View.VISIBLE);
                            bannerIcon.setImageBitmap(PbCheckCode.getInstance().createBitmap());
                            etCheckCode.setHint("");
                            etCheckCode.setInputType(InputType.TYPE_CLASS_NUMBER);
                            break;

                        case 2:
                            bannerIcon.setVisibility(View.GONE);
                            String s = "请输入" + String.valueOf(questionJsonArray.get(verifyTypeIndex));
                            etCheckCode.setHint(s);
                            etCheckCode.setInputType(InputType.TYPE_CLASS_TEXT |
                                    InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            // This must come after setInputType, because setting a password input
                            // type installs the platform's own password transformation, which
                            // would replace this one.
                            etCheckCode.setTransformationMethod(new AsteriskPasswordTransformationMethod());
                            break;

                        default:
                            bannerIcon.setVisibility(View.GONE);
                            break;
                    }
                    btnAccountList.setText(passwordList.get(verifyTypeIndex));
                    // Clears what was typed for the previous verification method before the new
                    // one is used.
                    etCheckCode.setText("");
                    if (popupAccountList != null) {
                        popupAccountList.dismiss();
                    }

                }
            });
            View vv = view.findViewById(R.id.line_pop_bottom);
            vv.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_14"));
            view.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_3"));
            return view;

        }

    }

    /**
     * Unlike the other adapters, the list here must not be null. Accounts are shown through
     * secrityAccount, not as stored.
     */
    class PbHistoryAccountPopWindowAdapter extends BaseAdapter {

        private ArrayList<PbUser> list;
        private Context mContext;

        public PbHistoryAccountPopWindowAdapter(Context context, ArrayList<PbUser> list){
            this.list = list;
            this.mContext = context;
        }

        @Override
        public int getCount() {

            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View vPopView = li.inflate(R.layout.pb_trade_login_history_acc_pop_list_item, null);
            TextView tvPopText = vPopView.findViewById(R.id.tv_history_account_item);
            View vv = vPopView.findViewById(R.id.line_bottom);
            tvPopText.setText(PbTradeDetailUtils.secrityAccount(list.get(position).getAccount()));
            tvPopText.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
            vv.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_14"));
            vPopView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_4_3"));
            return vPopView;
        }
    }

    /**
     * The visible window is the inner popupWindow, not this PopupWindow itself. The constructor
     * already shows it directly under the anchor, at the anchor's width. setCallBack must be
     * called before a row is tapped.
     */
    class PbHistoryAccountPopWindow extends PopupWindow {

        private PbMoreKLinePopWindow.PopWindowCallBack callBack;
        private View anchorView;
        private int itemCount;
        private PopupWindow popupWindow;
        private ListView listView;

        public PbHistoryAccountPopWindow(View anchor, int count) {
            this.anchorView = anchor;
            this.itemCount = count;
            popupWindow = new PopupWindow(mActivity);
            View contentView = LayoutInflater.from(mActivity).inflate(R.layout.pb_trade_login_history_acc_pop_listview, null);
            contentView.setBackground(PbThemeManager.getInstance().createBackgroundRectShape());
            popupWindow.setContentView(contentView);
            popupWindow.setWidth(anchor.getWidth());
            // 三条以内自适应高度，超过则固定高度
            if (this.itemCount <= 3) {
                popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                popupWindow.setHeight(PbViewTools.dip2px(mActivity, 93.0F));
            }
            // Not focusable, so input focus stays with the window underneath.
            popupWindow.setFocusable(false);
            popupWindow.setOutsideTouchable(true);
            int[] location = new int[2];
            this.anchorView.getLocationOnScreen(location);
            // Screen coordinates with LEFT|TOP gravity put the popup's top-left corner at the
            // anchor's bottom-left corner.
            popupWindow.showAtLocation(this.anchorView, Gravity.LEFT | Gravity.TOP, location[0], location[1] + anchor.getHeight());
            listView = (ListView) contentView.findViewById(R.id.lv_pb_detail_pop_kline);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    callBack.popwindowdo(position);
                    popupWindow.dismiss();
                }
            });
        }

        /**
         * Does nothing if the inner window is missing. Otherwise it re-measures height for the new
         * count and re-anchors.
         */
        public void show(View anchor, int count) {
            if (popupWindow == null) {
                return;
            }
            this.anchorView = anchor;
            this.itemCount = count;
            if (count <= 3) {
                popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                popupWindow.setHeight(PbViewTools.dip2px(mActivity, 93.0F));
            }
            int[] location = new int[2];
            this.anchorView.getLocationOnScreen(location);
            popupWindow.showAtLocation(anchorView, Gravity.LEFT | Gravity.TOP, location[0], location[1] + anchorView.getHeight());
        }

        public void setCallBack(PbMoreKLinePopWindow.PopWindowCallBack callBack) {
            this.callBack = callBack;
        }

        /**
         * The ListView is assigned in the constructor, so this works only after construction.
         */
        public void setAdapter(PbHistoryAccountPopWindowAdapter adapter) {
            listView.setAdapter(adapter);
        }

        @Override
        public void dismiss() {
            // Closes both this window and the inner one that is actually on screen.
            super.dismiss();
            popupWindow.dismiss();
        }
    }

    /**
     * A listPosition of -1 means no row is selected. Both branches set color and visibility, so
     * every row is drawn in a defined state.
     */
    class BaoChiTimeAdapter extends BaseAdapter {

        private ImageView ivCheck;
        private Context context;
        private int listPosition = -1;
        private List<String> list;

        public BaoChiTimeAdapter(Context context, ArrayList<String> list) {
            this.context = context;
            this.list = list;
        }

        /**
         * Only swaps the list reference. The caller must call notifyDataSetChanged for the change
         * to show.
         */
        public void setDatas(List<String> e) {
            list = e;
        }

        public void setSelectedPosition(int position) {
            this.listPosition = position;
        }

        public List<String> getDatas() {
            return this.list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View conView = View.inflate(context, R.layout.pb_trade_set_online_list_item, null);
            TextView tv = (TextView) conView.findViewById(R.id.tv_online_item);
            tv.setText(list.get(i));
            ivCheck = (ImageView) conView.findViewById(R.id.img_online_item_choose);
            if (listPosition == i) {
                tv.setTextColor(PbThemeManager.getInstance().getColorById("c_1_1"));
                ivCheck.setVisibility(View.VISIBLE);
            } else {
                tv.setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
                ivCheck.setVisibility(View.GONE);
            }

            View vv = conView.findViewById(R.id.line_online_bottom);
            vv.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_7_2"));
            conView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_7_1"));

            return conView;

        }
    }
}
