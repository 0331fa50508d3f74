/*
 * Walks the registration flow inside LoginActivity: form with agreement and invitation code, the
 * agreement page, phone verification with a code read back from the stub, and the result page. One
 * test then opens a payment account from the result page through openPaymentPage and logs in with
 * the new account; another goes back instead and still logs in. pages() checks that only one page
 * is left in the container after each move. The last test covers the form's refusal messages and a
 * wrong SMS code.
 */
package com.galrovik.zhantou_p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.galrovik.zhantou_p2p.entities.GlobalData;

import org.junit.Test;
import org.robolectric.Robolectric;

/** 任务3、4：注册（协议页、短信验证码、结果页），在结果页开通汇付天下账户，再用新账号登录 */
public class RegisterTest extends JobTestBase {

    /**
     * Number the stub sends codes to; lastSms(PHONE) reads them back.
     */
    private static final String PHONE = "13911112222";
    /** 种子里 demo01 未用过的邀请码 */
    private static final String INVITE = "K3M8Q1";

    private LoginActivity openRegister() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(activity, R.id.text_register_free);
        return activity;
    }

    /** 注册到结果页（注册成功） */
    private LoginActivity registerToResult() {
        LoginActivity a = openRegister();
        type(a, R.id.edit_name, "new_user1");
        type(a, R.id.edit_password, "secret123");
        type(a, R.id.edit_Invitation, INVITE);
        // The agreement must be ticked, since submit starts disabled (see formRulesAndWrongCode).
        a.findViewById(R.id.check_agree).performClick();
        click(a, R.id.button_see_protocol);
        assertEquals("注册协议", text(a, R.id.text_title));
        click(a, R.id.button_back_to_register);
        // Returning from the agreement keeps what was typed.
        assertEquals("new_user1", text(a, R.id.edit_name));
        click(a, R.id.button_submit);

        type(a, R.id.edit_phone, PHONE);
        click(a, R.id.button_check);
        // After sending, the code button counts down from 120 seconds and stays disabled.
        assertEquals("120秒后重新获取", text(a, R.id.button_check));
        assertFalse(a.findViewById(R.id.button_check).isEnabled());
        // Uses the code the stub recorded for this phone.
        type(a, R.id.edit_check, server.lastSms(PHONE));
        click(a, R.id.button_register);
        assertEquals("注册成功", text(a, R.id.text_title));
        // Only the result page remains in the container, not a stack of earlier pages.
        assertEquals(1, pages(a));
        return a;
    }

    /** 登录界面的容器里有几个界面 */
    private static int pages(LoginActivity a) {
        return ((ViewGroup) a.findViewById(R.id.container)).getChildCount();
    }

    @Test
    public void registerOpenPaymentAccountAndLogIn() throws Exception {
        LoginActivity a = registerToResult();
        click(a, R.id.button_create_hftx);
        assertEquals("开通汇付天下账户", text(a, R.id.text_title));
        assertEquals(1, pages(a));
        openPaymentPage(a);
        assertEquals("开通成功", text(a, R.id.text_msg));
        click(a, R.id.button_go_back);
        assertEquals(1, pages(a));

        logIn(a, "new_user1", "secret123");
        // After the account is opened, login loads a user with a non-empty payment account ID.
        assertFalse(GlobalData.getInstance().user.getHftxId().isEmpty());
    }

    @Test
    public void backFromResultPageLeavesLoginPageAlone() {
        LoginActivity a = registerToResult();
        click(a, R.id.button_back);
        assertEquals(1, pages(a));
        logIn(a, "new_user1", "secret123");
    }

    @Test
    public void formRulesAndWrongCode() {
        LoginActivity a = openRegister();
        assertFalse(a.findViewById(R.id.button_submit).isEnabled());
        a.findViewById(R.id.check_agree).performClick();
        // Each row is ID, password, invitation code and expected toast: a 5-character ID, a
        // hyphen, passwords of 7 and 17 characters, and an empty code each break a rule.
        String[][] refused = {
                {"abc12", "secret123", INVITE, "用户ID为6～15位字母、数字或下划线"},
                {"abc-123", "secret123", INVITE, "用户ID为6～15位字母、数字或下划线"},
                {"abc123", "1234567", INVITE, "密码为8～16位"},
                {"abc123", "12345678901234567", INVITE, "密码为8～16位"},
                {"abc123", "secret123", "", "邀请码为6位"},
        };
        for (String[] r : refused) {
            type(a, R.id.edit_name, r[0]);
            type(a, R.id.edit_password, r[1]);
            type(a, R.id.edit_Invitation, r[2]);
            click(a, R.id.button_submit);
            // The ID serves as the assertion message, so a failure names its row.
            assertEquals(r[0], r[3], toast());
        }
        type(a, R.id.edit_Invitation, INVITE);
        // Valid input moves on to the phone page.
        click(a, R.id.button_submit);

        click(a, R.id.button_register);
        assertEquals("请输入手机号", toast());
        type(a, R.id.edit_phone, PHONE);
        click(a, R.id.button_check);
        // Picks a six-digit code that cannot match the one sent.
        type(a, R.id.edit_check, "000000".equals(server.lastSms(PHONE)) ? "111111" : "000000");
        click(a, R.id.button_register);
        // Still on the phone page after the wrong code.
        assertTrue(a.findViewById(R.id.button_register).isShown());
        assertEquals("验证码错误", toast());
    }
}
