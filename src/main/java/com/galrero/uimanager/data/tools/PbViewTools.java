/*
 * Turns scaled-integer quote records into display text, colors, pixel sizes and canvas drawing for
 * market views, and translates between two numbering schemes of chart view types. Prices carry a
 * per-contract rate and decimal count; the formatters divide them down, read -999999999 as a
 * missing value and print the shared VIEW_DEFAULT_EMPTY_PRICE marker, and pack large volumes into
 * a fixed width with unit suffixes. Field-ID dispatchers (getStringByFieldIDAllMarket, the
 * getStringByFieldID overloads, getCompareColorByFieldID) route a numeric field to those helpers,
 * taking the base for changes from getCustomZDPrice, which picks a price according to a
 * per-market-group setting held in PbGlobalData. Option fields pass the underlying price, strike,
 * volatility and years to expiry to PbFinanceModel, colors are looked up in PbThemeManager at call
 * time, and the rest covers dates, trading minutes, tick steps, geometry, theme propagation
 * through view trees and subscription JSON.
 */
package com.galrero.uimanager.data.tools;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galrero.commutils.fileutils.PbJSONObject;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbKLineRecord;
import com.galrero.hqunit.data.PbProfitRecord;
import com.galrero.hqunit.data.PbStockBaseInfoRecord;
import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.hqunit.data.PbTrendRecord;
import com.galrero.pbkit.config.system.PbHQConfigJson;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.io.InputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;

/**
 * Holds no instance state: every member is static, and the public non-final fields
 * (m_dRateWithoutRisk, VIEW_DEFAULT_EMPTY_PRICE, isShouldForegraund) are shared by every caller in
 * the process.
 */
public class PbViewTools
{
    public static final int VIEW_NO_TYPE_DEFAULT	= -1;		// 默认视图类型

    /**
     * Two numbering schemes live side by side: the plain VIEW_* values and the *_FOR_53 values,
     * which viewTypeConvertArray translates into plain ones. The two ranges overlap, for example
     * 14 is both VIEW_KLINE_BIAODI_FOR_53 and VIEW_KLINE_SEASON, so a value must be known to
     * belong to one scheme before it is tested.
     */
    public static final int VIEW_GAINLOSSVIEW       = 1001;   // 盈亏视图
    public static final int VIEW_GAINLOSSVIEW_FOR_53 = 1;
    public static final int VIEW_TRENDLINE          = 1000;   // 分时线
    public static final int VIEW_TRENDLINE_FOR_53   = 2;
    public static final int VIEW_TRENDLINE5_FOR_53  = 20;
    public static final int VIEW_TRENDLINE_DAY_FOR_53 = 21;
    /**
     * In the plain scheme the k-line periods take distinct values from 0 to 15 except 4, and the
     * isKLineViewType family of predicates below compares against exactly these constants.
     */
    public static final int VIEW_KLINE_DAY		    = 0;
    public static final int VIEW_KLINE_WEEK		    = 5;
    public static final int VIEW_KLINE_MONTH	    = 6;
    public static final int VIEW_KLINE_1M		    = 1;
    public static final int VIEW_KLINE_3M		    = 7;
    public static final int VIEW_KLINE_5M		    = 2;
    public static final int VIEW_KLINE_10M		    = 8;
    public static final int VIEW_KLINE_15M		    = 9;
    public static final int VIEW_KLINE_30M		    = 10;
    public static final int VIEW_KLINE_60M		    = 3;
    public static final int VIEW_KLINE_120M		    = 11;
    public static final int VIEW_KLINE_BIAODI       = 1003;
    public static final int VIEW_KLINE_240M         = 13;

    public static final int VIEW_KLINE_DAY_FOR_53         = 3;
    public static final int VIEW_KLINE_WEEK_FOR_53        = 4;
    public static final int VIEW_KLINE_MONTH_FOR_53       = 5;
    public static final int VIEW_KLINE_1M_FOR_53          = 6;
    public static final int VIEW_KLINE_3M_FOR_53          = 7;
    public static final int VIEW_KLINE_5M_FOR_53          = 8;
    public static final int VIEW_KLINE_10M_FOR_53         = 15;
    public static final int VIEW_KLINE_15M_FOR_53         = 9;
    public static final int VIEW_KLINE_30M_FOR_53         = 10;
    public static final int VIEW_KLINE_60M_FOR_53         = 11;
    public static final int VIEW_KLINE_120M_FOR_53        = 12;
    public static final int VIEW_KLINE_BIAODI_FOR_53      = 14;
    public static final int VIEW_KLINE_180M_FOR_53        = 19;
    public static final int VIEW_KLINE_240M_FOR_53        = 13;
    /**
     * Although they sit among the *_FOR_53 constants, VIEW_KLINE_SEASON and VIEW_KLINE_YEAR belong
     * to the plain scheme: the conversion table maps the old values 16 and 17 onto them and
     * isKLineViewType tests them.
     */
    public static final int VIEW_KLINE_SEASON             = 14;
    public static final int VIEW_KLINE_YEAR               = 15;
    public static final int VIEW_KLINE_SEASON_FOR_53       = 16;
    public static final int VIEW_KLINE_YEAR_FOR_53        = 17;
    /**
     * Also a plain-scheme value; it is the target of VIEW_KLINE_180M_FOR_53 (19) in the conversion
     * table.
     */
    public static final int VIEW_KLINE_180M = 12;

    /**
     *
     * 旧的k线类型到新的k线类型
     *
     */
    public static final SparseArray<Integer> viewTypeConvertArray = new SparseArray<Integer>()
    {
        {
            // Keys are old-scheme values and values are plain-scheme values. Three old trend
            // variants (2, 20 and 21) all map to VIEW_TRENDLINE, so the table cannot be inverted.
            // SparseArray.get returns null for a key that is not present, so a caller that unboxes
            // the Integer has to handle a miss first.
            put(PbViewTools.VIEW_GAINLOSSVIEW_FOR_53,                     PbViewTools.VIEW_GAINLOSSVIEW);
            put(PbViewTools.VIEW_TRENDLINE_FOR_53,                        PbViewTools.VIEW_TRENDLINE);
            put(PbViewTools.VIEW_TRENDLINE5_FOR_53,                       PbViewTools.VIEW_TRENDLINE);
            put(PbViewTools.VIEW_TRENDLINE_DAY_FOR_53,                    PbViewTools.VIEW_TRENDLINE);
            put(PbViewTools.VIEW_KLINE_DAY_FOR_53,                        PbViewTools.VIEW_KLINE_DAY);
            put(PbViewTools.VIEW_KLINE_WEEK_FOR_53,                       PbViewTools.VIEW_KLINE_WEEK);
            put(PbViewTools.VIEW_KLINE_MONTH_FOR_53,                      PbViewTools.VIEW_KLINE_MONTH);
            put(PbViewTools.VIEW_KLINE_1M_FOR_53,                         PbViewTools.VIEW_KLINE_1M);
            put(PbViewTools.VIEW_KLINE_3M_FOR_53,                         PbViewTools.VIEW_KLINE_3M);
            put(PbViewTools.VIEW_KLINE_5M_FOR_53,                         PbViewTools.VIEW_KLINE_5M);
            put(PbViewTools.VIEW_KLINE_10M_FOR_53,                        PbViewTools.VIEW_KLINE_10M);
            put(PbViewTools.VIEW_KLINE_15M_FOR_53,                        PbViewTools.VIEW_KLINE_15M);
            put(PbViewTools.VIEW_KLINE_30M_FOR_53,                        PbViewTools.VIEW_KLINE_30M);
            put(PbViewTools.VIEW_KLINE_60M_FOR_53,                        PbViewTools.VIEW_KLINE_60M);
            put(PbViewTools.VIEW_KLINE_120M_FOR_53,                       PbViewTools.VIEW_KLINE_120M);
            put(PbViewTools.VIEW_KLINE_180M_FOR_53,                       PbViewTools.VIEW_KLINE_180M);
            put(PbViewTools.VIEW_KLINE_240M_FOR_53,                       PbViewTools.VIEW_KLINE_240M);
            put(PbViewTools.VIEW_KLINE_BIAODI_FOR_53,                      PbViewTools.VIEW_KLINE_BIAODI);
            put(PbViewTools.VIEW_KLINE_SEASON_FOR_53,                      PbViewTools.VIEW_KLINE_SEASON);
            put(PbViewTools.VIEW_KLINE_YEAR_FOR_53,                      PbViewTools.VIEW_KLINE_YEAR);

        }
    };
    /**
     * Passed as the rate argument to every pricing, greek, probability and implied-volatility call
     * this class makes to PbFinanceModel; it is public and non-final, so assigning it changes all
     * later results.
     */
    public static double m_dRateWithoutRisk = 0.044;
    /**
     * Text shown for a missing value. Several methods compare a formatted result with this field
     * (equals or equalsIgnoreCase) before adding a sign or substituting a zero, so because the
     * field is not final those checks follow any reassignment.
     */
    public static String VIEW_DEFAULT_EMPTY_PRICE = "----";

    /**
     * Reads the metrics from the application context's Resources, so the result does not depend on
     * which Activity context is passed; the DisplayMetrics allocated on the first line is
     * discarded when dm is reassigned.
     */
    public static DisplayMetrics getScreenSize(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        dm = context.getApplicationContext().getResources().getDisplayMetrics();

        return dm;
    }

    /**
     * 根据手机的分辨率从dp 的单位转成为px(像素)
     */
    public static int dip2px(Context context, float dpValue)
    {
        // Adding 0.5 before the int cast rounds positive input to the nearest pixel: 10 dp at
        // density 2.0 gives 20.5, cast to 20, while 10.3 dp gives 21.1, cast to 21. For negative
        // input the cast truncates toward zero, so rounding is not symmetric.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int dip2px(float dpValue)
    {
        // Uses the Context held by PbGlobalData, so that singleton must have a context before the
        // first call; the 0.5 already added by dip2pxF is what makes this truncating cast round to
        // nearest.
        return (int)dip2pxF(dpValue);
    }

    public static float dip2pxF(float dpValue)
    {
        PbGlobalData gd = PbGlobalData.getInstance();
        float scale = gd.getContext().getResources().getDisplayMetrics().density;

        // The 0.5 offset stays in the float result, so at density 3.0 dip2pxF(1) returns 3.5
        // rather than 3.0; only the int overload relies on it for rounding.
        return (dpValue * scale + 0.5f);
    }

    public static float dip2pxF(Context context, float dpValue)
    {
        // Returns the exact product with no 0.5 offset, so the two dip2pxF overloads differ by
        // half a pixel for the same input and density.
        return dpValue * context.getResources().getDisplayMetrics().density;
    }

    /**
     * 根据手机的分辨率从px(像素)的单位转成为dp
     */
    public static int px2dip(Context context, float pxValue)
    {
        // Divides by density and rounds half up for positive input: 47 px at density 3.0 gives
        // 15.67 + 0.5 = 16.17, cast to 16.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 根据字体的大小得到要显示的像素的大小
     */
    public static int getFontHeight(float fontSize)
    {
        // Builds a throwaway Paint with only the text size set, so typeface and other settings of
        // the caller's paint do not affect the result. The height runs from fm.top (negative,
        // above the baseline) to fm.descent, rounded up, plus 2 pixels of padding; DrawText uses
        // the same formula when it is given no bottom.
        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) (Math.ceil(fm.descent - fm.top) + 2);
    }

    public static final int TEXTSIZE_S = 10;
    public static final int TEXTSIZE_M = 14;
    public static final int TEXTSIZE_L = 20;

    /**
     * Parallel to hkPriceSteps: a price below hkPriceThresholds[i] but not below any earlier
     * threshold uses hkPriceSteps[i] as its tick. Both arrays must keep the same length and
     * ascending thresholds, because getHKPriceUnit and getHKPriceByStep stop at the first
     * threshold the price falls under.
     */
    public static final int[] hkPriceThresholds = new int[]
            { 0, 2500, 5000, 100000, 200000, 1000000, 2000000, 5000000,
                    10000000, 20000000, 50000000, 99950000 };
    public static final int[] hkPriceSteps = new int[]
            { 0, 10, 50, 100, 200, 500, 1000, 2000, 5000, 10000, 20000, 50000 };

    /**
     * Reads t as HHMM and folds the hour into 0..23 by repeated subtraction, so 2530 gives 1 and
     * 4930 gives 1; a negative t is returned as t / 100 without folding.
     */
    public static final int getHourTime(int t)
    {
        int h = t / 100;
        if(h >= 24)
        {
            while(h >= 24)
            {
                h -= 24;
            }
        }
        return h;
    }

    public static String getDayTime(int date)
    {
        // PbSTD produces the text form of the int date; the substrings put dashes after positions
        // 4 and 6 of an eight-character yyyymmdd string. If the text is shorter, substring throws
        // and the catch returns the undashed text instead.
        String strDate = PbSTD.getDateSringyyyymmdd(date);

        try
        {
            strDate = String.format("%s-%s-%s", strDate.substring(0, 4), strDate.substring(4, 6), strDate.substring(6, 8));
        }
        catch(Exception e)
        {
            strDate  = PbSTD.getDateSringyyyymmdd(date);
        }

        return strDate;
    }

    public static Bitmap getBitmapFromFile(Context context, String name)
    {
        // Returns null, after logging, when the asset cannot be opened. extractAlpha turns the
        // decoded image into a new bitmap that holds only its alpha channel, so callers get a mask
        // that takes its color from the paint used to draw it. The stream is closed after decoding
        // and a failure to close is ignored.
        InputStream is;
        try
        {
            AssetManager assetManager = context.getResources().getAssets();
            is = assetManager.open(name);
        }
        catch (Exception e)
        {
            PbLog.e("PbMobile","Icon File Not Found...");
            return null;
        }

        Bitmap bit = BitmapFactory.decodeStream(is, null, null);
        try { is.close(); } catch (Exception e) { }

        return bit.extractAlpha();

    }

    /**
     * Same asset loading and null-on-missing rule as getBitmapFromFile, but the decoded bitmap is
     * returned with its colors intact.
     */
    public static Bitmap getBitmapFromFile_NoAlpha(Context context, String name)
    {
        InputStream is;
        try
        {
            AssetManager assetManager = context.getResources().getAssets();
            is = assetManager.open(name);
        }
        catch (Exception e)
        {
            PbLog.e("qlmobile","Icon File Not Found...");
            return null;
        }

        Bitmap bit = BitmapFactory.decodeStream(is, null, null);
        try { is.close(); } catch (Exception e) { }

        return bit;

    }

    /**
     * Sets color and alignment on the caller's Paint, which keeps them after the call. LEFT and
     * RIGHT draw with the baseline on b at the left or right edge; CENTER puts both x and the
     * baseline at the rectangle's midpoint, so the glyphs sit above the vertical centre rather
     * than across it.
     */
    public static void DrawTextRect(Canvas canvas, String text, int l, int t, int r, int b, Paint paint, Paint.Align align, int textColor)
    {
        paint.setColor(textColor);
        paint.setTextAlign(align);

        if(align == Paint.Align.LEFT)
        {
            canvas.drawText(text, (l), (b), paint);
        }
        else if(align == Paint.Align.RIGHT)
        {
            canvas.drawText(text, (r), (b), paint);
        }
        else if(align == Paint.Align.CENTER)
        {
            canvas.drawText(text, (l + r) >> 1, (b + t) >> 1, paint);
        }
    }

    public static void DrawText(Canvas canvas, String text, int l, int r, int t, int b, Paint paint)
    {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Centres the text by its baseline: fm.ascent is negative, so b - t - ascent is the box
        // height plus the ascent height, and half of that below t puts the ascent-to-baseline span
        // in the middle of the box. With t = 0, b = 40 and ascent -30 the baseline lands at 35.
        int h = (int) (b - t - fm.ascent) / 2 + t;

        // The shorter Draw* overloads pass bottom 0, so they reach this branch whenever top is 0
        // or more; a box height is then taken from the font metrics, as in getFontHeight, and the
        // text is centred in that box below t.
        if (b <= t) {
            int height = (int) (Math.ceil(fm.descent - fm.top) + 2);
            h = t + (int)(height - fm.ascent) / 2;
        }
        // The alignment is read from the paint, not set here, so callers must set it first; l is
        // used for LEFT, r for RIGHT and the midpoint for CENTER, matching where Canvas.drawText
        // anchors each alignment.
        Paint.Align align = paint.getTextAlign();

        if(align == Paint.Align.LEFT)
        {
            canvas.drawText(text, (l), h, paint);
        }
        else if(align == Paint.Align.RIGHT)
        {
            canvas.drawText(text, (r), h, paint);
        }
        else if(align == Paint.Align.CENTER)
        {
            canvas.drawText(text, (l + r) >> 1, h, paint);
        }
    }
    /**
     * Unlike the rectangle overloads, x and y are the exact anchor and baseline; color and
     * alignment are written into the shared Paint.
     */
    public static void DrawText(Canvas canvas, String text, int x, int y, Paint paint, Paint.Align align, int textColor)
    {
        paint.setColor(textColor);
        paint.setTextAlign(align);

        canvas.drawText(text, x, y, paint);
    }

    /**
     * Passes bottom 0, so DrawText derives the box height from the font metrics below top.
     */
    public static void DrawPrice(Canvas canvas, int left, int top, int lastclose, int price, int cmpPrice, int decimal, int rate, Paint paint, boolean forceUseColor)
    {
        DrawPrice(canvas, left, top, 0, lastclose, price, cmpPrice, decimal, rate, paint, forceUseColor);
    }

    public static void DrawPrice(Canvas canvas, int left, int top, int bottom, int lastclose, int price, int cmpPrice, int decimal, int rate, Paint paint, boolean forceUseColor)
    {
        String text = getStringByPrice(lastclose, price, decimal, rate);
        // With forceUseColor false the paint's color comes from getColor(int, int) on lastclose
        // and cmpPrice, and alignment is forced to LEFT; with it true the caller's color and
        // alignment are kept, and DrawText anchors the text by whatever alignment the paint
        // already has.
        if(!forceUseColor)
        {
            paint.setColor(getColor(lastclose, cmpPrice));
            paint.setTextAlign(Paint.Align.LEFT);
        }

        // The box is exactly one measured text width wide, so under LEFT alignment the text starts
        // at left.
        int l = left;
        int r = l + (int)paint.measureText(text);

        DrawText(canvas, text, l, r, top, bottom, paint);
    }

    /**
     * Another bottom-0 overload: the vertical box comes from the font, and the ZQ variant draws a
     * missing price as zero.
     */
    public static void DrawPrice_ZQ(Canvas canvas, int left, int top, int lastclose, int price, int cmpPrice, int decimal, int rate, Paint paint, boolean forceUseColor)
    {
        DrawPrice_ZQ(canvas, left, top, 0, lastclose, price, cmpPrice, decimal, rate, paint, forceUseColor);
    }


    /**
     * Forwards to the overload that ends the text at left instead of starting it there.
     */
    public static void DrawPrice_ZQ_Out(Canvas canvas, int left, int top, int lastclose, int price, int cmpPrice, int decimal, int rate, Paint paint, boolean forceUseColor)
    {
        DrawPrice_ZQ_Out(canvas, left, top, 0, lastclose, price, cmpPrice, decimal, rate, paint, forceUseColor);
    }

    /**
     * Forwards to the overload that starts the text at left and, unlike DrawPrice_ZQ, draws the
     * "----" marker as it is.
     */
    public static void DrawPrice_ZQ_Inside(Canvas canvas, int left, int top, int lastclose, int price, int cmpPrice, int decimal, int rate, Paint paint, boolean forceUseColor)
    {
        DrawPrice_ZQ_Inside(canvas, left, top, 0,lastclose, price, cmpPrice, decimal, rate, paint, forceUseColor);
    }

    public static void DrawPrice_ZQ(Canvas canvas, int left, int top, int bottom, int lastclose, int price, int cmpPrice, int decimal, int rate, Paint paint, boolean forceUseColor)
    {
        String text = getStringByPrice(lastclose, price, decimal, rate);
        // A missing price is drawn as zero, formatted with the contract's decimal count and rate,
        // instead of the "----" marker.
        if(VIEW_DEFAULT_EMPTY_PRICE.equalsIgnoreCase(text))
        {
            text = PbSTD.DataToString(0L, decimal, rate);
        }
        // No color is set here in either mode, so the caller's paint color is used; only the
        // alignment depends on forceUseColor.
        if(!forceUseColor)
        {
            paint.setTextAlign(Paint.Align.LEFT);
        }

        int l = left;
        int r = l + (int)paint.measureText(text);

        DrawText(canvas, text, l, r, top, bottom, paint);
    }

    public static void DrawPrice_ZQ_Out(Canvas canvas, int left, int top, int bottom, int lastclose, int price, int cmpPrice, int decimal, int rate, Paint paint, boolean forceUseColor)
    {
        String text = getStringByPrice(lastclose, price, decimal, rate);
        if(VIEW_DEFAULT_EMPTY_PRICE.equalsIgnoreCase(text))
        {
            text = PbSTD.DataToString(0L, decimal, rate);
        }
        if(!forceUseColor)
        {
            paint.setTextAlign(Paint.Align.LEFT);
        }

        // The box ends at left and starts one text width before it, so under LEFT alignment the
        // text's right edge touches left.
        int l = left - (int)paint.measureText(text);
        int r = left;

        DrawText(canvas, text, l, r, top, bottom, paint);
    }

    /**
     * Same placement as DrawPrice_ZQ, but a missing price keeps the "----" marker.
     */
    public static void DrawPrice_ZQ_Inside(Canvas canvas, int left, int top, int bottom, int lastclose, int price, int cmpPrice, int decimal, int rate, Paint paint, boolean forceUseColor)
    {
        String text = getStringByPrice(lastclose, price, decimal, rate);
        if(!forceUseColor)
        {
            paint.setTextAlign(Paint.Align.LEFT);
        }

        int l = left;
        int r = l + (int)paint.measureText(text);

        DrawText(canvas, text, l, r, top, bottom, paint);
    }

    public static void DrawVolume(Canvas canvas, int right, int top, long volume, int market, int volumnUnit, Paint paint)
    {
        DrawVolume(canvas, right, top, 0, volume, market, volumnUnit, paint);
    }

    public static void DrawVolume(Canvas canvas, int right, int top, int bottom, long volume, int market, int volumeUnit, Paint paint)
    {
        // Uses the plain path of getStringByVolume: the volume is divided by volumeUnit with
        // rounding and printed as digits; market and the width 6 do not shorten the text on that
        // path.
        String volumeText = getStringByVolume(volume, market, volumeUnit, 6, false, false);
        paint.setTextAlign(Paint.Align.RIGHT);

        // The color is fixed, not taken from the theme: Color.WHITE for a zero volume and a fixed
        // RGB value otherwise.
        if (volume == 0)
            paint.setColor(Color.WHITE);
        else
            paint.setColor(Color.rgb(238, 236, 129));

        // Left edge 0 with RIGHT alignment makes the text end at right.
        DrawText(canvas, volumeText, 0, right, top, bottom, paint);
    }

    public static void DrawAmount(Canvas canvas, int right, int top, long volume, int market, Paint paint)
    {
        DrawAmount(canvas, right, top, 0, volume, market, paint);
    }

    public static void DrawAmount(Canvas canvas, int right, int top, int bottom, long volume, int market, Paint paint)
    {
        // Same as DrawVolume except that the divisor is fixed at 100 instead of a caller-supplied
        // unit.
        String amountText = getStringByVolume(volume, market, 100, 6, false, false);
        paint.setTextAlign(Paint.Align.RIGHT);

        if (volume == 0)
            paint.setColor(Color.WHITE);
        else
            paint.setColor(Color.rgb(238, 236, 129));

        DrawText(canvas, amountText, 0, right, top, bottom, paint);
    }

    /**
     * With forceUseColor false the color depends only on the sign of lastclose through
     * getColor(int), and alignment is forced to RIGHT so the text ends at right; top with bottom 0
     * selects the font-derived box.
     */
    public static void DrawZDF(Canvas canvas, int right, int top, int lastclose, int lastprice, int decimal, boolean addPercent, boolean showZDF, Paint paint, boolean forceUseColor)
    {
        String zdfStr = getZDF(lastclose, decimal, lastprice, addPercent, showZDF);
        if(!forceUseColor)
        {
            paint.setColor(getColor(lastclose));
            paint.setTextAlign(Paint.Align.RIGHT);
        }
        DrawText(canvas, zdfStr, 0, right, top, 0, paint);
    }

    /**
     * Never sets a color; with forceUseColor false only RIGHT alignment is forced, so the text
     * ends at right in the caller's color.
     */
    public static void DrawZDF_ZQ(Canvas canvas, int right, int top, int lastclose, int lastprice, int decimal, boolean addPercent, boolean showZDF, Paint paint, boolean forceUseColor)
    {
        String zdfStr = getZDF(lastclose, decimal, lastprice, addPercent, showZDF);
        if(!forceUseColor)
        {
            paint.setTextAlign(Paint.Align.RIGHT);
        }
        DrawText(canvas, zdfStr, 0, right, top, 0, paint);
    }

    public static void DrawZDF_ZQ_Out(Canvas canvas, int left, int top, int lastclose, int lastprice, int decimal, boolean addPercent, boolean showZDF, Paint paint, boolean forceUseColor)
    {
        String zdfStr = getZDF(lastclose, decimal, lastprice, addPercent, showZDF);
        if(!forceUseColor)
        {
            paint.setTextAlign(Paint.Align.RIGHT);
        }

        // The box starts at left and is one text width wide; DrawText anchors RIGHT-aligned text
        // at r, so the text begins at left.
        int l = left;
        int r = l + (int)paint.measureText(zdfStr);
        DrawText(canvas, zdfStr, l, r, top, 0, paint);
    }

    public static void DrawZDF_ZQ_Inside(Canvas canvas, int left, int top, int lastclose, int lastprice, int decimal, boolean addPercent, boolean showZDF, Paint paint, boolean forceUseColor)
    {
        String zdfStr = getZDF(lastclose, decimal, lastprice, addPercent, showZDF);
        if(!forceUseColor)
        {
            paint.setTextAlign(Paint.Align.RIGHT);
        }

        // The box ends at left, so RIGHT-aligned text ends at left.
        int l = left - (int)paint.measureText(zdfStr);
        int r = left;
        DrawText(canvas, zdfStr, l, r, top, 0, paint);
    }

    /**
     * Draws the integer rate as plain decimal digits in textColor, right-aligned so it ends at x;
     * no scaling by decimal or rate is applied.
     */
    public static void DrawInt(Canvas canvas, int x, int y, int rate, int decimal, int textColor, Paint paint)
    {
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.RIGHT);
        String text = new StringBuffer().append(rate).toString();
        canvas.drawText(text, x, y, paint);
    }

