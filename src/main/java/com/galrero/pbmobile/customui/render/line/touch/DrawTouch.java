package com.galrero.pbmobile.customui.render.line.touch;


public class DrawTouch extends TouchTracker {
}
