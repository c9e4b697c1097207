/*
 * Exposes the SystemRepository interface by handing a SystemRepositoryImpl to
 * RepositoryModule.provideSystemRepository. Code that asks for the interface thus gets whatever
 * object the module returns for the concrete class. The implementation comes from its own
 * provider, resolved on each get().
 */
package com.tordabex.di;

import com.tordabex.network.repository.SystemRepository;
import com.tordabex.network.repository.impl.SystemRepositoryImpl;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class RepositoryModule_ProvideSystemRepositoryFactory implements Factory<SystemRepository> {
  private final Provider<SystemRepositoryImpl> systemRepositoryProvider;

  public RepositoryModule_ProvideSystemRepositoryFactory(
      Provider<SystemRepositoryImpl> systemRepositoryProvider) {
    this.systemRepositoryProvider = systemRepositoryProvider;
  }

  @Override
  public SystemRepository get() {
    // The implementation is built or fetched first, and the module method is applied to it
    // afterwards. Dependencies of SystemRepositoryImpl are therefore resolved before this binding
    // runs.
    return provideSystemRepository(systemRepositoryProvider.get());
  }

  public static RepositoryModule_ProvideSystemRepositoryFactory create(
      Provider<SystemRepositoryImpl> systemRepositoryProvider) {
    return new RepositoryModule_ProvideSystemRepositoryFactory(systemRepositoryProvider);
  }

  public static SystemRepository provideSystemRepository(
      SystemRepositoryImpl systemRepositoryImpl) {
    // Fails with NullPointerException if the module returns null for the supplied implementation.
    return Preconditions.checkNotNullFromProvides(RepositoryModule.INSTANCE.provideSystemRepository(systemRepositoryImpl));
  }
}
