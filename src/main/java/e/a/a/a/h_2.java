package e.a.a.a;

import java.util.Iterator;

/**
 * Iterator over Object whose z() returns typed e_2 elements, so callers need not cast next().
 */
public interface h_2 extends Iterator<Object> {
   @Override
   boolean hasNext();

   e_2 z();
}
