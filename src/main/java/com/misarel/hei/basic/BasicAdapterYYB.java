/*
 * Connects the host app's Application and Activity lifecycle to YSDK for the "yyb" channel.
 * onCreateApplication copies asset config values into SdkConfigYYB's static fields and keeps the
 * channel's account adapter. onUserAgreed, which relies on that adapter, starts YSDK and registers
 * the share, crash-report and anti-addiction listeners. Share outcomes go back through the static
 * ShareAdapterYYB.resultCallback, which is cleared after one report; onResume reports a failure
 * for a share still pending after a delay. Anti-addiction notices for a logged-in user log them
 * out and show a blocking web popup or dialog.
 */
package com.misarel.hei.basic;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;

import com.misarel.hei.account.AccountAdapterYYB;
import com.misarel.hei.adapter.ChannelAdapterBase;
import com.misarel.hei.adapter.ChannelAdapterFactory;
import com.misarel.hei.adapter.constants.ResultCode;
import com.misarel.hei.adapter.function.BasicAdapterBase;
import com.misarel.hei.android.utils.HeLog;
import com.misarel.hei.android.utils.HeSharedPreferences;
import com.misarel.hei.android.utils.PropertiesUtils;
import com.misarel.hei.android.utils.RR;
import com.misarel.hei.share.ShareAdapterYYB;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.antiaddiction.listener.AntiAddictListener;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.share.ShareApi;
import com.tencent.ysdk.module.share.ShareCallBack;
import com.tencent.ysdk.module.share.impl.ShareRet;

public class BasicAdapterYYB extends BasicAdapterBase {

  private static final String TAG = "[BasicYYB] ";
  /**
   * Static and set only in onCreate; executeInstruction uses it for preferences, dialogs and
   * finish, so onCreate must have run before an anti-addiction notice arrives.
   */
  private static Activity mActivity;
  /**
   * True from onResume, false from onRestart; the delayed check posted in onResume reads it when
   * it runs, not when it was posted.
   */
  private static boolean isResume;
  private AccountAdapterYYB accountAdapter;
  /**
   * Set only in onUserAgreed; onDestroy checks it so that setAntiAddictGameEnd is called only
   * after YSDKApi.init.
   */
  private static boolean initYsdk;
  /**
   * Keeps one anti-addiction popup or dialog showing at a time; only their close or confirm
   * buttons reset it.
   */
  private boolean mAntiAddictExecuteState = false;

  @Override
  public void attachBaseContextApplication(Application application, Context context) {
  }

  @Override
  public void onCreateApplication(Application application) {

    // Results land in static fields that other classes read; TEST is read through the TEST_MODE
    // key, and PAYTYPE through the PAYTYPE_MODE key.
    SdkConfigYYB.midasAppkey = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(application, SdkConfigYYB.YYBMIDASAPPKEY);
    SdkConfigYYB.appId = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(application, SdkConfigYYB.YYBAPPID);
    SdkConfigYYB.PAYTYPE = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(application, SdkConfigYYB.PAYTYPE_MODE);
    SdkConfigYYB.TEST = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(application, SdkConfigYYB.TEST_MODE);
    String mainClass = PropertiesUtils.getInstance().getBasicConfigValueFromAssets(application, SdkConfigYYB.MAIN_CLASS);
    // The field is set only when the "yyb" channel's account adapter is an AccountAdapterYYB;
    // onUserAgreed calls initAccount on it without a null check.
    ChannelAdapterBase channelAdapterBase = ChannelAdapterFactory.getInstance().getChannelAdapter("yyb");
    // The main activity class name comes from config and is set here, before onUserAgreed calls
    // YSDKApi.init.
    YSDKApi.setMainActivity(mainClass);
    if (channelAdapterBase.getAccountAdapter() instanceof AccountAdapterYYB) {
      accountAdapter = (AccountAdapterYYB) channelAdapterBase.getAccountAdapter();
    }
  }

