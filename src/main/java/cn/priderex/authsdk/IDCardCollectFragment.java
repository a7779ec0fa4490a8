/*
 * Lets the user photograph both sides of an ID card through CameraActivity and decodes each
 * returned image on a worker thread into the shared PriderexAuthSDK byte arrays. Submit is enabled
 * once both arrays are set. The request code 600 (front) or 601 (back) chooses the side and comes
 * back to onActivityResult, which loads either one image path or a map of both paths. Submitting
 * sends one IDCardOcrRequest through the HttpClient created in onCreateView. The success callback
 * checks that the reply belongs to the stored request before it reads the OCR fields.
 */
package cn.priderex.authsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.priderex.authsdk.http.HttpClient;
import cn.priderex.authsdk.http.HttpRequest;
import cn.priderex.authsdk.http.HttpRequestListener;
import cn.priderex.authsdk.http.request.IDCardOcrRequest;
import cn.priderex.authsdk.util.CameraUtil;
import cn.priderex.authsdk.util.ImgUtil;
import cn.priderex.authsdk.util.SDKUtil;
import cn.priderex.authsdk.view.ImageViewPlus;

import com.welbevo.app.R;
import com.baidu.ocr.sdk.OCR;
import com.priderex.ocr.ui.camera.CameraActivity;
import com.priderex.ocr.ui.util.FileUtil;

import java.util.HashMap;

/**
 * Collects photos of the front and back of an ID card into PriderexAuthSDK.idCardFrontData and
 * idCardBackData, sends both for OCR, and passes the recognised name, number and validity to
 * BeginAuthenticationActivity. IDCardInfoFragment reads the same static fields for its gallery.
 */
public class IDCardCollectFragment extends BaseFragment implements HttpRequestListener {

