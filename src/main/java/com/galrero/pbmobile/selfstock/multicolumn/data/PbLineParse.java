/*
 * Turns live quote pushes and a day's trend records into chart bars: trend points, day, week and
 * month bars, minute bars, and quarter or year bars merged from shorter bars. All methods are
 * static and edit lists the caller owns, appending, merging into the last element, or dropping the
 * first at a cap of 1200 (1500 in two places). Minute push handlers clear
 * HQRecord.bPriceOrVolumeUpdated, then place a bar by comparing the update time's bar index with a
 * count of today's bars, kept in KLineDataBean.mKLineNumFromTrend or passed in and returned as
 * nOrgKLineNum, so that count must match the list.
 */
package com.galrero.pbmobile.selfstock.multicolumn.data;

import android.util.SparseArray;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.hqunit.data.PbKLineRecord;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.hqunit.data.PbTrendRecord;
import com.galrero.uimanager.data.tools.PbKDateTools;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * 功能描述：分时线数据处理
 */
@Deprecated
public class PbLineParse {

    /**
     * Maps a period code to minutes per bar, for example 4 to 5 and 10 to 240; getPeriodMinutes
     * fills it on first use and every later call reads the same shared table.
     */
    static SparseArray<Integer> minutesByPeriodType;
    /**
     * Created by init(), which maps only code 8 to 3; each call to init() replaces it with a fresh
     * table.
     */
    private static SparseArray<Integer> stepByPeriodType;

    /**
     * 推送当前实时最新分时数据处理
     *
     * @param records
     * @param record
     * @param initOfflineKLine
     */
    public static void setOptionDataForTLine(final ArrayList<PbTrendRecord> records, final PbStockRecord record, final boolean initOfflineKLine) {

        // With initOfflineKLine false the push is ignored and records stays as it was; the same
        // flag gates every push handler in this class.
        if (initOfflineKLine) {
            int nKLineNum;

            if (records == null) {
                return;
            }

            PbTrendRecord mTrendRecord = new PbTrendRecord();
            // The update time is cut down to its hour-minute part and moved one minute forward, so
            // a point is stamped with the minute it closes: 93012000 / 100000 = 930, plus 1 gives
            // 931.
            mTrendRecord.time = record.HQRecord.nUpdateTime / 100000 + 1;

            // 分钟进位到下一个整点
            if (mTrendRecord.time % 100 == 60) {
                // Rolls minute 60 into the next hour: 1459 + 1 = 1460, and (1460 / 100 + 1) * 100
                // = 1500.
                mTrendRecord.time = (mTrendRecord.time / 100 + 1) * 100;
            }

            // Volume and amount describe only this push's trade (currentCJ), not the day's total,
            // so a point ends up holding the sum of the trades merged into it.
            mTrendRecord.volume = (long) record.HQRecord.currentCJ;
            mTrendRecord.now = record.HQRecord.nLastPrice;
            mTrendRecord.date = record.HQRecord.nTradeDate;
            // Traded value is average trade price times quantity times the contract multiplier; 4
            // lots at 10.5 with multiplier 10 give 420.
            mTrendRecord.amount = record.HQRecord.currentCJAveragePrice * record.HQRecord.currentCJ * record.Multiplier;
            mTrendRecord.average = record.HQRecord.nAveragePrice;
            //store in self stock
            nKLineNum = records.size();
            // Only points at or after the last stored time are taken; a push whose minute is
            // earlier than the last point is dropped without a trace, so order of arrival matters.
            if (nKLineNum == 0 || (mTrendRecord.time >= records.get(records.size() - 1).time)) {
                // An equal minute means the same point: quantities add up and price and time are
                // replaced, while average and date keep the values the point already had.
                if (nKLineNum != 0 && (mTrendRecord.time <= records.get(records.size() - 1).time)) {
                    PbTrendRecord curKLine = records.get(records.size() - 1);
                    curKLine.volume = curKLine.volume + mTrendRecord.volume;
                    curKLine.amount = curKLine.amount + mTrendRecord.amount;
                    curKLine.time = mTrendRecord.time;
                    curKLine.now = mTrendRecord.now;
                } else {
                    // Unlike the bar methods below, this limit stops growth instead of dropping
                    // the oldest element: an append is refused once the list already holds more
                    // than 1500 points.
                    int MAX_TLINE_NUM = 1500;//最大1500根K线
                    if (nKLineNum > MAX_TLINE_NUM) {
                        return;
                    }
                    records.add(mTrendRecord);
                }
            }
        }
    }

    /**
     * 推送当前实时最新日K数据处理
     *
     * @param record
     */
    public static void setOptionDataForKLine(final PbStockRecord record, boolean initOfflineKLine, final ArrayList<PbKLineRecord> records) {
        int nKLineNum;
        PbKLineRecord mKLineRecord;
        if (initOfflineKLine) {
            if (record == null) {
                return;
            } else if (record.HQRecord.nLastPrice == 0 && record.HQRecord.nOpenPrice == 0) {
                return;
            }
            //store in self stock
            nKLineNum = records.size();
            // Dates are compared as plain ints, so the bar list must be in ascending date order; a
            // push later than the last bar starts a new day bar, an equal date updates it, an
            // earlier one is ignored.
            if (nKLineNum == 0 || (record.HQRecord.nTradeDate > records.get(nKLineNum - 1).date)) {   //不存在当前日期的K线数据，需要新增一根K线
                int MAX_KLINE_NUM = 1200;
                // Rolling window: at 1200 bars the oldest is removed before the new one is added,
                // so the size stays at 1200.
                if (nKLineNum >= MAX_KLINE_NUM) {
                    PbLog.e("nKLineNum > MAX_KLINE_NUM");
                    // 超过1200根，移掉最先的一根(第一个)
                    records.remove(0);
                }
                mKLineRecord = new PbKLineRecord();
                mKLineRecord.date = record.HQRecord.nTradeDate;
                // A new day bar takes the quote's running totals for the day (volume, amount) and
                // its day high, low and open, not the figures of the single trade.
                mKLineRecord.volume = (long) record.HQRecord.volume;
                mKLineRecord.amount = (long) record.HQRecord.amount;
                mKLineRecord.high = record.HQRecord.nHighPrice;
                mKLineRecord.low = record.HQRecord.nLowPrice;
                mKLineRecord.open = record.HQRecord.nOpenPrice;
                mKLineRecord.close = record.HQRecord.nLastPrice;
                mKLineRecord.ccl = record.HQRecord.dOpenInterest;
                records.add(mKLineRecord);
            } else {
                if (record.HQRecord.nTradeDate == records.get(nKLineNum - 1).date) {
                    mKLineRecord = records.get(nKLineNum - 1);

                    // Totals are overwritten, not added, because the quote already carries the
                    // whole day's volume and amount; open keeps the value set when the bar was
                    // created.
                    mKLineRecord.volume = (long) record.HQRecord.volume;
                    mKLineRecord.amount = (long) record.HQRecord.amount;
                    mKLineRecord.ccl = record.HQRecord.dOpenInterest;
                    // A zero high or low in the push is treated as missing, so it does not wipe a
                    // value the bar already has.
                    if (record.HQRecord.nHighPrice != 0) {
                        mKLineRecord.high = record.HQRecord.nHighPrice;
                    }
                    if (record.HQRecord.nLowPrice != 0) {
                        mKLineRecord.low = record.HQRecord.nLowPrice;
                    }
                    mKLineRecord.close = record.HQRecord.nLastPrice;
                }
            }

        }
    }

    /**
     * Keeps the last weekly bar current from a push: a later date in another week starts a new
     * bar, a date in the last bar's week merges into it, and anything else is ignored. Week
     * membership comes from PbKDateTools.same_week on the two int dates.
     */
    public static void setOptionDataForWeekKLine(PbStockRecord record, boolean initOfflineKLine, ArrayList<PbKLineRecord> records) {
        int nKLineNum;
        PbKLineRecord mKLineRecord;
        if (initOfflineKLine) {
            if (record == null) {
                return;
            } else if (record.HQRecord.nLastPrice == 0 && record.HQRecord.nOpenPrice == 0) {
                return;
            }
            //store in self stock
            nKLineNum = records.size();
            // && binds tighter than ||, so this reads: list empty, or (later date and not the same
            // week).
            if (nKLineNum == 0 || record.HQRecord.nTradeDate > records.get(nKLineNum - 1).date && !PbKDateTools.same_week(record.HQRecord.nTradeDate, records.get(nKLineNum - 1).date)) {   //不存在当前日期的K线数据，需要新增一根K线
                int MAX_KLINE_NUM = 1200;
                if (nKLineNum >= MAX_KLINE_NUM) {
                    PbLog.e("nKLineNum > MAX_KLINE_NUM");
                    // 超过1200根，移掉最先的一根(第一个)
                    records.remove(0);
                }
                mKLineRecord = new PbKLineRecord();
                mKLineRecord.date = record.HQRecord.nTradeDate;
                mKLineRecord.volume = (long) record.HQRecord.volume;
                mKLineRecord.amount = (long) record.HQRecord.amount;
                mKLineRecord.high = record.HQRecord.nHighPrice;
                mKLineRecord.low = record.HQRecord.nLowPrice;
                mKLineRecord.open = record.HQRecord.nOpenPrice;
                mKLineRecord.close = record.HQRecord.nLastPrice;
                mKLineRecord.ccl = record.HQRecord.dOpenInterest;
                records.add(mKLineRecord);
            } else {
                // Requires a date not earlier than the bar's; a push dated before the last bar
                // fails this and changes nothing.
                if (record.HQRecord.nTradeDate >= records.get(nKLineNum - 1).date && PbKDateTools.same_week(record.HQRecord.nTradeDate, records.get(nKLineNum - 1).date)) {
                    mKLineRecord = records.get(nKLineNum - 1);
                    // Volume and amount grow by each push's own quantity, as the minute bars do,
                    // so earlier days of the week are kept; ccl takes the pushed value as it is.
                    // A new week bar starts from the pushed volume and amount.
                    mKLineRecord.volume += (long) record.HQRecord.currentCJ;
                    mKLineRecord.amount += (long) (record.HQRecord.currentCJAveragePrice * record.HQRecord.currentCJ);
                    mKLineRecord.ccl = record.HQRecord.dOpenInterest;
                    // High only rises and low only falls, so a push with a lower day high or a
                    // higher day low leaves the week's extremes in place; a zero low is ignored.
                    if (mKLineRecord.high < record.HQRecord.nHighPrice) {
                        mKLineRecord.high = record.HQRecord.nHighPrice;
                    }
                    if (mKLineRecord.low > record.HQRecord.nLowPrice && record.HQRecord.nLowPrice > 0) {
                        mKLineRecord.low = record.HQRecord.nLowPrice;
                    }
                    mKLineRecord.close = record.HQRecord.nLastPrice;
                    // The bar's date moves to the latest trade date, so the next same_week test
                    // and the later-date comparison above use the newest day.
                    mKLineRecord.date = record.HQRecord.nTradeDate;
                }
            }

        }
    }

