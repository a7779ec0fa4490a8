// Stand-in for the CloudRoom video SDK: video sizes, in the order of the sizes the app lists (com.cloudroom.cloudroomvideosdk.model.VIDEO_SIZE_TYPE).
package com.cloudroom.cloudroomvideosdk.model;

public enum VIDEO_SIZE_TYPE {
    VSIZE_SZ_300, VSIZE_SZ_128, VSIZE_SZ_160, VSIZE_SZ_192, VSIZE_SZ_256, VSIZE_SZ_288, VSIZE_SZ_320, VSIZE_SZ_360,
    VSIZE_SZ_400, VSIZE_SZ_480, VSIZE_SZ_576, VSIZE_SZ_720, VSIZE_SZ_1080
}
