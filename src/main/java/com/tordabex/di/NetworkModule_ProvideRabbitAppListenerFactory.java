/*
 * Supplies AppRabbitListener through NetworkModule.provideRabbitAppListener, which needs a Context
 * and an AppSession. Both are held as providers and resolved on every get(), never when the
 * factory is constructed. create() only stores the two providers.
 */
package com.tordabex.di;

import android.content.Context;

import com.tordabex.network.AppRabbitListener;
import com.tordabex.util.AppSession;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkModule_ProvideRabbitAppListenerFactory implements Factory<AppRabbitListener> {
  private final Provider<Context> contextProvider;

  private final Provider<AppSession> appSessionProvider;

  public NetworkModule_ProvideRabbitAppListenerFactory(Provider<Context> contextProvider,
      Provider<AppSession> appSessionProvider) {
    this.contextProvider = contextProvider;
    this.appSessionProvider = appSessionProvider;
  }

  @Override
  public AppRabbitListener get() {
    // Context is resolved before the session. Any failure in building the session therefore
    // surfaces after the context lookup has already run.
    return provideRabbitAppListener(contextProvider.get(), appSessionProvider.get());
  }

  public static NetworkModule_ProvideRabbitAppListenerFactory create(
      Provider<Context> contextProvider, Provider<AppSession> appSessionProvider) {
    return new NetworkModule_ProvideRabbitAppListenerFactory(contextProvider, appSessionProvider);
  }

  public static AppRabbitListener provideRabbitAppListener(Context context,
      AppSession appSession) {
    // Rejects a null listener from the module with a NullPointerException, so consumers of
    // AppRabbitListener never receive null through this path.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideRabbitAppListener(context, appSession));
  }
}
