/*
 * Holds one flag, isLogined, telling whether the user is logged in.
 */
package com.welbevo.app.bean;

public class LoginedEvent {
    public boolean isLogined;
}
