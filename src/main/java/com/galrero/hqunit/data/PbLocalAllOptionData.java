package com.galrero.hqunit.data;

/**
 * Option base data: the option's terms and its reference prices.
 */
public class PbLocalAllOptionData {
    public PbOptionRecord optionData = new PbOptionRecord();
    public int nLastClose = PbHQRecord.EMPTY_PRICE;
    public int nLastClear = PbHQRecord.EMPTY_PRICE;
    public int nLastPrice = PbHQRecord.EMPTY_PRICE;
}
