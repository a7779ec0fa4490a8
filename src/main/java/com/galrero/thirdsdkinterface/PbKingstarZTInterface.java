package com.galrero.thirdsdkinterface;

import android.content.Context;

public interface PbKingstarZTInterface {
    Object openZT(Context p0, String p1, String p2, String p3);
}
