package com.galrero.pbmobile.settings.bean;

/**
 * One saved crash log: a folder under the crash-log directory named by its time stamp.
 */
public class PbCrashLogBean {
    /** the folder name read as a number (its time stamp) */
    public int id;
    public String dateDirName;
    public String dateDirPath;
}
