package com.galrero.pbmobile;

/**
 * Ids of the bindable properties, as data binding numbers them (alphabetical order of all
 * bindable names, after _all = 0) and as the binding classes in databinding/ compare them.
 */
public class BR {
    public static final int img_src = 6;
    public static final int testBtn = 9;
    public static final int testDeadline = 10;
    public static final int testHint = 11;
    public static final int testResult = 12;
}
