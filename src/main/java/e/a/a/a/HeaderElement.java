package e.a.a.a;

import cz.msebera.android.httpclient.NameValuePair;

/**
 * getParameter looks up by index, getParameterByName by name; each yields a single NameValuePair.
 */
public interface HeaderElement {
   int getParameterCount();

   NameValuePair getParameter(int index);

   NameValuePair getParameterByName(String name);

   NameValuePair[] getParameters();

   String getName();

   String getValue();
}
