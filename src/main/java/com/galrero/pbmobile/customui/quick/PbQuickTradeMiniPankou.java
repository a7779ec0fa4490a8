/*
 * Shows a compact quote panel as a LinearLayout that fills itself with its own layout on first
 * use. That layout holds the current price, the change, the change rate, the best bid and ask with
 * their amounts, tip texts for open, offset and deposit amounts, a go-trade button and a fanshou
 * view. Inflation is lazy: initWindow runs once, and setHQData calls it when needed. Several
 * setters use the views without null checks, so initWindow or setHQData must run before them.
 * travelCDLayout collapses the rl_cd container when none of its children is visible, and the show
 * and hide methods call it after toggling children.
 */
package com.galrero.pbmobile.customui.quick;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbmobile.R;
import com.galrero.uimanager.data.theme.PbOnThemeChangedListener;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

public class PbQuickTradeMiniPankou extends LinearLayout implements PbOnThemeChangedListener
{

    /**
     * Non-null only after initWindow; it guards repeated inflation and theme updates.
     */
    View contentView;

    TextView nowPriceView;
    TextView zdView;
    TextView zdfView;

    TextView buyPriceView;
    TextView sellPriceView;

    TextView sellAmountView;
    TextView buyAmountView;

    TextView canSellOffsetTipView;
    TextView canBuyOffsetTipView;
    TextView depositTipView;
    TextView canSellTipView;
    TextView canBuyTipView;
    TextView goTradeView;

    LinearLayout kmslLayout;

    TextView fanshouView;

    View grayTopBgView;

    public PbQuickTradeMiniPankou(Context context)
    {
        // Neither constructor inflates anything; the child views stay null until initWindow runs.
        this(context, null);
    }

