package e.a.a.a;

/**
 * Because it extends r, it also carries j() and every header method of q.
 */
public interface m extends r {
   l h();

   boolean k();
}
