/*
 * Starts the camera with a fixed output file and later rebuilds that file's path. takePhoto
 * records the name in a static field, and getResultPhotoPath joins that name to the directory it
 * is given. The same directory must therefore be passed to both calls, and takePhoto must have run
 * earlier in the same process.
 */
package com.galrovik.zhantou_p2p.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 本工具类用来调用相机拍照
 */
public final class CameraUtil {

    /** 最近一次拍照保存的文件名 */
    private static String photoName;

    private CameraUtil() {
    }

    /**
     * 打开相机，照片保存到 dir/name，结果在 activity 的 onActivityResult 中以 requestCode 返回
     */
    public static void takePhoto(Activity activity, String dir, String name, int requestCode) {
        File folder = new File(dir);
        // Creates the folder and any missing parents so the camera has somewhere to write the
        // file.
        folder.mkdirs();
        photoName = name;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(folder, name)));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 获取拍照得到的图片路径
     */
    public static String getResultPhotoPath(Activity activity, Intent data, String dir) {
        // The activity and intent are not read; only the stored name and dir decide the path.
        return new File(dir, photoName).getAbsolutePath();
    }
}
