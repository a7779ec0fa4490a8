package com.galrero.pbmobile.customui.render.line.lines;


public class PbSegmentLine extends PbLineItem {
}
