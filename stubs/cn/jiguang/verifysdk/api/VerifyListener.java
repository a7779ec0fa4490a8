// Stand-in for the JVerification (one-tap sign-in) SDK's callback VerifyListener (cn.jiguang.verifysdk.api).
package cn.jiguang.verifysdk.api;

public interface VerifyListener {
    void onResult(int code, String token, String content);
}