    /**
     * Monthly twin of the weekly method: the same steps, with PbKDateTools.same_month deciding
     * whether a push joins the last bar or starts a new one.
     */
    public static void setOptionDataForMonthKLine(PbStockRecord record, boolean initOfflineKLine, ArrayList<PbKLineRecord> records) {
        int nKLineNum;
        PbKLineRecord mKLineRecord;
        if (initOfflineKLine) {
            if (record == null) {
                return;
            } else if (record.HQRecord.nLastPrice == 0 && record.HQRecord.nOpenPrice == 0) {
                return;
            }
            //store in self stock
            nKLineNum = records.size();
            // Same precedence as the weekly check: an empty list, or a later date outside the last
            // bar's month, starts a new monthly bar seeded with the day's totals and prices.
            if (nKLineNum == 0 || record.HQRecord.nTradeDate > records.get(nKLineNum - 1).date && !PbKDateTools.same_month(record.HQRecord.nTradeDate, records.get(nKLineNum - 1).date)) {   //不存在当前日期的K线数据，需要新增一根K线
                int MAX_KLINE_NUM = 1200;
                if (nKLineNum >= MAX_KLINE_NUM) {
                    PbLog.e("nKLineNum > MAX_KLINE_NUM");
                    // 超过1200根，移掉最先的一根(第一个)
                    records.remove(0);
                }
                mKLineRecord = new PbKLineRecord();
                mKLineRecord.date = record.HQRecord.nTradeDate;
                mKLineRecord.volume = (long) record.HQRecord.volume;
                mKLineRecord.amount = (long) record.HQRecord.amount;
                mKLineRecord.high = record.HQRecord.nHighPrice;
                mKLineRecord.low = record.HQRecord.nLowPrice;
                mKLineRecord.open = record.HQRecord.nOpenPrice;
                mKLineRecord.close = record.HQRecord.nLastPrice;
                mKLineRecord.ccl = record.HQRecord.dOpenInterest;
                records.add(mKLineRecord);
            } else {
                if (record.HQRecord.nTradeDate >= records.get(nKLineNum - 1).date && PbKDateTools.same_month(record.HQRecord.nTradeDate, records.get(nKLineNum - 1).date)) {
                    mKLineRecord = records.get(nKLineNum - 1);
                    // Example: a bar at volume 5000 and amount 17500 that gets a trade of 20 at
                    // average 3.5 ends at volume 5020 and amount 17570.
                    mKLineRecord.volume += (long) record.HQRecord.currentCJ;
                    mKLineRecord.amount += (long) (record.HQRecord.currentCJAveragePrice * record.HQRecord.currentCJ);
                    mKLineRecord.ccl = record.HQRecord.dOpenInterest;
                    if (mKLineRecord.high < record.HQRecord.nHighPrice) {
                        mKLineRecord.high = record.HQRecord.nHighPrice;
                    }
                    if (mKLineRecord.low > record.HQRecord.nLowPrice && record.HQRecord.nLowPrice > 0) {
                        mKLineRecord.low = record.HQRecord.nLowPrice;
                    }
                    mKLineRecord.close = record.HQRecord.nLastPrice;
                    // As with weeks, the bar takes the latest trade date so same_month keeps
                    // comparing against the newest day.
                    mKLineRecord.date = record.HQRecord.nTradeDate;
                }
            }

        }
    }

    /**
     * Applies a push to the bean's minute bars for codes 4 (5 minutes), 5 (60 minutes) and 7 (1
     * minute). It finds which of today's bars the update time falls in, then appends that bar
     * (adding flat bars for skipped slots), merges the trade into the last bar, or does nothing
     * when the push belongs to an older bar. The bean's mKLineNumFromTrend counts today's bars and
     * rises with each appended bar.
     */
    public static void setOptionDataFor1MinKLine(final PbStockRecord record, final boolean initOfflineKLine, KLineDataBean lineDataBean, final int nPeriod) {
        int iPoint;
        int mCurrentPointOf1StepKLine = 0;
        int i;
        int mKLineNum;
        // Minutes per bar, used to turn a bar index back into its end point; stays 1 for code 7
        // and for any code not handled below, whose bar index then stays 0.
        int step = 1;

        if (initOfflineKLine) {
            if (record == null) {
                return;
            } else if (record.HQRecord.nLastPrice == 0 && record.HQRecord.nOpenPrice == 0) {
                return;
            }
            if (record.HQRecord != null && record.HQRecord.bPriceOrVolumeUpdated) {

                // The flag is cleared before the trading-time and bean checks, so a push rejected
                // by them is still consumed and is not replayed by a later call.
                record.HQRecord.bPriceOrVolumeUpdated = false;

                // Pushes outside trading time leave the bars alone. This check gets the update
                // time divided by 100000, while TimeToPoint below gets it divided by 1000.
                if (!PbKDateTools.IsInTradeTime(record.HQRecord.nUpdateTime / 100000, record)) {
                    return;
                }


                if (lineDataBean == null || lineDataBean.kLineRecords == null) {
                    return;
                }

                //push base 1 minute KLine, need update
                ArrayList<PbKLineRecord> records = lineDataBean.kLineRecords;
                // iPoint is the point within the session that the update time maps to; everything
                // below is index arithmetic on it.
                iPoint = PbKDateTools.TimeToPoint(record.HQRecord.nUpdateTime / 1000, record);

                mKLineNum = lineDataBean.kLineRecords.size();

                if (nPeriod == 4) { // 5分钟
                    // Rounds up, then subtracts one, so points 1 to 5 fall in bar 0 and 6 to 10 in
                    // bar 1: iPoint 6 gives 1 + 1 - 1 = 1, iPoint 5 gives 1 + 0 - 1 = 0.
                    mCurrentPointOf1StepKLine = (iPoint / 5) + (iPoint % 5 == 0 ? 0 : 1) - 1;
                    step = 5;
                } else if (nPeriod == 5) { // 60分钟
                    // Same rounding with 60: iPoint 61 gives 1 + 1 - 1 = 1, and iPoint 60 gives
                    // bar 0.
                    mCurrentPointOf1StepKLine = iPoint / 60 + (iPoint % 60 == 0 ? 0 : 1) - 1;
                    step = 60;
                } else if (nPeriod == 7) { // 1分钟
                    // One point per bar, so point 1 is bar 0.
                    mCurrentPointOf1StepKLine = iPoint / 1 - 1;
                }


                PbLog.d("SelfStockDataManager", " push : update base min. " + " currentDayKNum: " + lineDataBean.mKLineNumFromTrend + " kline num:" + mKLineNum);

                // A bar index past the last counted bar means one or more new bars; an empty list
                // also enters here, but if the count is already above the index, the loop below
                // runs zero times.
                if (mCurrentPointOf1StepKLine > lineDataBean.mKLineNumFromTrend - 1 || mKLineNum <= 0) {  //需要添加新的1min KLine
                    // Runs from the first missing slot up to the push's slot, so a push that skips
                    // slots with no trades first creates flat bars for them and then the real bar.
                    for (i = lineDataBean.mKLineNumFromTrend; i <= mCurrentPointOf1StepKLine; i++) {
                        PbKLineRecord mKLineRecord;
                        if (i == mCurrentPointOf1StepKLine) {

                            // The bar opens from this single trade: open, high, low and close all
                            // equal the last price, and volume and amount are just this trade's.
                            mKLineRecord = new PbKLineRecord();
                            mKLineRecord.date = record.HQRecord.nUpdateDate;
                            mKLineRecord.volume = (long) record.HQRecord.currentCJ;
                            mKLineRecord.amount = (long) (record.HQRecord.currentCJAveragePrice * record.HQRecord.currentCJ);
                            mKLineRecord.high = record.HQRecord.nLastPrice;
                            mKLineRecord.low = record.HQRecord.nLastPrice;
                            mKLineRecord.open = record.HQRecord.nLastPrice;
                            mKLineRecord.close = record.HQRecord.nLastPrice;
                            // The bar is stamped with its end point: bar i covers points up to (i
                            // + 1) * step, so 5-minute bar 1 ends at point 10; the time is scaled
                            // by 100 like times made from trend records.
                            mKLineRecord.time = PbKDateTools.PointToTime((i + 1) * step, record) * 100;
                            mKLineRecord.ccl = record.HQRecord.dOpenInterest;
                            // The cap is kept by removing the oldest bar first; the count in the
                            // bean still rises, since it counts today's slots, not list size.
                            if (records.size() >= 1200) {
                                records.remove(0);
                            }
                            records.add(mKLineRecord);

                            lineDataBean.mKLineNumFromTrend++;
                        } else {
                            //补 空的1分钟
                            if (records.size() > 0) {
                                mKLineRecord = new PbKLineRecord();
                                // The flat bar has zero volume and amount and keeps the previous
                                // bar's date and open interest.
                                mKLineRecord.date = records.get(records.size() - 1).date;
                                mKLineRecord.volume = 0;
                                mKLineRecord.amount = 0;
                                mKLineRecord.high = records.get(records.size() - 1).open;
                                mKLineRecord.low = records.get(records.size() - 1).open;
                                mKLineRecord.open = records.get(records.size() - 1).open;
                                mKLineRecord.close = records.get(records.size() - 1).open;
                                mKLineRecord.time = PbKDateTools.PointToTime((i + 1) * step, record) * 100;
                                mKLineRecord.ccl = records.get(records.size() - 1).ccl;
                                if (records.size() >= 1200) {
                                    records.remove(0);
                                }
                                records.add(mKLineRecord);

                                lineDataBean.mKLineNumFromTrend++;
                            }
                        }
                    }

                } else if (mCurrentPointOf1StepKLine == lineDataBean.mKLineNumFromTrend - 1 && mKLineNum > 0) { //只更新最后一根
                    PbKLineRecord mKLineRecord = records.get(mKLineNum - 1);
                    // Trade value is truncated to long: 3 lots at average 10.5 add 31 to the
                    // amount.
                    mKLineRecord.volume += (long) record.HQRecord.currentCJ;
                    mKLineRecord.amount += (long) (record.HQRecord.currentCJAveragePrice * record.HQRecord.currentCJ);
                    // High and low stretch to reach the last price; close and open interest follow
                    // the latest push.
                    if (mKLineRecord.high < record.HQRecord.nLastPrice) {
                        mKLineRecord.high = record.HQRecord.nLastPrice;
                    }
                    if (mKLineRecord.low > record.HQRecord.nLastPrice) {
                        mKLineRecord.low = record.HQRecord.nLastPrice;
                    }
                    mKLineRecord.close = record.HQRecord.nLastPrice;
                    mKLineRecord.ccl = record.HQRecord.dOpenInterest;
                }
            }
        }
    }

