/*
 * Gates debug logging by tag: each tag maps to an on/off flag, and log, warning and error forward
 * to Logger only when their tag is enabled. Unknown tags count as disabled, and all built-in tags
 * start off. A stack of nanosecond start times lets nested start/end pairs measure elapsed time. A
 * single optional text log must be opened with startLog, filled with appendLog, then closed by
 * saveLog.
 */
package io.syremex.log;

import io.syremex.collections.Array;
import io.syremex.collections.Map;
import io.syremex.files.FileUtils;
import io.syremex.files.TextWriter;

import java.io.OutputStream;

public class Debug {

    public static final String ALL = "all";

    public static final String OGL = "gl";
    public static final String SQLITE = "db";
    public static final String TEXT = "text";
    public static final String FILE_IO = "io";
    public static final String DATA_FILE = "df";
    public static final String DATA_FILE_READ = "dfr";
    public static final String DATA_FILE_WRITE = "dfw";
    public static final String CLASSES = "classes";

    /**
     * Events related to the media manager.
     */
    public static final String ANDROID_MEDIA = "android:media";

    /**
     * Events related to ads manager.
     */
    public static final String ANDROID_ADS = "android:ads";

    /**
     * Events related to vibration manager.
     */
    public static final String ANDROID_TACTILE = "android:tactile";

    /**
     * Events related to the application lifecycle.
     */
    public static final String ANDROID_LIFECYCLE = "android:lifecycle";

    public static final String XY = "xy";
    public static final String XY_QUEUE = "xy:queue";
    public static final String XY_ASSETS = "xy:assets";
    public static final String XY_SCENES = "xy:scenes";
    public static final String XY_TREE = "xy:tree";
    public static final String XY_PROFILE = "xy:profile";

    public static final boolean ENABLED = false;

    /**
     * Tag to enabled flag; a tag absent from the map reads as disabled.
     */
    private static final Map<String, Boolean> map = new Map<>();
    /**
     * Stack of start times, so each end pairs with the most recent start.
     */
    private static final Array<Double> starts = new Array<>(5);

    /**
     * Set by startLog and cleared by saveLog; appendLog and saveLog need it non-null.
     */
    private static TextWriter writer;

    static {
        // Every built-in tag starts disabled, so nothing is logged until set(tag, true) is called.
        map.put(OGL, false);
        map.put(SQLITE, false);
        map.put(TEXT, false);
        map.put(FILE_IO, false);
        map.put(DATA_FILE, false);
        map.put(DATA_FILE_READ, false);
        map.put(DATA_FILE_WRITE, false);
        map.put(CLASSES, false);
        map.put(ANDROID_MEDIA, false);
        map.put(ANDROID_ADS, false);
        map.put(ANDROID_TACTILE, false);
        map.put(ANDROID_LIFECYCLE, false);
        map.put(XY, false);
        map.put(XY_QUEUE, false);
        map.put(XY_ASSETS, false);
        map.put(XY_SCENES, false);
        map.put(XY_TREE, false);
        map.put(XY_PROFILE, false);
        map.put(ALL, false);
    }

    /**
     * Putting false also turns off a tag that was already enabled.
     */
    public static void register(String tag) {
        map.put(tag, false);
    }

    /**
     * Also adds the tag if it was never registered.
     */
    public static void set(String tag, boolean enabled) {
        map.put(tag, enabled);
    }

    public static void log(String tag, String str) {
        if (isDisabled(tag)) return;
        Logger.log(tag + ":log: ", str);
    }

    /**
     * Parts are joined with no separator, e.g. log("gl", "a", "b") logs "ab". The builder size is
     * only an initial capacity.
     */
    public static void log(String tag, String... params) {
        if (isDisabled(tag)) return;
        final StringBuilder builder = new StringBuilder(params.length);
        for (String string : params) {
            builder.append(string);
        }

        Logger.log(tag + ":log: ", builder.toString());
    }

    /**
     * Goes through Logger.error, so a warning reaches stderr and is emitted as an error event.
     */
    public static void warning(String tag, String str) {
        if (isDisabled(tag)) return;
        Logger.error(tag + ":warning: ", str);
    }

    public static void error(String tag, String str) {
        if (isDisabled(tag)) return;
        Logger.error(tag + ":error: ", str);
    }

    private static boolean isDisabled(String tag) {
        // The false default makes any unregistered tag disabled.
        return !map.get(tag, false);
    }

    public static boolean isEnabled(String tag) {
        return map.get(tag, false);
    }

    public static void start() {
        // Stored as a double so end can subtract without converting.
        starts.add((double) System.nanoTime());
    }

    /**
     * Nanoseconds divided by 1e6 give milliseconds, e.g. 2,500,000 ns is 2.5 ms.
     */
    public static double end() {
        final double now = System.nanoTime();
        final double start = starts.pop();
        return (now - start) / 1000000;
    }

    /**
     * Divides the milliseconds from end by 1000 to log seconds.
     */
    public static void ends() {
        Logger.log(end() / 1000 + " s");
    }

    public static void ends(String text) {
        Logger.log(text + ": ", (end() / 1000) + " s");
    }

    /**
     * Has no tag, so it logs regardless of which tags are enabled.
     */
    public static void endms(String text) {
        Logger.log(text + ": ", end() + " ms");
    }

    /**
     * Always pops a start, but logs nothing when the tag is disabled.
     */
    public static void endms(String tag, String text) {
        final double ms = end();
        if (isDisabled(tag)) return;
        Logger.log(tag, text + ": ", ms + " ms");
    }

    public static void startLog(String id) {
        // Replaces any writer already open without saving it.
        final OutputStream stream = FileUtils.write(id);
        writer = new TextWriter(stream);
    }

    public static void appendLog(String text) {
        writer.append(text);
        writer.newLine();
    }

    public static void saveLog() {
        // Clearing the writer afterwards means startLog must be called again before appendLog.
        writer.save();
        writer = null;
    }

}
