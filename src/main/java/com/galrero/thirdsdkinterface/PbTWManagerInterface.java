package com.galrero.thirdsdkinterface;

import android.content.Intent;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.home.PbWebViewBaseActivity;

// GENERATED-STAGE
public interface PbTWManagerInterface {
    void onActivityResult(int p0, int p1, Intent p2, PbHandler p3, PbWebViewBaseActivity p4);
}
