/*
 * Supplies ApiConnector from NetworkModule with no dependencies. Because the factory has no state,
 * create() always returns the same holder instance.
 */
package com.tordabex.di;

import com.tordabex.network.ApiConnector;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetworkModule_ProvideApiConnectorFactory implements Factory<ApiConnector> {
  @Override
  public ApiConnector get() {
    return provideApiConnector();
  }

  public static NetworkModule_ProvideApiConnectorFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Throws NullPointerException if NetworkModule.provideApiConnector returns null. Otherwise it
   * returns whatever that method built on this call.
   */
  public static ApiConnector provideApiConnector() {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideApiConnector());
  }

  private static final class InstanceHolder {
    private static final NetworkModule_ProvideApiConnectorFactory INSTANCE = new NetworkModule_ProvideApiConnectorFactory();
  }
}
