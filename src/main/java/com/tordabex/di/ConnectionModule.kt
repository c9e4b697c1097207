/*
 * Gives the app one shared ConnectionService, built with the application context plus the
 * repositories, session, server provider and strongSwan profile store that the other modules
 * supply.
 */
package com.tordabex.di

import android.content.Context

import com.tordabex.connection.ConnectionService
import com.tordabex.network.repository.ServerRepository
import com.tordabex.network.repository.SystemRepository
import com.tordabex.util.AppSession
import com.tordabex.util.ServersProvider

import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Singleton

import org.strongswan.android.data.VpnProfileDataSource

@Module
object ConnectionModule {
    @Provides
    @Singleton
    fun provideConnectionService(
        @ApplicationContext context: Context,
        systemRepo: SystemRepository,
        dataSource: VpnProfileDataSource,
        serverRepo: ServerRepository,
        session: AppSession,
        provider: ServersProvider
    ) : ConnectionService {
        // Arguments follow the constructor order, which differs from the parameter order above:
        // session and provider come before serverRepo.
        return ConnectionService(
            context,
            systemRepo,
            dataSource,
            session,
            provider,
            serverRepo
        )
    }
}
