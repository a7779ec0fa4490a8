// Stand-in for the CloudRoom video SDK: receiver of the call manager's events (com.cloudroom.cloudroomvideosdk.CRMgrCallback).
package com.cloudroom.cloudroomvideosdk;

import com.cloudroom.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;
import com.cloudroom.cloudroomvideosdk.model.MeetInfo;

public class CRMgrCallback {
    public void loginSuccess(String usrID, String cookie) {
    }

    public void loginFail(CRVIDEOSDK_ERR_DEF sdkErr, String cookie) {
    }

    public void startQueuingRslt(CRVIDEOSDK_ERR_DEF sdkErr, int queID, String cookie) {
    }

    public void stopQueuingRslt(CRVIDEOSDK_ERR_DEF sdkErr, int queID, String cookie) {
    }

    public void notifyCallIn(String callID, MeetInfo meetInfo, String callerID, String param) {
    }
}