    /**
     * 推送当前实时数据处理
     *
     * @param record
     * @param initOfflineKLine
     */
    public static void setOptionDataForDedrivedMinKLine(final PbStockRecord record, final boolean initOfflineKLine, KLineDataBean lineDataBean, int periodType) {
        // Generic form of the minute push handler: bar size comes from minutesByPeriodType, so any
        // code in that table works, and new and flat bars are built by createKLineFromTrade and
        // createEmptyKLineFromLast. It keeps the same rules for appending, filling skipped slots
        // and merging, with its count in lineDataBean.mKLineNumFromTrend.
        int iPoint;
        int currentPoint;
        int i;
        int groupStep;
        if (initOfflineKLine) {
            if (record == null) {
                return;
            } else if (record.HQRecord.nLastPrice == 0 && record.HQRecord.nOpenPrice == 0) {
                return;
            }
            if (record.HQRecord != null && record.HQRecord.bPriceOrVolumeUpdated) {
                // As in the other minute handlers, the flag is cleared first, so a push outside
                // trading time is consumed without changing any bar.
                record.HQRecord.bPriceOrVolumeUpdated = false;
                //push base 1 minute KLine, need update
                ArrayList<PbKLineRecord> kLineRecords = lineDataBean.kLineRecords;
                if (!PbKDateTools.IsInTradeTime(record.HQRecord.nUpdateTime / 100000, record)) {
                    return;
                }
                iPoint = PbKDateTools.TimeToPoint(record.HQRecord.nUpdateTime / 1000, record);
                // Bar index and step both come from the getPeriodMinutes table, so periodType must
                // be one of its codes.
                int bar = getBarIndex(iPoint, periodType);
                groupStep = getStepMinutes(periodType);

                // Example for code 6 (15 minutes): iPoint 16 gives 16 / 15 + 1 - 1 = 1, the day's
                // second bar.
                currentPoint = bar;


                int mKLineNum = kLineRecords.size();
                PbLog.d("SelfStockDataManager", " push : update base min. " + " currentDayKNum: " + lineDataBean.mKLineNumFromTrend);
                // With an empty list, only the push's own bar can be added, since flat bars need a
                // previous bar to copy from.
                if (currentPoint > lineDataBean.mKLineNumFromTrend - 1 || mKLineNum <= 0) {  //需要添加新的1min KLine
                    for (i = lineDataBean.mKLineNumFromTrend; i <= currentPoint; i++) {
                        PbKLineRecord mKLineRecord;
                        if (i == currentPoint) {
                            //补充最新数据
                            mKLineRecord = createKLineFromTrade(record, currentPoint, groupStep);
                            if (kLineRecords.size() >= 1200) {
                                kLineRecords.remove(0);
                            }
                            kLineRecords.add(mKLineRecord);

                            // One increment per appended bar keeps the count equal to the number
                            // of today's slots built so far.
                            lineDataBean.mKLineNumFromTrend++;
                        } else {
                            //补前面跳过的空余的 分钟 bar
                            if (kLineRecords.size() > 0) {
                                // The bar for skipped slot i takes the previous bar's open as a
                                // flat price, with zero volume.
                                mKLineRecord = createEmptyKLineFromLast(record, kLineRecords, groupStep, i);
                                if (kLineRecords.size() >= 1200) {
                                    kLineRecords.remove(0);
                                }
                                kLineRecords.add(mKLineRecord);

                                lineDataBean.mKLineNumFromTrend++;
                            }
                        }
                    }

                } else if (currentPoint == lineDataBean.mKLineNumFromTrend - 1 && mKLineNum > 0) { //只更新最后一根
                    //更新当前点
                    PbKLineRecord mKLineRecord = kLineRecords.get(mKLineNum - 1);
                    // Merges into the last list element, which is today's current bar only while
                    // the count and the list tail agree.
                    mKLineRecord.volume += (long) record.HQRecord.currentCJ;
                    mKLineRecord.amount += (long) (record.HQRecord.currentCJAveragePrice * record.HQRecord.currentCJ);
                    if (mKLineRecord.high < record.HQRecord.nLastPrice) {
                        mKLineRecord.high = record.HQRecord.nLastPrice;
                    }
                    if (mKLineRecord.low > record.HQRecord.nLastPrice) {
                        mKLineRecord.low = record.HQRecord.nLastPrice;
                    }
                    mKLineRecord.close = record.HQRecord.nLastPrice;
                    mKLineRecord.ccl = record.HQRecord.dOpenInterest;
                }
            }
        }
    }

    // 周期类型 -> 分钟数
    private static int getPeriodMinutes(int periodType) {
        // Built on first call and reused afterwards; codes not listed here have no entry.
        if (minutesByPeriodType == null) {
            minutesByPeriodType = new SparseArray<>();
            minutesByPeriodType.put(7, 1);
            minutesByPeriodType.put(8, 3);
            minutesByPeriodType.put(4, 5);
            minutesByPeriodType.put(12, 10);
            minutesByPeriodType.put(6, 15);
            minutesByPeriodType.put(9, 30);
            minutesByPeriodType.put(5, 60);
            minutesByPeriodType.put(11, 120);
            minutesByPeriodType.put(10, 240);
        }
        // get returns an Integer that is unboxed to int, so an unlisted code makes get return null
        // and the unboxing throws NullPointerException instead of falling back to a default.
        return minutesByPeriodType.get(periodType);
    }

    private static int getBarIndex(int iPoint, int periodType) {
        int minutePeriodValue = getPeriodMinutes(periodType);
        // Ceiling of iPoint / minutes, minus one, so bars count from 0: with 30 minutes, iPoint 30
        // gives 0 and iPoint 45 gives 1 + 1 - 1 = 1.
        return iPoint / minutePeriodValue + (iPoint % minutePeriodValue == 0 ? 0 : 1) - 1;
    }

    private static int getStepMinutes(int periodType) {
        // Returns the same minutes as getPeriodMinutes; the handlers use it as the step from a bar
        // index to its end point.
        return getPeriodMinutes(periodType);
    }

    /**
     * Builds the flat bar for an empty slot i: every price field copies the open of the list's
     * last bar, date and open interest come from that bar too, and volume and amount are zero. The
     * list must not be empty, since its last element is read.
     */
    @NotNull
    private static PbKLineRecord createEmptyKLineFromLast(PbStockRecord record, ArrayList<PbKLineRecord> kLineRecords, int groupStep, int i) {
        PbKLineRecord mKLineRecord;
        mKLineRecord = new PbKLineRecord();
        mKLineRecord.date = kLineRecords.get(kLineRecords.size() - 1).date;
        mKLineRecord.volume = 0;
        mKLineRecord.amount = 0;
        mKLineRecord.high = kLineRecords.get(kLineRecords.size() - 1).open;
        mKLineRecord.low = kLineRecords.get(kLineRecords.size() - 1).open;
        mKLineRecord.open = kLineRecords.get(kLineRecords.size() - 1).open;
        mKLineRecord.close = kLineRecords.get(kLineRecords.size() - 1).open;
        mKLineRecord.time = PbKDateTools.PointToTime((i + 1) * groupStep, record) * 100;
        mKLineRecord.ccl = kLineRecords.get(kLineRecords.size() - 1).ccl;
        return mKLineRecord;
    }

    /**
     * Builds the first bar of slot currentPoint from the push alone: every price is the last
     * price, volume and amount are this trade's, and the time is the slot's end point
     * PointToTime((currentPoint + 1) * groupStep) scaled by 100.
     */
    @NotNull
    private static PbKLineRecord createKLineFromTrade(PbStockRecord record, int currentPoint, int groupStep) {
        PbKLineRecord mKLineRecord = new PbKLineRecord();
        mKLineRecord.date = record.HQRecord.nUpdateDate;
        mKLineRecord.volume = (long) record.HQRecord.currentCJ;
        mKLineRecord.amount = (long) (record.HQRecord.currentCJAveragePrice * record.HQRecord.currentCJ);
        mKLineRecord.high = record.HQRecord.nLastPrice;
        mKLineRecord.low = record.HQRecord.nLastPrice;
        mKLineRecord.open = record.HQRecord.nLastPrice;
        mKLineRecord.close = record.HQRecord.nLastPrice;
        mKLineRecord.time = PbKDateTools.PointToTime((currentPoint + 1) * groupStep, record) * 100;
        mKLineRecord.ccl = record.HQRecord.dOpenInterest;
        return mKLineRecord;
    }

