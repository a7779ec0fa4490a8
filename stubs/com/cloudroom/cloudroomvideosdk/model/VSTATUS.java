// Stand-in for the CloudRoom video SDK: a member's camera state (com.cloudroom.cloudroomvideosdk.model.VSTATUS).
package com.cloudroom.cloudroomvideosdk.model;

public enum VSTATUS {
    VUNKNOWN, VNULL, VCLOSE, VOPEN, VOPENING
}
