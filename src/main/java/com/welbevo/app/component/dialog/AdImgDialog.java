/*
 * Shows a full-width, non-cancelable pop-up image panel built from an AdImgBean and sends other
 * items to a flow-toast callback. setData resets the visible-panel counter, picks position-0
 * items, loads each one's picture with Glide, and sizes the image view to fit the screen. It then
 * shows the dialog or dismisses it. The close and image click handlers read the item back from the
 * view's tag, remember closed one-time items in SPUtil, hide the panel and decrement count. When
 * count reaches zero, the dialog is dismissed.
 */
package com.welbevo.app.component.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.welbevo.app.R;
import com.welbevo.app.bean.home.AdImgBean;
import com.welbevo.app.bean.home.AdImgItemBean;
import com.welbevo.app.fragment.SywgqhHomeFragment;
import com.welbevo.app.util.AndroidUtil;
import com.welbevo.app.util.OpenUtil;
import com.welbevo.app.util.SPUtil;

public class AdImgDialog extends Dialog {
    private Context context;
    private Activity mCtx;
    private ImageView mImg, mAd;
    private RelativeLayout mImgLayout, mAdLayout;
    /**
     * Ids of the one-time items on screen, written to SPUtil under "img_id" and "ad_id" on close
     * so that later setData calls skip them.
     */
    private String mImgId, mAdId,mAdImgId;
    private TextView tvCancel, tvConfirm;
    /**
     * Number of panels still open; each close or image tap subtracts one and the dialog dismisses
     * at exactly zero.
     */
    public int count;
    private AdImgBean adImgData;

    public AdImgDialog(Context context, Activity ctx) {
        super(context, R.style.customDialog);
        this.context = context;
        this.mCtx = ctx;
        init();
    }

    public void init() {
        // Back and outside taps do nothing; the dialog closes only through the handlers below.
        setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.ad_img_dialog, null);
        setContentView(view);
        mImgLayout = view.findViewById(R.id.img_layout);
        mImg = view.findViewById(R.id.img);


