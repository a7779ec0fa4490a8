// Stand-in for the WeChat OpenSDK: a request handed to WeChat (com.tencent.mm.opensdk.modelbase.BaseReq).
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();

    /** Puts the request's own fields into the intent handed to WeChat. */
    public void toBundle(android.content.Intent intent) {
    }
}
