package com.galrero.pbmobile.sdk.minihq;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.pbkit.hq.PbHQListener;

import net.minidev.json.JSONObject;

import java.util.ArrayList;

/**
 * Quote replies handed to a host app that embeds the mini quote view, in the order and form the
 * quote controller dispatches them.
 */
public interface OnDataRespond extends PbHQListener {
    void onHQTrendDataResult(ArrayList<PbCodeInfo> body, int size);

    void onHQKLineDataResult(ArrayList<PbCodeInfo> body, int size);

    void onHQDetailDataResult(ArrayList<PbCodeInfo> body, int size);

    void onHQQuotationPushResult(ArrayList<PbCodeInfo> infoList, int marketId, int reservId, int nameTableUpdate, JSONObject jData);

    void onHQDataAllReturn(int requestNo, int functionNo, int nextPosition, int moduleId, int subModuleId,
                           int exchangeId, long uniqueRecordId, int errorNo, int reservedId, JSONObject jData);

    void onHQDataPush(int dataTypeId, int uniqueRecordId, int functionId, int moduleId, JSONObject jData);

    void onHQReChaoDataResult(ArrayList<PbCodeInfo> contractList, int reChaoLevel);
}
