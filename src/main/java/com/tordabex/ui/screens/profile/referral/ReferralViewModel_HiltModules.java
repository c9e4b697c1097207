/*
 * Registers ReferralViewModel for Hilt's view-model lookup. BindsModule maps its fully qualified
 * class name to the injected instance as a ViewModel, and KeyModule adds the identical name to the
 * key set. Keeping both literals equal is what links the key to its map entry.
 */
package com.tordabex.ui.screens.profile.referral;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class ReferralViewModel_HiltModules {
  private ReferralViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Exposes the injected ReferralViewModel as the ViewModel value under the class-name key,
     * without building anything new.
     */
    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("com.tordabex.ui.screens.profile.referral.ReferralViewModel")
    public abstract ViewModel binds(ReferralViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.tordabex.ui.screens.profile.referral.ReferralViewModel";
    }
  }
}
