/*
 * Manages a side panel view (mRightView, a PbFFWuDangView) attached to the right end of a
 * RelativeLayout, along with the small open and close buttons that toggle it. Callers must call
 * initContainer first, which stores the layout and the view to its left and adds the open button,
 * and then setIPChengJiao, because showWuDang does nothing without it. The panel is built lazily
 * on the first openWuDang: addWudangView adds it, narrows the container view to sit left of it,
 * and adds the close button. Every open or close writes the state to PbHQConfigJson under isTrend,
 * and showWuDang reads that state back.
 */
package com.galrero.pbmobile.customui.render.wudangview;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.galrero.pbkit.config.system.PbHQConfigJson;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbImageView;
import com.galrero.pbmobile.customui.render.PbFFConstants;
import com.galrero.pbmobile.customui.render.PbOnStockChange;
import com.galrero.pbmobile.utils.PbDisplayUtils;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.tools.PbViewTools;

public class PbWuDangImpl implements PbOnStockChange, PbWudangInterface, PbOnThemeChangedListener {
    /**
     * Each open click yields exactly one onOpen: on the first build, addWudangView fires it, and
     * onOpenClicked fires it only when the panel already existed.
     */
    public static interface PbWuDangCallbackListener {
        public void onClose();

        public void onOpen();

        public void onViewAdded();

        public void onMoreDetailClick();
    }


    protected PbFFWuDangView mRightView;
    protected RelativeLayout openOutterLayout;
    protected RelativeLayout closeOutterLayout;
    protected DisplayMetrics mScreenSize;

    /**
     * Picks the panel width in getWudangWidth and is passed to the panel constructor.
     */
    boolean fiveDang;
    Context context;
    PbWuDangCallbackListener callbackListener;

    RelativeLayout containerLayout;
    View containerView;

    IPChengJiao chengJiao;

    /**
     * Kept so that a panel built later in addWudangView receives the same value.
     */
    private boolean forStock;

    /**
     * Selects which stored open/closed preference is read and written.
     */
    boolean isTrend;

    public void setIsTrend(boolean isTrend){
        this.isTrend = isTrend;
    }
    @Override
    public void setForStock(boolean forStock) {
        this.forStock = forStock;
        if (mRightView != null) {
            mRightView.setForStock(forStock);
        }
    }

    /**
     * Refreshes the data first, then re-applies the stored open state, but only when the panel is
     * showing, so a closed or unbuilt panel stays as it is.
     */
    @Override
    public void onStockChange() {
        updateWuDangView(true);
        if (mRightView != null && mRightView.getVisibility() == View.VISIBLE) {
            showWuDang();
        }
    }

    @Override
    public void onThemeChanged() {
        if (mRightView != null) {
            mRightView.onThemeChanged();
        }
    }

    public PbWuDangImpl(Context context, boolean fiveDang) {
        this(context,fiveDang,true);

    }
    /**
     * Returns false until the panel has been built.
     */
    public boolean isWuDangVisible(){
        return mRightView != null && mRightView.getVisibility() == View.VISIBLE;
    }

    public PbWuDangImpl(Context context, boolean fiveDang,boolean isTrend) {
        this.context = context;
        this.fiveDang = fiveDang;
        this.mScreenSize = PbViewTools.getScreenSize(context);
        setIsTrend(isTrend);
    }

    public void setCallbackListener(PbWuDangCallbackListener listener) {
        this.callbackListener = listener;
    }

    /**
     * Must run before any open, because addWudangView uses both stored references. Only the open
     * button is added here; the close button comes with the panel.
     */
    @Override
    public void initContainer(RelativeLayout containerLayout, View viewForWudang) {
        this.containerLayout = containerLayout;
        this.containerView = viewForWudang;

        initContainerButtons();
    }

    /**
     * Stored so a panel built later gets it too, and forwarded at once if the panel already
     * exists.
     */
    @Override
    public void setIPChengJiao(IPChengJiao chengJiao) {
        this.chengJiao = chengJiao;
        if (mRightView != null) {
            mRightView.setIPChengjiao(this.chengJiao);
        }
    }


    /**
     * Does nothing while the panel is hidden or unbuilt, so hidden panels are not refreshed.
     */
    @Override
    public void updateWuDangView(boolean flag) {
        if (null != mRightView && mRightView.getVisibility() == View.VISIBLE) {
            mRightView.updateData(flag);
        }
    }

