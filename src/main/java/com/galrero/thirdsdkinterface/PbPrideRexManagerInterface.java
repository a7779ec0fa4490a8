package com.galrero.thirdsdkinterface;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import androidx.fragment.app.FragmentActivity;
import com.galrero.pbmobile.customui.PbHandler;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.home.PbReadOnlyMainActivity;
import com.galrero.pbmobile.home.PbWebViewBaseActivity;

// GENERATED-STAGE
public interface PbPrideRexManagerInterface {
    void onActivityResult(int p0, int p1, Intent p2, Handler p3, PbFirstMainActivity p4);
    void onActivityResult(int p0, int p1, Intent p2, PbHandler p3, Activity p4);
    void onActivityResult(int p0, int p1, Intent p2, Handler p3, PbReadOnlyMainActivity p4);
    void onActivityResult(int p0, int p1, Intent p2, PbHandler p3, PbWebViewBaseActivity p4);
    void onActivityResult(int p0, int p1, Intent p2, PbHandler p3, FragmentActivity p4);
}