    public static String getPriceByStep(String baseprice, float hfStep, boolean UpDown, int defaultDecimal) {
        // A negative default decimal count is treated as 0.
        if(defaultDecimal < 0)
        {
            defaultDecimal = 0;
        }

        // Unparsable base text is treated as 0 rather than making the method fail.
        BigDecimal b1;
        try {
            b1 = new BigDecimal(baseprice);
        }
        catch (Exception e)
        {
            b1 = new BigDecimal("0");
        }

        int decimal2 = 0;
        // A zero step leaves the base price unchanged and contributes no decimals.
        if (0 != hfStep) {
            BigDecimal b2;
            try
            {
                // The float step is printed through String.valueOf and passed through
                // PbSTD.subZeroAndDot before BigDecimal parses it, so the decimal used is the
                // float's printed form, not its exact binary value.
                String step = PbSTD.subZeroAndDot(String.valueOf(hfStep));
                b2 = new BigDecimal(step);
            }catch (Exception e)
            {
                b2 = new BigDecimal("0");
            }

            b1 = UpDown ? b1.add(b2) : b1.subtract(b2);
            // decimal2 counts the digits after the point in the step's text; a step printed as
            // 0.05 gives 4 - 1 - 1 = 2.
            String stepText = PbSTD.subZeroAndDot(b2.toPlainString());
            if (!TextUtils.isEmpty(stepText))
            {
                int iPos = stepText.indexOf('.');
                if (iPos >= 0)
                {
                    decimal2 = stepText.length() - 1 - iPos;
                }
            }
        }

        int decimal1 = 0;
        // decimal1 counts the digits after the point of the moved price in the same way.
        baseprice = PbSTD.subZeroAndDot(b1.toPlainString());
        if(!TextUtils.isEmpty(baseprice))
        {
            int iPos = baseprice.indexOf('.');
            if(iPos >= 0)
            {
                decimal1 = baseprice.length() - 1 - iPos;
            }
        }

        // The result keeps the largest of the three decimal counts, rounding half up: base "10.5",
        // step 0.05 upward and defaultDecimal 1 give 10.55 with decimal1 and decimal2 both 2, so
        // "10.55"; with defaultDecimal 3 the text is "10.550".
        return b1.setScale(Math.max(defaultDecimal, Math.max(decimal1, decimal2)), BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    public static String getStringByInt(int rate, int decimal, int offset, boolean addThousCom)
    {
        // Returns "----" for the -999999999 marker and also for zero unless addThousCom is true.
        // The field dispatcher passes true for plain prices and hasRealLastPrice for changes, so a
        // zero change computed from a substituted price shows "----".
        if ( rate == -999999999 || (rate == 0 && !addThousCom))
        {
            return VIEW_DEFAULT_EMPTY_PRICE;
        }

        // Integer.MIN_VALUE is printed as "0".
        if (rate == Integer.MIN_VALUE)
        {
            return "0";
        }
        // An offset (the contract's price rate) of 0 falls back to 10000.
        if (offset == 0)
            offset = 10000;
        StringBuffer ret = new StringBuffer();

        if (decimal == 0)
        {
            // With no decimals the value is divided by offset, rounding half away from zero: rate
            // 15000 and offset 10000 give (15000 + 5000) / 10000 = 2, and -15000 gives (-15000 -
            // 5000) / 10000 = -2.
            return ret.append((rate + (rate > 0 ? offset / 2 : -offset / 2)) / offset).toString();
        }

        long tmp = offset;

        // Otherwise the value is rescaled from offset to a power-of-ten divisor, Pound, which
        // PbSTD derives from the number of digits in offset, and then printed with the requested
        // decimals.
        int dataLength = PbSTD.getDataLength(tmp);

        long Pound = 10000;
        if( dataLength > 0)
        {
            Pound = PbSTD.getNumberPound(dataLength - 1);
        }

        // Pound is a long, so rate * Pound is computed in long arithmetic and does not overflow
        // int before the division.
        tmp = rate * Pound / offset;

        PbSTD.DataToString(ret, tmp, decimal, (int)Pound);

        return ret.toString();
    }

    public static int getMinutesFromStart(int time, PbStockRecord curStock)
    {
        // Despite the names, hour holds time / 100 and is compared with the Start and End entries,
        // which getMinutes reads as HHMM; min is the last two digits of time. The field-14 caller
        // passes nUpdateTime / 1000, which getTradeStatus shows to be HHMMSS, so there min counts
        // seconds.
        int hour = time / 100;
        // When the last session ends past 2400, a time that is still before that end after adding
        // 2400 is treated as after midnight: with a last end of 2630, an hour value of 130 becomes
        // 2530.
        if(curStock.TradeFields > 0 && curStock.End[curStock.TradeFields - 1] > 2400)
        {
            if(hour + 2400 < curStock.End[curStock.TradeFields - 1])
            {
                hour += 2400;
            }
        }
        int min = time % 100;
        int workTime = PbViewTools.getWorkTime(curStock);
        int dealTime = 0;
        // Walks the sessions in order, adding whole sessions until the one that contains the time.
        // With sessions 930-1130 and 1300-1500 and time 101530, hour is 1015 and min 30: the first
        // session contributes getMinutes(930, 1015) = 45, the unfinished minute adds 1, and 46 is
        // returned.
        for (int i = 0; i < curStock.TradeFields; i++)
        {
            // Before a session starts, or exactly at its start with the last two digits zero, the
            // result is 0.
            if (hour < curStock.Start[i] || hour == curStock.Start[i] && 0 == min) // 还未开市，没有当日时间轴
            {
                return 0;
            }
            if (hour < curStock.End[i]) // 在某个交易时间段中
            {
                dealTime += PbViewTools.getMinutes(curStock.Start[i], hour);
                break;
            }
            // Between two sessions, a time before the midpoint (End + next Start) / 2 counts the
            // finished session in full: at 120000 with the sessions above, 1200 < (1130 + 1300) >>
            // 1 = 1215, so 120 is returned with no extra minute.
            if (i + 1 < curStock.TradeFields
                    && hour < (curStock.End[i] + curStock.Start[i + 1]) >> 1)// 超过某个交易时间段，但未超过两个时间段的中间
            {
                dealTime += PbViewTools
                        .getMinutes(curStock.Start[i], curStock.End[i]);
                break;
            }
            dealTime += PbViewTools.getMinutes(curStock.Start[i], curStock.End[i]);
        }

        if (min > 0) // 某一分钟内还未结束
            dealTime += 1;

        // The result is capped at the total from getWorkTime, so any time after the last session
        // returns the full day's minutes.
        if (dealTime < workTime)
            return dealTime;
        return workTime;
    }

    /**
     * Treats both values as HHMM and subtracts hours and minutes separately, letting a negative
     * minute part borrow from the hour part: getMinutes(1130, 1300) = 2 * 60 + (0 - 30) = 90.
     * Values past 2400 work the same way as long as both use that scale.
     */
    public static int getMinutes(int start, int end)
    {
        int min = 0;

        min += (end / 100 - start / 100) * 60;
        min += (end % 100 - start % 100);
        return min;
    }

    /**
     * Sums the lengths of the first TradeFields sessions; with zero sessions the total is 0.
     */
    public static int getWorkTime(PbStockRecord curStock)
    {
        int total = 0;
        for (int i = 0; i < curStock.TradeFields; i++)
        {
            total += PbViewTools.getMinutes(curStock.Start[i], curStock.End[i]);
        }
        return total;
    }

    /**
     * The escaped %% builds a pattern such as %.2f from decimal, so 3.14159 with decimal 2 prints
     * "3.14". String.format uses the default locale, so the decimal separator follows the device
     * settings.
     */
    public static String getStringByFloatPrice(float price, int unit, int decimal)
    {
        String format = String.format("%%.%df", decimal);
        return String.format(format, price);
    }

    /**
     * Same formatting as the overload above, without the unit parameter.
     */
    public static String getStringByFloatPrice(float price, int decimal)
    {
        String format = String.format("%%.%df", decimal);
        return String.format(format, price);
    }

    /**
     * Parses the price text through PbSTD.StringToValue and reprints it with coin decimals.
     */
    public  static String getFromatDotlenPrice(String price,int coin)
    {
        return  getStringByFloatPrice(PbSTD.StringToValue(price),coin);
    }

    /**
     * Snaps an int price to the nearest multiple of priceMovement scaled by rate: a movement of
     * 0.5 at rate 100 gives a step of 50, and price 1234 becomes round(24.68) * 50 = 1250. A zero
     * movement or zero rate returns the price unchanged.
     */
    public static int formatPriceByPriceMovement(float priceMovement, int price, int rate)
    {
        if(priceMovement == 0 || rate == 0)
            return price;

        priceMovement = priceMovement*rate;

        price = (int)(Math.round(price / priceMovement) * priceMovement);

        return  price;
    }

    public static String getStringByPrice(int price, int lastclose, int decimal, int rate)
    {
        if ( -999999999 == price)
            return VIEW_DEFAULT_EMPTY_PRICE;
        // A rate of 0 falls back to 10000.
        if (rate == 0)
            rate = 10000;
        // Larger raw values are allowed fewer decimals so the text stays short: 12345678 is at
        // least 10000000, so at most 3 decimals are shown even if decimal is 4, while values below
        // 1000000 keep up to 5.
        int max = 5;
        if (price >= 1000000000)
            max = 1;
        else if (price >= 100000000)
            max = 2;
        else if (price >= 10000000)
            max = 3;
        else if (price >= 1000000)
            max = 4;

        if (decimal > max)
            decimal = max;
        // A negative decimal count falls through to two decimals.
        if (decimal >= 0)
        {
            if (0 == decimal)
                PbSTD.LongtoString(price);
            return PbSTD.DataToString(price, decimal, rate);
        }
        return PbSTD.DataToString(price, 2, rate);
    }

    /**
     * Zero returns "0.00%" regardless of addPercent and addSign. Otherwise price * 100 is handed
     * to PbSTD.DataToString with 2 decimals, and "+" is prefixed only for a positive value when
     * addSign is set.
     */
    public static String getRateLongHu(int price, boolean addPercent, boolean addSign)
    {
        if ( price == 0 )
            return "0.00%";

        StringBuffer sb = new StringBuffer();
        PbSTD.DataToString(sb, price * 100L, 2, 0);
        if(addPercent)
            sb.append("%");
        if(addSign && price > 0)
            sb.insert(0, "+");
        return sb.toString();
    }

    public static String getStringByLongHu(long price)
    {
        if ( price == 0 )
            return "0.00";
        StringBuffer sb = new StringBuffer();
        // The sign is written first and the rest of the method works on the magnitude.
        if ( price < 0 )
        {
            sb.insert(0, "-");
            price = -price;
        }

        // Drops two digits, then rounds away two more, leaving hundredths: 12345678 gives (123456
        // + 50) / 100 = 1235, printed "12.35"; the middle append pads a one-digit remainder, so
        // 1205 prints "12.05".
        long int_price = (price / 100L + 50L) / 100L;
        return sb.append(int_price / 100L).append('.').append(int_price % 100L < 10L ? "0" : "").append(int_price % 100L).toString();
    }

    public static String getStringByVolume(long volume, int marketID, int unit, int maxwidth, boolean get0AsNullStr, boolean higher_precision) {
        // With get0AsNullStr a zero volume returns "0" before any formatting.
        if(get0AsNullStr )
        {
            if(volume == 0)
            {
                return "0";
            }
        }

        StringBuffer sb = new StringBuffer();
        // The plain path divides by unit, rounding half up for non-negative input (12345 at unit
        // 100 gives 123), and prints the magnitude; a unit of 0 or below falls back to 100.
        if (!higher_precision) {
            if (unit <= 0) {
                unit = 100;
            }

            volume = (volume + unit / 2) / unit;

            sb.append(volume < 0 ? -volume : volume);
        } else {
            // On the higher-precision path market 3 is not divided by unit; IntToWidth_HK packs
            // the raw volume with its K, M and B suffixes.
            if (marketID == 3) {
                IntToWidth_HK(volume, maxwidth, sb);
            } else {
                if (unit <= 0) {
                    unit = 100;
                }
                // Other markets divide by unit first, then IntToWidth packs the result into
                // maxwidth characters with the 万, 亿 and 万亿 suffixes.
                volume = (volume + unit / 2) / unit;

                IntToWidth(volume, maxwidth, sb);
            }
        }
        // The minus sign is added here on every path that reaches this line: IntToWidth and
        // IntToWidth_HK reserve a character for it but write only the digits of the magnitude.
        if (volume < 0) {
            sb.insert(0, "-");
        }
        return sb.toString();
    }
    /**
     * 成交额转换
     */
    public static String getStringByAmount(long volume, int marketID, int unit, int maxwidth, boolean get0AsNullStr, boolean higher_precision) {
        if (get0AsNullStr) {
            if (volume == 0) {
                return "0";
            }
        }

        // For market 3 the amount is divided by unit here before getStringByVolume; every caller
        // in this class passes unit 1, for which this division leaves the value unchanged.
        if (marketID == 3) {
            if (unit <= 0) {
                unit = 100;
            }
            volume = (volume + unit / 2) / unit;
        }

        return getStringByVolume(volume, marketID, unit, maxwidth, get0AsNullStr,higher_precision);
    }

    public static String getStringByGu(long volume, int marketID, int unit, int maxwidth, boolean get0AsNullStr) {
        if(get0AsNullStr)
        {
            if(volume == 0)
            {
                return "0";
            }
        }

        StringBuffer sb = new StringBuffer();

        if (unit <= 0) {
            unit = 100;
        }
        // Always divides by unit with rounding (0 or below means 100) and packs the result with
        // IntToWidth_Gu; the sign is added afterwards, as in getStringByVolume.
        volume = (volume + unit / 2) / unit;
        IntToWidth_Gu(volume, maxwidth, sb);
        if (volume < 0) {
            sb.insert(0, "-");
        }
        return sb.toString();
    }

    /**
     * Prints the raw volume digits with no unit division or width packing.
     */
    public static String getStringByGu_unprocess(long volume, int marketID, int unit, int maxwidth, boolean get0AsNullStr) {
        if(get0AsNullStr)
        {
            if(volume == 0)
            {
                return "0";
            }
        }

        StringBuffer sb = new StringBuffer();

        sb.append(volume);

        return sb.toString();
    }

    /**
     * 根据字段号获取HQRecord字段，在需要价格时转型成str
     * @param fieldNo	字段id
     * @param stockRecord	行情
     */
    public static String getStrPriceByFieldNo(int fieldNo,PbStockRecord  stockRecord)
    {
        // Only field 5 is formatted; any other field gives "----", and a missing record or
        // HQRecord gives an empty string.
        String retPrice="";
        if (stockRecord == null || stockRecord.HQRecord == null)
        {
            return retPrice;
        }

        switch(fieldNo)
        {
            case 5:// << 最新价
                int price = stockRecord.HQRecord.nLastPrice;
                // A missing last price is replaced by PbDataTools.getLastBasePrice, so the text
                // shows that base value rather than "----".
                if (price == -999999999) {
                    price = PbDataTools.getLastBasePrice(stockRecord);
                }

                retPrice= getStringByPrice(price,price,stockRecord.PriceDecimal,stockRecord.PriceRate);
                break;
            default:
                retPrice = VIEW_DEFAULT_EMPTY_PRICE;
                break;
        }
        return  retPrice;
    }

    public static float getPriceByFieldNo(int fieldNo,PbStockRecord  stockRecord)
    {
        // Each value goes through getStringByPrice and back through PbSTD.StringToValue, so the
        // float carries only the decimals kept in the text, and a missing value arrives as
        // whatever StringToValue makes of "----". Callers in this class compare the result with
        // -1000000000 to detect a missing price.
        String retPrice="";
        if (stockRecord == null || stockRecord.HQRecord == null)
        {
            return PbSTD.StringToValue(retPrice);
        }

        switch(fieldNo)
        {
            case 1:// << 昨日收盘
                retPrice = PbViewTools.getStringByPrice(stockRecord.HQRecord.nLastClose,stockRecord.HQRecord.nLastPrice,stockRecord.PriceDecimal,stockRecord.PriceRate);
                break;
            case 2:// << 开盘价
                retPrice = PbViewTools.getStringByPrice(stockRecord.HQRecord.nOpenPrice,stockRecord.HQRecord.nLastPrice,stockRecord.PriceDecimal,stockRecord.PriceRate);
                break;
            case 3:// << 最高价
                retPrice = PbViewTools.getStringByPrice(stockRecord.HQRecord.nHighPrice, stockRecord.HQRecord.nLastPrice, stockRecord.PriceDecimal, stockRecord.PriceRate);
                break;
            case 4:// << 最低价
                retPrice = PbViewTools.getStringByPrice(stockRecord.HQRecord.nLowPrice, stockRecord.HQRecord.nLastPrice, stockRecord.PriceDecimal, stockRecord.PriceRate);
                break;
            case 5:// << 最新价
            {
                int price = stockRecord.HQRecord.nLastPrice;
                if (price == -999999999) {
                    price = PbDataTools.getLastBasePrice(stockRecord);
                }

                retPrice= getStringByPrice(price,price,stockRecord.PriceDecimal,stockRecord.PriceRate);
                break;
            }
            case 17:// << 涨跌额
            {
                // The change is measured against the configurable base from getCustomZDPrice;
                // without a traded price, checkIfJHJJ supplies an equal best bid and ask, or the
                // base itself.
                int comparePrice = PbViewTools.getCustomZDPrice(stockRecord);

                int price = stockRecord.HQRecord.nLastPrice;
                if (price == -999999999) {
                    price = PbViewTools.checkIfJHJJ(stockRecord, comparePrice);
                }

                if(price == -999999999 || comparePrice == -999999999)
                {
                    retPrice = VIEW_DEFAULT_EMPTY_PRICE;
                }
                else {
                    retPrice = PbViewTools.getStringByPrice(price - comparePrice, price, stockRecord.PriceDecimal, stockRecord.PriceRate);

                }
                break;
            }
            case 32:// << 涨跌额2
            {
                int comparePrice = PbViewTools.getCustomZDPrice(stockRecord);

                int price = stockRecord.HQRecord.nLastPrice;
                if (price == -999999999) {
                    price = PbViewTools.checkIfJHJJ(stockRecord, comparePrice);
                }

                if(price == -999999999 || comparePrice == -999999999)
                {
                    retPrice = VIEW_DEFAULT_EMPTY_PRICE;
                }
                else {
                    retPrice = PbViewTools.getStringByPrice(price - comparePrice, price, stockRecord.PriceDecimal, stockRecord.PriceRate);

                    // The sign test uses nLastPrice rather than the substituted price.
                    if(stockRecord.HQRecord.nLastPrice - comparePrice > 0)
                    {
                        retPrice = "+" + retPrice;
                    }
                }
                break;
            }
            case 70:// 涨停价
                retPrice = PbViewTools.getStringByPrice(stockRecord.HQRecord.nUpperLimit,stockRecord.HQRecord.nUpperLimit,stockRecord.PriceDecimal,stockRecord.PriceRate);
                break;
            case 71:// 跌停价
                retPrice = PbViewTools.getStringByPrice(stockRecord.HQRecord.nLowerLimit,stockRecord.HQRecord.nLowerLimit,stockRecord.PriceDecimal,stockRecord.PriceRate);
                break;
            case 72:// 买一价
                // The best bid and ask are read from index 0 of the depth arrays, so those arrays
                // must not be empty.
                retPrice = PbViewTools.getStringByPrice(stockRecord.HQRecord.buyPrice[0], 0, stockRecord.PriceDecimal, stockRecord.PriceRate);
                break;
            case 73:// 卖一价
                retPrice = PbViewTools.getStringByPrice(stockRecord.HQRecord.sellPrice[0], 0, stockRecord.PriceDecimal, stockRecord.PriceRate);
                break;
            default:
                break;
        }
        return  PbSTD.StringToValue(retPrice);
    }


    /**
     * change takes the place of the option price in the same formulas as field 304: (strike +
     * change) / underlying - 1 for a call and 1 - (strike - change) / underlying for a put, times
     * 100. Strike 2.5, change 0.1 and underlying 2.4 give about 8.33 for a call. No option record,
     * or an OptionCP other than 0 or 1, gives 0.
     */
    public static float getYJL(float change,PbStockRecord stock1, PbStockRecord stock2)
    {
        float UnderlyingCurrent = PbViewTools.getPriceByFieldNo(5, stock2);
        // -1000000000 marks a missing underlying price, and the base price from PbDataTools is
        // used in its place.
        if(UnderlyingCurrent==-1000000000)
        {
            UnderlyingCurrent =PbDataTools.getLastBasePrice(stock2);
        }

        float UnderlyingPercent  = 0;

        if(stock1 != null && stock1.OptionRecord != null)
        {
            float StrikePrice = stock1.OptionRecord.StrikePrice;

            if(stock1.OptionRecord.OptionCP == 0)
            {
                //认购
                UnderlyingPercent = (StrikePrice + change) / UnderlyingCurrent - 1;
            }
            else if(stock1.OptionRecord.OptionCP == 1)
            {
                //认沽
                UnderlyingPercent = 1 - (StrikePrice - change) / UnderlyingCurrent;
            }
        }
        return UnderlyingPercent*100;
    }

    /**
     * A call counts when its strike is below the underlying price and a put when its strike is
     * above it; equal prices, a missing option record or any other OptionCP return false.
     */
    public static boolean isRealValueOPtion(PbStockRecord stock1, PbStockRecord stock2)
    {
        float UnderlyingCurrent = PbViewTools.getPriceByFieldNo(5, stock2);
        if(UnderlyingCurrent==-1000000000)
        {
            UnderlyingCurrent =PbDataTools.getLastBasePrice(stock2);
        }

        boolean retIsRealValueOption = false;

        if(stock1 != null && stock1.OptionRecord != null)
        {
            float StrikePrice = stock1.OptionRecord.StrikePrice; //执行价

            if(stock1.OptionRecord.OptionCP == 0) {
                if (StrikePrice < UnderlyingCurrent) {
                    retIsRealValueOption = true;//真实价值 认购执行价小于标的现价
                }
            }
            else if(stock1.OptionRecord.OptionCP==1) {
                if (StrikePrice > UnderlyingCurrent) {
                    retIsRealValueOption = true;//真实价值 认沽执行价大于标的现价
                }
            }
        }

        return  retIsRealValueOption;
    }

    /**
     * A call's move is (strike - underlying) / underlying and a put's is (underlying - strike) /
     * strike, both times 100: strike 2.6 with underlying 2.5 gives 4.0 for a call. Float division
     * by zero does not throw, so a zero price yields an infinite or NaN result.
     */
    public static float getXZD(PbStockRecord stock1, PbStockRecord stock2)
    {
            float UnderlyingCurrent = PbViewTools.getPriceByFieldNo(5, stock2);
            if(UnderlyingCurrent==-1000000000)
            {
                UnderlyingCurrent =PbDataTools.getLastBasePrice(stock2);
            }

            //计算 行权涨跌幅

        float xzdff = 0;
            if(stock1 == null || stock1.OptionRecord==null)
            {
                return xzdff;
            }

            float StrikePrice = stock1.OptionRecord.StrikePrice; //执行价

            if(stock1.OptionRecord.OptionCP == 0) {
                xzdff = (StrikePrice - UnderlyingCurrent) / UnderlyingCurrent; //认购行权涨跌幅
            }
            else if(stock1.OptionRecord.OptionCP == 1)
            {
                xzdff = (UnderlyingCurrent - StrikePrice) / StrikePrice; //认沽行权涨跌幅
            }
        return xzdff * 100;
    }

    public static String getVolume(long volume, int marketID, int unit, boolean get0AsNullStr) {
        if (marketID == 3) {
            // Market 3 multiplies by unit before the plain getStringByVolume path divides by it
            // again with rounding, so a positive volume prints as its own digits: 7 with unit 100
            // gives (700 + 50) / 100 = 7.
            return getStringByVolume(volume * unit, marketID, unit, 6, get0AsNullStr, false);
        }

        if(get0AsNullStr)
        {
            if(volume == 0)
            {
                return "0";
            }
        }

        // Outside market 3 a zero volume shows "----" unless get0AsNullStr asked for "0".
        if(volume == 0)
        {
            return VIEW_DEFAULT_EMPTY_PRICE;
        }

        StringBuffer sb = new StringBuffer();

        if(unit <= 0)
        {
            unit = 100;
        }

        // Rounded division by unit; a unit of 0 or below means 100.
        volume = (volume + unit / 2) / unit;

        sb.append(volume);

        return sb.toString();
    }



    //在max个字符宽度内输出数值，放不下时按万进位后重试，返回进位次数
    public static int WidthString(int pos ,int max, double num, StringBuffer sb)
    {
        // The whole buffer is cleared first, so anything the caller already put in sb is
        // discarded; callers must pass a buffer holding only their own digits.
        sb.delete(0, sb.length());

        // num is scaled by 10000 and handed to PbSTD with two decimals; the length arithmetic
        // below treats three characters of that text, the point and two decimals, as not counting
        // against max.
        long scaledNum = (long)(num * 10000);
        PbSTD.DataToString(sb, scaledNum, 2, 0);

        int len = sb.length();

        // Only while pos is below 2 can this branch divide by 10000 again; the first step from pos
        // 0 also gives up one character of max for the suffix.
        if (max < len - 3 && pos < 2)//小数点位占一个
            return WidthString(pos+1, pos==0?max-1:max, num/(double)10000, sb);

        // len becomes the room left after the integer digits: for a six-character text and max 5
        // it is 2, so one decimal is kept; for seven characters it is 1 and the value is printed
        // as a rounded integer; for eight it is 0 and the value is divided by 10000 again.
        len = max - len + 3;
        // This recursion has no pos limit, so the returned pos can go beyond 2 for very large
        // numbers.
        if (len < 1)
            return WidthString(pos+1, max, num / 10000, sb);
        else if (len == 1)
        {
            sb.delete(0, sb.length());
            // Adding 0.5 before the long cast rounds a positive value half up.
            sb.append((long)(num+0.5));
        }
        else
        {
            --len;

            if (len < 0)
                len = 0;
            else if (len > 2)
                len = 2;

            sb.delete(0, sb.length());
            PbSTD.DataToString(sb, scaledNum, len, 0);

        }
        // Returns how many 10000-fold steps were taken, counted from the pos passed in.
        return pos;
    }
    /**
     * Works like IntToWidth on a scale of 100: a value below 100 whose digits fit is printed as
     * is, anything else is divided by 100 before WidthString, so 150 with room for its digits
     * still becomes 1.5 plus the 万 suffix. Zero appends "----" and returns the buffer length.
     */
    public static int IntToWidth_Gu(long longlongVal, int max, StringBuffer sb)
    {
        //获取成交作为 0为空
        if(longlongVal==0)
        {
            sb.append(VIEW_DEFAULT_EMPTY_PRICE);
            return sb.length();
        }
        // A negative value recurses on its magnitude with one character less room, leaving the
        // sign to the caller.
        if (longlongVal < 0)
            return IntToWidth_Gu(-longlongVal, max-1, sb);



        sb.append(longlongVal);

        if (max >= sb.length()&& longlongVal<100 )
            return 0;

        // pos starts at 1 because the division by 100 already counts as the first step; a result
        // of 3 or more gets no suffix here.
        int pos = WidthString(1, max-1, (double)longlongVal / 100.0, sb);
        if (pos == 1)
            sb.append("万");
        else if (pos == 2)
            sb.append("亿");

            return pos;
    }
    public static int IntToWidth(long longlongVal, int max, StringBuffer sb)
    {
        //获取成交作为 0为空
        if(longlongVal==0)
        {
            sb.append(VIEW_DEFAULT_EMPTY_PRICE);
            return sb.length();
        }
        if (longlongVal < 0)
            return IntToWidth(-longlongVal, max-1, sb);



        // The digits are appended first; WidthString clears them again when scaling is needed.
        sb.append(longlongVal);

        // Plain digits are returned with 0 only when they fit and the value is below 10000, so
        // 12345 is always scaled even when max allows five digits.
        if (max >= sb.length()&& longlongVal<10000 )
            return 0;

        // For 12345 with max 6 this calls WidthString(1, 5, 1.2345); if its two-decimal text is
        // four characters, len becomes 5 - 4 + 3 = 4, two decimals are kept, pos 1 comes back and
        // 万 is appended. Results of 2 and 3 get 亿 and 万亿; larger ones get no suffix.
        int pos = WidthString(1, max-1, (double)longlongVal / 10000.0, sb);
        if (pos == 1)
            sb.append("万");
        else if (pos == 2)
            sb.append("亿");
        else if (pos == 3)
            sb.append("万亿");

        return pos;
    }
    public static int WidthString_HK(int pos ,int max, double val, StringBuffer sb)
    {
        // num is the integer part of val and len its digit count as PbSTD reports it.
        long num = (long)val;
        int len = PbSTD.getDataLength(num);

        // Stops once the integer part fits and is below 1000. At pos 1 the integer part is
        // printed; at deeper steps val × 10000 goes to PbSTD with one decimal when at most two
        // characters remain after the digits, otherwise with two.
        if (max >= len && val < 1000.0)
        {
            int char_for_digit = max-len;
            if (pos>1 && char_for_digit<= 2)
                PbSTD.DataToString(sb, (long)(val*10000), 1, 0);
            else if (pos>1 && char_for_digit>2)
                PbSTD.DataToString(sb, (long)(val*10000), 2, 0);
            else
                sb.append(num);
            return pos;
        }

        // IntToWidth_HK starts at pos 1, so on that path max is never reduced here.
        max = (pos==0)?(max-1):max;

        // Divides by 1000 per step and stops deepening at pos 3.
        if (pos < 3)
            return WidthString_HK(pos+1, max, val/1000.0, sb);
        return pos;
    }
    public static int IntToWidth_HK(long val, int max, StringBuffer sb)
    {
        //获取成交作为 0为空
        if(val==0)
        {
            sb.append(VIEW_DEFAULT_EMPTY_PRICE);
            return sb.length();
        }

        if (val < 0)
            return IntToWidth_HK(-val, max-1, sb);

        int len = PbSTD.getDataLength(val);

        // Plain digits need strict room (max greater than the digit count) and a value below
        // 10000.
        if (max > len && val < 10000)
        {
            sb.append(val);
            return 0;
        }

        // For 2500000 with max 6: at pos 1 the value 2500 is not below 1000, so pos 2 receives
        // 2.5; its single digit leaves four characters, so 25000 goes to PbSTD with two decimals
        // and M is appended.
        int pos = WidthString_HK(1, max-1, (double)val / 1000.0, sb);

        if (pos == 1)
            sb.append("K");
        else if (pos == 2)
            sb.append("M");
        else if (pos == 3)
            sb.append("B");

        return pos;
    }
    /**
     * Returns latestPrice / |price| scaled by 10000, rounded half away from zero: 123 against 7000
     * gives 175.71 + 0.5, cast to 176, and -123 gives -175.71 - 0.5, cast to -176. Because the
     * base's magnitude is used, the sign follows latestPrice. A zero or missing base returns the
     * -999999999 marker.
     */
    public static int getZDF(int latestPrice, int price)
    {

        if(price == 0 || price == -999999999)
        {
            return -999999999;
        }

        double d = 0.5;
        if(latestPrice <= 0)
        {
            d = -0.5;
        }

        return	(int)(latestPrice * 10000.0 / Math.abs(price) + d);
    }
    /**
     * Delegates with hasRealLastPrice true, so the price == 0 check in getZDFString never blanks
     * the result from this entry point.
     */
    public static String getZDF(int price, int lastclose, int lastTrade,boolean addPercent, boolean autoAddJianHao)
    {
        return  getZDFString(price,lastclose,lastTrade,addPercent,autoAddJianHao,true);
    }

    public static String getZDFString(int price, int lastclose, int lastTrade,boolean addPercent, boolean autoAddJianHao,boolean hasRealLastPrice)
    {
        // Without a real traded price (the change came from a substituted price), a zero change
        // shows "----".
        if(price == 0 && !hasRealLastPrice)
        {
            return VIEW_DEFAULT_EMPTY_PRICE;
        }

        String text;
        int zdf = getZDF(price, lastclose);

        // A missing base, or a zero ratio when the traded price itself is the marker, also gives
        // "----".
        if(zdf == -999999999 || (zdf == 0 && lastTrade == -999999999))
        {
            return VIEW_DEFAULT_EMPTY_PRICE;
        }
        else if(zdf < 0 && !autoAddJianHao)
        {
            // With autoAddJianHao false a negative ratio is printed as its magnitude; with it true
            // the sign is kept.
            zdf = -zdf;
        }

        // zdf is the ratio × 10000, so 150 stands for 1.50%.
        StringBuffer sb = new StringBuffer();

        // A ratio of 1000 or more in magnitude, that is 10% and beyond, keeps one decimal so large
        // moves do not widen the text; smaller ratios keep two.
        if (zdf >= 1000 || zdf <= -1000)
            PbSTD.DataToString(sb, zdf * 100L, 1, 0);
        else
            PbSTD.DataToString(sb, (long) (zdf)* 100L, 2, 0);

        if(addPercent)
        {
            sb.append("%");
        }
        text = sb.toString();
        return text;
    }

    /**
     * Computes the ratio with getHSL(volume, capital) and formats it as a percentage.
     */
    public static String getHSL(double voluem,double flow,boolean showPercent)
    {
        String sResult = PbViewTools.getHSL(getHSL(voluem,flow),showPercent);

        return sResult;
    }

    /**
     * fValue is a fraction: 0.0123 prints as "1.23", plus "%" when asked; an exact zero prints
     * "----". String.format uses the default locale.
     */
    public static String getHSL(double fValue,boolean showPercent)
    {
        String sResult = VIEW_DEFAULT_EMPTY_PRICE;
        if (fValue == 0)
        {
            sResult = VIEW_DEFAULT_EMPTY_PRICE;
        }
        else
        {
            StringBuffer sb = new StringBuffer();
            sb.append(String.format("%.2f", fValue * 100));
            if (showPercent)
                sb.append("%");
            sResult = sb.toString();
        }
        return sResult;
    }

    /**
     * capital is multiplied by 10000 before dividing, so volume 500000 over capital 100 gives 0.5;
     * zero capital returns 0, which the formatter shows as "----".
     */
    public static double getHSL(double volume, double captial)
    {
        double fResult = 0;
        fResult = captial != 0 ? (volume / (captial * 10000)) : 0;

        return fResult;
    }

    /**
     * A zero divisor or the missing-price marker gives "----"; otherwise the quotient goes to
     * getSYL(double).
     */
    public static String getSYL(double price,double earn)
    {
        if(earn == 0 || price == -999999999)
        {
            return VIEW_DEFAULT_EMPTY_PRICE;
        }
        String sResult = PbViewTools.getSYL(price/earn);

        return sResult;
    }

    /**
     * Non-positive ratios show "----", so a negative divisor never prints a negative figure; price
     * 20 over 0.5 prints "40.00".
     */
    public static String getSYL(double fValue)
    {
        if(fValue <= 0)
        {
            return VIEW_DEFAULT_EMPTY_PRICE;
        }
        StringBuffer sb = new StringBuffer();
        sb.append(String.format("%.2f", fValue));

        return	sb.toString();
    }
    /**
     * price is a ratio scaled by 10000 as produced by getZDF; multiplying by 100 and printing two
     * decimals through PbSTD gives the percentage digits, with "%" appended only when
     * autoAddJianHao is true. Zero shows "----".
     */
    public static String getZHENFU(int price,boolean autoAddJianHao)
    {
        String text;

        if(price == 0)
        {
            text = VIEW_DEFAULT_EMPTY_PRICE;
        }
        else
        {
            StringBuffer sb = new StringBuffer();
            PbSTD.DataToString(sb, (long) (price)* 100L, 2, 0);
            if(autoAddJianHao)
            {
                sb.append("%");
            }
            text = sb.toString();
        }
        return text;
    }

    /**
     * Produces exactly the text of getZHENFU.
     */
    public static String getRate(int price,boolean autoAddJianHao)
    {
        return  getZHENFU(price,autoAddJianHao);
    }

    /**
     * Compares with 0, so a positive value takes the up color, a negative one the down color and
     * zero the equal color.
     */
    public static int getColor(float value){
        return getColor( value, 0);
    }

    /**
     * The first branch gives the equal color to a zero value even when ref is non-zero; otherwise
     * the value is compared with ref. NaN fails every comparison and keeps the equal color.
     */
    public static int getColor(float value, float ref)
    {
        int color = PbThemeManager.getInstance().getEqualColor();
        {
            if (value == 0 && ref != 0)
                color = PbThemeManager.getInstance().getEqualColor();
            else if (value > ref)
                color = PbThemeManager.getInstance().getUpColor();
            else if (value < ref)
                color = PbThemeManager.getInstance().getDownColor();
        }
        return color;
    }

    /**
     * Sign-only variant: zero and NaN take the equal color, positive up and negative down.
     */
    public static int getFDYKColor(float value)
    {
        int color = PbThemeManager.getInstance().getEqualColor();
        {
            if (value == 0)
                color = PbThemeManager.getInstance().getEqualColor();
            else if (value > 0)
                color = PbThemeManager.getInstance().getUpColor();
            else if (value < 0)
                color = PbThemeManager.getInstance().getDownColor();
        }
        return color;
    }

    /**
     * 主题色 涨跌色 转色用
     * @param price 数值
     * @return int
     */
    public static int getColor(int price)
    {
        return getColor(price, 0);
    }

    /**
     * 主题色，特殊文字 转色用
     * @param price 数值
     * @return 色号
     */
    public static int getColorWhite(int price)
    {
        return getColorWhite(price, 0);
    }
    /**
     * Same comparison as getColor(int, int), but the neutral case is a fixed RGB rather than a
     * theme color; only a missing price with a known reference takes the theme's equal color.
     */
    public static int getColorWhite(int price, int lastprice)
    {
        int pricecolor;
        pricecolor = Color.rgb(236, 237, 239);
        {
            if (price == -999999999 && lastprice != -999999999)
                pricecolor = PbThemeManager.getInstance().getEqualColor();
            else if (price > lastprice)
                pricecolor = PbThemeManager.getInstance().getUpColor();
            else if (price < lastprice)
                pricecolor = PbThemeManager.getInstance().getDownColor();
        }
        return pricecolor;
    }

    /**
     * A missing price with a present reference is handled first because the marker -999999999
     * would otherwise compare as lower and show the down color.
     */
    public static int getColor(int price, int lastprice) {
        int pricecolor;
        pricecolor = PbThemeManager.getInstance().getEqualColor();
        {
            if (price == -999999999 && lastprice != -999999999)
                pricecolor = PbThemeManager.getInstance().getEqualColor();
            else if (price > lastprice)
                pricecolor = PbThemeManager.getInstance().getUpColor();
            else if (price < lastprice)
                pricecolor = PbThemeManager.getInstance().getDownColor();
        }
        return pricecolor;
    }

    /**
     * 1买 2卖
     * @param direct
     * @return int
     */
    public static int getTradeDirectColor(byte direct)
    {
        // Direction 1 takes the up color, 2 the down color and any other value the equal color.
        int color = PbThemeManager.getInstance().getEqualColor();
        if (direct == 1)
            color = PbThemeManager.getInstance().getUpColor();
        else if (direct == 2)
            color = PbThemeManager.getInstance().getDownColor();
        return color;

    }

    /**
     * 计算需要的颜色
     * @param price
     * @param lastprice 比较基价
     * @return
     */
    public static int getTradeColor(int price, int lastprice) {
        // Same ordering as getColor(int, int), with a fixed RGB instead of the theme for the
        // neutral cases.
        int pricecolor;
        pricecolor = Color.rgb(0, 73, 164);
        {
            if (price == -999999999 && lastprice != -999999999)
                pricecolor = Color.rgb(0, 73, 164);
            else if (price > lastprice)
                pricecolor = PbThemeManager.getInstance().getUpColor();
            else if (price < lastprice)
                pricecolor = PbThemeManager.getInstance().getDownColor();
        }
        return pricecolor;
    }

    /**
     * 计算需要的颜色
     * @param price
     * @param lastprice 比较基价
     * @return
     */
    public static int getTradeColor(String price, String lastprice)
    {
        int pricecolor;
        pricecolor = Color.rgb(0, 73, 164);
        // Null or empty text keeps the fixed neutral RGB.
        if ( null == price || price.length()<=0 || null==lastprice || lastprice.length()<=0 )
        {

        }
        else
        {
            try {
                // Double.valueOf throws NumberFormatException on non-numeric text; the catch
                // prints the stack trace and falls back to the neutral color. A zero price against
                // a non-zero reference counts as neutral rather than down.
                double d_price = Double.valueOf(price);
                double d_lastprice = Double.valueOf(lastprice);
                if ( d_price == 0 && d_lastprice !=0 )
                {
                    pricecolor = Color.rgb(0, 73, 164);
                }
                else if ( d_price > d_lastprice )
                {
                    pricecolor = PbThemeManager.getInstance().getUpColor();
                }
                else if ( d_price < d_lastprice )
                {
                    pricecolor = PbThemeManager.getInstance().getDownColor();
                }
            } catch (Exception e) {
                e.printStackTrace();
                pricecolor = Color.rgb(0, 73, 164);
            }
        }
        return pricecolor;
    }

    /**
     * 买卖力组
     * @param value
     * @return
     */
    public static int getMMQColor(double value)
    {
        // Maps a value in -100..100 to one of nine fixed colors, with zero on its own and bands
        // ending at 20, 40, 70 and 100 on each side. Anything outside that range, or NaN, returns
        // -1, which as a color int equals Color.WHITE.
        if ( value == 0 )
            return Color.rgb(50, 50, 50);
        else if ( value > 0d && value <= 20d )
            return Color.rgb(90, 0, 0);
        else if ( value > 20d && value <= 40d )
            return Color.rgb(180, 0, 0);
        else if ( value > 40d && value <= 70d )
            return Color.rgb(255, 0, 0);
        else if ( value > 70d && value <= 100d )
            return Color.rgb(255, 0, 255);
        else if ( value >= -20d && value < 0d )
            return Color.rgb(0, 90, 0);
        else if ( value >= -40d && value < -20d )
            return Color.rgb(0, 180, 0);
        else if ( value >= -70d && value < -40d )
            return Color.rgb(0, 255, 0);
        else if ( value >= -100d && value < -70d )
            return Color.rgb(0, 255, 255);
        else
            return -1;
    }

    /**
     * Inserts dashes after the fourth and sixth characters of a yyyymmdd string; everything from
     * the seventh character on is kept, text shorter than 8 is returned unchanged, and a null
     * argument throws.
     */
    public static String formatDate(String in)
    {
        if ( in.length() < 8 )
            return in;
        StringBuffer sb = new StringBuffer();
        return sb.append(in.substring(0, 4)).append("-").append(in.substring(4,6)).append("-").append(in.substring(6)).toString();
    }

    /**
     * Splits a yyyymmdd int arithmetically without zero padding, so a month of 3 and a day of 5
     * print as -3-5 after the year.
     */
    public static String formatDateFromINT(int in)
    {
        StringBuffer sb = new StringBuffer();

        return sb.append(in/10000).append("-").append((in/100)%100).append("-").append(in%100).toString();
    }

    /**
     * Reads HHMMSS text: a five-character value is left-padded with 0, so "93000" becomes "093000"
     * and prints "09:30"; the seconds are dropped and text under five characters is returned as
     * is.
     */
    public static String formatTime(String in)
    {
        if ( in.length() < 5 )
            return in;
        StringBuffer sb = new StringBuffer();
        if ( in.length() == 5 )
            in = "0" + in;
        return sb.append(in.substring(0, 2)).append(":").append(in.substring(2,4)).toString();
    }

    /**
     * Calendar months are zero-based, hence nMon - 1. set leaves the MILLISECOND field of the
     * current instant in place, so the moment built carries the current sub-second part. The
     * result is true once the current time is past that moment plus receivedTime milliseconds.
     */
    public static boolean isNowTimeExpired( int nYear,int nMon, int nDay,
                                            int nHour,int nMin, int nSec, long receivedTime)
    {
        boolean ret = false;
        Calendar ca = Calendar.getInstance();
        ca.set(nYear, nMon-1, nDay, nHour, nMin, nSec);
        long nTime = ca.getTimeInMillis() +receivedTime;
        if( System.currentTimeMillis() >nTime )
        {
            ret = true;
        }
        return ret;
    }

    /**
     * dateEnd is a yyyymmdd int split arithmetically; today's month is made one-based to match.
     */
    public static double getYearsDruationFromToday( int dateEnd )
    {
        Calendar ca = Calendar.getInstance();
        double y = PbFinanceModel.TimeDruation2Years( ca.get(Calendar.YEAR), ca.get(Calendar.MONTH)+1, ca.get(Calendar.DATE),
                dateEnd/10000, (dateEnd/100)%100, dateEnd%100 );

        return y;
    }

    /**
     * A dateBeg of 0 or below means today.
     */
    public static int getDaysDruationFromToday( int dateBeg, int dateEnd )
    {
        int begYear, begMonth, begDay;

        if ( dateBeg <=0 )
        {
            Calendar ca = Calendar.getInstance();
            begYear = ca.get(Calendar.YEAR);
            begMonth = ca.get(Calendar.MONTH)+1;
            begDay = ca.get(Calendar.DATE);
        }
        else
        {
            begYear = dateBeg/10000;
            begMonth = (dateBeg/100)%100;
            begDay = dateBeg%100;
        }

        int d = PbFinanceModel.TimeDruation2Days(begYear, begMonth, begDay,
                dateEnd/10000, (dateEnd/100)%100, dateEnd%100 );

        return d;
    }

    /**
     * True only when dateEnd falls in the current calendar year and month and its day has not
     * passed yet; today itself counts.
     */
    public static boolean isStrikeDateInMonth( int dateEnd )
    {
        Calendar ca = Calendar.getInstance();
        int todayYear = ca.get(Calendar.YEAR);
        int todayMonth = ca.get(Calendar.MONTH)+1;
        int todayDay = ca.get(Calendar.DATE);


        int strikeDateYear = dateEnd/10000;
        int strikeDateMonth = (dateEnd/100)%100;
        int strikeDateDay = dateEnd%100;

        boolean isSameMonth = (todayYear == strikeDateYear) && (todayMonth == strikeDateMonth) && ( todayDay <= strikeDateDay );
        return isSameMonth;
    }

    /**
     * Returns the step of the first threshold the price is below: 3000 falls under 5000, so the
     * step is 50. A negative price stops at index 0 and gets step 0, and so does a price at or
     * above the last threshold, where the loop finds nothing.
     */
    public static int getHKPriceUnit(int nPrice)
    {
        int unit = 0;
        for (int i = 0; i < hkPriceThresholds.length; i++)
        {
            if (nPrice < hkPriceThresholds[i])
            {
                unit = hkPriceSteps[i];
                break;
            }
        }
        return unit;
    }

    public static int getHKPriceByStep(int nPrice, boolean isUp){
        int unit = 0;
        int nResult = 0;

        // Moving up uses the band the price is strictly inside; moving down uses <=, so a price
        // sitting on a threshold steps down by the lower band's tick: 2500 goes up by 50 to 2550
        // but down by 10 to 2490.
        if(isUp){
            nResult = nPrice;
            for (int i = 0; i < hkPriceThresholds.length; i++)
            {
                if (nPrice < hkPriceThresholds[i])
                {
                    unit = hkPriceSteps[i];
                    nResult += unit;
                    break;
                }
            }
        }
        else{
            nResult = nPrice;
            for (int i = 0; i < hkPriceThresholds.length; i++)
            {
                if (nPrice <= hkPriceThresholds[i])
                {
                    unit = hkPriceSteps[i];
                    nResult -= unit;
                    break;
                }
            }
        }

        // The result is truncated to a multiple of the step, so an off-grid 2537 moving up becomes
        // 2587 and then 2550; with no step found the price comes back unchanged.
        if ( unit > 0)
        {
            nResult /= unit;
            nResult *= unit;
        }
        return nResult;
    }

    /**
     * Same-sign inputs give the truncated mean. Mixed signs give half the distance between them,
     * signed like the value with the larger magnitude: 7 and -3 give (7 + 3) / 2 = 5, while 3 and
     * -7 give (-3 - 7) / 2 = -5.
     */
    public static long getAverage(long op, long np) {
        long larger = op >= np ? op : np;
        long smaller = op >= np ? np : op;
        if (larger > 0 && smaller < 0)
            return larger > Math.abs(smaller) ? (larger - smaller) / 2 : (-larger + smaller) / 2;
        else
            return (larger + smaller) / 2;
    }

    // 获取现行价
    public static float getFloatPriceByFieldID(PbStockRecord curStock,
                                               int fieldID) {
        // Fields 1 to 5 are divided by the contract's price rate through getFloatPriceByInt; other
        // fields, a missing record and the missing-price marker all give -1000000000, which
        // callers test for.
        if (curStock == null || curStock.HQRecord == null)
            return -1000000000;
        if (1 == fieldID) // 昨收
            return getFloatPriceByInt(curStock.HQRecord.nLastClose,
                    curStock.PriceDecimal, curStock.PriceRate);
        else if (2 == fieldID) // 今开
            return getFloatPriceByInt(curStock.HQRecord.nOpenPrice,
                    curStock.PriceDecimal, curStock.PriceRate);
        else if (3 == fieldID) // 最高
            return getFloatPriceByInt(curStock.HQRecord.nHighPrice,
                    curStock.PriceDecimal, curStock.PriceRate);
        else if (4 == fieldID) // 最低
            return getFloatPriceByInt(curStock.HQRecord.nLowPrice,
                    curStock.PriceDecimal, curStock.PriceRate);
        else if (5 == fieldID) // 现行价
            return getFloatPriceByInt(curStock.HQRecord.nLastPrice,
                    curStock.PriceDecimal, curStock.PriceRate);

        return -1000000000;
    }

    public static String getStringByFieldIDAllMarket(PbStockRecord curStock, int fieldID, PbStockRecord underLineStock, PbStockBaseInfoRecord curStockBaseInfo) {
        boolean isStockBaseInfoField = false;
        String modifiedData = VIEW_DEFAULT_EMPTY_PRICE;

        if (curStock == null)
            return modifiedData;

        // These field IDs need the base-info record and go to the base-info overload whatever the
        // market.
        if(fieldID == 15 ||
           fieldID == 16 ||
           fieldID == 25 ||
           fieldID == 26 ||
           fieldID == 80 ||
           fieldID == 87 ||
           fieldID == 400 ||
           fieldID == 83 ||
           fieldID == 84 ||
           fieldID == 85
        )
        {
            isStockBaseInfoField = true;
        }

        if ( isStockBaseInfoField ) {
            modifiedData = getStringByFieldID(curStock,curStockBaseInfo,fieldID);
        }
        else
            if(PbDataTools.isStockQiQuan(curStock.MarketID) || PbDataTools.isStockQHQiQuan(curStock.MarketID,curStock.GroupFlag) || PbDataTools.isStockGZQiQuan(curStock.MarketID,curStock.GroupFlag)){
                // Option contracts of the three kinds tested go to the overload that takes the
                // underlying; ZQ contracts go to the base-info overload, which forwards fields it
                // does not handle without an underlying; all others use the underlying overload.
                modifiedData = getStringByFieldID(curStock, fieldID, underLineStock);
            }else{
                if (PbDataTools.isStockZQ(curStock)){
                    modifiedData = getStringByFieldID(curStock,curStockBaseInfo,fieldID);
                }else
                    modifiedData = getStringByFieldID(curStock, fieldID, underLineStock);
            }

        return modifiedData;
    }

    public static String getStringByFieldID(PbStockRecord curStock, PbStockBaseInfoRecord curStockBaseInfo, int fieldID)
    {
        return  getStringByFieldID(curStock,curStockBaseInfo,fieldID,false);
    }

    public static String getStringByFieldID(PbStockRecord curStock, PbStockBaseInfoRecord curStockBaseInfo, int fieldID,boolean higer)
    {
        if (curStock == null)
            return VIEW_DEFAULT_EMPTY_PRICE;

        if (15 == fieldID)//换手率
        {
            // Field 15 needs both records: without HQRecord it returns "", without base info
            // "----".
            if (curStock.HQRecord != null ) {

                return  (curStockBaseInfo==null) ? VIEW_DEFAULT_EMPTY_PRICE : PbViewTools.getHSL(curStock.HQRecord.volume, curStockBaseInfo.FlowCapital, true);

            } else {

                return "";
            }
        }
        else if (25 == fieldID)//振幅
        {
            if (curStock.HQRecord != null) {

                // The range is the difference of two ratios to the base price, each rounded by
                // getZDF: high 10500, low 9800 and base 10000 give 500 - (-200) = 700, which
                // getZHENFU prints with a percent sign. Field 25 of the four-argument overload
                // instead rounds a single ratio of high minus low.
                int lastBasePrice = PbDataTools.getLastBasePrice(curStock);
                int fZhenFu = getZDF(curStock.HQRecord.nHighPrice - lastBasePrice, lastBasePrice)
                        - getZDF(curStock.HQRecord.nLowPrice - lastBasePrice, lastBasePrice);
                return PbViewTools.getZHENFU(fZhenFu, true);

            } else {
                return "";
            }
        }

        else if (16 == fieldID)//市盈率
        {

            // Index contracts and missing base info show "----"; the divisor is ForecastAvgProfit,
            // and getSYL blanks zero and negative results.
            if ( curStockBaseInfo!=null && !PbDataTools.isStockIndex(curStock.MarketID,curStock.GroupFlag)) {
                double fForcastEarn = curStockBaseInfo.ForecastAvgProfit;

                return getSYL(PbViewTools.getFloatPriceByFieldID(curStock, 5), fForcastEarn);
            } else {
                return VIEW_DEFAULT_EMPTY_PRICE;
            }
        }
        else if (83 == fieldID)//总股本
        {
            // Capital figures are multiplied by 10000 and cast to long, then packed with unit 1
            // and higher precision: K, M and B suffixes for market 3, the 万 family elsewhere.
            return (curStock.HQRecord !=null)?
                            curStockBaseInfo==null? VIEW_DEFAULT_EMPTY_PRICE : PbViewTools.getStringByAmount((long)(curStockBaseInfo.TotalCapital *10000),curStock.HQRecord.MarketID,1,6,false,true)
                            : "";

        }
        else if (80 == fieldID)//流通股本
        {
            return (curStock.HQRecord !=null)?
                            curStockBaseInfo==null? VIEW_DEFAULT_EMPTY_PRICE : PbViewTools.getStringByAmount((long)(curStockBaseInfo.FlowCapital *10000),curStock.HQRecord.MarketID,1,6, false, true)
                            : "";
        }
        else if (84 == fieldID)//流通市值
        {
            // Market value multiplies the last price from getPriceByFieldNo, already divided by
            // the price rate, by the capital times 10000; the higer flag chooses between packed
            // and plain-digit output.
            return (curStock.HQRecord !=null)?
                            (curStockBaseInfo!=null && !PbDataTools.isStockIndex(curStock.MarketID,curStock.GroupFlag))
                                    ? PbViewTools.getStringByAmount((long)(getPriceByFieldNo(5, curStock) * curStockBaseInfo.FlowCapital *10000),curStock.HQRecord.MarketID,1,6, false, higer)
                                    : VIEW_DEFAULT_EMPTY_PRICE
                            : "";
        }
        else if (85 == fieldID)//总市值
        {
            return (curStock.HQRecord !=null)?
                            (curStockBaseInfo!=null && !PbDataTools.isStockIndex(curStock.MarketID,curStock.GroupFlag))
                                    ? PbViewTools.getStringByAmount((long)(getPriceByFieldNo(5, curStock) * curStockBaseInfo.TotalCapital *10000),curStock.HQRecord.MarketID,1,6, false, higer)
                                    : VIEW_DEFAULT_EMPTY_PRICE
                            : "";
        }
        else if (26 == fieldID)//市净率
        {
            // Uses AvgNetAssets as the divisor, with the same blanking of zero and negative
            // results by getSYL.
            return (curStockBaseInfo!=null && !PbDataTools.isStockIndex(curStock.MarketID,curStock.GroupFlag))
                    ? getSYL(PbViewTools.getFloatPriceByFieldID(curStock, 5), curStockBaseInfo.AvgNetAssets)
                    : VIEW_DEFAULT_EMPTY_PRICE;
        }
        else if (87 == fieldID)//每股净资产
        {

            return (curStockBaseInfo == null || PbDataTools.isStockIndex(curStock.MarketID,curStock.GroupFlag))
                    ? VIEW_DEFAULT_EMPTY_PRICE
                    : String.format("%.2f", curStockBaseInfo.AvgNetAssets);


        }
        else if (400 == fieldID )
        {
            // Field 400 here is the last price times the fixed factor 1.17 with two decimals,
            // unlike case 400 of the four-argument overload, which uses the contract's fShuiLv.
            return String.format("%.2f", getFloatPriceByFieldID(curStock, 5) * 1.17);

        }
        // Every other field is delegated without an underlying record.
        return getStringByFieldID(curStock, fieldID, null);
    }

    public static void setZDSortBaseType(PbJSONObject order, int fieldno, String mode)
    {
        if(order == null)
            return;
        switch (fieldno)
        {
            case 61:
            case 62:
                // Only fields 61 and 62 write anything: the base type configured for mode is
                // translated (1 to "1", 0 to "2", 2 to "3", anything else "0") and stored under
                // key "9". Case 62 runs on into default, which only breaks.
                int zdPriceType = PbGlobalData.getInstance().getZDPriceType(mode);
                String value = "0";
                value = (zdPriceType == 1)? "1" : (zdPriceType == 0)? "2" : ((zdPriceType == 2)? "3" : "0");
                order.put("9" ,value,false);
            default:
                break;
        }
    }

    public static int getCustomZDPrice(PbStockRecord stock)
    {
        int nZdCompare = -999999999;

        // The group tests run in a fixed order and the first match wins: the QH group (QH, QH
        // options and GZ options), then WP, XH, ZQ, plain options and finally OTHERS, each reading
        // its own type from PbGlobalData.
        if ( null != stock && stock.HQRecord != null )
        {
            //判断是否期货
            if(PbDataTools.isStockQH(stock.HQRecord.MarketID,stock.GroupFlag) ||   PbDataTools.isStockQHQiQuan(stock.HQRecord.MarketID,stock.GroupFlag) || PbDataTools.isStockGZQiQuan(stock.HQRecord.MarketID,stock.GroupFlag))
            {

                //期货读取期货的设置
                int zdType = PbGlobalData.getInstance().getZDPriceType("QH");

                // Type 1 selects nLastClear, 0 nLastClose and 2 nOpenPrice; any other configured
                // type leaves the marker in place.
                if(zdType == 1)
                {
                    nZdCompare = stock.HQRecord.nLastClear;
                }
                else if(zdType == 0)
                {
                     nZdCompare = stock.HQRecord.nLastClose;
                }
                else if(zdType == 2)
                {
                     nZdCompare = stock.HQRecord.nOpenPrice;
                }

            }
            else
            {
                //不是期货的
                if(PbDataTools.isStockWP(stock.HQRecord.MarketID,stock.GroupFlag))
                {
                    int zdType = PbGlobalData.getInstance().getZDPriceType("WP");

                    if(zdType == 1)
                    {
                        nZdCompare = stock.HQRecord.nLastClear;
                    }
                    else if(zdType == 0)
                    {
                        nZdCompare = stock.HQRecord.nLastClose;
                    }
                    else if(zdType == 2)
                    {
                       nZdCompare = stock.HQRecord.nOpenPrice;
                    }

                }
                else if(PbDataTools.isStockXH(stock.HQRecord.MarketID,stock.GroupFlag))
                {
                    int zdType = PbGlobalData.getInstance().getZDPriceType("XH");

                    if(zdType == 1)
                    {
                        nZdCompare = stock.HQRecord.nLastClear;
                    }
                    else if(zdType == 0)
                    {
                        nZdCompare = stock.HQRecord.nLastClose;
                    }
                    else if(zdType == 2)
                    {
                       nZdCompare = stock.HQRecord.nOpenPrice;
                    }
                }
                else if(PbDataTools.isStockZQ(stock.HQRecord.MarketID,stock.GroupFlag))
                {
                    // The ZQ group has no type-1 branch, so a type of 1 there falls through to the
                    // default base.
                    int zdType = PbGlobalData.getInstance().getZDPriceType("ZQ");
                    if(zdType  == 0)
                    {
                        nZdCompare = stock.HQRecord.nLastClose;
                    }
                    else if(zdType == 2)
                    {
                        nZdCompare = stock.HQRecord.nOpenPrice;
                    }
                }
                else
                {
                    //判断是否是期权
                    if(PbDataTools.isStockQiQuan(stock.HQRecord.MarketID))
                    {
                        int zdType = PbGlobalData.getInstance().getZDPriceType("QQ");
                        if(zdType  == 1)
                        {
                            nZdCompare = stock.HQRecord.nLastClear;
                        }
                        else if(zdType == 0)
                        {
                           nZdCompare = stock.HQRecord.nLastClose;
                        }
                        else if(zdType == 2)
                        {
                            nZdCompare = stock.HQRecord.nOpenPrice;
                        }
                    }
                    else
                    {
                        int zdType = PbGlobalData.getInstance().getZDPriceType("OTHERS");
                        if(zdType  == 1)
                        {
                            nZdCompare = stock.HQRecord.nLastClear;
                        }
                        else if(zdType == 0)
                        {
                            nZdCompare = stock.HQRecord.nLastClose;
                        }
                        else if(zdType == 2)
                        {
                           nZdCompare = stock.HQRecord.nOpenPrice;
                        }
                    }
                }
            }

        }

        /***********默认计算行情偏移量**********/
        if ( nZdCompare == -999999999 )
        {
            // Every case that still holds the marker, including a selected field that itself holds
            // -999999999, falls back to PbDataTools.getLastBasePrice.
            nZdCompare = PbDataTools.getLastBasePrice(stock);
        }
        return nZdCompare;
    }
    public static int getCustomZDComparePriceForKLine(PbStockRecord stock,PbKLineRecord curKLineItem,PbKLineRecord preKLineItem)
    {
        int nZdCompare;

        // Same group order and type mapping as getCustomZDPrice, but read from bars: type 1 takes
        // the current bar's clearPrice, 0 its close and 2 the previous bar's open, so preKLineItem
        // must be non-null when type 2 is configured.
        if (null != stock && stock.HQRecord != null && curKLineItem != null)
        {
            //判断是否期货
            if(PbDataTools.isStockQH(stock.HQRecord.MarketID,stock.GroupFlag) ||   PbDataTools.isStockQHQiQuan(stock.HQRecord.MarketID,stock.GroupFlag) || PbDataTools.isStockGZQiQuan(stock.HQRecord.MarketID,stock.GroupFlag))
            {

                //期货读取期货的设置
                int zdType = PbGlobalData.getInstance().getZDPriceType("QH");

                if(zdType == 1)
                {
                    nZdCompare =curKLineItem.clearPrice;
                }
                else if(zdType == 0)
                {
                    nZdCompare =curKLineItem.close;
                }
                else if(zdType == 2)
                {
                    nZdCompare =preKLineItem.open;
                }
                else{
                    nZdCompare = -999999999;
                }
            }
            else
            {
                //不是期货的
                if(PbDataTools.isStockWP(stock.HQRecord.MarketID,stock.GroupFlag))
                {
                    int zdType = PbGlobalData.getInstance().getZDPriceType("WP");

                    if(zdType == 1)
                    {
                        nZdCompare = curKLineItem.clearPrice;
                    }
                    else if(zdType == 0)
                    {
                        nZdCompare = curKLineItem.close;
                    }
                    else if(zdType == 2)
                    {
                        nZdCompare = preKLineItem.open;
                    }
                    else{
                        nZdCompare = -999999999;
                    }

                }
                else if(PbDataTools.isStockXH(stock.HQRecord.MarketID,stock.GroupFlag))
                {
                    int zdType = PbGlobalData.getInstance().getZDPriceType("XH");

                    if(zdType == 1)
                    {
                        nZdCompare = curKLineItem.clearPrice;
                    }
                    else if(zdType == 0)
                    {
                        nZdCompare = curKLineItem.close;
                    }
                    else if(zdType == 2)
                    {
                        nZdCompare =  preKLineItem.open;
                    }
                    else{
                        nZdCompare = -999999999;
                    }
                }
                else if(PbDataTools.isStockZQ(stock.HQRecord.MarketID,stock.GroupFlag))
                {
                    // ZQ again has no type-1 case and falls to the default.
                    int zdType = PbGlobalData.getInstance().getZDPriceType("ZQ");
                    if(zdType  == 0)
                    {
                        nZdCompare =  curKLineItem.close;
                    }
                    else if(zdType == 2)
                    {
                        nZdCompare =  preKLineItem.open;
                    }
                    else{
                        nZdCompare = -999999999;
                    }
                }
                else
                {
                    //判断是否是期权
                    if(PbDataTools.isStockQiQuan(stock.HQRecord.MarketID))
                    {
                        int zdType = PbGlobalData.getInstance().getZDPriceType("QQ");
                        if(zdType  == 1)
                        {
                            nZdCompare =  curKLineItem.clearPrice;
                        }
                        else if(zdType == 0)
                        {
                            nZdCompare =  curKLineItem.close;
                        }
                        else if(zdType == 2)
                        {
                            nZdCompare =  preKLineItem.open;
                        }
                        else{
                            nZdCompare = -999999999;
                        }
                    }
                    else
                    {

                        int zdType = PbGlobalData.getInstance().getZDPriceType("OTHERS");
                        if(zdType  == 1)
                        {
                            nZdCompare =  curKLineItem.clearPrice;
                        }
                        else if(zdType == 0)
                        {
                            nZdCompare =  curKLineItem.close;
                        }
                        else if(zdType == 2)
                        {
                            nZdCompare =  preKLineItem.open;
                        }
                        else{
                            nZdCompare = -999999999;
                        }
                    }
                }
            }

        }
        else
        {
            nZdCompare = -999999999;
        }

        /***********默认计算行情偏移量**********/
        if ( nZdCompare == -999999999 )
        {
            // Unset or marker results fall back to PbDataTools.getLastBasePriceWithPreKLine.
            nZdCompare = PbDataTools.getLastBasePriceWithPreKLine(stock,curKLineItem);
        }

        return nZdCompare;
    }

    public static int getCustomZDComparePriceForTrend(PbStockRecord stock,PbTrendRecord trend)
    {
        int nZdCompare;

        if (null != stock && stock.HQRecord != null && trend != null)
        {
            // Type 2 uses the live HQRecord open only when the trend belongs to the quote's
            // current trade date; for an older trend day the trend's own todayOpen is used.
            boolean isSameDay = stock.HQRecord.nTradeDate == trend.tradeDate;
            //判断是否期货
            if(PbDataTools.isStockQH(stock.HQRecord.MarketID,stock.GroupFlag) ||   PbDataTools.isStockQHQiQuan(stock.HQRecord.MarketID,stock.GroupFlag) || PbDataTools.isStockGZQiQuan(stock.HQRecord.MarketID,stock.GroupFlag))
            {

                //期货读取期货的设置
                int zdType = PbGlobalData.getInstance().getZDPriceType("QH");

                if(zdType == 1)
                {
                    nZdCompare =trend.lastClear;
                }
                else if(zdType == 0)
                {
                    nZdCompare =trend.lastClose;
                }
                else if(zdType == 2)
                {
                    nZdCompare =  isSameDay? stock.HQRecord.nOpenPrice:trend.todayOpen;
                }
                else{
                    nZdCompare = -999999999;
                }
            }
            else
            {
                //不是期货的
                if(PbDataTools.isStockWP(stock.HQRecord.MarketID,stock.GroupFlag))
                {
                    int zdType = PbGlobalData.getInstance().getZDPriceType("WP");

                    if(zdType == 1)
                    {
                        nZdCompare = trend.lastClear;
                    }
                    else if(zdType == 0)
                    {
                        nZdCompare = trend.lastClose;
                    }
                    else if(zdType == 2)
                    {
                        nZdCompare = isSameDay? stock.HQRecord.nOpenPrice:trend.todayOpen;
                    }
                    else{
                        nZdCompare = -999999999;
                    }

                }
                else if(PbDataTools.isStockXH(stock.HQRecord.MarketID,stock.GroupFlag))
                {
                    int zdType = PbGlobalData.getInstance().getZDPriceType("XH");

                    if(zdType == 1)
                    {
                        nZdCompare = trend.lastClear;
                    }
                    else if(zdType == 0)
                    {
                        nZdCompare = trend.lastClose;
                    }
                    else if(zdType == 2)
                    {
                        nZdCompare =  isSameDay? stock.HQRecord.nOpenPrice:trend.todayOpen;
                    }
                    else{
                        nZdCompare = -999999999;
                    }
                }
                else if(PbDataTools.isStockZQ(stock.HQRecord.MarketID,stock.GroupFlag))
                {
                    int zdType = PbGlobalData.getInstance().getZDPriceType("ZQ");
                    if(zdType  == 0)
                    {
                        nZdCompare =  trend.lastClose;
                    }
                    else if(zdType == 2)
                    {
                        nZdCompare =  isSameDay? stock.HQRecord.nOpenPrice:trend.todayOpen;
                    }
                    else{
                        nZdCompare = -999999999;
                    }
                }
                else
                {
                    //判断是否是期权
                    if(PbDataTools.isStockQiQuan(stock.HQRecord.MarketID))
                    {
                        int zdType = PbGlobalData.getInstance().getZDPriceType("QQ");
                        if(zdType  == 1)
                        {
                            nZdCompare =  trend.lastClear;
                        }
                        else if(zdType == 0)
                        {
                            nZdCompare =  trend.lastClose;
                        }
                        else if(zdType == 2)
                        {
                            nZdCompare =isSameDay?  stock.HQRecord.nOpenPrice:trend.todayOpen;
                        }
                        else{
                            nZdCompare = -999999999;
                        }
                    }
                    else
                    {

                        int zdType = PbGlobalData.getInstance().getZDPriceType("OTHERS");
                        if(zdType  == 1)
                        {
                            nZdCompare = trend.lastClear;
                        }
                        else if(zdType == 0)
                        {
                            nZdCompare = trend.lastClose;
                        }
                        else if(zdType == 2)
                        {
                            nZdCompare =isSameDay?  stock.HQRecord.nOpenPrice:trend.todayOpen;
                        }
                        else{
                            nZdCompare = -999999999;
                        }
                    }
                }
            }

        }
        else
        {
            nZdCompare = -999999999;
        }

        /***********默认计算行情偏移量**********/
        if ( nZdCompare == -999999999 )
        {
            // Unset or marker results fall back to PbDataTools.getLastBasePriceForTrend.
            nZdCompare = PbDataTools.getLastBasePriceForTrend(stock,trend);
        }
        return nZdCompare;
    }

    /**
     * Returns the raw configured type for the stock's group, using the same group order as
     * getCustomZDPrice. It dereferences stock and stock.HQRecord without checks, so both must be
     * non-null.
     */
    public static int getCustomZDComparePriceType(PbStockRecord stock)
    {
        int  zdType = -999999999;
        //判断是否期货
        if(PbDataTools.isStockQH(stock.HQRecord.MarketID,stock.GroupFlag) ||   PbDataTools.isStockQHQiQuan(stock.HQRecord.MarketID,stock.GroupFlag) || PbDataTools.isStockGZQiQuan(stock.HQRecord.MarketID,stock.GroupFlag))
        {
            //期货读取期货的设置
           zdType = PbGlobalData.getInstance().getZDPriceType("QH");
        }
        else
        {
            //不是期货的
            if(PbDataTools.isStockWP(stock.HQRecord.MarketID,stock.GroupFlag))
            {
                zdType = PbGlobalData.getInstance().getZDPriceType("WP");
            }
            else if(PbDataTools.isStockXH(stock.HQRecord.MarketID,stock.GroupFlag))
            {
                 zdType = PbGlobalData.getInstance().getZDPriceType("XH");
            }
            else if(PbDataTools.isStockZQ(stock.HQRecord.MarketID,stock.GroupFlag))
            {
                zdType = PbGlobalData.getInstance().getZDPriceType("ZQ");
            }
            else
            {
                //判断是否是期权
                if(PbDataTools.isStockQiQuan(stock.HQRecord.MarketID))
                {
                    zdType = PbGlobalData.getInstance().getZDPriceType("QQ");
                }
                else
                {
                    zdType = PbGlobalData.getInstance().getZDPriceType("OTHERS");
                }
            }
        }

        return zdType;

    }

    /**
     * Maps type 1 to "210", 0 to "120" and 2 to "021"; any other type gets the same text as type
     * 1.
     */
    public static String  getCustomZDComparePriceTypeString(PbStockRecord stock)
    {
        int zdType =  getCustomZDComparePriceType(stock);
        String pchange = "210";
        if(zdType == 1)
        {
            pchange = "210";
        }
        else if(zdType == 0)
        {
            pchange = "120";
        }
        else if(zdType == 2)
        {
            pchange = "021";
        }else {
            pchange = "210";
        }
        return pchange;
    }

    public static String getStringByFieldID(PbStockRecord curStock, int fieldID)
    {
        // Delegates with no underlying record.
        return getStringByFieldID(curStock, fieldID, null);
    }

    public static String getStringByFieldID(PbStockRecord curStock, int fieldID, PbStockRecord underLineStock)
    {
        // Delegates with higher_precision false, so volume fields use the plain divided-digits
        // format.
        return getStringByFieldID(curStock, fieldID, underLineStock, false);
    }

    public static String getStringByFieldID(PbStockRecord curStock, int fieldID, PbStockRecord underLineStock, boolean higher_precision)
    {
        // modifiedData starts as "0", which cases 303 and 306 return when they have nothing else
        // to show; several other cases return "" for a missing record and "----" for a missing
        // value.
        String modifiedData = "0";
        switch (fieldID)
        {
            case 12:
            case 22:
            {// 证券名称
                // Fields 12 and 22 share this case.
                if (curStock != null)
                    return curStock.ContractName;
                return "";
            }
            case 14:
            {// 量比
                if (curStock == null || curStock.HQRecord == null)
                    return "";
                modifiedData = VIEW_DEFAULT_EMPTY_PRICE;
                // Needs a positive five-day average volume and a time after the session start. The
                // ratio scales the volume so far to a full day: 6000 traded after 60 of 240
                // minutes against an average of 12000 gives 6000 / 60 * 240 / 12000 = 2, printed
                // "2.00".
                if (!(curStock.HQRecord.Avg5Volume > 0))
                    return modifiedData;
                // Dividing by 1000 drops the last three digits, giving the HHMMSS value
                // getMinutesFromStart expects.
                int nTime = curStock.HQRecord.nUpdateTime / 1000; //当前时间
                int openMins = getMinutesFromStart(nTime, curStock);  //当前距离开盘时间
                if (openMins <= 0) //未开盘
                    return modifiedData;
                int workTime = getWorkTime(curStock);  //交易时间
                return String.format("%.2f", (float) (curStock.HQRecord.volume / openMins * workTime / curStock.HQRecord.Avg5Volume));
            }
            case 27:
            {
                if (curStock != null)
                {
                    if (PbDataTools.isStockIndex(curStock.MarketID, curStock.GroupFlag))
                        return VIEW_DEFAULT_EMPTY_PRICE;
                    // Min5UpRate is printed with two decimals and a literal percent sign.
                    if (curStock.HQRecord != null)
                        return String.format("%.2f%%", curStock.HQRecord.Min5UpRate);
                }
                return "";
            }
            case 75:
            {
                // Divided by the contract's VolUnit and printed as plain rounded digits, never
                // packed.
                if (curStock != null && curStock.HQRecord != null)
                    return getStringByVolume((long) curStock.HQRecord.dWPL, curStock.HQRecord.MarketID, curStock.VolUnit, 6, false, false);
                return "";
            }
            case 77:
            {
                if (curStock != null && curStock.HQRecord != null)
                    return getStringByAmount((long) curStock.HQRecord.CapitalFlow, curStock.HQRecord.MarketID, 1, 6, false, true);
                return "";
            }
            case 163:
            {
                if (curStock != null && curStock.HQRecord != null)
                    return getStringByInt(curStock.HQRecord.nLastClear, curStock.PriceDecimal, curStock.PriceRate, true);
                return "";
            }
            case 17:
            {// 涨跌额
                if (curStock != null && curStock.HQRecord != null)
                {
                    // Without a traded price, checkIfJHJJ substitutes an equal best bid and ask,
                    // or the base itself; hasRealLastPrice false then makes a zero change show
                    // "----" through getStringByInt.
                    int nZdCompare = PbViewTools.getCustomZDPrice(curStock);
                    int price = curStock.HQRecord.nLastPrice;
                    boolean hasRealLastPrice = true;
                    if (price == -999999999)
                    {
                        price = PbViewTools.checkIfJHJJ(curStock, nZdCompare);
                        hasRealLastPrice = false;
                    }
                    if (price != -999999999 && nZdCompare != -999999999)
                        return PbViewTools.getStringByInt(price - nZdCompare, curStock.PriceDecimal, curStock.PriceRate, hasRealLastPrice);
                    return VIEW_DEFAULT_EMPTY_PRICE;
                }
                return "";
            }
            case 18:
            {// 均价
                if (curStock != null && curStock.HQRecord != null)
                    return getStringByInt(curStock.HQRecord.nAveragePrice, curStock.PriceDecimal, curStock.PriceRate, true);
                return "";
            }
            case 31:
            {// 结算价
                if (curStock != null && curStock.HQRecord != null)
                    return getStringByInt(curStock.HQRecord.nClearPrice, curStock.PriceDecimal, curStock.PriceRate, true);
                return "";
            }
            case 32:
            {// 涨跌额(带符号)
                if (curStock == null || curStock.HQRecord == null)
                    return "";
                int nZdCompare = PbViewTools.getCustomZDPrice(curStock);
                int price = curStock.HQRecord.nLastPrice;
                boolean hasRealLastPrice = true;
                if (price == -999999999)
                {
                    price = PbViewTools.checkIfJHJJ(curStock, nZdCompare);
                    hasRealLastPrice = false;
                }
                if (price == -999999999 || nZdCompare == -999999999)
                    return VIEW_DEFAULT_EMPTY_PRICE;
                modifiedData = PbViewTools.getStringByInt(price - nZdCompare, curStock.PriceDecimal, curStock.PriceRate, hasRealLastPrice);
                // The "+" is added only to a positive change that produced digits, never to the
                // "----" marker.
                if (price - nZdCompare > 0 && !VIEW_DEFAULT_EMPTY_PRICE.equals(modifiedData))
                    modifiedData = "+" + modifiedData;
                return modifiedData;
            }
            case 400:
            {
                if (curStock != null && curStock.HQRecord != null)
                {
                    // Writes back into the shared record: a non-positive fShuiLv is replaced by
                    // 1.0, so the repaired value persists for later readers; case 401 and
                    // getCompareColorByFieldID do the same.
                    if (curStock.fShuiLv <= 0)
                        curStock.fShuiLv = 1.0f;
                    return getStringByInt((int) (curStock.HQRecord.nLastPrice * curStock.fShuiLv), curStock.PriceDecimal, curStock.PriceRate, true);
                }
                return "";
            }
            case 401:
            {
                // Case 401 reads curStock with no null check; the base comes from
                // PbDataTools.getLastBasePrice.
                int lastBasePrice = PbDataTools.getLastBasePrice(curStock);
                if (curStock.fShuiLv <= 0)
                    curStock.fShuiLv = 1.0f;
                return getStringByInt((int) (lastBasePrice * curStock.fShuiLv), curStock.PriceDecimal, curStock.PriceRate, true);
            }
            case 1:
            {// 昨收
                if (curStock != null && curStock.HQRecord != null)
                    return getStringByInt(curStock.HQRecord.nLastClose, curStock.PriceDecimal, curStock.PriceRate, true);
                return "";
            }
            case 2:
            {// 开盘
                if (curStock != null && curStock.HQRecord != null)
                    return getStringByInt(curStock.HQRecord.nOpenPrice, curStock.PriceDecimal, curStock.PriceRate, true);
                return "";
            }
            case 3:
            {// 最高价
                if (curStock != null && curStock.HQRecord != null)
                    return getStringByInt(curStock.HQRecord.nHighPrice, curStock.PriceDecimal, curStock.PriceRate, true);
                return "";
            }
            case 4:
            {// 最低价
                if (curStock != null && curStock.HQRecord != null)
                    return getStringByInt(curStock.HQRecord.nLowPrice, curStock.PriceDecimal, curStock.PriceRate, true);
                return "";
            }
            case 5:
            {// 最新价
                if (curStock != null && curStock.HQRecord != null)
                    return getStringByInt(curStock.HQRecord.nLastPrice, curStock.PriceDecimal, curStock.PriceRate, true);
                // Field 5, like 42, 44, 72 and 73, returns "----" rather than "" when the record
                // is missing.
                return VIEW_DEFAULT_EMPTY_PRICE;
            }
            case 6:
            {// 成交量
                // higher_precision selects packed output with unit suffixes instead of plain
                // rounded digits.
                if (curStock != null && curStock.HQRecord != null)
                    return getStringByVolume((long) curStock.HQRecord.volume, curStock.HQRecord.MarketID, curStock.VolUnit, 6, false, higher_precision);
                return "";
            }
            case 7:
            {// 成交额
                // Turnover is always packed, with unit 1 and higher precision.
                if (curStock != null && curStock.HQRecord != null)
                    return getStringByAmount((long) curStock.HQRecord.amount, curStock.HQRecord.MarketID, 1, 6, false, true);
                return "";
            }
            case 8:
            {// 现量(最新)
                if (curStock != null && curStock.HQRecord != null)
                    return getStringByVolume(curStock.HQRecord.nCurrentVolume, curStock.HQRecord.MarketID, curStock.VolUnit, 6, false, higher_precision);
                return "";
            }
            case 9:
            {// 市场
                if (curStock != null)
                    return String.valueOf(curStock.MarketID);
                return "";
            }
            case 10:
            {// 证券代码
                // Ordinary stocks prefer the exchange contract ID when it is set; options, ZQ,
                // board indexes and indexes always show ContractID.
                if (curStock != null)
                {
                    //判断期权，债券，板块指数和指数
                    if (!PbDataTools.isStockQiQuan(curStock.MarketID)
                            && !PbDataTools.isStockZQ(curStock.MarketID, curStock.GroupFlag)
                            && !PbDataTools.isStockBKIndex(curStock.MarketID, curStock.GroupFlag)
                            && !PbDataTools.isStockIndex(curStock.MarketID, curStock.GroupFlag))
                    {
                        if (curStock.ExchContractID != null && !curStock.ExchContractID.isEmpty())
                            return curStock.ExchContractID;
                        return curStock.ContractID;
                    }
                    return curStock.ContractID;
                }
                return "";
            }
            case 23:
            {// 涨跌幅
                if (curStock != null && curStock.HQRecord != null)
                {
                    int nZdCompare = PbViewTools.getCustomZDPrice(curStock);
                    int price = curStock.HQRecord.nLastPrice;
                    if (price == -999999999)
                        price = PbViewTools.checkIfJHJJ(curStock, nZdCompare);
                    // The substituted price is used when there is no trade, but hasRealLastPrice
                    // stays true on this path, so a zero change prints as a number unless the base
                    // is missing.
                    return PbViewTools.getZDF(price - nZdCompare, nZdCompare, price, true, true);
                }
                return "";
            }
            case 24:
            {// 涨跌幅(带符号)
                if (curStock != null && curStock.HQRecord != null)
                {
                    int nZdCompare = PbViewTools.getCustomZDPrice(curStock);
                    int price = curStock.HQRecord.nLastPrice;
                    boolean hasRealLastPrice = true;
                    if (price == -999999999)
                    {
                        price = PbViewTools.checkIfJHJJ(curStock, nZdCompare);
                        hasRealLastPrice = false;
                    }

                    // Field 24 passes the real-price flag, so a zero change from a substituted
                    // price shows "----", and a positive change gets a "+".
                    modifiedData = PbViewTools.getZDFString(price - nZdCompare, nZdCompare, price, true, true, hasRealLastPrice);

                    if (price - nZdCompare > 0 && !VIEW_DEFAULT_EMPTY_PRICE.equals(modifiedData))
                        modifiedData = "+" + modifiedData;
                    return modifiedData;
                }
                return "";
            }
            case 25:
            {// 振幅
                if (curStock != null && curStock.HQRecord != null)
                {
                    int lastBasePrice = PbDataTools.getLastBasePrice(curStock);
                    // Here the range is one ratio of high minus low to the base, rounded once and
                    // printed by getZDF with sign and percent.
                    return PbViewTools.getZDF(curStock.HQRecord.nHighPrice - curStock.HQRecord.nLowPrice, lastBasePrice, lastBasePrice, true, true);
                }
                return "";
            }
            case 40:
            {// 委比
                if (curStock != null && curStock.HQRecord != null)
                {
                    int buyVol = 0;
                    int sellVol = 0;
                    // Sums the first five depth levels on each side, so the depth arrays need at
                    // least five entries.
                    for (int i = 0; i < 5; i++)
                    {
                        buyVol += curStock.HQRecord.buyVolume[i];
                        sellVol += curStock.HQRecord.sellVolume[i];
                    }

                    int SumAmount = buyVol + sellVol;

                    int diff = (buyVol - sellVol) * 100;

                    // Dividing doubles by zero gives NaN or infinity rather than an exception, and
                    // the result is used only when both the total and the difference are non-zero;
                    // an even or empty book returns "". Bids of 300 against asks of 100 give 20000
                    // / 400 = 50, printed "50.00%".
                    double fBS = (double) diff / (double) SumAmount;

                    if (SumAmount != 0 && diff != 0)
                        return String.format("%.2f%%", fBS);
                }
                return "";
            }
            case 41:
            {// 委差
                if (curStock != null && curStock.HQRecord != null)
                {
                    int buyVol = 0;
                    int sellVol = 0;
                    for (int i = 0; i < 5; i++)
                    {
                        buyVol += curStock.HQRecord.buyVolume[i];
                        sellVol += curStock.HQRecord.sellVolume[i];
                    }
                    return getStringByVolume(buyVol - sellVol, curStock.HQRecord.MarketID, curStock.VolUnit, 6, false, higher_precision);
                }
                return "";
            }
            case 42:
            {// 上涨数
                if (curStock != null && curStock.IndexRecord != null)
                    return String.format("%d", curStock.IndexRecord.RaiseNum);
                return VIEW_DEFAULT_EMPTY_PRICE;
            }
            case 43:
            {// 平盘数
                if (curStock != null && curStock.IndexRecord != null)
                {
                    int nRaiseNum = curStock.IndexRecord.RaiseNum;
                    int nDownNum = curStock.IndexRecord.DownNum;
                    // The unchanged count is what remains of CalcNum after the rises and falls are
                    // taken away.
                    return String.format("%d", curStock.IndexRecord.CalcNum - nDownNum - nRaiseNum);
                }
                return "";
            }
            case 44:
            {// 下跌数
                if (curStock != null && curStock.IndexRecord != null)
                    return String.format("%d", curStock.IndexRecord.DownNum);
                return VIEW_DEFAULT_EMPTY_PRICE;
            }
            case 60:
            {// 买一量
                if (curStock != null && curStock.HQRecord != null)
                    return getStringByVolume(curStock.HQRecord.buyVolume[0], curStock.HQRecord.MarketID, curStock.VolUnit, 6, false, higher_precision);
                return "";
            }
            case 61:
            {// 卖一量
                if (curStock != null && curStock.HQRecord != null)
                    return getStringByVolume(curStock.HQRecord.sellVolume[0], curStock.HQRecord.MarketID, curStock.VolUnit, 6, false, higher_precision);
                return "";
            }
            case 62:
            {
                // volume minus dWPL is cast to long and formatted like field 75.
                if (curStock != null && curStock.HQRecord != null)
                    return getStringByVolume((long) (curStock.HQRecord.volume - curStock.HQRecord.dWPL), curStock.HQRecord.MarketID, curStock.VolUnit, 6, false, false);
                return "";
            }
            case 70:
            {// 涨停价
                if (curStock != null && curStock.HQRecord != null)
                    return getStringByInt(curStock.HQRecord.nUpperLimit, curStock.PriceDecimal, curStock.PriceRate, true);
                return "";
            }
            case 71:
            {// 跌停价
                if (curStock != null && curStock.HQRecord != null)
                    return getStringByInt(curStock.HQRecord.nLowerLimit, curStock.PriceDecimal, curStock.PriceRate, true);
                return "";
            }
            case 72:
            {// 买一
                if (curStock != null && curStock.HQRecord != null)
                    return getStringByInt(curStock.HQRecord.buyPrice[0], curStock.PriceDecimal, curStock.PriceRate, true);
                return VIEW_DEFAULT_EMPTY_PRICE;
            }
            case 73:
            {// 卖一
                if (curStock != null && curStock.HQRecord != null)
                    return getStringByInt(curStock.HQRecord.sellPrice[0], curStock.PriceDecimal, curStock.PriceRate, true);
                return VIEW_DEFAULT_EMPTY_PRICE;
            }
            // Most option cases below dereference curStock without checking it first, so callers
            // must supply a contract.
            case 300:
            {// 标的现价与期权现价之比
                float fxjUPrice = getPriceByFieldNo(5, underLineStock);
                float fxjOptionPrice = getPriceByFieldNo(5, curStock);
                // -1000000000 marks a missing price from getPriceByFieldNo; a zero or missing
                // option price gives ratio 0, shown as "--".
                float ratio = fxjOptionPrice != 0 && fxjOptionPrice != -1000000000 ? fxjUPrice / fxjOptionPrice : 0;
                if (ratio == 0)
                    return "--";
                return String.format("%.2f", ratio);
            }
            case 301:
            {// 标的价格比乘以Delta
                float fxjUPrice = getPriceByFieldNo(5, underLineStock);
                float fxjOptionPrice = getPriceByFieldNo(5, curStock);
                float ratio = fxjOptionPrice != 0 && fxjOptionPrice != -1000000000 ? fxjUPrice / fxjOptionPrice : 0;
                if (curStock.OptionRecord == null)
                    return VIEW_DEFAULT_EMPTY_PRICE;
                // Delta is taken from this method's own field 314, which may compute it from the
                // underlying; if that text parses to 0 the contract's stored Delta is used.
                float fDelta = PbSTD.StringToValue(getStringByFieldID(curStock, 314, underLineStock));
                return String.format("%.2f", ratio * (fDelta == 0 ? curStock.OptionRecord.Delta : fDelta));
            }
            case 302:
            {// 内在价值
                modifiedData = "-";
                float fxjUPrice = getPriceByFieldNo(5, underLineStock);
                if (curStock.OptionRecord == null)
                    return modifiedData;
                float fxjStrikePrice = curStock.OptionRecord.StrikePrice;
                float myfloatX;
                // Intrinsic value is underlying minus strike for a call and strike minus
                // underlying for a put; other OptionCP values count as 0. Only a positive value is
                // printed, with one decimal for GZ options and four otherwise; everything else
                // gives "-".
                if (curStock.OptionRecord.OptionCP == 0)
                    myfloatX = fxjUPrice - fxjStrikePrice;
                else if (curStock.OptionRecord.OptionCP == 1)
                    myfloatX = fxjStrikePrice - fxjUPrice;
                else
                    myfloatX = 0;
                if (myfloatX > 0)
                {
                    if (PbDataTools.isStockGZQiQuan(curStock.MarketID, curStock.GroupFlag))
                        return String.format("%.1f", myfloatX);
                    return String.format("%.4f", myfloatX);
                }
                return modifiedData;
            }
            case 303:
            {// 时间价值
                float fxjUPrice = getPriceByFieldNo(5, underLineStock);
                if (curStock.OptionRecord == null)
                    return modifiedData;
                float fxjStrikePrice = curStock.OptionRecord.StrikePrice;
                float myfloatX;
                if (curStock.OptionRecord.OptionCP == 0)
                    myfloatX = fxjUPrice - fxjStrikePrice;
                else if (curStock.OptionRecord.OptionCP == 1)
                    myfloatX = fxjStrikePrice - fxjUPrice;
                else
                    myfloatX = 0;
                //如果不大于零的话，就是零
                if (myfloatX < 0)
                    myfloatX = 0;
                // Time value is the option price minus the intrinsic value clamped at zero; a
                // non-positive result, or no option record, leaves the initial "0".
                float timeValue = getPriceByFieldNo(5, curStock) - myfloatX;
                if (timeValue > 0)
                {
                    if (PbDataTools.isStockGZQiQuan(curStock.MarketID, curStock.GroupFlag))
                        return String.format("%.1f", timeValue);
                    modifiedData = String.format("%.4f", timeValue);
                }
                return modifiedData;
            }
            case 304:
            {// 溢价率
                float fxjUPrice = getPriceByFieldNo(5, underLineStock);
                if (fxjUPrice == -1000000000 || curStock.OptionRecord == null)
                    return "--";
                float fxjStrikePrice = curStock.OptionRecord.StrikePrice;
                float fxjOptionPrice = getPriceByFieldNo(5, curStock);
                float yjl = 0;
                // A call uses (price + strike) / underlying - 1 and a put 1 - (strike - price) /
                // underlying: strike 2.5, price 0.1 and underlying 2.4 give 2.6 / 2.4 - 1 ≈ 0.0833
                // for a call, printed "8.33". Other OptionCP values print "0.00".
                if (curStock.OptionRecord.OptionCP == 0)
                    yjl = (fxjOptionPrice + fxjStrikePrice) / fxjUPrice - 1;
                else if (curStock.OptionRecord.OptionCP == 1)
                    yjl = 1 - (fxjStrikePrice - fxjOptionPrice) / fxjUPrice;
                return String.format("%.2f", yjl * 100);
            }
            case 305:
            {// 持仓量
                if (curStock != null && curStock.HQRecord != null)
                    return getStringByVolume((long) curStock.HQRecord.dOpenInterest, curStock.HQRecord.MarketID, curStock.VolUnit, 6, false, higher_precision);
                return "";
            }
            case 306:
            {// 增仓
                if (curStock != null && curStock.HQRecord != null)
                {
                    // An unchanged open interest returns the initial "0" rather than a formatted
                    // zero.
                    double diff = curStock.HQRecord.dOpenInterest - curStock.HQRecord.dLastOpenInterest;
                    if (diff == 0)
                        return modifiedData;
                    return getStringByVolume((long) diff, curStock.HQRecord.MarketID, curStock.VolUnit, 6, false, higher_precision);
                }
                return "";
            }
            case 307:
            {// 行权价
                // The strike is printed with the underlying's decimal count, or 4 without an
                // underlying; with higher_precision the text also passes through
                // PbSTD.subZeroAndDot.
                String format = String.format("%%.%df", underLineStock != null ? (int) underLineStock.PriceDecimal : 4);
                if (curStock.OptionRecord != null)
                {
                    modifiedData = String.format(format, curStock.OptionRecord.StrikePrice);
                    if (higher_precision)
                        modifiedData = PbSTD.subZeroAndDot(modifiedData);
                    return modifiedData;
                }
                return VIEW_DEFAULT_EMPTY_PRICE;
            }
            case 308:
            {// 行权日
                if (curStock != null && curStock.OptionRecord != null)
                    return formatDateFromINT(curStock.OptionRecord.StrikeDate);
                return VIEW_DEFAULT_EMPTY_PRICE;
            }
            case 309:
            {// 行权差
                if (curStock.OptionRecord == null)
                    return "--";
                float fxjUPrice = getPriceByFieldNo(5, underLineStock);
                if (fxjUPrice == -1000000000)
                    return "--";
                float fxjStrikePrice = curStock.OptionRecord.StrikePrice;
                float myfloatX = 0;
                // Same sign convention as the intrinsic value, but negative distances are printed
                // too; other OptionCP values give "0.00".
                if (curStock.OptionRecord.OptionCP == 0)
                    myfloatX = fxjUPrice - fxjStrikePrice;
                else if (curStock.OptionRecord.OptionCP == 1)
                    myfloatX = fxjStrikePrice - fxjUPrice;
                return String.format("%.2f", myfloatX);
            }
            case 310:
            {
                if (curStock != null && curStock.HQRecord != null)
                {
                    if (curStock.HQRecord.dLiquidity == 0)
                        return "--";
                    return String.format("%.2f", curStock.HQRecord.dLiquidity);
                }
                return "";
            }
            case 311:
            {// 合约价值
                float fxjOptionPrice = getPriceByFieldNo(5, curStock);
                // Contract value is the option price times the contract Multiplier.
                if (curStock.OptionRecord != null && fxjOptionPrice != -1000000000)
                    return String.format("%.2f", fxjOptionPrice * curStock.Multiplier);
                return "--";
            }
            case 312:
            {// 盈利概率
                if (curStock.OptionRecord != null && curStock.Multiplier != 0)
                {
                    float fxjUPrice = getPriceByFieldNo(5, underLineStock);
                    if (fxjUPrice == -1000000000)
                        return "--";
                    float fxjOptionPrice = getPriceByFieldNo(5, curStock);
                    float fxjStrikePrice = curStock.OptionRecord.StrikePrice;
                    double fxjStrikeDate = getYearsDruationFromToday(curStock.OptionRecord.StrikeDate);
                    int marketType;
                    // marketType is 1 for GZ options, 2 for QH options and 0 otherwise, as in the
                    // greek and model cases.
                    if (PbDataTools.isStockGZQiQuan(curStock.MarketID, curStock.GroupFlag))
                        marketType = 1;
                    else if (PbDataTools.isStockQHQiQuan(curStock.MarketID, curStock.GroupFlag))
                        marketType = 2;
                    else
                        marketType = 0;
                    double probability = 0;
                    // Uses the historical volatility and years to expiry; the two bound arguments
                    // are (9999.0, strike + price) for a call and (strike - price, 0.001) for a
                    // put, the larger first in both cases. The result is shown times 100 with two
                    // decimals.
                    if (curStock.OptionRecord.OptionCP == 0)
                    {
                        probability = PbFinanceModel.GetPIRProbability(marketType, fxjUPrice, 9999.0, fxjStrikePrice + fxjOptionPrice,
                                curStock.OptionRecord.HisVolatility, m_dRateWithoutRisk, fxjStrikeDate);
                    }
                    else if (curStock.OptionRecord.OptionCP == 1)
                    {
                        probability = PbFinanceModel.GetPIRProbability(marketType, fxjUPrice, fxjStrikePrice - fxjOptionPrice, 0.001,
                                curStock.OptionRecord.HisVolatility, m_dRateWithoutRisk, fxjStrikeDate);
                    }
                    return String.format("%.2f", probability * 100);
                }
                return "--";
            }
            case 313:
                return "--";
            case 314: // Delta
            case 315: // Gamma
            case 316: // Theta
            case 317: // Rho
            case 318: // Vega
            {
                if (curStock.OptionRecord == null)
                    return VIEW_DEFAULT_EMPTY_PRICE;
                PbStockRecord etfStock;
                // Without a passed underlying, a fresh record is filled from PbHQDataManager using
                // the option's StockMarket and StockCode; if that lookup fails, etfStock is reset
                // to underLineStock, which is null here, and the stored-greek path below is taken.
                if (underLineStock == null)
                {
                    etfStock = new PbStockRecord();
                    if (!PbHQDataManager.getInstance().getHQData(etfStock, curStock.OptionRecord.StockMarket, curStock.OptionRecord.StockCode, curStock.GroupFlag))
                    {
                        etfStock = underLineStock;
                    }
                }
                else
                {
                    etfStock = underLineStock;
                }
                int marketType = PbDataTools.isStockGZQiQuan(curStock.MarketID, curStock.GroupFlag) ? 1
                        : PbDataTools.isStockQHQiQuan(curStock.MarketID, curStock.GroupFlag) ? 2 : 0;
                // With no underlying data the contract's own stored greek is printed with four
                // decimals.
                if (etfStock == null)
                {
                    // 没有标的行情时使用合约自带的希腊值
                    float fGreek;
                    switch (fieldID)
                    {
                        case 314:
                            fGreek = curStock.OptionRecord.Delta;
                            break;
                        case 315:
                            fGreek = curStock.OptionRecord.Gamma;
                            break;
                        case 316:
                            fGreek = curStock.OptionRecord.Theta;
                            break;
                        case 317:
                            fGreek = curStock.OptionRecord.Rho;
                            break;
                        default:
                            fGreek = curStock.OptionRecord.Vega;
                            break;
                    }
                    return String.format("%.4f", fGreek);
                }
                float fxjUPrice = getPriceByFieldNo(5, etfStock);
                if (fxjUPrice == -1000000000)
                    return VIEW_DEFAULT_EMPTY_PRICE;
                float fxjStrikePrice = curStock.OptionRecord.StrikePrice;
                double fxjStrikeDate = getYearsDruationFromToday(curStock.OptionRecord.StrikeDate);
                double greek;
                // Otherwise the greek is recomputed from the underlying price, strike, historical
                // volatility, the shared risk-free rate and years to expiry.
                switch (fieldID)
                {
                    case 314:
                        greek = PbFinanceModel.GetOptionDelta(curStock.OptionRecord.OptionCP, marketType, fxjUPrice, fxjStrikePrice,
                                curStock.OptionRecord.HisVolatility, m_dRateWithoutRisk, fxjStrikeDate);
                        break;
                    case 315:
                        greek = PbFinanceModel.GetOptionGamma(curStock.OptionRecord.OptionCP, marketType, fxjUPrice, fxjStrikePrice,
                                curStock.OptionRecord.HisVolatility, m_dRateWithoutRisk, fxjStrikeDate);
                        break;
                    case 316:
                        greek = PbFinanceModel.GetOptionTheta(curStock.OptionRecord.OptionCP, marketType, fxjUPrice, fxjStrikePrice,
                                curStock.OptionRecord.HisVolatility, m_dRateWithoutRisk, fxjStrikeDate);
                        break;
                    case 317:
                        greek = PbFinanceModel.GetOptionRho(curStock.OptionRecord.OptionCP, marketType, fxjUPrice, fxjStrikePrice,
                                curStock.OptionRecord.HisVolatility, m_dRateWithoutRisk, fxjStrikeDate);
                        break;
                    default:
                        greek = PbFinanceModel.GetOptionVega(curStock.OptionRecord.OptionCP, marketType, fxjUPrice, fxjStrikePrice,
                                curStock.OptionRecord.HisVolatility, m_dRateWithoutRisk, fxjStrikeDate);
                        break;
                }
                return String.format("%.4f", (float) greek);
            }
            case 319:
            {// 理论价
                int marketType = PbDataTools.isStockGZQiQuan(curStock.MarketID, curStock.GroupFlag) ? 1
                        : PbDataTools.isStockQHQiQuan(curStock.MarketID, curStock.GroupFlag) ? 2 : 0;
                float fxjUPrice = getPriceByFieldNo(5, underLineStock);
                if (curStock.OptionRecord != null && fxjUPrice != -1000000000)
                {
                    float fxjStrikePrice = curStock.OptionRecord.StrikePrice;
                    double fxjStrikeDate = getYearsDruationFromToday(curStock.OptionRecord.StrikeDate);
                    // Model price from the same inputs as the greeks; a missing option record or
                    // underlying price gives "----".
                    return String.format("%.4f", PbFinanceModel.GetOptionBSPrice(curStock.OptionRecord.OptionCP, marketType, fxjUPrice,
                            fxjStrikePrice, curStock.OptionRecord.HisVolatility, m_dRateWithoutRisk, fxjStrikeDate));
                }
                return VIEW_DEFAULT_EMPTY_PRICE;
            }
            case 320:
            {// 隐含波动率
                int marketType = PbDataTools.isStockGZQiQuan(curStock.MarketID, curStock.GroupFlag) ? 1
                        : PbDataTools.isStockQHQiQuan(curStock.MarketID, curStock.GroupFlag) ? 2 : 0;
                float fxjUPrice = getPriceByFieldNo(5, underLineStock);
                if (fxjUPrice == -1000000000)
                    return VIEW_DEFAULT_EMPTY_PRICE;
                float fxjOptionPrice = getPriceByFieldNo(5, curStock);
                if (curStock.OptionRecord == null)
                    return VIEW_DEFAULT_EMPTY_PRICE;
                float fxjStrikePrice = curStock.OptionRecord.StrikePrice;
                double fxjStrikeDate = getYearsDruationFromToday(curStock.OptionRecord.StrikeDate);
                // Implied volatility is solved from the option's own last price, with the
                // historical volatility passed alongside the other model inputs.
                return String.format("%.4f", PbFinanceModel.GetImpliedVolatility(curStock.OptionRecord.OptionCP, marketType, fxjUPrice,
                        fxjStrikePrice, curStock.OptionRecord.HisVolatility, m_dRateWithoutRisk, fxjStrikeDate, fxjOptionPrice));
            }
            default:
                // Unknown field IDs give an empty string.
                return "";
        }
	}

    /**
     * Theme-key triples are given in the order neutral, positive, negative, as
     * getCompareColorBase0 reads them.
     */
    public static int getHeadPankouColorByFieldID(PbStockRecord stock, int fieldID)
    {
        return getCompareColorByFieldID(stock,fieldID, getColorCompare("c_23_4", "c_23_2", "c_23_3"));
    }

    /**
     * Same rule as getHeadPankouColorByFieldID with a different key triple.
     */
    public static int getHeadPankouColorByFiledId2(PbStockRecord stock, int fieldID)
    {
        return getCompareColorByFieldID(stock,fieldID, getColorCompare("c_21_1", "c_21_4", "c_21_5"));
    }

    private static int getColorByThemeKeys(String firstThemeCat, String secondThemeCat, String thirdThemeCat, int compareVal){
        return getCompareColorBase0(compareVal, firstThemeCat, secondThemeCat, thirdThemeCat);
    }

    /**
     * Wraps three theme keys in a ColorCompare so getCompareColorByFieldID does not depend on the
     * palette; each getColor call looks the color up in PbThemeManager at that moment, so a theme
     * change shows up without rebuilding the object.
     */
    public static ColorCompare getColorCompare(final String firstThemeCat, final String secondThemeCat, final String thirdThemeCat){
        ColorCompare cc = new ColorCompare(){
            @Override
            public int getColor(int val) {
                return getColorByThemeKeys(firstThemeCat, secondThemeCat, thirdThemeCat, val);
            }
        };

        return cc;
    }

    protected static int getCompareColorByFieldID(PbStockRecord stock,int fieldID, ColorCompare _getter){

        // Starts from the neutral color, which stays for unlisted fields and for a missing record
        // in the cases that check it.
        int nCompareColor = _getter.getColor(0);
        // Cases 5, 17, 23, 24 and 32 run even without a record, with nLastPrice taken as 0.
        int nLastPrice = (stock != null && stock.HQRecord != null) ? stock.HQRecord.nLastPrice : 0;

        switch (fieldID)
        {
            case 2:
            {// 开盘
                if (stock != null && stock.HQRecord != null)
                {
                    int nZdCompare = PbViewTools.getCustomZDPrice(stock);
                    nCompareColor = _getter.getColor(stock.HQRecord.nOpenPrice - nZdCompare);
                }
                break;
            }
            case 3:
            {// 最高
                if (stock != null && stock.HQRecord != null)
                {
                    int nZdCompare = PbViewTools.getCustomZDPrice(stock);
                    nCompareColor = _getter.getColor(stock.HQRecord.nHighPrice - nZdCompare);
                }
                break;
            }
            case 4:
            {// 最低
                if (stock != null && stock.HQRecord != null)
                {
                    int nZdCompare = PbViewTools.getCustomZDPrice(stock);
                    nCompareColor = _getter.getColor(stock.HQRecord.nLowPrice - nZdCompare);
                }
                break;
            }
            case 5:
            {// 最新价
                int nZdCompare = PbViewTools.getCustomZDPrice(stock);
                // A missing last price is replaced by the base, so the difference is zero and the
                // color neutral.
                nCompareColor = _getter.getColor((nLastPrice == -999999999 ? nZdCompare : nLastPrice) - nZdCompare);
                break;
            }
            case 17:
            case 23:
            case 24:
            case 32:
            {// 涨跌额 涨跌幅，集合竞价时用竞价的差额
                int nZdCompare = PbViewTools.getCustomZDPrice(stock);
                // Change fields use the substitute price from checkIfJHJJ, matching the text
                // produced by getStringByFieldID.
                nCompareColor = _getter.getColor((nLastPrice == -999999999 ? PbViewTools.checkIfJHJJ(stock, nZdCompare) : nLastPrice) - nZdCompare);
                break;
            }
            case 18:
            {// 均价
                if (stock != null && stock.HQRecord != null)
                {
                    int nZdCompare = PbViewTools.getCustomZDPrice(stock);
                    nCompareColor = _getter.getColor(stock.HQRecord.nAveragePrice - nZdCompare);
                }
                break;
            }
            case 40:
            case 41:
            {// 委比 委差
                if (stock != null && stock.HQRecord != null)
                {
                    int buyVol = 0;
                    int sellVol = 0;
                    // Both 40 and 41 are colored by the sign of the five-level bid volume minus
                    // the ask volume.
                    for (int i = 0; i < 5; i++)
                    {
                        buyVol += stock.HQRecord.buyVolume[i];
                        sellVol += stock.HQRecord.sellVolume[i];
                    }
                    int Sub = buyVol - sellVol;

                    nCompareColor = _getter.getColor(Sub);
                }
                break;
            }
            case 400:
            {
                // As in the text path, a non-positive fShuiLv is overwritten with 1.0 on the
                // shared record; stock is read with no null check.
                if (stock.fShuiLv <= 0)
                    stock.fShuiLv = 1.0f;
                int nZdCompare = PbViewTools.getCustomZDPrice(stock);
                nCompareColor = _getter.getColor((int) ((nLastPrice == -999999999 ? nZdCompare : nLastPrice) * stock.fShuiLv) - nZdCompare);
                break;
            }
            case 401:
            {
                if (stock.fShuiLv <= 0)
                    stock.fShuiLv = 1.0f;
                int nZdCompare = PbViewTools.getCustomZDPrice(stock);
                nCompareColor = _getter.getColor((int) (nZdCompare * stock.fShuiLv) - nZdCompare);
                break;
            }
            // Limit-up always takes the positive color and limit-down (71) the negative one,
            // whatever the prices.
            case 70:
                // 涨停价
                nCompareColor = _getter.getColor(1);
                break;
            case 71:
                // 跌停价
                nCompareColor = _getter.getColor(-1);
                break;
            case 72:
            {// 买一
                if (stock != null && stock.HQRecord != null)
                {
                    int nZdCompare = PbViewTools.getCustomZDPrice(stock);
                    // A missing best price stays neutral rather than comparing the marker with the
                    // base.
                    nCompareColor = stock.HQRecord.buyPrice[0] == -999999999 ? _getter.getColor(0)
                            : _getter.getColor(stock.HQRecord.buyPrice[0] - nZdCompare);
                }
                break;
            }
            case 73:
            {// 卖一
                if (stock != null && stock.HQRecord != null)
                {
                    int nZdCompare = PbViewTools.getCustomZDPrice(stock);
                    nCompareColor = stock.HQRecord.sellPrice[0] == -999999999 ? _getter.getColor(0)
                            : _getter.getColor(stock.HQRecord.sellPrice[0] - nZdCompare);
                }
                break;
            }
            default:
                break;
        }

        return nCompareColor;
    }

    /**
     * The marker and zero both take the first key, positive values the second and negative values
     * the third; the first lookup also serves as the default.
     */
    public static int getCompareColorBase0(int compare, String firstThemeCat, String secondThemeCat, String thirdThemeCat)
    {
        int nCompareColor = PbThemeManager.getInstance().getColorById(firstThemeCat);
        if (compare == -999999999)
        {
            nCompareColor = PbThemeManager.getInstance().getColorById(firstThemeCat);
        }
        else if (compare > 0)
        {
            nCompareColor = PbThemeManager.getInstance().getColorById(secondThemeCat);
        }
        else if (compare < 0)
        {
            nCompareColor = PbThemeManager.getInstance().getColorById(thirdThemeCat);
        }

        return nCompareColor;
    }

    /**
     * 获取对应FieldID的颜色值
     */
    public static int getColorByFieldID(PbStockRecord stock,int fieldID)
    {
        return getCompareColorByFieldID(stock,fieldID, getColorCompare("c_1_6", "c_1_2", "c_1_3"));
    }

    /**
     * Only field 5 with a record is colored; everything else returns the c_2_5 default, and a
     * missing last price is replaced by the base, which also yields the default.
     */
    public static int getColorByFieldBcgMiddle(PbStockRecord stock,int fieldID)
    {
        int zd = PbThemeManager.getInstance().getColorById("c_2_5"); // 默认
        if (fieldID == 5 && stock != null && stock.HQRecord != null)
        {// 5
            int nZdCompare = PbViewTools.getCustomZDPrice(stock);
            int nLastPrice = stock.HQRecord.nLastPrice == -999999999 ? nZdCompare : stock.HQRecord.nLastPrice;
            zd = getBcgMiddleColor(nLastPrice - nZdCompare, 0);
        }
        return zd;
    }

    private static int getBcgMiddleColor(int price, int lastprice) {
        int pricecolor;
        pricecolor =  PbThemeManager.getInstance().getColorById("c_2_5");
        {
            if (price == -999999999 && lastprice != -999999999)
                pricecolor = PbThemeManager.getInstance().getColorById("c_2_5");
            else if (price > lastprice)
                pricecolor = PbThemeManager.getInstance().getColorById("c_2_4");
            else if (price < lastprice)
                pricecolor = PbThemeManager.getInstance().getColorById("c_2_3");
        }
        return pricecolor;
    }

    /**
     * Same logic and theme keys as getColorByFieldBcgMiddle.
     */
    public static int getColorByFieldBcgXiaLa(PbStockRecord stock,int fieldID)
    {
        int zd = PbThemeManager.getInstance().getColorById("c_2_5"); // 默认
        if (fieldID == 5 && stock != null && stock.HQRecord != null)
        {// 5
            int nZdCompare = PbViewTools.getCustomZDPrice(stock);
            int nLastPrice = stock.HQRecord.nLastPrice == -999999999 ? nZdCompare : stock.HQRecord.nLastPrice;
            zd = getBcgXiaLaColor(nLastPrice - nZdCompare, 0);
        }
        return zd;
    }

    private static int getBcgXiaLaColor(int price, int lastprice) {
        int pricecolor;
        pricecolor =  PbThemeManager.getInstance().getColorById("c_2_5");
        {
            if (price == -999999999 && lastprice != -999999999)
                pricecolor = PbThemeManager.getInstance().getColorById("c_2_5");
            else if (price > lastprice)
                pricecolor = PbThemeManager.getInstance().getColorById("c_2_4");
            else if (price < lastprice)
                pricecolor = PbThemeManager.getInstance().getColorById("c_2_3");
        }
        return pricecolor;
    }

    /**
     * Stands in for a missing traded price: when the best ask is present and equal to the best
     * bid, that shared price is returned; otherwise zdPrice comes back, so the caller's change
     * becomes zero. A missing record also returns zdPrice.
     */
    public static int checkIfJHJJ(PbStockRecord curStock, int zdPrice)
    {
        if (curStock == null || curStock.HQRecord == null)
        {
            return zdPrice;
        }

        if (curStock.HQRecord.sellPrice[0] != -999999999 && curStock.HQRecord.sellPrice[0] == curStock.HQRecord.buyPrice[0])
        {
            return curStock.HQRecord.sellPrice[0];
        }
        return zdPrice;
    }

    public static ArrayList<PbProfitRecord> getProfitRecordList(float fxjChange,PbStockRecord optionStock,PbStockRecord UnderlyingStock,PbProfitRecord outProfitRecord)
    {
        ArrayList<PbProfitRecord> arrRet = new ArrayList<PbProfitRecord>();
        // The eleven rows exist even on the early return, so callers always receive a list of 11,
        // with default-constructed rows when inputs are missing; outProfitRecord is not touched in
        // that case.
        for ( int i=0; i<11; i++ )
        {
            arrRet.add(new PbProfitRecord());
        }

        if (optionStock == null || UnderlyingStock == null || optionStock.OptionRecord == null)
        {
            return arrRet;
        }
        //标的现价
        float UnderlyingCurrent = PbViewTools.getPriceByFieldNo(5, UnderlyingStock);
        //期权现价
        float OptionCurrent = PbViewTools.getPriceByFieldNo(5, optionStock);

        float StrikePrice = optionStock.OptionRecord.StrikePrice; //执行价
        double fxjStrikeDate = getYearsDruationFromToday(optionStock.OptionRecord.StrikeDate);//到期日（年化）
        //fxjChange:  //估计损益

        PbProfitRecord[] pTemp = new PbProfitRecord[13];
        for (int i=0; i<pTemp.length; i++)
        {
            pTemp[i] = new PbProfitRecord();
        }
        //现价
        pTemp[6].price =UnderlyingCurrent;
        // Thirteen price points at 10% steps: index 6 holds the underlying price, index 0 is 40%
        // of it and index 12 is 160%.
        for (int i=1; i<=6; i++)
        {
            pTemp[6-i].price = UnderlyingCurrent*(1-0.1f*i);
            pTemp[6+i].price = UnderlyingCurrent*(1+0.1f*i);
        }

        outProfitRecord.rate = 0;
        outProfitRecord.sy = 0;
        outProfitRecord.syl = 0;
        // Half-width of each probability band: 5% of the strike.
        double xzc = optionStock.OptionRecord.StrikePrice*0.1f/2;  //行权差
        //计算每个价格的概率
        for ( int i=1; i<=11; i++ )
        {
            double fPrice = pTemp[i].price;
            // Points 1 to 11 each get the probability of ending within ±xzc of that price, with
            // the historical volatility scaled by fxjChange; the probabilities are also summed
            // into outProfitRecord.rate.
            pTemp[i].rate = (float) PbFinanceModel.GetPIRProbability(0, UnderlyingCurrent, fPrice+xzc, fPrice-xzc, optionStock.OptionRecord.HisVolatility*fxjChange, m_dRateWithoutRisk, fxjStrikeDate);
            outProfitRecord.rate += pTemp[i].rate;
        }

        //计算收益
        for (int i = 0; i < 11; i++) {
            // Row i takes point i + 1, so the rows cover 50% to 150% of the underlying and points
            // 0 and 12 serve only as spacing.
            arrRet.get(i).price = pTemp[i+1].price;
            arrRet.get(i).rate = pTemp[i+1].rate;
            float xqce=0;  //行权差额
            // Payoff per unit at each price: price - (strike + option price) for a call, strike -
            // option price - price for a put. With strike 10 and option price 0.5, a call gives
            // 1.5 at 12 and -2.5 at 8.
            if(optionStock.OptionRecord.OptionCP == 0)
            {
                // 认购
                xqce=arrRet.get(i).price-(StrikePrice+OptionCurrent);
            }
            else if(optionStock.OptionRecord.OptionCP == 1)
            {
                // 认沽
                xqce=StrikePrice-OptionCurrent-arrRet.get(i).price;
            }
            // 亏损最多为期权现价
            if(xqce<0)
            {
                // Losses are capped at the option price, so -2.5 becomes -0.5 and the ratio
                // computed next becomes -1.
                if(Math.abs(xqce)>OptionCurrent)
                {
                    xqce = (-1)*OptionCurrent;
                }
            }
            // syl divides by the option price, so a zero option price gives an infinite or NaN
            // ratio; sy multiplies by the contract Multiplier.
            arrRet.get(i).syl = xqce/OptionCurrent;
            arrRet.get(i).sy = xqce* optionStock.Multiplier;
        }

        double totalIncreaseModul = 0;
        for (int i = 0; i < 11; i++) {
            totalIncreaseModul = totalIncreaseModul + (arrRet.get(i).sy * arrRet.get(i).rate);
        }
        for ( int i=0; i<11; i++ )
        {
            outProfitRecord.syl += arrRet.get(i).syl * arrRet.get(i).rate;
        }

        // The weighted sums are normalized by the total probability when it exceeds 1e-6,
        // otherwise zeroed; the stored rate ends as the mean band probability over the 11 rows.
        if(outProfitRecord.rate > 0.000001){
            outProfitRecord.sy = totalIncreaseModul / outProfitRecord.rate;
            outProfitRecord.syl = outProfitRecord.syl/outProfitRecord.rate;
        }else{
            outProfitRecord.sy = 0;
            outProfitRecord.syl = 0;
        }

        outProfitRecord.rate = (outProfitRecord.rate) /(11);
        return arrRet;
    }

    /**
     * Compares Build.MANUFACTURER case-sensitively with a single vendor name and returns true only
     * on an exact match.
     */
    public static boolean getHandSetInfoSpecial()
    {
        boolean ret = false;
        String manufacturer = Build.MANUFACTURER;
        if(manufacturer != null && manufacturer.equals("Xiaomi"))
        {
            ret = true;
        }
        return ret;
    }

    /**
     * Collects the class names of the activities this package declares, read through
     * PackageManager with GET_ACTIVITIES.
     */
    public static HashSet<String> getActivities(Context ctx) {
        HashSet<String> ret = new HashSet<String>();
        PackageInfo packageInfo = null;
        try {
            packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo.activities != null) {
            for (ActivityInfo activity : packageInfo.activities) {
                ret.add(activity.name);
            }
        }
        return ret;
    }

    /**
     * Same rule as getColor(int, int): a missing price with a known reference is neutral,
     * otherwise up or down by comparison.
     */
    public static int getPopColor(int price, int lastPrice)
    {
        int nCompareColor = PbThemeManager.getInstance().getEqualColor();

        if (price == -999999999 && lastPrice != -999999999)
        {
            nCompareColor = PbThemeManager.getInstance().getEqualColor();
        }
        else if (price > lastPrice)
        {
            nCompareColor = PbThemeManager.getInstance().getUpColor();
        }
        else if (price < lastPrice)
        {
            nCompareColor = PbThemeManager.getInstance().getDownColor();
        }
        return nCompareColor;
    }

    /**
     * Converts a scaled int price to its float value: 123456 at rate 10000 is 12.3456, to float
     * precision. The marker becomes -1000000000, and a rate of 0 falls back to 10000.
     */
    public static float getFloatPriceByInt(int price, int decimal, int rate)
    {
        if(price == -999999999)
        {
            return -1000000000;
        }

        if(rate == 0)
        {
            rate = 10000;
        }

        return (float) price / rate;
    }

    public static int getPankouColor(PbStockRecord stock,int filedID)
    {
        int nColor=0;
        nColor = PbViewTools.getColorByFieldID(stock,filedID);
        return nColor;
    }

    /**
     * Maps a single status code to its label; comparisons ignore case, so "E" and "e" give the
     * same label, and an unknown or empty code gives "".
     */
    public static String getWtztName(String data)
    {
        String ret = "";
        if(TextUtils.isEmpty(data))
        {
            return ret;
        }
        if(data.equalsIgnoreCase(String.valueOf('1')))
        {
            ret = "已报";
        }
        else if(data.equalsIgnoreCase(String.valueOf('2')))
        {
            ret = "部成";
        }
        else if(data.equalsIgnoreCase(String.valueOf('3')))
        {
            ret = "已成";
        }
        else if(data.equalsIgnoreCase(String.valueOf('5')))
        {
            ret = "部撤";
        }
        else if(data.equalsIgnoreCase(String.valueOf('4')))
        {
            ret = "已撤";
        }
        else if(data.equalsIgnoreCase(String.valueOf('0')))
        {
            ret = "未报";
        }
        else if(data.equalsIgnoreCase(String.valueOf('x')))
        {
            ret = "未知";
        }
        else if(data.equalsIgnoreCase(String.valueOf('6')))
        {
            ret = "待撤";
        }
        else if(data.equalsIgnoreCase(String.valueOf('8')))
        {
            ret = "待改";
        }
        else if(data.equalsIgnoreCase(String.valueOf('e')))
        {
            ret = "废单";
        }
        else if(data.equalsIgnoreCase(String.valueOf('h')))
        {
            ret = "挂起";
        }
        else if(data.equalsIgnoreCase(String.valueOf('p')))
        {
            ret = "本地开盘触发";
        }

        return ret;
    }

    /**
     * Maps the codes "0" to "9" to labels; anything else, including an empty or null string, gives
     * "".
     */
    public static String getNTZTName(String data)
    {
        String ret = "";
        if(TextUtils.isEmpty(data))
        {
            return ret;
        }
        if(data.equalsIgnoreCase("0"))
        {
            ret = "出金成功";
        }
        else if(data.equalsIgnoreCase("1"))
        {
            ret = "出金失败";
        }
        else if(data.equalsIgnoreCase("2"))
        {
            ret = "出金超时";
        }
        else if(data.equalsIgnoreCase("3"))
        {
            ret = "出金已冲正";
        }
        else if(data.equalsIgnoreCase("4"))
        {
            ret = "入金成功";
        }
        else if(data.equalsIgnoreCase("5"))
        {
            ret = "入金失败";
        }
        else if(data.equalsIgnoreCase("6"))
        {
            ret = "入金超时";
        }
        else if(data.equalsIgnoreCase("7"))
        {
            ret = "入金已冲正";
        }
        else if(data.equalsIgnoreCase("8"))
        {
            ret = "冲正失败";
        }
        else if(data.equalsIgnoreCase("9"))
        {
            ret = "已提交未发起";
        }

        return ret;
    }

    /**
     * Status 3 takes the up color, 4 the down color and everything else the equal color; null is
     * accepted because the literal is the receiver of equalsIgnoreCase.
     */
    public static int getWtztColor(String data)
    {
        int price = PbThemeManager.getInstance().getEqualColor();
        if("3".equalsIgnoreCase(data))
        {
            price = PbThemeManager.getInstance().getUpColor();
        }
        else if("4".equalsIgnoreCase(data))
        {
            price = PbThemeManager.getInstance().getDownColor();
        }
        return price;
    }

    /**
     * Maps a signed difference to a color; getColorCompare builds the theme-backed implementation
     * the field color methods use.
     */
    public interface ColorCompare {
        int getColor(int val);
    }

    /**
     * Intersects the infinite lines through the two point pairs in slope-intercept form, taking y
     * from the first line. Float division does not throw: a vertical segment gives an infinite
     * slope and parallel lines make k1 - k2 zero, so the coordinates come out infinite or NaN.
     */
    public static PointF getIntersectPoint(float x1,float y1,float x2,float y2,float x3,float y3,float x4,float y4 )
    {
        PointF o = new PointF();
        //斜率
        float k1 = (y2-y1)/(x2-x1);
        float k2 = (y4-y3)/(x4-x3);
        float b1 = y1 - x1*k1;

        //交点
        float x = (y3 - x3*k2 - b1)/(k1-k2);

        o.x = x;
        o.y = k1*x + b1;

        return o;
    }

    /**
     * Plain complement of isBaseKLine, so any value outside the four base periods counts as
     * derived, including VIEW_TRENDLINE and unknown numbers.
     */
    public static boolean isDerivedKLineType(int mode)
    {
        return !isBaseKLine(mode);
    }

    //是否是基本周期
    public static boolean isBaseKLine(int mode)
    {
        //是否是日,1min,5mins,60mins
        return mode == VIEW_KLINE_DAY || mode == VIEW_KLINE_1M || mode == VIEW_KLINE_5M || mode == VIEW_KLINE_60M;
    }

    /**
     * VIEW_GAINLOSSVIEW is neither trend nor k-line, so it matches nothing, not even itself.
     */
    public static boolean isViewTypeSameKine(int mode1, int mode2)
    {
        return ((isTrendViewType(mode1) && isTrendViewType(mode2)) || (isKLineViewType(mode1) && isKLineViewType(mode2)));
    }

    public static float getDistanceOf2p(PointF p1, PointF p2){
        return (float)Math.sqrt(Math.pow((p1.x-p2.x), 2) + Math.pow((p1.y-p2.y), 2));
    }

    public static float getDistanceOf2p(MotionEvent evt1, MotionEvent evt2){
        return (float)Math.sqrt(Math.pow((evt1.getX()-evt2.getX()), 2) + Math.pow((evt1.getY()-evt2.getY()), 2));
    }

    public static boolean isTrendViewType(int view_type)
    {
        return view_type == VIEW_TRENDLINE;
    }

    /**
     * Covers all sixteen plain k-line periods including VIEW_KLINE_BIAODI; isMinKLineType and
     * isNotMinKLineType split exactly this set between them.
     */
    public static boolean isKLineViewType(int view_type)
    {
        return (view_type == VIEW_KLINE_DAY) ||
                (view_type == VIEW_KLINE_1M) ||
                (view_type == VIEW_KLINE_5M) ||
                (view_type == VIEW_KLINE_BIAODI) ||
                (view_type == VIEW_KLINE_3M) ||
                (view_type == VIEW_KLINE_10M) ||
                (view_type == VIEW_KLINE_15M) ||
                (view_type == VIEW_KLINE_30M) ||
                (view_type == VIEW_KLINE_60M) ||
                (view_type == VIEW_KLINE_120M) ||
                (view_type == VIEW_KLINE_240M) ||
                (view_type == VIEW_KLINE_WEEK) ||
                (view_type == VIEW_KLINE_180M) ||
                (view_type == VIEW_KLINE_MONTH) ||
                (view_type == VIEW_KLINE_SEASON) ||
                (view_type == VIEW_KLINE_YEAR);
    }

    /**
     * Tests the same ten minute periods as isMinutesCycle.
     */
    public static boolean isMinKLineType(int view_type)
    {
        return (view_type == VIEW_KLINE_1M) ||
                (view_type == VIEW_KLINE_5M) ||
                (view_type == VIEW_KLINE_3M) ||
                (view_type == VIEW_KLINE_10M) ||
                (view_type == VIEW_KLINE_15M) ||
                (view_type == VIEW_KLINE_30M) ||
                (view_type == VIEW_KLINE_60M) ||
                (view_type == VIEW_KLINE_120M) ||
                (view_type == VIEW_KLINE_180M) ||
                (view_type == VIEW_KLINE_240M);
    }

    public static boolean isNotMinKLineType(int view_type)
    {
        return (view_type == VIEW_KLINE_BIAODI) ||
                (view_type == VIEW_KLINE_DAY) ||
                (view_type == VIEW_KLINE_WEEK) ||
                (view_type == VIEW_KLINE_MONTH) ||
                (view_type == VIEW_KLINE_SEASON) ||
                (view_type == VIEW_KLINE_YEAR);
    }

    public static boolean isMinutesCycle(int klinetype)
    {
        return (klinetype  == VIEW_KLINE_1M)||(klinetype == VIEW_KLINE_3M)||
                (klinetype  == VIEW_KLINE_5M)||(klinetype  ==VIEW_KLINE_60M)||
                (klinetype  == VIEW_KLINE_10M)||(klinetype  ==VIEW_KLINE_15M)||
                (klinetype  == VIEW_KLINE_30M)||(klinetype  ==VIEW_KLINE_120M)||
                (klinetype  == VIEW_KLINE_180M)||(klinetype  ==VIEW_KLINE_240M);
    }

    public static boolean isNotBiaodiKLineViewType(int view_type)
    {
        return isKLineViewType(view_type)&&!isBiaodiViewType(view_type);
    }

    public static boolean isBiaodiViewType(int view_type)
    {
        return (view_type == PbViewTools.VIEW_KLINE_BIAODI);
    }

    //是否相交
    public static boolean isIntersect(float x1,float y1,float x2,float y2,float x3,float y3,float x4,float y4)
    {
        // Solves for t along segment 1 and s along segment 2 where the lines meet; both must lie
        // in [0, 1], endpoints included. Parallel or collinear segments give a zero denominator
        // and return false even if they overlap. For (0,0)-(2,2) against (0,2)-(2,0) the
        // denominator is -8 and t = s = 0.5, so the result is true.
        float dx1 = x2 - x1;
        float dy2 = y4 - y3;
        float dy1 = y2 - y1;
        float dx2 = x4 - x3;
        double denominator = dx1 * dy2 - dy1 * dx2;

        if(denominator==0)
            return false;

        float oy = y1 - y3;
        float ox = x1 - x3;
        double t = (dx2 * oy - dy2 * ox) / denominator;
        double s = (oy * dx1 - ox * dy1) / denominator;
        if(t>=0&&t<=1)
        {
            if(s>=0&&s<=1)
            {
                return true;
            }
            else
                return false;
        }
        else
            return false;
    }

    //遍历整个viewGroup的子View，让所有实现了ThemeChange接口的View都改变
    public static void traversalViewTheme(ViewGroup viewGroup){
        // Depth-first: each child is notified before its own children are visited, so a container
        // that implements PbOnThemeChangedListener updates ahead of its descendants. A null group
        // is ignored.
        if(viewGroup == null){
            return;
        }
        int count = viewGroup.getChildCount();
        for(int i = 0; i < count; i++){
            View child = viewGroup.getChildAt(i);
            if(child instanceof PbOnThemeChangedListener){
                ((PbOnThemeChangedListener) child).onThemeChanged();
            }
            if(child instanceof ViewGroup){
                traversalViewTheme((ViewGroup) child);
            }
        }
    }

    /**
     * 根据传进来的字段号列表，拼出需要订阅的行情字段并构建成json
     * @param msgBodyGroupList
     * @return
     */
    public static String getHQSubscribeFieldNoArray(ArrayList<String> msgBodyGroupList)
    {
        // Four field numbers are requested for every page; each requested display field then adds
        // the source fields it is built from, and unknown ones add nothing.
        ArrayList<String> fieldNoList = new ArrayList<String>();

        //所有行情页面都需要的字段
        fieldNoList.add("29");
        fieldNoList.add("23");
        fieldNoList.add("24");
        fieldNoList.add("26");

        for(String fieldNo:msgBodyGroupList)
        {
            switch (PbSTD.StringToInt(fieldNo))
            {
                case 14:
                {
                    fieldNoList.add("22");
                    fieldNoList.add("1003");
                    fieldNoList.add("35");
                    break;
                }
                case 15:
                {
                    fieldNoList.add("35");
                    break;
                }
                case 17:
                case 23:
                {
                    fieldNoList.add("40");
                    fieldNoList.add("42");
                    break;
                }
                case 18:
                {
                    fieldNoList.add("32");
                    break;
                }
                case 25:
                {
                    fieldNoList.add("27");
                    fieldNoList.add("28");
                    break;
                }
                case 27:
                {
                    fieldNoList.add("64");
                    break;
                }
                case 31:
                {
                    fieldNoList.add("33");
                    break;
                }
                case 75:
                {
                    fieldNoList.add("37");
                    break;
                }
                case 77:
                {
                    fieldNoList.add("77");
                    break;
                }
                case 72:
                {
                    fieldNoList.add("40");
                    break;
                }
                case 73:
                {
                    fieldNoList.add("42");
                    break;
                }
                case 305:
                {
                    fieldNoList.add("39");
                    break;
                }
                case 306:
                {
                    fieldNoList.add("39");
                    fieldNoList.add("25");
                    break;
                }
                case 3:
                {
                    fieldNoList.add("27");
                    break;
                }
                case 4:
                {
                    fieldNoList.add("28");
                    break;
                }
                case 5:
                {
                    fieldNoList.add("30");
                    fieldNoList.add("31");
                    break;
                }
                case 6:
                {
                    fieldNoList.add("35");
                    break;
                }
                case 7:
                {
                    fieldNoList.add("36");
                    break;
                }
                case 8:
                {
                    fieldNoList.add("47");
                    break;
                }
                case 60:
                {
                    fieldNoList.add("41");
                    break;
                }
                case 61:
                {
                    fieldNoList.add("43");
                    break;
                }
                case 62:
                {
                    fieldNoList.add("35");
                    fieldNoList.add("37");
                    break;
                }
                default:
                    break;
            }
        }

        //去掉重复字段
        ArrayList<String> fieldNoArray = new ArrayList<>(new HashSet<String>(fieldNoList));
        // Duplicates were removed through a HashSet, so the output order is not the insertion
        // order; each entry becomes an object holding the field number under key "6".
        JSONArray fieldNoJsonArray = new JSONArray();
        for(String fieldNo:fieldNoArray)
        {
            fieldNoJsonArray.add(buildFieldJson(fieldNo));
        }

        return JSONArray.toJSONString(fieldNoJsonArray);
    }

    //仅需用到fieldNo字段的json合成
    private static JSONObject buildFieldJson(String fieldNo)
    {
        JSONObject itemJObj = new JSONObject();
        itemJObj.put("6", fieldNo);
        return itemJObj;
    }

    public static String getTradeStatus(PbStockRecord stockRecord)
    {
        String strTradeStatus = "";
        if ( stockRecord!=null && stockRecord.HQRecord != null )
        {
            // Only the month (hundreds and thousands digits) and the day (last two digits) of
            // nUpdateDate are used.
            int t0 = stockRecord.HQRecord.nUpdateDate%1000;
            int t1 = (stockRecord.HQRecord.nUpdateDate/100)%100;
            int t2 = t0%100;
            String monthText = "";
            String dayText = "";
            String hourText = "";
            String minuteText = "";
            String secondText = "";
            if ( t1 >= 10 )
                monthText ="";
            else
                monthText ="0";
            monthText += t1;
            if ( t2 >= 10 )
                dayText ="";
            else
                dayText ="0";
            dayText += t2;
            // nUpdateTime is read as HHMMSSmmm: 93015123 gives hour 9, minute 30 and second 15,
            // each padded to two digits below.
            int hour = stockRecord.HQRecord.nUpdateTime / 10000000;
            int minute = (stockRecord.HQRecord.nUpdateTime / 100000) % 100;
            int second = (stockRecord.HQRecord.nUpdateTime / 1000) % 100;

            if ( hour >= 10 )
                hourText ="";
            else
                hourText ="0";
            hourText += hour;

            if ( minute >= 10 )
                minuteText ="";
            else
                minuteText ="0";
            minuteText += minute;

            if ( second >= 10 )
                secondText ="";
            else
                secondText ="0";
            secondText += second;

            // The status char is turned into text by PbHQConfigJson, and the timestamp is appended
            // as MM-DD HH:MM:SS.
            strTradeStatus = PbHQConfigJson.getInstance().getTradeStatus(String.format("%c",stockRecord.HQRecord.TradingStatus)) + monthText + "-"+dayText + " "+hourText + ":" + minuteText + ":" + secondText;
        }
        return strTradeStatus;
    }
    /**
     * A DecimalFormat pattern ending in % multiplies by 100, so 0.1234f prints "12.34%".
     */
    static DecimalFormat percentFormat = new DecimalFormat("0.00%");
    public static String getPercent(float percent){
        return percentFormat.format(percent);
    }

    /**
     * Keeps startNum leading and tailNum trailing characters and replaces each character between
     * them with starStr: "ABCDEFGH" with 2 and 2 gives "AB****GH". Out-of-range counts, or counts
     * that leave nothing to hide, return the string unchanged; an empty starStr becomes "*", and a
     * longer one is repeated once per hidden character.
     */
    public static String getStarString(String str, int startNum, int tailNum, String starStr){
        if(startNum>=str.length() || startNum<0 || tailNum>=str.length() || tailNum<0){
            return str;
        }
        if(startNum+tailNum>=str.length()){
            return str;
        }
        if(TextUtils.isEmpty(starStr)){
            starStr = "*";
        }
        String tempStr = "";
        for(int i=0; i<str.length()-startNum-tailNum; i++){
            tempStr += starStr;
        }
        return str.substring(0, startNum)+tempStr+str.substring(str.length()-tailNum, str.length());
    }

    public static boolean isShouldForegraund = false;

}
