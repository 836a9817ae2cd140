package e.a.a.a;

import java.util.Iterator;

/**
 * Iterator over Object whose y() returns typed f_2 elements, so callers need not cast next().
 */
public interface g_2 extends Iterator<Object> {
   @Override
   boolean hasNext();

   f_2 y();
}
