// Stand-in for the CloudRoom video SDK: a member's camera and its name (com.cloudroom.cloudroomvideosdk.model.UsrVideoInfo).
package com.cloudroom.cloudroomvideosdk.model;

public class UsrVideoInfo extends UsrVideoId {
    public String videoName;
}
