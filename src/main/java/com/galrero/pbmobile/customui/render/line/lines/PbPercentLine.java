package com.galrero.pbmobile.customui.render.line.lines;


public class PbPercentLine extends PbLineItem {
}
