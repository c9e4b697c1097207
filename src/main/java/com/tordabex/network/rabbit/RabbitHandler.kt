/*
 * Contract for handlers keyed by event type that process RabbitMessage envelopes.
 */
package com.tordabex.network.rabbit

interface RabbitHandler {
    fun getEventType(): String
    fun execute(data: RabbitMessage)
}
