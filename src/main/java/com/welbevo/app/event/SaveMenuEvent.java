/*
 * Event carrying one public flag, isSave, which starts false until set.
 */
package com.welbevo.app.event;

public class SaveMenuEvent {
    public SaveMenuEvent() {
    }

    public boolean isSave = false;
}
