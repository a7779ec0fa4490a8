// Stand-in for the JPush SDK's command result (cn.jpush.android.api.CmdMessage).
package cn.jpush.android.api;

import android.os.Bundle;

public class CmdMessage {
    public int cmd;
    public Bundle extra;
}
