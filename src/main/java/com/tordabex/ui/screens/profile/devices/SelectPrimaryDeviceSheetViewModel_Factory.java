/*
 * Builds SelectPrimaryDeviceSheetViewModel instances for Dagger by taking a UserRepository from
 * the stored provider on each get() call and passing it to the constructor.
 */
package com.tordabex.ui.screens.profile.devices;

import com.tordabex.network.repository.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SelectPrimaryDeviceSheetViewModel_Factory implements Factory<SelectPrimaryDeviceSheetViewModel> {
  /**
   * The only dependency; it is resolved again on every get() rather than cached here.
   */
  private final Provider<UserRepository> userRepositoryProvider;

  public SelectPrimaryDeviceSheetViewModel_Factory(
      Provider<UserRepository> userRepositoryProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public SelectPrimaryDeviceSheetViewModel get() {
    // Returns a new view model per call; any sharing of the repository comes from its binding.
    return newInstance(userRepositoryProvider.get());
  }

  public static SelectPrimaryDeviceSheetViewModel_Factory create(
      Provider<UserRepository> userRepositoryProvider) {
    return new SelectPrimaryDeviceSheetViewModel_Factory(userRepositoryProvider);
  }

  /**
   * Direct construction path for a caller that already has a repository.
   */
  public static SelectPrimaryDeviceSheetViewModel newInstance(UserRepository userRepository) {
    return new SelectPrimaryDeviceSheetViewModel(userRepository);
  }
}
