package com.galrero.uimanager.data;

import com.galrero.uimanager.data.tools.PbJYDefine;

/**
 * The order fields that follow from the price mode picked on the order screen: price category
 * (jglb: '1' any price, '2' limit, '3' best price, 'G' best five levels), time condition (yxq) and
 * volume condition (cjlx). Modes 0 to 4 are limit prices (opponent, last, own side, limit up,
 * limit down); the others are the exchanges' market-price kinds.
 */
public class PbTradeOrderParam {
    private static final char PRICE_ANY = '1';
    private static final char PRICE_LIMIT = '2';
    private static final char PRICE_BEST = '3';
    private static final char PRICE_FIVE_LEVEL = 'G';

    public char cjlx;
    public char jglb;
    public char yxq;

    private static PbTradeOrderParam of(char jglb, char yxq, char cjlx) {
        PbTradeOrderParam param = new PbTradeOrderParam();
        param.jglb = jglb;
        param.yxq = yxq;
        param.cjlx = cjlx;
        return param;
    }

    private static boolean isLimitMode(int mode) {
        return mode >= 0 && mode <= 4;
    }

    /**
     * A limit order is good for the day unless fok (all or nothing at once) or fak (what fills at
     * once, the rest cancelled) is set.
     */
    public static PbTradeOrderParam getPriceParam(int mode, boolean fok, boolean fak) {
        char ioc = PbJYDefine.POBO_TRADE_TC_IOC;
        char gfd = PbJYDefine.POBO_TRADE_TC_GFD;
        char av = PbJYDefine.POBO_TRADE_VC_AV;
        char cv = PbJYDefine.POBO_TRADE_VC_CV;
        if (mode < 0 || isLimitMode(mode)) {
            if (fok) {
                return of(PRICE_LIMIT, ioc, cv);
            }
            if (fak) {
                return of(PRICE_LIMIT, ioc, av);
            }
            return of(PRICE_LIMIT, gfd, av);
        }
        switch (mode) {
            case 5:     // 市价剩余转限价
            case 16:    // 最优五档即时成交剩余转限价
                return of(mode == 16 ? PRICE_FIVE_LEVEL : PRICE_ANY, gfd, av);
            case 7:     // 全额成交或撤销
            case 12:
            case 15:
                return of(PRICE_ANY, ioc, cv);
            case 8:     // 本方最优价格
            case 9:     // 对手方最优价格
            case 20:
            case 21:
                return of(PRICE_BEST, gfd, av);
            case 11:    // 最优五档即时成交剩余撤销
            case 18:
            case 32:
                return of(PRICE_FIVE_LEVEL, ioc, av);
            case 31:    // 最优一档即时成交剩余撤销
                return of(PRICE_BEST, ioc, av);
            default:    // 市价, 市价剩余撤销, 即时成交剩余撤销
                return of(PRICE_ANY, ioc, av);
        }
    }

    /**
     * The market-price flag of a futures order: '0' for a limit price, '1' for a market-price kind.
     */
    public static char getQhShwtType(int mode) {
        return mode < 0 || isLimitMode(mode) ? '0' : '1';
    }
}
