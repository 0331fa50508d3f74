/*
 * Checks login through LoginActivity against the stub: the demo account reaches MainActivity on
 * the investment page with its project list, and an empty ID, an empty password and a wrong
 * password each raise their own toast and start nothing.
 */
package com.galrovik.zhantou_p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** 任务2：用户ID和密码登录 */
public class LoginTest extends JobTestBase {

    @Test
    public void loginOpensMainWithProjectList() {
        MainActivity main = login(DEMO_ID, DEMO_PWD);
        assertEquals(main.getString(R.string.text_investment), text(main, R.id.text_title));
        // The ListView's adapter is wrapped because of header rows; the wrapped adapter counts
        // only projects, ten on the first page.
        HeaderViewListAdapter rows = (HeaderViewListAdapter) ((ListView) main.findViewById(R.id.list)).getAdapter();
        assertEquals(10, rows.getWrappedAdapter().getCount());
    }

    @Test
    public void emptyAndWrongInputsAreRefused() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.button_login);
        assertEquals(login.getString(R.string.msg_id_empty), toast());
        type(login, R.id.edit_name, DEMO_ID);
        click(login, R.id.button_login);
        assertEquals(login.getString(R.string.msg_password_empty), toast());
        type(login, R.id.edit_password, "wrong-pwd");
        click(login, R.id.button_login);
        assertEquals(login.getString(R.string.msg_user_or_pwd_error), toast());
        // null means no attempt, including the wrong password, started MainActivity.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
