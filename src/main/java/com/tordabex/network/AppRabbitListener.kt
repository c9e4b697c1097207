/*
 * Connects to the message broker and routes each incoming JSON message to handlers that update the
 * shared AppSession. startRabbitListener connects and subscribes on mobile-exchange using this
 * device's id. Each payload is parsed into a RabbitMessage, and handleMessage passes it to every
 * handler whose event type matches.
 */
package com.tordabex.network

import android.content.Context
import com.google.gson.Gson
import com.tordabex.network.rabbit.RabbitHandler
import com.tordabex.network.rabbit.RabbitMessage
import com.tordabex.network.rabbit.handlers.DeviceDetachHandler
import com.tordabex.network.rabbit.handlers.NewAssistantMessageHandler
import com.tordabex.network.rabbit.handlers.UpdateFreeTrafficHandler
import com.tordabex.network.rabbit.handlers.UpdateSubscriptionHandler
import com.tordabex.network.rabbit.handlers.UpdateUserHandler
import com.tordabex.util.AppSession
import com.tordabex.util.ext.extractDeviceId
import com.tordabex.util.rabbit.RabbitListener
import timber.log.Timber

class AppRabbitListener(private val context: Context, private val appSession: AppSession) {

    private lateinit var rabbitListener: RabbitListener

    /**
     * These handlers are created once at construction and all share the same appSession. List
     * order is the order in which matching handlers run. If two handlers report the same event
     * type, both execute.
     */
    private val eventHandlers: List<RabbitHandler> =
        listOf(
            UpdateSubscriptionHandler(appSession),
            DeviceDetachHandler(appSession),
            NewAssistantMessageHandler(context, appSession),
            UpdateFreeTrafficHandler(appSession),
            UpdateUserHandler(appSession),
        )

    fun startRabbitListener() {
        Timber.i("Initialize global rabbit listener...")

        rabbitListener = RabbitListener()
        rabbitListener.connect()
        rabbitListener.registerListener("mobile-exchange", context.extractDeviceId()) { msg ->
            val gson = Gson()
            try {
                handleMessage(gson.fromJson(msg, RabbitMessage::class.java))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun handleMessage(msg: RabbitMessage) {
        for (handler in eventHandlers) {
            // A message whose eventType matches no handler passes through this loop without
            // effect.
            if (handler.getEventType() == msg.eventType) {
                handler.execute(msg)
            }
        }
    }
}
