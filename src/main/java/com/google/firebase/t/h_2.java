package com.google.firebase.t;

import android.content.Context;

import com.google.firebase.components.n;
import com.google.firebase.components.v;

/**
 * Factory with static methods for creating {@link n} instances that provide {@link g_2} values.
 */
public class h_2 {

  public static n<?> a(
      final String libraryName, final a<Context> extractor) {
    n.b_2<g_2> builder = n.b(g_2.class);
    builder.a(v.c(Context.class));
    // The version is read inside the factory, so the Context comes from the container that builds
    // the component.
    builder.a(container -> {
      Context ctx = container.a(Context.class);
      return g_2.a(libraryName, extractor.a(ctx));
    });
    return builder.b();
  }

  public static n<?> a(String libraryName, final String version) {
    // A fixed version is registered as a ready value with no dependencies.
    return n.a(g_2.a(libraryName, version), g_2.class);
  }

  /** Extracts the library version from the context. */
  public interface a<T> {

    String a(T context);
  }
}
