/*
 * Builds QrScanViewModel for Dagger from two providers, a repository and a session. It resolves
 * both on each get and hands them to newInstance, which callers can also use directly with values
 * they have already resolved.
 */
package com.tordabex.ui.screens.profile.qrscan;

import com.tordabex.network.repository.UserRepository;
import com.tordabex.util.AppSession;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class QrScanViewModel_Factory implements Factory<QrScanViewModel> {
  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<AppSession> appSessionProvider;

  public QrScanViewModel_Factory(Provider<UserRepository> userRepositoryProvider,
      Provider<AppSession> appSessionProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
    this.appSessionProvider = appSessionProvider;
  }

  /**
   * Resolves the repository before the session, which matches the constructor's parameter order,
   * and returns a new view model each time.
   */
  @Override
  public QrScanViewModel get() {
    return newInstance(userRepositoryProvider.get(), appSessionProvider.get());
  }

  /**
   * create only wraps the providers, and nothing is resolved until get is called.
   */
  public static QrScanViewModel_Factory create(
      Provider<UserRepository> userRepositoryProvider, Provider<AppSession> appSessionProvider) {
    return new QrScanViewModel_Factory(userRepositoryProvider, appSessionProvider);
  }

  public static QrScanViewModel newInstance(UserRepository userRepository,
      AppSession appSession) {
    return new QrScanViewModel(userRepository, appSession);
  }
}
