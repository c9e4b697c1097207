/*
 * Gives Dagger the view model's key string through a single shared factory object. get delegates
 * to the static provide, which calls KeyModule.provide and rejects a null result.
 */
package com.tordabex.ui.components.sheets;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class InfoScreenViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static InfoScreenViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(InfoScreenViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * The holder class delays creating INSTANCE until create first reads it.
   */
  private static final class InstanceHolder {
    private static final InfoScreenViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new InfoScreenViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