    @Override
    public void updateWuDangPrices() {
        if (null != mRightView && mRightView.getVisibility() == View.VISIBLE) {
            mRightView.updateWuDangPrices();

        }
    }

    /**
     * Goes through closeWuDang, so unlike setNoWudang it saves the closed state and leaves the
     * open button visible.
     */
    @Override
    public void hideWuDang() {
        closeWuDang();
    }

    /*
        显示五档/五档开关
     */
    @Override
    public void showWuDang() {
        showWuDang(isTrend);
    }
    /**
     * Checks run in this order: with no chengJiao nothing changes; with no stock record both
     * buttons and the panel are hidden and no preference is written; otherwise the stored
     * preference decides. The preference is read with the argument, but openWuDang and closeWuDang
     * write it with the field.
     */
    public void showWuDang(boolean isTrend) {

        if (null == chengJiao)
            return;

        if (chengJiao.getStockRecord() == null) {
            hideWuDangView();
            return;
        }

        boolean isShowWuDang = PbHQConfigJson.getInstance().isShowWuDangFromPrefSetting(isTrend);
        if (isShowWuDang) {
            openWuDang();
        } else {
            closeWuDang();
        }
    }

    @Override
    public void setNoWudang() {
        hideWuDangView();
    }


    /*
     *  隐藏五档
     * */
    private void hideWuDangView() {
        setCloseButtonVisible(false);
        if (mRightView != null) {
            mRightView.setVisibility(View.GONE);
        }

        hideOpenButton();
    }

    private void closeWuDang() {
        if (null != mRightView) {
            mRightView.setVisibility(View.GONE);
        }

        setCloseButtonVisible(false);
        showOpenButton();

        // Persisting here means a later showWuDang keeps the panel closed.
        PbHQConfigJson.getInstance().setWudangOpenToPrefSetting(false,isTrend);
    }

    private void openWuDang() {
        if (mRightView == null) {
            // After this call mRightView is set, because addWudangView returns early only when it
            // is already non-null.
            addWudangView(this.containerLayout, this.containerView);
        }
        mRightView.setHaveFiveDang();
        setCloseButtonVisible(true);
        hideOpenButton();
        mRightView.setVisibility(View.VISIBLE);
        PbHQConfigJson.getInstance().setWudangOpenToPrefSetting(true,isTrend);
    }

    private Context getContext() {
        return context;
    }

