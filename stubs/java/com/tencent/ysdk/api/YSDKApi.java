/* Stand-in for Tencent YSDK (a sign-in service that no registry serves): only the members that the YYB channel calls. */
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.login.IYsdkLoginCallback;
import com.tencent.ysdk.framework.login.YsdkLoginConfig;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.ArrayList;
import java.util.List;

/**
 * What YSDK answers by itself (login on a platform, auto login, logout) it answers at once through
 * the registered UserListener, with ids made from the platform and a login count. What waits for a
 * person or Tencent's server (the login screen, kick-out, anti-addiction notices) is left to the
 * caller: the registered listeners and the login-UI callback are kept here in public fields. Calls
 * that only have effects inside YSDK are recorded so that they can be seen. No screens.
 */
public class YSDKApi {

    /** The flag of an auto login when there is no session to log in with. */
    public static final int FLAG_NO_SESSION = 3100;

    public static String mainActivity;
    public static boolean sensitivePermissionSwitch;
    public static boolean initialised;
    public static int gameStartCount;
    public static int gameEndCount;
    public static int debugIconCount;
    public static int loginCount;
    public static final List<Integer> activityResults = new ArrayList<>();
    public static final List<AntiAddictRet> reportedExecutions = new ArrayList<>();

    public static UserListener userListener;
    public static BuglyListener buglyListener;
    public static AntiAddictListener antiAddictListener;
    public static YsdkLoginConfig loginUiConfig;
    public static IYsdkLoginCallback loginUiCallback;

    private static ePlatform session;

    public static void setMainActivity(String className) {
        mainActivity = className;
    }

    public static void setSensitivePermissionSwitchStatus(boolean on) {
        sensitivePermissionSwitch = on;
    }

    public static void init(boolean autoLogin) {
        initialised = true;
    }

    public static void setUserListener(UserListener listener) {
        userListener = listener;
    }

    public static void setBuglyListener(BuglyListener listener) {
        buglyListener = listener;
    }

    public static void setAntiAddictListener(AntiAddictListener listener) {
        antiAddictListener = listener;
    }

    public static void login(ePlatform platform) {
        session = platform;
        loginCount++;
        UserLoginRet ret = new UserLoginRet();
        ret.flag = 0;
        ret.platform = platform.val();
        ret.open_id = "openid_" + platform.name().toLowerCase();
        ret.pf = "yyb_" + platform.name().toLowerCase();
        ret.pf_key = "pfkey_" + ret.open_id;
        ret.accessToken = "token_" + ret.open_id + "_" + loginCount;
        ret.payToken = "paytoken_" + ret.open_id + "_" + loginCount;
        notifyLogin(ret);
    }

    /** Logs in again on the platform of the current session; fails when there is none. */
    public static void autoLogin() {
        if (session != null) {
            login(session);
            return;
        }
        UserLoginRet ret = new UserLoginRet();
        ret.flag = FLAG_NO_SESSION;
        ret.msg = "no session to log in with";
        notifyLogin(ret);
    }

    public static void loginWithUi(YsdkLoginConfig config, Activity activity, IYsdkLoginCallback callback) {
        loginUiConfig = config;
        loginUiCallback = callback;
    }

    public static void logout() {
        session = null;
    }

    public static void setAntiAddictGameStart() {
        gameStartCount++;
    }

    public static void setAntiAddictGameEnd() {
        gameEndCount++;
    }

    public static void reportAntiAddictExecute(AntiAddictRet ret, long timeMillis) {
        reportedExecutions.add(ret);
    }

    public static void showDebugIcon(Activity activity) {
        debugIconCount++;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        activityResults.add(requestCode);
    }

    private static void notifyLogin(UserLoginRet ret) {
        if (userListener != null) {
            userListener.OnLoginNotify(ret);
        }
    }
}
