/*
 * Hook callback interfaces; only the click variant returns a flag, where true suppresses the
 * original listener.
 */
package com.welbevo.app.hook;

import android.view.View;

public class HookListenerContract {
    public static interface OnLongClickListener {
        void doInListener(View v);
    }

    public static interface OnClickListener {
        /**
         * @return true:不执行原来逻辑， false: 继续执行原来逻辑。
         */
        boolean doInListener(View v);
    }

    public static interface OnFocusChangeListener {
        void doInListener(View v, boolean hasFocus);
    }
}
