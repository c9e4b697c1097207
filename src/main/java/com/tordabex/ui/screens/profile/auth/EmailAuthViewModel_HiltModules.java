/*
 * Registers EmailAuthViewModel with Hilt's view model lookup. Its ViewModel binding goes into the
 * map under its fully qualified class name, and KeyModule contributes that same name to the key
 * set.
 */
package com.tordabex.ui.screens.profile.auth;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class EmailAuthViewModel_HiltModules {
  private EmailAuthViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * The key string here and the string returned by KeyModule.provide must match exactly.
     */
    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("com.tordabex.ui.screens.profile.auth.EmailAuthViewModel")
    public abstract ViewModel binds(EmailAuthViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.tordabex.ui.screens.profile.auth.EmailAuthViewModel";
    }
  }
}
