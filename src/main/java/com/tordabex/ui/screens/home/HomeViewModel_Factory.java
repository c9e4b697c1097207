/*
 * Builds HomeViewModel instances for Dagger. Each get() call asks both stored providers for their
 * current AppSession and ConnectionService and passes them, in that order, to the HomeViewModel
 * constructor through newInstance.
 */
package com.tordabex.ui.screens.home;

import com.tordabex.connection.ConnectionService;
import com.tordabex.util.AppSession;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  /**
   * The providers are read only inside get(), so dependencies are looked up per call; whether
   * repeated calls share an instance depends on each provider's binding.
   */
  private final Provider<AppSession> appSessionProvider;

  private final Provider<ConnectionService> connectionServiceProvider;

  public HomeViewModel_Factory(Provider<AppSession> appSessionProvider,
      Provider<ConnectionService> connectionServiceProvider) {
    this.appSessionProvider = appSessionProvider;
    this.connectionServiceProvider = connectionServiceProvider;
  }

  @Override
  public HomeViewModel get() {
    return newInstance(appSessionProvider.get(), connectionServiceProvider.get());
  }

  public static HomeViewModel_Factory create(Provider<AppSession> appSessionProvider,
      Provider<ConnectionService> connectionServiceProvider) {
    return new HomeViewModel_Factory(appSessionProvider, connectionServiceProvider);
  }

  /**
   * Builds the view model directly from ready dependencies, skipping the providers.
   */
  public static HomeViewModel newInstance(AppSession appSession,
      ConnectionService connectionService) {
    return new HomeViewModel(appSession, connectionService);
  }
}
