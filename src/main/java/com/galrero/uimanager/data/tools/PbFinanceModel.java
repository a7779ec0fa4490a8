/*
 * All pricing methods share one path: carry gives the cost of carry (the rate, or 0 for futures),
 * a degenerate input returns the intrinsic or a limit value, and otherwise d1 and d2 feed the
 * density nd and the distribution cnd. GetImpliedVolatility and the futures branch of GetOptionRho
 * reuse GetOptionBSPrice, and the date helpers turn calendar dates into the years the other
 * methods take.
 */
package com.galrero.uimanager.data.tools;

import java.util.Calendar;

/**
 * Option pricing by the Black-Scholes model (Black-76 for options on futures): theoretical price,
 * greeks, implied volatility and the probability of the underlying ending in a price band.
 * marketType: 0 stock option, 1 index option, 2 option on futures. optionCP: 0 call, 1 put.
 * Volatility and rate are fractions a year, time is in years.
 */
public class PbFinanceModel {

    /**
     * Only this code is compared, so any optionCP other than 0 is priced as a put.
     */
    private static final int OPTION_CALL = 0;

    /**
     * Months come in as 1 to 12 and are shifted to Calendar's 0-based months; clear drops the time
     * of day, and rounding absorbs an hour lost or gained across a daylight-saving change.
     */
    public static int TimeDruation2Days(int begYear, int begMonth, int begDay, int endYear, int endMonth, int endDay) {
        Calendar beg = Calendar.getInstance();
        beg.clear();
        beg.set(begYear, begMonth - 1, begDay);
        Calendar end = Calendar.getInstance();
        end.clear();
        end.set(endYear, endMonth - 1, endDay);
        return (int) Math.round((end.getTimeInMillis() - beg.getTimeInMillis()) / (24.0 * 3600 * 1000));
    }

    public static double TimeDruation2Years(int begYear, int begMonth, int begDay, int endYear, int endMonth, int endDay) {
        // Always divides by 365, so 73 days give 0.2 years.
        return TimeDruation2Days(begYear, begMonth, begDay, endYear, endMonth, endDay) / 365.0;
    }

    public static double GetOptionBSPrice(int optionCP, int marketType, double underlying, double strike, double volatility,
                                          double rate, double years) {
        // For futures carry is 0, so sDisc becomes underlying times exp(-rate*years), the
        // discounted forward; for other markets exp(0) leaves sDisc equal to the underlying.
        double carry = carry(marketType, rate);
        // Without time, volatility or positive prices the log and square root can't be taken, so
        // the intrinsic value is returned: underlying 12 and strike 10 give 2 for a call and 0 for
        // a put.
        if (years <= 0 || volatility <= 0 || underlying <= 0 || strike <= 0) {
            return Math.max(0, optionCP == OPTION_CALL ? underlying - strike : strike - underlying);
        }
        double d1 = d1(underlying, strike, volatility, carry, years);
        double d2 = d1 - volatility * Math.sqrt(years);
        double sDisc = underlying * Math.exp((carry - rate) * years);
        double kDisc = strike * Math.exp(-rate * years);
        if (optionCP == OPTION_CALL) {
            return sDisc * cnd(d1) - kDisc * cnd(d2);
        }
        return kDisc * cnd(-d2) - sDisc * cnd(-d1);
    }

    public static double GetOptionDelta(int optionCP, int marketType, double underlying, double strike, double volatility,
                                        double rate, double years) {
        double carry = carry(marketType, rate);
        if (years <= 0 || volatility <= 0 || underlying <= 0 || strike <= 0) {
            if (optionCP == OPTION_CALL) {
                // An at-the-money option gets 0 here, not 0.5.
                return underlying > strike ? 1 : 0;
            }
            return underlying < strike ? -1 : 0;
        }
        double d1 = d1(underlying, strike, volatility, carry, years);
        double f = Math.exp((carry - rate) * years);
        // Put delta is the call delta less f, so with f at 1 it lies between -1 and 0.
        return optionCP == OPTION_CALL ? f * cnd(d1) : f * (cnd(d1) - 1);
    }

    public static double GetOptionGamma(int optionCP, int marketType, double underlying, double strike, double volatility,
                                        double rate, double years) {
        double carry = carry(marketType, rate);
        if (years <= 0 || volatility <= 0 || underlying <= 0 || strike <= 0) {
            return 0;
        }
        double d1 = d1(underlying, strike, volatility, carry, years);
        // optionCP is not used, as gamma is the same for calls and puts.
        return Math.exp((carry - rate) * years) * nd(d1) / (underlying * volatility * Math.sqrt(years));
    }

    /**
     * Time decay a calendar day.
     */
    public static double GetOptionTheta(int optionCP, int marketType, double underlying, double strike, double volatility,
                                        double rate, double years) {
        double carry = carry(marketType, rate);
        if (years <= 0 || volatility <= 0 || underlying <= 0 || strike <= 0) {
            return 0;
        }
        double d1 = d1(underlying, strike, volatility, carry, years);
        double d2 = d1 - volatility * Math.sqrt(years);
        double sDisc = underlying * Math.exp((carry - rate) * years);
        double kDisc = strike * Math.exp(-rate * years);
        double decay = -sDisc * nd(d1) * volatility / (2 * Math.sqrt(years));
        double theta;
        if (optionCP == OPTION_CALL) {
            theta = decay - (carry - rate) * sDisc * cnd(d1) - rate * kDisc * cnd(d2);
        } else {
            theta = decay + (carry - rate) * sDisc * cnd(-d1) + rate * kDisc * cnd(-d2);
        }
        // The yearly theta is spread over 365 days: -36.5 a year gives -0.1 a day.
        return theta / 365.0;
    }

