/*
 * Wraps a PopupWindow that holds a bubble-shaped list of options anchored to two views, with one
 * layout for portrait and one for landscape. Callers set the adapter, list size, setting-row flag
 * and listeners, then call show. show sizes the window from the anchors and the list size, then
 * places it. In portrait it sits below leftView with the bubble's triangle offset toward it; in
 * landscape it sits above rightView, centred on it. A tapped row is reported through the callback
 * and closes the window, and rightView, when it is a PbThemeImageView, is checked while the popup
 * is open.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.tools.PbViewTools;

public class PbHqDetailMoreKLinePopWindow {
    private static final String TAG = "PbHqDetailMoreKLinePopWindow";
    /**
     * Set once from the inflated layout. Portrait sizing moves its triangle offset.
     */
    private final PbBubbleLayout bubbleLayout;
    private ListView listView;
    private View leftView;
    private View rightView;
    private Context context;
    /**
     * Last computed screen position for landscape, recomputed on every show.
     */
    private int landscapeX;
    private int landscapeY;
    private PopupWindow popupWindow;
    private boolean isLandscape;
    private View settingLine;
    private View settingView;
    private final Resources resources;
    private PopWindowCallBack popWindowCallBack;
    private OnDismissListener dismissListener;
    private boolean showPopSetting;
    private OnShowListener showListener;
    /**
     * Last computed screen position for portrait, recomputed on every show.
     */
    private int portraitX;
    private int portraitY;
    /**
     * Number of rows the caller reports. Multiplied by the row height it gives the wanted popup
     * height, so it must be set before show.
     */
    private int listSize;
    private OnSettingClickListener settingClickListener;

    public PbHqDetailMoreKLinePopWindow(Context context, View leftView, View rightView, boolean isLandscape) {
        this.context = context;
        this.isLandscape = isLandscape;
        this.leftView = leftView;
        this.rightView = rightView;
        popupWindow = new PopupWindow(this.context);
        View view = LayoutInflater.from(this.context).inflate(isLandscape ? R.layout.pb_hq_detail_pop_more_kline_listview_landscape : R.layout.pb_hq_detail_pop_more_kline_listview_portrait, null);
        bubbleLayout = view.findViewById(R.id.bubble_layout);

        settingView = view.findViewById(R.id.tv_setting);
        // Setting taps are only forwarded; the popup stays open.
        settingView.setOnClickListener(this::dispatchSettingClick);

        settingLine = view.findViewById(R.id.line_setting);
        popupWindow.setContentView(view);
        // The anchor starts unchecked; show checks it and dismissal unchecks it again.
        if (this.rightView instanceof PbThemeImageView) {
            ((PbThemeImageView) this.rightView).setChecked(false);
        }

        resources = context.getResources();
        ColorDrawable dw = new ColorDrawable();
        dw.setAlpha(0);
        // A fully transparent background lets the bubble layout draw its own shape.
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setFocusable(true);
        // Runs whichever way the popup closes, whether by row tap, dismiss() or outside touch, so
        // the anchor state and the caller's listener stay in step.
        popupWindow.setOnDismissListener(() -> {
            if (rightView instanceof PbThemeImageView) {
                ((PbThemeImageView) rightView).setChecked(false);
            }
            if (null != dismissListener) {
                dismissListener.onDismiss();
            }
        });
        listView = view.findViewById(R.id.lv_pb_detail_pop_kline);
        listView.setOnItemClickListener(this::onListItemClick);
    }

    private void dispatchSettingClick(View v) {
        if (settingClickListener != null) {
            settingClickListener.onSettingClick();
        }
    }

    private void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (null != popWindowCallBack) {
            // The callback runs before the window closes, so it still sees the popup as showing.
            popWindowCallBack.popwindowdo(position);
        }
        popupWindow.dismiss();
    }

    public boolean isShowing() {
        if (null != popupWindow) {
            return popupWindow.isShowing();
        }
        return false;
    }

    private void updateSize() {
        // Both widths are 0 until the anchors have been laid out, so show only sizes correctly
        // after layout.
        int width = leftView.getWidth() + rightView.getWidth();
        int widthLandscape = leftView.getWidth() + rightView.getWidth();

        // One fixed height per row, read from a dimension resource.
        int height = (int) context.getResources().getDimension(R.dimen.pb_hq_pixel101);
        if (!isLandscape) {
            width = (int) (width - resources.getDimension(R.dimen.pb_hq_cycle_pop_bottom_marging));
            popupWindow.setWidth(width);
            int verticalPadding = popupWindow.getContentView().getPaddingBottom() + popupWindow.getContentView().getPaddingTop();
            // Wanted height is padding plus one row per item, plus one if the setting row shows.
            // With 5 rows, the setting row and 40px rows that is padding plus 240px. The cap of
            // 9.5 rows (380px) cuts longer lists halfway through a row.
            int listHeight = verticalPadding + height * (listSize + (showPopSetting ? 1 : 0));
            int allHeight = verticalPadding + (int) (height * 9.5);
            popupWindow.setHeight(Math.min(allHeight, listHeight));

            // Half the left anchor's width plus half the side margin; a 200px leftView and a 20px
            // margin give an offset of 110px.
            int trisX = (int) (leftView.getWidth() / 2 + resources.getDimension(R.dimen.pb_hq_cycle_pop_bottom_marging) / 2);
            bubbleLayout.setTriangleOffset(trisX);
        } else {

            popupWindow.setWidth(widthLandscape);
            int verticalPadding = popupWindow.getContentView().getPaddingBottom() + popupWindow.getContentView().getPaddingTop();
            int[] local = new int[2];
            this.rightView.getLocationOnScreen(local);
            int y = local[1];
            PbLog.d(TAG, "y=" + y);
            // The popup opens upward, so the height available is the anchor's y minus a resource
            // height. With y=800, a 200px resource and ten 40px rows, min(600, 400) gives 400px
            // plus padding.
            int allHeight = verticalPadding + (int) (y - resources.getDimension(R.dimen.pb_hq_landscape_pankou_height));
            int listHeight = verticalPadding + height * (listSize + (showPopSetting ? 1 : 0));
            popupWindow.setHeight(Math.min(allHeight, listHeight));
        }
    }

    public void show() {
        // Visibility is set before sizing, and the sizing also counts the setting row when
        // showPopSetting is true.
        if (null != settingLine) {
            settingLine.setVisibility(showPopSetting ? View.VISIBLE : View.GONE);
        }
        if (null != settingView) {
            settingView.setVisibility(showPopSetting ? View.VISIBLE : View.GONE);
        }
        // Must come before showAtAnchor, because the landscape position uses the popup's width and
        // height.
        updateSize();
        showAtAnchor();
        if (rightView instanceof PbThemeImageView) {
            ((PbThemeImageView) rightView).setChecked(true);
        }
        if (null != showListener) {
            showListener.onShow();
        }
    }


    private void showAtAnchor() {
        if (!isLandscape) {
            int[] local = new int[2];
            this.leftView.getLocationOnScreen(local);
            int x = local[0];
            this.leftView.getLocationOnScreen(local);
            int y = local[1];
            portraitX = x;
            // The popup's top goes at leftView's bottom edge, raised by a padding resource.
            portraitY = (int) (y + leftView.getHeight() - resources.getDimension(R.dimen.pb_hq_cycle_pop_bottom_padding));
        } else {
            int[] local = new int[2];
            this.rightView.getLocationOnScreen(local);
            int x = local[0];
            int y = local[1];
            // Centres the popup horizontally on rightView. Anchor x=1000, anchor width 100 and
            // popup width 400 give 1000+50-200 = 850.
            landscapeX = x + this.rightView.getWidth() / 2 - popupWindow.getWidth() / 2;
            // Puts the popup's bottom edge at rightView's top, shifted down by the bottom padding
            // so that padding extends over the anchor.
            landscapeY = y - popupWindow.getHeight() + popupWindow.getContentView().getPaddingBottom();
        }

        if (!isLandscape) {
            // leftView only supplies the window token; with TOP|LEFT gravity the coordinates are
            // absolute screen positions.
            popupWindow.showAtLocation(leftView, Gravity.TOP | Gravity.LEFT, portraitX, portraitY);
        } else {
            popupWindow.showAtLocation(leftView, Gravity.TOP | Gravity.LEFT, landscapeX, landscapeY);
        }
    }


    public void onThemeChanged() {
        if (null != bubbleLayout) {
            bubbleLayout.onThemeChanged();
            // The bubble updates itself first, then every child view is walked to apply its own
            // theme.
            PbViewTools.traversalViewTheme(bubbleLayout);
        }
    }

    /**
     * Not clamped. A value of zero with no setting row gives a height of just the padding.
     */
    public void setListSize(int listSize) {
        this.listSize = listSize;
    }

    public void dismiss() {
        if (null != popupWindow) {
            popupWindow.dismiss();
        }
    }

    public void setShowPopSetting(boolean show) {
        showPopSetting = show;
    }

    public void setPopWindowCallback(PopWindowCallBack popWindowCallBack) {
        this.popWindowCallBack = popWindowCallBack;
    }

    /**
     * listSize is set separately and must match this adapter's row count for the height to fit.
     */
    public void setContent(ListAdapter listAdapter) {
        listView.setAdapter(listAdapter);
    }

    public void setOnDismissListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setOnShowListener(OnShowListener showListener) {
        this.showListener = showListener;
    }

    public void setOnSettingClickListener(OnSettingClickListener settingClickListener) {
        this.settingClickListener = settingClickListener;
    }


    public interface OnShowListener {
        void onShow();
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    public interface OnSettingClickListener {
        void onSettingClick();
    }

    public interface PopWindowCallBack {
        /**
         * Receives the position of the tapped row.
         */
        void popwindowdo(int id);
    }
}
