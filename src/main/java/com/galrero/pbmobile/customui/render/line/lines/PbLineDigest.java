package com.galrero.pbmobile.customui.render.line.lines;

import java.util.ArrayList;

/**
 * Summary of the lines saved for one contract and cycle, as listed in the drawing manager.
 */
public class PbLineDigest {
    public int marketId;
    public String contractId;
    public String name;
    public int cycle;
    public ArrayList<Integer> lineTypes = new ArrayList<>();
    public boolean isChecked = false;
}
