package app.client;

import app.net.HttpMethod;

import d.c.c.n;
import d.c.c.r;
import d.e.a.a.s;

import e.a.a.a.l;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class DashboardRequest {

    public static class RequestDeserializer implements d.c.c.j_2<DashboardRequest> {

        @Override
        public DashboardRequest a(d.c.c.k json, Type typeOfT, d.c.c.i_2 context) {
            n request = json.h();
            String methodName = request.a("method").j();
            String url = request.a("url").j();
            n data = request.a("data").h();
            DashboardRequest res = new DashboardRequest(HttpMethod.valueOf(methodName), url, data);
            res.setAuthenticationRequired(request.a("authenticationRequired").f());
            for (d.c.c.k headerJson : request.a("headers").g()) {
                n header = headerJson.h();
                res.addHeader(header.a("name").j(), header.a("value").j());
            }
            return res;
        }
    }

    public static class RequestSerializer implements d.c.c.s<DashboardRequest> {

        @Override
        public d.c.c.k a(DashboardRequest src, Type typeOfSrc, r context) {
            if (src.formParams != null) {
                throw new IllegalArgumentException("Not yet implemented.");
            }
            else {
                n request = new n();
                request.a("method", src.method.toString());
                request.a("url", src.url);
                request.a("data", src.jsonBody);
                request.a("authenticationRequired", src.isAuthenticationRequired());
                d.c.c.h_2 headers = new d.c.c.h_2();
                for (e.a.a.a.e_2 header : src.getHeaders()) {
                    n headerJson = new n();
                    headerJson.a("name", header.getName());
                    headerJson.a("value", header.getValue());
                    headers.a(headerJson);
                }
                request.a("headers", headers);
                return request;
            }
        }
    }

    private HttpMethod method;
    private String url;
    private l body;
    private Map<String, e.a.a.a.e_2> headers = new HashMap<String, e.a.a.a.e_2>();
    private String contentType;
    private boolean authenticationRequired = true;
    private long timeout = Long.MIN_VALUE;
    private n jsonBody;
    private s formParams;

    public DashboardRequest(HttpMethod method, String url) {
        this.method = method;
        this.url = url;
    }

    public DashboardRequest(HttpMethod method, String url, n jsonBody) {
        this(method, url);
        try {
            body = new e.a.a.a.k0.t.a(new JsonStringEntity(jsonBody));
        }
        catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        this.jsonBody = jsonBody;
        setContentType("application/json");
    }

    public DashboardRequest(HttpMethod method, String url, s formParams) {
        this(method, url);
        this.formParams = formParams;
    }

    public DashboardRequest(HttpMethod method, String url, Object jsonObject) {
        this(method, url, JsonUtils.getGson().b(jsonObject).h());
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

    public void addHeader(e.a.a.a.e_2 header) {
        headers.put(header.getName(), header);
    }

    public void addHeader(String name, String value) {
        addHeader(new e.a.a.a.t0.b_2(name, value));
    }

    public void setAuthenticationRequired(boolean authenticationRequired) {
        this.authenticationRequired = authenticationRequired;
    }

    public void addHeaders(e.a.a.a.e_2[] headers) {
        for (int i = 0; i < headers.length; i++) {
            addHeader(headers[i]);
        }
    }

    public l getBody() {
        return body;
    }

    public e.a.a.a.e_2[] getHeaders() {
        return headers.values().toArray(new e.a.a.a.e_2[headers.size()]);
    }

    public HttpMethod getMethod() {
        return method;
    }

    public s getFormParams() {
        return formParams;
    }

    public long getTimeout() {
        return timeout;
    }

    public String getUrl() {
        return url;
    }

    public boolean hasTimeout() {
        return timeout != Integer.MIN_VALUE;
    }

    public boolean isAuthenticationRequired() {
        return authenticationRequired;
    }

    public String toString() {
        return "DashboardRequest [method=" + method + ", url=" + url + "]";
    }
}
