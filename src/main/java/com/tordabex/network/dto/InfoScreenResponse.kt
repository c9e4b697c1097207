/*
 * Pairs an info screen's id with its content string.
 */
package com.tordabex.network.dto

data class InfoScreenResponse (
    val id: String,
    val content: String
)
