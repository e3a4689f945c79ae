/*
 * Builds and posts a notification from values collected through chained setters. On Android 8.0
 * (API 26) and later, it registers a notification channel first. show() creates the channel under
 * mChannelId with the chosen importance, then posts the built notification under the caller's id,
 * and cancel(id) removes it. isOpen() and toSetting() use the same channel id: one reports whether
 * the user switched the channel off, and the other opens its system settings page.
 */
package me.bravanex.android.views.notification;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

/**
 * This class is targeted at helping developers quickly build notifications.
 * Support for custom parameters configuration and switch control.
 */
public class NotificationHelper {

    /**
     * These public importance levels can be used on any API level. createNotificationChannel maps
     * each one to the NotificationManager constant, and any other value falls back to default.
     */
    public static final int IMPORTANCE_NONE = 0;
    public static final int IMPORTANCE_MIN = 1;
    public static final int IMPORTANCE_LOW = 2;
    public static final int IMPORTANCE_DEFAULT = 3;
    public static final int IMPORTANCE_HIGH = 4;

    private static final String DEFAULT_CHANNEL_ID = "default_channel_id";
    private static final String DEFAULT_CHANNEL_NAME = "默认通知";

    private Context mContext;
    private NotificationManager mManager;

    /**
     * The initial value is the platform default level, which the switch in
     * createNotificationChannel maps to the default importance.
     */
    private int mImportance = NotificationManager.IMPORTANCE_DEFAULT;
    private String mChannelId;
    private String mChannelName;
    private String mTitle;
    private String mContent;
    /**
     * These are resource ids and stay 0 until set. The large icon is decoded into a bitmap each
     * time the notification is built.
     */
    private int mLargeIcon;
    private int mSmallIcon;

    /**
     * The custom layouts are applied only when both are set; see createNotification.
     */
    private RemoteViews mContentView, mBigContentView;

    private PendingIntent mContentPendingIntent;
    /**
     * When set, this is attached as a full-screen intent with high priority.
     */
    private PendingIntent mFullPendingIntent;

    public NotificationHelper(@NonNull Context context, String channelId, String channelName) {
        // Only the application context is kept, while the NotificationManager is looked up through
        // the context passed in.
        mContext = context.getApplicationContext();
        mChannelId = channelId;
        mChannelName = channelName;
        mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Expects one of the IMPORTANCE_ constants. For example, 7 is treated as IMPORTANCE_DEFAULT
     * when the channel is created.
     */
    public NotificationHelper setImportance(int importance) {
        mImportance = importance;
        return this;
    }

    public NotificationHelper setTitle(String title) {
        mTitle = title;
        return this;
    }

    public NotificationHelper setContent(String content) {
        mContent = content;
        return this;
    }

    public NotificationHelper setLargeIcon(int res) {
        mLargeIcon = res;
        return this;
    }

    public NotificationHelper setSmallIcon(int res) {
        mSmallIcon = res;
        return this;
    }

    /**
     * Both layouts are needed; with only one non-null, createNotification ignores both and uses
     * the title and text.
     */
    public NotificationHelper setRemoteViews(RemoteViews contentView, RemoteViews bigContentView) {
        mBigContentView = bigContentView;
        mContentView = contentView;
        return this;
    }

    public NotificationHelper setContentPendingIntent(PendingIntent intent) {
        mContentPendingIntent = intent;
        return this;
    }

    public NotificationHelper setFullPendingIntent(PendingIntent intent) {
        mFullPendingIntent = intent;
        return this;
    }

    public void show(int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created on every call on API 26 and later, so that it exists before
            // the notification is posted to mChannelId.
            createNotificationChannel();
        }
        NotificationCompat.Builder builder = createNotification();
        // Posting again with the same id replaces the notification already shown under that id.
        mManager.notify(id, builder.build());
    }

    public void cancel(int id) {
        if (mManager != null) {
            mManager.cancel(id);
        }
    }

    /**
     * On API 26+ a channel that show() has not created yet counts as open.
     */
    public boolean isOpen() {
        // The channel's importance reflects what the user set in system settings, so this reads
        // the user's choice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = mManager.getNotificationChannel(mChannelId);
            return channel == null || channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
        } else {
            // Below API 26 there are no channels, and this reports open without checking anything.
            return true;
        }
    }

    public void toSetting() {
        // Does nothing below API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = mManager.getNotificationChannel(mChannelId);
            Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, mContext.getPackageName());
            // Falls back to the stored id when the channel has not been created yet.
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, channel != null ? channel.getId() : mChannelId);

            // mContext holds the application context, so this normally adds
            // FLAG_ACTIVITY_NEW_TASK, which starting an activity from outside an Activity needs.
            if (!(mContext instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mContext.startActivity(intent);
        }
    }


    @TargetApi(26)
    private void createNotificationChannel() {
        int importance;

        // For example, setImportance(IMPORTANCE_LOW) yields NotificationManager.IMPORTANCE_LOW,
        // while an unset helper keeps the default level.
        switch (mImportance) {
            case IMPORTANCE_NONE:
                importance = NotificationManager.IMPORTANCE_NONE;
                break;
            case IMPORTANCE_MIN:
                importance = NotificationManager.IMPORTANCE_MIN;
                break;
            case IMPORTANCE_LOW:
                importance = NotificationManager.IMPORTANCE_LOW;
                break;
            case IMPORTANCE_DEFAULT:
                importance = NotificationManager.IMPORTANCE_DEFAULT;
                break;
            case IMPORTANCE_HIGH:
                importance = NotificationManager.IMPORTANCE_HIGH;
                break;
            default:
                importance = NotificationManager.IMPORTANCE_DEFAULT;
                break;
        }

        NotificationChannel channel = new NotificationChannel(mChannelId, mChannelName, importance);
        // These settings turn on red lights, vibration, the launcher badge and Do Not Disturb
        // bypass for the channel. VISIBILITY_SECRET hides its notifications on the lock screen.
        channel.enableLights(true);
        channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        channel.setLightColor(Color.RED);
        channel.setShowBadge(true);
        channel.enableVibration(true);
        channel.setBypassDnd(true);

        mManager.createNotificationChannel(channel);
    }

    private NotificationCompat.Builder createNotification() {
        // setWhen stamps the current time, and setAutoCancel removes the notification when it is
        // tapped. DEFAULT_ALL requests default sound, vibration and lights on versions without
        // channels.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, mChannelId)
                .setContentTitle(mTitle)
                .setContentText(mContent)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(mSmallIcon)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), mLargeIcon))
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setVisibility(Notification.VISIBILITY_PUBLIC);

        if (mBigContentView != null && mContentView != null) {
            builder.setCustomContentView(mContentView)
                    .setCustomBigContentView(mBigContentView);
        }
        // Each PendingIntent is attached only when set, so a notification without them does
        // nothing on tap.
        if (mFullPendingIntent != null) {
            builder.setFullScreenIntent(mFullPendingIntent, true);
        }
        if (mContentPendingIntent != null) {
            builder.setContentIntent(mContentPendingIntent);
        }

        return builder;
    }
}
