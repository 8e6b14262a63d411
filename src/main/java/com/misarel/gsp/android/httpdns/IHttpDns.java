package com.misarel.gsp.android.httpdns;

import java.util.List;

/**
 * Resolves a host name outside the system DNS. An empty list, or "0" first, means not resolved.
 */
public interface IHttpDns {

    List<String> getAddrByName(String host);
}