    /**
     * Appends a day's trend records as 1-minute bars after the existing bars and returns how many
     * were appended; it returns 0 when an input is null, the trend is empty, or the bars already
     * reach the trend.
     */
    public static int reParse1MinKLineDataWithTrend(ArrayList<PbTrendRecord> trendRecords, ArrayList<PbKLineRecord> kLineRecords) {
        int MAX_KLINE_NUM = 1200;
        int nTrendNum;
        int i;
        PbKLineRecord mKLineRecord;
        int nKLineNum;
        PbTrendRecord trendRecord;

        int nAddNum = 0;

        if (trendRecords == null || kLineRecords == null) {
            return 0;
        }

        //trend line
        nTrendNum = trendRecords.size();
        if (nTrendNum > 0) {
            nKLineNum = kLineRecords.size();
            if (nKLineNum > 0) {//k线结束点
                trendRecord = trendRecords.get(0);

                mKLineRecord = kLineRecords.get(nKLineNum - 1);

                // When the last bar's date is later than the first trend record's date, the bars
                // are treated as newer than the trend and nothing is appended.
                if (mKLineRecord.date > trendRecord.date) {
                    return 0;
                }

                // Bar times are trend times multiplied by 100, so trend time 930 compares as
                // 93000; a same-day bar at or past that time means the trend adds nothing.
                if (mKLineRecord.date == trendRecord.date && mKLineRecord.time >= trendRecord.time * 100) {//日期＋时间都大于，说明K线后面还有更新的点，并且不需要交换
                    return 0;
                }
            }
            // Starts at 1: record 0 only serves as the reference in the checks above and never
            // becomes a bar.
            for (i = 1; i < nTrendNum; i++) {
                mKLineRecord = getKLineRecordFromTrendLine(trendRecords.get(i));
                // A record with low 0 has no trade price and is skipped, so it is neither added
                // nor counted in the result.
                if (mKLineRecord.low > 0) {

                    if (kLineRecords.size() >= MAX_KLINE_NUM) {
                        kLineRecords.remove(0);
                    }
                    kLineRecords.add(mKLineRecord);
                    nAddNum++;
                }
            }
        }

        return nAddNum;
    }

    /**
     * Copies one trend record into a new bar: now becomes close, time is scaled by 100, and the
     * other fields carry over; null gives null.
     */
    public static PbKLineRecord getKLineRecordFromTrendLine(PbTrendRecord record) {
        if (record == null) {
            return null;
        }

        PbKLineRecord kLineRecord = new PbKLineRecord();
        kLineRecord.open = record.open;
        kLineRecord.date = record.date;
        kLineRecord.time = record.time * 100;
        kLineRecord.high = record.high;
        kLineRecord.low = record.low;
        kLineRecord.close = record.now;
        kLineRecord.ccl = record.ccl;
        kLineRecord.volume = record.volume;
        kLineRecord.amount = record.amount;

        return kLineRecord;
    }

    /**
     * Folds a day's trend records into 5-minute bars and appends them, returning how many were
     * appended. Records from index 1 are taken in runs of five, and a shorter last run becomes one
     * more bar. trendRecords and kLineRecords must not be null, since their sizes are read before
     * any check.
     */
    public static int reParse5MinKLineDataWithTrend(PbStockRecord stock, ArrayList<PbTrendRecord> trendRecords, ArrayList<PbKLineRecord> kLineRecords) {
        int MAX_KLINE_NUM = 1200;

        int i, j;
        int nTrendNum = trendRecords.size();

        int nAddNum = 0;
        if (nTrendNum > 0) {

            int nKLineNum = kLineRecords.size();
            if (nKLineNum > 0) {//k线结束点

                PbTrendRecord trendRecord = trendRecords.get(0);
                PbKLineRecord mKLineRecord = kLineRecords.get(nKLineNum - 1);

                // Same early exits as reParse1MinKLineDataWithTrend: nothing is appended when the
                // bars already reach the trend's first date and time.
                if (mKLineRecord.date > trendRecord.date) {
                    return 0;
                }

                if (mKLineRecord.date == trendRecord.date && mKLineRecord.time >= trendRecord.time * 100) {//日期＋时间都大于，说明K线后面还有更新的点，并且不需要交换
                    return 0;
                }
            }

            int nIndex;
            int nGroupNum = 5;

            // Example with 13 trend records: 12 are usable, nStep = 12 / 5 = 2 full bars from
            // records 1-5 and 6-10, and a remainder of 2 makes a partial bar from records 11-12.
            int nIntegerNum = nTrendNum - 1;
            int nStep = nIntegerNum / nGroupNum;
            int nLastRemainder = nIntegerNum % nGroupNum;

            for (i = 0; i < nStep; i++)//按nGroupNum根分时线合成一根五分钟线
            {
                PbKLineRecord kDataRecord = new PbKLineRecord();
                //第一根
                nIndex = i * nGroupNum + 1;
                kDataRecord.open = trendRecords.get(nIndex).open;
                // A full bar takes its date and time from its last record, so it is stamped with
                // the end of its five minutes.
                kDataRecord.date = trendRecords.get(nIndex + nGroupNum - 1).date;
                kDataRecord.time = trendRecords.get(nIndex + nGroupNum - 1).time * 100;
                kDataRecord.high = trendRecords.get(nIndex).high;
                // Close starts at the first record's price and moves to each later record with a
                // positive price, so a run ending in empty minutes keeps the last real price.
                kDataRecord.close = trendRecords.get(nIndex).now;
                kDataRecord.ccl = trendRecords.get(nIndex).ccl;
                kDataRecord.volume = (long) trendRecords.get(nIndex).volume;
                kDataRecord.amount = (long) trendRecords.get(nIndex).amount;
                kDataRecord.low = trendRecords.get(nIndex).low;
                //其余的nGroupNum - 1个
                for (j = 1; j < nGroupNum; j++) {
                    if (trendRecords.get(nIndex + j).now > 0)
                        kDataRecord.close = (trendRecords.get(nIndex + j).now);
                    if (trendRecords.get(nIndex + j).ccl > 0)
                        kDataRecord.ccl = trendRecords.get(nIndex + j).ccl;
                    kDataRecord.volume += (long) trendRecords.get(nIndex + j).volume;
                    kDataRecord.amount += (long) trendRecords.get(nIndex + j).amount;
                    // High is a plain maximum; low skips zero values and takes the first positive
                    // low if the bar started without one.
                    kDataRecord.high = Math.max(kDataRecord.high, trendRecords.get(nIndex + j).high);
                    if (trendRecords.get(nIndex + j).low > 0) {
                        if (kDataRecord.low == 0)
                            kDataRecord.low = (trendRecords.get(nIndex + j).low);
                        else
                            kDataRecord.low = Math.min(kDataRecord.low, trendRecords.get(nIndex + j).low);
                    }
                }

                // A bar whose records all had low 0 is dropped and not counted.
                if (kDataRecord.low > 0) {
                    if (kLineRecords.size() >= MAX_KLINE_NUM) {
                        kLineRecords.remove(0);
                    }
                    kLineRecords.add(kDataRecord);
                    nAddNum++;
                }
            }

            //将nLastRemainder根分时线合成一根五分钟线
            if (nLastRemainder > 0) {
                PbKLineRecord kDataRecord = new PbKLineRecord();
                //第一根
                nIndex = nStep * nGroupNum + 1;
                kDataRecord.open = trendRecords.get(nIndex).open;
                kDataRecord.date = trendRecords.get(nIntegerNum).date;
                if (stock != null) {
                    // The partial bar is stamped with the end of its full slot, point (nStep + 1)
                    // * 5, so with nStep 2 it gets the time of point 15 though records only reach
                    // 12; without a stock it takes the last record's time.
                    kDataRecord.time = PbKDateTools.PointToTime((nStep + 1) * nGroupNum, stock) * 100;
                } else {
                    kDataRecord.time = trendRecords.get(nIntegerNum).time * 100;
                }
                kDataRecord.close = trendRecords.get(nIndex).now;
                kDataRecord.ccl = trendRecords.get(nIndex).ccl;
                kDataRecord.high = trendRecords.get(nIndex).high;
                if (trendRecords.get(nIndex).low > 0) {
                    kDataRecord.low = trendRecords.get(nIndex).low;
                }

                kDataRecord.volume = (long) trendRecords.get(nIndex).volume;
                kDataRecord.amount = (long) trendRecords.get(nIndex).amount;

                //后面的
                for (j = 1; j < nLastRemainder; j++) {
                    if (trendRecords.get(nIndex + j).now > 0)
                        kDataRecord.close = (trendRecords.get(nIndex + j).now);
                    if (trendRecords.get(nIndex + j).ccl > 0)
                        kDataRecord.ccl = trendRecords.get(nIndex + j).ccl;
                    kDataRecord.high = Math.max(kDataRecord.high, trendRecords.get(nIndex + j).high);
                    if (kDataRecord.low == 0)
                        kDataRecord.low = (trendRecords.get(nIndex + j).low);
                    else
                        kDataRecord.low = Math.min(kDataRecord.low, trendRecords.get(nIndex + j).low);
                    kDataRecord.volume += (trendRecords.get(nIndex + j).volume);
                    kDataRecord.amount += (trendRecords.get(nIndex + j).amount);
                }

                if (kDataRecord.low > 0) {
                    if (kLineRecords.size() >= MAX_KLINE_NUM) {
                        kLineRecords.remove(0);
                    }
                    kLineRecords.add(kDataRecord);
                    nAddNum++;
                }
            }

        }

        return nAddNum;
    }

