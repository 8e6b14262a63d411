/* Stand-in for Tencent YSDK (a sign-in service that no registry serves): only the members that the YYB channel calls. */
package com.tencent.ysdk.module.user;

/** Friend relations; the channel reads nothing from it. */
public class UserRelationRet {
}
