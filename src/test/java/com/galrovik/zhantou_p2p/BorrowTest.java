/*
 * Robolectric scenarios for the borrow tab: applying for a domain pledge, and the three-step loan
 * application with its validation messages. Each test logs in, switches to the borrow tab and
 * drives views by id, checking toasts, the fragment shown and the amounts the server reports
 * afterwards. The Media provider stands in for the media store, so camera and album picks resolve
 * to files the test writes. The helpers below select a pledge, pick album photos and write small
 * JPEGs.
 */
package com.galrovik.zhantou_p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.galrovik.zhantou_p2p.fragment.Borrow1Fragment;
import com.galrovik.zhantou_p2p.fragment.Borrow2Fragment;
import com.galrovik.zhantou_p2p.fragment.Borrow3Fragment;
import com.galrovik.zhantou_p2p.fragment.BorrowApplyFragment;
import com.galrovik.zhantou_p2p.fragment.BorrowNotifyFragment;
import com.galrovik.zhantou_p2p.entities.GlobalData;
import com.galrovik.zhantou_p2p.http.HttpResult;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** 任务17、18：融金页的质押申请与三步借款 */
public class BorrowTest extends JobTestBase {

    /**
     * 媒体库的替身：相册图片的查询答出测试写下的文件路径；系统把相机意图里的文件 uri
     * 送来登记时（targetSdk 22）答回同一个文件 uri。
     */
    public static class Media extends ContentProvider {
        /**
         * Set by the test before each album pick; null makes query answer without a file-path
         * column.
         */
        static String path;
        @Override public boolean onCreate() { return true; }
        /**
         * Answers every call with a file uri built from arg under EXTRA_STREAM, whatever the
         * method name.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle b = new Bundle();
            b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return b;
        }
        @Override public Cursor query(Uri u, String[] cols, String s, String[] a, String o) {
            // 无路径时像文档提供者那样答出不含文件路径列的结果
            MatrixCursor c = new MatrixCursor(path == null ? new String[] {"_id"} : cols);
            c.addRow(new Object[] {path == null ? "1" : path});
            return c;
        }
        @Override public String getType(Uri u) { return "image/jpeg"; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void applyForPledge() throws Exception {
        // nopay01 has no pledge yet, so borrowing is refused at once.
        MainActivity main = borrowTab("nopay01", "nopay1234");
        click(main, R.id.button_borrow);
        assertEquals("尚未拥有质押物，请先申请质押物后进行借款!", toast());

        click(main, R.id.button_plegde);
        click(main, R.id.button_submit);
        assertEquals("请输入域名", toast());
        type(main, R.id.edit_domain, "demo-shop.com");
        click(main, R.id.button_submit);
        // The server reports demo-shop.com as already pledged, so the apply screen stays.
        assertEquals("域名 demo-shop.com 已被质押", toast());
        assertTrue(shown(main) instanceof BorrowApplyFragment);

        // Two domains, one per line, sent as a package move on to the notice screen.
        type(main, R.id.edit_domain, "nopay-a.com\nnopay-b.com");
        ((CheckBox) main.findViewById(R.id.check_parkage)).setChecked(true);
        click(main, R.id.button_submit);
        assertTrue(shown(main) instanceof BorrowNotifyFragment);
        assertEquals("申请已提交，请等待审核", text(main, R.id.text_msg));

        // 创富页的“我的资质”列出这个待审的打包质押（此账户尚无支付账户，先从开通页返回总览）
        touch(main.findViewById(R.id.navigation_wealth));
        click(main, R.id.button_back);
        click(main, R.id.text_my_qualification);
        ListView list = (ListView) main.findViewById(R.id.list);
        // The list carries header views, so its adapter is unwrapped to build row 0 directly.
        View row = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list);
        // The package's domains appear comma-joined in one row, still unreviewed.
        assertEquals("nopay-a.com,nopay-b.com", ((TextView) row.findViewById(R.id.text_domain)).getText().toString());
        assertEquals("未审核", ((TextView) row.findViewById(R.id.text_pledge_state)).getText().toString());
    }

    @Test
    public void borrowWithIdPhotos() throws Exception {
        MainActivity main = borrowTab("friend01", "friend1234");
        click(main, R.id.button_borrow);
        click(main, R.id.button_next);
        assertEquals("请选择质押物", toast());
        View item = pickDomain(main);
        assertEquals("wangfang.net", text(main, R.id.edit1));
        // friend01's first pledge offers a 5,000 credit line.
        assertEquals("5,000元", text(item, R.id.text_total));
        assertEquals("(可用授信额度为5,000元)", text(main, R.id.text_money_hint));
        assertEquals("wangfang.net质押借款1", text(main, R.id.edit2));
        // Each pair is an input and the toast it must produce: empty, zero, 5001 (just over the
        // 5,000 line) and an 11-digit amount.
        for (String[] c : new String[][] {{"", "借入总额不能为空"}, {"0", "借入总额必须大于0"},
                {"5001", "借入总额不能大于可用额度"}, {"99999999999", "请输入正确的借入总额"}}) {
            type(main, R.id.edit3, c[0]);
            click(main, R.id.button_next);
            assertEquals(c[1], toast());
        }
        // 3000 is within the line and moves on to step two.
        type(main, R.id.edit3, "3000");
        click(main, R.id.button_next);

        assertTrue(shown(main) instanceof Borrow2Fragment);
        Button next = (Button) main.findViewById(R.id.button_next);
        assertEquals("下一步", next.getText().toString());
        assertEquals("(借入年利率区间为12%~20%)", text(main, R.id.Rates));
        ((Spinner) main.findViewById(R.id.spinner4)).setSelection(3);
        settle();
        assertEquals("(借入年利率区间为19.2%~20%)", text(main, R.id.Rates));
        // Next stays disabled until the agreement box is checked.
        assertFalse(next.isEnabled());
        ((CheckBox) main.findViewById(R.id.check_agree)).setChecked(true);
        click(next);
        assertEquals("请输入借入年利率", toast());
        // A lone dot is not empty, yet it is not a number.
        type(main, R.id.edit6, ".");
        click(next);
        assertEquals("请输入正确的借入年利率", toast());
        // 18 is a valid number but below the 19.2% floor.
        type(main, R.id.edit6, "18");
        click(next);
        assertEquals("借入年利率区间为19.2%~20%", toast());
        type(main, R.id.edit6, "19.5");

        click(main, R.id.edit7);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        DatePicker picker = (DatePicker) popup.getContentView().findViewById(R.id.datePicker);
        Calendar day = Calendar.getInstance();
        // Four days ahead is under the five-day minimum; adding 6 more gives ten days ahead, which
        // is accepted and closes the popup.
        day.add(Calendar.DATE, 4);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        click(popup.getContentView().findViewById(R.id.text_OK));
        assertEquals("融资截止日期不能少于5天!", toast());
        day.add(Calendar.DATE, 6);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
        click(popup.getContentView().findViewById(R.id.text_OK));
        assertFalse(popup.isShowing());
        // The field shows year-month-day, with the month made 1-based and no zero padding.
        assertEquals(day.get(Calendar.YEAR) + "-" + (day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.DATE),
                text(main, R.id.edit7));
        type(main, R.id.edit8, "周转");
        click(next);

        assertTrue(shown(main) instanceof Borrow3Fragment);
        click(main, R.id.button_submit);
        assertEquals("请选择证件照片!", toast());
        // Registers Media under the media store authority so the app's queries and calls reach it.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // 正面：相机把照片写到请求里给的位置；拍照时界面被重建，仍是融金第三步，照片仍归正面
        photoFrom(main, R.id.image_photo1, R.id.camera);
        IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        // The camera request must use code 257; its EXTRA_OUTPUT file is then filled with a 40x30
        // JPEG, as the camera would do.
        assertEquals(257, camera.requestCode);
        jpeg(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        main = mainController.recreate().get();
        settle();
        // The recreated screen must still be step three, with the borrow tab highlighted.
        assertEquals(main.getString(R.string.text_borrow3), text(main, R.id.text_title));
        assertEquals(main.getResources().getColor(R.color.navigation_selected),
                ((ColorDrawable) main.findViewById(R.id.navigation_borrow).getBackground()).getColor());
        // 小数点为逗号的设备上
        Locale locale = Locale.getDefault();
        // The result is delivered while the default locale is German, and the previous default is
        // restored right after, so only this step sees it.
        Locale.setDefault(Locale.GERMANY);
        shadowOf(main).callOnActivityResult(257, Activity.RESULT_OK, new Intent());
        Locale.setDefault(locale);
        assertPhoto(main, R.id.image_photo1);
        // 反面：从相册选；答出的文档没有文件路径、或照片超过 2M，都不采用
        Media.path = null;
        album(main);
        Media.path = main.getCacheDir() + "/big.jpg";
        FileOutputStream big = new FileOutputStream(Media.path);
        // 2100 × 1024 = 2,150,400 bytes, which is more than 2 MB whether a megabyte is counted as
        // 1,000,000 or 1,048,576 bytes.
        big.write(new byte[2100 * 1024]);
        big.close();
        album(main);
        assertEquals("身份证照不得超过2M!", toast());
        click(main, R.id.button_submit);
        // Neither rejected pick set the back photo, so submit still complains.
        assertEquals("请选择证件照片!", toast());
        // A real 40x30 JPEG at the provider's path is accepted as the back photo.
        Media.path = jpeg(main.getCacheDir() + "/back.jpg");
        album(main);
        assertPhoto(main, R.id.image_photo2);

        click(main, R.id.button_submit);
        assertEquals("借款申请已提交", toast());
        assertTrue(shown(main) instanceof BorrowNotifyFragment);
        click(shown(main).getView().findViewById(R.id.button_back));
        click(main, R.id.button_borrow);
        // Borrowing 3,000 against the 5,000 line leaves 2,000 available on the same pledge.
        assertEquals("2,000元", text(pickDomain(main), R.id.text_available));
    }

    @Test
    public void verifiedIdSubmitsAtStepTwo() {
        MainActivity main = borrowTab(DEMO_ID, DEMO_PWD);
        click(main, R.id.button_borrow);
        assertEquals("5,000元", text(pickDomain(main), R.id.text_available));
        type(main, R.id.edit3, "1000");
        click(main, R.id.button_next);
        Button next = (Button) main.findViewById(R.id.button_next);
        // For this account step two already submits, as the button label shows.
        assertEquals("提交申请", next.getText().toString());
        type(main, R.id.edit6, "13");
        ((CheckBox) main.findViewById(R.id.check_agree)).setChecked(true);
        click(next);
        assertEquals("借款申请已提交", toast());
        assertTrue(shown(main) instanceof BorrowNotifyFragment);
        click(shown(main).getView().findViewById(R.id.button_back));
        click(main, R.id.button_borrow);
        // 5,000 minus the 1,000 borrowed leaves 4,000.
        assertEquals("4,000元", text(pickDomain(main), R.id.text_available));

        // 借款名称的应答在离开第一步之后才到
        Borrow1Fragment step1 = (Borrow1Fragment) shown(main);
        click(main, R.id.button_back);
        GlobalData data = GlobalData.getInstance();
        final HttpResult[] late = new HttpResult[1];
        // Fetches a borrow-name reply by hand for the selected pledge and keeps it, instead of
        // letting it reach a screen.
        data.httpServer.getBorrowName(data.user.getId(), data.user.getSign(), data.selectedDomain.getId(),
                r -> late[0] = r);
        settle();
        // Handing the reply to step one after it has left the screen must not throw; beyond that
        // the test asserts nothing.
        step1.onHttpResult(late[0]);
        settle();
    }

    private MainActivity borrowTab(String id, String pwd) {
        MainActivity main = login(id, pwd);
        touch(main.findViewById(R.id.navigation_borrow));
        return main;
    }

    /**
     * The fragment currently held in the main container.
     */
    private static android.support.v4.app.Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static String text(View view, int id) {
        return ((android.widget.TextView) view.findViewById(id)).getText().toString();
    }

