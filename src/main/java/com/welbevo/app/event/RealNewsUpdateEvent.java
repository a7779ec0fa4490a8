/*
 * Empty event type: its arrival is the whole signal, with no data.
 */
package com.welbevo.app.event;

public class RealNewsUpdateEvent {
    public RealNewsUpdateEvent() {
    }
}
