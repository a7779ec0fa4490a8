/*
 * Keeps two comma-separated lists of line type codes in preferences: the kinds the drawing toolbar
 * shows, in order, and the kinds put aside. Reading turns each code back into an entity with its
 * name and icon from PbLineType. Saving stores only the codes.
 */
package com.galrero.pbmobile.customui.render.line;

import android.text.TextUtils;

import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.pbmobile.customui.render.line.view.PbLineShapeEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Which line kinds the drawing toolbar offers, in the user's order, and which are put aside. Saved
 * as lists of type codes; by default every kind is offered.
 */
public class PbLineShapeManger {
    private static final String PREF_FILE = "pb_draw_line";
    private static final String KEY_SHOW = "line_shape_show";
    private static final String KEY_HIDE = "line_shape_hide";

    public ArrayList<PbLineShapeEntity> getShowLineShapeList() {
        String saved = PbPreferenceEngine.getInstance().getString(PREF_FILE, KEY_SHOW, null);
        // Null means the list was never saved, so every kind in PbLineType.TYPES is shown. A saved
        // empty string means the user hid all kinds and gives an empty list.
        if (saved == null) {
            ArrayList<PbLineShapeEntity> all = new ArrayList<>();
            for (int type : PbLineType.TYPES) {
                all.add(createEntity(type));
            }
            return all;
        }
        return parse(saved);
    }

    public ArrayList<PbLineShapeEntity> getHideLineShapeList() {
        // The default is the empty string, so nothing is hidden until a list is saved.
        return parse(PbPreferenceEngine.getInstance().getString(PREF_FILE, KEY_HIDE, ""));
    }

    public void saveShowLineShape(ArrayList<PbLineShapeEntity> shapes) {
        PbPreferenceEngine.getInstance().saveString(PREF_FILE, KEY_SHOW, join(shapes));
    }

    public void saveHideLineShape(ArrayList<PbLineShapeEntity> shapes) {
        PbPreferenceEngine.getInstance().saveString(PREF_FILE, KEY_HIDE, join(shapes));
    }

    private static PbLineShapeEntity createEntity(int type) {
        return new PbLineShapeEntity(type, PbLineType.chinaNameArray.get(type), PbLineType.imageNameArray.get(type));
    }

    private static ArrayList<PbLineShapeEntity> parse(String saved) {
        ArrayList<PbLineShapeEntity> shapes = new ArrayList<>();
        // Example: "3, x,9,4" gives kinds 3 and 4. " x" fails to parse and is dropped, and 9 is
        // not a key of PbLineType, so unknown codes are skipped too.
        if (TextUtils.isEmpty(saved)) {
            return shapes;
        }
        for (String code : saved.split(",")) {
            try {
                int type = Integer.parseInt(code.trim());
                if (PbLineType.chinaNameArray.containsKey(type)) {
                    shapes.add(createEntity(type));
                }
            } catch (NumberFormatException e) {
                // a damaged entry is dropped
            }
        }
        return shapes;
    }

    /**
     * Writes only the type codes, as "1,2,5" with no trailing comma; an empty list gives "", which
     * reads back as an empty list.
     */
    private static String join(List<PbLineShapeEntity> shapes) {
        StringBuilder sb = new StringBuilder();
        for (PbLineShapeEntity shape : shapes) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(shape.type);
        }
        return sb.toString();
    }
}
