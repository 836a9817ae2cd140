/*
 * Typed result callback that receives either a parsed response or an error code with its cause.
 */
package app.client;

public interface ResponseCallback<T> {

    
    public void onSuccess(T response);
    
    public void onFailure(int errorCode, Throwable cause);
    
}
