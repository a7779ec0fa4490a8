/*
 * Wraps one shared OkHttpClient to send asynchronous GET, form, multipart, raw-byte and JSON POST
 * requests, plus a blocking JSON POST. Each async request gets a tag built from its URL path and
 * the current time, which is returned so the caller can later cancel it by tag. Every async call
 * is wrapped by wrapCallbackWithTimeout, which posts a delayed message to the shared thread's
 * looper. The network result and that timer race, and markDone lets only the first reach the
 * caller's callback. Caller timeouts outside 5 to 120 seconds are replaced by 30 seconds.
 */
package com.welbevo.app.http;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/*
客户端发起http请求，调用接口(同步or异步)
所有的请求都可以设置超时时间（不填默认是30秒，会创建一个延迟任务）
响应，接收服务器返回的http响应结果
*/
public class LeaseHTTPClient {

    //设置超时时间 (30s)
    private static final int kDefaultTimeout = 30000;

    //最小超时时间 (5s)
    private static final int kMinTimeout = 5000;

    //最大超时时间 (120s)
    private static final int kMaxTimeout = 120000;

    /**
     * Static, so every instance shares one thread and looper for timeout messages; the constructor
     * starts it once.
     */
    private static final LeaseHTTPThread sharedThread = new LeaseHTTPThread("LeaseHTTPClient");
    /**
     * One shared instance: the wrapper recognises a timer-driven failure by comparing the
     * exception it receives with this object.
     */
    private static final IOException timeoutException = new IOException("网络请求超时,超过设定timeout(-110)"); //超时

    private OkHttpClient okClient;

    private static volatile LeaseHTTPClient client = null; //单例

