// Stand-in for the CloudRoom video SDK: its call manager (com.cloudroom.cloudroomvideosdk.CloudroomVideoMgr). A call needs a login to CloudRoom's
// server; there is none here, so no call is ever in progress and hanging up has nothing to end.
package com.cloudroom.cloudroomvideosdk;

public class CloudroomVideoMgr {
    private static final CloudroomVideoMgr INSTANCE = new CloudroomVideoMgr();

    public static CloudroomVideoMgr getInstance() {
        return INSTANCE;
    }

    public void hangupCall(String callID, String cookie) {
    }
}
