/*
 * Holds YYB channel constants and mutable static settings; the MODE, MAIN_CLASS and YYB-prefixed
 * fields are config key names, and onCreateApplication overwrites appId, midasAppkey, PAYTYPE and
 * TEST with the values read.
 */
package com.misarel.hei.basic;

public class SdkConfigYYB {

    public static final String CHANNEL_CODE = "YYB";

    public static final String CHANNEL_NAME = "yyb";

    /**
     * Starts equal to its own key text, so onResume's "true" check fails until config replaces it.
     */
    public static  String TEST = "gts_testModule";

    public static  String TEST_MODE = "gts_testModule";


    public static  String appId = "";

    public static  String openid = "";

    public static  String accessToken = "";

    public static  String payToken = "";

    public static  String pf = "";

    public static  String pf_key = "";

    public static int platform;

    public static String PAYTYPE = "buyGoods";


    public static final String PAYTYPE_MODE = "gsp_yyb_paytype" ;



    public static String MAIN_CLASS = "gsp_main_class";

    
    public static final String LOGIN_TYPES = "yyb_qq,yyb_wechat";

    public static String YYBMIDASAPPKEY = "gsp_yyb_midasAppkey";

    public static String YYBAPPID = "gsp_yyb_appid";

    public static  String midasAppkey = "";
}
