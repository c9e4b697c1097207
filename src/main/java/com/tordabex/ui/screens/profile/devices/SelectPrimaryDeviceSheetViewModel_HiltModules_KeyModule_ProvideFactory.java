/*
 * Exposes SelectPrimaryDeviceSheetViewModel_HiltModules.KeyModule.provide as a Dagger Factory of
 * String. get() and provide() both return the null-checked key, and create() returns one shared
 * instance.
 */
package com.tordabex.ui.screens.profile.devices;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class SelectPrimaryDeviceSheetViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static SelectPrimaryDeviceSheetViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // Throws NullPointerException if the provides method returns null, so no null key reaches the
    // set.
    return Preconditions.checkNotNullFromProvides(SelectPrimaryDeviceSheetViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * Initialized by the JVM on the first create() call, so the single instance is built lazily and
   * without locking.
   */
  private static final class InstanceHolder {
    private static final SelectPrimaryDeviceSheetViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SelectPrimaryDeviceSheetViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
