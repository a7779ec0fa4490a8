/*
 * Wraps one image path string in a Serializable bean; the setter stores whatever it is given, null
 * included.
 */
package com.welbevo.app.bean.mine;

import java.io.Serializable;

/**
 * The user's avatar address (head_img_get / head_img_up).
 */
public class MineBean implements Serializable {
    private String imagePath;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
