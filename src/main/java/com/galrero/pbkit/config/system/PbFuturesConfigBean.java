/*
 * Holds the single configuration object for market type "8". After the base settings load, it
 * reads the main contract list (主力合约) from 1000.ini into two parallel lists of market numbers and
 * codes, then sends them in one base-data query to PbHQController. initZLHY first makes sure a
 * copy of 1000.ini exists in file service storage, copying it from the assets if absent, and reads
 * with isDynamin true. If that copy fails or the read yields nothing, it reads again with
 * isDynamin false. The lists are copy-on-write, and the getters hand out copies.
 */
package com.galrero.pbkit.config.system;

import android.content.res.AssetManager;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbIniFile;
import com.galrero.commutils.fileutils.PbJSONArray;
import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.pbkit.hq.PbHQController;
import com.galrero.uimanager.data.PbGlobalData;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class PbFuturesConfigBean extends PbBaseMarketConfigBean {
    private static PbFuturesConfigBean instance = null;
    /**
     * Parallel with zlhyCodes: index i of each list describes one contract, and loadZLHYList
     * clears and refills both together.
     */
    private CopyOnWriteArrayList<Short> zlhyMarkets;
    private CopyOnWriteArrayList<String> zlhyCodes;

    public static PbFuturesConfigBean getInstance() {
        if (instance == null) {
            instance = new PbFuturesConfigBean();
        }
        return instance;
    }

    private PbFuturesConfigBean() {
        PbBaseMarketConfigBean.Builder builder = new Builder()
                .marketType("8")
                .hqMarketFilename("PbQiHuoMarketV2.xml")
                .titleSettingFilename("PbQHTitleSetting.xml")
                .userTitleSettingFilename("PbQHTitleSetting.dat")
                .titleConfigPrefKey("qhconfigpref")
                ;
        build(builder);
    }

    @Override
    public void initSettings() {
        super.initSettings();
        initZLHY();
    }

    public void initZLHY() {
        //主力合约
        if (ensureIniFile()) { //优先使用外部传入的ini配置
            loadZLHYList(true);
        } else {
            loadZLHYList(false);
        }

        // The second read also runs when the first source produced no entries, not only when
        // ensureIniFile failed.
        if (null == zlhyMarkets
                || zlhyMarkets.size() <= 0
                || null == zlhyCodes
                || zlhyCodes.size() <= 0) {
            loadZLHYList(false);
        }

        // Runs after every load, but returns without sending a request when either list is empty.
        requestZLHYBaseInfo();
    }

    private void requestZLHYBaseInfo() {
        if (null == zlhyMarkets || zlhyMarkets.size() <= 0 || null == zlhyCodes || zlhyCodes.size() <= 0) {
            return;
        }
        PbJSONArray mJSONArray = new PbJSONArray();
        // Pairs entries by index and stops at the shorter list. For markets [3] and codes ["ABC"],
        // the array holds one object with "3" set to "3" and "4" set to "ABC", and the whole array
        // goes under key "2".
        for (int i = 0; i < zlhyMarkets.size() && i < zlhyCodes.size(); i++) {
            PbJSONObject codeJSON = new PbJSONObject();
            codeJSON.put("3", PbSTD.IntToString(zlhyMarkets.get(i).shortValue()), false);
            codeJSON.put("4", zlhyCodes.get(i), false);
            mJSONArray.add(codeJSON.getString());
        }
        PbJSONObject mJSONObject = new PbJSONObject();
        mJSONObject.put("2", mJSONArray.getString(), true);
        String mContent = mJSONObject.toJSONString();
        PbLog.d("requestFutureBaseInfoOfZLHY request");
        // Passes the JSON text with the fixed arguments -1, -1 and 103; the return value is not
        // used here.
        PbHQController.getInstance().HQQueryBaseData(-1, -1, 103, mContent);
        PbLog.i("requestFutureBaseInfoOfZLHY", mContent);
    }

    private boolean ensureIniFile() {
        PbFileService mFileService = new PbFileService(PbGlobalData.getInstance().getContext());
        String fileName = "1000.ini";
        // A negative size means no copy exists yet. In that case the asset 1000.ini is copied in
        // and true is returned. An existing file returns true at once. Only an IOException while
        // opening or copying returns false.
        if (mFileService.getFileSize(fileName) < 0) {
            AssetManager assetManager = PbGlobalData.getInstance().getContext().getAssets();
            InputStream inputStream = null;
            try {
                inputStream = assetManager.open("1000.ini");
                mFileService.copyFile(inputStream, fileName);
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                // The asset stream is closed on every path, including after a failed copy.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            return true;
        }
    }

    private void loadZLHYList(boolean isDynamin) {
        PbIniFile iniFile;
        // When true, the reader is configured with setFilePath on a fresh instance; when false, it
        // uses the two-argument constructor. Both name 1000.ini.
        if (isDynamin) {
            iniFile = new PbIniFile();
            iniFile.setFilePath(PbGlobalData.getInstance().getContext(), "1000.ini");
        } else {
            iniFile = new PbIniFile(PbGlobalData.getInstance().getContext(), "1000.ini");
        }


        // The lists are cleared in place rather than replaced, so the fallback call in initZLHY
        // discards the first call's results.
        if (null == zlhyMarkets) {
            zlhyMarkets = new CopyOnWriteArrayList<Short>();
        } else {
            zlhyMarkets.clear();
        }

        if (null == zlhyCodes) {
            zlhyCodes = new CopyOnWriteArrayList<String>();
        } else {
            zlhyCodes.clear();
        }

        for (int i = 0; i < 10000; i++) {
            String sectionName = "国内期货主力";
            String keyName = String.valueOf(i + 1);
            // For each numbered key, section 国内期货主力 is tried first, and 主力合约 only when that value
            // is empty, so the two sections can be mixed key by key.
            String value = iniFile.ReadString(sectionName, keyName, "");
            if (null == value || value.isEmpty()) {
                sectionName = "主力合约";
                value = iniFile.ReadString(sectionName, keyName, "");
            }

            // Scanning stops at the first key missing from both sections, because "" splits into
            // one element. Entries use the form market,code, for example "2=3,ABC".
            String[] valueArray = value.split(",");
            if (valueArray.length < 2) {
                break;
            }
            String market = valueArray[0];
            String code = valueArray[1];
            zlhyMarkets.add(Short.valueOf(market));
            zlhyCodes.add(code);
        }
    }

    /**
     * Returns a new list built from the current contents, so callers may change it freely. Returns
     * null before the first load.
     */
    public ArrayList<Short> getZLHYMarketList() {
        if (zlhyMarkets == null) {
            return null;
        }
        ArrayList<Short> list = new ArrayList<Short>();
        for(Short market: zlhyMarkets){
            list.add(new Short(market.shortValue()));
        }
        return list;
    }

    public ArrayList<String> getZLHYCodeList() {
        if (zlhyCodes == null) {
            return null;
        }
        ArrayList<String> list = new ArrayList<String>();
        for(String code: zlhyCodes){
            list.add(code);
        }
        return list;
    }
}
