package com.galrero.pbmobile.customui.render.line.view;


public class PbLineDrawImpl {
}
