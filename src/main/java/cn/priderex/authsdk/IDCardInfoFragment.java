/*
 * Shows the recognised name, number and validity from the fragment arguments, plus a two-page
 * gallery of the front and back images read from the shared PriderexAuthSDK arrays. Dot indicators
 * follow the selected page. Retake and next taps are passed to BeginAuthenticationActivity when
 * that activity is the host. setupDots fills the dot list and dotCount from the adapter after it
 * is attached to the pager.
 */
package cn.priderex.authsdk;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.priderex.authsdk.util.SDKUtil;
import cn.priderex.authsdk.view.GalleryViewPager;

import com.welbevo.app.R;

import java.util.ArrayList;
import java.util.List;

public class IDCardInfoFragment extends BaseFragment {

    private TextView titleText;
    private GalleryViewPager viewPager;
    private LinearLayout nameLayout;
    private TextView nameText;
    private View nameDivider;
    private LinearLayout cardNoLayout;
    private TextView cardNoText;
    private View cardNoDivider;
    private LinearLayout dateLayout;
    private TextView dateText;
    private Button retakeButton;
    private Button nextButton;
    private LinearLayout dotLayout;

    /**
     * Dots in page order; index i belongs to adapter page i.
     */
    private List<ImageView> dotViews = new ArrayList<ImageView>();
    /**
     * Number of dots, equal to the adapter count once setupDots has run, and zero before that.
     */
    int dotCount;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.idcard_info_fragment, null);

        initViews(view);

        return view;
    }

    private void initViews(View view) {

        titleText = (TextView) view.findViewById(R.id.tv_top);
        viewPager = (GalleryViewPager)view.findViewById(R.id.view_pager);
        nameLayout = (LinearLayout)view.findViewById(R.id.layout_name);
        nameText = (TextView)view.findViewById(R.id.tv_name);
        nameDivider = view.findViewById(R.id.tv_view1);
        cardNoLayout = (LinearLayout)view.findViewById(R.id.layout_cardno);
        cardNoText = (TextView)view.findViewById(R.id.tv_cardNo);
        cardNoDivider = view.findViewById(R.id.tv_view2);
        dateLayout = (LinearLayout)view.findViewById(R.id.layout_date);
        dateText = (TextView)view.findViewById(R.id.tv_cardDate);
        retakeButton = (Button)view.findViewById(R.id.retake_btn);
        nextButton = (Button)view.findViewById(R.id.next_btn);
        dotLayout = (LinearLayout)view.findViewById(R.id.dot_linear);

        retakeButton.setOnClickListener(buttonListener);
        nextButton.setOnClickListener(buttonListener);
        nextButton.setBackgroundColor(PriderexAuthSDK.buttonBackgroundColor);
        nextButton.setTextColor(PriderexAuthSDK.buttonTextColor);

        // Expects the keys idName, idNo and idDate. An absent key gives null, which TextView shows
        // as empty text.
        Bundle bundle = getArguments();
        String name = bundle.getString("idName");
        String cardNo = bundle.getString("idNo");
        String cardDate = bundle.getString("idDate");

        nameText.setText(name);
        cardNoText.setText(cardNo);
        dateText.setText(cardDate);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setNarrowFactor(1.0f);
        viewPager.setPageChangeListener(pageChangeListener);
        // Runs after the adapter is set, because it takes the dot count from the adapter.
        setupDots();
    }

    /**
     * Both buttons only forward to the host activity; nothing happens if the host is of another
     * type.
     */
    View.OnClickListener buttonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            int id = v.getId();
            Activity activity = getActivity();
            if (id == R.id.retake_btn) {
                if (activity instanceof BeginAuthenticationActivity) {
                    ((BeginAuthenticationActivity) activity).retakeIDCard();
                }
            } else if (id == R.id.next_btn) {
                if (activity instanceof BeginAuthenticationActivity) {
                    ((BeginAuthenticationActivity) activity).btnNext(v);
                }
            }
        }
    };

    GalleryViewPager.PageChangeListener pageChangeListener = new GalleryViewPager.PageChangeListener() {

        @Override
        public void onPageSelected(int position) {

            // Exactly one dot is lit, the one at position % dotCount. For example, page 3 with 2 dots
            // lights dot 1. dotCount is set by setupDots and must be nonzero before any page is
            // selected.
            int pos = 0;
            for(pos = 0; pos < dotCount; pos++) {
                if(position%dotCount == pos) {
                    dotViews.get(pos).setBackground(getActivity().getResources().getDrawable(R.drawable.dot_light));
                }else {
                    dotViews.get(pos).setBackground(getActivity().getResources().getDrawable(R.drawable.dot_dark));
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Pages are built on demand from the shared byte arrays, so each instantiation decodes the
     * current data. A null array leaves the layout's own image in place.
     */
    PagerAdapter pagerAdapter = new PagerAdapter() {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            // Fixed at two pages: the front at position 0 and the back at position 1.
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View view = LayoutInflater.from(getActivity()).inflate(R.layout.gallery_item,
                    container, false);
            ImageView imageView = (ImageView)view.findViewById(R.id.imageview);

            if (position == 0) {

                if (PriderexAuthSDK.idCardFrontData != null) {
                    imageView.setImageBitmap(SDKUtil.Bytes2Bimap(PriderexAuthSDK.idCardFrontData));
                }

            } else if (position == 1) {

                if (PriderexAuthSDK.idCardBackData != null) {
                    imageView.setImageBitmap(SDKUtil.Bytes2Bimap(PriderexAuthSDK.idCardBackData));
                }
            }

            // The same view is added and returned because isViewFromObject compares by identity
            // and destroyItem removes that object.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View)object;
            container.removeView(view);
        }

        @Override
        public float getPageWidth(int position) {
            // Each page takes 90% of the pager width, so part of the neighbouring page stays
            // visible.
            return 0.9f;
        }
    };

    /**
     * Adds one 15x15 dot per page with 10 on each side as raw layout values. The first dot is lit
     * and the rest are dark, to match the initial page 0.
     */
    public void setupDots() {

        dotCount = pagerAdapter.getCount();
        for (int i = 0; i < dotCount; i++) {

            ImageView image = new ImageView(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            params.leftMargin = 10;
            params.rightMargin = 10;
            params.height = 15;
            params.width = 15;

            if(i == 0) {
                image.setBackground(getActivity().getResources().getDrawable(R.drawable.dot_light));
            }else {
                image.setBackground(getActivity().getResources().getDrawable(R.drawable.dot_dark));
            }

            dotLayout.addView(image, params);
            dotViews.add(image);
        }
    }
}
