/*
 * Turns one or more notification beans into a single popup on the current foreground activity, and
 * makes sure no message id pops up twice. Callers build a wrapper and call showDialog, which moves
 * the work to the main thread and then runs showDialogByMsgType. That method keys the beans by
 * message id, drops ids that PbYTZUtils already records as triggered, and records the rest as
 * triggered. It then builds one PbNotificationDialog over the remaining map. When several messages
 * remain they share close-only buttons; a single message gets buttons, labels, a ring alert and
 * click actions chosen by its msgTypeInt.
 */
package com.galrero.pbmobile.ytz.pbytzui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.PbHybridBaseActivity;
import com.galrero.pbmobile.trade.quick.PbQuickTradeManager;
import com.galrero.pbmobile.utils.PbRingAlertManager;
import com.galrero.pbmobile.ytz.pbytzui.pbdialogmanagement.PbNotificationDialog;
import com.galrero.pbmobile.ytz.pbytzui.pbdialogmanagement.PbYTZDialogManagementActivity;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.tools.PbDataTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 此类为弹出消息盒子的统一管理类,其他类不要尝试调用{@link com.galrero.pbmobile.ytz.pbytzui.pbdialogmanagement.PbYTZDialogManagementActivity}
 * 消息盒子弹出的一些定制化需求也会在此类中定义
 */
public class PbNotificationWrapper {

    //传递消息窗体信息列表的key
    public static final String PB_NOTIFICATION_LIST = "pb_notification_custom_style";
    //添加多个消息盒子可添加一个list进来
    private ArrayList<PbNotificationBean> beans = new ArrayList<>();

    private final Context context;

    /**
     * The caller's list is used only when it has at least one element, and it is held as the same
     * object rather than copied, so later changes by the caller show up here. For a null or empty
     * list the default empty list stays, and showDialogByMsgType then returns at once.
     */
    public PbNotificationWrapper(Context context, List<PbNotificationBean> list) {
        this.context = context;
        if (list != null && list.size() > 0) {
            this.beans = (ArrayList<PbNotificationBean>) list;
        }
    }

    /**
     * Appends every vararg bean to the field's own list, in argument order; calling with no beans
     * leaves it empty.
     */
    public PbNotificationWrapper(Context context, PbNotificationBean... beans) {
        this.context = context;
        this.beans.addAll(Arrays.asList(beans));
    }

    /**
     * Posting to a Handler on the main Looper lets callers on any thread use this. The dialog is
     * built and shown on the UI thread on a later loop pass, not before this method returns.
     */
    public void showDialog() {
        new Handler(Looper.getMainLooper()).post(this::runShowDialog);
    }

    private void runShowDialog() {
        showDialogByMsgType();
    }

