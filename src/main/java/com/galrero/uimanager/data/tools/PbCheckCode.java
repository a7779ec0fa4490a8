/*
 * Each createBitmap draws a new four-character code and four random lines on a white 200 by 80
 * bitmap and keeps the code, so the login compares the typed text against getCode. Both methods
 * lock the instance, so a getCode during drawing waits and then sees the new code.
 */
package com.galrero.uimanager.data.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.security.SecureRandom;

/**
 * The picture check code of the trade login: each picture draws a fresh random code, which
 * getCode returns until the next picture.
 */
public class PbCheckCode {
    /**
     * 31 symbols that leave out 0, 1, I, L and O; indexes come from nextInt(CHARS.length), so
     * adding or removing a symbol needs no other change.
     */
    private static final char[] CHARS = "23456789ABCDEFGHJKMNPQRSTUVWXYZ".toCharArray();
    private static final int CODE_LENGTH = 4;
    private static final int WIDTH = 200;
    private static final int HEIGHT = 80;
    private static final int LINES = 4;

    private static PbCheckCode instance;

    private final SecureRandom random = new SecureRandom();
    private String code = "";

    public static synchronized PbCheckCode getInstance() {
        if (instance == null) {
            instance = new PbCheckCode();
        }
        return instance;
    }

    public synchronized Bitmap createBitmap() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < CODE_LENGTH; i++) {
            sb.append(CHARS[random.nextInt(CHARS.length)]);
        }
        code = sb.toString();

        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(HEIGHT * 0.6f);
        paint.setFakeBoldText(true);
        // The width is split into CODE_LENGTH + 1 steps of 40, so the characters stand at x = 20,
        // 60, 100 and 140.
        float step = (float) WIDTH / (CODE_LENGTH + 1);
        for (int i = 0; i < CODE_LENGTH; i++) {
            paint.setColor(randomColor());
            canvas.save();
            float x = step * (i + 0.5f);
            float y = HEIGHT * 0.7f;
            // Each character turns by -15 to 14 degrees about its own base point, and save and
            // restore keep the turns from adding up.
            canvas.rotate(random.nextInt(30) - 15, x, y);
            canvas.drawText(String.valueOf(code.charAt(i)), x, y, paint);
            canvas.restore();
        }
        paint.setStrokeWidth(2);
        for (int i = 0; i < LINES; i++) {
            paint.setColor(randomColor());
            canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT), random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
        }
        return bitmap;
    }

    public synchronized String getCode() {
        return code;
    }

    private int randomColor() {
        // Channels stay below 160 so every color is dark enough to stand out on white.
        return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
    }
}
