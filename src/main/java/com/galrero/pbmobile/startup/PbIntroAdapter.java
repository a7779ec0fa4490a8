/*
 * ViewPager adapter for the startup intro, showing one page for each drawable id in images. Every
 * page but the last inflates a plain layout. The last page inflates a layout whose button
 * container is filled either from the configured "name|funcId" strings or, when none are given,
 * with two default login and visitor buttons. Each button click passes a function id to the
 * OnIntroBtnClickedListener, which is read at click time and so may be set after pages exist.
 */
package com.galrero.pbmobile.startup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.pbmobile.R;

public class PbIntroAdapter extends PagerAdapter {

    /**
     * Stays null when the constructor gets null, and getCount and instantiateItem read it
     * unchecked, so callers must pass an array.
     */
    int images[];
    Context context;

    public PbIntroAdapter(Context context, int[] resId) {
        this.context = context;

        if (resId != null) {
            images = resId;
        }
    }

    public PbIntroAdapter(Context context, int[] resId, String[] btnRes) {
        this(context, resId);
        this.buttons = btnRes;
    }

    OnIntroBtnClickedListener listener;
    public void setOnBtnClickedListener(OnIntroBtnClickedListener l) {
        listener = l;
    }

    /**
     * Each entry is "drawableName|funcId"; when it is null or empty, the default buttons are used
     * instead.
     */
    String[] buttons;

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so the key object and the view are the
        // same reference.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view ;

        // Only the last index gets buttons; with a single image, that one page is the last.
        if(position == images.length - 1){
            //加载最后一页布局，添加button
            view = View.inflate(context, R.layout.pb_startup_intro_page_last, null);
            if (buttons == null || buttons.length == 0) {
                addDefaultButtons(view);// none buttons config, use default buttons
            } else {
                for (String btn : buttons) {
                    try {
                        // The pipe is escaped because split takes a regex. For example, "btn_a|4"
                        // gives the drawable name "btn_a" and function id 4.
                        final String[] splits = btn.split("\\|");
                        if (splits.length != 2) {
                            PbLog.e("intro btns format are illegal!");
                            // Every malformed entry adds the whole default pair, so two bad
                            // entries produce four default buttons.
                            addDefaultButtons(view);
                            continue;
                        }
                        String name = splits[0];
                        // A non-numeric id throws NumberFormatException, which is caught below, so
                        // only that one button is skipped.
                        final int funcId = Integer.parseInt(splits[1]);
                        // Looks up a drawable by name in the app package and returns 0 when none
                        // exists, which selects the default background below.
                        int btnBgId = context.getResources().getIdentifier(context.getPackageName() + ":drawable/" + name, null, null);

                        Button button = new Button(context);
                        // Zero width with weight 1 shares the container width equally among the
                        // configured buttons; setMargins takes pixels.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                        layoutParams.weight = 1;
                        layoutParams.setMargins(10,10,10,10);
                        button.setLayoutParams(layoutParams);
                        button.setBackgroundResource(btnBgId > 0 ? btnBgId : R.drawable.pb_startup_intro_btn_default);

                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onClick(funcId);
                                }
                            }
                        });
                        LinearLayout btnContainer = view.findViewById(R.id.ll_intro_btn_container);
                        btnContainer.addView(button);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }else{
            //加载其它页面布局 不用做任何处理
            view = View.inflate(context, R.layout.pb_startup_intro_page, null);
        }
        // Both layouts must contain iv_intro, since the image is set on every page.
        ImageView imageView = view.findViewById(R.id.iv_intro);
        //加载图片
        imageView.setImageResource(images[position]);

        // The PagerAdapter contract requires the view to be added here; destroyItem removes it
        // again.
        container.addView(view);
        return view;
    }

    private void addDefaultButtons(View view) {
        Button btn_login = new Button(context);
        Button btn_enter = new Button(context);
        btn_enter.setText(R.string.IDS_INTRO_SURF);
        btn_login.setText(R.string.IDS_INTRO_REG_LOG);

        LinearLayout ll_intro_container =  view.findViewById(R.id.ll_intro_btn_container);
        // Weights 3 and 2 give the login button 3/5 and the visitor button 2/5 of the row width;
        // login is added first, so it sits on the left.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 3;
        params2.weight = 2;
        btn_enter.setLayoutParams(params2);
        btn_login.setLayoutParams(params);
        ll_intro_container.addView(btn_login);
        ll_intro_container.addView(btn_enter);

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(OnIntroBtnClickedListener.FUNC_LOGIN);
                }
            }
        });
        btn_enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(OnIntroBtnClickedListener.FUNC_VISITOR);
                }
            }
        });
    }

    /**
     * The default ids are bit values 1 and 2. Configured buttons pass their parsed id through
     * unchanged, so it may be any integer.
     */
    public interface OnIntroBtnClickedListener {
        int FUNC_LOGIN = 0x01;
        int FUNC_VISITOR = 0x01 << 1;

        void onClick(int funcId);
    }
}
