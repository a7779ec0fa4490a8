package com.galrero.pbmobile.customui.render.line.lines;


public class PbChannelLine extends PbLineItem {
}
