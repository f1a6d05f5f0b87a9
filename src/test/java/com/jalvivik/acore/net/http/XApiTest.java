/*
 * Tests XApi's HTTP stack against an in-process HttpServer on a random loopback port, and also
 * tests MemoryCookieStore, Kits.Package.versionComparison and RxBusImpl. setUp registers canned
 * JSON answers and a TestProvider whose cookie jar, request handler and handleError write into
 * this test's fields. Each network test builds a Retrofit service for the port, then runs every
 * call through call(). call() applies XApi's transformer and scheduler, subscribes an
 * ApiSubscriber and idles Robolectric's main looper until a callback runs. The assertions then
 * read the recorded server hits, Cookie headers, stored cookies and the errors handed to the
 * provider.
 */
package com.jalvivik.acore.net.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.bellevik.resframework.net.ResponseEntity;
import com.blankj.rxbus.RxBus;
import com.jalvivik.acore.base.ABaseApplication;
import com.jalvivik.acore.event.MessageEvent;
import com.jalvivik.acore.event.RxBusImpl;
import com.jalvivik.acore.net.http.cookie.CookieJarImpl;
import com.jalvivik.acore.net.http.cookie.MemoryCookieStore;
import com.jalvivik.acore.utils.Kits;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.reactivex.Flowable;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.http.GET;

