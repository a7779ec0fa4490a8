package com.galrero.pbmobile.customui.indexgraph;


public class IndexCaculator {
}
