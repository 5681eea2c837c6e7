/*
 * Lists recorded files from the CdrFile table of the SQLite database at dbPath, newest time first,
 * as JSON built by MediaFileV3. Every query opens the database, reads, and closes it again, so
 * nothing is held between calls and setDbPath must come first.
 */
package media;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import db.DbUtils;
import model.MediaFileV3;

import org.json.JSONArray;

public class CdrFileList implements FileList {

    private String dbPath = "";

    @Override
    public JSONArray listAll() {
        String sql = "SELECT * FROM CdrFile ORDER BY time DESC";
        return queryFiles(sql);
    }

    @Override
    public int count() {
        String sql = "SELECT COUNT(*) FROM CdrFile";
        return queryCount(sql);
    }

    /**
     * COUNT(*) yields exactly one row, so the cursor moves to it and column 0 is the total; 0 is
     * returned when the query is skipped.
     */
    private int queryCount(String sql) {
        int countValue = 0;

        SQLiteDatabase db = DbUtils.openDatabase(dbPath);

        if (db != null && sql != null && !"".equals(sql)) {
            Cursor cursor = DbUtils.rawQuery(db, sql);
            cursor.moveToFirst();

            countValue = cursor.getInt(0);

            DbUtils.closeCursor(cursor);
            DbUtils.closeDatabase(db);
        }

        return countValue;
    }

    @Override
    public JSONArray listPage(int offset, int count) {
        // Offset and count go straight into LIMIT/OFFSET: offset 20 with count 10 returns the 21st
        // to 30th newest rows.
        String sql = "SELECT * FROM CdrFile ORDER BY time DESC LIMIT " + count + " OFFSET " + offset;
        return queryFiles(sql);
    }

    @Override
    public JSONArray listLatest(int count) {
        return listPage(0, count);
    }

    /**
     * Columns are read by position (0 path, 1 time, 2 type), so this depends on the table's column
     * order. Returns null when the query is skipped and an empty array when no rows match.
     */
    private JSONArray queryFiles(String sql) {
        JSONArray jsonArray = null;

        SQLiteDatabase db = DbUtils.openDatabase(dbPath);

        if (db != null && sql != null && !"".equals(sql)) {
            jsonArray = new JSONArray();
            Cursor cursor = DbUtils.rawQuery(db, sql);
            while (cursor.moveToNext()) {
                String rawPath = cursor.getString(0);
                long timeStamp = cursor.getLong(1);
                String fileType = cursor.getString(2);
                MediaFileV3 mediaFile = new MediaFileV3(rawPath, timeStamp, fileType);
                jsonArray.put(mediaFile.toJson());
            }

            DbUtils.closeCursor(cursor);
            DbUtils.closeDatabase(db);
        }

        return jsonArray;
    }

    @Override
    public void setDbPath(String dbPath) {
        this.dbPath = dbPath;
    }
}
