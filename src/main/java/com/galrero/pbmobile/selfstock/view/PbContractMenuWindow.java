/*
 * Builds and runs a popup of actions for one contract. The constructor inflates the layout and
 * calls initMenus. initMenus looks the contract up in the quote name table and picks the actions
 * that apply: watchlist actions depend on whether the window came from a watchlist group, and
 * trading actions depend on global trade settings and the contract kind. It then creates one text
 * row plus a divider for each action. menuItems and menuViews are parallel lists, so onClick maps
 * a tapped row to its action by index and calls a private handler that works on contractInfo and
 * selfGroupId. Showing the window dims the host activity, and dismissing it restores full opacity.
 */
package com.galrero.pbmobile.selfstock.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.config.system.PbGoldConfigBean;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbkit.selfstock.PbNewSelfDataManager;
import com.galrero.pbkit.selfstock.PbSelfGroup;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAlertDialog;
import com.galrero.pbmobile.customui.PbLinearlayout;
import com.galrero.pbmobile.customui.PbRelativeLayout;
import com.galrero.pbmobile.customui.PbTextView;
import com.galrero.pbmobile.customui.PbThemeView;
import com.galrero.pbmobile.register.PbRegisterManager;
import com.galrero.pbmobile.selfstock.PbNewSelfUIManager;
import com.galrero.pbmobile.selfstock.PbOnSelfChangeListener;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.pbmobile.ytz.pbytzui.PbYTZUtils;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbDataTools;
import com.galrero.uimanager.data.tools.PbHQDefine;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

/**
 * Needs an Activity context: setBackgroundAlpha casts context to Activity, and openConditionOrder
 * casts it to PbBaseActivity. Any other Context throws ClassCastException on show, on dismiss or
 * on the condition-order action.
 */
public class PbContractMenuWindow  extends PopupWindow implements View.OnClickListener, PbOnThemeChangedListener {
    private Context context;
    PbRelativeLayout closeButton;
    PbTextView contractNameView;
    /**
     * Rebuilt by initMenus from the name table entry rather than taken from the caller's object.
     * It stays null until a lookup succeeds, which is why the watchlist handlers check it for
     * null.
     */
    PbCodeInfo contractInfo;
    /**
     * Set once in the constructor and never changed. True gives the group-scoped actions (top,
     * delete from this group, edit group); false gives the add and all-groups delete actions.
     */
    private boolean inSelfGroup;
    /**
     * Group that the top, add, delete-in-group and change-to-ZL actions act on. updateContract
     * without a group argument resets it to PbSelfGroup.PLATE_ID_DEFAULT_SELF.
     */
    private int selfGroupId;
    private View contentView;
    private PbLinearlayout menuLayout;
    private PbLinearlayout menuContainer;
    /**
     * Filled in display order by initMenus. menuViews holds the matching row views at the same
     * indexes, with divider views left out.
     */
    private ArrayList<PbContractMenuItem> menuItems;
    private ArrayList<PbTextView> menuViews;
    /**
     * Action IDs stored in PbContractMenuItem.menuId and switched on in onClick; they are not view
     * IDs.
     */
    public static final int BTN_MENU_TOP_SELF = 100;
    public static final int BTN_MENU_ADD_SELF = 101;
    public static final int BTN_MENU_DELETE_SELF = 102;
    public static final int BTN_MENU_DELETE_ALL_GROUP_SELF = 103;
    public static final int BTN_MENU_ADD_SELF_GROUP = 104;
    public static final int BTN_MENU_EDIT_SELF_GROUP = 105;
    public static final int BTN_MENU_QUICK_BUY = 106;
    public static final int BTN_MENU_QUICK_SELL = 107;
    public static final int BTN_MENU_TRADE = 108;
    public static final int BTN_MENU_QUERY_PRICE = 109;
    public static final int BTN_MENU_ALERT = 110;
    public static final int BTN_MENU_CONDITION_TRADE = 111; //条件单交易
    public static final int BTN_MENU_CHANGE_TO_ZL = 112;////切换成主力

    /**
     * Passed unchanged to PbQuickTradeManager on the quick trade and price query paths.
     */
    private int tradeEntry;
    private PbOnSelfChangeListener selfChangeListener = null;
    /**
     * Handed to PbQuickTradeManager only before quickTrade and quickXunJia; the jump-to-trade
     * paths don't set it.
     */
    private DialogInterface.OnDismissListener dismissListener = null;

