package e.a.a.a;

import cz.msebera.android.httpclient.ProtocolVersion;

/**
 * Returns a ProtocolVersion and two strings. No method here declares checked exceptions.
 */
public interface RequestLine {
   ProtocolVersion getProtocolVersion();

   String i();

   String j();
}
