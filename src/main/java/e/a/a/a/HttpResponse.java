package e.a.a.a;

import cz.msebera.android.httpclient.StatusLine;

/**
 * Compared with HttpMessage, it adds a getter and setter for its HttpEntity and a StatusLine accessor.
 */
public interface HttpResponse extends HttpMessage {
   void setEntity(HttpEntity entity);

   HttpEntity getEntity();

   StatusLine getStatusLine();
}
