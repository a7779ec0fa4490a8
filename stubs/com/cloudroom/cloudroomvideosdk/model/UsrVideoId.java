// Stand-in for the CloudRoom video SDK: one camera of one member (com.cloudroom.cloudroomvideosdk.model.UsrVideoId).
package com.cloudroom.cloudroomvideosdk.model;

import java.util.Objects;

public class UsrVideoId {
    public String userId;
    public short videoID;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof UsrVideoId)) {
            return false;
        }
        UsrVideoId other = (UsrVideoId) o;
        return videoID == other.videoID && Objects.equals(userId, other.userId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(userId, videoID);
    }
}
