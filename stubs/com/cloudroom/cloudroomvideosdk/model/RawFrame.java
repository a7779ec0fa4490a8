// Stand-in for the CloudRoom video SDK: one decoded video frame (com.cloudroom.cloudroomvideosdk.model.RawFrame).
package com.cloudroom.cloudroomvideosdk.model;

public class RawFrame {
    public byte[] dat;
    public int frameWidth;
    public int frameHeight;
}
