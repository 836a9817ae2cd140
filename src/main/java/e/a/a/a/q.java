package e.a.a.a;

/**
 * Header container. The accessor b() and the setter taking e.a.a.a.u0.g_2 are deprecated; use the
 * name- and e_2-based methods.
 */
public interface q {
   d0 a();

   h_2 a(String name);

   void a(e_2 header);

   /** @deprecated */
   @Deprecated
   void a(e.a.a.a.u0.g_2 params);

   void a(String name, String value);

   void a(e_2[] headers);

   /** @deprecated */
   @Deprecated
   e.a.a.a.u0.g_2 b();

   void b(e_2 header);

   void b(String name);

   void b(String name, String value);

   boolean c(String name);

   e_2[] c();

   e_2 d(String name);

   h_2 d();

   e_2[] e(String name);
}
