/*
 * Drives MainActivity's bottom navigation, the title-bar back button on a project page, and the
 * back key. Each tab touch is verified by the title text. The double-back check needs both the
 * real clock and Robolectric's looper clock past two seconds between presses, since either could
 * time the window.
 */
package com.galrovik.zhantou_p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;

import java.time.Duration;

import org.junit.Test;

/** 任务20：底部导航切换模块，标题栏返回，模块首页两秒内连按两次返回键退出 */
public class NavigationTest extends JobTestBase {

    /**
     * A full down/up pair like a real key press; settle lets the resulting toast or finish run.
     */
    private void back(MainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    @Test
    public void tabsTitleBackAndDoubleBackToQuit() throws InterruptedException {
        MainActivity main = login(DEMO_ID, DEMO_PWD);
        touch(main.findViewById(R.id.navigation_wealth));
        assertEquals(main.getString(R.string.text_wealth), text(main, R.id.text_title));
        touch(main.findViewById(R.id.navigation_borrow));
        assertEquals(main.getString(R.string.text_borrow), text(main, R.id.text_title));
        touch(main.findViewById(R.id.navigation_user));
        assertEquals(main.getString(R.string.text_user), text(main, R.id.text_title));
        touch(main.findViewById(R.id.navigation_investment));
        assertEquals(main.getString(R.string.text_investment), text(main, R.id.text_title));

        ListView list = (ListView) main.findViewById(R.id.list);
        // Position 1 is the first project because the header sits at 0; a null view is enough for
        // the item listener here.
        list.performItemClick(null, 1, 1);
        settle();
        assertEquals(main.getString(R.string.text_project), text(main, R.id.text_title));
        click(main, R.id.button_back);
        assertEquals(main.getString(R.string.text_investment), text(main, R.id.text_title));

        // The first press on a module home page only shows the quit prompt.
        back(main);
        assertEquals(main.getString(R.string.msg_back_quit), toast());
        // 两秒之后再按，只再次提示（真实时钟与 Robolectric 的时钟都走过两秒）
        Thread.sleep(2100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // The earlier window has lapsed, so this press only opens a new one and the activity
        // stays.
        back(main);
        assertFalse(main.isFinishing());
        // Within two seconds of the previous press, so the activity finishes.
        back(main);
        assertTrue(main.isFinishing());
    }
}
