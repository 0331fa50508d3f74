/*
 * Walks the forgotten-password flow on LoginActivity. A phone number that does not match and a
 * code entered before any was sent are refused. The real SMS code, read back from the test server,
 * passes, and new passwords that differ are refused. After the reset the old password fails while
 * the new one logs in.
 */
package com.galrovik.zhantou_p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.robolectric.Robolectric;

/** 任务5：忘记密码——短信验证码（与服务器给的 MD5 比对）、新密码、完成页，之后新密码可登录、旧密码不行 */
public class ForgetPasswordTest extends JobTestBase {

    /** 种子里 demo01 的手机号 */
    private static final String DEMO_PHONE = "13800000001";

    @Test
    public void resetPasswordBySms() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(a, R.id.text_forget);
        assertEquals("忘记密码", text(a, R.id.text_title));
        type(a, R.id.edit_name, DEMO_ID);
        // A phone number that does not belong to demo01 is refused when the code is requested, so
        // the later code entry finds no live code.
        type(a, R.id.edit_phone, "13800009999");
        click(a, R.id.button_check);
        assertEquals("用户名与手机号不匹配", toast());
        type(a, R.id.edit_check, "123456");
        click(a, R.id.button_next);
        assertEquals("验证码已过期,请重新获取验证码", toast());

        type(a, R.id.edit_phone, DEMO_PHONE);
        click(a, R.id.button_check);
        // The button is disabled once a code has been sent.
        assertFalse(a.findViewById(R.id.button_check).isEnabled());
        String code = server.lastSms(DEMO_PHONE);
        type(a, R.id.edit_check, "");
        click(a, R.id.button_next);
        assertEquals("请输入验证码！", toast());
        // Picks whichever of the two fixed codes differs from the real one, so this entry is
        // always wrong.
        type(a, R.id.edit_check, code.equals("000000") ? "111111" : "000000");
        click(a, R.id.button_next);
        assertEquals("验证码错误！", toast());
        type(a, R.id.edit_check, code);
        click(a, R.id.button_next);

        assertEquals("重置密码", text(a, R.id.text_title));
        type(a, R.id.edit_password1, "newpass99");
        type(a, R.id.edit_password2, "newpass98");
        click(a, R.id.button_next);
        assertEquals("新密码与确认密码不一致！", toast());
        type(a, R.id.edit_password2, "newpass99");
        click(a, R.id.button_next);
        assertEquals("重置成功", text(a, R.id.text_title));
        click(a, R.id.button_login);

        type(a, R.id.edit_name, DEMO_ID);
        type(a, R.id.edit_password, DEMO_PWD);
        click(a, R.id.button_login);
        // The old password no longer works after the reset.
        assertEquals("用户ID或密码错误", toast());
        login(DEMO_ID, "newpass99");
    }
}
