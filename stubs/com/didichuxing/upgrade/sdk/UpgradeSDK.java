package com.didichuxing.upgrade.sdk;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.didichuxing.upgrade.bean.UpdateResponse;
import com.didichuxing.upgrade.util.FileUtils;
import com.didichuxing.upgrade.util.UpLogger;
import com.didichuxing.upgrade.view.DialogHelper;
import com.didichuxing.upgrade.view.UpgradeDialog;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import stub.StubHosts;

/**
 * Stand-in (stubs/, see README) for the upgrade SDK. AsyncInitImmediately asks the upgrade server
 * whether a newer version exists:
 * <pre>
 * GET {host}/upgrade/check?packageName=&amp;versionCode=&amp;versionName=&amp;channel=&amp;uid=&amp;token=&amp;phone=&amp;lang=&amp;os=android&amp;osVersion=
 * → {"errno":0,"errmsg":"","data":{"versionCode":143,"versionName":"1.4.3","downloadUrl":"…",
 *     "isForce":false,"updateTitle":"…","updateDesc":"line|line","updateBtn":"…"}}
 * </pre>
 * (parameters without a value are left out). A "data" with a higher versionCode than the app's
 * and a downloadUrl is an update: DialogHelper shows it. Confirming downloads the apk, with
 * progress in the dialog and in a notification, into files/upgrade/, then offers the install. A
 * failed check is only logged. Every request goes through StubHosts.
 */
public final class UpgradeSDK {

    private static final String TAG = "UpgradeSDK";
    private static final String CHECK_PATH = "upgrade/check";
    private static final String NOTIFY_CHANNEL = "upgrade";
    private static final int NOTIFY_ID = 0x7570;

    private static final UpgradeSDK INSTANCE = new UpgradeSDK();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    private OkHttpClient client;

    private String host;
    private String channel;
    private UpgradeConfig.IGetDiDiToken tokenGetter;
    private UpgradeConfig.IGetUid uidGetter;
    private UpgradeConfig.IGetPhoneNumber phoneGetter;
    private UpgradeConfig.IGetAppLanguage languageGetter;
    private UpgradeConfig.IGetNotifyParams notifyParams;

    private WeakReference<Context> contextRef = new WeakReference<>(null);
    private Context appContext;
    private Call checkCall;
    private Call downloadCall;

    private UpgradeSDK() {
    }