  @Override
  public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

  }

  @Override
  public void onCreate(Activity activity) {
    mActivity = activity;
  }

  @Override
  public void splashOnCreate(Activity activity) {
    HeLog.i(TAG + "onCreate");
  }

  @Override
  public void splashOnNewIntent(Activity activity, Intent intent) {

  }

  @Override
  public void onUserAgreed(Activity activity) {
    // The sensitive-permission switch and init come first, then account setup and listener
    // registration on the started SDK.
    YSDKApi.setSensitivePermissionSwitchStatus(true);
    YSDKApi.init(false); //初始化
    initYsdk = true;
    accountAdapter.initAccount(activity);
    YSDKApi.setBuglyListener(buglyListener);
    YSDKApi.setAntiAddictListener(antiAddictListener);
    ShareApi.getInstance().regShareCallBack(shareCallBack);
  }

  @Override
  public void onStart(Activity activity) {

  }

  @Override
  public void onResume(Activity activity) {
    HeLog.i(TAG + "onResume");
    // The debug icon shows only when the config value is exactly "true"; the isEmpty check also
    // covers null when the key is absent.
    if (!TextUtils.isEmpty(SdkConfigYYB.TEST) && SdkConfigYYB.TEST.equals("true")) {
      YSDKApi.showDebugIcon(activity);
    }
    isResume = true;
    // After 3000 ms in the foreground, a share that is still pending is reported as failed.
    // Clearing goShare and resultCallback makes this report fire once per share, and a result that
    // arrives later is not reported again.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        //判断是否为分享返回且仍未收到分享结果
        if (isResume && ShareAdapterYYB.goShare && ShareAdapterYYB.resultCallback != null) {
          ShareAdapterYYB.goShare = false;
          HeLog.i(TAG + "onResume  goShare ");
          ShareAdapterYYB.resultCallback.onResult(ResultCode.Failed, "分享失败");
          ShareAdapterYYB.resultCallback = null;
        }
      }
    }, 3000);
  }

  @Override
  public void onRestart(Activity activity) {
    HeLog.i(TAG + "onRestart");
    isResume = false;
  }

  @Override
  public void onPause(Activity activity) {
    HeLog.i(TAG + "onPause");
  }


  @Override
  public void onStop(Activity activity) {
    HeLog.i(TAG + "onStop");
  }

  @Override
  public void onDestroy(Activity activity) {
    HeLog.i(TAG + "onDestroy");
    // Anti-addiction game end is reported only if the user agreed and YSDK was started.
    if (initYsdk) {
      YSDKApi.setAntiAddictGameEnd();
    }
  }

  @Override
  public void onNewIntent(Activity activity, Intent intent) {
    HeLog.i(TAG + "onNewIntent");
  }

  @Override
  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    // Passes activity results to YSDK so that its login and share flows receive them.
    YSDKApi.onActivityResult(requestCode, resultCode, data);
    HeLog.w("YSDKApi, onActivityResult");

  }

  /**
   * 分享回调监听器
   */
  ShareCallBack shareCallBack = new ShareCallBack() {
    // Each outcome reports once, because the callback is checked for null and then cleared;
    // clearing it also stops the delayed failure report in onResume, which needs it to be
    // non-null.
    @Override
    public void onSuccess(ShareRet shareRet) {
      if (ShareAdapterYYB.resultCallback != null) {
        ShareAdapterYYB.resultCallback.onResult(ResultCode.Success, "");
        ShareAdapterYYB.resultCallback = null;
      }
    }

    @Override
    public void onError(ShareRet shareRet) {
      if (ShareAdapterYYB.resultCallback != null) {
        ShareAdapterYYB.resultCallback.onResult(ResultCode.Failed, shareRet.retMsg);
        ShareAdapterYYB.resultCallback = null;
      }
    }

    @Override
    public void onCancel(ShareRet shareRet) {
      if (ShareAdapterYYB.resultCallback != null) {
        ShareAdapterYYB.resultCallback.onResult(ResultCode.Cancel, "取消分享");
        ShareAdapterYYB.resultCallback = null;
      }
    }
  };

  BuglyListener buglyListener = new BuglyListener() {
    // Returns no extra crash data: an empty byte array here and a null message below.
    @Override
    public byte[] OnCrashExtDataNotify() {
      return new byte[0];
    }

    @Override
    public String OnCrashExtMessageNotify() {
      return null;
    }
  };

  AntiAddictListener antiAddictListener = new AntiAddictListener() {
    // Only notices with ret 0 are logged and acted on, and only while AccountAdapterYYB.callLogin
    // is set.
    @Override
    public void onLoginLimitNotify(AntiAddictRet msg) {
      if (msg.ret == 0) {
        HeLog.e("[BasicYYB] AntiAddictRet onLoginLimitNotify : " + msg.ruleFamily + "   " + msg.content);
        if (AccountAdapterYYB.callLogin)
          executeInstruction(msg);
      }
    }

    @Override
    public void onTimeLimitNotify(AntiAddictRet msg) {
      if (msg.ret == 0) {
        HeLog.e("[BasicYYB] AntiAddictRet onTimeLimitNotify : " + msg.ruleFamily + "   " + msg.content);
        if (AccountAdapterYYB.callLogin)
          executeInstruction(msg);
      }
    }
  };

  /**
   * Clears the stored login type and logs out on every call, even while a notice is already
   * showing. It then shows a new notice only when none is open. Type 3 opens a web popup of
   * ret.url, and every other type opens an alert with ret.title and ret.content.
   */
  public void executeInstruction(AntiAddictRet ret) {
    HeLog.d(TAG + "用户已经登录且已命中防沉迷，开始执行防沉迷操作 " + ret);
    HeSharedPreferences.put(mActivity, "he_yyb_logintype", "");
    YSDKApi.logout();
    if ((ret.ret == 0) && (!mAntiAddictExecuteState)) {
      mAntiAddictExecuteState = true;
      if (ret.type == 3) {
        View contentView = View.inflate(mActivity, RR.layout(mActivity, "he_window_web_layout"), null);
        WebView webView = contentView.findViewById(RR.id(mActivity, "pop_window_webview"));
        Button close_webPage = contentView.findViewById(RR.id(mActivity, "pop_window_close"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(ret.url);
        // Fixed 1000 by 1000 px popup; outside touches do not dismiss it, so only the close button
        // does.
        PopupWindow popWindow = new PopupWindow(contentView, 1000, 1000);
        popWindow.setTouchable(true);
        popWindow.setOutsideTouchable(false);
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        // Closing resets the guard, dismisses the popup and reports the execution time to YSDK.
        close_webPage.setOnClickListener(new View.OnClickListener() {
          public void onClick(View view) {
            mAntiAddictExecuteState = false;
            popWindow.dismiss();
            YSDKApi.reportAntiAddictExecute(ret, System.currentTimeMillis());
            // Type 2 ends the app: finish the activity, kill the process, then System.exit.
            if (ret.type == 2) {
              mActivity.finish();
              android.os.Process.killProcess(android.os.Process.myPid());
              System.exit(0);
            }
          }
        });
        popWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
      } else {
        AlertDialog.Builder bd = new AlertDialog.Builder(mActivity);
        bd.setTitle(ret.title);
        bd.setMessage(ret.content);
        // Confirming resets the guard and reports the execution time; type 2 then ends the process
        // as in the popup branch.
        bd.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            mAntiAddictExecuteState = false;
            YSDKApi.reportAntiAddictExecute(ret, System.currentTimeMillis());
            if (ret.type == 2) {
              mActivity.finish();
              android.os.Process.killProcess(android.os.Process.myPid());
              System.exit(0);
            }
          }
        });
        // Not cancelable, so the back key cannot close it without the confirm button's report.
        bd.setCancelable(false);
        bd.show();
      }

    }
  }

}
