/*
 * Describes one email confirmation by its id, address and state string.
 */
package com.tordabex.network.dto

data class EmailConfirmationObject (
    val id: String,
    val email: String,
    val state: String
)
