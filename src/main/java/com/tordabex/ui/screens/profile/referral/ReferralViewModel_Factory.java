/*
 * Builds ReferralViewModel for Dagger from three providers: context, user repository and session.
 * Each get resolves all three and passes them to the static newInstance, which is the single place
 * that calls the constructor. create is a static shortcut that wraps the providers in a new
 * factory.
 */
package com.tordabex.ui.screens.profile.referral;

import android.content.Context;

import com.tordabex.network.repository.UserRepository;
import com.tordabex.util.AppSession;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ReferralViewModel_Factory implements Factory<ReferralViewModel> {
  /**
   * Providers are kept in the constructor's order (context, repository, session), and get and
   * newInstance both depend on that order.
   */
  private final Provider<Context> contextProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<AppSession> sessionProvider;

  public ReferralViewModel_Factory(Provider<Context> contextProvider,
      Provider<UserRepository> userRepositoryProvider, Provider<AppSession> sessionProvider) {
    this.contextProvider = contextProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public ReferralViewModel get() {
    // A fresh value is pulled from every provider on each call, so two gets produce two separate
    // view models.
    return newInstance(contextProvider.get(), userRepositoryProvider.get(), sessionProvider.get());
  }

  public static ReferralViewModel_Factory create(Provider<Context> contextProvider,
      Provider<UserRepository> userRepositoryProvider, Provider<AppSession> sessionProvider) {
    return new ReferralViewModel_Factory(contextProvider, userRepositoryProvider, sessionProvider);
  }

  /**
   * Callable without a factory when the three dependencies are already in hand.
   */
  public static ReferralViewModel newInstance(Context context, UserRepository userRepository,
      AppSession session) {
    return new ReferralViewModel(context, userRepository, session);
  }
}
