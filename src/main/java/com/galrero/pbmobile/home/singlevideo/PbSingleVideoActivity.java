/*
 * Records a short clip with the front camera, lets the user replay it, uploads it to the URL
 * passed in the launching intent, and returns the server's file code as the activity result.
 * setState moves the buttons through prepare, recording and upload-ready. startRecordingFlow
 * starts the recorder through prepareRecorder and a countdown. stopRecording releases recorder and
 * camera, and processRecording then unlocks replay and upload on the main thread. startUpload
 * posts the file, reads the JSON reply and ends through putResult. Lifecycle hooks and surface
 * callbacks share the flags recording, hasRecordedVideo and the pending flags, so a recording or
 * playback interrupted by a pause is closed or resumed.
 */
package com.galrero.pbmobile.home.singlevideo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbRoundTextView;
import com.galrero.pbmobile.utils.PbDeleteFileUtil;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.apache.http.Header;

/**
 * Implements SurfaceHolder.Callback so that mSurfaceHolder and mSurfaceCreated follow the preview
 * surface, and OnClickListener for the back button and the replay overlay.
 */
public class PbSingleVideoActivity extends PbBaseActivity implements SurfaceHolder.Callback, View.OnClickListener {

    /**
     * UI states handled by setState. currentState starts at -1, so the first
     * setState(STATE_PREPARE) call is not skipped as a repeat.
     */
    private static final int STATE_PREPARE = 0; //准备录制状态
    private static final int STATE_RECORDING = 1; //录制中
    private static final int STATE_RECORD_COMPLETE = 2; //录制完毕
    private static final int STATE_UPLOAD_READY = 3; //待上传

    /**
     * Label colours: the light grey marks an enabled redo or upload button, the dark grey a
     * disabled one.
     */
    private static final int COLOR_GRAY_LIGHT = 0xFFCCCCCC;
    private static final int COLOR_GRAY_DARK = 0xFF666666;

    RelativeLayout uploadZoneLayout;
    RelativeLayout uploadProgressLayout;
    TextView uploadProgressText;
    ProgressBar uploadProgressBar;
    RelativeLayout uploadSuccessLayout;
    PbRoundTextView uploadSuccessButton;

    //保存录制的mp4文件路径
    public String mMediaPath;
    //播放录制文件
    public MediaPlayer mMediaPlayer;
    ImageView posterImageView;

    /**
     * Static, so values written by prepareCameraParaments through setSmallVideoWidth carry over to
     * later instances of this activity.
     */
    public static int SMALL_VIDEO_WIDTH = 640;
    //小视频默认高宽
    public static int SMALL_VIDEO_HEIGHT = 480;
    /**
     * Preview width chosen by prepareCameraParaments. It is passed to setPreviewSize together with
     * SMALL_VIDEO_HEIGHT, and prepareRecorder reuses that preview size as the video size.
     */
    public static int mSupportedPreviewWidth;
    TextView backButton;
    TextView countdownText;
    TextView recordingText;
    private SurfaceView previewSurfaceView;
    private RelativeLayout recordWaitLayout;
    private View playWaitView;
    private View posterView;
    /**
     * Written on the imageTask worker thread and read on the main thread in onPostExecute and
     * surfaceChanged. It is nulled once shown, and by stopRecording.
     */
    private volatile Bitmap posterBitmap;

    private MediaRecorder mediaRecorder;// 录制视频的类
    private Camera camera;

    private int currentState = -1;
    /**
     * Recording limit in milliseconds, taken from the intent's maxTime value in seconds. It stays
     * 0 when the extra is missing.
     */
    long maxRecordMillis = 0;
    /**
     * Stops requested sooner than this many milliseconds after start are refused in
     * onRecordClicked, and such recordings are discarded in onPause.
     */
    long minRecordMillis = 600;
    /**
     * 开始的时间
     */
    public static long mStartingTimeMillis;
    /**
     * At most one timer runs at a time. startCountdown cancels the old one through cancelCountdown
     * before creating a new one.
     */
    private CountDownTimer countDownTimer;

    TextView descText;
    TextView showMoreText;
    NestedScrollView descScrollView;
    /**
     * Flipped on every blink tick to alternate the alpha of the "show more" hint.
     */
    boolean blinkState = true;
    View redoButton;
    ImageView redoIcon;
    TextView redoText;
    View recordButton;
    ImageView recordIcon;
    TextView recordText;
    View uploadButton;
    ImageView uploadIcon;
    TextView uploadText;

    /**
     * True only between mediaRecorder.start in startMyPreview and stopRecording. It blocks a
     * second start and makes a repeated stop a no-op.
     */
    private boolean recording = false;
    /**
     * Set by onPause when it pauses playback. surfaceChanged consumes it once to restart the
     * player on the new surface.
     */
    private boolean resumePlayOnSurface;
    /**
     * Set when onPause launches imageTask. Whichever of onPostExecute or surfaceChanged first
     * finds both the surface and the bitmap ready clears it and shows the poster, so the frame is
     * shown at most once.
     */
    private boolean showPosterPending = false;
    /**
     * Set when a pause cut a recording shorter than minRecordMillis. onResume then resets the
     * screen to the prepare state.
     */
    private boolean resumeRecordPending = false;

    //============== 录制相关参数 start ==============
    /**
     * 用于录制视频时候的一些参数的载体
     */
    protected Camera.Parameters mParameters = null;

    /**
     * Refreshed from the camera on every prepareRecorder call before prepareCameraParaments reads
     * it.
     */
    protected List<Camera.Size> mSupportedPreviewSizes;

    /**
     * Null between surfaceDestroyed and the next surfaceCreated. playMyVideo and surfaceChanged
     * hand it to the player as its display.
     */
    protected SurfaceHolder mSurfaceHolder;
    protected boolean mSurfaceCreated;
    /**
     * While false, setSmallVideoWidth stores its second argument.
     */
    private boolean preferFirstWidth = false;//尽量使用第一个宽度
    //============== 录制相关参数 end ================

