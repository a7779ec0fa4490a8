/*
 * User-profile screen that shows a header with the saved login name and avatar when logged in, and
 * hides it otherwise. The header is refreshed from three places: onViewCreated, onActivityResult
 * for the login and personal-info screens it launches, and TokenOverEvent messages received
 * through EventBus between onCreate and onDestroy. getImg fetches the avatar path over HTTP,
 * stores it in img and signals mHandler, which loads it with Glide while isActive holds. Settings
 * rows either open login or navigate to pobo: pages through PbNavigatorUtil.
 */
package com.welbevo.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.welbevo.app.Env;
import com.welbevo.app.R;
import com.welbevo.app.activity.AboutUsActivity;
import com.welbevo.app.activity.FeedbackActivity;
import com.welbevo.app.activity.LoginActivity;
import com.welbevo.app.activity.PersonalInfoActivity;
import com.welbevo.app.bean.WxDataBean;
import com.welbevo.app.bean.mine.MineBean;
import com.welbevo.app.component.RoundImageView;
import com.welbevo.app.event.TokenOverEvent;
import com.welbevo.app.http.HttpClient;
import com.welbevo.app.sender.base.SywgHttpCallback;
import com.welbevo.app.util.AndroidUtil;
import com.welbevo.app.util.LoginUtil;
import com.welbevo.app.util.PbNavigatorUtil;
import com.welbevo.app.util.SPUtil;
import com.welbevo.app.util.ShareDialogUtil;
import com.welbevo.app.util.StringUtil;

