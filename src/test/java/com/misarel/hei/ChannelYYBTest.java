/*
 * Each test starts from a reset YSDKApi, with its static flags and listeners cleared and any
 * session logged out. It then builds a new Activity, runs onCreateApplication, onCreate and
 * onUserAgreed, and takes the "yyb" account adapter from the factory. The tests then act as YSDK
 * would, invoking the listeners the adapter registered (login screen, login notices,
 * anti-addiction, share). They check what reaches the game's callback in results, which login type
 * HeSharedPreferences keeps, and the counters on YSDKApi. Dialogs, popups and the delayed share
 * failure are observed through Robolectric shadows and the main looper.
 */
package com.misarel.hei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.misarel.hei.account.AccountAdapterYYB;
import com.misarel.hei.adapter.ChannelAdapterFactory;
import com.misarel.hei.adapter.callback.ChannelSDKLoginCallback;
import com.misarel.hei.adapter.constants.ResultCode;
import com.misarel.hei.adapter.function.AccountAdapterBase;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.misarel.hei.basic.BasicAdapterYYB;
import com.misarel.hei.basic.SdkConfigYYB;
import com.misarel.hei.share.ShareAdapterYYB;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.share.ShareApi;
import com.tencent.ysdk.module.share.impl.ShareRet;
import com.tencent.ysdk.module.user.UserLoginRet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The YYB channel as a game drives it: BasicAdapterYYB and the "yyb" account adapter over the YSDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChannelYYBTest {

    /**
     * The key under which the adapter remembers the last QQ or WeChat login type. "" means no type
     * is stored.
     */
    private static final String LOGIN_TYPE = "he_yyb_logintype";
    /**
     * Code 0 with the Chinese expired-login message, in the format loginCallback writes.
     */
    private static final String EXPIRED = "failed:0:登录状态失效，请重新登录";

    /**
     * Each callback appends one string, "login:token:uid:extra" or "failed:code:msg", so both
     * order and content can be compared in a single assertion.
     */
    private final List<String> results = new ArrayList<>();
    private final ChannelSDKLoginCallback loginCallback = new ChannelSDKLoginCallback() {
        @Override
        public void onLogin(String token, String uid, String extraInfo) {
            results.add("login:" + token + ":" + uid + ":" + extraInfo);
        }

        @Override
        public void onFailed(int code, String msg) {
            results.add("failed:" + code + ":" + msg);
        }
    };
    private Activity activity;
    private BasicAdapterYYB basic;
    private AccountAdapterBase account;

    @Before
    public void startGame() {
        // YSDKApi keeps static state across tests in one JVM, so every field the adapter touches
        // is reset here. YSDKApi.logout drops any session left over from an earlier test.
        YSDKApi.initialised = false;
        YSDKApi.userListener = null;
        YSDKApi.antiAddictListener = null;
        YSDKApi.buglyListener = null;
        YSDKApi.reportedExecutions.clear();
        YSDKApi.logout();
        // Cleared so that the later check that onUserAgreed sets this callback is meaningful.
        ShareApi.getInstance().shareCallBack = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        basic = new BasicAdapterYYB();
        // Same order as Example: Application first, then Activity, then the user's agreement.
        basic.onCreateApplication(RuntimeEnvironment.getApplication());
        basic.onCreate(activity);
        basic.onUserAgreed(activity);
        // The factory keeps this object for the whole process, so the same adapter serves every
        // test.
        account = ChannelAdapterFactory.getInstance().getChannelAdapter("yyb").getAccountAdapter();
    }

    private String storedType() {
        return HeSharedPreferences.getString(activity, LOGIN_TYPE);
    }

    /**
     * Sends a login notice with only the flag set, the way YSDK's user listener receives it.
     */
    private void notice(int flag) {
        UserLoginRet ret = new UserLoginRet();
        ret.flag = flag;
        YSDKApi.userListener.OnLoginNotify(ret);
    }

    /**
     * In these tests, ret 0 is acted on and ret 1 is ignored. Type 1 shows an alert dialog and
     * type 3 shows a web popup loading url.
     */
    private AntiAddictRet antiAddict(int ret, int type) {
        AntiAddictRet notice = new AntiAddictRet();
        notice.ret = ret;
        notice.type = type;
        notice.title = "健康游戏";
        notice.content = "今日游戏时间已用完";
        notice.url = "https://antiaddiction.example.test/notice";
        return notice;
    }

    /**
     * Robolectric's window manager lists views added straight to the window, which is where the
     * anti-addiction popup appears.
     */
    private List<View> windowViews() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    @Test
    public void applicationStartReadsTheAssetsConfig() {
        // These values come from the assets config read in onCreateApplication.
        assertEquals("1450012345", account.getChannelAppId());
        assertEquals("demoMidasAppKey", SdkConfigYYB.midasAppkey);
        assertEquals("buyGoods", SdkConfigYYB.PAYTYPE);
        assertEquals("com.misarel.game.MainActivity", YSDKApi.mainActivity);
        assertSame(account, ChannelAdapterFactory.getInstance().getChannelAdapter("yyb").getAccountAdapter());
    }

    @Test
    public void userAgreedInitialisesYsdkAndRegistersListeners() {
        assertTrue(YSDKApi.initialised);
        assertNotNull(YSDKApi.userListener);
        assertNotNull(YSDKApi.buglyListener);
        assertNotNull(YSDKApi.antiAddictListener);
        assertNotNull(ShareApi.getInstance().shareCallBack);
    }

    @Test
    public void loginDispatchesByTypeAndRemembersPlatformLogins() {
        // yyb_qq logs in through QQ. The token ends in digits, and the extra is empty.
        account.login(activity, true, "yyb_qq", loginCallback);
        assertTrue(results.get(0).matches("login:token_openid_qq_\\d+:openid_qq:"));
        assertEquals("yyb_qq", storedType());

        account.login(activity, true, "yyb_wechat", loginCallback);
        assertTrue(results.get(1).matches("login:token_openid_wx_\\d+:openid_wx:"));
        assertEquals("yyb_wechat", storedType());

        // Any other type logs in as guest and leaves the stored type at yyb_wechat; only QQ and
        // WeChat types are stored.
        account.login(activity, true, "anything", loginCallback);
        assertTrue(results.get(2).matches("login:token_openid_guest_\\d+:openid_guest:"));
        assertEquals("yyb_wechat", storedType());
    }

    @Test
    public void sameTypeAutoLogsInAndFailsWithoutSession() {
        account.login(activity, true, "yyb_qq", loginCallback);
        // A second login with the stored type raises loginCount by exactly one and succeeds again.
        int logins = YSDKApi.loginCount;
        account.login(activity, true, "yyb_qq", loginCallback);
        assertEquals(logins + 1, YSDKApi.loginCount);
        assertTrue(results.get(1).matches("login:token_openid_qq_\\d+:openid_qq:"));

        YSDKApi.logout(); // a new process: the type is stored, YSDK holds no session
        account.login(activity, true, "yyb_qq", loginCallback);
        // A stored type with no YSDK session gives the expired failure, and the stored type is
        // cleared.
        assertEquals(EXPIRED, results.get(2));
        assertEquals("", storedType());
    }

    @Test
    public void loginScreenReportsSubChannelAndItsFailures() {
        account.login(activity, true, "yyb", loginCallback);
        // Opening the login screen points the coupon view at the configured main activity.
        assertEquals("com.misarel.game.MainActivity", YSDKApi.loginUiConfig.couponViewShownInActivityClassName);
        // Each platform picked on the screen maps to a subChannel in the extra JSON (QQ qq, WX
        // wechat, Phone mobile). Guest gets {}.
        for (ePlatform platform : new ePlatform[]{ePlatform.QQ, ePlatform.WX, ePlatform.Phone, ePlatform.Guest}) {
            UserLoginRet ret = new UserLoginRet();
            ret.platform = platform.val();
            ret.open_id = "openid_" + platform;
            ret.accessToken = "token_" + platform;
            YSDKApi.loginUiCallback.onYsdkLoginSuccess(ret, null);
        }
        assertEquals(Arrays.asList("login:token_QQ:openid_QQ:{\"subChannel\":\"qq\"}",
                "login:token_WX:openid_WX:{\"subChannel\":\"wechat\"}",
                "login:token_Phone:openid_Phone:{\"subChannel\":\"mobile\"}",
                "login:token_Guest:openid_Guest:{}"), results);
        // Logins made through the screen do not store a type.
        assertEquals("", storedType());

        results.clear();
        // A failed screen login reports the expired error. Closing the screen reports code 1 with
        // an empty message.
        YSDKApi.loginUiCallback.onYsdkLoginFail(new UserLoginRet());
        YSDKApi.loginUiCallback.onYsdkLoginUiClose(new UserLoginRet());
        assertEquals(Arrays.asList(EXPIRED, "failed:1:"), results);
    }

    @Test
    public void loginNoticesReportTheirCodesAndForgetTheType() {
        account.login(activity, true, "yyb_qq", loginCallback);
        results.clear();
        // Flags 1001 and 2002 give code 1 with an empty message, 3101 gives code 1001 with an
        // anti-addiction text, and 9999 gives the expired error. Each one clears the stored type,
        // so the type is put back before every notice.
        for (int flag : new int[]{1001, 2002, 3101, 9999}) {
            HeSharedPreferences.put(activity, LOGIN_TYPE, "yyb_qq");
            notice(flag);
            assertEquals("flag " + flag, "", storedType());
        }
        assertEquals("failed:1:", results.get(0));
        assertEquals("failed:1:", results.get(1));
        assertTrue(results.get(2).startsWith("failed:1001:根据国家防沉迷通知"));
        assertEquals(EXPIRED, results.get(3));

        HeSharedPreferences.put(activity, LOGIN_TYPE, "yyb_qq");
        // 3103 is the exception: it adds no callback and keeps the stored type.
        notice(3103);
        assertEquals(4, results.size());
        assertEquals("yyb_qq", storedType());
    }

    @Test
    public void logoutClearsTheSessionAndAnswers() {
        account.login(activity, true, "yyb_qq", loginCallback);
        int gameEnds = YSDKApi.gameEndCount;
        List<String> answers = new ArrayList<>();
        // Logout answers once with action 1 and code 0. It clears the type and openid and ends the
        // YSDK game session.
        account.logout(activity, (action, code, msg) -> answers.add(action + ":" + code));
        assertEquals(Arrays.asList("1:0"), answers);
        assertEquals("", storedType());
        assertEquals("", SdkConfigYYB.openid);
        assertEquals(gameEnds + 1, YSDKApi.gameEndCount);
    }

    @Test
    public void kickOutAndUserLogoutNoticeLogOutThroughTheHelper() {
        account.login(activity, true, "yyb_qq", loginCallback);
        account.login(activity, true, "yyb", loginCallback);
        UserLoginRet ret = new UserLoginRet();
        ret.open_id = "openid_screen";
        YSDKApi.loginUiCallback.onYsdkLoginSuccess(ret, null);
        // A screen login after a yyb_qq login leaves the stored yyb_qq in place.
        assertEquals("yyb_qq", storedType());
        // A kick-out from the login screen clears both the stored type and the openid.
        YSDKApi.loginUiCallback.onYsdkLoginKickOut(ret);
        assertEquals("", storedType());
        assertEquals("", SdkConfigYYB.openid);

        account.login(activity, true, "yyb_wechat", loginCallback);
        int gameEnds = YSDKApi.gameEndCount;
        // Notice 3105 also logs out and ends the game session. A later autoLogin then fails with
        // the expired error.
        notice(3105);
        assertEquals("", storedType());
        assertEquals("", SdkConfigYYB.openid);
        assertEquals(gameEnds + 1, YSDKApi.gameEndCount);
        YSDKApi.autoLogin();
        assertEquals(EXPIRED, results.get(results.size() - 1));
    }

    @Test
    public void antiAddictionAlertLogsOutAndDoesNotStack() {
        account.login(activity, true, "yyb_qq", loginCallback);
        // Clears the dialogs recorded so far, so the counts below start at zero.
        ShadowDialog.reset();
        // A type 1 time-limit notice after login shows an alert and already clears the login type.
        YSDKApi.antiAddictListener.onTimeLimitNotify(antiAddict(0, 1));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("", storedType());

        // A second notice while the alert is still showing opens no second dialog.
        YSDKApi.antiAddictListener.onLoginLimitNotify(antiAddict(0, 1));
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // The positive button's work runs on the main looper, so the looper is idled before one
        // execution is expected to have been reported to YSDK.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, YSDKApi.reportedExecutions.size());
        // Once the first alert is dismissed, a new notice shows a new dialog.
        YSDKApi.antiAddictListener.onLoginLimitNotify(antiAddict(0, 1));
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void antiAddictionType3ShowsTheWebPopup() {
        account.login(activity, true, "yyb_qq", loginCallback);
        // Type 3 adds a popup window whose WebView loads the notice URL.
        YSDKApi.antiAddictListener.onTimeLimitNotify(antiAddict(0, 3));
        List<View> windows = windowViews();
        View popup = windows.get(windows.size() - 1);
        WebView web = popup.findViewById(activity.getResources().getIdentifier("pop_window_webview", "id", activity.getPackageName()));
        assertEquals("https://antiaddiction.example.test/notice", shadowOf(web).getLastLoadedUrl());

        // Closing the popup reports one execution and removes its window.
        popup.findViewById(activity.getResources().getIdentifier("pop_window_close", "id", activity.getPackageName())).performClick();
        assertEquals(1, YSDKApi.reportedExecutions.size());
        assertEquals(windows.size() - 1, windowViews().size());
    }

    @Test
    public void antiAddictionIgnoresOtherRetsAndNoticesBeforeLogin() {
        ShadowDialog.reset();
        // callLogin false is the state before any login: a type 1 notice then shows nothing.
        AccountAdapterYYB.callLogin = false;
        YSDKApi.antiAddictListener.onTimeLimitNotify(antiAddict(0, 1));
        account.login(activity, true, "yyb_qq", loginCallback);
        // After login, ret 1 is ignored: no dialog is shown and the type stays.
        YSDKApi.antiAddictListener.onTimeLimitNotify(antiAddict(1, 1));
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        assertEquals("yyb_qq", storedType());
    }

    @Test
    public void shareOutcomeReachesTheGameOnce() {
        List<String> outcomes = new ArrayList<>();
        // The error reaches the game, and the callback is then cleared, so the onSuccess that
        // follows reaches nothing. Each later outcome needs a new callback; cancel brings its own
        // message.
        ShareAdapterYYB.resultCallback = (code, msg) -> outcomes.add(code + ":" + msg);
        ShareApi.getInstance().shareCallBack.onError(new ShareRet("network"));
        ShareApi.getInstance().shareCallBack.onSuccess(new ShareRet(""));
        ShareAdapterYYB.resultCallback = (code, msg) -> outcomes.add(code + ":" + msg);
        ShareApi.getInstance().shareCallBack.onCancel(new ShareRet(""));
        ShareAdapterYYB.resultCallback = (code, msg) -> outcomes.add(code + ":" + msg);
        ShareApi.getInstance().shareCallBack.onSuccess(new ShareRet(""));
        assertEquals(Arrays.asList(ResultCode.Failed + ":network", ResultCode.Cancel + ":取消分享", ResultCode.Success + ":"), outcomes);
        assertNull(ShareAdapterYYB.resultCallback);
    }

    @Test
    public void pendingShareFailsThreeSecondsAfterResumeUnlessRestarted() {
        List<String> outcomes = new ArrayList<>();
        ShareAdapterYYB.resultCallback = (code, msg) -> outcomes.add(code + ":" + msg);
        // goShare marks a share as waiting for its outcome.
        ShareAdapterYYB.goShare = true;
        basic.onResume(activity);
        // onRestart after onResume stops the pending failure, so 3 s pass with no outcome.
        basic.onRestart(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(outcomes.isEmpty());

        basic.onResume(activity);
        // Timing is exact: no outcome at 2999 ms, and the failure arrives at 3000 ms, after which
        // goShare is false.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999));
        assertTrue(outcomes.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(Arrays.asList(ResultCode.Failed + ":分享失败"), outcomes);
        assertTrue(!ShareAdapterYYB.goShare);
        // A late success after the timeout is not delivered.
        ShareApi.getInstance().shareCallBack.onSuccess(new ShareRet(""));
        assertEquals(1, outcomes.size());
    }

    @Test
    public void lifecycleShowsDebugIconEndsGameAndForwardsResults() {
        int icons = YSDKApi.debugIconCount;
        // The first onResume shows YSDK's debug icon. With SdkConfigYYB.TEST set to "True",
        // onResume does not show it.
        basic.onResume(activity);
        assertEquals(icons + 1, YSDKApi.debugIconCount);
        SdkConfigYYB.TEST = "True";
        basic.onResume(activity);
        assertEquals(icons + 1, YSDKApi.debugIconCount);

        int gameEnds = YSDKApi.gameEndCount;
        // onDestroy ends the YSDK game session.
        basic.onDestroy(activity);
        assertEquals(gameEnds + 1, YSDKApi.gameEndCount);
        // Activity results are passed on to YSDK together with their request code.
        basic.onActivityResult(activity, 10103, Activity.RESULT_OK, null);
        assertEquals(Integer.valueOf(10103), YSDKApi.activityResults.get(YSDKApi.activityResults.size() - 1));
    }
}
