/*
 * Shows a popup where the user picks which self-select groups a set of contracts should belong to,
 * then writes those choices to PbNewSelfDataManager. Callers construct it, call build() to
 * inflate, size and wire the views and adapter, then call setSelfDataAndParam() to load the
 * contracts and refresh the list, and finally showAtLocation(). In add-only mode the list leaves
 * out the current plate, and confirming adds every contract to each checked group. In add-remove
 * mode the first contract goes to the adapter, and confirming adds or removes that one contract
 * for each row. A nested add-group window can create a group; afterwards the list is refreshed
 * with pending checks kept by plate id. Showing the popup dims the host activity window to half
 * alpha, and dismissing it restores full alpha.
 */
package com.galrero.pbmobile.selfstock.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.pbkit.selfstock.PbNewSelfDataManager;
import com.galrero.pbkit.selfstock.PbSelfGroup;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbImageView;
import com.galrero.pbmobile.customui.PbTextView;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 功能描述：编辑自选分组弹出框
 */
public class PbEditSelfGroupWindow extends PopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener{

    /**
     * With ONLY_ADD, confirm only adds contracts to the checked groups. With ONLY_ADD_REMOVE,
     * confirm adds the first contract to checked groups and removes it from unchecked ones.
     */
    public static final int EDIT_SELF_GROUP_TYPE_ONLY_ADD = 0;          // 只增加合约
    public static final int EDIT_SELF_GROUP_TYPE_ONLY_ADD_REMOVE = 1;   // 增加合约且移除原所在分组合约

    private Context context;
    private View contentView;

    PbImageView closeButton;

    ListView groupListView;
    PbTextView titleView;
    PbTextView titleHintView;
    PbTextView confirmView;
    PbTextView addGroupView;

    /**
     * Stays null until setSelfDataAndParam runs, which creates it lazily and refills it on every
     * call.
     */
    private ArrayList<PbCodeInfo> selfCodes;

    // 编辑自选分组
    PbEditSelfGroupListAdapter adapter;

    /**
     * Recorded in showAtLocation and reused as the parent for the add-group window.
     */
    View anchorView;

    // 新建自选分组
    PbAddSelfGroupWindow addGroupWindow;

    // 弹出框高度
    private int height;

    // 屏幕宽高度
    DisplayMetrics screenMetrics;

    // 自选栏目ID，如果大于等于0表示当前正处于这个自选栏目,这时可添加的分组列表中不显示这项
    // 如果小于0，表示显示所有自选栏目
    int plateId;

    // 默认为只增加合约类型
    int editType = EDIT_SELF_GROUP_TYPE_ONLY_ADD;

    /**
     * 编辑自选回调
     */
    public interface IOnConfirmListener {
        void onConfirmed();

        void onAddGroup(String newGroupName);
    }

    private IOnConfirmListener confirmListener;

    /**
     * Only stores parameters and reads the screen size. build() must run before
     * setSelfDataAndParam, because that method writes to titleView, which initViews assigns.
     */
    public PbEditSelfGroupWindow(Context context, int height, int type, int platId){
        super(context);
        this.context = context;
        this.height = height;
        this.editType = type;
        screenMetrics = PbViewTools.getScreenSize(context);
        plateId = platId;
    }

    public PbEditSelfGroupWindow build(){
        contentView = LayoutInflater.from(context).inflate(R.layout.pb_hq_edit_self_group,null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 自选栏目多于4项时限制弹出框高度，否则高度自适应
        int showHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        // A positive explicit height always wins. Otherwise, with more than four groups, landscape
        // uses 3/4 of the screen height and portrait uses 1/2, and four or fewer groups keep
        // WRAP_CONTENT. Example: a 1920 px screen with 6 groups gives 1440 in landscape or 960 in
        // portrait.
        if(height > 0){
            showHeight = height;
        }else {
            try {
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (PbNewSelfDataManager.getInstance().getSelfGroupCount() > 4) {
                        showHeight = screenMetrics.heightPixels * 3 / 4;
                    }
                } else {
                    // 判断是竖屏
                    if (PbNewSelfDataManager.getInstance().getSelfGroupCount() > 4) {
                        showHeight = screenMetrics.heightPixels / 2;
                    }
                }
            } catch (Exception e) {
                // If reading the orientation throws, the portrait rule (half the screen height) is
                // applied instead.
                if (PbNewSelfDataManager.getInstance().getSelfGroupCount() > 4) {
                    showHeight = screenMetrics.heightPixels / 2;
                }
            }
        }
        setHeight(showHeight);
        setFocusable(true);
        setAnimationStyle(R.style.ActionSheetDialogAnimation);
        // Semi-transparent black backdrop behind the popup content.
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        setBackgroundDrawable(dw);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);//键盘弹出时调整布局大小

        setOutsideTouchable(true);
        initViews();
        applyTheme();

