/*
 * Checks the project detail page and its three sub-pages against seeded stub projects. openProject
 * finds a project by name in MainActivity's list and opens it. The first test compares figures,
 * the countdown and expected income, then presses the full-amount button. It then visits the info,
 * investment record and income pages, returning with the back button each time. The second test
 * opens a fully subscribed project and a failed one and checks their labels and that no amount can
 * be entered.
 */
package com.galrovik.zhantou_p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.galrovik.zhantou_p2p.entities.Project;
import com.galrovik.zhantou_p2p.view.RatioView;

import java.time.Duration;

import org.junit.Test;

/** 任务8：项目详情的各项数字、倒计时、预期收益与“全部”按钮；项目介绍（whois）、投资记录、收益计算三个子页 */
public class ProjectDetailTest extends JobTestBase {

    /** 在项目列表中点开名为 name 的项目（列表位置因表头而错后一位） */
    static void openProject(MainActivity main, String name, JobTestBase t) {
        ListView list = (ListView) main.findViewById(R.id.list);
        // Starts at 1 to skip the header; getItemAtPosition counts the header, so i is a list
        // position, not a project index.
        for (int i = 1; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Project && name.equals(((Project) item).getName())) {
                // Scrolls the row into view and lets layout run so getChildAt finds it; children
                // are indexed from the first visible row, e.g. position 12 with first visible 8 is
                // child 4.
                list.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
                t.settle();
                // Confirms the detail page shows the chosen project.
                assertEquals(name, text(main, R.id.text_name));
                return;
            }
        }
        // Reached only when no row matched, including a list holding only its header.
        throw new AssertionError("列表中没有 " + name);
    }

    /** “x天x时x分x秒” 折成秒 */
    private static long seconds(String time) {
        // Splitting on runs of non-digits leaves day, hour, minute, second; e.g. "6天23时59分58秒"
        // gives 6, 23, 59, 58 and ((6×24+23)×60+59)×60+58 = 604798 seconds.
        String[] p = time.split("\\D+");
        return ((Long.parseLong(p[0]) * 24 + Long.parseLong(p[1])) * 60 + Long.parseLong(p[2])) * 60
                + Long.parseLong(p[3]);
    }

    @Test
    public void detailFiguresAndSubPages() {
        MainActivity main = login(DEMO_ID, DEMO_PWD);
        // 种子中的标 1001：500 份 × 100 元，等额本息 6 个月，年利率 12%，friend01 已投 10000 元，质押 lihua.com、lihua.cn
        openProject(main, "lihua.com等质押借款1", this);
        assertEquals(main.getString(R.string.text_project), text(main, R.id.text_title));
        assertEquals("12%", text(main, R.id.text_rate));
        assertEquals("6个月", text(main, R.id.text_deadline));
        assertEquals("等额本息", text(main, R.id.text_type));
        RatioView ratio = (RatioView) main.findViewById(R.id.ratio);
        // count is the number of shares and inUse the taken ones: 100 shares of 100 yuan match the
        // 10,000 already invested.
        assertEquals(500, ratio.getCount());
        assertEquals(100, ratio.getInUse());
        assertEquals("项目总额", text(main, R.id.text_row1_name));
        assertEquals("50,000元", text(main, R.id.text_row1));
        // Remaining amount: 50,000 less the 10,000 already invested.
        assertEquals("40,000元", text(main, R.id.text_row2));
        assertEquals("立即投标", text(main, R.id.button_sure));
        // 起投 100 元，收益 = 月利率 1% × 100 × 6
        assertEquals("100.0", text(main, R.id.edit_money));
        assertEquals("预期收益：6.00元", text(main, R.id.text_income));

        // The bidding period has not yet run a full day, so the remainder lies between 6 and 7
        // days.
        long left = seconds(text(main, R.id.text_row3));
        assertTrue(left > 6 * 86400 && left <= 7 * 86400);
        // Advancing the looper clock three seconds runs the countdown's scheduled ticks, so the
        // shown remainder must drop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(seconds(text(main, R.id.text_row3)) < left);

        // The full-amount button fills in the remaining 40,000; income 1% × 40000 × 6 = 2400.
        click(main, R.id.button_money);
        assertEquals("40000.0", text(main, R.id.edit_money));
        assertEquals("预期收益：2400.00元", text(main, R.id.text_income));

        click(main, R.id.info);
        assertEquals(main.getString(R.string.text_project_info), text(main, R.id.text_title));
        assertEquals("李华", text(main, R.id.text_name));
        assertEquals("310101198805052345", text(main, R.id.text_id));
        Spinner domains = (Spinner) main.findViewById(R.id.text_domain);
        assertEquals(2, domains.getCount());
        // Selects the second pledged domain; the query intent must end with it as the q parameter.
        domains.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        click(main, R.id.button_query);
        // The lookup leaves the app as a VIEW intent.
        Intent whois = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, whois.getAction());
        assertTrue(whois.getDataString().endsWith("q=" + domains.getItemAtPosition(1)));

        click(main, R.id.button_back);
        click(main, R.id.record);
        // One seeded investment, so one row.
        assertEquals("共1笔投资", text(main, R.id.text_list_count));
        ListView records = (ListView) main.findViewById(R.id.list);
        assertEquals(1, records.getCount());
        assertEquals("friend01", text(main, R.id.investor));
        assertEquals("10,000元", text(main, R.id.money));

        click(main, R.id.button_back);
        click(main, R.id.income);
        assertTrue(text(main, R.id.text_income_text).startsWith("借款金额50,000元，借款期限6个月"));
        ListView incomes = (ListView) main.findViewById(R.id.list);
        // Six installments for the six-month term, numbered from 1.
        assertEquals(6, incomes.getCount());
        assertEquals("1", text(main, R.id.number));
    }

    @Test
    public void closedProjectsShowTheirStateAndTakeNoMoney() {
        MainActivity main = login(DEMO_ID, DEMO_PWD);
        // 1006：200 份已由 demo01 投满，复核中；投标期 10 天
        openProject(main, "lihua.com等质押借款6", this);
        // Once full, the rows switch from remaining figures to the total, time to fill and
        // investor count.
        assertEquals("借款总额", text(main, R.id.text_row1_name));
        assertEquals("20,000元", text(main, R.id.text_row1));
        assertEquals("满标用时", text(main, R.id.text_row2_name));
        assertEquals("10天0时0分0秒", text(main, R.id.text_row2));
        assertEquals("1人", text(main, R.id.text_row3));
        assertEquals("满标复核中", text(main, R.id.button_sure));
        // A closed project disables the action button and hides the amount field and the
        // full-amount button.
        assertTrue(!main.findViewById(R.id.button_sure).isEnabled());
        assertEquals(View.GONE, main.findViewById(R.id.edit_money).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.button_money).getVisibility());

        // 1009：流标，显示截止日期
        click(main, R.id.button_back);
        openProject(main, "lihua.com等质押借款9", this);
        assertEquals("截止日期", text(main, R.id.text_row2_name));
        // A failed project shows a deadline date in place of a fill time.
        assertTrue(text(main, R.id.text_row2).matches("\\d{4}年\\d+月\\d+日"));
        assertEquals("0人", text(main, R.id.text_row3));
        assertEquals("流标", text(main, R.id.button_sure));
        assertTrue(!main.findViewById(R.id.button_sure).isEnabled());
    }
}
