/*
 * Creates Android notification channels lazily, hands out their ids, and posts notifications
 * through a cached NotificationManager. Each public getter first runs its matching init method,
 * which fetches the manager once. On API 26 and above, init also registers the channel the first
 * time only, guarded by a static flag per channel. The getter then returns the fixed id whether or
 * not a channel was made. The manager is static state set only on those init paths, so
 * isChannelClosed returns false and notify drops the notification until some getter has been
 * called with a Context.
 */
package com.didi.support.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class NotificationChannelUtils {

    private static final String CHANNEL_NEW_MESSAGE = "notification_channel_new_message";
    private static final String CHANNEL_BUSINESS = "notification_channel_business";
    private static final String CHANNEL_FOREGROUND_SERVICE = "notification_channel_foreground_service";
    private static final String CHANNEL_UPGRADE_DOWNLOAD = "notification_channel_upgrade_download";
    private static final String CHANNEL_OTHER = "notification_channel_other";

    /**
     * Flags that keep createNotificationChannel from running more than once per channel in this
     * process; they are only ever set, never cleared.
     */
    private static boolean messageInit = false;
    private static boolean businessInit = false;
    private static boolean foregroundInit = false;
    private static boolean upgradeInit = false;
    private static boolean otherInit = false;

    /**
     * Filled by init on the first getter call and reused by every later call, including notify and
     * isChannelClosed, which never fill it themselves.
     */
    private static NotificationManager notificationManager;

    /**
     * The id is returned even below API 26, where init creates no channel.
     */
    public static String getNewMessageChannelId(Context context) {
        initNewMessageChannel(context);
        return CHANNEL_NEW_MESSAGE;
    }

    public static String getBusinessChannelId(Context context) {
        initBusinessChannel(context);
        return CHANNEL_BUSINESS;
    }

    public static String getForegroundServiceChannelId(Context context) {
        initForegroundChannel(context);
        return CHANNEL_FOREGROUND_SERVICE;
    }

    public static String getUpgradeDownloadChannelId(Context context) {
        initUpgradeDownload(context);
        return CHANNEL_UPGRADE_DOWNLOAD;
    }

    public static String getOtherChannelId(Context context) {
        initOtherChannel(context);
        return CHANNEL_OTHER;
    }

    /**
     * Keeps the first manager obtained, so later calls with a different Context reuse it; if
     * getSystemService gives null the field stays null and the next call tries again.
     */
    private static void init(Context context) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
    }

    /**
     * Gives true only on API 26 or above, with a manager already cached, for an existing channel
     * whose importance is IMPORTANCE_NONE; an unknown id, an older platform or no earlier getter
     * call all give false.
     */
    public static boolean isChannelClosed(String channel) {
        boolean closed = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channel);
            if (notificationChannel != null) {
                if (notificationChannel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                    closed = true;
                }
            }
        }
        return closed;
    }

    /**
     * The notification is dropped without error if no getter has run yet, because only init sets
     * the manager.
     */
    public static void notify(int id, Notification notification) {
        if (notificationManager != null) {
            notificationManager.notify(id, notification);
        }
    }

    private static void initNewMessageChannel(Context context) {
        init(context);
        // The manager check covers a null system service, and the flag check makes repeat calls
        // skip straight to returning the id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null && !messageInit) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_NEW_MESSAGE, context.getString(R.string.support_notification_new_message), NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
            messageInit = true;
        }
    }

    private static void initBusinessChannel(Context context) {
        init(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null && !businessInit) {
            // High importance, unlike the default-importance message and download channels and the
            // low-importance foreground and other channels.
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_BUSINESS, context.getString(R.string.support_notification_business), NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
            businessInit = true;
        }
    }

    private static void initForegroundChannel(Context context) {
        init(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null && !foregroundInit) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_FOREGROUND_SERVICE, context.getString(R.string.support_notification_foreground_service), NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
            foregroundInit = true;
        }
    }

    private static void initUpgradeDownload(Context context) {
        init(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null && !upgradeInit) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_UPGRADE_DOWNLOAD, context.getString(R.string.support_notification_upgrade_download), NotificationManager.IMPORTANCE_DEFAULT);
            // Lights, vibration and sound are switched off before createNotificationChannel, since
            // the platform keeps an existing channel's alert settings; this lets the
            // default-importance download channel show without alerts.
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationChannel.setSound(null, null);
            notificationManager.createNotificationChannel(notificationChannel);
            upgradeInit = true;
        }
    }

    private static void initOtherChannel(Context context) {
        init(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null && !otherInit) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_OTHER, context.getString(R.string.support_notification_other), NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
            otherInit = true;
        }
    }
}
