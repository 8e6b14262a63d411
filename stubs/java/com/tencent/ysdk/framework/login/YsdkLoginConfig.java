/* Stand-in for Tencent YSDK (a sign-in service that no registry serves): only the members that the YYB channel calls. */
package com.tencent.ysdk.framework.login;

/** The login screen's settings, kept as they were given. */
public class YsdkLoginConfig {

    public boolean phoneLoginPlatform;
    public String couponViewShownInActivityClassName;
    public boolean ysdkAutoLogin;
    public boolean skipYsdkAntiAddiction;
    public boolean ysdkAntiAddictionDialog;

    public static class Builder {
        private final YsdkLoginConfig config = new YsdkLoginConfig();

        public Builder configPhoneLoginPlatform(boolean on) {
            config.phoneLoginPlatform = on;
            return this;
        }

        public Builder configCouponViewShownInActivityClassName(String className) {
            config.couponViewShownInActivityClassName = className;
            return this;
        }

        public Builder configYsdkAutoLogin(boolean on) {
            config.ysdkAutoLogin = on;
            return this;
        }

        public Builder configSkipYsdkAntiAddiction(boolean on) {
            config.skipYsdkAntiAddiction = on;
            return this;
        }

        public Builder configYsdkAntiAddictionDialog(boolean on) {
            config.ysdkAntiAddictionDialog = on;
            return this;
        }

        public YsdkLoginConfig create() {
            return config;
        }
    }
}
