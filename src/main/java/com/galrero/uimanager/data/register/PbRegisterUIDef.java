/*
 * Holds integer codes for registration: result values from 1 down to -3 and two message
 * identifiers, 200 and 201.
 */
package com.galrero.uimanager.data.register;

public class PbRegisterUIDef {
    //注册
    public static final int POBO_REGISTER_USE_LOCAL_TOKEN=1;
    public static final int POBO_REGISTER_SUCC=0;
    public static final int POBO_REGISTER_FAIL=-1;
    public static final int POBO_REGISTER_NONEED_SHOW_REGPAGER = -2;
    public static final int POBO_REGISTER_NONEED_VISTOR = -3;

    //注册
    public static final int POBO_MSG_REGISTER_STATUS = 200;
    public static final int POBO_MSG_REGISTER_PROGRESS = 201;

    /**
     * A third group, 10 to 12, sits apart from both the result and message ranges.
     */
    public static final int POBO_REGISTER_XING_YE_GET_AUTHOR_URL_SUCC=10;
    public static final int POBO_REGISTER_XING_YE_AUTHOR_SUCC=11;
    public static final int POBO_REGISTER_XING_YE_AUTHOR_FAIL=12;
}
