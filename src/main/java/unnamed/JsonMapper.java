/*
 * Wraps one Gson instance so that callers get null, not an exception, for JSON that won't parse.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class JsonMapper {
    private final Gson gson = new Gson();

    /**
     * Returns null for null, empty or unparseable text.
     */
    public <T> T fromJson(String json, Class<T> type) {
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException ex) {
            return null;
        }
    }

    /**
     * Gson leaves null fields out of the output.
     */
    public String toJson(Object value) {
        return gson.toJson(value);
    }
}
