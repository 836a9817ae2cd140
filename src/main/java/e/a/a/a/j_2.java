package e.a.a.a;

import java.io.Closeable;
import java.io.IOException;

/**
 * close() is redeclared without IOException, unlike Closeable. shutdown() can still throw it.
 */
public interface j_2 extends Closeable {
   void a(int timeout);

   @Override
   void close();

   boolean i();

   boolean isOpen();

   void shutdown() throws IOException;
}
