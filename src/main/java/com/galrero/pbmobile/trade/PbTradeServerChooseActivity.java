/*
 * Lists trade server nodes passed in by the caller and returns the tapped node's position as the
 * activity result. The node map from the "NodeList" extra is flattened into a name list for the
 * adapter, and the row to highlight comes from the "CurrentLoginServerIndex" and "InputNull"
 * extras. Tapping a row finishes with result code 51 and the position, and Cancel finishes without
 * setting a result.
 */
package com.galrero.pbmobile.trade;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.trade.adapter.PbTradeServerAdapter;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择服务器页面
 */
public class PbTradeServerChooseActivity extends PbBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private TextView titleView;
    private TextView cancelButton;
    private ListView serverListView;
    private ArrayList<String> serverNames;
    private PbTradeServerAdapter serverAdapter;

    @Override
    public void onPreCreated() {
        // Setup is done in this base-class hook rather than onCreate, building the views before
        // filling the list.
        super.onPreCreated();
        setContentView(R.layout.pb_trade_login_jy_server_choose_activity);
        initViews();
        loadServerList();
        applyThemeColors();
    }

    private void applyThemeColors() {
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.rl_login_trade_server_choose, "c_4_1");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.ind_jy_server_title, "c_2_1");
        PbThemeManager.getInstance().setTextColorByResIdWithPbColorId(this, R.id.tv_public_head_middle_name, "c_1_4");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.divider_jysv, "c_4_12");
    }

    private void initViews() {
        titleView = (TextView) this.findViewById(R.id.tv_public_head_middle_name);
        titleView.setText(R.string.IDS_JiaoYiFuWuQi);
        titleView.setVisibility(View.VISIBLE);
        cancelButton = (TextView) this.findViewById(R.id.tv_public_head_right);
        cancelButton.setText(R.string.IDS_QuXiao);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(this);
        serverListView = (ListView) this.findViewById(R.id.lv_jy_server);
    }

    private void loadServerList() {
        serverNames = new ArrayList<String>();
        Intent intent = getIntent();

        // Expected layout: "NodeCount" plus entries "Node1" to "NodeN", each a map holding
        // "NodeName".
        HashMap serverListInfo = (HashMap) intent.getSerializableExtra("NodeList");

        if (serverListInfo == null) {
            PbLog.e("mCurrentLoginTypeJO not exist.");
            // On this and the next early return, no adapter or click listener is installed, so the
            // list stays empty and inert.
            return;
        }

        // Unboxes the stored Integer, so the "NodeCount" key must be present.
        int nodeCount = (int) serverListInfo.get("NodeCount");
        if (nodeCount <= 0) {
            return;
        }

        for (int i = 0; i < nodeCount; i++) {
            int nodeIndex = i + 1;
            String key = "Node" + String.valueOf(nodeIndex);

            HashMap nodeInfo = (HashMap) serverListInfo.get(key);
            // Missing nodes are skipped, so list positions can differ from node numbers. For
            // example, with NodeCount 3 and no "Node2", position 1 is Node3.
            if (nodeInfo != null) {
                String nodeName = (String) nodeInfo.get("NodeName");
                serverNames.add(nodeName);
            }
        }

        int currentSelectIndex = intent.getIntExtra("CurrentLoginServerIndex", 0);
        boolean isInputNull = intent.getBooleanExtra("InputNull", false);

        serverAdapter = new PbTradeServerAdapter(this, serverNames);
        serverListView.setAdapter(serverAdapter);
        // When "InputNull" is set, -1 is passed instead of the stored index.
        if (isInputNull) {
            serverAdapter.setCurrentSelection(-1);
        } else {
            serverAdapter.setCurrentSelection(currentSelectIndex);
        }
        serverListView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == cancelButton.getId()) {
            // No result is set, so the caller receives RESULT_CANCELED.
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        Bundle configInfo = new Bundle();
        serverAdapter.setCurrentSelection(position);
        serverAdapter.notifyDataSetChanged();
        // The position is an index into the filtered name list, not a node number.
        configInfo.putInt("LoginServerIndex", position);
        intent.putExtras(configInfo);
        // The caller must check for result code 51 to read "LoginServerIndex".
        setResult(51, intent);
        finish();
    }
}
