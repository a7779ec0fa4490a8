/*
 * Shows a centred, cancelable dialog that plays a looping frame animation chosen by funNo, and
 * closes when either the animation image or the "i see" image is tapped. onCreate binds the two
 * images. show() first lets Dialog create the content, then loadFrames builds an AnimationDrawable
 * from drawables looked up by name, which becomes the image background and is started.
 * stopAndDismiss stops that animation before dismissing, and isShowed reports whether show() has
 * ever run.
 */
package com.galrero.pbmobile.customui.funcationguide;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.galrero.pbmobile.R;

public class PbAnimGuideDialog extends Dialog {
    private static final String TAG = "PbAnimGuideDialog";
    private ImageView animImage;
    private AnimationDrawable frameAnimation;
    private Context context;
    /**
     * Read only when show() runs, so a value given through setFunNo must be set before show();
     * only 1 and 2 select any frames.
     */
    private int funNo;
    /**
     * Set by show() and never cleared, so it stays true after the dialog is dismissed.
     */
    private boolean showed = false;

    public PbAnimGuideDialog(Activity context, int funNo) {
        super(context, R.style.AlertDialogStyle);
        this.context = context;
        this.funNo = funNo;
    }

    public PbAnimGuideDialog(Activity context) {
        super(context, R.style.AlertDialogStyle);
        this.context = context;
    }

    public void setFunNo(int funNo) {
        this.funNo = funNo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setGravity(Gravity.CENTER);
        setContentView(R.layout.pb_hq_detail_guide_pop_layout_animal);
        setCanceledOnTouchOutside(true);// 在外面点击 点击会消失
        setCancelable(true);// 返回键可取消

        animImage = findViewById(R.id.pb_hq_detail_anim);
        ImageView guideI_see = findViewById(R.id.pb_hq_detail_i_see);
        guideI_see.setOnClickListener(v -> onIseeClicked(v));
        animImage.setOnClickListener(v -> onAnimClicked(v));
    }

    private void onIseeClicked(View view) {
        stopAndDismiss();
    }

    private void onAnimClicked(View view) {
        stopAndDismiss();
    }

    private void stopAndDismiss() {
        if (frameAnimation != null) {
            frameAnimation.stop();
        }
        PbAnimGuideDialog.this.dismiss();
    }

    public boolean isShowed() {
        return showed;
    }

    @Override
    public void show() {
        // super.show() must come first because Dialog calls onCreate during its first show, and
        // that is when animImage gets bound; reversing the order would leave animImage null on the
        // first show.
        super.show();
        // Frames are rebuilt on every show, and the new drawable replaces the one from the
        // previous show.
        loadFrames();
        if (frameAnimation != null && animImage != null) {
            animImage.setBackground(frameAnimation);
            frameAnimation.start();
        }
        showed = true;
    }

    private void loadFrames() {
        // Created before the funNo check, so for any funNo other than 1 or 2 show() still sets and
        // starts an empty animation.
        frameAnimation = new AnimationDrawable();
        // Not one-shot, so the frames loop until stopAndDismiss stops them.
        frameAnimation.setOneShot(false);
        int frameCount = 0;
        int aniLenth = 0;
        String framePrefix = null;
        if (funNo == 1) {
            frameCount = 9;
            aniLenth = 3000;
            framePrefix = "pb_hq_detail_guide_switch_contract_anim_frame";
        } else if (funNo == 2) {
            frameCount = 12;
            aniLenth = 2000;
            framePrefix = "pb_hq_detail_guide_line_trade_anim_frame";
        }
        if (aniLenth == 0) {
            return;
        }
        // Integer division spreads the length over the frames: funNo 1 gives 3000 / 9 = 333 ms a
        // frame, and funNo 2 gives 2000 / 12 = 166 ms.
        int frameTime = aniLenth / frameCount;
        for (int i = 0; i < frameCount; i++) {
            // Drawables are named framePrefix + "_" + index, e.g. "..._0" to "..._8" for funNo 1. A
            // missing name gives id 0 and is skipped, so the loop just gets shorter.
            int id = context.getResources().getIdentifier(framePrefix + "_" + i, "drawable", context.getPackageName());
            if (id != 0) {
                Drawable drawable = context.getResources().getDrawable(id);
                if (drawable != null) {
                    frameAnimation.addFrame(drawable, frameTime);
                }
            }
        }

    }
}
