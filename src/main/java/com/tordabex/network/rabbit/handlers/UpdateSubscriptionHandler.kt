/*
 * Refreshes the session's subscription when an UPDATE_SUBSCRIPTION payload names the current user,
 * and ignores a null payload, an absent user_id or a different user.
 */
package com.tordabex.network.rabbit.handlers

import com.google.gson.Gson
import com.tordabex.network.rabbit.RabbitHandler
import com.tordabex.network.rabbit.RabbitMessage
import com.tordabex.util.AppSession

class UpdateSubscriptionHandler(private val appSession: AppSession) : RabbitHandler {
    override fun getEventType(): String {
        return "UPDATE_SUBSCRIPTION"
    }

    override fun execute(data: RabbitMessage) {
        if (data.data == null) {
            return
        }
        val json = data.data
        val gson = Gson()
        val msgData: java.util.HashMap<*, *> = gson.fromJson(json, java.util.HashMap::class.java)
        // The elvis return drops a payload without user_id before the session is consulted.
        val userId = msgData["user_id"] ?: return
        if (userId != appSession.getUser()?.id) {
            return
        }
        appSession.reloadSubscription()
    }
}
