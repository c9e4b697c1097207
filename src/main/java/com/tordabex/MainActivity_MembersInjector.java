/*
 * Fills MainActivity's appSession field with a value from a Provider of AppSession when the
 * activity component injects the activity; create() wraps the provider, and injectMembers hands
 * its result to injectAppSession.
 */
package com.tordabex;

import com.tordabex.util.AppSession;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<AppSession> appSessionProvider;

  public MainActivity_MembersInjector(Provider<AppSession> appSessionProvider) {
    this.appSessionProvider = appSessionProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<AppSession> appSessionProvider) {
    return new MainActivity_MembersInjector(appSessionProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    injectAppSession(instance, appSessionProvider.get());
  }

  /**
   * This writes the field directly, so MainActivity.appSession must stay non-private and
   * non-final; each injectMembers call asks the provider again.
   */
  public static void injectAppSession(MainActivity instance, AppSession appSession) {
    instance.appSession = appSession;
  }
}
