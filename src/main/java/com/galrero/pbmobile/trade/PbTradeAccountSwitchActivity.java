/*
 * Lists the trade accounts that are already logged in and lets the user switch the current
 * account, log one out, or open the login page for another account. onPreCreated sets the layout,
 * wires the header and button, reads the IsFromHQDetail extra, and builds the list from
 * PbJYDataManager, highlighting the current user's row. Tapping a row resets the current cid and
 * tells PbTradeReconnectManager to change account, then closes. The handler is given to the
 * adapter and receives the logout and switch requests. After a logout the list is reloaded, and
 * either the current row is highlighted again or the current-account state is cleared and UI
 * command 802002 runs.
 */
package com.galrero.pbmobile.trade;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.trade.adapter.PbAlreadyLoginAccountAdapter;
import com.galrero.pbmobile.trade.login.PbTradeLoginActivity;
import com.galrero.pbmobile.trade.reconnect.PbTradeReconnectManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.PbUser;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.uicontroll.PbUICommand;
import com.galrero.uimanager.uicontroll.PbUIManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 切换账号页面
 */
public class PbTradeAccountSwitchActivity extends PbBaseActivity implements View.OnClickListener
{
    private ImageView backButton;
    private TextView titleView;
    private Button otherAccountButton;
    private ListView accountListView;
    private List<PbUser> userList;
    private PbAlreadyLoginAccountAdapter accountAdapter;

    /**
     * Read from the "IsFromHQDetail" intent extra; when true, the adapter is built with the extra
     * constructor argument.
     */
    private boolean fromHQDetail = false;

    @Override
    public void onPreCreated()
    {
        super.onPreCreated();

        setContentView(R.layout.pb_trade_account_switch_activity);

        initView();
        initData();
        // Colors are applied last because they look up views by id inside the layout set just
        // above.
        initViewColors();
    }

