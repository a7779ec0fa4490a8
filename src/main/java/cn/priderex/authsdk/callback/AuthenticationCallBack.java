package cn.priderex.authsdk.callback;

/**
 * Result of an identity check started with PriderexAuthSDK.start().
 */
public interface AuthenticationCallBack {
    void onAuthenticationSuccessful();

    void onAuthenticationFailed(int code, String error);
}
