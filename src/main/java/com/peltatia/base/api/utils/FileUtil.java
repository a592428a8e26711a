/*
 * Turns a Uri into a path by returning only the Uri's path component.
 */
package com.peltatia.base.api.utils;

import android.content.Context;
import android.net.Uri;

public class FileUtil {
    /** The file path of a file: uri (or of a plain path). */
    public static String getPath(Context context, Uri uri) {
        return uri.getPath();
    }
}
