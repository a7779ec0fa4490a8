package com.galrero.pbmobile.customui.keyboard;


public class PbSecurityKeyboard {
}
