/*
 * Thin wrappers over android.util.Log that prefix every tag with "_V_" and return Log's result
 * unchanged. Debug, error, info, verbose and warn each come with a plain overload and one taking a
 * Throwable, so all of the app's messages can be filtered by a single tag prefix.
 */
package app.log;

import android.util.Log;

public class TagLog {

    public static String tag(String origin){
        // For example "Net" becomes "_V_Net".
        return "_V_"+origin;
    }


    public static int debug(String tag, String msg) {
        return Log.d(tag(tag), msg);
    }


    public static int debug(String tag, String msg, Throwable tr) {
        return Log.d(tag(tag), msg, tr);
    }


    public static int error(String tag, String msg) {
        return Log.e(tag(tag), msg);
    }


    public static int error(String tag, String msg, Throwable tr) {
        return Log.e(tag(tag), msg, tr);
    }


    public static int info(String tag, String msg, Throwable tr) {
        return Log.i(tag(tag), msg, tr);
    }


    public static int info(String tag, String msg) {
        return Log.i(tag(tag), msg);
    }


    public static int verbose(String tag, String msg) {
        return Log.v(tag(tag), msg);
    }


    public static int verbose(String tag, String msg, Throwable tr) {
        return Log.v(tag(tag), msg, tr);
    }


    public static int warn(String tag, String msg) {
        return Log.w(tag(tag), msg);
    }


    public static int warn(String tag, String msg, Throwable tr) {
        return Log.w(tag(tag), msg, tr);
    }
}
