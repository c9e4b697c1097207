/*
 * Registers ProtocolViewModel with Hilt's view-model lookup in two halves. BindsModule puts the
 * injected instance into a ViewModel map under its fully qualified class name, and KeyModule adds
 * that same name to the key set. The two string literals are identical, and that is what ties the
 * map entry to the key-set entry.
 */
package com.tordabex.ui.screens.profile.protocol;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class ProtocolViewModel_HiltModules {
  /**
   * Private constructors here and in both nested modules prevent instantiation, because the outer
   * class only groups the modules.
   */
  private ProtocolViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("com.tordabex.ui.screens.profile.protocol.ProtocolViewModel")
    public abstract ViewModel binds(ProtocolViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.tordabex.ui.screens.profile.protocol.ProtocolViewModel";
    }
  }
}
