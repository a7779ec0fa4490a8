/*
 * Lists the user's cloud-trade bound accounts for login type "8" and lets the user bind or unbind
 * them. On creation it sets the layout, wires the views, schedules a first query with progress,
 * and registers a "bind_complete" broadcast receiver. scheduleRefresh posts queryBoundAccounts on
 * a Handler 300 ms later, and each result replaces the list adapter and toggles the empty view.
 * The bind button goes through startBind, which checks cloud-trade support and trade login state
 * before offering to bind the current account or log in another one. Tapping a bound row asks for
 * confirmation and then unbinds. Bind outcomes, a successful unbind and the broadcast all end in
 * scheduleRefresh(false), and onDestroy unregisters the receiver and clears the Handler.
 */
package com.galrero.pbmobile.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.settings.broadcast.PbBroadcast;
import com.galrero.pbmobile.trade.login.PbTradeLoginActivity;
import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.cloudtrade.BindUserInfo;
import com.galrero.uimanager.data.cloudtrade.BindingProgress;
import com.galrero.uimanager.data.cloudtrade.OnQueryInterface;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.data.cloudtrade.interfaces.OnBindingAccount;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

public class PbAccountManagementActivity extends PbBaseActivity {

    ListView accountListView;
    TextView bindAccountView;

    /**
     * Request codes passed to startActivityForResult when opening the trade login screen.
     */
    private static final int REQUEST_CODE_LOGIN = 2028;
    private static final int REQUEST_CODE_BIND_OTHER = 2030;

    /**
     * Set while an unbind request is in flight. confirmUnbind and unbindAccount2 return early
     * while it is set, so only one unbind runs at a time; both unbind callbacks clear it.
     */
    boolean unbinding = false;

    BroadcastReceiver bindReceiver;
    /**
     * Created lazily by scheduleRefresh and set to null in onDestroy. queryBoundAccounts returns
     * early when it is null, so queued queries stop after teardown.
     */
    Handler handler;

    class AccountAdapter extends BaseAdapter {

        /**
         * getView casts each element to BindUserInfo, so the list may hold only BindUserInfo
         * instances or nulls.
         */
        List<Object> accounts;

        public void setAccounts(List<Object> accounts) {
            this.accounts = accounts;
            notifyDataSetChanged();
        }

        private LayoutInflater inflater;

