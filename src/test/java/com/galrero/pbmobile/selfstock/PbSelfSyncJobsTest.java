/*
 * End-to-end test of watch-list cloud sync. From the main screen it closes the home ad, logs in to
 * quotes and then the cloud account, and adds rb2510 to the default group. It opens the sync
 * screen from the watch-list tab, uploads, and checks both the server copy and the backup-info
 * dialog. Finally it removes the contract locally and downloads it back. The server's stored list
 * is looked up by the user id the cloud login leaves in PbGlobalData.
 */
package com.galrero.pbmobile.selfstock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.galrero.hqunit.data.PbCodeInfo;
import com.galrero.pbkit.selfstock.PbNewSelfDataManager;
import com.galrero.pbkit.selfstock.PbSelfGroup;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.hq.PbQuoteTestEnv;
import com.galrero.pbmobile.trade.PbTradeSteps;
import com.galrero.stubserver.PbHttpServer;
import com.galrero.uimanager.data.PbGlobalData;
import com.welbevo.app.SywgqhMobileApplication;
import com.welbevo.app.activity.OldLoginActivity;
import com.welbevo.app.component.dialog.AdImgDialog;
import com.welbevo.app.start.PbUserStart;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Job 29: the watch list uploaded to the cloud from the sync screen and downloaded back over the local one. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SywgqhMobileApplication.class)
public class PbSelfSyncJobsTest {
    /**
     * Typed as the account name; the login counts as done once PbGlobalData reports it as the
     * login name.
     */
    private static final String MOBILE = "13800138000";

    @BeforeClass
    public static void startServers() {
        // On a device Retrofit delivers the login reply on the main thread.
        System.setProperty("java.vm.name", "Dalvik");
        PbHttpServer.start();
    }

    @After
    public void leave() {
        PbActivityStack.getInstance().finishAllActivity();
    }

    private static void cloudLogin() {
        // Fills and submits the form with the agreement box ticked; success is judged only by the
        // login name, and after 10 s the wait gives up without failing.
        OldLoginActivity login = Robolectric.setupActivity(OldLoginActivity.class);
        ((EditText) login.findViewById(com.welbevo.app.R.id.idname)).setText(MOBILE);
        ((EditText) login.findViewById(com.welbevo.app.R.id.idpwd)).setText("abc12345");
        ((CheckBox) login.findViewById(com.welbevo.app.R.id.cb_agree)).setChecked(true);
        login.findViewById(com.welbevo.app.R.id.btn).performClick();
        PbQuoteTestEnv.waitFor(() -> MOBILE.equals(PbGlobalData.getInstance().getLoginName()), 10000);
    }

    /** The white-label home pops up its ad soon after it opens; the user closes it before going on. */
    private static void closeHomeAd() {
        PbQuoteTestEnv.waitFor(() -> {
            // Advancing the looper clock 100 ms per poll lets delayed posts such as the ad popup
            // fire, which plain idle() would leave waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ShadowDialog.getLatestDialog() instanceof AdImgDialog;
        }, 10000);
        ShadowDialog.getLatestDialog().findViewById(com.welbevo.app.R.id.img_close).performClick();
    }

    /** Taps a sync button, confirms its dialog and waits for the toast. */
    private static String tapAndConfirm(View button, String expectedToast) {
        button.performClick();
        // Each sync button asks for confirmation first; returning the latest toast lets the
        // caller's assertion show the actual text after a timeout.
        PbQuoteTestEnv.waitFor(() -> PbTradeSteps.dialogTexts().contains("确认要继续吗"), 10000);
        assertTrue(PbTradeSteps.dialogTexts(), PbTradeSteps.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认"));
        PbQuoteTestEnv.waitFor(() -> expectedToast.equals(ShadowToast.getTextOfLatestToast()), 10000);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void job29_watchListUploadedToTheCloudComesBackAfterLocalIsCleared() throws Exception {
        PbFirstMainActivity main = PbUserStart.toMainScreen();
        closeHomeAd();
        PbQuoteTestEnv.loginQuotes();
        cloudLogin();
        PbNewSelfDataManager self = PbNewSelfDataManager.getInstance();
        PbCodeInfo rb = new PbCodeInfo();
        rb.MarketID = 2000;
        rb.ContractID = "rb2510";
        // Added directly through the data manager rather than the search screen; the upload below
        // must carry it to the server.
        self.addContractToGroup(rb, PbSelfGroup.PLATE_ID_DEFAULT_SELF);

        assertTrue(PbQuoteTestEnv.click(main.findViewById(R.id.llayout_bottom_panel), "自选"));
        View sync = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof PbSelfStockFragment && f.isVisible()) {
                sync = f.getView().findViewById(R.id.pb_menu_self_sync);
            }
        }
        assertNotNull(sync);
        assertEquals(View.VISIBLE, sync.getVisibility());
        sync.performClick();
        // The click is read as a started intent and the sync screen is built from that intent,
        // keeping any extras the fragment set.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PbSelfSyncActivity.class.getName(), open.getComponent().getClassName());
        PbSelfSyncActivity page = Robolectric.buildActivity(PbSelfSyncActivity.class, open).setup().get();

        assertEquals("成功从本地上传自选合约", tapAndConfirm(page.findViewById(R.id.iv_btn_upload_self), "成功从本地上传自选合约"));
        String userId = PbGlobalData.getInstance().getCloudCertifyUserId();
        assertTrue(String.valueOf(PbHttpServer.cloudSelfList(userId)), String.valueOf(PbHttpServer.cloudSelfList(userId)).contains("rb2510"));
        // A second upload finds the earlier backup, so its dialog shows the backup time and the
        // uploading device; it is cancelled rather than confirmed.
        page.findViewById(R.id.iv_btn_upload_self).performClick();
        PbQuoteTestEnv.waitFor(() -> PbTradeSteps.dialogTexts().contains("服务器最后备份时间为"), 10000);
        assertTrue(PbTradeSteps.dialogTexts(), PbTradeSteps.dialogTexts().contains("由" + PbGlobalData.getInstance().getAndroidInfo() + "设备上传"));
        PbTradeSteps.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消");

        // Removing the contract locally first means its return can only come from the download.
        self.removeContractInGroup(rb, PbSelfGroup.PLATE_ID_DEFAULT_SELF);
        assertFalse(self.isExistInSelf("rb2510", 2000));
        assertEquals("成功从服务器同步自选合约", tapAndConfirm(page.findViewById(R.id.tv_btn_download_self), "成功从服务器同步自选合约"));
        assertTrue(self.isExistInSelf("rb2510", 2000));
    }
}
