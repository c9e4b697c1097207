/*
 * Passes NEW_ASSISTANT_MESSAGE events on to the app as a broadcast, but only when the payload's
 * user_id matches the signed-in user. A null payload, a missing user_id or no current user ends
 * execution with no effect.
 */
package com.tordabex.network.rabbit.handlers

import android.content.Context
import android.content.Intent
import com.google.gson.Gson
import com.tordabex.network.rabbit.RabbitHandler
import com.tordabex.network.rabbit.RabbitMessage
import com.tordabex.util.AppSession

class NewAssistantMessageHandler(private val context: Context, private val appSession: AppSession) : RabbitHandler {
    override fun getEventType(): String {
        return "NEW_ASSISTANT_MESSAGE"
    }

    override fun execute(data: RabbitMessage) {
        if (data.data == null) {
            return
        }
        val gson = Gson()
        // Malformed JSON makes Gson throw out of execute, because nothing here catches it.
        val msgData: java.util.HashMap<*, *> = gson.fromJson(data.data, java.util.HashMap::class.java)
        val userId = msgData["user_id"] ?: return
        // Only react to messages addressed to the current user
        if (userId != appSession.getUser()?.id) {
            return
        }
        val intent = Intent("NEW_ASSISTANT_MESSAGE").apply {
            // Limiting delivery to the app's own package keeps the broadcast inside the app, and
            // receivers get the raw JSON string rather than the parsed map.
            setPackage(context.packageName)
            putExtra("message", data.data)
        }
        context.sendBroadcast(intent)
    }
}
