/*
 * Wraps a guide image in a transparent, non-focusable PopupWindow and offers helpers that place it
 * beside, above, below or centred on an anchor view. The constructor inflates the layout and
 * measures it at its natural size, and setImgRes measures it again after swapping the image. This
 * keeps getContentMeasureWidth and getContentMeasureHeight ready before any helper computes a
 * position. Each helper reads the anchor's global visible rect, derives a top-left point and calls
 * showAtLocation with gravity 0, and the overridden show methods skip a null anchor and record
 * that the pop was shown. Tapping the image dismisses it.
 */
package com.galrero.pbmobile.customui.funcationguide;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbThemeManager;

public class PbGuidePop extends PopupWindow implements PopupWindow.OnDismissListener {
    private static final String TAG = "PbGuidePop";
    private Activity activity;
    private View contentView;
    private ImageView guideImage;
    /**
     * Last image name applied; it is updated only when guideImage exists and the new name is not
     * null.
     */
    private String imgRes;
    private boolean showed;

    public PbGuidePop(Activity activity) {
        this(activity, null);
    }

    public PbGuidePop(Activity activity, String imgRes) {
        this.activity = activity;
        this.imgRes = imgRes;
        initView();
    }

    public void setImgRes(String imgRes) {
        // A null name leaves both the current image and imgRes untouched, but the content is still
        // re-measured below.
        if (guideImage != null) {
            if (imgRes != null) {
                PbThemeManager.getInstance().setImageResource(guideImage, imgRes);
                this.imgRes = imgRes;
            }
        }
        if (contentView != null) {
            // UNSPECIFIED lets the content take its natural size. The measured width and height
            // feed every placement helper, and before this call both read as 0.
            contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        }
    }

    public void showAtViewDownMiddle(View parent, int offsetX, int offsetY) {
        if (parent == null) {
            return;
        }
        Rect parentRect = new Rect();
        parent.getGlobalVisibleRect(parentRect);
        // Centres horizontally on the span from 0 to the anchor's right edge: a right edge of 1080
        // with a content width of 400 gives x = 340, and then offsetX is added.
        int x = (parentRect.right - getContentMeasureWidth()) / 2;
        int y = parentRect.bottom;
        // Gravity 0 places the pop with x and y counted from the top-left corner.
        showAtLocation(parent, 0, x + offsetX, y + offsetY);
    }

    public void showAtViewDownAlineRight(View parent) {
        if (parent == null) {
            return;
        }
        Rect parentRect = new Rect();
        parent.getGlobalVisibleRect(parentRect);
        showAtViewDownAlineRight(parent, parentRect, 0, 0);
    }

    public void showAtViewDownAlineRight(View parent, Rect parentRect, int offsetX, int offsetY) {
        if (parent == null || parentRect == null) {
            return;
        }
        // Lines up the right edges: the pop's left edge is the anchor's right edge minus the
        // content width.
        int x = parentRect.right - getContentMeasureWidth();
        int y = parentRect.bottom;
        showAtLocation(parent, 0, x + offsetX, y + offsetY);
    }

    public void showAtViewDownAlineRight(View parent, int offsetX, int offsetY) {
        if (parent == null) {
            return;
        }
        Rect parentRect = new Rect();
        parent.getGlobalVisibleRect(parentRect);
        showAtViewDownAlineRight(parent, parentRect, offsetX, offsetY);
    }

    public void showAtViewUpAlignRight(View parent, int offsetX, int offsetY) {
        if (parent == null) {
            return;
        }
        Rect parentRect = new Rect();
        parent.getGlobalVisibleRect(parentRect);
        int x = parentRect.right - getContentMeasureWidth();
        int y = parentRect.top;
        // Subtracting the content height puts the pop's bottom on the anchor's top; for example, a
        // top of 500 and a height of 120 give y = 380 before offsetY is added.
        showAtLocation(parent, 0, x + offsetX, y - getContentMeasureHeight() + offsetY);
    }