        // 弹出框消失时恢复背景透明度
        setOnDismissListener(this);
        return this;
    }

    public PbEditSelfGroupWindow setOnConfirmListener(IOnConfirmListener listener){
        confirmListener = listener;
        return this;
    }

    /**
     * 数据处理
     * @param codeInfos 当前准备操作的自选合约
     * @param type      操作类型,如果为负数，那么为默认值
     * @param plateId   自选分组栏目ID,如果为负数，显示所有分组
     */
    public void setSelfDataAndParam(ArrayList<PbCodeInfo> codeInfos, int type, int plateId){
        // A negative type keeps the mode given to the constructor or the previous call.
        if(type >= 0) {
            editType = type;
        }
        this.plateId = plateId;
        if(selfCodes == null){
            selfCodes = new ArrayList<>();
        }
        // Cleared before refilling, so repeated calls replace the earlier contracts rather than
        // append to them. Null or empty input leaves the list empty.
        selfCodes.clear();
        if(codeInfos != null && codeInfos.size() > 0){
            selfCodes.addAll(codeInfos);
        }
        if(editType == EDIT_SELF_GROUP_TYPE_ONLY_ADD){
            titleView.setText(R.string.IDS_ADD_FENZU);
            titleHintView.setText(R.string.IDS_ADD_FENZU_Hint);
        }else if(editType == EDIT_SELF_GROUP_TYPE_ONLY_ADD_REMOVE){
            titleView.setText(R.string.IDS_BIANJI_FENZU);
            titleHintView.setText(R.string.IDS_BIANJI_FENZU_Hint);
        }
        refreshGroupList();
    }

    /**
     * Does nothing until build() has created the adapter. Each call hands the adapter a fresh data
     * set, which is why callers that care about check states must save them first.
     */
    private void refreshGroupList(){
        if(adapter != null){
            if(editType == EDIT_SELF_GROUP_TYPE_ONLY_ADD){
                ArrayList<PbSelfGroup> data = new ArrayList<>();
                // Drops the current plate from the choices. Example: with plates 0, 1 and 2 and
                // plateId 1, the list becomes 0 and 2. A negative plateId shows every group.
                if(plateId>=0){
                    // 循环判断，排除可增加分组中的当前自选栏目
                    ArrayList<PbSelfGroup> tmpGroups = PbNewSelfDataManager.getInstance().getAllSelfGroupData();
                    if(tmpGroups!=null){
                        for(int i=0;i<tmpGroups.size();i++){
                            if(tmpGroups.get(i).mPlateId!=plateId){
                                data.add(tmpGroups.get(i));
                            }
                        }
                    }
                }else {
                    data = PbNewSelfDataManager.getInstance().getAllSelfGroupData();
                }
                adapter.setData(data, null);
            }else if(editType == EDIT_SELF_GROUP_TYPE_ONLY_ADD_REMOVE){
                // Only the first contract is passed to the adapter. An empty selection passes
                // null.
                if(selfCodes.size() > 0){
                    PbCodeInfo firstInfo = selfCodes.get(0);
                    adapter.setData(PbNewSelfDataManager.getInstance().getAllSelfGroupData(), firstInfo);
                }else {
                    adapter.setData(PbNewSelfDataManager.getInstance().getAllSelfGroupData(), null);
                }
            }
        }
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    public void setBackgroundAlpha(float alpha){
        // The context must be an Activity, because it is cast to reach the window whose alpha dims
        // everything behind the popup.
        if(context == null)
            return;
        WindowManager.LayoutParams params = ((Activity)context).getWindow().getAttributes();
        params.alpha = alpha;
        ((Activity)context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ((Activity)context).getWindow().setAttributes(params);
    }

    private void initViews() {
        closeButton = (PbImageView) contentView.findViewById(R.id.img_close_btn);
        closeButton.setOnClickListener(this);

        titleView = (PbTextView)contentView.findViewById(R.id.tv_title);
        titleHintView = (PbTextView)contentView.findViewById(R.id.tv_title_hint);
        if(editType == EDIT_SELF_GROUP_TYPE_ONLY_ADD){
            titleView.setText(R.string.IDS_ADD_FENZU);
            titleHintView.setText(R.string.IDS_ADD_FENZU_Hint);
        }else if(editType == EDIT_SELF_GROUP_TYPE_ONLY_ADD_REMOVE){
            titleView.setText(R.string.IDS_BIANJI_FENZU);
            titleHintView.setText(R.string.IDS_BIANJI_FENZU_Hint);
        }

        confirmView = (PbTextView)contentView.findViewById(R.id.tv_confirm);
        confirmView.setOnClickListener(this);

        // 新建自选分组
        addGroupView = (PbTextView)contentView.findViewById(R.id.tv_add_group);
        addGroupView.setOnClickListener(this);

        // 编辑自选分组
        groupListView = (ListView)contentView.findViewById(R.id.lv_self_group);
        // Starts with all groups and no contract; refreshGroupList later replaces this data
        // according to the mode.
        adapter = new PbEditSelfGroupListAdapter(context,
                PbNewSelfDataManager.getInstance().getAllSelfGroupData(), null);
        groupListView.setAdapter(adapter);
        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles the row's checkbox through its ViewHolder tag and mirrors the new state
                // into the adapter's position-keyed map, which applySelectedGroups reads on
                // confirm.
                PbEditSelfGroupListAdapter.ViewHolder holder=(PbEditSelfGroupListAdapter.ViewHolder)view.getTag();
                holder.checkBox.toggle();
                adapter.getIsChecked().put(position,holder.checkBox.isChecked());
            }
        });
    }

    public void onThemeChanged(){
        // Re-applies theme attributes across the whole inflated content tree before the local
        // theme step.
        PbViewTools.traversalViewTheme((ViewGroup) contentView);
        applyTheme();
    }

    private void applyTheme() {
    }

    /**
     * Each map value is unboxed, so the adapter's map must hold an entry for every row index from
     * 0 to getCount() - 1.
     */
    private void applySelectedGroups(){
        if(editType == EDIT_SELF_GROUP_TYPE_ONLY_ADD){
            // 只是增加合约
            // 遍历适配器列表，增加选中的分组合约
            if(selfCodes != null && selfCodes.size() > 0){
                if(adapter != null) {
                    HashMap<Integer, Boolean> selectedMap = adapter.getIsChecked();
                    // In add-only mode the whole contract list is added to each checked group, and
                    // unchecked groups are left untouched.
                    for (int i = 0; i < adapter.getCount(); i++) {
                        if (selectedMap.get(i)) {
                            PbNewSelfDataManager.getInstance().addContractListToGroup(selfCodes, adapter.getItem(i).mPlateId);
                        }
                    }
                }
            }
        }else if(editType == EDIT_SELF_GROUP_TYPE_ONLY_ADD_REMOVE) {
            // 增加合约且移除原所在分组合约
            if(selfCodes != null && selfCodes.size() > 0){
                if(adapter != null) {
                    // In add-remove mode only the first contract is used, and every listed group
                    // is touched: checked rows add it, unchecked rows remove it.
                    PbCodeInfo firstInfo = selfCodes.get(0);
                    HashMap<Integer, Boolean> selectedMap = adapter.getIsChecked();
                    for (int i = 0; i < adapter.getCount(); i++) {
                        if (selectedMap.get(i)) {
                            // 需要选中则增加合约
                            PbNewSelfDataManager.getInstance().addContractToGroup(firstInfo, adapter.getItem(i).mPlateId);
                        } else {
                            // 需要取消选中则移除合约
                            PbNewSelfDataManager.getInstance().removeContractInGroup(firstInfo, adapter.getItem(i).mPlateId);
                        }
                    }

                }
            }
        }
    }

    private void showAddGroupWindow(){
        // Created once and then reused; the confirm callback is re-attached on each open.
        if(addGroupWindow == null){
            addGroupWindow = new PbAddSelfGroupWindow((Activity)context);
        }
        // 只是弹出创建自选分组窗口，不能影响当前窗口状态
        addGroupWindow.setConfirmListener(addConfirmCallback);
        addGroupWindow.showWindow(context, anchorView);
    }

    /**
     * 增加创建自选分组回调
     */
    PbAddSelfGroupWindow.AddSelfGroupConfirmInterface addConfirmCallback = new PbAddSelfGroupWindow.AddSelfGroupConfirmInterface() {
        @Override
        public void onConfirm(String groupName) {
            if(addGroupWindow != null){
                addGroupWindow.dismissWindow();
            }

            // 刷新列表，保留用户尚未确认的勾选状态
            HashMap<Integer, Boolean> checkedByPlate = new HashMap<>();
            for (int i = 0; i < adapter.getCount(); i++) {
                checkedByPlate.put(adapter.getItem(i).mPlateId, adapter.getIsChecked().get(i));
            }
            refreshGroupList();
            for (int i = 0; i < adapter.getCount(); i++) {
                Boolean checked = checkedByPlate.get(adapter.getItem(i).mPlateId);
                if (checked != null) {
                    adapter.getIsChecked().put(i, checked);
                }
            }

            // 回调创建分组事件
            if(confirmListener != null){
                confirmListener.onAddGroup(groupName);
            }
        }

        @Override
        public void onCancel() {

        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Closing dismisses without applying any checked changes.
        if(id == closeButton.getId()){
            dismiss();
        }else if(id == confirmView.getId()){
            // 根据选中状态更新合约所在分组
            applySelectedGroups();

            if(confirmListener != null){
                confirmListener.onConfirmed();
            }

            dismiss();
        }else if(id == addGroupView.getId()){
            showAddGroupWindow();
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The anchor is stored even when already showing. The early return avoids a second show
        // and a repeated dim.
        anchorView = parent;
        if(isShowing()){
            return;
        }
        super.showAtLocation(parent,gravity,x,y);
        setBackgroundAlpha(0.5f);//设置屏幕透明度
    }

    @Override
    public void onDismiss() {
        setBackgroundAlpha(1f);
    }
}
