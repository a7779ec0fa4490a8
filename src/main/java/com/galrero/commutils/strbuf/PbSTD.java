package com.galrero.commutils.strbuf;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Number and text helpers in the C library's manner: parsing reads the leading number of the text
 * and gives 0 where there is none; prices travel as integers scaled by a rate (10000 by default).
 */
public class PbSTD {
    private static final int DEFAULT_RATE = 10000;

    /** Length of the leading number of s from pos: optional sign, digits, and with allowFraction a fraction and exponent. */
    private static int numberEnd(String s, int pos, boolean allowFraction) {
        int n = s.length();
        int i = pos;
        if (i < n && (s.charAt(i) == '+' || s.charAt(i) == '-')) {
            i++;
        }
        int digits = 0;
        while (i < n && Character.isDigit(s.charAt(i))) {
            i++;
            digits++;
        }
        if (allowFraction && i < n && s.charAt(i) == '.') {
            int j = i + 1;
            int frac = 0;
            while (j < n && Character.isDigit(s.charAt(j))) {
                j++;
                frac++;
            }
            if (digits > 0 || frac > 0) {
                i = j;
                digits += frac;
            }
        }
        if (digits == 0) {
            return pos;
        }
        if (allowFraction && i < n && (s.charAt(i) == 'e' || s.charAt(i) == 'E')) {
            int j = i + 1;
            if (j < n && (s.charAt(j) == '+' || s.charAt(j) == '-')) {
                j++;
            }
            int exp = 0;
            while (j < n && Character.isDigit(s.charAt(j))) {
                j++;
                exp++;
            }
            if (exp > 0) {
                i = j;
            }
        }
        return i;
    }

    private static String leadingNumber(String str, boolean allowFraction) {
        if (str == null) {
            return null;
        }
        int pos = 0;
        int n = str.length();
        while (pos < n && Character.isWhitespace(str.charAt(pos))) {
            pos++;
        }
        int end = numberEnd(str, pos, allowFraction);
        if (end == pos) {
            return null;
        }
        return str.substring(pos, end);
    }

    public static int StringToInt(String str) {
        return (int) StringToLong(str);
    }

    public static long StringToLong(String str) {
        String num = leadingNumber(str, false);
        if (num == null) {
            return 0;
        }
        try {
            return Long.parseLong(num.startsWith("+") ? num.substring(1) : num);
        } catch (NumberFormatException e) {
            return num.startsWith("-") ? Long.MIN_VALUE : Long.MAX_VALUE;
        }
    }

    public static double StringToDouble(String str) {
        String num = leadingNumber(str, true);
        if (num == null) {
            return 0;
        }
        try {
            return Double.parseDouble(num);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static float StringToValue(String str) {
        return (float) StringToDouble(str);
    }

    public static String IntToString(int value) {
        return String.valueOf(value);
    }

    public static String LongtoString(long value) {
        return String.valueOf(value);
    }

    /** Shortest plain text of value: no exponent and no trailing zeros, e.g. 1500.0 gives "1500". */
    public static String DoubleToString(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return String.valueOf(value);
        }
        String s = BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
        return "-0".equals(s) ? "0" : s;
    }

    /** Removes trailing zeros of a decimal fraction and a dot left alone: "12.500" gives "12.5", "3.00" gives "3". */
    public static String subZeroAndDot(String str) {
        if (str == null || str.indexOf('.') < 0) {
            return str;
        }
        str = str.replaceAll("0+?$", "");
        str = str.replaceAll("[.]$", "");
        return str;
    }

    /** The index-th (from 1) field of src split at separator; "" when there is no such field. */
    public static String GetValue(String src, int index, char separator) {
        if (src == null || index <= 0) {
            return "";
        }
        int start = 0;
        for (int i = 1; i < index; i++) {
            int pos = src.indexOf(separator, start);
            if (pos < 0) {
                return "";
            }
            start = pos + 1;
        }
        int end = src.indexOf(separator, start);
        return end < 0 ? src.substring(start) : src.substring(start, end);
    }

    /** Position of value in array, or -1. */
    public static int IsHave(String[] array, String value) {
        if (array == null || value == null) {
            return -1;
        }
        for (int i = 0; i < array.length; i++) {
            if (value.equals(array[i])) {
                return i;
            }
        }
        return -1;
    }

    /** Text of the bytes from offset up to the first zero byte, reading at most length bytes. */
    public static String getStringFromBytes(byte[] data, int offset, int length) {
        if (data == null || offset < 0 || offset >= data.length || length <= 0) {
            return "";
        }
        int end = Math.min(data.length, offset + length);
        int i = offset;
        while (i < end && data[i] != 0) {
            i++;
        }
        return new String(data, offset, i - offset);
    }

    public static void memcpy(short[] dst, short[] src, int count) {
        if (dst == null || src == null || count <= 0) {
            return;
        }
        System.arraycopy(src, 0, dst, 0, Math.min(count, Math.min(dst.length, src.length)));
    }

    /** Appends value / rate with the given decimals, rounded half away from zero; rate 0 means 10000. */
    public static void DataToString(StringBuffer sb, long value, int decimal, int rate) {
        sb.append(DataToString(value, decimal, rate));
    }

    public static String DataToString(long value, int decimal, int rate) {
        if (rate == 0) {
            rate = DEFAULT_RATE;
        }
        if (decimal < 0) {
            decimal = 0;
        }
        return BigDecimal.valueOf(value).divide(BigDecimal.valueOf(rate), decimal, RoundingMode.HALF_UP).toPlainString();
    }

    /** Number of decimal digits of value's magnitude; 1 for 0. */
    public static int getDataLength(long value) {
        if (value == Long.MIN_VALUE) {
            return 19;
        }
        value = Math.abs(value);
        int len = 1;
        while (value >= 10) {
            value /= 10;
            len++;
        }
        return len;
    }

    /** 10 to the power n. */
    public static long getNumberPound(int n) {
        long pound = 1;
        for (int i = 0; i < n; i++) {
            pound *= 10;
        }
        return pound;
    }

    /** Minutes from start to end, both HHMM. */
    public static int getMinutes(int start, int end) {
        return (end / 100 - start / 100) * 60 + (end % 100 - start % 100);
    }

    /** The HHMM time minutes after the HHMM time start; times past midnight stay above 2400. */
    public static int getTimeWithAdd(int start, int minutes) {
        int total = (start / 100) * 60 + start % 100 + minutes;
        return (total / 60) * 100 + total % 60;
    }

    /** "HH:MM" of an HHMM time; hours past 24 wrap to the next day. */
    public static String getTimeSringhhmm(int hhmm) {
        int h = (hhmm / 100) % 24;
        int m = hhmm % 100;
        return String.format("%02d:%02d", h, m);
    }

    /** "HH:MM:SS" of an HHMMSS time. */
    public static String getTimeSringss(int hhmmss) {
        int h = (hhmmss / 10000) % 24;
        int m = (hhmmss / 100) % 100;
        int s = hhmmss % 100;
        return String.format("%02d:%02d:%02d", h, m, s);
    }

    /** Eight-character yyyymmdd text of a yyyymmdd date. */
    public static String getDateSringyyyymmdd(int date) {
        return String.format("%08d", date);
    }
}
