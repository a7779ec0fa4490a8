/*
 * Holds one cloud condition order as public fields filled by other code, with string-coded
 * predicates and setters for direction, the open/offset flag and run status. isChanged compares
 * only the user-editable fields. clone gives a shallow copy, which is enough because the fields
 * are primitives or Strings, so a copy can later be compared with isChanged. The empty flag is
 * separate from field content and changes only through setEmpty.
 */
package com.galrero.uimanager.data.cloudtrade;

import android.text.TextUtils;

import java.util.Objects;

/**
 * A cloud condition order drawn as a line on the chart: the price condition, the order it sends
 * (direction "0" buy / "1" sell, kpbz "0" open / "1" offset), and for position stops the
 * stop-loss and stop-profit settings. Status "22" is running; an undone order in any other status
 * is paused. An empty model has not been submitted yet.
 */
public class PbLineTradeModel implements Cloneable {
    private static final String DIRECTION_BUY = "0";
    private static final String DIRECTION_SELL = "1";
    private static final String KPBZ_OPEN = "0";
    private static final String KPBZ_OFFSET = "1";
    /**
     * The only status that counts as running; see isPaused.
     */
    private static final String STATUS_RUNNING = "22";

    public boolean AbsoluteBreakEven;
    public boolean AbsoluteStopLoss;
    public boolean AbsoluteStopProfit;
    /**
     * Above zero, the absolute stop loss follows the price (see isAbsoluteStopLossFlow).
     */
    public float FlowPrice;
    public String OffsetFlag;
    public String OpenPrice;
    public int StopLossCheckPriceCount;
    public String StopLossCheckPriceType;
    public int StopLossOrderPriceOffset;
    public float StopLossPrice;
    public int StopLossSpread;
    public int StopProfitOrderPriceOffset;
    public String StopProfitOrderPriceType;
    public float StopProfitPrice;
    public int StopProfitSpread;
    public String bindId;
    public String contractName;
    public String createUser;
    public String direction;
    public String id;
    public boolean isDragged;
    public String kpbz;
    public String limitPrice;
    public int limitPriceOffset;
    public String limitPriceType;
    public String operator;
    public String source;
    public String status;
    public String subType;
    public int timeCondition;
    public String tjdName;
    public String tradeCode;
    public String tradeMarket;
    public String type;
    public String userId;
    public String value;
    public int volume;
    /**
     * Starts true; only setEmpty changes it.
     */
    private boolean empty = true;

    public boolean isAbsoluteStopLoss() {
        return AbsoluteStopLoss;
    }

    /**
     * A stop loss that follows the price.
     */
    public boolean isAbsoluteStopLossFlow() {
        // Example: AbsoluteStopLoss true with FlowPrice 0 is a fixed stop; with FlowPrice 2.5 it
        // follows the price.
        return AbsoluteStopLoss && FlowPrice > 0;
    }

    public boolean isAbsoluteStopProfit() {
        return AbsoluteStopProfit;
    }

    public boolean isBuy() {
        // Exact string match, so a null or other direction is neither buy nor sell.
        return DIRECTION_BUY.equals(direction);
    }

    public boolean isSell() {
        return DIRECTION_SELL.equals(direction);
    }

    public boolean isOpen() {
        // Exact match as well; a null kpbz is neither open nor offset.
        return KPBZ_OPEN.equals(kpbz);
    }

    public boolean isOffset() {
        return KPBZ_OFFSET.equals(kpbz);
    }

    public boolean isPaused() {
        // Examples: "22" gives false, "23" gives true, and null or "" give false.
        return !TextUtils.isEmpty(status) && !STATUS_RUNNING.equals(status);
    }

    public boolean isEmpty() {
        return empty;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }

    public void setBuy() {
        direction = DIRECTION_BUY;
    }

    public void setSell() {
        direction = DIRECTION_SELL;
    }

    public void setOpen() {
        kpbz = KPBZ_OPEN;
    }

    public void setOffset() {
        kpbz = KPBZ_OFFSET;
    }

    /**
     * Whether anything the user can edit differs from the other model.
     */
    public boolean isChanged(PbLineTradeModel other) {
        if (other == null) {
            // No baseline counts as changed.
            return true;
        }
        // Fields such as id, tradeCode, the Absolute flags, spreads and order-price offsets are
        // not compared.
        return !Objects.equals(value, other.value) || volume != other.volume
                || !Objects.equals(direction, other.direction) || !Objects.equals(kpbz, other.kpbz)
                || !Objects.equals(limitPriceType, other.limitPriceType) || !Objects.equals(limitPrice, other.limitPrice)
                || limitPriceOffset != other.limitPriceOffset || timeCondition != other.timeCondition
                || !Objects.equals(status, other.status)
                || StopLossPrice != other.StopLossPrice || StopProfitPrice != other.StopProfitPrice;
    }

    @Override
    public Object clone() {
        try {
            // Cloneable is implemented, so the exception cannot occur and is rethrown as
            // AssertionError.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