import java.util.HashMap;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class SywgqhUserFragment extends BaseFragment implements View.OnClickListener {

    private View mLayout;
    /**
     * Header row with name and avatar; its visibility follows login state, and it is also the
     * click target for the personal-info screen.
     */
    private LinearLayout mTop1;
    private TextView name;
    private RoundImageView imageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so token events arrive for the fragment's whole
        // lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.user_fragment, container, false);
        mLayout.findViewById(R.id.tradeSet).setOnClickListener(this);
        mLayout.findViewById(R.id.sysSet).setOnClickListener(this);
        mLayout.findViewById(R.id.zhSet).setOnClickListener(this);
        mLayout.findViewById(R.id.feed_back).setOnClickListener(this);
        mLayout.findViewById(R.id.about_us).setOnClickListener(this);
        mLayout.findViewById(R.id.login_btn).setOnClickListener(this);
        mLayout.findViewById(R.id.top1).setOnClickListener(this);
        mLayout.findViewById(R.id.share).setOnClickListener(this);

        mTop1 = mLayout.findViewById(R.id.top1);
        name = mLayout.findViewById(R.id.name);
        imageView = mLayout.findViewById(R.id.icon);
        return mLayout;
    }

    /**
     * Receives the signal from getImg's callback, so the isActive check can drop an avatar result
     * that arrives after onDestroy.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isActive) {
                return;
            }
            // Message 1 is posted right after img is set; an empty path leaves the current image
            // unchanged.
            if (msg.what == 1) {
                if (!TextUtils.isEmpty(img)) {
                    Glide.with(mActivity)
                            .load(img)
                            .into(imageView);
                }
            }
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The name comes from shared preferences, while the avatar is fetched asynchronously by
        // getImg.
        if (LoginUtil.isLogined(mActivity)) {
            mTop1.setVisibility(View.VISIBLE);
            name.setText(SPUtil.getString(mActivity, StringUtil.LOGIN_NAME, ""));
            getImg();
        } else {
            mTop1.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10110 matches the login launch in onClick; the header is checked again because the user
        // may or may not have logged in.
        if (requestCode == 10110) {
            if (LoginUtil.isLogined(mActivity)) {
                mTop1.setVisibility(View.VISIBLE);
                name.setText(SPUtil.getString(mActivity, StringUtil.LOGIN_NAME, ""));
                getImg();
            } else {
                mTop1.setVisibility(View.GONE);
            }
        } else if (requestCode == 10111) {
            if (resultCode == 1) {
                getImg();
            } else if (resultCode == 2) {
                mTop1.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tradeSet) {
            // The login screen is opened with plain startActivity here, so onActivityResult is not
            // called for this launch.
            if (!LoginUtil.isLogined(mActivity)) {
                Intent intent = new Intent(mActivity, LoginActivity.class);
                startActivity(intent);
            } else {
                // The pageId travels inside the pobo: string; uncheck is 1 for this row and
                // sysSet, and 0 for zhSet.
                String url = "pobo:uncheck=1&pageId=805006";
                PbNavigatorUtil.jumpTo(mActivity, url);
            }
        } else if (view.getId() == R.id.feed_back) {
            Intent intent = new Intent(mActivity, FeedbackActivity.class);
            startActivity(intent);
        } else if (view.getId() == R.id.about_us) {
            Intent intent = new Intent(mActivity, AboutUsActivity.class);
            startActivity(intent);
        } else if (view.getId() == R.id.sysSet) {
            if (!LoginUtil.isLogined(mActivity)) {
                Intent intent = new Intent(mActivity, LoginActivity.class);
                startActivity(intent);
            } else {
                String url = "pobo:uncheck=1&pageId=805007";
                PbNavigatorUtil.jumpTo(mActivity, url);
            }
        } else if (view.getId() == R.id.login_btn) {
            Intent intent = new Intent(mActivity, LoginActivity.class);
            // Launched for a result so that onActivityResult can refresh the header under request
            // code 10110.
            startActivityForResult(intent, 10110);
        } else if (view.getId() == R.id.top1) {
            Intent intent = new Intent(mActivity, PersonalInfoActivity.class);
            startActivityForResult(intent, 10111);
        } else if (view.getId() == R.id.zhSet) {
            if (!LoginUtil.isLogined(mActivity)) {
                Intent intent = new Intent(mActivity, LoginActivity.class);
                startActivity(intent);
            } else {
                String url = "pobo:uncheck=0&pageId=805011";
                PbNavigatorUtil.jumpTo(mActivity, url);
            }
        } else if (view.getId() == R.id.share) {
            doShare();
        }
    }

    /**
     * Runs on the main thread; only isLogined is read, and false leaves the header untouched, so
     * this path never hides it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TokenOverEvent event) {
        if (event.isLogined) {
            mTop1.setVisibility(View.VISIBLE);
            name.setText(SPUtil.getString(mActivity, StringUtil.LOGIN_NAME, ""));
            getImg();
        }
    }

    /**
     * Avatar path from the last accepted getImg response, read by mHandler on message 1.
     */
    private String img;

    private void getImg() {
        // The saved token, or an empty string if none is saved, goes into params under
        // authorization, while headers come from AndroidUtil.getHeader2.
        String token = SPUtil.getString(mActivity, StringUtil.LOGIN_TOKEN, "");
        HashMap<String, Object> params = new HashMap<>();
        params.put("authorization", token);
        HashMap<String, Object> headers = new HashMap<>();
        headers.putAll(AndroidUtil.getHeader2(mActivity));
        HttpClient.getInstance().reqGetHttp(Env.getUrl(null, "head_img_get"), params, headers, new SywgHttpCallback(mActivity) {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                super.onFailure(call, t);
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // super.onResponse runs first, and the checks below then read mErrorNo and
                // mResponse from the base callback.
                super.onResponse(call, response);
                // The body is parsed only when the error number is 100000 and it is non-empty; any
                // other outcome changes nothing.
                if (mErrorNo == 100000 && !TextUtils.isEmpty(mResponse)) {
                    MineBean bean = JSON.parseObject(mResponse, MineBean.class);
                    if (bean != null) {
                        img = bean.getImagePath();
                        mHandler.sendEmptyMessage(1);
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this, the fragment would stay subscribed to EventBus after destruction.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Builds two share entries with the same url, title and description and passes them to
     * ShareDialogUtil as an array; any exception is printed and swallowed.
     */
    private void doShare() {
        try {
            WxDataBean bean1 = new WxDataBean();
            bean1.webShareUrl = "http://m.futures-app.example/h5/custmerService/app";
            bean1.title = "示例期货APP，炒期货首选";
            bean1.des = "期货开户，快速期货行情和交易，专业研报资讯，一流客户服务";

            WxDataBean bean2 = new WxDataBean();
            bean2.webShareUrl = "http://m.futures-app.example/h5/custmerService/app";
            bean2.title = "示例期货APP，炒期货首选";
            bean2.des = "期货开户，快速期货行情和交易，专业研报资讯，一流客户服务";

            ShareDialogUtil.show(mActivity, new WxDataBean[]{bean1, bean2});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
