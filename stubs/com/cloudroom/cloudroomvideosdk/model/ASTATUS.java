// Stand-in for the CloudRoom video SDK: a member's microphone state (com.cloudroom.cloudroomvideosdk.model.ASTATUS).
package com.cloudroom.cloudroomvideosdk.model;

public enum ASTATUS {
    AUNKNOWN, ANULL, ACLOSE, AOPEN, AOPENING
}
