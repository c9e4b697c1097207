/*
 * Builds an email confirmation model from its network object.
 */
package com.tordabex.model

import com.tordabex.network.dto.EmailConfirmationObject

data class EmailConfirmation(
    var id: String,
    val email: String,
    val state: EmailConfirmationState
) {
    companion object {
        fun fromObject(confirmationObject: EmailConfirmationObject) : EmailConfirmation {
            // valueOf throws IllegalArgumentException unless the state string exactly matches a
            // constant name, such as "CONFIRMED".
            return EmailConfirmation(confirmationObject.id, confirmationObject.email, EmailConfirmationState.valueOf(confirmationObject.state))
        }
    }
}
