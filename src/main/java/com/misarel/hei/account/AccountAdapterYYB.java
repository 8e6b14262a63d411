/*
 * Connects the account layer to YSDK login. login chooses among auto-login, direct ePlatform.QQ or
 * WX login, the YSDK login UI, and guest login, based on the requested type and the one stored
 * under "he_yyb_logintype". Results come back either through the IYsdkLoginCallback given to
 * loginWithUi or through userListener. initAccount registers userListener and stores the Activity
 * its handlers use, so it must run first. Successful logins copy tokens into static SdkConfigYYB
 * fields, which onLogin then reads. Failures clear the stored type so the next call does not
 * auto-login.
 */
package com.misarel.hei.account;

import android.app.Activity;
import android.text.TextUtils;

import com.misarel.hei.adapter.callback.ChannelSDKCallback;
import com.misarel.hei.adapter.callback.ChannelSDKLoginCallback;
import com.misarel.hei.adapter.function.AccountAdapterBase;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.misarel.hei.android.utils.PropertiesUtils;
import com.misarel.hei.basic.SdkConfigYYB;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.login.IYsdkLoginCallback;
import com.tencent.ysdk.framework.login.IYsdkLoginController;
import com.tencent.ysdk.framework.login.YsdkLoginConfig;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;

/**
 * 账号相关功能适配
 */
