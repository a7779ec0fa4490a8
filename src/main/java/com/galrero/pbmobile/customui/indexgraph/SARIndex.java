package com.galrero.pbmobile.customui.indexgraph;


public class SARIndex extends BaseIndexImpl {
}
