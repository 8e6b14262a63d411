/*
 * Drives the YYB channel from start to finish inside a Robolectric test, taking its choices from
 * system properties. The BasicAdapterYYB lifecycle calls come first, in this order: Application,
 * then Activity, then onUserAgreed, then onResume. Next, the "yyb" account adapter from
 * ChannelAdapterFactory logs in and out, and the callbacks print what arrives. When the login type
 * is "yyb", the run answers YSDK's login screen itself through YSDKApi.loginUiCallback. Only when
 * -Ddc is non-empty does it start a GspMetaInfo session and post the listed event ids through
 * DataHelper, each tagged with that session.
 */
package com.misarel.example;

import android.app.Activity;
import android.app.Application;

import com.misarel.gsp.android.GspMetaInfo;
import com.misarel.gsp.android.dc.helper.DataHelper;
import com.misarel.gsp.android.dc.helper.DataQueue;
import com.misarel.hei.adapter.ChannelAdapterFactory;
import com.misarel.hei.adapter.callback.ChannelSDKLoginCallback;
import com.misarel.hei.adapter.function.AccountAdapterBase;
import com.misarel.hei.basic.BasicAdapterYYB;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the game's part under Robolectric: the Application and Activity calls, a login of the type
 * given in -Dlogin, a logout, and, with -Ddc=URL, an upload of the event ids given in -Devents.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        // The default is "yyb_qq". The type "yyb" opens YSDK's login screen instead, and the block
        // after the login call answers that screen.
        String loginType = System.getProperty("login", "yyb_qq");
        Application application = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        BasicAdapterYYB basic = new BasicAdapterYYB();
        basic.onCreateApplication(application);
        basic.onCreate(activity);
        basic.onUserAgreed(activity);
        basic.onResume(activity);

        // The factory builds the "yyb" adapter on the first request and keeps it, so later
        // requests for "yyb" get this same account adapter.
        AccountAdapterBase account = ChannelAdapterFactory.getInstance().getChannelAdapter("yyb").getAccountAdapter();
        System.out.println("channel app id: " + account.getChannelAppId());
        System.out.println("login " + loginType);
        // showLogin is true. The callback prints either the token, uid and extra JSON on success,
        // or the code and message on failure.
        account.login(activity, true, loginType, new ChannelSDKLoginCallback() {
            @Override
            public void onLogin(String token, String uid, String extraInfo) {
                System.out.println("onLogin token=" + token + " uid=" + uid + " extra=" + extraInfo);
            }

            @Override
            public void onFailed(int code, String msg) {
                System.out.println("onFailed code=" + code + " msg=" + msg);
            }
        });
        // With "yyb" the login waits on YSDK's screen. ChannelYYBTest shows a WX success reaching
        // onLogin with extra {"subChannel":"wechat"}.
        if ("yyb".equals(loginType)) {
            // the person on YSDK's login screen picks WeChat
            UserLoginRet ret = new UserLoginRet();
            ret.platform = ePlatform.WX.val();
            ret.open_id = "openid_screen";
            ret.accessToken = "token_screen";
            YSDKApi.loginUiCallback.onYsdkLoginSuccess(ret, null);
        }
        // logout answers through a ChannelSDKCallback lambda; only the action and code are
        // printed, not the message.
        account.logout(activity, (action, code, msg) ->
                System.out.println("logout result action=" + action + " code=" + code));
        // ChannelYYBTest expects onDestroy to end the YSDK game session, counted in gameEndCount.
        basic.onDestroy(activity);

        // If -Ddc is empty or absent, the whole upload step is skipped.
        String dcUrl = System.getProperty("dc", "");
        if (!dcUrl.isEmpty()) {
            // init makes a new session UUID, and each event below carries it as dcsession_id.
            // DataHelperTest expects only events of the current session to get device fields.
            GspMetaInfo.getInstance().init(application);
            DataQueue queue = new DataQueue();
            // The default "app_lifecycle,login" queues two events, with indexes 1 and 2.
            for (String eventId : System.getProperty("events", "app_lifecycle,login").split(",")) {
                queue.addData(new JSONObject().put("event_id", eventId)
                        .put("dcsession_id", GspMetaInfo.getInstance().getSessionUuid()).toString());
            }
            try {
                // true asks for the device-field backfill. DataHelperTest expects a successful
                // post to delete the whole batch, so the count printed after it is 0.
                DataHelper.respFromPostDeflate(dcUrl, queue, true);
                System.out.println("upload done, events left in queue: " + queue.getSendData().size());
            } catch (Exception e) {
                // A failed post leaves the events queued, so this count shows how many were not
                // sent.
                System.out.println("upload failed: " + e + ", events left in queue: " + queue.getSendData().size());
            }
        }
    }
}
