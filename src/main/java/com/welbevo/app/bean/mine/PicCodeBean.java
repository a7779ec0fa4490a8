/*
 * Serializable holder for one string, graphicCodePath, which the PicCode response carries as its
 * data.
 */
package com.welbevo.app.bean.mine;

import java.io.Serializable;

public class PicCodeBean implements Serializable {
    private String graphicCodePath;

    public String getGraphicCodePath() {
        return graphicCodePath;
    }

    public void setGraphicCodePath(String graphicCodePath) {
        this.graphicCodePath = graphicCodePath;
    }
}
