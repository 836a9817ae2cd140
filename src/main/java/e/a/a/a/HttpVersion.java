/*
 * HTTP protocol version type with shared constants for 0.9, 1.0 and 1.1.
 */
package e.a.a.a;

import cz.msebera.android.httpclient.ProtocolVersion;
import java.io.Serializable;

public final class HttpVersion extends ProtocolVersion implements Serializable {
   public static final HttpVersion HTTP_0_9 = new HttpVersion(0, 9);
   public static final HttpVersion HTTP_1_0 = new HttpVersion(1, 0);
   public static final HttpVersion HTTP_1_1 = new HttpVersion(1, 1);

   public HttpVersion(int major, int minor) {
      super("HTTP", major, minor);
   }

   /**
    * Returns this when both numbers match, otherwise a shared constant for 1.0, 1.1 or 0.9,
    * otherwise a new instance. For example, forVersion(1, 1) on HTTP_1_0 gives HTTP_1_1, and (2,
    * 0) gives a new object.
    */
   @Override
   public ProtocolVersion forVersion(int major, int minor) {
      ProtocolVersion version;
      if(major == this.major && minor == this.minor) {
         version = this;
      } else if(major == 1 && minor == 0) {
         version = HTTP_1_0;
      } else if(major == 1 && minor == 1) {
         version = HTTP_1_1;
      } else if(major == 0 && minor == 9) {
         version = HTTP_0_9;
      } else {
         version = new HttpVersion(major, minor);
      }

      return version;
   }
}
