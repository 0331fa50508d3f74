/*
 * Tests the user module of MainActivity against the stub: profile fields and logout, password
 * change and its refusals, phone change with codes sent to both numbers, gesture password setup
 * and login, the friends and invitation code lists, and sharing a code. Each test logs in as the
 * demo account and keeps the current MainActivity in main. The gesture tests draw on the pattern
 * view through draw, which maps points 1–9 onto a 3×3 grid. gestureLogin replays a pattern on a
 * GestureActivity started without extras and returns whatever it launched.
 */
package com.galrovik.zhantou_p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** 任务19：“我的”：我的信息、修改密码、更换手机号、手势密码、好友、邀请码、分享、退出 */
public class UserTest extends JobTestBase {

    /**
     * Seeded phone of the demo account; codes sent to it are read back with lastSms.
     */
    private static final String PHONE = "13800000001";

    /**
     * Current MainActivity, replaced when a test logs in again or rebuilds from a gesture login
     * intent.
     */
    private MainActivity main;

    /** 以演示帐号登录并切到“我的” */
    private void openUserTab() {
        main = login(DEMO_ID, DEMO_PWD);
        touch(main.findViewById(R.id.navigation_user));
    }

    @Test
    public void myInfoThenQuit() {
        openUserTab();
        assertEquals(DEMO_ID, text(main, R.id.text_name));
        assertEquals(PHONE, text(main, R.id.text_phone));
        assertEquals("张明", text(main, R.id.text_rname));
        assertEquals("110101199003071234", text(main, R.id.text_identify));
        // Registration time is only checked for its format.
        assertTrue(text(main, R.id.text_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        click(main, R.id.text_quit);
        // Quitting finishes MainActivity and starts the login screen.
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Fills old, new and repeated password and submits; a refusal shows a toast and leaves the
     * form open.
     */
    private void submitPassword(String old, String new1, String new2) {
        type(main, R.id.editText1, old);
        type(main, R.id.editText2, new1);
        type(main, R.id.editText3, new2);
        click(main, R.id.button_submit);
    }

    @Test
    public void changePasswordThenLogInWithIt() {
        main = login(DEMO_ID, DEMO_PWD);
        // A gesture is set first (switch on, pattern drawn twice) so a gesture login can follow
        // the password change.
        openGesturePage();
        flip();
        draw(main.findViewById(R.id.gestures), 1, 2, 3, 6);
        draw(main.findViewById(R.id.gestures), 1, 2, 3, 6);
        touch(main.findViewById(R.id.navigation_user));
        click(main, R.id.text_pwd);
        assertEquals(DEMO_ID, text(main, R.id.text_name));
        submitPassword(DEMO_PWD, "newpass123", "newpass123");
        assertEquals("修改成功", text(main, R.id.text_msg));

        // 之后手势登录，签名的请求用新密码
        main = Robolectric.buildActivity(MainActivity.class, gestureLogin(1, 2, 3, 6)).setup().get();
        // The balance 75,000 shows only if the wealth tab's signed request was accepted.
        touch(main.findViewById(R.id.navigation_wealth));
        assertEquals("75,000", text(main, R.id.text_money_remain));
        // The new password now works for a normal login, which asserts MainActivity opens.
        login(DEMO_ID, "newpass123");
    }

    @Test
    public void passwordRefusalsSendNothing() {
        openUserTab();
        click(main, R.id.text_pwd);
        submitPassword("", "newpass123", "newpass123");
        assertEquals(main.getString(R.string.msg_password_empty), toast());
        submitPassword("wrongpass1", "newpass123", "newpass123");
        assertEquals(main.getString(R.string.msg_oldpwd_error), toast());
        submitPassword(DEMO_PWD, "short12", "short12");
        assertEquals(main.getString(R.string.msg_password_short), toast());
        submitPassword(DEMO_PWD, "newpass123", "newpass124");
        assertEquals(main.getString(R.string.msg_newpwd_error), toast());
        // None of the refusals left the form.
        assertTrue(main.findViewById(R.id.editText1).isShown());
        // The old password still logs in, so no attempt changed it.
        login(DEMO_ID, DEMO_PWD);
    }

    @Test
    public void changePhoneWithBothCodes() {
        String newPhone = "13900000009";
        openUserTab();
        click(main, R.id.text_change_phone);
        assertEquals(PHONE, text(main, R.id.edit_old_phone));
        // The old-phone code button is disabled once its code is sent.
        click(main, R.id.button_old_check);
        assertFalse(main.findViewById(R.id.button_old_check).isEnabled());
        type(main, R.id.edit_new_phone, newPhone);
        click(main, R.id.button_new_check);
        // The fields named old_pwd and new_pwd take the codes sent to the old and new phone.
        type(main, R.id.edit_old_pwd, server.lastSms(PHONE));
        type(main, R.id.edit_new_pwd, server.lastSms(newPhone));
        click(main, R.id.button_submit);
        assertEquals("修改成功", text(main, R.id.text_msg));
        // 通知页的返回键回到“我的”
        click(main.findViewById(R.id.container).findViewById(R.id.button_back));
        // The user page shows the new number at once, and again after a fresh login.
        assertEquals(newPhone, text(main, R.id.text_phone));
        openUserTab();
        assertEquals(newPhone, text(main, R.id.text_phone));
    }

    /** 在手势控件上从第一个点依次划过各点（1～9，逐行编号）再抬起 */
    private void draw(View pad, int... points) {
        // Runs points.length + 1 times: index 0 is DOWN on the first point, the middle indices
        // MOVE through the rest, and the last repeats the final point as UP.
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= points.length; i++) {
            // Point p (0-based) is at column p % 3, row p / 3, at the cell centre; e.g. point 6
            // gives p 5, column 2, row 1, so x = 2.5/3 of the width and y = 1.5/3 of the height.
            int p = points[Math.min(i, points.length - 1)] - 1;
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action,
                    (p % 3 + 0.5f) * pad.getWidth() / 3, (p / 3 + 0.5f) * pad.getHeight() / 3, 0));
        }
        settle();
    }

