/*
 * Static debug logger: the first call to initLogging, initLogger or initLogFile fixes whether
 * logging is enabled, and later calls are ignored. When enabled, log sends each line to logcat. If
 * initLogFile opened a file under KCOLogTool on external storage, log also writes a timestamped,
 * tab-separated line there and flushes it. The static Handler serves only as the lock for all of
 * these methods.
 */
package com.norvator.util;

import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Calendar;

public class Logger {

    private static boolean enabled = false;
    private static Handler handler = new Handler();

    /**
     * Stays null when logging is disabled, no file name is given or opening fails, and log then
     * writes to logcat only.
     */
    private static BufferedWriter writer = null;
    private static boolean initialized = false;

    /**
     * Without an init call, enabled stays false, so nothing is logged at all.
     */
    public static void log(String tag, String text) {
        synchronized (handler) {
            if (enabled) {
                Log.d(tag, text);
                if (writer != null) {
                    Calendar calendar = Calendar.getInstance();

                    // 12-hour clock turned into a 24-hour value
                    int hour = calendar.get(Calendar.HOUR);
                    if (calendar.get(Calendar.AM_PM) == Calendar.PM) {
                        hour += 12;
                    }

                    // Fields are appended without zero padding, so 9:05:03.007 PM gives 21:5:3.7,
                    // followed by tab, tag, tab, text and newline.
                    StringBuilder builder = new StringBuilder();
                    builder.append(hour);
                    builder.append(":");
                    builder.append(calendar.get(Calendar.MINUTE));
                    builder.append(":");
                    builder.append(calendar.get(Calendar.SECOND));
                    builder.append(".");
                    builder.append(calendar.get(Calendar.MILLISECOND));
                    builder.append("\t");
                    builder.append(tag);
                    builder.append("\t");
                    builder.append(text);
                    builder.append("\n");

                    // Write errors are swallowed so that logging does not disturb the caller.
                    try {
                        writer.write(builder.toString());
                        writer.flush();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Enables or disables logcat output only; no file is opened.
     */
    public static void initLogging(boolean isDebug) {
        synchronized (handler) {
            if (!initialized) {
                enabled = isDebug;
                initialized = true;
            }
        }
    }

    /**
     * Same as initLogFile with append false, so each start gets its own file.
     */
    public static void initLogger(boolean isDebug, String logFileName) {
        initLogFile(isDebug, logFileName, false);
    }

    public static void initLogFile(boolean isDebug, String logFileName, boolean isAppend) {
        synchronized (handler) {
            if (!initialized) {
                enabled = isDebug;
                initialized = true;
                if (isDebug && (logFileName != null)) {
                    try {
                        // The directory is created first; mkdirs does nothing if it already
                        // exists.
                        new File(Environment.getExternalStorageDirectory(), "KCOLogTool").mkdirs();
                        Calendar calendar = Calendar.getInstance();
                        int day = calendar.get(Calendar.DAY_OF_MONTH);
                        // Calendar months are zero-based, so one is added; March becomes 3.
                        int month = calendar.get(Calendar.MONTH) + 1;
                        int year = calendar.get(Calendar.YEAR);

                        int hour = calendar.get(Calendar.HOUR);

                        if (calendar.get(Calendar.AM_PM) == Calendar.PM) {
                            hour += 12;
                        }
                        int minute = calendar.get(Calendar.MINUTE);
                        int seconds = calendar.get(Calendar.SECOND);

                        if (isAppend) {
                            // One file per day, appended to
                            StringBuilder fileNameBuilder = new StringBuilder();
                            // For name app on day 7 of month 3, the file is app_YYYY_3_7.txt,
                            // where YYYY is the year.
                            fileNameBuilder.append(Environment.getExternalStorageDirectory());
                            fileNameBuilder.append("/KCOLogTool/");
                            fileNameBuilder.append(logFileName);
                            fileNameBuilder.append("_");
                            fileNameBuilder.append(year);
                            fileNameBuilder.append("_");
                            fileNameBuilder.append(month);
                            fileNameBuilder.append("_");
                            fileNameBuilder.append(day);
                            fileNameBuilder.append(".txt");

                            // isAppend is true here, so content already written on the same day is
                            // kept.
                            writer = new BufferedWriter(new FileWriter(fileNameBuilder.toString(), isAppend));

                        } else {
                            // A new file for every start
                            StringBuilder fileNameBuilder = new StringBuilder();
                            // No underscore separates the name from the year: name app at 14:30:05
                            // gives appYYYY_M_D_14_30_5.txt, with plain, unpadded digits.
                            fileNameBuilder.append(Environment.getExternalStorageDirectory());
                            fileNameBuilder.append("/KCOLogTool/");
                            fileNameBuilder.append(logFileName);
                            fileNameBuilder.append(year);
                            fileNameBuilder.append("_");
                            fileNameBuilder.append(month);
                            fileNameBuilder.append("_");
                            fileNameBuilder.append(day);
                            fileNameBuilder.append("_");
                            fileNameBuilder.append(hour);
                            fileNameBuilder.append("_");
                            fileNameBuilder.append(minute);
                            fileNameBuilder.append("_");
                            fileNameBuilder.append(seconds);
                            fileNameBuilder.append(".txt");

                            // A FileWriter without the append flag truncates any file of the same
                            // name.
                            writer = new BufferedWriter(new FileWriter(fileNameBuilder.toString()));
                        }
                    } catch (Exception e) {
                        // On any failure the writer is dropped, and logcat output stays enabled.
                        writer = null;
                    }
                }
            }
        }
    }
}