    public PbQuickTradeMiniPankou(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void initWindow(Context context)
    {
        // Repeated calls do nothing, so the view references found the first time are kept.
        if (contentView != null)
        {
            return;
        }

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With this view as the parent, the children attach directly to it, and inflate returns
        // this layout itself. The findViewById calls below therefore search this view.
        contentView = inflater.inflate(R.layout.pb_detail_quick_trade_mini_pankou, this);

        nowPriceView = (TextView) findViewById(R.id.tv_detail_quick_trade_now_price);
        zdView = (TextView) findViewById(R.id.tv_detail_quick_trade_zd);
        zdfView = (TextView) findViewById(R.id.tv_detail_quick_trade_zdf);

        buyPriceView = (TextView) findViewById(R.id.tv_detail_quick_trade_buyprice);
        sellPriceView = (TextView) findViewById(R.id.tv_detail_quick_trade_sellprice);

        sellAmountView = (TextView) findViewById(R.id.tv_detail_quick_trade_sell_liang);
        buyAmountView = (TextView) findViewById(R.id.tv_detail_quick_trade_buy_liang);

        goTradeView = (TextView) findViewById(R.id.pb_quick_trade_go_trade);
        canBuyTipView = (TextView) findViewById(R.id.tv_detail_quick_trade_can_buy_tip);
        canSellTipView = (TextView) findViewById(R.id.tv_detail_quick_trade_can_sell_tip);
        canSellOffsetTipView =
                (TextView) findViewById(R.id.tv_detail_quick_trade_can_sell_offset_tip);
        canBuyOffsetTipView =
                (TextView) findViewById(R.id.tv_detail_quick_trade_can_buy_offset_tip);
        depositTipView = (TextView) findViewById(R.id.tv_detail_quick_trade_deposit_tip);
        // The deposit tip starts hidden; setDWBZJView or initDWBZJ makes it visible.
        depositTipView.setVisibility(View.GONE);
        kmslLayout = (LinearLayout) findViewById(R.id.kmsl_ll);
        grayTopBgView = findViewById(R.id.pb_gray_top_bg);
        fanshouView = (TextView)findViewById(R.id.tv_fanshou);
    }

    /**
     * Looks rl_cd up on each call; when the layout has no such view, nothing happens.
     */
    public void hideKCView()
    {
        if (findViewById(R.id.rl_cd) != null)
        {
            findViewById(R.id.rl_cd).setVisibility(View.GONE);
        }
    }

    public void hideKMSLView()
    {
        if (kmslLayout != null)
        {
            kmslLayout.setVisibility(View.GONE);
        }
    }

    public void hideGrayTopBG()
    {
        if (grayTopBgView != null)
        {
            grayTopBgView.setVisibility(View.GONE);
        }
    }

    public void hideFanShou()
    {
        if(fanshouView != null)
        {
            fanshouView.setVisibility(View.GONE);
            // Re-checks the container so it collapses when the fanshou view was its last visible
            // child.
            travelCDLayout();
        }
    }

    /**
     * Does not run travelCDLayout, so a container that was collapsed earlier stays gone until a
     * later call to travelCDLayout.
     */
    public void showFanShou()
    {
        if(fanshouView != null)
        {
            fanshouView.setVisibility(View.VISIBLE);
        }
    }

    public void setHQData(PbStockRecord stockRecord)
    {
        if(contentView == null)
        {
            initWindow(getContext());
        }
        // A null record fills all seven quote views with the IDS_Null placeholder and the neutral
        // c_21_2 colour instead of leaving stale values.
        if (stockRecord == null)
        {
            int pankouColor = PbThemeManager.getInstance().getColorById("c_21_2");
            String empty = getContext().getString(R.string.IDS_Null);
            nowPriceView.setText(empty);
            zdView.setText(empty);
            zdfView.setText(empty);
            sellPriceView.setText(empty);
            sellAmountView.setText(empty);
            buyPriceView.setText(empty);
            buyAmountView.setText(empty);

            nowPriceView.setTextColor(pankouColor);
            zdView.setTextColor(pankouColor);
            zdfView.setTextColor(pankouColor);
            sellPriceView.setTextColor(pankouColor);
            sellAmountView.setTextColor(pankouColor);
            buyPriceView.setTextColor(pankouColor);
            buyAmountView.setTextColor(pankouColor);
            return;
        }

        // field ids: 5 now, 32 up/down, 24 up/down rate, 73 sell1, 61 sell amount1, 72 buy1, 60 buy amount1
        nowPriceView.setText(PbViewTools.getStringByFieldID(stockRecord, 5));
        zdView.setText(PbViewTools.getStringByFieldID(stockRecord, 32));
        zdfView.setText(PbViewTools.getStringByFieldID(stockRecord, 24));

        sellPriceView.setText(PbViewTools.getStringByFieldID(stockRecord, 73));
        sellAmountView.setText(PbViewTools.getStringByFieldID(stockRecord
                , 61));
        buyPriceView.setText(PbViewTools.getStringByFieldID(stockRecord, 72));
        buyAmountView.setText(PbViewTools.getStringByFieldID(stockRecord
                , 60));

        // Each view gets its own colour from the helper for its field id, so price and amount
        // cells can differ.
        nowPriceView.setTextColor(getPankouColor(stockRecord, 5));
        zdView.setTextColor(getPankouColor(stockRecord, 32));
        zdfView.setTextColor(getPankouColor(stockRecord, 24));

        sellPriceView.setTextColor(getPankouColor(stockRecord, 73));
        sellAmountView.setTextColor(getPankouColor(stockRecord, 61));
        buyPriceView.setTextColor(getPankouColor(stockRecord, 72));
        buyAmountView.setTextColor(getPankouColor(stockRecord, 60));

    }

    int getPankouColor(PbStockRecord stockRecord, int fieldId)
    {
        return PbViewTools.getHeadPankouColorByFiledId2(stockRecord, fieldId);
    }

    /**
     * Null-checked, so it is harmless before initWindow; the shown text is a fixed label, then "<=
     * ", then the amount.
     */
    public void setBuyOpenAmount(String amount)
    {
        if (canBuyTipView != null)
        {
            canBuyTipView.setText("可买开<= " + amount);
        }
    }


    public void setSellOpenAmount(String amount)
    {
        if (canSellTipView != null)
        {
            canSellTipView.setText("可卖开<= " + amount);
        }
    }

    /**
     * No null check: calling this, setBuyOffsetAmount, goneOffsetView, setDWBZJView, hideDWBZJView
     * or setGoToTrade before initWindow throws NullPointerException.
     */
    public void setSellOffsetAmount(String amount)
    {
        canSellOffsetTipView.setText("可卖平 " + amount);
    }

    public void setBuyOffsetAmount(String amount)
    {
        canBuyOffsetTipView.setText("可买平 " + amount);
    }

    /**
     * The setters never restore visibility, so the offset tips stay hidden after this call.
     */
    public void goneOffsetView()
    {
        canSellOffsetTipView.setVisibility(View.GONE);
        canBuyOffsetTipView.setVisibility(View.GONE);
    }

    /**
     * Makes the tip visible on every call, even when amount is a placeholder.
     */
    public void setDWBZJView(String amount)
    {
        depositTipView.setVisibility(View.VISIBLE);
        depositTipView.setText("每手保证金约 " + amount);
    }

    public void hideDWBZJView()
    {
        // The text is reset before hiding, so the tip shows no old amount if it is later made
        // visible without new text.
        depositTipView.setText("每手保证金约 : ----");
        depositTipView.setVisibility(View.GONE);
    }

    public void setGoToTrade(OnClickListener listener)
    {
        goTradeView.setOnClickListener(listener);
    }

    public void showGotoTrade(boolean showBtn)
    {
       if(goTradeView != null)
       {
           // INVISIBLE keeps the button's space in the layout, but travelCDLayout counts only
           // VISIBLE children. For example, with the button invisible and fanshou gone, rl_cd
           // becomes GONE.
           goTradeView.setVisibility(showBtn ? View.VISIBLE : View.INVISIBLE);
           travelCDLayout();
       }

    }

    /**
     * Sets rl_cd to VISIBLE if any child is VISIBLE and to GONE otherwise; children that are
     * INVISIBLE or GONE both count as hidden, and the loop stops at the first visible child.
     */
    public void travelCDLayout()
    {
        ViewGroup layout = (ViewGroup)findViewById(R.id.rl_cd);
        if(layout != null)
        {
            int childCount = layout.getChildCount();
            boolean isValid = false;
            for(int i =0;i<childCount;i++)
            {
                View child = layout.getChildAt(i);
                if(child.getVisibility() ==View.VISIBLE)
                {
                    isValid = true;
                    break;
                }
            }
            layout.setVisibility(isValid? View.VISIBLE:View.GONE);
        }
    }

    /**
     * Resets both open amounts to the IDS_Null placeholder; it relies on the setters' null checks,
     * so it is safe before inflation.
     */
    public void initKMSL()
    {
        String empty = getContext().getString(R.string.IDS_Null);
        setBuyOpenAmount(empty);
        setSellOpenAmount(empty);
    }

    public void initPingAmount()
    {
        String empty = getContext().getString(R.string.IDS_Null);
        setSellOffsetAmount(empty);
        setBuyOffsetAmount(empty);
    }

    /**
     * Unlike the other init methods, this makes the deposit tip visible, showing it with the
     * placeholder amount.
     */
    public void initDWBZJ()
    {
        String empty = getContext().getString(R.string.IDS_Null);
        setDWBZJView(empty);
    }

    @Override
    public void onThemeChanged()
    {
        // Skipped before inflation because there is no view tree yet to re-theme.
        if (contentView != null)
        {
            PbViewTools.traversalViewTheme((ViewGroup) contentView);
        }
    }
}
