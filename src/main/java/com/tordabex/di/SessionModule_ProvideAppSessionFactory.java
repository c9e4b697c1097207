/*
 * Supplies AppSession through SessionModule.provideAppSession, which combines a Context with user,
 * system and server repositories. The four providers are stored by the constructor and resolved
 * only inside get(), in that order, before the module method runs. The same AppSession type is a
 * dependency of the servers-provider, connection-service and rabbit-listener factories. How many
 * session objects exist therefore depends on how the graph scopes this binding, not on this class.
 */
package com.tordabex.di;

import android.content.Context;

import com.tordabex.network.repository.ServerRepository;
import com.tordabex.network.repository.SystemRepository;
import com.tordabex.network.repository.UserRepository;
import com.tordabex.util.AppSession;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Keeps no AppSession instance of its own. Every get() returns whatever the module method produces
 * on that call.
 */
public final class SessionModule_ProvideAppSessionFactory implements Factory<AppSession> {
  private final Provider<Context> contextProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<SystemRepository> systemRepositoryProvider;

  private final Provider<ServerRepository> serverRepositoryProvider;

  public SessionModule_ProvideAppSessionFactory(Provider<Context> contextProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<SystemRepository> systemRepositoryProvider,
      Provider<ServerRepository> serverRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.systemRepositoryProvider = systemRepositoryProvider;
    this.serverRepositoryProvider = serverRepositoryProvider;
  }

  @Override
  public AppSession get() {
    // All four repositories and the context are resolved before the module method is entered. A
    // failing repository provider therefore stops session creation before any module code runs.
    return provideAppSession(contextProvider.get(), userRepositoryProvider.get(), systemRepositoryProvider.get(), serverRepositoryProvider.get());
  }

  public static SessionModule_ProvideAppSessionFactory create(Provider<Context> contextProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<SystemRepository> systemRepositoryProvider,
      Provider<ServerRepository> serverRepositoryProvider) {
    return new SessionModule_ProvideAppSessionFactory(contextProvider, userRepositoryProvider, systemRepositoryProvider, serverRepositoryProvider);
  }

  public static AppSession provideAppSession(Context context, UserRepository userRepository,
      SystemRepository systemRepository, ServerRepository serverRepository) {
    // A null session from the module is turned into a NullPointerException here. Callers can rely
    // on a non-null AppSession from this factory.
    return Preconditions.checkNotNullFromProvides(SessionModule.INSTANCE.provideAppSession(context, userRepository, systemRepository, serverRepository));
  }
}
