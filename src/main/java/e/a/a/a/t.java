package e.a.a.a;

/**
 * Compared with q, it adds a getter and setter for l and a g0 accessor n().
 */
public interface t extends q {
   void a(l entity);

   l h();

   g0 n();
}