/**
 * XApi's client, transformer and ApiSubscriber against a real HTTP server on localhost answering
 * {bizCode, msg, data}; the cookie store; version comparison; the event bus.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ABaseApplication.class)
public class XApiTest {

    /**
     * Each path matches a context registered in setUp, resolved against the base URL that
     * service() builds.
     */
    public interface TestService {
        @GET("ok")
        Flowable<ResponseEntity> ok();

        @GET("biz")
        Flowable<ResponseEntity> biz();

        @GET("changed")
        Flowable<ResponseEntity> changed();

        @GET("broken")
        Flowable<ResponseEntity> broken();

        @GET("refused")
        Flowable<ResponseEntity> refused();
    }

    /**
     * What one call delivered to its ApiSubscriber.
     */
    private static class Result {
        /**
         * Set by onNext only; stays null when the call failed or the provider swallowed the error.
         */
        ResponseEntity entity;
        /**
         * Set by onFail only, so both fields stay null when handleError returned true.
         */
        NetError error;
        /**
         * Taken inside whichever callback ran, to prove delivery moved to the main looper.
         */
        boolean onMainThread;
    }

    /**
     * A new server is built for every test and stopped in tearDown.
     */
    private HttpServer server;
    /**
     * Synchronized because HttpServer handler threads append while the test thread reads.
     */
    private final List<String> hits = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Holds only requests that carried a Cookie header, in arrival order, so the last entry
     * belongs to the latest such request.
     */
    private final List<String> cookieHeaders = Collections.synchronizedList(new ArrayList<String>());
    /**
     * call() watches this list's size: an error the provider swallows runs neither callback, and
     * only this growth ends the wait.
     */
    private final List<NetError> handled = new ArrayList<>();
    /**
     * The value handleError returns; a test flips it to true to check that a handled error never
     * reaches onFail.
     */
    private boolean handleErrorAnswer = false;
    /**
     * Shared with the provider's CookieJarImpl, so tests can inspect what the client stored from
     * Set-Cookie headers.
     */
    private final MemoryCookieStore cookieStore = new MemoryCookieStore();

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the OS pick a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only /ok sets a cookie, so a Cookie header on a later request can only have come from
        // the jar.
        answer("/ok", "{\"bizCode\":0,\"msg\":\"ok\",\"data\":{\"name\":\"driver\"}}", "SESSION=abc; Path=/");
        // Non-zero bizCode with a data payload; the test expects a BusinessError whose errorData
        // holds the version object.
        answer("/biz", "{\"bizCode\":-31,\"msg\":\"upgrade\",\"data\":{\"version\":\"2.0.0\"}}", null);
        // The test expects -12 to pass through to onNext rather than fail.
        answer("/changed", "{\"bizCode\":-12,\"msg\":\"order gone\",\"data\":{}}", null);
        // Deliberately truncated JSON, which should surface as a ParseError.
        answer("/broken", "{\"bizCode\":0,\"msg\":", null);
        // The body is valid, but the RequestHandler refuses this path, so the server must never
        // see it.
        answer("/refused", "{\"bizCode\":0,\"msg\":\"ok\",\"data\":{}}", null);
        server.start();
        // Registered before any service is built, so the client XApi creates picks up this test's
        // jar, handler and handleError.
        XApi.registerProvider(new TestProvider());
    }

    @After
    public void tearDown() {
        // A delay of 0 closes the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void successAndDataChangedReachOnNextOnTheMainThreadWithCookies() throws Exception {
        TestService service = service(server.getAddress().getPort());

        Result ok = call(service.ok());
        assertNull(ok.error);
        assertTrue(ok.entity.isSuccess());
        // pareToObject reads the "name" key out of the data object.
        assertEquals("driver", ok.entity.pareToObject("name", String.class));
        assertTrue(ok.onMainThread);
        // the cookie jar kept the session cookie, and the next request sends it
        assertEquals("abc", cookieStore.getCookies().get(0).value());

        // -12 (ERROR_DATA_CHANGED) is no business error: the caller reads it in onNext
        Result changed = call(service.changed());
        assertNull(changed.error);
        assertEquals(-12, changed.entity.getBizCode());
        // /ok set SESSION=abc, so the Cookie header on the /changed request proves the jar both
        // kept the cookie and sent it.
        assertEquals("SESSION=abc", cookieHeaders.get(cookieHeaders.size() - 1));
        // A -12 response must not count as an error for the provider either.
        assertTrue(handled.isEmpty());
    }

    @Test
    public void businessErrorGoesToTheProviderThenOnFailWithCodeAndData() throws Exception {
        TestService service = service(server.getAddress().getPort());

        Result biz = call(service.biz());
        assertNull(biz.entity);
        assertEquals(NetError.BusinessError, biz.error.getType());
        assertEquals(-31, biz.error.getErrCode());
        assertEquals("upgrade", biz.error.getMessage());
        assertEquals("2.0.0", ((JSONObject) biz.error.getErrorData()).getString("version"));
        assertTrue(biz.onMainThread);
        assertEquals(1, handled.size());
        // The provider receives the very NetError object that onFail later gets, not a copy.
        assertSame(biz.error, handled.get(0));

        // a provider that handles the error (returns true) keeps it from onFail
        handleErrorAnswer = true;
        // The provider sees the error (size 2) but neither callback runs; call() stops waiting
        // because handled grew.
        Result swallowed = call(service.biz());
        assertEquals(2, handled.size());
        assertNull(swallowed.error);
        assertNull(swallowed.entity);
    }

    @Test
    public void transportFailuresBecomeTypedNetErrors() throws Exception {
        int closedPort;
        // Binding to port 0 and closing at once yields a port with nothing listening, so the
        // connect is refused quickly rather than timing out.
        ServerSocket socket = new ServerSocket(0);
        closedPort = socket.getLocalPort();
        socket.close();

        Result noConnection = call(service(closedPort).ok());
        assertEquals(NetError.NoConnectError, noConnection.error.getType());

        TestService service = service(server.getAddress().getPort());
        Result broken = call(service.broken());
        // The server answers 200 but the body cannot be parsed, so the failure is typed by
        // parsing, not by transport.
        assertEquals(NetError.ParseError, broken.error.getType());

        // the RequestHandler refuses it: nothing reaches the server
        Result refused = call(service.refused());
        assertEquals(NetError.OtherError, refused.error.getType());
        // hits is filled first thing in each handler, so its absence shows the request never left
        // the client.
        assertFalse(hits.contains("/refused"));

        // Transport and parse failures reach handleError too, in call order; handleErrorAnswer is
        // false, so onFail still ran for each.
        assertEquals(Arrays.asList(noConnection.error, broken.error, refused.error), handled);
    }

    @Test
    public void memoryCookieStoreKeepsCookiesByUrl() {
        MemoryCookieStore store = new MemoryCookieStore();
        HttpUrl login = HttpUrl.get("http://a.example.com/app/login");
        // SESSION is scoped to "/" and lang to "/app", so the URLs below check path matching.
        store.add(login, Arrays.asList(Cookie.parse(login, "SESSION=1; Path=/"),
                Cookie.parse(login, "lang=zh; Path=/app")));
        // same name, domain and path: replaced
        store.add(login, Collections.singletonList(Cookie.parse(login, "SESSION=2; Path=/")));

        // /app/orders falls under both paths; values() sorts, so the store's own order does not
        // matter.
        assertEquals("[SESSION=2, lang=zh]", values(store.get(HttpUrl.get("http://a.example.com/app/orders"))));
        // /other lies outside "/app", so only the root-path cookie applies.
        assertEquals("[SESSION=2]", values(store.get(HttpUrl.get("http://a.example.com/other"))));
        // Cookies parsed without a Domain attribute belong to a.example.com alone, so another host
        // gets nothing.
        assertTrue(store.get(HttpUrl.get("http://b.example.com/app/orders")).isEmpty());
        // Two cookies remain, because the second SESSION replaced the first rather than being
        // added beside it.
        assertEquals(2, store.getCookies().size());

        // an expired cookie removes the kept one
        store.add(login, Collections.singletonList(Cookie.parse(login, "SESSION=x; Path=/; Max-Age=0")));
        // Max-Age=0 makes the cookie already expired when it is added, and the store drops the
        // kept SESSION.
        assertEquals("[lang=zh]", values(store.getCookies()));

        // The test expects true here, with one cookie still stored.
        assertTrue(store.removeAll());
        assertTrue(store.getCookies().isEmpty());
    }

    @Test
    public void versionComparison() {
        assertTrue(Kits.Package.versionComparison("1.2.0", "1.1.0") > 0);
        assertTrue(Kits.Package.versionComparison("1.0.0", "1.0.1") < 0);
        // Parts compare as numbers: 10 > 9, where a text compare would put "1.10" below "1.9".
        assertTrue(Kits.Package.versionComparison("1.10.0", "1.9.9") > 0);
        // A missing third part counts as equal to 0.
        assertEquals(0, Kits.Package.versionComparison("1.0", "1.0.0"));
        assertEquals(0, Kits.Package.versionComparison("2.3.4", "2.3.4"));
    }

    @Test
    public void rxBusDeliversByTypeOnTheMainThreadAndSurvivesAThrowingCallback() throws Exception {
        final Looper mainLooper = Looper.getMainLooper();
        final List<Integer> codes = new ArrayList<>();
        final List<String> photoIds = new ArrayList<>();
        final List<String> texts = new ArrayList<>();
        final List<Boolean> onMain = new ArrayList<>();
        // A plain Object serves only as the key that register, subscribe and unregister share.
        Object subscriber = new Object();

        RxBusImpl.get().register(subscriber);
        RxBusImpl.get().subscribe(subscriber, new RxBus.Callback<MessageEvent>() {
            @Override
            public void onEvent(MessageEvent event) {
                onMain.add(Looper.myLooper() == mainLooper);
                codes.add(event.getMsgCode());
            }
        });
        // like HomeFragment: casts every event's data, so events with other data throw
        RxBusImpl.get().subscribe(subscriber, new RxBus.Callback<MessageEvent>() {
            @Override
            public void onEvent(MessageEvent event) {
                // Event 10010 carries a String as data, so this cast throws for it; the asserts
                // below check that the bus and the other callbacks carry on.
                photoIds.add(((JSONObject) event.getData()).getString("photoId"));
            }
        });
        RxBusImpl.get().subscribe(subscriber, new RxBus.Callback<String>() {
            @Override
            public void onEvent(String text) {
                texts.add(text);
            }
        });

        // Posting from a background thread checks that delivery is moved to the main looper and
        // not run on the poster.
        Thread poster = new Thread(new Runnable() {
            @Override
            public void run() {
                RxBusImpl.get().post(new MessageEvent(10010, "{\"orderId\":\"o1\"}"));
            }
        });
        poster.start();
        // join guarantees the post has finished before the empty-list check, so an empty list
        // means the delivery was queued, not lost.
        poster.join();
        assertTrue(codes.isEmpty());   // not delivered on the posting thread
        JSONObject photo = new JSONObject();
        photo.put("photoId", "p1");
        RxBusImpl.get().post(new MessageEvent(-1, photo));
        RxBusImpl.get().post("text");
        // Runs all main-looper deliveries queued so far: both MessageEvents and the String.
        shadowOf(mainLooper).idle();

        // Both events reached the code callback in post order, including 10010, whose cast failed
        // in the other callback.
        assertEquals(Arrays.asList(10010, -1), codes);
        assertEquals(Arrays.asList(true, true), onMain);
        // Only the JSONObject event yielded a photoId; the String post reached only the String
        // callback, because delivery goes by type.
        assertEquals(Collections.singletonList("p1"), photoIds);
        assertEquals(Collections.singletonList("text"), texts);

        // Removes every callback keyed by subscriber at once; the counts below stay at their
        // earlier values.
        RxBusImpl.get().unregister(subscriber);
        RxBusImpl.get().post(new MessageEvent(-10000));
        RxBusImpl.get().post("later");
        shadowOf(mainLooper).idle();
        assertEquals(2, codes.size());
        assertEquals(1, texts.size());
    }

    private TestService service(int port) {
        // The base URL ends in "/", which Retrofit requires for relative paths such as "ok".
        return XApi.getInstance().getRetrofit("http://127.0.0.1:" + port + "/", true).create(TestService.class);
    }

    /**
     * Runs the call as the app does (transformer, scheduler, ApiSubscriber) and idles the main
     * looper until onNext or onFail ran, or the provider handled an error.
     */
    private Result call(Flowable<ResponseEntity> flowable) throws InterruptedException {
        // Fields are filled from the subscriber's callbacks and read once the wait below ends.
        final Result result = new Result();
        // A one-element array, so the anonymous subscriber can flip a flag the enclosing method
        // reads.
        final boolean[] done = {false};
        // Snapshot taken before subscribing, so only this call's handleError counts as an answer.
        int handledBefore = handled.size();
        flowable.compose(XApi.<ResponseEntity>getApiTransformer())
                .compose(XApi.<ResponseEntity>getScheduler())
                .subscribe(new ApiSubscriber<ResponseEntity>() {
                    @Override
                    protected void onFail(NetError error) {
                        result.error = error;
                        result.onMainThread = Looper.myLooper() == Looper.getMainLooper();
                        done[0] = true;
                    }

                    @Override
                    public void onNext(ResponseEntity entity) {
                        result.entity = entity;
                        result.onMainThread = Looper.myLooper() == Looper.getMainLooper();
                        done[0] = true;
                    }
                });
        // A 10 s deadline keeps a stuck call from hanging the suite; the assert below then fails
        // it.
        long end = System.currentTimeMillis() + 10000;
        // Each pass drains main-looper work, such as deliveries posted by the scheduler, then
        // sleeps 10 ms so network threads can progress.
        while (!done[0] && handled.size() == handledBefore && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more drain after the loop, in case a callback was posted just after handleError grew
        // the list.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("no answer within 10 s", done[0] || handled.size() > handledBefore);
        return result;
    }

    private void answer(final String path, final String body, final String setCookie) {
        // Each handler records the hit and any Cookie header, then replies 200 with the fixed JSON
        // body and an optional Set-Cookie.
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Recorded before anything else, so the refused test can rely on hits to prove a
                // request arrived.
                hits.add(path);
                String cookie = exchange.getRequestHeaders().getFirst("Cookie");
                if (cookie != null) {
                    cookieHeaders.add(cookie);
                }
                if (setCookie != null) {
                    exchange.getResponseHeaders().add("Set-Cookie", setCookie);
                }
                byte[] bytes = body.getBytes("UTF-8");
                exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
                // Status and exact body length must be sent before the body is written; the length
                // fixes the response size.
                exchange.sendResponseHeaders(200, bytes.length);
                OutputStream out = exchange.getResponseBody();
                out.write(bytes);
                // Closing the body stream completes the exchange.
                out.close();
            }
        });
    }

    private static String values(List<Cookie> cookies) {
        List<String> list = new ArrayList<>();
        for (Cookie cookie : cookies) {
            list.add(cookie.name() + "=" + cookie.value());
        }
        // Sorting makes the string independent of the order the store returns cookies in.
        Collections.sort(list);
        return list.toString();
    }

    /**
     * A non-static inner class, so its methods read and write this test's fields.
     */
    private class TestProvider implements NetProvider {
        @Override
        public boolean configLogEnable() {
            return true;
        }

        @Override
        public CookieJar configCookie() {
            // Each jar handed out wraps the same shared cookieStore.
            return new CookieJarImpl(cookieStore);
        }

        @Override
        public Interceptor[] configInterceptors() {
            return new Interceptor[0];
        }

        @Override
        public RequestHandler configHandler() {
            return new RequestHandler() {
                @Override
                public Request onBeforeRequest(Request request, Interceptor.Chain chain) {
                    // Returning null here is what the test expects to end the call as an
                    // OtherError before any request reaches the server.
                    if (request.url().encodedPath().equals("/refused")) {
                        return null;
                    }
                    // Every other request goes out with a deviceId header added.
                    return request.newBuilder().header("deviceId", "test-device").build();
                }

                @Override
                public Response onAfterRequest(Response response, Interceptor.Chain chain) {
                    return null;
                }
            };
        }

        @Override
        public boolean handleError(NetError error) {
            handled.add(error);
            // Records the error first, then tells the caller whether it was handled.
            return handleErrorAnswer;
        }

        @Override
        public long configReadTimeoutMills() {
            return 0;
        }

        @Override
        public long configConnectTimeoutMills() {
            return 0;
        }

        @Override
        public boolean dispatchProgressEnable() {
            return false;
        }

        @Override
        public void configHttps(OkHttpClient.Builder builder) {
        }
    }
}
