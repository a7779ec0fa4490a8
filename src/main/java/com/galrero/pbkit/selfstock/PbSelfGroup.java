package com.galrero.pbkit.selfstock;

import com.galrero.hqunit.data.PbCodeInfo;

import java.util.ArrayList;

/**
 * One watch-list group: its plate id, its name and its contracts in display order. A contract is
 * the same contract when market and code match; a group holds each contract once.
 */
public class PbSelfGroup {

    public static final int PLATE_ID_DEFAULT_SELF = 3;

    public int mPlateId;
    public String mPlateName;
    public ArrayList<PbCodeInfo> mContractList;

    public PbSelfGroup(int plateId, String plateName) {
        this(plateId, plateName, new ArrayList<PbCodeInfo>());
    }

    public PbSelfGroup(int plateId, String plateName, ArrayList<PbCodeInfo> contracts) {
        mPlateId = plateId;
        mPlateName = plateName;
        mContractList = new ArrayList<>();
        addContractList(contracts);
    }

    public static boolean isDefaultSelf(int plateId) {
        return plateId == PLATE_ID_DEFAULT_SELF;
    }

    public synchronized ArrayList<PbCodeInfo> getContractList() {
        return new ArrayList<>(mContractList);
    }

    public synchronized int getContractCount() {
        return mContractList.size();
    }

    /**
     * The position of the contract in the group, or -1.
     */
    public synchronized int isContractExist(PbCodeInfo info) {
        if (info == null) {
            return -1;
        }
        for (int i = 0; i < mContractList.size(); i++) {
            PbCodeInfo item = mContractList.get(i);
            if (item != null && item.MarketID == info.MarketID
                    && item.ContractID != null && item.ContractID.equals(info.ContractID)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * New contracts go to the top of the group.
     */
    public synchronized void addContract(PbCodeInfo info) {
        if (info != null && isContractExist(info) < 0) {
            mContractList.add(0, info);
        }
    }

    public synchronized void addContractList(ArrayList<PbCodeInfo> list) {
        if (list == null) {
            return;
        }
        for (int i = list.size() - 1; i >= 0; i--) {
            addContract(list.get(i));
        }
    }

    public synchronized void topContract(PbCodeInfo info) {
        int index = isContractExist(info);
        if (index > 0) {
            mContractList.add(0, mContractList.remove(index));
        }
    }

    public synchronized void removeContract(PbCodeInfo info) {
        int index = isContractExist(info);
        if (index >= 0) {
            mContractList.remove(index);
        }
    }

    public synchronized void removeContractList(ArrayList<PbCodeInfo> list) {
        if (list == null) {
            return;
        }
        for (PbCodeInfo info : list) {
            removeContract(info);
        }
    }

    /**
     * Puts newInfo where oldInfo was; nothing when oldInfo is not in the group.
     */
    public synchronized void updateContract(PbCodeInfo oldInfo, PbCodeInfo newInfo) {
        int index = isContractExist(oldInfo);
        if (index >= 0 && newInfo != null) {
            int other = isContractExist(newInfo);
            mContractList.set(index, newInfo);
            if (other >= 0 && other != index) {
                mContractList.remove(other);
            }
        }
    }

    /**
     * Replaces the contracts with this list, in its order.
     */
    public synchronized void updateContractList(ArrayList<PbCodeInfo> list) {
        mContractList.clear();
        if (list != null) {
            for (PbCodeInfo info : list) {
                if (info != null && isContractExist(info) < 0) {
                    mContractList.add(info);
                }
            }
        }
    }
}
