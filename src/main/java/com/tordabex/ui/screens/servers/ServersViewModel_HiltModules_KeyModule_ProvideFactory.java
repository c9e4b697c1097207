/*
 * Wraps KeyModule's class-name string as a Dagger Factory, with get and provide both returning it
 * after a non-null check. The factory has no fields, so create hands out one shared instance.
 */
package com.tordabex.ui.screens.servers;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ServersViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static ServersViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(ServersViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * INSTANCE is created only when create first loads this holder, and JVM class initialization
   * ensures it is built once.
   */
  private static final class InstanceHolder {
    private static final ServersViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ServersViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
