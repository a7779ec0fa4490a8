package com.galrero.pbmobile.customui.render.line.lines;


public class PbNormalLine extends PbLineItem {
}
