/*
 * Builds ServersViewModel for Dagger from five providers covering context, session, server source,
 * user repository and connection service. The constructor only stores the providers. Each get
 * resolves all five and passes the values, in constructor order, to the static newInstance, which
 * is the one place that calls new. create is a static shortcut that builds the factory, and
 * newInstance can be used directly when the dependencies are already resolved.
 */
package com.tordabex.ui.screens.servers;

import android.content.Context;

import com.tordabex.connection.ConnectionService;
import com.tordabex.network.repository.UserRepository;
import com.tordabex.util.AppSession;
import com.tordabex.util.ServersProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ServersViewModel_Factory implements Factory<ServersViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<AppSession> appSessionProvider;

  /**
   * Although it is named serversProvider, this holds a Provider of ServersProvider, so calling get
   * on it yields a ServersProvider object and not the servers themselves.
   */
  private final Provider<ServersProvider> serversProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<ConnectionService> connectionServiceProvider;

  /**
   * Fields are stored in the same order as the parameters, and get and newInstance keep that order
   * when building the view model.
   */
  public ServersViewModel_Factory(Provider<Context> contextProvider,
      Provider<AppSession> appSessionProvider, Provider<ServersProvider> serversProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<ConnectionService> connectionServiceProvider) {
    this.contextProvider = contextProvider;
    this.appSessionProvider = appSessionProvider;
    this.serversProvider = serversProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.connectionServiceProvider = connectionServiceProvider;
  }

  @Override
  public ServersViewModel get() {
    // The providers are resolved in the order context, session, ServersProvider, repository,
    // connection service, and a new ServersViewModel is returned on each call.
    return newInstance(contextProvider.get(), appSessionProvider.get(), serversProvider.get(), userRepositoryProvider.get(), connectionServiceProvider.get());
  }

  public static ServersViewModel_Factory create(Provider<Context> contextProvider,
      Provider<AppSession> appSessionProvider, Provider<ServersProvider> serversProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<ConnectionService> connectionServiceProvider) {
    return new ServersViewModel_Factory(contextProvider, appSessionProvider, serversProvider, userRepositoryProvider, connectionServiceProvider);
  }

  /**
   * Static, so code holding the five resolved dependencies can build the view model without
   * creating a factory.
   */
  public static ServersViewModel newInstance(Context context, AppSession appSession,
      ServersProvider serversProvider, UserRepository userRepository,
      ConnectionService connectionService) {
    return new ServersViewModel(context, appSession, serversProvider, userRepository, connectionService);
  }
}