    /**
     * 60-minute version of reParse5MinKLineDataWithTrend: the same checks, grouping and stamping
     * with runs of 60 trend records, and it returns 0 at once when any argument is null.
     */
    public static int reParse60MinKLineDataWithTrend(PbStockRecord stock, ArrayList<PbTrendRecord> trendRecords, ArrayList<PbKLineRecord> kLineRecords) {
        if (stock == null || trendRecords == null || kLineRecords == null) {
            return 0;
        }

        int MAX_KLINE_NUM = 1200;

        int i, j;
        int nTrendNum = trendRecords.size();

        int nAddNum = 0;
        if (nTrendNum > 0) {

            int nKLineNum = kLineRecords.size();
            if (nKLineNum > 0) {//k线结束点

                PbTrendRecord trendRecord = trendRecords.get(0);
                PbKLineRecord mKLineRecord = kLineRecords.get(nKLineNum - 1);

                if (mKLineRecord.date > trendRecord.date) {
                    return 0;
                }

                if (mKLineRecord.date == trendRecord.date && mKLineRecord.time >= trendRecord.time * 100) {//日期＋时间都大于，说明K线后面还有更新的点，并且不需要交换
                    return 0;
                }
            }

            int nIndex;
            int nGroupNum = 60;

            int nIntegerNum = nTrendNum - 1;
            // Example with 151 trend records: 150 usable, two full bars from records 1-60 and
            // 61-120, and a partial bar from records 121-150 stamped with point 180.
            int nStep = nIntegerNum / nGroupNum;
            int nLastRemainder = nIntegerNum % nGroupNum;

            for (i = 0; i < nStep; i++)//按nGroupNum根分时线合成一根六十分钟线
            {
                PbKLineRecord kDataRecord = new PbKLineRecord();
                //第一根
                nIndex = i * nGroupNum + 1;
                kDataRecord.open = trendRecords.get(nIndex).open;
                kDataRecord.date = trendRecords.get(nIndex + nGroupNum - 1).date;
                kDataRecord.time = trendRecords.get(nIndex + nGroupNum - 1).time * 100;
                kDataRecord.high = trendRecords.get(nIndex).high;
                kDataRecord.close = trendRecords.get(nIndex).now;
                kDataRecord.ccl = trendRecords.get(nIndex).ccl;
                kDataRecord.volume = (long) trendRecords.get(nIndex).volume;
                kDataRecord.amount = (long) trendRecords.get(nIndex).amount;
                kDataRecord.low = trendRecords.get(nIndex).low;
                //其余的nGroupNum - 1个
                for (j = 1; j < nGroupNum; j++) {
                    if (trendRecords.get(nIndex + j).now > 0)
                        kDataRecord.close = (trendRecords.get(nIndex + j).now);
                    if (trendRecords.get(nIndex + j).ccl > 0)
                        kDataRecord.ccl = trendRecords.get(nIndex + j).ccl;
                    kDataRecord.volume += (long) trendRecords.get(nIndex + j).volume;
                    kDataRecord.amount += (long) trendRecords.get(nIndex + j).amount;
                    kDataRecord.high = Math.max(kDataRecord.high, trendRecords.get(nIndex + j).high);
                    if (trendRecords.get(nIndex + j).low > 0) {
                        if (kDataRecord.low == 0)
                            kDataRecord.low = (trendRecords.get(nIndex + j).low);
                        else
                            kDataRecord.low = Math.min(kDataRecord.low, trendRecords.get(nIndex + j).low);
                    }
                }

                if (kDataRecord.low > 0) {
                    if (kLineRecords.size() >= MAX_KLINE_NUM) {
                        kLineRecords.remove(0);
                    }
                    kLineRecords.add(kDataRecord);
                    nAddNum++;
                }
            }

            //将nLastRemainder根分时线合成一根六十分钟线
            if (nLastRemainder > 0) {
                PbKLineRecord kDataRecord = new PbKLineRecord();
                //第一根
                nIndex = nStep * nGroupNum + 1;
                kDataRecord.open = trendRecords.get(nIndex).open;
                kDataRecord.date = trendRecords.get(nIntegerNum).date;
                if (stock != null) {
                    kDataRecord.time = PbKDateTools.PointToTime((nStep + 1) * nGroupNum, stock) * 100;
                } else {
                    kDataRecord.time = trendRecords.get(nIntegerNum).time * 100;
                }
                kDataRecord.close = trendRecords.get(nIndex).now;
                kDataRecord.ccl = trendRecords.get(nIndex).ccl;
                kDataRecord.high = trendRecords.get(nIndex).high;
                if (trendRecords.get(nIndex).low > 0) {
                    kDataRecord.low = trendRecords.get(nIndex).low;
                }

                kDataRecord.volume = (long) trendRecords.get(nIndex).volume;
                kDataRecord.amount = (long) trendRecords.get(nIndex).amount;

                //后面的
                for (j = 1; j < nLastRemainder; j++) {
                    if (trendRecords.get(nIndex + j).now > 0)
                        kDataRecord.close = (trendRecords.get(nIndex + j).now);
                    if (trendRecords.get(nIndex + j).ccl > 0)
                        kDataRecord.ccl = trendRecords.get(nIndex + j).ccl;
                    kDataRecord.high = Math.max(kDataRecord.high, trendRecords.get(nIndex + j).high);
                    if (kDataRecord.low == 0)
                        kDataRecord.low = (trendRecords.get(nIndex + j).low);
                    else
                        kDataRecord.low = Math.min(kDataRecord.low, trendRecords.get(nIndex + j).low);
                    kDataRecord.volume += (trendRecords.get(nIndex + j).volume);
                    kDataRecord.amount += (trendRecords.get(nIndex + j).amount);
                }

                if (kDataRecord.low > 0) {
                    if (kLineRecords.size() >= MAX_KLINE_NUM) {
                        kLineRecords.remove(0);
                    }
                    kLineRecords.add(kDataRecord);
                    nAddNum++;
                }
            }

        }

        return nAddNum;
    }

    /**
     * 通过分时线以及 分时线转成的min KLine  和K线来解析 各种周期的KLine(3/10/15/30/120/240分钟)
     *
     * @param stock
     * @param trendRecords
     * @param initKLineRecords1Min
     * @param hkLineRecords
     * @param periodType
     * @return
     */
    public static ArrayList<PbKLineRecord> reParseMinKLineData(PbStockRecord stock, ArrayList<PbTrendRecord> trendRecords, ArrayList<PbKLineRecord> initKLineRecords1Min, ArrayList<PbKLineRecord> hkLineRecords, int periodType) {
        PbKLineRecord mRecord;
        int nSelectedNum = 0;
        // Number of consecutive input bars merged into one output bar: 4 for code 10, 3 for codes
        // 6 and 8, 2 for codes 12 and 11, and 6 for any other code.
        int nMaxGroupNum = 6;
        // initKLineRecords1Min must not be null; an empty list builds no groups and leads straight
        // to appending hkLineRecords.
        int nKLineNum = initKLineRecords1Min.size();
        int kIndex = 0;

        ArrayList<PbKLineRecord> mThreeKDataRecordArr = new ArrayList<>();

        if (nKLineNum > 0) {
            mRecord = new PbKLineRecord();

            if (periodType == 10) { // 240分钟
                nMaxGroupNum = 4;
            } else if (periodType == 6) { // 15分钟
                nMaxGroupNum = 3;
            } else if (periodType == 12) { // 10分钟
                nMaxGroupNum = 2;
            } else if (periodType == 8) { // 3分钟
                nMaxGroupNum = 3;
            } else if (periodType == 11) { // 120分钟
                nMaxGroupNum = 2;
            }

            // Each group starts from a copy, so the input bars stay as they are. For the first,
            // volume, amount and volSell are zeroed because the loop merges record 0 again at
            // kIndex 0. Open, high and low already equal that record's values, so merging it again
            // leaves them unchanged.
            mRecord.Copy(initKLineRecords1Min.get(0));
            mRecord.volume = 0;
            mRecord.amount = 0;
            mRecord.volSell = 0;

            for (kIndex = 0; kIndex < nKLineNum; kIndex += 1) {
                // A group never spans two trading days, as judged by PbKDateTools.same_trade_day
                // on the group bar and the input bar; a new day closes the group even if it is
                // short.
                if (PbKDateTools.same_trade_day(mRecord, initKLineRecords1Min.get(kIndex), stock)) { ////在同一天
                    // While the group has room, the input bar is merged: its date, time, close,
                    // clearPrice, ccl, raiseNum and fallNum replace the group's, high and low
                    // widen, and quantities add up.
                    if (nSelectedNum < nMaxGroupNum) {
                        nSelectedNum++;
                        mRecord.date = initKLineRecords1Min.get(kIndex).date;
                        mRecord.time = initKLineRecords1Min.get(kIndex).time;
                        mRecord.close = initKLineRecords1Min.get(kIndex).close;
                        mRecord.clearPrice = initKLineRecords1Min.get(kIndex).clearPrice;
                        mRecord.ccl = initKLineRecords1Min.get(kIndex).ccl;
                        mRecord.high = Math.max(mRecord.high, initKLineRecords1Min.get(kIndex).high);
                        mRecord.low = Math.min(mRecord.low, initKLineRecords1Min.get(kIndex).low);
                        mRecord.volume += initKLineRecords1Min.get(kIndex).volume;
                        mRecord.volSell += initKLineRecords1Min.get(kIndex).volSell;
                        mRecord.amount += initKLineRecords1Min.get(kIndex).amount;
                        mRecord.raiseNum = initKLineRecords1Min.get(kIndex).raiseNum;
                        mRecord.fallNum = initKLineRecords1Min.get(kIndex).fallNum;
                    } else {////分钟线过范围，需要新建一组
                        //一组
                        mThreeKDataRecordArr.add(mRecord);

                        // From the second group on, the group bar starts as a copy of the input
                        // record, so the merges below leave initKLineRecords1Min as it is.
                        mRecord = new PbKLineRecord();
                        mRecord.Copy(initKLineRecords1Min.get(kIndex));
                        nSelectedNum = 1;
                    }
                } else {////不在同一天，也需要新建一组
                    //一组
                    mThreeKDataRecordArr.add(mRecord);

                    mRecord = new PbKLineRecord();
                    mRecord.Copy(initKLineRecords1Min.get(kIndex));
                    nSelectedNum = 1;
                }


                // After the last input bar, the open group is stored. Example: 7 same-day bars
                // with groups of 3 give [0-2], [3-5] and [6]; bar 6 closes [3-5] and starts [6],
                // which this step then adds.
                if (kIndex >= nKLineNum - 1) {
                    mThreeKDataRecordArr.add(mRecord);
                }
            }
        }

        // When groups were built, the trend's bars are only appended if the groups end before the
        // trend's first date and time, using the same tests as the reParse methods.
        int nSize = mThreeKDataRecordArr.size();

        if (nSize > 0) {
            // With no trend to compare against, the groups are returned without hkLineRecords.
            if (trendRecords == null || trendRecords.size() <= 0) {
                return mThreeKDataRecordArr;
            }

            PbTrendRecord trendRecord = trendRecords.get(0);
            PbKLineRecord mKLineRecord1 = mThreeKDataRecordArr.get(nSize - 1);
            if (mKLineRecord1.date > trendRecord.date) {
                return mThreeKDataRecordArr;
            }

            if (mKLineRecord1.date == trendRecord.date && mKLineRecord1.time >= trendRecord.time * 100) {//日期＋时间都大于，说明K线后面还有更新的点，并且不需要交换
                return mThreeKDataRecordArr;
            }
        }

        //拼接 Trend转的分钟线
        nSize = hkLineRecords.size();
        for (kIndex = 0; kIndex < nSize; kIndex++) {
            if (mThreeKDataRecordArr.size() >= 1200) {
                mThreeKDataRecordArr.remove(0);
            }

            mThreeKDataRecordArr.add(hkLineRecords.get(kIndex));
        }

        return mThreeKDataRecordArr;
    }

