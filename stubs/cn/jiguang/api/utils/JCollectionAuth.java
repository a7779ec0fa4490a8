// Stand-in for the JCore SDK's data-collection consent switch (cn.jiguang.api.utils.JCollectionAuth): only keeps it.
package cn.jiguang.api.utils;

import android.content.Context;

public class JCollectionAuth {
    private static boolean sAuth;

    public static void setAuth(Context context, boolean auth) {
        sAuth = auth;
    }
}
