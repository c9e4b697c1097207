/*
 * Handles DEVICE_DETACHED events by notifying the session, without reading the payload at all, so
 * even a null data field triggers the detach.
 */
package com.tordabex.network.rabbit.handlers

import com.tordabex.network.rabbit.RabbitHandler
import com.tordabex.network.rabbit.RabbitMessage
import com.tordabex.util.AppSession

class DeviceDetachHandler(private val appSession: AppSession) : RabbitHandler {
    override fun getEventType(): String {
        return "DEVICE_DETACHED"
    }

    override fun execute(data: RabbitMessage) {
        appSession.deviceDetached()
    }
}