    /**
     * Replaces stepByPeriodType with a new table holding only code 8 mapped to 3.
     */
    public static void init() {
        stepByPeriodType = new SparseArray<Integer>();
        stepByPeriodType.put(8, 3);
    }

    /**
     * Builds a new list of bars from trend records in runs of groupStep starting at record 1, with
     * the same close, high, low and partial-run rules as reParse5MinKLineDataWithTrend, and
     * without looking at any existing bars. groupStep must be positive, since it is a divisor, and
     * trendRecords must not be null.
     */
    public static ArrayList<PbKLineRecord> Parse3MinKLineDataWithTrend(PbStockRecord stock, ArrayList<PbTrendRecord> trendRecords, int groupStep) {
        int nTrendNum = trendRecords.size();

        ArrayList<PbKLineRecord> minKLineRecords3Min = new ArrayList<>();

        if (nTrendNum > 0) {

            int nIndex;

            int nIntegerNum = nTrendNum - 1;
            // Example with groupStep 3 and 8 trend records: 7 usable, two full bars from records
            // 1-3 and 4-6, and a partial bar from record 7 stamped with point 9.
            int nStep = nIntegerNum / groupStep;
            int nLastRemainder = nIntegerNum % groupStep;

            for (int i = 0; i < nStep; i++)//按groupStep根分时线合成一根K线
            {
                PbKLineRecord kDataRecord = new PbKLineRecord();
                //第一根
                nIndex = i * groupStep + 1;
                kDataRecord.open = trendRecords.get(nIndex).open;
                kDataRecord.date = trendRecords.get(nIndex + groupStep - 1).date;
                kDataRecord.time = trendRecords.get(nIndex + groupStep - 1).time * 100;
                kDataRecord.high = trendRecords.get(nIndex).high;
                kDataRecord.close = trendRecords.get(nIndex).now;
                kDataRecord.ccl = trendRecords.get(nIndex).ccl;
                kDataRecord.volume = (long) trendRecords.get(nIndex).volume;
                kDataRecord.amount = (long) trendRecords.get(nIndex).amount;
                kDataRecord.low = trendRecords.get(nIndex).low;
                //其余的groupStep - 1个
                int j;
                for (j = 1; j < groupStep; j++) {
                    if (trendRecords.get(nIndex + j).now > 0)
                        kDataRecord.close = (trendRecords.get(nIndex + j).now);
                    if (trendRecords.get(nIndex + j).ccl > 0)
                        kDataRecord.ccl = trendRecords.get(nIndex + j).ccl;
                    kDataRecord.volume += (long) trendRecords.get(nIndex + j).volume;
                    kDataRecord.amount += (long) trendRecords.get(nIndex + j).amount;
                    kDataRecord.high = Math.max(kDataRecord.high, trendRecords.get(nIndex + j).high);
                    if (trendRecords.get(nIndex + j).low > 0) {
                        if (kDataRecord.low == 0)
                            kDataRecord.low = (trendRecords.get(nIndex + j).low);
                        else
                            kDataRecord.low = Math.min(kDataRecord.low, trendRecords.get(nIndex + j).low);
                    }
                }

                if (kDataRecord.low > 0) {
                    // Rolling cap on the new list; it only matters for runs long enough to make
                    // more than 1200 bars.
                    int MAX_KLINE_NUM = 1200;
                    if (minKLineRecords3Min.size() >= MAX_KLINE_NUM) {
                        minKLineRecords3Min.remove(0);
                    }
                    minKLineRecords3Min.add(kDataRecord);
                }
            }

            //将nLastRemainder根分时线合成一根K线
            if (nLastRemainder > 0) {
                PbKLineRecord kDataRecord = new PbKLineRecord();
                //第一根
                nIndex = nStep * groupStep + 1;
                kDataRecord.open = trendRecords.get(nIndex).open;
                kDataRecord.date = trendRecords.get(nIntegerNum).date;
                if (stock != null) {
                    kDataRecord.time = PbKDateTools.PointToTime((nStep + 1) * groupStep, stock) * 100;
                } else {
                    kDataRecord.time = trendRecords.get(nIntegerNum).time * 100;
                }
                kDataRecord.close = trendRecords.get(nIndex).now;
                kDataRecord.ccl = trendRecords.get(nIndex).ccl;
                kDataRecord.high = trendRecords.get(nIndex).high;
                if (trendRecords.get(nIndex).low > 0) {
                    kDataRecord.low = trendRecords.get(nIndex).low;
                }

                kDataRecord.volume = (long) trendRecords.get(nIndex).volume;
                kDataRecord.amount = (long) trendRecords.get(nIndex).amount;

                //后面的
                int j;
                for (j = 1; j < nLastRemainder; j++) {
                    if (trendRecords.get(nIndex + j).now > 0)
                        kDataRecord.close = (trendRecords.get(nIndex + j).now);
                    if (trendRecords.get(nIndex + j).ccl > 0)
                        kDataRecord.ccl = trendRecords.get(nIndex + j).ccl;
                    kDataRecord.high = Math.max(kDataRecord.high, trendRecords.get(nIndex + j).high);
                    if (kDataRecord.low == 0)
                        kDataRecord.low = trendRecords.get(nIndex + j).low;
                    else
                        kDataRecord.low = Math.min(kDataRecord.low, trendRecords.get(nIndex + j).low);
                    kDataRecord.volume += trendRecords.get(nIndex + j).volume;
                    kDataRecord.amount += trendRecords.get(nIndex + j).amount;
                }

                if (kDataRecord.low > 0) {
                    int MAX_KLINE_NUM = 1200;
                    if (minKLineRecords3Min.size() >= MAX_KLINE_NUM) {
                        minKLineRecords3Min.remove(0);
                    }
                    minKLineRecords3Min.add(kDataRecord);
                }
            }

        }

        return minKLineRecords3Min;
    }

    /**
     * Folds the trend into the last bar: if the last trend record's month equals the last bar's
     * month, the trend is merged into that bar, otherwise a new bar built from the whole trend is
     * appended. Returns nOrgKLineNum, raised by one only when a bar was appended without removing
     * one. An empty trend or an empty bar list changes nothing.
     */
    public static int reParseKLineDataWithTrend(ArrayList<PbTrendRecord> trendRecords, ArrayList<PbKLineRecord> kLineRecords, int nOrgKLineNum) {
        int nTrendNum, nKLineNum;
        int i = 0;

        //trend line
        nTrendNum = trendRecords.size();

        if (nTrendNum > 0) {
            if (!kLineRecords.isEmpty()) {
                nKLineNum = kLineRecords.size();

                PbKLineRecord mKLineRecord = kLineRecords.get(nKLineNum - 1);
                nTrendNum = trendRecords.size();
                // The month comes from the last trend record, the newest one.
                String nTrendMonth = getMonthString(trendRecords.get(nTrendNum - 1).date);
                boolean bIsUpdate = false;
                //是同一个月就更新，不是就新增
                if (!getMonthString(mKLineRecord.date).isEmpty() && getMonthString(mKLineRecord.date).equals(nTrendMonth)) {
                    bIsUpdate = true;
                }

                if (bIsUpdate) {
                    // Trend record 0 is left out of the sums.
                    for (i = 1; i < nTrendNum; i++) {
                        kLineRecords.get(nKLineNum - 1).volume += trendRecords.get(i).volume;
                        kLineRecords.get(nKLineNum - 1).amount += trendRecords.get(i).amount;

                        // High and low widen with each trend record from index 1; close, date,
                        // time and open interest come from the last record only.
                        kLineRecords.get(nKLineNum - 1).high = Math.max(kLineRecords.get(nKLineNum - 1).high, trendRecords.get(i).high);
                        kLineRecords.get(nKLineNum - 1).low = Math.min(kLineRecords.get(nKLineNum - 1).low, trendRecords.get(i).low);

                        if (i == nTrendNum - 1) {
                            kLineRecords.get(nKLineNum - 1).date = trendRecords.get(i).date;
                            kLineRecords.get(nKLineNum - 1).time = trendRecords.get(i).time;
                            kLineRecords.get(nKLineNum - 1).close = trendRecords.get(i).now;
                            kLineRecords.get(nKLineNum - 1).ccl = trendRecords.get(i).ccl;
                        }
                    }
                } else {
                    // At 1500 bars the oldest is removed and the count is left as it is; below
                    // that, the count rises with the new bar.
                    int MAX_KLINE_NUM = 1500;//最大1500根K线

                    if (nKLineNum < MAX_KLINE_NUM) {
                        nOrgKLineNum++;
                    } else {
                        kLineRecords.remove(0);
                    }

                    PbKLineRecord mKLineRecord1 = new PbKLineRecord();
                    // Record 0 seeds open, high and low; volume and amount start at zero and sum
                    // records 1 onward, and the last record gives date, time, close and open
                    // interest. With a single trend record the loop does not run, so the new bar
                    // gets no date or close.
                    mKLineRecord1.open = trendRecords.get(0).open;
                    mKLineRecord1.high = trendRecords.get(0).high;
                    mKLineRecord1.low = trendRecords.get(0).low;
                    for (i = 1; i < nTrendNum; i++) {
                        mKLineRecord1.volume += trendRecords.get(i).volume;
                        mKLineRecord1.amount += trendRecords.get(i).amount;

                        mKLineRecord1.high = Math.max(mKLineRecord1.high, trendRecords.get(i).high);
                        mKLineRecord1.low = Math.min(mKLineRecord1.low, trendRecords.get(i).low);

                        if (i == nTrendNum - 1) {
                            mKLineRecord1.date = trendRecords.get(i).date;
                            mKLineRecord1.time = trendRecords.get(i).time;
                            mKLineRecord1.close = trendRecords.get(i).now;
                            mKLineRecord1.ccl = trendRecords.get(i).ccl;
                        }
                    }
                    kLineRecords.add(mKLineRecord1);

                }
            }

        }
        return nOrgKLineNum;
    }

