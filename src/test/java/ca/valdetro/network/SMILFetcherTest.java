/*
 * Serves a fixed SMIL body from a local HttpServer and runs SMILFetcher against it, capturing the
 * listener's object and the fetcher's status. Each test sets body before calling fetch, and the
 * handler records the request method so the POST can be checked. The tests cover video, caption
 * and meta parsing, an exception ref, and a body with no seq.
 */
package ca.valdetro.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import ca.valdetro.enums.SmilFetcherStatus;
import ca.valdetro.enums.SmilFetcherType;

/** SMILFetcher reading the playback SMIL the player asks for (POSTed, read leniently). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SMILFetcherTest {

    /**
     * Bound to loopback on port 0 so the system picks a free port; fetch reads the real port back
     * from getAddress.
     */
    private HttpServer server;
    /**
     * Read by the handler on each request, so it must be set before fetch.
     */
    private String body;
    /**
     * Written on the server's thread and read by the test after the listener has fired.
     */
    private String method;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/smil", exchange -> {
            method = exchange.getRequestMethod();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        // Stops with no delay so each test's server is gone before the next one starts.
        server.stop(0);
    }

    private Object[] fetch() throws InterruptedException {
        // One-element arrays let the lambda write results back, since captured locals must be
        // effectively final.
        final Object[] result = new Object[1];
        final boolean[] done = new boolean[1];
        SMILFetcher fetcher = new SMILFetcher();
        fetcher.addSmilFetcherListener((type, obj) -> {
            result[0] = obj;
            done[0] = true;
        });
        fetcher.execute("http://127.0.0.1:" + server.getAddress().getPort() + "/smil");
        // Alternates idling Robolectric's main looper with 25 ms sleeps, for at most 200 rounds or
        // about 5 s, so a callback posted to the main thread gets run.
        for (int i = 0; i < 200 && !done[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Fails with a clear message on timeout instead of returning nulls that would look like a
        // parse failure.
        assertTrue("listener was not called", done[0]);
        // Returns the listener's object and the status read after the callback, in that order.
        return new Object[] {result[0], fetcher.getFetcherStatus()};
    }

    @Test
    public void readsVideoCaptionsAndLockMetas() throws Exception {
        // The unknown head element checks that unrecognized tags are skipped; both metas are
        // expected in document order.
        body = "<smil><head><meta name=\"lockId\" content=\"42\"/><meta name=\"updateLockInterval\" content=\"30\"/>"
                + "<unknown/></head><body><seq><par>"
                + "<video src=\"http://cdn.example/a.m3u8\" dur=\"95000ms\" title=\"Titre\"><param name=\"k\" value=\"v\"/></video>"
                + "<textstream src=\"http://cdn.example/a.srt\" type=\"text/srt\"/>"
                + "</par></seq></body></smil>";
        Object[] out = fetch();
        SMILFetcher.SmilEntry entry = (SMILFetcher.SmilEntry) out[0];
        assertEquals("POST", method);
        assertEquals(SmilFetcherStatus.SUCCESS, out[1]);
        assertEquals("http://cdn.example/a.m3u8", entry.body.seq.par.video.src);
        assertEquals("95000ms", entry.body.seq.par.video.dur);
        // Captions are kept as a list, one entry for each textstream.
        assertEquals("http://cdn.example/a.srt", entry.body.seq.par.textStreams.get(0).src);
        assertEquals("lockId", entry.head.metaValues.get(0).name);
        assertEquals("30", entry.head.metaValues.get(1).content);
    }

    @Test
    public void readsExceptionRef() throws Exception {
        // A ref carrying an exception param holds the error; its abstract attribute becomes
        // errorMessage and its params are kept as a list.
        body = "<smil><body><seq><ref src=\"x\" title=\"Bloqué\" abstract=\"Hors zone\">"
                + "<param name=\"exception\" value=\"GeoLocationBlocked\"/></ref></seq></body></smil>";
        SMILFetcher.SmilEntry entry = (SMILFetcher.SmilEntry) fetch()[0];
        assertEquals("Hors zone", entry.body.seq.refValues.get(0).errorMessage);
        assertEquals("GeoLocationBlocked", entry.body.seq.refValues.get(0).errorParams.get(0).value);
    }

    @Test
    public void bodyWithoutSeqFailsTheRead() throws Exception {
        // A body holding par directly, without seq, yields no entry and the XML_PULL_PARSER_ERROR
        // status, yet the listener is still called.
        body = "<smil><body><par/></body></smil>";
        Object[] out = fetch();
        assertNull(out[0]);
        assertEquals(SmilFetcherStatus.XML_PULL_PARSER_ERROR, out[1]);
    }
}
