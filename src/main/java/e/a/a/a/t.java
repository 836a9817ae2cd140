package e.a.a.a;

import cz.msebera.android.httpclient.StatusLine;

/**
 * Compared with q, it adds a getter and setter for l and a StatusLine accessor n().
 */
public interface t extends q {
   void a(l entity);

   l h();

   StatusLine n();
}
