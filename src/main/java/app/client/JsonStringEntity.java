package app.client;

import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;

public class JsonStringEntity extends cz.msebera.android.httpclient.entity.StringEntity {

    public JsonStringEntity(JsonObject content) throws UnsupportedEncodingException {
        this(content.toString());
    }

    public JsonStringEntity(String content) throws UnsupportedEncodingException {
        super(content, "UTF-8");
    }

    public cz.msebera.android.httpclient.Header getContentType() {
        return new cz.msebera.android.httpclient.message.BasicHeader("Content-Type", "application/json");
    }
}
