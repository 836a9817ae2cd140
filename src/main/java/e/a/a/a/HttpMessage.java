/*
 * Base of HttpRequest and HttpResponse, so every request and response in this package has these
 * header methods. Headers can be added, set, removed or checked by name, or replaced as a whole
 * array, and headerIterator walks all of them or only those with one name.
 */
package e.a.a.a;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.ProtocolVersion;
import cz.msebera.android.httpclient.params.HttpParams;

/**
 * Header container. getParams() and setParams(HttpParams) are deprecated; use the
 * name- and Header-based methods.
 */
public interface HttpMessage {
   ProtocolVersion getProtocolVersion();

   HeaderIterator headerIterator(String name);

   void addHeader(Header header);

   /** @deprecated */
   @Deprecated
   void setParams(HttpParams params);

   void addHeader(String name, String value);

   void setHeaders(Header[] headers);

   /** @deprecated */
   @Deprecated
   HttpParams getParams();

   void b(Header header);

   void removeHeaders(String name);

   void setHeader(String name, String value);

   boolean containsHeader(String name);

   Header[] getAllHeaders();

   Header d(String name);

   HeaderIterator headerIterator();

   Header[] getHeaders(String name);
}
