package com.galrero.pbmobile.customui.render;

import android.os.Bundle;

import java.io.Serializable;

/**
 * A view that keeps its state across a portrait/landscape switch: the state is saved under
 * getBundleKey() and handed back to the new view through onSwitchOver.
 */
public interface PbSwitchStateInterface {
    Serializable getSwitchState();

    String getBundleKey();

    Serializable onSwitchOver(Bundle bundle);
}
