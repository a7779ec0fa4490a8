/*
 * Declares one call that opens the SDK with three URLs.
 */
package com.galrero.thirdsdkinterface;

import android.content.Context;

public interface PbKingstarZTInterface {
    void openZT(Context context, String serviceUrl, String webUrl, String doubleVideoUrl);
}
