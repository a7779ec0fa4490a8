/*
 * Builds and drives the content of a notification dialog. The dialog is a rounded panel with a
 * title, a close icon, left and right buttons, and a ViewPager with one page per entry of a
 * Long-keyed notification map. setNotificationMap is the entry point: its first call creates the
 * pager adapter, and later calls hand the new map to that adapter, refresh it and rebuild the dot
 * indicator. The inner adapter builds the pages and also writes the holder's shared title,
 * separator and close icon for the page in view. A dot listener repaints the indicator on page
 * changes, and the window height callback fires each time the indicator is set up.
 */
package com.galrero.pbmobile.ytz.pbytzui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galrero.commutils.strbuf.PbSTD;
import com.galrero.hqunit.data.PbNameTableItem;
import com.galrero.pbkit.hq.PbHQDataManager;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbAutoScaleTextView;
import com.galrero.pbmobile.customui.PbButton;
import com.galrero.pbmobile.ytz.pbytzui.pbdialogmanagement.PbNotificationDialog;
import com.galrero.uimanager.data.PbTradeData;
import com.galrero.uimanager.data.theme.PbThemeManager;
import com.galrero.uimanager.data.tools.PbViewTools;

import java.util.Map;

public class PbDialogViewHolder {
    public View mRootView;
    private final ViewPager viewPager;
    public final PbButton btnRight;
    public final PbButton btnLeft;
    private final View separatorView;
    public final TextView tvTitle;
    public final ImageView imgViewClose;
    private final View multiItemContainer;
    private final Context context;
    /**
     * The holder's reference to the current map, used for the indicator's page count;
     * setNotificationMap keeps it in step with the adapter's own reference.
     */
    private Map<Long,PbNotificationBean> notificationMap;
    /**
     * Asked to resize the dialog window after the indicator is shown or hidden; setupPageIndicator
     * passes false in both of its branches.
     */
    private AdjustWindowHeightAfterViewPagerIndicatorIsSet adjustHeightListener;
    /**
     * Kept so the previous dot listener can be removed before a new one is added; otherwise each
     * refresh would stack another listener on the pager.
     */
    private PbOnpageChangeListener pageChangeListener;
    View titleSeparator;
    public interface  AdjustWindowHeightAfterViewPagerIndicatorIsSet{
        void adjustWindowHeight(boolean fromRolling);
    }
    public void setAdjustWindowHeightAfterViewPagerIndicatorListener(AdjustWindowHeightAfterViewPagerIndicatorIsSet adjustWindowHeightAfterViewPagerIndicatorIsSet){
        this.adjustHeightListener = adjustWindowHeightAfterViewPagerIndicatorIsSet;
    }
    public void setNotificationMap(Map<Long, PbNotificationBean> notificationMap) {
        // A null map is ignored and leaves the current pages as they are.
        if (notificationMap == null){
            return;
        }
        this.notificationMap = notificationMap;
        final PagerAdapter adapter = viewPager.getAdapter();
        if (adapter==null){
            // On the first call there is no adapter, so one is created from this map and the
            // indicator is set up.
            setupPager(viewPager, context);
        }else {
            if (adapter instanceof DialogViewpagerAdapter){
                ((DialogViewpagerAdapter) adapter).setNotificationMap(notificationMap);
                // notifyDataSetChanged rebuilds the pages because the adapter's getItemPosition
                // reports POSITION_NONE for a non-empty map. The indicator is rebuilt afterwards
                // so the dot count matches the new size.
                adapter.notifyDataSetChanged();
                setupPageIndicator(viewPager);
            }
        }
    }

