/*
 * Stand-in for the outside com.xl.util logging helper, which no registry serves: only the two
 * members the apps call.
 */
package com.xl.util;

import android.util.Log;

public class GenUtil {

    /** Writes msg to the Android log under tag. */
    public static void print(String tag, String msg) {
        Log.i(tag, msg);
    }

    /** Writes msg to standard output. */
    public static void systemPrintln(String msg) {
        System.out.println(msg);
    }
}
