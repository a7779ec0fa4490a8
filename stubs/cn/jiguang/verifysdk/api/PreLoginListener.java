// Stand-in for the JVerification (one-tap sign-in) SDK's callback PreLoginListener (cn.jiguang.verifysdk.api).
package cn.jiguang.verifysdk.api;

public interface PreLoginListener {
    void onResult(int code, String content);
}