    public static UpgradeSDK getInstance() {
        return INSTANCE;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setDiDiToken(UpgradeConfig.IGetDiDiToken getter) {
        this.tokenGetter = getter;
    }

    public void setUid(UpgradeConfig.IGetUid getter) {
        this.uidGetter = getter;
    }

    public void setPhoneNumber(UpgradeConfig.IGetPhoneNumber getter) {
        this.phoneGetter = getter;
    }

    public void setAppLanguage(UpgradeConfig.IGetAppLanguage getter) {
        this.languageGetter = getter;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setNotifyParams(UpgradeConfig.IGetNotifyParams params) {
        this.notifyParams = params;
    }

    /** Checks for an update now; with showDialog an update is shown over context (an Activity). */
    public void AsyncInitImmediately(Context context, final boolean showDialog) {
        if (context == null) {
            return;
        }
        contextRef = new WeakReference<>(context);
        appContext = context.getApplicationContext();
        HttpUrl base = host == null ? null : HttpUrl.parse(host);
        if (base == null) {
            UpLogger.e(TAG, "no upgrade host: " + host);
            return;
        }
        PackageInfo app = packageInfo(appContext);
        final long versionCode = app == null ? 0 : versionCode(app);
        HttpUrl.Builder url = base.newBuilder().addPathSegments(CHECK_PATH);
        query(url, "packageName", appContext.getPackageName());
        query(url, "versionCode", String.valueOf(versionCode));
        query(url, "versionName", app == null ? null : app.versionName);
        query(url, "channel", channel);
        query(url, "uid", uidGetter == null ? null : uidGetter.getUid());
        query(url, "token", tokenGetter == null ? null : tokenGetter.getDiDiToken());
        query(url, "phone", phoneGetter == null ? null : phoneGetter.getPhoneNumber());
        query(url, "lang", languageGetter == null ? null : languageGetter.getAppLanguage());
        query(url, "os", "android");
        query(url, "osVersion", Build.VERSION.RELEASE);

        cancel(checkCall);
        checkCall = client().newCall(new Request.Builder().url(url.build()).get().build());
        checkCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled()) {
                    UpLogger.e(TAG, "upgrade check failed: " + e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                final UpdateResponse update;
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        UpLogger.e(TAG, "upgrade check failed: HTTP " + r.code());
                        return;
                    }
                    CheckResult result = gson.fromJson(r.body().string(), CheckResult.class);
                    if (result == null || result.errno != 0) {
                        UpLogger.e(TAG, "upgrade check failed: " + (result == null ? "empty answer" : result.errno + " " + result.errmsg));
                        return;
                    }
                    update = result.data;
                } catch (IOException | RuntimeException e) {
                    UpLogger.e(TAG, "upgrade check failed: " + e);
                    return;
                }
                if (update == null || update.versionCode <= versionCode || TextUtils.isEmpty(update.downloadUrl)) {
                    UpLogger.i(TAG, "no newer version than " + versionCode);
                    return;
                }
                mainHandler.post(() -> onUpdateFound(update, showDialog));
            }
        });
    }

    /** Stops the check and any download, and takes the dialogs down with the screen. */
    public void onDestroy() {
        cancel(checkCall);
        cancel(downloadCall);
        checkCall = null;
        downloadCall = null;
        contextRef.clear();
        DialogHelper.getInstance().hideUpgradeDialog();
        DialogHelper.getInstance().hideRequestingDialog();
        cancelNotification();
    }

    private void onUpdateFound(final UpdateResponse update, boolean showDialog) {
        if (TextUtils.isEmpty(update.updateTitle)) {
            update.updateTitle = "发现新版本 " + (update.versionName == null ? "" : update.versionName);
        }
        if (TextUtils.isEmpty(update.updateBtn)) {
            update.updateBtn = "立即升级";
        }
        File apk = apkFile(update);
        if (apk.isFile()) {
            update.oldApk = apk;
        }
        Context context = contextRef.get();
        if (!showDialog || context == null) {
            UpLogger.d(TAG, "version " + update.versionName + " is available");
            return;
        }
        DialogHelper.getInstance().showUpgradeDialog(context, update, new UpgradeDialog.DialogListener() {
            @Override
            public void onShow() {
                UpLogger.d(TAG, "dialog shown for " + update.versionName);
            }

            @Override
            public void onClickConfirm(UpdateResponse entity) {
                if (entity.oldApk != null) {
                    FileUtils.installApk(appContext, entity.oldApk.getAbsolutePath());
                } else {
                    download(entity);
                }
            }

            @Override
            public void onClickIgnore() {
                UpLogger.d(TAG, "version " + update.versionName + " ignored");
            }

            @Override
            public void onDismiss() {
            }
        });
    }

    private void download(final UpdateResponse update) {
        final File apk = apkFile(update);
        final File part = new File(apk.getPath() + ".part");
        cancel(downloadCall);
        notifyProgress(0);
        downloadCall = client().newCall(new Request.Builder().url(update.downloadUrl).get().build());
        downloadCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled()) {
                    mainHandler.post(() -> onDownloadFailed(e));
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        throw new IOException("HTTP " + r.code());
                    }
                    ResponseBody body = r.body();
                    long total = body.contentLength();
                    File dir = part.getParentFile();
                    if (!dir.isDirectory() && !dir.mkdirs()) {
                        throw new IOException("cannot create " + dir);
                    }
                    int shown = 0;
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            done += n;
                            int progress = total > 0 ? (int) (done * 100 / total) : 0;
                            if (progress != shown) {
                                shown = progress;
                                mainHandler.post(() -> onProgress(progress));
                            }
                        }
                    }
                    if (apk.exists() && !apk.delete() || !part.renameTo(apk)) {
                        throw new IOException("cannot move the apk to " + apk);
                    }
                    mainHandler.post(() -> onDownloaded(update, apk));
                } catch (IOException e) {
                    part.delete();
                    if (!call.isCanceled()) {
                        mainHandler.post(() -> onDownloadFailed(e));
                    }
                }
            }
        });
    }

    private void onProgress(int progress) {
        UpLogger.i(TAG, "download " + progress + "%");
        DialogHelper.getInstance().refreshUpdateDialog(progress);
        notifyProgress(progress);
    }

    private void onDownloaded(UpdateResponse update, File apk) {
        UpLogger.i(TAG, "downloaded " + apk);
        cancelNotification();
        update.oldApk = apk;
        if (DialogHelper.getInstance().isUpgradeDialogShowing()) {
            DialogHelper.getInstance().refreshUpdateDialogButton(update.isForce, apk.getAbsolutePath());
        } else {
            FileUtils.installApk(appContext, apk.getAbsolutePath());
        }
    }

    private void onDownloadFailed(IOException e) {
        UpLogger.e(TAG, "download failed: " + e);
        cancelNotification();
        DialogHelper.getInstance().hideUpgradeDialog();
        if (appContext != null) {
            Toast.makeText(appContext, "升级包下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
        }
    }

    private void notifyProgress(int progress) {
        UpgradeConfig.IGetNotifyParams params = notifyParams;
        if (params == null || appContext == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(NOTIFY_CHANNEL) == null) {
            manager.createNotificationChannel(new NotificationChannel(NOTIFY_CHANNEL, "应用升级", NotificationManager.IMPORTANCE_LOW));
        }
        int icon = params.getIconId() != 0 ? params.getIconId() : appContext.getApplicationInfo().icon;
        manager.notify(NOTIFY_ID, new NotificationCompat.Builder(appContext, NOTIFY_CHANNEL)
                .setSmallIcon(icon)
                .setContentTitle(params.getNotifyTitle())
                .setContentText(params.getNotifyText())
                .setTicker(params.getNotifyTicker())
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setProgress(100, progress, false)
                .build());
    }

    private void cancelNotification() {
        if (appContext != null) {
            ((NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFY_ID);
        }
    }

    private File apkFile(UpdateResponse update) {
        return new File(new File(appContext.getFilesDir(), "upgrade"),
                appContext.getPackageName() + "-" + update.versionCode + ".apk");
    }

    private synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .addInterceptor(StubHosts.INTERCEPTOR)
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    private static void cancel(Call call) {
        if (call != null) {
            call.cancel();
        }
    }

    private static void query(HttpUrl.Builder url, String name, String value) {
        if (!TextUtils.isEmpty(value)) {
            url.addQueryParameter(name, value);
        }
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @SuppressWarnings("deprecation")
    private static long versionCode(PackageInfo info) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
    }

    /** The upgrade server's answer. */
    private static class CheckResult {
        int errno;
        String errmsg;
        UpdateResponse data;
    }
}
