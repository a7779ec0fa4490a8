/*
 * Lists the latest news for a futures or option contract. onPreCreated builds the news view, reads
 * the type and stock record from the intent, and requests the list. requestNewsList chooses the
 * main or backup endpoint from the type and keys it by the contract id. It parses the JSON reply
 * into PbNews items in newsList and pushes that list to PbQhDetailNewsView through refreshUi.
 * loadNewsAsync fills the same list from PbHttpUtil on a shared executor, with the loading flag
 * keeping runs from overlapping.
 */
package com.galrero.pbmobile.stockdetail;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrero.hqunit.data.PbStockRecord;
import com.galrero.pbkit.cloud.PbAuthAsynHttpClient;
import com.galrero.pbkit.network.httputils.PbAsyncHttpResponseHandler;
import com.galrero.pbmobile.PbBaseActivity;
import com.galrero.pbmobile.R;
import com.galrero.pbmobile.customui.PbQhDetailNewsView;
import com.galrero.uimanager.data.tools.PbPublicExecutorServices;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PbNewsListActivity extends PbBaseActivity {


    /**
     * Intent extra keys read by initData: the list type, and the serialized PbStockRecord whose
     * contract id keys the request.
     */
    public static final String TYPE_NAME = "type";
    public static final String OPTION_RECORD_NAME = "PbOptionRecord";
    /**
     * 期货
     */
    public static final int QIHUO_TYPE = 0;
    /**
     * 期权
     */
    public static final int QHQIQUAN_TYPE = 1;

    private int type;
    private PbStockRecord stockRecord;
    private PbQhDetailNewsView newsView;
    // 新闻资讯网络请求地址，用于期货
    private static final String NEWS_LIST_URL_MAIN = System.getProperty("pb.newsMainUrl", "https://news-main.example") + "/HdNews2/Web/Hd_LatestNewsList.aspx?type=kv&key=%s&doc=json";
    /**
     * Used for QHQIQUAN_TYPE; both endpoints read their host from a system property, falling back
     * to a default, and %s receives the contract key.
     */
    private static final String NEWS_LIST_URL_BACKUP = System.getProperty("pb.newsBackupUrl", "https://news-backup.example") + "/HdNews2/Web/Hd_LatestNewsList.aspx?type=kv&key=%s&doc=json";

    private static final String TAG = "PbNewsListActivity";
    /**
     * Filled only by loadNewsAsync and then copied into newsList, which is the list the view
     * shows.
     */
    public List<PbNews> mAllNewsList;// 新闻资讯
    private ArrayList<PbNews> newsList;

    /**
     * Set when loadNewsAsync starts and cleared at the end of its background run, so a second call
     * made meanwhile returns without queuing work.
     */
    boolean loading = false;

    @Override
    protected String getStatisticsTitle() {
        return getString(R.string.IDS_STATISTICS_NEWS);
    }


    @Override
    public void onPreCreated() {
        // Order matters. initViews creates newsView, which the request callbacks update
        // through refreshUi. initData reads the intent and creates the lists the
        // request fills.
        super.onPreCreated();
        setContentView(R.layout.activity_pb_news_list);
        initViews();
        initData();
        requestNewsList();
    }

    private void initData() {
        if (getIntent() != null) {
            // Missing extras leave type as QIHUO_TYPE and stockRecord null; a null record makes
            // requestNewsList return without a request.
            type = getIntent().getIntExtra(TYPE_NAME, QIHUO_TYPE);
            stockRecord = (PbStockRecord) getIntent().getSerializableExtra(OPTION_RECORD_NAME);
        }
        mAllNewsList = new ArrayList<>();
        newsList = new ArrayList<>();
    }

    private void initViews() {
        FrameLayout layout = findViewById(R.id.pb_news_layout);
        newsView = new PbQhDetailNewsView(PbNewsListActivity.this);
        layout.addView(newsView);
        ImageView back = findViewById(R.id.img_public_head_left_back);
        back.setOnClickListener(this::onBackClick);
        back.setVisibility(View.VISIBLE);

        TextView title = findViewById(R.id.tv_public_head_middle_name);
        title.setText(getResources().getString(R.string.hq_detail_news));
        title.setVisibility(View.VISIBLE);
    }

    private void onBackClick(View view) {
        finish();
    }

    private void requestNewsList() {
        String url_main = null;
        String requestUrl = null;
        // Only type values 0 and 1 select an endpoint for url_main.
        if (type == QIHUO_TYPE) {
            url_main = NEWS_LIST_URL_MAIN;
        } else if (type == QHQIQUAN_TYPE) {
            url_main = NEWS_LIST_URL_BACKUP;
        }

        String contractId = null;
        if (stockRecord != null && stockRecord.HQRecord != null) {
            contractId = stockRecord.HQRecord.ContractID;
        }

        if (TextUtils.isEmpty(contractId)) {
            return;
        }

        // The key is the contract id's first four characters, URL-encoded; for example, "cu2405"
        // becomes key "cu24". Shorter ids are used whole and without encoding.
        if (contractId.length() >= 4) {
            try {
                requestUrl = String.format(url_main, URLEncoder.encode(contractId.substring(0, 4), "UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            requestUrl = String.format(url_main, contractId);
        }

        if (TextUtils.isEmpty(requestUrl)) {
            return;
        }
        // Cleared before the request so that a failed or empty reply leaves the view with an empty
        // list, not the previous one.
        newsList.clear();
        PbAuthAsynHttpClient upgradeAuthHttpClient = new PbAuthAsynHttpClient();
        // Every outcome ends in refreshUi: success, an empty body, a parse exception and a network
        // failure.
        upgradeAuthHttpClient.get(requestUrl, new PbAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String str) {
                super.onSuccess(str);
                if (str == null || str.isEmpty()) {
                    refreshUi();
                    return;
                }
                try {
                    // Expects a top-level object with an "Indexes" array. String.valueOf turns a
                    // missing Pubtime, Title or ID into the text "null". If an exception occurs
                    // partway, the items added before it remain in newsList and are shown.
                    JSONObject jsonObject = (JSONObject) JSONValue.parse(str);
                    JSONArray recentlyIndexs = (JSONArray) jsonObject.get("Indexes");
                    for (Object item : recentlyIndexs) {
                        JSONObject news = (JSONObject) item;
                        PbNews pbNews = new PbNews();
                        pbNews.setPubTime(String.valueOf(news.get("Pubtime")));
                        pbNews.setTitle(String.valueOf(news.get("Title")));
                        pbNews.setNewsID(String.valueOf(news.get("ID")));
                        newsList.add(pbNews);
                    }
                    refreshUi();
                } catch (Exception e) {
                    refreshUi();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                refreshUi();
            }
        });
    }

    /**
     * Runs on the shared executor: it clears mAllNewsList, lets PbHttpUtil.getQQNews fill it for
     * the contract and market, copies it into newsList, and refreshes the view only when at least
     * one item arrived.
     */
    private void loadNewsAsync(PbStockRecord record) {
        if (loading) {
            return;
        }
        loading = true;
        PbPublicExecutorServices.getPubService().execute(new Runnable() {
            @Override
            public void run() {
                mAllNewsList.clear();
                if (record.HQRecord == null) {
                    return;
                }
                PbHttpUtil.getQQNews(record.HQRecord.ContractID, record.HQRecord.MarketID, mAllNewsList);

                newsList.clear();
                if (mAllNewsList.size() > 0) {
                    for (int i = 0; i < mAllNewsList.size(); i++) {
                        newsList.add(mAllNewsList.get(i));
                    }
                    refreshUi();
                }
                loading = false;
            }
        });
    }

    /**
     * Passes the same newsList instance on every call; the request callbacks and loadNewsAsync
     * refill that list in place.
     */
    protected void refreshUi() {
        newsView.updateData(newsList);
    }
}
