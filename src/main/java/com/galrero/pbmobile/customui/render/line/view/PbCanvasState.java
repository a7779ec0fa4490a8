package com.galrero.pbmobile.customui.render.line.view;

import java.util.HashMap;
import java.util.Map;

/**
 * Names of the drawing view's states, for its logs.
 */
class PbCanvasState {
    static final Map<Integer, String> mapName = new HashMap<>();

    static {
        mapName.put(1, "空闲");
        mapName.put(2, "已选画线类型");
        mapName.put(3, "绘制中");
        mapName.put(5, "已选中画线");
    }
}
