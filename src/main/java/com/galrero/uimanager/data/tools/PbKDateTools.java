package com.galrero.uimanager.data.tools;

import com.galrero.hqunit.data.PbKLineRecord;
import com.galrero.hqunit.data.PbStockRecord;

import java.util.Calendar;

/**
 * Date and trade-time arithmetic of the K-line building: periods of a yyyymmdd date, and the
 * minute points of a contract's trade sessions (Start/End hold HHMM; a session whose end is
 * before its start runs past midnight). Point 0 is the first session's open.
 */
public class PbKDateTools {

    /**
     * The quarter (1 to 4) of a yyyymmdd date; -1 when the text is no date.
     */
    public static int season(String date) {
        int month = month(date);
        return month <= 0 ? -1 : (month - 1) / 3 + 1;
    }

    /**
     * The year of a yyyymmdd date; -1 when the text is no date.
     */
    public static int year(String date) {
        if (date == null || date.length() < 8) {
            return -1;
        }
        try {
            return Integer.parseInt(date.substring(0, 4));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static int month(String date) {
        if (date == null || date.length() < 8) {
            return -1;
        }
        try {
            return Integer.parseInt(date.substring(4, 6));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static boolean same_month(int date1, int date2) {
        return date1 / 100 == date2 / 100;
    }

    /**
     * Whether two yyyymmdd dates fall in the same Monday-to-Sunday week.
     */
    public static boolean same_week(int date1, int date2) {
        return mondayOf(date1) == mondayOf(date2);
    }

    private static Calendar calendar(int date) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(date / 10000, (date / 100) % 100 - 1, date % 100);
        return c;
    }

    private static long mondayOf(int date) {
        Calendar c = calendar(date);
        int back = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        c.add(Calendar.DAY_OF_MONTH, -back);
        return c.getTimeInMillis() / (24L * 3600 * 1000);
    }

    /**
     * Whether the time (HHMM) lies in one of the contract's sessions.
     */
    public static boolean IsInTradeTime(int hhmm, PbStockRecord stock) {
        if (stock == null) {
            return false;
        }
        int t = minutes(hhmm);
        for (int i = 0; i < sessions(stock); i++) {
            int start = minutes(stock.Start[i]);
            int end = minutes(stock.End[i]);
            if (start <= end ? (t >= start && t <= end) : (t >= start || t <= end)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The minute point of a time (HHMMSS) in the sessions; a time outside them gives the point of
     * the last session that has begun, -1 before the first open.
     */
    public static int TimeToPoint(int hhmmss, PbStockRecord stock) {
        if (stock == null) {
            return -1;
        }
        int t = minutes(hhmmss / 100);
        int offset = 0;
        int point = -1;
        for (int i = 0; i < sessions(stock); i++) {
            int start = minutes(stock.Start[i]);
            int length = length(stock, i);
            int into = t - start;
            if (into < 0 && start > minutes(stock.End[i])) {
                into += 24 * 60;
            }
            if (into >= 0 && into <= length) {
                return offset + into;
            }
            if (into > length && into < 24 * 60) {
                point = offset + length;
            }
            offset += length;
        }
        return point;
    }

    /**
     * The time (HHMM) of a minute point; a point past the last session gives its close.
     */
    public static int PointToTime(int point, PbStockRecord stock) {
        if (stock == null || sessions(stock) == 0) {
            return 0;
        }
        int offset = 0;
        for (int i = 0; i < sessions(stock); i++) {
            int length = length(stock, i);
            if (point <= offset + length) {
                return hhmm(minutes(stock.Start[i]) + Math.max(point - offset, 0));
            }
            offset += length;
        }
        return stock.End[sessions(stock) - 1];
    }

    /**
     * Whether two bars belong to the same trading day. With an evening session, a bar counts for
     * the weekday after the one it falls on once the evening session has opened.
     */
    public static boolean same_trade_day(PbKLineRecord a, PbKLineRecord b, PbStockRecord stock) {
        if (a == null || b == null) {
            return false;
        }
        return tradeDay(a, stock) == tradeDay(b, stock);
    }

    private static long tradeDay(PbKLineRecord bar, PbStockRecord stock) {
        Calendar c = calendar(bar.date);
        if (stock != null && sessions(stock) > 0) {
            int open = minutes(stock.Start[0]);
            boolean eveningOpen = open >= 12 * 60;
            if (eveningOpen && minutes(bar.time / 100) >= open) {
                c.add(Calendar.DAY_OF_MONTH, 1);
            }
            while (eveningOpen && (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)) {
                c.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        return c.getTimeInMillis() / (24L * 3600 * 1000);
    }

    private static int sessions(PbStockRecord stock) {
        return Math.min(Math.max(stock.TradeFields, 0), Math.min(stock.Start.length, stock.End.length));
    }

    private static int length(PbStockRecord stock, int i) {
        int len = minutes(stock.End[i]) - minutes(stock.Start[i]);
        return len < 0 ? len + 24 * 60 : len;
    }

    private static int minutes(int hhmm) {
        return (hhmm / 100) * 60 + hhmm % 100;
    }

    private static int hhmm(int minutes) {
        minutes = ((minutes % (24 * 60)) + 24 * 60) % (24 * 60);
        return (minutes / 60) * 100 + minutes % 60;
    }
}
