/*
 * Fills the apiConnector field of an existing ServerRepositoryImpl. injectMembers takes the value
 * from the held provider, while the static injectApiConnector lets the factory pass one in
 * directly. Both end in the same single field write.
 */
package com.tordabex.network.repository.impl;

import com.tordabex.network.ApiConnector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ServerRepositoryImpl_MembersInjector implements MembersInjector<ServerRepositoryImpl> {
  private final Provider<ApiConnector> apiConnectorProvider;

  public ServerRepositoryImpl_MembersInjector(Provider<ApiConnector> apiConnectorProvider) {
    this.apiConnectorProvider = apiConnectorProvider;
  }

  public static MembersInjector<ServerRepositoryImpl> create(
      Provider<ApiConnector> apiConnectorProvider) {
    return new ServerRepositoryImpl_MembersInjector(apiConnectorProvider);
  }

  @Override
  public void injectMembers(ServerRepositoryImpl instance) {
    injectApiConnector(instance, apiConnectorProvider.get());
  }

  public static void injectApiConnector(ServerRepositoryImpl instance,
      ApiConnector apiConnector) {
    // This is a plain field assignment, so the field must be visible within this package, and any
    // earlier value is overwritten.
    instance.apiConnector = apiConnector;
  }
}
