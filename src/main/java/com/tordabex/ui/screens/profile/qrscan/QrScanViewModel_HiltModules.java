/*
 * Registers QrScanViewModel for Hilt's view-model lookup. BindsModule places the injected instance
 * in the ViewModel map keyed by its fully qualified class name, and KeyModule contributes that
 * same string to the key set. The entry and the key match only because both literals are
 * identical.
 */
package com.tordabex.ui.screens.profile.qrscan;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class QrScanViewModel_HiltModules {
  private QrScanViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * This adds no new object; the injected QrScanViewModel itself is exposed as the map's
     * ViewModel value.
     */
    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("com.tordabex.ui.screens.profile.qrscan.QrScanViewModel")
    public abstract ViewModel binds(QrScanViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.tordabex.ui.screens.profile.qrscan.QrScanViewModel";
    }
  }
}
