// Stand-in for the JVerification (one-tap sign-in) SDK's callback JVerifyUIClickCallback (cn.jiguang.verifysdk.api).
package cn.jiguang.verifysdk.api;

public interface JVerifyUIClickCallback {
    void onClicked(android.content.Context context, android.view.View view);
}
