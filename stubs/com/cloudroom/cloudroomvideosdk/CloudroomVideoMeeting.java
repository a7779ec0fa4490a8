// Stand-in for the CloudRoom video SDK: the video meeting (com.cloudroom.cloudroomvideosdk.CloudroomVideoMeeting). A meeting is entered
// on the video server stand-in (PbVideoServer) with the meeting's password; the result goes to the meeting callback
// on the main thread after the server's round trip. This device has no camera, microphone or speaker list, and no
// member video is ever watchable.
package com.cloudroom.cloudroomvideosdk;

import android.os.Handler;
import android.os.Looper;

import com.cloudroom.cloudroomvideosdk.model.ASTATUS;
import com.cloudroom.cloudroomvideosdk.model.AudioCfg;
import com.cloudroom.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.cloudroom.cloudroomvideosdk.model.RawFrame;
import com.cloudroom.cloudroomvideosdk.model.UsrVideoId;
import com.cloudroom.cloudroomvideosdk.model.UsrVideoInfo;
import com.cloudroom.cloudroomvideosdk.model.VSTATUS;
import com.cloudroom.cloudroomvideosdk.model.VideoCfg;
import com.galrero.stubserver.PbVideoServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CloudroomVideoMeeting {
    private static final CloudroomVideoMeeting INSTANCE = new CloudroomVideoMeeting();
    /** The meeting server's answer comes after its round trip. */
    private static final long ROUND_TRIP_MS = 300;

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final Map<String, Short> mDefaultVideos = new HashMap<>();
    private CRMeetingCallback mCallback;
    private String mMyUserID = "";
    private VideoCfg mVideoCfg = new VideoCfg();
    private AudioCfg mAudioCfg = new AudioCfg();
    private boolean mSpeakerOut;

    public static CloudroomVideoMeeting getInstance() {
        return INSTANCE;
    }

    public void setMeetingCallBack(CRMeetingCallback callback) {
        mCallback = callback;
    }

    public void enterMeeting(int meetID, String pswd, String userID, String nickName) {
        final CRMeetingCallback callback = mCallback;
        if (callback == null) {
            return;
        }
        String expected = PbVideoServer.meetingPassword(meetID);
        final CRVIDEOSDK_ERR_DEF result = expected == null ? CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_MEETNOTEXIST
                : expected.equals(pswd) ? CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR : CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_AUTHERROR;
        if (result == CRVIDEOSDK_ERR_DEF.CRVIDEOSDK_NOERR) {
            mMyUserID = userID == null ? "" : userID;
        }
        mMain.postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.enterMeetingRslt(result);
            }
        }, ROUND_TRIP_MS);
    }

    public void exitMeeting() {
        mMyUserID = "";
    }

    public String getMyUserID() {
        return mMyUserID;
    }

    public VideoCfg getVideoCfg() {
        return mVideoCfg;
    }

    public void setVideoCfg(VideoCfg cfg) {
        mVideoCfg = cfg;
    }

    public AudioCfg getAudioCfg() {
        return mAudioCfg;
    }

    public void setAudioCfg(AudioCfg cfg) {
        mAudioCfg = cfg;
    }

    public void getAudioDeviceName(ArrayList<String> micNames, ArrayList<String> speakerNames) {
    }

    public ArrayList<UsrVideoInfo> getAllVideoInfo(String userID) {
        return new ArrayList<>();
    }

    public void setDefaultVideo(String userID, short videoID) {
        mDefaultVideos.put(userID, videoID);
    }

    public short getDefaultVideo(String userID) {
        Short id = mDefaultVideos.get(userID);
        return id == null ? 0 : id;
    }

    public void openMic(String userID) {
    }

    public void closeMic(String userID) {
    }

    public void openVideo(String userID) {
    }

    public void closeVideo(String userID) {
    }

    /** No camera here: the camera of every member stays absent. */
    public VSTATUS getVideoStatus(String userID) {
        return VSTATUS.VNULL;
    }

    /** No microphone here: the microphone of every member stays absent. */
    public ASTATUS getAudioStatus(String userID) {
        return ASTATUS.ANULL;
    }

    public void setSpeakerOut(boolean speakerOut) {
        mSpeakerOut = speakerOut;
    }

    public boolean getSpeakerOut() {
        return mSpeakerOut;
    }

    public ArrayList<UsrVideoId> getWatchableVideos() {
        return new ArrayList<>();
    }

    public void watchVideos(ArrayList<UsrVideoId> videos) {
    }

    public RawFrame getVideoImg(UsrVideoId id) {
        return null;
    }
}
