/*
 * Adds nothing to PbStockZMKeyBoard; its one constructor passes the four arguments straight
 * through.
 */
package com.galrero.pbmobile.customui.keyboard;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

/**
 * Letter keyboard of the stock search screen.
 */
public class PbNewStockZMKeyBoard extends PbStockZMKeyBoard {
    public PbNewStockZMKeyBoard(Context context, View.OnClickListener listener, EditText targetEdit, boolean showFastSearch) {
        super(context, listener, targetEdit, showFastSearch);
    }
}
