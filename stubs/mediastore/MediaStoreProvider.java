// Stand-in for the device's media store: a ContentProvider for authority "media" listing the image and video files under external storage at query time.
package mediastore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {

    private static final int IMAGE = 1, VIDEO = 2;
    private static final List<String> IMAGE_EXT = Arrays.asList("jpg", "jpeg", "png", "gif", "webp", "bmp");
    private static final List<String> VIDEO_EXT = Arrays.asList("mp4", "3gp", "mkv", "webm", "avi", "mov");
    private static final String[] MIME = {"image/jpeg", "image/jpeg", "image/png", "image/gif", "image/webp", "image/bmp"};

    /** Tells the store that a file was added, as a camera saving it would: notifies the observers of its URI. */
    public static void announce(Context context, File file) {
        context.getContentResolver().notifyChange(kind(file.getName()) == IMAGE
                ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null);
    }

    private static String ext(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    private static int kind(String name) {
        String e = ext(name);
        return IMAGE_EXT.contains(e) ? IMAGE : VIDEO_EXT.contains(e) ? VIDEO : 0;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    // The uri is external/images/media or external/video/media.
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Any second segment other than video gives the image list here, while the device's store
        // keeps other tables, audio among them, under their own URIs.
        int kind = "video".equals(uri.getPathSegments().get(1)) ? VIDEO : IMAGE;
        List<File> files = new ArrayList<>();
        File root = Environment.getExternalStorageDirectory();
        walk(root, kind, files);
        // Robolectric keeps the public folders (Pictures, Movies) beside the storage root; a device has them in it.
        File shared = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getParentFile();
        if (!shared.getAbsolutePath().startsWith(root.getAbsolutePath())) walk(shared, kind, files);
        Collections.sort(files);

        // The one selection form the app uses: "column =?".
        String column = selection == null ? null : selection.substring(0, selection.indexOf('=')).trim();
        List<Row> rows = new ArrayList<>();
        for (File f : files) {
            Row r = new Row(f);
            if (column == null || selectionArgs[0].equals(r.get(column))) rows.add(r);
        }
        // "column [DESC]" on a number column.
        if (sortOrder != null) {
            String[] words = sortOrder.trim().split("\\s+");
            int sign = words.length > 1 && words[1].equalsIgnoreCase("desc") ? -1 : 1;
            Collections.sort(rows, (a, b) -> sign * Long.compare((Long) a.get(words[0]), (Long) b.get(words[0])));
        }

        // A null projection fails here, while the device's store answers it with every column.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Row row : rows) {
            Object[] values = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) values[c] = row.get(projection[c]);
            cursor.addRow(values);
        }
        return cursor;
    }

    // Hidden files and folders (the app's trash among them) are left out, as the device's scanner does.
    private static void walk(File dir, int kind, List<File> out) {
        File[] list = dir.listFiles();
        if (list == null) return;
        for (File f : list) {
            if (f.getName().startsWith(".")) continue;
            if (f.isDirectory()) walk(f, kind, out);
            else if (kind(f.getName()) == kind) out.add(f);
        }
    }

    // One file's row; an image's width and height are read from the file only when asked for.
    private static class Row {
        final File file;
        BitmapFactory.Options bounds;

        Row(File file) {
            this.file = file;
        }

        Object get(String column) {
            String name = file.getName();
            switch (column) {
                // Ids come from the path's hash here, while the device's store gives each row its
                // own number.
                case "_id": return (long) (file.getAbsolutePath().hashCode() & Integer.MAX_VALUE);
                case "_data": return file.getAbsolutePath();
                case "_display_name": return name;
                case "bucket_display_name": return file.getParentFile().getName();
                case "date_added": return file.lastModified() / 1000;
                case "datetaken": return file.lastModified();
                case "mime_type": return MIME[IMAGE_EXT.indexOf(ext(name))];
                case "size": return file.length();
                // A video decodes to no bitmap, so its width and height come out null here, while
                // the device's store records them for videos as well.
                default: // width, height
                    if (bounds == null) {
                        bounds = new BitmapFactory.Options();
                        bounds.inJustDecodeBounds = true;
                        try (InputStream in = new FileInputStream(file)) {
                            BitmapFactory.decodeStream(in, null, bounds);
                        } catch (IOException ignored) {
                            // an unreadable image keeps these columns null
                        }
                    }
                    int size = column.equals("width") ? bounds.outWidth : bounds.outHeight;
                    return size > 0 ? (Object) (long) size : null;
            }
        }
    }

    // The app only queries the store; it never writes through it.
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Nothing is added here, while the device's store makes a row and returns its URI.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
