/*
 * Builds MainViewModel for Dagger. It keeps one Provider per constructor dependency; get() takes a
 * value from each provider and passes them to newInstance, which calls the constructor. create()
 * is the static way to wire the factory, and newInstance() builds from dependencies already in
 * hand.
 */
package com.tordabex;

import com.tordabex.network.ApiConnector;
import com.tordabex.network.AppRabbitListener;
import com.tordabex.network.repository.UserRepository;
import com.tordabex.util.AppSession;
import com.tordabex.util.ServersProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MainViewModel_Factory implements Factory<MainViewModel> {
  private final Provider<ApiConnector> apiConnectorProvider;

  private final Provider<AppSession> appSessionProvider;

  private final Provider<ServersProvider> serversProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<AppRabbitListener> appRabbitListenerProvider;

  public MainViewModel_Factory(Provider<ApiConnector> apiConnectorProvider,
      Provider<AppSession> appSessionProvider, Provider<ServersProvider> serversProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<AppRabbitListener> appRabbitListenerProvider) {
    this.apiConnectorProvider = apiConnectorProvider;
    this.appSessionProvider = appSessionProvider;
    this.serversProvider = serversProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.appRabbitListenerProvider = appRabbitListenerProvider;
  }

  /**
   * Every call asks each provider again and returns a new MainViewModel, since nothing here caches
   * it; whether dependencies are shared depends on their own scopes.
   */
  @Override
  public MainViewModel get() {
    return newInstance(apiConnectorProvider.get(), appSessionProvider.get(), serversProvider.get(), userRepositoryProvider.get(), appRabbitListenerProvider.get());
  }

  public static MainViewModel_Factory create(Provider<ApiConnector> apiConnectorProvider,
      Provider<AppSession> appSessionProvider, Provider<ServersProvider> serversProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<AppRabbitListener> appRabbitListenerProvider) {
    return new MainViewModel_Factory(apiConnectorProvider, appSessionProvider, serversProvider, userRepositoryProvider, appRabbitListenerProvider);
  }

  /**
   * Arguments go straight to the constructor in its order, so changing that constructor means
   * matching changes here, in get() and in the provider fields.
   */
  public static MainViewModel newInstance(ApiConnector apiConnector, AppSession appSession,
      ServersProvider serversProvider, UserRepository userRepository,
      AppRabbitListener appRabbitListener) {
    return new MainViewModel(apiConnector, appSession, serversProvider, userRepository, appRabbitListener);
  }
}
