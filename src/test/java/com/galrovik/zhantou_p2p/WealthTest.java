/*
 * Drives the wealth tab end to end. Each test logs in, taps the wealth navigation item, and works
 * the real screens against the server double. It then checks what the screens show and, after
 * going back to the overview or reopening a list, what the server now holds. Every helper reads
 * views from the one MainActivity held in main, so wealth() must run first in each test. row() and
 * column() read list rows through the adapter with header rows skipped, and figure() turns a
 * labelled amount into a BigDecimal for arithmetic checks.
 */
package com.galrovik.zhantou_p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrovik.zhantou_p2p.fragment.BorrowApplyFragment;
import com.galrovik.zhantou_p2p.fragment.ProjectFragment;
import com.galrovik.zhantou_p2p.fragment.WealthHFTXFragment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 创富页（任务10～16）：从导航进入，经真实的界面和服务器替身，再从应用里看服务器保存了什么 */
public class WealthTest extends JobTestBase {

    /**
     * Set by wealth(); any helper called before it fails on a null activity.
     */
    private MainActivity main;

    private void wealth(String id, String pwd) {
        main = login(id, pwd);
        touch(main.findViewById(R.id.navigation_wealth));
    }

    private String text(int id) {
        return text(main, id);
    }

    private Fragment page() {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** 列表（不计头尾）第 i 行 */
    private View row(int i) {
        ListView list = (ListView) main.findViewById(R.id.list);
        // Asks the adapter for a new view at the absolute position, with the header count added,
        // instead of finding the view on screen; with one header, row(0) is adapter position 1.
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    /** 列表各行中某个文字 */
    private List<String> column(int id) {
        ListView list = (ListView) main.findViewById(R.id.list);
        List<String> out = new ArrayList<String>();
        // Data rows only: getCount() includes headers and footers, so with 1 header, 0 footers and
        // a count of 4 the loop reads rows 0 to 2.
        for (int i = 0; i < list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount(); i++) {
            out.add(((TextView) row(i).findViewById(id)).getText().toString());
        }
        return out;
    }

    private void clickRow(int i) {
        ListView list = (ListView) main.findViewById(R.id.list);
        int position = i + list.getHeaderViewsCount();
        // performItemClick gets the absolute position and the item id, the same arguments a real
        // tap would give the list's item listener.
        list.performItemClick(row(i), position, list.getItemIdAtPosition(position));
        settle();
    }

    private void touch(int id) {
        touch(main.findViewById(id));
    }

    private void typeAndClick(String money, int button) {
        type(main, R.id.edit_money, money);
        click(main, button);
    }

    private String loadedUrl() {
        // The last URL loaded into the payment WebView, which lets a test check the payment page
        // the app asked for, with its userid and sign parameters.
        return shadowOf((WebView) main.findViewById(R.id.web)).getLastLoadedUrl();
    }

    /** "净资产：1,234.5元" 中的金额 */
    private BigDecimal figure(int id) {
        // Keeps only digits, dots and minus signs, so a label such as "总额：2,500.75元" gives
        // 2500.75. assertEquals on BigDecimal also compares scale, so a total and its parts must
        // print with the same number of decimals to compare equal.
        return new BigDecimal(text(id).replaceAll("[^0-9.\\-]", ""));
    }

    @Test
    public void overviewShowsServerFigures() {
        wealth(DEMO_ID, DEMO_PWD);
        assertEquals("创富", text(R.id.text_title));
        // 种子：可用 50000 元，两笔投标中的投资冻结 5000 + 20000 元
        assertEquals("75,000", text(R.id.text_money_remain));
        assertEquals("25,000", text(R.id.text_money_unused));
        assertEquals("50,000", text(R.id.text_money_using));
        assertEquals("账户余额：75,000元", text(R.id.text_money7));
        assertEquals("冻结金额：25,000元", text(R.id.text_money8));
        // Both parts must be positive, so the sums below cannot pass on zeros alone.
        assertTrue(figure(R.id.text_money4).signum() > 0 && figure(R.id.text_money11).signum() > 0);
        // Each total must equal the sum of its two parts; the gross figure is the 75,000 balance
        // plus the first total, and the net figure is the gross less the second total.
        assertEquals(figure(R.id.text_money4).add(figure(R.id.text_money6)), figure(R.id.text_money3));
        assertEquals(figure(R.id.text_money11).add(figure(R.id.text_money12)), figure(R.id.text_money10));
        assertEquals(new BigDecimal("75000").add(figure(R.id.text_money3)), figure(R.id.text_money2));
        assertEquals(figure(R.id.text_money2).subtract(figure(R.id.text_money10)), figure(R.id.text_money1));
    }

    @Test
    public void noPaymentAccountOpensItThenBindsCard() throws Exception {
        wealth("nopay01", "nopay1234");
        // The server rejects the overview request with code -1000 because this user has no payment
        // customer id, and the app shows the payment fragment instead of the overview.
        assertEquals("尚未开通汇付天下账户", toast());
        assertTrue(page() instanceof WealthHFTXFragment);
        assertEquals("汇付天下", text(R.id.text_title));
        assertEquals(main.getString(R.string.text_hftx_msg_no), text(R.id.text_msg));
        assertEquals("开通汇付天下账户", text(R.id.button_go_back));
        click(main, R.id.button_go_back);
        // The server creates the customer id when this page opens.
        assertTrue(loadedUrl().contains("chinapnr/userRegister?userid=nopay01&sign="));
        openPaymentPage(main);
        assertEquals("开通成功", text(R.id.text_msg));

        // 返回总览：服务器已有支付账户，不再提示
        ShadowToast.reset();
        click(main, R.id.button_go_back);
        assertEquals("创富", text(R.id.text_title));
        // The toast count was cleared just before going back, so zero proves that the reloaded
        // overview raised no toast now that the server holds a customer id.
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals("0", text(R.id.text_money_remain));

        // 开通后的总览直接进入提现页，其“绑定银行卡”
        click(main, R.id.button_withdrawal);
        // The server requires a customer id for bindCard, and the previous step created one.
        click(main, R.id.text_card);
        assertTrue(loadedUrl().contains("chinapnr/bindCard?userid=nopay01&sign="));
        openPaymentPage(main);
        assertEquals("绑定成功", text(R.id.text_msg));
    }

    @Test
    public void rechargeRaisesBalance() throws Exception {
        wealth(DEMO_ID, DEMO_PWD);
        click(main, R.id.button_recharge);
        assertEquals("充值", text(R.id.text_title));
        assertEquals("75,000", text(R.id.text_money_remain));
        typeAndClick("", R.id.button_recharge);
        assertEquals("请输入充值金额", toast());
        typeAndClick("0", R.id.button_recharge);
        assertEquals("充值金额不能为0", toast());
        typeAndClick("99999999999", R.id.button_recharge);
        assertEquals("请输入正确的充值金额", toast());
        typeAndClick("1000", R.id.button_recharge);
        assertEquals("汇付天下", text(R.id.text_title));
        // The amount is sent in yuan; the server multiplies it by 100, so 1000 adds 100000 fen to
        // the available balance.
        assertTrue(loadedUrl().contains("chinapnr/netSave?userid=demo01&sign=") && loadedUrl().endsWith("&amount=1000"));
        openPaymentPage(main);
        assertEquals("充值成功", text(R.id.text_msg));
        click(main, R.id.button_go_back);
        // The overview reloads from the server: the total and the available figure both rise by
        // exactly 1,000.
        assertEquals("76,000", text(R.id.text_money_remain));
        assertEquals("51,000", text(R.id.text_money_using));
    }

    @Test
    public void withdrawLowersBalance() throws Exception {
        wealth(DEMO_ID, DEMO_PWD);
        click(main, R.id.button_withdrawal);
        assertEquals("提现", text(R.id.text_title));
        typeAndClick("", R.id.button_withdrawal);
        assertEquals("请输入提现金额", toast());
        // These cases show how the app reads amounts: "000" counts as no amount, while "050" is
        // read as 50 and fails the 100 yuan minimum.
        typeAndClick("99", R.id.button_withdrawal);
        assertEquals("提现金额不能少于100元", toast());
        typeAndClick("000", R.id.button_withdrawal);
        assertEquals("请输入提现金额", toast());
        typeAndClick("050", R.id.button_withdrawal);
        assertEquals("提现金额不能少于100元", toast());
        typeAndClick("99999999999", R.id.button_withdrawal);
        assertEquals("请输入正确的提现金额", toast());
        typeAndClick("100", R.id.button_withdrawal);
        assertTrue(loadedUrl().contains("chinapnr/cash?userid=demo01&sign=") && loadedUrl().endsWith("&amount=100"));
        openPaymentPage(main);
        assertEquals("提现成功", text(R.id.text_msg));
        click(main, R.id.button_go_back);
        // 75,000 drops to 74,900 and 50,000 to 49,900. The server refuses a withdrawal without a
        // bound card, so this success depends on demo01 having one.
        assertEquals("74,900", text(R.id.text_money_remain));
        assertEquals("49,900", text(R.id.text_money_using));
    }

    @Test
    public void myInvestmentsTabsAndDetails() {
        wealth(DEMO_ID, DEMO_PWD);
        click(main, R.id.text_my_invest);
        assertEquals("我的理财", text(R.id.text_title));
        assertEquals(Arrays.asList("lihua.com等质押借款7"), column(R.id.text_name));
        touch(R.id.text_working);
        // These two investments are still in bidding, and their 5,000 and 20,000 make up the
        // frozen 25,000 on the overview.
        assertEquals(Arrays.asList("lihua.com等质押借款4", "lihua.com等质押借款6"), column(R.id.text_name));
        assertEquals(Arrays.asList("5,000元", "20,000元"), column(R.id.text_money));
        touch(R.id.text_all);
        // Four investments in all, so one of them appears in neither tab checked here.
        assertEquals(4, column(R.id.text_name).size());

        // 回款中的投资：收益明细与借款人信息
        touch(R.id.text_return);
        clickRow(0);
        assertEquals("投资详情", text(R.id.text_title));
        assertEquals("lihua.com等质押借款7", text(R.id.text_name));
        assertEquals("回款中", text(R.id.text_project_state));
        // The loan has six periods, with the first paid and the last unpaid: while loading its
        // seed, the server marks every period whose due date has passed as paid.
        assertEquals("20,214.70元", text(R.id.text_rest_money));
        List<String> flags = column(R.id.text_remark);
        assertEquals(6, flags.size());
        assertEquals("已还", flags.get(0));
        assertEquals("未还", flags.get(5));
        assertEquals("第1期", column(R.id.text_num).get(0));
        touch(R.id.text_tag2);
        assertTrue(text(R.id.text_info).contains("李华"));
        assertEquals(View.GONE, main.findViewById(R.id.income_info).getVisibility());

        // 其他状态的投资打开项目页
        click(main, R.id.button_back);
        touch(R.id.text_working);
        // An investment still in bidding has no repayment plan, so its row opens the project page
        // instead of the investment details.
        clickRow(0);
        assertTrue(page() instanceof ProjectFragment);
        assertEquals("项目详情", text(R.id.text_title));
    }

    @Test
    public void myBorrowsTabsRepayAndRecords() {
        wealth(DEMO_ID, DEMO_PWD);
        click(main, R.id.text_my_borrow);
        assertEquals("我的借款", text(R.id.text_title));
        // None of the three loans is under review, one is in bidding and one is in repayment, so
        // the third is the completed loan that the last check lists.
        assertEquals(3, column(R.id.text_name).size());
        touch(R.id.text_checking);
        assertEquals(0, column(R.id.text_name).size());
        touch(R.id.text_investing);
        assertEquals(Arrays.asList("demo-shop.com质押借款3"), column(R.id.text_name));
        // A loan in bidding has no repay buttons; the loan in repayment below has them.
        assertEquals(View.GONE, row(0).findViewById(R.id.layout_button).getVisibility());
        touch(R.id.text_succeed);
        assertEquals(Arrays.asList("demo-shop.com质押借款2"), column(R.id.text_name));
        assertEquals(Arrays.asList("demo-shop.com"), column(R.id.text_domain));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.layout_button).getVisibility());

        // 还本期，再看还款记录
        click(row(0).findViewById(R.id.text_button_repay1));
        // The toast reports period 2 because the seed already marked period 1 paid. The toast text
        // is passed as the assertion message, so a failure prints it.
        assertTrue(toast(), toast().startsWith("已还第2期"));
        clickRow(0);
        assertEquals("借款详情", text(R.id.text_title));
        assertEquals("demo-shop.com", text(R.id.text_domain));
        assertEquals(Arrays.asList("已还款", "已还款", "未还款"), column(R.id.text_state));
        assertEquals("--", column(R.id.text_hkdate).get(2));
        // With one period left, the amount due this period and the total still owed are the same,
        // so both figures equal that row's amount.
        assertEquals(column(R.id.text_money).get(2), text(R.id.text_repay2));
        assertEquals(text(R.id.text_repay2), text(R.id.text_repay3));

        // 全部还清后在“已还清”里
        click(main, R.id.button_back);
        touch(R.id.text_succeed);
        click(row(0).findViewById(R.id.text_button_repay2));
        assertTrue(toast(), toast().endsWith("借款已全部还清"));
        // 再申请被拒，列表不重复
        click(row(0).findViewById(R.id.text_button_repay2));
        // The list was not reloaded, so the old row is still there; the server refuses this second
        // request because the loan is no longer in repayment, and no duplicate row appears.
        assertEquals("该借款不在还款中", toast());
        assertEquals(1, column(R.id.text_name).size());
        touch(R.id.text_complete);
        assertEquals(Arrays.asList("demo-shop.com质押借款2", "demo-shop.com质押借款1"), column(R.id.text_name));
    }