    /**
     * Connect and read limits of 10 seconds apply to every async call alongside the caller's
     * timer, so OkHttp may fail a call before the timer fires; the pool keeps up to 5 idle
     * connections for 10 minutes.
     */
    private LeaseHTTPClient() {
        okClient  = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .connectionPool(new ConnectionPool(5, 10, TimeUnit.MINUTES))
                .build();

        // Starts the thread only while it is still NEW; start() throws IllegalThreadStateException
        // on an already started thread, which the catch absorbs.
        if (sharedThread.getState() == Thread.State.NEW) {
            try {
                //开启looper
                sharedThread.start();
            } catch (IllegalThreadStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Despite its name, returns the one shared instance, created on first use under double-checked
     * locking.
     */
    public static LeaseHTTPClient getNewClient() {
        if (client == null) {
            synchronized (LeaseHTTPClient.class) {
                if (client == null) {
                    client = new LeaseHTTPClient();
                }
            }
        }
        return client;
    }

    public OkHttpClient getOkHttpClient() {
        return okClient;
    }

    /*
    取消http请求
     */
    public void cancelRequest(final String tag) {
        // Returns at once for a null or empty tag; otherwise the scan runs inside a Runnable
        // handed to ThreadUtils.runOnBackgroundThread.
        if (TextUtils.isEmpty(tag) || okClient == null) {
            return;
        }
        ThreadUtils.runOnBackgroundThread(new Runnable() {
            @Override
            public void run() {
                cancleAll(tag);
            }
        });
    }

    /*
  取消所有队列中的请求
 */
    public void cancleAll(Object tag) {
        // Cancels every queued or running call whose request tag equals the given one, holding the
        // dispatcher's lock while iterating; tag must be non-null whenever a call is present. A
        // cancelled call never reaches the caller's callback: the wrapper drops its result, and a
        // later timer failure, once isCanceled is true.
        Dispatcher dispatcher = okClient.dispatcher();
        synchronized (dispatcher) {
            //队列中的call
            for (Call call : dispatcher.queuedCalls()) {
                if (tag.equals(call.request().tag())) {
                    call.cancel();
                }
            }
            //运行中的call
            for (Call call : dispatcher.runningCalls()) {
                if (tag.equals(call.request().tag())) {
                    call.cancel();
                }
            }
        }
    }


    /**
     * Default body type for JSON posts; a Content-Type header passed to asyncPostWithTimeout can
     * replace it.
     */
    private static final MediaType MediaType_JSON = MediaType.parse("application/json;charset=utf-8");


    //异步 GET 请求, 可指定时间, 返回http请求的tag信息
    public String asyncGetWithTimeout(String urlPattern, Map<String, String> queryParams, LeaseHTTPCallback responseCallback, int timeoutMills, Map<String, String> headers) {
        return asyncGetWithTimeout(urlPattern, queryParams, responseCallback, timeoutMills, headers, false);
    }

    //异步 GET 请求，可指定时间(可指定tag)
    public String asyncGetWithTimeout(String urlPattern, Map<String, String> queryParams, LeaseHTTPCallback callback, int timeoutMills, Map<String, String> headers, boolean hasUser) {

        Map<String, String> requestHeaders = headers != null ? headers : new HashMap<String, String>();

        // Starts from urlPattern, keeping any query it already has, and appends each entry with
        // percent-encoding; a null queryParams adds nothing.
        Uri.Builder builder = Uri.parse(urlPattern).buildUpon();

        //根据参数来组装uri
        if (queryParams != null) {
            for (HashMap.Entry<String, String> entry : queryParams.entrySet()) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }

        //组装完成
        String urlString = builder.build().toString();

        // Derived from the finished URL, so the tag holds only its path and the query parameters
        // do not affect it.
        String requestTag = getRequestTagByURL(urlString);

        //构造Request
        //参数比较少直接放url里了，也可以根据post方式把参数放到reqbody里
        Request.Builder build = new Request.Builder().url(urlString).get().tag(requestTag);

        //增加信息头
        for (String key : requestHeaders.keySet()) {
            // header replaces earlier values of the same name, while the addHeader lines below
            // append; a caller's Accept header is therefore kept and seven more Accept lines
            // follow it.
            build.header(key, requestHeaders.get(key));
        }
        build.addHeader("Accept", "application/json");
        build.addHeader("Accept", "text/json");
        build.addHeader("Accept", "text/javascript");
        build.addHeader("Accept", "text/html");
        build.addHeader("Accept", "text/css");
        build.addHeader("Accept", "text/plain");
        build.addHeader("Accept", "charset/UTF-8");
        Request request = build.build();

        //异步get
        Call call = okClient.newCall(request);

        // wrapCallbackWithTimeout has already started the timer before the call is queued.
        call.enqueue(wrapCallbackWithTimeout(call, request, callback, timeoutMills, hasUser));

        return requestTag;
    }

    public String asyncGetWithTimeout(String api, Map<String, String> queryParams, LeaseHTTPCallback callback, int timeoutMills) {
        return asyncGetWithTimeout(api, queryParams, callback, timeoutMills, null);
    }

    //异步 GET 请求，可指定请求地址拼接参数及时间
    public String asyncGet(String api, Map<String, Object> params, LeaseHTTPCallback callback, int timeoutMills, Map<String, String> requestHeads) {
        // Converts every value to text, with null becoming an empty string: {page=2, q=null}
        // yields the query page=2&q= in HashMap order.
        Map<String, String> combinedParams = new HashMap<>();
        if (null != params && !params.isEmpty()) {
            for (String key : params.keySet()) {
                Object value = params.get(key);
                combinedParams.put(key, value == null ? "" : value.toString());
            }
        }
        return asyncGetWithTimeout(api, combinedParams, callback, timeoutMills, requestHeads);
    }

    //异步 GET 请求，可指定请求地址拼接参数
    public String asyncGet(String api, Map<String, Object> params, LeaseHTTPCallback callback, int timeoutMills) {
        return asyncGet(api, params, callback, timeoutMills, null);
    }

    //异步 GET 简单请求
    public String asyncGet(String api, Map<String, Object> params, LeaseHTTPCallback callback) {
        // Uses the 30-second default timer and no extra headers.
        return asyncGet(api, params, callback, kDefaultTimeout);
    }

    /*
    post传参，设置超时时间
    @param url 接口url
    @param bodyStr 参数
    @param timeoutMills 超时时间
     */
    public String asyncPostWithTimeout(String url, HashMap<String, String> bodyStr,
                                       LeaseHTTPCallback callback, int timeoutMills) {


        Log.d("http","http  url   "+url);

        Log.d("http","http  bodyMap   "+new Gson().toJson(bodyStr));

        FormBody.Builder builder = new FormBody.Builder();

        if (bodyStr != null) {

            for (Map.Entry<String,String> entry :bodyStr.entrySet()){

                // Entries whose key or value is null are skipped, unlike asyncGet where a null
                // value becomes an empty string.
                if(entry.getKey()!=null && entry.getValue()!=null){
                    builder.add(entry.getKey(),entry.getValue());
                }
            }
        }

        //创建RequestBody
        RequestBody body = builder.build();

        String requestTag = getRequestTagByURL(url);

        //创建Request
        Request.Builder build = new Request.Builder()
                .url(url).tag(requestTag).post(body);

        HashMap<String, String> headers = new HashMap<String, String>();
        //增加信息头
        for (String key : headers.keySet()) {
            build.header(key, headers.get(key));
        }
        build.addHeader("Accept", "application/json");
        build.addHeader("Accept", "text/json");
        build.addHeader("Accept", "text/javascript");
        build.addHeader("Accept", "text/html");
        build.addHeader("Accept", "text/css");
        build.addHeader("Accept", "text/plain");
        build.addHeader("Accept", "charset/UTF-8");

        Request request = build.build();

        Log.d("http","http  Header   "+request.headers().toString());


        //创建call对象
        Call call = okClient.newCall(request);

        call.enqueue(wrapCallbackWithTimeout(call, request, callback, timeoutMills, false));

        return requestTag;
    }

    /*
    媒体内容和文件上传接口
    */
    public String asyncPostWithMediaFile(String url, File file, MediaType mediaType, HashMap<String, String> map, LeaseHTTPCallback callback, int timeout) {


        Log.d("http","http  url   "+url);
        // mediaType must be non-null, since its subtype is read for the log line before the body
        // is built.
        Log.d("http","http  contentType   "+mediaType.subtype());
        Log.d("http","http  bodyMap   "+new Gson().toJson(map));

        MultipartBody.Builder requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM);

        // RequestBody.create with a File does not read it here; the file is read when OkHttp
        // writes the request body.
        RequestBody fileBody = RequestBody.create(mediaType, file);//文件内容

        if (map != null){
            for (Map.Entry<String,String> entry :map.entrySet()){
                // Text fields are added in map order, before the file part.
                requestBody.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }

        //传参名称、文件名称、媒体内容
        requestBody.addFormDataPart("file", file.getName(), fileBody);

        RequestBody body = requestBody.build();

        String requestTag = getRequestTagByURL(url);

        //创建Request
        Request.Builder build = new Request.Builder()
                .url(url).tag(requestTag).post(body);

        HashMap<String, String> headers = new HashMap<String, String>();
        //增加信息头
        for (String key : headers.keySet()) {
            build.header(key, headers.get(key));
        }
        build.addHeader("Accept", "application/json");
        build.addHeader("Accept", "text/json");
        build.addHeader("Accept", "text/javascript");
        build.addHeader("Accept", "text/html");
        build.addHeader("Accept", "text/css");
        build.addHeader("Accept", "text/plain");
        build.addHeader("Accept", "charset/UTF-8");

        Request request = build.build();


        Call call = okClient.newCall(request);

        call.enqueue(wrapCallbackWithTimeout(call, request, callback, timeout, false));

        return requestTag;
    }

    /*
    媒体内容起始上传位置
    @param url 上传地址
    @param type  文件传递内容类型
    @param byteString 媒体内容
    @param offset 媒体文件偏移值
    @param byteCount 媒体内容长度
    @param headers 请求头
    @param callback 回调
    @param timeoutMills 超时(ms)
     */
    public String asyncPostWithMediaContent(String url, MediaType type, byte[] byteString, int offset, int byteCount, HashMap<String, String> headers, LeaseHTTPCallback callback, int timeoutMills) {
        // Sends only byteCount bytes starting at offset: offset 1024 with byteCount 512 posts
        // bytes 1024 through 1535. OkHttp throws ArrayIndexOutOfBoundsException if that range
        // falls outside the array.
        RequestBody body = RequestBody.create(type, byteString, offset, byteCount);

        //回执标签
        String requestTag = getRequestTagByURL(url);

        Request request = new Request.Builder().url(url).
                tag(requestTag).
                post(body).build();

        //逐个增加信息头
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // Request is immutable, so each header rebuilds it; header replaces any earlier
                // value of the same name. This method adds no Accept headers.
                Request.Builder builder = request.newBuilder();
                builder.header(entry.getKey(), entry.getValue());
                request = builder.build();
            }
        }

        Call call = okClient.newCall(request);

        call.enqueue(wrapCallbackWithTimeout(call, request, callback, timeoutMills, false));

        return requestTag;
    }

    /*
  异步请求 post 方式
 */
    public String asyncPostWithTimeout(String url, String jsonStr, LeaseHTTPCallback callback, int timeoutMills, Map<String, String> headers) {
        return asyncPostWithTimeout(url, jsonStr, callback, timeoutMills, headers, false);
    }

    public String asyncPostWithTimeout(String url, String jsonStr, LeaseHTTPCallback callback, int timeoutMills, Map<String, String> headers, boolean hasUser) {

        String requestTag = getRequestTagByURL(url);
        Request.Builder builder = new Request.Builder().url(url).tag(requestTag);

        RequestBody body = RequestBody.create(MediaType_JSON, jsonStr);

        //逐个增加信息头
        if (headers != null) {
            for (String key : headers.keySet()) {
                // Only a key spelled exactly Content-Type switches the body's media type to the
                // header's value; the header itself is set either way.
                if (TextUtils.equals("Content-Type", key)) {
                    body = RequestBody.create(MediaType.parse(headers.get(key)), jsonStr);
                }
                builder.header(key, headers.get(key));
            }
        }

        Request request = builder.post(body).build();
        Call call = okClient.newCall(request);
        call.enqueue(wrapCallbackWithTimeout(call, request, callback, timeoutMills, hasUser));

        //返回请求tag信息
        return requestTag;
    }


    //指定超时时间时的简单接口
    public String asyncPostWithTimeout(String url, String jsonStr, LeaseHTTPCallback callback, int timeoutMills) {
        return asyncPostWithTimeout(url, jsonStr, callback, timeoutMills, null);
    }


    //指定超时时间 (传参是一个map) 【适用于有对象转方式的接口】
    public String asyncPost(String url, Map<String, Object> paramMap, LeaseHTTPCallback callback, int timeoutMills, Map<String, String> headers) {
        // The map is serialised with fastjson through JsonUtils.toJson and sent as a JSON string
        // body.
        String jsonStr = JsonUtils.toJson(paramMap);
        return asyncPostWithTimeout(url, jsonStr, callback, timeoutMills, headers);
    }

    public String asyncPost(String url, Map<String, Object> paramMap, LeaseHTTPCallback callback, int timeoutMills) {
        String jsonStr = JsonUtils.toJson(paramMap);
        return asyncPostWithTimeout(url, jsonStr, callback, timeoutMills);
    }

    //使用默认超时  【直接传参为json的方式】
    public String asyncPost(String url, String jsonStr, LeaseHTTPCallback callback) {
        return asyncPostWithTimeout(url, jsonStr, callback, kDefaultTimeout);
    }

    /*
    同步执行  post
     */

    public Response syncPostWithTimeout(String url, String jsonStr, int timeout) {
        // Blocking POST with no tag or timer, so cancelRequest cannot reach it. Android rejects
        // network I/O on the main thread, so call this elsewhere. Returns null on IOException; the
        // caller owns and must close a returned Response.
        RequestBody requestBody = RequestBody.create(MediaType_JSON, jsonStr);
        Request request = new Request.Builder().url(url).post(requestBody).build();
        // newBuilder shares okClient's pool and dispatcher but applies clamped timeouts only to
        // this call: timeout 3000 becomes 30000 ms, 60000 stays 60000.
        Call call = okClient.newBuilder()
                .connectTimeout(formatTimeout(timeout), TimeUnit.MILLISECONDS)
                .readTimeout(formatTimeout(timeout), TimeUnit.MILLISECONDS)
                .build()
                .newCall(request);

        try {
            return call.execute();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public Response syncPost(String url, String jsonStr) {
        return syncPostWithTimeout(url, jsonStr, kDefaultTimeout);
    }

    /*
    由请求参数拼接请求头对象(fastJson框架)
     */
    public static JSONObject buildRequestHeadForFastjson( Map<String, Object> params) {
        // Requires HttpConfig.init to have run; otherwise getHttpConfig throws
        // NullPointerException.
        return HttpConfig.getHttpConfig().httpHeaderFactory.getFastJsonHead(params);
    }

    /*
    由请求参数拼接请求头对象(基于JSONOBject)
     */

    public static org.json.JSONObject buildRequestHead(HashMap<String, Object> params) {
        return HttpConfig.getHttpConfig().httpHeaderFactory.getJSONHead(params);
    }


    //静态类，带超时标记的请求异步响应回调
    private static class CallbackWithTimeout implements LeaseHTTPCallback {

        /**
         * Set only when the timer's exception is the first result delivered.
         */
        protected boolean mTimeout = false;

        /**
         * Set by the first result handed to the caller's callback.
         */
        private boolean mDone = false;

        /**
         * Returns true only for the first caller, so one result reaches the caller's callback.
         */
        protected synchronized boolean markDone() {
            if (mDone) return false;
            mDone = true;
            return true;
        }

        /**
         * Base methods do nothing; wrapCallbackWithTimeout supplies the real handling in an
         * anonymous subclass.
         */
        @Override
        public void onFailure(Call call, IOException e) {

        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
        }
    }

    /*
  网络类超时handler
  @param  looper  在构造方法中，以looper限制runnable运行的线程
  @param  request 请求对象
 */
    private static class OkHandler extends Handler {
        /**
         * The call passed to onFailure when the timer fires.
         */
        public Call request;

        OkHandler(Looper looper) {
            super(looper);
        }

        /**
         * Runs on the shared thread when the delay ends and feeds the shared timeout exception to
         * the wrapper held in msg.obj.
         */
        @Override
        public void handleMessage(Message msg) {
            ((CallbackWithTimeout) msg.obj).onFailure(request, timeoutException);
        }
    }


    /**
     * Returns a callback that forwards one result to responseCallback, and schedules the timeout
     * before the call is enqueued. A null call returns null with no timer.
     */
    private CallbackWithTimeout wrapCallbackWithTimeout(Call call, Request request, final LeaseHTTPCallback responseCallback, int timeoutMills, final boolean hasHead) {
        if (call == null) {
            return null;
        }

        // One handler per request, all on the shared looper.
        final OkHandler handler = new OkHandler(sharedThread.getLooper());
        handler.request = call;

        Message msg = Message.obtain();
        // what 0 pairs with removeMessages(0, this) in the callbacks below; the delay sent next is
        // clamped by formatTimeout, so 2000 ms becomes 30000.
        msg.what = 0;

        //超时后反馈
        handler.sendMessageDelayed(msg, formatTimeout(timeoutMills));

        //网络超时后的callback(针对网络请求中的超时)
        final CallbackWithTimeout callbackWithTimeout = new CallbackWithTimeout() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Clears the pending timer. A timeout does not cancel the call: it keeps running,
                // and its later result is ignored because markDone already returned true.
                handler.removeMessages(0, this);
                //已取消不回调
                if (call.isCanceled()) return;

                //如果尚未回调
                if (markDone()) {
                    // IOException does not override equals, so this is an identity check against
                    // the shared timeout exception.
                    if (timeoutException.equals(e)) {
                        mTimeout = true;
                    }
                    if (responseCallback != null) {
                        responseCallback.onFailure(call, e);
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Called on an OkHttp thread; removing the message stops the timer from reporting
                // after a real result.
                handler.removeMessages(0, this);

                if (call.isCanceled()) {
                    // Closing frees the connection of a response nobody will read.
                    if (response != null) response.close();
                    return;
                }
                if (markDone()) {
                    // isSuccessful means a 200 to 299 status; a 404, for example, goes to
                    // onFailure as a SOAIOException carrying the unclosed response.
                    if (response != null && response.isSuccessful()) {
                        if (responseCallback != null) {
                            responseCallback.onResponse(call, response);
                        }
                    } else {
                        //请求失败了
                        if (responseCallback != null) {
                            responseCallback.onFailure(call, new SOAIOException("Http Response error", response));
                        }

                    }
                } else if (response != null) {
                    // A response arriving after the timer or another result won is closed so its
                    // connection is released.
                    response.close();
                }
            }
        };

        // Set on the message already queued, so handleMessage and removeMessages(0, this) find
        // this wrapper through obj.
        msg.obj = callbackWithTimeout;
        return callbackWithTimeout;
    }

    /*
    构造回执标签
     */
    private String getRequestTagByURL(String url) {
        // Tag format is RequestTag:<path>:<millis>; a URL with path /api/user and query id=1 at
        // millisecond 123456 gives RequestTag:/api/user:123456. An empty URL uses -- as the path.
        // Two requests to one path in the same millisecond share a tag, so cancelling one cancels
        // both.
        String requestTag = "RequestTag:";
        String uriPath = "--";
        if (!TextUtils.isEmpty(url)) {
            Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
            uriPath = uriBuilder.build().getPath();
        }
        requestTag += uriPath;
        requestTag += ":";
        requestTag += System.currentTimeMillis();

        return requestTag;
    }

    /*
    验证超时时长
     */
    private int formatTimeout(int timeoutMills) {
        // Values below 5000 or above 120000 ms, including zero and negatives, become 30000: 4000
        // gives 30000, 120000 stays.
        if (timeoutMills < kMinTimeout || timeoutMills > kMaxTimeout) {
            timeoutMills = kDefaultTimeout;
        }
        return timeoutMills;
    }
}
