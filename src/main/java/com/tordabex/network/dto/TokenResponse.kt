/*
 * Response body that carries one token string and nothing else.
 */
package com.tordabex.network.dto

data class TokenResponse(
    val token: String
)
