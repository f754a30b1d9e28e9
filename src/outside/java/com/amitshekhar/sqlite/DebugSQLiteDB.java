/*
 * Implements the SQLiteDB interface over a SQLCipher SQLiteDatabase, so code written against
 * SQLiteDB can use that database. Every method forwards to the wrapped database with the same
 * arguments and returns its result unchanged. The class adds no checks or state of its own.
 */
package com.amitshekhar.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import net.sqlcipher.database.SQLiteDatabase;

public class DebugSQLiteDB implements SQLiteDB {
    /**
     * The wrapper never opens this database itself: the caller supplies it, and close here closes
     * that same instance.
     */
    private final SQLiteDatabase database;

    public DebugSQLiteDB(SQLiteDatabase database) {
        this.database = database;
    }

    @Override // com.amitshekhar.sqlite.SQLiteDB
    public void close() {
        this.database.close();
    }

    @Override // com.amitshekhar.sqlite.SQLiteDB
    public int delete(String table, String whereClause, String[] whereArgs) {
        // As in the Android SQLite API that SQLCipher follows, a null whereClause deletes every
        // row, and the return value is the count of rows removed.
        return this.database.delete(table, whereClause, whereArgs);
    }

    @Override // com.amitshekhar.sqlite.SQLiteDB
    public void execSQL(String sql) throws SQLException {
        this.database.execSQL(sql);
    }

    @Override // com.amitshekhar.sqlite.SQLiteDB
    public int getVersion() {
        return this.database.getVersion();
    }

    @Override // com.amitshekhar.sqlite.SQLiteDB
    public long insert(String table, String nullColumnHack, ContentValues contentValues) {
        return this.database.insert(table, nullColumnHack, contentValues);
    }

    @Override // com.amitshekhar.sqlite.SQLiteDB
    public boolean isOpen() {
        return this.database.isOpen();
    }

    @Override // com.amitshekhar.sqlite.SQLiteDB
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return this.database.rawQuery(sql, selectionArgs);
    }

    @Override // com.amitshekhar.sqlite.SQLiteDB
    public int update(String table, ContentValues contentValues, String whereClause, String[] whereArgs) {
        return this.database.update(table, contentValues, whereClause, whereArgs);
    }
}
