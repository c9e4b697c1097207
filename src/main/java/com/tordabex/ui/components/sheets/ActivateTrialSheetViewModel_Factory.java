/*
 * Creates ActivateTrialSheetViewModel objects by constructor injection. get asks each of the three
 * providers for a value and passes them, in the order repository, session, context, to
 * newInstance, which only calls the constructor. Unlike the repository factories, nothing is set
 * on the object after it is constructed.
 */
package com.tordabex.ui.components.sheets;

import android.content.Context;

import com.tordabex.network.repository.UserRepository;
import com.tordabex.util.AppSession;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ActivateTrialSheetViewModel_Factory implements Factory<ActivateTrialSheetViewModel> {
  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<AppSession> appSessionProvider;

  private final Provider<Context> contextProvider;

  public ActivateTrialSheetViewModel_Factory(Provider<UserRepository> userRepositoryProvider,
      Provider<AppSession> appSessionProvider, Provider<Context> contextProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
    this.appSessionProvider = appSessionProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public ActivateTrialSheetViewModel get() {
    // Each call builds a new view model. Each of the three arguments is fresh or shared depending
    // on how its own provider is bound.
    return newInstance(userRepositoryProvider.get(), appSessionProvider.get(), contextProvider.get());
  }

  /**
   * Only stores the providers without calling them, so no dependency is resolved until get runs.
   */
  public static ActivateTrialSheetViewModel_Factory create(
      Provider<UserRepository> userRepositoryProvider, Provider<AppSession> appSessionProvider,
      Provider<Context> contextProvider) {
    return new ActivateTrialSheetViewModel_Factory(userRepositoryProvider, appSessionProvider, contextProvider);
  }

  /**
   * Static so code that already holds the three values can build the view model without a factory
   * object.
   */
  public static ActivateTrialSheetViewModel newInstance(UserRepository userRepository,
      AppSession appSession, Context context) {
    return new ActivateTrialSheetViewModel(userRepository, appSession, context);
  }
}
