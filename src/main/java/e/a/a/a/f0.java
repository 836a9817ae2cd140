package e.a.a.a;

/**
 * Returns a d0 and two strings. No method here declares checked exceptions.
 */
public interface f0 {
   d0 a();

   String i();

   String j();
}
