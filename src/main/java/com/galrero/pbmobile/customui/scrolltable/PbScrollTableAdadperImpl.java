package com.galrero.pbmobile.customui.scrolltable;


public abstract class PbScrollTableAdadperImpl<T, S> {
}