    /**
     * Latest OCR request sent; onHttpRequestSuccess ignores any reply whose request is not this
     * same reference.
     */
    private IDCardOcrRequest request;
    private String idName;
    private String idNumber;
    private TextView tipText;
    private RelativeLayout frontLayout;
    private RelativeLayout backLayout;
    private ImageViewPlus frontImage;
    private ImageViewPlus backImage;
    private Button submitButton;
    private ImageView cameraFront;
    private ImageView cameraBack;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.idcard_collect_fragment, null);

        // Created before any button can be tapped, because submitIdCard sends through it and this
        // fragment receives both the success and the error callbacks.
        httpClient = new HttpClient(this.getActivity(), this);

        initViews(view);

        return view;
    }

    private void initViews(View view) {

        tipText = (TextView)view.findViewById(R.id.tv_top);
        frontLayout = (RelativeLayout)view.findViewById(R.id.front_layout);
        frontImage = (ImageViewPlus)view.findViewById(R.id.img_id_front);
        backLayout = (RelativeLayout)view.findViewById(R.id.back_layout);
        backImage = (ImageViewPlus)view.findViewById(R.id.img_id_back);
        submitButton = (Button)view.findViewById(R.id.submit_btn);
        cameraFront = (ImageView) view.findViewById(R.id.camera_front);
        cameraBack = (ImageView) view.findViewById(R.id.camera_back);

        // Only the text colour is set here; the SDK background colour is applied once both images
        // are loaded.
        submitButton.setTextColor(PriderexAuthSDK.buttonTextColor);

        frontLayout.setOnClickListener(clickListener);
        backLayout.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
    }

    /**
     * One listener for the front area, the back area and the submit button, dispatched by view id;
     * any other id is ignored.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            int id = v.getId();
            if (id == R.id.front_layout) {
                onFrontClick(v);
            } else if (id == R.id.back_layout) {
                onBackClick(v);
            } else if (id == R.id.submit_btn) {
                onSubmitClick(v);
            }
        }
    };

    public void onFrontClick(View v) {

        // If the camera can't be used, a message is shown and no activity is started.
        if (!CameraUtil.cameraCanUse()) {
            showMessage(getResources().getString(R.string.priderex_openCamera));
            return;
        }

        // 600 is the front request code; startCamera treats every code other than 601 as the
        // front.
        startCamera(600);
    }

    public void startCamera(int type) {

        boolean isFront = false;
        boolean isBack = false;

        // Tells CameraActivity which sides already have data, judged only by whether the shared
        // arrays are non-null.
        if ( PriderexAuthSDK.idCardFrontData != null ) {
            isFront = true;
        }
        if ( PriderexAuthSDK.idCardBackData != null ) {
            isBack = true;
        }

        Intent intent = new Intent(getActivity(), CameraActivity.class);
        // CameraActivity is given a file path from FileUtil.getSaveFile as its output location.
        intent.putExtra("outputFilePath",
                FileUtil.getSaveFile(getActivity().getApplicationContext()).getAbsolutePath());

        // Only 601 selects the back; 600 or any other value sends "IDCardFront".
        if (type == 601) {
            intent.putExtra("contentType", "IDCardBack");
        } else {
            intent.putExtra("contentType", "IDCardFront");	//正面
        }

        intent.putExtra("nativeToken",
                OCR.getInstance().getLicense());
        intent.putExtra("nativeEnable", true);
        // The needBoth extra in the result, not this outgoing one, decides in onActivityResult
        // whether a single path or a map of paths is read.
        intent.putExtra("needBoth", true);
        intent.putExtra("frontImage", isFront);
        intent.putExtra("backImage", isBack);
        // type doubles as the request code, so onActivityResult receives 600 or 601 back and uses
        // it to pick the side.
        startActivityForResult(intent, type);
    }

    public void onBackClick(View v) {

        if (!CameraUtil.cameraCanUse()) {
            showMessage(getResources().getString(R.string.priderex_openCamera));
            return;
        }

        startCamera(601);
    }

    public void onSubmitClick(View v) {

        // Both arrays must be non-null; otherwise the user is told to capture the front and back
        // photos first.
        if (PriderexAuthSDK.idCardFrontData != null && PriderexAuthSDK.idCardBackData != null) {
            submitIdCard(PriderexAuthSDK.idCardFrontData, PriderexAuthSDK.idCardBackData);
        } else
            showMessage("请先获取身份证正反面照片");
    }

    private void submitIdCard(byte[] frontData, byte[] backData) {

        // The progress dialog is shown only if it exists and isn't already showing.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setLabel("获取身份信息中…");
            progressDialog.show();
        }

        // Replacing the stored request means only the reply to the latest submission is processed.
        request = new IDCardOcrRequest(frontData, backData);
        httpClient.sendRequest(request);
    }

    /**
     * Decodes the image at path on a new thread and stores its bytes as the front (600) or back
     * (601) data, then on the UI thread shows the bitmap and enables submit only if both sides are
     * set. Any other code does nothing.
     */
    private void loadImage(final int CAMERA_ID, final String path) {

        switch (CAMERA_ID) {

            case 600:

                try {
                    Thread thread = new Thread(new Runnable() {

                        @Override
                        public void run() {

                            final Bitmap bitmap = ImgUtil.getBitmapByPath(path);
                            // Stored on the worker thread before the UI post, so the check below
                            // already sees the new front data.
                            PriderexAuthSDK.idCardFrontData = SDKUtil.Bitmap2Bytes(bitmap);

                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    frontImage.setImageBitmap(bitmap);

                                    // Submit is enabled only when both sides are set; for example,
                                    // a new front while the back is still null leaves the button
                                    // unchanged.
                                    if (PriderexAuthSDK.idCardBackData != null && PriderexAuthSDK.idCardFrontData != null) {
                                        submitButton.setEnabled(true);
                                        submitButton.setBackgroundColor(PriderexAuthSDK.buttonBackgroundColor);
                                    }
                                }
                            });
                        }
                    });
                    thread.start();

                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }

                break;

            case 601:

                try {
                    Thread thread = new Thread(new Runnable() {

                        @Override
                        public void run() {

                            final Bitmap bitmap = ImgUtil.getBitmapByPath(path);
                            // stored before the UI check so that the submit button sees it
                            PriderexAuthSDK.idCardBackData = SDKUtil.Bitmap2Bytes(bitmap);

                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    backImage.setImageBitmap(bitmap);

                                    if (PriderexAuthSDK.idCardBackData != null && PriderexAuthSDK.idCardFrontData != null) {
                                        submitButton.setEnabled(true);
                                        submitButton.setBackgroundColor(PriderexAuthSDK.buttonBackgroundColor);
                                    }
                                }
                            });
                        }
                    });
                    thread.start();

                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    /**
     * Handles a result that carries both paths. Each non-empty "frontPath" or "backPath" entry is
     * decoded in turn on one worker thread, stored, and shown with its camera icon hidden. A
     * missing or empty entry leaves that side's existing data as it was.
     */
    private void loadImagesFromMap(final HashMap map) {
        try {
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {

                    String frontPath = (String) map.get("frontPath");
                    if (!TextUtils.isEmpty(frontPath)) {
                        final Bitmap bitmap = ImgUtil.getBitmapByPath(frontPath);
                        PriderexAuthSDK.idCardFrontData = SDKUtil.Bitmap2Bytes(bitmap);

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                cameraFront.setVisibility(View.GONE);
                                frontImage.setImageBitmap(bitmap);
                            }
                        });
                    }

                    String backPath = (String) map.get("backPath");
                    if (!TextUtils.isEmpty(backPath)) {
                        final Bitmap bitmap = ImgUtil.getBitmapByPath(backPath);
                        PriderexAuthSDK.idCardBackData = SDKUtil.Bitmap2Bytes(bitmap);

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                cameraBack.setVisibility(View.GONE);
                                backImage.setImageBitmap(bitmap);
                            }
                        });
                    }

                    // Posted after both image updates from the same thread, so it runs after them
                    // on the UI queue and checks both arrays once.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            if (PriderexAuthSDK.idCardBackData != null && PriderexAuthSDK.idCardFrontData != null) {
                                submitButton.setEnabled(true);
                                submitButton.setBackgroundColor(PriderexAuthSDK.buttonBackgroundColor);
                            }
                        }
                    });
                }
            });
            thread.start();

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the runnable when the fragment has no activity, so a late worker thread doesn't post
     * to a missing host.
     */
    private void runOnUiThread(Runnable runnable) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    @Override
    public void onHttpRequestSuccess(HttpRequest httpRequest, int status) {

        // The dialog is dismissed for every success callback, including replies to requests other
        // than the stored one.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (request == httpRequest) {

            int errorCode = request.getCode();

            // Only code 0 reads the result fields from request.getData().
            if (errorCode == 0) {

                idName = request.getData().getString("name");
                idNumber = request.getData().getString("idcard");
                // Validity is joined as from + "-" + to; for example, values X and Y give "X-Y".
                String expiryDate = request.getData().getString("validateFrom") + "-" + request.getData().getString("validateTo");

                // An empty name or number counts as a failed recognition even with code 0, and the
                // user is asked to retake.
                if (TextUtils.isEmpty(idName) || TextUtils.isEmpty(idNumber)) {
                    showTipDialog("身份证信息识别失败，请重拍");
                } else {

                    submitButton.setVisibility(View.VISIBLE);

                    Activity activity = getActivity();
                    // The result reaches the host only when it is a BeginAuthenticationActivity;
                    // any other host gets nothing.
                    if (activity instanceof BeginAuthenticationActivity) {
                        ((BeginAuthenticationActivity) activity).showIDCardInfo(idName, idNumber, expiryDate);
                    }
                }
            } else if (errorCode == 10023) {
                // 10023 is shown as a short toast; every other non-zero code gets the tip dialog.
                Toast.makeText(getActivity(), request.getMessage(), Toast.LENGTH_SHORT).show();
            } else {
                showTipDialog(request.getMessage());
            }
            // Cleared after every matching reply, whatever the code; the front and back arrays are
            // kept.
            PriderexAuthSDK.idCardData = null;
        }
    }

    @Override
    public void onHttpRequestError(HttpRequest httpRequest, int status) {

        // On error only the dialog is dismissed and no message is shown, so the user can tap
        // submit again.
        if ( progressDialog != null && progressDialog.isShowing() ) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // needBoth defaults to false when no data comes back, so a single path is expected.
        boolean needBoth = false;
        if (data != null) {
            needBoth = data.getBooleanExtra("needBoth", false);
        }

        switch (requestCode) {

            case 600:

                if (resultCode == Activity.RESULT_OK) {

                    // Single result: "imagePath" is one path, and the camera icon is hidden at
                    // once while decoding continues in the background.
                    if (!needBoth) {
                        String filePath = data.getStringExtra("imagePath");
                        loadImage(requestCode, filePath);
                        cameraFront.setVisibility(View.GONE);
                    } else {
                        // Here "imagePath" holds a HashMap of paths, and both sides are loaded
                        // whichever request code came back.
                        HashMap<String, String> map = (HashMap<String, String>) data.getSerializableExtra("imagePath");
                        loadImagesFromMap(map);
                    }
                }
                break;

            case 601:

                if (resultCode == Activity.RESULT_OK) {

                    if (!needBoth) {
                        String filePath = data.getStringExtra("imagePath");
                        loadImage(requestCode, filePath);
                        cameraBack.setVisibility(View.GONE);
                    } else {
                        HashMap<String, String> map = (HashMap<String, String>) data.getSerializableExtra("imagePath");
                        loadImagesFromMap(map);
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Builds a dialog sized at 80% of the screen width and 18% of its height; for example, a
     * 1080x1920 screen gives 864x345, since 345.6 is truncated by the int cast.
     */
    private void showTipDialog(String tipText){
        Activity context = getActivity();
        DisplayMetrics d = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(d);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_timeout, null);
        final Dialog dialog = new Dialog(context,R.style.AlertDialogStyle);
        view.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView mTipText = (TextView) view.findViewById(R.id.tip_txt);
        mTipText.setText(tipText);
        LinearLayout parentLayout = (LinearLayout) view.findViewById(R.id.parent);

        dialog.setContentView(view);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                (int) (d.widthPixels*0.8), (int) (d.heightPixels*0.18));
        parentLayout.setLayoutParams(params);
        // Touches outside don't close it; the submit button in the layout dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
