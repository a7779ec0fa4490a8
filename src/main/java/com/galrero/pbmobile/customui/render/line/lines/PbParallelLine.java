package com.galrero.pbmobile.customui.render.line.lines;


public class PbParallelLine extends PbLineItem {
}
