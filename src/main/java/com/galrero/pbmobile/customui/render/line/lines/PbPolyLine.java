package com.galrero.pbmobile.customui.render.line.lines;


public class PbPolyLine extends PbLineItem {
}