    public PbDialogViewHolder(Context context) {
        this.context = context;
        // Inflating with a null parent means layout params on the root element of the layout file
        // are not applied; the hosting window decides its size.
        mRootView = LayoutInflater.from(context).inflate(R.layout.pb_notification_dialog_viewpager, null, false);
        // The rounded background is drawn from the theme's c_7_1 color keys, so it follows the
        // current theme.
        Drawable dialogWindowBackgroundDrawable = PbThemeManager.getInstance().createBackgroundRoundRectShape( "c_7_1", "c_7_1");
        mRootView.setBackground(dialogWindowBackgroundDrawable);
        btnRight = mRootView.findViewById(R.id.pb_notification_dialog_btn_pos);
        btnLeft = mRootView.findViewById(R.id.pb_notification_dialog_btn_pos_left);
        tvTitle = mRootView.findViewById(R.id.pb_tv_notification_page_title);
        imgViewClose = mRootView.findViewById(R.id.iv_close);
        separatorView = mRootView.findViewById(R.id.pb_notification_dialog_btn_seperator);
        viewPager = mRootView.findViewById(R.id.pb_vp_notification_dialog);
        multiItemContainer = mRootView.findViewById(R.id.pb_ll_notification_content_multi_item);
        titleSeparator = mRootView.findViewById(R.id.pb_tv_notification_title_sep);
    }


