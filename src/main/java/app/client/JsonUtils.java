package app.client;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;

public class JsonUtils {

    private static com.google.gson.Gson gson;

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    public static com.google.gson.GsonBuilder createGsonBuilder() {
        com.google.gson.GsonBuilder gsonBuilder = new com.google.gson.GsonBuilder();
        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        gsonBuilder.registerTypeAdapter(Date.class, new com.google.gson.JsonDeserializer<Date>() {

            @Override
            public Date deserialize(com.google.gson.JsonElement json, Type typeOfT, com.google.gson.JsonDeserializationContext context) {
                return new Date(json.getAsJsonPrimitive().getAsLong());
            }
        });
        return gsonBuilder;
    }

    public static boolean isBlank(String text) {
        return (text == null) || (text.trim().length() == 0);
    }

    public static com.google.gson.Gson getGson() {
        return gson != null ? gson : buildGson();
    }

    private static com.google.gson.Gson buildGson() {
        gson = createGsonBuilder().create();
        return gson;
    }
}
