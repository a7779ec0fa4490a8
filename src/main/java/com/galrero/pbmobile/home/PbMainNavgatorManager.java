/*
 * Holds the app's bottom-navigation models in one lazily created, process-wide instance. Models
 * are looked up by level, and any miss falls back to the first model. The level-0 model supplies
 * the menu items and picks the start page, combining the preference the user saved with the
 * model's default. It also forwards tab-position requests to a listener, if one is registered.
 */
package com.galrero.pbmobile.home;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.sdk.OnNavItemClickListener;
import com.galrero.uimanager.data.PbMainNavigatorItem;

import java.util.ArrayList;

/**管理底部的fragment
 */
public class PbMainNavgatorManager {
    /**
     * Filled by callers outside this class. The lookups below scan it in order.
     */
    public ArrayList<PbMainNavigatorModel> mNavigatorModelList = new ArrayList<PbMainNavigatorModel>();

    private static PbMainNavgatorManager instance = null;
    private OnNavItemClickListener navItemClickListener;

    /**
     * Synchronized so concurrent first calls still create only one instance.
     */
    public static synchronized PbMainNavgatorManager getInstance() {
        if (instance == null) {
            instance = new PbMainNavgatorManager();
        }
        return instance;
    }

    private PbMainNavgatorManager() {

    }

    /**
     * Returns the first model whose mLevel matches, or the first model when none matches, or null
     * when the list is empty.
     */
    public PbMainNavigatorModel getNavigatorModelByLevel(int level) {
        for (int i = 0; i < mNavigatorModelList.size(); i++) {
            if (level == mNavigatorModelList.get(i).mLevel) {
                return mNavigatorModelList.get(i);
            }
        }
        if(mNavigatorModelList.size()>0){
            return mNavigatorModelList.get(0);
        }
        return null;
    }

    /**
     * Returns an empty list rather than null when no models are loaded.
     */
    public ArrayList<PbMainNavigatorItem> getNavigatorItemList() {
        PbMainNavigatorModel navigatorModel = getNavigatorModelByLevel(0);
        if (navigatorModel == null) {
            return new ArrayList<PbMainNavigatorItem>();
        }
        return navigatorModel.getNavMenuList();
    }

    /**
     * A saved page id chooses the matching item's index. Example: a saved id 5 with item page ids
     * [3, 5, 7] returns index 1. A saved id not in the list keeps mDefaultItemIndex. With nothing
     * saved (-1), the default item's page id is stored first.
     */
    public PbMainNavigatorItem getFirstChoiceNavigatorItem(){
        PbMainNavigatorModel mainNavigatorModel = getNavigatorModelByLevel(0);
        ArrayList<PbMainNavigatorItem> itemList = mainNavigatorModel.getNavMenuList();
        PbMainNavigatorItem defaultItem = mainNavigatorModel.getDefaultItem();
        int defaultIndex = mainNavigatorModel.mDefaultItemIndex;
        //读取用户设置的打开APP首页
        int settingId = getFirstEnterPageId();
        if(settingId != -1){
            for(int i=0; i<itemList.size(); i++){
                if(itemList.get(i).mPageId == settingId){
                    defaultIndex = i;
                    break;
                }
            }
        }else{
            //当没有设置初始选项时，存入默认配置
            setFirstEnterPageId(defaultItem.mPageId);
        }
        return itemList.get(defaultIndex);
    }

    //获取打开APP首页配置
    private int getFirstEnterPageId(){
        return PbPreferenceEngine.getInstance().getInt("MySettingConfig", "AppFirstEnterPage", -1);
    }

    //存储打开APP首页配置
    public void setFirstEnterPageId(int pagerId){
        PbPreferenceEngine.getInstance().saveInt("MySettingConfig", "AppFirstEnterPage", pagerId);
    }

    /**
     * Only one listener is kept, and a later call replaces it.
     */
    public void setOnNavItemClickListener(OnNavItemClickListener navItemClickListener){
        this.navItemClickListener = navItemClickListener;
    }

    /**
     * Does nothing while no listener is set.
     */
    public void setNavigatorPosition(int position){
        if(navItemClickListener != null){
            navItemClickListener.onNavItemClick(position);
        }
    }
}
