/*
 * Hands the view model's key string to Dagger through one shared factory object. get and the
 * static provide both call KeyModule.provide and check the result is not null before returning it.
 */
package com.tordabex.ui.components.sheets;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ActivateTrialSheetViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static ActivateTrialSheetViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(ActivateTrialSheetViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * The nested holder means INSTANCE is created when create first touches it, following the JVM's
   * class initialization rules.
   */
  private static final class InstanceHolder {
    private static final ActivateTrialSheetViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ActivateTrialSheetViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