        view.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is the item that setData placed in mImg; when it is null, the handler
                // only decrements count.
                AdImgItemBean b = (AdImgItemBean) mImg.getTag();
                if(b != null) {
                    // Type 0 items are one-time, so their id is stored to keep them from being
                    // shown again; type 1 items are only hidden.
                    if (b.getMsgType() == 0) {
                        SPUtil.putString(context, "img_id", mImgId);
                        mImgLayout.setVisibility(View.GONE);
                    } else if(b.getMsgType() == 1){
                        mImgLayout.setVisibility(View.GONE);
                    }
                }
                count--;
                if (count == 0) {
                    dismiss();
                }
            }
        });
        view.findViewById(R.id.ad_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the image close handler, but it stores mAdId under "ad_id" and
                // hides the ad panel.
                AdImgItemBean b = (AdImgItemBean) mAd.getTag();
                if(b != null) {
                    if (b.getMsgType() == 0) {
                        SPUtil.putString(context, "ad_id", mAdId);
                        mAdLayout.setVisibility(View.GONE);
                    }else if(b.getMsgType() == 1){
                        mAdLayout.setVisibility(View.GONE);
                    }
                }
                count--;
                if (count == 0) {
                    dismiss();
                }
            }
        });

        // These lookups run after the close listeners are attached, which works because those
        // listeners read mAd and mAdLayout only when clicked.
        mAdLayout = view.findViewById(R.id.ad_layout);
        mAd = view.findViewById(R.id.ad);

        mImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdImgItemBean b = (AdImgItemBean) mImg.getTag();
                if(b != null) {
                    // A tap opens the item's target only when it has a URL, passing the whole item
                    // to OpenUtil as JSON; the panel is then closed as if its close button was
                    // pressed.
                    if (!TextUtils.isEmpty(b.getUrl())) {
                        OpenUtil.openAllHandle(mCtx, JSON.toJSONString(b), 1, "");
                    }
                }
                if(b != null) {
                    if (b.getMsgType() == 0) {
                        SPUtil.putString(context, "img_id", mImgId);
                        mImgLayout.setVisibility(View.GONE);
                    } else if(b.getMsgType() == 1){
                        mImgLayout.setVisibility(View.GONE);
                    }
                }
                count--;
                if (count == 0) {
                    dismiss();
                }
            }
        });

        // An empty listener still makes the layout clickable, so taps on the panel background are
        // taken by it and do nothing.
        mAdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        mAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdImgItemBean b = (AdImgItemBean) mAd.getTag();
                if(b != null) {
                    if (!TextUtils.isEmpty(b.getUrl())) {
                        OpenUtil.openAllHandle(mCtx, JSON.toJSONString(b), 1, "");
                    }
                }
                if(b != null) {
                    if (b.getMsgType() == 0) {
                        SPUtil.putString(context, "ad_id", mAdId);
                        mAdLayout.setVisibility(View.GONE);
                    }else if(b.getMsgType() == 1){
                        mAdLayout.setVisibility(View.GONE);
                    }
                }
                count--;
                if (count == 0) {
                    dismiss();
                }
            }
        });

        mImgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The window spans the full display width; the image view's own size is set later in
        // setData.
        lp.width = context.getResources().getDisplayMetrics().widthPixels;
        dialogWindow.setAttributes(lp);
    }

    public void setData(AdImgBean b, SywgqhHomeFragment.ShowFlowToast showFlowToast){
        adImgData = b;
        // A fresh call starts from no open panels; count only becomes 1 when some position-0 item
        // is actually shown.
        count = 0;
        boolean showDialog = false;
        for (int j = 0; j < b.getData().size(); j++) {
            AdImgItemBean adImgitem = b.getData().get(j);
            // Position 0 items go in the image panel, position 1 items go to the toast callback,
            // and any other position is ignored.
            if (adImgitem.getMsgPosition() == 0) {

                if (!TextUtils.isEmpty(adImgitem.getPicPath())) {

                    SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            // 获取bitmap
                            if (bitmap != null) {
                                int w = bitmap.getWidth();
                                int h = bitmap.getHeight();
                                // Height-to-width ratio of the loaded bitmap, e.g. 500x800 gives
                                // 1.6.
                                float bili = (float) h / w;

                                // Wide or square images fill the screen width minus 60dp, with
                                // height scaled by the ratio.
                                if (w >= h) {

                                    mImg.getLayoutParams().width = AndroidUtil.getScreenWidth(mCtx) - AndroidUtil.dp2px(mCtx, 60);
                                    mImg.getLayoutParams().height = (int) (bili * (AndroidUtil.getScreenWidth(mCtx) - AndroidUtil.dp2px(mCtx, 60)));
                                } else {
                                    // Tall images are bounded by the screen height minus the
                                    // status bar and 70dp, and by the screen width minus 60dp.
                                    int imgHeight = AndroidUtil.getScreenHeight(mCtx) - AndroidUtil.getStatusHegiht(mCtx) - AndroidUtil.dp2px(mCtx, 70);
                                    int imgWidth = AndroidUtil.getScreenWidth(mCtx) - AndroidUtil.dp2px(mCtx, 60);
                                    float bili2 = (float) imgHeight / imgWidth;
                                    // If dp2px gives 180 and 210 on a 1080x1920 screen with a 72px
                                    // status bar, the box is 900x1638 (ratio 1.82): a 1.6 image
                                    // fits the width (900x1440), and a 2.0 image fits the height
                                    // (819x1638).
                                    if (bili2 >= bili) {
                                        mImg.getLayoutParams().width = AndroidUtil.getScreenWidth(mCtx) - AndroidUtil.dp2px(mCtx, 60);
                                        mImg.getLayoutParams().height = (int) (bili * (AndroidUtil.getScreenWidth(mCtx) - AndroidUtil.dp2px(mCtx, 60)));
                                    } else {
                                        mImg.getLayoutParams().height = imgHeight;
                                        mImg.getLayoutParams().width = (int) ((float) imgHeight / bili);
                                    }
                                }
                                mImg.setImageBitmap(bitmap);


                            }
                        }
                    };
                    if(adImgitem.getMsgType()==0){
                        // A one-time item whose id matches the stored "img_id" was closed earlier,
                        // so it is skipped and does not count toward showing the dialog.
                        if(SPUtil.getString(mCtx, "img_id", "").equals(adImgitem.getId())) {
                            continue;
                        }
                        mImgId = adImgitem.getId();
                        mImgLayout.setVisibility(View.VISIBLE);
                        Glide.with(mCtx).load(adImgitem.getPicPath()).asBitmap().into(target);
                        mImg.setTag(adImgitem);
                        // A later matching item overwrites the tag and mImgId, so the handlers act
                        // only on the last one, and count stays at 1.
                        count = 1;
                    }else if(adImgitem.getMsgType()==1){
                        // Type 1 items are shown on every call, since no stored id is checked for
                        // them.
                        mImgLayout.setVisibility(View.VISIBLE);
                        Glide.with(mCtx).load(adImgitem.getPicPath()).asBitmap().into(target);
                        mImg.setTag(adImgitem);
                        count = 1;
                    } else {
                        continue;
                    }

                    showDialog = true;
                }

            } else if (adImgitem.getMsgPosition() == 1) {
                // The callback runs during the loop, whether the dialog ends up shown or not.
                showFlowToast.show(adImgitem);
            }
        }

        // Dismissing when nothing qualified closes a dialog that an earlier call may have left
        // open.
        if (showDialog) {
            show();
        } else {
            dismiss();
        }

    }

}
