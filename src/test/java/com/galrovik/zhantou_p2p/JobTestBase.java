/*
 * Base class for UI tests that drive the app under Robolectric against a local lending server
 * stub. Before each test it starts the stub on the port from HttpServer.HTTP_URL_BASE. It then
 * clears the GlobalData singleton by reflection and puts a counting three-thread pool into the new
 * instance's HttpServer; the stub is stopped after each test. settle() idles the main looper and
 * compares that count with the pool's completed tasks, and every click, touch and login helper
 * calls it so replies have reached the UI before assertions run. openPaymentPage plays the
 * browser's part for the WebView.
 */
package com.galrovik.zhantou_p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.galrovik.zhantou_p2p.entities.GlobalData;
import com.galrovik.zhantou_p2p.http.HttpServer;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import lendingstub.LendingServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * 各任务测试的共用部分：每个测试在 HttpServer.HTTP_URL_BASE 的端口上启动新的借贷服务替身，
 * 重置全局数据；并提供等待服务器应答、操作界面和打开支付页的方法。
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

    /**
     * Demo account the subclasses log in with.
     */
    protected static final String DEMO_ID = "demo01";
    protected static final String DEMO_PWD = "demo1234";

    /**
     * Started anew in startServer; tests read the SMS codes it sent through lastSms.
     */
    protected LendingServer server;
    /** 最近一次登录打开的主界面，用于让它重建 */
    protected ActivityController<MainActivity> mainController;

    /** 已交给请求线程池的请求数，与已完成数相等时应答都已处理 */
    private final AtomicInteger sent = new AtomicInteger();
    /**
     * Replaces HttpServer's executor; settle compares its completed-task count with sent.
     */
    private ThreadPoolExecutor pool;

    @Before
    public void startServer() throws Exception {
        // The stub listens on the very port the app's requests target, so the app needs no
        // redirection.
        server = LendingServer.start(URI.create(HttpServer.HTTP_URL_BASE).getPort());
        // Nulling the private static instance makes the getInstance call below build a new object,
        // so user data and the httpServer from an earlier test are not reused.
        Field instance = GlobalData.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Three fixed threads and an unbounded queue; execute is overridden so each submission
        // bumps sent before it is queued, letting settle tell when everything submitted has
        // finished.
        pool = new ThreadPoolExecutor(3, 3, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>()) {
            @Override
            public void execute(Runnable command) {
                sent.incrementAndGet();
                super.execute(command);
            }
        };
        // Set on the httpServer of the fresh GlobalData, so this must follow the reset above or
        // the pool would go to the discarded instance.
        Field executor = HttpServer.class.getDeclaredField("executor");
        executor.setAccessible(true);
        executor.set(GlobalData.getInstance().httpServer, pool);
    }

    @After
    public void stopServer() {
        // Stopping releases the port for the next test's startServer.
        server.stop();
    }

    /** 等到已发出的请求都有了应答，且主线程已处理完应答带来的消息 */
    protected void settle() {
        // Times out on real wall-clock time, because pool threads run in real time and not on
        // Robolectric's paused clock.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // Idling first delivers replies already posted to the main thread.
            shadowOf(Looper.getMainLooper()).idle();
            if (pool.getCompletedTaskCount() == sent.get()) {
                shadowOf(Looper.getMainLooper()).idle();
                // Checked again after a second idle because handling a reply can submit another
                // request: e.g. sent 2 and completed 2, then the idle posts a new request, sent
                // becomes 3 and the loop keeps waiting.
                if (pool.getCompletedTaskCount() == sent.get()) {
                    return;
                }
            }
            // A short real sleep lets pool threads finish requests still in flight.
            SystemClock.sleep(5);
        }
        // Reached only when 20 seconds pass without the counts matching after an idle.
        fail("应答未在时限内处理完");
    }

    /**
     * Sets text directly with no key events; TextWatchers on the field still fire.
     */
    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /**
     * Fails if the view has no click listener (performClick returns false), then waits for any
     * request the click sent.
     */
    protected void click(View view) {
        assertTrue(view.performClick());
        settle();
    }

    /** 按下再抬起（导航和标签页在按下时切换） */
    protected void touch(View view) {
        // Both events share down time t; the UP follows 10 ms later at the same point (1,1), so
        // the view sees a tap.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        settle();
    }

    /**
     * Latest toast shown anywhere, so a step that shows none leaves the previous text in place.
     */
    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** 从登录界面登录，返回随后打开的主界面 */
    protected MainActivity login(String id, String pwd) {
        // setup() runs create, start and resume so the views exist before typing.
        return logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), id, pwd);
    }

    /** 在已打开的登录界面上登录，返回随后打开的主界面 */
    protected MainActivity logIn(LoginActivity login, String id, String pwd) {
        type(login, R.id.edit_name, id);
        type(login, R.id.edit_password, pwd);
        // click settles, so the login reply is handled before the started intent is read.
        click(login, R.id.button_login);
        // Robolectric only records the started intent; the main screen is built from it so
        // MainActivity gets the same extras.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Kept so a test can drive the activity's lifecycle; the following settle waits for
        // requests MainActivity sends while starting, such as the project list LoginTest counts.
        mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        settle();
        return mainController.get();
    }

    /**
     * 宿主的部分：Robolectric 的 WebView 不加载页面，这里像浏览器一样取回 WebView 得到的页面，
     * 再按页面脚本调用 hftx 对象。返回页面内容。
     */
    protected String openPaymentPage(Activity activity) throws Exception {
        WebView web = (WebView) activity.findViewById(R.id.web);
        // Fetches, over real HTTP from the stub, the URL the WebView was last told to load.
        InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream();
        // The delimiter \A (start of input) makes next() return the whole stream as one token.
        String page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        Object hftx = shadowOf(web).getJavascriptInterface("hftx");
        // Calls succeed when the page script contains the success call and failed otherwise, as
        // the page itself would in a browser.
        Method call = hftx.getClass().getMethod(page.contains("hftx.succeed()") ? "succeed" : "failed");
        // Needed when the interface object's class is not public.
        call.setAccessible(true);
        call.invoke(hftx);
        settle();
        return page;
    }
}
