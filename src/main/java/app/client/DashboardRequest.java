/*
 * Describes one HTTP call to the dashboard server: its method, relative URL and headers, an
 * optional gzip-compressed JSON body or form parameters, whether a bearer token is required, and
 * an optional timeout value. DashboardClient reads these fields to build the actual request. The
 * nested serializer and deserializer let RequestQueue store pending requests as JSON in
 * SharedPreferences and rebuild them later.
 */
package app.client;

import app.net.HttpMethod;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.client.entity.GzipCompressingEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class DashboardRequest {

    /**
     * Rebuilds a request from the JSON written by RequestSerializer. When data is present and not
     * null it goes through the JSON-body constructor, so the gzip entity and content type are
     * recreated. Throws if method, url, authenticationRequired or headers is missing, or if method
     * names no HttpMethod constant.
     */
    public static class RequestDeserializer implements JsonDeserializer<DashboardRequest> {

        @Override
        public DashboardRequest deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            JsonObject request = json.getAsJsonObject();
            String methodName = request.get("method").getAsString();
            String url = request.get("url").getAsString();
            JsonElement data = request.get("data");
            DashboardRequest res = data == null || data.isJsonNull() ? new DashboardRequest(HttpMethod.valueOf(methodName), url)
                    : new DashboardRequest(HttpMethod.valueOf(methodName), url, data.getAsJsonObject());
            res.setAuthenticationRequired(request.get("authenticationRequired").getAsBoolean());
            for (JsonElement headerJson : request.get("headers").getAsJsonArray()) {
                JsonObject header = headerJson.getAsJsonObject();
                res.addHeader(header.get("name").getAsString(), header.get("value").getAsString());
            }
            return res;
        }
    }

    /**
     * Writes only method, url, data, authenticationRequired and headers. Because timeout is not
     * written, a restored request reports hasTimeout as false. Requests built from form parameters
     * throw IllegalArgumentException, so they cannot be persisted.
     */
    public static class RequestSerializer implements JsonSerializer<DashboardRequest> {

        @Override
        public JsonElement serialize(DashboardRequest src, Type typeOfSrc, JsonSerializationContext context) {
            if (src.formParams != null) {
                throw new IllegalArgumentException("Not yet implemented.");
            }
            else {
                JsonObject request = new JsonObject();
                request.addProperty("method", src.method.toString());
                request.addProperty("url", src.url);
                request.add("data", src.jsonBody);
                request.addProperty("authenticationRequired", src.isAuthenticationRequired());
                JsonArray headers = new JsonArray();
                for (Header header : src.getHeaders()) {
                    JsonObject headerJson = new JsonObject();
                    headerJson.addProperty("name", header.getName());
                    headerJson.addProperty("value", header.getValue());
                    headers.add(headerJson);
                }
                request.add("headers", headers);
                return request;
            }
        }
    }

    private HttpMethod method;
    private String url;
    private HttpEntity body;
    /**
     * Keyed by header name, so adding a header with an existing name replaces the earlier one;
     * getHeaders returns headers in HashMap order.
     */
    private Map<String, Header> headers = new HashMap<String, Header>();
    private String contentType;
    private boolean authenticationRequired = true;
    /**
     * Long.MIN_VALUE means no timeout is set, which is what hasTimeout checks.
     */
    private long timeout = Long.MIN_VALUE;
    /**
     * Kept alongside the compressed body; the serializer writes this object, not the entity.
     */
    private JsonObject jsonBody;
    private RequestParams formParams;

    public DashboardRequest(HttpMethod method, String url) {
        this.method = method;
        this.url = url;
    }

    /**
     * The body is UTF-8 JSON, gzip-compressed, and its content type is application/json.
     */
    public DashboardRequest(HttpMethod method, String url, JsonObject jsonBody) {
        this(method, url);
        try {
            body = new GzipCompressingEntity(new JsonStringEntity(jsonBody));
        }
        catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        this.jsonBody = jsonBody;
        setContentType("application/json");
    }

    public DashboardRequest(HttpMethod method, String url, RequestParams formParams) {
        this(method, url);
        this.formParams = formParams;
    }

    /**
     * Converts any object with Gson; the result must be a JSON object, since getAsJsonObject
     * throws for arrays and primitives. A JsonObject or RequestParams argument selects the more
     * specific constructor instead.
     */
    public DashboardRequest(HttpMethod method, String url, Object jsonObject) {
        this(method, url, JsonUtils.getGson().toJsonTree(jsonObject).getAsJsonObject());
    }

    private void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getContentType() {
        return contentType;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public void addHeader(Header header) {
        headers.put(header.getName(), header);
    }

    public void addHeader(String name, String value) {
        addHeader(new BasicHeader(name, value));
    }

    public void setAuthenticationRequired(boolean authenticationRequired) {
        this.authenticationRequired = authenticationRequired;
    }

    /**
     * Same-name headers overwrite earlier ones; for example, a resent request gets its
     * Authorization header replaced rather than duplicated.
     */
    public void addHeaders(Header[] headers) {
        for (int i = 0; i < headers.length; i++) {
            addHeader(headers[i]);
        }
    }

    public HttpEntity getBody() {
        return body;
    }

    /**
     * Returns a new array on each call.
     */
    public Header[] getHeaders() {
        return headers.values().toArray(new Header[headers.size()]);
    }

    public HttpMethod getMethod() {
        return method;
    }

    public RequestParams getFormParams() {
        return formParams;
    }

    public long getTimeout() {
        return timeout;
    }

    public String getUrl() {
        return url;
    }

    public boolean hasTimeout() {
        return timeout != Long.MIN_VALUE;
    }

    public boolean isAuthenticationRequired() {
        return authenticationRequired;
    }

    public String toString() {
        return "DashboardRequest [method=" + method + ", url=" + url + "]";
    }
}
