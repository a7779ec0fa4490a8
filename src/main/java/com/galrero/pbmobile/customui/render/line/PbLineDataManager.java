package com.galrero.pbmobile.customui.render.line;


public class PbLineDataManager {
}
