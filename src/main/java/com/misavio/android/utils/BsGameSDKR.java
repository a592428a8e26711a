/*
 * Looks up integer IDs for a fixed list of string resources by name at run time, instead of
 * reading compiled R constants. init copies the Resources object and the package name from a
 * Context into static fields. The nested string class reads those fields in its static
 * initializer, which runs once, on the first access to any of its members. So init must run before
 * BsGameSDKR.string is first touched, and later calls to init do not refresh IDs that were already
 * computed. A name with no matching resource yields 0 rather than an error.
 */
package com.misavio.android.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * All members are static, so the stored Resources and every looked-up ID are shared by all callers
 * in the process.
 */
public final class BsGameSDKR {
    /**
     * Set only by init and read by the string class initializer, so it must be non-null before
     * that class loads.
     */
    private static String packageName;
    /**
     * Public and non-final, so any code can replace it; a replacement made after string has been
     * initialized has no effect on the IDs already stored there.
     */
    public static Resources resources;

    /**
     * Must be called before the first access to BsGameSDKR.string; a null context throws
     * NullPointerException on the first line.
     */
    public static void init(Context context){
        // Only the Resources object and the package name are kept, not the Context itself.
        resources = context.getResources();
        // getIdentifier searches this package for each name, so every name below must exist among
        // the string resources of the app the context belongs to.
        packageName = context.getPackageName();
    }

    /**
     * The JVM initializes this class lazily, computing its static fields in declaration order on
     * first access. If resources is still null at that point, the initializer throws
     * NullPointerException and that access fails with ExceptionInInitializerError. Every later
     * access then fails with NoClassDefFoundError, even after init has been called.
     */
    public static final class string {
        /**
         * Declared before the ID fields so that it is already assigned when their initializers
         * run; moving it below them would pass null as the type.
         */
        private static String resType = "string";

