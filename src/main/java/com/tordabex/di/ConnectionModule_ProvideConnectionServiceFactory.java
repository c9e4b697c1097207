/*
 * Supplies ConnectionService by calling ConnectionModule.INSTANCE.provideConnectionService rather
 * than the class constructor. get() pulls one value from each of six providers, forwards them, and
 * rejects a null result. create() builds the factory from providers, and
 * provideConnectionService() lets callers pass values that are already resolved.
 */
package com.tordabex.di;

import android.content.Context;

import com.tordabex.connection.ConnectionService;
import com.tordabex.network.repository.ServerRepository;
import com.tordabex.network.repository.SystemRepository;
import com.tordabex.util.AppSession;
import com.tordabex.util.ServersProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import org.strongswan.android.data.VpnProfileDataSource;

/**
 * Produces the same type as ConnectionService_Factory, but its dependencies are in module-method
 * order. Server repository comes before session and servers provider here.
 */
public final class ConnectionModule_ProvideConnectionServiceFactory implements Factory<ConnectionService> {
  private final Provider<Context> contextProvider;

  private final Provider<SystemRepository> systemRepositoryProvider;

  private final Provider<VpnProfileDataSource> vpnProfileDataSourceProvider;

  private final Provider<ServerRepository> serverRepositoryProvider;

  private final Provider<AppSession> appSessionProvider;

  private final Provider<ServersProvider> serversProvider;

  public ConnectionModule_ProvideConnectionServiceFactory(Provider<Context> contextProvider,
      Provider<SystemRepository> systemRepositoryProvider,
      Provider<VpnProfileDataSource> vpnProfileDataSourceProvider,
      Provider<ServerRepository> serverRepositoryProvider,
      Provider<AppSession> appSessionProvider, Provider<ServersProvider> serversProvider) {
    this.contextProvider = contextProvider;
    this.systemRepositoryProvider = systemRepositoryProvider;
    this.vpnProfileDataSourceProvider = vpnProfileDataSourceProvider;
    this.serverRepositoryProvider = serverRepositoryProvider;
    this.appSessionProvider = appSessionProvider;
    this.serversProvider = serversProvider;
  }

  @Override
  public ConnectionService get() {
    // Each call resolves all six providers again and invokes the module method again, so repeated
    // get() calls yield separate results unless the module or the wrapping provider reuses one.
    return provideConnectionService(contextProvider.get(), systemRepositoryProvider.get(), vpnProfileDataSourceProvider.get(), serverRepositoryProvider.get(), appSessionProvider.get(), serversProvider.get());
  }

  public static ConnectionModule_ProvideConnectionServiceFactory create(
      Provider<Context> contextProvider, Provider<SystemRepository> systemRepositoryProvider,
      Provider<VpnProfileDataSource> vpnProfileDataSourceProvider,
      Provider<ServerRepository> serverRepositoryProvider,
      Provider<AppSession> appSessionProvider, Provider<ServersProvider> serversProvider) {
    return new ConnectionModule_ProvideConnectionServiceFactory(contextProvider, systemRepositoryProvider, vpnProfileDataSourceProvider, serverRepositoryProvider, appSessionProvider, serversProvider);
  }

  public static ConnectionService provideConnectionService(Context context,
      SystemRepository systemRepository, VpnProfileDataSource vpnProfileDataSource,
      ServerRepository serverRepository, AppSession appSession, ServersProvider serversProvider) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null. A
    // module that cannot build the service therefore fails here, at injection time, instead of
    // handing null to whoever depends on ConnectionService.
    return Preconditions.checkNotNullFromProvides(ConnectionModule.INSTANCE.provideConnectionService(context, systemRepository, vpnProfileDataSource, serverRepository, appSession, serversProvider));
  }
}
