package app.client;

import d.e.a.a.x;

import java.io.IOException;

public class SyncResponseHandler extends x {

    private int statusCode;
    private String response;
    private Throwable error;

    @Override
    public void a(int statusCode, e.a.a.a.e_2[] headers, String response) {
        this.response = response;
        this.statusCode = statusCode;
    }

    @Override
    public void a(int statusCode, e.a.a.a.e_2[] headers, String response, Throwable cause) {
        this.response = response;
        error = cause;
        this.statusCode = statusCode;
    }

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
