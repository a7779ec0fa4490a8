// Stand-in for the JVerification SDK's login-page settings (cn.jiguang.verifysdk.api.LoginSettings).
package cn.jiguang.verifysdk.api;

/**
 * Settings are only stored here; the SDK acts on them.
 */
public class LoginSettings {
    private boolean autoFinish = true;
    private int timeout;
    private AuthPageEventListener authPageEventListener;

    public void setAutoFinish(boolean autoFinish) {
        this.autoFinish = autoFinish;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setAuthPageEventListener(AuthPageEventListener listener) {
        this.authPageEventListener = listener;
    }
}
