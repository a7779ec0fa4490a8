package com.galrero.pbmobile.stockdetail.strategy;

import java.util.ArrayList;

/**
 * Strategy signals a K-line chart draws.
 */
public interface IPSignalData {
    ArrayList<StrategySign> getSigns();
}
