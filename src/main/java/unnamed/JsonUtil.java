/*
 * Wraps fastjson: parsing returns null instead of throwing for null, empty or malformed text, and
 * serializing passes straight through to fastjson.
 */
package unnamed;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

/**
 * JSON to beans and back (fastjson).
 */
public class JsonUtil {

	/** The bean read from the text, or null when the text is empty or not valid JSON. */
	public static <T> T parseObject(String text, Class<T> clazz) {
		if (text == null || text.length() == 0) {
			return null;
		}
		try {
			return JSON.parseObject(text, clazz);
		} catch (JSONException e) {
			return null;
		}
	}

	public static String toJSONString(Object object) {
		return JSON.toJSONString(object);
	}
}