    /**
     * Treats the int as a yyyymmdd date and reads characters 4-5: 20240315 becomes "20240315",
     * giving "03". Zero or negative dates and values under six digits give "".
     */
    private static String getMonthString(int time) {
        if (time <= 0) {
            PbLog.e("error! time is 0!");
            return "";
        }
        String strKData = Integer.toString(time);
        if (strKData == null) {
            PbLog.e("error! time is nil!");
            return "";
        }

        if (strKData.length() < 6) {
            PbLog.e("error! time:" + strKData + " lenth < 6!");
            return "";
        }

        String substringMonth = substringSafe(strKData, 4, 2);
        if (substringMonth == null || substringMonth.length() != 2) {
            PbLog.e("errror!时间格式不合法！ 找不对对应的month");
            return "";
        }

        return substringMonth;
    }

    private static String substringSafe(String strKData, int startIndex, int length) {
        // The end index is clamped to the string length, so a short string yields a shorter piece
        // instead of an exception; the start index must still lie within the string.
        int fixEndIndex = Math.min(length + startIndex, strKData.length());
        return strKData.substring(startIndex, fixEndIndex);
    }

    /**
     * 季K/年K解析
     *
     * @param KData
     * @param kDataPeriodType
     * @param kCircelType
     * @return
     */
    public static ArrayList<PbKLineRecord> reParseHQKLineData(ArrayList<PbKLineRecord> KData, int kDataPeriodType, int kCircelType) {
        // An empty input is returned as the same list object, not a new one.
        if (KData.size() == 0) {
            PbLog.e("error! KLineArray.size = 0");
            return KData;
        }

        // step is the most input bars one output bar can take: 3 when kDataPeriodType 3 is merged
        // to code 13, 12 when merged to code 14, and 1 otherwise, which makes one output bar per
        // input bar.
        int step = 1;
        if ((kDataPeriodType == 3 && kCircelType == 13)) { // 日线合成季线
            step = 3;
        } else if ((kDataPeriodType == 3 && kCircelType == 14)) { // 日线合成年线
            step = 12;
        }

        ArrayList<PbKLineRecord> curPeriodDatas = new ArrayList<>();

        int i = 0;
        int j;
        int tmpStep;
        while (i < KData.size()) {
            //查找与当前要比较的index 相同周期的下一个index
            int nextPeriodIndex = findGroupEndIndex(i, KData, step, kCircelType);

            // -1: 出错。
            if (nextPeriodIndex <= 0) {
                PbLog.e("error! 一个符合的索引都没有");
            } else {
                //新增一条周期数据，并与原始数据进行叠加
                PbKLineRecord curDayArr = new PbKLineRecord();
                // tmpStep is the group size; counting j down from it walks the indices forward: i
                // 3 and end 6 give tmpStep 3 and indices 3, 4, 5.
                tmpStep = nextPeriodIndex - i;
                //先求和
                for (j = tmpStep; j > 0; j--) {
                    PbKLineRecord KDataRecord = KData.get(nextPeriodIndex - j);
                    // The group's first bar seeds open, high and low, so the max and min below
                    // start from real values.
                    if (j == tmpStep) {
                        //从第一条数据开始，拷数开高低
                        curDayArr.open = KDataRecord.open;
                        curDayArr.high = KDataRecord.high;
                        curDayArr.low = KDataRecord.low;
                    }
                    curDayArr.volume += KDataRecord.volume;
                    curDayArr.amount += KDataRecord.amount;
                    curDayArr.volSell += KDataRecord.volSell;
                    curDayArr.high = Math.max(curDayArr.high, KDataRecord.high);
                    curDayArr.low = Math.min(curDayArr.low, KDataRecord.low);
                    // The group's last bar sets the closing fields, so the merged bar carries the
                    // date and time of its end.
                    if (j == 1) {//最后一条数据，拷贝日期、时间和收盘等
                        curDayArr.date = KDataRecord.date;
                        curDayArr.time = KDataRecord.time;

                        curDayArr.ccl = KDataRecord.ccl;
                        curDayArr.raiseNum = KDataRecord.raiseNum;
                        curDayArr.fallNum = KDataRecord.fallNum;

                        curDayArr.close = KDataRecord.close;
                        curDayArr.clearPrice = KDataRecord.clearPrice;
                    }
                }

                PbLog.e("year:" + curDayArr.date + " high:" + curDayArr.high + " low:" + curDayArr.low);

                curPeriodDatas.add(curDayArr);

                // i is set to end - 1 so the i++ below lands on the next group's first bar.
                i = nextPeriodIndex - 1;
            }

            i++;
        }

        return curPeriodDatas;
    }

    /**
     * Returns -1 for every input, so a bar with date 0 counts as unrecognized and joins the
     * current group.
     */
    private static int indexUnavailable(ArrayList<PbKLineRecord> KData, int i, int kCircelType) {
        return -1;
    }

    /**
     * 从pIndexStart开始，查找与其同一季度/年的数据的结束位置
     *
     * @param pIndexStart
     * @param pDayArr
     * @param step
     * @param kCircelType
     * @return int 结束位置，出错返回-1
     */
    private static int findGroupEndIndex(int pIndexStart, ArrayList<PbKLineRecord> pDayArr, int step, int kCircelType) {

        int nextPeriodIndex = -1;
        int prePeriodIndex = -1;
        int nAddNum = 0;

        // Looks at no more than step bars from the start and stops at the end of the list.
        for (int j = pIndexStart; j < pIndexStart + step && j < pDayArr.size(); j++) {
            int kForTimeType = pDayArr.get(j).date;
            String strKData;
            if (kForTimeType == 0) { //交易所是0年，那么直接下一个
                PbLog.e("error! kDate is 0!");
                nextPeriodIndex = indexUnavailable(pDayArr, j, kCircelType);
            } else {
                strKData = Integer.toString(kForTimeType);
                nextPeriodIndex = getPeriodIndexForDate(strKData, kCircelType);
            }

            // A bar whose period cannot be read is kept in the current group rather than ending
            // it.
            if (nextPeriodIndex == -1) {  //无法识别周期的数据，计入当前组
                nAddNum++;
                continue;
            } else if (nextPeriodIndex != prePeriodIndex) {
                if (prePeriodIndex == -1) {
                    prePeriodIndex = nextPeriodIndex;
                } else {
                    break;
                }
            }
            nAddNum++;
        }

        // Reached only when no bars were scanned, that is when the start is at or past the end of
        // the list or step is not positive.
        if (nAddNum == 0) {
            PbLog.e("error! 没有找到下一个季度或年!");
            return -1;
        }


        return pIndexStart + nAddNum;
    }

    /**
     * Code 13 asks PbKDateTools.season for the date string's period number and code 14 asks
     * PbKDateTools.year; any other code logs and returns -1, so every bar counts as unrecognized
     * and groups fill up to step.
     */
    private static int getPeriodIndexForDate(String strKData, int kCircelType) {
        if (kCircelType == 13) { // 季
            return PbKDateTools.season(strKData);
        } else if (kCircelType == 14) { // 年
            return PbKDateTools.year(strKData);
        } else {
            PbLog.e("error! 不支持的类型 kCircelType:" + kCircelType);
            return -1;
        }
    }

