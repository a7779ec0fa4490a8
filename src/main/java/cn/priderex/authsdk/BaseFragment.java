/*
 * Gives each ID-card check fragment a modal progress dialog and a toast helper. The dialog is
 * built in onCreate and dismissed in onDestroy if it is still showing. The toast helper does
 * nothing once the fragment has lost its activity. ProgressDialog builds a centred spinner above a
 * text label in code, with no layout resource.
 */
package cn.priderex.authsdk;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.priderex.authsdk.http.HttpClient;

/**
 * Base of the ID-card check screens: their server client, a progress dialog and short messages.
 */
public class BaseFragment extends Fragment {
    protected HttpClient httpClient;
    protected ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here rather than at field init, because getActivity() is only set once the
        // fragment is attached; subclasses must call super.onCreate before using progressDialog.
        progressDialog = new ProgressDialog(getActivity());
    }

    @Override
    public void onDestroy() {
        // Dismissing a dialog that is still showing before teardown keeps its window from
        // outliving the activity.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    protected void showMessage(String message) {
        // getActivity() is null once the fragment is detached, for example when a server reply
        // arrives after the user left; the toast is then dropped.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A spinner with a label, not cancelable.
     */
    protected static class ProgressDialog extends Dialog {
        private final TextView label;

        ProgressDialog(Context context) {
            super(context);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER);
            // 16 dp converted to pixels: on a density-2.0 screen pad = (int)(16 * 2.0) = 32 px on
            // each side.
            int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
            layout.setPadding(pad, pad, pad, pad);
            layout.addView(new ProgressBar(context));
            label = new TextView(context);
            label.setGravity(Gravity.CENTER);
            layout.addView(label);
            setContentView(layout);
            // Neither the back key nor a touch outside can close it, so the owning fragment must
            // dismiss it itself.
            setCancelable(false);
        }

        public void setLabel(String text) {
            label.setText(text);
        }
    }
}
