/*
 * Builds NotificationsViewModel instances for Dagger. Each get() call pulls a UserRepository and
 * an AppSession from the stored providers and hands them to the constructor through newInstance in
 * that order.
 */
package com.tordabex.ui.screens.notifications;

import com.tordabex.network.repository.UserRepository;
import com.tordabex.util.AppSession;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NotificationsViewModel_Factory implements Factory<NotificationsViewModel> {
  /**
   * Resolved lazily on every get(), not when the factory is constructed.
   */
  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<AppSession> appSessionProvider;

  public NotificationsViewModel_Factory(Provider<UserRepository> userRepositoryProvider,
      Provider<AppSession> appSessionProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
    this.appSessionProvider = appSessionProvider;
  }

  @Override
  public NotificationsViewModel get() {
    // The argument order here must follow newInstance's signature; both parameters differ in type,
    // so a swap fails to compile rather than misbehaving.
    return newInstance(userRepositoryProvider.get(), appSessionProvider.get());
  }

  public static NotificationsViewModel_Factory create(
      Provider<UserRepository> userRepositoryProvider, Provider<AppSession> appSessionProvider) {
    return new NotificationsViewModel_Factory(userRepositoryProvider, appSessionProvider);
  }

  /**
   * Lets callers holding the dependencies create the view model without providers.
   */
  public static NotificationsViewModel newInstance(UserRepository userRepository,
      AppSession appSession) {
    return new NotificationsViewModel(userRepository, appSession);
  }
}