        AccountAdapter(Context context, List<Object> list) {
            accounts = list;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            if (accounts == null) {
                return 0;
            }
            return accounts.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public List<Object> getAccounts() {
            return accounts;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = inflater.inflate(R.layout.pb_account_list_item, null);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Views are looked up again on every bind, so a recycled row always refers to its own
            // children.
            BindUserInfo bindUserInfo = (BindUserInfo) accounts.get(position);

            viewHolder.nameView = (TextView) convertView
                    .findViewById(R.id.account_name);
            viewHolder.stateView = (TextView) convertView
                    .findViewById(R.id.account_bind_state);

            viewHolder.clickArea = (RelativeLayout) convertView
                    .findViewById(R.id.account_clik_area);

            // Clearing the text and listener keeps a recycled row from showing a previous account
            // or reacting to its taps.
            if (bindUserInfo == null) {
                clearRow(viewHolder);
                return convertView;
            }

            // Rows without info or without a trade account are cleared of text and click handler.
            if (TextUtils.isEmpty(bindUserInfo.tradeAccount)) {
                clearRow(viewHolder);
                return convertView;
            }

            setAccountName(bindUserInfo, viewHolder.nameView);
            setBindStateText(bindUserInfo.getBindStatus(), viewHolder.stateView);

            // The listener captures this row's BindUserInfo, so a later tap acts on the account
            // shown at bind time.
            viewHolder.clickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleStatusClick(bindUserInfo, v);
                }
            });
            return convertView;
        }

        /**
         * Status -3 (binding) ignores the tap, and status 0 (bound) opens the unbind confirmation.
         * Any other status does nothing.
         */
        private void handleStatusClick(BindUserInfo bindUserInfo, View v) {
            // -3: 绑定中
            if (bindUserInfo.getBindStatus() == -3) {
                return;
            }
            // 0: 已绑定
            if (bindUserInfo.getBindStatus() == 0) {
                confirmUnbind(bindUserInfo);
                return;
            }
        }

        private void clearRow(ViewHolder viewHolder) {
            viewHolder.nameView.setText("");
            viewHolder.stateView.setText("");
            viewHolder.clickArea.setOnClickListener(null);
        }

        private void setAccountName(BindUserInfo bindUserInfo, TextView textView) {
            textView.setText("");
            if (bindUserInfo == null || bindUserInfo.tradeAccount == null) {
                return;
            }
            // The account string is passed through secrityAccount before display, and a non-empty
            // seat group name is appended in parentheses.
            String account = PbTradeDetailUtils.secrityAccount(bindUserInfo.tradeAccount);
            if (!TextUtils.isEmpty(bindUserInfo.seatGroupName)) {
                textView.setText(account + "(" + bindUserInfo.seatGroupName + ")");
            } else {
                textView.setText(account);
            }

        }

        /**
         * Only statuses 0 and -3 get text; every other status leaves the label blank.
         */
        private void setBindStateText(int state, TextView textView) {
            textView.setText("");
            if (state == 0) {
                textView.setText("解绑");
            } else if (state == -3) {
                textView.setText("绑定中");
            }
        }

        class ViewHolder {
            TextView nameView;
            TextView stateView;
            RelativeLayout clickArea;
        }
    }

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        // The layout must be set before initViews() looks up the list and button.
        // initData() only schedules the first query, with progress shown.
        setContentView(R.layout.pb_my_account_setting_activity);
        initViews();
        initData();
        // The receiver is unregistered in onDestroy. Each broadcast schedules a refresh without
        // progress.
        bindReceiver = PbBroadcast.getInstance().register(this, "bind_complete",
                (context, intent) -> onBindComplete(context, intent));
    }

    private void onBindComplete(Context context, Intent intent) {
        scheduleRefresh(false);
    }

    @Override
    protected String getStatisticsTitle() {
        return getString(R.string.IDS_STATISTICS_ACCOUNT_MANAGER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void onDestroy() {
        PbBroadcast.getInstance().unRegisterBroadcast(this, bindReceiver);
        // Drops any pending delayed queries so none run against a destroyed activity.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    private void initData() {
        scheduleRefresh(true);
    }

    private void initViews() {
        processTitle(view -> onBackClick(view), getString(R.string.IDS_Account_management));

        accountListView = (ListView) findViewByIdAutoCast(R.id.account_list);

        bindAccountView = (TextView) findViewByIdAutoCast(R.id.account_bind_account);
        bindAccountView.setOnClickListener(view -> onBindClick(view));

        PbThemeManager.getInstance().setBackgroundResource(bindAccountView, "pb_layout_corner_3dp_bg");
    }

    private void onBackClick(View view) {
        finish();
    }

    private static void onDialogConfirmClick(View view) {
    }

    private static void onDialogNegativeClick(View view) {
    }

    private static void onDialogCloseClick(View view) {
    }

    private void onBindClick(View view) {
        startBind();
    }

    private void startBind() {
        // 不支持云交易时提示；未登录交易时跳转登录界面；已登录时根据绑定状态提示绑定当前账号或绑定其他账号
        if (TextUtils.isEmpty(PbGlobalData.getInstance().getCloudTradeUrl())) {
            PbAlertDialog dialog = new PbAlertDialog(PbActivityStack.getInstance().currentActivity()).builder()
                    .setMsg("当前不支持云交易").setCancelable(true)
                    .setCanceledOnTouchOutside(false).setNegativeButton("确定", view ->
                            onDialogConfirmClick(view));
            dialog.show();
            return;
        }
        PbTradeData pbTradeData = null;
        // Only the first online connection id for login type "8" is checked. If there is no online
        // id or that connection is not logged in, the trade login screen opens instead.
        ArrayList<Integer> arrCurTradeOnlineID = PbJYDataManager.getInstance().getOnlineCidArrayFromLoginType("8");
        if (arrCurTradeOnlineID != null && arrCurTradeOnlineID.size() > 0) {
            pbTradeData = PbJYDataManager.getInstance().getCurrentTradeData(arrCurTradeOnlineID.get(0));
        }
        if (pbTradeData == null || !pbTradeData.mTradeLoginFlag) {
            startTradeLogin(REQUEST_CODE_LOGIN);
        } else {
            // With a logged-in trade connection but no current user, the click does nothing.
            if (PbJYDataManager.getInstance().getCurrentUser() == null) {
                return;
            }
            String account = PbJYDataManager.getInstance().getCurrentUser().getAccount();
            if (isCurrentAccountBound()) {
                new PbAlertDialog(PbActivityStack.getInstance().currentActivity()).builder()
                        .setMsg("当前交易账号已绑定").setCancelable(true)
                        .setCanceledOnTouchOutside(false)
                        .setNegativeButton("取消", view -> onDialogNegativeClick(view))
                        .setPositiveButton("绑定其他账号", view -> onRebindClick(view)).show();
            } else {
                new PbAlertDialog(PbActivityStack.getInstance().currentActivity()).builder()
                        .setMsg("绑定当前登录的交易账号吗？").setCancelable(true)
                        .setCanceledOnTouchOutside(false)
                        .setButton1("绑定", view -> bindAccount(account, view))
                        .setButton2("绑定其他账号", view -> onBindOtherClick(view))
                        .setButton3("取消", view -> onDialogCloseClick(view)).show();
            }
        }
    }

    private void onRebindClick(View view) {
        startTradeLogin(REQUEST_CODE_BIND_OTHER);
    }

    private void bindAccount(String account, View view) {
        // The listener is installed before binding starts so every outcome reaches this activity.
        // Completion, error and cancel all requery without a progress indicator.
        PbBindAccountManager.getInstance().setOnBindListener(new OnBindingAccount() {
            @Override
            public void onBindingComplete() {
                scheduleRefresh(false);
            }

            @Override
            public void onBindingError(String tradeId, boolean forceLogout) {
                PbLog.d("bind error" + tradeId);
                scheduleRefresh(false);
            }

            @Override
            public void onBindingCancel() {
                scheduleRefresh(false);
            }
        });

        PbBindAccountManager.getInstance().startBindingAccount(getBindingProgress("交易账号绑定中..."));
        // Runs immediately after starting the bind, without waiting for a result; the scheduled
        // refresh replaces this list later.
        updateAccountList(account);
    }

    private void onBindOtherClick(View view) {
        startTradeLogin(REQUEST_CODE_BIND_OTHER);
    }

    private void startTradeLogin(int requestCode) {
        Intent intent = new Intent();
        intent.putExtra("LOGINTYPE", "8");
        intent.putExtra("JUMPTYPE", 1001);
        intent.putExtra("QUICKTRADE", true);
        intent.putExtra("WITHBACK", true);
        intent.setClass(PbAccountManagementActivity.this,
                PbTradeLoginActivity.class);
        startActivityForResult(intent, requestCode);
    }

    private void updateAccountList(String account) {
        // Keeps only entries whose tradeAccount equals the given account, so every entry from this
        // set must have a non-null tradeAccount.
        LinkedHashSet<BindUserInfo> set = PbBindAccountManager.getInstance().getUsersOfLoginType("8");

        List<Object> listData = new ArrayList<>();

        if (set != null) {
            Iterator it = set.iterator();
            BindUserInfo info;
            while (it.hasNext()) {
                info = (BindUserInfo) it.next();
                if (info.tradeAccount.equals(account)) {
                    listData.add(info);
                }
            }
        }

        AccountAdapter adapter = (AccountAdapter) accountListView.getAdapter();
        List<Object> oldList = adapter == null ? null : adapter.getAccounts();
        // Existing rows are appended after the matches. Example: matches [A] and old rows [B] give
        // [A, B].
        if (!(oldList == null || oldList.isEmpty())) {
            listData.addAll(oldList);
        }
        accountListView.setAdapter(new AccountAdapter(this, listData));

        updateEmptyView(listData.size() == 0);
    }

    private boolean isCurrentAccountBound() {
        // Status 0 from the manager counts as bound, the same code the row adapter treats as
        // bound.
        return PbBindAccountManager.getInstance().getBindStatus() == 0;
    }

    private static void onUnbindCancelClick(View view) {
    }

    private void confirmUnbind(BindUserInfo bindUserInfo) {
        if (unbinding) {
            return;
        }

        // Neither cancelable nor dismissible by outside touch, so the user must pick continue or
        // cancel.
        PbAlertDialog dialog = new PbAlertDialog(this).builder()
                .setMsg("解绑后无法使用条件单/止损止盈，是否继续？")
                .setCancelable(false).setCanceledOnTouchOutside(false);
        dialog.setPositiveButton("继续", view -> unbindAccount2(bindUserInfo, view));
        dialog.setNegativeButton("取消", view -> onUnbindCancelClick(view));
        dialog.show();
    }

    private void unbindAccount2(BindUserInfo bindUserInfo, View view) {
        if (unbinding) {
            return;
        }
        unbinding = true;
        // On success the manager is told about the unbound login type, type and account before the
        // list is requeried. On error only the in-flight flag is cleared.
        PbBindAccountManager.getInstance().unbindAccount(bindUserInfo, new OnQueryInterface() {
            @Override
            public void onQueryOver(List<Object> list) {
                unbinding = false;
                PbBindAccountManager.getInstance().onSuccessfulUnbound(bindUserInfo.loginType,
                        bindUserInfo.type, bindUserInfo.tradeAccount);
                scheduleRefresh(false);
            }

            @Override
            public void onQueryError(Throwable e) {
                unbinding = false;
            }
        }, getBindingProgress("解绑中..."));
    }

    private void scheduleRefresh(boolean showProgress) {
        if (null == handler) {
            handler = new Handler();
        }
        // Each call posts its own delayed query, so several quick calls issue several queries.
        handler.postDelayed(() -> queryBoundAccounts(showProgress), 300);
    }

    private void queryBoundAccounts(boolean showProgress) {
        // Skips the query when the activity is finishing or onDestroy has already cleared the
        // Handler.
        if (isFinishing()) {
            return;
        }
        if (handler == null) {
            return;
        }
        BindingProgress bindingProgress = null;
        // A progress indicator is shown only for the initial load; later refreshes run silently.
        bindingProgress = showProgress ? getBindingProgress("云服务查询中...") : null;
        PbBindAccountManager.getInstance().getBindAccounts("0", "8", new OnQueryInterface() {
            @Override
            public void onQueryOver(List<Object> list) {
                // The adapter is replaced wholesale, so rows added by updateAccountList are
                // discarded by the next query.
                accountListView.setAdapter(new AccountAdapter(PbAccountManagementActivity.this, list));
                updateEmptyView(list == null || list.size() == 0);
            }

            @Override
            public void onQueryError(Throwable e) {
                // On failure a toast is shown and the list is reset to empty, which also shows the
                // empty view.
                Toast.makeText(PbAccountManagementActivity.this, "查询绑定失败", Toast.LENGTH_SHORT).show();
                accountListView.setAdapter(new AccountAdapter(PbAccountManagementActivity.this, new ArrayList<>()));
                updateEmptyView(true);
            }
        }, bindingProgress);
    }

    private void showMessage(String msg) {
        PbAlertDialog dialog = new PbAlertDialog(this).builder()
                .setTitle("提示")
                .setMsg(msg)
                .setCancelable(false).setCanceledOnTouchOutside(false);
        dialog.setNegativeButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }


        });
        dialog.show();
    }

    private void updateEmptyView(boolean isEmpty) {
        // Shows the no-account layout only when the list is empty and hides it otherwise.
        int visible = isEmpty ? View.VISIBLE : View.GONE;
        findViewById(R.id.no_account_layout).setVisibility(visible);
    }

}