    private void showOpenButton() {
        if (openOutterLayout != null) {
            openOutterLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideOpenButton() {
        if (openOutterLayout != null) {
            // INVISIBLE rather than GONE, so the button keeps its space in the layout.
            openOutterLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 五档更改分时图五档UI显示
     */
    public void onDrawLineViewShow(boolean showLineView) {
        if (showLineView) {
            hideWuDang();
            hideOpenButton();
        } else {
            showOpenButton();
        }
    }

    private void setCloseButtonVisible(boolean flag) {
        if (null == closeOutterLayout)
            return;

        if (flag) {
            closeOutterLayout.setVisibility(View.VISIBLE);
        } else {
            closeOutterLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs once, since later calls return early. The square box, sized from the icon width, is
     * aligned to the end edge of the given view. Its -12dp right margin pushes it 12dp past that
     * edge, and the image inside is inset 12dp from the box's right side. For example, at density
     * 3 both offsets are 36px.
     */
    private void addCloseButton(RelativeLayout outLayout, View view) {
        if (null != closeOutterLayout)
            return;

        int leftRightMarginPx = PbViewTools.dip2px(getContext(), 12);

        closeOutterLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams closeOutterP = new RelativeLayout.LayoutParams(PbDisplayUtils.dp2px(getContext(), PbFFConstants.getIconWidthDP()), PbDisplayUtils.dp2px(getContext(), PbFFConstants.getIconWidthDP()));
        closeOutterP.addRule(RelativeLayout.ALIGN_END, view.getId());
        closeOutterP.setMargins(0, 0, -leftRightMarginPx, 0);
        closeOutterP.addRule(RelativeLayout.CENTER_VERTICAL);
        closeOutterLayout.setLayoutParams(closeOutterP);

        PbImageView close = new PbImageView(getContext());
        close.setImageResource("pb_close_wudang");
        RelativeLayout.LayoutParams closeP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        closeP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeP.addRule(RelativeLayout.CENTER_VERTICAL);
        closeP.setMargins(0, 0, leftRightMarginPx, 0);

        close.setLayoutParams(closeP);
        closeOutterLayout.addView(close);
        closeOutterLayout.setOnClickListener((aView)->{onCloseClicked(aView);});
        outLayout.addView(closeOutterLayout);
    }

    private void onCloseClicked(View v) {
        closeWuDang();

        if (null != callbackListener) {
            callbackListener.onClose();
        }
    }

    private void addOpenButton(RelativeLayout outLayout) {
        if (null != openOutterLayout) {
            return;
        }

        openOutterLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams openParam = new RelativeLayout.LayoutParams(PbDisplayUtils.dp2px(getContext(), PbFFConstants.getIconWidthDP()), PbDisplayUtils.dp2px(getContext(), PbFFConstants.getIconWidthDP()));
        openParam.addRule(RelativeLayout.ALIGN_PARENT_END);
        openParam.addRule(RelativeLayout.CENTER_VERTICAL);
        // Used below as the image's right margin; the outer box itself gets no margins.
        int buttonLeft = PbFFConstants.getHorizontalMargin(getContext());
        openParam.setMargins(0, 0, 0, 0);
        openOutterLayout.setLayoutParams(openParam);

        PbImageView open = new PbImageView(getContext());
        open.setImageResource("pb_open_wudang");
        RelativeLayout.LayoutParams openP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        openP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        openP.setMargins(0, 0, buttonLeft, 0);
        openP.addRule(RelativeLayout.CENTER_VERTICAL);
        open.setLayoutParams(openP);

        openOutterLayout.addView(open);
        openOutterLayout.setOnClickListener((aView)->{onOpenClicked(aView);});
        outLayout.addView(openOutterLayout);
    }

    /**
     * wasBuilt is captured before openWuDang runs, because the first open builds the panel and
     * addWudangView already sends onOpen; checking afterwards would send it twice.
     */
    private void onOpenClicked(View v) {
        boolean wasBuilt = mRightView != null;
        openWuDang();
        if (null != callbackListener && wasBuilt) {
            callbackListener.onOpen();
        }
    }

    /**
     * description 五档视图宽度
     */
    private int getWudangWidth() {
        if (fiveDang) {
            return PbViewTools.dip2px(getContext(), 116);
        } else {
            return PbViewTools.dip2px(getContext(), 124);
        }
    }
     protected void addWudangView(RelativeLayout outLayout, View view) {
         if(null != mRightView)
             return;

         // The zero sizes are placeholders, replaced on the next two lines by a fixed width and
         // full parent height.
         RelativeLayout.LayoutParams wudangP = new RelativeLayout.LayoutParams(0, 0);
         wudangP.width = getWudangWidth();
         wudangP.height = RelativeLayout.LayoutParams.MATCH_PARENT;

         mRightView = new PbFFWuDangView(getContext(), fiveDang);
         mRightView.setForStock(forStock);
         // The fixed id lets the container view be placed LEFT_OF the panel below.
         mRightView.setId(R.id.detail_right_view_five_id);
         mRightView.setIPChengjiao(this.chengJiao);
         wudangP.addRule(RelativeLayout.ALIGN_PARENT_END);
         //修正view位置
         RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) containerView.getLayoutParams();
         containerParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
         containerParams.addRule(RelativeLayout.LEFT_OF,mRightView.getId());
         containerView.setLayoutParams(containerParams);
         outLayout.addView(mRightView, wudangP);

         addCloseButton(outLayout, view);

         // On the first open from the open button, onOpen is delivered here only, not in
         // onOpenClicked.
         if (null != callbackListener) {
             callbackListener.onViewAdded();
             callbackListener.onOpen();
         }

         // Clicks inside the panel are forwarded as onMoreDetailClick, and only when a listener is
         // set.
         mRightView.setViewClickListener(() -> {
             this.onMoreDetailClicked();
         });
     }

    private void onMoreDetailClicked(){
        if(null != callbackListener){
            callbackListener.onMoreDetailClick();
        }
    }

    private void  initContainerButtons(){
        addOpenButton(this.containerLayout);
    }
}
