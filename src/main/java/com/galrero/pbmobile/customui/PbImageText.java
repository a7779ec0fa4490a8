/*
 * A compound view of an icon and a label, inflated into itself, that acts as a single touch
 * target. Callers set the image, text, colours and checked state. The checked state is copied onto
 * the image's selected state, so a state-list drawable can show it. Every touch is intercepted, so
 * the children never receive touch events.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;

public class PbImageText extends LinearLayout {
    private boolean checked = false;
    private ImageView imageView;
    private TextView textView;
    protected Context mContext;
    protected View mView;
    private int normalColor;
    /**
     * Applied each time setText runs, so colours must be set before the text.
     */
    private int textColor;

    public PbImageText(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public PbImageText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate returns this view itself, and the layout's children are
        // added inside it.
        mView = mInflater.inflate(R.layout.pb_image_text_layout, this, true);
        imageView = mView.findViewById(R.id.img_icon);
        textView = mView.findViewById(R.id.tv_name);
    }

    public void setEnableText(boolean enable) {
        if (enable) {
            textView.setVisibility(VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the label takes no space and the icon can use it.
            textView.setVisibility(GONE);
        }
    }

    public void setTextColor(int normalColor, int textColor) {
        this.normalColor = normalColor;
        this.textColor = textColor;
    }

    public void setImage(int resId) {
        if (null != imageView) {
            imageView.setImageResource(resId);
            // Resets the size to wrap content, so the new image shows at its own size rather than
            // a size set earlier.
            updateImageSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setImageDrawable(Drawable resId) {
        if (null != imageView) {
            imageView.setImageDrawable(resId);
            updateImageSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void setText(String text) {
        if (null != textView) {
            textView.setText(text);
            // textColor stays 0, which is fully transparent, until setTextColor is called.
            textView.setTextColor(textColor);
        }
    }

    private void updateImageSize(int width, int height) {
        if (null != imageView) {
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.width = width;
            params.height = height;
            imageView.setLayoutParams(params);
        }
    }

    public void setChecked(boolean checked) {
        // Skips repeated calls; only a real change touches the image's selected state.
        if (this.checked != checked) {
            imageView.setSelected(checked);
            this.checked = checked;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true sends every touch to this view's own onTouchEvent, so taps act on the
        // whole control instead of on the icon or label.
        return true;
    }
}
