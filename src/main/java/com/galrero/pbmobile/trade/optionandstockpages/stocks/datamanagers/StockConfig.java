package com.galrero.pbmobile.trade.optionandstockpages.stocks.datamanagers;

public class StockConfig {
}