    @Test
    public void myPledgesRedeemReasonAndApply() {
        wealth(DEMO_ID, DEMO_PWD);
        click(main, R.id.text_my_qualification);
        assertEquals("我的资质", text(R.id.text_title));
        // The server puts each pledge at the head of its list, so the newest comes first.
        assertEquals(Arrays.asList("demo-app.io", "demo-blog.net", "demo-shop.com"), column(R.id.text_domain));
        assertEquals(Arrays.asList("未审核", "拒绝赎回", "质押审核通过"), column(R.id.text_pledge_state));
        assertEquals(View.GONE, row(0).findViewById(R.id.text_button).getVisibility());

        // 拒绝赎回的原因
        click(row(1).findViewById(R.id.text_button02));
        // The refusal reason is the pledge's remark from the list reply, shown in an AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("拒绝赎回原因", shadowOf(dialog).getTitle().toString());
        assertEquals("该域名的续费期未满，暂不予赎回", shadowOf(dialog).getMessage().toString());
        dialog.dismiss();

        // 尚有借款的质押物不能赎回；另一个可以再次赎回
        assertEquals("赎回", ((TextView) row(2).findViewById(R.id.text_button)).getText().toString());
        click(row(2).findViewById(R.id.text_button));
        // The server refuses to redeem a pledge that still backs a loan under review, in bidding
        // or in repayment, and the list stays as it was.
        assertEquals("该质押物尚有借款未还清，不能赎回", toast());
        assertEquals(Arrays.asList("demo-app.io", "demo-blog.net", "demo-shop.com"), column(R.id.text_domain));
        assertEquals("再次赎回", ((TextView) row(1).findViewById(R.id.text_button)).getText().toString());
        click(row(1).findViewById(R.id.text_button));
        assertEquals("赎回申请已提交", toast());
        click(main, R.id.button_back);
        // Reopening the page fetches the list again, so the new state comes from the server and
        // not from the row's own update.
        click(main, R.id.text_my_qualification);
        assertEquals(Arrays.asList("未审核", "赎回申请", "质押审核通过"), column(R.id.text_pledge_state));

        click(main, R.id.button_pledge);
        assertTrue(page() instanceof BorrowApplyFragment);
        assertEquals("质押申请", text(R.id.text_title));
    }

