/*
 * Watches the MediaStore image table and posts a notification with a large picture when a newer
 * photo appears. onStartCommand registers a ContentObserver on the external images URI. Each
 * reported change runs checkLatestPhoto, unless the "isNotificationOn" preference has been set to
 * false. checkLatestPhoto reads the most recently taken image and compares its file name and
 * modification time with the pair saved in preferences. Only when the photo is new by both tests
 * does showPhotoNotification run, and then the pair is saved. onDestroy sends a broadcast, then
 * unregisters the observer and clears the field.
 */
package com.welrevo.multipleimageselect.Services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.welrevo.multipleimageselect.R;
import com.welrevo.multipleimageselect.activities.OpenWithActivity;
import com.welrevo.multipleimageselect.helpers.ImageHelper;
import com.welrevo.multipleimageselect.helpers.PreferenceHelper;

import java.io.File;

public class NotifyOnNewPhotoService extends Service {

    /**
     * Bound to the main looper, so onChange runs on the main thread, and so do the query and the
     * bitmap decode it triggers.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Created in onStartCommand and unregistered, then set to null, in onDestroy.
     */
    private ContentObserver photoObserver;


    public void checkLatestPhoto(Context context) {


        // Column order matters: the path is read below as cursor.getString(1), which is DATA in
        // this array.
        String[] mProjection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.MIME_TYPE
        };

        // No selection, newest DATE_TAKEN first, so the first row is the most recently taken
        // image.
        final Cursor cursor = getContentResolver().
                query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mProjection
                        , null,
                        null, MediaStore.Images.Media.DATE_TAKEN
                                + " DESC");

        // A null cursor or an empty table skips the check entirely. The cursor is still closed
        // below whenever it is non-null.
        if (cursor != null && cursor.moveToFirst()) {

            String filePath = cursor.getString(1);

            File file = new File(filePath);
            // The defaults "empty" and 0 stand for "nothing seen yet", so on a first run any file
            // with another name and a positive modification time counts as new.
            String lastPhotoLink = PreferenceHelper.getPreferences(getApplicationContext())
                    .getString("filaName", "empty");
            long lastUpdatedTime = PreferenceHelper.getPreferences(getApplicationContext())
                    .getLong("lastUpdatedTime", 0);

            // Both tests must pass. Example: stored ("a.jpg", 1000). Newest "b.jpg" modified at
            // 900 gives no notification. "b.jpg" modified at 1200 notifies and stores ("b.jpg",
            // 1200). A re-saved "a.jpg" with a later time is skipped because its name matches.
            if (!file.getName().trim().equals(lastPhotoLink))
                if (file.lastModified() > lastUpdatedTime) {
                    showPhotoNotification(file);
                    // Saved after showPhotoNotification returns, even when it returned early
                    // without a bitmap, so that photo is not tried again. commit() writes
                    // synchronously.
                    PreferenceHelper.getEditor(getApplicationContext())
                            .putLong("lastUpdatedTime", file.lastModified())
                            .putString("filaName", file.getName().trim()).commit();
                }

            Log.e("path", file.getAbsolutePath());

        }
        if (cursor != null) cursor.close();
    }

    void showPhotoNotification(File filePath) {

        // show notification

        NotificationManager notifier = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Points at the raw resource by id. It is set on the channel for API 26+ and on the
        // Notification itself further down.
        Uri soundUri = Uri.parse("android.resource://" +
                this.getPackageName() + "/" + R.raw.notification);

        // Channels exist from API 26. Re-creating a channel whose id already exists does not
        // change its sound, lights or vibration on that device, so edits to these settings only
        // affect devices where the channel is new.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel channel = new NotificationChannel("MyGalleryChannelId1275",
                    "My Gallery", NotificationManager.IMPORTANCE_DEFAULT);

            AudioAttributes att = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            channel.setDescription("Channel description");
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            // Pattern in milliseconds: wait 0, vibrate 1000, pause 500, vibrate 1000.
            channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            channel.enableVibration(true);
            channel.setSound(soundUri, att);
            notifier.createNotificationChannel(channel);

        }

        Intent intent = new Intent(this.getApplicationContext(), OpenWithActivity.class);
        Uri fileUri = Uri.parse("file://" + filePath.getAbsolutePath());
        intent.setDataAndType(fileUri, "image/*");
        intent.setAction(Intent.ACTION_VIEW);
        // If OpenWithActivity is already at the top of the task, that instance is reused instead
        // of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                intent, PendingIntent.FLAG_ONE_SHOT);

        // Decoded at about 1024 px at most. A missing or undecodable file leaves this null, and
        // then no notification is posted.
        Bitmap scaledBitmap = null;
        if (filePath.exists()) {
            Bitmap bitmap = ImageHelper.decodeSampled(filePath.getAbsolutePath(), 1024);
            scaledBitmap = bitmap;
        }

        if (scaledBitmap == null)
            return;

        int icon = R.drawable.ic_app_notification;
        CharSequence contentTitle = "New photo !!!";
        CharSequence contentText = "Hello added amazing photo in gallery. Tap to see---";
        long when = System.currentTimeMillis();

        // The Share action sends the file URI as EXTRA_STREAM. It is wrapped in a chooser below,
        // so the user always picks the target app.
        Intent imageShareIntent = new Intent(Intent.ACTION_SEND);
        imageShareIntent.setAction(Intent.ACTION_SEND);
        imageShareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(filePath));
        imageShareIntent.setType("image/*");

        // FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent, so the
        // button carries the latest file.
        PendingIntent sharedPi = PendingIntent.getActivity(getApplicationContext(), 0,
                Intent.createChooser(imageShareIntent, "Share")
                , PendingIntent.FLAG_UPDATE_CURRENT
        );

        // The channel id must match the one created above. Below API 26 it is ignored. The large
        // icon is the app drawable; the photo itself appears only in the expanded BigPictureStyle.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(),
                "MyGalleryChannelId1275")
                .setContentTitle(contentTitle)
                .setContentText(contentText).setContentIntent(pendingIntent).setSmallIcon(icon)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                        R.drawable.ic_app_notification))
                .setWhen(when)
                .addAction(android.R.drawable.ic_menu_share, "Share", sharedPi)
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(scaledBitmap).setSummaryText(contentText));

