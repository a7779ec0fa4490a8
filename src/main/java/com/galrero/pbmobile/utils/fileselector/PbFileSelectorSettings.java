/*
 * Collects the options of a file-selection screen through chained setters. show hands them as
 * intent extras to PbFileSelectorActivity, which it starts for a result with request code
 * FILE_SELECT_REQUEST. The KEY_ constants are package-private so the activity in the same package
 * reads the extras under the same names.
 */
package com.galrero.pbmobile.utils.fileselector;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens {@link PbFileSelectorActivity} on a folder. The chosen file comes back to the caller's
 * onActivityResult with result code {@link #BACK_WITH_SELECTIONS} and its path in the
 * {@link #FILE_PATH_LIST_REQUEST} extra.
 */
public class PbFileSelectorSettings {

    public static final int BACK_WITH_SELECTIONS = 510;
    public static final int FILE_SELECT_REQUEST = 511;
    public static final String FILE_PATH_LIST_REQUEST = "file_path_list_request";

    /**
     * These extra names are shared with the selector activity; renaming one on only one side
     * leaves that option unread.
     */
    static final String KEY_ROOT_PATH = "root_path";
    static final String KEY_MAX_SELECT = "max_select";
    static final String KEY_TITLE = "title";
    static final String KEY_THEME_COLOR = "theme_color";

    /**
     * The defaults are the filesystem root, one file and an empty title; themeColor stays null
     * unless it is set, and the null is still put as an extra.
     */
    private String rootPath = "/";
    private int maxFileSelect = 1;
    private String title = "";
    private String themeColor;

    public PbFileSelectorSettings setRootPath(String rootPath) {
        this.rootPath = rootPath;
        return this;
    }

    public PbFileSelectorSettings setMaxFileSelect(int maxFileSelect) {
        this.maxFileSelect = maxFileSelect;
        return this;
    }

    public PbFileSelectorSettings setTitle(String title) {
        this.title = title;
        return this;
    }

    public PbFileSelectorSettings setThemeColor(String themeColor) {
        this.themeColor = themeColor;
        return this;
    }

    /**
     * Values are read at call time, so a setter called after show does not change a screen already
     * opened.
     */
    public void show(Activity activity) {
        Intent intent = new Intent(activity, PbFileSelectorActivity.class);
        intent.putExtra(KEY_ROOT_PATH, rootPath);
        intent.putExtra(KEY_MAX_SELECT, maxFileSelect);
        intent.putExtra(KEY_TITLE, title);
        intent.putExtra(KEY_THEME_COLOR, themeColor);
        activity.startActivityForResult(intent, FILE_SELECT_REQUEST);
    }
}
