/* Stand-in for Tencent YSDK (a sign-in service that no registry serves): only the members that the YYB channel calls. */
package com.tencent.ysdk.module.user;

public class WakeupRet {

    public int flag;
    public int platform;
}
