/*
 * A single shared instance from getInstance serves all callers. Any getter that touches the
 * context throws until init has stored one, because those getters dereference it without a check.
 * The Build, Locale, TimeZone and clock getters, and isCrack, work without init. Each init
 * replaces the session UUID, so events queued before and after it belong to different sessions.
 * Storage and memory come back as fractions of 2^30 bytes, and screen size comes back as text with
 * one decimal.
 */
package com.misarel.gsp.android;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The session and device facts that events carry. init(context) starts a session; the device
 * fields are read from that context each time they are asked for. What only the SDK's caller knows
 * (advertising ids, user location, user session, GPU strings, the DC server node URL) it hands in
 * through the setters; until then those read as "".
 */
public class GspMetaInfo {

    private static final GspMetaInfo INSTANCE = new GspMetaInfo();
    /**
     * 2^30 bytes. For example, a total of 4294967296 bytes reads as 4.0.
     */
    private static final double GB = 1024d * 1024d * 1024d;

    /**
     * Null until init. The application context is stored, not the context that was passed in.
     */
    private Context context;
    /**
     * Null until the first init, and replaced by a new random UUID on each init.
     */
    private String sessionUuid;
    /**
     * These stay "" until setAdvertisingIds. A null passed in is stored as null.
     */
    private String oaid = "", vaid = "", aaid = "", gaid = "";
    private String userLocation = "", usersessionId = "";
    private String gpuVendor = "", gpuRenderer = "", gpuVersion = "";
    private String dcServerNodeUrl = "";

    public static GspMetaInfo getInstance() {
        return INSTANCE;
    }

    /**
     * Calling init again replaces both the context and the session UUID.
     */
    public synchronized void init(Context context) {
        this.context = context.getApplicationContext();
        sessionUuid = UUID.randomUUID().toString();
    }

    public String getSessionUuid() {
        return sessionUuid;
    }

    /**
     * All four ids are replaced together, so pass the current value of any id you want to keep.
     */
    public void setAdvertisingIds(String oaid, String vaid, String aaid, String gaid) {
        this.oaid = oaid;
        this.vaid = vaid;
        this.aaid = aaid;
        this.gaid = gaid;
    }

    public void setUserLocation(String userLocation) {
        this.userLocation = userLocation;
    }

    public void setUsersessionId(String usersessionId) {
        this.usersessionId = usersessionId;
    }

    public void setGpuInfo(String vendor, String renderer, String version) {
        gpuVendor = vendor;
        gpuRenderer = renderer;
        gpuVersion = version;
    }

    public void setDcServerNodeUrl(String dcServerNodeUrl) {
        this.dcServerNodeUrl = dcServerNodeUrl;
    }

    public String getOaid() {
        return oaid;
    }

    public String getVaid() {
        return vaid;
    }

    public String getAaid() {
        return aaid;
    }

    public String getGaid() {
        return gaid;
    }

    public String getUserLocation() {
        return userLocation;
    }

    public String getUsersessionId() {
        return usersessionId;
    }

    public String getGpuVendor() {
        return gpuVendor;
    }

    public String getGpuRenderer() {
        return gpuRenderer;
    }

    public String getGpuVersion() {
        return gpuVersion;
    }

    public String getDcServerNodeUrl() {
        return dcServerNodeUrl;
    }

    /** Hours from UTC, now. */
    public float getTimeZone() {
        // getOffset at the current instant includes daylight saving. For example, an offset of
        // 19800000 ms gives 5.5.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000f;
    }

    public String getAndroidId() {
        // Before init, context is null and this call throws a NullPointerException.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getDeviceBrand() {
        return Build.BRAND;
    }

    public String getDeviceCpu() {
        return Build.HARDWARE;
    }

    public String getCupAbi() {
        // The first entry is the most preferred ABI. An empty array gives "".
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getLang() {
        return Locale.getDefault().toLanguageTag();
    }

    public long getBootTimeMillis() {
        // Wall-clock time minus the time since boot (sleep included) gives the boot instant. The
        // result moves if the wall clock is changed.
        return System.currentTimeMillis() - SystemClock.elapsedRealtime();
    }

    public boolean isSimulator() {
        // True if any one of these emulator markers is found in the fingerprint, hardware or
        // model. A device that matches none of them counts as real.
        return Build.FINGERPRINT.startsWith("generic") || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for");
    }

    /** Rooted: an su binary in one of the usual places. */
    public boolean isCrack() {
        // Only these four directories are checked; an su binary anywhere else gives false.
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    public String getBrowser() {
        try {
            // getDefaultUserAgent can throw where no WebView is available. In that case the JVM's
            // http.agent property is used, or "" if it is unset.
            return WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            return System.getProperty("http.agent", "");
        }
    }

    /** Width x height in pixels. */
    public String getDevicePixel() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    /** The screen's diagonal in inches. */
    public String getScreenSize() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Pixels divided by dots per inch on each axis give inches. For example, 1080x2340 at 440
        // dpi gives 2.4545 and 5.3182; their hypot is 5.857, formatted as "5.9". Locale.US keeps
        // the decimal point a dot.
        double inches = Math.hypot(dm.widthPixels / dm.xdpi, dm.heightPixels / dm.ydpi);
        return String.format(Locale.US, "%.1f", inches);
    }

    public String getImei() {
        try {
            // Without phone-state permission getImei can throw. Both that case and a null result
            // give "".
            String imei = telephony().getImei();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public String getCarrier() {
        // Unlike getImei, this call is not wrapped in a try.
        return telephony().getNetworkOperatorName();
    }

    /** WIFI, MOBILE and so on, or NONE when not connected. */
    public String getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which is why the
        // null check comes first.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info.getTypeName() : "NONE";
    }

    /** The first IPv4 address of an interface that is up and not loopback. */
    public String getIp() {
        try {
            // Interfaces are visited in the order the platform lists them, so with Wi-Fi and
            // mobile both up, the answer depends on which comes first. IPv6 addresses are skipped.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // no readable interface: no address
        }
        return "";
    }

    /** Internal storage in GB. */
    public double getTotalRom() {
        // The data partition's total bytes divided by GB. For example, 64000000000 bytes gives
        // about 59.6.
        return new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes() / GB;
    }

    public double getAvailRom() {
        // Available bytes leave out blocks reserved for the system, so this can be lower than the
        // free space.
        return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes() / GB;
    }

    /** Memory in GB. */
    public double getTotalRam() {
        // totalMem is in bytes and is divided by GB.
        return memoryInfo().totalMem / GB;
    }

    public double getAvailRam() {
        return memoryInfo().availMem / GB;
    }

    /**
     * A new MemoryInfo is filled on each call, so getTotalRam and getAvailRam can come from
     * different snapshots.
     */
    private ActivityManager.MemoryInfo memoryInfo() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    private TelephonyManager telephony() {
        // Used by getImei and getCarrier. Like the other system-service lookups, it needs init to
        // have run first.
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