    public void showAtViewUpAlignLeft(View parent, int offsetX, int offsetY) {
        if (parent == null) {
            return;
        }
        Rect parentRect = new Rect();
        parent.getGlobalVisibleRect(parentRect);
        int x = parentRect.left;
        int y = parentRect.top;
        showAtLocation(parent, 0, x + offsetX, y - getContentMeasureHeight() + offsetY);
    }

    public void showAtViewDownAlignLeft(View parent, int offsetX, int offsetY) {
        if (parent == null) {
            return;
        }
        Rect parentRect = new Rect();
        parent.getGlobalVisibleRect(parentRect);
        showAtViewDownAlignLeft(parent, parentRect, offsetX, offsetY);
    }

    public void showAtViewDownAlignLeft(View parent, Rect parentRect, int offsetX, int offsetY) {
        if (parent == null || parentRect == null) {
            return;
        }
        int x = parentRect.left;
        int y = parentRect.bottom;
        showAtLocation(parent, 0, x + offsetX, y + offsetY);
    }

    public void showAtViewLeft(View parent) {
        if (parent == null) {
            return;
        }
        Rect parentRect = new Rect();
        parent.getGlobalVisibleRect(parentRect);
        int x = parentRect.left - getContentMeasureWidth();
        // Centres the pop vertically on the anchor: top 300, bottom 400 and height 60 give 300 +
        // 50 - 30 = 320. The x value puts the pop's right edge on the anchor's left edge.
        int y = parentRect.top + (parentRect.bottom - parentRect.top) / 2 - getContentMeasureHeight() / 2;
        showAtLocation(parent, 0, x, y);
    }

    public void showAtViewRight(View parent) {
        if (parent == null) {
            return;
        }
        Rect parentRect = new Rect();
        parent.getGlobalVisibleRect(parentRect);
        showAtViewRight(parent, parentRect);
    }

    public void showAtViewRight(View parent, Rect parentRect) {
        if (parent == null) {
            return;
        }
        int x = parentRect.right;
        int y = parentRect.top + (parentRect.bottom - parentRect.top) / 2 - getContentMeasureHeight() / 2;
        showAtLocation(parent, 0, x, y);
    }

    private void initView() {
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        contentView = LayoutInflater.from(activity).inflate(R.layout.pb_hq_detail_guide_pop_layout, null);
        guideImage = contentView.findViewById(R.id.iv_guide);
        // Applies the constructor's image and measures the content; contentView is already
        // assigned at this point, so the measure happens even when imgRes is null.
        setImgRes(imgRes);
        setContentView(contentView);
        // A transparent background together with the outside-touchable setting lets a touch
        // outside the pop dismiss it.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);// 在外面点击 点击会消失
        // The pop is not focusable, so key events stay with the activity while the pop is showing.
        setFocusable(false);
        guideImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PbGuidePop.this.dismiss();
            }
        });
    }

    public int getContentMeasureWidth() {
        if (contentView != null) {
            return contentView.getMeasuredWidth();
        }
        return 0;
    }

    public int getContentMeasureHeight() {
        if (contentView != null) {
            return contentView.getMeasuredHeight();
        }
        return 0;
    }


    @Override
    public void onDismiss() {

    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        if (parent == null) {
            return;
        }
        super.showAtLocation(parent, gravity, x, y);
        // Every placement helper ends here, so showed is set however the pop is placed, and it is
        // never reset on dismiss.
        markShown();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        if (anchor == null) {
            return;
        }
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        markShown();
    }

    public boolean isShowed() {
        return showed;
    }

    private void markShown() {
        showed = true;
    }

    public void showAtViewCenter(View parent, Rect parentRect, int offsetX, int offsetY) {
        if (parent == null || parentRect == null) {
            return;
        }
        int x = (parentRect.right - getContentMeasureWidth()) / 2;
        // Uses the anchor's vertical midpoint: top 200, bottom 600 and height 100 give (200 + 600
        // - 100) / 2 = 350. The x value uses the same formula as showAtViewDownMiddle.
        int y = (parentRect.top + parentRect.bottom - getContentMeasureHeight()) / 2;
        showAtLocation(parent, 0, x + offsetX, y + offsetY);
    }

    /**
     * Returns this same instance, typed as PopupWindow.
     */
    public PopupWindow build() {
        return PbGuidePop.this;
    }
}
