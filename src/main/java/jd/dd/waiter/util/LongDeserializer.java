/*
 * Gson deserializer for Long that returns 0 instead of failing when a value is empty or not a
 * whole number.
 */
package jd.dd.waiter.util;

import android.text.TextUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * 为了兼容返回“” 问题
 *
 */
public class LongDeserializer implements JsonDeserializer<Long> {

    @Override
    public Long deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        String longStr = "";
        try {
            longStr = json.getAsString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The value stays 0 in three cases: getAsString cannot read the element, it yields "", or
        // getAsLong cannot parse the text ("12.5" gives 0). Both "12" and 12 give 12.
        Long longVal = 0L;
        if (!TextUtils.isEmpty(longStr)) {
            try {
                longVal = json.getAsLong();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return longVal;
    }

}
