package com.galrero.pbmobile.customui.render.line.lines;


public class PbHorizontalLine extends PbLineItem {
}
