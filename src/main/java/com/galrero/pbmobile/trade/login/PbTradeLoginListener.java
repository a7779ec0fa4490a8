package com.galrero.pbmobile.trade.login;

/**
 * A screen that shows the trade page chosen after a login.
 */
public interface PbTradeLoginListener {
    /** Show the trade home (guide) page for the login type. */
    void gotoTradeGuideFragment(String loginType);

    /** Show the order pages for the login type. */
    void gotoTradeOrderPager(String loginType);
}
