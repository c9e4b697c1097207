/*
 * Produces ServersProvider objects for Dagger from providers of Context, ServerRepository and
 * AppSession. The factory keeps the providers unchanged and reads them only inside get(). get()
 * forwards the three values to newInstance and so to the ServersProvider constructor, building a
 * new ServersProvider on each call.
 */
package com.tordabex.util;

import android.content.Context;

import com.tordabex.network.repository.ServerRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ServersProvider_Factory implements Factory<ServersProvider> {
  private final Provider<Context> contextProvider;

  private final Provider<ServerRepository> serverRepositoryProvider;

  private final Provider<AppSession> appSessionProvider;

  public ServersProvider_Factory(Provider<Context> contextProvider,
      Provider<ServerRepository> serverRepositoryProvider,
      Provider<AppSession> appSessionProvider) {
    this.contextProvider = contextProvider;
    this.serverRepositoryProvider = serverRepositoryProvider;
    this.appSessionProvider = appSessionProvider;
  }

  @Override
  public ServersProvider get() {
    // If any provider throws, no ServersProvider is built and the providers after it in this
    // argument list are not queried.
    return newInstance(contextProvider.get(), serverRepositoryProvider.get(), appSessionProvider.get());
  }

  public static ServersProvider_Factory create(Provider<Context> contextProvider,
      Provider<ServerRepository> serverRepositoryProvider,
      Provider<AppSession> appSessionProvider) {
    return new ServersProvider_Factory(contextProvider, serverRepositoryProvider, appSessionProvider);
  }

  public static ServersProvider newInstance(Context context, ServerRepository serverRepository,
      AppSession appSession) {
    return new ServersProvider(context, serverRepository, appSession);
  }
}
