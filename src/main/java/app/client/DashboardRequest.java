package app.client;

import app.net.HttpMethod;

import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.HttpEntity;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class DashboardRequest {

    public static class RequestDeserializer implements com.google.gson.JsonDeserializer<DashboardRequest> {

        @Override
        public DashboardRequest deserialize(com.google.gson.JsonElement json, Type typeOfT, com.google.gson.JsonDeserializationContext context) {
            JsonObject request = json.getAsJsonObject();
            String methodName = request.get("method").getAsString();
            String url = request.get("url").getAsString();
            com.google.gson.JsonElement data = request.get("data");
            DashboardRequest res = data == null || data.isJsonNull() ? new DashboardRequest(HttpMethod.valueOf(methodName), url)
                    : new DashboardRequest(HttpMethod.valueOf(methodName), url, data.getAsJsonObject());
            res.setAuthenticationRequired(request.get("authenticationRequired").getAsBoolean());
            for (com.google.gson.JsonElement headerJson : request.get("headers").getAsJsonArray()) {
                JsonObject header = headerJson.getAsJsonObject();
                res.addHeader(header.get("name").getAsString(), header.get("value").getAsString());
            }
            return res;
        }
    }

    public static class RequestSerializer implements com.google.gson.JsonSerializer<DashboardRequest> {

        @Override
        public com.google.gson.JsonElement serialize(DashboardRequest src, Type typeOfSrc, JsonSerializationContext context) {
            if (src.formParams != null) {
                throw new IllegalArgumentException("Not yet implemented.");
            }
            else {
                JsonObject request = new JsonObject();
                request.addProperty("method", src.method.toString());
                request.addProperty("url", src.url);
                request.add("data", src.jsonBody);
                request.addProperty("authenticationRequired", src.isAuthenticationRequired());
                com.google.gson.JsonArray headers = new com.google.gson.JsonArray();
                for (cz.msebera.android.httpclient.Header header : src.getHeaders()) {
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
    private Map<String, cz.msebera.android.httpclient.Header> headers = new HashMap<String, cz.msebera.android.httpclient.Header>();
    private String contentType;
    private boolean authenticationRequired = true;
    private long timeout = Long.MIN_VALUE;
    private JsonObject jsonBody;
    private RequestParams formParams;

    public DashboardRequest(HttpMethod method, String url) {
        this.method = method;
        this.url = url;
    }

    public DashboardRequest(HttpMethod method, String url, JsonObject jsonBody) {
        this(method, url);
        try {
            body = new cz.msebera.android.httpclient.client.entity.GzipCompressingEntity(new JsonStringEntity(jsonBody));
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

    public void addHeader(cz.msebera.android.httpclient.Header header) {
        headers.put(header.getName(), header);
    }

    public void addHeader(String name, String value) {
        addHeader(new cz.msebera.android.httpclient.message.BasicHeader(name, value));
    }

    public void setAuthenticationRequired(boolean authenticationRequired) {
        this.authenticationRequired = authenticationRequired;
    }

    public void addHeaders(cz.msebera.android.httpclient.Header[] headers) {
        for (int i = 0; i < headers.length; i++) {
            addHeader(headers[i]);
        }
    }

    public HttpEntity getBody() {
        return body;
    }

    public cz.msebera.android.httpclient.Header[] getHeaders() {
        return headers.values().toArray(new cz.msebera.android.httpclient.Header[headers.size()]);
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