    public static class PbOnpageChangeListener implements ViewPager.OnPageChangeListener{
        private final LinearLayout dotContainer;
        private final int pageCount;
        /**
         * Building the listener also builds the dots, one per page the adapter reports, so the
         * adapter must already be set on the pager.
         */
        public PbOnpageChangeListener(ViewPager viewPager,LinearLayout dotContainer){
            pageCount = viewPager.getAdapter().getCount();
            this.dotContainer = dotContainer;
            dotContainer.removeAllViews();
            final Context context = viewPager.getContext();
            for (int i=0;i<pageCount;i++) {
                final ImageView imgView = new ImageView(context);
                final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Each dot gets 5 dp on either side and 6 dp above, converted to pixels for this
                // context.
                layoutParams.leftMargin = PbViewTools.dip2px(context,5);
                layoutParams.rightMargin = PbViewTools.dip2px(context,5);
                layoutParams.topMargin = PbViewTools.dip2px(context,6);
                imgView.setLayoutParams(layoutParams);
                imgView.setImageResource(R.drawable.pb_viewpager_indicator_unselected);
                dotContainer.addView(imgView);
            }
            // The dot of the pager's current page starts selected. With no pages, getChildAt
            // returns null and no dot is marked.
            final View child = dotContainer.getChildAt(viewPager.getCurrentItem());
            if (child instanceof ImageView){
                ((ImageView) child).setImageResource(R.drawable.pb_viewpager_indicator_selected);
            }
        }
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Every dot is repainted, so exactly the dot at the new position is selected; a
            // position past the last dot leaves all dots unselected.
            final int childCount = this.dotContainer.getChildCount();
            for (int i=0;i<childCount;i++){
                final View childAt = dotContainer.getChildAt(i);
                if (childAt instanceof ImageView){
                    final ImageView imageView = (ImageView) childAt;
                    if (i==position){
                        imageView.setImageResource(R.drawable.pb_viewpager_indicator_selected);
                    }else {
                        imageView.setImageResource(R.drawable.pb_viewpager_indicator_unselected);
                    }
                }

            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    private void setupPageIndicator(ViewPager pager) {
        final LinearLayout indicationContainer = mRootView.findViewById(R.id.pb_ll_notification_page_dot_container);
        // The count comes from the holder's map, so setNotificationMap must have set that map
        // before this runs.
        final int size = notificationMap.size();
        // Zero or one notification hides the dots and leaves any earlier page listener attached.
        // Two or more show them; for example, three entries give three dots.
        if (size <=1){
            indicationContainer.setVisibility(View.GONE);
            if(adjustHeightListener!=null){
                adjustHeightListener.adjustWindowHeight(false);
            }
        }else {
            indicationContainer.setVisibility(View.VISIBLE);
            if(adjustHeightListener!=null){
                adjustHeightListener.adjustWindowHeight(false);
            }
            if (pageChangeListener != null) {
                pager.removeOnPageChangeListener(pageChangeListener);
            }
            // A fresh listener is needed because it captures the page count when it is built.
            pageChangeListener = new PbOnpageChangeListener(pager, indicationContainer);
            pager.addOnPageChangeListener(pageChangeListener);
        }

    }


    private void setupPager(ViewPager pager,Context context) {
        // The adapter gets the same map as the holder, so both see the same entries.
        pager.setAdapter(new DialogViewpagerAdapter(context,notificationMap));
        setupPageIndicator(pager);
    }

    public void setButtonsShown(boolean btnLeftShown, boolean btnRightShown){
        // GONE takes a hidden button out of the layout instead of leaving an empty gap.
        int btnLeftVisibility = btnLeftShown ? View.VISIBLE : View.GONE;
        btnLeft.setVisibility(btnLeftVisibility);
        int btnRightVisibility = btnRightShown ? View.VISIBLE : View.GONE;
        btnRight.setVisibility(btnRightVisibility);
        // The separator between the buttons appears only when both buttons are shown.
        if (btnLeftShown && btnRightShown){
            separatorView.setVisibility(View.VISIBLE);
        }else {
            separatorView.setVisibility(View.GONE);
        }
    }

    public void setButtonsAppearance(boolean btnLeftTypeBoldDisabled, String btnLeftTxt,  boolean btnRightTypeBoldDisabled,String btnRightTxt){
        btnLeft.setText(btnLeftTxt);
        final TextPaint btnLeftPaint = btnLeft.getPaint();
        // Passing true turns on fake bold for the left button's text, and false turns it off; the
        // right button follows the same rule.
        btnLeftPaint.setFakeBoldText(btnLeftTypeBoldDisabled);

        btnRight.setText(btnRightTxt);
        final TextPaint btnRightPaint = btnRight.getPaint();
        btnRightPaint.setFakeBoldText(btnRightTypeBoldDisabled);
    }

    public void updateDialogContent() {
        // This needs an adapter, so it must follow a setNotificationMap call with a non-null map.
        // It then refreshes the pages and the indicator for changes made to that same map.
        final PagerAdapter adapter = viewPager.getAdapter();
        adapter.notifyDataSetChanged();
        setupPageIndicator(viewPager);
    }

    /**
     * This is an inner class rather than a static one so that it can write the holder's title,
     * separator and close icon views.
     */
    public class DialogViewpagerAdapter extends PagerAdapter {
        private final Context context;
        /**
         * Entries are addressed by pager position through
         * PbYTZUtils.getNotificationBeanFromPosition, not by key.
         */
        private Map<Long,PbNotificationBean> notificationMap;

        public void setNotificationMap(Map<Long, PbNotificationBean> notificationMap1) {
            // A null map is ignored, so the adapter keeps its last entries.
            if (notificationMap1 ==null){
                return;
            }
            notificationMap = notificationMap1;
        }

        public  DialogViewpagerAdapter(Context context, Map<Long, PbNotificationBean> notificationMap) {
            this.context = context;
            this.notificationMap = notificationMap;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            if (object instanceof View){
                // instantiateItem adds only views, so only views are removed.
                container.removeView((View) object);
            }
        }


        @Override
        public int getItemPosition(@NonNull Object object) {
            int size = 0;
            if (notificationMap !=null && !notificationMap.isEmpty()){
                size = notificationMap.size();
            }
            // Returning POSITION_NONE for a non-empty map makes every notifyDataSetChanged destroy
            // and recreate all pages, so edited entries are redrawn; an empty map falls back to
            // the base result.
            return size>0 ? POSITION_NONE: super.getItemPosition(object);
        }

        /**
         * tvTitle belongs to the holder, not the page: the page in view writes it.
         */
        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            super.setPrimaryItem(container, position, object);
            // The title changes only when the bean has non-empty text, so a page without a title
            // keeps the previous page's title.
            final PbNotificationBean notificationBeanFromPosition = PbYTZUtils.getNotificationBeanFromPosition(notificationMap, position);
            if (notificationBeanFromPosition != null && !TextUtils.isEmpty(notificationBeanFromPosition.title)) {
                tvTitle.setText(notificationBeanFromPosition.title.trim());
            }
            if (notificationBeanFromPosition != null) {
                if (titleSeparator != null) {
                    // Online messages hide the separator under the title; other messages show it.
                    titleSeparator.setVisibility(notificationBeanFromPosition.online ? View.GONE : View.VISIBLE);
                }
                if (imgViewClose != null) {
                    imgViewClose.setVisibility(notificationBeanFromPosition.msgTypeInt == 5 ? View.VISIBLE : View.GONE);
                }
            }
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // A null or empty map yields no page object.
            if (notificationMap ==null || notificationMap.isEmpty()){
                return null;
            }
            ViewGroup viewGroup = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.pb_notification_dialog_page, null, false);
            final PbNotificationBean notificationBeanFromPosition = PbYTZUtils.getNotificationBeanFromPosition(notificationMap, position);
            // A position with no bean still gets the empty inflated page.
            if (notificationBeanFromPosition == null){
                return viewGroup;
            }
            TextView tvContent =  viewGroup.findViewById(R.id.pb_tv_notification_page_msg);
            // Style 2 shows the multi-field block (name, code, quantity, price, direction) and
            // hides the plain text; any other style shows only the trimmed content text.
            if (notificationBeanFromPosition.style == 2) {
                final View multiItem = viewGroup.findViewById(R.id.pb_ll_notification_content_multi_item);
                multiItem.setVisibility(View.VISIBLE);
                tvContent.setVisibility(View.GONE);
                PbAutoScaleTextView pb_notification_dialog_content_name = viewGroup.findViewById(R.id.pb_notification_dialog_content_name);
                PbAutoScaleTextView pb_notification_dialog_content_id = viewGroup.findViewById(R.id.pb_notification_dialog_content_id);
                PbAutoScaleTextView pb_notification_dialog_content_num = viewGroup.findViewById(R.id.pb_notification_dialog_content_num);
                PbAutoScaleTextView pb_notification_dialog_content_price = viewGroup.findViewById(R.id.pb_notification_dialog_content_price);
                PbAutoScaleTextView pb_notification_dialog_content_direction = viewGroup.findViewById(R.id.pb_notification_dialog_content_direction);

                // Each field is filled only when its value is non-empty, so a missing value keeps
                // the text the layout defines.
                final String contractName = getContractName(notificationBeanFromPosition);
                if (!TextUtils.isEmpty(contractName)) {
                    pb_notification_dialog_content_name.setText(contractName);
                }

                if (!TextUtils.isEmpty(notificationBeanFromPosition.contractCode)) {
                    pb_notification_dialog_content_id.setText(notificationBeanFromPosition.contractCode.trim());
                }

                if (!TextUtils.isEmpty(notificationBeanFromPosition.wtNum)) {
                    pb_notification_dialog_content_num.setText(notificationBeanFromPosition.wtNum.trim());
                }

                if (!TextUtils.isEmpty(notificationBeanFromPosition.wtPrice)) {
                    pb_notification_dialog_content_price.setText(notificationBeanFromPosition.wtPrice.trim());
                }

                String kpbz = notificationBeanFromPosition.kpbz;
                // The direction label combines mmFx with kpbz. mmFx "0" picks the buy labels and
                // "1" the sell labels, and kpbz "0", "1" or "2" picks open, close or close-today.
                // For example, mmFx "1" with kpbz "1" gives the sell-close label; any other
                // combination shows "--".
                String direction = "--";
                if ("0".equals(notificationBeanFromPosition.mmFx)) {
                    if (kpbz.equalsIgnoreCase(String.valueOf('0'))) {
                        direction = "买入开仓";
                    } else if (kpbz.equalsIgnoreCase(String.valueOf('1'))) {
                        direction = "买入平仓";
                    } else if (kpbz.equalsIgnoreCase(String.valueOf('2'))) {
                        direction = "买入平今";
                    } else {
                        direction = "--";
                    }

                } else if ("1".equals(notificationBeanFromPosition.mmFx)) {
                    if (kpbz.equalsIgnoreCase(String.valueOf('0'))) {
                        direction = "卖出开仓";
                    } else if (kpbz.equalsIgnoreCase(String.valueOf('1'))) {
                        direction = "卖出平仓";
                    } else if (kpbz.equalsIgnoreCase(String.valueOf('2'))) {
                        direction = "卖出平今";
                    } else {
                        direction = "--";
                    }
                }
                pb_notification_dialog_content_direction.setText(direction);
            } else {
                final View multiItem = viewGroup.findViewById(R.id.pb_ll_notification_content_multi_item);
                multiItem.setVisibility(View.GONE);
                tvContent.setVisibility(View.VISIBLE);
                String content = notificationBeanFromPosition.content;
                if (!TextUtils.isEmpty(content)) {
                    tvContent.setText(content.trim());
                }
            }

            if (titleSeparator!=null) {
                if (notificationBeanFromPosition.online){//是online 消息，
                    //将标题和内容之间加入的分割线去掉
                    titleSeparator.setVisibility(View.GONE);
                } else {
                    titleSeparator.setVisibility(View.VISIBLE);
                }
            }
            int msgTypeInt = notificationBeanFromPosition.msgTypeInt;
            // Only message type 5 shows the close icon. This shared view is set again by every
            // page that is built; setPrimaryItem then sets it for the page in view.
            if (msgTypeInt == 5){
                if (imgViewClose!=null){
                    imgViewClose.setVisibility(View.VISIBLE);
                }
            }else {
                if (imgViewClose!=null){
                    imgViewClose.setVisibility(View.GONE);
                }
            }

            // The page adds itself to the container, as PagerAdapter requires, and this same view
            // is the key that isViewFromObject compares.
            container.addView(viewGroup);

            return viewGroup;
        }



