package e.a.a.a;

import java.util.Iterator;

/**
 * Iterator over Object whose A() returns String elements.
 */
public interface h0 extends Iterator<Object> {
   String A();

   @Override
   boolean hasNext();
}
