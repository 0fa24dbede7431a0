/*
 * When a broadcast arrives and the "isNotificationOn" preference is on, it finds the image with
 * the newest DATE_TAKEN in MediaStore and posts a notification showing that image.
 * showLatestPhotoNotification reads the file path from the first cursor row and passes the File to
 * postNotification. postNotification decodes the file, sets up the channel on Android O and later,
 * and builds the notification. Its content intent opens GalMainActivity, and it has a Share action
 * for the image. Any exception thrown on this path is caught and dropped in onReceive.
 */
package com.welrevo.multipleimageselect.BroadcastReciever;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.welrevo.multipleimageselect.R;
import com.welrevo.multipleimageselect.GalMainActivity;
import com.welrevo.multipleimageselect.helpers.ImageHelper;
import com.welrevo.multipleimageselect.helpers.PreferenceHelper;

import java.io.File;

public class AlarmReceiver extends BroadcastReceiver {



    public void showLatestPhotoNotification(Context context) {


        // The order of these columns matters: the read below uses index 1, which must stay the
        // DATA column, the file path.
        final String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.Images.Media.MIME_TYPE};


        // Sorting newest first means the first row is the latest photo, so only one row is ever
        // read.
        final String sortOrder = MediaStore.Images.Media.DATE_TAKEN + " DESC";


        Cursor myCursor = null;
        String imagePath = null;


        try {
            myCursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, sortOrder);
            // An empty result makes moveToFirst return false, and no notification is posted.
            if (myCursor.moveToFirst()) {

                // index 1 gets us the _data from the table
                imagePath = myCursor.getString(1);
                File file = new File(imagePath);
                postNotification(file, context);
                Log.e("path", file.getAbsolutePath());
            }
        } finally {
            // Closing in finally releases the cursor even when postNotification throws.
            if (myCursor != null) {
                myCursor.close();
            }
        }


    }



    /**
     * Posting happens only when the file exists and decodes to a bitmap; otherwise the method
     * returns early without touching the notification shade.
     */
    void postNotification(File file, Context context) {
        String CHANNEL_ID = "MyGalleryChannelId1276";
        String name = "My Gallery";
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The sound is a raw resource URI. It is given both to the O+ channel and to
        // notification.sound for older versions.
        Uri path = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification);


        // Notification channels exist only from O. There, the channel's settings for sound,
        // vibration and lights are used instead of the notification's own fields.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);

            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();

            mChannel.setDescription("Channel description");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            mChannel.enableVibration(true);
            mChannel.setSound(path, audioAttributes);
            mNotifyMgr.createNotificationChannel(mChannel);
        }
        Intent intent = new Intent(context, GalMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 is also used for the share PendingIntent. The two stay distinct because
        // their intents differ: one targets this activity, the other carries the chooser action.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Bitmap bitmap = null;

        if (file.exists()) {
            bitmap = ImageHelper.decodeSampled(file.getAbsolutePath(), 1024);

        }
        // A missing file and a failed decode both end here with no notification.
        if (bitmap == null)
            return;

        int bellIcon = R.drawable.ic_app_notification;

        long when = System.currentTimeMillis();


        //share intent
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        shareIntent.setType("image/*");
        Intent chooser = Intent.createChooser(shareIntent, "Share");
        PendingIntent sharePendingIntent = PendingIntent.getActivity(context, 0, chooser, PendingIntent.FLAG_UPDATE_CURRENT);


        String text = "Hello added amazing photos in gallery. Tap to see";
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle("New photos !!!")
                .setContentText(text)
                .setContentIntent(pendingIntent)

                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_app_notification))
                .setSmallIcon(bellIcon)
                .addAction(android.R.drawable.ic_menu_share, "Share", sharePendingIntent)
                .setWhen(when)
                .setStyle(new NotificationCompat.BigPictureStyle()
                        .bigPicture(bitmap)
                        .setSummaryText(text));

        Notification notification = notificationBuilder.build();
        // FLAG_AUTO_CANCEL removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.sound = path;
        // The fixed ID 0 makes each new post replace the previous one instead of stacking.
        mNotifyMgr.notify(0, notification);

    }


    @Override
    public void onReceive(Context context, Intent intent) {

        // If the key was never written, the default of true keeps notifications on.
        if (!PreferenceHelper.getPreferences(context).getBoolean("isNotificationOn", true))
            return;

        // Every exception from the query, decode or post is swallowed, so a failure only means no
        // notification appears.
        try {
            showLatestPhotoNotification(context);

        } catch (Exception e) {

        }
    }


}
