/*
 * Shows one news item: the id from the newsId intent extra is fetched through
 * HomeInterface.getHomeDetailData, and the returned news is stored in mDetailBean and copied into
 * four text views. The network callback does not set the text itself; it posts message 1 to
 * mHandler, which ignores it when isActive is false.
 */
package com.welbevo.app.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.welbevo.app.R;
import com.welbevo.app.bean.home.DetailBean;
import com.welbevo.app.bean.home.HomeDetail;
import com.welbevo.app.http.RetrofitUtilsPb;
import com.welbevo.app.sender.home.HomeInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DetailActivity extends BaseActivity {
    private TextView mTitle, mSrc, mTime, mContent;

    /**
     * Assigned only from a response carrying a non-null news object, before message 1 is sent, so
     * the handler never reads it while it is null.
     */
    private DetailBean mDetailBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_activity);

        findId();
        initData();
    }

    /**
     * findViews
     */
    private void findId() {
        mTitle = (TextView) findViewById(R.id.title);
        mSrc = (TextView) findViewById(R.id.src);
        mTime = (TextView) findViewById(R.id.time);
        mContent = (TextView) findViewById(R.id.content);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * 读取新闻 id 并加载数据
     */
    private void initData() {
        // A missing extra gives null, which is passed on unchanged.
        String newsId = getIntent().getStringExtra("newsId");

        getDetailData(newsId);
    }

    /**
     * 加载详情数据
     */
    private void getDetailData(String newsId) {

        RetrofitUtilsPb.getInstance().getApiService(HomeInterface.class).getHomeDetailData(newsId).enqueue(new Callback<HomeDetail>() {
            @Override
            public void onResponse(Call<HomeDetail> call, Response<HomeDetail> response) {
                HomeDetail body = response.body();

                // A null body, which Retrofit returns for error responses, or missing news leaves
                // the screen unfilled.
                if(body != null && body.getNews() != null){
                    mDetailBean = body.getNews();

                    mHandler.sendEmptyMessage(1);
                }
            }

            // Failures are ignored, so the views keep their layout contents.
            @Override
            public void onFailure(Call<HomeDetail> call, Throwable t) {

            }
        });

    }


    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if(!isActive){
                return;
            }

            switch (msg.what) {
                //初始化标题 UI
                case 1:
               // Title, source, publication time and text map one-to-one onto the four views.
               mTitle.setText(mDetailBean.getTitle());
                mSrc.setText(mDetailBean.getSource());
                mTime.setText(mDetailBean.getPubtime());
               mContent.setText( mDetailBean.getText());
                    break;
            }
        }
    };
}
