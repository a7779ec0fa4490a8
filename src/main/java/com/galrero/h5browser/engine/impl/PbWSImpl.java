/*
 * Connects JavaScript calls from a web page to native network work: HTTP(S) requests, file
 * downloads into the app's files/cache folder, and checks for whether a downloaded file exists.
 * httpOrHttpsRequest routes a call through PbBindAccountManager's socket path when PbJYDataManager
 * reports TJD support, and through an async HTTP client otherwise; webServiceRequest always takes
 * the HTTP path. Each request draws an id from a process-wide counter and returns it to the page
 * at once. The result arrives later through getHandler() as a message with what 3001 for success
 * or 3002 for failure, carrying that id so the page can match it. Hostname and trust interceptors
 * set through the two setters at the end apply to every HTTP-path request made after they are set,
 * and download tasks are queued on one shared single-thread executor.
 */
package com.galrero.h5browser.engine.impl;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbLog;
import com.galrero.h5browser.engine.interfaces.ws.PbHostnameVerifierInterceptor;
import com.galrero.h5browser.engine.interfaces.ws.PbTrustManagerInterceptor;
import com.galrero.h5browser.engine.interfaces.ws.WSInterface;
import com.galrero.pbkit.cloud.PbAuthAsynHttpClient;
import com.galrero.pbkit.network.httputils.PbAsyncHttpClient;
import com.galrero.pbkit.network.httputils.PbAsyncHttpResponseHandler;
import com.galrero.pbkit.network.httputils.PbBinaryHttpResponseHandler;
import com.galrero.pbkit.network.httputils.PbRequestParams;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.PbJYDataManager;
import com.galrero.uimanager.data.cloudtrade.PbBindAccountManager;
import com.galrero.uimanager.data.cloudtrade.httputils.PbHttpUtils;
import com.galrero.uimanager.data.cloudtrade.interfaces.PbCloudRequestInterface;
import com.galrero.uimanager.data.penetrating.BaseUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;

public class PbWSImpl extends PbBaseModule implements WSInterface {
    /**
     * Shared by all instances and created lazily by the first constructor; volatile makes a thread
     * that sees a non-null value also see the fully built executor.
     */
    private static volatile ExecutorService executor = null;

    /**
     * Process-wide id source for both request paths; incrementAndGet makes the first id 1, and ids
     * are never reset, so two calls never share an id within one process.
     */
    private static AtomicInteger requestCounter = new AtomicInteger(0);

    private final String logTag = "PbWebService";

    public static long start = 0L;

    /**
     * The lazy executor setup below uses double-checked locking, so concurrent constructors still
     * create exactly one executor.
     */
    public PbWSImpl(PbEngine engine) {
        super(engine);

        if (executor == null) {
            synchronized (PbWSImpl.class) {
                if (executor == null) {
                    executor = Executors.newSingleThreadExecutor();
                }
            }
        }
    }

    @Override
    protected PbMODULE_NAME getCurrentModuleEnum() {
        return PbMODULE_NAME.WS;
    }

    /**
     * 从url中移除baseServerUrl部分。
     */
    private String removeBaseUrl(String url) {
        PbLog.d(logTag,"removeBaseUrl. org:"+url);
        String baseServerUrl = PbGlobalData.getInstance().getCloudTradeUrl();
        if(TextUtils.isEmpty(baseServerUrl))
            return url;

        String resUrl = url;
        if (url.startsWith(baseServerUrl)){
            resUrl = url.substring(baseServerUrl.length());
        }
        PbLog.d(logTag,"removeBaseUrl. after removed:"+resUrl);
        return resUrl;
    }

    /**
     * get或post请求
     *
     * @param targetUrl      请求url
     * @param requestType    请求方式：get,post,put,delete,...
     * @param postData       key/value中value的字符串数组，其内容会被底层合并为category=key1=value1&key2=value2...的请求, postData为如下数据格式:
     *                       {
     *                           "key1":"value1",
     *                           "key2",""value2"
     *                       }
     * @param postContent    请求格式
     *                       -1    -- 当前传入字段错误, 不进行网络请求
     *                       0     -- 该字段postData字段必须传dictionary, client端为map<String, String>, server为application/json
     *                       1     -- 该字段postData必须传string[], 例如"{\"1\", \"2\", \"3\"}", client端为List<String>, server为application/x-www-form-urlencoded

     * @param reqHead     网络请求的http head.    reqHead为如下数据格式:
     *                       {
     *                           "key1":"value1",
     *                           ......
     *                       }
     *
     * @return client定义的request序列号(不一定等于HTTPRequest中的request序列号), 底层通过网络收到server返回的结果后回重新通过该序列号回调给上层应用
     */
    @Override
    @JavascriptInterface
    public int httpOrHttpsRequest(final String url, final String requestType, final String postData, final int postContent, final String reqHead) {
        // The route is chosen again on every call, so a change in TJD support takes effect on the
        // next request without any re-initialization.
        if(useSocketRequest()){
            return requestBySocket(url, requestType, postData, postContent, reqHead);
        }
        return requestByHttp(url, requestType, postData, postContent, reqHead);
    }

