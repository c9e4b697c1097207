/*
 * Supplies the SubViewModel key string to Dagger by delegating to
 * SubViewModel_HiltModules.KeyModule.provide(). checkNotNullFromProvides rejects a null result.
 */
package com.tordabex.ui.screens.sub;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SubViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static SubViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(SubViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * Holder class for the single shared factory, which is created when the JVM initializes this
   * class on the first create() call.
   */
  private static final class InstanceHolder {
    private static final SubViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SubViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
