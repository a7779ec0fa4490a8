package cn.priderex.authsdk.http;

/**
 * Told on the main thread how a request sent with HttpClient ended (status: the HTTP status, or -1
 * when the server could not be reached).
 */
public interface HttpRequestListener {
    void onHttpRequestSuccess(HttpRequest httpRequest, int status);

    void onHttpRequestError(HttpRequest httpRequest, int status);
}