    /**
     * Price change for one percentage point of volatility.
     */
    public static double GetOptionVega(int optionCP, int marketType, double underlying, double strike, double volatility,
                                       double rate, double years) {
        double carry = carry(marketType, rate);
        if (years <= 0 || volatility <= 0 || underlying <= 0 || strike <= 0) {
            return 0;
        }
        double d1 = d1(underlying, strike, volatility, carry, years);
        // The division by 100 turns a derivative of 25 for a full unit of volatility into 0.25 a
        // point.
        return underlying * Math.exp((carry - rate) * years) * nd(d1) * Math.sqrt(years) / 100.0;
    }

    /**
     * Price change for one percentage point of the rate.
     */
    public static double GetOptionRho(int optionCP, int marketType, double underlying, double strike, double volatility,
                                      double rate, double years) {
        double carry = carry(marketType, rate);
        if (years <= 0 || volatility <= 0 || underlying <= 0 || strike <= 0) {
            return 0;
        }
        if (marketType == 2) {
            // On futures the rate enters only through the discount exp(-rate*years), so rho is
            // -years times the price: 0.5 years on a price of 4 gives -0.02.
            return -years * GetOptionBSPrice(optionCP, marketType, underlying, strike, volatility, rate, years) / 100.0;
        }
        double d2 = d1(underlying, strike, volatility, carry, years) - volatility * Math.sqrt(years);
        // This kDisc already holds the years factor, unlike kDisc in the price method.
        double kDisc = strike * years * Math.exp(-rate * years);
        return (optionCP == OPTION_CALL ? kDisc * cnd(d2) : -kDisc * cnd(-d2)) / 100.0;
    }

    /**
     * The volatility at which the model price meets the option's price; the given volatility is
     * the answer when the price lies outside what any volatility can give.
     */
    public static double GetImpliedVolatility(int optionCP, int marketType, double underlying, double strike, double volatility,
                                              double rate, double years, double optionPrice) {
        if (years <= 0 || underlying <= 0 || strike <= 0 || optionPrice <= 0) {
            return volatility;
        }
        // The search band is fixed at 0.0001 to 5 whatever volatility is passed in; that value is
        // only returned when no search runs.
        double low = 0.0001;
        double high = 5.0;
        double lowPrice = GetOptionBSPrice(optionCP, marketType, underlying, strike, low, rate, years);
        double highPrice = GetOptionBSPrice(optionCP, marketType, underlying, strike, high, rate, years);
        // The model price rises with volatility, so a price outside the prices at both band ends
        // has no root in the band.
        if (optionPrice < lowPrice || optionPrice > highPrice) {
            return volatility;
        }
        // Bisection halves the band each pass; from a width near 5, 23 halvings bring it under
        // 1e-6, well inside the cap of 100.
        for (int i = 0; i < 100 && high - low > 1e-6; i++) {
            double mid = (low + high) / 2;
            if (GetOptionBSPrice(optionCP, marketType, underlying, strike, mid, rate, years) < optionPrice) {
                low = mid;
            } else {
                high = mid;
            }
        }
        return (low + high) / 2;
    }

    /**
     * Probability that the underlying ends between lower and upper after the given years.
     */
    public static double GetPIRProbability(int marketType, double underlying, double upper, double lower, double volatility,
                                           double rate, double years) {
        if (underlying <= 0 || upper <= lower) {
            return 0;
        }
        if (years <= 0 || volatility <= 0) {
            // A price that can't move ends where it is: 1 inside the band, ends included, and 0
            // outside.
            return underlying >= lower && underlying <= upper ? 1 : 0;
        }
        double carry = carry(marketType, rate);
        // cnd(d2) for a level is the chance of ending above it, so the band gets the chance above
        // lower less the chance above upper; lower is raised to 1e-9 so a band from 0 still has a
        // log and counts almost fully.
        return cnd(d2(underlying, Math.max(lower, 1e-9), volatility, carry, years))
                - cnd(d2(underlying, upper, volatility, carry, years));
    }

    private static double carry(int marketType, double rate) {
        // Only marketType 2 changes anything; every other value is priced as a stock or index
        // option.
        return marketType == 2 ? 0 : rate;
    }

    private static double d1(double s, double k, double v, double carry, double t) {
        return (Math.log(s / k) + (carry + v * v / 2) * t) / (v * Math.sqrt(t));
    }

    private static double d2(double s, double k, double v, double carry, double t) {
        return d1(s, k, v, carry, t) - v * Math.sqrt(t);
    }

    private static double nd(double x) {
        return Math.exp(-x * x / 2) / Math.sqrt(2 * Math.PI);
    }

    /**
     * Standard normal distribution function (Abramowitz-Stegun 26.2.17).
     */
    private static double cnd(double x) {
        // The polynomial is fitted for x at or above 0, so it runs on |x| and the sign picks tail
        // or 1 - tail: cnd(0) gives 1 - 0.5 = 0.5.
        double k = 1.0 / (1.0 + 0.2316419 * Math.abs(x));
        double poly = k * (0.319381530 + k * (-0.356563782 + k * (1.781477937 + k * (-1.821255978 + k * 1.330274429))));
        double tail = nd(x) * poly;
        return x >= 0 ? 1 - tail : tail;
    }
}
