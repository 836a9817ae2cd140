/*
 * Builds the Gson used across the client, with a date pattern and a Date deserializer, and caches
 * it after first use. Also provides a blank-string test.
 */
package app.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;

public class JsonUtils {

    private static Gson gson;

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    public static GsonBuilder createGsonBuilder() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        gsonBuilder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {

            // Reads dates as epoch milliseconds, so 1000 gives one second past 1970-01-01 UTC; a
            // non-numeric date string throws.
            @Override
            public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
                return new Date(json.getAsJsonPrimitive().getAsLong());
            }
        });
        return gsonBuilder;
    }

    /**
     * True for null, empty or whitespace-only text, for example " \t".
     */
    public static boolean isBlank(String text) {
        return (text == null) || (text.trim().length() == 0);
    }

    /**
     * Builds the instance on the first call and reuses the cached one afterwards.
     */
    public static Gson getGson() {
        return gson != null ? gson : buildGson();
    }

    private static Gson buildGson() {
        gson = createGsonBuilder().create();
        return gson;
    }
}
