/*
 * Builds one indicator-selection slot per chart area from the manager's selected main and sub
 * lists, and keeps each slot's choice stored in preferences. Construction fills the key array
 * first, then loads the slots: the main area at index 0, or a null placeholder when there is no
 * main list, followed by the sub areas in order. Each slot restores its position from the id
 * stored under its own preference key. Every change of position looks up a draw implementation
 * through a cache shared by all slots of this selection, and saves the new id back.
 */
package com.galrero.pbmobile.customui.render.index;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.customui.indexgraph.IndexDrawInterface;
import com.galrero.pbmobile.customui.indexgraph.PbIndexBean;
import com.galrero.pbmobile.customui.indexgraph.PbIndexManager;
import com.galrero.pbmobile.customui.render.PbFFConstants;

import java.util.ArrayList;
import java.util.HashMap;

public class PbIndexSelection {

    /**
     * Slots in area order; index 0 is the main area and may hold null, and later entries are sub
     * areas.
     */
    protected ArrayList<IndexDataImpl> indexDataImpls;

    /**
     * Preference keys by area index: 0 for the main area, 1 and up for the sub areas.
     */
    protected String[] keysOfPres;

    public PbIndexSelection() {
        indexDataImpls = new ArrayList<>();
        // Keys must exist before loading, because each slot is built with a key from this array; a
        // subclass override of initKeysPres takes effect here.
        initKeysPres();
        initIndexes();
    }

    /**
     * Returns a new list, so adding or removing entries leaves the stored list alone, but the slot
     * objects inside are the same ones.
     */
    public ArrayList<IPAbsIndexData> getIndexDataImpls() {
        ArrayList<IPAbsIndexData> impls = new ArrayList<>();
        impls.addAll(indexDataImpls);
        return impls;
    }

    protected void initIndexes() {
        loadAllSelectedIndexes();
    }

    /**
     * Looks up the key for an area; an index past the array, for example 4 with the four default
     * keys, throws IllegalArgumentException.
     */
    protected String getPrefKeysOfIndex(int index) {

        if (keysOfPres == null || keysOfPres.length == 0)
            initKeysPres();

        if (index < keysOfPres.length) {
            return keysOfPres[index];
        } else {
            throw new IllegalArgumentException("get pref keys of index wrong. position:" + index + " length:" + keysOfPres.length);
        }
    }


    /**
     * Number of sub areas the loader fills; with four keys it must be at most 3, since sub area i
     * uses key i + 1.
     */
    protected int getSizeOfSubIndex() {
        return PbFFConstants.getMaxSubViewNum();
    }

    protected void initKeysPres() {
        keysOfPres = new String[]{"previous_kline_main_id", "previous_kline_sub_id",
                "previous_kline_third_id", "previous_kline_fourth_id"};
    }


    /**
     * Returns the position of the first bean whose IndexId equals indexId ignoring case; a null
     * list, a null id or no match all give 0, so an unknown stored id falls back to the first
     * candidate.
     */
    private int findIndexPosition(ArrayList<PbIndexBean> indexBeans, String indexId) {

        if (indexBeans == null || indexId == null)
            return 0;

        for (int i = 0; i < indexBeans.size(); i++) {
            if (indexId.equalsIgnoreCase(indexBeans.get(i).IndexId))
                return i;
        }
        return 0;
    }

    /**
     * One area's selection: the candidate list, the chosen position, the chosen bean and its draw
     * implementation.
     */
    public class IndexDataImpl implements IPAbsIndexData {
        String prefKey;
        PbIndexBean indexBean;
        IndexDrawInterface indexImpl;

        ArrayList<PbIndexBean> collection;
        int position;

        public IndexDataImpl(String prefKey) {
            this.prefKey = prefKey;
        }

        public void setCollection(ArrayList<PbIndexBean> collection) {
            this.collection = collection;
        }

        @Override
        public ArrayList<PbIndexBean> getSelectedIndexes() {
            return collection;
        }

        @Override
        public IndexDrawInterface getIndexImpls() {
            return indexImpl;
        }

        @Override
        public int getIndexPosition() {
            return position;
        }

        /**
         * A null bean clears indexBean but keeps the previous draw implementation.
         */
        public void setIndexInterface(PbIndexBean bean) {


            this.indexBean = bean;
            if (bean != null) {
                indexImpl = getOrCreateIndexImpl(bean);
            }

        }

