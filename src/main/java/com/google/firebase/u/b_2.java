package com.google.firebase.u;

import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.n;
import com.google.firebase.components.s;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the factory of every named component so that {@link c_2} holds the component's name
 * while its instances are being created.
 */
public class b_2 implements s {

  @Override
  public List<n<?>> a(ComponentRegistrar registrar) {
    List<n<?>> modified = new ArrayList<>();
    for (n<?> component : registrar.getComponents()) {
      n<?> wrapped = component;
      final String name = component.c();
      // Components without a name are passed through unchanged.
      if (name != null) {
        final n<?> original = component;
        wrapped =
            original.a(
                container -> {
                  // The name is set before the factory runs and cleared in finally, so it never
                  // outlives the call, even when the factory throws.
                  try {
                    c_2.a(name);
                    return original.b().a(container);
                  } finally {
                    c_2.a();
                  }
                });
      }
      modified.add(wrapped);
    }
    return modified;
  }
}
