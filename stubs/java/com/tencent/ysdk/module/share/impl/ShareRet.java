/* Stand-in for Tencent YSDK (a sign-in service that no registry serves): only the members that the YYB channel calls. */
package com.tencent.ysdk.module.share.impl;

public class ShareRet {

    public String retMsg;

    public ShareRet(String retMsg) {
        this.retMsg = retMsg;
    }
}
