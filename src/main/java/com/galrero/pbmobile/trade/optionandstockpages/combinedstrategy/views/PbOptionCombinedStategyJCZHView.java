package com.galrero.pbmobile.trade.optionandstockpages.combinedstrategy.views;

public class PbOptionCombinedStategyJCZHView {
}
