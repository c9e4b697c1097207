/*
 * Response body holding the id string returned when QR authentication starts.
 */
package com.tordabex.network.dto

data class QrAuthStartResponse(
    val id: String
)
