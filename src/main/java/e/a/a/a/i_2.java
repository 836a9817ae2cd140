package e.a.a.a;

import java.io.IOException;

/**
 * m extends r, so passing an m argument selects the m overload of a at compile time.
 */
public interface i_2 extends j_2 {
   void a(m request) throws IOException;

   void a(r request) throws IOException;

   void a(t response);

   boolean b(int timeout) throws IOException;

   void flush() throws IOException;

   t l();
}
