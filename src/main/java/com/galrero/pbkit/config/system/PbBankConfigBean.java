/*
 * Holds the single configuration object for market type "X". After the base settings load,
 * initSettings fills two pairs of parallel lists from ini files under the resource config path:
 * one pair from section YHZL of yhzl.ini and one from section MNJY of monijiaoyi.ini. Index i of a
 * market list and its code list describe one entry. The lists stay null until initSettings runs,
 * so the getters return null before that.
 */
package com.galrero.pbkit.config.system;

import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.uimanager.data.PbGlobalData;

import java.util.ArrayList;

public class PbBankConfigBean extends PbBaseMarketConfigBean {
    public ArrayList<String> mMNJYCodeArray;
    public ArrayList<Short> mMNJYMarketArray;
    public ArrayList<String> mYHZLCodeArray;
    public ArrayList<Short> mYHZLMarketArray;

    private static PbBankConfigBean instance = null;

    /**
     * Creates the one instance on the first call; every later call returns that same object.
     */
    public static PbBankConfigBean getInstance() {
        if (instance == null) {
            instance = new PbBankConfigBean();
        }
        return instance;
    }

    private PbBankConfigBean() {
        PbBaseMarketConfigBean.Builder builder = new Builder()
                .marketType("X")
                .hqMarketFilename("PbBankMarket.xml")
                .titleSettingFilename("PbBankTitleSetting.xml")
                .userTitleSettingFilename("PbBankTitleSetting.dat")
                .titleConfigPrefKey("bankconfigpref")
                ;
        build(builder);
    }

    @Override
    public void initSettings() {
        // The base settings load first; the two list loads then fill only this class's own fields.
        super.initSettings();
        loadYHZLList();
        loadMNJYList();
    }

    private void loadYHZLList() {
        PbIniFile iniFile = new PbIniFile();
        iniFile.setFilePathAndName(PbGlobalData.getInstance().getContext(), PbGlobalData.getInstance().getPbresConfPathWithFileName("yhzl.ini"));

        // An existing list is cleared in place rather than replaced, so references already handed
        // out by the getters see the reloaded contents.
        if (null == mYHZLMarketArray) {
            mYHZLMarketArray = new ArrayList<>();
        } else {
            mYHZLMarketArray.clear();
        }

        if (null == mYHZLCodeArray) {
            mYHZLCodeArray = new ArrayList<>();
        } else {
            mYHZLCodeArray.clear();
        }

        // Reads keys "1", "2", … in order, up to 10000 entries. It stops at the first key that is
        // missing or has no comma, because splitting "" gives one element. For example "1=3,ABC"
        // adds market 3 and code "ABC", and fields after the second are ignored. A non-numeric
        // market makes Short.valueOf throw NumberFormatException, which leaves the earlier entries
        // in place.
        for (int i = 0; i < 10000; i++) {
            String sectionName = "YHZL";
            String keyName = String.valueOf(i + 1);
            String value = iniFile.ReadString(sectionName, keyName, "");
            String[] valueArray = value.split(",");
            if (valueArray.length < 2) {
                break;
            }
            String market = valueArray[0];
            String code = valueArray[1];
            mYHZLMarketArray.add(Short.valueOf(market));
            mYHZLCodeArray.add(code);
        }
    }

    private void loadMNJYList() {
        PbIniFile iniFile = new PbIniFile();
        iniFile.setFilePathAndName(PbGlobalData.getInstance().getContext(), PbGlobalData.getInstance().getPbresConfPathWithFileName("monijiaoyi.ini"));

        if (null == mMNJYMarketArray) {
            mMNJYMarketArray = new ArrayList<Short>();
        } else {
            mMNJYMarketArray.clear();
        }

        if (null == mMNJYCodeArray) {
            mMNJYCodeArray = new ArrayList<String>();
        } else {
            mMNJYCodeArray.clear();
        }

        // Uses the same numbered-key scan and stop rule as loadYHZLList, on section MNJY.
        for (int i = 0; i < 10000; i++) {
            String sectionName = "MNJY";
            String keyName = String.valueOf(i + 1);
            String value = iniFile.ReadString(sectionName, keyName, "");
            String[] valueArray = value.split(",");
            if (valueArray.length < 2) {
                break;
            }
            String market = valueArray[0];
            String code = valueArray[1];
            mMNJYMarketArray.add(Short.valueOf(market));
            mMNJYCodeArray.add(code);
        }
    }

    /**
     * Returns the live list, not a copy, so changes made by a caller alter the stored
     * configuration.
     */
    public ArrayList<Short> getYHZLMarketList() {
        return mYHZLMarketArray;
    }

    public ArrayList<String> getYHZLCodeList() {
        return mYHZLCodeArray;
    }

    public ArrayList<Short> getMNJYMarketList() {
        return mMNJYMarketArray;
    }

    public ArrayList<String> getMNJYCodeList() {
        return mMNJYCodeArray;
    }
}
