/*
 * Creates SubViewModel objects for Dagger from providers of Context, UserRepository and
 * AppSession. The providers are stored when the factory is built and read only inside get(). Each
 * request draws values from them and passes them, in constructor order, through newInstance.
 */
package com.tordabex.ui.screens.sub;

import android.content.Context;

import com.tordabex.network.repository.UserRepository;
import com.tordabex.util.AppSession;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SubViewModel_Factory implements Factory<SubViewModel> {
  private final Provider<Context> contextProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<AppSession> appSessionProvider;

  public SubViewModel_Factory(Provider<Context> contextProvider,
      Provider<UserRepository> userRepositoryProvider, Provider<AppSession> appSessionProvider) {
    this.contextProvider = contextProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.appSessionProvider = appSessionProvider;
  }

  @Override
  public SubViewModel get() {
    // If one provider throws, no SubViewModel is built and the providers after it in this argument
    // list are not queried.
    return newInstance(contextProvider.get(), userRepositoryProvider.get(), appSessionProvider.get());
  }

  public static SubViewModel_Factory create(Provider<Context> contextProvider,
      Provider<UserRepository> userRepositoryProvider, Provider<AppSession> appSessionProvider) {
    return new SubViewModel_Factory(contextProvider, userRepositoryProvider, appSessionProvider);
  }

  /**
   * This static path takes dependencies the caller already holds and needs no providers. get()
   * uses it after resolving its own providers.
   */
  public static SubViewModel newInstance(Context context, UserRepository userRepository,
      AppSession appSession) {
    return new SubViewModel(context, userRepository, appSession);
  }
}
