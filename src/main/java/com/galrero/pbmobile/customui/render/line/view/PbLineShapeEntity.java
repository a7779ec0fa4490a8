package com.galrero.pbmobile.customui.render.line.view;

/**
 * A line kind as shown in the drawing toolbar settings: type code, name and icon resource name.
 */
public class PbLineShapeEntity {
    public int type;
    public String name;
    public String resName;

    public PbLineShapeEntity(int type, String name, String resName) {
        this.type = type;
        this.name = name;
        this.resName = resName;
    }
}