    /**
     * 初始化
     */
    public PbContractMenuWindow(Context context, int tradeEntry, PbCodeInfo codeInfo, boolean inSelfGroup, int curSelfGroupId){
        super(context);
        this.context = context;
        this.tradeEntry = tradeEntry;
        this.inSelfGroup = inSelfGroup;
        this.selfGroupId = curSelfGroupId;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.pb_contract_quick_menu, null);
        //设置windowpopWindow的布局
        this.setContentView(contentView);
        //设置弹窗的宽度和高度
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        //设置可获取焦点
        this.setFocusable(true);
        //设置进出动画
        this.setAnimationStyle(R.style.ActionSheetDialogAnimation);
        //设置背景色
        ColorDrawable dw = new ColorDrawable(0x000000);
        //设置背景透明
        this.setBackgroundDrawable(dw);
        //设置软件弹出方式
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // The rounded background is built from theme color keys here and rebuilt with the same
        // keys in onThemeChanged.
        menuLayout = contentView.findViewById(R.id.pll_contract_quick_menu);
        menuLayout.setBackground(PbThemeManager.getInstance().createBackgroundRoundRectShape(
                20.0f, 0,
                "c_22_4", "c_22_4"));

        closeButton = contentView.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);
        contractNameView = contentView.findViewById(R.id.ptv_contract_name);

        menuContainer = menuLayout.findViewById(R.id.pll_menu_item_container);

        // initMenus writes to contractNameView and menuContainer, so it must run after both are
        // found.
        initMenus(codeInfo);
    }

    /**
     * Form for callers outside a watchlist: inSelfGroup is false and the group is the default one.
     */
    public PbContractMenuWindow(Context context, int tradeEntry, PbCodeInfo codeInfo){
        this(context, tradeEntry, codeInfo, false,PbSelfGroup.PLATE_ID_DEFAULT_SELF);
    }

    public void setOnSelfChangeListener(PbOnSelfChangeListener listener) {
        selfChangeListener = listener;
    }

    public void setOnQuickTradeDismissListener(DialogInterface.OnDismissListener dismis) {
        dismissListener = dismis;
    }

    /**
     * itemIndex counts menu rows in display order, skipping dividers. The call is ignored before
     * the first successful initMenus or when the index is out of range. The new text lasts only
     * until the next initMenus rebuilds the rows.
     */
    public void setMenuItemText(int itemIndex, String itemText) {
        if (null == menuViews) {
            return;
        }
        if (itemIndex < 0 || itemIndex >= menuViews.size()) {
            return;
        }

        PbTextView menuView = menuViews.get(itemIndex);
        menuView.setText(itemText);
    }

    /**
     * initMenus does not read selfGroupId, so setting it afterwards is fine. If the lookup fails,
     * the old rows and contractInfo remain, but the group is still reset.
     */
    public void updateContract(PbCodeInfo codeInfo) {
        initMenus(codeInfo);
        selfGroupId = PbSelfGroup.PLATE_ID_DEFAULT_SELF;
    }

    public void updateContract(PbCodeInfo codeInfo, int groupId) {
        initMenus(codeInfo);
        selfGroupId = groupId;
    }

    /**
     * Returns without changing any state when codeInfo is null or the name table has no entry for
     * its market and contract ID, so the previous menu stays in place.
     */
    protected void initMenus(PbCodeInfo codeInfo) {
        if (null == codeInfo) {
            return;
        }

        PbHQDataManager hqDataManager = PbHQDataManager.getInstance();
        PbNameTableItem content = hqDataManager.getNameTableItem(codeInfo.MarketID, codeInfo.ContractID);
        if (null == content) {
            return;
        }

        contractInfo = new PbCodeInfo(content.MarketID, content.ContractID,
                content.ExchContractID, content.GroupOffset, content.ContractName, content.GroupFlag);

        menuItems = new ArrayList<PbContractMenuItem>();
        menuViews = new ArrayList<PbTextView>();

        // Removes old rows and dividers so repeated calls don't stack them. menuItems and
        // menuViews were just replaced, so indexes start from zero again.
        menuContainer.removeAllViews();

        contractNameView.setText(contractInfo.ContractName);
        contractNameView.getPaint().setFakeBoldText(true);
        if (inSelfGroup) {
            menuItems.add(new PbContractMenuItem(BTN_MENU_TOP_SELF, "置顶"));
            menuItems.add(new PbContractMenuItem(BTN_MENU_DELETE_SELF, "删除"));
            menuItems.add(new PbContractMenuItem(BTN_MENU_EDIT_SELF_GROUP, "修改分组"));
            // Example: a futures contract in a non-virtual market whose ZhlyFlag is not 1 gets
            // four items: top, delete, edit group and change to ZL.
            if (PbDataTools.isStockQH(contractInfo.MarketID, contractInfo.GroupFlag)
                    && !PbDataTools.isFutureVirtualContract(contractInfo.MarketID)
                    && PbDataTools.getStockZhlyFlag(contractInfo.MarketID, contractInfo.ContractID, contractInfo.GroupFlag) != 1) {
                menuItems.add(new PbContractMenuItem(BTN_MENU_CHANGE_TO_ZL, "切换成主力"));
            }

        } else {
            // Example: if the contract is in no watchlist and there are three groups, it gets
            // BTN_MENU_ADD_SELF_GROUP, which opens the group editor. With one group it gets
            // BTN_MENU_ADD_SELF, which adds it straight to selfGroupId. Both show the same label.
            if(PbNewSelfDataManager.getInstance().isExistInSelf(contractInfo)) {
                menuItems.add(new PbContractMenuItem(BTN_MENU_DELETE_ALL_GROUP_SELF, "删自选"));
                menuItems.add(new PbContractMenuItem(BTN_MENU_EDIT_SELF_GROUP, "编辑自选分组"));
            } else {
                int selfGroupCount = PbNewSelfDataManager.getInstance().getSelfGroupCount();
                if (selfGroupCount > 1) {
                    menuItems.add(new PbContractMenuItem(BTN_MENU_ADD_SELF_GROUP, "加自选"));
                } else {
                    menuItems.add(new PbContractMenuItem(BTN_MENU_ADD_SELF, "加自选"));
                }
            }
        }

        // When trading is hidden, none of the trade, alert or condition-order items are added, so
        // the menu holds only watchlist actions.
        if (!PbGlobalData.getInstance().isNeedHideTrade()) {
            if (PbGlobalData.getInstance().getSupportTrade(contractInfo.MarketID, contractInfo.GroupFlag)) {
                if (PbDataTools.isStockQH(contractInfo.MarketID, contractInfo.GroupFlag)) {
                    if (!PbDataTools.isFutureVirtualContract(contractInfo.MarketID)) {
                        menuItems.add(new PbContractMenuItem(BTN_MENU_TRADE, "交易"));
                    }
                } else if (PbDataTools.isStockGZQiQuan(contractInfo.MarketID, contractInfo.GroupFlag) || PbDataTools.isStockQHQiQuan(contractInfo.MarketID, contractInfo.GroupFlag)) {
                    // Loads a fresh quote into a new record. The price query item is added only
                    // when quote field 5 parses to zero; the trade item is added either way.
                    PbStockRecord stockRecord = new PbStockRecord();
                    hqDataManager.getHQData(stockRecord, contractInfo.MarketID, contractInfo.ContractID, contractInfo.GroupFlag);
                    if (PbSTD.StringToValue(PbViewTools.getStringByFieldID(stockRecord, 5)) == 0.0f) {
                        menuItems.add(new PbContractMenuItem(BTN_MENU_QUERY_PRICE, "询价"));
                    }
                    menuItems.add(new PbContractMenuItem(BTN_MENU_TRADE, "交易"));
                } else {
                    // Every other tradable kind gets buy and sell items. The two kinds tested here
                    // differ from the rest only in label text, and all of them route to
                    // quickTradeOrder.
                    if (PbDataTools.isStockSHGoldXH(contractInfo.MarketID, contractInfo.GroupFlag)
                            || PbDataTools.isStockZQ(contractInfo.MarketID, contractInfo.GroupFlag)) {
                        menuItems.add(new PbContractMenuItem(BTN_MENU_QUICK_BUY, "买入"));
                        menuItems.add(new PbContractMenuItem(BTN_MENU_QUICK_SELL, "卖出"));
                    } else {
                        menuItems.add(new PbContractMenuItem(BTN_MENU_QUICK_BUY, "快买"));
                        menuItems.add(new PbContractMenuItem(BTN_MENU_QUICK_SELL, "快卖"));
                    }
                }
            }

            // The alert and condition-order items also require the contract to be in the
            // STOCK_NORMAL state, checked through isStockNormal.
            if (PbGlobalData.getInstance().checkAlertTradeSupport(contractInfo.MarketID, contractInfo.GroupFlag)
                    && isStockNormal(contractInfo)) {

                menuItems.add(new PbContractMenuItem(BTN_MENU_ALERT, "预警"));
            }

            if (PbGlobalData.getInstance().checkCloudTradeSupport(contractInfo.MarketID, contractInfo.GroupFlag)
                    && !PbDataTools.isFutureVirtualContract(contractInfo.MarketID)
                    && isStockNormal(contractInfo)) {
                menuItems.add(new PbContractMenuItem(BTN_MENU_CONDITION_TRADE, "条件单"));
            }
        }

        // One LayoutParams pair is shared by every row and divider. Each row is 50dp high, and
        // each divider is 0.5dp high with side margins taken from resources.
        LinearLayout.LayoutParams menuLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams lineLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                PbViewTools.dip2px( 0.5f));
        int menuCount = menuItems.size();
        for(int i = 0; i < menuCount; i++) {
            PbContractMenuItem menuItem = menuItems.get(i);
            PbTextView menuView = new PbTextView(context);
            menuLP.height = PbViewTools.dip2px(context, 50f);
            menuLP.width = LinearLayout.LayoutParams.MATCH_PARENT;
            menuView.setSingleLine(true);
            menuView.setGravity(Gravity.CENTER);
            if (null != menuItem) {
                menuView.setText(menuItem.menuText);
                menuView.setTextSize(1, 17.0f);
                menuView.setPbTextColor("c_21_1");
            }
            // A row is followed by a divider, so the container holds two children per action. For
            // n items, container child 2i is row i, while menuViews index i is the same row.
            menuViews.add(menuView);
            menuContainer.addView(menuView, menuLP);

            PbThemeView lineView = new PbThemeView(context);
            lineLP.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.pb_contract_menu_divider_margin_left_right);
            lineLP.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.pb_contract_menu_divider_margin_left_right);
            lineView.setLayoutParams(lineLP);
            lineView.setBgColor("c_22_5");
            menuContainer.addView(lineView, lineLP);
        }

        // Listeners are bound after all rows exist, because onClick relies on menuViews being
        // complete.
        bindMenuClicks();
    }

    //判断股票状态是否正常
    private boolean isStockNormal(PbCodeInfo code) {
        // A null code counts as normal.
        if (code == null) {
            return true;
        }

        PbHQDefine.STOCK_ATTR attr = PbDataTools.getStockAttr(String.valueOf(code.MarketID), code.ContractID);
        return attr == PbHQDefine.STOCK_ATTR.STOCK_NORMAL ? true : false;
    }

    private void bindMenuClicks() {
        if (null == menuViews) {
            return;
        }

        int menuSize = menuViews.size();
        for(int i = 0; i < menuSize; i++) {
            View view = menuViews.get(i);
            if(view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    /**
     * 菜单点击事件
     */
    @Override
    public void onClick(View v) {
        // The close button is matched by view ID; menu rows have no ID and are matched by object
        // identity.
        if (v.getId() == R.id.btn_close) {
            dismiss();
        } else {
            // Walks the parallel lists and stops at the shorter one, so a row without a matching
            // menuItems entry does nothing.
            for (int i = 0; i < menuViews.size(); i++) {
                if (i >= menuItems.size()) {
                    break;
                }

                PbTextView menuView = menuViews.get(i);
                if (v == menuView) {
                    switch (menuItems.get(i).menuId) {
                        case BTN_MENU_TOP_SELF:
                            topSelfContract();
                            dismiss();
                            break;
                        case BTN_MENU_ADD_SELF:
                            addSelfContract();
                            dismiss();
                            break;
                        case BTN_MENU_DELETE_SELF:
                            deleteSelfContract(false);
                            dismiss();
                            break;
                        case BTN_MENU_DELETE_ALL_GROUP_SELF:
                            deleteSelfContract(true);
                            dismiss();
                            break;
                        // This case and two others dismiss first, so the host window's alpha is
                        // back to 1.0 before the next handler runs. The other cases act first and
                        // dismiss afterwards.
                        case BTN_MENU_ADD_SELF_GROUP:
                            dismiss();
                            editSelfGroup2(0);
                            break;
                        case BTN_MENU_EDIT_SELF_GROUP:
                            dismiss();
                            editSelfGroup2(1);
                            break;
                        case BTN_MENU_QUICK_BUY:
                            quickBuy();
                            dismiss();
                            break;
                        case BTN_MENU_QUICK_SELL:
                            quickSell();
                            dismiss();
                            break;
                        case BTN_MENU_TRADE:
                            openTrade();
                            dismiss();
                            break;
                        case BTN_MENU_QUERY_PRICE:
                            quickInquiry();
                            dismiss();
                            break;
                        case BTN_MENU_ALERT:
                            openAlert();
                            dismiss();
                            break;
                        case BTN_MENU_CONDITION_TRADE:
                            openConditionOrder();
                            dismiss();
                            break;
                        case BTN_MENU_CHANGE_TO_ZL:
                            dismiss();
                            changeToMainForce();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Like the other direct watchlist handlers, this does nothing when contractInfo is null. It
     * notifies selfChangeListener, if one is set, after the data manager call so the caller can
     * refresh its list.
     */
    private void topSelfContract() {
        if (null != contractInfo) {
            PbNewSelfDataManager.getInstance().topContractInGroup(contractInfo, selfGroupId);
            if (null != selfChangeListener) {
                selfChangeListener.onSelfContractChange();
            }
        }
    }

    private void addSelfContract() {
        if (null != contractInfo) {
            PbNewSelfDataManager.getInstance().addContractToGroup(contractInfo, selfGroupId);
            String  text = "已添加到自选";
            Toast.makeText(PbActivityStack.getInstance().currentActivity(), text, Toast.LENGTH_SHORT).show();
            if (null != selfChangeListener) {
                selfChangeListener.onSelfContractChange();
            }
        }
    }

    /**
     * deleteAll true goes through removeFromSelf and is used by the all-groups delete item. false
     * removes the contract only from selfGroupId.
     */
    private void deleteSelfContract(boolean deleteAll) {
        if (null != contractInfo) {
            if (deleteAll)
                PbNewSelfDataManager.getInstance().removeFromSelf(-1, -1,"",contractInfo);
            else
                PbNewSelfDataManager.getInstance().removeContractInGroup(contractInfo, selfGroupId);
            String  text = "该自选已删除";
            Toast.makeText(PbActivityStack.getInstance().currentActivity(), text, Toast.LENGTH_SHORT).show();
            if (null != selfChangeListener) {
                selfChangeListener.onSelfContractChange();
            }
        }
    }

    /**
     * type is 0 for the add-to-group item and 1 for both edit-group items. The listener is passed
     * on to the editor rather than called here.
     */
    private void editSelfGroup2(int type) {
        if (null != contractInfo) {
            PbNewSelfUIManager.getInstance().editSelfGroup(
                    PbActivityStack.getInstance().currentActivity(),
                    selfChangeListener, contractInfo, type);
        }
    }

    /**
     * The watchlist listener is passed to changeToZL rather than called here.
     */
    private void changeToMainForce(){
        if (null != contractInfo) {
            PbNewSelfUIManager.getInstance().changeToZL(contractInfo, selfGroupId, selfChangeListener);
        }
    }

    /**
     * Returns early when the register manager asks for its page. Otherwise it jumps to trading
     * with the buy flag set.
     */
    private void openTrade() {
        if (PbRegisterManager.getInstance().needShowRegisterPage(802000)) {
            return;
        }

        // The trade handlers read contractInfo without a null check. This holds only because their
        // rows exist only after initMenus has set contractInfo.
        PbStockRecord stockRecord = new PbStockRecord();
        PbHQDataManager.getInstance().getHQData(stockRecord, contractInfo.MarketID, contractInfo.ContractID, contractInfo.GroupFlag);
        PbQuickTradeManager.getInstance().quickJumpTrade(true, stockRecord, 802301);
    }

    /**
     * The dismiss listener goes through the shared manager instead of as an argument, so it is set
     * before quickXunJia.
     */
    private void quickInquiry() {
        PbStockRecord stockRecord = new PbStockRecord();
        PbHQDataManager.getInstance().getHQData(stockRecord, contractInfo.MarketID, contractInfo.ContractID, contractInfo.GroupFlag);
        PbQuickTradeManager.getInstance().setDialogOnDismissListener(dismissListener);
        PbQuickTradeManager.getInstance().quickXunJia(stockRecord, tradeEntry);
    }

    private void openAlert() {
        PbYTZUtils.onAlertClick(context, contractInfo.MarketID, contractInfo.ContractID);
    }

    private void openConditionOrder() {
        PbStockRecord stockRecord = new PbStockRecord();
        PbHQDataManager.getInstance().getHQData(stockRecord, contractInfo.MarketID, contractInfo.ContractID, contractInfo.GroupFlag);
        // The cast requires the window's context to be a PbBaseActivity.
        PbYTZUtils.onLoginConditionDetail((PbBaseActivity)context, stockRecord, -1);
    }

    private void quickBuy() {
        quickTradeOrder(true);
    }

    private void quickSell() {
        quickTradeOrder(false);
    }

    /**
     * Shared by buy and sell; isBuyOrder is the only difference. The checks run in order: register
     * page, then gold tradability, then routing by contract kind.
     */
    private void quickTradeOrder(boolean isBuyOrder) {
        if (PbRegisterManager.getInstance().needShowRegisterPage(802000)) {
            return;
        }

        PbStockRecord stockRecord = new PbStockRecord();
        PbHQDataManager.getInstance().getHQData(stockRecord, contractInfo.MarketID, contractInfo.ContractID, contractInfo.GroupFlag);
        // Gold contracts that match this test must appear in the tradable list. Otherwise
        // isGoldTradable shows a notice and no order is started.
        if (PbDataTools.isStockSHGoldTD(contractInfo.MarketID, contractInfo.GroupFlag) || PbDataTools.isStockSHGoldTD(contractInfo.MarketID, contractInfo.GroupFlag)) {
            if (!isGoldTradable(contractInfo)) {
                return;
            }
        }

        // ZQ and gold XH contracts jump to a trade page, each with its own entry code. Every other
        // kind uses quickTrade with tradeEntry and the dismiss listener.
        if (PbDataTools.isStockZQ(contractInfo.MarketID, contractInfo.GroupFlag)) {
            PbQuickTradeManager.getInstance().quickJumpTrade(isBuyOrder, stockRecord, 802101);
        } else if (PbDataTools.isStockSHGoldXH(contractInfo.MarketID, contractInfo.GroupFlag)) {
            PbQuickTradeManager.getInstance().quickJumpTrade(isBuyOrder, stockRecord, 802601);
        } else {
            PbQuickTradeManager.getInstance().setDialogOnDismissListener(dismissListener);
            PbQuickTradeManager.getInstance().quickTrade(isBuyOrder, stockRecord, tradeEntry);
        }
    }

    /**
     * Linear search of the configured tradable list. A match needs the same MarketID and a
     * ContractID that is equal ignoring case. Example: a list entry with market 1 and ID "ab"
     * matches a contract with market 1 and ID "AB".
     */
    private boolean isGoldTradable(PbCodeInfo codeinfo) {
        ArrayList<PbCodeInfo> allCodeList = PbGoldConfigBean.getInstance().getGoldCanTradeList();
        boolean result = false;
        int size = allCodeList.size();
        for(int i = 0; i < size; i++ ){
            PbCodeInfo buyCode = allCodeList.get(i);
            if (buyCode.MarketID == codeinfo.MarketID && buyCode.ContractID.equalsIgnoreCase(codeinfo.ContractID)){
                result = true;
                break;
            }
        }
        if(!result){
            // On a miss, the notice is shown on the current top activity. Its button handler adds
            // no action of its own.
            PbAlertDialog dialog = new PbAlertDialog(PbActivityStack.getInstance().currentActivity());
            dialog.builder().setTitle("提示").setMsg("该合约暂时不支持交易!").setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    return;
                }
            }).show();
        }
        return result;
    }

    /**
     * Ignored when already showing, so the dim is applied only once per show.
     */
    public void showAtLocation(View parent, int gravity, int x, int y) {
        if (this.isShowing()) {
            return;
        }
        super.showAtLocation(parent, gravity, x, y);
        // 当弹出Popupwindow时，背景变半透明
        setBackgroundAlpha(0.5f);
    }

    /**
     * Restores full opacity before closing. Both the close button and every menu action end up
     * here.
     */
    public void dismiss() {
        setBackgroundAlpha(1.0f);
        super.dismiss();
    }

    /**
     * Sets alpha on the whole host activity window, not on the popup: 0.5 while shown and 1.0
     * after. A null context skips the change.
     */
    public void setBackgroundAlpha(float alpha) {
        if (context == null) {
            return;
        }
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = alpha;
        ((Activity) context).getWindow().setAttributes(lp);
    }

    /**
     * 重置主题样式
     */
    @Override
    public void onThemeChanged() {
        // Rebuilds the background with the same shape and color keys as the constructor, then
        // passes the menu subtree to traversalViewTheme.
        menuLayout.setBackground(PbThemeManager.getInstance().createBackgroundRoundRectShape(
                20.0f, 0,
                "c_22_4", "c_22_4"));
        PbViewTools.traversalViewTheme(menuLayout);
    }
}
