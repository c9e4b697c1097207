/*
 * Exposes KeyModule's class-name string as a Dagger Factory, and both get and the static provide
 * read it through a non-null check. The factory has no state, so create always returns one shared
 * instance.
 */
package com.tordabex.ui.screens.profile.protocol;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ProtocolViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static ProtocolViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(ProtocolViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * The holder defers building INSTANCE until create first touches it, and JVM class
   * initialization makes that happen exactly once.
   */
  private static final class InstanceHolder {
    private static final ProtocolViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ProtocolViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
