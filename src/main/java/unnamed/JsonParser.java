/*
 * Turns JSON text into an instance of the given class by delegating to JsonUtils.getJson.
 */
package unnamed;

import com.xd.sdk.utils.JsonUtils;

/** Reads server JSON into models. */
public class JsonParser {
    public <T> T fromJson(String json, Class<T> type) {
        return JsonUtils.getJson(json, type);
    }
}
