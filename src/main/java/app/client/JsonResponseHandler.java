package app.client;

import d.e.a.a.x;

import java.lang.reflect.Type;

public class JsonResponseHandler<T> extends x {

    private d.c.c.e_2 gson;
    private Class<T> responseClass;
    private Type responseType;
    private ResponseCallback<T> callback;

    public JsonResponseHandler(d.c.c.e_2 gson, Class<T> responseClass, ResponseCallback<T> callback) {
        this.gson = gson;
        this.callback = callback;
        this.responseClass = responseClass;
    }

    public JsonResponseHandler(d.c.c.e_2 gson, Type responseType, ResponseCallback<T> callback) {
        this.gson = gson;
        this.callback = callback;
        this.responseType = responseType;
    }

    @Override
    public void a(int statusCode, e.a.a.a.e_2[] headers, String response) {
        T result;
        try {
            if (responseType != null) {
                result = gson.a(response, responseType);
            }
            else {
                result = gson.a(response, responseClass);
            }
        }
        catch (Exception e) {
            this.callback.onFailure(-1, e);
            return;
        }
        this.callback.onSuccess(result);
    }

    @Override
    public void a(int statusCode, e.a.a.a.e_2[] headers, String response, Throwable cause) {
        this.callback.onFailure(statusCode, cause);
    }
}
