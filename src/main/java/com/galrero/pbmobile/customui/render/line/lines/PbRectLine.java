package com.galrero.pbmobile.customui.render.line.lines;


public class PbRectLine extends PbLineItem {
}
