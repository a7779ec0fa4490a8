package com.galrero.pbmobile.trade.optionandstockpages.options.datamanagers;

public class OptionListConfigs {
}
