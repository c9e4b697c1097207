/*
 * Event envelope: Gson maps eventType, and data carries an optional JSON string.
 */
package com.tordabex.network.rabbit

import com.google.gson.annotations.SerializedName

data class RabbitMessage(
    @SerializedName("eventType") val eventType: String,
    val data: String?
)
