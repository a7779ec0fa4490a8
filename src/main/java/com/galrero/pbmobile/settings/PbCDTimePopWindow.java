/*
 * Shows a list in a popup either just below an anchor view or, spinner-style, just above it. The
 * constructor builds an inner PopupWindow sized from the anchor's current width. setContent
 * supplies the rows, and setPopWindowCallback supplies the handler that receives a tapped row's
 * position before the popup closes. showPop places that inner window from the anchor's screen
 * position and the summed height of the rows.
 */
package com.galrero.pbmobile.settings;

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
import com.galrero.pbmobile.customui.PbMoreKLinePopWindow;
import com.galrero.pbmobile.stockdetail.PbKLinePopWindowAdapter;

public class PbCDTimePopWindow extends PopupWindow {
    private Context context;
    private PopupWindow popWindow;
    private View anchorView;
    private ListView listView;
    private PbMoreKLinePopWindow.PopWindowCallBack callback;

    /***
     * 有依附
     * @param context 上下文
     * @param v 依附的 view
     * @param showall 为 true 时宽度为依附 view 的 8/10
     */
    public PbCDTimePopWindow(Context context, View v, boolean showall) {
        this.context = context;
        this.anchorView = v;

        popWindow = new PopupWindow(this.context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.pb_hq_detail_pop_more_kline_listview, null);
        popWindow.setContentView(contentView);

        // The width is read once here, so the anchor must already be laid out, because getWidth
        // returns 0 before layout. With showall, a 500px anchor gives a 400px-wide popup by
        // integer math.
        final int anchorViewWidth = anchorView.getWidth();
        if (!showall) {
            popWindow.setWidth(anchorViewWidth);
            popWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            popWindow.setWidth(anchorViewWidth * 8 / 10);
            popWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        popWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.pb_color15)));
        popWindow.setFocusable(true);
        listView = (ListView) contentView.findViewById(R.id.lv_pb_detail_pop_kline);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // setPopWindowCallback must be called before any row is tapped.
                callback.popwindowdo(position);
                popWindow.dismiss();
            }
        });
    }

    /***显示pop，类似于spinner*/
    public void showPop(boolean spinner) {
        int location[] = new int[2];
        anchorView.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        int h = anchorView.getMeasuredHeight();
        ListAdapter adapter = listView.getAdapter();
        // With no adapter or no rows, nothing is shown.
        if (adapter != null && adapter.getCount() > 0) {
            int totalheight = 0;
            for (int i = 0; i < adapter.getCount(); i++) {
                View listItem = adapter.getView(i, null, listView);
                // measure(0, 0) asks each row for its unconstrained size, since a zero spec means
                // UNSPECIFIED.
                listItem.measure(0, 0);
                totalheight += listItem.getMeasuredHeight();
            }
            // Dividers sit only between rows: three rows of 40px with a 1px divider total 122px.
            totalheight += listView.getDividerHeight() * (adapter.getCount() - 1);
            if (spinner) {
                // Spinner mode puts the popup's top totalheight above the anchor's top, so the
                // popup ends at the anchor; otherwise it opens at the anchor's bottom edge.
                popWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.LEFT, x, y - totalheight);
            } else {
                popWindow.showAtLocation(anchorView, Gravity.TOP | Gravity.LEFT, x, y + h);
            }
        }
    }

    public void setPopWindowCallback(PbMoreKLinePopWindow.PopWindowCallBack callback) {

        this.callback = callback;

    }

    public void setContent(PbKLinePopWindowAdapter adapter) {
        listView.setAdapter(adapter);
    }
}
