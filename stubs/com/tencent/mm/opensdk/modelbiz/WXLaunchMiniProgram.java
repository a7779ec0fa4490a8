// Stand-in for the WeChat OpenSDK: request to open a mini program (com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram).
package com.tencent.mm.opensdk.modelbiz;

import android.content.Intent;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXLaunchMiniProgram {
    public static class Req extends BaseReq {
        public static final int MINIPROGRAM_TYPE_RELEASE = 0;

        public String userName;
        public String path;
        public int miniprogramType;

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM;
        }

        @Override
        public void toBundle(Intent intent) {
            // Writes into the Intent itself, whereas the OpenSDK's toBundle fills a Bundle.
            intent.putExtra("_launch_wxminiprogram_username", userName)
                    .putExtra("_launch_wxminiprogram_path", path)
                    .putExtra("_launch_wxminiprogram_type", miniprogramType);
        }
    }
}
