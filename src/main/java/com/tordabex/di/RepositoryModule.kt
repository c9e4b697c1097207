/*
 * Maps each repository interface to its implementation class, which Hilt constructs and hands in,
 * and creates the single strongSwan profile store.
 */
package com.tordabex.di

import android.content.Context

import com.tordabex.network.repository.ServerRepository
import com.tordabex.network.repository.SystemRepository
import com.tordabex.network.repository.UserRepository
import com.tordabex.network.repository.impl.ServerRepositoryImpl
import com.tordabex.network.repository.impl.SystemRepositoryImpl
import com.tordabex.network.repository.impl.UserRepositoryImpl

import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Singleton

import org.strongswan.android.data.VpnProfileDataSource

@Module
object RepositoryModule {
    /**
     * Returning the injected implementation as the interface means anything asking for
     * ServerRepository receives ServerRepositoryImpl. The user and system repositories follow the
     * same pattern.
     */
    @Provides
    @Singleton
    fun provideServerRepository(
        serverRepositoryImpl: ServerRepositoryImpl
    ): ServerRepository = serverRepositoryImpl

    @Provides
    @Singleton
    fun provideUserRepository(
        userRepositoryImpl: UserRepositoryImpl
    ): UserRepository = userRepositoryImpl

    @Provides
    @Singleton
    fun provideSystemRepository(systemRepository: SystemRepositoryImpl): SystemRepository =
        systemRepository

    @Provides
    @Singleton
    fun provideVpnProfileDataSource(@ApplicationContext context: Context): VpnProfileDataSource {
        // Built with the application context so the singleton holds no Activity. ConnectionModule
        // injects this same instance into ConnectionService.
        return VpnProfileDataSource(context)
    }
}
