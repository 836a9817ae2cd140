package e.a.a.a;

/**
 * Because it extends HttpRequest, it also carries getRequestLine() and every header method of HttpMessage.
 */
public interface HttpEntityEnclosingRequest extends HttpRequest {
   HttpEntity getEntity();

   boolean expectContinue();
}
