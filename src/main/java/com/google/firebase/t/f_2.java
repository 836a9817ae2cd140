package com.google.firebase.t;

public final class f_2 {

  /** Returns the version string of {@code g.d_2.i}, or null if that class is not available. */
  public static String a() {
    try {
      // If the class is absent at runtime, callers get null instead of an error.
      return g.d_2.i.toString();
    } catch (NoClassDefFoundError e) {
      return null;
    }
  }
}
