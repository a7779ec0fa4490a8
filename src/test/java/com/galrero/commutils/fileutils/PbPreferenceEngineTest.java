/*
 * Runs under Robolectric with a plain Application and checks that PbPreferenceEngine keeps values
 * per preferences file name: values saved under one name read back, appear in the platform
 * SharedPreferences of that name, are absent under another name, and removing one key leaves the
 * other.
 */
package com.galrero.commutils.fileutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PbPreferenceEngineTest {

    @Test
    public void settingsAreKeptPerFileInTheAppsPreferences() {
        Context context = RuntimeEnvironment.getApplication();
        PbPreferenceEngine engine = PbPreferenceEngine.getInstance();
        // The engine gets the application context before the first save.
        engine.init(context);

        engine.saveInt("MySettingConfig", "portrait_sub_view_num", 3);
        engine.saveString("MySettingConfig", "PrivacyPolicyVersion", "2");
        assertEquals(3, engine.getInt("MySettingConfig", "portrait_sub_view_num", 1));
        // Read through the platform API to show the engine writes to a SharedPreferences file
        // named by its first argument.
        assertEquals("2", context.getSharedPreferences("MySettingConfig", Context.MODE_PRIVATE)
                .getString("PrivacyPolicyVersion", ""));
        // another file does not see the key
        assertFalse(engine.containsKey("pb_hq_qiquan", "portrait_sub_view_num"));
        // The missing key falls back to the default 1.
        assertEquals(1, engine.getInt("pb_hq_qiquan", "portrait_sub_view_num", 1));

        engine.removeKey("MySettingConfig", "PrivacyPolicyVersion");
        // After removal the default "0" comes back, while the other key in the same file stays.
        assertEquals("0", engine.getString("MySettingConfig", "PrivacyPolicyVersion", "0"));
        assertTrue(engine.containsKey("MySettingConfig", "portrait_sub_view_num"));
    }
}
