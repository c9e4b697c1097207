/*
 * Creates InfoScreenViewModel objects by taking a UserRepository from its provider on each get and
 * passing it to the constructor through newInstance. Nothing else is set afterwards.
 */
package com.tordabex.ui.components.sheets;

import com.tordabex.network.repository.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InfoScreenViewModel_Factory implements Factory<InfoScreenViewModel> {
  private final Provider<UserRepository> userRepositoryProvider;

  public InfoScreenViewModel_Factory(Provider<UserRepository> userRepositoryProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public InfoScreenViewModel get() {
    // A new view model is built on every call. The repository is shared only if its provider
    // returns the same object.
    return newInstance(userRepositoryProvider.get());
  }

  public static InfoScreenViewModel_Factory create(
      Provider<UserRepository> userRepositoryProvider) {
    return new InfoScreenViewModel_Factory(userRepositoryProvider);
  }

  /**
   * Static so callers that already hold a repository can build the view model without a factory
   * object.
   */
  public static InfoScreenViewModel newInstance(UserRepository userRepository) {
    return new InfoScreenViewModel(userRepository);
  }
}
