/*
 * Loads theme definitions from PbThemeConfig.json, picks the active theme from saved preferences
 * or the config default, and serves that theme's colors and theme-suffixed drawables to views. The
 * single, lazily created instance needs init with a Context before anything else. init parses the
 * config into themeIds, themeMap and themeList, then restores or seeds the stored version and
 * theme id, then publishes the theme id and navigation bar colors to PbLocalDataAccess.
 * changeTheme and checkUpgrade rerun parts of that chain, and changeTheme ends with a local
 * broadcast so listeners can restyle. The color helpers resolve ids through getColorById, which
 * reads currentTheme, so they reflect whichever theme was resolved last.
 */
package com.galrero.uimanager.data.theme;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbLocalDataAccess;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;
import java.util.HashMap;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbThemeManager
{
    private static final String TAG = "PbThemeManager";
    /**
     * Lazily created by getInstance; stays null until the first call.
     */
    private static PbThemeManager instance;
    /**
     * Preference file that holds the stored version, the theme id and the first-setup flag through
     * PbPreferenceEngine.
     */
    private static final String THEME_PREF_FILE = "MyTheme";

    /**
     * The presence of the version key alone decides between restoring a saved theme and applying
     * the default in initThemeState.
     */
    private static final String KEY_CURRENT_VERSION = "currentVersion";
    private static final String KEY_CURRENT_THEME_ID = "currentThemeId";
    private static final String KEY_FIRST_SETUP_THEME = "firstSetupTheme";

    /**
     * Keys read from the top level of PbThemeConfig.json; JSON_KEY_THEME_LIST names the array of
     * theme objects, and each entry uses the themeId, themeName, themeColor and klineHollow keys.
     */
    private static final String JSON_KEY_VERSION = "Version";
    private static final String JSON_KEY_DEFAULT_THEME_ID = "DefaultThemeId";
    private static final String JSON_KEY_THEME_LIST = "PbTheme";
    private static final String JSON_KEY_THEME_ID = "themeId";
    private static final String JSON_KEY_THEME_NAME = "themeName";
    private static final String JSON_KEY_THEME_COLOR = "themeColor";
    private static final String JSON_KEY_KLINE_HOLLOW = "klineHollow";
    private static final String JSON_KEY_FIRST_LOADING_ALERT = "FirstLoadingAlert";

    /**
     * Suffixes that getThemePostfix appends to a drawable base name; the white one is empty, so
     * white-theme lookups use the base name itself.
     */
    public static final String WHITE_THEME_RESOURCE_POSTFIX = "";
    public static final String BLACK_THEME_RESOURCE_POSTFIX = "_black";

    /**
     * Stays null until init runs, and the resource-lookup helpers dereference it, so those helpers
     * need init to have run first.
     */
    private Context context;
    /**
     * Config values from the last successful parse; each stays empty when the file or its key is
     * missing.
     */
    private String version = "";
    private String defaultThemeId = "";
    private String firstLoadingAlert = "";
    /**
     * Three views of the same parsed themes: ids in file order for membership checks, a map from
     * id to theme for lookup, and themes in file order for getThemeList. A duplicate id appears
     * twice in both lists, while the map keeps only the later entry.
     */
    private ArrayList<String> themeIds = new ArrayList<String>();
    private HashMap<String, PbTheme> themeMap = new HashMap<String, PbTheme>();
    private ArrayList<PbTheme> themeList = new ArrayList<PbTheme>();

    /**
     * Persisted state mirrored in memory: the config version last migrated to and the selected
     * theme id.
     */
    private String savedVersion = "";
    private String currentThemeId = "";

    /**
     * Starts as an empty PbTheme, so color lookups made before init, or with an id that never
     * resolves, go to this object rather than to the null branches below.
     */
    private PbTheme currentTheme = new PbTheme();

    private PbThemeManager()
    {

    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized PbThemeManager getInstance()
    {
        if (instance == null)
        {
            instance = new PbThemeManager();
        }
        return instance;
    }

    /**
     * The order matters: the config must be parsed before the saved id can be checked against
     * themeIds, and the theme must be resolved before its colors are published.
     */
    public void init(Context ctx)
    {
        context = ctx;
        loadThemeConfig();
        initThemeState();
        saveCurrentThemeToLocalData();
    }

    private void loadThemeConfig()
    {
        // Without a Context the file cannot be read, so all previously loaded values stay as they
        // are.
        if (context == null)
        {
            return;
        }
        PbFileService mFileService = new PbFileService(context);
        String fileContent = mFileService.readFileWithPath(PbGlobalData.getInstance().getPbresConfPathWithFileName("PbThemeConfig.json"));
        if (TextUtils.isEmpty(fileContent))
        {
            return;
        }

        // The cast expects the top-level JSON value to be an object; a null result stops loading.
        JSONObject jsonObject = (JSONObject) JSONValue.parse(fileContent);
        if (null == jsonObject)
        {
            return;
        }

        // These scalar fields are overwritten before the theme array is checked, so a config with
        // an empty list still updates version and defaultThemeId.
        String versionTmp = jsonObject.getAsString(JSON_KEY_VERSION);
        version = TextUtils.isEmpty(versionTmp) ? "" : versionTmp;
        String defaultThemeIdTmp = jsonObject.getAsString(JSON_KEY_DEFAULT_THEME_ID);
        defaultThemeId = TextUtils.isEmpty(defaultThemeIdTmp) ? "" : defaultThemeIdTmp;
        String firstLoadingAlertTmp = jsonObject.getAsString(JSON_KEY_FIRST_LOADING_ALERT);
        firstLoadingAlert = TextUtils.isEmpty(firstLoadingAlertTmp) ? "" : firstLoadingAlertTmp;

        JSONArray themeObjList = (JSONArray) jsonObject.get(JSON_KEY_THEME_LIST);
        // An absent or empty array returns before the clears below, which keeps the themes from an
        // earlier load.
        if (null == themeObjList || themeObjList.isEmpty())
        {
            return;
        }

        // Cleared together so that the id list, the map and the theme list stay in step for a
        // fresh parse.
        themeIds.clear();
        themeMap.clear();
        themeList.clear();

        final int count = themeObjList.size();
        for (int i = 0; i < count; i++)
        {
            // JSON null entries are skipped; any other element must be an object for this cast to
            // succeed.
            JSONObject themeObj = (JSONObject) themeObjList.get(i);

            if (null == themeObj)
            {
                continue;
            }

            PbTheme themeTmp = new PbTheme();
            String themeIdTmp = themeObj.getAsString(JSON_KEY_THEME_ID);

            // Entries without an id are logged and skipped, because the id is the map key and the
            // value that changeTheme persists.
            if (TextUtils.isEmpty(themeIdTmp))
            {
                PbLog.e(TAG, "themeId is empty");
                continue;
            }
            else
            {
                themeTmp.themeId = themeIdTmp;
            }

            String themeNameTmp = themeObj.getAsString(JSON_KEY_THEME_NAME);
            if (!TextUtils.isEmpty(themeNameTmp))
            {
                themeTmp.themeName = themeNameTmp;
            }

            String klineHollowTmp = themeObj.getAsString(JSON_KEY_KLINE_HOLLOW);
            // Only the exact string "1" turns this on; the flag is stored in the theme's loaded
            // field, which isKlineHollow reports.
            if ("1".equals(klineHollowTmp))
            {
                themeTmp.loaded = true;
            }

            // The color object is kept whole as the theme's colorMap; the cast expects an object
            // value.
            JSONObject themeColorTmp = (JSONObject) themeObj.get(JSON_KEY_THEME_COLOR);
            if (null != themeColorTmp)
            {
                themeTmp.colorMap = themeColorTmp;
            }

            themeIds.add(themeTmp.themeId);

            themeMap.put(themeTmp.themeId, themeTmp);

            themeList.add(themeTmp);
        }
    }

    /**
     * The saved version key marks a previous run. saveThemeState writes it in both branches, so
     * every later init takes the restore path.
     */
    private void initThemeState()
    {
        if (hasSavedTheme())
        {
            restoreSavedTheme();
        }
        else
        {
            applyDefaultTheme();
        }
    }

    private boolean hasSavedTheme()
    {
        return PbPreferenceEngine.getInstance().containsKey(THEME_PREF_FILE, KEY_CURRENT_VERSION);
    }

    /**
     * Reads the stored version and id. Only when the config version is newer does it revalidate
     * the id, falling back to defaultThemeId if that theme is gone, and then persist the new
     * version. Without an upgrade the stored id is used as is; if it no longer matches any theme,
     * resolveCurrentTheme keeps the previous currentTheme.
     */
    private void restoreSavedTheme()
    {
        loadSavedState();
        if (isVersionUpgraded())
        {
            if (!isThemeExists(currentThemeId))
            {
                currentThemeId = defaultThemeId;
            }
            // Recording the new version means the fallback check runs once per config upgrade and
            // not on every start.
            savedVersion = version;
            saveThemeState();
        }
        resolveCurrentTheme();
    }

    private boolean isThemeExists(String themeId)
    {
        // Rejects empty ids, so an empty saved or requested id never passes.
        return null != themeIds && !TextUtils.isEmpty(themeId) && themeIds.contains(themeId);
    }

    private boolean isVersionUpgraded()
    {
        // Versions are compared as numbers via PbSTD.StringToDouble, not as text, and only a
        // strictly greater config version counts; equal versions leave the saved state untouched.
        return PbSTD.StringToDouble(version) > PbSTD.StringToDouble(savedVersion);
    }

    /**
     * First-run path that seeds both stored values from the config. If the config gave no default
     * id, currentTheme stays the initial empty theme and getCurrentThemeId reports Theme_White.
     */
    private void applyDefaultTheme()
    {
        savedVersion = version;
        currentThemeId = defaultThemeId;
        saveThemeState();
        resolveCurrentTheme();
    }

    private void loadSavedState()
    {
        // The empty-string defaults mean a missing stored id later fails isThemeExists and
        // resolves to no theme.
        savedVersion = PbPreferenceEngine.getInstance().getString(THEME_PREF_FILE, KEY_CURRENT_VERSION, "");
        currentThemeId = PbPreferenceEngine.getInstance().getString(THEME_PREF_FILE, KEY_CURRENT_THEME_ID, "");
    }

    private void saveThemeState()
    {
        PbPreferenceEngine.getInstance().saveString(THEME_PREF_FILE, KEY_CURRENT_VERSION, savedVersion);
        PbPreferenceEngine.getInstance().saveString(THEME_PREF_FILE, KEY_CURRENT_THEME_ID, currentThemeId);
    }

    private void resolveCurrentTheme()
    {
        // An unknown id leaves currentTheme untouched rather than setting it to null.
        if (null != currentThemeId && null != themeMap && themeMap.containsKey(currentThemeId))
        {
            currentTheme = themeMap.get(currentThemeId);
        }
    }

    /**
     * Publishes the id and the c_2_1 and c_1_4 colors under fixed keys for readers of
     * PbLocalDataAccess. It must run after resolveCurrentTheme so that the colors match the active
     * theme.
     */
    private void saveCurrentThemeToLocalData()
    {
        PbLocalDataAccess.getInstance().put("PbKey_Current_ThemeID", currentThemeId);
        PbLocalDataAccess.getInstance().put("PbKey_Current_Theme_Navbar_BackColor", getColorStringById("c_2_1"));
        PbLocalDataAccess.getInstance().put("PbKey_Current_Theme_Navbar_TitleColor", getColorStringById("c_1_4"));
    }

    /**
     * Re-reads the config and reruns the whole init chain only when the file's version is
     * numerically greater than the one loaded in memory; otherwise nothing changes. A prior init
     * is needed to supply the Context.
     */
    public void checkUpgrade()
    {
        if (context == null)
        {
            return;
        }

        PbFileService mFileService = new PbFileService(this.context);
        String content = mFileService.readFileWithPath(PbGlobalData.getInstance().getPbresConfPathWithFileName("PbThemeConfig.json"));
        if (TextUtils.isEmpty(content))
        {
            return;
        }

        JSONObject jsonObject = (JSONObject) JSONValue.parse(content);
        if (null == jsonObject)
        {
            return;
        }

        String versionTmp = jsonObject.getAsString(JSON_KEY_VERSION);
        boolean bNeedUpgrade = (PbSTD.StringToDouble(versionTmp) > PbSTD.StringToDouble(version));
        if (bNeedUpgrade)
        {
            init(context);
        }
    }

    public String getCurrentThemeId()
    {
        // Falls back to Theme_White while no id is set, for example when the config has no
        // default.
        return TextUtils.isEmpty(this.currentThemeId) ? "Theme_White" : this.currentThemeId;
    }

    public boolean isNeedFirstLoadingAlert()
    {
        // True unless the config value is exactly "0": a missing value and "1" both ask for the
        // alert.
        return TextUtils.isEmpty(this.firstLoadingAlert) || !"0".equalsIgnoreCase(this.firstLoadingAlert);
    }

    public boolean isKlineHollow()
    {
        return (null == currentTheme) ? false : currentTheme.loaded;
    }

    public boolean isBlackTheme()
    {
        // Compares the resolved theme's id, not currentThemeId, so these checks reflect the theme
        // whose colors are actually served.
        return (null == currentTheme) ? false : "Theme_Black".equals(currentTheme.themeId);
    }

    public boolean isWhiteTheme()
    {
        return (null == currentTheme) ? false : "Theme_White".equals(currentTheme.themeId);
    }

    /**
     * 根据id获取颜色 如果当前没有主题，且默认颜色不为-1，则使用默认颜色
     *
     * @param key          资源id
     * @param defaultColor -1表示可从配置文件中加载id
     * @return
     */
    public int getColorById(String key, int defaultColor)
    {
        // -1 is the sentinel for "no fallback", and since Color.WHITE is also -1, white cannot
        // serve as a default here. Example: with no theme, a default of Color.RED is returned
        // directly, while -1 falls through to the one-argument lookup and yields Color.BLACK.
        if (currentTheme == null && defaultColor != -1)
        {
            return defaultColor;
        }
        return getColorById(key);
    }

    public int getColorById(String key)
    {
        // Black and "#000000" are the fallbacks when no theme is resolved; otherwise the theme's
        // own lookup decides what an unknown key returns.
        if (currentTheme == null)
        {
            return Color.BLACK;
        }

        return currentTheme.getColorById(key);
    }

    public String getColorStringById(String key)
    {
        if (currentTheme == null)
        {
            return "#000000";
        }
        return currentTheme.getColorStringById(key);
    }

    public ArrayList<PbTheme> getThemeList()
    {
        // Returns the internal list itself, so callers see later reloads, and any change they make
        // affects the manager.
        return null == themeList ? new ArrayList<PbTheme>() : themeList;
    }

    /**
     * The steps run in this order: persist, resolve, publish to local data, then broadcast, so
     * receivers of the broadcast already read the new id and colors. An unknown or empty id is
     * logged and changes nothing.
     */
    public void changeTheme(String newThemeId)
    {
        if (!isThemeExists(newThemeId))
        {
            PbLog.e(TAG, "newThemeId=" + newThemeId + ", not exist.");
            return;
        }
        currentThemeId = newThemeId;
        saveThemeState();
        resolveCurrentTheme();
        saveCurrentThemeToLocalData();
        broadcastThemeChange();
    }

    private void broadcastThemeChange()
    {
        Intent intent = new Intent();
        intent.setAction("com.galrero.pbmobile.action.CHANGE_THEME");
        // Sent through LocalBroadcastManager, so only receivers registered in this process for
        // that action get it.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 通过色值id设置文本颜色
     *
     * @param view
     * @param textViewResId
     * @param pbColorId
     */
    public void setTextColorByResIdWithPbColorId(Activity view, int textViewResId, String pbColorId)
    {
        if (view == null)
        {
            return;
        }
        // The found view must be a TextView or a subclass such as EditText; otherwise the cast
        // throws ClassCastException.
        TextView tv = (TextView) view.findViewById(textViewResId);
        if (tv == null)
        {
            return;
        }
        setTextColor(tv, pbColorId);
    }

    /**
     * 通过色值id设置EditText  Hint颜色
     *
     * @param view
     * @param textViewResId
     * @param pbColorId
     */
    public void setEditTextHintColorByResIdWithPbColorId(Activity view, int textViewResId, String pbColorId)
    {
        if (view == null)
        {
            return;
        }
        TextView tv = (TextView) view.findViewById(textViewResId);
        if (tv == null)
        {
            return;
        }
        setEditTextHintColor(tv, pbColorId);
    }

    /**
     * 通过色值id设置文本颜色
     *
     * @param parent
     * @param textViewResId
     * @param pbColorId
     */
    public void setTextColorByResIdWithPbColorId(View parent, int textViewResId, String pbColorId)
    {
        if (parent == null)
        {
            return;
        }
        TextView tv = (TextView) parent.findViewById(textViewResId);
        if (tv == null)
        {
            return;
        }
        setTextColor(tv, pbColorId);
    }

    /**
     * 通过色值id设置EditText  Hint颜色
     *
     * @param parent
     * @param textViewResId
     * @param pbColorId
     */
    public void setEditTextHintColorByResIdWithPbColorId(View parent, int textViewResId, String pbColorId)
    {
        if (parent == null)
        {
            return;
        }
        TextView tv = (TextView) parent.findViewById(textViewResId);
        if (tv == null)
        {
            return;
        }
        setEditTextHintColor(tv, pbColorId);
    }

    /**
     * 通过色值id设置颜色
     *
     * @param view
     * @param viewResId
     * @param pbColorId
     */
    public void setBackgroundColorByResIdWithPbColorId(Activity view, int viewResId, String pbColorId)
    {
        if (view == null)
        {
            return;
        }
        // Any View type works here, since only setBackgroundColor is called on it.
        View tv = view.findViewById(viewResId);
        if (tv == null)
        {
            return;
        }
        setBackgroundColor(tv, pbColorId);
    }


    /**
     * 通过色值id设置背景颜色
     *
     * @param parent
     * @param viewResId
     * @param pbColorId
     */
    public void setBackgroundColorByResIdWithPbColorId(View parent, int viewResId, String pbColorId)
    {
        if (parent == null)
        {
            return;
        }
        View tv = parent.findViewById(viewResId);
        if (tv == null)
        {
            return;
        }
        setBackgroundColor(tv, pbColorId);
    }

    /**
     * 设置颜色
     *
     * @param view
     * @param pbColorId
     */
    public void setTextColor(TextView view, String pbColorId)
    {
        if (view == null)
        {
            return;
        }
        // The color is resolved once, at call time, so the view keeps it after a theme change
        // until it is set again.
        view.setTextColor(getColorById(pbColorId));
    }

    /**
     * 设置EditText Hint颜色
     *
     * @param view
     * @param pbColorId
     */
    public void setEditTextHintColor(TextView view, String pbColorId)
    {
        if (view == null)
        {
            return;
        }
        view.setHintTextColor(getColorById(pbColorId));
    }

    /**
     * 设置背景颜色
     *
     * @param view
     * @param pbColorId
     */
    public void setBackgroundColor(View view, String pbColorId)
    {
        if (view == null)
        {
            return;
        }
        view.setBackgroundColor(getColorById(pbColorId));
    }


    public String getThemePostfix()
    {
        // Only the Theme_Black id maps to the _black suffix; any other theme, including ones added
        // to the config, uses base names.
        boolean isBlackTheme = isBlackTheme();
        return isBlackTheme ? BLACK_THEME_RESOURCE_POSTFIX : WHITE_THEME_RESOURCE_POSTFIX;
    }


    /**
     * 设置背景图（可支持带有不同后缀Name的图片）
     *
     * @param view
     * @param baseResName
     */
    public void setBackgroundResource(View view, String baseResName)
    {
        if (view == null)
        {
            return;
        }

        // Tries the theme-suffixed name first, then the plain name, so a missing dark variant
        // falls back to the default image. Example: under the black theme, "bg" looks up bg_black
        // and then bg; under the white theme both lookups use bg. getIdentifier returns 0 for an
        // unknown name, and if neither name exists the view keeps its current background.
        String postfix = getThemePostfix();
        boolean isSupport = false;

        String resIdName = baseResName + postfix;
        int resId = context.getResources().getIdentifier(resIdName, "drawable", context.getPackageName());

        if (resId != 0)
        {
            isSupport = true;
            view.setBackgroundResource(resId);
        }

        if (!isSupport)
        {
            resIdName = baseResName;
            resId = context.getResources().getIdentifier(resIdName, "drawable", context.getPackageName());
            if (resId == 0)
            {
                return;
            }
            view.setBackgroundResource(resId);
        }
    }

    /**
     * 设置图片（可支持带有不同后缀Name的图片）
     *
     * @param view
     * @param baseResName
     */
    public void setImageResource(ImageView view, String baseResName)
    {
        // Uses the same two-step lookup as setBackgroundResource; the view must be non-null.
        String postfix = getThemePostfix();
        boolean isSupport = false;

        String resIdName = baseResName + postfix;
        int resId = context.getResources().getIdentifier(resIdName, "drawable", context.getPackageName());

        if (resId != 0)
        {
            isSupport = true;
            view.setImageResource(resId);
        }

        if (!isSupport)
        {
            resIdName = baseResName;
            resId = context.getResources().getIdentifier(resIdName, "drawable", context.getPackageName());
            if (resId == 0)
            {
                return;
            }
            view.setImageResource(resId);
        }
    }

    public void setBackgroundSelector(View view, String normal, String select)
    {
        // There is no plain-name fallback here: if either suffixed drawable is missing, the view
        // is left unchanged. The pair becomes a selected-state selector through
        // createCheckSelector.
        String postfix = getThemePostfix();
        int normalResId = -1;
        int selectResId = -1;
        String resIdName = normal + postfix;
        normalResId = context.getResources().getIdentifier(resIdName, "drawable", context.getPackageName());
        if (normalResId == 0)
        {
            return;
        }

        resIdName = select + postfix;
        selectResId = context.getResources().getIdentifier(resIdName, "drawable", context.getPackageName());
        if (selectResId == 0)
        {
            return;
        }
        view.setBackground(createCheckSelector(context, normalResId, selectResId));
        return;

    }

    /**
     * StateListDrawable uses the first entry whose states all match, so the selected-and-enabled
     * entry must come before the broader ones; the empty set catches disabled views with the
     * normal drawable. A resource id of -1 gives a null drawable for that state, and any exception
     * returns null, which clears the background when passed to setBackground.
     */
    public static StateListDrawable createCheckSelector(Context context, int normalRes, int pressedRes)
    {
        try
        {
            StateListDrawable bg = new StateListDrawable();
            Drawable normal = normalRes == -1 ? null : context.getResources().getDrawable(normalRes);
            Drawable pressed = pressedRes == -1 ? null : context.getResources().getDrawable(pressedRes);

            bg.addState(new int[]{android.R.attr.state_selected, android.R.attr.state_enabled}, pressed);

            bg.addState(new int[]{android.R.attr.state_enabled}, normal);
            bg.addState(new int[]{}, normal);
            return bg;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * The colors go to createStateListDrawable in press-then-normal order, the reverse of this
     * method's own parameters. An empty id leaves the background unchanged.
     */
    public void setBgColorClickSelector(View view, String normalColorId, String pressColorId)
    {
        if (TextUtils.isEmpty(normalColorId)
                || TextUtils.isEmpty(pressColorId))
        {
            return;
        }
        Drawable backgroundDrawable = createStateListDrawable(getInstance().getColorById(pressColorId),
                getInstance().getColorById(normalColorId));
        view.setBackground(backgroundDrawable);
    }

    public void setRoundRectClickSelector(View view, String normalColorId, String pressColorId, float r,
                                          int ll, int tl, int rl, int bl)
    {
        if (TextUtils.isEmpty(normalColorId)
                || TextUtils.isEmpty(pressColorId))
        {
            return;
        }

        // Stroke width 0 and the same id for fill and stroke make each shape a plain rounded
        // rectangle filled with one color.
        ShapeDrawable pressedDrawable = createBackgroundRoundRectShape(r, 0, pressColorId, pressColorId);
        ShapeDrawable normalDrawable = createBackgroundRoundRectShape(r, 0, normalColorId, normalColorId);

        StateListDrawable stateListDrawable = new StateListDrawable();
        // Insets are applied only when some margin is positive; InsetDrawable takes left, top,
        // right and bottom, which is the ll, tl, rl, bl order here.
        if (ll > 0 || tl > 0 || bl > 0 || rl > 0)
        {
            InsetDrawable pressedInset = new InsetDrawable(pressedDrawable, ll, tl, rl, bl);
            InsetDrawable normalInset = new InsetDrawable(normalDrawable, ll, tl, rl, bl);
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedInset);
            stateListDrawable.addState(new int[]{}, normalInset);
        }
        else
        {
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
            stateListDrawable.addState(new int[]{}, normalDrawable);
        }

        view.setBackground(stateListDrawable);
    }

    /**
     * Same structure as createCheckSelector, but keyed on the pressed state, giving touch feedback
     * instead of selection.
     */
    public static StateListDrawable createClickSelector(Context context, int normalRes, int pressedRes)
    {
        try
        {
            StateListDrawable bg = new StateListDrawable();
            Drawable normal = normalRes == -1 ? null : context.getResources().getDrawable(normalRes);
            Drawable pressed = pressedRes == -1 ? null : context.getResources().getDrawable(pressedRes);

            bg.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressed);

            bg.addState(new int[]{android.R.attr.state_enabled}, normal);
            bg.addState(new int[]{}, normal);
            return bg;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /**
     * The two-argument getDrawable needs API 21, hence the lint suppression. There is no
     * plain-name fallback: a missing suffixed resource returns null.
     */
    @SuppressLint("NewApi")
    public Drawable getDrawableByResourceId(String baseResName)
    {
        String postfix = getThemePostfix();
        int resId = -1;
        String resIdName = baseResName + postfix;
        resId = context.getResources().getIdentifier(resIdName, "drawable", context.getPackageName());
        if (resId != 0)
        {
            return context.getResources().getDrawable(resId, null);
        }
        return null;
    }

    /**
     * Looks up the base name only and ignores the active theme.
     */
    @SuppressLint("NewApi")
    public Drawable getDrawableByResourceIdNoTheme(String baseResName)
    {
        int resId = -1;
        String resIdName = baseResName;
        resId = context.getResources().getIdentifier(resIdName, "drawable", context.getPackageName());
        if (resId != 0)
        {
            return context.getResources().getDrawable(resId, null);
        }
        return null;
    }

    /**
     * Returns null when the suffixed name is missing; BitmapFactory.decodeResource also yields
     * null for drawables it cannot decode as an image, such as XML shapes.
     */
    public Bitmap getBitmapByResourceId(String baseResName)
    {
        String postfix = getThemePostfix();
        int resId = -1;
        String resIdName = baseResName + postfix;
        resId = context.getResources().getIdentifier(resIdName, "drawable", context.getPackageName());
        if (resId != 0)
        {
            return BitmapFactory.decodeResource(context.getResources(), resId);
        }
        return null;
    }


    /**
     * 获取默认的状态栏和导航栏颜色
     *
     * @return
     */
    public int getDefaultStatusBarAndNavBarColor()
    {
        getInstance().getDownColor();
        return getInstance().getColorById("c_2_1");
    }

    /**
     * 获取一般文字颜色
     *
     * @return
     */
    public int getGeneralTextColor()
    {
        return getInstance().getColorById("c_1_6");
    }

    /**
     * 获取 选中文字颜色
     *
     * @return
     */
    public int getSelectedTextColor()
    {
        return getInstance().getColorById("c_1_1");
    }

    /**
     * 获取 上涨颜色
     *
     * @return
     */
    public int getUpColor()
    {
        return getInstance().getColorById("c_1_2");
    }

    /**
     * 获取 下跌颜色
     *
     * @return
     */
    public int getDownColor()
    {
        return getInstance().getColorById("c_1_3");
    }

    /**
     * 获取 平盘颜色
     *
     * @return
     */
    public int getEqualColor()
    {
        return getInstance().getColorById("c_1_6");
    }

    /**
     * 获取 无股票数据时颜色 ----
     *
     * @return
     */
    public int getNoDataColor()
    {
        return getInstance().getColorById("c_1_8");
    }

    /**
     * 获取 停牌颜色
     *
     * @return
     */
    public int getUpDownStopTextColor()
    {
        return getInstance().getColorById("c_1_5");
    }


    /**
     * 单个列表项选中状态（背景颜色）
     *
     * @return
     */
    public StateListDrawable getTSingleListItemPressBackgroundSelector(String pressColorId, String normalColorId)
    {
        // The colors are read now, so the drawable keeps them after a theme switch.
        int pressCol = getInstance().getColorById(pressColorId);
        int nonmalCol = getInstance().getColorById(normalColorId);
        return createStateListDrawable(pressCol, nonmalCol);
    }

    /**
     * 行情列表item点击（选中）状态
     *
     * @return
     */
    public StateListDrawable getHQListItemPressBackgroundSelector()
    {
        return createStateListDrawable();
    }

    public StateListDrawable createStateListDrawable()
    {
        int pressCol = getInstance().getColorById("c_4_4");
        int nonmalCol = getInstance().getColorById("c_4_1");
        return createStateListDrawable(pressCol, nonmalCol);
    }

    /**
     * The pressed entry goes first, because the empty state set matches every state and would
     * shadow it if listed earlier.
     */
    public StateListDrawable createStateListDrawable(int pressCol, int normalCol)
    {
        StateListDrawable stateList = new StateListDrawable();
        ColorDrawable nonmal = new ColorDrawable(normalCol);
        ColorDrawable press = new ColorDrawable(pressCol);
        stateList.addState(new int[]{android.R.attr.state_pressed}, press);
        stateList.addState(new int[]{}, nonmal);
        return stateList;
    }

    /**
     * 创建带边框的圆角矩形背景图
     *
     * @return
     */
    public ShapeDrawable createBackgroundRoundRectShape()
    {
        // Defaults to a c_4_1 fill with a c_4_13 outline, radius 15 and stroke 3 in pixels,
        // through the two overloads below.
        return createBackgroundRoundRectShape("c_4_1", "c_4_13");
    }

    /**
     * 创建带边框的圆角矩形背景图
     *
     * @param bgColorId
     * @param strokeColorId
     * @return
     */
    public ShapeDrawable createBackgroundRoundRectShape(String bgColorId, String strokeColorId)
    {
        return createBackgroundRoundRectShape(15, 3, bgColorId, strokeColorId);
    }

    public ShapeDrawable createBackgroundRoundRectShape(float r, int strokeWidth, String bgColorId, String strokeColorId)
    {
        // RoundRectShape takes eight values, an x and a y radius for each corner starting top-left
        // and going clockwise, so repeating r rounds all four corners equally.
        float[] outR = new float[]{r, r, r, r, r, r, r, r};
        RectF inset = new RectF(3, 3, 3, 3);
        // 选中区域画背景
        RoundRectShape rr = new RoundRectShape(outR, null, null);
        ShapeDrawable selectShape = null;
        // An empty fill id gives an outline-only drawable with a transparent interior; otherwise
        // both the fill and the outline are drawn.
        if (TextUtils.isEmpty(bgColorId))
        {
            selectShape = new PbTransBgShapeDrawable(rr, strokeWidth, getInstance().getColorById(strokeColorId));
        }
        else
        {
            selectShape = new PbShapeDrawable(rr, strokeWidth, getInstance().getColorById(bgColorId), getInstance().getColorById(strokeColorId));
        }

        return selectShape;
    }

    public ShapeDrawable createBackgroundRoundRectShape(float[] outR, int strokeWidth, String bgColorId, String strokeColorId)
    {
        RoundRectShape rr = new RoundRectShape(outR, null, null);
        ShapeDrawable selectShape = null;
        if (TextUtils.isEmpty(bgColorId))
        {
            selectShape = new PbTransBgShapeDrawable(rr, strokeWidth, getInstance().getColorById(strokeColorId));
        }
        else
        {
            selectShape = new PbShapeDrawable(rr, strokeWidth, getInstance().getColorById(bgColorId), getInstance().getColorById(strokeColorId));
        }
        return selectShape;
    }

    public ShapeDrawable createHqMenuPopBgShape()
    {
        // Only the first four radii are set, which rounds the top-left and top-right corners and
        // leaves the bottom ones square. Stroke width 0 with color 0 draws no visible outline.
        float r = PbViewTools.dip2px(10.0f);
        float[] outR = new float[]{r, r, r, r, 0, 0, 0, 0};
        RoundRectShape rr = new RoundRectShape(outR, null, null);
        return new PbShapeDrawable(rr, 0, getInstance().getColorById("c_24_5"), 0);
    }

    /**
     * 创建带变框的矩形背景图
     *
     * @return
     */
    public ShapeDrawable createBackgroundRectShape()
    {
        // Uses stroke width 5, unlike the rounded defaults.
        return new PbShapeDrawable(new RectShape(), 5, getInstance().getColorById("c_4_1"), getInstance().getColorById("c_4_13"));
    }

    /**
     * 创建带边框的矩形背景图
     *
     * @param strokeWidth
     * @param bgColorId
     * @param strokeColorId
     * @return
     */
    public ShapeDrawable createBackgroundRectShape(float strokeWidth, String bgColorId, String strokeColorId)
    {
        ShapeDrawable selectShape = null;
        if (TextUtils.isEmpty(bgColorId))
        {
            selectShape = new PbTransBgShapeDrawable(new RectShape(), strokeWidth, getInstance().getColorById(strokeColorId));
        }
        else
        {
            selectShape = new PbShapeDrawable(new RectShape(), strokeWidth, getInstance().getColorById(bgColorId), getInstance().getColorById(strokeColorId));
        }
        return selectShape;
    }

    /**
     * 创建TextView PressState RadioGroupChecked之后状态文字颜色
     *
     * @return
     */
    public ColorStateList createColorStateList()
    {
        return createColorStateList("c_1_1", "c_1_6");
    }

    /**
     * 创建TextView PressState RadioGroupChecked之后状态文字颜色
     *
     * @return
     */
    public ColorStateList createColorStateListForHqDetail()
    {
        return createColorStateList("c_21_6", "c_21_1");
    }

    public ColorStateList createColorStateList(String checkedColorId, String nonCheckedColorId)
    {
        // Colors pair with states by index; the checked entry precedes the empty default, so
        // checked items get checkedColorId and all others get nonCheckedColorId.
        int[] colors = new int[]{
                getInstance().getColorById(checkedColorId), getInstance().getColorById(nonCheckedColorId)
        };
        int[][] states = new int[2][];
        states[0] = new int[]{android.R.attr.state_checked};
        states[1] = new int[]{};
        return new ColorStateList(states, colors);
    }

    /**
     * Outline-only drawable: its own paint is switched to stroke style, and onDraw ignores the
     * supplied paint, so the interior is never filled.
     */
    class PbTransBgShapeDrawable extends ShapeDrawable
    {
        private Paint strokePaint;

        public PbTransBgShapeDrawable(Shape s, float strokeWidth, int strokeColor)
        {
            super(s);
            strokePaint = getPaint();
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(strokeWidth);
            strokePaint.setColor(strokeColor);
        }

        @Override
        protected void onDraw(Shape shape, Canvas canvas, Paint paint)
        {
            shape.draw(canvas, strokePaint);
        }
    }

    /**
     * Draws the fill with the drawable's own paint, then the outline with a copied paint on top,
     * so the stroke stays visible over the fill. Because fillPaint is getPaint(), later changes
     * made through getPaint affect only the fill.
     */
    class PbShapeDrawable extends ShapeDrawable
    {
        private Paint fillPaint, strokePaint;

        public PbShapeDrawable(Shape shape, float strokeWidth, int fillColor, int strokeColor)
        {
            super(shape);
            fillPaint = getPaint();
            fillPaint.setColor(fillColor);
            // Copying fillPaint carries over its flags, such as antialiasing, before the copy is
            // switched to stroke style.
            strokePaint = new Paint(fillPaint);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(strokeWidth);
            strokePaint.setColor(strokeColor);
        }

        @Override
        protected void onDraw(Shape shape, Canvas canvas, Paint paint)
        {
            if (null != fillPaint)
            {
                shape.draw(canvas, fillPaint);
            }
            shape.draw(canvas, strokePaint);
        }
    }

    /**
     * Defaults to true until setFirstTheme stores false in the same preference file.
     */
    public boolean isFirstSetupTheme()
    {
        return PbPreferenceEngine.getInstance().getBoolean(THEME_PREF_FILE, KEY_FIRST_SETUP_THEME, true);
    }

    public void setFirstTheme()
    {
        PbPreferenceEngine.getInstance().saveBoolean(THEME_PREF_FILE, KEY_FIRST_SETUP_THEME, false);
    }

    /**
     * @param width       item 宽
     * @param height      item 高
     * @param radius      选中时4个圆角的半径
     * @return
     */
    public ShapeDrawable getLineSelecItemBgDrawable(int width, int height, int radius) {
        // All four corners use radius. The intrinsic size lets a wrap_content view measure to
        // width by height, and the c_22_21 fill is read once at creation.
        float r = radius;
        float[] outR = new float[] {r, r, r, r, r, r, r, r};
        RoundRectShape rr = new RoundRectShape(outR, null, null);
        ShapeDrawable selectShape = new ShapeDrawable(rr);
        selectShape.getPaint().setColor(PbThemeManager.getInstance().getColorById("c_22_21"));
        selectShape.setIntrinsicWidth(width);
        selectShape.setIntrinsicHeight(height);
        return selectShape;
    }
}
