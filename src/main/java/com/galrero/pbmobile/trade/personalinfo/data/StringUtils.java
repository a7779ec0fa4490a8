package com.galrero.pbmobile.trade.personalinfo.data;

import com.galrero.pbmobile.trade.tradedetailpages.utils.PbTradeDetailUtils;

public class StringUtils {

    /**
     * The customer id as account numbers are shown elsewhere: all but the ends starred, unless
     * the config asks for full accounts. Null gives "".
     */
    public static String hideCustomerId(String customerId) {
        if (customerId == null) {
            return "";
        }
        return PbTradeDetailUtils.secrityAccount(customerId);
    }
}
