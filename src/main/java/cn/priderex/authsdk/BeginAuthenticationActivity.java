/*
 * Runs the ID-card check as one activity that swaps fragments in a container built in code. The
 * capture fragment comes first, showIDCardInfo moves to the info fragment, and retakeIDCard goes
 * back to capture. The card name and number are kept in cardResult, which is saved across
 * recreation together with the container id. btnNext returns that intent with RESULT_OK and
 * reports success to the SDK callback. Any other finish reports failure with code -2 from
 * onDestroy.
 */
package cn.priderex.authsdk;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The ID-card check: photos of both sides (IDCardCollectFragment), then the card read from them
 * (IDCardInfoFragment); "next" confirms the check and returns the card's name and number, leaving gives it up.
 */
public class BeginAuthenticationActivity extends Activity {
    /**
     * Generated at runtime because the container has no layout id; it is restored on recreation so
     * the fragment manager can put its saved fragments back into a container with the same id.
     */
    private int containerId = View.generateViewId();
    private boolean finished = false;
    private final Intent cardResult = new Intent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            containerId = savedInstanceState.getInt("containerId", containerId);
            Bundle savedResult = savedInstanceState.getBundle("cardResult");
            if (savedResult != null) {
                cardResult.putExtras(savedResult);
            }
        }
        FrameLayout container = new FrameLayout(this);
        container.setId(containerId);
        setContentView(container);
        // Only on a fresh start; after recreation the fragment manager restores whichever fragment
        // was showing, and adding one here would replace it.
        if (savedInstanceState == null) {
            show(new IDCardCollectFragment());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("containerId", containerId);
        outState.putBundle("cardResult", cardResult.getExtras());
    }

    private void show(Fragment fragment) {
        // Allowing state loss lets a fragment switch triggered by a late server reply go through
        // after onSaveInstanceState instead of throwing.
        getFragmentManager().beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
    }

    public void showIDCardInfo(String idName, String idNumber, String expiryDate) {
        Bundle args = new Bundle();
        args.putString("idName", idName);
        args.putString("idNo", idNumber);
        args.putString("idDate", expiryDate);
        // Only the name and number go into the result; the expiry date is passed to the info
        // fragment but not returned to the caller.
        cardResult.putExtra("name", idName);
        cardResult.putExtra("cardId", idNumber);
        IDCardInfoFragment fragment = new IDCardInfoFragment();
        fragment.setArguments(args);
        show(fragment);
    }

    public void retakeIDCard() {
        // The shared photo buffers are cleared so the capture screen starts with no sides taken.
        PriderexAuthSDK.idCardFrontData = null;
        PriderexAuthSDK.idCardBackData = null;
        show(new IDCardCollectFragment());
    }

    public void btnNext(View v) {
        finished = true;
        setResult(RESULT_OK, cardResult);
        PriderexAuthSDK.getInstance().notifySuccessful();
        finish();
    }

    @Override
    protected void onDestroy() {
        // isFinishing() is false when the activity is only recreated, for example on rotation, so
        // that does not count as cancelling; finished keeps a btnNext exit from also reporting
        // failure.
        if (!finished && isFinishing()) {
            PriderexAuthSDK.getInstance().notifyFailed(-2, "用户取消认证");
        }
        super.onDestroy();
    }
}
