/* Stand-in for Tencent YSDK (a sign-in service that no registry serves): only the members that the YYB channel calls. */
package com.tencent.ysdk.framework.login;

/** Handed to the login-UI callback on success; the channel calls nothing on it. */
public interface IYsdkLoginController {
}
