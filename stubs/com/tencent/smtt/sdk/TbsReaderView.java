// Stand-in for the Tencent X5 (TBS) document reader view (com.tencent.smtt.sdk.TbsReaderView). The reader needs the
// X5 core, downloaded by the SDK from Tencent's server; with no core here no file type can be opened, so callers
// fall back to the system's viewer.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class TbsReaderView extends FrameLayout {
    private final ReaderCallback mCallback;

    public TbsReaderView(Context context, ReaderCallback callback) {
        super(context);
        mCallback = callback;
    }

    public boolean preOpen(String fileType, boolean isDownloadOnly) {
        return false;
    }

    public void openFile(Bundle params) {
    }

    public void onStop() {
    }

    public interface ReaderCallback {
        void onCallBackAction(Integer actionType, Object args, Object result);
    }
}
