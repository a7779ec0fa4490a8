/*
 * Shows the system ringtones and the packaged asset rings for one alert type, lets the user switch
 * ringing on or off, previews a tapped ring and stores the choice. The launching intent supplies
 * the alert type and the preference key of the on/off switch, and PbRingUtils maps the type to the
 * key under which the chosen ring is stored. Both lists are loaded on a background thread and
 * handed back through referenceHandler to populateRingLists, which builds the adapters and
 * restores the saved selection. Each selection or toggle change is saved to "MySettingConfig" and
 * then reported to the server through reportSelectedRing. A single MediaPlayer is reused for
 * previews and released when the page closes.
 */
package com.galrero.pbmobile.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.Pb_alert_mode_layout;
import com.galrero.pbmobile.hq.ReferenceHandlerInterface;
import com.galrero.pbmobile.hq.ReferencePbHandler;
import com.galrero.pbmobile.settings.adapter.PbLocalRingAdapter;
import com.galrero.pbmobile.settings.adapter.PbSysRingAdapter;
import com.galrero.pbmobile.utils.PackagePbSound;
import com.galrero.pbmobile.utils.PbRingUtils;
import com.galrero.pbmobile.ytz.PbYTZDataPushManager;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.io.IOException;
import java.util.List;

import net.minidev.json.JSONObject;

public class PbAlertRingSelectionActivity extends PbBaseActivity implements ReferenceHandlerInterface {

    private ImageView backButton;
    private TextView titleView;
    private TextView systemRingLabel;
    private TextView localRingLabel;
    Pb_alert_mode_layout toggleLayout;
    RecyclerView localRingList;
    RecyclerView systemRingList;
    RelativeLayout localRingContainer;
    View localRingLine;


    PbLocalRingAdapter localRingAdapter;
    PbSysRingAdapter systemRingAdapter;

    /**
     * Holds the name sent to the server for the current choice: the asset file name for a packaged
     * ring, or the ringtone title for a system ring.
     */
    String selectedRingFileName;
    /**
     * Holds the preference key under which the chosen ring is stored; it is derived from
     * settingType in initViews.
     */
    String prefRingKey;
    /**
     * Holds the alert type passed in by the caller, or 1205 when the intent has none;
     * reportSelectedRing reports only types 1208 and 1210.
     */
    int settingType;
    /**
     * Holds the preference key of the ringing on/off switch, taken from the intent.
     */
    String ringFromKey;

    ReferencePbHandler referenceHandler;

