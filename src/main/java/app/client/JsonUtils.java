package app.client;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;

public class JsonUtils {

    private static d.c.c.e_2 gson;

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    public static d.c.c.f_2 createGsonBuilder() {
        d.c.c.f_2 gsonBuilder = new d.c.c.f_2();
        gsonBuilder.a("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        gsonBuilder.a(Date.class, new d.c.c.j_2<Date>() {

            @Override
            public Date a(d.c.c.k json, Type typeOfT, d.c.c.i_2 context) {
                return new Date(json.i().q());
            }
        });
        return gsonBuilder;
    }

    public static boolean isBlank(String text) {
        return (text == null) || (text.trim().length() == 0);
    }

    public static d.c.c.e_2 getGson() {
        return gson != null ? gson : buildGson();
    }

    private static d.c.c.e_2 buildGson() {
        gson = createGsonBuilder().a();
        return gson;
    }
}
