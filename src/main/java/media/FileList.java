/*
 * Contract for listing media files from a SQLite database path as JSON.
 */
package media;

import org.json.JSONArray;

public interface FileList {

    JSONArray listAll();

    JSONArray listPage(int offset, int count);

    JSONArray listLatest(int count);

    void setDbPath(String path);

    int count();
}
