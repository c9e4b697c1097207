/*
 * Builds UserRepositoryImpl objects for Dagger: get constructs an empty instance, then sets
 * apiConnector through the members injector. The repository only gets its connector in that second
 * step.
 */
package com.tordabex.network.repository.impl;

import com.tordabex.network.ApiConnector;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UserRepositoryImpl_Factory implements Factory<UserRepositoryImpl> {
  private final Provider<ApiConnector> apiConnectorProvider;

  public UserRepositoryImpl_Factory(Provider<ApiConnector> apiConnectorProvider) {
    this.apiConnectorProvider = apiConnectorProvider;
  }

  @Override
  public UserRepositoryImpl get() {
    UserRepositoryImpl instance = newInstance();
    // get calls the provider each time, so sharing of the connector between repositories depends
    // on how that provider is bound.
    UserRepositoryImpl_MembersInjector.injectApiConnector(instance, apiConnectorProvider.get());
    return instance;
  }

  public static UserRepositoryImpl_Factory create(Provider<ApiConnector> apiConnectorProvider) {
    return new UserRepositoryImpl_Factory(apiConnectorProvider);
  }

  public static UserRepositoryImpl newInstance() {
    return new UserRepositoryImpl();
  }
}
