package com.galrero.pbmobile.customui.render.line.lines;


public class PbGoldenLine extends PbLineItem {
}
