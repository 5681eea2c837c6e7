/*
 * Lists media from the MediaFile100 table of the SQLite database at dbPath, highest id first, as
 * JSON built by MediaFileV316. Each query opens and closes the database itself; dbPath is public
 * and can also be set directly.
 */
package media;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import db.DbUtils;
import model.MediaFileV316;

import org.json.JSONArray;

public class MediaFileList implements FileList {

    public String dbPath = "";

    @Override
    public JSONArray listAll() {
        String sql = "SELECT * FROM MediaFile100 ORDER BY id DESC";
        return queryFiles(sql);
    }

    @Override
    public int count() {
        String sql = "SELECT COUNT(*) FROM MediaFile100";
        return queryCount(sql);
    }

    /**
     * The single COUNT(*) row is read from column 0; the result stays 0 when the query is skipped.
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
        // to 30th rows by descending id.
        String sql = "SELECT * FROM MediaFile100 ORDER BY id DESC LIMIT " + count + " OFFSET " + offset;
        return queryFiles(sql);
    }

    @Override
    public JSONArray listLatest(int count) {
        return listPage(0, count);
    }

    /**
     * Only column 2, the path, is read; the type is inferred from it and the time is always 0. A
     * path containing jpg in any case, such as "A.JPG", becomes photo, anything else video.
     * Returns null when the query is skipped and an empty array when there are no rows.
     */
    private JSONArray queryFiles(String sql) {
        JSONArray jsonArray = null;

        SQLiteDatabase db = DbUtils.openDatabase(dbPath);

        if (db != null && sql != null && !"".equals(sql)) {
            jsonArray = new JSONArray();
            Cursor cursor = DbUtils.rawQuery(db, sql);
            while (cursor.moveToNext()) {
                String rawPath = cursor.getString(2);
                String fileType = rawPath.toLowerCase().contains("jpg") ? "photo" : "video";
                MediaFileV316 mediaFile = new MediaFileV316(rawPath, 0, fileType);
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