    /**
     * The play methods create the player lazily, and releasePlayer sets it back to null, so every
     * use checks for null first.
     */
    MediaPlayer mediaPlayer;
    private Dialog loadingDialog;


    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.pb_alert_ring_selection_activity);
        mPagerId = 804001;
        // The same handler is installed as mBaseHandler, and loadRingDataInBackground posts its
        // results through it.
        referenceHandler = new ReferencePbHandler(this);
        mBaseHandler = referenceHandler;
        initViews();
        initViewColors();
        initData();
    }

    @Override
    public void onBackPressed() {
        // Stops and frees the preview player before the page goes away.
        releasePlayer();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Releases the player here as well, so playback also stops when the page closes without
        // the back key or the header arrow.
        releasePlayer();
        super.onDestroy();
    }

    /**
     * Maps the alert type to the type code sent to the server: 1208 sends 5, 1210 sends 4, and
     * every other type sends nothing.
     */
    private void reportSelectedRing() {
        if (settingType == 1208) {
            reportRingToServer(selectedRingFileName, 5);
        } else if (settingType == 1210) {
            reportRingToServer(selectedRingFileName, 4);
        }
    }

    /**
     * When ringing is switched off, the name is replaced by an empty string, so the server gets no
     * ring name. Otherwise everything from the first dot on is cut: "bell.mp3" becomes "bell", and
     * "a.b.mp3" becomes "a".
     */
    private void reportRingToServer(String ringFileName, int type) {

        if (!isRingEnabled()) {
            ringFileName = "";
        }
        int index = ringFileName.indexOf(".");
        if (index != -1) {
            ringFileName = ringFileName.substring(0, index);
        }

        PbYTZDataPushManager.getInstance().sendRingTypeToServer(mOwner, mReceiver, type, ringFileName);
        PbLog.d("PbRing", " send ring to server:" + ringFileName + " type:" + type);
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.img_public_head_left_back);
        backButton.setImageResource(R.drawable.pb_my_setting_back_selector);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener((v) -> onBackClick(v));

        titleView = (TextView) findViewById(R.id.tv_public_head_middle_name);
        titleView.setText(R.string.IDS_Alert_ring_selection);
        titleView.setVisibility(View.VISIBLE);

        systemRingLabel = (TextView) findViewByIdAutoCast(R.id.alert_ring_system_field);
        localRingLabel = (TextView) findViewByIdAutoCast(R.id.alert_ring_local_field);

        //set listener;
        toggleLayout = (Pb_alert_mode_layout) findViewByIdAutoCast(R.id.pb_alert_ring_toggle);
        toggleLayout.setTb2CheckListener((btn, checked) -> onRingToggleChanged(btn, checked));
        ToggleButton ringSwitch = toggleLayout.findViewById(R.id.tb_alert_tb2);
        ringSwitch.setTextOn("开");
        ringSwitch.setTextOff("关");

        // prefRingKey is derived here from the alert type and is later used by
        // restoreSavedSelection and saveRingSelection.
        ringFromKey = getIntent().getStringExtra(PbAlertSettingActivity.PB_ALERT_RING_FROM);
        settingType = getIntent().getIntExtra(PbAlertSettingActivity.PB_ALERT_SETTING_TYPE, 1205);
        prefRingKey = PbRingUtils.getPrefRingSettingType(settingType);

        localRingList = (RecyclerView) findViewByIdAutoCast(R.id.alert_local_ring_recycleview);
        localRingContainer = (RelativeLayout) findViewByIdAutoCast(R.id.alert_ring_local_rl);
        localRingLine = (View) findViewByIdAutoCast(R.id.alert_local_ring_line);
        systemRingList = (RecyclerView) findViewByIdAutoCast(R.id.alert_system_ring_recycleview);
    }

    private void onBackClick(View v) {
        releasePlayer();
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Does nothing until populateRingLists has created the system adapter, so the switch is not
     * saved while the lists are still loading. Otherwise the new state is saved, both lists are
     * made selectable or not, and the current choice is reported even when switching off; in that
     * case reportRingToServer sends an empty name.
     */
    private void onRingToggleChanged(CompoundButton btn, boolean checked) {
        if (systemRingAdapter == null) {
            return;
        }

        //save status
        PbPreferenceEngine.getInstance().saveBoolean("MySettingConfig", ringFromKey, checked);
        if (systemRingAdapter != null) {
            systemRingAdapter.setListSelectable(checked);
        }
        if (localRingAdapter != null) {
            localRingAdapter.setListSelectable(checked);
        }

        if (checked) {
            // When switched on with nothing stored, the first system ringtone becomes the
            // selection and is saved; on a device without system ringtones, the first packaged ring.
            if (!TextUtils.isEmpty(getSavedRingShowName())) {
                restoreSavedSelection();
            } else {
                if (systemRingAdapter.getItemCount() > 0) {
                    String defaultRing = systemRingAdapter.getItem(0).getTitle(this);
                    systemRingAdapter.setSelectionRingName(defaultRing);
                    saveRingSelection(false, defaultRing, defaultRing);
                } else if (localRingAdapter.getItemCount() > 0) {
                    // For a packaged ring, the display name is stored while the asset file name is
                    // what gets reported.
                    PackagePbSound.Arr ring = localRingAdapter.getItem(0);
                    localRingAdapter.setSelectionRingName(ring.getIphoneFileName());
                    saveRingSelection(true, ring.getIphoneFileName(), ring.getIphoneFileEName());
                }
            }
        }

        reportSelectedRing();

    }

    /**
     * Builds the packaged-ring list from PbRingUtils.getLocalRingList on the calling thread. An
     * empty list hides the list, its header and its divider.
     */
    private void initLocalRingList() {
        //data list
        //local;
        PackagePbSound localSoundPackage = PbRingUtils.getLocalRingList(this);
        if (localSoundPackage == null || localSoundPackage.getArr() == null || (localSoundPackage.getArr().size() == 0)) {
            localRingList.setVisibility(View.GONE);
            localRingContainer.setVisibility(View.GONE);
            localRingLine.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(localSoundPackage.getTitle())) {
            localRingLabel.setText(localSoundPackage.getTitle());
        }
        localRingAdapter = new PbLocalRingAdapter(this, localSoundPackage.getArr());
        localRingAdapter.setItemClickListern((item, position) -> onLocalRingClicked(item, position));

        LinearLayoutManager localLayoutManager = new LinearLayoutManager(this);
        localLayoutManager.setOrientation(RecyclerView.VERTICAL);
        localRingList.setLayoutManager(localLayoutManager);
        localRingList.setAdapter(localRingAdapter);

    }

    /**
     * Handles a tap on a packaged ring and does nothing while ringing is off. Otherwise it stops
     * any preview, plays the asset, saves the ring as local, and clears the highlight in the
     * system list so that only one list shows a selection.
     */
    private void onLocalRingClicked(PackagePbSound.Arr item, int position) {
        if (!isRingEnabled()) {
            return;
        }

        stopPlayback();
        if (item != null && systemRingAdapter != null) {
            //play
            playAssetRing(this, item.getIphoneFileEName());
            //save
            saveRingSelection(true, item.getIphoneFileName(), item.getIphoneFileEName());
            systemRingAdapter.setSelectionRingName("");

            reportSelectedRing();
        }
    }

    /**
     * Skips the dialog work once the activity is finishing or destroyed, because the posted load
     * can complete after the page has closed. The field is cleared so that showProgress builds a
     * new dialog next time.
     */
    protected void closeProgress() {
        if (isDestroyed() || isFinishing()) {
            return;
        }

        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.cancel();
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Reuses the existing dialog when one is already built.
     */
    protected void showProgress() {
        if (null == loadingDialog) {
            loadingDialog = new Dialog(this, R.style.AlertDialogStyle);
            loadingDialog.setContentView(R.layout.pb_list_loading);
        }
        loadingDialog.show();
    }

    /**
     * Shows the loading dialog and queries both ring sources off the UI thread; populateRingLists
     * hides the dialog again through closeProgress.
     */
    private void loadRingData() {
        showProgress();
        new Thread(() -> loadRingDataInBackground()).start();
    }

    private void loadRingDataInBackground() {
        final List<Ringtone> ringList = PbRingUtils.getRingtoneList(this);
        final PackagePbSound localSoundList = PbRingUtils.getLocalRingList(this);

        // Both lists are fetched before anything is posted, so the views are only touched once,
        // from the posted runnable.
        referenceHandler.post(() -> populateRingLists(localSoundList, ringList));
    }

    /**
     * Builds both adapters from the loaded data. A missing or empty package hides the
     * packaged-ring section, and the adapter is then given null or the empty list. Once both
     * adapters exist, the toggle is set from the stored switch state, and the stored choice is
     * highlighted only when ringing is on.
     */
    private void populateRingLists(PackagePbSound localSoundPackage, List<Ringtone> systemRings) {
        if (localSoundPackage == null || localSoundPackage.getArr() == null || (localSoundPackage.getArr().size() == 0)) {
            localRingList.setVisibility(View.GONE);
            localRingContainer.setVisibility(View.GONE);
            localRingLine.setVisibility(View.GONE);
        }
        if (localSoundPackage != null && !TextUtils.isEmpty(localSoundPackage.getTitle())) {
            localRingLabel.setText(localSoundPackage.getTitle());
        }
        localRingAdapter = new PbLocalRingAdapter(this, localSoundPackage == null ? null : localSoundPackage.getArr());
        localRingAdapter.setItemClickListern((item, position) -> onLocalRingItemSelected(item, position));

        LinearLayoutManager localLayoutManager = new LinearLayoutManager(this);
        localLayoutManager.setOrientation(RecyclerView.VERTICAL);
        localRingList.setLayoutManager(localLayoutManager);
        localRingList.setAdapter(localRingAdapter);

        systemRingAdapter = new PbSysRingAdapter(this, systemRings);
        systemRingAdapter.setItemClickListern((item, position) -> onSystemRingSelected(item, position));
        LinearLayoutManager sysLayoutManager = new LinearLayoutManager(this);
        sysLayoutManager.setOrientation(RecyclerView.VERTICAL);
        systemRingList.setLayoutManager(sysLayoutManager);
        systemRingList.setAdapter(systemRingAdapter);

        boolean checked = isRingEnabled();
        toggleLayout.setTB2Checked(checked);
        if (checked) {
            restoreSavedSelection();
        }
        closeProgress();
    }

    /**
     * Handles a tap in the packaged-ring list built by populateRingLists. It ignores taps while
     * ringing is off, then previews the asset, stores it as a local ring, clears the system
     * highlight and reports the choice.
     */
    private void onLocalRingItemSelected(PackagePbSound.Arr item, int position) {
        if (!isRingEnabled()) {
            return;
        }

        stopPlayback();
        if (item != null && systemRingAdapter != null) {
            //play
            playAssetRing(this, item.getIphoneFileEName());
            //save
            saveRingSelection(true, item.getIphoneFileName(), item.getIphoneFileEName());
            systemRingAdapter.setSelectionRingName("");

            reportSelectedRing();
        }
    }

    /**
     * Handles a tap in the system list. The item's position selects the URI to play, and its title
     * is both stored and reported, so restoreSavedSelection later matches the stored choice back
     * by title.
     */
    private void onSystemRingSelected(Ringtone item, int position) {
        if (!isRingEnabled()) {
            return;
        }

        stopPlayback();
        if (item != null) {
            playSystemRing(this, position);
            String title = item.getTitle(this);
            saveRingSelection(false, title, title);
            if (localRingAdapter != null) {
                localRingAdapter.setSelectionRingName("");
            }
            reportSelectedRing();
        }
    }

    private void initViewColors() {
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.ind_alert_ring_selection_ll, "c_4_2");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.ind_alert_selection_head, "c_2_1");
        PbThemeManager.getInstance().setBackgroundColorByResIdWithPbColorId(this, R.id.ind_alert_ring_ll, "c_4_15");
        PbThemeManager.getInstance().setTextColor(systemRingLabel, "c_1_7");
        PbThemeManager.getInstance().setTextColor(localRingLabel, "c_1_7");
    }

    private void initData() {
        loadRingData();
    }

    /**
     * Highlights the stored ring in the matching list and refreshes selectedRingFileName.
     * PbRingUtils decides from the stored value whether it names a packaged ring. For a packaged
     * ring, the reported name is the adapter's file name for the highlighted entry; for a system
     * ring, it is the display name itself. Nothing changes if the matching adapter is not built
     * yet.
     */
    private void restoreSavedSelection() {
        String ringKey = PbPreferenceEngine.getInstance().getString("MySettingConfig",
                prefRingKey,
                "");
        String ringName = PbRingUtils.getInstance().getShowName(ringKey);
        if (PbRingUtils.getInstance().isRingFromLocal(ringKey)) {
            if (localRingAdapter != null) {
                localRingAdapter.setSelectionRingName(ringName);
                selectedRingFileName = localRingAdapter.getSelectedENFileName();
            }
        } else {
            if (systemRingAdapter != null) {
                systemRingAdapter.setSelectionRingName(ringName);
                selectedRingFileName = ringName;
            }
        }
    }

    /**
     * Stores the ring under prefRingKey in the form that PbRingUtils.getSavedRingName builds from
     * the local flag and the name, which lets restoreSavedSelection tell later which list it came
     * from. fileEName becomes the name reported to the server.
     */
    private void saveRingSelection(boolean isLocal, String ringName, String fileEName) {
        PbPreferenceEngine.getInstance().saveString("MySettingConfig",
                prefRingKey,
                PbRingUtils.getInstance().getSavedRingName(isLocal, ringName));

        selectedRingFileName = fileEName;
    }

    /**
     * Returns the display name of the stored ring; onRingToggleChanged treats an empty result as
     * nothing chosen yet.
     */
    private String getSavedRingShowName() {
        String ringKey = PbPreferenceEngine.getInstance().getString("MySettingConfig",
                prefRingKey,
                "");
        return PbRingUtils.getInstance().getShowName(ringKey);
    }

    /**
     * Ringing counts as off unless the switch state has been stored as true.
     */
    private boolean isRingEnabled() {
        return PbPreferenceEngine.getInstance().getBoolean("MySettingConfig", ringFromKey, false);
    }

    /**
     * Stops only a preview that is playing and keeps the player for reuse.
     */
    private void stopPlayback() {
        if (null != mediaPlayer && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
    }

    /**
     * Releasing the player and clearing the field makes the next preview create a fresh
     * MediaPlayer.
     */
    private void releasePlayer() {
        stopPlayback();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Plays the system ringtone at the given list position once, on the alarm stream. reset()
     * first clears any earlier source, because a player that already has one refuses
     * setDataSource. When the alarm volume is 0, the player keeps its new source but is neither
     * prepared nor started. IO errors are only printed.
     */
    private void playSystemRing(Context context, int position) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }

        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(context, PbRingUtils.getRingToneUri(context, position));
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                mediaPlayer.setLooping(false);
                mediaPlayer.prepare();
                mediaPlayer.start();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays a packaged ring from the app assets, at PbRingUtils.getRingDir() plus the file name,
     * on the music stream. The asset descriptor is closed right after setDataSource and before
     * prepare. A missing asset ends in the IOException branch, and nothing plays.
     */
    private void playAssetRing(Context context, String filePEName) {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);

        try {
            AssetFileDescriptor fileDescriptor = context.getAssets().openFd(PbRingUtils.getRingDir() + filePEName);
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
                    fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            fileDescriptor.close();
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDataAllReturn(int msgId, int nRequestID, int indCount, long totalCount, int indexBegin, JSONObject jsonData) {
        // Only logs the data returned for this page; the other handler callbacks below are left
        // empty.
        PbLog.d("PbRing", " on data all return:" + jsonData);
    }

    @Override
    public void onDataCurStatus(int msgId, int nRequestID, int indCount, long totalCount, int indexBegin, JSONObject jsonData) {

    }

    @Override
    public void onDataPush(int msgId, int nRequestID, int indCount, long totalCount, int indexBegin, JSONObject jsonData) {

    }

    @Override
    public void onOtherMessage(int msgId, Bundle bundle) {

    }
}
