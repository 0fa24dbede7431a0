// Stand-in for the device's media store: a ContentProvider for authority "media" listing the image and video files under external storage at query time.
package mediastore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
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
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaStoreProvider extends ContentProvider {

    private static final int IMAGE = 1, VIDEO = 2;
    private static final List<String> IMAGE_EXT = Arrays.asList("jpg", "jpeg", "png", "gif", "webp", "bmp");
    private static final List<String> VIDEO_EXT = Arrays.asList("mp4", "3gp", "mkv", "webm", "avi", "mov");
    private static final String[] MIME = {"image/jpeg", "image/jpeg", "image/png", "image/gif", "image/webp",
            "image/bmp", "video/mp4", "video/3gpp", "video/x-matroska", "video/webm", "video/avi", "video/quicktime"};
    private static final List<String> COLUMNS = Arrays.asList("_id", "_data", "_display_name", "title",
            "bucket_display_name", "bucket_id", "date_added", "date_modified", "datetaken", "mime_type",
            "width", "height", "size", "duration");
    // One selection term, the only form the app uses: "column =?".
    private static final Pattern TERM = Pattern.compile("\\s*(\\w+)\\s*=\\s*\\?\\s*");

    /** Tells the store that a file was added, as a camera saving it would: notifies the observers of its URI. */
    public static void announce(Context context, File file) {
        int kind = kind(file.getName());
        if (kind == 0) return;
        context.getContentResolver().notifyChange(kind == IMAGE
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

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> seg = uri.getPathSegments();
        int kind = seg.size() < 3 || !"external".equals(seg.get(0)) || !"media".equals(seg.get(2)) ? 0
                : "images".equals(seg.get(1)) ? IMAGE : "video".equals(seg.get(1)) ? VIDEO : 0;
        if (kind == 0 || seg.size() > 3) throw new IllegalArgumentException("Unknown URI " + uri);
        String[] cols = projection != null ? projection
                : COLUMNS.subList(0, kind == VIDEO ? COLUMNS.size() : COLUMNS.size() - 1).toArray(new String[0]);
        for (String c : cols) check(c);

        Map<String, String> terms = parseSelection(selection, selectionArgs);

        List<File> files = new ArrayList<>();
        File root = Environment.getExternalStorageDirectory();
        walk(root, kind, files);
        // Robolectric keeps the public folders (Pictures, Movies) beside the storage root; a device has them in it.
        File shared = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getParentFile();
        if (!shared.getAbsolutePath().startsWith(root.getAbsolutePath())) walk(shared, kind, files);
        Collections.sort(files);
        List<Row> rows = new ArrayList<>();
        for (File f : files) {
            Row r = new Row(f, kind);
            if (matches(r, terms)) rows.add(r);
        }
        if (sortOrder != null && !sortOrder.trim().isEmpty()) Collections.sort(rows, comparator(sortOrder));

        MatrixCursor cursor = new MatrixCursor(cols);
        for (int i = 0; i < rows.size(); i++) {
            Object[] values = new Object[cols.length];
            for (int c = 0; c < cols.length; c++) values[c] = rows.get(i).get(cols[c]);
            cursor.addRow(values);
        }
        return cursor;
    }

    private static String check(String column) {
        String c = column.trim().toLowerCase(Locale.ROOT);
        if (!COLUMNS.contains(c)) throw new IllegalArgumentException("no such column: " + column);
        return c;
    }

    // Hidden files and folders holding a .nomedia file are left out, as the device's scanner does.
    private static void walk(File dir, int kind, List<File> out) {
        File[] list = dir.listFiles();
        if (list == null || new File(dir, ".nomedia").exists()) return;
        for (File f : list) {
            if (f.getName().startsWith(".")) continue;
            if (f.isDirectory()) walk(f, kind, out);
            else if (kind(f.getName()) == kind) out.add(f);
        }
    }

    // Terms "column =?" joined by AND: column to its argument.
    private static Map<String, String> parseSelection(String selection, String[] args) {
        Map<String, String> terms = new HashMap<>();
        if (selection == null || selection.trim().isEmpty()) return terms;
        int next = 0;
        for (String part : selection.split("(?i)\\s+and\\s+")) {
            Matcher m = TERM.matcher(part);
            if (!m.matches()) throw new IllegalArgumentException("unsupported selection: " + selection);
            terms.put(check(m.group(1)), args[next++]);
        }
        return terms;
    }

    private static boolean matches(Row row, Map<String, String> terms) {
        for (Map.Entry<String, String> t : terms.entrySet()) {
            Object value = row.get(t.getKey());
            if (value == null || !value.toString().equals(t.getValue())) return false;
        }
        return true;
    }

    // "col [ASC|DESC][, ...]"; nulls sort first, as in SQLite.
    private static Comparator<Row> comparator(String sortOrder) {
        final List<String> cols = new ArrayList<>();
        final List<Boolean> desc = new ArrayList<>();
        for (String part : sortOrder.split(",")) {
            String[] words = part.trim().split("\\s+");
            cols.add(check(words[0]));
            desc.add(words.length > 1 && words[1].equalsIgnoreCase("desc"));
        }
        return new Comparator<Row>() {
            @Override
            public int compare(Row a, Row b) {
                for (int i = 0; i < cols.size(); i++) {
                    Object x = a.get(cols.get(i)), y = b.get(cols.get(i));
                    int c = x == null ? (y == null ? 0 : -1) : y == null ? 1
                            : x instanceof Number && y instanceof Number
                            ? Long.compare(((Number) x).longValue(), ((Number) y).longValue())
                            : x.toString().compareTo(y.toString());
                    if (c != 0) return desc.get(i) ? -c : c;
                }
                return 0;
            }
        };
    }

    // One file's row; width, height and duration are read from the file only when asked for.
    private static class Row {
        final File file;
        final int kind;
        final Map<String, Object> values = new HashMap<>();
        boolean measured;

        Row(File file, int kind) {
            this.file = file;
            this.kind = kind;
        }

        Object get(String column) {
            String name = file.getName();
            switch (column) {
                case "_id": return (long) (file.getAbsolutePath().hashCode() & Integer.MAX_VALUE);
                case "_data": return file.getAbsolutePath();
                case "_display_name": return name;
                case "title": return name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name;
                case "bucket_display_name": return file.getParentFile().getName();
                case "bucket_id": return (long) file.getParentFile().getAbsolutePath().toLowerCase(Locale.ROOT).hashCode();
                case "date_added":
                case "date_modified": return file.lastModified() / 1000;
                case "datetaken": return file.lastModified();
                case "mime_type":
                    String e = ext(name);
                    return MIME[kind == IMAGE ? IMAGE_EXT.indexOf(e) : IMAGE_EXT.size() + VIDEO_EXT.indexOf(e)];
                case "size": return file.length();
                default:
                    if (!measured) measure();
                    return values.get(column);
            }
        }

        private void measure() {
            measured = true;
            if (kind == IMAGE) {
                BitmapFactory.Options o = new BitmapFactory.Options();
                o.inJustDecodeBounds = true;
                try (InputStream in = new FileInputStream(file)) {
                    BitmapFactory.decodeStream(in, null, o);
                } catch (IOException ignored) {
                    // an unreadable image keeps these columns null
                }
                if (o.outWidth > 0) {
                    values.put("width", (long) o.outWidth);
                    values.put("height", (long) o.outHeight);
                }
                return;
            }
            MediaMetadataRetriever r = new MediaMetadataRetriever();
            try {
                r.setDataSource(file.getAbsolutePath());
                put("width", r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                put("height", r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                put("duration", r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } catch (RuntimeException ignored) {
                // an unreadable video keeps these columns null
            } finally {
                try {
                    r.release();
                } catch (Exception ignored) {
                }
            }
        }

        private void put(String column, String value) {
            if (value != null) values.put(column, Long.parseLong(value.trim()));
        }
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/" + (uri.getPathSegments().contains("video") ? "video" : "image");
    }

    // The app only reads the store; it never writes through it.
    @Override
    public Uri insert(Uri uri, ContentValues values) {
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
