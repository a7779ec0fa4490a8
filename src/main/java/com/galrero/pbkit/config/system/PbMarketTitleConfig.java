/*
 * Holds two lists: allTitles, the columns in configuration order with default flags, and myTitles,
 * the user's order and flags. initTitleSetting rebuilds both, reading the title XML first and then
 * merging the saved JSON over it. updateDZMyTitleSettings replaces myTitles and writes it back to
 * the same JSON file. Every public method is synchronized on the instance, and the getters return
 * new lists of the stored objects.
 */
package com.galrero.pbkit.config.system;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbMyTitleSetting;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * Columns read from a title XML of the configuration (&lt;title id name market sortType subID
 * fixed checked/&gt;), with the user's choice and order kept as JSON in files/rootDir/userFile.
 * Fixed columns always stay chosen.
 */
public class PbMarketTitleConfig implements IPbMarketTitleConfig {
    private static final String TAG = "PbMarketTitleConfig";

    private Context context;
    private final String titleFile;
    private final String userFile;
    private final String rootDir;
    /**
     * Configuration defaults. readUserChoice builds myTitles from copies, so its flags never
     * change these.
     */
    private final ArrayList<PbMyTitleSetting> allTitles = new ArrayList<>();
    /**
     * The user's order. Every configured column appears once after initTitleSetting.
     */
    private final ArrayList<PbMyTitleSetting> myTitles = new ArrayList<>();

    public PbMarketTitleConfig(Context context, String titleFile, String userFile, String rootDir) {
        this.context = context;
        this.titleFile = titleFile;
        this.userFile = userFile;
        this.rootDir = rootDir;
    }

    /**
     * Looked up again on each call while null, so a config built before the app context was set
     * still works later.
     */
    private Context context() {
        if (context == null) {
            context = PbGlobalData.getInstance().getContext();
        }
        return context;
    }

    @Override
    public synchronized void initTitleSetting() {
        allTitles.clear();
        myTitles.clear();
        // Without a context both lists stay empty.
        if (context() == null) {
            return;
        }
        readTitles();
        readUserChoice();
    }

