package com.misarel.gsp.android;

import com.misarel.gsp.android.httpdns.IHttpDns;

/**
 * What the SDK's caller hands in for the whole process: the HttpDns resolver, none by default.
 */
public class BasicEnvironment {

    private static final BasicEnvironment INSTANCE = new BasicEnvironment();
    private volatile IHttpDns httpDns;

    public static BasicEnvironment getInstance() {
        return INSTANCE;
    }

    public IHttpDns getHttpDns() {
        return httpDns;
    }

    public void setHttpDns(IHttpDns httpDns) {
        this.httpDns = httpDns;
    }
}
