/*
 * Popup for choosing an underlying code from a list of groups and a grid of codes for the selected
 * group. The constructor only stores the height; build inflates the layout and creates both
 * adapters, so it must be called before setBiaoDiData, and both it and setOnSelectedListener
 * return the window for chaining. Tapping a group refills the grid, and tapping a grid cell
 * reports the code, group index and position to the listener, then closes the window. Showing dims
 * the host Activity's window to half alpha, and dismissing restores it.
 */
package com.galrero.pbmobile.hq.qiquan;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbImageView;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.ArrayList;

public class PbQiQuanBiaoDiSelectWindow extends PopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener {

    private View contentView;
    private Context context;
    /**
     * Height in pixels from the caller; zero or less makes the popup wrap its content.
     */
    private int popupHeight;

    PbImageView closeButton;
    ListView pzListView;
    PbBiaoDiPZListAdapter pzListAdapter;
    GridView biaoDiGridView;
    PbBiaoDiGridAdapter gridAdapter;
    /**
     * Kept so that a group tap can refill the grid from the same list passed to setBiaoDiData.
     */
    private ArrayList<PbBiaoDiData> biaoDiDataList;
    private IOnSelectedListener selectedListener;

    public PbQiQuanBiaoDiSelectWindow(Context context, int orgHeight) {
        super(context);
        this.context = context;
        popupHeight = orgHeight;
    }

    public PbQiQuanBiaoDiSelectWindow build() {
        setContentView(contentView = LayoutInflater.from(context).inflate(
                R.layout.pb_hq_qiquan_biaodi_select, null));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        if (popupHeight > 0) {
            setHeight(popupHeight);
        } else {
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        setFocusable(true);
        setAnimationStyle(R.style.ActionSheetDialogAnimation);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setOutsideTouchable(true);
        initViews();
        applyColors();
        setOnDismissListener(this);
        return this;
    }

    public PbQiQuanBiaoDiSelectWindow setOnSelectedListener(IOnSelectedListener listener) {
        this.selectedListener = listener;
        return this;
    }

    /**
     * Both adapters get the same list and selected index. The list selection is posted so it runs
     * after the ListView has taken the new data, and an index outside 0 to count minus 1 skips it.
     */
    public void setBiaoDiData(final int selectedIndex, ArrayList<PbBiaoDiData> biaoDiData) {
        this.biaoDiDataList = biaoDiData;
        pzListAdapter.setData(selectedIndex, biaoDiData);
        if (selectedIndex >= 0 && selectedIndex < pzListAdapter.getCount()) {
            if (pzListView != null) {
                pzListView.post(new Runnable() {
                    @Override
                    public void run() {
                        pzListView.setSelection(selectedIndex);
                    }
                });
            }
        }
        gridAdapter.setData(selectedIndex, biaoDiData);
    }

    public void setBackgroundAlpha(float bgAlpha) {
        if (context == null) return;
        // Changes the alpha of the whole host window, so context must be an Activity; 0.5 is used
        // while the popup is shown and 1 restores it.
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = bgAlpha;
        ((Activity) context).getWindow().setAttributes(lp);
    }

    private void initViews() {
        closeButton = (PbImageView) contentView.findViewById(R.id.img_close_btn);
        closeButton.setOnClickListener(this);
        pzListView = (ListView) contentView.findViewById(R.id.lv_biaodi_pz);
        pzListAdapter = new PbBiaoDiPZListAdapter(context, new ArrayList<>());
        pzListView.setAdapter(pzListAdapter);
        pzListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the tapped group and refills the grid with that group from biaoDiDataList.
                pzListAdapter.setSelectPosition(position);
                gridAdapter.setData(position, biaoDiDataList);
            }
        });

        biaoDiGridView = (GridView) contentView.findViewById(R.id.gv_biaodi);
        gridAdapter = new PbBiaoDiGridAdapter(context, new ArrayList<>());
        biaoDiGridView.setAdapter(gridAdapter);
        biaoDiGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The window closes on a grid tap even when no listener is set.
                if (selectedListener != null) {
                    PbBiaoDiCodeInfo codeInfo = gridAdapter.getItem(position);
                    selectedListener.onSelected(codeInfo, gridAdapter.getCurrentGroupIndex(), position);
                }
                dismiss();
            }
        });
    }

    private void applyColors() {
        pzListView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_22_4"));
        biaoDiGridView.setBackgroundColor(PbThemeManager.getInstance().getColorById("c_22_3"));
    }

    public void onThemeChanged() {
        ViewGroup container = (ViewGroup) contentView;
        PbViewTools.traversalViewTheme(container);
        applyColors();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == closeButton.getId()) {
            dismiss();
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // A call while the popup is already showing is ignored, so it is not shown a second time.
        if (isShowing()) return;
        super.showAtLocation(parent, gravity, x, y);
        setBackgroundAlpha(0.5f);
    }

    @Override
    public void onDismiss() {
        setBackgroundAlpha(1f);
    }

    public interface IOnSelectedListener {
        void onSelected(PbBiaoDiCodeInfo codeInfo, int groupIndex, int index);
    }
}
