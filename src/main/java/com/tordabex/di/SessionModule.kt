/*
 * Creates the single AppSession and ServersProvider shared across the app, both built with the
 * application context and repositories bound in RepositoryModule.
 */
package com.tordabex.di

import android.content.Context

import com.tordabex.network.repository.ServerRepository
import com.tordabex.network.repository.SystemRepository
import com.tordabex.network.repository.UserRepository
import com.tordabex.util.AppSession
import com.tordabex.util.ServersProvider

import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Singleton

@Module
object SessionModule {
    @Provides
    @Singleton
    fun provideAppSession(
        @ApplicationContext context: Context,
        userRepo: UserRepository,
        systemRepository: SystemRepository,
        serverRepository: ServerRepository
    ): AppSession = AppSession(
        context,
        userRepo,
        systemRepository,
        serverRepository
    )

    /**
     * Hilt resolves the session argument through provideAppSession, so the server provider and
     * every other consumer share one AppSession instance.
     */
    @Provides
    @Singleton
    fun provideServersProvider(
        @ApplicationContext context: Context,
        repo: ServerRepository,
        system: SystemRepository,
        session: AppSession,
    ) : ServersProvider = ServersProvider(context, repo, session)
}
