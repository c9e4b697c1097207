/*
 * Registers ActivateTrialSheetViewModel with Hilt's view model support. KeyModule adds a string
 * key to the Hilt view model key set, and BindsModule puts the view model into the Hilt view model
 * map under that same string, which is the class's fully qualified name.
 */
package com.tordabex.ui.components.sheets;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class ActivateTrialSheetViewModel_HiltModules {
  /**
   * The private constructor keeps this holder of the two nested modules from being instantiated.
   */
  private ActivateTrialSheetViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.tordabex.ui.components.sheets.ActivateTrialSheetViewModel";
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Binds supplies no instance of its own. The map entry comes from whatever binding provides
     * ActivateTrialSheetViewModel.
     */
    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("com.tordabex.ui.components.sheets.ActivateTrialSheetViewModel")
    public abstract ViewModel binds(ActivateTrialSheetViewModel vm);
  }
}
