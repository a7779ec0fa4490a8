package com.galrero.pbmobile.trade.optionandstockpages.utils;

public class PbOptionAutoExerciseUtils {
}
