package com.galrero.pbkit.config.system;

import android.content.Context;
import android.text.TextUtils;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.uimanager.data.PbGlobalData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * One JSON object, read from a file of the configuration (PbGlobalData.CONF_PATH, unpacked under
 * the files dir or shipped in the assets) or handed in as a section of another file. A missing or broken file reads as
 * empty, so every read gives its default.
 */
public class PbConfigBaseJson {

    protected Context context;
    protected JSONObject json;

    public PbConfigBaseJson(Context context, String fileName) {
        this.context = context;
        json = loadFile(fileName);
    }

    public PbConfigBaseJson(Context context, JSONObject section) {
        this.context = context;
        json = section != null ? section : new JSONObject();
    }

    public void reloadConfig(String fileName) {
        json = loadFile(fileName);
    }

    private JSONObject loadFile(String fileName) {
        String text = readConfText(context, fileName);
        if (text != null) {
            Object parsed = JSONValue.parse(text);
            if (parsed instanceof JSONObject) {
                return (JSONObject) parsed;
            }
        }
        return new JSONObject();
    }

    /**
     * The text of a configuration file: the unpacked copy under the files dir, or else the copy
     * shipped in the assets at the same path. Null when there is neither.
     */
    public static String readConfText(Context context, String fileName) {
        if (context == null || TextUtils.isEmpty(fileName)) {
            return null;
        }
        String path = PbGlobalData.getInstance().getPbresConfPathWithFileName(fileName);
        File file = new File(context.getFilesDir(), path);
        try (InputStream in = file.isFile() ? new FileInputStream(file) : context.getAssets().open(path.startsWith("/") ? path.substring(1) : path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public JSONObject getJson() {
        return json;
    }

    public String readSectionString(String key) {
        return readSectionString(key, "");
    }

    public String readSectionString(String key, String defValue) {
        String value = json.getAsString(key);
        return value == null ? defValue : value;
    }

    public int readSectionInt(String key, int defValue) {
        String value = json.getAsString(key);
        return TextUtils.isEmpty(value) ? defValue : PbSTD.StringToInt(value);
    }

    public JSONObject readSectionJSONObject(String key) {
        Object value = json.get(key);
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    /**
     * Replaces a section in memory only; the file is left as it is.
     */
    public void putSectionJSONObject(String key, JSONObject section) {
        json.put(key, section);
    }

    public JSONArray readSectionJSONArray(String key) {
        Object value = json.get(key);
        return value instanceof JSONArray ? (JSONArray) value : null;
    }

    public String readFieldString(String section, String field) {
        return readFieldString(section, field, "");
    }

    public String readFieldString(String section, String field, String defValue) {
        JSONObject object = readSectionJSONObject(section);
        if (object == null) {
            return defValue;
        }
        String value = object.getAsString(field);
        return value == null ? defValue : value;
    }

    public int readFieldInt(String section, String field, int defValue) {
        String value = readFieldString(section, field, null);
        return TextUtils.isEmpty(value) ? defValue : PbSTD.StringToInt(value);
    }

    public JSONArray readFieldJSONArray(String section, String field) {
        JSONObject object = readSectionJSONObject(section);
        if (object == null) {
            return null;
        }
        Object value = object.get(field);
        return value instanceof JSONArray ? (JSONArray) value : null;
    }
}
