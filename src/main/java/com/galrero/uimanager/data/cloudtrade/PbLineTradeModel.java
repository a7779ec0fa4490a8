package com.galrero.uimanager.data.cloudtrade;

public class PbLineTradeModel {
    public boolean AbsoluteBreakEven;
    public boolean AbsoluteStopLoss;
    public boolean AbsoluteStopProfit;
    public String FlowPrice;
    public String OffsetFlag;
    public String OpenPrice;
    public String StopLossCheckPriceCount;
    public String StopLossCheckPriceType;
    public String StopLossOrderPriceOffset;
    public float StopLossPrice;
    public String StopLossSpread;
    public String StopProfitOrderPriceOffset;
    public String StopProfitOrderPriceType;
    public float StopProfitPrice;
    public String StopProfitSpread;
    public String bindId;
    public CharSequence contractName;
    public String createUser;
    public CharSequence direction;
    public String id;
    public boolean isDragged;
    public CharSequence kpbz;
    public String limitPrice;
    public String limitPriceOffset;
    public String limitPriceType;
    public String operator;
    public String source;
    public String status;
    public String subType;
    public String timeCondition;
    public CharSequence tjdName;
    public String tradeCode;
    public String tradeMarket;
    public String type;
    public String userId;
    public String value;
    public int volume;
    private boolean absoluteStopLossFlow;
    private boolean buy;
    private boolean empty;
    private boolean offset;
    private boolean open;
    private boolean paused;
    private boolean sell;
    public boolean isAbsoluteStopLoss() { return AbsoluteStopLoss; }
    public boolean isAbsoluteStopLossFlow() { return absoluteStopLossFlow; }
    public boolean isAbsoluteStopProfit() { return AbsoluteStopProfit; }
    public boolean isBuy() { return buy; }
    public boolean isChanged(PbLineTradeModel p0) { return false; }
    public boolean isEmpty() { return empty; }
    public boolean isOffset() { return offset; }
    public boolean isOpen() { return open; }
    public boolean isPaused() { return paused; }
    public boolean isSell() { return sell; }
    public void setBuy() { }
    public void setEmpty(boolean p0) { this.empty = p0; }
    public void setOffset() { }
    public void setOpen() { }
    public void setSell() { }
}
