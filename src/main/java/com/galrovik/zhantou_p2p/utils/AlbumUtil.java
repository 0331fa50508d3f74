/*
 * Lets the user pick an image with the system chooser and turns the chosen content URI into a file
 * path. getPicFromAlbum starts the chooser. The caller's activity then receives the reply Intent
 * and passes it to getResultPhotoPath, which delegates to resolvePhotoFromIntent. The path is read
 * from the MediaStore DATA column of the URI.
 */
package com.galrovik.zhantou_p2p.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

/**
 * 本工具类用来从相册获取相片
 */
public final class AlbumUtil {
    
    private AlbumUtil() {
        
    }
    
    private static final String TAG = "AlbumUtil";
    
    private static String filePath = null;
    
    
    
    public static boolean getPicFromAlbum(Activity context, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        context.startActivityForResult(intent, requestCode);
        return true;
    }
    
    
    /**
     * 获取在相册中选择的图片
     * @param ctx
     * @param data
     * @return
     */
    public static String getResultPhotoPath(Context ctx, Intent data) {
        return resolvePhotoFromIntent(ctx, data);
    }
    /**
     * 从界面跳转获取Photo path
     * 
     * @param ctx Context
     * @param data Intent
     * @return String
     */
    public static String resolvePhotoFromIntent(Context ctx, Intent data) {
        // A missing context or reply Intent is logged and gives null. No query is made.
        if (ctx == null || data == null) {
            Log.e(TAG, "resolvePhotoFromIntent fail, invalid argument");
            return null;
        }
        
        ContentResolver resolver = ctx.getContentResolver();
        Uri originUri = data.getData();
        
        // The bitmap returned here is not kept. Any exception is printed, and the path lookup
        // below still runs.
        try
        {
            // 读取uri所在的图片
            MediaStore.Images.Media.getBitmap(resolver, originUri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        String[]proj = { MediaStore.Images.Media.DATA };  
        Cursor cursor = resolver.query(originUri, proj, null, null, null);
        String photoPath = null;
       // Only the first row is read. No cursor, an empty one or one without the data column (a
       // document provider's answer) yields null.
       if (null != cursor && cursor.getCount() > 0) {
           int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);   
           cursor.moveToFirst();
           photoPath = columnIndex < 0 ? null : cursor.getString(columnIndex);
       } else {
           Log.e(TAG, "resolve photo from intent failed");
       }
       // The cursor is closed whether or not a row was read.
       if (cursor != null)
       {
           cursor.close();
       }
        
        return photoPath;
    }
    

}
