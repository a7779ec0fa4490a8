package com.galrero.pbmobile.customui.push;

import com.galrero.hqunit.data.PbCodeInfo;

import java.util.List;

/**
 * The rows of a pushed list and the contracts whose quotes keep them current.
 */
public interface PbPushDataInput<T> {
    List<T> getListDatas();

    List<PbCodeInfo> getContracts();
}
