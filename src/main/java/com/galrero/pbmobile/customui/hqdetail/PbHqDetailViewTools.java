package com.galrero.pbmobile.customui.hqdetail;


public class PbHqDetailViewTools {
}