        private String getContractName(PbNotificationBean notificationBeanFromPosition) {
            // StringToInt parses the market code, and the short cast below keeps only its low 16
            // bits; for example, 70000 becomes 4464.
            int marketCode = PbSTD.StringToInt(notificationBeanFromPosition.marketCode);
            String tradeCode = notificationBeanFromPosition.contractCode;
            marketCode = (short) marketCode;
            int msgTypeInt = notificationBeanFromPosition.msgTypeInt;
            // For message types 4 and 6, the code is treated as a trade market and code and
            // converted to the quote market and code. The converter's return value becomes the
            // market, and the code is read from its buffer.
            if (msgTypeInt == 4 || msgTypeInt == 6) {
                //交易市场和代码转换为行情市场和代码
                StringBuffer sbHQMarketCode = new StringBuffer();
                StringBuffer sbHQContractCode = new StringBuffer();
                marketCode = PbTradeData.GetHQMarketAndCodeFromTradeMarketAndCode(notificationBeanFromPosition.marketCode, notificationBeanFromPosition.contractCode, sbHQContractCode, sbHQMarketCode);
                tradeCode = sbHQContractCode.toString();
            }

            // A miss in the name table returns an empty string, which leaves the name field
            // unchanged.
            PbNameTableItem nameTableItem = PbHQDataManager.getInstance().getNameTableItem((short) marketCode, tradeCode);
            if (nameTableItem != null) {
                return nameTableItem.ContractName;
            }

            return "";
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            final PbNotificationBean notificationBeanFromPosition = PbYTZUtils.getNotificationBeanFromPosition(notificationMap, position);
            // An unknown position returns an empty title instead of null.
            if (notificationBeanFromPosition == null){
                return "";
            }
            return notificationBeanFromPosition.title;
        }

        @Override
        public int getCount() {
            int size = 0;
            // A null or empty map counts as zero pages.
            if (notificationMap !=null && !notificationMap.isEmpty()){
                size = notificationMap.size();
            }
            return size;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page's key object is its root view, so matching is by identity.
            return view == object;
        }
    }
    /**
     * Callbacks for the dialog's close, right and left controls; each one receives the clicked
     * view and the dialog.
     */
    public interface OnButtonClickedListener {
        void onCloseClicked(View view,PbNotificationDialog dialog);
        void onRightClicked(View view,PbNotificationDialog dialog);
        void onLeftClicked(View view,PbNotificationDialog dialog);
    }
}
