/*
 * Picks a FileList from a version string, CdrFileList for V3 or MediaFileList for V316 and
 * V316_V3H3, and forwards each call to it unchanged.
 */
package dispatch;

import media.CdrFileList;
import media.FileList;
import media.MediaFileList;

import org.json.JSONArray;

public class VersionedFileList {

    private FileList list;

    public VersionedFileList(String type) {
        if (type.equals("V3")) {
            list = new CdrFileList();
        } else if (type.equals("V316") || type.equals("V316_V3H3")) {
            list = new MediaFileList();
        }
    }

    public JSONArray listAll() {
        return list.listAll();
    }

    /**
     * Arguments pass through as offset and row count; no page arithmetic happens here, so
     * pageIndex 2 skips two rows.
     */
    public JSONArray listPage(int pageIndex, int pageSize) {
        return list.listPage(pageIndex, pageSize);
    }

    public int count() {
        return list.count();
    }

    public JSONArray listLatest(int count) {
        return list.listLatest(count);
    }

    public void setDbPath(String dbPath) {
        list.setDbPath(dbPath);
    }
}
