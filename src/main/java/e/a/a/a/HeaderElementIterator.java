package e.a.a.a;

import java.util.Iterator;

/**
 * Iterator over Object whose nextElement() returns typed HeaderElement elements, so callers need not cast next().
 */
public interface HeaderElementIterator extends Iterator<Object> {
   @Override
   boolean hasNext();

   HeaderElement nextElement();
}