        /**
         * Each lookup returns 0 when no string resource with exactly this name exists, so a 0
         * field means a missing name rather than a thrown error. The fields are not final, so they
         * are not constant expressions and cannot serve as switch case labels.
         */
        public static int bsgamesdk_error_value15 = resources.getIdentifier("bsgamesdk_error_value15", resType, packageName);
        public static int bsgamesdk_error_value24 = resources.getIdentifier("bsgamesdk_error_value24", resType, packageName);
        public static int bsgamesdk_error_value25 = resources.getIdentifier("bsgamesdk_error_value25", resType, packageName);
        public static int bsgamesdk_error_value31 = resources.getIdentifier("bsgamesdk_error_value31", resType, packageName);
        public static int bsgamesdk_error_value40 = resources.getIdentifier("bsgamesdk_error_value40", resType, packageName);
        public static int bsgamesdk_error_value41 = resources.getIdentifier("bsgamesdk_error_value41", resType, packageName);
        public static int bsgamesdk_error_value42 = resources.getIdentifier("bsgamesdk_error_value42", resType, packageName);
        public static int bsgamesdk_error_value43 = resources.getIdentifier("bsgamesdk_error_value43", resType, packageName);
        public static int bsgamesdk_error_value44 = resources.getIdentifier("bsgamesdk_error_value44", resType, packageName);
        public static int bsgamesdk_error_value46 = resources.getIdentifier("bsgamesdk_error_value46", resType, packageName);
        public static int bsgamesdk_error_value47 = resources.getIdentifier("bsgamesdk_error_value47", resType, packageName);
        public static int bsgamesdk_error_value48 = resources.getIdentifier("bsgamesdk_error_value48", resType, packageName);
        public static int bsgamesdk_error_value49 = resources.getIdentifier("bsgamesdk_error_value49", resType, packageName);
        public static int bsgamesdk_error_value50 = resources.getIdentifier("bsgamesdk_error_value50", resType, packageName);
        public static int bsgamesdk_error_value51 = resources.getIdentifier("bsgamesdk_error_value51", resType, packageName);
        public static int bsgamesdk_error_value52 = resources.getIdentifier("bsgamesdk_error_value52", resType, packageName);
        public static int bsgamesdk_error_value53 = resources.getIdentifier("bsgamesdk_error_value53", resType, packageName);
        public static int bsgamesdk_error_value54 = resources.getIdentifier("bsgamesdk_error_value54", resType, packageName);
        public static int bsgamesdk_error_value55 = resources.getIdentifier("bsgamesdk_error_value55", resType, packageName);
        public static int bsgamesdk_error_value56 = resources.getIdentifier("bsgamesdk_error_value56", resType, packageName);
        public static int bsgamesdk_error_value57 = resources.getIdentifier("bsgamesdk_error_value57", resType, packageName);
        public static int bsgamesdk_error_value58 = resources.getIdentifier("bsgamesdk_error_value58", resType, packageName);
        /**
         * The suffix is part of the literal resource name; nothing here parses it as a number, and
         * lookup order does not matter.
         */
        public static int bsgamesdk_error_valuef1000 = resources.getIdentifier("bsgamesdk_error_valuef1000", resType, packageName);
        public static int bsgamesdk_error_valuef900 = resources.getIdentifier("bsgamesdk_error_valuef900", resType, packageName);
        public static int bsgamesdk_error_valuef662 = resources.getIdentifier("bsgamesdk_error_valuef662", resType, packageName);
        public static int bsgamesdk_error_valuef503 = resources.getIdentifier("bsgamesdk_error_valuef503", resType, packageName);
        public static int bsgamesdk_error_valuef502 = resources.getIdentifier("bsgamesdk_error_valuef502", resType, packageName);
        public static int bsgamesdk_error_valuef501 = resources.getIdentifier("bsgamesdk_error_valuef501", resType, packageName);
        public static int bsgamesdk_error_valuef500 = resources.getIdentifier("bsgamesdk_error_valuef500", resType, packageName);
        public static int bsgamesdk_error_valuef400 = resources.getIdentifier("bsgamesdk_error_valuef400", resType, packageName);
        public static int bsgamesdk_error_valuef110 = resources.getIdentifier("bsgamesdk_error_valuef110", resType, packageName);
        public static int bsgamesdk_error_valuef105 = resources.getIdentifier("bsgamesdk_error_valuef105", resType, packageName);
        public static int bsgamesdk_error_valuef102 = resources.getIdentifier("bsgamesdk_error_valuef102", resType, packageName);
        public static int bsgamesdk_error_valuef101 = resources.getIdentifier("bsgamesdk_error_valuef101", resType, packageName);
        public static int bsgamesdk_error_valuef15 = resources.getIdentifier("bsgamesdk_error_valuef15", resType, packageName);
        public static int bsgamesdk_error_valuef14 = resources.getIdentifier("bsgamesdk_error_valuef14", resType, packageName);
        public static int bsgamesdk_error_valuef6 = resources.getIdentifier("bsgamesdk_error_valuef6", resType, packageName);
        public static int bsgamesdk_error_valuef5 = resources.getIdentifier("bsgamesdk_error_valuef5", resType, packageName);
        public static int bsgamesdk_error_valuef3 = resources.getIdentifier("bsgamesdk_error_valuef3", resType, packageName);
        public static int bsgamesdk_error_valuef2 = resources.getIdentifier("bsgamesdk_error_valuef2", resType, packageName);
        public static int bsgamesdk_error_valuef1 = resources.getIdentifier("bsgamesdk_error_valuef1", resType, packageName);
        /**
         * Each field costs one getIdentifier call, which resolves by name and is slower than
         * reading a compiled ID; the whole cost is paid once, during class initialization.
         */
        public static int bsgamesdk_error_value100002 = resources.getIdentifier("bsgamesdk_error_value100002", resType, packageName);
        public static int bsgamesdk_error_value500001 = resources.getIdentifier("bsgamesdk_error_value500001", resType, packageName);
        public static int bsgamesdk_error_value500002 = resources.getIdentifier("bsgamesdk_error_value500002", resType, packageName);
        public static int bsgamesdk_error_value500003 = resources.getIdentifier("bsgamesdk_error_value500003", resType, packageName);
        public static int bsgamesdk_error_value500004 = resources.getIdentifier("bsgamesdk_error_value500004", resType, packageName);
        public static int bsgamesdk_error_value500005 = resources.getIdentifier("bsgamesdk_error_value500005", resType, packageName);
        public static int bsgamesdk_error_value500006 = resources.getIdentifier("bsgamesdk_error_value500006", resType, packageName);
        public static int bsgamesdk_error_value500007 = resources.getIdentifier("bsgamesdk_error_value500007", resType, packageName);
        public static int bsgamesdk_error_value500008 = resources.getIdentifier("bsgamesdk_error_value500008", resType, packageName);
        public static int bsgamesdk_error_value500015 = resources.getIdentifier("bsgamesdk_error_value500015", resType, packageName);
        public static int bsgamesdk_error_value500016 = resources.getIdentifier("bsgamesdk_error_value500016", resType, packageName);
        public static int bsgamesdk_error_value500017 = resources.getIdentifier("bsgamesdk_error_value500017", resType, packageName);
        public static int bsgamesdk_error_value500023 = resources.getIdentifier("bsgamesdk_error_value500023", resType, packageName);
        public static int bsgamesdk_error_value500024 = resources.getIdentifier("bsgamesdk_error_value500024", resType, packageName);
        public static int bsgamesdk_error_value500025 = resources.getIdentifier("bsgamesdk_error_value500025", resType, packageName);
        public static int bsgamesdk_error_value500028 = resources.getIdentifier("bsgamesdk_error_value500028", resType, packageName);
        public static int bsgamesdk_error_value500051 = resources.getIdentifier("bsgamesdk_error_value500051", resType, packageName);
        public static int bsgamesdk_error_value500052 = resources.getIdentifier("bsgamesdk_error_value500052", resType, packageName);
        public static int bsgamesdk_error_value500054 = resources.getIdentifier("bsgamesdk_error_value500054", resType, packageName);
        public static int bsgamesdk_error_value510000 = resources.getIdentifier("bsgamesdk_error_value510000", resType, packageName);
        public static int bsgamesdk_error_value510001 = resources.getIdentifier("bsgamesdk_error_value510001", resType, packageName);
        public static int bsgamesdk_error_value510002 = resources.getIdentifier("bsgamesdk_error_value510002", resType, packageName);
        public static int bsgamesdk_error_value510003 = resources.getIdentifier("bsgamesdk_error_value510003", resType, packageName);
        public static int bsgamesdk_error_value510004 = resources.getIdentifier("bsgamesdk_error_value510004", resType, packageName);
        public static int bsgamesdk_error_value510005 = resources.getIdentifier("bsgamesdk_error_value510005", resType, packageName);
        public static int bsgamesdk_error_value510006 = resources.getIdentifier("bsgamesdk_error_value510006", resType, packageName);
        public static int bsgamesdk_error_value510007 = resources.getIdentifier("bsgamesdk_error_value510007", resType, packageName);
        public static int bsgamesdk_error_value510008 = resources.getIdentifier("bsgamesdk_error_value510008", resType, packageName);
        public static int bsgamesdk_error_value510009 = resources.getIdentifier("bsgamesdk_error_value510009", resType, packageName);
        public static int bsgamesdk_error_value510010 = resources.getIdentifier("bsgamesdk_error_value510010", resType, packageName);
        public static int bsgamesdk_error_value700000 = resources.getIdentifier("bsgamesdk_error_value700000", resType, packageName);
        public static int bsgamesdk_error_value700001 = resources.getIdentifier("bsgamesdk_error_value700001", resType, packageName);
        public static int bsgamesdk_error_value700002 = resources.getIdentifier("bsgamesdk_error_value700002", resType, packageName);
        public static int bsgamesdk_error_value700003 = resources.getIdentifier("bsgamesdk_error_value700003", resType, packageName);
        public static int bsgamesdk_error_value700004 = resources.getIdentifier("bsgamesdk_error_value700004", resType, packageName);
        public static int bsgamesdk_error_value800000 = resources.getIdentifier("bsgamesdk_error_value800000", resType, packageName);
        public static int bsgamesdk_error_value900000 = resources.getIdentifier("bsgamesdk_error_value900000", resType, packageName);
        /**
         * To add an ID, add a field whose name string matches the resource name exactly; a typo is
         * not caught at compile time and only shows up as a 0 value.
         */
        public static int bsgamesdk_error_value900001 = resources.getIdentifier("bsgamesdk_error_value900001", resType, packageName);
    }
}
