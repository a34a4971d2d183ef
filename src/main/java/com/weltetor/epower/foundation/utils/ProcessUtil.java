/*
 * Finds the name of the running process and whether it is the app's main process.
 * currentProcessName tries up to three sources in turn and returns the first non-empty result.
 * isMainProcess compares that result with the package name.
 */
package com.weltetor.epower.foundation.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;

public class ProcessUtil {

    public static String currentProcessName(Context context) {
        String processName = null;
        // 1）通过 Application 的 API 获取当前进程名
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            processName = Application.getProcessName();
        } else {
            // 2）通过反射 ActivityThread 获取当前进程名
            try {
                @SuppressLint("PrivateApi")
                Class<?> clazz = Class.forName("android.app.ActivityThread");
                // On API 18 and above, the static ActivityThread method currentProcessName is
                // called; on older versions, currentPackageName is called instead.
                Method method = clazz.getDeclaredMethod(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? "currentProcessName" : "currentPackageName");
                // The method is static, so invoke takes a null receiver; any reflection failure
                // leaves processName null and falls through to the ActivityManager step.
                processName = (String) method.invoke(null);
            } catch (Exception e) {
                // ignore
            }
        }

        // 3）通过 ActivityManager 获取当前进程名
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }
        try {
            int pid = Process.myPid();
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Scans the running app processes for an entry with this process's pid; a null list or
            // a thrown exception ends in the catch and the method returns null.
            for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        } catch (Exception e) {
            // ignore
        }
        return null;
    }

    public static boolean isMainProcess(Context context) {
        String packageName = context.getPackageName();
        String processName = currentProcessName(context);
        Log.e("devlog","packageName:"+packageName+",processName:"+processName);
        // A null or empty name also counts as the main process, so when no source yields a name,
        // callers treat the process as main.
        return TextUtils.equals(packageName, processName) || TextUtils.isEmpty(processName);
    }
}
