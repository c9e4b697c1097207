/*
 * Builds ProtocolViewModel objects for Dagger by holding one Provider for each constructor
 * dependency and drawing a value from each one whenever get is called. The static create wraps
 * four providers in a new factory. The static newInstance does the actual construction, so get and
 * any direct caller both pass through the same constructor call, with arguments in the order
 * repository, context, session, connection service.
 */
package com.tordabex.ui.screens.profile.protocol;

import android.content.Context;

import com.tordabex.connection.ConnectionService;
import com.tordabex.network.repository.UserRepository;
import com.tordabex.util.AppSession;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProtocolViewModel_Factory implements Factory<ProtocolViewModel> {
  /**
   * Providers are stored unresolved, so nothing is looked up until get runs, and each get call
   * asks them again.
   */
  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<Context> ctxProvider;

  private final Provider<AppSession> appSessionProvider;

  private final Provider<ConnectionService> connectionServiceProvider;

  public ProtocolViewModel_Factory(Provider<UserRepository> userRepositoryProvider,
      Provider<Context> ctxProvider, Provider<AppSession> appSessionProvider,
      Provider<ConnectionService> connectionServiceProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
    this.ctxProvider = ctxProvider;
    this.appSessionProvider = appSessionProvider;
    this.connectionServiceProvider = connectionServiceProvider;
  }

  @Override
  public ProtocolViewModel get() {
    // All four providers are resolved in constructor-parameter order, and since newInstance uses
    // new, every call returns a distinct ProtocolViewModel.
    return newInstance(userRepositoryProvider.get(), ctxProvider.get(), appSessionProvider.get(), connectionServiceProvider.get());
  }

  public static ProtocolViewModel_Factory create(
      Provider<UserRepository> userRepositoryProvider, Provider<Context> ctxProvider,
      Provider<AppSession> appSessionProvider, Provider<ConnectionService> connectionServiceProvider) {
    return new ProtocolViewModel_Factory(userRepositoryProvider, ctxProvider, appSessionProvider, connectionServiceProvider);
  }

  /**
   * Static, so code that already holds resolved dependencies can construct the view model without
   * a factory instance.
   */
  public static ProtocolViewModel newInstance(UserRepository userRepository, Context ctx,
      AppSession appSession, ConnectionService connectionService) {
    return new ProtocolViewModel(userRepository, ctx, appSession, connectionService);
  }
}
