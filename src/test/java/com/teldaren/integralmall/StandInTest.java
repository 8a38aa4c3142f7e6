package com.teldaren.integralmall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import android.widget.EditText;

import com.teldaren.integralmall.activity.LoginActivity;
import com.teldaren.integralmall.app.MyApplication;
import com.teldaren.integralmall.entity.User;
import com.zhy.http.okhttp.OkHttpUtils;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import okhttp3.OkHttpClient;

import standin.Server;
import standin.Store;

/** Base of the app's tests: the server stand-in runs on 127.0.0.1 and the proxy setting points the app's fixed
 *  server addresses at it; each test starts with a fresh store. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartTest.Place.class)
public abstract class StandInTest {

    /**
     * Static so one server and one port serve all tests; it is only created while still null.
     */
    private static Server server;
    private static int port;

    protected Store store;

    @Before
    public void startStandIn() throws Exception {
        if (server == null) {
            server = new Server();
            port = server.start();
        }
        // The server keeps running, but each test gets an empty store, so data from one test never
        // reaches the next.
        server.store = new Store();
        MyApplication.user = new User();
        // Tests that need a place set it again with StartTest.placeDevice; otherwise the geocoder
        // shadow reports no address.
        StartTest.Place.addresses = Collections.emptyList();
        store = server.store;
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        for (String host : new String[]{"http://203.0.113.10:8080/IntegralShop/", "http://203.0.113.1:8080/IntegralShop/"}) {
            List<Proxy> proxies = ProxySelector.getDefault().select(URI.create(host));
            InetSocketAddress to = (InetSocketAddress) proxies.get(0).address();
            assertEquals("the proxy setting must be in effect before any call", "1 HTTP 127.0.0.1:" + port,
                    proxies.size() + " " + proxies.get(0).type() + " " + to.getHostString() + ":" + to.getPort());
        }
    }

    @After
    public void clearProxy() throws InterruptedException {
        // Ten rounds of idling with 10 ms sleeps give background answers about 100 ms to post
        // their callbacks and run them on the main looper. That way they don't land after the
        // store and user have been reset for the next test.
        for (int i = 0; i < 10; i++) { // answers still on their way belong to this test, not the next
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Posts a call to the app's server address (through the proxy, so to the stand-in), as the app does. */
    protected static JSONObject call(String name, String jsonString) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://203.0.113.10:8080/IntegralShop/" + name).openConnection();
        c.setDoOutput(true);
        // setDoOutput makes this a POST, and the body is one form field, jsonString, holding the
        // URL-encoded JSON text.
        c.getOutputStream().write(("jsonString=" + URLEncoder.encode(jsonString, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // The \A delimiter makes next() return the whole response body as one token, which is
            // then parsed as a single JSON object.
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /** Registers a user by the server's own call, then logs in through the launcher screen. */
    protected static void signIn(String phone, String pwd) throws Exception {
        // The JSON is built by concatenation, so a phone or password containing a quote would
        // break the body.
        call("user/register", "{uph:'" + phone + "',pwd:'" + pwd + "',vid:''}");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phonenum)).setText(phone);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(pwd);
        login.findViewById(R.id.btn_login).performClick();
        // The login screen finishes itself once the login succeeds; waiting for that means
        // MyApplication.user has been filled in when this returns.
        waitUntil(() -> login.isFinishing());
    }

    /** No network until online(): the proxy points at a closed port, and no kept connection reaches the stand-in. */
    protected static void offline() {
        System.setProperty("http.proxyPort", "1");
        ReflectionHelpers.<OkHttpClient>getStaticField(OkHttpUtils.class, "CLIENT").connectionPool().evictAll();
    }

    protected static void online() {
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** Pulls a list down: the layout shows its spinner and calls its listener, which reloads 500 ms later. */
    protected static void pull(SwipeRefreshLayout refresh) {
        refresh.setRefreshing(true);
        // setRefreshing(true) only shows the spinner and does not call the listener, so the
        // private listener is fetched and invoked directly.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        // Advances the paused main looper's clock by 500 ms, so the delayed reload runs now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Pulled down without network: the old rows (those with rowId) go at once, the spinner stops and the failure shows. */
    protected static void pullOffline(SwipeRefreshLayout refresh, View list, int rowId) throws InterruptedException {
        // Leaves the network off; a test that needs it again must call online().
        offline();
        pull(refresh);
        // Waits for the app's server-failure toast, which proves the reload was attempted and
        // failed.
        waitForToast("服务器繁忙");
        assertFalse(refresh.isRefreshing());
        // The rows may be removed after the toast, so this waits instead of asserting at once.
        waitUntil(() -> list.findViewById(rowId) == null);
    }

    protected static void waitForToast(String text) throws InterruptedException {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Runs the main looper until the condition holds (answers arrive on background threads). */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Gives the condition up to 10 s of wall-clock time; each round runs pending main-looper
        // tasks first, so callbacks posted from background threads take effect before the check.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Sleeping lets the background threads make progress between rounds instead of
            // spinning.
            Thread.sleep(10);
        }
        fail("timed out");
    }
}
