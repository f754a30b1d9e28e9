/*
 * Adapts a static helper of AutoClosingSupportSQLiteDatabase to the androidx Function interface.
 * The kind picks the helper, and b is passed to it along with the database.
 */
package androidx.room;

import androidx.arch.core.util.Function;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class h_2 implements Function {
    public final int a;
    public final long b;

    public h_2(int kind, long argument) {
        this.a = kind;
        this.b = argument;
    }

    @Override
    public final Object apply(Object obj) {
        // Kind 0 calls a, and every other value, not just 1, calls f.
        switch (a) {
            case 0:
                return AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteDatabase.a(b, (SupportSQLiteDatabase) obj);
            default:
                return AutoClosingRoomOpenHelper.AutoClosingSupportSQLiteDatabase.f(b, (SupportSQLiteDatabase) obj);
        }
    }
}
