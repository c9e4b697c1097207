/*
 * Builds EmailAuthViewModel instances for Dagger. Each get() call pulls a Context, a
 * UserRepository and an AppSession from the stored providers and hands them in that order to the
 * constructor through newInstance.
 */
package com.tordabex.ui.screens.profile.auth;

import android.content.Context;

import com.tordabex.network.repository.UserRepository;
import com.tordabex.util.AppSession;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EmailAuthViewModel_Factory implements Factory<EmailAuthViewModel> {
  /**
   * Supplies whichever Context the graph binds; the same provider object is reused across every
   * get() call.
   */
  private final Provider<Context> contextProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<AppSession> appSessionProvider;

  public EmailAuthViewModel_Factory(Provider<Context> contextProvider,
      Provider<UserRepository> userRepositoryProvider, Provider<AppSession> appSessionProvider) {
    this.contextProvider = contextProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.appSessionProvider = appSessionProvider;
  }

  @Override
  public EmailAuthViewModel get() {
    // Arguments are passed in newInstance's declared order (Context, UserRepository, AppSession);
    // a new view model results each time.
    return newInstance(contextProvider.get(), userRepositoryProvider.get(), appSessionProvider.get());
  }

  /**
   * Wraps the three providers without resolving them, so missing bindings surface only when get()
   * runs.
   */
  public static EmailAuthViewModel_Factory create(Provider<Context> contextProvider,
      Provider<UserRepository> userRepositoryProvider, Provider<AppSession> appSessionProvider) {
    return new EmailAuthViewModel_Factory(contextProvider, userRepositoryProvider, appSessionProvider);
  }

  /**
   * Builds the view model directly from already resolved dependencies.
   */
  public static EmailAuthViewModel newInstance(Context context, UserRepository userRepository,
      AppSession appSession) {
    return new EmailAuthViewModel(context, userRepository, appSession);
  }
}
