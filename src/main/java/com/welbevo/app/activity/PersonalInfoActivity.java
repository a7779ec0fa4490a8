/*
 * Profile screen: shows the stored login name and loads the avatar URL from the server into a
 * RoundImageView with Glide. The avatar can be replaced from the album or the camera: the chosen
 * image is compressed to at most 200×200 JPEG at quality 75, base64-encoded and posted as
 * photoFile. Permission requests come first, and their results go through
 * onRequestPermissionsResult to openAlbum or openCamera. The caller receives result 1 when an
 * avatar was uploaded and the user leaves, and result 2 after logout, either from the button or
 * from ChangePwdActivity returning 1. Network callbacks pass their results through the shared img
 * field to mHandler.
 */
package com.welbevo.app.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.welbevo.app.Env;
import com.welbevo.app.R;
import com.welbevo.app.bean.mine.MineBean;
import com.welbevo.app.component.RoundImageView;
import com.welbevo.app.http.HttpClient;
import com.welbevo.app.sender.base.SywgHttpCallback;
import com.welbevo.app.util.AndroidUtil;
import com.welbevo.app.util.FileUtil;
import com.welbevo.app.util.ImgUtil;
import com.welbevo.app.util.LoginUtil;
import com.welbevo.app.util.PerUtil;
import com.welbevo.app.util.SPUtil;
import com.welbevo.app.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout mTpLayout;
    /**
     * Request code for the album picker; the camera uses TAKE_PHOTO. Request code 10110 is used
     * both for the camera permission request and for ChangePwdActivity, which arrive in separate
     * callbacks.
     */
    private static final int REQUEST_ALBUM_OK = 1001;
    private static final int TAKE_PHOTO = 1002;
    private Uri imageUri;
    private RoundImageView imageView;
    private TextView phone;
    private TextView btn;
    /**
     * Set by the handler after a successful upload; the back button and back key read it to return
     * result 1.
     */
    private boolean isHasUpImg;
    /**
     * Avatar URL written by the network callbacks and read by handler message 2 on the main
     * thread.
     */
    private String img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.per_info_activity);
        mBarTitle = "个人信息";

        findId();

        getImg();
    }

    private void findId() {
        mTpLayout = findViewById(R.id.tp_layout);
        imageView = findViewById(R.id.icon);
        phone = findViewById(R.id.phone);
        btn = findViewById(R.id.btn);

        mTpLayout.setOnClickListener(this);
        btn.setOnClickListener(this);
        findViewById(R.id.c_pwd).setOnClickListener(this);
        findViewById(R.id.tp_btn).setOnClickListener(this);
        findViewById(R.id.quxiao).setOnClickListener(this);
        findViewById(R.id.xc).setOnClickListener(this);
        findViewById(R.id.xj).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);

        phone.setText(SPUtil.getString(mActivity, StringUtil.LOGIN_NAME, ""));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.c_pwd) {
            // A result code of 1 from this screen is treated as logout in onActivityResult.
            startActivityForResult(new Intent(mActivity, ChangePwdActivity.class), 10110);
        } else if (v.getId() == R.id.tp_btn) {
            mTpLayout.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.quxiao) {
            mTpLayout.setVisibility(View.GONE);
        } else if (v.getId() == R.id.xc) {
            // The album needs only storage permission, requested with code 1. The picker sheet is
            // hidden whether or not the picker opens.
            if (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                openAlbum();
            }
            mTpLayout.setVisibility(View.GONE);
        } else if (v.getId() == R.id.xj) {
            // Below Android M, permissions are granted at install time, so the camera opens
            // directly.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                openCamera();
                mTpLayout.setVisibility(View.GONE);
                return;
            }
            // Only the permissions not yet granted are requested. For example, with the camera
            // granted and storage denied, only storage is asked for.
            list.clear();
            for (int i = 0; i < permissions.length; i++) {
                if (ContextCompat.checkSelfPermission(mActivity, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    list.add(permissions[i]);
                }
            }
            if (list.size() > 0) {
                ActivityCompat.requestPermissions(mActivity, list.toArray(new String[0]), 10110);
            } else {
                openCamera();
            }
            mTpLayout.setVisibility(View.GONE);
        } else if (v.getId() == R.id.back) {
            if (isHasUpImg) {
                setResult(1);
            }
            finish();
        } else if (v.getId() == R.id.btn) {
            LoginUtil.loginClear(mActivity);
            setResult(2);
            finish();
        }
    }

    /**
     * The back key returns result 1 after an upload. Otherwise default handling finishes without
     * setting a result.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (isHasUpImg) {
                setResult(1);
                finish();
                return true;
            }

            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Message 2 loads img into the avatar view; message 1 confirms the upload and sets isHasUpImg.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (!isActive) return;

            switch (msg.what) {
                case 2:
                    Glide.with(mActivity).load(img).into(imageView);
                    break;
                case 1:
                    AndroidUtil.sendToast(mActivity, "头像上传成功");
                    isHasUpImg = true;
                    break;
            }
        }
    };

    /**
     * The parameter of onRequestPermissionsResult has the same name and hides this field inside
     * that method.
     */
    private String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    List<String> list = new ArrayList<>();

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Case 1 requests a single permission, so only index 0 is examined.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openAlbum();
                } else {
                    Toast.makeText(this, "请到设置页面打开读写文件权限", Toast.LENGTH_SHORT).show();
                }
                break;
            case 10110:
                // Whether the camera opens is decided by PerUtil.verifyPermissions over every
                // grant result.
                if (PerUtil.verifyPermissions(grantResults)) {
                    openCamera();
                } else {
                    AndroidUtil.sendToast(mActivity, "拍照权限未开，请去设置页面打开!");
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The camera writes the full image to outputImage through EXTRA_OUTPUT, so the
            // returned intent is not read. Any exception in this branch is swallowed.
            case TAKE_PHOTO:
                try {
                    // Compresses into the folder from FileUtil.createFileJia, then decodes the
                    // compressed file and sends its base64 text for upload.
                    String path = new id.zelory.compressor.Compressor(this).setMaxWidth(200).setMaxHeight(200).setQuality(75)
                            .setCompressFormat(Bitmap.CompressFormat.JPEG).setDestinationDirectoryPath(FileUtil.createFileJia(mActivity).getAbsolutePath())
                            .compressToFile(outputImage).getAbsolutePath();

                    Bitmap originBit = BitmapFactory.decodeFile(path);

                    String imageBase64 = ImgUtil.Bitmap2StrByBase64(originBit);

                    mActivity.showDialog();
                    picUpLoad(imageBase64);
                } catch (Exception e) {

                }
                break;
            case REQUEST_ALBUM_OK:
                // data is null when the user leaves the picker without choosing.
                if (data == null) {
                    return;
                }

                if (data.getData() != null) {
                    Uri uri = data.getData();
                    try {
                        // getImagePath returns null for schemes it does not handle; new File(null)
                        // then throws, and the catch logs it.
                        String path = getImagePath(uri);

                        String compressedPath = new id.zelory.compressor.Compressor(this).setMaxWidth(200).setMaxHeight(200).setQuality(75)
                                .setCompressFormat(Bitmap.CompressFormat.JPEG).setDestinationDirectoryPath(FileUtil.createFileJia(mActivity).getAbsolutePath())
                                .compressToFile(new File(path)).getAbsolutePath();

                        Bitmap originBit = BitmapFactory.decodeFile(compressedPath);

                        String imageBase64 = ImgUtil.Bitmap2StrByBase64(originBit);

                        mActivity.showDialog();
                        picUpLoad(imageBase64);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                break;
            case 10110:
                // ChangePwdActivity returning 1 logs the user out here too and passes result 2 on
                // to this screen's caller.
                if (resultCode == 1) {
                    LoginUtil.loginClear(mActivity);
                    setResult(2);
                    finish();
                }
                break;
        }
    }

    /**
     * Names the file after the current time in milliseconds, for example 123456789.jpg. It goes in
     * external storage when mounted, otherwise in the app cache directory.
     */
    public static File createFile(Context context) {
        File file;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String name = String.valueOf(new Date().getTime());
            file = new File(Environment.getExternalStorageDirectory() + File.separator + name + ".jpg");
        } else {
            File cacheDir = context.getCacheDir();
            String name = String.valueOf(new Date().getTime());
            file = new File(cacheDir, name + ".jpg");
        }
        return file;
    }

    /**
     * A URI with no scheme or a file scheme gives its path directly. A content URI is resolved by
     * querying the DATA column and reading the first row. Any other scheme yields null.
     */
    private String getImagePath(Uri uri) {
        String path = null;
        if (uri == null) {
            Log.e("getImagePath", "uri return null");
            return null;
        }
        Log.e("getImagePath", uri.toString());
        String scheme = uri.getScheme();
        if (scheme == null) {
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            path = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
            if (cursor != null) {
                try {
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    path = cursor.getString(columnIndex);
                } finally {
                    cursor.close();
                }
            }
        }
        return path;
    }

    /**
     * Set in openCamera and read when the TAKE_PHOTO result arrives.
     */
    private File outputImage = null;

    private void openAlbum() {
        Intent intent = new Intent("android.intent.action.PICK", null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, REQUEST_ALBUM_OK);
    }

    private void openCamera() {
        try {
            outputImage = createFile(mActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT < 24) {
            imageUri = Uri.fromFile(outputImage);
        } else {
            imageUri = FileProvider.getUriForFile(mActivity, AndroidUtil.getAppProcessName(mActivity) + ".fileprovider", outputImage);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, TAKE_PHOTO);
    }

    /**
     * Fetches the avatar with the stored token as the authorization header; an empty string is
     * sent when no token is saved. The body holds only the common header fields. On success the
     * path goes into img and message 2 displays it.
     */
    private void getImg() {

        String mToken = SPUtil.getString(mActivity, StringUtil.LOGIN_TOKEN, "");

        HashMap<String, Object> authHeader = new HashMap<String, Object>();
        authHeader.put("authorization", mToken);

        HashMap<String, Object> body = new HashMap<String, Object>();
        Map<String, Object> header = AndroidUtil.getHeader2(mActivity);
        body.putAll(header);

        HttpClient.getInstance().reqGetHttp(Env.getUrl(null, "head_img_get"), authHeader, body, new SywgHttpCallback(mActivity) {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                super.onFailure(call, t);
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                super.onResponse(call, response);
                if (mErrorNo == 100000 && !TextUtils.isEmpty(mResponse)) {
                    MineBean data = JSON.parseObject(mResponse, MineBean.class);
                    if (data != null) {
                        img = data.getImagePath();
                        mHandler.sendEmptyMessage(2);
                    }
                }
            }
        });
    }

    /**
     * Posts the base64 image with the token header. mErrorMsg is assigned before the base callback
     * runs, both on response and on failure.
     */
    private void picUpLoad(String imageBase64) {
        String mToken = SPUtil.getString(mActivity, StringUtil.LOGIN_TOKEN, "");

        HashMap<String, Object> authHeader = new HashMap<String, Object>();
        authHeader.put("authorization", mToken);

        HashMap<String, Object> body = new HashMap<String, Object>();
        body.put("photoFile", imageBase64);

        Map<String, Object> header = AndroidUtil.getHeader2(mActivity);
        body.putAll(header);

        HttpClient.getInstance().reqPostHttp(Env.getUrl(null, "head_img_up"), authHeader, body, new SywgHttpCallback(mActivity) {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                mErrorMsg = "上传文件失败";
                super.onResponse(call, response);
                if (mErrorNo == 100000 && !TextUtils.isEmpty(mResponse)) {
                    MineBean data = JSON.parseObject(mResponse, MineBean.class);
                    if (data != null) {
                        img = data.getImagePath();
                        // Message 1 confirms the upload right away; message 2 reloads the avatar
                        // from the returned path 1000 ms later.
                        mHandler.sendEmptyMessage(1);
                        mHandler.sendEmptyMessageDelayed(2, 1000);
                    }
                }
                // Dismisses the dialog shown before the upload, whatever the outcome.
                mActivity.dismissDialog();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mErrorMsg = "上传文件失败";
                super.onFailure(call, t);
                mActivity.dismissDialog();
            }
        });
    }


}
