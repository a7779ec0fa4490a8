/*
 * A bottom-bar button view that inflates its own layout with an icon, a label and two dividers. It
 * always loads the small form of an icon by appending _small to the given name. The suffixed name
 * is stored so that a theme change reloads the same image. Unlike PbHqBottomBtn, it leaves the
 * label colour alone on theme change.
 */
package com.galrero.pbmobile.customui.hqdetail;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;

public class PbHqBottomPopBtn extends LinearLayout implements PbOnThemeChangedListener {
    private static final String TAG = "PbHqBottomPopBtn";

    /**
     * Holds the name with the _small suffix already applied, not the name the caller passed.
     */
    private String imageRes;
    private ImageView imageView;
    private TextView textView;
    private Context context;
    private View rootView;
    private View startLine;
    private View endLine;
    private String text;

    public PbHqBottomPopBtn(Context context) {
        this(context, null);
    }

    public PbHqBottomPopBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * The layout is attached to this view, so the id lookups below search this button's own
     * children.
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.pb_hq_bottom_pop_btn_layout,
                this, true);
        imageView = rootView.findViewById(R.id.img_icon);
        startLine = rootView.findViewById(R.id.start_line);
        endLine = rootView.findViewById(R.id.end_line);
        textView = rootView.findViewById(R.id.text);
    }

    public void setImageRes(String imgRes) {
        if (imageView != null) {
            // For example, pb_hq_x becomes pb_hq_x_small. onThemeChanged reuses the stored name as
            // it is, so the suffix is applied once.
            imageRes = imgRes + "_small";
            PbThemeManager.getInstance().setImageResource(imageView, imageRes);
        }
    }

    public void setText(String textStr) {
        if (textView != null) {
            text = textStr;
            textView.setText(text);
        }
    }

    /**
     * The start divider is hidden either way. The end divider shows only for a button that is not
     * last.
     */
    public void setIsLast(boolean bLast) {
        if (bLast) {
            startLine.setVisibility(GONE);
            endLine.setVisibility(GONE);
        } else {
            startLine.setVisibility(GONE);
            endLine.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onThemeChanged() {
        // When no icon name was ever set, the reload is skipped and the current image stays.
        if (imageView != null && !TextUtils.isEmpty(imageRes)) {
            PbThemeManager.getInstance().setImageResource(imageView, imageRes);
        }
    }
}
