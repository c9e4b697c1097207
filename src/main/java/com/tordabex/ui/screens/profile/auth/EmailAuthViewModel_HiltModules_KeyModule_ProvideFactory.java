/*
 * Exposes EmailAuthViewModel_HiltModules.KeyModule.provide as a Dagger Factory of String. Both
 * get() and provide() return the view model's key after a null check, and create() returns one
 * shared instance.
 */
package com.tordabex.ui.screens.profile.auth;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class EmailAuthViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static EmailAuthViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // Throws NullPointerException if the provides method returns null, instead of letting null
    // enter the key set.
    return Preconditions.checkNotNullFromProvides(EmailAuthViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * The JVM initializes this holder on the first create() call, which makes a single lazily built
   * instance without locking.
   */
  private static final class InstanceHolder {
    private static final EmailAuthViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new EmailAuthViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
