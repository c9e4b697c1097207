/*
 * Sets the apiConnector field on an existing UserRepositoryImpl. injectMembers pulls the value
 * from its provider, and the static injectApiConnector lets the factory supply it directly. Both
 * paths do the same single assignment.
 */
package com.tordabex.network.repository.impl;

import com.tordabex.network.ApiConnector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class UserRepositoryImpl_MembersInjector implements MembersInjector<UserRepositoryImpl> {
  private final Provider<ApiConnector> apiConnectorProvider;

  public UserRepositoryImpl_MembersInjector(Provider<ApiConnector> apiConnectorProvider) {
    this.apiConnectorProvider = apiConnectorProvider;
  }

  public static MembersInjector<UserRepositoryImpl> create(
      Provider<ApiConnector> apiConnectorProvider) {
    return new UserRepositoryImpl_MembersInjector(apiConnectorProvider);
  }

  @Override
  public void injectMembers(UserRepositoryImpl instance) {
    injectApiConnector(instance, apiConnectorProvider.get());
  }

  public static void injectApiConnector(UserRepositoryImpl instance, ApiConnector apiConnector) {
    // Assigns the field directly, which needs package-level access to it, and overwrites any value
    // already there.
    instance.apiConnector = apiConnector;
  }
}
