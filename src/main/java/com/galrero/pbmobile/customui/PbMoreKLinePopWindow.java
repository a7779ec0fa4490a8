/*
 * Shows a list popup anchored to a reference view and reports the tapped row's position. Although
 * the class extends PopupWindow, the constructor builds, sizes and shows only the inner
 * contentPopup, and every other member works on that inner popup. Callers supply rows through
 * setContent and must set setPopWindowCallback before any row is tapped. When the anchor is a
 * PbDrawableRadioButton, its right drawable switches to an open icon while the popup is up and
 * switches back on dismiss, which also reaches dismissCallback.
 */
package com.galrero.pbmobile.customui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbThemeManager;

public class PbMoreKLinePopWindow extends PopupWindow {

    private Context context;
    private PopupWindow contentPopup;
    private ListView listView;
    private PopWindowCallBack callback;

    private OnDismissListener dismissCallback;

    /**
     * Shows the popup as soon as it is constructed. The anchor must already be laid out, because
     * getWidth and getLocationOnScreen return zeros before layout.
     */
    public PbMoreKLinePopWindow(final Context context, View referenceView, boolean expandInlineWidth) {
        this.context = context;
        contentPopup = new PopupWindow(this.context);
        final LayoutInflater inflater = LayoutInflater.from(this.context);
        View contentView = inflater.inflate(
                R.layout.pb_hq_detail_pop_more_kline_listview, null);
        contentPopup.setContentView(contentView);
        float popWindowWidth = context.getResources().getDimension(R.dimen.pb_hq_pixel216);

        // Width is the pb_hq_pixel216 dimension in normal mode, or the anchor's own width when
        // expandInlineWidth is true.
        int referenceWidth = referenceView.getWidth();
        if (!expandInlineWidth) {
            contentPopup.setWidth((int)popWindowWidth);
        } else {
            contentPopup.setWidth(referenceWidth);
        }

        contentPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        contentPopup.setBackgroundDrawable(new ColorDrawable(PbThemeManager
                .getInstance().getColorById("c_7_1")));
        // 手指可点击popuWindow外部
        contentPopup.setFocusable(true);

        // Screen coordinates, matching Gravity.TOP | Gravity.LEFT in showAtLocation. Example: an
        // anchor at (120, 300) and 80 px tall opens the normal popup at (120, 380), just below it.
        // The inline variant opens at (120, 0), the top of the screen.
        int x[] = new int[2];
        referenceView.getLocationOnScreen(x);
        int viewX = x[0];

        int y[] = new int[2];
        referenceView.getLocationOnScreen(y);
        int viewY = y[1];
        if (!expandInlineWidth) {
            // 在指定项下方显示
            contentPopup.showAtLocation(referenceView, Gravity.TOP|Gravity.LEFT, viewX, viewY + referenceView.getHeight());
        }else{
            contentPopup.showAtLocation(referenceView, Gravity.TOP|Gravity.LEFT, viewX, 0);
        }
        if (referenceView instanceof PbDrawableRadioButton) {
            attachRadioButtonArrow(context, (PbDrawableRadioButton) referenceView);
        }
        // The list is looked up after showing. Rows appear only once setContent gives it an
        // adapter.
        listView = (ListView) contentView.findViewById(R.id.lv_pb_detail_pop_kline);
        // ListView每一项的监听器
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reports the position first, then dismisses, which fires the dismiss listener if
                // one was installed.
                callback.popwindowdo(position);
                contentPopup.dismiss();
            }
        });
    }

    /**
     * Sets the open icon now and restores the normal one on dismiss. dismissCallback is read at
     * dismiss time, so it may be set after construction. For anchors of other types no dismiss
     * listener is installed here, so dismissCallback is not called.
     */
    private void attachRadioButtonArrow(Context context, PbDrawableRadioButton referenceView) {
        final PbDrawableRadioButton button = referenceView;
        button.changeDrawableRight(R.drawable.pb_hq_detail_kline_time_open);
        contentPopup.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                button.changeDrawableRight(R.drawable.pb_hq_detail_kline_time_normal);
                if (dismissCallback != null) {
                    dismissCallback.onDismiss();
                }
            }
        });
    }

    public void setPopWindowCallback(PopWindowCallBack callback) {
        this.callback = callback;
    }

    /**
     * Must be called for the popup to show any rows, because the constructor leaves the list
     * without an adapter.
     */
    public void setContent(ListAdapter listAdapter) {
        listView.setAdapter(listAdapter);
    }

    public interface PopWindowCallBack {
        public void popwindowdo(int position);
    }

    public void setOnDissmissCallback(OnDismissListener callback) {
        dismissCallback = callback;
    }
}