    /** 用保存的偏好打开手势登录页并画出手势，返回随后打开的界面 */
    private Intent gestureLogin(int... points) {
        // Built without an intent, so it starts from the saved preferences alone.
        GestureActivity g = Robolectric.buildActivity(GestureActivity.class).setup().get();
        draw(g.findViewById(R.id.gesture), points);
        // null when the drawn pattern opened nothing.
        return shadowOf(g).getNextStartedActivity();
    }

    /** 点一下开关（开关没有点击监听，performClick 返回 false） */
    private void flip() {
        // click() is not used here because it asserts that performClick returns true.
        main.findViewById(R.id.switch1).performClick();
        settle();
    }

    private void openGesturePage() {
        touch(main.findViewById(R.id.navigation_user));
        click(main, R.id.text_gesture);
    }

    @Test
    public void gestureSetSwitchedAndLogsIn() {
        main = login(DEMO_ID, DEMO_PWD);
        openGesturePage();
        View pad = main.findViewById(R.id.gestures);
        assertEquals("手势密码已关闭", text(main, R.id.text_msg));
        flip();
        assertEquals("请输入手势密码", text(main, R.id.text_msg));
        draw(pad, 1, 2);
        // Two points are below the four-point minimum; the message counts the tries left.
        assertEquals("至少连接4个点，请重新绘制, 还可以尝试2次", text(main, R.id.text_msg));
        draw(pad, 1, 2, 3, 6);
        assertEquals("请再次输入手势密码", text(main, R.id.text_msg));
        draw(pad, 1, 4, 7, 8);
        // A second drawing that differs counts as a failed try.
        assertEquals("手势密码错误, 还可以尝试2次", text(main, R.id.text_msg));
        draw(pad, 1, 2, 3, 6);
        assertEquals("手势密码设置成功", toast());
        Intent next = gestureLogin(1, 2, 3, 6);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // 再进入须先验证；关掉后服务器也记为关闭，再打开则手势又能登录
        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        openGesturePage();
        // With gestures on, the page asks for verification before the switch can be changed.
        assertEquals("请先验证手势密码", text(main, R.id.text_msg));
        draw(main.findViewById(R.id.gestures), 1, 2, 3, 6);
        flip();
        assertEquals("手势密码已关闭", text(main, R.id.text_msg));
        // Checked after a fresh password login, not in the same activity.
        main = login(DEMO_ID, DEMO_PWD);
        openGesturePage();
        assertEquals("手势密码已关闭", text(main, R.id.text_msg));
        flip();
        assertEquals(MainActivity.class.getName(), gestureLogin(1, 2, 3, 6).getComponent().getClassName());
    }

    /** 列表各行（不计表头表尾）中这些视图的文字，以空格相连 */
    private List<String> rows(int... ids) {
        ListView list = (ListView) main.findViewById(R.id.list);
        List<String> rows = new ArrayList<String>();
        // Bounds skip the header and footer rows.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder s = new StringBuilder();
            for (int id : ids) {
                s.append(' ').append(((TextView) row.findViewById(id)).getText());
            }
            // substring(1) drops the space added before the first value.
            rows.add(s.substring(1));
        }
        return rows;
    }

    @Test
    public void friendsAndInvitationCodes() {
        openUserTab();
        click(main, R.id.text_friends);
        // One friend, read as ID and name.
        assertEquals(Arrays.asList("friend01 姓名：王芳"), rows(R.id.text_id, R.id.text_name));
        click(main, R.id.button_back);
        click(main, R.id.text_invitation_code);
        List<String> codes = rows(R.id.invitation_code, R.id.invitation_code_effect);
        assertEquals(3, codes.size());
        // Row order is not fixed, so only membership is checked, one code per state.
        assertTrue(codes.containsAll(Arrays.asList("K3M8Q1 未使用", "R7T2W5 已使用", "X4Z9P6 已过期")));
    }

    @Test
    public void shareUnusedCodeThroughQQ() {
        openUserTab();
        click(main, R.id.text_share);
        click(main, R.id.share_qq);
        // The share is started for a result, so the test plays back the answer with receiveResult.
        Intent share = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text carries the unused invitation code.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("K3M8Q1"));
        shadowOf(main).receiveResult(share, Activity.RESULT_OK, new Intent());
        assertEquals("分享成功", toast());
        click(main, R.id.share_qq);
        share = shadowOf(main).getNextStartedActivityForResult().intent;
        // A cancelled result with no data shows the cancel toast.
        shadowOf(main).receiveResult(share, Activity.RESULT_CANCELED, null);
        assertEquals("分享已取消", toast());
    }
}
