package e.a.a.a;

import java.util.Iterator;

/**
 * Iterator over Object whose nextToken() returns String elements.
 */
public interface TokenIterator extends Iterator<Object> {
   String nextToken();

   @Override
   boolean hasNext();
}
