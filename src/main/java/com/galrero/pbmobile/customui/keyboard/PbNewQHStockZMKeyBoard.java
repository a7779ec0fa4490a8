/*
 * Letter keyboard that can trade its built-in rows for an inflated layout. The layout constructor
 * first runs the normal construction. It then walks the inflated tree and hooks the shared click
 * listener to every leaf view that has an id and every clickable group that has an id. Finally it
 * swaps in the layout as content and looks up the fast-search key there, so showFastSearchBtn acts
 * on the visible key.
 */
package com.galrero.pbmobile.customui.keyboard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

/**
 * Letter keyboard for futures contract names. With a layout id the keys come from that layout
 * (same key ids) instead of the built-in rows.
 */
public class PbNewQHStockZMKeyBoard extends PbStockZMKeyBoard {
    public PbNewQHStockZMKeyBoard(Context context, View.OnClickListener listener, EditText targetEdit, boolean showFastSearch) {
        super(context, listener, targetEdit, showFastSearch);
    }

    public PbNewQHStockZMKeyBoard(Context context, View.OnClickListener listener, EditText targetEdit,
                                  boolean showFastSearch, int layoutId) {
        this(context, listener, targetEdit, showFastSearch);
        View layout = LayoutInflater.from(context).inflate(layoutId, null);
        bindKeys(layout);
        setContentView(layout);
        // Needed because the superclass found the fast-search key among the built-in rows, which
        // are no longer shown; without this the visibility toggle would change a detached view.
        fastSearchKey = layout.findViewById(com.galrero.pbmobile.R.id.btn_zm_fastsearch);
        showFastSearchBtn(showFastSearch);
    }

    private void bindKeys(View view) {
        // Leaves without an id get no listener, so plain labels or dividers in the layout stay
        // inert.
        if (view.getId() != View.NO_ID && !(view instanceof ViewGroup)) {
            view.setOnClickListener(clickListener);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // A group is bound only when it is clickable, which lets a key be a layout wrapping
            // text or an icon; its children are still visited either way.
            if (group.getId() != View.NO_ID && group.isClickable()) {
                group.setOnClickListener(clickListener);
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                bindKeys(group.getChildAt(i));
            }
        }
    }
}
