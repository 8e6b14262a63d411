/*
 * Each test builds a fresh DcServer, starts a new GspMetaInfo session and clears the HttpDns
 * resolver. It then queues JSON events tagged with event_id and dcsession_id and posts them with
 * DataHelper.respFromPostDeflate. The assertions read what the server decoded from server.events
 * and what remains in the DataQueue: a successful post is expected to delete the whole batch, and
 * a failed post to keep it. Two tests go beyond the upload, calling the private deflate by
 * reflection and the hostname verifier DO_NOT_VERIFY directly.
 */
package com.misarel.gsp.android.dc.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.provider.Settings;

import com.misarel.gsp.android.BasicEnvironment;
import com.misarel.gsp.android.GspMetaInfo;
import com.misarel.gsp.dcserver.DcServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

/** DataHelper's upload against the DC server stand-in, as the SDK's caller uses it. */
@RunWith(RobolectricTestRunner.class)
public class DataHelperTest {

    private DcServer server;
    /**
     * JUnit creates a new test instance for each method, so every test starts with an empty queue.
     */
    private final DataQueue queue = new DataQueue();
    private String session;

    @Before
    public void setUp() throws Exception {
        server = new DcServer(0);
        // init gives a new session UUID, so only events tagged with session count as current.
        GspMetaInfo.getInstance().init(RuntimeEnvironment.getApplication());
        session = GspMetaInfo.getInstance().getSessionUuid();
        // The resolver is process-wide in BasicEnvironment, so it is cleared both before and after
        // each test; otherwise the httpDns test could affect the others.
        BasicEnvironment.getInstance().setHttpDns(null);
    }

    @After
    public void tearDown() {
        server.stop();
        BasicEnvironment.getInstance().setHttpDns(null);
    }

    private void queue(String eventId, String sessionId) throws Exception {
        queue.addData(new JSONObject().put("event_id", eventId).put("dcsession_id", sessionId).toString());
    }

    @Test
    public void uploadSendsTheQueueAsOneBatchAndDeletesIt() throws Exception {
        queue("login", session);
        queue("pay", session);
        // With false, the events are expected to arrive exactly as queued, without device fields
        // such as device_model.
        DataHelper.respFromPostDeflate(server.url(), queue, false);
        assertEquals(2, server.events.size());
        assertEquals("login", server.events.get(0).getString("event_id"));
        assertEquals("pay", server.events.get(1).getString("event_id"));
        assertFalse(server.events.get(0).has("device_model"));
        assertTrue(queue.getSendData().isEmpty());
    }

    @Test
    public void unknownEventIdAnswer510StillDeletesTheBatch() throws Exception {
        // The server answers this unknown id with 510. The test still expects the batch to be
        // deleted.
        queue("not_a_known_event", session);
        DataHelper.respFromPostDeflate(server.url(), queue, false);
        assertEquals(1, server.events.size());
        assertTrue(queue.getSendData().isEmpty());
    }

    @Test
    public void failedUploadKeepsTheQueue() throws Exception {
        queue("login", session);
        // An empty URL and a wrong path must both throw IOException, and neither may delete the
        // queued event.
        assertThrows(IOException.class, () -> DataHelper.respFromPostDeflate("", queue, false));
        assertThrows(IOException.class, () -> DataHelper.respFromPostDeflate(server.url().replace("/dc", "/other"), queue, false));
        assertEquals(1, queue.getSendData().size());
    }

    @Test
    public void emptyQueueSendsNothing() throws Exception {
        // Posting twice with an empty queue must send nothing, even with the backfill on.
        DataHelper.respFromPostDeflate(server.url(), queue, true);
        DataHelper.respFromPostDeflate(server.url(), queue, true);
        assertTrue(server.events.isEmpty());
    }

    @Test
    public void backfillAddsDeviceFieldsToCurrentSessionEventsOnly() throws Exception {
        // Fixes the Android id to a known value that both udid and android_id should carry.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        GspMetaInfo.getInstance().setUsersessionId("user-session-7");
        queue("app_lifecycle", session);
        queue("login", session);
        // An event from an earlier session, expected to arrive exactly as queued.
        queue("login", "an-earlier-session");
        DataHelper.respFromPostDeflate(server.url(), queue, true);

        // The first current-session event gets the full device set, including device_ram with two
        // decimals.
        JSONObject full = server.events.get(0);
        assertEquals("a1b2c3", full.getString("udid"));
        assertEquals("a1b2c3", full.getString("android_id"));
        assertEquals(Build.MODEL, full.getString("device_model"));
        assertEquals("user-session-7", full.getString("usersession_id"));
        assertTrue(full.getString("device_ram").matches("\\d+[.,]\\d\\d"));
        // Later events of the session are expected to carry common fields such as udid, but not
        // device_ram.
        JSONObject common = server.events.get(1);
        assertEquals("a1b2c3", common.getString("udid"));
        assertFalse(common.has("device_ram"));
        assertEquals(new JSONObject().put("event_id", "login").put("dcsession_id", "an-earlier-session").toString(),
                server.events.get(2).toString());
    }

    @Test
    public void httpDnsSendsTheRequestToTheResolvedAddress() throws Exception {
        BasicEnvironment.getInstance().setHttpDns(host -> "dc.gsp.invalid".equals(host)
                ? Arrays.asList("127.0.0.1") : Collections.emptyList());
        queue("login", session);
        // The .invalid top-level name is reserved and never resolves through system DNS, so the
        // event arrives only if DataHelper used the resolver.
        DataHelper.respFromPostDeflate(server.url().replace("127.0.0.1", "dc.gsp.invalid"), queue, false);
        assertEquals(1, server.events.size());
    }

    @Test
    public void inflateUndoesDeflateAndRefusesTruncatedInput() throws Exception {
        // deflate is private, so it is reached by reflection. It is invoked with a null target
        // because it is static.
        Method deflate = DataHelper.class.getDeclaredMethod("deflate", String.class);
        deflate.setAccessible(true);
        String text = "[{\"event_id\":\"login\"},{\"event_id\":\"pay\"}]";
        byte[] packed = (byte[]) deflate.invoke(null, text);
        assertArrayEquals(text.getBytes(StandardCharsets.UTF_8), DataHelper.decompressGzipInflater(packed));
        // Cutting the last 6 bytes must make decompressGzipInflater return null rather than
        // partial text.
        assertNull(DataHelper.decompressGzipInflater(Arrays.copyOf(packed, packed.length - 6)));
    }

    @Test
    public void hostCheckRefusesEmptyHostnameAndUnreadableDcUrl() {
        GspMetaInfo.getInstance().setDcServerNodeUrl("https://dc.gsp.invalid/dc");
        // An empty hostname must fail even when the DC node URL is well formed.
        assertFalse(DataHelper.DO_NOT_VERIFY.verify("", null));
        GspMetaInfo.getInstance().setDcServerNodeUrl("not a url");
        // If the node URL cannot be parsed, verification must fail even for the host the earlier
        // URL named.
        assertFalse(DataHelper.DO_NOT_VERIFY.verify("dc.gsp.invalid", null));
    }
}
