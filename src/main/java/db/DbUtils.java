/*
 * Thin static helpers over Android SQLiteDatabase: open a path with NO_LOCALIZED_COLLATORS and
 * default mode, run a raw query without arguments (null without a database), and close databases
 * or cursors.
 */
package db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public abstract class DbUtils {

    public static SQLiteDatabase openDatabase(String dbPath) {
        int flags = SQLiteDatabase.NO_LOCALIZED_COLLATORS;
        return SQLiteDatabase.openDatabase(dbPath, null, flags);
    }

    public static Cursor rawQuery(SQLiteDatabase db, String sql) {
        return db != null ? db.rawQuery(sql, null) : null;
    }

    public static void closeDatabase(SQLiteDatabase db) {
        db.close();
    }

    public static void closeCursor(Cursor cursor) {
        cursor.close();
    }
}
