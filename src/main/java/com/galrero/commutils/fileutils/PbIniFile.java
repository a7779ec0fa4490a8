package com.galrero.commutils.fileutils;

import android.content.Context;

import com.galrero.commutils.strbuf.PbSTD;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads an ini file: "[section]" lines open a section, "key=value" lines set a key in it, lines
 * starting with ';' or '#' are comments. Built with a context and name it reads the app's asset;
 * setFilePath and setFilePathAndName read a file under the app's files directory, falling back
 * to the asset at the same path.
 */
public class PbIniFile {
    private final Map<String, Map<String, String>> mSections = new HashMap<>();

    public PbIniFile() {
    }

    public PbIniFile(Context context, String assetName) {
        if (context != null && assetName != null) {
            InputStream in = null;
            try {
                in = context.getAssets().open(assetName);
                parse(new String(PbFileService.readAll(in), StandardCharsets.UTF_8));
            } catch (IOException e) {
                PbLog.e("PbIniFile", "no asset " + assetName);
            } finally {
                PbFileService.close(in);
            }
        }
    }

    /** Reads the file name in the files directory. */
    public void setFilePath(Context context, String name) {
        setFilePathAndName(context, name);
    }

    /** Reads the file at path under the files directory (an absolute path as it is). */
    public void setFilePathAndName(Context context, String path) {
        mSections.clear();
        if (context == null || path == null) {
            return;
        }
        File file = path.startsWith("/") ? new File(path) : new File(context.getFilesDir(), path);
        if (file.isFile()) {
            FileInputStream in = null;
            try {
                in = new FileInputStream(file);
                parse(new String(PbFileService.readAll(in), StandardCharsets.UTF_8));
            } catch (IOException e) {
                PbLog.e("PbIniFile", "cannot read " + path);
            } finally {
                PbFileService.close(in);
            }
        } else {
            parse(PbFileService.getFromAssets(context, path));
        }
    }

    private void parse(String text) {
        if (text == null) {
            return;
        }
        if (text.startsWith("\uFEFF")) {
            text = text.substring(1);
        }
        Map<String, String> current = null;
        for (String raw : text.split("\r\n|\r|\n")) {
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith(";") || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("[") && line.indexOf(']') > 0) {
                String name = line.substring(1, line.indexOf(']')).trim();
                current = mSections.get(name);
                if (current == null) {
                    current = new HashMap<>();
                    mSections.put(name, current);
                }
                continue;
            }
            int eq = line.indexOf('=');
            if (current == null || eq <= 0) {
                continue;
            }
            current.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
        }
    }

    public String ReadString(String section, String key, String defValue) {
        Map<String, String> values = mSections.get(section);
        if (values == null || key == null) {
            return defValue;
        }
        String value = values.get(key);
        return value != null ? value : defValue;
    }

    /** The key in any section of the file (a block file lists its members under one section), or defValue. */
    public String ReadString(String key, String defValue) {
        for (Map<String, String> values : mSections.values()) {
            if (values.containsKey(key)) {
                return values.get(key);
            }
        }
        return defValue;
    }

    /** The key's leading integer, or defValue when the key is missing. */
    public int ReadInt(String section, String key, int defValue) {
        String value = ReadString(section, key, null);
        if (value == null || value.isEmpty()) {
            return defValue;
        }
        return PbSTD.StringToInt(value);
    }
}
