// Stand-in for the CloudRoom video SDK: video settings (com.cloudroom.cloudroomvideosdk.model.VideoCfg).
package com.cloudroom.cloudroomvideosdk.model;

public class VideoCfg {
    public VIDEO_SIZE_TYPE sizeType = VIDEO_SIZE_TYPE.VSIZE_SZ_360;
    public int fps = 15;
    public int maxbps = -1;
    public int minQuality = 22;
    public int maxQuality = 36;
    public int whRate;
}
