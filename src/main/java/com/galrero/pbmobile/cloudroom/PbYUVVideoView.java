/*
 * A custom view that draws the latest video frame of one member. Decoding threads hand I420 frames
 * to the inner PbYUVRender, which converts them to an ARGB bitmap under its own lock and asks for
 * a redraw. onDraw takes the same lock to read that bitmap. Clearing the member id drops the
 * current frame, so the view draws nothing.
 */
package com.galrero.pbmobile.cloudroom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.cloudroom.cloudroomvideosdk.model.UsrVideoId;

/**
 * Shows one member's video: frames arrive as I420 (YUV 4:2:0 planar) data through
 * {@link #getYUVRender()} and are drawn scaled to fit the view, keeping their aspect.
 */
public class PbYUVVideoView extends View {

    private UsrVideoId usrVideoId;
    /**
     * The render's monitor is the lock shared by update, clear and onDraw.
     */
    private final PbYUVRender render = new PbYUVRender();
    private final Rect dst = new Rect();

    public PbYUVVideoView(Context context) {
        super(context);
    }

    public PbYUVVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUsrVideoId(UsrVideoId id) {
        this.usrVideoId = id;
        if (id == null) {
            render.clear();
        }
    }

    public UsrVideoId getUsrVideoId() {
        return usrVideoId;
    }

    public PbYUVRender getYUVRender() {
        return render;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Holding the lock keeps update from swapping the frame while it is being drawn.
        synchronized (render) {
            Bitmap frame = render.frame;
            if (frame == null) {
                return;
            }
            // Example: a 1080x1920 view and a 640x480 frame give scale min(1.6875, 4) = 1.6875, so
            // w = 1080, h = 810, left = 0 and top = 555, which centres the frame vertically.
            float scale = Math.min(getWidth() / (float) frame.getWidth(), getHeight() / (float) frame.getHeight());
            int w = (int) (frame.getWidth() * scale);
            int h = (int) (frame.getHeight() * scale);
            int left = (getWidth() - w) / 2;
            int top = (getHeight() - h) / 2;
            dst.set(left, top, left + w, top + h);
            // A null source rectangle draws the whole bitmap into dst.
            canvas.drawBitmap(frame, null, dst, null);
        }
    }

    public class PbYUVRender {
        private Bitmap frame;
        private int[] argb;

        /**
         * Converts an I420 frame (BT.601) and redraws the view; frames shorter than
         * width * height * 3 / 2 bytes are dropped. Any thread may call this.
         */
        public synchronized void update(byte[] yuv, int width, int height) {
            // I420 holds a full-size Y plane plus two quarter-size chroma planes, so 640x480 needs
            // 307200 * 3 / 2 = 460800 bytes.
            if (yuv == null || width <= 0 || height <= 0 || yuv.length < width * height * 3 / 2) {
                return;
            }
            // The pixel buffer is reused across frames of the same size and reallocated only when
            // the size changes.
            if (argb == null || argb.length != width * height) {
                argb = new int[width * height];
            }
            int frameSize = width * height;
            int uOffset = frameSize;
            // U follows the Y plane, and V follows U, one quarter frame later.
            int vOffset = frameSize + frameSize / 4;
            for (int j = 0; j < height; j++) {
                for (int i = 0; i < width; i++) {
                    int y = (yuv[j * width + i] & 0xff) - 16;
                    // Each chroma sample covers a 2x2 pixel block. Example: at width 640, pixel
                    // (i=3, j=5) reads sample (5/2)*320 + 3/2 = 641.
                    int c = (j / 2) * (width / 2) + i / 2;
                    int u = (yuv[uOffset + c] & 0xff) - 128;
                    int v = (yuv[vOffset + c] & 0xff) - 128;
                    // Fixed-point math: the BT.601 factors are scaled by 1024 (1192 is about 1.164
                    // * 1024), and clamp undoes the scaling. Negative luma is raised to 0 first.
                    int y1192 = 1192 * Math.max(y, 0);
                    int r = clamp(y1192 + 1634 * v);
                    int g = clamp(y1192 - 833 * v - 400 * u);
                    int b = clamp(y1192 + 2066 * u);
                    // Fully opaque alpha, with the channels packed as 0xAARRGGBB.
                    argb[j * width + i] = 0xff000000 | (r << 16) | (g << 8) | b;
                }
            }
            Bitmap bitmap = frame;
            // The bitmap is reused when its size matches; setPixels then overwrites it in place
            // while the lock is held.
            if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            bitmap.setPixels(argb, 0, width, 0, 0, width, height);
            frame = bitmap;
            // postInvalidate, not invalidate, because update may run off the UI thread.
            postInvalidate();
        }

        private int clamp(int value) {
            // Shifting by 10 divides by 1024. Example: Y = 235 gives (235-16)*1192 = 261048, which
            // becomes 254; the result is then bounded to 0..255.
            value >>= 10;
            return value < 0 ? 0 : Math.min(value, 255);
        }

        synchronized void clear() {
            // Dropping the frame makes onDraw return before drawing anything.
            frame = null;
            postInvalidate();
        }
    }
}