    /**
     * Push handler for minute bars of codes 8, 12, 6, 9 and 10 (3, 10, 15, 30 and 240 minutes) on
     * a plain list. The count of today's bars comes in as nOrgKLineNum and the updated count is
     * returned, so the caller must store the result and pass it back next time. Other codes keep
     * bar index 0 and a 3-minute step.
     */
    public static int setOptionDataForMinKLine(PbStockRecord record, boolean initOfflineKLine, ArrayList<PbKLineRecord> records, int periodType, int nOrgKLineNum) {
        int iPoint;
        int mCurrentPointOf1StepKLine = 0;
        int i, mKLineNum;
        // Default bar width, also used for codes not handled below.
        int scalePoint = 3;
        if (initOfflineKLine) {
            if (record == null) {
                return nOrgKLineNum;
            } else if (record.HQRecord.nLastPrice == 0 && record.HQRecord.nOpenPrice == 0) {
                return nOrgKLineNum;
            }
            if (record.HQRecord != null && record.HQRecord.bPriceOrVolumeUpdated) {

                record.HQRecord.bPriceOrVolumeUpdated = false;

                // Out-of-hours pushes return the count unchanged, with the flag already cleared.
                if (!PbKDateTools.IsInTradeTime(record.HQRecord.nUpdateTime / 100000, record)) {
                    return nOrgKLineNum;
                }

                //push base 1 minute KLine, need update

                iPoint = PbKDateTools.TimeToPoint(record.HQRecord.nUpdateTime / 1000, record);

                mKLineNum = records.size();

                if (periodType == 8) { // 3分钟
                    scalePoint = 3;
                    mCurrentPointOf1StepKLine = (iPoint / scalePoint) + (iPoint % scalePoint == 0 ? 0 : 1) - 1;
                } else if (periodType == 12) { // 10分钟
                    scalePoint = 10;
                    mCurrentPointOf1StepKLine = (iPoint / scalePoint) + (iPoint % scalePoint == 0 ? 0 : 1) - 1;
                } else if (periodType == 6) { // 15分钟
                    scalePoint = 15;
                    mCurrentPointOf1StepKLine = (iPoint / scalePoint) + (iPoint % scalePoint == 0 ? 0 : 1) - 1;
                } else if (periodType == 9) { // 30分钟
                    scalePoint = 30;
                    mCurrentPointOf1StepKLine = (iPoint / scalePoint) + (iPoint % scalePoint == 0 ? 0 : 1) - 1;
                } else if (periodType == 10) { // 240分钟
                    scalePoint = 240;
                    mCurrentPointOf1StepKLine = (iPoint / scalePoint) + (iPoint % scalePoint == 0 ? 0 : 1) - 1;
                }

                // i starts at the count of today's bars, the first slot not yet built.
                i = nOrgKLineNum;
                // Same decision as the bean version: a later slot appends, with flat bars for
                // skipped slots, the current last slot merges, and an older slot is ignored.
                if (mCurrentPointOf1StepKLine > i - 1 || mKLineNum <= 0) {  //需要添加新的1min KLine
                    for (; i <= mCurrentPointOf1StepKLine; i++) {
                        PbKLineRecord mKLineRecord;
                        if (i == mCurrentPointOf1StepKLine) {

                            mKLineRecord = new PbKLineRecord();
                            mKLineRecord.date = record.HQRecord.nUpdateDate;
                            mKLineRecord.volume = (long) record.HQRecord.currentCJ;
                            mKLineRecord.amount = (long) (record.HQRecord.currentCJAveragePrice * record.HQRecord.currentCJ);
                            mKLineRecord.high = record.HQRecord.nLastPrice;
                            mKLineRecord.low = record.HQRecord.nLastPrice;
                            mKLineRecord.open = record.HQRecord.nLastPrice;
                            mKLineRecord.close = record.HQRecord.nLastPrice;
                            mKLineRecord.time = PbKDateTools.PointToTime((i + 1) * scalePoint, record) * 100;
                            mKLineRecord.ccl = record.HQRecord.dOpenInterest;
                            if (records.size() >= 1200) {
                                records.remove(0);
                            }
                            records.add(mKLineRecord);

                            // The local count goes up with each appended bar and is what this
                            // method returns.
                            nOrgKLineNum++;
                        } else {
                            //补 空的1分钟
                            if (records.size() > 0) {
                                mKLineRecord = new PbKLineRecord();
                                mKLineRecord.date = records.get(records.size() - 1).date;
                                mKLineRecord.volume = 0;
                                mKLineRecord.amount = 0;
                                mKLineRecord.high = records.get(records.size() - 1).open;
                                mKLineRecord.low = records.get(records.size() - 1).open;
                                mKLineRecord.open = records.get(records.size() - 1).open;
                                mKLineRecord.close = records.get(records.size() - 1).open;
                                mKLineRecord.time = PbKDateTools.PointToTime((i + 1) * scalePoint, record) * 100;
                                mKLineRecord.ccl = records.get(records.size() - 1).ccl;
                                if (records.size() >= 1200) {
                                    records.remove(0);
                                }
                                records.add(mKLineRecord);

                                nOrgKLineNum++;
                            }
                        }
                    }

                } else if (mCurrentPointOf1StepKLine == nOrgKLineNum - 1 && mKLineNum > 0) { //只更新最后一根
                    // Merges the trade into the last list element, which stands for today's
                    // current slot while the count matches the list tail.
                    PbKLineRecord mKLineRecord = records.get(mKLineNum - 1);
                    mKLineRecord.volume += (long) record.HQRecord.currentCJ;
                    mKLineRecord.amount += (long) (record.HQRecord.currentCJAveragePrice * record.HQRecord.currentCJ);
                    if (mKLineRecord.high < record.HQRecord.nLastPrice) {
                        mKLineRecord.high = record.HQRecord.nLastPrice;
                    }
                    if (mKLineRecord.low > record.HQRecord.nLastPrice) {
                        mKLineRecord.low = record.HQRecord.nLastPrice;
                    }
                    mKLineRecord.close = record.HQRecord.nLastPrice;
                    mKLineRecord.ccl = record.HQRecord.dOpenInterest;
                }
            }
        }

        return nOrgKLineNum;
    }

    /**
     * 推送当前实时最新一分钟分钟线K线处理
     *
     * @param record
     * @param initOfflineKLine
     * @param records
     * @param periodType
     * @param nOrgKLineNum
     */
    public static int setOptionDataFor1MinKLine(PbStockRecord record, boolean initOfflineKLine, ArrayList<PbKLineRecord> records, int periodType, int nOrgKLineNum) {

        // Same flow as setOptionDataForMinKLine for codes 7, 4 and 5 (1, 5 and 60 minutes), with
        // the count passed in and returned; it also returns early when HQRecord is null. Other
        // codes leave bar index 0 with a 1-minute step.
        int iPoint;
        int mCurrentPointOf1StepKLine = 0;
        int i, mKLineNum;
        int scalePoint = 1;
        if (initOfflineKLine) {
            if (record == null || record.HQRecord == null) {
                return nOrgKLineNum;
            } else if (record.HQRecord.nLastPrice == 0 && record.HQRecord.nOpenPrice == 0) {
                return nOrgKLineNum;
            }
            if (record.HQRecord != null && record.HQRecord.bPriceOrVolumeUpdated) {

                record.HQRecord.bPriceOrVolumeUpdated = false;

                if (!PbKDateTools.IsInTradeTime(record.HQRecord.nUpdateTime / 100000, record)) {
                    return nOrgKLineNum;
                }

                //push base 1 minute KLine, need update

                iPoint = PbKDateTools.TimeToPoint(record.HQRecord.nUpdateTime / 1000, record);

                mKLineNum = records.size();

                if (periodType == 7) { // 1分钟
                    // Point 1 is bar 0; a point of 0 or less gives an index below 0, from which no
                    // bar is appended.
                    mCurrentPointOf1StepKLine = iPoint / 1 - 1;

                    scalePoint = 1;
                } else if (periodType == 4) { // 5分钟
                    scalePoint = 5;
                    mCurrentPointOf1StepKLine = (iPoint / scalePoint) + (iPoint % scalePoint == 0 ? 0 : 1) - 1;
                } else if (periodType == 5) { // 60分钟
                    scalePoint = 60;
                    mCurrentPointOf1StepKLine = (iPoint / scalePoint) + (iPoint % scalePoint == 0 ? 0 : 1) - 1;
                }

                i = nOrgKLineNum;
                // A later slot, or an empty list, leads to appending bars from the current count
                // up to the push's slot.
                if (mCurrentPointOf1StepKLine > i - 1 || mKLineNum <= 0) {  //需要添加新的1min KLine
                    for (; i <= mCurrentPointOf1StepKLine; i++) {
                        PbKLineRecord mKLineRecord;
                        if (i == mCurrentPointOf1StepKLine) {

                            mKLineRecord = new PbKLineRecord();
                            mKLineRecord.date = record.HQRecord.nUpdateDate;
                            mKLineRecord.volume = (long) record.HQRecord.currentCJ;
                            mKLineRecord.amount = (long) (record.HQRecord.currentCJAveragePrice * record.HQRecord.currentCJ);
                            mKLineRecord.high = record.HQRecord.nLastPrice;
                            mKLineRecord.low = record.HQRecord.nLastPrice;
                            mKLineRecord.open = record.HQRecord.nLastPrice;
                            mKLineRecord.close = record.HQRecord.nLastPrice;
                            mKLineRecord.time = PbKDateTools.PointToTime((i + 1) * scalePoint, record) * 100;
                            mKLineRecord.ccl = record.HQRecord.dOpenInterest;
                            if (records.size() >= 1200) {
                                records.remove(0);
                            }
                            records.add(mKLineRecord);

                            // The returned count rises once per appended bar, including the flat
                            // bars for skipped slots.
                            nOrgKLineNum++;
                        } else {
                            //补 空的1分钟
                            if (records.size() > 0) {
                                mKLineRecord = new PbKLineRecord();
                                mKLineRecord.date = records.get(records.size() - 1).date;
                                mKLineRecord.volume = 0;
                                mKLineRecord.amount = 0;
                                mKLineRecord.high = records.get(records.size() - 1).open;
                                mKLineRecord.low = records.get(records.size() - 1).open;
                                mKLineRecord.open = records.get(records.size() - 1).open;
                                mKLineRecord.close = records.get(records.size() - 1).open;
                                mKLineRecord.time = PbKDateTools.PointToTime((i + 1) * scalePoint, record) * 100;
                                mKLineRecord.ccl = records.get(records.size() - 1).ccl;
                                if (records.size() >= 1200) {
                                    records.remove(0);
                                }
                                records.add(mKLineRecord);

                                nOrgKLineNum++;
                            }
                        }
                    }

                } else if (mCurrentPointOf1StepKLine == nOrgKLineNum - 1 && mKLineNum > 0) { //只更新最后一根
                    // Merging mirrors the bean version: with the last bar at high 10.2 and low 9.8
                    // and a trade at 10.5, high becomes 10.5, low stays 9.8 and close becomes
                    // 10.5.
                    PbKLineRecord mKLineRecord = records.get(mKLineNum - 1);
                    mKLineRecord.volume += (long) record.HQRecord.currentCJ;
                    mKLineRecord.amount += (long) (record.HQRecord.currentCJAveragePrice * record.HQRecord.currentCJ);
                    if (mKLineRecord.high < record.HQRecord.nLastPrice) {
                        mKLineRecord.high = record.HQRecord.nLastPrice;
                    }
                    if (mKLineRecord.low > record.HQRecord.nLastPrice) {
                        mKLineRecord.low = record.HQRecord.nLastPrice;
                    }
                    mKLineRecord.close = record.HQRecord.nLastPrice;
                    mKLineRecord.ccl = record.HQRecord.dOpenInterest;
                }
            }
        }

        return nOrgKLineNum;
    }


}
