/*
 * Investment scenarios on seeded projects opened through ProjectDetailTest.openProject. The first
 * test enters a wrong and then the right investment password, checks the four contract tabs, and
 * pays through the payment page. On reopening the project it sees the updated progress and
 * investor list. The second test checks the per-investment cap, a borrower investing in their own
 * project, and an amount over the available balance; each is refused while the project screen
 * stays.
 */
package com.galrovik.zhantou_p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.galrovik.zhantou_p2p.view.RatioView;

import org.junit.Test;

/** 任务9：投资金额与投资密码、服务器确认、四页合同、支付页（类型 4）与投资成功；以及投资被拒的情形 */
public class InvestTest extends JobTestBase {

    @Test
    public void investWithPasswordThroughContractAndPayment() throws Exception {
        MainActivity main = login(DEMO_ID, DEMO_PWD);
        // 种子中的标 1002：投资密码 8888，300 份 × 100 元，尚无人投资，借款人 borrow02（李华）
        ProjectDetailTest.openProject(main, "lihua.com等质押借款2", this);
        // This project has an investment password, so its field is shown.
        assertEquals(View.VISIBLE, main.findViewById(R.id.edit_pwd).getVisibility());
        type(main, R.id.edit_pwd, "1234");
        click(main, R.id.button_sure);
        assertEquals("投资密码错误", toast());
        // A wrong password leaves the project screen in place.
        assertEquals(main.getString(R.string.text_project), text(main, R.id.text_title));

        type(main, R.id.edit_pwd, "8888");
        type(main, R.id.edit_money, "1000");
        click(main, R.id.button_sure);
        assertEquals(main.getString(R.string.text_contract_title), text(main, R.id.text_title));
        String loan = text(main, R.id.text_contract1);
        // The loan contract must name both parties, the amount in figures and in Chinese capitals,
        // and the three-month term.
        assertTrue(loan, loan.contains("李华（用户ID：borrow02") && loan.contains("张明（用户ID：demo01")
                && loan.contains("1,000.00元（大写：壹仟元整）") && loan.contains("借款期限3个月"));
        // Tabs 2 to 4 swap the contract text in place.
        touch(main.findViewById(R.id.text_tag2));
        assertTrue(text(main, R.id.text_contract1).contains("委托人：张明（证件号：110101199003071234，用户ID：demo01）"));
        touch(main.findViewById(R.id.text_tag3));
        assertTrue(text(main, R.id.text_contract1).startsWith("风险提示书"));
        touch(main.findViewById(R.id.text_tag4));
        assertTrue(text(main, R.id.text_contract1).contains("受让人：张明"));
        assertTrue(text(main, R.id.text_contract2).contains("用户ID：demo01"));

        click(main, R.id.button_continue);
        assertEquals(main.getString(R.string.text_hftx), text(main, R.id.text_title));
        // The payment page content must contain the success call, after which the success message
        // shows.
        assertTrue(openPaymentPage(main).contains("hftx.succeed()"));
        assertEquals("投资成功", text(main, R.id.text_msg));

        // 回到列表，重新打开该项目：服务器上进度已前进 10 份
        click(main, R.id.button_go_back);
        ProjectDetailTest.openProject(main, "lihua.com等质押借款2", this);
        // 1,000 at 100 per share is 10 shares, leaving (300 - 10) × 100 = 29,000 open.
        assertEquals(10, ((RatioView) main.findViewById(R.id.ratio)).getInUse());
        assertEquals("29,000元", text(main, R.id.text_row2));
        click(main, R.id.record);
        assertEquals("共1笔投资", text(main, R.id.text_list_count));
        assertEquals("demo01", text(main, R.id.investor));
    }

    @Test
    public void amountRulesAndRefusals() {
        // 单笔上限：标 1003 每笔至多 5000 元，“全部”按钮不超过它
        MainActivity main = login(DEMO_ID, DEMO_PWD);
        ProjectDetailTest.openProject(main, "lihua.com等质押借款3", this);
        assertEquals("单笔投资上限5,000元", text(main, R.id.text_limit));
        click(main, R.id.button_money);
        // The all button fills in the 5,000 cap rather than the larger amount still open.
        assertEquals("5000.0", text(main, R.id.edit_money));

        // 借款人投自己的标（1012 为 demo01 的借款）：服务器给出合同后拒绝
        click(main, R.id.button_back);
        ProjectDetailTest.openProject(main, "demo-shop.com质押借款3", this);
        click(main, R.id.button_sure);
        assertEquals("投资人不能为借款人!", toast());
        assertEquals(main.getString(R.string.text_project), text(main, R.id.text_title));

        // 超过可用余额：friend01 只有 10000 元可用，标 1013 尚可投 30000 元
        main = login("friend01", "friend1234");
        ProjectDetailTest.openProject(main, "lihua.com等质押借款10", this);
        click(main, R.id.button_money);
        // The all button offers the 30,000 still open, although only 10,000 is available, so the
        // server refuses.
        assertEquals("30000.0", text(main, R.id.edit_money));
        click(main, R.id.button_sure);
        assertEquals("可用余额不足", toast());
        assertEquals(main.getString(R.string.text_project), text(main, R.id.text_title));
    }
}
