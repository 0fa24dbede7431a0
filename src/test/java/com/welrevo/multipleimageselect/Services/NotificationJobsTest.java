/*
 * Checks under Robolectric how the app tells the user about new photos. The gallery screen starts
 * NotifyOnNewPhotoService, and a photo announced through MediaStoreProvider then makes that
 * service post one notification. A boot broadcast schedules an hourly RTC alarm whose
 * PendingIntent posts the newest photo. Every test starts from TestDevice.setUp with one older
 * photo already on storage, and reads what is posted through the shadow of the
 * NotificationManager. The "isNotificationOn" preference gates both paths, so tests flip it
 * between announcements or alarm firings and empty the tray with cancelAll before counting again.
 */
package com.welrevo.multipleimageselect.Services;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.welrevo.multipleimageselect.GalMainActivity;
import com.welrevo.multipleimageselect.TestDevice;
import com.welrevo.multipleimageselect.activities.OpenWithActivity;
import com.welrevo.multipleimageselect.helpers.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;

import mediastore.MediaStoreProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {

    /**
     * Base time for photo timestamps, one minute before the class loads. The setUp photo is 10
     * seconds older, and added photos are stamped NOW, NOW + 1000 and NOW + 2000, so each one is
     * newer than the one before it.
     */
    private static final long NOW = System.currentTimeMillis() - 60_000;
    private Application app;
    private NotificationManager manager;
    /**
     * Shadow of manager; getAllNotifications lists what is currently posted, so manager.cancelAll
     * empties it between checks.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        // Grants the permissions, registers the media store and resets app statics, so each test
        // starts as on a fresh install.
        app = TestDevice.setUp(true);
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = shadowOf(manager);
        // A 40-wide photo already on storage before the app starts and older than every photo the
        // tests add; the width checks below tell it apart from the 60-wide new ones.
        TestDevice.photo("Camera", "old.jpg", 40, 30, NOW - 10_000);
    }

    /** Starts the gallery and the service it starts. */
    private ServiceController<NotifyOnNewPhotoService> startApp() throws Exception {
        // Robolectric does not run a started service by itself. The intent the gallery started is
        // read from its shadow, checked to target NotifyOnNewPhotoService, then built, created and
        // given one start command by hand.
        GalMainActivity gallery = Robolectric.buildActivity(GalMainActivity.class,
                new Intent(app, GalMainActivity.class).putExtra("limit", 20)).setup().get();
        Intent started = shadowOf(gallery).getNextStartedService();
        assertEquals(NotifyOnNewPhotoService.class.getName(), started.getComponent().getClassName());
        ServiceController<NotifyOnNewPhotoService> service =
                Robolectric.buildService(NotifyOnNewPhotoService.class, started).create().startCommand(0, 1);
        // Lets the service's setup work and any loader threads finish before a test announces
        // photos.
        TestDevice.settle();
        return service;
    }

    /**
     * Writes a 60x20 JPEG and announces it to the store, then settles, so any notification is
     * already posted when this returns.
     */
    private File addPhoto(String name, long modified) throws Exception {
        File photo = TestDevice.photo("Camera", name, 60, 20, modified);
        MediaStoreProvider.announce(app, photo);
        TestDevice.settle();
        return photo;
    }

    private static void switchNotifications(Context context, boolean on) {
        // commit writes synchronously, so the service sees the new switch value at the very next
        // announcement.
        PreferenceHelper.getEditor(context).putBoolean("isNotificationOn", on).commit();
    }

    @Test
    public void newPhotoAnnouncedPostsNotificationOpeningIt() throws Exception {
        startApp();
        File photo = addPhoto("new.jpg", NOW);

        assertEquals(1, notifications.getAllNotifications().size());
        Notification n = notifications.getAllNotifications().get(0);
        assertEquals("New photo !!!", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(60, ((Bitmap) n.extras.getParcelable(Notification.EXTRA_PICTURE)).getWidth());
        assertEquals("Share", n.actions[0].title.toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(OpenWithActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(photo), open.getData());
    }

    @Test
    public void samePhotoIsNotAnnouncedTwiceAndNothingWhenSwitchedOff() throws Exception {
        startApp();
        File photo = addPhoto("new.jpg", NOW);
        // Clears the first notification so the following counts start from zero.
        manager.cancelAll();

        // Announcing the same file a second time must post nothing.
        MediaStoreProvider.announce(app, photo);
        TestDevice.settle();
        assertEquals(0, notifications.getAllNotifications().size());

        switchNotifications(app, false);
        // With the switch off, even a newer photo posts nothing.
        addPhoto("newer.jpg", NOW + 1000);
        assertEquals(0, notifications.getAllNotifications().size());

        switchNotifications(app, true);
        // Switched back on, the next, still newer photo posts again.
        addPhoto("newest.jpg", NOW + 2000);
        assertEquals(1, notifications.getAllNotifications().size());
    }

    @Test
    public void serviceEndingReschedulesTheHourlyAlarm() throws Exception {
        // The service ending must leave exactly one alarm scheduled.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        startApp().destroy();
        // Runs the work that destroying the service posted to the main looper before the alarms
        // are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void bootSchedulesHourlyAlarmWhichPostsNewestPhoto() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Boot is sent twice but only one alarm may exist afterwards, so a repeated schedule must
        // not add a second alarm.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
        // Measured against the wall clock now; the first firing must fall more than 10 and at most
        // 15 seconds ahead.
        long wait = alarm.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(wait > 10_000 && wait <= 15_000);

        // Written without announcing it, so only the alarm's own scan can find it.
        TestDevice.photo("Camera", "newest.jpg", 60, 20, NOW);
        // Fires the alarm's PendingIntent directly instead of advancing the clock by an hour.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, notifications.getAllNotifications().size());
        Notification n = notifications.getAllNotifications().get(0);
        // The alarm path uses the plural title, and its picture is the 60-wide newest photo rather
        // than the 40-wide older one.
        assertEquals("New photos !!!", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(60, ((Bitmap) n.extras.getParcelable(Notification.EXTRA_PICTURE)).getWidth());

        manager.cancelAll();
        // With the switch off, a later firing must post nothing.
        switchNotifications(app, false);
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notifications.getAllNotifications().size());
    }
}
