// Stand-in for the CloudRoom video SDK: receiver of meeting events (com.cloudroom.cloudroomvideosdk.CRMeetingCallback).
package com.cloudroom.cloudroomvideosdk;

import com.cloudroom.cloudroomvideosdk.model.CRVIDEOSDK_ERR_DEF;

public class CRMeetingCallback {
    public void enterMeetingRslt(CRVIDEOSDK_ERR_DEF code) {
    }
}
