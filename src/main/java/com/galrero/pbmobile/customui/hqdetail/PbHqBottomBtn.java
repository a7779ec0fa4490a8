/*
 * A single bottom-bar button view: it inflates a layout with an icon, a label and two divider
 * views into itself. It keeps the last icon name it was given so that a theme change can reload
 * that image and reset the label colour through the theme manager. Callers set the icon, the text
 * and the divider state after construction, and the owning panel attaches the click handling.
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

public class PbHqBottomBtn extends LinearLayout implements PbOnThemeChangedListener {

    /**
     * Last icon name passed to setImageRes. getImgRes reads it for lookups and onThemeChanged
     * reads it to reload the image.
     */
    private String imageRes;
    private ImageView imageView;
    private TextView textView;
    private Context context;
    private View rootView;
    private View startLine;
    private View endLine;

    public PbHqBottomBtn(Context context) {
        this(context, null);
    }

    public PbHqBottomBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * The inflated layout is attached directly to this view, because attachToRoot is true, so the
     * lookups below search this button's own hierarchy.
     */
    private void initView() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.pb_hq_bottom_btn_layout,
                this, true);
        imageView = rootView.findViewById(R.id.pb_iv_menu);
        startLine = rootView.findViewById(R.id.start_line);
        endLine = rootView.findViewById(R.id.end_line);
        textView = rootView.findViewById(R.id.pb_tv_menu);
    }

    public void setImageRes(String imgRes) {
        if (imageView != null) {
            imageRes = imgRes;
            PbThemeManager.getInstance().setImageResource(imageView, imgRes);
        }
    }

    public void setText(String text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

    public String getImgRes() {
        return this.imageRes;
    }

    /**
     * The start divider is hidden in both cases. Only the end divider differs: it is shown for a
     * non-last button and hidden for the last one.
     */
    public void setbLast(boolean bLast){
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
        // When no icon name was ever set, the reload is skipped and the button keeps its current
        // image.
        if (imageView != null && !TextUtils.isEmpty(imageRes)) {
            PbThemeManager.getInstance().setImageResource(imageView, imageRes);
        }
        textView.setTextColor(PbThemeManager.getInstance().getColorById("c_21_12"));
    }
}