    /**
     * Text colours expected in the trade list: the assertions pair GREEN with money coming in and
     * RED with money going out.
     */
    private static final int GREEN = 0xff42958b, RED = 0xffe4484b;

    private int color(int i) {
        return ((TextView) row(i).findViewById(R.id.text_money)).getCurrentTextColor();
    }

    /** 今天移动若干天/月后的日期，y-M-d */
    private static String date(int field, int amount) {
        Calendar c = Calendar.getInstance();
        c.add(field, amount);
        // Calendar.MONTH counts from 0, hence the +1. Fields are not zero-padded, so day 5 prints
        // as "5", the same way the page's date fields are expected to read.
        return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-" + c.get(Calendar.DAY_OF_MONTH);
    }

    @Test
    public void fundDetailsRangeAndTypedTrades() {
        wealth(DEMO_ID, DEMO_PWD);
        click(main, R.id.text_my_money);
        assertEquals("资金明细", text(R.id.text_title));
        assertEquals(date(Calendar.DAY_OF_MONTH, -7), text(R.id.text_start));
        assertEquals(date(Calendar.DAY_OF_MONTH, 0), text(R.id.text_end));
        click(main, R.id.button_3m);
        assertEquals(date(Calendar.MONTH, -3), text(R.id.text_start));
        click(main, R.id.button_1m);
        assertEquals(date(Calendar.MONTH, -1), text(R.id.text_start));

        // 日期选择：开始日期改为 20 天前（25 天前的充值便不在其中）
        click(main, R.id.text_start);
        // The start date is picked in a PopupWindow, which is taken from the shadow application as
        // the latest popup shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -20);
        ((DatePicker) popup.getContentView().findViewById(R.id.datePicker)).updateDate(c.get(Calendar.YEAR),
                c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        click(popup.getContentView().findViewById(R.id.text_OK));
        assertFalse(popup.isShowing());
        assertEquals(date(Calendar.DAY_OF_MONTH, -20), text(R.id.text_start));

        click(main, R.id.button_query);
        assertEquals("交易查询", text(R.id.text_title));
        // 全部：投资支出、充值、提现、借款人还款支出、投资回款收入，新的在前
        assertEquals(Arrays.asList("支出", "充值", "提现", "支出", "支出", "收入"), column(R.id.text_type));
        touch(R.id.text_tag5);
        assertEquals(Arrays.asList("充值"), column(R.id.text_type));
        assertEquals(Arrays.asList("+￥30,000"), column(R.id.text_money));
        assertEquals(GREEN, color(0));
        touch(R.id.text_tag4);
        assertEquals(Arrays.asList("提现"), column(R.id.text_type));
        assertEquals(Arrays.asList("-￥5,000"), column(R.id.text_money));
        assertEquals(RED, color(0));
        touch(R.id.text_tag2);
        // The investment tab lists the two outflows for the loans still in bidding, 5,000 and then
        // 20,000, newest first.
        assertEquals(Arrays.asList("-￥5,000", "-￥20,000"), column(R.id.text_money));
        touch(R.id.text_tag3);
        // The repayment tab holds both directions: demo01 paying as a borrower appears in red, and
        // receiving as an investor appears in green with a plus sign.
        assertEquals(Arrays.asList("支出", "收入"), column(R.id.text_type));
        assertTrue(column(R.id.text_money).get(1).startsWith("+￥"));
        assertEquals(RED, color(0));
        assertEquals(GREEN, color(1));
    }
}
