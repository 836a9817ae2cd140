/*
 * Connection contract with socket timeout, staleness and open checks. Its close throws no checked
 * exception, while shutdown may throw IOException.
 */
package e.a.a.a;

import java.io.Closeable;
import java.io.IOException;

public interface HttpConnection extends Closeable {
   void setSocketTimeout(int timeout);

   @Override
   void close();

   boolean isStale();

   boolean isOpen();

   void shutdown() throws IOException;
}
