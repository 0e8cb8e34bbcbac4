/*
 * Gson deserializer for List and ArrayList targets that returns an empty list when the JSON value
 * is not an array, so a mismatched field does not fail the whole response. For an array, each
 * element is converted through the shared BaseGson instance to the list's declared element type,
 * and elements that convert to null are dropped, so the result holds no null entries.
 */
package jd.dd.waiter.httpv2;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import jd.dd.waiter.util.BaseGson;

public class JsonDeserializerListCompat implements JsonDeserializer<List> {

    @Override
    public List deserialize(JsonElement ele, Type type, JsonDeserializationContext context) throws JsonParseException {
        List ret;
        if (ele instanceof JsonArray) {
            JsonArray array = (JsonArray) ele;
            int size = array.size();
            ret = new ArrayList(size);
            for (int i = 0; i < size; i++) {
                JsonElement item = array.get(i);
                // A raw List type gives no element type to read, so every item is skipped and the
                // list stays empty even though it was sized for the array.
                if (type instanceof ParameterizedType) {
                    ParameterizedType listType = (ParameterizedType) type;
                    Type paramType = listType.getActualTypeArguments()[0];
                    Object obj = BaseGson.instance().gson().fromJson(item, paramType);
                    if (obj != null) {
                        ret.add(obj);
                    }
                }
            }
        } else {
            ret = new ArrayList(0);
        }
        return ret;
    }
}