    private void readTitles() {
        String text = PbConfigBaseJson.readConfText(context(), titleFile);
        if (text == null) {
            return;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(text));
            int event;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && "title".equals(parser.getName())) {
                    PbMyTitleSetting setting = new PbMyTitleSetting();
                    setting.id = attr(parser, "id");
                    setting.name = attr(parser, "name");
                    setting.market = attr(parser, "market");
                    setting.sortType = attr(parser, "sortType");
                    setting.subID = attr(parser, "subID");
                    setting.isFixed = "1".equals(attr(parser, "fixed"));
                    // A fixed column is always checked. Otherwise any checked value but "0",
                    // including a missing one, means checked. Example: fixed="1" checked="0" gives
                    // checked.
                    setting.isChecked = setting.isFixed || !"0".equals(attr(parser, "checked"));
                    allTitles.add(setting);
                }
            }
        } catch (Exception e) {
            PbLog.e(TAG, "read " + titleFile + " failed: " + e);
        }
    }

    private static String attr(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        return value == null ? "" : value;
    }

    /**
     * The path is files dir, then rootDir, then userFile; it is used for both reading and saving.
     */
    private File userChoiceFile() {
        return new File(new File(context().getFilesDir(), rootDir), userFile);
    }

    /**
     * The saved choice lists column ids in order with their checked flag; columns the file does not
     * name (new in the configuration) follow with their default flag.
     */
    private void readUserChoice() {
        JSONArray saved = null;
        File file = userChoiceFile();
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                // Reads until the buffer is full or the stream ends, so a short read still yields
                // the whole file.
                byte[] data = new byte[(int) file.length()];
                int read = 0;
                while (read < data.length) {
                    int n = in.read(data, read, data.length - read);
                    if (n < 0) {
                        break;
                    }
                    read += n;
                }
                Object parsed = JSONValue.parse(new String(data, 0, read, StandardCharsets.UTF_8));
                if (parsed instanceof JSONArray) {
                    saved = (JSONArray) parsed;
                }
            } catch (Exception e) {
                PbLog.e(TAG, "read " + userFile + " failed: " + e);
            }
        }
        // Working list of columns not yet placed; take removes each one it matches.
        ArrayList<PbMyTitleSetting> rest = new ArrayList<>(allTitles);
        if (saved != null) {
            for (Object item : saved) {
                if (!(item instanceof JSONObject)) {
                    continue;
                }
                String id = ((JSONObject) item).getAsString("id");
                // Ids not in the configuration are ignored. So is a repeated id, because its first
                // match was already removed.
                PbMyTitleSetting setting = take(rest, id);
                if (setting != null) {
                    PbMyTitleSetting copy = copy(setting);
                    // In the saved file only "1" means checked, unlike the XML. Example: saved B
                    // "0" then A "1" with config A, B, C gives B off, A on, then C with its
                    // default.
                    copy.isChecked = setting.isFixed || "1".equals(((JSONObject) item).getAsString("checked"));
                    myTitles.add(copy);
                }
            }
        }
        // Columns the saved file does not name keep configuration order and default flags.
        for (PbMyTitleSetting setting : rest) {
            myTitles.add(copy(setting));
        }
    }

    /**
     * Removes and returns the first entry with an equal id, where two null ids also count as
     * equal; null when none matches.
     */
    private static PbMyTitleSetting take(ArrayList<PbMyTitleSetting> list, String id) {
        for (int i = 0; i < list.size(); i++) {
            if (TextUtils.equals(list.get(i).id, id)) {
                return list.remove(i);
            }
        }
        return null;
    }

    private static PbMyTitleSetting copy(PbMyTitleSetting setting) {
        PbMyTitleSetting copy = new PbMyTitleSetting();
        copy.id = setting.id;
        copy.name = setting.name;
        copy.market = setting.market;
        copy.sortType = setting.sortType;
        copy.subID = setting.subID;
        copy.isFixed = setting.isFixed;
        copy.isChecked = setting.isChecked;
        return copy;
    }

    @Override
    public synchronized ArrayList<PbMyTitleSetting> getTitleSettingArray() {
        // A new list of the same objects, so editing an element changes the stored one.
        return new ArrayList<>(allTitles);
    }

    @Override
    public synchronized ArrayList<PbMyTitleSetting> getTitleSettingArray_DZ_ALL() {
        return new ArrayList<>(myTitles);
    }

    @Override
    public synchronized ArrayList<PbMyTitleSetting> getTitleSettingArray_DZ() {
        // Only the checked columns, in the user's order.
        ArrayList<PbMyTitleSetting> list = new ArrayList<>();
        for (PbMyTitleSetting setting : myTitles) {
            if (setting.isChecked) {
                list.add(setting);
            }
        }
        return list;
    }

    @Override
    public synchronized void updateDZMyTitleSettings(ArrayList<PbMyTitleSetting> settings) {
        // Returns before clearing, so a missing context leaves myTitles as it was.
        if (settings == null || context() == null) {
            return;
        }
        myTitles.clear();
        ArrayList<PbMyTitleSetting> rest = new ArrayList<>(allTitles);
        // The given objects are stored as they are, in the given order, with their flags. Ids not
        // in the configuration are kept here and saved, but the next readUserChoice drops them.
        for (PbMyTitleSetting setting : settings) {
            take(rest, setting.id);
            myTitles.add(setting);
        }
        // Columns the caller left out go at the end. Fixed ones are checked and the others
        // unchecked.
        for (PbMyTitleSetting setting : rest) {
            PbMyTitleSetting copy = copy(setting);
            copy.isChecked = setting.isFixed;
            myTitles.add(copy);
        }
        JSONArray saved = new JSONArray();
        for (PbMyTitleSetting setting : myTitles) {
            JSONObject item = new JSONObject();
            item.put("id", setting.id);
            item.put("checked", setting.isChecked ? "1" : "0");
            saved.add(item);
        }
        File file = userChoiceFile();
        // Creates the rootDir directory if needed, so the first save works.
        file.getParentFile().mkdirs();
        // The whole list is rewritten as id and checked "1"/"0" pairs. If writing fails, the new
        // order stays in memory only.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(saved.toJSONString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            PbLog.e(TAG, "save " + userFile + " failed: " + e);
        }
    }
}