    private void initViewColors()
    {
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.rl_trade_account_switch, "c_4_1");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.ind_trade_acc_switch_head, "c_2_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_public_head_middle_name, "c_1_4");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.btn_trade_login_other_account, "c_6_3");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.btn_trade_login_other_account, "c_1_5");
    }

    private void initView()
    {
        this.backButton = (ImageView) this.findViewById(R.id.img_public_head_left_back);
        this.backButton.setVisibility(View.VISIBLE);
        this.backButton.setOnClickListener(this);

        this.titleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
        this.titleView.setText(R.string.IDS_JiaoYiZhanghao);
        titleView.setVisibility(View.VISIBLE);

        otherAccountButton = (Button) findViewById(R.id.btn_trade_login_other_account);
        otherAccountButton.setOnClickListener(this);

        // In the isHKWaiPan case the other-account button is hidden, so that branch of onClick
        // cannot be reached.
        if (PbGlobalData.getInstance().isHKWaiPan())
        {
            otherAccountButton.setVisibility(View.GONE);
        }
    }

    private void initData()
    {
        fromHQDetail = getIntent().getBooleanExtra("IsFromHQDetail", false);

        initAccountList();
    }

    private void initAccountList()
    {
        accountListView = (ListView) findViewById(R.id.lv_trade_account_switch);
        loadUserList();
        // With no logged-in users, no adapter or item listener is set and accountAdapter stays
        // null.
        if (userList == null || userList.isEmpty())
        {
            return;
        }
        if (fromHQDetail)
            accountAdapter = new PbAlreadyLoginAccountAdapter(userList, this, handler, fromHQDetail);
        else
            accountAdapter = new PbAlreadyLoginAccountAdapter(userList, this, handler);

        // -1 when there is no current user or its cid is not in the list.
        int positon = getCurrentUserPosition();
        accountAdapter.setSelection(positon);
        accountListView.setAdapter(accountAdapter);

        accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Tapping the row already selected only closes the page. Tapping another row moves
                // the highlight, resets the current cid from that user's account, account type and
                // login type, then asks the reconnect manager to switch to its cid. The page
                // closes in both cases.
                if (accountAdapter.getSelectionPosition() != position)
                {
                    accountAdapter.setSelection(position);
                    accountAdapter.notifyDataSetChanged();

                    PbUser item = accountAdapter.getItem(position);
                    PbJYDataManager.getInstance().resetCurrentCid(item.getAccount(), item.getAccountType(), item.getLoginType());
                    PbTradeReconnectManager.getInstance().jyChangeAccount(item.getCid());
                }
                finish();
            }
        });
    }

    /**
     * Linear search by cid. Integer.equals compares values, which matters because the cids are
     * boxed and == would compare object identity.
     */
    private int getCurrentUserPosition()
    {
        PbUser currentUser = PbJYDataManager.getInstance().getCurrentUser();

        if (currentUser == null)
        {
            return -1;
        }
        Integer currentCid = currentUser.getCid();

        for (int i = 0; i < userList.size(); i++)
        {
            Integer cidInArray = userList.get(i).getCid();
            if (currentCid.equals(cidInArray))
            {
                return i;
            }
        }

        return -1;
    }

    /**
     * Keeps the same list object and refills it, so the adapter built on it can be refreshed with
     * notifyDataSetChanged after a logout.
     */
    private void loadUserList()
    {
        if (null == userList)
            userList = new ArrayList<PbUser>();

        userList.clear();

        userList.addAll(PbJYDataManager.getInstance().getAlreadyLoginUserArray());
    }

    PbHandler handler = new PbHandler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (!preHandleMessage(msg))
            {
                return;
            }

            switch (msg.what)
            {
                // 退出该账号
                case 100030:
                    // arg1 carries the tapped row's position; it is final so the dialog callback
                    // can use it.
                    final int position = msg.arg1;
                    // The dialog cannot be dismissed by back or by an outside touch, so the user
                    // must choose a button; the negative listener does nothing more.
                    new PbAlertDialog(PbTradeAccountSwitchActivity.this)
                            .builder()
                            .setTitle("提示")
                            .setMsg("确认退出该账号吗？")
                            .setCancelable(false)
                            .setCanceledOnTouchOutside(false)
                            .setPositiveButton("确定", new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    logoutAccount(position);
                                }
                            })
                            .setNegativeButton("取消", new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                }
                            }).show();
                    break;

                // 切换账号
                case 100031:
                    int position2 = msg.arg1;
                    // Same switch steps as a row tap. Afterwards the main activity (cast to
                    // PbFirstMainActivity) is sent to its trade guide fragment and UI command
                    // 902000 is run.
                    PbUser item = accountAdapter.getItem(position2);
                    PbJYDataManager.getInstance().resetCurrentCid(item.getAccount(), item.getAccountType(), item.getLoginType());
                    PbTradeReconnectManager.getInstance().jyChangeAccount(item.getCid());

                    PbFirstMainActivity tabactivity = (PbFirstMainActivity)PbActivityStack.getInstance().getMainActivity();
                    tabactivity.gotoTradeGuideFragment("");

                    Intent intent = new Intent();
                    PbUICommand UICommand = new PbUICommand(902000, PbTradeAccountSwitchActivity.this, intent, true);
                    PbUIManager.getInstance().execUICommand(UICommand);
                    break;
                default:
                    break;
            }
        }
    };

    protected void logoutAccount(int index)
    {
        // Returns without any change when the list is missing or the index is past its end.
        if (userList == null || index >= userList.size())
        {
            return;
        }
        PbUser user = userList.get(index);
        boolean needLogoutAll = false; // 账号列表为空或者注销的的账号和当前账号为同一个账号

        if (user == null)
        {
            // 没有账号登录，则注销所有账号
            needLogoutAll = true;
        }
        else
        {
            Integer intTmp = user.getCid();

            // Trade data is read before the logout call below, so the decision uses the state as
            // it was before the logout.
            PbTradeData compareData = PbJYDataManager.getInstance().getCurrentTradeData(intTmp.intValue());

            boolean bRemoveLogin = false;
            // Logging out the current account, or an account whose trade data is missing or not
            // flagged as logged in, sets needLogoutAll. Example: with current cid 5, logging out
            // cid 5 gives true; logging out cid 7 whose data has mTradeLoginFlag set gives false.
            if (intTmp.intValue() == PbJYDataManager.getInstance().getCurrentCid())
            {
                bRemoveLogin = true;
            }
            else if (compareData != null && compareData.mTradeLoginFlag)
            {
                bRemoveLogin = false;
            }
            else
            {
                bRemoveLogin = true;
            }

            needLogoutAll = bRemoveLogin;

            PbJYDataManager.getInstance().logoutAccount(intTmp);
        }
        refreshAfterLogout(needLogoutAll);
    }

    /**
     * Reloads the list from PbJYDataManager. If it is now empty, or there is no current user, or
     * removeLast is set, it clears the current cid, the contract map and the login-refresh flag,
     * then runs UI command 802002 and returns. Otherwise it only re-highlights the current user's
     * row.
     */
    private void refreshAfterLogout(boolean removeLast)
    {
        loadUserList();

        if (userList.isEmpty() || PbJYDataManager.getInstance().getCurrentUser() == null || removeLast)
        {
            PbJYDataManager.getInstance().clearCurrentCid(); // 把当前的cid清掉
            ProfitCheckManager.getInstance().clearContractMap(); // 把绑定的合约置为无
            PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;

            Intent intent = new Intent();
            intent.putExtra("pageId", 802002);
            PbUICommand UICommand = new PbUICommand(802002, this, intent, true);
            PbUIManager.getInstance().execUICommand(UICommand);
            return;
        }

        int positon = getCurrentUserPosition();
        accountAdapter.setSelection(positon);
        accountAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v)
    {
        final int id = v.getId();
        if (id == backButton.getId())
        {
            finish();
        }
        else if (id == otherAccountButton.getId())
        {
            // 其他账号
            PbJYDataManager.getInstance().mIsNeedLoginRefresh = false;
            Intent intent = new Intent();
            intent.putExtra("LOGINTYPE", "-3");
            intent.putExtra("JUMPTYPE", 1003);
            intent.putExtra("QUICKTRADE", false);
            intent.putExtra("WITHBACK", true);
            intent.setClass(PbTradeAccountSwitchActivity.this, PbTradeLoginActivity.class);
            PbTradeAccountSwitchActivity.this.startActivity(intent);
            finish();
        }
    }
}
