package com.galrero.pbmobile.customui.indexgraph;


public class MAIndex extends BaseIndexImpl {
}
