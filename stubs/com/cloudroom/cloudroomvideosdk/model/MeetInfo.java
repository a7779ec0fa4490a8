// Stand-in for the CloudRoom video SDK: a meeting to enter (com.cloudroom.cloudroomvideosdk.model.MeetInfo).
package com.cloudroom.cloudroomvideosdk.model;

public class MeetInfo {
    public int ID;
    public String pswd;
}
