/*
 * Supplies ServersProvider through SessionModule.provideServersProvider, which takes a Context,
 * the server and system repositories, and an AppSession. The session used here comes from the same
 * AppSession binding that the session factory serves, which in turn needs the server and system
 * repositories. Resolving this type can therefore reach those repositories both directly and
 * through the session. Each get() resolves all four providers and then applies the null check.
 */
package com.tordabex.di;

import android.content.Context;

import com.tordabex.network.repository.ServerRepository;
import com.tordabex.network.repository.SystemRepository;
import com.tordabex.util.AppSession;
import com.tordabex.util.ServersProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SessionModule_ProvideServersProviderFactory implements Factory<ServersProvider> {
  private final Provider<Context> contextProvider;

  private final Provider<ServerRepository> serverRepositoryProvider;

  private final Provider<SystemRepository> systemRepositoryProvider;

  /**
   * Holding AppSession as a Provider defers building the session until get() runs. Constructing
   * this factory therefore never triggers session creation.
   */
  private final Provider<AppSession> appSessionProvider;

  public SessionModule_ProvideServersProviderFactory(Provider<Context> contextProvider,
      Provider<ServerRepository> serverRepositoryProvider,
      Provider<SystemRepository> systemRepositoryProvider,
      Provider<AppSession> appSessionProvider) {
    this.contextProvider = contextProvider;
    this.serverRepositoryProvider = serverRepositoryProvider;
    this.systemRepositoryProvider = systemRepositoryProvider;
    this.appSessionProvider = appSessionProvider;
  }

  @Override
  public ServersProvider get() {
    // Resolution order is context, server repository, system repository, then session. The session
    // is resolved last, after the two repositories it also depends on.
    return provideServersProvider(contextProvider.get(), serverRepositoryProvider.get(), systemRepositoryProvider.get(), appSessionProvider.get());
  }

  public static SessionModule_ProvideServersProviderFactory create(
      Provider<Context> contextProvider, Provider<ServerRepository> serverRepositoryProvider,
      Provider<SystemRepository> systemRepositoryProvider,
      Provider<AppSession> appSessionProvider) {
    return new SessionModule_ProvideServersProviderFactory(contextProvider, serverRepositoryProvider, systemRepositoryProvider, appSessionProvider);
  }

  public static ServersProvider provideServersProvider(Context context,
      ServerRepository serverRepository, SystemRepository systemRepository,
      AppSession appSession) {
    // Throws NullPointerException if the module returns null, so ServersProvider consumers such as
    // ConnectionService never receive a null from this binding.
    return Preconditions.checkNotNullFromProvides(SessionModule.INSTANCE.provideServersProvider(context, serverRepository, systemRepository, appSession));
  }
}
