/*
 * Checks StringUtil money and time conversions and the RatioView drawing, without the stub server.
 * The ring test draws into a bitmap with native graphics so pixel colours are real.
 */
package com.galrovik.zhantou_p2p;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View.MeasureSpec;

import com.galrovik.zhantou_p2p.utils.StringUtil;
import com.galrovik.zhantou_p2p.view.RatioView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** 各页共用的规则：服务器金额与时间的换算、大写金额，项目进度环 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void amountsAndTimes() {
        // 以元给出的 0.29 元是 29 分（0.29 × 100 略小于 29）
        assertEquals(29, StringUtil.jsonMoneyToLong(0.29, false));
        // Zero is spelled out in full as the uppercase amount.
        assertEquals("零元整", StringUtil.moneyToRMBString(0));
        // 服务器的时间是 24 小时制：12 点半比 0 点半晚 12 小时
        assertEquals(12 * 3600 * 1000L, StringUtil.stringDateTolong("2026-03-04 12:30:00")
                - StringUtil.stringDateTolong("2026-03-04 00:30:00"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void ratioArcLiesOnItsRing() {
        RatioView ratio = new RatioView(RuntimeEnvironment.getApplication());
        ratio.setInUse(1);
        // An exact 240-pixel spec fixes the size, so the ring's geometry is known.
        int spec = MeasureSpec.makeMeasureSpec(240, MeasureSpec.EXACTLY);
        ratio.measure(spec, spec);
        ratio.layout(0, 0, 240, 240);
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        // The centre is (120,120), so the compared points at y 40 and y 57 lie 80 and 63 pixels
        // from it.
        ratio.draw(new Canvas(bitmap));
        // 半径 80、宽 40 的环（距圆心 60～100）：满进度的弧盖住环心，也盖住环的内侧
        assertEquals(bitmap.getPixel(120, 40), bitmap.getPixel(120, 57));
    }
}
