package e.a.a.a;

import cz.msebera.android.httpclient.Header;
import java.util.Iterator;

/**
 * Iterator over Object whose nextHeader() returns typed Header elements, so callers need not cast next().
 */
public interface HeaderIterator extends Iterator<Object> {
   @Override
   boolean hasNext();

   Header nextHeader();
}
