package com.galrero.pbkit.pbjg;

/**
 * One futures company of the company list: its id and name, whether it is offered ("1"), the
 * quote and trade market types it supports ("8|0|..."), and its trade and cloud-notice server
 * lists.
 */
public class PbJgBean {
    public String jgID = "";
    public String jgName = "";
    public String jgSupport = "";
    public String jgHQSupport = "";
    public String jgTradeSupport = "";
    public String jgTradeServer = "";
    public String jgYTZServer = "";
    public String jgTradeMarket = "";
}
