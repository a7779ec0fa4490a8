package com.galrero.pbmobile.customui.hqmenu;


public class PbMenuViewHolderQH extends PbBaseMenuViewHolder {
}
