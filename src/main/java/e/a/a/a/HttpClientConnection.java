package e.a.a.a;

import java.io.IOException;

/**
 * HttpEntityEnclosingRequest extends HttpRequest; the request's head and its entity are sent by separate calls.
 */
public interface HttpClientConnection extends HttpConnection {
   void sendRequestEntity(HttpEntityEnclosingRequest request) throws IOException;

   void sendRequestHeader(HttpRequest request) throws IOException;

   void receiveResponseEntity(HttpResponse response);

   boolean isResponseAvailable(int timeout) throws IOException;

   void flush() throws IOException;

   HttpResponse receiveResponseHeader();
}
