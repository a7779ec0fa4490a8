package com.galrero.pbmobile.customui.hqmenu;


public class PbMenuViewHolderGP extends PbBaseMenuViewHolder {
}
