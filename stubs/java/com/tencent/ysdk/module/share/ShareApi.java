/* Stand-in for Tencent YSDK (a sign-in service that no registry serves): only the members that the YYB channel calls. */
package com.tencent.ysdk.module.share;

/** Keeps the registered share callback, through which the share outcome is delivered. */
public class ShareApi {

    private static final ShareApi INSTANCE = new ShareApi();
    public ShareCallBack shareCallBack;

    public static ShareApi getInstance() {
        return INSTANCE;
    }

    public void regShareCallBack(ShareCallBack callBack) {
        shareCallBack = callBack;
    }
}
