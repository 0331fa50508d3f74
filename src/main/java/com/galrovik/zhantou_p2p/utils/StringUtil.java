/*
 * Formatting and conversion helpers: an MD5 hex digest of a string, display strings for fen
 * amounts (grouped decimals and upper-case Chinese characters), timestamp parsing, normalising
 * server money values to fen, joining gesture digits, writing a placeholder photo JPEG under
 * PHOTO_DIR, and reading a stream into text. Each method is static, works only on its arguments
 * and shares no mutable state.
 */
package com.galrovik.zhantou_p2p.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.format.DateFormat;

import com.galrovik.zhantou_p2p.R;
import com.galrovik.zhantou_p2p.http.HttpServer;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtil {
    public static final String URL_TYPE = HttpServer.HTTP_URL_BASE;

    /**
     * Read once when the class loads; the trailing slash lets file names be appended directly, as
     * createPic does.
     */
    public static final String PHOTO_DIR = Environment
            .getExternalStorageDirectory().getAbsolutePath() + "/tmp/";

    /**
     * 计算字符串的md5值
     * 
     * @param data
     * @return
     */
    public static String MD5(String data) {
        String ret = null;
        byte[] bytes = null;
        try {
            // Any failure to get the digest or encode leaves bytes null, so the method returns
            // null instead of throwing.
            MessageDigest digest = MessageDigest.getInstance("MD5");
            bytes = digest.digest(data.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (bytes == null) {
            return ret;
        }
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        // Each byte widens to a sign-extended int, so masking with 0xFF recovers 0..255, and a
        // zero is padded because toHexString drops leading zeros; 16 bytes give 32 lowercase hex
        // digits.
        for (int b : bytes) {
            if ((b & 0xFF) < 0x10) {
                builder.append("0");
            }
            builder.append(Integer.toHexString(b & 0xFF));
        }
        ret = builder.toString();
        return ret;
    }

    /**
     * 将long格式的货币字符串转换成3,456.78的字符串
     * 
     * @param money
     * @return
     */
    public static String moneyToString(long money) {
        boolean isNegative = false;
        if (money < 0) {
            isNegative = true;
            money = -money;
        }
        StringBuffer ret = new StringBuffer(Long.toString(money));
        // Padding to at least three digits keeps a units digit before the point, e.g. 5 -> "005"
        // -> "0.05".
        while (ret.length() <= 2) {
            ret.insert(0, '0');
        }
        ret.insert(ret.length() - 2, '.');
        // Commas go every three digits left of the point, e.g. 123456789 -> "1234567.89" (length
        // 10), insert at 4 then 1 -> "1,234,567.89".
        for (int i = ret.length() - 6; i > 0; i -= 3) {
            ret.insert(i, ',');
        }
        if (isNegative) {
            ret.insert(0, '-');
        }
        // Whole amounts lose their cents, so 300 shows as "3" while 305 stays "3.05".
        if ((ret.substring(ret.length() - 3, ret.length())).equals(".00")) {
            ret.delete(ret.length() - 3, ret.length());
        }
        return ret.toString();
    }

    /**
     * 将long格式的货币字符串转换成3,456.00的字符串
     * 
     * @param money
     * @return
     */
    public static String moneyYuanToString(long money) {
        boolean isNegative = false;
        if (money < 0) {
            isNegative = true;
            money = -money;
        }
        StringBuffer ret = new StringBuffer(Long.toString(money));
        // The input counts whole yuan, so ".00" is appended instead of splitting off two digits,
        // e.g. 3456 -> "3456.00" -> "3,456.00".
        ret.insert(ret.length(), ".00");
        for (int i = ret.length() - 6; i > 0; i -= 3) {
            ret.insert(i, ',');
        }
        if (isNegative) {
            ret.insert(0, '-');
        }
        return ret.toString();
    }

    /**
     * 将long格式的货币转换成壹仟贰佰叁拾肆元伍角陆分的字符串
     * 
     * @param money
     * @return
     */
    private static final char[] YUN_NUMBER = { '零', '壹', '贰', '叁', '肆', '伍',
            '陆', '柒', '捌', '玖' };
    private static final char[] YUN_UNIT1 = { '分', '角' }; // 0:分;1:角;
    private static final char[] YUN_UNIT2 = { '整', '拾', '佰', '仟' }; // 0:角前一位;1:十;2:百;3:千
    private static final char[] YUN_UNIT3 = { '元', '万', '亿', '兆' }; // 0:元;1:万;2:亿;3:兆

    public static String moneyToRMBString(long money) {
        StringBuffer ret = new StringBuffer();
        if (money < 0) {
            money = -money;
            ret.append("负");
        }
        String strMoney = "" + money;
        // m is the digit's place counted from the right in fen: 0 is 分, 1 is 角, 2 is 元, and every
        // fourth place after that starts a 万, 亿 or 兆 group.
        int m = strMoney.length() - 1;
        boolean isZeroWill = true;

        for (int i = 0; i < strMoney.length(); i++, m--) {
            int n = strMoney.charAt(i) - '0';

            // A zero is written only right after a nonzero digit or a group unit, so a run of
            // zeros collapses to one 零.
            if (!isZeroWill || n != 0) {
                ret.append(YUN_NUMBER[n]);
            }

            if (n == 0) {
                isZeroWill = true;
            } else {
                isZeroWill = false;
            }

            if (m < 2) {
                if (n != 0) {
                    ret.append(YUN_UNIT1[m]);
                }
            } else if ((m - 2) % 4 == 0) {

                // A 零 just before a group unit is dropped, e.g. 10050: 壹佰零 becomes 壹佰元, then 伍角零
                // is added and the final step turns it into 壹佰元伍角整.
                if (ret.charAt(ret.length() - 1) == YUN_NUMBER[0]) {
                    ret.deleteCharAt(ret.length() - 1);
                }

                ret.append(YUN_UNIT3[(m - 2) / 4]);
                isZeroWill = false;
            } else {
                if (n != 0) {
                    ret.append(YUN_UNIT2[(m - 2) % 4]);
                }
            }
        }

        // Nothing was written for zero. A trailing 零 becomes 整, e.g. 100 -> 壹元零 -> 壹元整.
        if (ret.length() == 0) {
            ret.append(YUN_NUMBER[0]).append(YUN_UNIT3[0]).append(YUN_UNIT2[0]);
        } else if (ret.charAt(ret.length() - 1) == YUN_NUMBER[0]) {
            ret.deleteCharAt(ret.length() - 1);
            ret.append(YUN_UNIT2[0]);
        }

        return ret.toString();
    }

    /**
     * 将2015-03-04 10:30:20格式的时间转化为从1970到那个时刻的毫秒数
     * 
     * @param date
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    public static long stringDateTolong(String date) {
        long l = 0;
        try {
            // Parsed in the device's default time zone; text that does not match the pattern
            // yields 0, not an exception.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date d = sdf.parse(date);
            l = d.getTime();
        } catch (ParseException e) {

        }
        return l;
    }

    /**
     * 将服务器返回的long或double或String或Integer类型的金额数字转换成以分为单位的long
     * 
     * @param money
     * @param isFen
     * @return
     */
    public static long jsonMoneyToLong(Object money, boolean isFen) {
        long l = 0;
        // isFen true means the value is already in fen; otherwise it is yuan and is scaled by 100.
        if (money instanceof Long) {
            l = (Long) money;
            if (!isFen) {
                l = l * 100;
            }
        } else if (money instanceof Integer) {
            l = (Integer) money;
            if (!isFen) {
                l = l * 100;
            }
        } else if (money instanceof Double) {
            double m = (Double) money;
            if (!isFen) {
                m = m * 100;
            }
            // Rounded to the nearest fen, e.g. 0.29 yuan -> 29 (the product is 28.999...).
            l = Math.round(m);
        } else if (money instanceof String) {
            // Only whole-number strings parse; a string such as "12.5" throws
            // NumberFormatException, which is not caught here.
            l = Long.parseLong((String) money);
            if (!isFen) {
                l = l * 100;
            }
        } else {
            // Null and any other type count as zero.
            l = 0;
        }
        return l;
    }

    public static String gestureNumberToString(int[] password, int maxNumber) {
        StringBuffer ret = new StringBuffer();
        // Digits are concatenated without separators, e.g. {1, 5, 9} with maxNumber 3 -> "159";
        // maxNumber must not exceed the array length.
        for (int i = 0; i < maxNumber; i++) {
            ret.append(password[i]);
        }
        return ret.toString();
    }

    public static String createPic(Context context, String picName) {
        // The timestamp is followed directly by picName with no separator, so picName carries any
        // extension.
        String photoName = DateFormat.format("yyyy-MM-dd-HH-mm-ss",
                System.currentTimeMillis()).toString();

        photoName = photoName + picName;

        String photoPath = PHOTO_DIR + photoName;

        try {
            // The file content is always the bundled add_photo drawable, compressed to JPEG at
            // quality 80.
            Bitmap bitmap = BitmapFactory.decodeResource(
                    context.getResources(), R.drawable.add_photo);
            File file = new File(photoPath);
            if (!file.exists()) {
                // 未拍过照时照片目录尚不存在
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            BufferedOutputStream bos = new BufferedOutputStream(
                    new FileOutputStream(file));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The path is returned even when writing failed and the exception was only printed.
        return photoPath;
    }

    public static String convertStreamToString(InputStream is) {
        // InputStreamReader uses the platform default charset here.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                // Every line, including the last, gets "\n", so CRLF endings become LF and the
                // result ends with a newline whenever the input was not empty.
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            return "";
        } finally {
            try {
                // The stream is closed on both the normal and the error path, so callers cannot
                // read it afterwards.
                is.close();
            } catch (IOException e) {
                // a failed close discards the content
                return "";
            }
        }
        return sb.toString();
    }
}