    ScheduledThreadPoolExecutor flashExecutor;
    /**
     * Holds the future of the repeating blink task so stopFlashing can remove or cancel it.
     */
    FlashAction flashAction;
    /**
     * Counts taps on the guide overlay. It is static, so showGuide resets it to 0 each time the
     * guide opens.
     */
    private static int guideStep = 0;
    /**
     * True only after processRecording has finished for the current file. startUpload refuses to
     * send without it, and onPause uses it to decide whether to extract a poster.
     */
    private boolean hasRecordedVideo = false;
    /**
     * Empty until an upload returns a fileCode. putResult reports RESULT_CANCELED while it stays
     * empty.
     */
    private String uploadedFileCode = "";
    String uploadUrl;
    String videoDesc;

    private String logTag2 = "PbSingleRecord";

    /**
     * Re-encodes as JPEG, starting at quality 100 and dropping by 10 from 90 while the output
     * exceeds 100 KB, then decodes the last bytes into a new Bitmap. For example, 150 KB at
     * quality 100 leads to a retry at 90, and if that yields 95 KB the loop ends there.
     */
    public static Bitmap compressImage(Bitmap bit) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bit.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 90;
        // Integer division, so the loop runs only while the size is at least 101 * 1024 bytes. A
        // 103,000-byte result counts as 100 KB and is accepted.
        while (baos.toByteArray().length / 1024 > 100) {
            baos.reset();
            bit.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        bit = BitmapFactory.decodeStream(isBm, null, null);
        return bit;
    }

