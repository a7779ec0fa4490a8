package com.galrero.pbmobile.customui.indexgraph;


public interface IndexDrawInterface {
}
