/*
 * Runs a two-party video call screen on the Cloudroom meeting SDK. It enters the meeting named by
 * the launching intent, opens the local mic and camera, and draws the local and peer video into
 * two YUV views. SDK events arrive as Messages through mMainCallback, which is registered with
 * both PbVideoCallback and PbMgrCallback and dispatches on msg.what to refresh buttons, re-pick
 * watched videos or leave the call. Frame fetching and rendering run on a dedicated HandlerThread,
 * while a one-second prompt timer and a ten-second background check run on mMainHandler. onDestroy
 * tears everything down and reports the outcome stored in funNo and errorCode.
 */
package com.galrero.pbmobile.cloudroom;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cloudroom.cloudroomvideosdk.CloudroomVideoMeeting;
import com.cloudroom.cloudroomvideosdk.CloudroomVideoMgr;
import com.cloudroom.cloudroomvideosdk.MediaUIView;
import com.cloudroom.cloudroomvideosdk.model.ASTATUS;
import com.cloudroom.cloudroomvideosdk.model.AudioCfg;
import com.cloudroom.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.cloudroom.cloudroomvideosdk.model.RawFrame;
import com.cloudroom.cloudroomvideosdk.model.UsrVideoId;
import com.cloudroom.cloudroomvideosdk.model.UsrVideoInfo;
import com.cloudroom.cloudroomvideosdk.model.VIDEO_SIZE_TYPE;
import com.cloudroom.cloudroomvideosdk.model.VSTATUS;
import com.cloudroom.cloudroomvideosdk.model.VideoCfg;
import com.cloudroom.tool.AndroidTool;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.PbMobileApplication;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.cloudroom.PbCloudroomManager;
import com.galrero.uimanager.data.cloudroom.PbMgrCallback;
import com.galrero.uimanager.data.cloudroom.PbTools;
import com.galrero.uimanager.data.cloudroom.PbVideoCallback;
import com.galrero.uimanager.data.cloudroom.PbVideoSDKHelper;

import java.util.ArrayList;

/**
 * 视频Activity
 *
 */
@SuppressLint({ "NewApi", "HandlerLeak", "ClickableViewAccessibility", "DefaultLocale" })
public class PbVideoActivity extends PbBaseActivity implements View.OnClickListener, View.OnTouchListener
{
    // Used both as the log tag and as the second argument passed to hangupCall.
    private static final String TAG = "CloudRoom VideoActivity";

    // Local what-codes for mMainHandler; they share one switch with the SDK event codes and must
    // not collide with them.
    private static final int MSG_CHECK_BACKGROUND = 1001;
    private static final int MSG_HIDE_OPTION     = 1002;
    // Also used as the 10 000 ms delay for the background check, so changing it changes that
    // interval too.
    private static final int MSG_UPDATE_TIME     = 10000;

    // Each view holds the UsrVideoId it currently shows; videoDataUpdated drops frames for any
    // other id.
    private PbYUVVideoView mPeerGLSV = null;    //对端video
    private PbYUVVideoView mSelfGLSV = null;
    private TextView mPromptTV = null;  //底部提示
    private Button mVideoSizeBtn = null;    //分辨率
    private Button mVideoModeBtn = null;    //视频模式
    private Button mCameraSwitchBtn = null; //切换摄像头
    private Button mCameraHangup = null;    //退出
    private Button mCameraBtn = null;   //打开\关闭视频
    private Button mMicBtn = null;  //语音操作按钮
    private ProgressBar mMicPB = null;  //音量波动显示
    private View mOPtionsView = null;
    // Display labels only; the chosen index is kept as an Integer tag on mVideoModeBtn and
    // mVideoSizeBtn, and resetVideoCfg reads those tags.
    private String[] mVideoModes = null;
    // Indexed by VIDEO_SIZE_TYPE ordinal, so entry i must describe the enum constant with ordinal
    // i.
    private String[] mVideoSizes = null;

    // Started in onCreate and quit in onDestroy; its looper backs mVideoHandler.
    private HandlerThread mVideoThread = new HandlerThread("VideoThread");  //处理渲染的线程
    private Handler mVideoHandler = null;
    // Set only by the hangup-related messages and read by sendCallBack in onDestroy; while null,
    // no report is sent.
    private String funNo;
    private String errorCode;
    private TextView tvCamIndicator;

