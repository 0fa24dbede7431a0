/*
 * Moves a file to a new path for callers. A rename is tried first, and a byte-for-byte copy
 * followed by deletion of the source is the fallback.
 */
package com.welrevo.multipleimageselect.helpers;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileTrashHelpers {

    public static class FileMover {

        /**
         * Moves source to target, creating target's folders. Where a rename fails (another
         * volume), the file is copied and the source deleted.
         */
        public static boolean moveFile(Context context, File source, File target) {
            // A missing source returns false before any folder is created.
            if (!source.exists()) return false;
            File parent = target.getParentFile();
            // A failed mkdirs goes unreported here; it shows up as a failed rename and copy.
            if (parent != null && !parent.exists()) parent.mkdirs();
            if (source.renameTo(target)) return true;
            // Both streams close before source.delete runs, as deletion needs the copy finished.
            try (InputStream in = new FileInputStream(source);
                 OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
            } catch (IOException e) {
                // The partial target is removed so no half-copied file remains; the source is
                // kept.
                target.delete();
                return false;
            }
            // The result reports whether the source was deleted; false here leaves the file in
            // both places.
            return source.delete();
        }
    }
}
