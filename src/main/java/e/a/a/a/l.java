package e.a.a.a;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Both the writing method a(OutputStream) and b() may throw IOException. l() is deprecated.
 */
public interface l {
   void a(OutputStream out) throws IOException;

   boolean a();

   InputStream b() throws IOException;

   e_2 h();

   boolean i();

   e_2 j();

   boolean k();

   @Deprecated
   void l() throws IOException;

   long m();
}