        /**
         * Positions at or beyond the list size are ignored; a valid one updates position, bean and
         * implementation, and saves the bean's id under this slot's key.
         */
        @Override
        public void setSelectedPosition(int pos) {
            if (collection != null && pos < collection.size()) {
                position = pos;
                PbIndexBean bean = collection.get(pos);
                setIndexInterface(bean);
                PbIndexManager.getInstance().savePreviousIndicatorId(prefKey, bean.IndexId);
            }
        }


        /**
         * Restores the stored choice, passing defaultId to the manager as the fallback; an id no
         * longer in the list lands on position 0.
         */
        public void initSelectionFromPref(String defaultId) {

            if (collection == null)
                return;
            String id = PbIndexManager.getInstance().getPreviousIndicatorId(prefKey, defaultId);
            int pos = findIndexPosition(collection, id);
            setSelectedPosition(pos);
        }

        /**
         * Advances one step and wraps around, e.g. from position 2 of a three-item list back to 0;
         * does nothing when the single-tap indicator-change setting is off, and that setting
         * defaults to on.
         */
        @Override
        public void setNext() {
            if (collection == null)
                return;

            if (!PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", "PREF_KEY_IS_SINGLETAP_CHANGE_INDICATOR", true))
                return;

            position++;

            if (position == collection.size()) {
                position = 0;
            }
            setSelectedPosition(position);
        }


    }

    /**
     * The main slot must load first: loadMainSelectedIndex clears the list and puts the main slot
     * at index 0, and the sub slots are appended after it.
     */
    public void loadAllSelectedIndexes() {
        loadMainSelectedIndex(indexDataImpls);
        loadSubSelectedIndex(indexDataImpls);
    }

    /**
     * Clears the list, then adds a main slot whose default is the first bean, or adds null so the
     * sub slots still start at index 1.
     */
    protected void loadMainSelectedIndex(ArrayList<IndexDataImpl> impls) {
        if (impls == null)
            impls = new ArrayList<>();

        impls.clear();
        ArrayList<PbIndexBean> mainIndexList = PbIndexManager.getInstance().getSelectedMainIndex();
        if (mainIndexList != null && mainIndexList.size() > 0) {
            IndexDataImpl dataImpl = new IndexDataImpl((getPrefKeysOfIndex(0)));
            dataImpl.setCollection(mainIndexList);
            dataImpl.initSelectionFromPref(mainIndexList.get(0).IndexId);
            impls.add(dataImpl);
        } else {
            impls.add(null);
        }
    }

    /**
     * Creates one sub slot per sub area, all sharing the same sub list. When there are more areas
     * than beans, the extra areas default to the last bean; e.g. two beans and three areas give
     * defaults bean0, bean1, bean1. A null bean produces no slot, so later slots move down one
     * place in the list. An empty list adds nothing.
     */
    protected void loadSubSelectedIndex(ArrayList<IndexDataImpl> impls) {
        int maxSubViewNum = getSizeOfSubIndex();
        ArrayList<PbIndexBean> subIndexList = PbIndexManager.getInstance().getSelectedSubIndex();
        if (!subIndexList.isEmpty()) {

            for (int i = 0; i < maxSubViewNum; i++) {
                PbIndexBean bean;
                if (i >= subIndexList.size()) {
                    bean = subIndexList.get(subIndexList.size() - 1);
                } else {
                    bean = subIndexList.get(i);
                }

                if (bean != null) {
                    IndexDataImpl dataImpl = new IndexDataImpl(getPrefKeysOfIndex(i + 1));
                    dataImpl.setCollection(subIndexList);
                    dataImpl.initSelectionFromPref(bean.IndexId);
                    impls.add(dataImpl);
                }
            }
        }
    }

    /**
     * Draw implementations keyed by IndexId and shared by every slot, so two areas showing the
     * same indicator get the same instance.
     */
    HashMap<String, IndexDrawInterface> indexImplCache;

    private IndexDrawInterface getOrCreateIndexImpl(PbIndexBean bean) {
        if (indexImplCache == null) {
            indexImplCache = new HashMap<>();
        }

        if (indexImplCache.get(bean.IndexId) != null) {
            return indexImplCache.get(bean.IndexId);
        }

        // A null result is not cached, so the next request for that id asks the manager again.
        IndexDrawInterface impl = PbIndexManager.getInstance().createIndexImpl(bean);
        if (impl != null) {
            indexImplCache.put(bean.IndexId, impl);
        }

        return impl;

    }

}
