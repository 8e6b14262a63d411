/* Stand-in for Tencent YSDK (a sign-in service that no registry serves): only the members that the YYB channel calls. */
package com.tencent.ysdk.module.antiaddiction.model;

/** An anti-addiction notice: ret 0 asks the game to act; type says how (3: show url in a web page). */
public class AntiAddictRet {

    public int ret;
    public int type;
    public String ruleFamily;
    public String title;
    public String content;
    public String url;

    @Override
    public String toString() {
        return "AntiAddictRet{ret=" + ret + ", type=" + type + ", ruleFamily=" + ruleFamily + ", title=" + title
                + ", content=" + content + ", url=" + url + "}";
    }
}
