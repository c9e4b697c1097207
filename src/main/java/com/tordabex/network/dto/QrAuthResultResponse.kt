/*
 * Response body holding a single token string returned when QR authentication completes.
 */
package com.tordabex.network.dto

data class QrAuthResultResponse(
    val token: String
)
