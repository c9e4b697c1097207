/*
 * Wraps KeyModule's class-name string in a Dagger Factory, and get and provide both return it
 * after a non-null check. The class has no fields, so create hands out one shared instance.
 */
package com.tordabex.ui.screens.profile.qrscan;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class QrScanViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static QrScanViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(QrScanViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * The nested holder creates INSTANCE lazily, on the first create call, and relies on JVM class
   * initialization for one-time setup.
   */
  private static final class InstanceHolder {
    private static final QrScanViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new QrScanViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