    public void rotateMyBitmap(Bitmap bit) {
        //旋转一下
        Matrix matrix = new Matrix();
        matrix.postRotate(270);//预览图片旋转270度显示
        Bitmap bitmap = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), matrix, true);
        saveBitmap(bitmap);
    }

    public void saveBitmap(Bitmap bitmap) {
        File floder = new File(Environment
                .getExternalStorageDirectory(), "zxing_image");
        if (!floder.exists()) { // 判断文件夹是否存在
            floder.mkdir();// 创建文件夹
        }

        String file_name = SystemClock.currentThreadTimeMillis() + ".png";
        File file = new File(floder, file_name);
        PbLog.e(logTag2, "file=" + file.toString());

        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Worker task that fills posterBitmap with a compressed frame from near the end of the file at
     * mMediaPath. The File argument is not read. The main-thread onPostExecute shows the frame if
     * the surface exists and a poster is still pending.
     */
    class imageTask extends AsyncTask<File, Void, String> {
        @Override
        protected String doInBackground(File... params) {
            //获得视频缩略图
            File mFile = new File(mMediaPath);
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(mFile.toString());

                String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);//取得视频的长度(单位为毫秒)
                int seconds = Integer.parseInt(time);
                PbLog.e(logTag2, time);
                // Duration is in milliseconds but getFrameAtTime takes microseconds. A 5000 ms
                // clip asks for 4,000,000 µs, the frame closest to 4 s, one second before the end.
                Bitmap bitmap = retriever.getFrameAtTime((seconds - 1000) * 1000L, MediaMetadataRetriever.OPTION_CLOSEST);//取得最接近该时间点的帧
                bitmap = compressImage(bitmap);
                posterBitmap = bitmap;
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            } catch (RuntimeException ex) {
                ex.printStackTrace();
            } finally {
                try {
                    // release sits in finally so the retriever is freed even after a failed
                    // extraction. The IOException catch is needed because release is declared to
                    // throw it on newer SDKs.
                    retriever.release();
                } catch (RuntimeException | IOException ex) {
                    // Ignore failures while cleaning up.
                }
            }

            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the main thread like surfaceChanged. Clearing showPosterPending here stops
            // the other path from showing the same frame again.
            if (mSurfaceCreated && showPosterPending && posterBitmap != null) {
                showPosterPending = false;
                posterView.setVisibility(View.VISIBLE);
                posterImageView.setImageBitmap(posterBitmap);
                posterBitmap = null;
            }

        }

    }

    /**
     * Returns true only when the recorder has actually started. It returns false when already
     * recording or when preparing or starting threw. In that case recorder and camera are freed so
     * the next attempt reopens them from scratch.
     */
    public Boolean startMyPreview() {
        if (recording) {
            PbLog.e(logTag2, "已经在录像中...");
            return false;
        }
        try {
            PbLog.e(logTag2, "首次点击开始录像 ");
            if (prepareRecorder()) {
                recordWaitLayout.setVisibility(View.GONE);
                posterView.setVisibility(View.GONE);
                mediaRecorder.start();
                // Clears the flag from any previous take, so upload and poster logic ignore the
                // old file until processRecording finishes with the new one.
                hasRecordedVideo = false;
                recording = true;
                return true;

            }
        } catch (Exception e) {
            e.printStackTrace();
            PbLog.e("PbSingleRecord", "IOException preparing MediaRecorder: " + e.getMessage());
            releaseRecorder();
            if (camera != null) {
                camera.release();
                camera = null;
            }
        }
        return false;
    }

    /**
     * Builds the recorder in the order MediaRecorder requires. The camera is configured and then
     * unlocked before setCamera. Sources are set before setProfile, the size after the profile,
     * then output file and preview surface, and prepare comes last. Failures from opening the
     * camera or preparing propagate to startMyPreview. The recorder is created only when null,
     * which is the case after releaseRecorder.
     */
    private boolean prepareRecorder() throws IOException {
        if (null == mediaRecorder) {
            mediaRecorder = new MediaRecorder();
            mediaRecorder.reset();
        }

        camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
        if (camera != null) {
            camera.lock();
            mParameters = camera.getParameters();
            this.mSupportedPreviewSizes = mParameters.getSupportedPreviewSizes();
            prepareCameraParaments();
            camera.setParameters(mParameters);
            // The preview is rotated 90° for portrait display, while setOrientationHint(270) below
            // tags the front-camera file so players rotate it on playback.
            camera.setDisplayOrientation(90);
            camera.unlock();

            mediaRecorder.setCamera(camera); // 使MediaRecorder与Camera“绑定”
        }
        // 设置录制视频源为Camera(相机)
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setOrientationHint(270);

        CamcorderProfile camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
        mediaRecorder.setProfile(camcorderProfile);
        // Called after setProfile so the preview size chosen in prepareCameraParaments replaces
        // the profile's frame size. With a 640x480 preview the file is encoded at 640x480.
        mediaRecorder.setVideoSize(mParameters.getPreviewSize().width, mParameters.getPreviewSize().height);

        // 设置视频输出的路径
        String videoFilePath = createOutputPath();
        mediaRecorder.setOutputFile(videoFilePath);

        mediaRecorder.setPreviewDisplay(previewSurfaceView.getHolder().getSurface());

        // 准备
        mediaRecorder.prepare();
        return true;
    }


    /**
     * Builds a player only when none exists. An existing player is left untouched, and a paused
     * one is resumed by surfaceChanged instead. The new player draws on the current mSurfaceHolder
     * and loops through its completion listener.
     */
    public void playMyVideo() {
        if (null == mMediaPlayer) {

            if (null != mMediaPlayer && mMediaPlayer.isPlaying()) {
                return;

            } else {
                try {
                    mMediaPlayer = new MediaPlayer();
                    Uri uri = Uri.parse(mMediaPath);
                    mMediaPlayer.setDataSource(PbSingleVideoActivity.this, uri);
                } catch (IllegalStateException e) {
                    PbLog.e(logTag2, "IllegalStateException: " + e.getMessage());
                } catch (IOException e) {
                    PbLog.e(logTag2, "IOException: " + e.getMessage());
                } catch (IllegalArgumentException e) {
                    PbLog.e(logTag2, "IllegalArgumentException: " + e.getMessage());
                } catch (SecurityException e) {
                    PbLog.e(logTag2, "SecurityException: " + e.getMessage());
                }

                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                mMediaPlayer.setDisplay(mSurfaceHolder);
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Seeking to 0 and starting again makes the recorded clip loop for as long
                        // as the screen is open.
                        mp.seekTo(0);
                        mp.start();
                    }
                });

                try {
                    // Synchronous prepare. On failure only a log entry is written and the player
                    // stays unprepared.
                    mMediaPlayer.prepare();
                } catch (Exception e) {
                    e.printStackTrace();
                    PbLog.e("PbSingleRecord", "IOException preparing MediaRecorder: " + e.getMessage());
                }


                mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                        setPlayWaitVisibility(View.GONE);
                        posterView.setVisibility(View.GONE);
                    }
                });

            }
        }
    }

    /**
     * Joins year, month and day with underscores and no zero padding, so a single-digit month or
     * day stays one digit.
     */
    private String getDateString() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;//日历的月索引从0代表一月开始
        int day = c.get(Calendar.DAY_OF_MONTH);
        StringBuilder dateBuilder = new StringBuilder();
        dateBuilder.append(year)
                .append("_")
                .append(month)
                .append("_")
                .append(day);
        return dateBuilder.toString();
    }

    /**
     * Creates the folder with a single-level mkdir when it is missing. The file is named after the
     * current epoch milliseconds plus ".mp4", so consecutive takes get distinct names. The full
     * path is kept in mMediaPath.
     */
    private String createOutputPath() {
        String folderPath = getVideoDirectory();
        if (folderPath != null) {
            File folder = new File(folderPath);
            if (!folder.exists()) {
                folder.mkdir();
            }

            String dateSuffix = String.valueOf(System.currentTimeMillis()) + ".mp4";
            mMediaPath = folder.getAbsolutePath() + File.separator + dateSuffix;
            return mMediaPath;
        }
        return null;
    }

    /**
     * reset before release returns the recorder to idle first. Nulling the field makes
     * prepareRecorder build a new one. The camera is locked again so the app regains control of it
     * from the recorder. Callers release the camera separately.
     */
    private void releaseRecorder() {
        if (null != mediaRecorder) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
            if (camera != null) {
                camera.lock();
            }
        }
    }

    /**
     * A null list counts as not containing the value, because the camera parameter getters used
     * with it can return null.
     */
    private boolean listContains(List<String> list, String value) {
        return list != null && list.contains(value);
    }

    /**
     * The literal text "null" in any letter case also counts as empty.
     */
    public boolean isEmpty(String value) {
        return value == null || value.length() == 0 || value.equalsIgnoreCase("null");
    }

    /**
     * A null list of video sizes means the camera reports no separate video sizes, so every
     * preview size is accepted. Otherwise width and height must match exactly.
     */
    public boolean isInVideoSizes(Camera.Size value) {
        List<Camera.Size> videoSizes = mParameters.getSupportedVideoSizes();
        if (videoSizes == null) {
            return true;
        }
        for (Camera.Size item : videoSizes) {
            if (item.width == value.width && item.height == value.height) {
                return true;
            }
        }
        return false;
    }

    /**
     * Picks a preview size 640 to 1080 pixels wide that is also a video size, with width/height
     * closest to the surface's height/width. For example, a 1080x1920 surface gives 1.778, so
     * 960x540 (1.778) beats 640x480 (1.333). If none qualifies, the last listed size with height
     * 480 is used, and failing that a fixed 640x480. Focus, white balance and stabilization are
     * then set where supported.
     */
    protected void prepareCameraParaments() {
        if (this.mParameters == null) {
            return;
        }
        //设置是录制视频模式
        this.mParameters.setRecordingHint(true);
        Camera.Size optimalSize = null;
        boolean finded = false;
        final int recordMinWidth = 640;
        final int recordMaxWidth = 1080;
        float previewScale = 4 / 3f;

        // The surface frame is portrait while camera sizes are landscape, hence height over width.
        // If the surface is not laid out yet, its width is 0 and the 4:3 default is kept.
        Rect rect = this.previewSurfaceView.getHolder().getSurfaceFrame();
        float width = rect.width();
        float height = rect.height();
        if (width > 0) {
            previewScale = height / width;
        }

        float wh = Float.MAX_VALUE;

        //匹配最接近的视频宽高比良好画面
        for (Camera.Size size : this.mSupportedPreviewSizes) {
            if (size.width < recordMinWidth
                    || size.width > recordMaxWidth
                    || !isInVideoSizes(size)) {
                continue;
            }
            float current = previewScale - (float) size.width / size.height;
            current = Math.abs(current);
            // Strict less-than keeps the first size in list order when two candidates are equally
            // close.
            if (current < wh) {
                finded = true;
                wh = current;
                optimalSize = size;
            }
        }

        // Fallback used when every size was filtered out by the width range or the video-size
        // check.
        if (!finded) {
            // 使用高度匹配来找预览尺寸
            SMALL_VIDEO_HEIGHT = 480;
            // The list is walked from the end, so the last size with height 480 wins.
            for (int i = this.mSupportedPreviewSizes.size() - 1; i >= 0; i--) {
                final Camera.Size size = this.mSupportedPreviewSizes.get(i);
                if (size.height == SMALL_VIDEO_HEIGHT) {
                    mSupportedPreviewWidth = size.width;
                    setSmallVideoWidth(mSupportedPreviewWidth, SMALL_VIDEO_WIDTH);
                    finded = true;
                    break;
                }
            }

            //仍未找到对应宽度时使用默认尺寸
            if (!finded) {
                PbLog.e(this.getClass().getSimpleName(), "传入高度不支持或未找到对应宽度,请按照要求重新设置，否则会出现一些严重问题");
                // Default preview of 640x480. setSmallVideoWidth with preferFirstWidth false sets
                // SMALL_VIDEO_WIDTH to 360 here.
                mSupportedPreviewWidth = 640;
                setSmallVideoWidth(mSupportedPreviewWidth, 360);
                SMALL_VIDEO_HEIGHT = 480;
            }
        } else {
            mSupportedPreviewWidth = optimalSize.width;
            setSmallVideoWidth(mSupportedPreviewWidth, SMALL_VIDEO_WIDTH);
            SMALL_VIDEO_HEIGHT = optimalSize.height;
        }


        this.mParameters.setPreviewSize(mSupportedPreviewWidth, SMALL_VIDEO_HEIGHT);
        String focusMode = findFocusMode();
        if (!isEmpty(focusMode)) {
            this.mParameters.setFocusMode(focusMode);
        }

        final List<String> supportedWhiteBalance = this.mParameters.getSupportedWhiteBalance();
        if (listContains(supportedWhiteBalance, "auto")) {
            this.mParameters.setWhiteBalance("auto");
        }

        // These keys are read and written as raw parameter strings, and stabilization is enabled
        // only when the camera reports it as supported.
        if ("true".equals(this.mParameters.get("video-stabilization-supported"))) {
            this.mParameters.set("video-stabilization", "true");
        }

        if (!DeviceUtils.isDevice("GT-N7100", "GT-I9308", "GT-I9300")) {
            this.mParameters.set("cam_mode", 1);
            this.mParameters.set("cam-mode", 1);
        }
    }


    /**
     * Returns nothing and writes the static width. With preferFirstWidth false the second argument
     * wins. So the best-match branch passes SMALL_VIDEO_WIDTH and leaves it unchanged, while the
     * default branch sets it to 360.
     */
    private void setSmallVideoWidth(int width1, int width2) {
        if (preferFirstWidth) {
            SMALL_VIDEO_WIDTH = width1;
        } else {
            SMALL_VIDEO_WIDTH = width2;
        }
    }

    /**
     * Priority order: continuous-picture for the listed model names when supported, then
     * continuous-video, then auto. It returns null when none is supported or parameters are
     * missing, and the caller then leaves the focus mode unchanged.
     */
    private String findFocusMode() {
        if (this.mParameters == null) {
            return null;
        }

        final List<String> supportedFocusModes = this.mParameters.getSupportedFocusModes();

        if (Build.MODEL.startsWith("GT-I950")
                || Build.MODEL.endsWith("SCH-I959")
                || Build.MODEL.endsWith("MEIZU MX3")) {
            if (listContains(supportedFocusModes, "continuous-picture")) {
                return "continuous-picture";
            }
        }
        if (listContains(supportedFocusModes, "continuous-video")) {
            return "continuous-video";
        }
        if (listContains(supportedFocusModes, "auto")) {
            return "auto";
        }
        return null;
    }

    /**
     * Registers this activity for surface events so mSurfaceHolder and mSurfaceCreated follow the
     * surface. A null holder is ignored.
     */
    public void setSurfaceHolder(SurfaceHolder mSurfaceHolder) {
        if (mSurfaceHolder != null) {
            if (!DeviceUtils.hasHoneycomb()) {
                mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            }
            mSurfaceHolder.addCallback(this);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.mSurfaceHolder = holder;
        this.mSurfaceCreated = true;
        PbLog.e("PbSingleRecord", "SurfaceHolder surfaceCreated");
    }

    /**
     * Runs after creation and on every size change. It restarts playback paused by onPause once,
     * and shows a pending poster if imageTask has already produced it.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        this.mSurfaceHolder = holder;
        PbLog.e("PbSingleRecord", "SurfaceHolder surfaceChanged");
        if (mMediaPlayer != null && resumePlayOnSurface) {
            resumePlayOnSurface = false;
            if (!mMediaPlayer.isPlaying()) {
                mMediaPlayer.setDisplay(mSurfaceHolder);
                mMediaPlayer.start();
            }
        }

        if (showPosterPending) {
            Bitmap bitmap = posterBitmap;
            if (bitmap != null) {
                showPosterPending = false;
                posterView.setVisibility(View.VISIBLE);
                posterImageView.setImageBitmap(bitmap);
                posterBitmap = null;
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        PbLog.e("PbSingleRecord", "SurfaceHolder surfaceDestroyed");
        // Clearing mSurfaceCreated stops onPostExecute from showing a poster while no surface
        // exists.
        mSurfaceHolder = null;
        this.mSurfaceCreated = false;
    }

    /**
     * Intent data is read before the layout because bindTopViews shows maxRecordMillis and
     * bindDescViews shows videoDesc. The screen is kept on for the whole session.
     */
    @Override
    public void onPreCreated() {
        super.onPreCreated();
        getWindow()
                .addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Single thread for the blink timer. onDestroy shuts it down.
        flashExecutor = new ScheduledThreadPoolExecutor(1);

        initIntentData();

        // 初始化窗口
        initLayout();

        // Puts the preview surface above the window content and other media surfaces.
        previewSurfaceView.setZOrderOnTop(true);
        previewSurfaceView.setZOrderMediaOverlay(true);
        setSurfaceHolder(previewSurfaceView.getHolder());
    }

    /**
     * Passes the video folder to PbVideoUtils.deleteResFiles before recording starts. The
     * launching intent must carry extras. maxTime is read in seconds, so 30 becomes 30000 ms.
     */
    private void initIntentData() {
        String directory = getVideoDirectory();
        File folder = new File(directory);
        PbVideoUtils.getInstance().deleteResFiles(folder);

        Bundle extras = getIntent().getExtras();
        uploadUrl = extras.getString("url");
        videoDesc = extras.getString("desc");
        long maxTime = extras.getLong("maxTime");
        maxRecordMillis = maxTime * 1000;
    }

    /**
     * Shared by createOutputPath and initIntentData, so new recordings land in the folder that is
     * cleared at startup.
     */
    private String getVideoDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()
                + "/pobo_video";
    }

    /**
     * 初始化窗口
     */
    private void initLayout() {
        // The bind order matters: bindRecordButtons calls setState, which uses playWaitView and
        // recordingText. bindPosterViews and bindTopViews have to run earlier, and bindUploadViews
        // and bindSuccessViews set views that startRecordingFlow hides later.
        setContentView(R.layout.pb_single_video_activity);
        bindTopViews();
        bindPreviewViews();
        bindPosterViews();
        bindDescViews();
        bindRecordButtons();
        bindUploadViews();
        bindSuccessViews();

        // The guide is shown until saveGuideShown has stored true under the same name and key,
        // either from the skip button or after the last guide step.
        if (!PbPreferenceEngine.getInstance().getBoolean("PREF_NAME_SINGLEVIDEO_GUIDE", String.valueOf(24), false)) {
            showGuide();
        }
    }

    /**
     * Resets the step counter, shows the overlay, wires the skip button to save the flag and hide,
     * and advances one step per tap anywhere on the overlay.
     */
    private void showGuide() {
        guideStep = 0;
        RelativeLayout guideLayout = findViewById(R.id.single_video_guide);
        guideLayout.setVisibility(View.VISIBLE);
        TextView skipButton = guideLayout.findViewById(R.id.btn_jump);
        skipButton.setOnClickListener(v -> {
            saveGuideShown();
            hideGuide(guideLayout, v);
        });
        ImageView imageView1 = guideLayout.findViewById(R.id.iv_video_record_guide);
        ImageView imageView2 = guideLayout.findViewById(R.id.iv_video_record_guide2);
        ImageView imageView3 = guideLayout.findViewById(R.id.iv_video_record_guide_bottom_bar);
        guideLayout.setOnClickListener(v -> advanceGuide(imageView2, imageView3, imageView1, guideLayout, v));
    }

    private static void hideGuide(RelativeLayout guide, View button) {
        guide.setVisibility(View.GONE);
    }

    /**
     * Tap 1 swaps both images to the stop stage. Tap 2 shows the second image, hides the first and
     * swaps the bottom image to the upload stage. Any later tap saves the flag and hides the
     * guide. guideStep grows after every tap.
     */
    private void advanceGuide(ImageView imageView2, ImageView imageView3, ImageView imageView1, RelativeLayout guide, View button) {
        if (guideStep == 0) {
            imageView1.setImageResource(R.drawable.pb_singlevideo_guide_record_stop_img);
            imageView3.setImageResource(R.drawable.pb_singlevideo_guide_record_stop_img2);

        } else if (guideStep == 1) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The right edge of the bottom-bar image as a fraction of 1080 px scales a 40 dp
            // margin. A right edge at 540 px gives ratio 0.5, so the margin becomes dip2px(20).
            float ratio = ((int) imageView3.getX() + imageView3.getMeasuredWidth()) / 1080f;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView2.getLayoutParams();
            layoutParams.rightMargin = PbViewTools.dip2px((int) (40 * ratio));
            imageView2.setVisibility(View.VISIBLE);
            imageView1.setVisibility(View.INVISIBLE);
            imageView3.setImageResource(R.drawable.pb_singlevideo_guide_record_upload_img2);
        } else {
            saveGuideShown();
            guide.setVisibility(View.GONE);
        }

        guideStep++;
    }

    /**
     * Writes the same name and key that initLayout checks, so later launches skip the guide.
     */
    private void saveGuideShown() {
        PbPreferenceEngine.getInstance().saveBoolean("PREF_NAME_SINGLEVIDEO_GUIDE", String.valueOf(24), true);
    }

    private void bindTopViews() {
        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        countdownText = findViewById(R.id.tv_countdown_time);
        // Before any recording the countdown shows the full limit, and startRecordingFlow and
        // onResume reset it to that value.
        updateCountdownText(maxRecordMillis);
        recordingText = findViewById(R.id.tv_recording);
    }

    /**
     * Formats as "剩余时间 mm:ss" with zero padding and no cap on minutes. 125000 ms gives 125 s,
     * shown as "02:05". Integer division truncates, so 59999 ms shows "00:59".
     */
    private void updateCountdownText(long remainingMillis) {
        long totalSeconds = remainingMillis / 1000;
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;
        StringBuilder timeBuilder = new StringBuilder();
        timeBuilder.append("剩余时间 ");
        if (minutes < 10) {
            timeBuilder.append(0).append(minutes);
        } else {
            timeBuilder.append(minutes);
        }

        timeBuilder.append(":");
        if (seconds < 10) {
            timeBuilder.append(0).append(seconds);

        } else {
            timeBuilder.append(seconds);

        }
        String text = timeBuilder.toString();
        countdownText.setText(text);
    }

    /**
     * Visible height of the description scroll view against the full text height. The blinking
     * hint is hidden once the viewport has covered the whole text.
     */
    int descMeasuredHeight = 0;
    int descFullHeight = 0;

    /**
     * The text height is measured up front. The layout listener records the viewport height and
     * hides the hint when the whole text already fits. The scroll listener hides it when the
     * viewport's bottom reaches the text's end, for example scrollY 200 plus viewport 300 reaching
     * a 480 px text.
     */
    private void bindDescViews() {
        showMoreText = findViewById(R.id.tv_show_more);
        descText = findViewById(R.id.tv_content_desc);
        if (!TextUtils.isEmpty(videoDesc)) {
            descText.setText(videoDesc);
        }
        descFullHeight = measureTextHeight(descText);
        descScrollView = findViewById(R.id.nsv_content_desc);
        descScrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int descMeasuredHeight2 = descScrollView.getMeasuredHeight();
                // Skips repeat layout passes once a non-zero height has been recorded and has not
                // changed.
                if (descMeasuredHeight > 0 && descMeasuredHeight == descMeasuredHeight2) {
                    return;
                }
                descMeasuredHeight = descScrollView.getMeasuredHeight();
                if (descMeasuredHeight >= descFullHeight) {
                    stopFlashing();
                    showMoreText.setVisibility(View.GONE);
                }
            }
        });

        descScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                int bottom = scrollY + descMeasuredHeight;
                if (bottom >= descFullHeight) {
                    stopFlashing();
                    showMoreText.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Measures with the screen width as an AT_MOST bound and unbounded height, so the result is
     * the full wrapped text height before any layout. Returns 0 for a null view.
     */
    private int measureTextHeight(TextView textView) {
        if (textView == null) {
            return 0;
        }
        int width = getResources().getDisplayMetrics().widthPixels - PbViewTools.dip2px(this, 0);

        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView.measure(widthMeasureSpec, heightMeasureSpec);
        int textHeight = textView.getMeasuredHeight();
        return 0 + textHeight;
    }

    private void bindPreviewViews() {
        previewSurfaceView = findViewById(R.id.record_preview);

        recordWaitLayout = findViewById(R.id.rl_wait_record);

    }

    private void bindPosterViews() {
        playWaitView = findViewById(R.id.rl_wait_play);
        posterView = findViewById(R.id.rl_wait_poster);
        posterImageView = findViewById(R.id.rl_wait_poster_image);
        // FIT_XY stretches the frame to fill the poster area regardless of aspect ratio.
        posterImageView.setScaleType(ImageView.ScaleType.FIT_XY);//設置縮放的規格
    }

    private void bindUploadViews() {
        uploadZoneLayout = findViewById(R.id.rl_upload_zone);
        uploadProgressLayout = findViewById(R.id.rl_upload_progress);
        uploadProgressText = findViewById(R.id.tv_upload_video_progress);
        uploadProgressBar = findViewById(R.id.pb_upload_video_progressbar);
    }

    private void bindSuccessViews() {
        uploadSuccessLayout = findViewById(R.id.rl_upload_success);
        uploadSuccessButton = findViewById(R.id.btn_upload_video_success);
        // Tapping after a successful upload returns RESULT_OK with the file code and closes the
        // screen.
        uploadSuccessButton.setOnClickListener(v -> onUploadSuccessClicked(v));
    }

    private void onUploadSuccessClicked(View v) {
        putResult();
        finish();
    }

    private void bindRecordButtons() {
        redoButton = findViewById(R.id.btn_redo_record);
        redoIcon = findViewById(R.id.iv_redo_record);
        redoText = findViewById(R.id.tv_redo_record);
        recordButton = findViewById(R.id.btn_video_record);
        recordIcon = findViewById(R.id.iv_video_record);
        recordText = findViewById(R.id.tv_video_record);
        uploadButton = findViewById(R.id.btn_video_upload);
        uploadIcon = findViewById(R.id.iv_video_upload);
        uploadText = findViewById(R.id.tv_video_upload);

        // The record button starts out wired to start a recording.
        setState(STATE_PREPARE);
    }


    /**
     * Repeated calls with the current state do nothing. Each state rebinds the enabled flags and
     * the record button's click handler, start or stop. STATE_RECORD_COMPLETE changes only the
     * record button and label, leaving redo and upload as they were. Redo and upload get listeners
     * only in STATE_UPLOAD_READY.
     */
    private void setState(int state) {
        if (currentState == state) {
            return;
        }

        currentState = state;

        switch (currentState) {
            case STATE_PREPARE:
                setPlayWaitVisibility(View.GONE);
                redoButton.setEnabled(false);
                redoIcon.setImageResource(R.drawable.pb_single_video_redo_unenable_icon);
                redoText.setTextColor(COLOR_GRAY_DARK);
                recordButton.setEnabled(true);
                recordButton.setOnClickListener(this::onRecordStartClicked);
                recordIcon.setImageResource(R.drawable.pb_single_video_record_before_icon);
                recordText.setText(R.string.IDS_VIDEO_BTN_RECORD_PREPARE);
                recordingText.setVisibility(View.GONE);
                uploadButton.setEnabled(false);
                uploadIcon.setImageResource(R.drawable.pb_single_video_upload_unenable_icon);
                uploadText.setTextColor(COLOR_GRAY_DARK);
                break;
            case STATE_RECORDING:
                setPlayWaitVisibility(View.GONE);
                redoButton.setEnabled(false);
                redoIcon.setImageResource(R.drawable.pb_single_video_redo_unenable_icon);
                redoText.setTextColor(COLOR_GRAY_DARK);
                recordButton.setEnabled(true);
                recordButton.setOnClickListener(this::onRecordClicked);
                recordIcon.setImageResource(R.drawable.pb_single_video_recording_icon);
                recordText.setText(R.string.IDS_VIDEO_BTN_RECORDING);
                recordingText.setVisibility(View.VISIBLE);
                uploadButton.setEnabled(false);
                uploadIcon.setImageResource(R.drawable.pb_single_video_upload_unenable_icon);
                uploadText.setTextColor(COLOR_GRAY_DARK);
                break;
            case STATE_RECORD_COMPLETE:
                recordButton.setEnabled(false);
                recordIcon.setImageResource(R.drawable.pb_single_video_record_complete_icon);
                recordText.setText(R.string.IDS_VIDEO_BTN_RECORD_COMPLETE);
                recordingText.setVisibility(View.GONE);
                break;
            case STATE_UPLOAD_READY:
                redoButton.setEnabled(true);
                redoButton.setOnClickListener(this::onRedoClicked);
                redoIcon.setImageResource(R.drawable.pb_single_video_redo_enable_icon);
                redoText.setTextColor(COLOR_GRAY_LIGHT);
                recordButton.setEnabled(false);
                recordIcon.setImageResource(R.drawable.pb_single_video_record_complete_icon);
                recordText.setText(R.string.IDS_VIDEO_BTN_RECORD_COMPLETE);
                recordingText.setVisibility(View.GONE);
                uploadButton.setEnabled(true);
                uploadButton.setOnClickListener(this::onUploadClicked);
                uploadIcon.setImageResource(R.drawable.pb_single_video_upload_enable_icon);
                uploadText.setTextColor(COLOR_GRAY_LIGHT);
                break;
            default:
                break;
        }
    }

    private void onRecordStartClicked(View v) {
        startRecordingFlow();
    }

    /**
     * Refuses to stop before minRecordMillis has passed. At 400 ms a toast appears and recording
     * continues. Otherwise the recording is stopped and processed.
     */
    private void onRecordClicked(View v) {
        long currentTime = System.currentTimeMillis();
        long videoDuration = currentTime - mStartingTimeMillis;
        if (videoDuration < minRecordMillis) {
            Toast.makeText(PbSingleVideoActivity.this, "录制时间太短", Toast.LENGTH_SHORT).show();
            return;
        }

        stopRecording();
        processRecording();
    }

    /**
     * Deletes the previous file and forgets its upload code, so closing now reports a cancel. The
     * old player is released so the next replay builds a new one for the new path, and then a
     * fresh recording starts.
     */
    private void onRedoClicked(View v) {
        PbDeleteFileUtil.delete(mMediaPath);
        uploadedFileCode = "";
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        startRecordingFlow();
    }

    private void onUploadClicked(View v) {
        startUpload();
    }

    /**
     * Takes a View visibility constant for the replay overlay.
     */
    private void setPlayWaitVisibility(int deactive) {
        playWaitView.setVisibility(deactive);
    }

    /**
     * The UI changes only when startMyPreview succeeded. On failure the screen stays as it was.
     * The start time set here is what onRecordClicked and onPause compare against minRecordMillis.
     */
    private void startRecordingFlow() {
        if (startMyPreview()) {
            recordWaitLayout.setVisibility(View.GONE);
            uploadZoneLayout.setVisibility(View.GONE);
            uploadProgressLayout.setVisibility(View.GONE);
            uploadSuccessLayout.setVisibility(View.GONE);
            setState(STATE_RECORDING);
            mStartingTimeMillis = System.currentTimeMillis();
            updateCountdownText(maxRecordMillis);
            startCountdown();
        }
    }

    /**
     * Ticks once per second to update the label. When maxRecordMillis runs out, onFinish stops and
     * processes the recording just like a manual stop.
     */
    private void startCountdown() {
        cancelCountdown();
        countDownTimer = new CountDownTimer(maxRecordMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                updateCountdownText(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                updateCountdownText(0);
                stopRecording();
                processRecording();
            }
        }.start();
    }

    private void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = null;
    }

    /**
     * Returns at once when not recording, so the timer, a manual stop and onPause can all call it.
     * The countdown is cancelled first so onFinish cannot stop a second time. Errors from stop are
     * swallowed, as MediaRecorder.stop throws when no valid data was captured. Recorder and camera
     * are then released.
     */
    private void stopRecording() {
        if (!recording) {
            return;
        }

        cancelCountdown();
        mediaRecorder.setOnErrorListener(null);
        mediaRecorder.setOnInfoListener(null);
        mediaRecorder.setPreviewDisplay(null);
        try {
            mediaRecorder.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        releaseRecorder();
        if (camera != null) {
            camera.release();
            camera = null;
        }
        posterBitmap = null;
        recording = false;
    }

    /**
     * Sends nothing without an upload URL or a processed recording. It posts the file as the
     * multipart field "file" with a 10-second timeout. A JSON reply with errcode 0 and a non-empty
     * body.fileCode counts as success. errcode -1000 or any other code shows a message and closes
     * the screen. A reply that fails these checks goes to onUploadFailed.
     */
    private void startUpload() {
        if (TextUtils.isEmpty(uploadUrl)) {
            return;
        }

        if (!hasRecordedVideo) {
            return;
        }

        showUploadProgress();
        RequestParams params = new RequestParams();
        try {
            File file = new File(mMediaPath);
            params.put("file", file, "multipart/form-data");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        PbLog.e("PbSingleRecord", "--------------------video upload start--------------------");
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10000);
        client.post(uploadUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                PbLog.e("PbSingleRecord", "--------------------video upload success--------------------");
                if (bytes != null) {
                    //字符串转jsonobject
                    JSONObject jsonObject = (JSONObject) JSONValue.parse(bytes);
                    if (jsonObject != null) {
                        Integer errCode = (Integer) jsonObject.get("errcode");
                        if (errCode != null && errCode == 0) {
                            JSONObject body = (JSONObject) jsonObject.get("body");
                            if (body != null) {
                                String fileCode = body.getAsString("fileCode");
                                if (!TextUtils.isEmpty(fileCode)) {
                                    uploadedFileCode = fileCode;
                                    onUploadSucceeded();
                                    return;
                                }
                            }
                        } else if (errCode != null) {
                            if (errCode == -1000) {
                                showToastAndFinish("视频上传失败，文件太大");
                            } else {
                                String errMsg = jsonObject.getAsString("errmsg");
                                if (errMsg == null) {
                                    errMsg = "视频上传失败";
                                }

                                showToastAndFinish(errMsg);
                            }
                            return;
                        }
                    }

                    onUploadFailed();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                PbLog.e("PbSingleRecord", "--------------------video upload failure--------------------");
                onUploadFailed();
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                // Progress is converted to a whole percentage, e.g. 512 of 2048 bytes gives 25. It
                // is posted through runOnUiThread so the views change on the main thread.
                if (bytesWritten <= totalSize) {
                    final int percentEx = (int) (100L * bytesWritten / totalSize);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateUploadProgress(percentEx);
                        }
                    });
                    PbLog.e("PbSingleRecord", "video upload " + percentEx + "%");
                }
                super.onProgress(bytesWritten, totalSize);
            }
        });
    }

    private void showUploadProgress() {
        uploadZoneLayout.setVisibility(View.VISIBLE);
        uploadProgressLayout.setVisibility(View.VISIBLE);
        // The bar's range is 0 to 100, matching the percentages computed in onProgress.
        uploadProgressBar.setMax(100);
        updateUploadProgress(0);
    }

    private void updateUploadProgress(int percentEx) {
        uploadProgressBar.setProgress(percentEx);
        uploadProgressText.setText("正在上传中 " + percentEx + "%");
    }

    /**
     * Keeps the screen open. The user leaves through the success button, whose handler sets the
     * result with the stored code.
     */
    private void onUploadSucceeded() {
        uploadProgressLayout.setVisibility(View.GONE);
        uploadSuccessLayout.setVisibility(View.VISIBLE);
        Toast.makeText(this, "视频上传成功", Toast.LENGTH_SHORT).show();
    }

    private void onUploadFailed() {
        showToastAndFinish("视频上传失败");
    }

    /**
     * The result is set before finish. The file code stays empty on these failure paths, so the
     * caller gets RESULT_CANCELED.
     */
    private void showToastAndFinish(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        putResult();
        finish();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == backButton.getId()) {
            this.onBackPressed();
        } else if (viewId == playWaitView.getId()) {
            playMyVideo();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        PbLog.e("PbSingleRecord", "-------------------onStart---------------");
        // Each onStart schedules a new blink task, and onStop removes it again.
        startFlashing();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PbLog.e("PbSingleRecord", "-------------------onResume---------------");

        // Reached after a pause cut a recording shorter than the minimum. The discarded take is
        // replaced by a fresh prepare state with the countdown reset.
        if (resumeRecordPending) {
            resumeRecordPending = false;
            recordWaitLayout.setVisibility(View.VISIBLE);
            updateCountdownText(maxRecordMillis);
            setState(STATE_PREPARE);
        }
    }

    /**
     * Handles three cases. A recording shorter than minRecordMillis is stopped and its file
     * deleted, and onResume later resets the screen. A longer recording is finished as if stopped
     * by the user, and a poster frame is extracted for the return. When not recording, playing
     * video is paused for surfaceChanged to resume, or a poster is prepared when a processed take
     * exists but no player has been created yet.
     */
    @Override
    protected void onPause() {
        PbLog.e("PbSingleRecord", "-------------------onPause---------------");

        if (recording) {
            long currentTime = System.currentTimeMillis();
            long videoDuration = currentTime - mStartingTimeMillis;
            if (videoDuration < minRecordMillis) {
                resumeRecordPending = true;
                PbDeleteFileUtil.delete(mMediaPath);
                stopRecording();
            } else {
                stopRecording();
                processRecording();
                File file = new File(mMediaPath);
                new imageTask().execute(file);
                showPosterPending = true;
            }
        } else {
            if (mMediaPlayer != null) {
                if (mMediaPlayer.isPlaying()) {
                    resumePlayOnSurface = true;
                    mMediaPlayer.pause();
                }
            } else {
                if (hasRecordedVideo) {
                    File file = new File(mMediaPath);
                    new imageTask().execute(file);
                    showPosterPending = true;
                }
            }
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        stopFlashing();
        PbLog.e("PbSingleRecord", "-------------------onStop---------------");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        PbLog.e("PbSingleRecord", "-------------------onDestroy---------------");
        this.recording = false;
        releaseRecorder();
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // shutdownNow ends the blink thread, including a schedule that onStop did not remove.
        flashExecutor.shutdownNow();
        super.onDestroy();
    }

    /**
     * 按返回键时返回结果并关闭页面
     */
    @Override
    public void onBackPressed() {
        putResult();
        finish();
    }

    /**
     * Returns RESULT_OK with the "fileCode" extra only after a successful upload. Otherwise the
     * caller receives RESULT_CANCELED.
     */
    private void putResult() {
        if (!TextUtils.isEmpty(uploadedFileCode)) {
            Intent intent = new Intent();
            intent.putExtra("fileCode", uploadedFileCode);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED);
        }
    }

    private void startFlashing() {
        flashAction = new FlashAction();
        // First tick after 500 ms, then every 500 ms. Each tick flips the hint's alpha, giving one
        // full blink cycle per second.
        flashAction.future = flashExecutor.scheduleAtFixedRate(this::scheduledFlashTick, 500, 500, TimeUnit.MILLISECONDS);
    }

    private void scheduledFlashTick() {
        onFlashTick();
    }

    private void stopFlashing() {
        if (flashAction != null) {
            if (flashAction.future != null) {
                // Removes the task from the executor's queue when it is still there. Otherwise it
                // is cancelled with interruption. In both cases flashAction is cleared so a later
                // stop does nothing.
                if (!flashExecutor.remove((Runnable) flashAction.future)) {
                    flashAction.future.cancel(true);
                }
            }

        }
        flashAction = null;
    }

    /**
     * Runs on the executor thread, so the alpha change is handed to the main thread.
     */
    private void onFlashTick() {
        runOnUiThread(this::toggleShowMoreAlpha);
    }

    private void toggleShowMoreAlpha() {
        blinkState = !blinkState;
        if (blinkState) {
            showMoreText.setAlpha(1f);
        } else {
            showMoreText.setAlpha(0.6f);
        }

    }

    /**
     * Holder for the scheduled blink future, replaced on every startFlashing.
     */
    class FlashAction {
        Future future;
    }

    /**
     * Shows a progress dialog and hands the file to PbVideoUtils.insertIntoMediaStore on a new
     * thread. Back on the main thread it marks the take as recorded, shows and wires the replay
     * overlay, moves to STATE_UPLOAD_READY and closes the dialog. Until then upload stays refused.
     */
    private void processRecording() {
        showProgressDialog("视频处理中，请稍候...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });

                File file = new File(mMediaPath);
                PbVideoUtils.insertIntoMediaStore(PbSingleVideoActivity.this, true, file, 0L);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hasRecordedVideo = true;
                        setPlayWaitVisibility(View.VISIBLE);
                        playWaitView.setOnClickListener(PbSingleVideoActivity.this);
                        setState(STATE_UPLOAD_READY);
                        closeProgressDialog();
                    }
                });
            }
        }).start();
    }

}
