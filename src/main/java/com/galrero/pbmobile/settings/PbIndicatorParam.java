package com.galrero.pbmobile.settings;

/**
 * One parameter of a chart indicator, shown between its two hint texts.
 */
public class PbIndicatorParam {
    public String indicatorId;
    public String prevHint;
    public String nextHint;
    public String defaultParam;
    public String userParam;

    private static final int MAX_PARAM = 999;

    public PbIndicatorParam(String indicatorId, String prevHint, String nextHint, String defaultParam, String userParam) {
        this.indicatorId = indicatorId;
        this.prevHint = prevHint;
        this.nextHint = nextHint;
        this.defaultParam = defaultParam;
        this.userParam = userParam;
    }

    /**
     * A parameter is a number above 0 and at most MAX_PARAM.
     */
    public boolean checkUserParamValid() {
        if (userParam == null || userParam.trim().isEmpty()) {
            return false;
        }
        try {
            double value = Double.parseDouble(userParam.trim());
            return value > 0 && value <= MAX_PARAM;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
