/*
 * Stand-in for the APK expansion zip library: finds the main expansion file
 * <external storage>/Android/obb/<package>/main.<versionCode>.<package>.obb and opens it.
 */
package com.google.android.vending.expansion.zipfile;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class APKExpansionSupport {
    public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion) throws IOException {
        String pkg = ctx.getPackageName();
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg);
        // patchVersion is ignored, while the library also lays the patch expansion file over the
        // main one.
        File main = new File(dir, "main." + mainVersion + "." + pkg + ".obb");
        return main.isFile() ? new ZipResourceFile(main.getPath()) : null;
    }
}
