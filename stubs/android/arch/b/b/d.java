// Stand-in for Room's Room class: makes the database builder.
package android.arch.b.b;

import android.content.Context;

public class d {
    // databaseBuilder
    public static <T extends e> e.Builder<T> a(Context context, Class<T> klass, String name) {
        return new e.Builder<T>(context, klass, name);
    }
}
