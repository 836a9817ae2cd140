/*
 * String entity holding JSON encoded as UTF-8, whose content type header always reads
 * application/json with no charset parameter.
 */
package app.client;

import com.google.gson.JsonObject;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.io.UnsupportedEncodingException;

public class JsonStringEntity extends StringEntity {

    public JsonStringEntity(JsonObject content) throws UnsupportedEncodingException {
        this(content.toString());
    }

    public JsonStringEntity(String content) throws UnsupportedEncodingException {
        super(content, "UTF-8");
    }

    public Header getContentType() {
        return new BasicHeader("Content-Type", "application/json");
    }
}
