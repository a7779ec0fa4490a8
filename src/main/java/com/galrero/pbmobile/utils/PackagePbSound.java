package com.galrero.pbmobile.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The rings packaged with the app: a section title and, for each ring, its display name and the
 * file name under {@link PbRingUtils#getRingDir()}.
 */
public class PackagePbSound {

    private String title = "";
    private List<Arr> arr = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Arr> getArr() {
        return arr;
    }

    public void setArr(List<Arr> arr) {
        this.arr = arr;
    }

    public static class Arr {
        private String IphoneFileName;
        private String IphoneFileEName;

        public Arr(String fileName, String fileEName) {
            this.IphoneFileName = fileName;
            this.IphoneFileEName = fileEName;
        }

        public String getIphoneFileName() {
            return IphoneFileName;
        }

        public String getIphoneFileEName() {
            return IphoneFileEName;
        }
    }
}
