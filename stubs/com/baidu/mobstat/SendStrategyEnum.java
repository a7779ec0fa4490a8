// Stand-in for the Baidu statistics SDK's upload strategy (com.baidu.mobstat.SendStrategyEnum).
package com.baidu.mobstat;

public enum SendStrategyEnum {
    APP_START, ONCE_A_DAY, SET_TIME_INTERVAL
}
