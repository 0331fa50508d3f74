/*
 * Decodes an image file at a power-of-two sample size. A bounds-only pass reads the real size
 * first, and the sample is then raised while both sides stay at or above the requested size.
 */
package com.galrovik.zhantou_p2p.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片工具类
 */
public final class BitMapUtil {

    private BitMapUtil() {
    }

    /**
     * 按目标宽高缩小采样读取图片，文件无法解码时返回null
     */
    public static Bitmap getBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while halving once more still meets both targets. For example,
        // 4000x3000 toward 800x600 gives 2, then 4 (1000x750), and stops there because 4000/8 =
        // 500 < 800.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
