// Stand-in for the CloudRoom video SDK: a service queue (com.cloudroom.cloudroomvideosdk.model.QueueInfo).
package com.cloudroom.cloudroomvideosdk.model;

public class QueueInfo {
    public int queID;
    public String name;
    public String desc;
    public int prio;
}
