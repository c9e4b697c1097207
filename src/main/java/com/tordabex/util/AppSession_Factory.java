/*
 * Builds AppSession objects for Dagger from four providers: Context, UserRepository,
 * SystemRepository and ServerRepository. The constructor and create() only store the providers.
 * Each get() reads all four in that order and forwards them to newInstance, which calls the
 * AppSession constructor. get() therefore builds a new AppSession on every call.
 * SubViewModel_Factory and ServersProvider_Factory take an AppSession provider of their own.
 */
package com.tordabex.util;

import android.content.Context;

import com.tordabex.network.repository.ServerRepository;
import com.tordabex.network.repository.SystemRepository;
import com.tordabex.network.repository.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppSession_Factory implements Factory<AppSession> {
  private final Provider<Context> contextProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<SystemRepository> systemRepositoryProvider;

  private final Provider<ServerRepository> serverRepositoryProvider;

  public AppSession_Factory(Provider<Context> contextProvider,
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
    // Java evaluates these arguments left to right. If an earlier provider throws, the later
    // providers are never queried and no AppSession is created.
    return newInstance(contextProvider.get(), userRepositoryProvider.get(), systemRepositoryProvider.get(), serverRepositoryProvider.get());
  }

  public static AppSession_Factory create(Provider<Context> contextProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<SystemRepository> systemRepositoryProvider,
      Provider<ServerRepository> serverRepositoryProvider) {
    return new AppSession_Factory(contextProvider, userRepositoryProvider, systemRepositoryProvider, serverRepositoryProvider);
  }

  /**
   * Takes dependencies the caller already has and calls the constructor directly. get() reaches
   * this after resolving its providers.
   */
  public static AppSession newInstance(Context context, UserRepository userRepository,
      SystemRepository systemRepository, ServerRepository serverRepository) {
    return new AppSession(context, userRepository, systemRepository, serverRepository);
  }
}
