/*
 * Builds SplashViewModel objects for Dagger from providers of AppSession, ServerRepository and
 * ApiConnector. The constructor and create() only store the three providers. Each get() then reads
 * every provider and passes the values to newInstance, which calls the SplashViewModel
 * constructor.
 */
package com.tordabex.ui.screens.splash;

import com.tordabex.network.ApiConnector;
import com.tordabex.network.repository.ServerRepository;
import com.tordabex.util.AppSession;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SplashViewModel_Factory implements Factory<SplashViewModel> {
  private final Provider<AppSession> appSessionProvider;

  private final Provider<ServerRepository> serverRepositoryProvider;

  private final Provider<ApiConnector> apiConnectorProvider;

  public SplashViewModel_Factory(Provider<AppSession> appSessionProvider,
      Provider<ServerRepository> serverRepositoryProvider,
      Provider<ApiConnector> apiConnectorProvider) {
    this.appSessionProvider = appSessionProvider;
    this.serverRepositoryProvider = serverRepositoryProvider;
    this.apiConnectorProvider = apiConnectorProvider;
  }

  @Override
  public SplashViewModel get() {
    // Every call queries all three providers again, so the view model gets whatever each provider
    // returns at that moment, not values fixed when the factory was built. Arguments are evaluated
    // left to right, so if one provider throws, the ones after it are not called.
    return newInstance(appSessionProvider.get(), serverRepositoryProvider.get(), apiConnectorProvider.get());
  }

  public static SplashViewModel_Factory create(Provider<AppSession> appSessionProvider,
      Provider<ServerRepository> serverRepositoryProvider,
      Provider<ApiConnector> apiConnectorProvider) {
    return new SplashViewModel_Factory(appSessionProvider, serverRepositoryProvider, apiConnectorProvider);
  }

  public static SplashViewModel newInstance(AppSession appSession, ServerRepository serverRepository,
      ApiConnector apiConnector) {
    return new SplashViewModel(appSession, serverRepository, apiConnector);
  }
}
