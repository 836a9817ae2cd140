package e.a.a.a;

import cz.msebera.android.httpclient.util.Args;
import cz.msebera.android.httpclient.util.LangUtils;
import java.io.Serializable;
import java.util.Locale;

/**
 * Host, port and scheme. Equality and hashing use the lowercased host and scheme, so "HOST" equals
 * "host". getHostName() and the string forms keep the original spelling.
 */
public final class HttpHost implements Cloneable, Serializable {
   protected final String hostname;
   protected final String lcHostname;
   protected final String schemeName;
   protected final int port;

   public HttpHost(String hostname, int port) {
      this(hostname, port, null);
   }

   public HttpHost(String hostname, int port, String scheme) {
      // A blank host name is rejected; a null scheme becomes "http", so schemeName is never null
      // when equals and hashCode use it.
      Args.notBlank(hostname, "Host name");
      this.hostname = hostname;
      this.lcHostname = hostname.toLowerCase(Locale.ENGLISH);
      if(scheme != null) {
         this.schemeName = scheme.toLowerCase(Locale.ENGLISH);
      } else {
         this.schemeName = "http";
      }

      this.port = port;
   }

   public String getHostName() {
      return this.hostname;
   }

   public int getPort() {
      return this.port;
   }

   public String getSchemeName() {
      return this.schemeName;
   }

   @Override
   public Object clone() throws CloneNotSupportedException {
      return super.clone();
   }

   public String toHostString() {
      if(this.port != -1) {
         // The initial capacity leaves room for ':' and up to five port digits.
         return (new StringBuilder(this.hostname.length() + 6)).append(this.hostname).append(":")
               .append(Integer.toString(this.port)).toString();
      } else {
         return this.hostname;
      }
   }

   public String toURI() {
      StringBuilder builder = new StringBuilder();
      builder.append(this.schemeName);
      builder.append("://");
      builder.append(this.hostname);
      if(this.port != -1) {
         builder.append(':');
         builder.append(Integer.toString(this.port));
      }

      return builder.toString();
   }

   @Override
   public String toString() {
      return this.toURI();
   }

   @Override
   public boolean equals(Object other) {
      boolean equal = true;
      if(this == other) {
         equal = true;
      } else if(!(other instanceof HttpHost)) {
         equal = false;
      } else {
         HttpHost host = (HttpHost)other;
         if(!this.lcHostname.equals(host.lcHostname) || this.port != host.port || !this.schemeName.equals(host.schemeName)) {
            equal = false;
         }
      }

      return equal;
   }

   @Override
   public int hashCode() {
      // Hashes the same three fields that equals compares, so hosts equal by case-folded name also
      // share a hash code.
      int withHost = LangUtils.hashCode(17, this.lcHostname);
      int withPort = LangUtils.hashCode(withHost, this.port);
      return LangUtils.hashCode(withPort, this.schemeName);
   }
}
