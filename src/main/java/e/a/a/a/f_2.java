package e.a.a.a;

/**
 * a is overloaded. Lookup by int index and lookup by String name each yield a single z.
 */
public interface f_2 {
   int a();

   z a(int index);

   z a(String name);

   z[] d();

   String getName();

   String getValue();
}
