/*
 * Wraps an original click listener: on each click the hook runs first, and if it returns true the
 * original is skipped; a null hook or null original is passed over.
 */
package com.welbevo.app.hook;

import android.view.View;

public class OnClickListenerProxy implements View.OnClickListener {
    private View.OnClickListener object;
    private HookListenerContract.OnClickListener mlistener;

    public OnClickListenerProxy(View.OnClickListener object, HookListenerContract.OnClickListener mlistener) {
        this.object = object;
        this.mlistener = mlistener;
    }

    @Override
    public void onClick(View v) {
        if (mlistener != null) {
            if (mlistener.doInListener(v)) {
                return;
            }
        }
        if (object != null) {
            object.onClick(v);
        }
    }
}
