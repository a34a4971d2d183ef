/*
 * Keeps four downgrade switches in a small JSON file in app-private storage and serves them from a
 * static in-memory copy. init loads the file into that copy. After 5 seconds it fetches the
 * "wsg_sdk_downgrade_new" toggle on a timer thread and rewrites the file. The copy is not
 * refreshed, so fetched values take effect only at the next init. Until init has run, every getter
 * returns false. deleteDowngradeApolloConfig removes the file, which CrashRecovery uses to discard
 * a stored config.
 */
package com.didi.security.wireless;

import android.content.Context;
import android.text.TextUtils;

import com.didichuxing.apollo.sdk.Apollo;
import com.didichuxing.apollo.sdk.IExperiment;
import com.didichuxing.apollo.sdk.IToggle;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class DowngradeApolloHelper {

    private static final String apolloConfigFile = "wsg_downgrade_apollo";

    /**
     * Volatile because init assigns it on the calling thread while the getters may run on any
     * thread; null means init has not run yet.
     */
    private static volatile DowngradeApolloConfig downgradeApolloConfig = null;

    public static class DowngradeApolloConfig {
        public boolean wsg_sdk_downgrade = false;
        public boolean downgrade_log = false;
        public boolean report_log = false;
        public boolean collect_log = false;
    }

    public static void init(final Context context) {
        // Loaded before the fetch is scheduled, so this process runs with the values saved by an
        // earlier run, or with all flags false on the first run.
        downgradeApolloConfig = readDowngradeApolloConfig(context, apolloConfigFile);
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                IToggle toggle = Apollo.getToggle("wsg_sdk_downgrade_new", false);
                saveDowngradeApolloConfig(context, toggle, apolloConfigFile);
            }
        }, 5000L);
    }

    public static boolean isSdkDowngradeOpen() {
        if (downgradeApolloConfig == null) return false;
        return downgradeApolloConfig.wsg_sdk_downgrade;
    }

    public static boolean isDowngradeLogOpen() {
        if (downgradeApolloConfig == null) return false;
        return downgradeApolloConfig.downgrade_log;
    }

    public static boolean isReportLogOpen() {
        if (downgradeApolloConfig == null) return false;
        return downgradeApolloConfig.report_log;
    }

    public static boolean isWsgCollectLogOpen() {
        if (downgradeApolloConfig == null) return false;
        return downgradeApolloConfig.collect_log;
    }

    public static void deleteDowngradeApolloConfig(Context context) {
        try {
            File file = new File(context.getFilesDir(), apolloConfigFile);
            file.delete();
        } catch (Throwable e) {
        }
    }

    private static void saveDowngradeApolloConfig(Context context, IToggle toggle, String file) {
        try {
            boolean open = false;
            boolean downgradeLog = false;
            boolean reportLog = false;
            boolean collectLog = false;
            if (toggle != null) {
                // When the toggle is null or not allowed, all four flags are written as false,
                // which clears any downgrade at the next load.
                open = toggle.allow();
                if (open) {
                    IExperiment experiment = toggle.getExperiment();
                    if (experiment != null) {
                        // Only an integer parameter of exactly 1 turns a flag on; 0, 2 or an
                        // absent parameter (default 0) all give false.
                        downgradeLog = 1 == experiment.getIntParam("downgrade_log_new", 0);
                        reportLog = 1 == experiment.getIntParam("report_log_new", 0);
                        collectLog = 1 == experiment.getIntParam("collect_log_new", 0);
                    }
                }
            }

            JSONObject jsonObject = new JSONObject();
            // These keys must match the ones readDowngradeApolloConfig looks up, or reads fall
            // back to false.
            jsonObject.put("wsg_sdk_downgrade_new", open);
            jsonObject.put("downgrade_log_new", downgradeLog);
            jsonObject.put("report_log_new", reportLog);
            jsonObject.put("collect_log_new", collectLog);

            writeToFile(context, file, jsonObject.toString());
        } catch (Throwable e) {
        }
    }

    private static DowngradeApolloConfig readDowngradeApolloConfig(Context context, String file) {
        DowngradeApolloConfig config = new DowngradeApolloConfig();
        String json = readFile(context, file);
        // A missing file yields an empty string here, and unparseable JSON throws before any field
        // is set, so both cases leave all four flags false.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                config.wsg_sdk_downgrade = jsonObject.optBoolean("wsg_sdk_downgrade_new", false);
                config.downgrade_log = jsonObject.optBoolean("downgrade_log_new", false);
                config.report_log = jsonObject.optBoolean("report_log_new", false);
                config.collect_log = jsonObject.optBoolean("collect_log_new", false);
            } catch (Throwable e) {
            }
        }
        return config;
    }

    private static String readFile(Context context, String file) {
        StringBuilder result = new StringBuilder();
        BufferedReader br = null;
        FileInputStream inputStream = null;
        InputStreamReader isr = null;
        try {
            inputStream = context.openFileInput(file);
            isr = new InputStreamReader(inputStream);
            br = new BufferedReader(isr);
            String s = null;
            // Each line is rejoined with a trailing newline, which the JSON parser ignores; on a
            // read error, whatever was read so far is returned.
            while ((s = br.readLine()) != null) {
                result.append(s);
                result.append("\n");
            }
            inputStream.close();
        } catch (Throwable e) {
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Throwable e) {
                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (Throwable e) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Throwable e) {
                }
            }
        }
        return result.toString();
    }

    private static void writeToFile(Context context, String file, String content) {
        FileOutputStream outputStream = null;
        try {
            // MODE_PRIVATE replaces any earlier contents, so each save holds only the latest four
            // values.
            outputStream = context.openFileOutput(file, Context.MODE_PRIVATE);
            outputStream.write(content.getBytes());
        } catch (Throwable e) {
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Throwable e) {
                }
            }
        }
    }
}
