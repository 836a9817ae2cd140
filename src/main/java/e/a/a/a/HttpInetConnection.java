package e.a.a.a;

import java.net.InetAddress;

/**
 * Extends HttpConnection with an int accessor and an InetAddress accessor.
 */
public interface HttpInetConnection extends HttpConnection {
   int j();

   InetAddress k();
}
