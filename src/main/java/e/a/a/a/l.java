package e.a.a.a;

import cz.msebera.android.httpclient.Header;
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

   Header h();

   boolean i();

   Header j();

   boolean k();

   @Deprecated
   void l() throws IOException;

   long m();
}
