package com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy;

public class PbOptionCombinedStrategyUtils {
}
