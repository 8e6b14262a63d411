/*
 * Sends queued event records to a collection server in one batch. respFromPostDeflate takes a
 * batch from the DataQueue and can backfill session and device fields into each JSON record
 * through backfillData. It joins the records into a JSON array, compresses them with deflate,
 * encrypts the result with AESUtil and POSTs the bytes. The host may be replaced by an address
 * from the HttpDns service; the Host header then keeps the original name, and DO_NOT_VERIFY checks
 * the certificate against the DC server host. The queue is trimmed only after a 204 or 510
 * response. decompressGzipInflater inflates zlib data, the format deflate produces.
 */
package com.misarel.gsp.android.dc.helper;

import android.text.TextUtils;

import com.misarel.gsp.android.BasicEnvironment;
import com.misarel.gsp.android.GspMetaInfo;
import com.misarel.gsp.android.dc.utils.AESUtil;
import com.misarel.gsp.android.dc.utils.HeLog;
import com.misarel.gsp.android.httpdns.IHttpDns;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Locale;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataHelper {

    private static final String TAG = "[DataHelper]";
    private static final int TIMEOUT = 5000;

    /**
     * Throws IOException for an empty URL or a rejected status, and returns without any network
     * call when the queue has nothing to send. Any exception leaves the queue untouched, because
     * delSendData runs only as the last step.
     */
    public static void respFromPostDeflate(final String requestUrl,
                                           final DataQueue dataQueue, boolean isBackfillData)
            throws Exception {

        if (TextUtils.isEmpty(requestUrl)) {
            throw new IOException("Request url is null");
        }

        // delSendData later receives the index of the last entry in this list, so the list's order
        // decides which records count as sent.
        List<DataQueue.Entry> entries = dataQueue.getSendData();
        int length = entries.size();

        if (length <= 0) {
            HeLog.d(TAG + "本地数据为空");
            return;
        }

        // json array
        JSONArray orgData = new JSONArray();

        for (int i = 0; i < length; i++) {
            DataQueue.Entry en = entries.get(i);
            // Each entry's data must be a JSON object string; one malformed entry throws
            // JSONException and aborts the whole batch before anything is sent.
            JSONObject json = new JSONObject(en.data);

            // Backfilled values come from GspMetaInfo for the current run, so they are added only
            // when the record's dcsession_id matches the current session. Records from another
            // session are still sent, unchanged, and only an error is logged.
            if (isBackfillData) {
                String currentSessionId = GspMetaInfo.getInstance().getSessionUuid();
                String sessionId = json.optString("dcsession_id");

                if (!TextUtils.isEmpty(currentSessionId) && currentSessionId.equals(sessionId)) {
                    HeLog.d(TAG + "填充事件ID为： " + json.optString("event_id"));
                    backfillData(json);
                } else {
                    HeLog.e(TAG + "事件填充出现异常，sessionId： " + currentSessionId);
                }
            }

            orgData.put(json);
        }

        if (orgData.length() == 0) {
            HeLog.d(TAG + "Local date null");
            return;
        }

        URL originURL = new URL(requestUrl);
        String originHost = originURL.getHost();
        // Null when no HttpDns is configured or resolution fails, and the request then goes to the
        // original URL.
        URL httpDnsURL = getHttpDnsUrl(requestUrl, originHost);

        URL url = (httpDnsURL != null) ? httpDnsURL : originURL;

        HttpURLConnection conn;

        // When the URL holds an HttpDns address, the Host header keeps the server's domain name.
        // The verifier then checks the certificate against the DC server host rather than the
        // address in the URL.
        if (url.getProtocol().toLowerCase().equals("https")) {
            HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
            conn = https;
            conn.setRequestProperty("Host", originHost);
            https.setHostnameVerifier(DO_NOT_VERIFY);
        } else {
            conn = (HttpURLConnection) url.openConnection();
        }

        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        conn.setRequestMethod("POST");
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);

        // The gz and enc headers mark the body as compressed and encrypted, matching the deflate
        // and AESUtil.encrypt steps below.
        conn.setRequestProperty("Content-type", "application/octet-stream");
        conn.setRequestProperty("gz", "on");
        conn.setRequestProperty("enc", "on");

        String logInfo = "";
        logInfo += "Reuqest Url: " + url.toString() + "\n";
        logInfo += "Request Body: " + orgData.toString();

        HeLog.d(TAG + "DcHttpRequestLog: " + logInfo);

        conn.connect();

        OutputStream os = conn.getOutputStream();

        // Compression runs before encryption, so the receiver must decrypt first and then inflate.
        // deflate cannot return null here, because a JSON array string is never empty.
        byte[] data = deflate(orgData.toString());
        byte[] encodeData = AESUtil.encrypt(data,
                "YOUR_DC_AES_KEY",
                "sdk_all",
                "0");

        DataOutputStream streamDataOutput = new DataOutputStream(os);
        streamDataOutput.write(encodeData);
        streamDataOutput.flush();
        streamDataOutput.close();

        // Blocks until the server answers; the connect and read waits are each bounded by TIMEOUT,
        // 5000 ms.
        int responseCode = conn.getResponseCode();

        HeLog.d(TAG + "DcHttpResponseLog: response code : " + responseCode);

        // 204 is success. 510 is also accepted: the batch is still deleted, and the server's
        // report about event ids is only logged. Any other status disconnects and throws, so the
        // records stay queued for a later attempt.
        if (responseCode != 204) {

            if (responseCode == 510) {
                // For error statuses the body comes from getErrorStream, not getInputStream. It is
                // read in 1024-byte chunks until read returns -1.
                InputStream respStream = conn.getErrorStream();
                byte[] buffer = new byte[1024];
                int c;
                StringBuffer sb = new StringBuffer();
                while ((c = respStream.read(buffer)) != -1) {
                    sb.append(new String(buffer, 0, c, Charset.forName("utf-8")));
                }
                String dpResp = sb.toString();
                respStream.close();
                HeLog.e(TAG + " 本批次数据存在未备份event_id内容，DP返回内容为：" + dpResp);
            } else {
                conn.disconnect();
                throw new IOException("Response status is " + responseCode + ", not correct !");
            }

        }

        conn.disconnect();
        // Removes queued records up to and including the index of the last entry sent in this
        // batch.
        dataQueue.delSendData(entries.get(length - 1).index);
    }

    /**
     * Returns null, meaning use the original URL, when there is no HttpDns, the list is empty, its
     * first element is "0", or any exception occurs. A null list, for example, throws and is
     * caught. Otherwise only the first occurrence of the host text is replaced by the first
     * address, so the scheme, port and path stay as they were.
     */
    private static URL getHttpDnsUrl(String url, String host) {
        IHttpDns httpDns = BasicEnvironment.getInstance().getHttpDns();
        if (httpDns == null) {
            return null;
        }
        try {
            List<String> newHostList = httpDns.getAddrByName(host);
            HeLog.d(TAG + "HttpDns newHostList = " + newHostList);

            if (!newHostList.isEmpty() && !"0".equals(newHostList.get(0))) {
                String newUrl = url.replaceFirst(host, newHostList.get(0));
                HeLog.d(TAG + "HttpDns originUrl = " + url + ", newUrl = " + newUrl);
                return new URL(newUrl);
            } else {
                // 这个域名未解析成功,走正常流程
                return null;
            }

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Encode the data with the platform charset, and then compress
     *
     * @return byte[]
     * @throws java.io.IOException if compress fail.
     */
    private static byte[] deflate(String data) throws IOException {

        if (data == null || data.length() == 0) {
            return null;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buff = new byte[512];
        int len = 0;

        Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, false);
        deflater.setInput(data.getBytes());
        deflater.finish();

        try {
            while (!deflater.finished()) {
                len = deflater.deflate(buff);
                baos.write(buff, 0, len);
            }
            deflater.end();
        } finally {
            baos.close();
        }

        return baos.toByteArray();
    }

    /**
     * Decompress data.
     *
     * @return byte[]
     */
    public static byte[] decompressGzipInflater(byte[] src) throws Exception {

        ByteArrayOutputStream bos = new ByteArrayOutputStream(src.length);
        Inflater inflater = new Inflater();
        byte[] buff = new byte[512];

        byte[] unZipData = null;

        try {
            inflater.setInput(src);

            while (!inflater.finished()) {

                int count = inflater.inflate(buff);

                if (count == 0) {
                    HeLog.d("inflate decompress error count " + count);
                    return null;
                }

                bos.write(buff, 0, count);
            }

            unZipData = bos.toByteArray();

        } catch (Exception e) {
            throw e;
        } finally {

            try {
                bos.close();
                inflater.end();
            } catch (Exception e) {
                throw e;
            }

        }
        return unZipData;
    }

    /**
     * fill with data
     */
    private static void backfillData(JSONObject json) throws Exception {

        String eventId = json.optString("event_id");
        GspMetaInfo gspMetaInfo = GspMetaInfo.getInstance();

        // Appending "" turns the time zone value into its string form.
        json.put("time_zone", gspMetaInfo.getTimeZone() + "");//时区
        json.put("udid", gspMetaInfo.getAndroidId());
        json.put("user_location", gspMetaInfo.getUserLocation());
        json.put("device_model", gspMetaInfo.getDeviceModel());

        // Skipped when empty, so the record keeps whatever usersession_id it already had.
        if (!TextUtils.isEmpty(gspMetaInfo.getUsersessionId())) {
            json.put("usersession_id", gspMetaInfo.getUsersessionId());
        }
        json.put("ip", gspMetaInfo.getIp());

        // optString yields "" when event_id is absent, so these equals calls are never made on
        // null.
        if (eventId.equals("app_lifecycle")
                || eventId.equals("game_heartbeat")
                || eventId.equals("adv_attr")
                || eventId.equals("testgame_event")
                || eventId.equals("device_auth")
        ) {

            json.put("is_simulator", gspMetaInfo.isSimulator() + "");
            json.put("browser", gspMetaInfo.getBrowser());
            // Boot time in milliseconds is sent as a decimal string, as the boolean fields are.
            json.put("boot_time", String.valueOf(gspMetaInfo.getBootTimeMillis()));
            json.put("imei", gspMetaInfo.getImei());
            json.put("oaid", gspMetaInfo.getOaid());
            json.put("vaid", gspMetaInfo.getVaid());
            json.put("aaid", gspMetaInfo.getAaid());
            json.put("google_aid", gspMetaInfo.getGaid());    // 谷歌广告服务ADID
            json.put("android_id", gspMetaInfo.getAndroidId());

            json.put("device_brand", gspMetaInfo.getDeviceBrand());
            json.put("device_cpu", gspMetaInfo.getDeviceCpu());
            json.put("device_pixel", gspMetaInfo.getDevicePixel());
            json.put("screen_size", gspMetaInfo.getScreenSize());
            json.put("os_version", gspMetaInfo.getOsVersion());
            json.put("is_crack", gspMetaInfo.isCrack() + "");
            json.put("network_type", gspMetaInfo.getNetworkType());
            json.put("carrier", gspMetaInfo.getCarrier());
            json.put("lang", gspMetaInfo.getLang());

            json.put("gpu_vendor", gspMetaInfo.getGpuVendor());
            json.put("gpu_renderer", gspMetaInfo.getGpuRenderer());
            json.put("gpu_version", gspMetaInfo.getGpuVersion());

            json.put("device_cpuabi", gspMetaInfo.getCupAbi());
            // Sizes are formatted with two decimals and a dot, so 3.14159 becomes "3.14" in any locale.
            json.put("device_rom", String.format(Locale.US, "%.2f", gspMetaInfo.getTotalRom()));
            json.put("device_rom_avail", String.format(Locale.US, "%.2f", gspMetaInfo.getAvailRom()));
            json.put("device_ram", String.format(Locale.US, "%.2f", gspMetaInfo.getTotalRam()));
            json.put("device_ram_avail", String.format(Locale.US, "%.2f", gspMetaInfo.getAvailRam()));
        }
    }

    /**
     * Verifies the certificate against the DC server host, since the request may go to an HttpDns address
     */
    static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
        // The hostname argument is used only to reject empty values. The session is checked
        // against the host parsed from getDcServerNodeUrl with the default verifier. Any
        // exception, such as an unparsable URL, falls through to false and rejects the connection.
        @Override
        public boolean verify(String hostname, SSLSession session) {
            if (TextUtils.isEmpty(hostname)) {
                return false;
            }

            try {
                URL dcUrl = new URL(GspMetaInfo.getInstance().getDcServerNodeUrl());
                String dcDomain = dcUrl.getHost();
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(dcDomain, session);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }
    };

    private static final String[] VERIFY_HOST_NAME_ARRAY = new String[]{
    };

}
