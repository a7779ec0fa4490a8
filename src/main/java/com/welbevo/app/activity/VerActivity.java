package com.welbevo.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.welbevo.app.Env;
import com.welbevo.app.R;
import com.welbevo.app.bean.home.VerItmeBean;
import com.welbevo.app.http.HttpClient;
import com.welbevo.app.sender.base.SywgHttpCallback;
import com.welbevo.app.util.AndroidUtil;
import com.welbevo.app.util.StringUtil;

import java.util.HashMap;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

/**
 * "Version" of About us: shows this version, asks get_app_version for the latest and, when it is
 * newer, offers its download.
 */
public class VerActivity extends BaseActivity {
    private TextView mState;
    private Button mDownload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBarTitle = "版本信息";
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(this);
        title.setId(R.id.bar_title);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.BLACK);
        TextView current = new TextView(this);
        current.setText("当前版本：V" + AndroidUtil.getVersionName(this));
        mState = new TextView(this);
        mState.setText("正在检查更新...");
        mDownload = new Button(this);
        mDownload.setText("下载新版本");
        mDownload.setVisibility(View.GONE);
        mDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(StringUtil.url)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(StringUtil.url)));
                }
            }
        });
        ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        root.addView(title, lp);
        root.addView(current, lp);
        root.addView(mState, lp);
        root.addView(mDownload, lp);
        setContentView(root);
        checkVersion();
    }

    private void checkVersion() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.putAll(AndroidUtil.getHeader2(mActivity));
        params.put("appSn", getPackageName());
        HttpClient.getInstance().reqGetHttp(Env.getUrl(null, "get_app_version"), null, params,
                new SywgHttpCallback(mActivity) {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        super.onResponse(call, response);
                        if (mErrorNo != 100000 || TextUtils.isEmpty(mResponse)) {
                            mState.setText("检查更新失败");
                            return;
                        }
                        VerItmeBean item = JSON.parseObject(mResponse, VerItmeBean.class);
                        String current = AndroidUtil.getVersionName(mActivity);
                        if (item != null && compare(item.getVersion(), current) > 0) {
                            StringUtil.ver = item.getVersion();
                            StringUtil.url = item.getUrl();
                            String content = TextUtils.isEmpty(item.getContent()) ? "" : "\n" + item.getContent();
                            mState.setText("发现新版本：V" + item.getVersion() + content);
                            mDownload.setVisibility(TextUtils.isEmpty(item.getUrl()) ? View.GONE : View.VISIBLE);
                        } else {
                            mState.setText("已是最新版本");
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        super.onFailure(call, t);
                        mState.setText("检查更新失败");
                    }
                });
    }

    /**
     * Compares dotted version numbers part by part ("3.4.0.10" > "3.4.0.9").
     */
    static int compare(String a, String b) {
        String[] pa = a == null ? new String[0] : a.split("\\.");
        String[] pb = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int x = i < pa.length ? parse(pa[i]) : 0;
            int y = i < pb.length ? parse(pb[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
