// Stand-in for the JVerification (one-tap sign-in) SDK's callback AuthPageEventListener (cn.jiguang.verifysdk.api).
package cn.jiguang.verifysdk.api;

public abstract class AuthPageEventListener {
    public abstract void onEvent(int cmd, String msg);
}
