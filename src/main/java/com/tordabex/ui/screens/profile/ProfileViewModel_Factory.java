/*
 * Builds ProfileViewModel instances for Dagger from four providers. Each get() call resolves a
 * UserRepository, Context, AppSession and ConnectionService and passes them in that order to the
 * constructor via newInstance.
 */
package com.tordabex.ui.screens.profile;

import android.content.Context;

import com.tordabex.connection.ConnectionService;
import com.tordabex.network.repository.UserRepository;
import com.tordabex.util.AppSession;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ProfileViewModel_Factory implements Factory<ProfileViewModel> {
  private final Provider<UserRepository> userRepositoryProvider;

  /**
   * The Context comes from whatever binding the graph supplies for Context; this factory does not
   * choose between application and activity contexts.
   */
  private final Provider<Context> ctxProvider;

  private final Provider<AppSession> appSessionProvider;

  private final Provider<ConnectionService> connectionServiceProvider;

  public ProfileViewModel_Factory(Provider<UserRepository> userRepositoryProvider,
      Provider<Context> ctxProvider, Provider<AppSession> appSessionProvider,
      Provider<ConnectionService> connectionServiceProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
    this.ctxProvider = ctxProvider;
    this.appSessionProvider = appSessionProvider;
    this.connectionServiceProvider = connectionServiceProvider;
  }

  @Override
  public ProfileViewModel get() {
    // Dependencies are fetched in the same order newInstance declares them, so a fresh
    // ProfileViewModel is built on every call; any sharing of the underlying objects depends on
    // each provider's binding.
    return newInstance(userRepositoryProvider.get(), ctxProvider.get(), appSessionProvider.get(), connectionServiceProvider.get());
  }

  /**
   * Static entry point that wraps the four providers in a new factory; it performs no validation
   * of them.
   */
  public static ProfileViewModel_Factory create(Provider<UserRepository> userRepositoryProvider,
      Provider<Context> ctxProvider, Provider<AppSession> appSessionProvider,
      Provider<ConnectionService> connectionServiceProvider) {
    return new ProfileViewModel_Factory(userRepositoryProvider, ctxProvider, appSessionProvider, connectionServiceProvider);
  }

  /**
   * Direct construction path for callers that already hold the four dependencies.
   */
  public static ProfileViewModel newInstance(UserRepository userRepository, Context ctx,
      AppSession appSession, ConnectionService connectionService) {
    return new ProfileViewModel(userRepository, ctx, appSession, connectionService);
  }
}
