package e.a.a.a;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.ProtocolVersion;

/**
 * Header container. The accessor b() and the setter taking HttpParams are deprecated; use the
 * name- and Header-based methods.
 */
public interface q {
   ProtocolVersion a();

   h_2 a(String name);

   void a(Header header);

   /** @deprecated */
   @Deprecated
   void a(cz.msebera.android.httpclient.params.HttpParams params);

   void a(String name, String value);

   void a(Header[] headers);

   /** @deprecated */
   @Deprecated
   cz.msebera.android.httpclient.params.HttpParams b();

   void b(Header header);

   void b(String name);

   void b(String name, String value);

   boolean c(String name);

   Header[] c();

   Header d(String name);

   h_2 d();

   Header[] e(String name);
}