    /**
     * 发送云服务器请求
     * @return nRequestId 发送成功返回请求序号 发送失败 -1
     */
    @Override
    @JavascriptInterface
    public int webServiceRequest(final String serverAddr, final String httpMethod, final String body, final int postContent, final String reqHead) {
        // The toast is posted to the UI thread because a Toast must be shown from a thread with a
        // Looper; any exception while posting it is swallowed so the request below is still sent.
        if (PbHttpUtils.bShowToastForSSLVerify) {
            try {
                engine.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PbGlobalData.getInstance().getContext(), "H5 call webServiceRequest, url=" + serverAddr,Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception e) {
            }
        }

        // Unlike httpOrHttpsRequest, this entry point never uses the socket route, even when TJD
        // is supported.
        return requestByHttp(serverAddr, httpMethod, body, postContent, reqHead);
    }

    /**
     * 是否使用Socket请求。
     */
    private boolean useSocketRequest(){
        return PbJYDataManager.getInstance().isSupportTJD();
    }

    /**
     * socket请求。
     */
    private int requestBySocket(final String url, final String requestType, final String postData, int postContent, final String reqHead){
        // Both early exits return -1 before an id is drawn, so rejected calls do not use up
        // counter values.
        if(!isModuleAvailable())
            return -1;

        if (postContent != 0 && postContent != 1) {
            return -1;
        }

        // The id is drawn before sending, so the callback below can capture it and report back
        // under the same number that this method returns.
        final int requestId = requestCounter.incrementAndGet();

        // 请求url处理：移除baseServerUrl部分。
        String resUrl = removeBaseUrl(url);
        // 请求method大写处理。
        String method = requestType.toUpperCase();
        PbLog.d(PbBindAccountManager.TAG, "requestBySocket. url:"+url+" \n after removed base server url:"+resUrl
                + " method:"+requestType+" postData:"+postData + " reqHead:"+reqHead);
        // Maps socket outcomes onto the message codes: onReturn sends 3001 with the JSON text,
        // onStop and onTimeOut send 3002 with errCode -999, and onDisconnect sends 3002 with
        // errCode -998, all with the same user-facing text.
        final PbCloudRequestInterface callback = new PbCloudRequestInterface() {
            @Override
            public void onReturn(JSONObject responseData) {
                // 回调给js。
                String str = responseData.toJSONString();
                PbLog.d(logTag, "on Success:" + str);
                // The JSON text is base64-encoded inside sendSuccMessageToNative, so the page must
                // decode jData before parsing it.
                sendSuccMessageToNative(String.valueOf(requestId), 3001, str);
            }

            @Override
            public void onStop() {
                PbLog.d(logTag, "onStop.");
                String info = "云服务器连接失败，请稍后重试";
                sendFailMessageToNative(String.valueOf(requestId), 3002, info);
            }

            @Override
            public void onDisconnect() {
                PbLog.d(logTag, "onDisconnect.");
                String info = "云服务器连接失败，请稍后重试";
                sendDisConnectMessageToNative(String.valueOf(requestId), 3002, info);
            }

            @Override
            public boolean isProcessServerError() {
                return false;
            }

            @Override
            public boolean isServerErrorKeepSilent() {
                return false;
            }

            @Override
            public void onTimeOut() {
                // A timeout is reported exactly like a stop, so the page cannot tell the two
                // apart.
                onStop();
            }
        };

        // Only the already-checked strings are forwarded; postContent is validated above but not
        // passed on, and reqHead goes through as raw JSON text.
        PbBindAccountManager.getInstance().submitSocketRequest(resUrl, method, postData, reqHead, callback);

        // Returned at once, before any response, so the page must wait for a message carrying this
        // id to get the result.
        return requestId;
    }

