/*
 * Supplies ConfigExtractor from NetworkModule, which takes no dependencies. A single shared
 * factory instance is therefore enough, though each get() still calls the module method again.
 */
package com.tordabex.di;

import com.tordabex.config.ConfigExtractor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetworkModule_ConfigExtractorFactory implements Factory<ConfigExtractor> {
  @Override
  public ConfigExtractor get() {
    return configExtractor();
  }

  public static NetworkModule_ConfigExtractorFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ConfigExtractor configExtractor() {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.configExtractor());
  }

  /**
   * Lazy-holder idiom: INSTANCE is created the first time create() touches this class, and the
   * JVM's class initialisation makes that creation thread-safe.
   */
  private static final class InstanceHolder {
    private static final NetworkModule_ConfigExtractorFactory INSTANCE = new NetworkModule_ConfigExtractorFactory();
  }
}
