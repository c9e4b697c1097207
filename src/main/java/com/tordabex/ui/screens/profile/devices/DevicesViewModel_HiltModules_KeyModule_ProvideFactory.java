/*
 * Exposes DevicesViewModel_HiltModules.KeyModule.provide as a Dagger Factory of String. Both get()
 * and provide() return the view model's key after a null check, and create() returns a single
 * shared instance.
 */
package com.tordabex.ui.screens.profile.devices;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DevicesViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static DevicesViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // Fails fast with NullPointerException if the provides method ever yields null.
    return Preconditions.checkNotNullFromProvides(DevicesViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * The holder class is initialized on first use, giving one lazily created factory without
   * synchronization.
   */
  private static final class InstanceHolder {
    private static final DevicesViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DevicesViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
