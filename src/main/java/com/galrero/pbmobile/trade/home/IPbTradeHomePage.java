/*
 * Declares a trade home page that receives connection-state callbacks and accepts a login type.
 */
package com.galrero.pbmobile.trade.home;

import com.galrero.pbmobile.PbJYConnectStateReceiver;

public interface IPbTradeHomePage extends PbJYConnectStateReceiver.JYConnectListener {
    public void setLoginType(String loginType);
}
