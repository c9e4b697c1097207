/*
 * Builds SystemRepositoryImpl objects in two steps: get creates an instance with the no-argument
 * constructor, then hands it to the members injector to set apiConnector. Skipping the second step
 * would leave that field unset.
 */
package com.tordabex.network.repository.impl;

import com.tordabex.network.ApiConnector;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SystemRepositoryImpl_Factory implements Factory<SystemRepositoryImpl> {
  private final Provider<ApiConnector> apiConnectorProvider;

  public SystemRepositoryImpl_Factory(Provider<ApiConnector> apiConnectorProvider) {
    this.apiConnectorProvider = apiConnectorProvider;
  }

  @Override
  public SystemRepositoryImpl get() {
    SystemRepositoryImpl instance = newInstance();
    // The connector is fetched from the provider on each call. Instances share one connector only
    // if the provider returns the same object.
    SystemRepositoryImpl_MembersInjector.injectApiConnector(instance, apiConnectorProvider.get());
    return instance;
  }

  public static SystemRepositoryImpl_Factory create(Provider<ApiConnector> apiConnectorProvider) {
    return new SystemRepositoryImpl_Factory(apiConnectorProvider);
  }

  public static SystemRepositoryImpl newInstance() {
    return new SystemRepositoryImpl();
  }
}