    /**
     * 处理视频创建，退出
     */
    private Handler.Callback mMainCallback = new Handler.Callback() {
        // Always returns false, which lets the owning Handler fall through to its own
        // handleMessage; for mMainHandler that is the default, which does nothing.
        @Override
        public boolean handleMessage(final Message msg) {

            // Codes other than the three local constants come from the SDK callback wrappers this
            // callback is registered with; unlisted codes are ignored.
            switch (msg.what)
            {
                case MSG_UPDATE_TIME:
                    updatePromptInfo(); //刷新提示信息
                    break;
                // Only records the outcome; the screen stays open.
                case 21:  //退出通话失败
                    PbLog.d(TAG, "hangup fail: ");
                    funNo = "101007";
                    errorCode = "-1";
                    break;
                // The outcome is stored before exitVideoCall so that onDestroy, which follows
                // finish(), can report it.
                case 17:   //退出通话成功
                    PbLog.d(TAG, "hangup success: ");
                    funNo = "101007";
                    errorCode = "0";
                    exitVideoCall();
                    break;
                // The screen is not closed here; the dialog in notifyCallHangup closes it on
                // either button.
                case 18://对端挂断通话
                    PbLog.d(TAG, "notify hangup: ");
                    funNo = "101005";
                    errorCode = "0";
                    notifyCallHangup();  //对端挂断通话
                    break;
                case 101: //进入会议结果
                    // msg.obj must be a CRVIDEOSDK_ERR_DEF or the cast throws.
                    enterMeetingRslt((CRVIDEOSDK_ERR_DEF)msg.obj);
                    break;
                case 105:
                    updateMicBtn();
                    break;
                case 102://刷新音量显示
                    String userId = (String)msg.obj;
                    int progress = msg.arg2;
                    // Only the local user's level is shown; levels for other users are dropped.
                    if(CloudroomVideoMeeting.getInstance().getMyUserID().equals(userId))
                    {
                        // The value is capped at the bar's maximum. For example, with a max of
                        // 100, a level of 130 shows as 100.
                        mMicPB.setProgress(Math.min(progress, mMicPB.getMax()));
                    }
                    break;
                case 103:
                    updateCameraSwitchBtn();
                    break;
                case 106:
                    updateCameraBtn();
                    String changeUserId = (String)msg.obj;
                    String myUserId = CloudroomVideoMeeting.getInstance().getMyUserID();
                    String peerUserId = PbVideoSDKHelper.getInstance().getPeerUserId();
                    // Re-selects the watched videos only when the change concerns the local user
                    // or the call peer; a null id or another member leaves the watch list as it
                    // is.
                    if(changeUserId != null && (changeUserId.equals(peerUserId) || changeUserId.equals(myUserId)))
                    {
                        watchVideos();
                    }
                    break;
                case 110:
                    // Same filter as the previous case, but without refreshing the camera button.
                    String userId2 = (String)msg.obj;
                    myUserId = CloudroomVideoMeeting.getInstance().getMyUserID();
                    peerUserId = PbVideoSDKHelper.getInstance().getPeerUserId();
                    if(userId2 != null && (userId2.equals(peerUserId) || userId2.equals(myUserId)))
                    {
                        watchVideos();
                    }
                    break;
                // Acknowledged and ignored.
                case 104:
                    break;
                case 108:
                    break;
                case 107:
                    // Closes the screen without recording a result, so onDestroy reports only if
                    // funNo was set by an earlier message.
                    exitVideoCall();
                    break; 
                case 109:
                    exitVideoCall();
                    break;

                case 100:
                    // Frame notices may also arrive here; videoDataUpdated hands the work to the
                    // video thread either way.
                    videoDataUpdated((UsrVideoId)msg.obj);
                    break;
                case 115:
                	// Media state notices are only logged.
                	PbLog.d(TAG, "MSG_NOTIFY_MEDIA_OPENED");
                    break;
                case 116:
                	PbLog.d(TAG, "MSG_NOTIFY_MEDIA_STARTRD");
                    break;
                case 117:
                	PbLog.d(TAG, "MSG_NOTIFY_MEDIA_PAUSED");
                    break;
                case 118:
                	PbLog.d(TAG, "MSG_NOTIFY_MEDIA_STOPPED");
                    break;
                    
                case MSG_CHECK_BACKGROUND:
                    // checkBackground queues its own next run.
                    checkBackground();
                    break;
                    
                case MSG_HIDE_OPTION:
                	hideOption();
                	break;
            }
            return false;
        }
    };
    public Handler mMainHandler = new Handler(mMainCallback);

