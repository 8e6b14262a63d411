/* Stand-in for Tencent YSDK (a sign-in service that no registry serves): only the members that the YYB channel calls. */
package com.tencent.ysdk.module.user;

public interface UserListener {

    void OnLoginNotify(UserLoginRet ret);

    void OnRelationNotify(UserRelationRet ret);

    void OnWakeupNotify(WakeupRet ret);
}
