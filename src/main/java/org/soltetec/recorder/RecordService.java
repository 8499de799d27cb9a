/*
 * Runs as a started foreground service whose only work is keeping a notification on screen while
 * recording is active. Each start request builds that notification from scratch. On Android 8.0
 * and later it first registers a minimum-importance channel. It then fills a Notification.Builder
 * from the default fields of a blank Notification and layers on settings gated by API level. The
 * result is passed to startForeground under one fixed ID, typed as media projection from Android
 * 10 on. No state is kept between calls, and binding is refused.
 */
package org.soltetec.recorder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Person;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.recorder.LocalStrings;

/**
 * Holds no fields, so every onStartCommand call rebuilds the notification and posts it again under
 * the same ID.
 */
public class RecordService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent unusedNotifyIntent = new Intent();

        // Request code 1212 together with the intent identifies this PendingIntent.
        // FLAG_UPDATE_CURRENT reuses a matching one on a later start instead of adding another,
        // and FLAG_IMMUTABLE keeps holders from filling in the intent, which Android 12 targets
        // require.
        PendingIntent contentIntent = PendingIntent.getService(this.getApplicationContext(), 1212, unusedNotifyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // These lists start empty here, and the action, car-extension and person blocks below
        // iterate over them, so those blocks add nothing unless entries are put in first.
        List<Notification.Action> actions = new ArrayList<Notification.Action>();
        List<Person> people = new ArrayList<Person>();
        List<Notification.Action> unsupportedActions = new ArrayList<Notification.Action>();

        // Only when, audioStreamType and icon are set on this blank notification; its other fields
        // keep their defaults (flags 0, iconLevel 0, null views and intents) and feed the builder
        // chain below.
        Notification notification = new Notification();
        notification.when = System.currentTimeMillis();
        notification.audioStreamType = Notification.STREAM_DEFAULT;

        List<String> personList = new ArrayList<String>();


        // The builder and the channel share this ID; below Android 8.0 it is cleared to null.
        String channelId = "TrackRecorder";

        // android 8.0 and up initialise notification channel...
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = LocalStrings.lookup("Track Recorder Notifications");
            String description = LocalStrings.lookup("Shown when track recorder is recording");
            // IMPORTANCE_MIN shows the notification without sound or peeking. Creating a channel
            // whose ID already exists only updates its name and description, so changing the
            // importance here does not alter an already registered channel.
            int importance = NotificationManager.IMPORTANCE_MIN;
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.setDescription(description);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);

        } else {
            if (channelId != null) {
                // Supported by Android 8.0 and up.
                channelId = null;

            }
        }

        notification.icon = R.drawable.icon;

        List<Notification.Action> wearActions = new ArrayList<Notification.Action>();
        Bundle notificationExtras = new Bundle();

        Notification.Builder builder;
        // The channel-ID constructor exists from API 26; older versions have no channels and use
        // the one-argument constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(this, channelId);
        } else {
            builder = new Notification.Builder(this);
        }

        // Because flags is 0 on the blank notification, every flag test is false; for example (0 &
        // FLAG_ONGOING_EVENT) != 0 gives setOngoing(false). The title is a literal and is not
        // looked up through LocalStrings like the channel texts.
        builder.setWhen(notification.when).setSmallIcon(notification.icon, notification.iconLevel).setContent(notification.contentView).setTicker(notification.tickerText, null).setVibrate(notification.vibrate).setLights(notification.ledARGB, notification.ledOnMS, notification.ledOffMS).setOngoing((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0).setOnlyAlertOnce((notification.flags & Notification.FLAG_ONLY_ALERT_ONCE) != 0).setAutoCancel((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0).setDefaults(notification.defaults).setContentTitle("Track Recorder screen recording is active").setContentText(null).setContentInfo(null).setContentIntent(contentIntent).setDeleteIntent(notification.deleteIntent).setFullScreenIntent(null, (notification.flags & Notification.FLAG_HIGH_PRIORITY) != 0).setLargeIcon((Bitmap) null).setNumber(0).setProgress(0, 0, false);


        // PRIORITY_DEFAULT only matters before Android 8.0; from then on the channel importance
        // decides.
        builder.setSubText(null).setUsesChronometer(false).setPriority(Notification.PRIORITY_DEFAULT);

        // Each action is rebuilt with no icon, title or intent. The M check picks the Icon-based
        // constructor, and the N, P and Q checks call setters only where they exist, while the
        // support extras repeat the same values.
        for (Notification.Action ca : actions) {
            Objects.requireNonNull(ca);
            Notification.Action.Builder actionBuilder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                actionBuilder = new Notification.Action.Builder(null, null, null);
            } else {
                actionBuilder = new Notification.Action.Builder(0, null, null);
            }
            Bundle actionExtras = new Bundle();
            actionExtras.putBoolean("android.support.allowGeneratedReplies", false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                actionBuilder.setAllowGeneratedReplies(false);
            }
            actionExtras.putInt("android.support.action.semanticAction", 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                actionBuilder.setSemanticAction(Notification.Action.SEMANTIC_ACTION_NONE);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                actionBuilder.setContextual(false);
            }
            actionExtras.putBoolean("android.support.action.showsUserInterface", false);
            actionBuilder.addExtras(actionExtras);
            builder.addAction(actionBuilder.build());
        }
        builder.setShowWhen(true);

        builder.setLocalOnly(false).setGroup(null).setGroupSummary(false).setSortKey(null);
        // VISIBILITY_PRIVATE with a null public version makes the lock screen show only a redacted
        // form.
        builder.setCategory(null).setColor(Notification.COLOR_DEFAULT).setVisibility(Notification.VISIBILITY_PRIVATE).setPublicVersion(null).setSound(notification.sound, notification.audioAttributes);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            // Android pre 9.0
            // Convert people to person strings

        }

        if (personList != null && personList.size() > 0) {
            for (String str : personList) {
                builder.addPerson(str);
            }
        }

        Bundle carExt;
        // carExt is new, so getBundle finds nothing and a fresh car bundle is made. Both carBundle
        // (for Android 7.0 and later through carExt) and its copy (for older versions through
        // notificationExtras) receive the same invisible_actions bundle.
        if (unsupportedActions.size() > 0) {
            carExt = new Bundle();
            Bundle carBundle = carExt.getBundle("android.car.EXTENSIONS"); // Notification.CarExtender.EXTRA_CAR_EXTENDER

            if (carBundle == null) {
                carBundle = new Bundle();
            }
            // Copy of the car bundle for the notification extras
            Bundle existingCarBundle = new Bundle(carBundle);
            Bundle unsupported = new Bundle();
            // Bundle each invisible action under its index
            for (int i = 0; i < unsupportedActions.size(); i++) {
                // Actions are keyed by list position as strings, so three actions give keys 0, 1
                // and 2.
                String unsupportedKey = Integer.toString(i);
                Notification.Action action = unsupportedActions.get(i);
                Bundle bundle = new Bundle();
                Objects.requireNonNull(action);

                Bundle actionExtras = new Bundle();
                actionExtras.putBoolean("android.support.allowGeneratedReplies", false);
                bundle.putInt("icon", 0);
                bundle.putCharSequence("title", null);
                bundle.putParcelable("actionIntent", null);
                bundle.putBundle("extras", actionExtras);
                bundle.putParcelableArray("remoteInputs", null);
                bundle.putBoolean("showsUserInterface", false);
                bundle.putInt("semanticAction", 0);
                unsupported.putBundle(unsupportedKey, bundle);
            }
            carBundle.putBundle("invisible_actions", unsupported);
            existingCarBundle.putBundle("invisible_actions", unsupported);
            carExt.putBundle("android.car.EXTENSIONS", carBundle);
            notificationExtras.putBundle("android.car.EXTENSIONS", existingCarBundle);
        } else {
            carExt = null;
        }

        // Nougat specific settings
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On Android 7.0 and later carExt becomes the builder extras; it is null when there
            // are no unsupported actions.
            builder.setExtras(carExt).setRemoteInputHistory((CharSequence[]) null);
        }

        // Oreo specific settings
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setBadgeIconType(Notification.BADGE_ICON_NONE).setSettingsText(null).setShortcutId(null).setTimeoutAfter(0).setGroupAlertBehavior(Notification.GROUP_ALERT_ALL);
            // Reached only on Android 8.0 and later, where channelId is non-empty, so the
            // builder's sound, defaults, lights and vibration are cleared and alerting follows the
            // channel.
            if (!TextUtils.isEmpty(channelId)) {
                builder.setSound(null).setDefaults(0).setLights(0, 0, 0).setVibrate(null);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            for (Person person : people) {
                Objects.requireNonNull(person);
                Person.Builder personBuilder = new Person.Builder();
                personBuilder.setName(null);
                personBuilder.setIcon(null);
                personBuilder.setUri(null);
                personBuilder.setKey(null);
                personBuilder.setBot(false);
                personBuilder.setImportant(false);
                builder.addPerson(personBuilder.build());
            }
        }

        // Android Q specific settings
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            builder.setAllowSystemGeneratedContextualActions(true);
            builder.setBubbleMetadata(null);
        }

        // Below Android 7.0, the extras holding any copied car bundle are set here instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            builder.setExtras(notificationExtras);
        }

        Notification recordingNotification = builder.build();

        // The three-argument startForeground exists from API 29. The type must match a foreground
        // service type declared for this service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The notification ID must be non-zero; repeating 100000 on a later start replaces the
            // shown notification.
            startForeground(100000, recordingNotification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(100000, recordingNotification);
        }

        // After a kill the system recreates the service and calls this method with a null intent.
        // The intent is never read, so that restart still posts the notification.
        return Service.START_STICKY; // restart if the process is killed
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * A null binder means clients cannot bind; the service only runs when started.
     */
    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }
}