        /**
         * http https请求。
         */
    private int requestByHttp(String url, final String requestType, final String postData, int postContent, final String reqHead){
        // Only 0 (JSON body) and 1 (form body) are accepted; 0x01 is simply 1. Anything else
        // returns -1 without drawing an id or sending anything.
        if (postContent != 0 && postContent != 0x01)
            return -1;

        PbLog.d(PbBindAccountManager.TAG, "requestByHttp. url:"+url
                + " method:"+requestType+" postData:"+postData + " reqHead:"+reqHead);

        // Drawn after validation, so an id is spent only on a call that will attempt a request or
        // report a failure.
        final int requestId = requestCounter.incrementAndGet();
        // for json type.
        String mimeType = "application/json";
        // mimeType is used only by the entity-based post and put calls, which run only when
        // postContent is 0.
        if (postContent == 1) {
            mimeType = "application/x-www-form-urlencoded";
        }

        try {
            // A fresh client per request keeps the headers added below and the TLS settings set
            // here limited to this one request.
            PbAsyncHttpClient client = new PbAuthAsynHttpClient();
            // Interceptors are read at call time, so a setter called after this point affects only
            // later requests; when a field is null the client keeps its own defaults.
            if (hostnameVerifierInterceptor != null)
                client.setHostnameVerifier(new PbHostnameVerifier(hostnameVerifierInterceptor));
            if (trustManagerInterceptor != null) {
                // Null key managers mean no client certificate is offered; since the interceptor
                // is non-null here, every server certificate check goes to it through
                // PbTrustManager.
                SSLContext sc = SSLContext.getInstance("TLS");
                sc.init(null, new TrustManager[]{new PbTrustManager(trustManagerInterceptor)}, new java.security.SecureRandom());
                client.setSSLSocketFactory(sc.getSocketFactory());
            }

            // Methods are matched case-insensitively; an unrecognized name such as "patch" sends
            // nothing and produces no later message, yet the id is still returned.
            if ("get".equalsIgnoreCase(requestType)) {
                // For GET the headers are added to the client itself, because the get call used
                // here takes no header argument.
                Header[] headers = buildHeaders(reqHead);
                for (Header header : headers) {
                    client.addHeader(header.getName(), header.getValue());
                }

                client.get(url, createResponseHandler(requestId));
            } else if ("post".equalsIgnoreCase(requestType)) {
                // Form bodies are built from postData's top-level JSON keys by toRequestParams;
                // this call takes no header argument, so reqHead is not sent in this branch.
                if (postContent == 1) {
                    PbRequestParams params = toRequestParams(postData);
                    client.post(url, params, createResponseHandler(requestId));
                } else {
                    // In JSON mode postData is sent as-is in UTF-8 with the application/json type,
                    // together with the parsed reqHead headers.
                    StringEntity entity = new StringEntity(postData, "utf-8");
                    client.post(PbGlobalData.getInstance().getContext(), url,
                            buildHeaders(reqHead), entity, mimeType, createResponseHandler(requestId));
                }
            } else if ("put".equalsIgnoreCase(requestType)) {
                if (postContent == 1) {
                    PbRequestParams params = toRequestParams(postData);
                    client.put(url, params, createResponseHandler(requestId));
                } else {
                    StringEntity entity = new StringEntity(postData, "utf-8");
                    client.put(PbGlobalData.getInstance().getContext(), url,
                            buildHeaders(reqHead), entity, mimeType, createResponseHandler(requestId));
                }
            } else if ("delete".equalsIgnoreCase(requestType)) {
                // DELETE sends only the headers; postData and postContent play no part.
                client.delete(PbGlobalData.getInstance().getContext(), url, buildHeaders(reqHead), createResponseHandler(requestId));
            }
        } catch (Exception e) {
            // Any exception while setting up (SSL context, header parsing, entity creation) is
            // reported as a 3002 message under the same id, and the id is still returned below.
            e.printStackTrace();
            String errorMessage = e.getMessage();
            String info = errorMessage;
            sendFailMessageToNative(String.valueOf(requestId), 3002, info);
        }

        PbLog.d(logTag," send request. url:" + url + " method:" + requestType + " post data:" + postData
                + " content type:" + postContent + " reqHead:" + reqHead);
        PbLog.d(logTag," requestNO:" + requestId);

        // This id is the one carried by the success or failure message that arrives later from the
        // response handler or the catch above.
        return requestId;
    }

    /**
     * The handler captures requestId, so each async response is reported under the id of the
     * request that produced it, even when several are in flight.
     */
    private PbAsyncHttpResponseHandler createResponseHandler(final int requestId) {
        return new PbAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String jsonData) {
                // The base class's handling runs first, and then the body is forwarded.
                super.onSuccess(jsonData);
                PbLog.d(logTag, "on Success:" + jsonData);
                sendSuccMessageToNative(String.valueOf(requestId), 3001, jsonData);
            }

