/*
 * Trend-chart variant of the selection. It uses its own preference keys and loads from the
 * manager's trend lists instead of the K-line lists. The result is a main slot at index 0, or
 * null, and at most one sub slot, whose default is the first sub bean.
 */
package com.galrero.pbmobile.customui.render.index;

import com.galrero.pbmobile.customui.indexgraph.PbIndexBean;
import com.galrero.pbmobile.customui.indexgraph.PbIndexManager;

import java.util.ArrayList;

public class PbTrendIndexSelection extends PbIndexSelection {

    @Override
    protected void initKeysPres() {
        // Separate keys keep trend choices apart from the K-line choices stored by the base class.
        keysOfPres = new String[]{"previous_trend_main_id", "previous_trend_sub_id",
        "previous_trend_third_id", "previous_trend_fourth_id"};
    }

    @Override
    public void loadAllSelectedIndexes() {

        // 主图曲线
        if (indexDataImpls == null) {
            indexDataImpls = new ArrayList<>();
        }

        // Cleared first so that reloading replaces the slots instead of adding to them.
        indexDataImpls.clear();
        ArrayList<PbIndexBean> mainIndexList = PbIndexManager.getInstance().getSelectedTrendMainIndex();
        if (mainIndexList != null && mainIndexList.size() > 0) {
            IndexDataImpl dataImpl = new IndexDataImpl((getPrefKeysOfIndex(0)));
            dataImpl.setCollection(mainIndexList);
            dataImpl.initSelectionFromPref(mainIndexList.get(0).IndexId);
            indexDataImpls.add(dataImpl);
        } else {
            indexDataImpls.add(null);
        }
        // Unlike the base loader, this tolerates a null or empty sub list and a null first bean;
        // in those cases only the main entry remains.
        ArrayList<PbIndexBean> subIndexList = PbIndexManager.getInstance().getSelectedTrendSubIndex();
        if (subIndexList != null && subIndexList.size() > 0) {
            PbIndexBean bean = subIndexList.get(0);
            if(bean != null){
                IndexDataImpl dataImpl = new IndexDataImpl((getPrefKeysOfIndex(1)));
                dataImpl.setCollection(subIndexList);
                dataImpl.initSelectionFromPref(bean.IndexId);
                indexDataImpls.add(dataImpl);
            }
        }
    }


}
