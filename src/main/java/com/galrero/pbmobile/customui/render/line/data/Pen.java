package com.galrero.pbmobile.customui.render.line.data;


public class Pen {
}
