package e.a.a.a;

import cz.msebera.android.httpclient.ProtocolVersion;
import java.io.Serializable;

public final class w extends ProtocolVersion implements Serializable {
   public static final w h = new w(0, 9);
   public static final w i = new w(1, 0);
   public static final w j = new w(1, 1);

   public w(int major, int minor) {
      super("HTTP", major, minor);
   }

   /**
    * Returns this instance when major and minor match its own. Versions 0.9, 1.0 and 1.1 reuse the
    * shared constants. Any other version gets a new instance.
    */
   @Override
   public ProtocolVersion forVersion(int major, int minor) {
      ProtocolVersion version;
      if(major == this.major && minor == this.minor) {
         version = this;
      } else if(major == 1 && minor == 0) {
         version = i;
      } else if(major == 1 && minor == 1) {
         version = j;
      } else if(major == 0 && minor == 9) {
         version = h;
      } else {
         version = new w(major, minor);
      }

      return version;
   }
}
