/*
 * A landscape menu of image buttons for line trade, quick trade and draw line, with a delete
 * button for line trades. Taps do not change the panel; they report the toggled state to an
 * OnItemClickListener, and the host then calls the updateBtnFor methods to swap icons, store the
 * state in each button's Boolean tag and hide the other buttons while a mode is on. mode records
 * the active one, and resetStateWithoutOperating restores the configured visibility only when no
 * mode is active.
 */
package com.galrero.pbmobile.customui.hqdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbThemeImageView;
import com.galrero.pbmobile.customui.quick.PbLineTradeEditWindow;
import com.galrero.uimanager.data.theme.PbThemeManager;

public class PbHqLandBottomRightMenuPanel extends LinearLayout {

    private View rootView;

    protected PbThemeImageView mIvLineTradeDel;
    private PbThemeImageView ivLineTrade;
    private PbThemeImageView ivQuickTrade;

    private PbThemeImageView ivDrawLine;

    protected boolean mNeedShowCloudTrade;
    protected boolean mNeedShowQuickTrade;
    protected boolean mNeedShowDrawLine;

    private static final int MODE_NONE = 0;
    private static final int MODE_QUICK_TRADE = 1;
    private static final int MODE_LINE_TRADE = 2;
    private static final int MODE_DRAW_LINE = 3;

    private int mode = MODE_NONE;


    public PbHqLandBottomRightMenuPanel(Context context) {
        super(context);
        initViews();
    }

    public PbHqLandBottomRightMenuPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.pb_hq_detail_land_right_bottom_menu, this);

        mIvLineTradeDel = rootView.findViewById(R.id.btn_detail_bottom_line_delete);
        mIvLineTradeDel.setOnClickListener(v -> onDeleteLineTradeClick(v));
        mIvLineTradeDel.setVisibility(View.GONE);

        ivLineTrade = rootView.findViewById(R.id.btn_detail_bottom_line);
        ivLineTrade.setVisibility(View.VISIBLE);
        // The Boolean tag holds the checked state; the click handlers and update methods cast it,
        // so it must be set before any click.
        ivLineTrade.setTag(false);
        ivLineTrade.setOnClickListener(v -> onLineTradeClick(v));

        ivQuickTrade = rootView.findViewById(R.id.btn_detail_bottom_quick_trade);
        ivQuickTrade.setVisibility(View.VISIBLE);
        ivQuickTrade.setTag(false);
        ivQuickTrade.setOnClickListener(v -> onQuickTradeClick(v));

        ivDrawLine = rootView.findViewById(R.id.btn_detail_bottom_draw_line);
        ivDrawLine.setOnClickListener(v -> onDrawLineClick(v));

        // This runs before setShowBtn can be called, so all show flags are still false and the
        // three buttons start hidden.
        resetStateWithoutOperating();
    }

    private void onDeleteLineTradeClick(View v) {
        if (itemClickListener != null) {
            itemClickListener.onDeleteLineTradeBtnClick();
        }
    }

    private void onLineTradeClick(View v) {
        // Reports the opposite of the stored state, e.g. tag false reports true; the tag itself
        // changes only in updateBtnForLineTrade.
        boolean click = !((boolean) v.getTag());
        if (itemClickListener != null) {
            itemClickListener.onLinTradeBtnClick(click);
        }
    }

    private void onQuickTradeClick(View v) {
        boolean click = !((boolean) ivQuickTrade.getTag());
        if (itemClickListener != null) {
            itemClickListener.onQuickTradeBtnClick(click);
        }
    }

    private void onDrawLineClick(View v) {
        if (itemClickListener != null) {
            // Always reports true, because draw-line state is not kept in a tag.
            itemClickListener.onDrawLineBtnClick(true);
        }
    }

    // 更新交易按钮状态
    public void updateBtnForQuickTrade(boolean click) {
        // Icons and sibling visibility change only when the state really flips, so a repeated call
        // with the same value only sets mode.
        mode = click ? MODE_QUICK_TRADE : MODE_NONE;
        if(null != ivQuickTrade) {
            if((boolean)ivQuickTrade.getTag() != click) {
                PbThemeManager.getInstance().setImageResource(ivQuickTrade, click ? "pb_hq_detail_landscape_quick_trade_checked" : "pb_hq_detail_landscape_quick_trade");
                if (mNeedShowCloudTrade) {
                    ivLineTrade.setVisibility(click ? View.GONE : View.VISIBLE);
                }
                if (mNeedShowDrawLine) {
                    ivDrawLine.setVisibility(click ? View.GONE : View.VISIBLE);
                }
                ivQuickTrade.setTag(click);
            }
        }
    }

    // 处理线上交易按钮显示逻辑
    public void updateBtnForLineTrade(boolean click, PbLineTradeEditWindow lineTradeEditView) {
        // A real flip here also refreshes the delete button from the edit window's state.
        mode = click ? MODE_LINE_TRADE : MODE_NONE;
        if(null != ivLineTrade) {
            if ((boolean) ivLineTrade.getTag() != click) {
                ivLineTrade.setTag(click);
                PbThemeManager.getInstance().setImageResource(ivLineTrade, click ? "pb_hq_detail_landscape_line_trade_checked" : "pb_hq_detail_landscape_line_trade");
                if (mNeedShowQuickTrade) {
                    ivQuickTrade.setVisibility(click ? View.GONE : View.VISIBLE);
                }
                if (mNeedShowDrawLine) {
                    ivDrawLine.setVisibility(click ? View.GONE : View.VISIBLE);
                }
                showDeleteLineTrade(lineTradeEditView);
            }
        }
    }

    /**
     * Records the mode and leaves the icons alone; a mode other than none makes
     * resetStateWithoutOperating do nothing.
     */
    public void updateBtnForDrawLine(boolean click) {
        mode = click ? MODE_DRAW_LINE : MODE_NONE;
    }

    public void showDeleteLineTrade(PbLineTradeEditWindow lineTradeEditView) {
        // The delete button shows only when the window exists, is showing and holds a line trade.
        if (lineTradeEditView != null && lineTradeEditView.isShowWindow() && lineTradeEditView.hasLineTrade()) {
            mIvLineTradeDel.setVisibility(VISIBLE);
        } else {
            mIvLineTradeDel.setVisibility(GONE);
        }
    }

    /**
     * The flags take effect on the next resetStateWithoutOperating, and they decide which other
     * buttons the update methods show again.
     */
    public void setShowBtn(OnItemClickListener listener,boolean needShowCloudTrade, boolean needShowQuickTrade, boolean needShowDrawLine){
        itemClickListener = listener;
        mNeedShowCloudTrade = needShowCloudTrade;
        mNeedShowQuickTrade = needShowQuickTrade;
        mNeedShowDrawLine = needShowDrawLine;
    }

    public void resetStateWithoutOperating() {
        if (mode == MODE_NONE) {
            ivLineTrade.setVisibility(mNeedShowCloudTrade ? VISIBLE : GONE);
            ivQuickTrade.setVisibility(mNeedShowQuickTrade ? VISIBLE : GONE);
            ivDrawLine.setVisibility(mNeedShowDrawLine ? VISIBLE : GONE);
            mIvLineTradeDel.setVisibility(GONE);
        }
    }

    OnItemClickListener itemClickListener;

    public interface  OnItemClickListener{
        void onDeleteLineTradeBtnClick();
        void onLinTradeBtnClick(boolean click);
        void onQuickTradeBtnClick(boolean click);
        void onDrawLineBtnClick(boolean click);
    }
}
