/*
 * Shows share targets as a full-screen popup with a grid of icon-and-label cells, one cell per
 * PbShareInterface in the list passed in. The adapter keeps that list by reference and reads each
 * module's data bean for the icon and name, so notifyDatasetChanged redraws whatever the owner's
 * list holds now. Showing plays a 250 ms scale-in on the panel. A tap on the outer frame or on a
 * cell plays a 250 ms scale-out and dismisses 200 ms later. After a cell tap, the delayed step
 * also calls that module's doShare. sharePending makes extra cell taps during that delay do
 * nothing.
 */
package com.galrero.pbmobile.sharemanager;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbThemeManager;

import java.util.List;

public class PbShareGridViewPopupWindow extends PopupWindow {
    private ObjectAnimator enterScaleXAnimator = null;
    private ObjectAnimator enterScaleYAnimator = null;
    private ObjectAnimator exitScaleXAnimator = null;
    private ObjectAnimator exitScaleYAnimator = null;
    private GridViewAdapter adapter;
    /**
     * Set on the first cell tap and cleared only when the delayed share runs. A double tap
     * therefore queues only one doShare.
     */
    private boolean sharePending = false;

    public PbShareGridViewPopupWindow(List<PbShareInterface> shareModels, Context context) {


        // Inflate the pbshare_popupwindow layout
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.pbshare_popupwindow, null);

        View shareLayout = view.findViewById(R.id.rl_share_panel);
        //添加背景颜色
        shareLayout.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_7_1"));
        TextView shareTitle = view.findViewById(R.id.tv_title);
        shareTitle.setTextColor(PbThemeManager.getInstance().getColorById("c_1_7"));
        GridView gridView = (GridView) view.findViewById(R.id.gridview);
        Handler handler = new Handler();

        // A tap on the outer frame closes the popup with the exit animation. The lambda shares
        // this constructor's Handler with the cell clicks.
        view.findViewById(R.id.pb_fl_share_pop).setOnClickListener(v -> dismissDelayed(handler, v));

        adapter = new GridViewAdapter(shareModels);
        gridView.setAdapter(adapter);
        // The grid has at most 3 columns. For example, 2 modules give 2 columns, and 5 modules
        // give 3 columns over two rows. The count is fixed here, so a later notifyDatasetChanged
        // with a different list size keeps the old column count.
        gridView.setNumColumns(shareModels.size() <= 3 ? shareModels.size() : 3);
        gridView.setVerticalScrollBarEnabled(false);
        gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // 设置GridView的点击事件
        gridView.setOnItemClickListener(
                (parent, view1, position, id) -> shareItemDelayed(handler, shareModels, parent, view1, position, id));


        // 设置进入时的动画，缩放显示
        enterScaleXAnimator = ObjectAnimator.ofFloat(shareLayout, "scaleX", 0, 1).setDuration(250);
        enterScaleYAnimator = ObjectAnimator.ofFloat(shareLayout, "scaleY", 0, 1).setDuration(250);

        // 设置结束时的动画，缩放消失
        exitScaleXAnimator = ObjectAnimator.ofFloat(shareLayout, "scaleX", 1, 0).setDuration(250);
        exitScaleYAnimator = ObjectAnimator.ofFloat(shareLayout, "scaleY", 1, 0).setDuration(250);

        setContentView(view);

        // The content fills the screen, so taps outside the panel land on the outer frame's click
        // listener.
        setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        setHeight(LinearLayout.LayoutParams.MATCH_PARENT);

        // Focusable lets the popup take focus, so the back key dismisses it through PopupWindow.
        setFocusable(true);
    }

    /**
     * dismiss is posted 200 ms after the 250 ms exit animation starts, so the window closes just
     * before the scale-out ends.
     */
    private void dismissDelayed(Handler handler, View v) {
        startExitAnimation();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 200);
    }

    /**
     * position indexes shareModels, which is the same list object the adapter draws, so the tapped
     * cell and the shared module match.
     */
    private void shareItemDelayed(Handler handler, List<PbShareInterface> shareModels, AdapterView<?> parent, View view, int position, long id) {
        if (sharePending) {
            return;
        }
        sharePending = true;
        startExitAnimation();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag is cleared before dismiss so the next show accepts taps. doShare runs
                // after dismiss, so any toast, permission dialog or SDK screen opens with the
                // popup already gone.
                sharePending = false;
                dismiss();
                shareModels.get(position).doShare();
            }
        }, 200);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The enter animators start at scale 0 before the window is added, so the panel grows in
        // instead of flashing at full size.
        startEnterAnimation();  // 弹窗显示的时候 执行动画
        super.showAtLocation(parent, gravity, x, y);
    }

    /**
     * 执行进入动画
     */
    private void startEnterAnimation() {
        if (enterScaleXAnimator != null)
            enterScaleXAnimator.start();
        if (enterScaleYAnimator != null)
            enterScaleYAnimator.start();
    }

    /**
     * 执行退出动画
     */
    private void startExitAnimation() {
        if (exitScaleXAnimator != null)
            exitScaleXAnimator.start();
        if (exitScaleYAnimator != null)
            exitScaleYAnimator.start();
    }

    /**
     * 数据刷新
     */

    public void notifyDatasetChanged() {
        adapter.notifyDataSetChanged();
    }


    /**
     * Static, so the adapter holds the module list but no reference to the popup.
     */
    private static class GridViewAdapter extends BaseAdapter {
        private List<PbShareInterface> shareModules;

        public GridViewAdapter(List<PbShareInterface> shareModules) {
            this.shareModules = shareModules;
        }

        @Override
        public int getCount() {
            return shareModules.size();
        }

        @Override
        public Object getItem(int position) {
            return getDataBeanAt(position);
        }

        public PbShareDataInterface getDataBeanAt(int position) {
            // Each cell's data comes from the module's own bean, so the icon and name are whatever
            // getTypeIconResId and getTypeName return at draw time.
            return shareModules.get(position).getDataBean();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PbShareDataInterface dataBean = getDataBeanAt(position);


            // Recycled cells are reused. The icon, text and colour are all set again on every
            // call, so no stale values remain from another position.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.pbshare_grid_item, null);
            }

            convertView.findViewById(R.id.iv_image).setBackgroundResource(dataBean.getTypeIconResId());
            ((TextView) convertView.findViewById(R.id.tv_text)).setText(dataBean.getTypeName());
            //添加颜色
            ((TextView) convertView.findViewById(R.id.tv_text)).setTextColor(PbThemeManager.getInstance().getColorById("c_1_6"));
            return convertView;

        }
    }
}
