/*
 * Supplies app-wide single instances of the message listener, the config extractor and the API
 * connector. Only the listener needs the application context and session; the other two are built
 * with no arguments.
 */
package com.tordabex.di

import android.content.Context

import com.tordabex.config.ConfigExtractor
import com.tordabex.network.ApiConnector
import com.tordabex.network.AppRabbitListener
import com.tordabex.util.AppSession

import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Singleton

@Module
object NetworkModule {
    @Provides
    @Singleton
    fun provideRabbitAppListener(@ApplicationContext context: Context, session: AppSession): AppRabbitListener =
        AppRabbitListener(context, session)

    @Provides
    @Singleton
    fun configExtractor(): ConfigExtractor = ConfigExtractor()

    @Provides
    @Singleton
    fun provideApiConnector(): ApiConnector = ApiConnector()
}