    /** 在第一步点质押物，从质押物列表里选第一项；返回该项 */
    private View pickDomain(MainActivity main) {
        click(main, R.id.edit1);
        ListView list = (ListView) main.findViewById(R.id.list);
        View item = list.getAdapter().getView(0, null, list);
        // performItemClick runs the list's click listener as a tap would.
        list.performItemClick(item, 0, 0);
        settle();
        return item;
    }

    /** 点反面，从相册选第一张 */
    private void album(MainActivity main) {
        photoFrom(main, R.id.image_photo2, R.id.file);
        IntentForResult album = shadowOf(main).getNextStartedActivityForResult();
        // Album picks must use code 258; the result carries a content uri with id 1, which Media
        // answers.
        assertEquals(258, album.requestCode);
        shadowOf(main).receiveResult(album.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
    }

    /**
     * Taps the image to open the photo popup, then taps the camera or file entry in the newest
     * popup window.
     */
    private void photoFrom(MainActivity main, int image, int source) {
        click(main, image);
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(source));
    }

    private static void assertPhoto(MainActivity main, int image) {
        Bitmap shown = ((BitmapDrawable) ((ImageView) main.findViewById(image)).getDrawable()).getBitmap();
        // Compares pixel area, 40 × 30 = 1200, so both 40x30 and 30x40 pass.
        assertEquals(40 * 30, shown.getWidth() * shown.getHeight());
    }

    private static String jpeg(String path) throws Exception {
        FileOutputStream out = new FileOutputStream(path);
        // Writes a blank 40x30 bitmap as a quality-80 JPEG and returns the path, so callers can
        // hand it on.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        out.close();
        return path;
    }
}
