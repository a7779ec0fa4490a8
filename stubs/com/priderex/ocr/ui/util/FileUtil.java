// Stand-in for the PrideRex OCR camera library's file helper (com.priderex.ocr.ui.util.FileUtil): where the
// camera screen saves its picture.
package com.priderex.ocr.ui.util;

import android.content.Context;

import java.io.File;

public class FileUtil {
    public static File getSaveFile(Context context) {
        return new File(context.getFilesDir(), "pic.jpg");
    }
}
