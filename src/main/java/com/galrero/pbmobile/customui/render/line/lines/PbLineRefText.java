package com.galrero.pbmobile.customui.render.line.lines;

/**
 * A price label of a drawn line: the price value and where it is drawn.
 */
public class PbLineRefText {
    public float value;
    public float x;
    public float y;
}
