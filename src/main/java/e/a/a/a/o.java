package e.a.a.a;

import java.io.Serializable;
import java.util.Locale;

/**
 * Host, port and scheme. Equality and hashing use the lowercased host and scheme, so "HOST" equals
 * "host". a() and the string forms keep the original spelling.
 */
public final class o implements Cloneable, Serializable {
   protected final String e_4;
   protected final String f;
   protected final String h;
   protected final int g;

   public o(String hostname, int port) {
      this(hostname, port, (String)null);
   }

   /**
    * A null scheme becomes "http". Locale.ENGLISH keeps lowercasing independent of the device
    * locale; a Turkish locale, for example, would change how 'I' is lowercased.
    */
   public o(String hostname, int port, String scheme) {
      cz.msebera.android.httpclient.util.Args.notBlank(hostname, "Host name");
      this.e_4 = hostname;
      this.f = hostname.toLowerCase(Locale.ENGLISH);
      if(scheme != null) {
         this.h = scheme.toLowerCase(Locale.ENGLISH);
      } else {
         this.h = "http";
      }

      this.g = port;
   }

   public String a() {
      return this.e_4;
   }

   public int b() {
      return this.g;
   }

   public String c() {
      return this.h;
   }

   @Override
   public Object clone() throws CloneNotSupportedException {
      return super.clone();
   }

   /**
    * Port -1 means unset and yields just the host. Otherwise the result is "host:8080". The +6
    * leaves room for ':' and five port digits.
    */
   public String d() {
      if(this.g != -1) {
         return (new StringBuilder(this.e_4.length() + 6)).append(this.e_4).append(":")
               .append(Integer.toString(this.g)).toString();
      } else {
         return this.e_4;
      }
   }

   public String h() {
      StringBuilder builder = new StringBuilder();
      builder.append(this.h);
      builder.append("://");
      builder.append(this.e_4);
      if(this.g != -1) {
         builder.append(':');
         builder.append(Integer.toString(this.g));
      }

      return builder.toString();
   }

   @Override
   public String toString() {
      return this.h();
   }

   @Override
   public boolean equals(Object other) {
      boolean equal = true;
      if(this == other) {
         equal = true;
      } else if(!(other instanceof o)) {
         equal = false;
      } else {
         o host = (o)other;
         if(!this.f.equals(host.f) || this.g != host.g || !this.h.equals(host.h)) {
            equal = false;
         }
      }

      return equal;
   }

   @Override
   public int hashCode() {
      // Must hash the same fields equals compares: lowercased host, port and lowercased scheme.
      int withHost = cz.msebera.android.httpclient.util.LangUtils.hashCode(17, this.f);
      int withPort = cz.msebera.android.httpclient.util.LangUtils.hashCode(withHost, this.g);
      return cz.msebera.android.httpclient.util.LangUtils.hashCode(withPort, this.h);
   }
}
