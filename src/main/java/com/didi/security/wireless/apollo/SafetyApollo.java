/*
 * Keeps one process-wide registry of config objects keyed by event id, and carries each config's
 * settings across app launches in small private files. When a config is registered, any file saved
 * by an earlier run is handed to it and then deleted. The config is then stored, and five seconds
 * later a background thread asks it for fresh settings and writes them to the same file. So a
 * config starts each run with what the previous run read, provided that run lasted past the delay.
 */
package com.didi.security.wireless.apollo;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class SafetyApollo {
    private static final String apolloFilePrefix = "wsg_khporujx_";
    /**
     * Volatile so the double-checked creation in inst publishes a fully built instance to other
     * threads.
     */
    private static volatile SafetyApollo instance;
    private Context context;
    /**
     * Runs the delayed cache writes on a dedicated thread; it stays null if the first context
     * passed in was null.
     */
    private Handler handler = null;
    /**
     * Keyed by eventId(), so a later add with the same id replaces the earlier entry.
     */
    private final Map<String, ApolloConfig> apolloMap = new HashMap<>();

    private SafetyApollo(Context context) {
        if (context == null) {
            return;
        }
        this.context = context;
        HandlerThread ht= new HandlerThread("safety_apollo_thread");
        ht.start();
        this.handler = new Handler(ht.getLooper());
    }

    /**
     * Only the first call's context is used; later calls return the existing instance whatever
     * they pass.
     */
    public static SafetyApollo inst(Context context) {
        if (instance == null) {
            synchronized (SafetyApollo.class) {
                if (instance == null) {
                    instance = new SafetyApollo(context);
                }
            }
        }
        return instance;
    }

    public void add(ApolloConfig config) {
        if (config == null) {
            return;
        }
        String eventId = config.eventId();
        // A missing or unreadable file comes back as "", which leaves the config's value
        // untouched.
        String cache = readCache(getCacheFileName(eventId));
        if (!TextUtils.isEmpty(cache)) {
            config.onConfig(cache);
            // With the file deleted, a run that ends before the delayed write leaves nothing
            // behind, and the next run starts with no cached value.
            deleteCache(getCacheFileName(eventId));
        }
        // The task holds the config itself rather than looking it up in the map, so the write
        // happens even if another add replaces the entry.
        delayWriteCache(eventId, config);
        apolloMap.put(eventId, config);
    }

    public ApolloConfig get(String eventId) {
        return apolloMap.get(eventId);
    }

    private String getCacheFileName(String eventId) {
        return apolloFilePrefix + eventId;
    }

    /**
     * Joins lines with "\n" and drops a trailing newline, so stored "a\nb\n" reads back as "a\nb";
     * any failure returns "".
     */
    private String readCache(String filename) {
        FileInputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;
        try {
            inputStream = context.openFileInput(filename);
            inputStreamReader = new InputStreamReader(inputStream);
            reader = new BufferedReader(inputStreamReader);
            String line;
            boolean isFirstLine = true;
            StringBuilder sb = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                if (!isFirstLine) {
                    sb.append("\n");
                } else {
                    isFirstLine = false;
                }
                sb.append(line);
            }
            return sb.toString();
        } catch (Throwable e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Throwable e1) {
                }
            }

            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (Throwable e1) {
                }
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Throwable e1) {
                }
            }
        }
        return "";
    }


    public void deleteCache(String cacheName) {
        try {
            // Resolves under getFilesDir(), the same directory openFileInput and openFileOutput
            // use, so it removes the file readCache read.
            new File(context.getFilesDir(), cacheName).delete();
        } catch (Throwable e) {
        }
    }

    /**
     * Subclasses name the event and produce its settings string; config stays null until a cached
     * value is applied through onConfig.
     */
    public abstract static class ApolloConfig {
        protected String config;
        public abstract String eventId();

        public final String getConfig() {
            return config;
        }

        protected void onConfig(String cache) {
            config = cache;
        }

        protected abstract String readToggle();
    }

    private void delayWriteCache(String eventId, ApolloConfig apolloConfig) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // readToggle runs on the background thread; a null or empty result skips the
                // write.
                String toggle = apolloConfig.readToggle();
                if (!TextUtils.isEmpty(toggle)) {
                    writeCache(getCacheFileName(eventId), toggle);
                }
            }
        }, 5000L);
    }

    private void writeCache(String filename, String content) {
        FileOutputStream outputStream = null;
        try {
            // MODE_PRIVATE replaces any existing file, and getBytes encodes with the platform
            // default charset.
            outputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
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
