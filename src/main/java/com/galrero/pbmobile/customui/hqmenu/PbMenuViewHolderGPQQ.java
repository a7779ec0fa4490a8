package com.galrero.pbmobile.customui.hqmenu;


public class PbMenuViewHolderGPQQ extends PbBaseMenuViewHolder {
}
