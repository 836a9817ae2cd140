/*
 * Captures the outcome of a request run synchronously, so the caller can read it after the call
 * returns, either as text or as an exception.
 */
package app.client;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;

public class SyncResponseHandler extends TextHttpResponseHandler {

    private int statusCode;
    private String response;
    private Throwable error;

    @Override
    public void onSuccess(int statusCode, Header[] headers, String response) {
        this.response = response;
        this.statusCode = statusCode;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String response, Throwable cause) {
        this.response = response;
        error = cause;
        this.statusCode = statusCode;
    }

    /**
     * Status 0 means no HTTP response arrived and becomes an IOException. Any other failure
     * becomes an HttpException with the body; for example, a 500 with body oops gives statusCode
     * 500 and responseBody oops.
     */
    public String getResultOrThrow() throws HttpException, IOException {
        if (error != null) {
            if (statusCode == 0) {
                throw new IOException(error.getMessage());
            }
            else {
                throw new HttpException(error, response, statusCode);
            }
        }
        else {
            return response;
        }
    }
}
