/*
 * Static pass-throughs that hand each tag and message unchanged to the matching TagLog level.
 */
package popup.core;

import app.log.TagLog;

/**
 * Tagged logging for the update and download code; writes through TagLog, so the entries share
 * its prefix.
 */
public class Logger {

    public static void debugWithTag(String tag, String msg) {
        TagLog.debug(tag, msg);
    }

    public static void errorWithTag(String tag, String msg) {
        TagLog.error(tag, msg);
    }

    public static void infoWithTag(String tag, String msg) {
        TagLog.info(tag, msg);
    }
}
