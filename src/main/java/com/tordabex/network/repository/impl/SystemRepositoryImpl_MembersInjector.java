/*
 * Fills the apiConnector field of a SystemRepositoryImpl that already exists. injectMembers reads
 * the stored provider, and the static injectApiConnector takes the value as an argument. The
 * factory uses the static form, and both paths write the same field.
 */
package com.tordabex.network.repository.impl;

import com.tordabex.network.ApiConnector;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SystemRepositoryImpl_MembersInjector implements MembersInjector<SystemRepositoryImpl> {
  private final Provider<ApiConnector> apiConnectorProvider;

  public SystemRepositoryImpl_MembersInjector(Provider<ApiConnector> apiConnectorProvider) {
    this.apiConnectorProvider = apiConnectorProvider;
  }

  public static MembersInjector<SystemRepositoryImpl> create(
      Provider<ApiConnector> apiConnectorProvider) {
    return new SystemRepositoryImpl_MembersInjector(apiConnectorProvider);
  }

  @Override
  public void injectMembers(SystemRepositoryImpl instance) {
    injectApiConnector(instance, apiConnectorProvider.get());
  }

  public static void injectApiConnector(SystemRepositoryImpl instance, ApiConnector apiConnector) {
    // A direct field write from a class in the same package. Calling it again replaces the
    // previous connector.
    instance.apiConnector = apiConnector;
  }
}