    private Intent createDialogIntent(ArrayList<PbNotificationBean> list) {
        Intent intent = new Intent(context, PbYTZDialogManagementActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putParcelableArrayListExtra(PB_NOTIFICATION_LIST, list);
        return intent;
    }

    /**
     * 此方法为弹窗的界面控制类,弹窗将被显示地不同地方,单独控制在了此方法
     * 用{@link LinkedHashMap}是因为消息ID和{@link PbNotificationBean}是一一对应的关系
     * 如果是一次性弹出多个消息的情况,{@link LinkedHashMap}最合适
     */
    public void showDialogByMsgType() {
        // Nothing to show, so no message gets marked as triggered.
        if (beans == null || beans.size() == 0) {
            return;
        }
        LinkedHashMap<Long, PbNotificationBean> beanMap = new LinkedHashMap<>();
        for (int i = 0; i < beans.size(); i++) {
            PbNotificationBean bean = beans.get(i);
            //这种情况只可能是普通消息没有serverId,所以为了不引起歧义,给serverId置为-1
            long msgId = bean.msgId == 0 ? -1 : bean.msgId;
            // A duplicate id overwrites the earlier bean but keeps the first insertion position.
            // For example, ids 5, 0, 5 give the map {5 → third bean, -1 → second bean}. An id of 0
            // and a real id of -1 also collide on key -1.
            beanMap.put(msgId, bean);
            //放入map
        }

        if (beanMap.size() < 1) {
            return;
        }

        // Removing through the iterator is what allows filtering while walking the map. The
        // triggered check uses the id as a string, so an id-less message is looked up as "-1".
        Iterator<Map.Entry<Long, PbNotificationBean>> iterator = beanMap.entrySet().iterator();
        while (iterator.hasNext()) {
            if (PbYTZUtils.isMessageTrigged(String.valueOf(iterator.next().getKey()))) {
                iterator.remove();
            }
        }

        if (beanMap.size() < 1) {
            //map为空说明消息都被触发过了
            return;
        }

        // Returning here comes before the triggered marking below, so messages dropped because no
        // live activity exists are not recorded and can still pop up on a later call.
        Activity activity = PbActivityStack.getInstance().currentActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // The dialog is built from the whole filtered map, so its content covers every remaining
        // message even though only one button layout is chosen.
        PbNotificationDialog dialog = new PbNotificationDialog(activity, beanMap);
        //遍历哈希表,将消息添加到已触发
        for (Map.Entry<Long, PbNotificationBean> entry : beanMap.entrySet()) {
            // Ids are recorded before the dialog is shown. Showing the same ids again, from this
            // wrapper or another one, is then filtered out at the iterator step above.
            PbYTZUtils.addMessageToTriggedMap(String.valueOf(entry.getKey()));
        }

        // With two or more messages, no per-type action can apply to all of them. The first flag
        // is false and every button only dismisses; the dialog is shown here and the method
        // returns without the type switch.
        if (beanMap.size() > 1) {
            //如果消息多于一个,各按钮都只关闭弹窗
            dialog.setButtonsShown(false, true)
                    .setOnClickListener(new PbDialogViewHolder.OnButtonClickedListener() {
                        @Override
                        public void onLeftClicked(View view, PbNotificationDialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onRightClicked(View view, PbNotificationDialog dialog) {
                            dialog.dismiss();
                        }

                        @Override
                        public void onCloseClicked(View view, PbNotificationDialog dialog) {
                            dialog.dismiss();
                        }
                    });
            dialog.show();
            return;
        }

        //只有一个消息的情况
        int msgTypeInt;//消息的类型
        final PbNotificationBean firstBean;
        PbYTZUtils.getKeyFromSingleMap(beanMap);
        // With exactly one entry left, position 0 is that entry's bean, and its type and platform
        // decide the layout below.
        firstBean = PbYTZUtils.getNotificationBeanFromPosition(beanMap, 0);

        msgTypeInt = firstBean.msgTypeInt;

        int platform = firstBean.platform;

        // Unlisted types, including 1, 7 and 8, fall to the default branch, which has the same
        // single-button close layout as types 2 and 3.
        switch (msgTypeInt) {
            case 2:
            case 3:
                dialog.setButtonsShown(false, true)
                        .setButtonsAppearance(false, "", true, "确定")
                        .setOnClickListener(new PbDialogViewHolder.OnButtonClickedListener() {
                            @Override
                            public void onLeftClicked(View view, PbNotificationDialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onRightClicked(View view, PbNotificationDialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onCloseClicked(View view, PbNotificationDialog dialog) {
                                dialog.dismiss();
                            }
                        });
                break;
            case 5:
                // A ring alert starts as soon as the dialog is built. Every button of this type
                // calls cancelLastAlert before dismissing, so the alert is stopped whichever way
                // the user leaves.
                PbRingAlertManager.getInstance().addNormalAlert(activity, 1208);
                PbStockRecord record = PbYTZUtils.generateStockRecordObject(firstBean);
                String loginType = PbDataTools.getTradeLoginType(record.MarketID, record.GroupFlag);
                // The second button is shown only when trading is supported for the login type
                // derived from the record's market and group, and the market is not a futures
                // virtual contract. Otherwise only the first button appears.
                dialog.setButtonsShown(true, PbGlobalData.getInstance().isTradeSupport(loginType) && !PbDataTools.isFutureVirtualContract(record.MarketID))
                        .setButtonsAppearance(true, "查看", true, "下单")
                        .setOnClickListener(new PbDialogViewHolder.OnButtonClickedListener() {
                            @Override
                            public void onLeftClicked(View view, PbNotificationDialog dialog) {
                                PbRingAlertManager.getInstance().cancelLastAlert();
                                dialog.dismiss();
                                // The record is rebuilt from firstBean at click time rather than
                                // reusing the one computed for the visibility check; both come
                                // from the same bean.
                                PbStockRecord stockRecord = PbYTZUtils.generateStockRecordObject(firstBean);
                                PbYTZUtils.turnToDetailPage(activity, stockRecord);
                            }

                            @Override
                            public void onRightClicked(View view, PbNotificationDialog dialog) {
                                PbRingAlertManager.getInstance().cancelLastAlert();
                                dialog.dismiss();
                                PbStockRecord stockRecord = PbYTZUtils.generateStockRecordObject(firstBean);
                                // Opens quick trade for the rebuilt record, passing true and the
                                // fixed code 802301 to PbQuickTradeManager.
                                PbQuickTradeManager.getInstance().quickJumpTrade(true, stockRecord, 802301);
                            }

                            @Override
                            public void onCloseClicked(View view, PbNotificationDialog dialog) {
                                PbRingAlertManager.getInstance().cancelLastAlert();
                                dialog.dismiss();
                            }
                        });
                break;
            case 4:
            case 6:
                // Statuses "27", "28" and "29" get a two-button layout whose second button leads
                // to a list page. Any other status for types 4 and 6 gets a single confirm button.
                if ("27".equals(firstBean.msgStatus) || "28".equals(firstBean.msgStatus) || "29".equals(firstBean.msgStatus)) {
                    //失败状态的条件
                    PbRingAlertManager.getInstance().addNormalAlert(activity, 1210);

                    if (dialog.isShowing()) {
                        dialog.updateDialogContent();
                        return;
                    }
                    dialog.setButtonsShown(true, true)
                            .setButtonsAppearance(true, "取消", true, "去处理")
                            .setOnClickListener(new PbDialogViewHolder.OnButtonClickedListener() {
                                @Override
                                public void onCloseClicked(View view, PbNotificationDialog dialog) {
                                    PbRingAlertManager.getInstance().cancelLastAlert();
                                    dialog.dismiss();
                                }

                                @Override
                                public void onLeftClicked(View view, PbNotificationDialog dialog) {
                                    PbRingAlertManager.getInstance().cancelLastAlert();
                                    dialog.dismiss();
                                }

                                @Override
                                public void onRightClicked(View view, PbNotificationDialog dialog) {
                                    PbRingAlertManager.getInstance().cancelLastAlert();
                                    dialog.dismiss();
                                    // msgTypeInt and platform are captured by this listener, so
                                    // the page is decided by the values read when the dialog was
                                    // built. Type 4 opens the condition list; type 6 opens the
                                    // stop-profit list.
                                    if (msgTypeInt == 4) {
                                        String url;
                                        // Platform 1 selects the mobileList/1 route and any other
                                        // value selects pcList/2. For example, platform 2 with
                                        // type 6 opens the stopProfit pcList/2 page, with "8"
                                        // passed along.
                                        if (platform == 1) {
                                            url = "web0/modules/condition/index.html#/mobileList/1";
                                        } else {
                                            url = "web0/modules/condition/index.html#/pcList/2";
                                        }
                                        PbYTZUtils.checkAndStartConditionListPage(activity, url, "8");
                                    } else {
                                        String url;
                                        if (platform == 1) {
                                            url = "web0/modules/stopProfit/index.html#/mobileList/1";
                                        } else {
                                            url = "web0/modules/stopProfit/index.html#/pcList/2";
                                        }
                                        PbYTZUtils.checkAndStartZSZYListPage(activity, url, "8");
                                    }
                                }
                            });
                } else {
                    // This branch plays the same alert id as the failure branch, and each of its
                    // buttons also cancels it before dismissing.
                    PbRingAlertManager.getInstance().addNormalAlert(activity, 1210);
                    dialog.setButtonsShown(false, true)
                            .setButtonsAppearance(false, "", true, "确认")
                            .setOnClickListener(new PbDialogViewHolder.OnButtonClickedListener() {
                                @Override
                                public void onCloseClicked(View view, PbNotificationDialog dialog) {
                                    PbRingAlertManager.getInstance().cancelLastAlert();
                                    dialog.dismiss();
                                }

                                @Override
                                public void onLeftClicked(View view, PbNotificationDialog dialog) {
                                    PbRingAlertManager.getInstance().cancelLastAlert();
                                    dialog.dismiss();
                                }

                                @Override
                                public void onRightClicked(View view, PbNotificationDialog dialog) {
                                    PbRingAlertManager.getInstance().cancelLastAlert();
                                    dialog.dismiss();
                                }
                            });
                }
                break;
            case 9:
                // A single acknowledge button. As with types 2 and 3, no ring alert is started, so
                // nothing needs cancelling.
                dialog.setButtonsShown(false, true)
                        .setButtonsAppearance(false, "", true, "我知道了")
                        .setOnClickListener(new PbDialogViewHolder.OnButtonClickedListener() {
                            @Override
                            public void onLeftClicked(View view, PbNotificationDialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onRightClicked(View view, PbNotificationDialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onCloseClicked(View view, PbNotificationDialog dialog) {
                                dialog.dismiss();
                            }
                        });
                break;
            case 10:
                // Without a url there is nowhere to go, so the layout falls back to one confirm
                // button. The break skips the two-button setup below.
                if (TextUtils.isEmpty(firstBean.url)) {
                    dialog.setButtonsShown(false, true)
                            .setButtonsAppearance(false, "", true, "确定")
                            .setOnClickListener(new PbDialogViewHolder.OnButtonClickedListener() {
                                @Override
                                public void onLeftClicked(View view, PbNotificationDialog dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void onRightClicked(View view, PbNotificationDialog dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void onCloseClicked(View view, PbNotificationDialog dialog) {
                                    dialog.dismiss();
                                }
                            });
                    break;
                }
                // The first button only dismisses; the second also opens firstBean.url.
                dialog.setButtonsShown(true, true)
                        .setButtonsAppearance(true, "我知道了", true, "立即前往")
                        .setOnClickListener(new PbDialogViewHolder.OnButtonClickedListener() {

                            @Override
                            public void onLeftClicked(View view, PbNotificationDialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onRightClicked(View view, PbNotificationDialog dialog) {
                                dialog.dismiss();

                                // The activity is looked up again at click time, since the one
                                // captured when the dialog was built may no longer be on top.
                                // processUrl is skipped if the stack has no current activity.
                                Activity activity = PbActivityStack.getInstance().currentActivity();
                                if (activity != null) {
                                    PbHybridBaseActivity.processUrl(activity, firstBean.url);
                                }
                            }

                            @Override
                            public void onCloseClicked(View view, PbNotificationDialog dialog) {
                                dialog.dismiss();
                            }
                        });


                break;
            default:
                dialog.setButtonsShown(false, true)
                        .setButtonsAppearance(false, "", true, "确定")
                        .setOnClickListener(new PbDialogViewHolder.OnButtonClickedListener() {
                            @Override
                            public void onLeftClicked(View view, PbNotificationDialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onRightClicked(View view, PbNotificationDialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onCloseClicked(View view, PbNotificationDialog dialog) {
                                dialog.dismiss();
                            }
                        });
                break;
        }

        // Reached by every single-message branch except the failure branch, which returns early if
        // the dialog is already showing.
        dialog.show();
    }
}
