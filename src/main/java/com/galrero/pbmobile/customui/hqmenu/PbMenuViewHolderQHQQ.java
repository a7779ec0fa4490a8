package com.galrero.pbmobile.customui.hqmenu;


public class PbMenuViewHolderQHQQ extends PbBaseMenuViewHolder {
}
