/* Stand-in for the com.lipo helper library (not served on Maven Central): only the members this app calls, written from its callers. */
package com.lipo.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class UriToFile {

    /** file:// 直接取路径，content:// 从媒体库查 _data 列 */
    public static String getImageAbsolutePath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }
}
