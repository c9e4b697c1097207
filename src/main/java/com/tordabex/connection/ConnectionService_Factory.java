/*
 * Builds a ConnectionService from six dependencies, each held as a javax.inject Provider so
 * nothing is resolved until get() is called. Every get() asks all six providers for a value and
 * then calls the ConnectionService constructor, so this factory itself caches nothing and returns
 * a new object each time; any reuse has to come from the providers' scoping or from whatever wraps
 * this factory. The static create() only packages providers into a factory, and the static
 * newInstance() skips providers entirely and takes ready values.
 */
package com.tordabex.connection;

import android.content.Context;

import com.tordabex.network.repository.ServerRepository;
import com.tordabex.network.repository.SystemRepository;
import com.tordabex.util.AppSession;
import com.tordabex.util.ServersProvider;

import dagger.internal.Factory;

import javax.inject.Provider;

import org.strongswan.android.data.VpnProfileDataSource;

/**
 * Implements Dagger's Factory, so the rest of the graph sees this class only as a Provider of
 * ConnectionService.
 */
public final class ConnectionService_Factory implements Factory<ConnectionService> {
  private final Provider<Context> contextProvider;

  private final Provider<SystemRepository> systemRepositoryProvider;

  private final Provider<VpnProfileDataSource> vpnProfileDataSourceProvider;

  private final Provider<AppSession> appSessionProvider;

  private final Provider<ServersProvider> serversProvider;

  private final Provider<ServerRepository> serverRepositoryProvider;

  public ConnectionService_Factory(Provider<Context> contextProvider,
      Provider<SystemRepository> systemRepositoryProvider,
      Provider<VpnProfileDataSource> vpnProfileDataSourceProvider,
      Provider<AppSession> appSessionProvider, Provider<ServersProvider> serversProvider,
      Provider<ServerRepository> serverRepositoryProvider) {
    this.contextProvider = contextProvider;
    this.systemRepositoryProvider = systemRepositoryProvider;
    this.vpnProfileDataSourceProvider = vpnProfileDataSourceProvider;
    this.appSessionProvider = appSessionProvider;
    this.serversProvider = serversProvider;
    this.serverRepositoryProvider = serverRepositoryProvider;
  }

  @Override
  public ConnectionService get() {
    // Arguments are resolved left to right in the order the ConnectionService constructor declares
    // them. This order differs from the module-based factory for the same type, so keep it tied to
    // the constructor rather than copying it from there.
    return newInstance(contextProvider.get(), systemRepositoryProvider.get(), vpnProfileDataSourceProvider.get(), appSessionProvider.get(), serversProvider.get(), serverRepositoryProvider.get());
  }

  /**
   * Only stores the providers and resolves none of them, so it is cheap to call even before the
   * dependencies can be built.
   */
  public static ConnectionService_Factory create(Provider<Context> contextProvider,
      Provider<SystemRepository> systemRepositoryProvider,
      Provider<VpnProfileDataSource> vpnProfileDataSourceProvider,
      Provider<AppSession> appSessionProvider, Provider<ServersProvider> serversProvider,
      Provider<ServerRepository> serverRepositoryProvider) {
    return new ConnectionService_Factory(contextProvider, systemRepositoryProvider, vpnProfileDataSourceProvider, appSessionProvider, serversProvider, serverRepositoryProvider);
  }

  /**
   * Passes the arguments straight to the constructor without any null check, unlike the
   * module-based factories that wrap their result in a provides check.
   */
  public static ConnectionService newInstance(Context context, SystemRepository systemRepository,
      VpnProfileDataSource vpnProfileDataSource, AppSession appSession,
      ServersProvider serversProvider, ServerRepository serverRepository) {
    return new ConnectionService(context, systemRepository, vpnProfileDataSource, appSession, serversProvider, serverRepository);
  }
}
