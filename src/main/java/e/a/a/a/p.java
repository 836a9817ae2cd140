package e.a.a.a;

import java.net.InetAddress;

/**
 * Extends j_2 with an int accessor and an InetAddress accessor.
 */
public interface p extends j_2 {
   int j();

   InetAddress k();
}
