/*
 * Checked exception for HTTP errors that carries the status code and the response body. The body
 * is also used as the exception message.
 */
package app.client;

public class HttpException extends Exception {

    private int statusCode;
    private String responseBody;
    private Throwable cause;

    public HttpException(String detailMessage, int statusCode) {
        super(detailMessage);
        this.responseBody = detailMessage;
        this.statusCode = statusCode;
    }

    public HttpException(Throwable cause, String detailMessage, int statusCode) {
        super(detailMessage, cause);
        this.cause = cause;
        this.responseBody = detailMessage;
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Null when the exception was built with the two-argument constructor.
     */
    public Throwable getErrorCause() {
        return cause;
    }

    public String getResponseBody() {
        return responseBody;
    }
}
