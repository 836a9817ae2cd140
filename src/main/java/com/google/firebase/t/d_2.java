package com.google.firebase.t;

import com.google.firebase.components.n;
import com.google.firebase.components.v;

import java.util.Iterator;
import java.util.Set;

/**
 * Implementation of {@link i_2} that reports the versions of the libraries provided as
 * {@link g_2} components, followed by the versions held by {@link e_2}.
 */
public class d_2 implements i_2 {

  private final String a;

  private final e_2 b;

  d_2(Set<g_2> libraryVersions, e_2 registry) {
    // The library set is joined once here, so later changes to it are not reported. The registry
    // in b is read again on every call to a().
    this.a = a(libraryVersions);
    this.b = registry;
  }

  // Joins the entries as "name/version" pairs separated by spaces.
  private static String a(Set<g_2> libraryVersions) {
    StringBuilder sb = new StringBuilder();
    for (Iterator<g_2> iterator = libraryVersions.iterator(); iterator.hasNext(); ) {
      g_2 version = iterator.next();
      sb.append(version.a()).append('/').append(version.b());
      if (iterator.hasNext()) {
        sb.append(' ');
      }
    }
    return sb.toString();
  }

  public static n<i_2> b() {
    n.b_2<i_2> builder = n.a(i_2.class);
    builder.a(v.e(g_2.class));
    builder.a(container -> new d_2(container.b(g_2.class), e_2.b()));
    return builder.b();
  }

  @Override
  public String a() {
    // Without this check an empty registry would leave a trailing space after the library list.
    if (b.a().isEmpty()) {
      return a;
    }
    return a + ' ' + d_2.a(b.a());
  }

}
