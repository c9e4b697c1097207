/*
 * Builds DevicesViewModel instances for Dagger. Each get() call resolves an AppSession, a
 * UserRepository and a Context from the stored providers and passes them in that order to the
 * constructor through newInstance.
 */
package com.tordabex.ui.screens.profile.devices;

import android.content.Context;

import com.tordabex.network.repository.UserRepository;
import com.tordabex.util.AppSession;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DevicesViewModel_Factory implements Factory<DevicesViewModel> {
  /**
   * Each provider is queried only inside get(), so the factory itself can be built before its
   * dependencies are ready.
   */
  private final Provider<AppSession> appSessionProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<Context> contextProvider;

  public DevicesViewModel_Factory(Provider<AppSession> appSessionProvider,
      Provider<UserRepository> userRepositoryProvider, Provider<Context> contextProvider) {
    this.appSessionProvider = appSessionProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public DevicesViewModel get() {
    // The argument order must track newInstance's signature; each call produces a new view model.
    return newInstance(appSessionProvider.get(), userRepositoryProvider.get(), contextProvider.get());
  }

  /**
   * Wraps the providers in a new factory without resolving any of them.
   */
  public static DevicesViewModel_Factory create(Provider<AppSession> appSessionProvider,
      Provider<UserRepository> userRepositoryProvider, Provider<Context> contextProvider) {
    return new DevicesViewModel_Factory(appSessionProvider, userRepositoryProvider, contextProvider);
  }

  /**
   * Lets a caller that already holds the three dependencies build the view model without
   * providers.
   */
  public static DevicesViewModel newInstance(AppSession appSession, UserRepository userRepository,
      Context context) {
    return new DevicesViewModel(appSession, userRepository, context);
  }
}