    /**视频数据更新*/
    private Handler.Callback mVideoCallback = new Handler.Callback() {
        // Backs mVideoHandler, so it runs on VideoThread and marks code 100 as handled by
        // returning true. videoDataUpdated posts once more to the same handler, so the frame is
        // drawn in a later task on that thread.
        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what){
                case 100:
                    videoDataUpdated((UsrVideoId)msg.obj);
                    return true;
            }
            return false;
        }
    };

    // 0 means the app was last seen in the foreground or no background check has run; otherwise a
    // System.currentTimeMillis stamp.
    private long mBackgroundTime = 0;  //app切到后台的时间
    // Null while unregistered; watchHeadset and unwatchHeadset test it to keep at most one
    // registration.
    private HeadsetReceiver mHeadsetReceiver = null;  //接受耳机插拔广播

    // Runs every 10 s. The first check that finds the app in the background only stamps
    // mBackgroundTime; a later check still in the background more than 3 minutes after the stamp
    // ends the call. For example, stamped at t=20 s, the check at t=200 s sees exactly 180 000 ms,
    // which is not more, and the check at t=210 s sees 190 000 ms and exits. Coming back to the
    // foreground resets the stamp.
    private void checkBackground()
    {
        // Removing first keeps at most one check queued.
        mMainHandler.removeMessages(MSG_CHECK_BACKGROUND);
        mMainHandler.sendEmptyMessageDelayed(MSG_CHECK_BACKGROUND, MSG_UPDATE_TIME);//10s 检测一次，是否在后台

        Context ctx = PbMobileApplication.getInstance().getApplicationContext();
        boolean forground = AndroidTool.isAppForground(ctx, ctx.getPackageName());	//最前面程序是本App
        PbLog.d("CloudRoom VideoActivity", "checkBackground forground:"+forground);
        if(forground)
        {
            mBackgroundTime = 0;
        }
        else
        {
            if(mBackgroundTime == 0)
            {
                mBackgroundTime = System.currentTimeMillis();  //App切到后台的时间
            }
            else
            {
                if(System.currentTimeMillis() - mBackgroundTime > 3 * 60 * 1000)//切到后台超过3分钟
                {
                    PbLog.d("CloudRoom VideoActivity", "checkBackground exitVideoCall");
                    mBackgroundTime = 0;
                    // Cancels the run just queued at the top of this method, since the screen is
                    // closing.
                    mMainHandler.removeMessages(MSG_CHECK_BACKGROUND);
                    exitVideoCall();
                }
            }
        }

    }

    // onDestroy also calls exitMeeting, so the meeting is left even when the activity ends by
    // another route.
    private void exitVideoCall()
    {
        finish();  //关闭页面
        CloudroomVideoMeeting.getInstance().exitMeeting();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The tags are read before the layout is rebuilt because assignViews swaps the button
        // fields for fresh views that carry no tags; both must be Integer for the casts below.
        Object modeTag = mVideoModeBtn.getTag();
        Object sizeTag = mVideoSizeBtn.getTag();
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.pb_activity_video);
        assignViews();
        mVideoModeBtn.setTag(modeTag);
        mVideoModeBtn.setText(mVideoModes[(Integer) modeTag]);
        mVideoSizeBtn.setTag(sizeTag);
        mVideoSizeBtn.setText(mVideoSizes[(Integer) sizeTag]);
        // The new video views hold no UsrVideoId until watchVideos sets them again, so frames are
        // ignored until then.
        watchVideos();
        // Returns at once when the receiver is already registered.
        watchHeadset();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        PbLog.d("cloudroom", "onCreate: starting videoactivity");
        // Window features have to be requested before content is set, which is why this and the
        // flags come before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pb_activity_video);
        PbLog.d("cloudroom", "onCreate: finish set content view");
        this.getResources().getDisplayMetrics();

        // The thread has to be running before its looper is read for mVideoHandler.
        mVideoThread.start();
        mVideoHandler = new Handler(mVideoThread.getLooper(), mVideoCallback);
        mVideoHandler.post(new Runnable() {
            @Override
            public void run() {
                // Sets up crash handling as the first task on the video thread.
                PbCloudRoomCrashHandler.initThreadCrashHandler(true);
            }});

        // assignViews must come before setupListenersAndCallBacks, which reads and tags the
        // buttons.
        assignViews();
        setupListenersAndCallBacks();
        
        try
        {
          // Meeting entry was already started in setupListenersAndCallBacks, so it does not wait
          // for the permission answer; request code 1 is used.
          if( ContextCompat.checkSelfPermission(PbVideoActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED )
          {
            ActivityCompat.requestPermissions(PbVideoActivity.this,
            		new String[] { Manifest.permission.RECORD_AUDIO }, 1 );
          }
        }
        catch(Exception ex)
        {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        PbLog.d("cloudroom", "onResume: is activity shown?");
    }
    
    private void setupListenersAndCallBacks()
    {
        // Both wrappers get the callback before the meeting is entered, so the entry result (code
        // 101) has a receiver.
        PbVideoCallback.getInstance().registerCallback(mMainCallback);
        PbMgrCallback.getInstance().registerCallback(mMainCallback);
        mMainHandler.sendEmptyMessageDelayed(MSG_CHECK_BACKGROUND, MSG_UPDATE_TIME);

        updateCameraBtn();  //设置底部camer按钮
        updatePromptInfo();  //设置视频会议提示信息
        updateMicBtn();  //设置Mic按钮

        // A missing extra gives 0, and any meetID of 0 or less skips entering and the progress
        // dialog.
        int meetID = getIntent().getIntExtra("meetID", 0);
        String password = getIntent().getStringExtra("password");
        if(meetID > 0)
        {
            PbVideoSDKHelper.getInstance().enterMeeting(meetID, password);  //进入视频通话

            // Posted, so the dialog opens after the current main-thread work, including the rest
            // of onCreate, has finished.
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showEntering();
                }
            });
        }

        mVideoModes = new String[]{getString(R.string.mode_fluency), getString(R.string.mode_quality)};
        mVideoSizes =new String[]{"400*300", "224*128", "288*160", "336*192", "448*256", "512*288", "576*320", "640*360",
                "720*400", "848*480", "1024*576", "1280*720", "1920*1080"};
        // The tag, not the label text, holds the selected index that other methods read.
        mVideoModeBtn.setTag(0);  //默认流畅优先
        mVideoModeBtn.setText(mVideoModes[0]);
        int videoSize = VIDEO_SIZE_TYPE.VSIZE_SZ_360.ordinal();
        mVideoSizeBtn.setTag(videoSize);//默认360的分辨率
        mVideoSizeBtn.setText(mVideoSizes[videoSize]);
        // The hardware volume keys then adjust the voice-call stream.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);//设置声音流
        // Touches on the decor view go to onTouch, which consumes them.
        getWindow().getDecorView().setOnTouchListener(this);
    }

    // Called again on configuration changes, so listeners are set here while callers must reapply
    // tags, texts and watched videos after each call.
    private void assignViews()
    {
        mPeerGLSV = (PbYUVVideoView) findViewById(R.id.yuv_peer);
        mSelfGLSV = (PbYUVVideoView) findViewById(R.id.yuv_self);
        mPromptTV = (TextView) findViewById(R.id.tv_prompt);
        mOPtionsView = findViewById(R.id.view_options);
        mCameraSwitchBtn = (Button) findViewById(R.id.btn_switchcamera);   //切换摄像头
        mCameraHangup =  (Button) findViewById(R.id.btn_closecamera);
        mCameraBtn = (Button) findViewById(R.id.btn_camera);    //摄像头
        mVideoSizeBtn = (Button) findViewById(R.id.btn_videosize);
        mVideoModeBtn = (Button) findViewById(R.id.btn_videomode);
        mMicBtn = (Button) findViewById(R.id.btn_mic);
        mMicPB = (ProgressBar) findViewById(R.id.pb_mic);
        tvCamIndicator = (TextView) findViewById(R.id.tv_camera_indicator); //摄像头指示

        mCameraSwitchBtn.setOnClickListener(this);
        mCameraHangup.setOnClickListener(this);
        mCameraBtn.setOnClickListener(this);
        mVideoSizeBtn.setOnClickListener(this);
        mVideoModeBtn.setOnClickListener(this);
        mMicBtn.setOnClickListener(this);

        @SuppressWarnings("unused")
		MediaUIView muv = (MediaUIView) findViewById(R.id.pb_yuv_media);
    }

    private void resetVideoCfg()
    {
        // The no-argument form always passes whRate 1.
        resetVideoCfg(1);
    }
    private void resetVideoCfg(int whRate)
    {
        // Reads the SDK's current config, overwrites its quality, size, frame rate, bitrate and
        // aspect fields from the two button tags, and writes it back, so both buttons must already
        // be tagged.
        VideoCfg cfg = CloudroomVideoMeeting.getInstance().getVideoCfg();
        // Mode tag 0 allows maxQuality up to 36; any higher tag caps it at 25, with minQuality 22
        // in both cases.
        if((Integer)mVideoModeBtn.getTag() <= 0)//流畅优先
        {
            cfg.maxQuality = 36;
            cfg.minQuality = 22;
        }
        else//画质优先
        {
            cfg.maxQuality = 25;
            cfg.minQuality = 22;
        }
        int sizeType = (Integer) mVideoSizeBtn.getTag();
        // A tag past the enum's last ordinal throws here.
        cfg.sizeType = VIDEO_SIZE_TYPE.values()[sizeType];
        cfg.fps = 12;


        cfg.maxbps = -1;
        cfg.whRate = whRate;
        String.format("resetVideoCfg sizeType:%s(%d) Quality:%d-%d", cfg.sizeType, cfg.sizeType.ordinal(), cfg.minQuality, cfg.maxQuality);
        CloudroomVideoMeeting.getInstance().setVideoCfg(cfg);
        
        AudioCfg acfg = CloudroomVideoMeeting.getInstance().getAudioCfg();
        // Audio settings change only when the SDK returns a config; a null result leaves them
        // untouched.
        if(acfg != null)
        {
            acfg._privAgc = false;
            acfg._privEC = false;
            CloudroomVideoMeeting.getInstance().setAudioCfg(acfg);
        }
    }
    
    private void showEntering()
    {
        PbUITool.showProcessDialog(this, this.getString(R.string.entering));
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Pending handler work is cleared first so no queued prompt update or background check
        // runs against the destroyed activity.
        mMainHandler.removeCallbacksAndMessages(null);
        // All teardown steps share one try block, so a failure in any step skips the later ones,
        // the report included; the Throwable is only logged.
        try
        {
            mVideoThread.quit();
            unwatchHeadset();
            CloudroomVideoMeeting.getInstance().exitMeeting();
            PbVideoCallback.getInstance().unregisterCallback(mMainCallback);
            PbMgrCallback.getInstance().unregisterCallback(mMainCallback);
            PbCloudroomManager.getInstance().logout();

            // Runs after logout and uses the funNo and errorCode left by the hangup messages.
            sendCallBack();

        }catch(Throwable e)
        {
            PbLog.e("CloudRoom VideoActivity", e.getMessage());
        }
    }

    private  void sendCallBack(){
        // Sends only when funNo holds one of the two values set in mMainCallback; the UI message
        // has what 1000 and a fixed status of -1 alongside the stored codes.
        if("101005".equals(funNo) || "101007".equals(funNo)){
            Message message = new Message();
            message.what = 1000;
            Bundle bundle = new Bundle();
            bundle.putString("functionNO", funNo);
            bundle.putString("errorCode",errorCode);
            bundle.putString("status", "-1");
            message.setData(bundle);
            PbCloudroomManager.getInstance().sendMessageToUI(message);
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Consuming the back key on both down and up keeps the system from closing the screen;
        // leaving goes through the hang-up button or the exit paths in mMainCallback.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**进入会议结果,只要进行视频操作之前要判断是否已经进入视频会议*/
    private void enterMeetingRslt(CRVIDEOSDK_ERR_DEF status)
    {
        // Hides the dialog from showEntering whatever the result.
        PbUITool.hideProcessDialog(PbVideoActivity.this);
        // On failure the pending call is hung up before the screen closes.
        if(status != CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR)
        {
            Toast.makeText(PbVideoActivity.this, "进入视频出错["+status.value()+"]", Toast.LENGTH_SHORT).show();
            CloudroomVideoMgr.getInstance().hangupCall(PbVideoSDKHelper.getInstance().getCallId(), TAG);
            exitVideoCall();  //进入视频失败，页面退出
            return;
        }
        // Headset tracking starts only after a successful entry.
        watchHeadset();  //监听耳机
        updateCameraBtn();
        updatePromptInfo();
        updateMicBtn();

        ArrayList<String> mics = new ArrayList<String>();
	    ArrayList<String> spearks = new ArrayList<String>();
	    // getAudioDeviceName fills the two lists, which are only logged.
	    CloudroomVideoMeeting.getInstance().getAudioDeviceName(mics, spearks);
        PbLog.d(TAG, "enterSuccess  mics:"+mics.toString() + "  spearks:"+spearks.toString());
        
        //默认打开前置摄像头
        String myUserId = CloudroomVideoMeeting.getInstance().getMyUserID();
        // Picks the first local camera whose name contains FRONT; if none matches, the SDK's
        // default stays.
        ArrayList<UsrVideoInfo> videoInfoList =CloudroomVideoMeeting.getInstance().getAllVideoInfo(myUserId);
        for(UsrVideoInfo videoInfo : videoInfoList){
        	if(videoInfo.videoName.contains("FRONT")){
        		CloudroomVideoMeeting.getInstance().setDefaultVideo(myUserId, videoInfo.videoID);
        		break;
        	}
        }
        
        // Mic and camera are opened before resetVideoCfg applies the button settings, and the
        // speaker is forced on; a headset broadcast can switch it off later.
        CloudroomVideoMeeting.getInstance().openMic(CloudroomVideoMeeting.getInstance().getMyUserID()); //开启语音
        CloudroomVideoMeeting.getInstance().openVideo(CloudroomVideoMeeting.getInstance().getMyUserID());  //开启视频
        resetVideoCfg();
        CloudroomVideoMeeting.getInstance().setSpeakerOut(true);  //切换到扬声器
        PbLog.d(TAG, "setSpeakerOut:"+CloudroomVideoMeeting.getInstance().getSpeakerOut());
    }

    /*监听用户视频*/
    private void watchVideos()
    {
        // Each side is watched only when its default video is in the watchable list; otherwise its
        // view is cleared, so videoDataUpdated ignores frames for it.
        ArrayList<UsrVideoId> videos = CloudroomVideoMeeting.getInstance().getWatchableVideos();  //所有可用的成员视频
        String myUserId = CloudroomVideoMeeting.getInstance().getMyUserID();  //自己的用户Id
        UsrVideoId myId = new UsrVideoId();
        myId.userId = myUserId;
        myId.videoID = CloudroomVideoMeeting.getInstance().getDefaultVideo(myUserId);
        String peerUserId = PbVideoSDKHelper.getInstance().getPeerUserId();  //对端
        UsrVideoId peerId = new UsrVideoId();
        peerId.userId = peerUserId;
        peerId.videoID = CloudroomVideoMeeting.getInstance().getDefaultVideo(peerUserId);

        ArrayList<UsrVideoId> ids = new ArrayList<UsrVideoId>(); //要监听的视频
        if(videos.contains(myId))
        {
            mSelfGLSV.setUsrVideoId(myId);
            ids.add(myId);
        }
        else
        {
            mSelfGLSV.setUsrVideoId(null);
        }

        if(videos.contains(peerId))
        {
            ids.add(peerId);
            mPeerGLSV.setUsrVideoId(peerId);
        }
        else
        {
            mPeerGLSV.setUsrVideoId(null);
        }
        // Called with the list built here, which may be empty.
        CloudroomVideoMeeting.getInstance().watchVideos(ids);
    }

    private void updateCameraBtn()
    {
        String userId = CloudroomVideoMeeting.getInstance().getMyUserID();
        VSTATUS status = CloudroomVideoMeeting.getInstance().getVideoStatus(userId);
        // A camera still opening counts as open, so the button offers to close it.
        if(status == VSTATUS.VOPEN || status == VSTATUS.VOPENING)
        {
            mCameraBtn.setText(R.string.close_camera);
        }
        else
        {
            mCameraBtn.setText(R.string.open_camera);
        }
        // Refreshes the switch button too, since its visibility depends on the same status.
        updateCameraSwitchBtn();
    }

    private void updateMicBtn()
    {
        String userId = CloudroomVideoMeeting.getInstance().getMyUserID();
        ASTATUS status = CloudroomVideoMeeting.getInstance().getAudioStatus(userId);
        if(status == ASTATUS.AOPEN || status == ASTATUS.AOPENING)//开启状态，显示关闭按钮
        {
            mMicBtn.setText(R.string.close_mic);
        }
        else  //关闭状态，显示打开按钮
        {
            mMicBtn.setText(R.string.open_mic);
        }
        // The level bar is hidden while the mic is closed, so level messages then only move a
        // hidden bar.
        boolean vis = status == ASTATUS.AOPEN || status == ASTATUS.AOPENING;
        mMicPB.setVisibility(vis ? View.VISIBLE : View.GONE);  //mic按钮上是否显示音量进度条
    }

    private void updateCameraSwitchBtn()
    {
        String userId = CloudroomVideoMeeting.getInstance().getMyUserID();
        ArrayList<UsrVideoInfo> list = CloudroomVideoMeeting.getInstance().getAllVideoInfo(userId);
        VSTATUS status = CloudroomVideoMeeting.getInstance().getVideoStatus(userId);  //摄像头已开启，或正在开启且有多个摄像头时，才显示切换按钮跟摄像头指示
        // For example, one camera in VOPENING keeps the switch hidden, while VOPEN shows it even
        // with a single camera.
        boolean vis = status == VSTATUS.VOPEN || (status == VSTATUS.VOPENING && list.size() > 1);
        mCameraSwitchBtn.setVisibility(vis ? View.VISIBLE : View.GONE);
        tvCamIndicator.setVisibility(vis ? View.VISIBLE : View.GONE);
    }

    private void updatePromptInfo()
    {
        // Reschedules itself every second, so once called the prompt keeps ticking until onDestroy
        // clears the handler.
        mMainHandler.removeMessages(MSG_UPDATE_TIME);
        mMainHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, 1000); //每1秒刷新一次，这里同时更新了通话时长

        String str = getString(R.string.meeting_prompt1, PbVideoSDKHelper.getInstance().getPeerUserId());  //和我进行视频通话
        long enterTime = PbVideoSDKHelper.getInstance().getEnterTime();  //视频开始时的时间戳
        // No duration is shown while the enter time is unset (0) or lies in the future.
        if(enterTime > 0 && enterTime < System.currentTimeMillis())//视频开始
        {
            // Whole seconds, truncated: entered 65 400 ms ago gives 65.
            int duration = (int) (System.currentTimeMillis() - enterTime) / 1000; // 时长
            str += getString(R.string.meeting_prompt2, PbTools.getTimeStr(duration)); //时长

        }
        mPromptTV.setText(str);
    }

    /*********************************************************某个成员视频刷新*********************************************************/
    private void videoDataUpdated(final UsrVideoId id)
    {
        // Reached from both the main thread and the video thread; either way the work runs as a
        // task on VideoThread.
        mVideoHandler.post(new Runnable() {
            @Override
            public void run() {

                PbYUVVideoView view;
                String userid = CloudroomVideoMeeting.getInstance().getMyUserID();
                // Any id that is not the local user's is routed to the peer view.
                if(userid.equals(id.userId))  //自己操作区显示
                {
                    view = mSelfGLSV;
                }
                else  //对端显示
                {
                    view = mPeerGLSV;
                }

                // Compared with the id set by watchVideos; a view with no id renders nothing.
                if(!id.equals(view.getUsrVideoId()))//非当前要显示的用户，不处理
                {
                    return;
                }
                RawFrame raw = CloudroomVideoMeeting.getInstance().getVideoImg(id);  //获取视频数据
                // Missing or empty frames are skipped.
                boolean valid = raw != null && raw.dat != null && raw.dat.length > 0;
                if(!valid)
                {
                    return;
                }
                view.getYUVRender().update(raw.dat, raw.frameWidth, raw.frameHeight);  //渲染视频数据
            }
        });

    }

    /*********************************************************************标签点击***********************************************************/
    @Override
    public void onClick(View v) {
        String userId = CloudroomVideoMeeting.getInstance().getMyUserID();  //自己的用户Id
        if(v.getId() == R.id.btn_closecamera)//退出视频,如果还在呼叫状态就挂断
        {
            String callId = PbVideoSDKHelper.getInstance().getCallId();  //视频callID
            // Hangs up only when a call id exists; the screen closes either way.
            if (!TextUtils.isEmpty(callId)) {
                Toast.makeText(this, "您已退出视频", Toast.LENGTH_SHORT).show();
                CloudroomVideoMgr.getInstance().hangupCall(callId, TAG);
            }
            exitVideoCall();  //退出视频对话
        }

        else if(v.getId() == R.id.btn_mic) //mic开关
        {
            // Only requests the change; the button text follows when mMainCallback receives the
            // matching status message.
            ASTATUS status = CloudroomVideoMeeting.getInstance().getAudioStatus(userId);
            if(status == ASTATUS.AOPEN || status == ASTATUS.AOPENING)//开启状态，显示关闭按钮，点击关闭按钮，关闭mic
            {
                CloudroomVideoMeeting.getInstance().closeMic(userId);
            }
            else//关闭状态，显示打开按钮，点击打开按钮，打开mic
            {
                CloudroomVideoMeeting.getInstance().openMic(userId);
            }
        }
        else if(v.getId() == R.id.btn_camera)  //摄像头开关
        {
            VSTATUS status = CloudroomVideoMeeting.getInstance().getVideoStatus(userId);
            if(status == VSTATUS.VOPEN || status == VSTATUS.VOPENING)//开启状态，显示关闭按钮，点击关闭按钮，关闭摄像头
            {
                CloudroomVideoMeeting.getInstance().closeVideo(userId);
            }
            else//关闭状态，显示打开按钮，点击打开按钮，打开视频
            {
                CloudroomVideoMeeting.getInstance().openVideo(userId);
            }
        }
        else if(v.getId() == R.id.btn_switchcamera) //切换摄像头
        {

            short defaultVid = CloudroomVideoMeeting.getInstance().getDefaultVideo(userId);
            ArrayList<UsrVideoInfo> list = CloudroomVideoMeeting.getInstance().getAllVideoInfo(userId);

            // Cycles to the camera after the current default in list order, wrapping to the first.
            // With ids [1,2,3], default 1 gives 2, while default 3 or a default not in the list
            // gives 1. Nothing happens with one camera or none.
            if(list.size() > 1)
            {
                boolean cur = false;
                UsrVideoInfo newId = list.get(0);
                for(UsrVideoInfo info : list)  //当前默认视频之后的摄像头
                {
                    if(cur)
                    {
                        newId = info;
                        break;
                    }

                    if(info.videoID == defaultVid)
                    {
                        cur = true;
                    }
                }
                CloudroomVideoMeeting.getInstance().setDefaultVideo(newId.userId, newId.videoID);  //默认视频
            }
        }
        else if(v.getId() == R.id.btn_videomode)
        {
            showVideoCfgDialog((Button) v, mVideoModes);
        }
        else if(v.getId() == R.id.btn_videosize)
        {
            showVideoCfgDialog((Button)v, mVideoSizes);
        }
    }

    /**对端挂断通话*/
    private void notifyCallHangup()
    {
        // Both dialog buttons leave the call.
        PbUITool.showMessageDialog(this, getString(R.string.call_hanguped), new PbUITool.ConfirmDialogCallback() {
            @Override
            public void onOk() {
                exitVideoCall();
            }

            @Override
            public void onCancel() {
                exitVideoCall();
            }
        });
    }

    /*************************************************************耳机插拔监听*********************************************************/
    private void watchHeadset()
    {
        // Guards against a second registration, for instance after a configuration change.
        if(mHeadsetReceiver != null)
            return;
        mHeadsetReceiver = new HeadsetReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(mHeadsetReceiver, filter);
    }

    private void unwatchHeadset()
    {
        if(mHeadsetReceiver == null)
            return;
        unregisterReceiver(mHeadsetReceiver);
        // Clearing the field lets a later watchHeadset register again.
        mHeadsetReceiver = null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consumes every touch and acts on none.
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                break;
        }
        return true;
    }
    
    private void showOption()
    {
        // Each call restarts the 3 s timer before the options view hides again.
        mMainHandler.removeMessages(MSG_HIDE_OPTION);
        mOPtionsView.setVisibility(View.VISIBLE);
        mMainHandler.sendEmptyMessageDelayed(MSG_HIDE_OPTION, 3000);
    }

    private void hideOption()
    {
        mMainHandler.removeMessages(MSG_HIDE_OPTION);
        mOPtionsView.setVisibility(View.GONE);
    }
    
    public void showVideoCfgDialog(final Button btn, final String[] items)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);  //先得到构造器
        // Shared by the mode and size buttons: the button's Integer tag marks the checked row.
        // Picking another row stores its index and label and reapplies the video config; picking
        // the same row only closes the dialog.
        builder.setSingleChoiceItems(items, (Integer)btn.getTag(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if((Integer)btn.getTag() != which)
                {
                    btn.setTag(which);
                    btn.setText(items[which]);
                    resetVideoCfg();
                }
                dialog.dismiss();
            }
        });
        builder.create().show();  //创建AlertDialog对象并显示
    }
    
    // Static, so it holds no reference to the activity and reaches the SDK through its singleton.
    private static class HeadsetReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            PbLog.d(TAG, "HeadsetReceiver : "+intent.getAction());
            // Broadcasts without the state extra change nothing; state 1 (headset plugged, per
            // ACTION_HEADSET_PLUG) turns the speaker off, and any other value, such as 0, turns it
            // on.
            if(intent.hasExtra("state"))
            {
                int state = intent.getIntExtra("state", 0);
                PbLog.d(TAG, "HeadsetReceiver state:"+state);
                CloudroomVideoMeeting.getInstance().setSpeakerOut(state != 1);
                PbLog.d(TAG, "setSpeakerOut:"+CloudroomVideoMeeting.getInstance().getSpeakerOut());
            }
        }
    }
}
