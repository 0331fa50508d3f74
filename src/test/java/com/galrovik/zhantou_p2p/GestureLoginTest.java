/*
 * Checks gesture unlock in GestureActivity. The test logs in, sets gesture 1236 on the server
 * through changeGesture, and stores its MD5 and the enabled flag in the default shared
 * preferences. It then draws gestures by feeding synthetic touch events to the gesture view. It
 * tries a short gesture, a wrong one and the right one. After that, five wrong tries in a fresh
 * activity must send the user to LoginActivity and clear the flag, and from then on even the right
 * gesture is turned away.
 */
package com.galrovik.zhantou_p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.galrovik.zhantou_p2p.entities.GlobalData;
import com.galrovik.zhantou_p2p.http.HttpResult;
import com.galrovik.zhantou_p2p.http.HttpServer;
import com.galrovik.zhantou_p2p.utils.StringUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** 任务6：手势登录——正确的手势进主界面，错误的显示剩余次数，五次错误后服务器关闭手势、回到登录页 */
public class GestureLoginTest extends JobTestBase {

    private static SharedPreferences prefs() {
        // The package name plus _preferences is the file that PreferenceManager uses for default
        // preferences.
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.galrovik.zhantou_p2p_preferences",
                Context.MODE_PRIVATE);
    }

    /** 在手势控件上依次划过编号为 1～9 的点（按行排列） */
    private void draw(Activity activity, int... points) {
        View view = activity.findViewById(R.id.gesture);
        // The view is split into a 3x3 grid, and point p (0-based) is centred in column p % 3, row
        // p / 3. For example, point 6 gives p = 5: column 2, row 1.
        float w = view.getMeasuredWidth() / 3f, h = view.getMeasuredHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        // Takes one more step than there are points: DOWN on the first, MOVE on each later one and
        // UP repeated on the last. For 1,2,3 that is DOWN 1, MOVE 2, MOVE 3, UP 3, 50 ms apart.
        for (int i = 0; i <= points.length; i++) {
            int p = points[Math.min(i, points.length - 1)] - 1;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length ? MotionEvent.ACTION_UP
                    : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, action,
                    (p % 3 + 0.5f) * w, (p / 3 + 0.5f) * h, 0));
        }
        settle();
    }

    private String nextActivity(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Null when the activity started nothing.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void gestureLogin() {
        login(DEMO_ID, DEMO_PWD);
        GlobalData data = GlobalData.getInstance();
        final int[] code = {-1};
        data.httpServer.changeGesture(DEMO_ID, data.user.getSign(), "1236", true, new HttpServer.OnHttpResultListener() {
            @Override
            public void onHttpResult(HttpResult result) {
                code[0] = result.getCode();
            }
        });
        settle();
        // The server call must report code 0 before the local gesture is stored.
        assertEquals(0, code[0]);
        // commit writes synchronously, so the activity built next reads these values.
        prefs().edit().putString("gesture", StringUtil.MD5("1236")).putBoolean("isgesture", true).commit();

        GestureActivity g = Robolectric.buildActivity(GestureActivity.class).setup().get();
        assertEquals(DEMO_ID, text(g, R.id.text_id));
        draw(g, 1, 2, 3);
        // Three points are below the four-point minimum.
        assertEquals("至少连接4个点，请重新绘制", text(g, R.id.text_msg));
        draw(g, 1, 4, 7, 8);
        // A wrong four-point gesture leaves four more tries.
        assertEquals("手势密码错误,还可以尝试4次", text(g, R.id.text_msg));
        draw(g, 1, 2, 3, 6);
        // 1-2-3-6 matches the stored 1236, so the main screen opens and this activity finishes.
        assertEquals(MainActivity.class.getName(), nextActivity(g));
        assertTrue(g.isFinishing());

        g = Robolectric.buildActivity(GestureActivity.class).setup().get();
        for (int i = 0; i < 5; i++) {
            draw(g, 9, 8, 7, 4);
        }
        assertEquals(LoginActivity.class.getName(), nextActivity(g));
        // The flag must be cleared; the default of true makes the check fail if the key were
        // missing.
        assertFalse(prefs().getBoolean("isgesture", true));

        g = Robolectric.buildActivity(GestureActivity.class).setup().get();
        draw(g, 1, 2, 3, 6);
        // The server now reports the gesture as closed, so the right gesture also ends at the
        // login page.
        assertEquals("手势密码已关闭", toast());
        assertEquals(LoginActivity.class.getName(), nextActivity(g));
    }
}