//contentText is description here

        Notification notification = mBuilder.build();
        // AUTO_CANCEL removes the notification when it is tapped. The fixed id 0 passed to notify
        // means each new photo replaces the previous notification.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.sound = soundUri;

        // Pass the Notification to the NotificationManager:
        notifier.notify(0, notification);

    }

    public NotifyOnNewPhotoService(Context applicationContext) {

    }

    public NotifyOnNewPhotoService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY below asks the system to recreate the service after killing it. The
        // observer is registered here, not in onCreate.
        super.onStartCommand(intent, flags, startId);
        Log.e("onStartCommand", "onStartCommand!");
        photoObserver = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {

                Log.e("uri", String.valueOf(new File(uri.getPath()).getAbsoluteFile()));

                // The default true matches SettingsFragment's switch, so notifications stay on
                // until the user turns that switch off.
                if (PreferenceHelper.getPreferences(getApplicationContext()).getBoolean("isNotificationOn", true)) {

                    checkLatestPhoto(getApplicationContext());

                }

            }
        };

        // With notifyForDescendants false, only change notifications for this exact URI reach
        // onChange.
        getApplicationContext().getContentResolver().registerContentObserver
                (MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, photoObserver);


        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service; it only runs when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.i("EXIT", "ondestroy!");
        // Sent on every destroy, before the observer is removed.
        Intent broadcastIntent = new Intent("com.welrevo.multipleimageselect.RestartSensor");
        sendBroadcast(broadcastIntent);

        getApplicationContext().getContentResolver().unregisterContentObserver(photoObserver);
        photoObserver = null;

    }
}
