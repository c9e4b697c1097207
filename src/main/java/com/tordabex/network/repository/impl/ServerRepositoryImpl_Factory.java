/*
 * Builds ServerRepositoryImpl objects for Dagger in two steps: get creates an empty instance with
 * the no-argument constructor, then sets its apiConnector field through the members injector, so
 * the repository is complete only after that second step.
 */
package com.tordabex.network.repository.impl;

import com.tordabex.network.ApiConnector;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ServerRepositoryImpl_Factory implements Factory<ServerRepositoryImpl> {
  private final Provider<ApiConnector> apiConnectorProvider;

  public ServerRepositoryImpl_Factory(Provider<ApiConnector> apiConnectorProvider) {
    this.apiConnectorProvider = apiConnectorProvider;
  }

  @Override
  public ServerRepositoryImpl get() {
    ServerRepositoryImpl instance = newInstance();
    // The provider is asked on every get, so whether instances share one ApiConnector depends on
    // how that provider is bound.
    ServerRepositoryImpl_MembersInjector.injectApiConnector(instance, apiConnectorProvider.get());
    return instance;
  }

  public static ServerRepositoryImpl_Factory create(Provider<ApiConnector> apiConnectorProvider) {
    return new ServerRepositoryImpl_Factory(apiConnectorProvider);
  }

  public static ServerRepositoryImpl newInstance() {
    return new ServerRepositoryImpl();
  }
}
