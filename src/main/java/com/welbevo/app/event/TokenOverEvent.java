/*
 * Event with two public flags, both false by default, set by the sender.
 */
package com.welbevo.app.event;

public class TokenOverEvent {
    public boolean isOver = false;
    public boolean isLogined = false;
}
