/*
 * Declares the callbacks a quote listener implements: one for every reply, with module, request
 * and function numbers, error code and last-pack flag, one for raw pushes by topic and submode,
 * and five that hand over PbCodeInfo lists for quote pushes and the ReChao, Trend, KLine and
 * Detail results.
 */
package com.galrero.pbkit.hq;

import com.galrero.hqunit.data.PbCodeInfo;

import net.minidev.json.JSONObject;

import java.util.ArrayList;

/**
 * Receives the quote module's replies and pushes as PbHQController dispatches them.
 */
public interface PbHQListener {

    void onHQDataAllReturn(int moduleId, int reservId, int hOwner, int hRecv, int reqNo, int functionNo, long errorCode, int isLastPack, int size, JSONObject data);

    void onHQDataPush(int hOwner, int reservId, int topic, int submode, JSONObject data);

    void onHQQuotationPushResult(ArrayList<PbCodeInfo> codes, int reservId, int topic, int submode, JSONObject data);

    void onHQReChaoDataResult(ArrayList<PbCodeInfo> codes, int reqNo);

    void onHQTrendDataResult(ArrayList<PbCodeInfo> codes, int reservId);

    void onHQKLineDataResult(ArrayList<PbCodeInfo> codes, int reservId);

    void onHQDetailDataResult(ArrayList<PbCodeInfo> codes, int reservId);
}
