package com.galrero.pbmobile.customui;


public class PbZSZYAlertDialog {
}
