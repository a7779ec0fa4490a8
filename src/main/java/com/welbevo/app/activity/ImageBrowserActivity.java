/*
 * Shows the image at the "imgSrc" extra in a zoomable view. A single tap closes it with an exit
 * animation, and the title bar appears only when the "showTitleBar" extra is 1. A long press
 * reveals a bottom panel whose save action downloads the same URL with OkHttp on a background
 * thread. The image is written to the external Download folder under the last path segment of the
 * URL. mHandler then, on the main thread, hides the panel, asks the media scanner to index the
 * file and shows a toast.
 */
package com.welbevo.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.welbevo.app.R;
import com.welbevo.app.component.ZoomImageView;
import com.welbevo.app.util.AndroidUtil;
import com.welbevo.app.util.ApiDns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 图片浏览
 */
public class ImageBrowserActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Built once when the class loads; the trailing slash lets a file name be appended directly.
     */
    private static final String FILE_PATH = Environment.getExternalStorageDirectory() + "/Download/";
    private Handler mHandler;
    private ZoomImageView iv_zoom;
    private RelativeLayout rl_bottom_layout;
    private String imgSrc;
    private LinearLayout layout_title;
    /**
     * Set on the download thread before message 1 is sent, and read by the handler when it
     * broadcasts the scan request.
     */
    private File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_browser);
        iv_zoom = (ZoomImageView) findViewById(R.id.iv_zoom);
        rl_bottom_layout = (RelativeLayout) findViewById(R.id.rl_bottom_layout);
        layout_title=(LinearLayout)findViewById(R.id.layout_title);
        imgSrc = getIntent().getStringExtra("imgSrc");
        // Glide is only asked to load when the extra is non-empty; otherwise the view stays blank.
        if(!TextUtils.isEmpty(imgSrc)){
            Glide.with(this).load(imgSrc).into(iv_zoom);
        }
        iv_zoom.setMyLongClickListener(this);
        rl_bottom_layout.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.tv_save).setOnClickListener(this);
        findViewById(R.id.tv_cancel_save).setOnClickListener(this);
        // Any value other than 1, including a missing key, hides the title bar.
        if(getIntent().getExtras().getInt("showTitleBar",0)==1){
            layout_title.setVisibility(View.VISIBLE);
        }else{
            layout_title.setVisibility(View.GONE);
        }
        iv_zoom.setMySingleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关闭图片预览
                finish();
                overridePendingTransition(0, R.anim.activity_img_out);
            }
        });
        // A Handler built without a Looper binds to the creating thread, here the main thread, so
        // handleMessage can touch views.
        mHandler =new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if(msg.what==1){
                    rl_bottom_layout.setVisibility(View.GONE);
                    mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    AndroidUtil.sendToast(mActivity, "图片已保存到Download文件夹下");
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.rl_bottom_layout){
            rl_bottom_layout.setVisibility(View.GONE);
        }else if (v.getId()==R.id.tv_cancel_save){
            rl_bottom_layout.setVisibility(View.GONE);
        }else if (v.getId()==R.id.tv_save){
            downloadFile(imgSrc);
        }else if (v.getId()==R.id.back){
            finish();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // The panel opens only when it is hidden, and the long press is consumed; if the panel is
        // already visible, false is returned.
        if (rl_bottom_layout.getVisibility()==View.GONE){
            rl_bottom_layout.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }
    private void downloadFile(final String url){
        Request request = new Request.Builder().url(url).build();
        // A new client is built for each download. It resolves hosts through ApiDns and gives up
        // after 5 seconds on connect or read.
        OkHttpClient client= new OkHttpClient.Builder().dns(new ApiDns()).connectTimeout(5, TimeUnit.SECONDS).readTimeout(5, TimeUnit.SECONDS).build();
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // For a non-2xx status the response is closed and nothing is written.
                if(response.isSuccessful()){
                    InputStream is = response.body().byteStream();
                    FileOutputStream fos = null;
                    //检验下载文件夹是否已经存在
                    File dirFile=new File(FILE_PATH);
                    if(!dirFile.exists()){
                        // mkdir creates only the last folder level, which is Download under the
                        // external storage root.
                        dirFile.mkdir();
                    }
                    // The name is everything after the last slash, so a URL ending in /img/pic.jpg
                    // is saved as pic.jpg. The same name overwrites an earlier file.
                    String fileName = url.substring(url.lastIndexOf("/") + 1);
                    file=new File(FILE_PATH + fileName);
                    try {
                        fos = new FileOutputStream(file);
                        // A 1 MiB buffer is used; read returns -1 at the end of the stream, which
                        // ends the loop.
                        byte[] buf = new byte[1024 * 1024];
                        int ch;
                        while ((ch = is.read(buf)) != -1) {
                            fos.write(buf, 0, ch);
                        }
                        fos.flush();
                        // This is reached only after every byte is written and flushed, so the
                        // toast never reports a partial file.
                        mHandler.sendEmptyMessage(1);
                    } catch (Exception e) {
                        Log.w("===ee==",e.getMessage());
                        e.printStackTrace();
                    } finally {
                        // Both streams are closed whether the copy succeeded or threw.
                        try {
                            if (is != null) {
                                is.close();
                            }
                            if (fos != null) {
                                fos.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    response.close();
                }
            }
        });
    }
}
