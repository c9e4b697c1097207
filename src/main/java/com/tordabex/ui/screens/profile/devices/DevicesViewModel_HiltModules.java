/*
 * Registers DevicesViewModel with Hilt's view model lookup. BindsModule maps its fully qualified
 * class name to the ViewModel binding, and KeyModule adds the same name to the key set.
 */
package com.tordabex.ui.screens.profile.devices;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class DevicesViewModel_HiltModules {
  private DevicesViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The key here must equal KeyModule.provide's string; both need updating together if the class
     * is renamed or moved.
     */
    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("com.tordabex.ui.screens.profile.devices.DevicesViewModel")
    public abstract ViewModel binds(DevicesViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.tordabex.ui.screens.profile.devices.DevicesViewModel";
    }
  }
}
