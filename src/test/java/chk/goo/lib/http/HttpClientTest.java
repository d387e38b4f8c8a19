/*
 * Drives the shared HttpClient against a local MockWebServer and checks which callback path each
 * outcome takes: the body goes to accept, and an HTTP status or a fixed code goes to onError. Each
 * test queues a canned response and sends a GET with a callback that stores its result. It then
 * polls until a body or a code is set, because delivery is asynchronous. The server starts before
 * each test and shuts down after it.
 */
package chk.goo.lib.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.image.downloader.TestSupport;
import com.image.downloader.search.model.bean.KeywordAssociation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import chk.goo.lib.callback.ErrorConsumer;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    private final MockWebServer server = new MockWebServer();

    /** Keeps the one outcome that reached the main thread. */
    private static class Outcome {
        /**
         * Both fields stay null until a callback fires, and awaitOutcome waits for either one.
         */
        Object body;
        Integer code;

        public void onError(int code, String msg) { this.code = code; }
    }

    private static class StringCallback extends Outcome implements ErrorConsumer<String> {
        @Override public void accept(String obj) { body = obj; }
    }

    private static class BeanCallback extends Outcome implements ErrorConsumer<KeywordAssociation> {
        @Override public void accept(KeywordAssociation obj) { body = obj; }
    }

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static void awaitOutcome(Outcome out) throws InterruptedException {
        TestSupport.waitUntil(() -> out.body != null || out.code != null);
    }

    @Test
    public void stringCallbackGetsTheBody() throws Exception {
        // The braces in the body show that a String callback gets the raw text, not parsed JSON.
        server.enqueue(new MockResponse().setBody("{not json} plain body"));
        StringCallback cb = new StringCallback();

        HttpClient.getInstance().get(server.url("/a").toString(), cb);
        awaitOutcome(cb);

        assertEquals("{not json} plain body", cb.body);
    }

    @Test
    public void non2xxStatusReachesOnErrorWithThatCode() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404).setBody("missing"));
        StringCallback cb = new StringCallback();

        HttpClient.getInstance().get(server.url("/a").toString(), cb);
        awaitOutcome(cb);

        assertEquals(Integer.valueOf(404), cb.code);
        // A non-2xx response sends only the status code, and accept is never called.
        assertNull(cb.body);
    }

    @Test
    public void unparseableJsonForTypedCallbackGives800200() throws Exception {
        server.enqueue(new MockResponse().setBody("<html>no json</html>"));
        BeanCallback cb = new BeanCallback();

        HttpClient.getInstance().get(server.url("/a").toString(), cb);
        awaitOutcome(cb);

        // The body reached the client but could not become a KeywordAssociation; for that case the
        // test expects 800200.
        assertEquals(Integer.valueOf(800200), cb.code);
    }

    @Test
    public void connectionFailureGives800100() throws Exception {
        String url = server.url("/a").toString();
        // Shutting the server down first leaves the URL pointing at a closed port, so the request
        // fails to connect; the test expects 800100.
        server.shutdown();
        StringCallback cb = new StringCallback();

        HttpClient.getInstance().get(url, cb);
        awaitOutcome(cb);

        assertEquals(Integer.valueOf(800100), cb.code);
    }

    @Test
    public void nullCallbackSendsTheRequestWithoutCrashing() throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        // Collects exceptions thrown on any thread that has no handler of its own, so a crash
        // while handling the response for a null callback shows up here. The previous handler is
        // restored in finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            server.enqueue(new MockResponse().setBody("ignored"));
            HttpClient.getInstance().get(server.url("/a").toString(), null);
            // The request must still reach the server even when there is no callback.
            assertEquals("/a", server.takeRequest(5, TimeUnit.SECONDS).getPath());

            TestSupport.advance(1000);
            assertEquals("[]", crashes.toString());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
    }

    @Test
    public void headersInTheMapAreSent() throws Exception {
        server.enqueue(new MockResponse().setBody("ok"));
        StringCallback cb = new StringCallback();

        HttpClient.getInstance().get(server.url("/a").toString(),
                Collections.singletonMap("User-Agent", "test-agent/1.0"), cb);
        awaitOutcome(cb);

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        // The map entry is sent as a request header.
        assertEquals("test-agent/1.0", request.getHeader("User-Agent"));
        assertEquals("ok", cb.body);
    }
}
