package com.galrero.pbmobile.customui.quick;


public interface IQTView {
}
