package com.galrero.pbmobile.customui.render.line.lines;


public class PbHalfLine extends PbLineItem {
}
