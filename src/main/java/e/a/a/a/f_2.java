package e.a.a.a;

import cz.msebera.android.httpclient.NameValuePair;

/**
 * a is overloaded. Lookup by int index and lookup by String name each yield a single NameValuePair.
 */
public interface f_2 {
   int a();

   NameValuePair a(int index);

   NameValuePair a(String name);

   NameValuePair[] d();

   String getName();

   String getValue();
}
