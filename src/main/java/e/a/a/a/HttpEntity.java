/*
 * Body of a message, handed out by getEntity on HttpResponse and HttpEntityEnclosingRequest. The
 * length comes back as a long, and the content type and encoding come back as Header objects.
 */
package e.a.a.a;

import cz.msebera.android.httpclient.Header;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Both writeTo(OutputStream) and getContent() may throw IOException. consumeContent() is deprecated.
 */
public interface HttpEntity {
   void writeTo(OutputStream out) throws IOException;

   boolean a();

   InputStream getContent() throws IOException;

   Header getContentEncoding();

   boolean i();

   Header getContentType();

   boolean k();

   @Deprecated
   void consumeContent() throws IOException;

   long getContentLength();
}
