/*
 * Contract for loading device settings and reading them as JSON by tag.
 */
package app.settings;

import org.json.JSONArray;
import org.json.JSONObject;

public interface SetDao {

    void load();

    JSONArray getItems();

    JSONObject getSetting(String tag);

    String getValue(String tag, int index);
}
