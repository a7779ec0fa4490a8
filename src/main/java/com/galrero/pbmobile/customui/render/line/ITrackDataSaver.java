package com.galrero.pbmobile.customui.render.line;


public interface ITrackDataSaver {
}
