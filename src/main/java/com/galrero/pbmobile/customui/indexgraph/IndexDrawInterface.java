package com.galrero.pbmobile.customui.indexgraph;

import android.util.Pair;

import com.galrero.hqunit.data.PbKLineRecord;
import com.galrero.hqunit.data.PbStockRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * What an index view needs from an indicator: its series computed from K-line records, titles,
 * Y axis labels and drawing hints.
 */
public interface IndexDrawInterface {
    PbIndexBean getBean();

    double[][] getIndexData(int count, ArrayList<PbKLineRecord> data);

    List<String> getTitles(double[][] data, int index, PbStockRecord recordstk);

    List<String> getFormatTitleStrings(double[][] data, int index, PbStockRecord recordstk);

    String getTitleDigestParams();

    int[] getPeriodParams(int size);

    String[] getYCoordinates(double min, double max, PbStockRecord recordstk);

    /**
     * Values the Y range always takes in, as ((top, bottom), span for flat data), or null to scale
     * on the data alone.
     */
    Pair<Pair<Double, Double>, Double> getRangeValue();

    /**
     * Extra per-bar drawing data of the last getIndexData, e.g. SAR's colour states; null if none.
     */
    Object getDescription();

    boolean drawZeroLine();

    ArrayList<IndexDrawInterface> getOverlayIndex();
}
