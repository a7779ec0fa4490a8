package com.galrero.pbmobile.trade.optionandstockpages.utils;

/**
 * One automatic-exercise strategy of the option account, as set on the auto-exercise page or
 * returned by the counter.
 */
public class PbOptionAutoStrategy {
    public String tradeMarket = "";
    public String tradeCode = "";
    public String hqCode = "";
    public short hqMarket;
    public String marketName = "";
    public String optionName = "";
    public String optionType = "";
    public boolean isOption;
    public String targetCode = "";
    public String targetName = "";
    /** "A" for a stock underlying, "D" for a fund. */
    public String targetType = "";
    public String strategyType = "";
    public String strategyName = "";
    public String strategyValue = "";
    public String strategyToggle = "";
    public String strategyPriority = "";
    public String strategyPriorityDescription = "";
    public String protocolNumber = "";
    public String noteInfo = "";
    public String optionExerciseAmount = "";
    public String optionExerciseDate = "";
    public String optionDueDays = "";
    public int dueDays;

    /**
     * The strategy as its confirm dialogs (open, modify, cancel) show it: name, value, target.
     */
    public String getConfirmString() {
        StringBuilder builder = new StringBuilder();
        builder.append(strategyName == null ? "" : strategyName);
        if (strategyValue != null && !strategyValue.isEmpty()) {
            builder.append(" ").append(strategyValue);
        }
        String target = optionName != null && !optionName.isEmpty() ? optionName
                : (targetName != null && !targetName.isEmpty() ? targetName : targetCode);
        if (target != null && !target.isEmpty()) {
            builder.append("\n").append(target);
        }
        return builder.toString();
    }
}