            @Override
            public void onFailure(Throwable error, String data) {
                super.onFailure(error, data);
                // Fallback order for the message text: the response body, then the throwable's
                // message, then a fixed network-error text; for example an empty body with an
                // exception message "timeout" sends "timeout".
                String info = data;
                if (TextUtils.isEmpty(info)) {
                    info = error.getMessage();
                    if (TextUtils.isEmpty(info)) {
                        info = "网络异常！";
                    }
                }
                PbLog.d(logTag, "on onFailure:" + info);
                sendFailMessageToNative(String.valueOf(requestId), 3002, info);
            }
        };
    }

    /**
     * Each top-level value is turned into text by string concatenation, so {"a":1,"b":true} gives
     * a="1" and b="true", and a nested object becomes its JSON text. Null or unparseable input, or
     * a top-level array (whose cast fails and is caught), gives empty params.
     */
    private PbRequestParams toRequestParams(String body) {
        PbRequestParams params = new PbRequestParams();
        try {
            JSONObject jsonObject = (JSONObject) JSONValue.parse(body);
            if (jsonObject != null) {
                for (Map.Entry<String, Object> entry : jsonObject.entrySet()) {
                    params.put(entry.getKey(), entry.getValue() + "");
                }
            }
        } catch (Exception e) {
        }

        return params;
    }

    /**
     * 解析请求头中的参数
     *
     * @param param 请求头参数
     * @return 返回解析后的结果
     */
    private Header[] buildHeaders(String param) {
        // Returns an empty array for a null or empty string. A null JSON value or a non-object top
        // level throws here; inside requestByHttp that throw is caught and reported as a 3002
        // failure.
        ArrayList<Header> headers = new ArrayList<Header>();
        if (!TextUtils.isEmpty(param)) {
            JSONObject jsonObject = (JSONObject) JSONValue.parse(param);
            if (jsonObject != null) {
                for (Object key : jsonObject.keySet()) {
                    // Keys are checked for String before the cast, so a key of any other type is
                    // skipped rather than thrown on.
                    if (key instanceof String) {
                        Object value = jsonObject.get(key);
                        PbLog.d(logTag," get basic header. key:"+key + " value:"+value);
                        headers.add(new BasicHeader((String) key, value.toString()));
                    }
                }
            }
        }

        // Order follows the JSON object's key iteration, which is the order the headers are added
        // to the request.
        return headers.toArray(new Header[headers.size()]);
    }

    /**
     * 将请求成功的结果经base64编码后发送给native
     */
    public void sendSuccMessageToNative(String requestNO, int what,
                                        String json) {
        // With no handler the result is dropped without any notice, and the same applies to both
        // failure senders below.
        if (null != getHandler()) {
            // Only success payloads are base64-encoded; the failure senders put errMsg in as plain
            // text.
            json = BaseUtils.base64encode(json);
            Message msg = getHandler().obtainMessage();
            msg.what = what;
            Bundle data = new Bundle();
            data.putString("requestNO", requestNO);
            data.putString("jData", json);
            // An empty errCode marks success, as opposed to "-999" for failure and "-998" for
            // disconnect.
            data.putString("errCode", "");
            data.putString("errMsg", "");
            msg.setData(data);
            msg.sendToTarget();
        }
    }

    /**
     * Sent only by the socket route's onDisconnect; it uses the same what value as a failure, so
     * receivers must check errCode "-998" to tell a disconnect from an ordinary failure.
     */
    public void sendDisConnectMessageToNative(String requestNO, int what, String errorMessage) {
        if (null != getHandler()) {
            Message msg = getHandler().obtainMessage();
            msg.what = what;
            Bundle data = new Bundle();
            data.putString("requestNO", requestNO);
            data.putSerializable("jData", "");
            data.putString("errCode","-998");
            data.putString("errMsg", errorMessage);
            msg.setData(data);
            msg.sendToTarget();
        }
    }

    /**
     * Used by both request routes and by requestByHttp's catch block; errCode "-999" marks a
     * general failure.
     */
    public void sendFailMessageToNative(String requestNO, int what,
                                        String errorMessage) {
        if (null != getHandler()) {
            Message msg = getHandler().obtainMessage();
            msg.what = what;
            Bundle data = new Bundle();
            data.putString("requestNO", requestNO);
            data.putString("jData", "");
            data.putString("errCode","-999");
            data.putString("errMsg", errorMessage);
            msg.setData(data);
            msg.sendToTarget();
        }
    }

    @Override
    @JavascriptInterface
    public int httpOrHttpsDownload(final String url, final String subDirectory) {
        // Returns 0 once the task is queued, not when the file is saved; no completion message is
        // sent, so the page learns the outcome only by calling downloadFileExist.
        if(!isModuleAvailable())
            return -1;

        executor.execute(new httpOrHttpsDownloadTask(url, subDirectory));

        return 0;
    }

    /**
     * Fetches a URL with the async client and writes the body to
     * files/cache/<subDirectory>/<name>; failures are only logged.
     */
    private static class httpOrHttpsDownloadTask implements Runnable {
        private final String url;

        private final String fileName;

        private final String subDirectory;

        public httpOrHttpsDownloadTask(String url, String subDir) {
            this.url = url;
            this.subDirectory = subDir;
            this.fileName = url.substring(url.lastIndexOf("/") + 1);
        }

        @Override
        public void run() {
            PbAsyncHttpClient client = new PbAuthAsynHttpClient(false);

            client.get(url, new PbBinaryHttpResponseHandler() {
                @Override
                protected void sendResponseMessage(HttpResponse response) {
                    StatusLine status = response.getStatusLine();
                    Header[] contentTypeHeaders = response.getHeaders("Content-Type");
                    if (contentTypeHeaders.length != 1) {
                        sendFailureMessage(
                                new HttpResponseException(status.getStatusCode(), "None, or more than one, Content-Type Header found!"),
                                (byte[]) null);
                        return;
                    }
                    byte[] responseBody = null;
                    try {
                        HttpEntity entity = null;
                        HttpEntity rawEntity = response.getEntity();
                        if (rawEntity != null) {
                            // The entity is buffered so the full body can be read into a byte
                            // array in one go.
                            entity = new BufferedHttpEntity(rawEntity);
                        }
                        responseBody = EntityUtils.toByteArray(entity);
                    } catch (IOException e) {
                        sendFailureMessage(e, (byte[]) null);
                        return;
                    }

                    // Any status of 300 or above, redirects included, goes to onFailure, so only
                    // 1xx and 2xx responses reach onSuccess and get written to disk.
                    if (status.getStatusCode() >= 300) {
                        sendFailureMessage(
                                new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()),
                                responseBody);
                    } else {
                        sendSuccessMessage(status.getStatusCode(), responseBody);
                    }
                }

                @Override
                public void onSuccess(byte[] binaryData) {
                    String filePath = null;

                    // The root is <filesDir>/cache; downloadFileExist builds the same root, so
                    // both must be changed together.
                    String rootPath = PbGlobalData.getInstance().getContext().getFilesDir().getAbsolutePath().concat(File.separator).concat("cache");
                    if (!TextUtils.isEmpty(subDirectory)) {
                        // For subDirectory "img" and name "a.png" the target becomes
                        // <filesDir>/cache/img/a.png; an empty subDirectory leaves a doubled
                        // separator, which File collapses into one.
                        filePath = rootPath.concat(File.separator).concat(subDirectory);
                    } else {
                        filePath = rootPath.concat(File.separator);
                    }
                    File file = new File(filePath.concat(File.separator).concat(fileName));
                    // The check runs before any folder is created: a subDirectory of "../x"
                    // resolves to <filesDir>/x, which lies outside cache, so nothing is created or
                    // written.
                    if (!isWithinDirectory(new File(rootPath), file)) {
                        PbLog.e("httpOrHttpsDownloadTask", "httpOrHttpsDownloadTask Error! -- invalid path");
                        return;
                    }
                    File file_path = new File(filePath);
                    if (!file_path.exists()) {
                        file_path.mkdirs();
                    }
                    FileOutputStream fos = null;
                    try {
                        // An existing file is replaced, because FileOutputStream truncates it on
                        // open.
                        if (!file.exists()) {
                            file.createNewFile();
                        }

                        fos = new FileOutputStream(file);
                        // An empty or null body leaves an empty file in place, and
                        // downloadFileExist will then report it as present.
                        if (binaryData != null && binaryData.length > 0) {
                            fos.write(binaryData);
                            fos.flush();
                        }
                    } catch (FileNotFoundException e) {
                        PbLog.e("httpOrHttpsDownloadTask", "httpOrHttpsDownloadTask Error! -- FileNotFoundException");
                    } catch (IOException e) {
                        PbLog.e("httpOrHttpsDownloadTask", "httpOrHttpsDownloadTask Error! -- IOException");
                    } finally {
                        // The stream is closed in finally, so it is released whether or not the
                        // write succeeded.
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                PbLog.e("httpOrHttpsDownloadTask", "httpOrHttpsDownloadTask Error! -- IOException");
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    // Failures are only logged; no file is created and the page is not told.
                    PbLog.e("httpOrHttpsDownloadTask", "httpOrHttpsDownloadTask Failure!");
                }
            });
        }
    }

    @Override
    @JavascriptInterface
    public boolean downloadFileExist(final String subDirectory, final String fileName) {
        // An empty fileName returns false at once, since no file path could be built from it.
        if(!isModuleAvailable() || TextUtils.isEmpty(fileName))
            return false;

        String filePath = null;

        // The path rule mirrors the download task: <filesDir>/cache, then the optional
        // subDirectory, then the file name.
        String rootPath = PbGlobalData.getInstance().getContext().getFilesDir().getAbsolutePath().concat(File.separator).concat("cache");
        if (!TextUtils.isEmpty(subDirectory)) {
            filePath = rootPath.concat(File.separator).concat(subDirectory).concat(File.separator).concat(fileName);
        } else {
            filePath = rootPath.concat(File.separator).concat(fileName);
        }
        File file = new File(filePath);

        // The same containment rule as the download keeps a query like "../x" from testing paths
        // outside the cache folder.
        if (!isWithinDirectory(new File(rootPath), file)) {
            return false;
        }

        // exists() is also true for a directory, so a name that matches a folder under cache
        // returns true.
        if(file.exists()) {
            return true;
        }

        return false;
    }

    /**
     * Canonical paths resolve "..", "." and symbolic links before comparing. The added separator
     * means base /d/cache rejects /d/cache2/a, and it also rejects the base folder itself; an I/O
     * error counts as outside.
     */
    private static boolean isWithinDirectory(File baseDir, File target) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Hands each certificate check to the interceptor when one is set, and otherwise to the
     * platform's default X509 trust manager.
     */
    private static class PbTrustManager implements X509TrustManager {
        private PbTrustManagerInterceptor trustManagerInterceptor = null;

        public PbTrustManager() {
        }

        public PbTrustManager(PbTrustManagerInterceptor interceptor) {
            // Null is ignored here and in setInterceptor, so once set, an interceptor cannot be
            // removed from this instance.
            if(interceptor != null)
                trustManagerInterceptor = interceptor;
        }

        public void setInterceptor(PbTrustManagerInterceptor interceptor) {
            if(interceptor != null)
                trustManagerInterceptor = interceptor;
        }

        // 未设置拦截器时使用系统默认的证书校验
        private static X509TrustManager getDefaultTrustManager() throws CertificateException {
            try {
                // A new factory is built on every check; passing a null KeyStore uses the system's
                // default trust store, and the first X509 manager found is used.
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager)
                        return (X509TrustManager) manager;
                }
            } catch (GeneralSecurityException e) {
                // Wrapping the error as CertificateException makes a setup failure abort the
                // handshake, just as an untrusted chain does.
                throw new CertificateException(e);
            }
            throw new CertificateException("No default X509TrustManager");
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain,
                                       String authType) throws CertificateException {
            if(trustManagerInterceptor == null) {
                // With no interceptor the platform's standard validation decides, so a chain it
                // rejects throws here and fails the connection.
                getDefaultTrustManager().checkClientTrusted(chain, authType);
                return;
            }

            trustManagerInterceptor.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain,
                                       String authType) throws CertificateException {
            if(trustManagerInterceptor == null) {
                getDefaultTrustManager().checkServerTrusted(chain, authType);
                return;
            }

            trustManagerInterceptor.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            if(trustManagerInterceptor == null)
                return null;

            return trustManagerInterceptor.getAcceptedIssuers();
        }
    }

    /**
     * Hands each hostname check to the interceptor when one is set, and otherwise to the default
     * HttpsURLConnection verifier.
     */
    private static class PbHostnameVerifier implements HostnameVerifier {
        private PbHostnameVerifierInterceptor hostnameVerifierInterceptor = null;

        public PbHostnameVerifier() {
        }

        public PbHostnameVerifier(PbHostnameVerifierInterceptor interceptor) {
            // Unlike setInterceptor, this constructor stores null as given; null then means the
            // default hostname verification is used.
            this.hostnameVerifierInterceptor = interceptor;
        }

        public void setInterceptor(PbHostnameVerifierInterceptor interceptor) {
            if(interceptor != null)
                hostnameVerifierInterceptor = interceptor;
        }

        @Override
        public boolean verify(String hostname, SSLSession session) {
            // 未设置拦截器时使用系统默认的主机名校验
            if(hostnameVerifierInterceptor == null)
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);

            return hostnameVerifierInterceptor.verify(hostname, session);
        }
    }

    private static class httpOrHttpsRequest implements Runnable {
        private final String url;

        private final String method;

        private final String postData;

        private final int contentType;

        private final Handler handler;

        private PbHostnameVerifierInterceptor hostnameVerifierInterceptor = null;

        private PbTrustManagerInterceptor trustManagerInterceptor = null;

        public httpOrHttpsRequest(String url, String method, String postData, int contentType, Handler handler) {
            this.url = url;
            // Stored in upper case because setRequestMethod expects names like "POST"; the
            // equalsIgnoreCase checks in run then match either way.
            this.method = method.toUpperCase();
            this.postData = postData;
            this.handler = handler;
            this.contentType = contentType;
        }

        @Override
        public void run() {
            if (url.startsWith("http://")) {
                HttpURLConnection conn = null;
                BufferedOutputStream bos = null;
                BufferedReader br = null;
                String mimeType = "application/json";
                if (contentType == 1)
                    mimeType = "application/x-www-form-urlencoded";
                if (method.equalsIgnoreCase("post")) {
                    try {
                        conn = (HttpURLConnection) new URL(url).openConnection();
                        //设置默认的连接超时时间
                        conn.setConnectTimeout(10000);
                        conn.setRequestMethod(method);
                        conn.setDoOutput(true);
                        conn.setDoInput(true);
                        conn.setUseCaches(false);
                        conn.setInstanceFollowRedirects(true);
                        conn.setRequestProperty("Content-Type", mimeType);
                        conn.connect();

                        bos = new BufferedOutputStream(conn.getOutputStream());
                        // The whole body is URL-encoded as a single string, so "a=1&b=2" is sent
                        // as "a%3D1%26b%3D2".
                        byte[] data = URLEncoder.encode(postData, "utf-8").getBytes("utf-8");
                        bos.write(data);
                        bos.flush();
                        br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                        StringBuilder sb = new StringBuilder();
                        // Reads one char at a time until -1, gathering the whole response in
                        // memory.
                        int ch = br.read();
                        while (ch != -1) {
                            sb.append((char) ch);
                            ch = br.read();
                        }

                        Message msg = handler.obtainMessage();
                        msg.what = 3001;
                        // obj holds the StringBuilder itself, not a String, so receivers must call
                        // toString on it.
                        msg.obj = sb;

                        msg.sendToTarget();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message msg = handler.obtainMessage();
                        // The failure message carries no obj or data, so the cause is seen only in
                        // the printed stack trace.
                        msg.what = 3002;
                        msg.sendToTarget();
                    } finally {
                        // Cleanup runs in finally, so the connection and streams are closed on
                        // both the success and the failure path.
                        PbH5Utils.closeConnection(conn);
                        PbH5Utils.closeStream(bos, br);
                    }
                }
                if (method.equalsIgnoreCase("get")) {
                    try {
                        conn = (HttpURLConnection) new URL(url).openConnection();
                        //设置默认的连接超时时间
                        conn.setConnectTimeout(10000);
                        conn.setRequestMethod(method);
                        conn.connect();

                        br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                        StringBuilder sb = new StringBuilder();
                        int ch = br.read();
                        while (ch != -1) {
                            sb.append((char) ch);
                            ch = br.read();
                        }

                        Message msg = handler.obtainMessage();
                        msg.what = 3001;
                        msg.obj = sb;

                        msg.sendToTarget();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message msg = handler.obtainMessage();
                        msg.what = 3002;
                        msg.sendToTarget();
                    } finally {
                        PbH5Utils.closeConnection(conn);
                        PbH5Utils.closeStream(br);
                    }
                }
            } else if (url.startsWith("https://")) {
                // A new trust manager and verifier are built on each run; interceptors passed to
                // the setters before the task runs replace the platform defaults.
                TrustManager[] trustManagers = new TrustManager[]{new PbTrustManager()};
                PbHostnameVerifier hostnameVerifier = new PbHostnameVerifier();
                if(hostnameVerifierInterceptor != null)
                    hostnameVerifier.setInterceptor(hostnameVerifierInterceptor);

                if(trustManagerInterceptor != null)
                        ((PbTrustManager)trustManagers[0]).setInterceptor(trustManagerInterceptor);

                HttpsURLConnection conn = null;
                BufferedOutputStream bos = null;
                BufferedReader br = null;
                String mimeType = "application/json";
                if (contentType == 1)
                    mimeType = "application/x-www-form-urlencoded";
                if (method.equalsIgnoreCase("post")) {
                    try {
                        // Each request gets its own SSL context built from the trust manager
                        // above, and it is applied only to this connection, not to the
                        // process-wide default.
                        SSLContext sc = SSLContext.getInstance("SSL");
                        sc.init(null, trustManagers, new java.security.SecureRandom());
                        SSLSocketFactory sslSocketFactory = sc.getSocketFactory();

                        conn = (HttpsURLConnection) new URL(url).openConnection();
                        //设置默认的连接超时时间
                        conn.setConnectTimeout(10000);
                        conn.setRequestMethod(method);
                        conn.setSSLSocketFactory(sslSocketFactory);
                        conn.setHostnameVerifier(hostnameVerifier);
                        conn.setDoOutput(true);
                        conn.setDoInput(true);
                        conn.setUseCaches(false);
                        conn.setRequestProperty("Content-Type", mimeType);
                        // The body is encoded before connecting, so an encoding error fails the
                        // request before any network traffic.
                        String str = URLEncoder.encode(postData, "utf-8");
                        conn.connect();
                        bos = new BufferedOutputStream(conn.getOutputStream());
                        bos.write(str.getBytes("utf-8"));
                        bos.flush();

                        br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                        StringBuilder sb = new StringBuilder();
                        int ch = br.read();
                        while (ch != -1) {
                            sb.append((char) ch);
                            ch = br.read();
                        }
                        Message msg = handler.obtainMessage();
                        msg.what = 3001;
                        msg.obj = sb;

                        msg.sendToTarget();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message msg = handler.obtainMessage();
                        msg.what = 3002;
                        msg.sendToTarget();
                    } finally {
                        PbH5Utils.closeConnection(conn);
                        PbH5Utils.closeStream(br, bos);
                    }
                }
                if (method.equalsIgnoreCase("get")) {
                    try {
                        SSLContext sc = SSLContext.getInstance("SSL");
                        sc.init(null, trustManagers, new java.security.SecureRandom());
                        SSLSocketFactory sslSocketFactory = sc.getSocketFactory();

                        conn = (HttpsURLConnection) new URL(url).openConnection();
                        //设置默认的连接超时时间
                        conn.setConnectTimeout(10000);
                        conn.setSSLSocketFactory(sslSocketFactory);
                        conn.setHostnameVerifier(hostnameVerifier);
                        conn.setRequestMethod(method);

                        conn.connect();

                        br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
                        StringBuilder sb = new StringBuilder();
                        int ch = br.read();
                        while (ch != -1) {
                            sb.append((char) ch);
                            ch = br.read();
                        }

                        Message msg = handler.obtainMessage();
                        msg.what = 3001;
                        msg.obj = sb;

                        msg.sendToTarget();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message msg = handler.obtainMessage();
                        msg.what = 3002;
                        msg.sendToTarget();
                    } finally {
                        PbH5Utils.closeConnection(conn);
                        PbH5Utils.closeStream(br);
                    }
                }
            }
        }

        /**
         * Both setters must be called before the task is run, because run reads the fields only
         * once, when it builds the HTTPS helpers.
         */
        public void setTrustManagerInterceptor(PbTrustManagerInterceptor interceptor) {
            trustManagerInterceptor = interceptor;
        }

        public void setHostnameVerifierInterceptor(PbHostnameVerifierInterceptor interceptor) {
            hostnameVerifierInterceptor = interceptor;
        }
    }

    /**
     * Read on every requestByHttp call and set through the setters below; null leaves the HTTP
     * client's own hostname and certificate handling in place.
     */
    private PbHostnameVerifierInterceptor hostnameVerifierInterceptor = null;

    private PbTrustManagerInterceptor trustManagerInterceptor = null;

    @Override
    public void setNameVerifierIntercepter(PbHostnameVerifierInterceptor interceptor) {
        // Null is ignored, so once an interceptor is set it stays for the life of this instance;
        // it can be replaced but not cleared.
        if(interceptor == null)
            return;

        hostnameVerifierInterceptor = interceptor;
    }

    @Override
    public void setTrustManagerIntercepter(PbTrustManagerInterceptor interceptor) {
        // Same rule as for the hostname interceptor: null leaves the current trust interceptor in
        // place.
        if (interceptor == null)
            return;

        trustManagerInterceptor = interceptor;
    }
}
