/*
 * Calls the home news API synchronously through RetrofitUtilsPb and HomeInterface against the
 * local PbHttpServer. The list must hold five items, and the first item's ID must fetch an article
 * whose title matches and whose text contains that title.
 */
package com.welbevo.app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galrero.stubserver.PbHttpServer;
import com.welbevo.app.bean.home.HomeDetail;
import com.welbevo.app.bean.home.HomeNews;
import com.welbevo.app.bean.home.HomeNewsBean;
import com.welbevo.app.sender.home.HomeInterface;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Response;

/**
 * Job 16 (read news): the home's news list and an article, fetched through RetrofitUtilsPb and
 * HomeInterface from the local stand-in of the news API.
 */
@RunWith(RobolectricTestRunner.class)
public class RetrofitUtilsPbNewsTest {

    @BeforeClass
    public static void startServer() {
        // Runs once before the test, so the server is listening before the first request.
        PbHttpServer.start();
    }

    @Test
    public void newsListThenArticle() throws Exception {
        HomeInterface api = RetrofitUtilsPb.getInstance().getApiService(HomeInterface.class);
        // execute() blocks on the test thread, so no looper needs to be advanced.
        Response<HomeNews> list = api.getHomeNews1Data().execute();
        assertTrue(list.isSuccessful());
        HomeNews news = list.body();
        assertEquals(5, news.getIndexes().size());
        HomeNewsBean first = news.getIndexes().get(0);
        assertFalse(first.getTitle().isEmpty());

        // The ID from the list is the key for the detail request.
        Response<HomeDetail> detail = api.getHomeDetailData(first.getID()).execute();
        assertTrue(detail.isSuccessful());
        assertEquals(first.getTitle(), detail.body().getNews().getTitle());
        assertTrue(detail.body().getNews().getText().contains(first.getTitle()));
    }
}
