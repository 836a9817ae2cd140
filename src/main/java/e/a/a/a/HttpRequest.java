/*
 * Adds only the request line to HttpMessage's header methods.
 */
package e.a.a.a;

public interface HttpRequest extends HttpMessage {
   RequestLine getRequestLine();
}
