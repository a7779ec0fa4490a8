package com.galrero.pbmobile.customui.render.line.lines;


public class PbVerticalLine extends PbLineItem {
}
