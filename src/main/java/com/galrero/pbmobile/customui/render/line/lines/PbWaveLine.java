package com.galrero.pbmobile.customui.render.line.lines;


public class PbWaveLine extends PbLineItem {
}
