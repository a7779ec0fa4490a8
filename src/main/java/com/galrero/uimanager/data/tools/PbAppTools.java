package com.galrero.uimanager.data.tools;

import com.galrero.pbmobile.jgchoose.PbJgChooseActivity;
import com.galrero.pbmobile.settings.PbWaiPanHQSettingActivity;

// GENERATED-STAGE
public class PbAppTools {
    public static void setRestartAppAlarm(PbJgChooseActivity p0, int p1) { }
    public static void setRestartAppAlarm(PbWaiPanHQSettingActivity p0, long p1) { }
}
