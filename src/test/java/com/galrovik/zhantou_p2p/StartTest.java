/*
 * Checks where the splash screen leads after two seconds: to LoginActivity by default, or to
 * GestureActivity when the stored preferences hold an account with gesture login on.
 * startAfterSplash advances the main looper two seconds, expects LogoActivity to finish, and
 * returns the intent it started.
 */
package com.galrovik.zhantou_p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** 任务1：启动页 2 秒后进入登录页；保存了手势密码时进入手势页 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Intent startAfterSplash() {
        ActivityController<LogoActivity> logo = Robolectric.buildActivity(LogoActivity.class).setup();
        // Advancing the paused looper clock two seconds runs the delayed switch at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(logo.get().isFinishing());
        return shadowOf(logo.get()).getNextStartedActivity();
    }

    @Test
    public void splashLeadsToLogin() {
        Intent next = startAfterSplash();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Built from the recorded intent to check that the login screen opens and shows its
        // button.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertTrue(login.findViewById(R.id.button_login).isShown());
    }

    @Test
    public void storedGestureLeadsToGestureScreen() {
        // Written before startAfterSplash so the splash sees the stored account and gesture.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.galrovik.zhantou_p2p_preferences",
                Context.MODE_PRIVATE).edit().putString("id", "demo01").putString("pwd", "x")
                .putString("gesture", "y").putBoolean("isgesture", true).commit();
        Intent next = startAfterSplash();
        assertEquals(GestureActivity.class.getName(), next.getComponent().getClassName());
        GestureActivity gesture = Robolectric.buildActivity(GestureActivity.class, next).setup().get();
        // The gesture screen shows the stored ID.
        assertEquals("demo01", ((android.widget.TextView) gesture.findViewById(R.id.text_id)).getText().toString());
    }
}
