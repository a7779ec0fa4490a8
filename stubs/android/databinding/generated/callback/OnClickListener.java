// Stand-in for the click callback the data-binding compiler generates with the binding classes: forwards a
// click to the binding with the id of the view's listener expression.
package android.databinding.generated.callback;

import android.view.View;

public final class OnClickListener implements View.OnClickListener {
    private final Listener mListener;
    private final int mSourceId;

    public OnClickListener(Listener listener, int sourceId) {
        mListener = listener;
        mSourceId = sourceId;
    }

    @Override
    public void onClick(View callbackArg_0) {
        mListener._internalCallbackOnClick(mSourceId, callbackArg_0);
    }

    public interface Listener {
        void _internalCallbackOnClick(int sourceId, View callbackArg_0);
    }
}
