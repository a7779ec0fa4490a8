/*
 * Builds and shows the share targets for one screen. setDatas turns each data bean into a share
 * module by its concrete class, and mShareModules keeps them in argument order. show and
 * shareImmediately act on that list. The popup is created once and reused, and it reads the same
 * list object. setCallback hands one listener to the modules that exist at that moment, so it has
 * to follow setDatas; a later setDatas creates new modules without it. clearShareModels releases
 * the modules and the popup.
 */
package com.galrero.pbmobile.sharemanager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.galrero.pbmobile.sharemanager.sharedestination.PbSystemShare;
import com.galrero.pbmobile.sharemanager.sharedestination.PbTencentQQShare;
import com.galrero.pbmobile.sharemanager.sharedestination.PbTencentWXShare;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.ArrayList;
import java.util.List;

public class PbShareManager {
    public List<PbShareInterface> mShareModules = new ArrayList<>();
    private PbShareGridViewPopupWindow popupWindow;


    /**
     * @param dataBeans DataBeans
     * @return
     */
    public PbShareManager setDatas(PbShareDataInterface... dataBeans) {
        // The list is cleared first, so each call replaces the targets instead of adding to them.
        // Null beans and beans with an empty app id are skipped. For example, three beans with one
        // empty id give two modules.
        mShareModules.clear();
        for (PbShareDataInterface dataBean : dataBeans) {
            if (dataBean == null || TextUtils.isEmpty(dataBean.getAppId())) {
                continue;
            }

            PbShareInterface shareModel = null;
            // The three bean classes are siblings under BaseShareDataBean, so the order of these
            // instanceof checks does not change which class is picked.
            if (dataBean instanceof PbShareDataInterface.SystemDataBean) {
                shareModel = new PbSystemShare((PbShareDataInterface.SystemDataBean) dataBean);

            } else if (dataBean instanceof PbShareDataInterface.WxDataBean) {
                shareModel = new PbTencentWXShare((PbShareDataInterface.WxDataBean) dataBean);

            } else if (dataBean instanceof PbShareDataInterface.QQDataBean) {
                shareModel = new PbTencentQQShare((PbShareDataInterface.QQDataBean) dataBean);
            }

            mShareModules.add(shareModel);
        }
        return this;
    }

    /**
     * 清空所有分享模块。在onDestroy等时机建议调用此方法，否则可能存在泄露Activity的风险。
     */
    public void clearShareModels() {
        // Only WX modules get clearData before the list is emptied. Other modules are just dropped
        // from the list.
        for (PbShareInterface mShareModule : mShareModules) {
            if (mShareModule instanceof PbTencentWXShare) {
                ((PbTencentWXShare) mShareModule).clearData();
            }
        }
        mShareModules.clear();
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // The old popup held a reference to mShareModules. Dropping it makes the next show build a
        // new popup with the context passed then.
        popupWindow = null;
    }


    /**
     * @param view    View
     * @param context Context
     */
    public void show(View view, Context context) {
        if (mShareModules.size() == 0) {
            return;
        }
        // The first show inflates with its context. Later shows ignore the new context and only
        // refresh the adapter, since setDatas may have changed the shared list.
        if (popupWindow == null) {
            popupWindow = new PbShareGridViewPopupWindow(mShareModules, context);
        } else {
            popupWindow.notifyDatasetChanged();
        }
        // Centred in the window of the given view, with no offset.
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * 直接分享
     */
    public void shareImmediately() {
        // Shares with the first module only. When setDatas kept no bean nothing is shared, as in show().
        if (mShareModules.size() == 0) {
            return;
        }
        // The first module comes from the first bean that setDatas kept, not necessarily the first
        // argument.
        PbShareInterface shareInterface = mShareModules.get(0);
        if (shareInterface != null) {
            shareInterface.doShare();
        }
    }

    /**
     * 设置回调，分发给各分享模块
     *
     * @param pbShareCallBackInterface PbShareCallBackInterface
     * @return
     */
    public PbShareManager setCallback(final PbShareCallBackInterface pbShareCallBackInterface) {
        if (mShareModules != null && mShareModules.size() > 0) {
            for (PbShareInterface mShareModule : mShareModules) {
                mShareModule.setCallBack(pbShareCallBackInterface);
            }
        }
        return this;
    }

    /**
     * For each WX module it calls the static PbTencentWXShare.setCallBack with the intent and an
     * empty handler. With several WX modules, the same static call repeats once per module.
     */
    public PbShareManager onWxCallBack(final Intent intent) {
        if (mShareModules != null && mShareModules.size() > 0) {
            for (PbShareInterface mShareModule : mShareModules) {
                if (mShareModule instanceof PbTencentWXShare) {
                    PbTencentWXShare.setCallBack(new IWXAPIEventHandler() {
                        @Override
                        public void onReq(BaseReq baseReq) {
                        }

                        @Override
                        public void onResp(BaseResp baseResp) {
                        }
                    }, intent);
                }
            }
        }
        return this;
    }
}
