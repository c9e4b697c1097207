/*
 * Exposes SubViewModel to Hilt through two Dagger modules. BindsModule binds the view model into a
 * string-keyed ViewModel map. KeyModule adds the identical class-name string to the set of keys.
 */
package com.tordabex.ui.screens.sub;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class SubViewModel_HiltModules {
  /**
   * The private constructors here and in both nested modules stop instantiation. Dagger uses only
   * the annotated members.
   */
  private SubViewModel_HiltModules() {
  }

  @Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("com.tordabex.ui.screens.sub.SubViewModel")
    public abstract ViewModel binds(SubViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.tordabex.ui.screens.sub.SubViewModel";
    }
  }
}
