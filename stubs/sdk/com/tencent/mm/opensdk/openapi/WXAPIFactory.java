// Stand-in for the WeChat open SDK (a sign-in and billing service, not rebuilt): WeChat counts as
// installed when the package manager knows com.tencent.mm; sendReq keeps the request in lastReq,
// hands it to nobody and never answers, so no sign-in or payment ever completes.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXAPIFactory {
    public static BaseReq lastReq;

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendReq(BaseReq req) {
                lastReq = req;
                return isWXAppInstalled();
            }
        };
    }
}