public class AccountAdapterYYB extends AccountAdapterBase {
    private static final String TAG = "[AccountYYB] ";
    public static boolean callLogin = false;
    private static final String REAL_NAME_FAIL_TIP = "根据国家防沉迷通知的相关要求和腾讯最新强化的防沉迷策略所有用户必须使用真实有效身份信息进行实名认证,建议您完完成实名认证再登录进行游戏。";
    /**
     * Set only by initAccount and used by userListener's handlers. The kick-out handler in login
     * uses login's own activity parameter instead.
     */
    private Activity activity;
    /**
     * The callback from the most recent login call. userListener reports to it, so a later login
     * replaces the target of pending results.
     */
    private ChannelSDKLoginCallback callback;
    /**
     * yyb登出
     */
    public static void logout(Activity activity) {
        try {
            // 调用SDK注销
            Class<?> cls = Class.forName("com.misarel.hei.android.helper.HeSDKAccountHelper");
            Method method = cls.getMethod("logout", Activity.class, String.class);
            Object object = cls.newInstance();
            method.invoke(object, activity, "yyb");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public boolean login(Activity activity, boolean showLogin, String loginType, final ChannelSDKLoginCallback callback) {
        this.callback = callback;
        callLogin = true;
        String lastLoginType = HeSharedPreferences.getString(activity, "he_yyb_logintype");
        HeLog.d(TAG + "YSDK  loginType : "+lastLoginType);
        if(!TextUtils.isEmpty(lastLoginType) && !TextUtils.isEmpty(loginType) && loginType.equals(lastLoginType)){
            HeLog.d(TAG + "YSDK  自动登陆 : "+loginType);
            YSDKApi.autoLogin();
        }else{
            clearAccount();
            YSDKApi.logout();
            if(!TextUtils.isEmpty(loginType) && loginType.equals("yyb_qq")){
                YSDKApi.login(ePlatform.QQ);
                HeLog.d(TAG + "YSDK  QQ登录 : "+loginType);
                // Only the QQ and WeChat paths store the type. The "yyb" UI path and guest login
                // store nothing, so they never lead to auto-login.
                HeSharedPreferences.put(activity, "he_yyb_logintype",loginType);
            }else if(!TextUtils.isEmpty(loginType) && loginType.equals("yyb_wechat")){
                YSDKApi.login(ePlatform.WX);
                HeLog.d(TAG + "YSDK  微信登录 : "+loginType);
                HeSharedPreferences.put(activity, "he_yyb_logintype",loginType);
            }else if(!TextUtils.isEmpty(loginType) && loginType.equals("yyb")){
                final String mainClass = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(activity,"gsp_main_class");
                // Configures the login UI with phone login off, YSDK auto-login off, and the
                // anti-addiction check and dialog on. The coupon view is tied to the activity
                // class named by gsp_main_class in the asset config.
                YSDKApi.loginWithUi(new YsdkLoginConfig.Builder().configPhoneLoginPlatform(false).configCouponViewShownInActivityClassName(mainClass).
                        configYsdkAutoLogin(false).configSkipYsdkAntiAddiction(false).configYsdkAntiAddictionDialog(true).create(), activity, new IYsdkLoginCallback() {
                    @Override
                    public void onYsdkLoginSuccess(UserLoginRet userLoginRet, IYsdkLoginController iYsdkLoginController) {
                        HeLog.d("YYB onYsdkLoginSuccess："+userLoginRet.toString());
                        // When flag is not 0 the account is not saved. onLogin below then passes
                        // the empty values that clearAccount set before this login.
                        if(userLoginRet.flag == 0){
                            saveAccount(userLoginRet);
                        }
                        if(!TextUtils.isEmpty(userLoginRet.open_id)){
                            YSDKApi.setAntiAddictGameStart();
                        }
                        if(callback != null){
                            JSONObject extraInfoJson = new JSONObject();
                            try {
                                // Maps the platform to subChannel "qq", "wechat" or "mobile". Any
                                // other platform leaves extraInfoJson as "{}".
                                if(userLoginRet.platform == ePlatform.QQ.val()){
                                    extraInfoJson.put("subChannel", "qq");
                                }else if(userLoginRet.platform == ePlatform.WX.val()){
                                    extraInfoJson.put("subChannel", "wechat");
                                }
                                if(userLoginRet.platform == ePlatform.Phone.val()){
                                    extraInfoJson.put("subChannel", "mobile");
                                }
                            } catch (JSONException e) {
                            }
                            callback.onLogin(SdkConfigYYB.accessToken, SdkConfigYYB.openid, extraInfoJson.toString());
                        }
                    }

                    @Override
                    public boolean onYsdkLoginFail(UserLoginRet userLoginRet) {
                        HeLog.d("YYB onYsdkLoginFail："+userLoginRet.toString());
                        if (callback != null) {
                            callback.onFailed(0, "登录状态失效，请重新登录");
                        }
                        return false;
                    }

                    @Override
                    public void onYsdkLoginKickOut(UserLoginRet userLoginRet) {
                        HeLog.d("YYB onYsdkLoginKickOut："+userLoginRet.toString());
                        // A kick-out runs the two-argument helper logout with "yyb", using the
                        // Activity passed to login.
                        AccountAdapterYYB.logout(activity);
                    }

                    @Override
                    public void onYsdkLoginUiClose(UserLoginRet userLoginRet) {
                        HeLog.d("YYB onYsdkLoginUiClose："+userLoginRet.toString());
                        if(callback != null){
                            // Closing the UI reports code 1 with an empty message, the same code
                            // userListener uses for flags 1001 and 2002.
                            callback.onFailed(1, "");
                        }
                    }

                    @Override
                    public void onAntiAddictionLoginLimit(AntiAddictRet antiAddictRet) {
                        // Anti-addiction limits are only logged here; callback gets no result from
                        // this handler or onAntiAddictionTimeLimit.
                        HeLog.d("YYB onAntiAddictionLoginLimit："+antiAddictRet.toString());
                    }

                    @Override
                    public void onAntiAddictionTimeLimit(AntiAddictRet antiAddictRet) {
                        HeLog.d("YYB onAntiAddictionTimeLimit："+antiAddictRet.toString());
                    }
                });
            }else{
                // Guest login results arrive only through userListener, and no login type is
                // stored.
                YSDKApi.login(ePlatform.Guest);
                HeLog.d(TAG + "YSDK  游客登录!!");
            }
        }
        return false;
    }

    @Override
    public boolean logout(Activity activity, ChannelSDKCallback callback) {
        HeSharedPreferences.put(activity, "he_yyb_logintype","");
        YSDKApi.logout();
        clearAccount();
        YSDKApi.setAntiAddictGameEnd();
        callback.onResult(1, 0, "");
        return false;
    }
    /**
     * Receives results from autoLogin and login(platform). Flag 0 saves the account and reports
     * onLogin with "" as extra info, not JSON as in the UI path. 1001 and 2002 report code 1, and
     * 3101 reports 1001 with the real-name tip. 3105 logs out through the helper, and 3103 is only
     * logged. Any other flag reports code 0. Every failure branch except 3103 clears the stored
     * login type.
     */
    UserListener userListener = new UserListener() {
        @Override
        public void OnLoginNotify(final UserLoginRet ret) {
            HeLog.d(TAG + "YSDK login callback, UserLoginRet = "+ret.toString());
            HeLog.d(TAG + "YSDK login callback, flag = "+ret.flag);
            switch (ret.flag) {
                case 0: {
                    saveAccount(ret);
                    if(!TextUtils.isEmpty(ret.open_id)){
                        YSDKApi.setAntiAddictGameStart();
                    }
                    if(callback != null){
                        callback.onLogin(SdkConfigYYB.accessToken, SdkConfigYYB.openid, "");
                    }
                    break;
                }
                case 1001:
                case 2002: {
                    if(callback != null){
                        callback.onFailed(1, "");
                    }
                    HeSharedPreferences.put(activity, "he_yyb_logintype","");
                    break;
                }
                case 3105: {
                    HeLog.e(TAG + "YSDK  Login_User_Logout");
                    // Uses the activity field, which holds null if initAccount has not run.
                    LogoutAccount(activity);
                    break;
                }
                case 3101: {
                    HeLog.d(TAG + "当前用户未实名");
                    if(callback != null){
                        callback.onFailed(1001, REAL_NAME_FAIL_TIP);
                    }
                    HeSharedPreferences.put(activity, "he_yyb_logintype","");
                    break;
                }
                case 3103: {
                    HeLog.d(TAG + "当前用户未实名");
                    break;
                }
                default: {
                    HeLog.e(TAG + "UserLoginRet = "+ ret.toString());
                    if(callback != null){
                        callback.onFailed(0, "登录状态失效，请重新登录");
                    }
                    HeSharedPreferences.put(activity, "he_yyb_logintype","");
                }
                break;
            }
        }

        @Override
        public void OnRelationNotify(UserRelationRet userRelationRet) {
            //END YSDK用户关系链返回到这里来
        }

        @Override
        public void OnWakeupNotify(WakeupRet ret) {
            // Wakeup events are only logged; they do not start a login.
            HeLog.d(TAG + "YSDK login callback, OnWakeupNotify, flag = "+ret.flag);
            HeLog.d(TAG + "YSDK login callback, OnWakeupNotify, platform = "+ret.platform);
        }
    };
    /**
     * Must run before any YSDK login result arrives, since userListener's handlers depend on the
     * activity field set here.
     */
    public void initAccount(Activity activity) {
        this.activity = activity;
        HeLog.d(TAG + "YSDK  initAccount!!");
        YSDKApi.setUserListener(userListener);
    }

    /**
     * 保存登录信息回调
     */
    public void saveAccount(UserLoginRet ret) {
        SdkConfigYYB.openid = ret.open_id;
        SdkConfigYYB.pf = ret.pf;
        SdkConfigYYB.pf_key = ret.pf_key;
        SdkConfigYYB.platform = ret.platform;
        SdkConfigYYB.accessToken = ret.getAccessToken();
        SdkConfigYYB.payToken = ret.getPayToken();
    }
    /**
     * Resets the same fields to empty strings and platform 0.
     */
    public void clearAccount() {
        SdkConfigYYB.openid = "";
        SdkConfigYYB.pf = "";
        SdkConfigYYB.pf_key = "";
        SdkConfigYYB.platform = 0;
        SdkConfigYYB.accessToken = "";
        SdkConfigYYB.payToken = "";
    }

    @Override
    public String getChannelAppId() {
        return SdkConfigYYB.appId;
    }
    /**
     * Unlike the static logout, calls the one-argument helper logout(Activity) and passes no
     * channel name.
     */
    public void LogoutAccount(Activity activity) {
        try {
            // 调用SDK注销
            Class<?> cls = Class.forName("com.misarel.hei.android.helper.HeSDKAccountHelper");
            Method method = cls.getMethod("logout", Activity.class);
            Object object = cls.newInstance();
            method.invoke(object, activity);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
