package com.galrero.pbmobile.customui.render.line.touch;


public abstract class TouchTracker {
}
