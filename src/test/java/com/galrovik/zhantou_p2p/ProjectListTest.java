package com.galrovik.zhantou_p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galrovik.zhantou_p2p.http.HttpServer;
import com.galrovik.zhantou_p2p.utils.StringUtil;

import java.net.URL;

import org.junit.Test;

/** 任务7：项目列表首页、下拉刷新、加载更多，点击进入项目 */
public class ProjectListTest extends JobTestBase {

    /** 在列表上分几步竖直拖动 dy 像素后松开，每步之间让界面完成布局 */
    private void drag(ListView list, int dy) {
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f, y = list.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 5, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + dy, 0));
        settle();
    }

    private static int rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void listRefreshLoadMoreAndOpen() throws Exception {
        MainActivity main = login(DEMO_ID, DEMO_PWD);
        ListView list = (ListView) main.findViewById(R.id.list);
        assertEquals(10, rows(list));
        ProgressBar second = (ProgressBar) list.getChildAt(2).findViewById(R.id.progress);
        assertEquals(0, second.getProgress());

        // 另一位投资人此时投了第二个项目（1003）一份，下拉刷新后可见
        new URL(HttpServer.HTTP_URL_BASE + "tender/tenderComplete?userid=friend01&tenderid=1003&progress=10000&sign="
                + StringUtil.MD5("friend01" + StringUtil.MD5("friend1234"))).openStream().close();
        drag(list, 250);
        assertEquals(10, rows(list));
        assertEquals(1, ((ProgressBar) list.getChildAt(2).findViewById(R.id.progress)).getProgress());

        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        drag(list, -250);
        int all = rows(list);
        assertTrue(all > 10);

        drag(list, -250);
        assertEquals(all, rows(list));

        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        String name = ((TextView) list.getChildAt(1).findViewById(R.id.text_name)).getText().toString();
        list.performItemClick(list.getChildAt(1), 1, 1);
        settle();
        assertEquals(main.getString(R.string.text_project), text(main, R.id.text_title));
        assertEquals(name, text(main, R.id.text_name));
    }
}
