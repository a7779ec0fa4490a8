package com.galrero.pbmobile.customui.render.line.lines;


public class PbEqualCycleLine extends PbLineItem {
}
