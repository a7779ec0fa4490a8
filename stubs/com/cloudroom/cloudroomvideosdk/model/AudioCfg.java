// Stand-in for the CloudRoom video SDK: audio settings (com.cloudroom.cloudroomvideosdk.model.AudioCfg).
package com.cloudroom.cloudroomvideosdk.model;

public class AudioCfg {
    public boolean _privAgc = true;
    public boolean _privEC = true;
}
