/*
 * Adapts text response callbacks to a typed ResponseCallback. A successful body is parsed into T
 * with the given Gson, using the Type when one was given and the Class otherwise. Failures pass
 * their status and cause straight through.
 */
package app.client;

import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;

public class JsonResponseHandler<T> extends TextHttpResponseHandler {

    private Gson gson;
    private Class<T> responseClass;
    private Type responseType;
    private ResponseCallback<T> callback;

    public JsonResponseHandler(Gson gson, Class<T> responseClass, ResponseCallback<T> callback) {
        this.gson = gson;
        this.callback = callback;
        this.responseClass = responseClass;
    }

    public JsonResponseHandler(Gson gson, Type responseType, ResponseCallback<T> callback) {
        this.gson = gson;
        this.callback = callback;
        this.responseType = responseType;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String response) {
        T result;
        try {
            if (responseType != null) {
                result = gson.fromJson(response, responseType);
            }
            else {
                result = gson.fromJson(response, responseClass);
            }
        }
        catch (Exception e) {
            // Any parse error is reported as code -1 together with the exception, and onSuccess is
            // then skipped.
            this.callback.onFailure(-1, e);
            return;
        }
        this.callback.onSuccess(result);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String response, Throwable cause) {
        // The response body text is dropped; only the status and cause reach the callback.
        this.callback.onFailure(statusCode, cause);
    }
}
