package com.galrero.pbmobile.customui.funcationguide;


public class PbGuideConstants {
}
