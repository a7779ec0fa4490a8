/*
 * Covers the settings screens for indicator parameters, the start tab, watch-list columns, blocked
 * products, alert rings, the day/night theme, the code-table refresh and the server address list.
 * Each test reaches the main screen first and finishes all activities afterwards. Singletons such
 * as the theme manager, the indicator manager and the self-data manager keep their state across
 * tests, along with preference and file storage. Some tests poll with a time limit, because the
 * work they check finishes after the click returns.
 */
package com.galrero.pbmobile.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.PbActivityStack;
import com.galrero.pbmobile.R;
import com.galrero.pbkit.selfstock.PbNewSelfDataManager;
import com.galrero.pbmobile.customui.indexgraph.PbIndexManager;
import com.galrero.pbmobile.home.PbFirstMainActivity;
import com.galrero.pbmobile.hq.PbQuoteTestEnv;
import com.galrero.stubserver.PbHttpServer;
import com.galrero.uimanager.data.PbMyTitleSetting;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.welbevo.app.SywgqhMobileApplication;
import com.welbevo.app.start.PbUserStart;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;


/** Jobs 57-60: indicator parameters, the start tab, system settings (day/night theme) and the server address list, reached from the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SywgqhMobileApplication.class)
public class PbSettingsJobsTest {

    @BeforeClass
    public static void startServers() {
        // Started once for the class.
        PbHttpServer.start();
    }

    @Before
    public void launchApp() throws Exception {
        // Every test starts from the main screen, so the singletons it sets up exist before any
        // settings screen is built.
        PbUserStart.toMainScreen();
    }

    @After
    public void leave() {
        // Finishing every activity leaves the stack empty for the next test's start.
        PbActivityStack.getInstance().finishAllActivity();
    }

    @Test
    public void job59_switchingToNightThemeChangesColoursAndIsKept() {
        PbSystemSettingActivity activity = Robolectric.buildActivity(PbSystemSettingActivity.class).setup().get();
        // The target theme is whichever one is not current, so the test works from either stored
        // theme.
        boolean day = "Theme_White".equals(PbThemeManager.getInstance().getCurrentThemeId());
        String other = day ? "Theme_Black" : "Theme_White";
        // The c_4_1 colour is sampled before the switch and must differ afterwards.
        int background = PbThemeManager.getInstance().getColorById("c_4_1");

        activity.findViewById(day ? R.id.rb_black_theme : R.id.rb_white_theme).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(other, PbThemeManager.getInstance().getCurrentThemeId());
        assertNotEquals(background, PbThemeManager.getInstance().getColorById("c_4_1"));
        // The choice must be saved under MyTheme/currentThemeId.
        assertEquals(other, PbPreferenceEngine.getInstance().getString("MyTheme", "currentThemeId", ""));
        // Each listed row must share the title row's background colour. The casts throw
        // ClassCastException if a background is not a plain ColorDrawable.
        for (int row : new int[]{R.id.pb_menu_pbpz, R.id.rlayout_average_line_setting, R.id.menu_kline_candle_style,
                R.id.menu_trend_shadow_indicator, R.id.menu_pankou_head_indicator}) {
            assertEquals(((ColorDrawable) activity.findViewById(R.id.rlayout_title_setting).getBackground()).getColor(),
                    ((ColorDrawable) activity.findViewById(row).getBackground()).getColor());
        }
    }

    @Test
    public void job59_nightThemeStripsOfQuotesAndWatchListMatchTheirRows() {
        PbSystemSettingActivity settings = Robolectric.buildActivity(PbSystemSettingActivity.class).setup().get();
        // The black theme is clicked only when white is current, so night mode holds either way.
        if ("Theme_White".equals(PbThemeManager.getInstance().getCurrentThemeId())) {
            settings.findViewById(R.id.rb_black_theme).performClick();
        }
        // Quotes are logged in before the main activity is built, so its quote list can load.
        PbQuoteTestEnv.loginQuotes();
        View main = Robolectric.buildActivity(PbFirstMainActivity.class).setup().get().getWindow().getDecorView();
        assertTrue(PbQuoteTestEnv.click(main, "行情"));
        // The list view is waited for up to 3000 ms after the tab click.
        PbQuoteTestEnv.waitFor(() -> main.findViewById(R.id.hlv_listview) != null, 3000);
        // The quote list's background colour is the reference. The strip holding the add icon (its
        // parent view) and the right-hand header must match it.
        int rows = ((ColorDrawable) main.findViewById(R.id.hlv_listview).getBackground()).getColor();
        assertEquals(rows, ((ColorDrawable) ((View) main.findViewById(R.id.iv_wdhq_add).getParent()).getBackground()).getColor());
        assertEquals(rows, ((ColorDrawable) main.findViewById(R.id.head_rightlist).getBackground()).getColor());
        assertTrue(PbQuoteTestEnv.click(main, "自选"));
        shadowOf(Looper.getMainLooper()).idle();
        int head = ((ColorDrawable) main.findViewById(R.id.llayout_mystock_lv_head).getBackground()).getColor();
        // ColorDrawable colours are ARGB ints, and -1 is opaque white (0xFFFFFFFF). The head must
        // not be white in night mode, and the three strips must match it.
        assertNotEquals(-1, head);
        assertEquals(head, ((ColorDrawable) main.findViewById(R.id.prl_self_group_tab).getBackground()).getColor());
        assertEquals(head, ((ColorDrawable) main.findViewById(R.id.ind_pb_mystock_marquee).getBackground()).getColor());
        assertEquals(head, ((ColorDrawable) main.findViewById(R.id.tv_btn_download_self).getBackground()).getColor());
    }

    @Test
    public void job59_codeTableRefreshIsAnswered() throws InterruptedException {
        PbSystemSettingActivity activity = Robolectric.buildActivity(PbSystemSettingActivity.class).setup().get();
        activity.findViewById(R.id.rlayout_update_nametable_setting).performClick();
        // The loop runs at most 100 rounds of 50 ms of looper time plus a 50 ms sleep, about 10 s,
        // and stops early once the toast has shown. The sleep gives background threads time to
        // answer.
        for (int i = 0; i < 100 && !ShadowToast.showedToast("服务器所有码表已返回"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(ShadowToast.showedToast("服务器所有码表已返回"));
    }

    @Test
    public void job60_addressListShowsTheConfiguredQuoteServers() {
        PbSystemAddressActivity activity = Robolectric.buildActivity(PbSystemAddressActivity.class).setup().get();
        // The quote address list must be non-empty. Its first entry must name the loopback host,
        // and the failure message prints that entry.
        ListAdapter hq = ((ListView) activity.findViewById(R.id.lv_system_hq_address)).getAdapter();
        assertTrue(hq.getCount() > 0);
        assertTrue(String.valueOf(hq.getItem(0)), String.valueOf(hq.getItem(0)).contains("127.0.0.1"));
    }

    @Test
    public void job57_indicatorParameterChangeIsKeptAndUsed() throws Exception {
        // MACD must show three parameter rows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PbIndicatorParamSettingActivity.class).putExtra("IndicatorId", "MACD");
        ActivityController<PbIndicatorParamSettingActivity> controller = Robolectric.buildActivity(PbIndicatorParamSettingActivity.class, intent).setup();
        ListView list = controller.get().findViewById(R.id.lv_indicator_params);
        assertEquals(3, list.getAdapter().getCount());
        // The first row's view is built by the adapter and its field is edited.
        View row = list.getAdapter().getView(0, null, list);
        ((EditText) row.findViewById(R.id.et_indicator_param)).setText("10");

        // The back key must finish the page and put the new value into the in-memory MACD
        // parameters.
        controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(controller.get().isFinishing());
        assertEquals("10", PbIndexManager.getInstance().getIndexByID("MACD").getUserParams().get(0));

        // The file write can land after the back press, so the file is polled for up to 5 s until
        // it holds the quoted value.
        PbFileService files = new PbFileService(RuntimeEnvironment.getApplication());
        long end = System.currentTimeMillis() + 5000;
        while (!files.readFileWithPath("PbIndexUserConfig.json").contains("\"10\"") && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Defaults are reloaded from file and then the user values from local storage. The edited
        // value must survive both reloads.
        PbIndexManager.getInstance().initIndexFromFile(RuntimeEnvironment.getApplication());
        PbIndexManager.getInstance().readUserIndicatorsFromLocal(RuntimeEnvironment.getApplication());
        assertEquals("10", PbIndexManager.getInstance().getIndexByID("MACD").getUserParams().get(0));
    }

    @Test
    public void job57_indicatorParametersShowWhenStoredValuesAreEmpty() {
        // With an empty stored list, the page must still list all three MACD parameters.
        PbIndexManager.getInstance().getIndexByID("MACD").setUserParams(new ArrayList<>());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PbIndicatorParamSettingActivity.class).putExtra("IndicatorId", "MACD");
        ListView list = Robolectric.buildActivity(PbIndicatorParamSettingActivity.class, intent).setup().get().findViewById(R.id.lv_indicator_params);
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void job58_chosenStartTabOpensOnNextMainScreen() throws Exception {
        PbFirstChoiceNavSettingActivity activity = Robolectric.buildActivity(PbFirstChoiceNavSettingActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_jy_type);
        int quotes = -1;
        // Finds the position of the quote-tab item by its text. If several items match, the last
        // one wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("行情".equals(String.valueOf(list.getAdapter().getItem(i)))) {
                quotes = i;
            }
        }
        assertTrue(quotes >= 0);
        // Choosing an item must finish the page straight away.
        shadowOf(list).performItemClick(quotes);
        assertTrue(activity.isFinishing());

        // The stack is cleared so that the next start builds a new main screen. That screen must
        // open on the page id this choice maps to.
        PbActivityStack.getInstance().finishAllActivity();
        assertEquals(801000, PbUserStart.toMainScreen().mCurrentPageID);
    }

    @Test
    public void job58_deletedColumnStaysDeletedWhenTheChoiceIsReadAgain() {
        // initTitleSetting() reloads the column choice, so the second call reads back what
        // updateDZMyTitleSettings() saved.
        PbNewSelfDataManager.getInstance().initTitleSetting();
        ArrayList<PbMyTitleSetting> checked = PbNewSelfDataManager.getInstance().getTitleSettingArray_DZ();
        String removed = checked.remove(0).name;
        // What the column screen saves: the checked columns in their order.
        PbNewSelfDataManager.getInstance().updateDZMyTitleSettings(checked);
        PbNewSelfDataManager.getInstance().initTitleSetting();
        // Names are wrapped in bars, so only whole names match. With names "A" and "AB" the string
        // is "|A|AB|", and "|B|" finds nothing.
        assertFalse(names().contains("|" + removed + "|"));
    }

    /**
     * Builds a bar-delimited list of the current column names, starting and ending with a bar.
     */
    private static String names() {
        StringBuilder names = new StringBuilder("|");
        for (PbMyTitleSetting setting : PbNewSelfDataManager.getInstance().getTitleSettingArray_DZ()) {
            names.append(setting.name).append('|');
        }
        return names.toString();
    }

    @Test
    public void job58_blockedProductsListTheFuturesExchangesAndTheirProducts() {
        PbQHBlockBreedsActivity activity = Robolectric.buildActivity(PbQHBlockBreedsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListAdapter markets = ((ListView) activity.findViewById(R.id.lv_breeds_market)).getAdapter();
        // Exactly three markets must be listed, and the product list must not be empty.
        assertEquals(3, markets.getCount());
        ListAdapter products = ((ListView) activity.findViewById(R.id.lv_breeds_variety)).getAdapter();
        assertTrue(products.getCount() > 0);
    }

    @Test
    public void job59_turningTheRingOnChoosesAPackagedRingWhenTheDeviceHasNone() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PbAlertRingSelectionActivity.class);
        // The from extra tells the ring page which alert setting opened it.
        intent.putExtra(PbAlertSettingActivity.PB_ALERT_RING_FROM, "alert_setting_entrust_ring_on");
        PbAlertRingSelectionActivity activity = Robolectric.buildActivity(PbAlertRingSelectionActivity.class, intent).setup().get();
        androidx.recyclerview.widget.RecyclerView local = activity.findViewById(R.id.alert_local_ring_recycleview);
        long end = System.currentTimeMillis() + 5000;
        // The local ring list loads after setup, so the looper is idled for up to 5 s until the
        // adapter holds two items.
        while ((local.getAdapter() == null || local.getAdapter().getItemCount() < 2) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, local.getAdapter().getItemCount());
        // Turning the ring on must store a packaged ring name with the "local:" prefix under the
        // alert ring key.
        activity.findViewById(R.id.tb_alert_tb2).performClick();
        assertEquals("local:叮咚", PbPreferenceEngine.getInstance().getString("MySettingConfig", "alert_setting_ring_name_1205", ""));
    }
}
